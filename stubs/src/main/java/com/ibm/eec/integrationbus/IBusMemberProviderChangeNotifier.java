// Stand-in for the component integration bus's provider change notifier (not available from any registry).
package com.ibm.eec.integrationbus;

public interface IBusMemberProviderChangeNotifier
{
	public void addBusMemberProviderChangeListener(IBusMemberProviderChangeListener listener);
}
