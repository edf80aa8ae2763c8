/*
 * Checks the core plug-in's component-factory registry and the components its factories build from
 * handles. projects runs once: it creates the parent solution FactoryApp, takes the integration
 * bus from its BBP.xml model, and creates four application projects. create looks a factory up by
 * type and builds a component with the parent, the given contexts and version 1.2.0, then checks
 * its id and project. Each type test checks supported contexts and bound ports, then provisions
 * bus variables on the shared bus under the same solution id.
 */
package com.ibm.bbp.sdk.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.runtime.SdkProjects;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.jsdt.eclipse.main.bbp.ports.IBBPPort;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

/**
 * The component-factory registry of the core plug-in, filled from the componentFactories
 * contributions of the five application-type plug-ins, and each factory's components made from
 * their handles on application projects, with their model-side calls.
 */
class ComponentFactoriesInEclipse
{
	/**
	 * Created once in projects and passed by create to every factory as the parent project.
	 */
	static IProject parent;
	/**
	 * Bus from the parent's descriptor; provisionBusVariables writes into it, and the custom and
	 * web tests read the member attributes back.
	 */
	static ComponentIntegrationBus bus;

	@BeforeAll
	static void projects() throws Exception
	{
		parent = SdkProjects.createSolution("FactoryApp", "bbp_x86_12_context"); //$NON-NLS-1$ //$NON-NLS-2$
		bus = ((BBPModel) (Object) ModelRegistry.getPopulatedModel(parent.getFile("bbp/BBP.xml"))).getBus(); //$NON-NLS-1$
		// Each project gets an id, a state file name and its contents. The database, PHP and web
		// state files hold properties text, with databaseType db2400 for the database. The Domino
		// one holds a domino element with servletMode false.
		SdkProjects.createApplicationProject("FactoryDb", "stock", "dbAppState.xml", SdkProjects.properties("databaseType", "db2400")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		SdkProjects.createApplicationProject("FactoryDomino", "mail", "dominoAppState.xml", "<domino servletMode=\"false\"/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		SdkProjects.createApplicationProject("FactoryPhp", "shop", "phpAppState.xml", SdkProjects.properties()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		SdkProjects.createApplicationProject("FactoryWeb", "portal", "webAppState.xml", SdkProjects.properties()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * contexts is copied into a mutable list before createFromHandle. id is passed twice, and the
	 * last argument is null.
	 */
	static ISolutionComponent create(String type, String id, String project, String... contexts) throws Exception
	{
		ISolutionComponentFactory factory = BBPCorePlugin.getSolutionComponentFactoryRegistry().getComponentFactoryForType(type);
		assertNotNull(factory, type);
		List<String> list = new ArrayList<String>(List.of(contexts));
		ISolutionComponent component = factory.createFromHandle(type, id, project, id, parent, list, new Version("1.2.0"), null); //$NON-NLS-1$
		assertEquals(id, component.getId());
		assertEquals(project, component.getProject());
		return component;
	}

	@Test
	void registryReadsTheFiveContributions()
	{
		// Every factory must have a non-null name and group. All five expected types must be
		// present, and the count must be exactly five, so an extra contribution also fails.
		SolutionComponentFactoryRegistry registry = BBPCorePlugin.getSolutionComponentFactoryRegistry();
		List<String> types = new ArrayList<String>();
		for (ISolutionComponentFactory factory : registry.getComponentFactoryList())
		{
			String type = registry.getTypeForComponentFactory(factory);
			types.add(type);
			assertTrue(registry.getFactoryName(factory) != null && registry.getGroup(factory) != null, type);
		}
		assertTrue(types.containsAll(List.of("com.ibm.bbp.customapp.CustomAppComponentFactory", "com.ibm.bbp.dbapp.DbAppComponentFactory", //$NON-NLS-1$ //$NON-NLS-2$
				"com.ibm.bbp.dominoapp.dominoAppComponentFactory", "com.ibm.bbp.phpapp.PHPAppComponentFactory", //$NON-NLS-1$ //$NON-NLS-2$
				"com.ibm.bbp.webapp.WebAppComponentFactory")), types.toString()); //$NON-NLS-1$
		assertEquals(5, types.size());
	}

	@Test
	void customApplication() throws Exception
	{
		// Created for x86 only, yet the component must support both the x86 and the i5 context
		// sets and bind one port that defaults to 8080.
		ISolutionComponent component = create("com.ibm.bbp.customapp.CustomAppComponentFactory", "orders", "FactoryApp_orders", "bbp_x86_12_context"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// a Linux main program: the i5 and the x86 contexts
		assertTrue(component.getSupportedContexts().containsAll(BBPCoreUtilities.getBbpX86Contexts()));
		assertTrue(component.getSupportedContexts().containsAll(BBPCoreUtilities.getBbpI5Contexts()));
		List<? extends IBBPPort> ports = component.getBoundPorts();
		assertEquals(1, ports.size());
		assertEquals("8080", ports.get(0).getDefaultValue()); //$NON-NLS-1$
		// Provisioning must leave at least one bus attribute for this component.
		component.provisionBusVariables(bus, "com.ibm.bbp.jsdt.FactoryApp_5eed"); //$NON-NLS-1$
		assertFalse(bus.getBusMemberAttributes(component).isEmpty());
	}

	@Test
	void databaseApplicationOnI5() throws Exception
	{
		// Only the i5 contexts are supported; the null port list differs from the web case, which
		// gives an empty list.
		ISolutionComponent component = create("com.ibm.bbp.dbapp.DbAppComponentFactory", "stock", "FactoryDb", "bbp_i5_12_context"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(BBPCoreUtilities.getBbpI5Contexts(), component.getSupportedContexts());
		// no ports of its own
		assertNull(component.getBoundPorts());
		component.provisionBusVariables(bus, "com.ibm.bbp.jsdt.FactoryApp_5eed"); //$NON-NLS-1$
	}

	@Test
	void dominoApplication() throws Exception
	{
		ISolutionComponent component = create("com.ibm.bbp.dominoapp.dominoAppComponentFactory", "mail", "FactoryDomino", "bbp_x86_12_context"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// not a servlet: every BBP context besides the Foundations start ones
		assertTrue(component.getSupportedContexts().containsAll(BBPCoreUtilities.getAllBbpContexts()));
		// For Domino, the port and provisioning calls only need to complete without throwing;
		// their results are not checked.
		component.getBoundPorts();
		component.provisionBusVariables(bus, "com.ibm.bbp.jsdt.FactoryApp_5eed"); //$NON-NLS-1$
	}

	@Test
	void phpApplication() throws Exception
	{
		ISolutionComponent component = create("com.ibm.bbp.phpapp.PHPAppComponentFactory", "shop", "FactoryPhp", "bbp_x86_12_context"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// PHP supports exactly the full BBP context set.
		assertEquals(BBPCoreUtilities.getAllBbpContexts(), component.getSupportedContexts());
		component.getBoundPorts();
		component.provisionBusVariables(bus, "com.ibm.bbp.jsdt.FactoryApp_5eed"); //$NON-NLS-1$
	}

	@Test
	void webApplication() throws Exception
	{
		ISolutionComponent component = create("com.ibm.bbp.webapp.WebAppComponentFactory", "portal", "FactoryWeb", "bbp_x86_12_context"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Web supports exactly the x86 contexts.
		assertEquals(BBPCoreUtilities.getBbpX86Contexts(), component.getSupportedContexts());
		// not a task of the solution: no ports
		assertTrue(component.getBoundPorts().isEmpty());
		component.provisionBusVariables(bus, "com.ibm.bbp.jsdt.FactoryApp_5eed"); //$NON-NLS-1$
		assertFalse(bus.getBusMemberAttributes(component).isEmpty());
	}
}
