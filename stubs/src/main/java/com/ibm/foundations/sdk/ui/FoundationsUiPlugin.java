// Stand-in for the UI plug-in class of the Foundations editor (not available from any registry).
package com.ibm.foundations.sdk.ui;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/** The Foundations UI plug-in's log. */
public class FoundationsUiPlugin
{
	private static final String PLUGIN_ID = "com.ibm.foundations.sdk.ui"; //$NON-NLS-1$

	private static final FoundationsUiPlugin plugin = new FoundationsUiPlugin();

	public static FoundationsUiPlugin getDefault()
	{
		return plugin;
	}

	/** Logs e in the log of the bundle holding this class (the error stream outside a platform). */
	public void logException(Throwable e)
	{
		IStatus status = new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(e.getMessage()), e);
		Bundle bundle = FrameworkUtil.getBundle(FoundationsUiPlugin.class);
		if (bundle != null)
		{
			ILog log = Platform.getLog(bundle);
			log.log(status);
		}
		else
		{
			e.printStackTrace();
		}
	}
}
