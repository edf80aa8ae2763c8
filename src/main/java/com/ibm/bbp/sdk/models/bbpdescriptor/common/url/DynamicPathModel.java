package com.ibm.bbp.sdk.models.bbpdescriptor.common.url;

import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractBusConsumerModel;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;

import org.eclipse.core.runtime.IStatus;

/**
 * This model is part of the overall new URL model.  It is a bus consumer that represents the Path of a URL.
 */
public class DynamicPathModel extends AbstractBusConsumerModel {
	private static final String copyright = "(C) Copyright Example Holdings 2008, 2009.";
	
	
	private IBusMemberProvider busMemberProvider;
	
	public DynamicPathModel() {
		// The provider is created on first use and cached, so every call returns the same
		// instance.
		super(true);
	}
	
	
	/**
	 * Since the parent URL model shares the same bus - do the lookup in there. 
	 */
    public ComponentIntegrationBus getBus() {
        return ((DynamicURLModel) getParentModel()).getBus();
    }
	
    
    /**
     * The provider of the bus id and bus member id used to get the attribute(s) from the bus.
     */
	public IBusMemberProvider getBusMemberProvider() {
		if (busMemberProvider == null) {
			busMemberProvider = new IBusMemberProvider()  {
				
				// so that a validation displays any bus error resolving the resource.
				IStatus busStatus;
				
				/**
				 * Get the bus status
				 */
				public IStatus getBusStatus() {
					return busStatus;
				}
				
				/**
				 * Get the id of the bus provider - it is just some combination that has to be unique.
				 */
				public String getId() {
					// getClass() here names the anonymous provider class, not DynamicPathModel.
					// Uniqueness comes from the DOM path and the url id.
					return getClass().getName() + "-" + getDOMPathAsString() + "-" + getDynamicURLModel().getUrlId();
				}

				/**
				 * Get the title
				 */
				public String getTitle() {
					return "";
				}

				/**
				 * Store the status of the integration bus and revalidate.
				 */
				public void setBusStatus(IStatus status) {
					this.busStatus = status;
					// The status is stored before validating, so the validation can report the new
					// bus error.
					validate();
				}
			};
		}
	    return busMemberProvider;
	}
	
	/**
	 * @return String - the element that will hold the value in the DOM.
	 */
	@Override
    public String getElement() {
    	return "Path";
    }
	
	@Override
	/**
	 * The AvailabilityContext of the parent URL model
	 */
    public AvailabilityContext getAvailabilityContext() {
        return getDynamicURLModel().getAvailabilityContext();
    }
	
    private DynamicURLModel getDynamicURLModel() {
        // This assumes the parent is a DynamicURLModel, as created by its constructor.
        return ((DynamicURLModel)getParentModel());
    }
	
	
}
