// Stand-in for a model class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.models.solution;

import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;

/**
 * A task's reference to an application; its "variables" list holds OverriddenVariableModels.
 */
public class ApplicationReferenceModel extends AbstractModel
{
	public ApplicationReferenceModel()
	{
		addChild("variables", new AbstractListModel() //$NON-NLS-1$
		{
			protected void setupModel()
			{
			}
		});
	}

	protected void setupModel()
	{
	}
}
