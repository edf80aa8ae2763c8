package com.ibm.saf.coreTasks;

/**
 * A component that runs for as long as the agent runs. The agent starts run() in its own thread
 * when it starts and calls stop() when it shuts down; stop() must make run() return.
 */
public abstract class DaemonBaseTask implements Runnable
{
	/**
	 * The body of the daemon; returns when stop() has been called.
	 */
	public abstract void run();

	/**
	 * Asks the daemon to end.
	 */
	public abstract void stop();
}
