/*
 * Inside the running Eclipse platform, checks that each plug-in ID in IDS is installed and at
 * least resolved, and that the extension registry declares the headless builder application.
 * Unresolved bundles are gathered with their resolver errors, so one assertion reports all of them
 * at once instead of stopping at the first.
 */
package com.ibm.bbp.sdk.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.resolver.PlatformAdmin;
import org.eclipse.osgi.service.resolver.ResolverError;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/** Every plug-in of the project is in the runtime and resolved. */
class BundlesInEclipse
{
	/**
	 * Checked and reported in this order; a new project plug-in must be added here to be covered.
	 */
	static final String[] IDS = { "com.ibm.bbp.lib", "com.ibm.bbp.appregistries", "com.ibm.bbp.bustypes", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"com.ibm.bbp.customapp", "com.ibm.bbp.dbapp", "com.ibm.bbp.dominoapp", "com.ibm.bbp.phpapp", "com.ibm.bbp.webapp", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"com.ibm.bbp.sdk.core", "com.ibm.bbp.sdk.builder", "com.ibm.bbp.sdk.headless", "com.ibm.bbp.sdk.models", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"com.ibm.bbp.sdk.models.symptomBuilder", "com.ibm.bbp.sdk.ui", "com.ibm.bbp.sdk.ui.bbpEditor", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"com.ibm.bbp.sdk.ui.editor.widgets", "com.ibm.bbp.sdk.unifiedEditorBridge" }; //$NON-NLS-1$ //$NON-NLS-2$

	@Test
	void everyPluginResolves()
	{
		// The context of the bundle that loaded Platform serves only to look up the PlatformAdmin
		// service.
		BundleContext context = FrameworkUtil.getBundle(Platform.class).getBundleContext();
		ServiceReference<PlatformAdmin> reference = context.getServiceReference(PlatformAdmin.class);
		// With no PlatformAdmin service, unresolved bundles are still reported, but by ID alone.
		PlatformAdmin admin = reference == null ? null : context.getService(reference);
		List<String> unresolved = new ArrayList<String>();
		for (String id : IDS)
		{
			Bundle bundle = Platform.getBundle(id);
			// A bundle missing from the runtime fails the test at once, with its ID as the
			// message.
			assertNotNull(bundle, id);
			// OSGi states are bit flags, and the mask is 4|8|32 = 44. An ACTIVE bundle gives 32 &
			// 44 = 32, so it passes; an INSTALLED bundle gives 2 & 44 = 0, so it is recorded as
			// unresolved.
			if ((bundle.getState() & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) == 0)
			{
				StringBuilder why = new StringBuilder(id);
				if (admin != null)
				{
					// getState(false) returns the framework's state without a mutable copy; its
					// bundle description is found by the same bundle ID.
					for (ResolverError error : admin.getState(false).getResolverErrors(admin.getState(false).getBundle(bundle.getBundleId())))
					{
						why.append(": ").append(error); //$NON-NLS-1$
					}
				}
				unresolved.add(why.toString());
			}
		}
		// Comparing with an empty list makes a failure print every unresolved ID together with its
		// errors.
		assertEquals(List.of(), unresolved);
	}

	@Test
	void headlessApplicationIsDeclared()
	{
		// Looks the extension up by its extension point and its unique ID.
		assertTrue(Platform.getExtensionRegistry().getExtension("org.eclipse.core.runtime.applications", //$NON-NLS-1$
				"com.ibm.bbp.sdk.headless.HeadlessBuilder") != null); //$NON-NLS-1$
	}
}
