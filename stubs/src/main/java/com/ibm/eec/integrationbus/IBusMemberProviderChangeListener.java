// Stand-in for the component integration bus's provider change listener (not available from any registry).
package com.ibm.eec.integrationbus;

public interface IBusMemberProviderChangeListener
{
	public void handleChange(IBusMemberProvider changedProvider);
}
