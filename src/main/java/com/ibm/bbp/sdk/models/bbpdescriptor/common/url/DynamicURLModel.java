package com.ibm.bbp.sdk.models.bbpdescriptor.common.url;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;

import org.w3c.dom.Element;

/**
 * This class is a part of the new "Dynamic" URL Model that allows the entire URL to depend upon integration bus member attributes.
 * 
 * The parent of this model is a LaunchURLModel.
 * 
 * This URL has the following 3 children models:
 *  - Schema = the scheme of the URL for instance http or https or notes
 *  - Authority - the authority section of the URL (see the Authority model inside this package)
 *  - Path - everything after the authority.
 * 
 * The purpose of this DynamicURLModel is to create the children and set them up.
 */
public class DynamicURLModel extends AbstractModel {
	private static final String copyright = "(C) Copyright Example Holdings 2008, 2009.";
	
	public static final String SCHEMA = "Schema";
	public static final String AUTHORITY = "Authority";
	public static final String PATH = "Path";
   
    public static final String[] PROTOCOL_OPTIONS = {"http", "https", "notes"};

    public DynamicURLModel() {
		       
        // The protocol is just an element in the editor
	    AbstractModel schemaModel = new ElementModel();
		
	    // Only ASCII letters pass. "http" and "notes" are accepted, but a scheme containing a
	    // digit, '+', '-' or '.' is rejected.
	    schemaModel.setValidator(new RequiredFieldValidator(schemaModel) {
			{
				this.setValidCharacters("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
			}
		});
	    
	    addChild(SCHEMA, schemaModel);
		
		AbstractModel model = new AuthorityModel();

		addChild(AUTHORITY, model);
		
		model = new DynamicPathModel();

		addChild(PATH, model);
			    
    }
    
    
    /**
     * Attach the models to the appropriate DOM elements.
     */
    @Override
    protected void setupModel() {
        
		if (isAttached()) {
		    // Each child's element name equals its child key. A missing element is requested with
		    // the same flags that AuthorityModel uses for its children.
		    getChild(SCHEMA).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), SCHEMA, true, true));
		    getChild(AUTHORITY).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), AUTHORITY, true, true));
		    getChild(PATH).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), PATH, true, true));
		} else {
		    // When detached, all three children are unbound.
		    getChild(SCHEMA).setNodes(null, null);
		    getChild(AUTHORITY).setNodes(null, null);
		    getChild(PATH).setNodes(null, null);
		}
    }   
    
	/**
	 * @return The authority model
	 */
	public AuthorityModel getAuthorityModel() {
		return (AuthorityModel) getChild(AUTHORITY);
	}
	
    /**
     * @return The scheme model
     */
    public AbstractModel getSchemaModel() {
    	return getChild(SCHEMA);
    }
    
	public AbstractModel getPathModel() {
	  return getChild(PATH);
	}
	
    /**
     * @return the port model on the authority model
     */
    public DynamicPortModel getDynamicPortModel() {
        return getAuthorityModel().getPortModel();
    }
    
    /**
     * @return BBPSolutionModel
     */
    public BBPSolutionModel getBbpSolutionModel() {
        // The parent must be a LaunchURLModel. Every pass-through below casts to it and throws
        // ClassCastException otherwise.
        return ((LaunchURLModel)getParentModel()).getBbpSolutionModel();
    }

    /**
     * @return the bus
     */
    public ComponentIntegrationBus getBus() {
        // The bus comes from the BBPModel. The authority, host, port and path models all reach
        // this method, so they share one bus.
        return getBbpModel().getBus();
    }

    /**
     * @return <code>BBPModel</code>
     */
    public BBPModel getBbpModel() {
        return ((LaunchURLModel)getParentModel()).getBbpModel();
    }

    /**
     * Pass through method to get the availability context
     * 
     * @see LaunchURLModel#getAvailabilityContext()
     */
    public AvailabilityContext getAvailabilityContext() {
        return ((LaunchURLModel)getParentModel()).getAvailabilityContext();
    }
    
    /**
     * @return String - the urlId
     */
    public String getUrlId() {
        return ((LaunchURLModel)this.getParentModel()).getUrlID();
    }

}
