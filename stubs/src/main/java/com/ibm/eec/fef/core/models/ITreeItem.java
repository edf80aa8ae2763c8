// Stand-in for the forms editor framework's tree item contract (not available from any registry).
package com.ibm.eec.fef.core.models;

/**
 * A model shown as a tree node whose child nodes are the entries of a list model.
 */
public interface ITreeItem
{
	public AbstractModel getChildListModel();
}
