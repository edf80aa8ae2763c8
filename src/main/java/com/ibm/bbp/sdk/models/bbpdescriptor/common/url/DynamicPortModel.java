package com.ibm.bbp.sdk.models.bbpdescriptor.common.url;

import com.ibm.bbp.sdk.models.bbpdescriptor.common.SingleValueAbstractBusConsumerModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;

import org.eclipse.core.runtime.IStatus;

/**
 * This model represents the port element of the authority model in the new URL structure.
 * It is a single value bus consumer.
 */
public class DynamicPortModel extends SingleValueAbstractBusConsumerModel {
	private static final String copyright = "(C) Copyright Example Holdings 2008, 2009.";
	
	private IBusMemberProvider busMemberProvider;
	
	/**
	 * Bus is in the grand parent model (the URL model).
	 * 
	 * @see com.ibm.bbp.sdk.models.bbpdescriptor.common.SingleValueAbstractBusConsumerModel#getBus()
	 */
	@Override
	public ComponentIntegrationBus getBus() {
		// This assumes the parent is an AuthorityModel, which passes the lookup on to the URL
		// model's bus.
		return ((AuthorityModel)getParentModel()).getBus();
	}

	/**
	 * The provider of the bus id and bus member id used to get the attribute(s) from the bus.
	 */
	public IBusMemberProvider getBusMemberProvider() {
		if (busMemberProvider == null) {
			// The provider is created once and cached.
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
				 * Get the id of the bus provider
				 */
				public String getId() {
					// getClass() names the anonymous provider class, not DynamicPortModel. The DOM
					// path and the url id keep the id distinct.
					return getClass().getName() + "-" + getDOMPathAsString() + "-" + getUrlID();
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
					// validate() is the port model's own. Inside an AuthorityModel it runs the
					// wrapper validator, including the host/port conflict check.
					validate();
				}
			};
		}
	    return busMemberProvider;
	}
	
	/**
	 * @return String - the element.
	 */
	@Override
	public String getElement() {
		return "Port";
	}
	
	/**
	 * @return BBPSolutionModel
	 */
	public BBPSolutionModel getBbpSolutionModel() {
	    return ((AuthorityModel)getParentModel()).getBbpSolutionModel();
	}
	
	/**
	 * The AvailabilityContext of the parent authority model
	 */
	@Override
    public AvailabilityContext getAvailabilityContext() {
        // The port shares the authority's context directly, unlike HostnameModel, which derives
        // its own.
        return ((AuthorityModel)getParentModel()).getAvailabilityContext();
    }
	
    /**
     * @return urlID
     */
    private String getUrlID() {
        return ((AuthorityModel)getParentModel()).getUrlID();
    }
	
	
}
