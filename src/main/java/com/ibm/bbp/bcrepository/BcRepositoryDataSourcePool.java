/*
 * Keeps a process-wide pool of repository data sources that callers check out and later check in
 * for reuse. The shared _availableSources list also serves as the lock guarding both itself and
 * the checked-out counter. checkout first requires the repository to be ready, then reuses the
 * oldest pooled source if it is still alive, otherwise opens a new one. checkin returns a source
 * to the end of the list.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.Vector;
import java.util.logging.Level;

/**
 * The BcRepositoryDataSourcePool class maintains a list of data sources in which connections can be checked out and in for re-use.
 *
 */
class BcRepositoryDataSourcePool {

	private final static String CLASS = BcRepositoryDataSourcePool.class.getCanonicalName();

	private static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.bcrepository");

	private static Vector<BcRepositoryDataSource> _availableSources = new Vector<BcRepositoryDataSource>();

	/**
	 * Counts sources handed out and not yet returned; checkin decrements it even after logging
	 * that it was already zero.
	 */
	private static int _numberCheckedOut = 0;

	private BcRepositoryDataSourcePool() {
	}

	static BcRepositoryDataSource checkoutNoCheck() throws BBPException {
		BcRepositoryDataSource source = null;
		synchronized (_availableSources) {
			if (_availableSources.size() > 0) {
				// Sources are taken from the front and returned at the back, so the longest-idle
				// one is reused first. A dead one is closed and dropped, and a new source is
				// created rather than trying the next entry.
				source = _availableSources.remove(0); // get first element
				if (source.isAlive()) {
					if (_logger.isTraceEnabled(Level.FINER)) {
						_logger.traceFiner("Checked out available bcrepository connection: " + source,
								CLASS, "checkout");
					}
				}
				else {
					if (_logger.isTraceEnabled(Level.FINE)) {
						_logger.trace("Removed dead bcrepository connection from available pool: "
								+ source, CLASS, "checkout");
					}
					source.close();
					source = null;
				}
			}
		}

		// Creation happens outside the lock so a slow connect does not block other checkouts or
		// checkins.
		if (source == null) {
			if (_logger.isTraceEnabled(Level.FINE)) {
				_logger.trace("Created new bcrepository connection for pool: " + source, CLASS,
						"checkout");
			}
			// create a new DataSource (BcRepositoryDataSource.newBcRepositoryDataSource may throw an exception)
			source = BcRepositoryDataSource.newBcRepositoryDataSource();
		}

		synchronized (_availableSources) {
			++_numberCheckedOut;
			if (_logger.isTraceEnabled(Level.FINER)) {
				_logger.traceFiner("Number checked out: " + _numberCheckedOut, CLASS, "checkout");
				_logger.traceFiner("Number available: " + _availableSources.size(), CLASS, "checkout");
			}
		}

		return source;
	}

	/**
	 * Fails with message BBP46018 when the repository is not ready, while checkoutNoCheck skips
	 * this test.
	 */
	static BcRepositoryDataSource checkout() throws BBPException {
		BcRepositoryDataSource source = null;

		// is the bcrepository ready to let us proceed?
		if (!RepositoryUtils.isBcrepositoryReady()) {
			BBPMessage msg = new BBPMessage("BBP46018");
			_logger.warning(msg, CLASS, "checkout");
			throw new BBPException(msg);
		}

		source = checkoutNoCheck();

		return source;
	}

	static void checkin(BcRepositoryDataSource source) {
		if (source == null) {
			return;
		}

		synchronized (_availableSources) {
			if (_availableSources.contains(source)) {
				String errtext = "ASSERT:  Connection is already checked in: " + source;
				BBPMessage msg = new BBPMessage("BBP45799", null, errtext);
				try {
					// The exception is thrown and caught only so the severe log carries a stack
					// trace of the caller. Processing then continues and the source is still
					// added.
					throw new IllegalStateException(errtext);
				} catch (IllegalStateException e) {
					_logger.severe(msg, CLASS, "checkin", e);
				}
			}
			if (_numberCheckedOut <= 0) {
				String errtext = "ASSERT:  Checked in connections more times than checked out.";
				BBPMessage msg = new BBPMessage("BBP45799", null, errtext);
				try {
					throw new IllegalStateException(errtext);
				} catch (IllegalStateException e) {
					_logger.severe(msg, CLASS, "checkin", e);
				}
			}
			_availableSources.add(source);
			--_numberCheckedOut;
			if (_logger.isTraceEnabled(Level.FINER)) {
				_logger.traceFiner("Checked in bcrepository connection to pool " + source, CLASS,
						"checkin");
				_logger.traceFiner("Number checked out: " + _numberCheckedOut, CLASS, "checkin");
				_logger.traceFiner("Number available: " + _availableSources.size(), CLASS, "checkin");
			}
		}
	}

}
