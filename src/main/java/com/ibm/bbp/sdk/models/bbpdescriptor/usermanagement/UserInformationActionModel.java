/*
 * Models a user action element whose three children describe a property file: a type limited to
 * "relative" or "fixed", a component id, and a path. The path child is a bus consumer, and its
 * validation depends on the type. A "fixed" path must start with "/", and every path must end in
 * ".properties". A listener on the type child re-runs updateRequiredness, which attaches and
 * requires the component id only for "relative". setupModel binds the children to DOM elements
 * under this action's node, and getIncompleteValidationStatus checks the children in order,
 * stopping at the first severity of -1.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.usermanagement;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractBusConsumerModel;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.eec.integrationbus.utils.GenericStatus;

/**
 * This class represents a Get User action for use in a User Management component.
 */
public class UserInformationActionModel extends UserActionModel{
	@SuppressWarnings("unused")
	private static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$
	public static final String PROPERTY_FILE_TYPE = "PropertyFileType"; //$NON-NLS-1$
	public static final String PROPERTY_FILE_COMP_ID = "PropertyFileCompId"; //$NON-NLS-1$
	public static final String PATH_TO_PROPERTY_FILE = "PathToPropertyFile"; //$NON-NLS-1$
	
	public UserInformationActionModel(BBPModel bbpModel, String bbpElement) {
		super(bbpModel, bbpElement, false);
		
		AbstractModel model;
		
		model = new ElementModel();
		model.setValidator(new RequiredFieldValidator(model));
		// updateRequiredness and doExtraValidation compare against these exact literals, so any
		// new valid value must also be handled there.
		model.getValidator().setValidValues(new String[]{"relative", "fixed"}); //$NON-NLS-1$ //$NON-NLS-2$
		addChild(PROPERTY_FILE_TYPE, model);
		
		model = new ElementModel();
		model.setValidator(createComponentIdValidator(model));
		addChild(PROPERTY_FILE_COMP_ID, model);
		
		// The path child builds its availability context, bus member provider and privilege set
		// lazily on first request and returns the same objects on every later call.
		model = new AbstractBusConsumerModel(true) {

			private AvailabilityContext context;
			private IBusMemberProvider provider;
			private Set<String> privileges;
			
			@Override
			public AvailabilityContext getAvailabilityContext() {
				if (context == null) {
					// The context is derived from the parent's context, so this model must sit
					// under a UserManagementModel before the bus asks for it, or the cast fails.
					context = AvailabilityContext.newInstance(((UserManagementModel)UserInformationActionModel.this.getParentModel()).getAvailabilityContext());
				}
				return context;
			}

			@Override
			public ComponentIntegrationBus getBus() {
				return UserInformationActionModel.this.getBbpModel().getBus();
			}

			@Override
			public IStatus doExtraValidation(String value) {
				boolean valid = true;
				String errorMessage = null;
				if(getPropertyFileTypeModel().getValue().equals("fixed")) //$NON-NLS-1$
				{
					// For "fixed", the value "config/users.properties" fails here with
					// absolutePathBeginWithSlash, while "/opt/users.properties" passes on to the
					// extension check.
					valid = value.startsWith("/"); //$NON-NLS-1$
					if(!valid)
					{
						errorMessage = BBPModelsPlugin.getResourceString("absolutePathBeginWithSlash"); //$NON-NLS-1$
					} 
				}
				if(valid)
				{
					// The extension test trims the value but the slash test does not, so
					// "/a.properties " passes while " /a.properties" fails for a fixed type.
					if(!value.trim().endsWith(".properties")) //$NON-NLS-1$
					{
						valid = false;
						errorMessage = BBPModelsPlugin.getResourceString("invalidPropertiesExtension"); //$NON-NLS-1$
					}
				}
				
				// Only the first failing check's message is returned, because the extension test
				// runs only while valid is still true.
				return new GenericStatus(valid, errorMessage, "com.ibm.bbp.sdk.models"); //$NON-NLS-1$
			}

			@Override
			public IBusMemberProvider getBusMemberProvider() {
				if (provider == null) {
					provider = new IBusMemberProvider() {
						private IStatus busStatus;

						public IStatus getBusStatus() {
							if (busStatus == null)
								busStatus = Status.OK_STATUS;
							return busStatus;
						}

						public String getId() {
							// Combines the provider's class name with this model's DOM path, so
							// each path element in the descriptor gets its own provider id.
							return getClass().getName()+ "-" + getDOMPathAsString(); //$NON-NLS-1$
						}

						public String getTitle() {
							return ""; //$NON-NLS-1$
						}

						public void setBusStatus(IStatus status) {
							busStatus = status;
						}

					};
				}
				return provider;
			}

			@Override
			public String getElement() {
				return PATH_TO_PROPERTY_FILE;
			}

			@Override
			public Set<String> getPrivileges() {
				if (privileges == null) {
					privileges = new HashSet<String>();
					privileges.add("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE"); //$NON-NLS-1$
				}
				return privileges;
			}};
		addChild(PATH_TO_PROPERTY_FILE, model);
		
		// The type child's own children must already exist here, because this listener reads them
		// by name.
		getPropertyFileTypeModel().addContentChangeListener(new IContentChangeListener() {
			public void handleContentChange(ContentChangeEvent event) {
				updateRequiredness(true);
			}});
		
	}

	@Override
	protected void updateRequiredness(boolean propagateContentChanges)
	{
		super.updateRequiredness(propagateContentChanges);
		
		// Only "relative" requires a component id. "fixed" or any other value detaches that
		// element and marks it optional.
		boolean componentRequired = getPropertyFileTypeModel().getValue().equals("relative"); //$NON-NLS-1$
		if (componentRequired) {
			getPropertyFileComponentModel().attachNode();

			getPropertyFileComponentModel().setOptional(false);
			// Revalidates right after attaching, so the newly required field reports its state at
			// once.
			getPropertyFileComponentModel().validate();
		}
		else
		{
			getPropertyFileComponentModel().detachNode();
			getPropertyFileComponentModel().setOptional(true);
		}
		
		// Propagate content changes
		if (propagateContentChanges) {
			getPropertyFileComponentModel().handleViewChange(null);
			// The path is revalidated because its extra validation reads the type value that may
			// just have changed.
			getPropertyFilePathModel().validate();
		}
		
	}

	@Override
	protected void setupModel() {

		super.setupModel();
		
		if (isActive())
		{
			getChild(PROPERTY_FILE_TYPE).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), PROPERTY_FILE_TYPE, true, true));
			getChild(PROPERTY_FILE_COMP_ID).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), PROPERTY_FILE_COMP_ID, true, true));
			getChild(PATH_TO_PROPERTY_FILE).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), PATH_TO_PROPERTY_FILE, true, true));
			// Propagation is off during setup, so no view change or path revalidation is fired
			// while the nodes are being bound.
			updateRequiredness(false);
		}
		else
		{
			getChild(PROPERTY_FILE_TYPE).setNodes(null, null);
			getChild(PROPERTY_FILE_COMP_ID).setNodes(null, null);
			getChild(PATH_TO_PROPERTY_FILE).setNodes(null, null);
		}
	}
	
	@Override
	protected int getIncompleteValidationStatus() {
		int severity = super.getIncompleteValidationStatus();
		if(severity != -1)
		{
			severity = getPropertyFileTypeModel().getValidator().getSeverity();
			if(severity != -1)
			{
				// The component id counts only while attached, so for "fixed" the chain goes
				// straight from the type to the path.
				if(getPropertyFileComponentModel().isAttached())
				{
					severity = getPropertyFileComponentModel().getValidator().getSeverity();
				}
	
				if(severity != -1)
				{
					severity = getPropertyFilePathModel().getValidator().getSeverity();
				}
			}
		}
		return severity;
	}

	public AbstractModel getPropertyFileTypeModel() {
		return getChild(PROPERTY_FILE_TYPE);
	}	
	
	public AbstractModel getPropertyFileComponentModel() {
		return getChild(PROPERTY_FILE_COMP_ID);
	}	
	
	public AbstractModel getPropertyFilePathModel() {
		return getChild(PATH_TO_PROPERTY_FILE);
	}
}
