// Stand-in for the toolkit's file transfer progress thread (not available from any registry).
package com.ibm.jsdt.eclipse.ui.decorated;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.jsdt.eclipse.main.HostRegistry;

/**
 * Reports the progress of a file being copied to a host: while a file is sent, the thread calls
 * doTrack about once a second; doTrack asks the host (through its own connection) how far the
 * target file has come and reports it to the monitor.
 */
public abstract class RemotePutRunnableTrackingThread extends Thread
{
	private static final long INTERVAL = 1000;

	private final HostRegistry.Host host;
	private RemoteConnectRunnable connectRunnable;
	private volatile String targetFile;
	private volatile long targetFileSize;
	private volatile IProgressMonitor monitor;
	private volatile boolean tracking;

	public RemotePutRunnableTrackingThread(HostRegistry.Host host)
	{
		this.host = host;
		setDaemon(true);
	}

	/** Asks the host how far the target file has come; reports through getMonitor(). */
	public abstract void doTrack();

	/** Starts tracking target (size bytes locally); called by the put operation. */
	synchronized void track(String target, long size, IProgressMonitor monitor)
	{
		this.targetFile = target;
		this.targetFileSize = size;
		this.monitor = monitor;
		this.tracking = true;
		if (!isAlive() && getState() == State.NEW)
		{
			start();
		}
	}

	/** Stops tracking the current file. */
	synchronized void stopTracking()
	{
		tracking = false;
	}

	public void run()
	{
		while (!isInterrupted())
		{
			try
			{
				Thread.sleep(INTERVAL);
			}
			catch (InterruptedException e)
			{
				return;
			}
			if (tracking)
			{
				doTrack();
			}
		}
	}

	/** The thread's own connection to the host, made on first use. */
	public RemoteConnectRunnable getConnectRunnable()
	{
		if (connectRunnable == null)
		{
			connectRunnable = new RemoteConnectRunnable(host);
			connectRunnable.connect(null);
		}
		return connectRunnable;
	}

	public String getTargetFile()
	{
		return targetFile;
	}

	public long getTargetFileSize()
	{
		return targetFileSize;
	}

	public IProgressMonitor getMonitor()
	{
		return monitor;
	}
}
