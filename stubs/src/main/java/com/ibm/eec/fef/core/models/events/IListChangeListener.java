// Stand-in for the forms editor framework's list-change listener (not available from any registry).
package com.ibm.eec.fef.core.models.events;

public interface IListChangeListener
{
	public void handleListChange(ListChangeEvent event);
}
