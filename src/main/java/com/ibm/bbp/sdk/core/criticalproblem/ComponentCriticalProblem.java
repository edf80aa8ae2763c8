/*
 * Decides whether a critical problem applies to a solution component. The component's type must
 * equal the stored component type, and its creation version must be no later than the problem's
 * version. When the problem's data map holds a targets entry, the component must also share at
 * least one availability context with one of the named targets.
 */
package com.ibm.bbp.sdk.core.criticalproblem;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.eec.integrationbus.AvailabilityContext;

public class ComponentCriticalProblem extends CriticalProblem<ISolutionComponent>{
	
	private static final String copyright = "(C) Copyright IBM Corporation 2009.";
	
	/** Key for the pre-upgrade message in the data map. */
	public static final String PRE_UPGRADE_MESSAGE_KEY = "PRE_UPGRADE_MESSAGE";
	/** Key for the post-upgrade message in the data map. */
	public static final String POST_UPGRADE_MESSAGE_KEY = "POST_UPGRADE_MESSAGE";

	private String componentType = null;
	
	public ComponentCriticalProblem() {
		
	}
	
	public ComponentCriticalProblem(String id, String action, String description, String version, String componentType){
		super(id, action, description, version);
		setComponentType(componentType);
	}
	
	@Override
	public boolean appliesTo(ISolutionComponent object){
		// object.getType() must be non-null or this throws. Example: a problem at version 1.2.0
		// applies to a component created at 1.1.0 or 1.2.0, but not to one created at 1.3.0.
		boolean applies = object.getType().equals(getComponentType()) &&
					object.getCreationVersion().compareTo(getOsgiVersion()) <= 0;
		if (applies) {
			String targetsValue = getDataMap().get(CriticalProblem.TARGETS_KEY);
			if (targetsValue != null) {
				// when targets are given, the component must share a context with one of them
				applies = false;

				// The delimiter is a regex for a literal bar, so "bbp|foundations" yields two
				// labels. Unknown labels give no base context and are skipped, so a targets value
				// with no known label makes the problem not apply.
				for (String target : targetsValue.split(CriticalProblem.TARGETS_DELIMITER)) {
					AvailabilityContext baseContext = null;
					
					if (target.equals(CriticalProblem.BBP_TARGET)) {
						baseContext = BBPCoreUtilities.getBbpX86AvailabilityContext();
					} else if (target.equals(CriticalProblem.FOUNDATIONS_TARGET)) {
						baseContext = new AvailabilityContext(BBPCoreUtilities.getFoundationsStartContexts().toArray(new String[0]));
					}
					
					if (baseContext != null) {
						AvailabilityContext intersection = baseContext.intersection(new AvailabilityContext(object.getContexts().toArray(new String[0])));
						
						// Any shared context is enough, and the loop stops at the first match.
						if (intersection.getContextSet().size() > 0) {
							applies = true;
							break;
						}
					}
				}
			}
		}
		return applies;
	}
	
	/**
	 * @return the componentType
	 */
	public String getComponentType() {
		return componentType;
	}
	/**
	 * @param componentType the componentType to set
	 */
	public void setComponentType(String componentType) {
		this.componentType = componentType;
	}
}
