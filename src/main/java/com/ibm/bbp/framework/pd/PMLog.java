package com.ibm.bbp.framework.pd;

/**
 * Class: PMLog
 * Description:  This class is the base class for log files.
 */
public class PMLog {
	
	/**
	 * Used by setInterval whenever the value given is below 1. An interval set through setInterval
	 * is therefore always 1 or more.
	 */
	private final int DEFAULT_INTERVAL = 2;
	
	private String logFile;
	private String glaFile;
	private int interval = DEFAULT_INTERVAL;
  /**
   * Stays null until setInstance is called.
   */
  private String instance = null;

  /**
   * ctor
   * @param glaFile
   * @param logFile
   */
	protected PMLog(String glaFile, String logFile) {
		this.glaFile = glaFile;
		this.logFile = logFile;
	}

	/**
	 * get gla file
	 * @return
	 */
	public String getGlaFile() {
		return glaFile;
	}

	/**
	 * set gla file
	 * @param pathToGlaFile
	 */
	protected void setGlaFile(String pathToGlaFile) {
		this.glaFile = pathToGlaFile;
	}

	/**
	 * get sampling interval of log collection
	 * @return
	 */
	public int getInterval() {
		return interval;
	}

	/**
	 * set the interval of log collection
	 * @param interval
	 */
	protected void setInterval(int interval) {
		// Zero and negative values fall back to DEFAULT_INTERVAL, so setInterval(0) and
		// setInterval(-5) both leave 2.
		if (interval < 1) {
		this.interval = DEFAULT_INTERVAL;
		}
		else
			this.interval = interval;
	}

	/**
	 * get the log file
	 * @return
	 */
	public String getLogFile() {
		return logFile;
	}

	/**
	 * set the log file
	 * @param logFile
	 */
	protected void setLogFile(String logFile) {
		this.logFile = logFile;
	}
  
  /**
   * Get the instance
   * @return
   */
  public String getInstance() {
    return instance;
  }
  
  /**
   * Set an instance for a log
   * @param instance - Instance name
   */
  public void setInstance(String instance) {
    this.instance = instance;
  }
}
