// Stand-in for the Foundations editor's model context (not available from any registry).
package com.ibm.foundations.sdk.ui;

import com.ibm.bbp.sdk.ui.extensionpoints.IEditorModelContext;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.foundations.sdk.models.xmlmodel.FoundationsModel;

/**
 * The models a Foundations editor context edits: the project's foundations model. The bridge
 * tells a Foundations context from a BBP one by this type.
 */
public class FoundationsModelContext implements IEditorModelContext
{
	private final FoundationsModel foundationsModel;

	public FoundationsModelContext(FoundationsModel foundationsModel)
	{
		this.foundationsModel = foundationsModel;
	}

	public AbstractModel getModel()
	{
		return foundationsModel;
	}

	public AbstractModel getModel(String modelName)
	{
		return FoundationsModel.class.getName().equals(modelName) ? foundationsModel : null;
	}

	public java.util.Collection<AbstractModel> getTopLevelModels()
	{
		return java.util.Collections.<AbstractModel> singletonList(foundationsModel);
	}
}
