// Stand-in for a model class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.models.solution;

import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;

/**
 * An install task: a description (with its translatedKey attribute) and a list of application
 * references; the caller binds each part to the element it creates.
 */
public class TaskInstallModel extends AbstractModel
{
	public TaskInstallModel()
	{
		ElementModel description = new ElementModel();
		description.addChild("translatedKey", new ElementModel()); //$NON-NLS-1$
		addChild("description", description); //$NON-NLS-1$
		addChild("applications", new AbstractListModel() //$NON-NLS-1$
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
