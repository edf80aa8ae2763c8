package com.ibm.saf.client.autopd;

import com.ibm.saf.autopd.IAutoPDCommands;
import com.ibm.saf.client.IResult;
import com.ibm.saf.client.Task;
import com.ibm.saf.server.external.LogFactory;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * <p>AutoPD task. The optional AutoPD parameters that have been set are added
 * to the request data, and the message and zip file key are read back from
 * the result.
 * 
 * <p>
 * Parameters are:
 * <br>alertID
 * <br>iru_date
 * <br>genericLogsList
 * <br>alternateSummary
 * <br>excludeFromMask
 * <br>maskingExpression
 * <br>zipFileName - the name of a zip file that will be created on the agent
 * </p>
 */
public class AutoPDTask extends Task{

	public static final String copyright0 = "Licensed Materials - Property of IBM";
	public static final String copyright1 = "5724-S81 ";
	public static final String copyright2 = "(C) Copyright IBM Corporation 2007 All Rights Reserved.";
	public static final String copyright3 = 
		"US Government Users Restricted Rights - " + 
		"Use, duplication or disclosure restricted by GSA ADP Schedule " +
		"Contract with IBM Corp.";

	
	private final static String CLAS = AutoPDTask.class.getCanonicalName();
	
	
	protected static String AUTOPD_TASK = "com.ibm.saf.autopd.AutoPDTask";
	

	private int alertId;

	private long dateOccurred;
	
	
	/**
	 * Generic log files to collect on the agent
	 */
	private String filesToCollect;
	
	/**
	 * Alternate summary sent with the request
	 */
	private String alternateSummary;
	
	public String getTargetZipFileName() {
		return targetZipFileName;
	}

	public void setTargetZipFileName(String targetZipFileName) {
		this.targetZipFileName = targetZipFileName;
	}

	public void setExcludeFilesFromMask(String excludeFilesFromMask) {
		this.excludeFilesFromMask = excludeFilesFromMask;
	}

	public void setMaskingExpression(String maskingExpression) {
		this.maskingExpression = maskingExpression;
	}

	private String message;
	
	private String zipFileKey;
	
	private String maskingExpression;
	
	private String excludeFilesFromMask;
	
	private String targetZipFileName;
	
	public AutoPDTask() {

		super("/saf/xml/", AUTOPD_TASK);
		
		// A value of -1 means unset. getRequestData leaves out any negative id or date, so 0 is
		// still sent.
		alertId = -1;
		dateOccurred = -1;
		// A null field means "not requested". These fields are never written as null into the
		// request data.
		filesToCollect = null;
		alternateSummary = null;

		zipFileKey = null;
		maskingExpression = null;
		excludeFilesFromMask = null;
		targetZipFileName = null;

		setEncoding(ENCODING_JSON);

	}


	/**
	 * Adds the AutoPD parameters that have been set to the request data.
	 * 
	 * @return <code>Hastable</code>
	 */
	public Hashtable<String,String> getRequestData() {
		
		// Numbers go in as decimal text; for example, an alertId of 42 becomes "42". Each null
		// check matters because Hashtable.put throws NullPointerException on a null value.
		if (getAlertId() >= 0)
			data.put("alertID", "" + getAlertId());
		if (getDateOccurred() >= 0)
			data.put("iru_date", "" + getDateOccurred() );
		if(getFilesToCollect() != null)
			data.put(IAutoPDCommands.GENERIC_LOGS_LIST, getFilesToCollect());
		if (getAlternateSummary() != null)
			data.put(IAutoPDCommands.ALTERNATE_SUMMARY, getAlternateSummary());
		// These three fields have no getters and are read directly. Leaving a field null omits its
		// key from the request.
		if (excludeFilesFromMask != null)
			data.put(IAutoPDCommands.EXCLUDE_FROM_MASK, excludeFilesFromMask);
		if (maskingExpression != null)
			data.put(IAutoPDCommands.MASKING_EXPRESSION, maskingExpression);
		if (targetZipFileName != null)
			data.put(IAutoPDCommands.ZIP_FILE_NAME, targetZipFileName);
		
		return super.getRequestData();
	}



	/* 
	 * Stores the result and reads the message and the zip file key
	 * from its JSON form. Failures are logged.
	 */
	public void setResult(IResult result) {
		try {
			// The result is stored before any parsing, so it is kept even if reading the JSON
			// fails.
			super.setResult(result);
			JSONObject oResult = result.toJSON();
			if (oResult != null) {
				// If "message" is absent, getString throws, and the zip file key is then not read.
				// Any exception here is logged and swallowed, so the message and key may keep
				// earlier values.
				setMessage(oResult.getString("message"));
				if(oResult.contains("key")) {
					setZipFileKey(oResult.getString("key"));
				}
				else if(oResult.contains("zipFileName")) {
					setZipFileKey(oResult.getString("zipFileName"));
				}
			}
		} catch (Exception e) {
			LogFactory.getLogger().exception(CLAS, "setResult", e);
		}

	}

	public int getAlertId() {
		return alertId;
	}

	public void setAlertId(int alertId) {
		this.alertId = alertId;
	}

	public long getDateOccurred() {
		return dateOccurred;
	}

	public void setDateOccurred(long dateOccurred) {
		this.dateOccurred = dateOccurred;
	}

	public String getFilesToCollect() {
		return filesToCollect;
	}

	public void setFilesToCollect(String filesToCollect) {
		this.filesToCollect = filesToCollect;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getZipFileKey() {
		return zipFileKey;
	}

	public void setZipFileKey(String zipFileKey) {
		this.zipFileKey = zipFileKey;
	}

	public String getAlternateSummary() {
		return alternateSummary;
	}

	public void setAlternateSummary(String alternateSummary) {
		this.alternateSummary = alternateSummary;
	}
	
	
	

}
