package com.ibm.bbp.fix.common.api;

import java.util.Date;

/**
 * One entry of the fix and update history: when it happened, what was done
 * (the history action), how it ended (the history status and its display
 * text), which update or software it concerned, and where more is told about
 * it. An entry with an empty update id records a task rather than an update.
 */
public class UpdateHistoryEntry {

	private long _dateTime;
	private int _historyAction;
	private String _statusDisplay;
	private String _moreInfoLink;
	private int _historyStatus;
	private String _updateId;
	private String _softwareName;
	private String _version;

	public UpdateHistoryEntry(long dateTime, int historyAction, String statusDisplay, String moreInfoLink,
			int historyStatus, String updateId, String softwareName, String version) {
		_dateTime = dateTime;
		_historyAction = historyAction;
		_statusDisplay = statusDisplay;
		_moreInfoLink = moreInfoLink;
		_historyStatus = historyStatus;
		_updateId = updateId;
		_softwareName = softwareName;
		_version = version;
	}

	/** @return the time of the entry, in milliseconds since the epoch */
	public long getDateTimeLong() {
		return _dateTime;
	}

	public int getHistoryActionInt() {
		return _historyAction;
	}

	public int getHistoryStatus() {
		return _historyStatus;
	}

	public String getMoreInfoLink() {
		return _moreInfoLink;
	}

	public String getSoftwareName() {
		return _softwareName;
	}

	public String getStatusDisplay() {
		return _statusDisplay;
	}

	public String getUpdateID() {
		return _updateId;
	}

	public String getVersion() {
		return _version;
	}

	@Override
	public String toString() {
		return "UpdateHistoryEntry(" + new Date(_dateTime) + ", action=" + _historyAction + ", status="
				+ _historyStatus + " " + _statusDisplay + ", updateId=" + _updateId + ", software="
				+ _softwareName + " " + _version + ", moreInfo=" + _moreInfoLink + ")";
	}
}
