// Stand-in for the com.ibm.foundations.sdk.models.xmlmodel class FoundationsModel of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.foundations.sdk.models.xmlmodel;

import com.ibm.bbp.sdk.models.bbpdescriptor.common.ProductVersionModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.jsdt.eclipse.main.models.common.LanguageBundlesModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Model of a foundations project descriptor (foundations/foundations.xml): &lt;Foundations&gt; with
 * ProductInfo, TranslationLanguages and Groups. Translated texts (such as a group's full name)
 * are kept as keys in the XML and as values in foundations/foundationsResources.properties.
 */
public class FoundationsModel extends AbstractModel
{
	public static final String RESOURCE_BUNDLE = "foundations/foundationsResources.properties"; //$NON-NLS-1$
	private static final String PRODUCT_INFO = "ProductInfo"; //$NON-NLS-1$
	private static final String TRANSLATION_LANGUAGES = "TranslationLanguages"; //$NON-NLS-1$
	private static final String GROUPS = "Groups"; //$NON-NLS-1$

	private final Properties resourceProperties = new Properties();
	private final Collection<AbstractModel> propertiesModels = new HashSet<AbstractModel>();
	private long lastModified = 0;

	public FoundationsModel(IFile file)
	{
		super(file);
		addChild(PRODUCT_INFO, new ProductInfoModel());
		addChild(TRANSLATION_LANGUAGES, new LanguageBundlesModel());
		addChild(GROUPS, new GroupsModel(this));
	}

	protected void setupModel()
	{
		loadResourceBundle();
		Element root = getNode() instanceof Document ? ((Document) getNode()).getDocumentElement() : null;
		for (String key : new String[] { PRODUCT_INFO, TRANSLATION_LANGUAGES, GROUPS })
		{
			getChild(key).setNodes(root, root == null ? null : DOMHelper.getElement(root, key, true, true));
		}
	}

	private void loadResourceBundle()
	{
		resourceProperties.clear();
		IFile file = getFile();
		if (file != null && file.getProject().getFile(RESOURCE_BUNDLE).getLocation() != null)
		{
			File bundle = file.getProject().getFile(RESOURCE_BUNDLE).getLocation().toFile();
			if (bundle.exists())
			{
				try (InputStream in = new FileInputStream(bundle))
				{
					resourceProperties.load(in);
				}
				catch (Exception e)
				{
					// an unreadable bundle leaves the translated texts empty
				}
			}
		}
	}

	public void handleContentChange(ContentChangeEvent event)
	{
		lastModified = System.currentTimeMillis();
		super.handleContentChange(event);
	}

	/** When the model last changed (0 when not since it was read). */
	public long getLastModified()
	{
		return lastModified;
	}

	/** Marks the model as saved. */
	public void markSaved()
	{
		lastModified = 0;
	}

	public ProductInfoModel getProductInfoModel()
	{
		return (ProductInfoModel) getChild(PRODUCT_INFO);
	}

	public ProductVersionModel getProductVersionModel()
	{
		return getProductInfoModel().getProductVersionModel();
	}

	public AbstractModel getDisplayVersionModel()
	{
		return getProductInfoModel().getChild(ProductInfoModel.DISPLAY_VERSION);
	}

	public AbstractModel getTranslationLanguagesModel()
	{
		return getChild(TRANSLATION_LANGUAGES);
	}

	public GroupsModel getGroupsModel()
	{
		return (GroupsModel) getChild(GROUPS);
	}

	/** The attached groups by group name, in document order. */
	public Map<String, GroupModel> getGroupModelMap()
	{
		Map<String, GroupModel> map = new LinkedHashMap<String, GroupModel>();
		for (AbstractModel child : getGroupsModel().<AbstractModel>getChildren(GroupsModel.LIST))
		{
			GroupModel group = (GroupModel) child;
			if (group.isAttached())
			{
				map.put(group.getGroupName(), group);
			}
		}
		return map;
	}

	/** The attached groups that come with the product's licence (IsLicensedGroup true). */
	public Map<String, GroupModel> getLicensedGroupModelMap()
	{
		Map<String, GroupModel> map = new LinkedHashMap<String, GroupModel>();
		for (Map.Entry<String, GroupModel> entry : getGroupModelMap().entrySet())
		{
			if (entry.getValue().isLicensedGroup())
			{
				map.put(entry.getKey(), entry.getValue());
			}
		}
		return map;
	}

	public List<String> getLicensedGroupNames()
	{
		return new ArrayList<String>(getLicensedGroupModelMap().keySet());
	}

	/** The models whose values live in the resource bundle. */
	public Collection<AbstractModel> getPropertiesModels()
	{
		return propertiesModels;
	}

	public Properties getResourceProperties()
	{
		return resourceProperties;
	}
}
