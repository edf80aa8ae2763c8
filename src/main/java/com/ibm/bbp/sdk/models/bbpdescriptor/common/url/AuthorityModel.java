package com.ibm.bbp.sdk.models.bbpdescriptor.common.url;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.validator.ExternalServerHostnamePortConflictValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.jsdt.eclipse.main.ConstantStrings;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The 2 major components of the authority part. 
 * 	- hostname - the name of the host
 * 	- port - the port
 */
public class AuthorityModel extends AbstractModel {
	private static final String copyright = "(C) Copyright Example Holdings 2008, 2009.";
	
	public static final String HOST = "Host";
	public static final String PORT = "Port";
	
	// Set when an ancestor is attached to or detached from the DOM
	private boolean shouldValidate = true;
	
	/**
	 * Standard constructor.  Create the port and hostname model children.
	 */
	public AuthorityModel() {
		HostnameModel model = new HostnameModel();

		addChild(HOST, model);
		
		//Setup the port model
		DynamicPortModel portModel = new DynamicPortModel();

		// The port model's own validator is captured before it is replaced. The replacement
		// delegates the format check to it, and calling portModel.getValidator() from inside would
		// reach the replacement itself.
		final Validator originalPortValidation = portModel.getValidator();
		final ExternalServerHostnamePortConflictValidator hostnamePortValidator = new ExternalServerHostnamePortConflictValidator();
		
		portModel.setOptional(true);
		portModel.setValidator(new Validator() {
			@Override
			protected boolean checkCustomValidation(String value) {
				// A blank value (after trimming) is accepted unchecked. So is any value while an
				// ancestor is detached, because shouldValidate is then false.
				boolean valid = true;
				// If we should not be validating then do nothing.
				if (shouldValidate && !value.trim().equals("")) {
					
					valid = originalPortValidation.validate(value);
					if(!valid) { 
						this.setErrorMessage(originalPortValidation.getErrorMessage());
					} else {
						// The host/port conflict check runs only once the port is well formed.
						// Both attributes are fetched on every validation rather than once at
						// construction.
						BusMemberAttribute portBusMemberAtt = portModel.getBusMemberAttribute();
						BusMemberAttribute hostBusMemberAtt = model.getBusMemberAttribute();
						hostnamePortValidator.setPortAttribute(portBusMemberAtt);
						hostnamePortValidator.setHostAttribute(hostBusMemberAtt);
						// No port text is passed here. The pair is described only by the two
						// attributes set just above.
						valid = hostnamePortValidator.validate("");
						if (!valid) {
							this.setErrorMessage(hostnamePortValidator.getErrorMessage());
						}
					}
				}
				return valid;
			}
		});
		
		addChild(PORT, portModel);
	  
		
		// Create a listener.  When the hostname changes - we need to re-validate the port.
		getHostModel().addContentChangeListener(new IContentChangeListener() {
			public void handleContentChange(ContentChangeEvent event) {
				// The port result depends on the host attribute, so any host change re-runs the
				// port check.
				getPortModel().validate();
			}
		});
		
	}

	/**
	 * @see com.ibm.eec.fef.core.models.AbstractModel#setupModel()
	 */
	@Override
	protected void setupModel() {
		if (isAttached()) {
			
			// The children must be bound before the host value is read below, or getValue would
			// have no element to read.
			getChild(HOST).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), HOST, true, true));
			getChild(PORT).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), PORT, true, true));
		
		    // There are certain old values that we need to change
			final String uuid = getBbpModel().getUUID();
			// Host values that equal one of these resolver strings are rewritten as variable
			// references. Any other host value, including an empty one, is left as it is.
			Map<String,String> oldValueMap = new HashMap<String,String>(){{
				put(ConstantStrings.createApplicationResolverString(uuid,"ipAddress1"), "BBP_IP");
				put(ConstantStrings.createApplicationResolverString(uuid,"shortHostname1"), "BBP_SHORT_HOST_NAME");
				put(ConstantStrings.createApplicationResolverString(uuid,"fullyQualifiedHostname1"), "BBP_FULLY_QUALIFIED_HOST_NAME");
				put(ConstantStrings.createApplicationResolverString(uuid,"ipAddress2"), "PUBLIC_BBP_IP");
				put(ConstantStrings.createApplicationResolverString(uuid,"shortHostname2"), "PUBLIC_BBP_SHORT_HOST_NAME");
				put(ConstantStrings.createApplicationResolverString(uuid,"fullyQualifiedHostname2"), "PUBLIC_BBP_FULLY_QUALIFIED_HOST_NAME");
			}};
			
			String hostValue = (String) getHostModel().getValue();
			
			if (oldValueMap.keySet().contains(hostValue)) {
				String newAttName = oldValueMap.get(hostValue);
				
			    // For example, the resolver string for "ipAddress2" becomes
			    // <variable>com.ibm.bbp.bustypes.blueCubeBusType|defaultInstance|PUBLIC_BBP_IP</variable>.
			    String blueCubeName = "com.ibm.bbp.bustypes.blueCubeBusType|defaultInstance|"+newAttName;
			    StringBuilder varDeclBuilder = new StringBuilder("<variable>"); 
			    varDeclBuilder.append(blueCubeName); 
			    varDeclBuilder.append("</variable>");  
			    DOMHelper.setElementText((Element)getHostModel().getNode(), varDeclBuilder.toString());
				// Reload value
				getHostModel().handleViewChange(null);				
			}
		    
			
		} else {
			// When detached, both children are unbound from the DOM.
			getChild(HOST).setNodes(null, null);
			getChild(PORT).setNodes(null, null);
		}
	}
	
	
    /**
     * returns the hostname model
     */
	public HostnameModel getHostModel() {
		return (HostnameModel) getChild(HOST);
	}
	
	
    /**
     * returns the port model
     */
    public DynamicPortModel getPortModel() {
        return ((DynamicPortModel) getChild(PORT));
    }
 
    /**
     * @return ComponentIntegrationBus
     */
    public ComponentIntegrationBus getBus() {
        // These pass-throughs assume the parent is a DynamicURLModel. Any other parent throws
        // ClassCastException.
        return ((DynamicURLModel)getParentModel()).getBus();
    }

    /**
     * @return BBPModel
     */
    public BBPModel getBbpModel() {
        return ((DynamicURLModel)getParentModel()).getBbpModel();
    }
    
    /**
     * @return <code>BBPSolutionModel</code>
     */
    public BBPSolutionModel getBbpSolutionModel(){
        return ((DynamicURLModel)getParentModel()).getBbpSolutionModel();

    }
    
    public AvailabilityContext getAvailabilityContext() {
        return ((DynamicURLModel)getParentModel()).getAvailabilityContext();
    }
	
    /**
     * @return urlID
     */
    public String getUrlID() {
        return ((DynamicURLModel)getParentModel()).getUrlId();
    }
    
    @Override
    public void ancestorAttached(AbstractModel source) {
    	// If part of the DOM tree again then we should validate.
    	shouldValidate = true;
    }
    
    @Override
    public void ancestorDetached(AbstractModel source) {
    	// If not part of the DOM tree then we should not validate.
    	shouldValidate = false;
    }

}
