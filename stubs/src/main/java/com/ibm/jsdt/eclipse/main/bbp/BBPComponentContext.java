// Stand-in for a class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.bbp;

import java.util.ArrayList;
import java.util.List;

/**
 * The component a wizard works on: id, title and the contexts it is made for.
 */
public class BBPComponentContext
{
	private final String componentId;
	private final String componentTitle;
	private List<String> contexts = new ArrayList<String>();

	public BBPComponentContext(String componentId, String componentTitle)
	{
		this.componentId = componentId;
		this.componentTitle = componentTitle;
	}

	public List<String> getContexts() { return contexts; }
	public void setContexts(List<String> contexts) { this.contexts = contexts == null ? new ArrayList<String>() : new ArrayList<String>(contexts); }
}
