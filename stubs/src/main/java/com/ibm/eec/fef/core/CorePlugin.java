// Stand-in for the forms editor framework's core plug-in (not available from any registry).
package com.ibm.eec.fef.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Plug-in class of the framework core: UI-thread helpers and problem markers.
 */
public class CorePlugin extends Plugin
{
	private static CorePlugin plugin;

	public CorePlugin()
	{
		plugin = this;
	}

	public static CorePlugin getDefault()
	{
		if (plugin == null)
		{
			plugin = new CorePlugin();
		}
		return plugin;
	}

	/**
	 * Runs the runnable on the UI thread and waits; with no display it runs on this thread.
	 */
	public static void syncExec(Runnable runnable)
	{
		Display display = Display.getCurrent();
		if (display == null)
		{
			try
			{
				display = Display.getDefault();
			}
			catch (Throwable t)
			{
				display = null;
			}
		}
		if (display == null || display.isDisposed() || display.getThread() == Thread.currentThread())
		{
			runnable.run();
		}
		else
		{
			display.syncExec(runnable);
		}
	}

	/**
	 * Gives the control the name screen readers announce.
	 */
	public static void setAccessibleName(Control control, final String name)
	{
		control.getAccessible().addAccessibleListener(new AccessibleAdapter()
		{
			public void getName(AccessibleEvent e)
			{
				e.result = name;
			}
		});
	}

	/**
	 * The error markers (problem markers of severity error) on the resource down to depth.
	 */
	public IMarker[] getProblemMarkers(IResource resource, int depth)
	{
		List<IMarker> errors = new ArrayList<IMarker>();
		try
		{
			for (IMarker marker : resource.findMarkers(IMarker.PROBLEM, true, depth))
			{
				if (marker.getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_ERROR)
				{
					errors.add(marker);
				}
			}
		}
		catch (CoreException e)
		{
			getLog().log(e.getStatus());
		}
		return errors.toArray(new IMarker[errors.size()]);
	}
}
