/*
 * Holds the values that one editorContribution element carries;
 * EditorContributionExtensionProcessor fills them through the protected setters while loading. The
 * page map is the one mutable collection handed out: the processor fills it from the page elements
 * and later replaces its contents when merging in a parent's pages.
 */
package com.ibm.bbp.sdk.ui.extensionpoints;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * This is the default implementation of an editor contribution.  It mostly just stores
 * the values from the extension point contribution.
 *
 */
public class EditorContributionImpl implements IEditorContribution 
{

	/**
	 * The processor also registers this image in the JFace image registry under the contribution's
	 * id.
	 */
	private Image headerImage;
	private String id;
	private String parentId;
	private String editorTaskDelegate;
	private String editorPageFactory;
	private String editorPageManager;
	private String inputAcceptor;
	/**
	 * Created on the first getPageMap call; callers change the returned map directly.
	 */
	private Map<String, IContributedEditorPage> pages;
	private Bundle bundle;
	
	/**
	 * Set to true when the parentId names no contribution or the parentId chain loops.
	 */
	private boolean hasErrors = false;
	
	public String getEditorTaskDelegate() 
	{
		return editorTaskDelegate;
	}

	protected void setEditorTaskDelegate(String editorTaskDelegate) 
	{
		this.editorTaskDelegate = editorTaskDelegate;
	}

	public String getEditorPageFactory() 
	{
		return editorPageFactory;
	}
	
	protected void setEditorPageFactory(String editorPageFactory) 
	{
		this.editorPageFactory = editorPageFactory;
	}
	
	public String getEditorPageManager()
	{
		return editorPageManager;
	}
	
	protected void setEditorPageManager(String editorPageManager)
	{
		this.editorPageManager = editorPageManager;
	}
	
	public String getInputAcceptor()
	{
		return inputAcceptor;
	}
	
	public void setInputAcceptor(String inputAcceptor)
	{
		this.inputAcceptor = inputAcceptor;
	}

	public Image getHeaderImage() 
	{
		return headerImage;
	}

	protected void setHeaderImage(Image headerImage) 
	{
		this.headerImage = headerImage;
	}

	public String getId() 
	{
		return id;
	}

	protected void setId(String id) 
	{
		this.id = id;
	}

	public Map<String, IContributedEditorPage> getPageMap() 
	{
		if (pages == null)
		{
			pages = new HashMap<String, IContributedEditorPage>();
		}
		return pages;
	}
	
	public String getParentId() 
	{
		return parentId;
	}

	protected void setParentId(String parentId) 
	{
		this.parentId = parentId;
	}

	public Bundle getBundle()
	{
		return bundle;
	}
	
	protected void setBundle(Bundle bundle)
	{
		this.bundle = bundle;
	}
	
	public boolean hasErrors() 
	{
		return hasErrors;
	}
	
	public void setHasErrors(boolean hasErrors)
	{
		this.hasErrors = hasErrors;
	}
}
