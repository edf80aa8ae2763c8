// Stand-in for the component integration bus's member provider contract (not available from any registry).
package com.ibm.eec.integrationbus;

import org.eclipse.core.runtime.IStatus;

/**
 * Something (a solution component, the host) that contributes attribute participants to the bus.
 * The bus reports the result of validating its participants through setBusStatus.
 */
public interface IBusMemberProvider
{
	public String getId();

	public String getTitle();

	public IStatus getBusStatus();

	public void setBusStatus(IStatus status);
}
