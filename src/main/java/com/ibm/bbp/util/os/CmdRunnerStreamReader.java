package com.ibm.bbp.util.os;

import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Read from the given stream and put the data into local ArrayList. Note that
 * the list is not accessed directly to allow control the orphan() method.
 */
class CmdRunnerStreamReader extends Thread {
    private static final String CLAS = CmdRunnerStreamReader.class.getCanonicalName();
    
	private BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.util.os.CmdRunnerStreamReader");
	private volatile ArrayList<String> outputList;
	private BufferedReader reader = null;
	private volatile boolean orphaned = false;
	private String streamName;

	public CmdRunnerStreamReader(ArrayList<String> list, BufferedReader br, String name) {
		outputList = list;
		reader = br;
		streamName = name;
	}

	/**
	 * After this returns, the caller's list is never touched again.
	 */
	public synchronized void orphan() {
		orphaned = true;
		outputList = null;
	}

	@Override
	public void run() {
		try {

			// After orphaning, lines are still read but dropped, so the stream drains to its end.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {

				// Locking with orphan() keeps the list from being cleared between the flag check
				// and the add.
				synchronized (this) {
					if (!orphaned)
						outputList.add(line);
				}
			}

		} catch (IOException e) {
			logger.trace("Stream " + streamName + ": IO exception caught " + e,
					CLAS, "run", e);
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
			}
		}

	}
}
