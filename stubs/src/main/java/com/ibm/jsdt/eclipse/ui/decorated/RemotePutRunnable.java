// Stand-in for the toolkit's copy-files-to-the-host operation (not available from any registry).
package com.ibm.jsdt.eclipse.ui.decorated;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;

import com.ibm.jsdt.fileaccess.FileAccessor;
import com.ibm.jsdt.fileaccess.JsdtFile;

/**
 * Copies local files into a directory of the host (made when missing) through a file accessor.
 * A tracking thread, when set, reports the progress of each file while it is copied. The host
 * paths of the files copied and the error, if any, are kept.
 */
public class RemotePutRunnable implements IRunnableWithProgress
{
	private final FileAccessor accessor;
	private final List<File> files;
	private final JsdtFile destination;
	private final String[] remoteNames;
	private final boolean overwrite;
	private RemotePutRunnableTrackingThread trackingThread;
	private final List<String> remotePaths = new ArrayList<String>();
	private String error;

	/**
	 * remoteNames: the names the files get on the host (null keeps their names); overwrite: whether
	 * files already on the host are replaced.
	 */
	public RemotePutRunnable(FileAccessor accessor, List<File> files, JsdtFile destination, String[] remoteNames, boolean overwrite)
	{
		this.accessor = accessor;
		this.files = files;
		this.destination = destination;
		this.remoteNames = remoteNames;
		this.overwrite = overwrite;
	}

	public void setTrackingThread(RemotePutRunnableTrackingThread trackingThread)
	{
		this.trackingThread = trackingThread;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		monitor.beginTask("Sending files", files.size()); //$NON-NLS-1$
		try
		{
			accessor.mkdirs(destination);
			String directory = destination.getDisplayPathName(false);
			for (int i = 0; i < files.size(); i++)
			{
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}
				File file = files.get(i);
				String name = remoteNames != null && i < remoteNames.length && remoteNames[i] != null ? remoteNames[i] : file.getName();
				String target = directory + "/" + name; //$NON-NLS-1$
				monitor.subTask(file.getName());
				if (trackingThread != null)
				{
					trackingThread.track(target, file.length(), monitor);
				}
				try
				{
					File source = file;
					if (!name.equals(file.getName()))
					{
						File renamed = new File(java.nio.file.Files.createTempDirectory("put").toFile(), name); //$NON-NLS-1$
						java.nio.file.Files.copy(file.toPath(), renamed.toPath());
						source = renamed;
					}
					if (overwrite && accessor instanceof com.ibm.jsdt.fileaccess.RemoteFileAccessor)
					{
						((com.ibm.jsdt.fileaccess.RemoteFileAccessor) accessor).remove(target);
					}
					accessor.putFile(source.getAbsolutePath(), directory);
					remotePaths.add(target);
				}
				finally
				{
					if (trackingThread != null)
					{
						trackingThread.stopTracking();
					}
				}
				monitor.worked(1);
			}
		}
		catch (java.io.IOException e)
		{
			error = e.getMessage();
		}
		finally
		{
			if (trackingThread != null)
			{
				trackingThread.interrupt();
			}
			monitor.done();
		}
	}

	/** Copies the files in context (null: on this thread). */
	public void put(IRunnableContext context)
	{
		try
		{
			if (context == null)
			{
				run(new NullProgressMonitor());
			}
			else
			{
				context.run(true, true, this);
			}
		}
		catch (InvocationTargetException e)
		{
			error = String.valueOf(e.getTargetException().getMessage());
		}
		catch (InterruptedException e)
		{
			// canceled: the paths copied so far stay listed
		}
	}

	public List<String> getRemotePaths()
	{
		return remotePaths;
	}

	public String getError()
	{
		return error;
	}
}
