// Stand-in for a model class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.models.solution;

import com.ibm.eec.fef.core.models.AbstractListModel;

/**
 * The tasks of a solution; entries (TaskInstallModel) are added under "list" by the caller.
 */
public class TasksModel extends AbstractListModel
{
	protected void setupModel()
	{
	}
}
