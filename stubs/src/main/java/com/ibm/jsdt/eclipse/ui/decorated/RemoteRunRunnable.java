// Stand-in for the toolkit's run-a-command-on-the-host operation (not available from any registry).
package com.ibm.jsdt.eclipse.ui.decorated;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;

import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteAccess;

/**
 * Runs one command on a connected host with a time limit and keeps its output, exit code and,
 * when it could not run (or, with failOnError, ended with a non-zero code), an error message.
 */
public class RemoteRunRunnable implements IRunnableWithProgress
{
	private final RemoteAccess remoteAccess;
	private final String command;
	private final int timeout;
	private final boolean failOnError;
	private String stdOut = ""; //$NON-NLS-1$
	private String stdError = ""; //$NON-NLS-1$
	private int returnCode = -1;
	private String error;

	public RemoteRunRunnable(RemoteAccess remoteAccess, String command, int timeout, boolean failOnError)
	{
		this.remoteAccess = remoteAccess;
		this.command = command;
		this.timeout = timeout;
		this.failOnError = failOnError;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		monitor.beginTask(command, IProgressMonitor.UNKNOWN);
		try
		{
			if (remoteAccess == null)
			{
				error = "Not connected"; //$NON-NLS-1$
				return;
			}
			ProgramOutput output = remoteAccess.run(command, timeout);
			stdOut = output.getStdout();
			stdError = output.getStderr();
			returnCode = output.getReturnCode();
			if (failOnError && returnCode != 0)
			{
				error = "The command " + command + " ended with code " + returnCode + (stdError.length() > 0 ? ": " + stdError.trim() : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		}
		catch (Exception e)
		{
			error = e.getMessage();
		}
		finally
		{
			monitor.done();
		}
	}

	/** Runs the command in context (null: on this thread). */
	public void run(IRunnableContext context)
	{
		try
		{
			if (context == null)
			{
				run(new NullProgressMonitor());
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
			error = "Canceled"; //$NON-NLS-1$
		}
	}

	public String getStdOut()
	{
		return stdOut;
	}

	public String getStdError()
	{
		return stdError;
	}

	public int getReturnCode()
	{
		return returnCode;
	}

	public String getError()
	{
		return error;
	}
}
