// Stand-in for a model class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.foundations.sdk.models.xmlmodel;

import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The Groups element of a foundations descriptor: one GroupModel per Group element, under
 * "list".
 */
public class GroupsModel extends AbstractListModel
{
	private final FoundationsModel foundationsModel;

	public GroupsModel(FoundationsModel foundationsModel)
	{
		this.foundationsModel = foundationsModel;
	}

	protected void setupModel()
	{
		removeChildren(LIST);
		if (isActive())
		{
			for (Node n = getNode().getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n instanceof Element && "Group".equals(n.getNodeName())) //$NON-NLS-1$
				{
					GroupModel group = new GroupModel(foundationsModel.getPropertiesModels(), foundationsModel.getResourceProperties());
					addChild(LIST, group);
					group.setNodes(getNode(), n);
				}
			}
		}
	}

	/** The attached groups that do not validate. */
	public List<GroupModel> getInvalidGroupModels()
	{
		List<GroupModel> invalid = new ArrayList<GroupModel>();
		for (AbstractModel child : this.<AbstractModel>getChildren(LIST))
		{
			if (child.isAttached() && !child.isValid())
			{
				invalid.add((GroupModel) child);
			}
		}
		return invalid;
	}
}
