// Stand-in for the forms editor framework's content-change listener (not available from any registry).
package com.ibm.eec.fef.core.models.events;

public interface IContentChangeListener
{
	public void handleContentChange(ContentChangeEvent event);
}
