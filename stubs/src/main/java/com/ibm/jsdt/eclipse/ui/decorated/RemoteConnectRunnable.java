// Stand-in for the toolkit's connect-to-host operation (not available from any registry).
package com.ibm.jsdt.eclipse.ui.decorated;

import java.lang.reflect.InvocationTargetException;
import java.net.ConnectException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;

import com.ibm.jsdt.eclipse.main.HostRegistry;
import com.ibm.jsdt.fileaccess.FileAccessor;
import com.ibm.jsdt.fileaccess.RemoteFileAccessor;
import com.ibm.tivoli.remoteaccess.RemoteAccess;

/**
 * Connects to a registered host (with progress in a runnable context) and hands out the
 * connection and a file accessor for the host. A failure is kept as the error message.
 */
public class RemoteConnectRunnable implements IRunnableWithProgress
{
	private final HostRegistry.Host host;
	private RemoteAccess remoteAccess;
	private FileAccessor fileAccessor;
	private String error;

	public RemoteConnectRunnable(HostRegistry.Host host)
	{
		this.host = host;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		monitor.beginTask("Connecting to " + host.getHostname(), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		try
		{
			RemoteAccess access = new RemoteAccess(host.getHostname(), host.getUsername(), host.getPassword());
			access.beginSession();
			remoteAccess = access;
			error = null;
		}
		catch (ConnectException e)
		{
			error = "Could not connect to " + host.getHostname() + ": " + e.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		finally
		{
			monitor.done();
		}
	}

	/** Connects in context (null: on this thread); afterwards getError() says whether it failed. */
	public void connect(IRunnableContext context)
	{
		try
		{
			if (context == null)
			{
				run(new org.eclipse.core.runtime.NullProgressMonitor());
			}
			else
			{
				context.run(true, false, this);
			}
		}
		catch (InvocationTargetException e)
		{
			error = String.valueOf(e.getTargetException().getMessage());
		}
		catch (InterruptedException e)
		{
			error = "Connection canceled"; //$NON-NLS-1$
		}
	}

	/** The connection; null when there is none (getError() says why). */
	public RemoteAccess getRemoteAccess()
	{
		return remoteAccess;
	}

	/** A file accessor on the host's file system. */
	public FileAccessor getFileAccessor()
	{
		if (fileAccessor == null)
		{
			fileAccessor = new RemoteFileAccessor(RemoteAccess.getHostRoot());
		}
		return fileAccessor;
	}

	public String getError()
	{
		return error;
	}
}
