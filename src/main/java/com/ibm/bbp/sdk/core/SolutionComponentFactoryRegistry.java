package com.ibm.bbp.sdk.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.dynamichelpers.ExtensionTracker;
import org.eclipse.core.runtime.dynamichelpers.IExtensionChangeHandler;
import org.eclipse.core.runtime.dynamichelpers.IExtensionTracker;
import org.eclipse.core.runtime.dynamichelpers.IFilter;

/**
 * 
 * Reads the extension point data for solution component factories and provides convenience queries on them.
 *
 */
public class SolutionComponentFactoryRegistry implements IExtensionChangeHandler{
	private static final String copyright = "(C) Copyright Example Corporation 2008."; //$NON-NLS-1$
	public static final String COMPONENT_FACTORIES_EXTENSION_POINT_ID = "componentFactories"; //$NON-NLS-1$
	public static final String COMPONENT_FACTORY_ELEMENT = "componentFactory"; //$NON-NLS-1$
	public static final String CLASS_ATTRIBUTE="class"; //$NON-NLS-1$
	public static final String TYPE="type"; //$NON-NLS-1$
	public static final String GROUP="group"; //$NON-NLS-1$
	public static final String WEIGHT="weight"; //$NON-NLS-1$
	public static final String HELP_ID="helpId"; //$NON-NLS-1$
	public static final String FACTORY_NAME="factoryName"; //$NON-NLS-1$
	
	
	/**
	 * Each factory maps to the configuration element it was created from. All attribute queries
	 * read the values through this map.
	 */
	private Map<ISolutionComponentFactory,IConfigurationElement> extensionMap;
	private List<ISolutionComponentFactory> componentFactoryList; 
	
	/**
	 * Constructor that initialized the registry. The extensions are being tracked.
	 * 
	 */
	public SolutionComponentFactoryRegistry(){
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		// The full extension point ID is the plug-in prefix plus the simple ID:
		// "com.ibm.bbp.sdk.core.componentFactories".
		IExtensionPoint extensionPoint = extensionRegistry.getExtensionPoint("com.ibm.bbp.sdk.core." + COMPONENT_FACTORIES_EXTENSION_POINT_ID); //$NON-NLS-1$
		IExtensionTracker tracker = new ExtensionTracker(extensionRegistry);
		IFilter filter = ExtensionTracker.createExtensionPointFilter(extensionPoint);
		// With the handler registered, extensions added later are delivered to addExtension by the
		// tracker.
		tracker.registerHandler(this, filter);
		IExtension[] extensions = extensionPoint.getExtensions();
		for(int i=0; i<extensions.length; i++){
			// Extensions already present are loaded by calling addExtension directly, with the
			// same tracker.
			addExtension(tracker, extensions[i]);
		}
		
	}
	
	private List<ISolutionComponentFactory> getMutableComponentFactoryList() {
		if ( componentFactoryList == null )
			componentFactoryList = new ArrayList<ISolutionComponentFactory>();
		return componentFactoryList;
	}
	
	/**
	 * Get the list of factories registered.
	 * 
	 * @return the factory list.
	 */
	public List<ISolutionComponentFactory> getComponentFactoryList()
	{
		// Callers get a read-only view of the live list, so factories added later appear in it.
		return Collections.unmodifiableList(getMutableComponentFactoryList());
	}
	
	/**
	 * Return a list containing all the factories that are of the given group.
	 * 
	 * @param group the factory group
	 * @return a list.
	 */
	public List<ISolutionComponentFactory> getFactoriesInGroup(String group)
	{
		List<ISolutionComponentFactory> factories = new ArrayList<ISolutionComponentFactory>();
		
		for (ISolutionComponentFactory factory : getComponentFactoryList())
		{
			String factoryGroup = getGroup(factory);
			if (factoryGroup != null && factoryGroup.equals(group))
			{
				factories.add(factory);
			}
		}
		// The result keeps registration order.
		return factories;
	}
	
	
	/**
	 * Reads the data of a given extension (plugin). Note: There can be more than one element listed in
	 * an extension point. It can be part of a plugin specified in the file plugin.xml 
	 * 
	 * {@inheritDoc}
	 */
	public void addExtension(IExtensionTracker tracker, IExtension extension)
	{

		IConfigurationElement[] configElements = extension.getConfigurationElements();
		for (int j = 0; j < configElements.length; j++)
		{

			// Only componentFactory elements are instantiated. Other element names in the same
			// extension are skipped.
			if (configElements[j].getName().equals(COMPONENT_FACTORY_ELEMENT))
			{
				try
				{
					ISolutionComponentFactory factory = (ISolutionComponentFactory) configElements[j].createExecutableExtension(CLASS_ATTRIBUTE);
					// The factory goes into the list and the map together, so every listed factory
					// has attributes available.
					getMutableComponentFactoryList().add(factory);
					getExtensionMap().put(factory, configElements[j]);
				}
				catch (CoreException e)
				{
					// A failing element is logged and the loop goes on, so one bad contribution
					// does not drop the others in the extension.
					BBPCorePlugin.getDefault().logException(e);
				}
			}

		}

	}
	
	/**
	 * Removal of extensions is not handled by this registry.
	 * 
	 * {@inheritDoc}
	 */
	public void removeExtension(IExtension extension, Object[] obj)	
	{
		/*
		 * Not expected to use
		 */
	}
	

	
	/**
	 * Return the weight of the given factory. Weight determine the order by which the factories
	 * appear in a list.
	 * 
	 * @param factory the factory
	 * @return the weight
	 */
	public Integer getWeight(ISolutionComponentFactory factory) {
		int returnValue = 0;
		try{
			// A missing attribute (null) or a non-numeric one such as "abc" makes parseInt throw.
			// The exception is logged and the weight stays 0.
			returnValue = Integer.parseInt( getFactoryAttribute(factory, WEIGHT));
		}
		catch(Exception e){
			BBPCorePlugin.getDefault().logException(e);
		}
		
		return Integer.valueOf(returnValue);
	}
	
	/**
	 * Return the factory group.
	 * @param factory the factory
	 * @return returns the factory group
	 */
	public String getGroup(ISolutionComponentFactory factory) {
		return getFactoryAttribute(factory, GROUP);
	}
	
	/**
	 * 
	 * @param factory
	 * @return the help ID for the factory
	 */
	public String getHelpId(ISolutionComponentFactory factory) {
		return getFactoryAttribute(factory, HELP_ID);
	}
	
	/**
	 * 
	 * @param factory
	 * @return the factory name
	 */
	public String getFactoryName(ISolutionComponentFactory factory) {
		return getFactoryAttribute(factory, FACTORY_NAME);
	}
	

	/**
	 * Return a factory attribute for the given attribute name
	 * @param factory the factory containing the ConfigurationElement
	 * @param attributeName The attribute name.
	 * @return the value of the attribute
	 */	
	private String getFactoryAttribute(ISolutionComponentFactory factory, String attributeName){
		// Null is returned both when the factory is not in this registry and when the attribute is
		// absent.
		String attribute = null;
		IConfigurationElement element = getExtensionMap().get(factory);
		if (element != null)
			attribute = element.getAttribute(attributeName);
		
		return attribute;
	}
	
	/**
	 * A factory from its component type string.
	 * @param type the factory component type.
	 * @return the factory for this component type
	 */
	public ISolutionComponentFactory getComponentFactoryForType(String type){
		ISolutionComponentFactory factory = null;
		
		Iterator<ISolutionComponentFactory> factoryIterator = getComponentFactoryList().iterator(); 
		// The first registered factory whose type attribute matches wins. Null is returned when
		// none matches.
		while(factoryIterator.hasNext() && factory==null){
			ISolutionComponentFactory tempFactory = factoryIterator.next();
			IConfigurationElement element = getExtensionMap().get(tempFactory);
			if (element != null && type.equals(element.getAttribute(TYPE)))
				factory = tempFactory;
		}
		
		return factory;
	}
	
	/**
	 * Return the type of component that the given factory create.
	 * @param factory The factory
	 * @return the component type
	 */
	public String getTypeForComponentFactory(ISolutionComponentFactory factory){
		// An unregistered factory gives "". A registered one whose element lacks a type attribute
		// gives null.
		String type = ""; //$NON-NLS-1$
		
		// indexOf compares with equals, so only factories held in this registry's list pass.
		if(getComponentFactoryList().indexOf(factory) != -1){
			//Only accept a valid factory
			IConfigurationElement element = getExtensionMap().get(factory);
			if (element != null)
				type = element.getAttribute(TYPE);
		}
		
		return type;
	}

	private Map<ISolutionComponentFactory, IConfigurationElement> getExtensionMap() {
		if ( extensionMap == null )
			extensionMap = new HashMap<ISolutionComponentFactory, IConfigurationElement>();
		return extensionMap;
	}
	

}
