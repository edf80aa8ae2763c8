// Stand-in for the component integration bus's status class (not available from any registry).
package com.ibm.eec.integrationbus.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A changeable IStatus: built from a severity and message, or from ok/not ok (OK / ERROR). Its
 * code is its severity.
 */
public class GenericStatus extends Status
{
	public static final String PLUGIN_ID = "com.ibm.eec.integrationbus"; //$NON-NLS-1$

	public GenericStatus()
	{
		this(IStatus.OK, ""); //$NON-NLS-1$
	}

	public GenericStatus(int severity, String message)
	{
		super(severity, PLUGIN_ID, severity, message == null ? "" : message, null); //$NON-NLS-1$
	}

	public GenericStatus(boolean ok, String message, String pluginId)
	{
		super(ok ? IStatus.OK : IStatus.ERROR, pluginId, ok ? IStatus.OK : IStatus.ERROR, message == null ? "" : message, null); //$NON-NLS-1$
	}

	/** Sets the code and with it the severity (an IStatus severity). */
	public void setCode(int severity)
	{
		super.setCode(severity);
		setSeverity(severity);
	}

	/** OK for true, ERROR for false. */
	public void setCode(boolean ok)
	{
		setCode(ok ? IStatus.OK : IStatus.ERROR);
	}

	public void setMessage(String message)
	{
		super.setMessage(message == null ? "" : message); //$NON-NLS-1$
	}
}
