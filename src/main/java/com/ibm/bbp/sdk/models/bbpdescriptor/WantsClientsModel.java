/*
 * Records the contexts in which clients are wanted, through a single contexts child. wantsClients
 * queries it, and setWantsClients adds or removes a context.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor;

import com.ibm.bbp.sdk.models.solution.ContextsModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;

import org.w3c.dom.Element;

public class WantsClientsModel extends AbstractModel
{
	private static final String copyright = "(C) Copyright Example Vendor 2008.";
	
	public static final String CONTEXTS = "contexts";
	
	public WantsClientsModel()
	{
		AbstractModel model;
		
		model = new ContextsModel();		
		
		addChild(CONTEXTS, model);
	}
	
	protected void setupModel()
	{
		// When inactive, the contexts child is unbound so it keeps no stale element.
		if (isActive())
		{
			getChild(CONTEXTS).setNodes(getNode(), 
					DOMHelper.getElement((Element)this.getNode(), CONTEXTS, true, true));
		}
		else
		{
			getChild(CONTEXTS).setNodes(null, null);
		}
		
	}

	/**
	 * Delegates to the contexts child, so the answer is true exactly when the context is listed.
	 */
	public boolean wantsClients(String context) {

		return ((ContextsModel)getChild(CONTEXTS)).hasContext(context);
	}

	public void setWantsClients(boolean wantsClients, String context) {
		// True adds the context and false removes it.
		if (wantsClients)
		{
			((ContextsModel)getChild(CONTEXTS)).addContext(context);
		}
		else
		{
			((ContextsModel)getChild(CONTEXTS)).removeContext(context);
		}
		
	}
	
	public ContextsModel getContextsModel()
	{
		return (ContextsModel) getChild(CONTEXTS);
	}
}
