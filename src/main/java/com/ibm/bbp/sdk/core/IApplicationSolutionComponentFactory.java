/*
 * Extends the generic solution component factory contract for application components with one
 * creation method, which the shown abstract factory calls from both its handle-based and
 * dialog-driven creation paths.
 */
package com.ibm.bbp.sdk.core;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.osgi.framework.Version;

public interface IApplicationSolutionComponentFactory <T extends ISolutionComponent> extends ISolutionComponentFactory<T>{

	@SuppressWarnings("hiding")
	static final String copyright = "(C) Copyright Sample Vendor 2008."; //$NON-NLS-1$

	public abstract ApplicationSolutionComponent createNewApplicationSolutionComponent(String displayName, String handle,
			String defaultComponentName, String projectType, IProject referencedProject,
			List<String> contexts, Version version);
}
