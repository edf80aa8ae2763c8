package com.ibm.bbp.sdk.ui.extensionpoints;

/**
 * A page that an editor contribution declares: its id, its weight (the order of the pages, low
 * first) and its display name.
 */
public class ContributedEditorPageImpl implements IContributedEditorPage
{
	public static final String copyright = "(C) Copyright Sample Vendor 2008."; //$NON-NLS-1$

	private String id;

	private int weight;

	private String name;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public int getWeight()
	{
		return weight;
	}

	public void setWeight(int weight)
	{
		this.weight = weight;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return id + " (" + weight + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
