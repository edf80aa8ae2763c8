// Stand-in for the forms editor framework's list model (not available from any registry).
package com.ibm.eec.fef.core.models;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * A model whose entries are the children under LIST, each bound to one child node of this
 * model's node. Adding, removing and moving entries keeps the DOM order in step and fires list
 * and content changes.
 */
public abstract class AbstractListModel extends AbstractModel
{
	public static final String LIST = "list"; //$NON-NLS-1$

	/**
	 * Tells listeners that an entry was added (the entry is already under LIST); attaches this
	 * list when it was detached.
	 */
	public void handleAdd()
	{
		if (isActive() && !isAttached())
		{
			attachNode();
		}
		clearValidationCache();
		validateSelf();
		handleListChange(null);
		handleContentChange(null);
	}

	/**
	 * Detaches the entry's node, drops the entry and tells listeners.
	 */
	public void handleRemove(AbstractModel child)
	{
		child.detachNode();
		removeChild(LIST, child);
		clearValidationCache();
		validateSelf();
		handleListChange(null);
		handleContentChange(null);
	}

	public boolean moveUp(AbstractModel child)
	{
		return moveUp(child, false);
	}

	public boolean moveDown(AbstractModel child)
	{
		return moveDown(child, false);
	}

	/**
	 * Swaps the entry with the one before it, in the list and in the DOM; events unless quiet.
	 * @return whether the entry moved (false for the first entry or one not in the list)
	 */
	public boolean moveUp(AbstractModel child, boolean quiet)
	{
		Vector<AbstractModel> list = getChildList(LIST);
		int index = list == null ? -1 : list.indexOf(child);
		if (index > 0)
		{
			swap(list, index - 1, index);
			if (!quiet)
			{
				handleListChange(null);
				handleContentChange(null);
			}
			return true;
		}
		return false;
	}

	/**
	 * Swaps the entry with the one after it, in the list and in the DOM; events unless quiet.
	 * @return whether the entry moved (false for the last entry or one not in the list)
	 */
	public boolean moveDown(AbstractModel child, boolean quiet)
	{
		Vector<AbstractModel> list = getChildList(LIST);
		int index = list == null ? -1 : list.indexOf(child);
		if (index >= 0 && index < list.size() - 1)
		{
			swap(list, index, index + 1);
			if (!quiet)
			{
				handleListChange(null);
				handleContentChange(null);
			}
			return true;
		}
		return false;
	}

	private void swap(Vector<AbstractModel> list, int first, int second)
	{
		AbstractModel a = list.get(first);
		AbstractModel b = list.get(second);
		list.set(first, b);
		list.set(second, a);
		Node nodeA = a.getNode();
		Node nodeB = b.getNode();
		if (nodeA != null && nodeB != null && nodeA.getParentNode() != null && nodeA.getParentNode() == nodeB.getParentNode())
		{
			nodeA.getParentNode().insertBefore(nodeB, nodeA);
		}
	}
}
