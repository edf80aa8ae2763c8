/*
 * Models the problem monitoring element as two optional child models, a catalogs model and a
 * custom logs list. setupModel binds both to the sub-elements of the same name under this node, or
 * gives them null nodes when inactive. The descriptor model is taken from the
 * ServerApplicationModel parent and passed down, and CustomLogsModel uses it to reach the project
 * and the solution.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.ServerApplicationModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;

import org.w3c.dom.Element;

/**
 * This class represents the problem monitoring element of the BBP descriptor
 * file.
 */
public class ProblemMonitoringModel extends AbstractListModel {

	public final static String CATALOGS = "Catalogs";
	public final static String CUSTOM_LOGS = "CustomLogs";


	public ProblemMonitoringModel() {
		AbstractModel model;

		model = new CatalogsModel();
		// Both children are optional, so a descriptor may leave out either element.
		model.setOptional(true);
		addChild(CATALOGS, model);

		model = new CustomLogsModel();
		model.setOptional(true);
		addChild(CUSTOM_LOGS, model);
	}

	@Override
	protected void setupModel() {
		if( isActive() ) {
			getChild(CATALOGS).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), CATALOGS, true, true));
			getChild(CUSTOM_LOGS).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), CUSTOM_LOGS, true, true));
		} else {
			getChild(CATALOGS).setNodes(null, null);
			getChild(CUSTOM_LOGS).setNodes(null, null);
		}
	}
	
	public CustomLogsModel getCustomLogsModel() {
		return (CustomLogsModel) getChild(CUSTOM_LOGS);
	}
	public CatalogsModel getCatalogsModel() {
		return (CatalogsModel) getChild(CATALOGS);
	}
	/**
	 * Requires the parent model to be a ServerApplicationModel.
	 */
	public BBPModel getBbpModel() {
		return ((ServerApplicationModel) getParentModel()).getBbpModel();
	}
	
	/**
	 * Returns true so that children are told when nodes are attached; each custom log's adapter
	 * URI model revalidates in its ancestorAttached hook.
	 */
	@Override
	public boolean shouldNotifyChildrenOfNodeAttachment() {
		return true;
	}
}
