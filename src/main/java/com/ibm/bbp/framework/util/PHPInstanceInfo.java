/*
 * Holds the repository details of a PHP application component, found by product and component ID,
 * and writes changes back to the repository. The constructor and the retrieve methods run
 * loadInstanceInfo. It builds a new PHPInstanceData from the component's install path and context
 * root. When the component has an Apache container, it also adds that container's server name, IP
 * address and port. The getters read this snapshot, but the setters look the component up again
 * and commit the product, leaving the snapshot as it was. commitChanges binds an internal or
 * external container, chosen through doesUseExternal, when the component has none.
 */
package com.ibm.bbp.framework.util;

import com.ibm.bbp.bcrepository.ApacheApplicationComponent;
import com.ibm.bbp.bcrepository.ApacheApplicationContainer;
import com.ibm.bbp.bcrepository.ApplicationComponent;
import com.ibm.bbp.bcrepository.Product;
import com.ibm.bbp.bcrepository.ServerApplication;
import com.ibm.bbp.framework.util.ApacheInstanceInfo.ApacheStaticData;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;

public class PHPInstanceInfo extends AbstractProductInstanceInfo
{
	/**
	 * Snapshot read by the getters; replaced whole by each load and by either create method.
	 */
	private PHPInstanceData prodData = null;
	/**
	 * Set only by bindApacheContainer; the load path reads the container into a local of the same
	 * name and leaves this field alone.
	 */
	private ApacheApplicationContainer _container = null;
	private static String CLAS = com.ibm.bbp.framework.util.PHPInstanceInfo.class.getCanonicalName();
	private static BBPLogger logger = BBPLoggerFactory.getLogger(com.ibm.bbp.framework.util.PHPInstanceInfo.class.getCanonicalName());
	private String _productId = null;
	private String _componentId = null;
	/**
	 * False by default; when true, commitChanges binds the "Ext" toolkit container instead of
	 * "Int".
	 */
	private boolean useExternal = false;
	
	/**
	 * Toolkit names compared with ApacheApplicationContainer.getToolkitName and passed to
	 * findByToolkitName.
	 */
	private static final String APACHE_INTERNAL = "Int";
	private static final String APACHE_EXTERNAL = "Ext";
	
	/**
	 * Constructs a PHPInstanceInfo object that holds all the information for
	 * a PHPInstance including the installation path.
	 * 
	 * @param productId ID of the product associated to the PHPInstance
	 * 
	 * @param componentId ID of the component associated to the PHPInstance
	 * 
	 */
	public PHPInstanceInfo(String productId, String componentId)
	{
		this._productId = productId;
		this._componentId = componentId;
		
		try
		{
			// Loads at construction so the getters have data. A BBPException is logged and not
			// passed on to the caller; prodData then holds only the two identifiers.
			loadInstanceInfo(productId, componentId);
		}
		catch (BBPException e)
		{
			logger.severe("Caught exception, e=" + e, CLAS, "constructor");
			prodData = new PHPInstanceData(productId, componentId);
		}
	}

	/**
	 * Returns false if the component already has an Apache container or if any exception occurs;
	 * otherwise replaces the snapshot with one holding only the two IDs and returns true. Nothing
	 * is written to the repository.
	 */
	@Override
	public boolean create(String productId, String componentId) throws BBPException
	{
		try
		{
			if(doesExist(productId, componentId))
			{
				return false;
			}
			
			this.prodData = new PHPInstanceData(productId, componentId);
			
			return true;
		}
		catch (Exception e)
		{
			logger.severe("Caught exception, e=" + e, CLAS, "create");
			return false;
		}
	}
	
	/**
	 * @deprecated
	 */
	@Deprecated
	public void create(String productId, String componentId, String installLocation) throws BBPException
	{
		// Replaces the snapshot with one holding the IDs and the given install location; the
		// repository is not changed.
		try
		{
			this.prodData = new PHPInstanceData(productId, componentId);
			this.prodData.setInstallLocation(installLocation);
		}
		catch (Exception e)
		{
			logger.severe("Caught exception, e=" + e, CLAS, "create");
		}
	}
	
	/**
	 * Retrieves all the information associated to a particular PHP instance.
	 * 
	 * @param productId ID of the product associated to the PHP instance to be retrieved.
	 * 
	 * @param componentId ID of the component associated to the PHP instance to be retrieved.
	 * 
	 * @return PHPInstanceData object that contains all the information associated 
	 * to the particular PHP instance.
	 *  
	 * @throws BBPException
	 */
	public PHPInstanceData retrieveAllInstanceData(String productId, String componentId) throws BBPException
	{
		// Reloads first, so the returned object is a new snapshot rather than the one built by the
		// constructor.
		loadInstanceInfo(productId, componentId);
		return this.prodData;
	}
	
	/**
	 * Loads all the data associated to a particular PHP instance.
	 * 
	 * @param productId ID of the product associated to the PHP instance to be loaded.
	 * 
	 * @param componentId ID of the component associated to the PHP instance to be loaded.
	 * 
	 * @throws BBPException
	 */
	public void retrieveInstanceInfo(String productId, String componentId) throws BBPException
	{
		// Same load as retrieveAllInstanceData, with the result kept for the getters instead of
		// returned.
		loadInstanceInfo(productId, componentId);
	}
	
	private void loadInstanceInfo(String productId, String componentId) throws BBPException
	{
		// Filled in a local and assigned to the field last, so the getters keep the previous
		// snapshot until the new one is complete.
		PHPInstanceData php = new PHPInstanceData(productId, componentId);
		// Repository errors are logged inside this call, so values it could not read stay null
		// instead of stopping the load.
		loadInstanceInfoFromRepository(productId, componentId, php);
		
		loadCVInformation(php);
		
		loadContainerAPIInformation(php);
		
		this.prodData = php;
	}
	
	private void loadInstanceInfoFromRepository(String productId, String componentId, PHPInstanceData php)
	{
		ApacheApplicationComponent _component = null;
		
		try
		{
			// Assumes an Apache application component; a failed cast is caught below like any
			// other error.
			_component = (ApacheApplicationComponent)getComponent(productId, componentId);
			
			if(_component != null)
			{
				php.setInstallLocation(_component.getInstallPath());
				php.setContextRoot(_component.getContextRoot());
				
				ApacheApplicationContainer _container = (ApacheApplicationContainer)_component.getContainer();
				
				if(_container != null)
				{
					// getApacheStaticInfo returns null for a toolkit name other than "Int" or
					// "Ext"; the next call then throws, the catch logs it, and server name, IP
					// address and port stay null while install location and context root are
					// already set.
					ApacheStaticData asd = getApacheStaticInfo(_container);
					php.setServerName(asd.getServerName());
					php.setIpAddress(asd.getIpAddress());
					php.setPort(asd.getPort());
				}
			}
		}
		catch(Exception e)
		{
			logger.severe("Caught exception, e=" + e, CLAS, "loadInstanceInfoFromRepository");
		}
	}
	
	private void loadCVInformation(PHPInstanceData php)
	{
		// not implemented
	}
	
	private void loadContainerAPIInformation(PHPInstanceData php)
	{
		// not implemented
	}
	
	private static ApacheStaticData getApacheStaticInfo(ApacheApplicationContainer _container)
	{
		ApacheStaticData asd = null;
		String toolkitName = _container.getToolkitName();
		
		try
		{
			// Exact, case-sensitive match: "Int" reads the internal Apache static data, "Ext" the
			// external; any other name returns null.
			if(toolkitName.equals(APACHE_INTERNAL))
			{
				asd = ApacheInstanceInfo.retrieveInternalStaticInfo();
			}
			else if(toolkitName.equals(APACHE_EXTERNAL))
			{
				asd = ApacheInstanceInfo.retrieveExternalStaticInfo();
			}
		}
		catch(Exception e)
		{
			logger.severe("Caught exception, e=" + e, CLAS, "getApacheStaticInfo");
		}
		return asd;
	}
	
	/**
	 * True only when the product, its server application, the component and the component's
	 * container are all found; any missing step gives false, and a BBPException from a lookup is
	 * logged and also gives false.
	 */
	public static boolean doesExist(String productId, String componentId) throws BBPException
	{
		boolean doesExist = false;
		try
		{
			Product _prod = null;
			ApplicationComponent _component = null;
			ApacheApplicationContainer _container = null;
			
			_prod = Product.findProduct(productId);
			
			if(_prod != null)
			{
				ServerApplication _server = _prod.getServerApplication();
				
				if(_server != null)
				{
					_component = _server.getComponent(componentId);
					
					if(_component != null)
					{
						_container = (ApacheApplicationContainer)_component.getContainer();
						
						if(_container != null)
						{
							doesExist = true;
						}
					}
				}
			}
		}
		catch (BBPException e)
		{
			logger.severe("Caught exception, e=" + e, CLAS, "doesExist");
		}
		
		return doesExist;
	}
	
	/**
	 * Takes effect at the next commitChanges, and only if that call binds a new container.
	 */
	public void doesUseExternal(boolean _yes)
	{
		this.useExternal = _yes;
	}
	
	public void commitChanges()
	{
		try
		{
    		// If this object bound a container earlier, that container is committed; otherwise a
    		// container is bound only when the component has none, so a component that already has
    		// one leaves this call doing nothing.
    		if(_container != null)
    		{
    			updateContainer();
    			_container.commitChanges();
    		}
    		else if(_container == null && !doesExist(_productId, _componentId))
    		{
    			Product _prod = null;

    			_prod = Product.findProduct(_productId);
    			
    			if(_prod != null)
    			{
    				ServerApplication _server = null;
    				_server = _prod.getServerApplication();
    				if(_server != null)
    				{
    					ApacheApplicationComponent apacheCompObj = null;
    					// The component must be an Apache application component for the binding.
    					apacheCompObj = (ApacheApplicationComponent)_server.getComponent(_componentId);
    					if(apacheCompObj != null)
    					{
    						if(useExternal == false)
    						{
    							// Binding sets _container, so a later commitChanges takes the
    							// first branch and commits it.
    							bindApacheContainer(apacheCompObj, APACHE_INTERNAL);
    						}
    						else{
    							bindApacheContainer(apacheCompObj, APACHE_EXTERNAL);
    						}
    					}
    				}
    			}
    		}
		}
		catch (BBPException e)
		{
			logger.severe("Caught exception, e=" + e, CLAS, "commitChanges");
		}
	}
	
	private void updateContainer()
	{
		if(_container == null)
		{
			logger.severe("Container does not exist", CLAS, "updateContainer()");
		}
	}
	
	private void bindApacheContainer(ApplicationComponent componentObj, String containerName) throws BBPException
	{
		ApacheApplicationContainer apacheContainerObj = null;
		// Looks up the container by toolkit name, binds it to the component and keeps it in
		// _container for commitChanges.
		apacheContainerObj = ApacheApplicationContainer.findByToolkitName(containerName);
		componentObj.bindApplicationContainer(apacheContainerObj);
		this._container = apacheContainerObj;
	}
	
	/**
	 * Writes straight to the repository and commits the whole product; getInstallLocation still
	 * returns the old value until a retrieve call reloads. If the product, server application or
	 * component is missing, nothing is written and nothing is logged.
	 */
	public void setInstallLocation(String location)
	{
		Product _prod = null;
		ApacheApplicationComponent _component = null;
		
		try
		{
			_prod = Product.findProduct(_productId);
			
			if(_prod != null)
			{
				ServerApplication _server = _prod.getServerApplication();
				
				if(_server != null)
				{
					_component = (ApacheApplicationComponent)_server.getComponent(this._componentId);
				}
			}
			
			if(_component != null)
			{
				_component.setInstallPath(location);
				_prod.commitChanges();
			}
		}
		catch (BBPException e)
		{
			logger.severe("Caught exception, e=" + e, CLAS, "setInstallLocation");
		}
	}
	
	public String getInstallLocation()
	{
		// Reads the last loaded snapshot, not the repository.
		return this.prodData.getInstallLocation();
	}
	
	/**
	 * Same lookup, commit and stale-snapshot rule as setInstallLocation, applied to the context
	 * root.
	 */
	public void setContextRoot(String contextRoot)
	{
		Product _prod = null;
		ApacheApplicationComponent _component = null;
		
		try
		{
			_prod = Product.findProduct(_productId);
			
			if(_prod != null)
			{
				ServerApplication _server = _prod.getServerApplication();
				
				if(_server != null)
				{
					_component = (ApacheApplicationComponent)_server.getComponent(this._componentId);
				}
			}
			
			if(_component != null)
			{
				_component.setContextRoot(contextRoot);
				_prod.commitChanges();
			}
		}
		catch (BBPException e)
		{
			logger.severe("Caught exception, e=" + e, CLAS, "setContextRoot");
		}
	}
	
	public String getContextRoot()
	{
		return prodData.getContextRoot();
	}
	
	public String getServerName()
	{
		// Server name, IP address and port are null when the component had no container or its
		// toolkit name was not recognized.
		return this.prodData.getServerName();
	}
	
	public String getIpAddress()
	{
		return this.prodData.getIpAddress();
	}
	
	public String getPort()
	{
		return this.prodData.getPort();
	}

	/**
	 * The enclosing class fills this through the private setters; server name, IP address and port
	 * have public setters.
	 */
	public class PHPInstanceData
	{
		//repository data
		private String installLocation;
		private String contextRoot;
		private String componentID;
		private String productID;
		
		//container data
		private String containerID;
		
		//static data
		private String serverName;
		private String ipAddress;
		private String port;
		
		//outward data file schema
		private String[] fields =
		{
			"installLocation"
		};
		
		//maps field names to values
		private HashMap<String, String> values = new HashMap<String, String>();
		
		/**
		 * Only the two IDs are set; all other values start null.
		 */
		PHPInstanceData(String productId, String componentId)
		{
			this.componentID = componentId;
			this.productID = productId;
		}
		
		public String getProductID()
		{
			return productID;
		}
		
		private void setProductID(String productID)
		{
			this.productID = productID;
		}
		
		public String getInstallLocation()
		{
			return installLocation;
		}
		
		private void setInstallLocation(String installLocation)
		{
			this.installLocation = installLocation;
			// Only install location is mirrored into values, matching the one entry in fields, so
			// stringToOutput writes only that key.
			values.put("installLocation", installLocation);
		}
		
		public String getContextRoot()
		{
			return contextRoot;
		}
		
		private void setContextRoot(String contextRoot)
		{
			this.contextRoot = contextRoot;
		}
		
		public String getComponentID()
		{
			return componentID;
		}
		
		private void setComponentID(String componentID)
		{
			this.componentID = componentID;
		}
		
		public String getContainerID()
		{
			return containerID;
		}
		
		private void setContainerID(String containerID)
		{
			this.containerID = containerID;
		}
		
		/**
		 * Returns a string representation of this data file.<br>
		 * A data file outputted by this method will be in the format<br>
		 * <br>
		 * {@code componentID.field=value}
		 * 
		 * @return A string representation of this data file.
		 */
		public String stringToOutput()
		{
			ArrayList<String> data = new ArrayList<String>();
			// For componentID "web" and install location "/opt/app" the output is
			// "web.installLocation=/opt/app\n"; an unset location prints as "null".
			String preString = componentID + "." ;
			
			for(int i = 0; i < fields.length ; ++i)
			{
				String dataLiteral = preString + fields[i] + "=" + values.get(fields[i]) + "\n";
				data.add(dataLiteral);
			}

			StringBuffer output = new StringBuffer();
			for(int i = 0; i < data.size(); ++i)
			{
				output.append(data.get(i));
			}
			
			return output.toString();
		}
		
		public String getServerName()
		{
			return this.serverName;
		}
		
		public void setServerName(String serverName)
		{
			this.serverName = serverName;
		}
		
		public String getIpAddress()
		{
			return this.ipAddress;
		}
		
		public void setIpAddress(String ipAddress)
		{
			this.ipAddress = ipAddress;
		}
		
		public String getPort()
		{
			return this.port;
		}
		
		public void setPort(String port)
		{
			this.port = port;
		}
	}
}
