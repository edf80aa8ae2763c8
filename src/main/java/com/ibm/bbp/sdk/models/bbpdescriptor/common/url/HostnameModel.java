package com.ibm.bbp.sdk.models.bbpdescriptor.common.url;

import com.ibm.bbp.sdk.models.bbpdescriptor.common.SingleValueAbstractBusConsumerModel;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;

import org.eclipse.core.runtime.IStatus;

/**
 * This model is a single value bus consumer.  Its element is defined by the method getElement.
 */
public class HostnameModel extends SingleValueAbstractBusConsumerModel {
    
	private AvailabilityContext myContext;
	private IBusMemberProvider busMemberProvider;
	/**
	 * @return AvailabilityContext - a new availability context that is relative to its parent model's availability context.
	 */
	public AvailabilityContext getAvailabilityContext() {
		// The context is created on first call from the parent's context and kept. A later change
		// of the parent's context does not rebuild it. The first call needs an AuthorityModel
		// parent.
		if (myContext == null) {
			myContext = AvailabilityContext.newInstance(((AuthorityModel)getParentModel()).getAvailabilityContext());
		}
		return myContext;
	}
	
	/**
	 * Since the parent URL model shares the same bus - do the lookup in there. 
	 */
	public ComponentIntegrationBus getBus() {
		return ((AuthorityModel)getParentModel()).getBus();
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
				 * Get the id of the bus provider
				 */
				public String getId() {
					// getClass() names the anonymous provider class. The DOM path and the url id
					// keep this id distinct from the port's.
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
					validate();
				}
			};
		}
	    return busMemberProvider;
	}
	
	/**
	 * @return String - the element.
	 */
	public String getElement() {
		// This must match the HOST key, which AuthorityModel uses both as the child key and as the
		// DOM element name.
		return AuthorityModel.HOST;
	}
	
	/**
	 * @return String - the url id of the url model that is the parent of this bus member consumer.
	 */
	private String getUrlID() {
		return ((AuthorityModel)getParentModel()).getUrlID();
	}
	

}
