// Stand-in for the forms editor framework's view-change listener (not available from any registry).
package com.ibm.eec.fef.core.models.events;

public interface IViewChangeListener
{
	public void handleViewChange(ViewChangeEvent event);
}
