// Stand-in for the com.ibm.foundations.sdk.models.xmlmodel class GroupModel of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.foundations.sdk.models.xmlmodel;

import com.ibm.bbp.sdk.models.PropertiesModel;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;

import java.util.Collection;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A user group the product creates: Groupname (required), Fullname (translated: the element holds
 * the key "Group.&lt;name&gt;.Fullname", the bundle the text), GroupType, Category,
 * InternetAddress, ResolveInternetAddress, MailDomain, IsAclGroup and IsLicensedGroup.
 */
public class GroupModel extends AbstractModel
{
	private static final String GROUP_NAME = "Groupname"; //$NON-NLS-1$
	private static final String FULL_NAME = "Fullname"; //$NON-NLS-1$
	private static final String[] ELEMENTS = { GROUP_NAME, "GroupType", "Category", "InternetAddress", "ResolveInternetAddress", "MailDomain", "IsAclGroup", "IsLicensedGroup" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	private final Properties resourceProperties;

	public GroupModel(Collection<AbstractModel> propertiesModels, Properties resourceProperties)
	{
		this.resourceProperties = resourceProperties;
		for (String name : ELEMENTS)
		{
			ElementModel model = new ElementModel();
			model.setOptional(!GROUP_NAME.equals(name));
			addChild(name, model);
		}
		getChild(GROUP_NAME).setValidator(new RequiredFieldValidator(getChild(GROUP_NAME)));
		PropertiesModel fullName = new PropertiesModel(resourceProperties, ""); //$NON-NLS-1$
		fullName.setOptional(true);
		addChild(FULL_NAME, fullName);
		propertiesModels.add(fullName);
	}

	protected void setupModel()
	{
		for (String name : ELEMENTS)
		{
			getChild(name).setNodes(getNode(), isActive() ? DOMHelper.getElement((Element) getNode(), name, true, false) : null);
		}
		getFullNameModel().setPropertyKey("Group." + getGroupName() + "." + FULL_NAME); //$NON-NLS-1$ //$NON-NLS-2$
		getFullNameModel().setNodes(getNode(), isActive() ? DOMHelper.getElement((Element) getNode(), FULL_NAME, true, false) : null);
	}

	/**
	 * Sets the named part without telling listeners: the element text (attached when it was not),
	 * or for a translated part the key in the element and value in the bundle. null counts as "".
	 */
	public void covertSetValue(String name, String value, boolean translated)
	{
		AbstractModel child = getChild(name);
		if (child == null || child.getNode() == null)
		{
			return;
		}
		if (value == null)
		{
			value = ""; //$NON-NLS-1$
		}
		Node node = child.getNode();
		if (translated)
		{
			PropertiesModel properties = (PropertiesModel) child;
			DOMHelper.setElementText(node, properties.getPropertyKey());
			resourceProperties.setProperty(properties.getPropertyKey(), value);
		}
		else
		{
			DOMHelper.setElementText(node, value);
		}
		if (!child.isAttached())
		{
			DOMHelper.attachNode(getNode(), node);
		}
		child.clearValidationCache();
	}

	private String getText(String name)
	{
		return getChild(name).getValue().toString();
	}

	public String getGroupName()
	{
		return getText(GROUP_NAME);
	}

	public PropertiesModel getFullNameModel()
	{
		return (PropertiesModel) getChild(FULL_NAME);
	}

	public String getFullName()
	{
		return getFullNameModel().getValue().toString();
	}

	public String getGroupType()
	{
		return getText("GroupType"); //$NON-NLS-1$
	}

	public String getCategory()
	{
		return getText("Category"); //$NON-NLS-1$
	}

	public String getInternetAddress()
	{
		return getText("InternetAddress"); //$NON-NLS-1$
	}

	public boolean isResolveInternetAddress()
	{
		return Boolean.parseBoolean(getText("ResolveInternetAddress")); //$NON-NLS-1$
	}

	public String getMailDomain()
	{
		return getText("MailDomain"); //$NON-NLS-1$
	}

	public boolean isLicensedGroup()
	{
		return Boolean.parseBoolean(getText("IsLicensedGroup")); //$NON-NLS-1$
	}
}
