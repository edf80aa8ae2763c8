/*
 * Client-side handle for a named set of server locks. Each operation (acquire, forced acquire,
 * release, forced release, list, verify) loads an action and its parameters into one shared
 * LockTask, sends it to the server with a BbpRequest, and copies the results from the task back
 * into fields. The cookie returned by a successful acquire is what later release and verify calls
 * send, and the putVerifyData methods attach it to other requests. Every operation first calls
 * reset(), so conflicts, the list and critical-section state describe only the latest call. A main
 * method wraps list and forced release as a command-line tool.
 */
package com.ibm.bbp.framework.client;

import com.ibm.bbp.framework.common.BbpLock;
import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.framework.common.BbpVerifyLockData;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.saf.server.external.ILogger;
import com.ibm.saf.server.external.LogFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BbpLockTransaction {
	public static final String		COPYRIGHT =
	"Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 2007 " +
	"All Rights Reserved. US Government Users restricted Rights -  Use, " +
	"Duplication or Disclosure restricted by GSA ADP Schedule Contract" +
	" with IBM Corp.";	
	/**
	 * Placeholder cookie used whenever no real cookie is held. A null cookie from the server is
	 * replaced by it, and both release paths restore it.
	 */
	private final static String NULL_COOKIE = "null_cookie";

	private String[]				_names = null;
	/**
	 * True only after a successful acquire or forced acquire. Any release attempt clears it, and
	 * releaseLocks and finalize check it.
	 */
	private boolean					_isHoldingLocks = false;
	private String					_server = null;
	/**
	 * Locks the server reported for the last acquire, release, forced release or verify. It is
	 * null after reset or when the request did not complete.
	 */
	private BbpLock[]				_conflicts = null;
	/**
	 * Result of list(), kept apart from _conflicts so the two results never mix.
	 */
	private BbpLock[]				_locks = null;

	private String					_cookie = NULL_COOKIE;
	private boolean					_inCriticalSection = false;

	/**
	 * A single task object is reused for every request. Each operation sets only the fields it
	 * needs before calling setRequestData.
	 */
	private LockTask				_task = null;
	private BbpUser					_bbpUser = null;
	/**
	 * Lock timeout in milliseconds, sent with acquire and forced acquire: 24 * 3600000 =
	 * 86,400,000 ms.
	 */
	private long					_timeout = 24 * 3600000L;	// 1 day
	/**
	 * Zero by default. Only acquireLocks sends it; acquireForce does not.
	 */
	private long					_waittime = 0;
	
	public BbpLockTransaction(String server, BbpUser bbpUser, String[] names) {
		// A null server falls back to the loopback address, and setServer applies the same rule.
		_server = (server != null) ? server : "127.0.0.1";
		_bbpUser = bbpUser;
		_names = names;
		// bbpUser must not be null, since its locale is read here. A later setBbpUser changes the
		// requesting user but not the locale already given to the task.
		_task = new LockTask(_bbpUser.getLocale());
		_task.setNames(_names);
	}
	
	public void setBbpUser(BbpUser bbpUser) {
		_bbpUser = bbpUser;
	}
	
	public void setServer(String server) {
		_server = (server != null) ? server : "127.0.0.1";
	}

	public String getCookie() {
		return _cookie;
	}

	public long getTimeout() {
		return _timeout;
	}

	public void setTimeout(long timeout) {
		_timeout = timeout;
	}

	/**
	 * Get the lock wait time.  Time is in milliseconds.
	 */
	public long getWaitTime() {
		return _waittime;
	}

	/**
	 * Set the lock wait time that is sent with acquire requests.
	 * @param waittime	Time in milliseconds
	 */
	public void setWaitTime(long waittime) {
		_waittime = waittime;
	}
	
	/**
	 * Clears only per-call results. _isHoldingLocks and _cookie are left for each operation to
	 * update itself.
	 */
	private void reset() {
		_conflicts = null;
		_locks = null;
		_inCriticalSection = false;
	}

	public boolean isHoldingLocks() {
		return _isHoldingLocks;
	}

	public BbpLock[] getConflicts() {
		return _conflicts;
	}
	
	public boolean getInCriticalSection() {
		return _inCriticalSection;
	}
	
	public BbpLock[] getList() {
		return _locks;
	}
	
	/**
	 * Keeps _cookie non-null after an acquire, so log lines and verify data always carry a value.
	 */
	private void replaceNullCookie() {
		if (_cookie == null) {
			_cookie = NULL_COOKIE;
		}
	}
	
	/**
	 * When the request completed, the result is the main status of the first task response, which
	 * is the server's verdict. Otherwise it is the status held by the request itself. A completed
	 * request is expected to yield at least one task response.
	 */
	private BBPMessage getMessageFromResponse(BbpRequestStatus status) {
		if (status.completed()) {
			BbpTaskResponse[] taskResponses = _task.getTaskResponses();
			BbpTaskResponse taskResponse = taskResponses[0];
			BBPMessage msg = taskResponse.getMainStatus();
			return msg;
		}
		return status.getStatus();
	}

	/**
	 * Joins names with ", " for use as message arguments. For example, {"a","b"} gives "a, b",
	 * while null or empty input gives the text "null".
	 */
	private static String makeLockNamesString(String[] names) {
		if (names != null && names.length != 0) {
			String locknames = null;
			int numLocks = names.length;
			for (int i = 0; i < numLocks; i++) {
				if (locknames == null) {
					locknames = names[i];
				} else {
					locknames = locknames + ", " + names[i];
				}
			}
			return locknames;
		} else {
			return "null";
		}
	}
	
	/**
	 * Acquire a list of locks.  Conflicting locks returned by the server
	 * are available through getConflicts().  The locks can be released
	 * with this object.
	 * @return BBPMessage indicating status (reasons for failure)
	 */
	public BBPMessage acquireLocks() {
		reset();
		
		try {
			_task.setAction("acquire");
			_task.setNames(_names);
			_task.setTimeout(_timeout);
			_task.setWaitTime(_waittime);
			_task.setRequestData();
		} catch (JSONException e) {
			BBPMessage msg =
				new BBPMessage("BBP45408", null, e.toString());
			return msg;
		}
		
		BbpRequest request = new BbpRequest(_server, _task, _bbpUser);
		BbpRequestStatus status = request.execute();
		BBPMessage msg = getMessageFromResponse(status);
		
		// Conflicts and critical-section state are read from the task only when the server
		// actually answered.
		if (status.completed()) {
			_conflicts = _task.getLocks();
			_inCriticalSection = _task.getInCriticalSection();
		}
		
		// Success is judged by the task, not by status.completed(), so a request can complete and
		// still leave no locks held.
		if (_task.isSuccess()) {
			_isHoldingLocks = true;
			// This cookie identifies the held locks in later release and verify calls.
			_cookie = _task.getCookie();
			replaceNullCookie();
		} else {
			_isHoldingLocks = false;
		}
		
		return msg;
	}
	
	/**
	 * Force acquisition of a list of locks.
	 * Locks still held are released when this object is garbage collected.
	 * @return BBPMessage indicating status (reasons for failure)
	 */
	public BBPMessage acquireForce() {
		reset();
		
		// Root java.util.logging logger. Its fine output appears only if the configured level
		// allows it.
		Logger logger = Logger.getLogger("");

		try {
			if (logger.isLoggable(Level.FINE)) {
				StringBuffer buf = new StringBuffer();
				// The comma-separated name list is built only when FINE is enabled, which avoids
				// the work otherwise.
				for (int i = 0; _names != null && i < _names.length; i++) {
					if (i > 0) buf.append(',');
					buf.append(_names[i]);
				}
				logger.fine("BbpLockTransaction.acquireForce acquiring locks=" +
						buf.toString());
			}
			// Unlike acquireLocks, no wait time is sent with this action.
			_task.setAction("acquireforce");
			_task.setNames(_names);
			_task.setTimeout(_timeout);
			_task.setRequestData();
		} catch (JSONException e) {
			BBPMessage msg =
				new BBPMessage("BBP45408", null, e.toString());
			return msg;
		}
		
		BbpRequest request = new BbpRequest(_server, _task, _bbpUser);
		BbpRequestStatus status = request.execute();
		BBPMessage msg = getMessageFromResponse(status);
		
		if (status.completed()) {
			_conflicts = _task.getLocks();
			_inCriticalSection = _task.getInCriticalSection();
		}
		
		if (_task.isSuccess()) {
			logger.fine("BbpLockTransaction.acquireLocks - returned cookie=" + _cookie);
			_isHoldingLocks = true;
			_cookie = _task.getCookie();
			replaceNullCookie();
		} else {
			logger.fine("BbpLockTransaction.acquireLocks - msg=" + msg);
			if (logger.isLoggable(Level.FINE)) {
				for (int i = 0; _conflicts != null && i < _conflicts.length; i++) {
					logger.fine("BbpLockTransaction.acquireLocks conflict=" +
							_conflicts[i]);
				}
			}
			_isHoldingLocks = false;
		}
		
		return msg;
	}
	

	/**
	 * Release a list of held locks.  Once the lock transaction has released
	 * the locks, it can be used again to acquire locks.
	 * @return BBPMessage indicating status (reasons for failure)
	 */
	public BBPMessage releaseLocks() {
		reset();
		
		Logger logger = Logger.getLogger("");
		
		// Without a successful acquire there is no cookie to release. The method returns BBP45415
		// naming the locks instead of contacting the server.
		if (!_isHoldingLocks) {
			logger.fine("BbpLockTransaction.releaseLocks - object is not holding any locks!");
			String args = makeLockNamesString(_names);
			return new BBPMessage("BBP45415", null, args);
		}

		try {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("BbpLockTransaction.releaseLocks cookie=" + _cookie);
			}
			_task.setAction("release");
			// Release identifies the locks by the cookie from the acquire, not by their names.
			_task.setCookie(_cookie);
			_task.setRequestData();
		} catch (JSONException e) {
			BBPMessage msg =
				new BBPMessage("BBP45408", null, e.toString());
			return msg;
		}

		BbpRequest request = new BbpRequest(_server, _task, _bbpUser);
		BbpRequestStatus status = request.execute();
		BBPMessage msg = getMessageFromResponse(status);

		if (status.completed()) {
			// In a release response, the returned locks are the ones the server did not release.
			_conflicts = _task.getLocks();
			if (logger.isLoggable(Level.FINE)) {
				for (int i = 0; _conflicts != null && i < _conflicts.length; i++) {
					logger.fine("BbpLockTransaction.releaseLocks not released=" +
							_conflicts[i]);
				}
			}
		}

		// Local state is cleared even if the request failed or some locks stayed held, so the
		// object can acquire again.
		_isHoldingLocks = false;
		_cookie = NULL_COOKIE;
		
		return msg;
	}
	
	/**
	 * Forcibly release a list of locks.  This is an administrator
	 * user level command because any lock can be released.  The locks
	 * returned by the server are available through getConflicts().
	 * @return BBPMessage indicating status (reasons for failure)
	 */
	public BBPMessage releaseForce() {
		reset();
		
		Logger logger = Logger.getLogger("");

		try {
			if (logger.isLoggable(Level.FINE)) {
				StringBuffer buf = new StringBuffer();
				for (int i = 0; _names != null && i < _names.length; i++) {
					if (i > 0) buf.append(',');
					buf.append(_names[i]);
				}
				logger.fine("BbpLockTransaction.releaseForce locks=" +
						buf.toString());
			}
			// Forced release works by names alone; no cookie is sent.
			_task.setAction("releaseforce");
			_task.setNames(_names);
			_task.setRequestData();
		} catch (JSONException e) {
			BBPMessage msg =
				new BBPMessage("BBP45408", null, e.toString());
			return msg;
		}
		
		BbpRequest request = new BbpRequest(_server, _task, _bbpUser);
		BbpRequestStatus status = request.execute();
		BBPMessage msg = getMessageFromResponse(status);
		
		if (status.completed()) {
			_conflicts = _task.getLocks();
			_inCriticalSection = _task.getInCriticalSection();
		}
		
		// Whatever this object held is treated as gone after a forced release, whether or not it
		// succeeded.
		_isHoldingLocks = false;
		_cookie = NULL_COOKIE;
		
		return msg;
	}	

	/**
	 * Fetches all active locks for getList(). Only the action is set here, so the names and cookie
	 * already on the shared task are left as they are.
	 */
	public BBPMessage list() {
		reset();
		
		Logger logger = Logger.getLogger("");
		
		try {
			logger.fine("BbpLockTransaction - list");
			_task.setAction("list");
			_task.setRequestData();
		} catch (JSONException e) {
			BBPMessage msg =
				new BBPMessage("BBP45408", null, e.toString());
			return msg;
		}

		BbpRequest request = new BbpRequest(_server, _task, _bbpUser);
		BbpRequestStatus status = request.execute();
		BBPMessage msg = getMessageFromResponse(status);

		if (status.completed()) {
			_locks = _task.getLocks();
		}
		
		return msg;
	}

	/**
	 * Sends the names together with the current cookie as a verify action. The locks the server
	 * returns are exposed through getConflicts(), and the shared logger prints them at FINE.
	 */
	public BBPMessage verifyLocks() {
		reset();
		
		Logger logger = Logger.getLogger("");

		try {
			if (logger.isLoggable(Level.FINE)) {
				StringBuffer buf = new StringBuffer();
				for (int i = 0; _names != null && i < _names.length; i++) {
					if (i > 0) buf.append(',');
					buf.append(_names[i]);
				}
				logger.fine("BbpLockTransaction.verifyLocks cookie=" +
						_cookie + ", locks=" + buf.toString());
			}
			_task.setAction("verify");
			_task.setNames(_names);
			_task.setCookie(_cookie);
			_task.setRequestData();
		} catch (JSONException e) {
			BBPMessage msg =
				new BBPMessage("BBP45408", null, e.toString());
			return msg;
		}
		
		BbpRequest request = new BbpRequest(_server, _task, _bbpUser);
		BbpRequestStatus status = request.execute();
		BBPMessage msg = getMessageFromResponse(status);

		if (status.completed()) {
			_conflicts = _task.getLocks();
			if (logger.isLoggable(Level.FINE)) {
				for (int i = 0; _conflicts != null && i < _conflicts.length; i++) {
					logger.fine("BbpLockTransaction.verifyLocks conflict=" +
							_conflicts[i]);
				}
			}
		}

		return msg;
	}
	
	/**
	 * Reflects the last request sent through the shared task, whichever operation sent it.
	 */
	public boolean isSuccess() {
		return _task.isSuccess();
	}

	/**
	 * Wraps the current cookie under the key comIbmBbpVerifyLockData in a new JSON object and
	 * passes it to the other task's setJsonData. Any exception is ignored, so the caller gets no
	 * sign of failure.
	 */
	public void putVerifyDataIntoRequest(BbpBaseTask task) {
		try {
			BbpVerifyLockData data = new BbpVerifyLockData(_cookie);
			JSONObject jsonData = new JSONObject();
			jsonData.put("comIbmBbpVerifyLockData", data.toJSONObject());
			task.setJsonData(jsonData);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Adds the same verify data as putVerifyDataIntoRequest, but into the caller's own object,
	 * which keeps its other keys.
	 */
	public void putVerifyDataIntoJsonData(JSONObject jsonData) {
		try {
			BbpVerifyLockData data = new BbpVerifyLockData(_cookie);
			jsonData.put("comIbmBbpVerifyLockData", data.toJSONObject());
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void finalize() {
		// If locks are still held when the object is collected, this logs a severe message and
		// sends a normal release with the stored cookie.
		if (_isHoldingLocks) {
			Logger logger = Logger.getLogger("");
			logger.severe("BbpLockTransaction - garbage collected without releasing locks!");
			releaseLocks();
		}
	}
	
	private static void printUsage() {
		System.out.println("bbplock - lists or releases locks");
		System.out.println("");
		System.out.println("Usage:  bbplock --user userId --password password [--list | --release lock-names]");
		System.out.println("");
		System.out.println("-u | --user  userId - a BBP userId with administrative rights");
		System.out.println("-p | --password password - the password for the userId");
		System.out.println("-l | --list - list all active locks");
		System.out.println("-r | --release lock-names - the names of lock(s) to be released");
	}

	private static void doList(BbpLockTransaction lockTran, boolean showDetails) {
		BBPMessage msg = lockTran.list();
		if (!lockTran.isSuccess()) {
			System.out.println(msg);
			return;
		}
		
		BbpLock[] locks = lockTran.getList();
		
		if (locks == null || locks.length == 0) {
			System.out.println("There are no active locks.");
			return;
		}
		
		DateFormat _dateFormatter = null;
		SimpleDateFormat _durationFormatter = null;

		_dateFormatter = DateFormat.getDateTimeInstance(
				DateFormat.MEDIUM, DateFormat.MEDIUM);
		_durationFormatter = new SimpleDateFormat("mm:ss",
				Locale.US);
		// Using GMT keeps the mm:ss rendering of a plain millisecond count free of local time-zone
		// offsets.
		_durationFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));

		for (int i = 0; i < locks.length; i++) {
			System.out.println("Lock: " + locks[i].getName());
			System.out.println("  user ID: " + locks[i].getUserId());
			System.out.println("  IP address: " + locks[i].getIpAddress());
			
			String s = _dateFormatter.format(locks[i].getAcquisitionTime());
			System.out.println("  acquisition time: " + s);
			
			long ms = locks[i].getCurrentAge();
			// Locks older than their timeout print EXPIRED. Otherwise hours come from integer
			// division and minutes:seconds from formatting the count as a time. For example,
			// 3,725,000 ms gives "1" + ":" + "02:05" = "1:02:05".
			if (ms > locks[i].getTimeout()) {
				s = "EXPIRED";
			} else {
				long hours = ms / (3600 * 1000);
				s = hours + ":";
				s += _durationFormatter.format(new Date(ms));
			}
			System.out.println("  age: " + s);

			if (locks[i].isInCriticalSection()) {
				System.out.println("  in critical section: yes");
			}
			
			// The details add the cookie, the timeout in the same h:mm:ss form, and the expiration
			// time.
			if (showDetails) {
				System.out.println("  cookie: " + locks[i].getCookie());
				ms = locks[i].getTimeout();
				long hours = ms / (3600 * 1000);
				s = hours + ":";
				s += _durationFormatter.format(new Date(ms));
				System.out.println("  timeout: " + s);
				s = _dateFormatter.format(locks[i].getExpirationTime());
				System.out.println("  expiration time: " + s);
			}
		}
	}
	
	/**
	 * Forcibly releases the named locks. For each returned lock, a null or empty user ID means it
	 * was not held; otherwise the holder is reported.
	 */
	private static void doRelease(BbpLockTransaction lockTran) {
		BBPMessage msg = lockTran.releaseForce();
		
		if (!lockTran.isSuccess()) {
			System.out.println(msg);
			return;
		}
		
		BbpLock[] locks = lockTran.getConflicts();

		for (int i = 0; locks != null && i < locks.length; i++) {
			String n = locks[i].getName();
			String u = locks[i].getUserId();
			if (u == null || u.equals("")) {
				System.out.println("Lock " + n + " is not held.");
			} else {
				System.out.println("Released lock " + n + " held by " + u);
			}
		}
	}

	/**
	 * Replaces the default library logger with BbpLockTransactionLogger, which discards every
	 * message.
	 */
	public static void disableSAFLogging() {
		ILogger logger = new BbpLockTransactionLogger();
		LogFactory.setDefaultLogger(logger);
	}
	
	public static void main(String[] args) {
		
		String user = null;
		Password password = null;
		String host = null;
		Vector<String> names = new Vector<String>();
		boolean isList = false;
		boolean isRelease = false;
		boolean showDetails = false;
		int i = 0;
		
		if (args.length == 0) {
			printUsage();
			return;
		}
		
		// Options may come in any order. An option that needs a value but is the last token is
		// left unset. Any other token starting with '-' prints usage and stops, and bare words
		// become lock names.
		for (i = 0; i < args.length; i++) {
			if (args[i].equals("-u") || args[i].equals("--user")) {
				i++;
				if (i < args.length) {
					user = args[i];
				}
			} else if (args[i].equals("-p") || args[i].equals("--password")) {
				i++;
				if (i < args.length) {
					password = new Password(args[i], false);
				}
			} else if (args[i].equals("-h") || args[i].equals("-host") || args[i].equals("--host")) {
				i++;
				if (i < args.length) {
					host = args[i];
				}
			} else if (args[i].equals("-l") || args[i].equals("--list")) {
				isList = true;
			} else if (args[i].equals("-r") || args[i].equals("--release")) {
				isRelease = true;
			} else if (args[i].equals("-d") || args[i].equals("--details")) {
				showDetails = true;
			} else {
				if (args[i].startsWith("-")) {
					printUsage();
					return;
				} else {
					names.add(args[i]);
				}
			}
		}
		
		// Exactly one of list or release is required, so giving both or neither prints usage.
		if (isList == isRelease) {
			System.out.println("One of --list or --release option must be specified.");
			printUsage();
			return;
		}
		
		if (user == null) {
			System.out.println("--user must be specified");
			printUsage();
			return;
		}
		
		if (password == null) {
			System.out.println("--password must be specified");
			printUsage();
			return;
		}
		
		if (isRelease && names.size() == 0) {
			System.out.println("--release option requires a list of names.");
			printUsage();
			return;
		}
		
		if (isList && names.size() > 0) {
			System.out.println("--list option does not allow a list of names.");
			printUsage();
			return;
		}
		
		disableSAFLogging();

		BbpUser bbpUser = new BbpUser(user, password, Locale.getDefault());

		// Names are passed only for release; for list the transaction is built with null names.
		String[] locks = null;
		if (isRelease) {
			locks = new String[names.size()];
			names.toArray(locks);
		}
		
		// Without --host the server is null, which the constructor turns into the loopback
		// address.
		BbpLockTransaction lockTran = new BbpLockTransaction(host, bbpUser, locks);

		if (isList) {
			doList(lockTran, showDetails);
		} else {
			doRelease(lockTran);
		}
		
	}
}
