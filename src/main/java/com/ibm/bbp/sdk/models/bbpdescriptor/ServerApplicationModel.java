/*
 * Models the server-application descriptor element as a set of named child models: id,
 * stop-for-backup flag, control center, prerequisites, components, x86 and i5 server actions, next
 * steps, network, problem monitoring and reporting, advanced admin, and x86 and i5 user
 * management. setupModel binds them to DOM elements and fills defaults for an empty id and an
 * empty stop flag. The stop-for-backup validator inspects the x86 server actions' controller
 * models, and a listener re-runs it whenever one of those controllers is attached or detached.
 * modifyForExport merges the user-management element of the current platform into a single
 * UserManagement element and records what it moved in fields. restoreToOriginalState reads those
 * fields to undo it, so the two must be called in that order.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.bbp.sdk.models.bbpdescriptor.advancedadmin.AdvancedAdminModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.components.ComponentsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.controlcenter.ControlCenterModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.network.NetworkModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.nextsteps.NextStepsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.prerequisites.PrerequisitesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.ProblemMonitoringModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemreporting.ProblemReportingModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.serveractions.ServerActionsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.usermanagement.UserManagementModel;
import com.ibm.bbp.sdk.models.solution.SolutionComponentsModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServerApplicationModel extends AbstractModel implements IModifiableForExport{

	private static final String copyright="(C) Copyright Example Vendor 2008, 2009.";
	

	public static final String SERVER_APP_ID = "ServerAppId";
	public static final String STOP_FOR_BACKUP = "StopForBackup";
	public static final String CONTROL_CENTER = "ControlCenter";
	public static final String PREREQUISITES = "Prerequisites";
	public static final String PROBLEM_REPORTING = "ProblemReporting";
	public static final String PROBLEM_MONITORING = "ProblemMonitoring";
	public static final String NETWORK = "Network";
	public static final String ADVANCED_ADMIN = "AdvancedAdmin";
	public static final String SERVER_ACTIONS = "ServerActions";
	public static final String I5_SERVER_ACTIONS = "i5ServerActions";
	public static final String NEXT_STEPS = "NextSteps";
	public static final String COMPONENTS = "Components";
	public static final String X86_USER_MANAGEMENT = "X86UserManagement";
	public static final String I5_USER_MANAGEMENT = "i5UserManagement";

	public static final String X86_ID = "x86";
	public static final String I5_ID = "i5";

	/**
	 * Platform-specific children override shouldSkipValidation, so that only the models for the
	 * current toolkit context are validated. productNameModel is passed on to the control center
	 * model.
	 */
	public ServerApplicationModel(final BBPModel bbpModel, final AbstractModel productNameModel) {

		AbstractModel model;
		
		model = new ElementModel();
		addChild(SERVER_APP_ID, model);
		
		model = new ElementModel();
		model.setValidator(new Validator(){

			@Override
			protected boolean checkCustomValidation(String value) {
				ServerApplicationModel.this.clearValidationCache();
				this.setErrorMessage(null);
				this.setSeverity(0);
				
				ServerActionsModel serverActionsModel = ServerApplicationModel.this.getServerActionsModel();
				
				// A warning needs three things: the stop controller is attached, the value is
				// exactly "true", and the status or the start controller is missing. For example,
				// with value "true", stop attached and start detached, the runBeforeBackupIgnored
				// message is set at severity 0.
				if (serverActionsModel.getApplicationStopControllerModel().isAttached() && value.equals(Boolean.TRUE.toString())
						&& (!serverActionsModel.getApplicationStatusControllerModel().isAttached() || !serverActionsModel.getApplicationStartControllerModel().isAttached()))
				{
					//we only want to warn
					this.setSeverity(0);
					this.setErrorMessage(BBPModelsPlugin.getResourceString("runBeforeBackupIgnored"));
				}
				
				return true;
			}
		});
		addChild(STOP_FOR_BACKUP, model);
		
		model = new ControlCenterModel(bbpModel, productNameModel);
		addChild(CONTROL_CENTER, model);
		model = new PrerequisitesModel();
		// Optional children are registered with setOptional(true). Server application id,
		// stop-for-backup, control center and components are not marked optional.
		model.setOptional(true);
		addChild(PREREQUISITES, model);
		model = new ProblemReportingModel();
		model.setOptional(true);
		addChild(PROBLEM_REPORTING, model);
		model = new ProblemMonitoringModel();
		model.setOptional(true);
		addChild(PROBLEM_MONITORING, model);
		model = new NetworkModel();
		model.setOptional(true);
		addChild(NETWORK, model);
		model = new AdvancedAdminModel(bbpModel);
		model.setOptional(true);
		addChild(ADVANCED_ADMIN, model);
		// The x86 server actions are built with the x86 availability context and skip validation
		// whenever the toolkit context is not x86.
		model = new ServerActionsModel(BBPCoreUtilities.getBbpX86AvailabilityContext(), X86_ID)
		{

			@Override
			public boolean shouldSkipValidation() {
				return !BBPCoreUtilities.isBbpX86Context(getBbpModel().getContext());
			}
		};	
		
		model.setOptional(true);
		addChild(SERVER_ACTIONS, model);
		//for the Stop For Backup validation we want to listen to the changes in the server actions
		
		PropertyChangeListener attachmentListener = new PropertyChangeListener() {
			
			// Re-validates the stop-for-backup flag because its result depends on which
			// controllers are attached.
			public void propertyChange(PropertyChangeEvent evt) {
				getStopForBackupX86Model().validate();
			}
		};
		
		// These registrations need the x86 server actions child to be added first, so they must
		// stay after its addChild. Only the x86 controllers are watched.
		getServerActionsModel().getApplicationStatusControllerModel().getPropertyChangeSupport().addPropertyChangeListener("attachmentStateChanged", attachmentListener);
		getServerActionsModel().getApplicationStartControllerModel().getPropertyChangeSupport().addPropertyChangeListener("attachmentStateChanged", attachmentListener);
		getServerActionsModel().getApplicationStopControllerModel().getPropertyChangeSupport().addPropertyChangeListener("attachmentStateChanged", attachmentListener);
		
		// The i5 counterpart skips validation whenever the context is not i5.
		model = new ServerActionsModel(BBPCoreUtilities.getBbpI5AvailabilityContext(), I5_ID)
		{
			@Override
			public boolean shouldSkipValidation() {
				return !BBPCoreUtilities.isBbpI5Context(getBbpModel().getContext());
			}
		};
		model.setOptional(true);
		addChild(I5_SERVER_ACTIONS, model);
		
		model = new NextStepsModel();
		model.setOptional(true);
		addChild(NEXT_STEPS, model);
		model = new ComponentsModel(bbpModel);
		addChild(COMPONENTS, model);
		
		// User management is validated only in its own platform context, and only when the bus
		// availability context is a subset of the one from getBbp12AndNewerAvailabilityContext. If
		// either condition fails, it is skipped.
		model = new UserManagementModel(bbpModel, X86_ID)
		{
			@Override
			public boolean shouldSkipValidation() {
				return (!BBPCoreUtilities.isBbpX86Context(getBbpModel().getContext())||
						!BBPCoreUtilities.getBbp12AndNewerAvailabilityContext().isSupersetOf(getBbpModel().getBus().getAvailabilityContext()));
			}
		};
		model.setOptional(true);
		addChild(X86_USER_MANAGEMENT, model);
		
		model = new UserManagementModel(bbpModel, I5_ID)
		{
			@Override
			public boolean shouldSkipValidation() {
				return (!BBPCoreUtilities.isBbpI5Context(getBbpModel().getContext())||
						!BBPCoreUtilities.getBbp12AndNewerAvailabilityContext().isSupersetOf(getBbpModel().getBus().getAvailabilityContext()));
			}
		};
		model.setOptional(true);
		addChild(I5_USER_MANAGEMENT, model);
	}
	
	protected void setupModel() {
		// When inactive, the else branch unbinds every child with nulls.
		if(isActive()){
			getChild(SERVER_APP_ID).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), SERVER_APP_ID, true, true));
			Element serverAppIdElement = (Element) getChild(SERVER_APP_ID).getNode();
			// An id that is empty or only whitespace is filled with the project name. For example,
			// text "  " trims to "" and is replaced.
			if (DOMHelper.getElementText(serverAppIdElement).trim().equals(""))
			{
				//prefill the id with the project name
				DOMHelper.setElementText(serverAppIdElement, getBbpModel().getProject().getName());
			}
			
			getChild(STOP_FOR_BACKUP).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), STOP_FOR_BACKUP, true, true));
			Element stopForBackupElement = (Element) getChild(STOP_FOR_BACKUP).getNode();
			// An empty stop flag defaults to "true", which is the value the validator compares
			// against.
			if (DOMHelper.getElementText(stopForBackupElement).trim().equals(""))
			{
				//default to stopping for backup
				DOMHelper.setElementText(stopForBackupElement, Boolean.TRUE.toString());
			}
			
			
			getChild(CONTROL_CENTER).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), CONTROL_CENTER, true, true));
			getChild(PREREQUISITES).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), PREREQUISITES, true, true));
			getChild(PROBLEM_REPORTING).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), PROBLEM_REPORTING, true, false));
			getChild(PROBLEM_MONITORING).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), PROBLEM_MONITORING, true, false));
			getChild(NETWORK).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), NETWORK, true, true));
			getChild(ADVANCED_ADMIN).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), ADVANCED_ADMIN, true, false));
			
			getChild(SERVER_ACTIONS).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), SERVER_ACTIONS, true, false));
			getChild(I5_SERVER_ACTIONS).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), I5_SERVER_ACTIONS, true, false));
			getChild(NEXT_STEPS).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), NEXT_STEPS, true, true));
			getChild(COMPONENTS).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), COMPONENTS, true, true));
			
			getChild(X86_USER_MANAGEMENT).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), X86_USER_MANAGEMENT, true, false));
			getChild(I5_USER_MANAGEMENT).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), I5_USER_MANAGEMENT, true, false));
		}
		else{
			getChild(SERVER_APP_ID).setNodes(null, null);
			getChild(STOP_FOR_BACKUP).setNodes(null, null);
			getChild(CONTROL_CENTER).setNodes(null, null);
			getChild(PREREQUISITES).setNodes(null, null);
			getChild(PROBLEM_REPORTING).setNodes(null, null);
			getChild(PROBLEM_MONITORING).setNodes(null, null);
			getChild(NETWORK).setNodes(null, null);
			getChild(ADVANCED_ADMIN).setNodes(null, null);
			getChild(SERVER_ACTIONS).setNodes(null, null);
			getChild(I5_SERVER_ACTIONS).setNodes(null, null);
			
			getChild(NEXT_STEPS).setNodes(null, null);
			getChild(COMPONENTS).setNodes(null, null);
			getChild(X86_USER_MANAGEMENT).setNodes(null, null);
			getChild(I5_USER_MANAGEMENT).setNodes(null, null);
		}
	}

	/**
	 * Prints one blank line between elements. Components and the server actions come right after
	 * prerequisites, and user management comes last.
	 */
	protected PrinterHinter getPrinterHinter() {
		PrinterHinter hinter = new PrinterHinter();
		hinter.additionalLinesBetweenElements=1;
		hinter.elementOrder = new Vector<String>();
		hinter.elementOrder.add(SERVER_APP_ID);
		hinter.elementOrder.add(STOP_FOR_BACKUP);
		hinter.elementOrder.add(CONTROL_CENTER);
		hinter.elementOrder.add(PREREQUISITES);
		hinter.elementOrder.add(COMPONENTS);
		hinter.elementOrder.add(SERVER_ACTIONS);
		hinter.elementOrder.add(I5_SERVER_ACTIONS);
		
		hinter.elementOrder.add(NEXT_STEPS);
		hinter.elementOrder.add(NETWORK);
		hinter.elementOrder.add(PROBLEM_MONITORING);
		hinter.elementOrder.add(PROBLEM_REPORTING);
		hinter.elementOrder.add(ADVANCED_ADMIN);
		
		hinter.elementOrder.add(X86_USER_MANAGEMENT);
		hinter.elementOrder.add(I5_USER_MANAGEMENT);
		return hinter;
	}

	public ControlCenterModel getControlCenterModel() {
		return (ControlCenterModel)getChild(ServerApplicationModel.CONTROL_CENTER);
	}
	
	public PrerequisitesModel getPrerequisitesModel() {
		return (PrerequisitesModel)getChild(ServerApplicationModel.PREREQUISITES);
	}
	
	/**
	 * Both icon getters delegate to the control center model.
	 */
	public AbstractModel getServerApplicationIconModel() {
		return getControlCenterModel().getServerApplicationIconModel();
	}

	public AbstractModel getServerApplicationControlCenterIconModel() {
		return getControlCenterModel().getServerApplicationControlCenterIconModel();
	}
	
	public ServerActionsModel getServerActionsModel()
	{
		return (ServerActionsModel) getChild(SERVER_ACTIONS);
	}
	
	public ServerActionsModel getI5ServerActionsModel()
	{
		return (ServerActionsModel) getChild(I5_SERVER_ACTIONS);
	}
	
	public AdvancedAdminModel getAdvancedAdminModel() {
		return (AdvancedAdminModel) getChild(ADVANCED_ADMIN);
	}

	public NetworkModel getNetworkModel() {
		return (NetworkModel) getChild(NETWORK);
	}
	
	public BBPModel getBbpModel(){
		return (BBPModel) this.getParentModel();
	}
	
	/**
	 * Reaches through the parent BBPModel to the solution model's components.
	 */
	public SolutionComponentsModel getSolutionComponentsModel()
	{
		return getBbpModel().getBbpSolutionModel().getSolutionComponentsModel();
	}
	
	/**
	 * A single next-steps child holds both the x86 and i5 next-step models.
	 */
	public AbstractModel getX86NextStepModel()
	{
		return ((NextStepsModel)getChild(NEXT_STEPS)).getX86NextStepModel();
	}
	
	public AbstractModel getI5NextStepModel()
	{
		return ((NextStepsModel)getChild(NEXT_STEPS)).getI5NextStepModel();
	}
	
	public ComponentsModel getComponentsModel()
	{
		return (ComponentsModel) getChild(COMPONENTS);
	}
	
	public UserManagementModel getX86UserManagementModel()
	{
		return (UserManagementModel) getChild(X86_USER_MANAGEMENT);
	}
	
	public UserManagementModel getI5UserManagementModel()
	{
		return (UserManagementModel) getChild(I5_USER_MANAGEMENT);
	}

	/**
	 * Get the StopForBackup model
	 */
	public AbstractModel getStopForBackupX86Model()
	{

		return getChild(STOP_FOR_BACKUP);
	}
	
	/**
	 * These fields carry state from modifyForExport to restoreToOriginalState. They are
	 * overwritten on each export.
	 */
	private UserManagementModel irrelevantManagementModel = null;
	private UserManagementModel relevantManagementModel = null;
	
	private Element exportManagementElement = null;
	private boolean createManagementClone = false;
	private boolean irrelevantManagementModelAttached = false;
	private boolean relevantManagementModelAttached = false;
	
	private Element stopForBackupElement = null;
	
	public void modifyForExport() {
		boolean isX86Toolkit = BBPCoreUtilities.isBbpX86Context(getBbpModel().getContext());
		
		// The i5 model is the relevant one by default and is swapped only in an x86 context. Any
		// non-x86 context therefore exports the i5 user management.
		irrelevantManagementModel = getX86UserManagementModel();
		relevantManagementModel = getI5UserManagementModel();
		
		if (isX86Toolkit){
			irrelevantManagementModel = getI5UserManagementModel();
			relevantManagementModel = getX86UserManagementModel();
		}
		
		// Attachment is recorded before detaching, so that restore reattaches only the elements
		// that were attached.
		irrelevantManagementModelAttached = irrelevantManagementModel.isAttached();
		relevantManagementModelAttached = relevantManagementModel.isAttached();
		
		// A merged UserManagement element is built only when the relevant model was attached.
		createManagementClone = relevantManagementModel.isAttached();
		
		// Both platform elements are detached in every case, so neither appears in the exported
		// tree.
		DOMHelper.detachNode(this.getNode(), irrelevantManagementModel.getNode());
		DOMHelper.detachNode(this.getNode(), relevantManagementModel.getNode());
		
		if (createManagementClone)
		{
			
			exportManagementElement = DOMHelper.createElement((Element) this.getNode(), "UserManagement", true);
			
			// the node list is live, so the count is taken before moving children
			NodeList list = relevantManagementModel.getNode().getChildNodes();
			int length = list.getLength();
			for (int elementCounter=0;elementCounter<length;++elementCounter)
			{
				// Appending a node moves it out of the source, so item(0) is always the next
				// child. With three children, the source list shrinks 3, 2, 1, 0 over three
				// iterations.
				exportManagementElement.appendChild(list.item(0));
			}
		}
	}

	/**
	 * Must follow modifyForExport, since it relies on the models, flags and element that export
	 * saved.
	 */
	public void restoreToOriginalState() {

		if (irrelevantManagementModelAttached)
			DOMHelper.attachNode(this.getNode(), irrelevantManagementModel.getNode());
		
		if (relevantManagementModelAttached)
			DOMHelper.attachNode(this.getNode(), relevantManagementModel.getNode());
		
		// Moves the children back into the relevant model's element with the same item(0) loop,
		// then removes the merged element.
		if (createManagementClone){
			NodeList list = exportManagementElement.getChildNodes();
			int length = list.getLength();
			for (int elementCounter=0;elementCounter<length;++elementCounter)
			{
				relevantManagementModel.getNode().appendChild(list.item(0));
			}
			
			DOMHelper.detachNode(this.getNode(), exportManagementElement);
		}
	}
	
}
