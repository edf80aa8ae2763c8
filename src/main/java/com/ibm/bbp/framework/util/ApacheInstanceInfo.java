/*
 * Reads and writes the repository record of a web server container bound to one component of a
 * product's server application. The constructor walks from product to server application to
 * component to container, keeps that container, and copies its paths into prodData. Setters then
 * change only prodData, and commitChanges pushes the non-null paths onto the container. When no
 * container is held, commitChanges first finds one by toolkit name and binds it, or else creates
 * and binds a new one. Static helpers fill ApacheStaticData from the "Int" or "Ext" container and
 * report whether the external product is deployed.
 */
package com.ibm.bbp.framework.util;

import com.ibm.bbp.bcrepository.ApacheApplicationContainer;
import com.ibm.bbp.bcrepository.ApplicationComponent;
import com.ibm.bbp.bcrepository.Product;
import com.ibm.bbp.bcrepository.ServerApplication;
import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

public class ApacheInstanceInfo extends AbstractProductInstanceInfo
{
	/**
	 * In-memory values that every getter and setter of this class delegates to. Once the
	 * constructor returns normally it is non-null, but create and retrieveAllInstanceData replace
	 * it with a new object.
	 */
	private ApacheInstanceData prodData = null;
	/**
	 * Stays null until the constructor finds a bound container, or until commitChanges or the
	 * three-argument create sets one. commitChanges picks its branch by whether this is null.
	 */
	private ApacheApplicationContainer container = null;
	
	private static String CLAS = ApacheInstanceInfo.class.getCanonicalName();
	private static BBPLogger logger = BBPLoggerFactory.getLogger(ApacheInstanceInfo.class.getCanonicalName());
	
	/**
	 * Product and component ids fixed by the constructor, which commitChanges uses to find the
	 * component again. The inherited toolkitUUID is not set from them.
	 */
	private String _productId = null;
	private String _componentId = null;
	
	
	public ApacheInstanceInfo(String productToolkitUUID, String instanceName)
	{
		_productId = productToolkitUUID;
		_componentId = instanceName;
		
		logger.trace("Creating Apache instance info object with product "+productToolkitUUID+"and component "+instanceName, CLAS, "constructor" );
		
		// Each missing link in the product, server application and component chain leaves
		// container null. If findProduct throws, loadInstanceInfo is skipped and prodData holds
		// only the two identifiers.
		try
		{
			Product product = Product.findProduct(productToolkitUUID);
			
			logger.trace("Product "+product, CLAS, "constructor" );
						
			if (product != null)
			{
				ServerApplication serverApp = product.getServerApplication();
				
				logger.trace("Server app "+serverApp, CLAS, "constructor" );
				
				if (serverApp != null)
				{
					ApplicationComponent comp = serverApp.getComponent(instanceName);
					
					logger.trace("Component "+comp, CLAS, "constructor" );
					
					if (comp != null)
					{
						// The component's container must be an ApacheApplicationContainer or null;
						// any other type raises a ClassCastException, which the BBPException
						// handler does not catch.
						container = (ApacheApplicationContainer) comp.getContainer();
						logger.trace("Container "+container, CLAS, "constructor" );
					}
				}
			}
			
			// Runs even when container is null; prodData then holds only the two ids.
			this.loadInstanceInfo(productToolkitUUID, instanceName);
		}
		catch (BBPException e)
		{
			logger.severe("Caught repository exception, e="+e, CLAS, "constructor");
			prodData = new ApacheInstanceData(productToolkitUUID, instanceName);
		}
	}

	/**
	 * Returns false when a container is already bound to the component, and on any exception.
	 * Otherwise it resets prodData, adds an APACHE component if none has this name, and commits
	 * the product. No container is made here; commitChanges creates one later, once a name has
	 * been set. Values set earlier through the setters are lost, because prodData is replaced.
	 */
	@Override
	public boolean create(String productToolkitUUID, String instanceName)
			throws BBPException
	{
		try
		{
			if (this.doesExist(productToolkitUUID, instanceName) == true)
			{
				return(false);
			}
			
			logger.trace("Creating using product "+productToolkitUUID+ " and component "+instanceName, CLAS, "create");
			
			prodData = new ApacheInstanceData(productToolkitUUID, instanceName);
			ServerApplication serverApp = this.getServerApp(productToolkitUUID);
			Product product = Product.findProduct(productToolkitUUID);
			
			if (product != null)
			{
				serverApp = product.getServerApplication();
			}
			
			// Adds the component only when it is missing, so a repeated call does not add a second
			// one with the same name.
			if (serverApp.getComponent(instanceName) == null)
			{
				logger.trace("Creating APACHE component", CLAS, "create");
				ApplicationComponent.create(serverApp, ApplicationComponent.ComponentType.APACHE, instanceName);
			}
			
			logger.trace("Committing changes", CLAS, "create");
			// Committing the product persists the component added above.
			product.commitChanges();
			
			return(true);
		}
		catch (Exception e)
		{
			logger.severe("Caught exception, e="+e, CLAS, "create");
			return(false);
		}
	}
	
	/**
	 * Uses the same existence check as the two-argument create, then creates a container named
	 * apacheToolkitName, binds it to the component and commits it. Any exception yields false.
	 */
	@Deprecated
	public boolean create(String productToolkitUUID, String instanceName, String apacheToolkitName) throws BBPException
	{	
		
		try
		{	
			logger.trace("Deprecated create with instance name ", CLAS, "create");
			
			if (this.doesExist(productToolkitUUID, instanceName) == true)
			{
				return(false);
			}
			
			prodData = new ApacheInstanceData(productToolkitUUID, instanceName);
			prodData.setName(apacheToolkitName);
			
			Product product = Product.findProduct(productToolkitUUID);
			
			if (product != null)
			{
				ServerApplication serverApp = product.getServerApplication();
				
				if (serverApp != null)
				{
					ApplicationComponent comp = serverApp.getComponent(instanceName);
					// Storing the new container in the field makes a later commitChanges take its
					// update branch instead of creating a container again.
					container = ApacheApplicationContainer.createAndBind(comp, apacheToolkitName);
					container.commitChanges();
				}
			}
			
			return(true);
		}
		catch (Exception e)
		{
			logger.severe("Caught repository exception, e="+e, CLAS, "create");
			return(false);
		}
			
		
		
	}
	
	@Deprecated
	public void create( String productToolkitUUID, String instanceName, String apacheToolkitName, String docRoot, String cgiBinPath, String configFilePath, String port, String sslPort, String logFilePath, String pidFilePath ) throws BBPException
	{
		//create toolkit instance data object
		
		logger.trace("Deprecated create with all", CLAS, "create");
		
		try
		{
			ApacheInstanceData data = new ApacheInstanceData( productToolkitUUID, instanceName );
			data.setName( apacheToolkitName );
			data.setDocRoot( docRoot );
			data.setCgiBinPath( cgiBinPath );
			data.setConfigFilePath( configFilePath );
			data.setPort( port );
			data.setSslPort( sslPort );
			data.setLogFilePath( logFilePath );
			data.setPidFilePath( pidFilePath );
		}
		catch (Exception e)
		{
			logger.severe("Caught repository exception, e="+e, CLAS, "create");
		}
	
	}
	
	
	/**
	 * Rebuilds prodData from the container field, discarding values set through the setters but
	 * not yet committed. The arguments only become the ids of the new data; the container is not
	 * looked up again.
	 */
	public ApacheInstanceData retrieveAllInstanceData( String toolkitUUID, String toolkitName ) throws BBPException
	{
	
		loadInstanceInfo( toolkitUUID, toolkitName );

		
		return( prodData );
	
	}
	
	
	/**
	 * Returns a new object on each call. Its fields stay null when no "Int" container exists or
	 * the lookup throws.
	 */
	public static ApacheStaticData retrieveInternalStaticInfo() throws BBPException
	{
		
		ApacheStaticData static_data = new ApacheStaticData();
		
		loadInternalStaticInformation( static_data );
		
		
		
		return( static_data );
	}
	
	public static ApacheStaticData retrieveExternalStaticInfo() throws BBPException
	{
		
		ApacheStaticData static_data = new ApacheStaticData();
		
		loadExternalStaticInformation( static_data );	
		
		
		return( static_data );
	}	

	/**
	 * True only when the product "com.ibm.bbp.apache.external" exists, has a server application,
	 * and that application's state is one of the deployed states. A missing link or a BBPException
	 * gives false.
	 */
	public static boolean isExternalWebServerInstalled()
	{		
		Product product = null;
		
		try
		{			
			
				product = Product.findProduct("com.ibm.bbp.apache.external");
				
				if (product == null)
				{
					return(false);
				}
								
				ServerApplication serverApp = product.getServerApplication();
										
				if (serverApp != null && serverApp.getState().inDeployedStates())
				{
					return(true);
				}

		}
		catch (BBPException ex)
		{
			logger.severe("Caught repository exception, e="+ex, CLAS, "isExternalWebServerInstalled");
		}
			
		return(false);
	}
	
	
	/**
	 * Builds a fresh data object and assigns it to prodData only after all loaders have run, so
	 * prodData is replaced as a whole.
	 */
	private void loadInstanceInfo(String productToolkitUUID, String instanceName) throws BBPException
	{
		/** instantiate a new toolkit instance data object*/
		ApacheInstanceData data = new ApacheInstanceData( productToolkitUUID, instanceName );
		
		loadInstanceInfoFromRepository(productToolkitUUID, instanceName, data);
		loadCVInformation(data);
		loadContainerAPIInformation(data);
		
		prodData = data;
		
	}
	
	/**
	 * Copies seven container values; port and SSL port are not read from the container, so data
	 * loaded here leaves them null. Any exception is caught, and values copied before it are kept.
	 */
	private void loadInstanceInfoFromRepository(String productToolkitUUID, String instanceName, ApacheInstanceData data)
	{
		
		try
		{
		
			if (container != null)
			{
				data.setCgiBinPath(container.getCgiBinPath());
				data.setConfigFilePath(container.getConfigFilePath());
				data.setDocRoot(container.getDocRoot());
				data.setInitdFileName(container.getInitdScriptName());
				data.setLogFilePath(container.getLogFilePath());
				data.setName(container.getToolkitName());
				data.setPidFilePath(container.getPidFilePath());
			}
		}
		catch (Exception e)
		{
			logger.severe("Caught repository exception, e="+e, CLAS, "loadInstanceInfoFromRepository");
			e.printStackTrace();
		}
				
	
	}
	
	
	private void loadCVInformation(ApacheInstanceData data)
	{
	}
	

	
	private void loadContainerAPIInformation(ApacheInstanceData data)
	{
	}
		
	/**
	 * Fills data from the container whose toolkit name is "Int". Server name and IP come from the
	 * primary address; getCanonicalHostName falls back to the textual address when no name is
	 * found.
	 */
	private static void loadInternalStaticInformation(ApacheStaticData data)
	{
		ApacheApplicationContainer container = null;
		
		try
		{
			container = ApacheApplicationContainer.findByToolkitName("Int");
			
			if(container != null)
			{
				data.setName("Int");
				data.setDocRoot(container.getDocRoot());
				data.setCgiBinPath(container.getCgiBinPath());
				data.setConfigFilePath(container.getConfigFilePath());
			
				/* TODO PROPERLY RETRIEVE HTTP AND HTTPS ADDRESS */
				data.setPort("80");
				// Port and SSL port are fixed strings here, "80" and "443", not values read from
				// the container.
				data.setSslPort("443");
			
				data.setLogFilePath(container.getLogFilePath());
				data.setPidFilePath(container.getPidFilePath());

				data.setServerName(NetExternals.getPrimaryIpAddress().getCanonicalHostName());
				data.setIpAddress(NetExternals.getPrimaryIpAddress().getHostAddress());
			}
			
		}
		catch (BBPException e)
		{
			logger.severe("Caught exception, e="+e, CLAS, "loadInternalStaticInformation");
		}

	}
	
	/**
	 * Uses the "Ext" container only when the external product exists and its server application is
	 * deployed; otherwise it falls back to the internal data. The ports are fixed at "89" and
	 * "449".
	 */
	private static void loadExternalStaticInformation(ApacheStaticData data)
	{
		Product product = null;
		ApacheApplicationContainer container = null;
		InetAddress ip = null;
		
		try
		{
				product = Product.findProduct("com.ibm.bbp.apache.external");
				ServerApplication serverApp = (product != null) ? product.getServerApplication() : null;
				ip = NetExternals.getPrimaryPublicIpAddress();
				
				
				// Covers both a missing product or server application and one not in a deployed
				// state.
				if(serverApp == null || !serverApp.getState().inDeployedStates())
				{
					loadInternalStaticInformation(data);
				}
				else
				{		
					// Only BBPException is caught; this point is reached only when the external
					// product and its server application exist.
					container = ApacheApplicationContainer.findByToolkitName("Ext");
					
					if(container != null)
					{
						data.setName("Ext");
						data.setDocRoot(container.getDocRoot());
						data.setCgiBinPath(container.getCgiBinPath());
						data.setConfigFilePath(container.getConfigFilePath());
		
						/** TODO PROPERLY RETRIEVE HTTP AND HTTPS ADDRESS */
						data.setPort("89");
						data.setSslPort("449");
						// Prefers the primary public address; when that is null it uses the
						// primary address, as the internal loader does.
						if (ip != null)
						{
							data.setServerName(ip.getCanonicalHostName());
							data.setIpAddress(ip.getHostAddress());
						}
						else
						{
							data.setServerName(NetExternals.getPrimaryIpAddress().getCanonicalHostName());
							data.setIpAddress(NetExternals.getPrimaryIpAddress().getHostAddress());
						}
						data.setLogFilePath(container.getLogFilePath());
						data.setPidFilePath(container.getPidFilePath());
					}
				
				}
		
	}
	catch (BBPException e)
	{
		logger.severe("Caught exception, e="+e, CLAS, "loadExternalStaticInformation");
	}
		
	}
	
	
	/**
	 * True only when the product, its server application, the named component and a bound
	 * container all exist. A BBPException is logged and yields false instead of being thrown.
	 */
	public static boolean doesExist(String product_toolkit_uuid, String instance_name) throws BBPException
	{
		
		boolean doesExist = false;
		
		try
		{
			logger.trace("Finding product "+product_toolkit_uuid+" and component "+instance_name, CLAS, "doesExist()" );
			
			Product product = Product.findProduct(product_toolkit_uuid);
			
			logger.trace("Product "+product, CLAS, "doesExist()" );
			
			if (product != null)
			{
				ServerApplication serverApp = product.getServerApplication();
				
				logger.trace("Server App "+serverApp, CLAS, "doesExist()" );
				
				if (serverApp != null)
				{
					ApplicationComponent comp = serverApp.getComponent(instance_name);
					
					logger.trace("Component "+comp, CLAS, "doesExist()" );
					
					if (comp != null)
					{
						// The same container type rule as the constructor holds here.
						ApacheApplicationContainer c = (ApacheApplicationContainer) comp.getContainer();
						
						if (c != null)
						{
							logger.trace("Container does exist", CLAS, "doesExist()" );
							doesExist = true;
						}
					}
				}
			}
		}
		catch (BBPException e)
		{
			logger.severe("Caught exception, e="+e, CLAS, "doesExist()");
			return(doesExist);
		}
		
		logger.trace("Checking for existence "+doesExist, CLAS, "doesExist()" );
		return(doesExist);
	}
		
	
	
	/**
	 * Chooses one of three paths. With a held container, it copies prodData onto it and commits.
	 * Otherwise it looks for an existing container named prodData's name and binds it to the
	 * component, without updating or committing it here. Failing that, it creates a new one. For
	 * example, setName("web") and setDocRoot("/srv") on an instance whose component has no
	 * container and no "web" container exists: a container "web" is created and bound, its docRoot
	 * is set to "/srv", and it is committed.
	 */
	public void commitChanges()
	{
		Product prod = null;
		ServerApplication serverApp = null;
		ApplicationComponent comp = null;
		
		try
		{
			logger.trace("Commit Changes", CLAS, "commitChanges()" );
					
			if (container != null)
			{
				logger.trace("Update container "+container, CLAS, "commitChanges()" );
				
				this.updateContainer();
				
				logger.trace("Commit container changes "+container, CLAS, "commitChanges()" );
				
				container.commitChanges();
			}
			else
			{
				// The lookup runs twice, once to test and once to keep the result.
				if (ApacheApplicationContainer.findByToolkitName(prodData.getName()) != null)
				{
					container = ApacheApplicationContainer.findByToolkitName(prodData.getName());
					
					prod = Product.findProduct(_productId);
					logger.trace("finding product "+_productId, CLAS, "commitChanges()" );
					
					if (prod != null)
					{
						logger.trace("Getting the server applications.", CLAS, "commitChanges()" );
						serverApp = prod.getServerApplication();
						
						if (serverApp != null)
						{
							comp = serverApp.getComponent(_componentId);
							
							if (comp != null)
							{			
								comp.bindApplicationContainer(container);
							}
						}
					}
				}
				else if (container == null && this.doesExist(_productId, _componentId) == false)
			    {
					// Reached when no container with this name exists and none is bound to the
					// component. Nothing is created when the name is null.
					logger.trace("Create container with name "+prodData.name, CLAS, "commitChanges()" );
					
					if (prodData.name != null)
					{
				
						prod = Product.findProduct(_productId);
							
						if (prod != null)
						{
							serverApp = prod.getServerApplication();
							
							if (serverApp != null)
							{
								comp = serverApp.getComponent(_componentId);								
								
								if (comp != null)
								{							
									logger.trace("Creating and updating container "+container, CLAS, "commitChanges()" );
									// Create, update, then commit. Holding the new container in
									// the field means the next commitChanges call takes the update
									// path.
									container = ApacheApplicationContainer.createAndBind(comp, prodData.name);
									
									this.updateContainer();
									container.commitChanges();
									
									logger.trace("Committed changes to container "+container, CLAS, "commitChanges()" );
								}
							}
						}
					}
				}
				
			}
			
		}
		catch (BBPException e)
		{
			logger.severe("Caught exception, e="+e, CLAS, "commitChanges");
		}
	}
	
	/**
	 * Writes only the six path values that are non-null in prodData, so a value never set keeps
	 * the container's current value. Port values are not written.
	 */
	private void updateContainer()
	{
		logger.trace("Update container "+container, CLAS, "updateContainer()" );
		
		if (container != null)
		{			
			String cgiPath = prodData.getCgiBinPath();
			String configPath = prodData.getConfigFilePath();
			String docRoot = prodData.getDocRoot();
			String initdScript = prodData.getInitdFileName();
			String logPath = prodData.getLogFilePath();
			String pidPath = prodData.getPidFilePath();
			
			if (cgiPath != null)
				container.setCgiBinPath(prodData.getCgiBinPath());
			
			if (configPath != null)
				container.setConfigFilePath(prodData.getConfigFilePath());
			
			if (docRoot != null)
				container.setDocRoot(prodData.getDocRoot());
			
			if (initdScript != null)
				container.setInitdScriptName(prodData.getInitdFileName());
			
			if (logPath != null)
				container.setLogFilePath(prodData.getLogFilePath());
			
			if (pidPath != null)
				container.setPidFilePath(prodData.getPidFilePath());			
		}
		else
		{
			logger.severe("Container does not exist", CLAS, "updateContainer()" );
		}
		
	}
	
	/**
	 * Copies container values into the existing prodData, using the same fixed ports as the
	 * external loader.
	 */
	private void loadProdData()
	{
			if (container != null)
			{
				prodData.setName(container.getToolkitName());
				prodData.setDocRoot(container.getDocRoot());
				prodData.setCgiBinPath(container.getCgiBinPath());
				prodData.setConfigFilePath(container.getConfigFilePath());
				prodData.setPort("89");
				prodData.setSslPort("449");
				prodData.setLogFilePath(container.getLogFilePath());
				prodData.setPidFilePath(container.getPidFilePath());
			}
			else
			{
				logger.severe("Container does not exist", CLAS, "loadProdData()" );
			}
	}
	
	
	/**
	 * Each setter changes only prodData; the repository sees the change after commitChanges.
	 */
	public void setName(String name)
	{
		prodData.setName(name);
	}
	
	public void setDocRoot(String docRoot)
	{
		prodData.setDocRoot(docRoot);
	}
	
	public void setCgiBinPath(String cgiBinPath)
	{
		prodData.setCgiBinPath(cgiBinPath);
	}
	
	
	public void setConfigFilePath(String configFilePath)
	{
		prodData.setConfigFilePath(configFilePath);
	}
	
	public void setPort(String port)
	{
		//port is ignored
	}
	
	
	public void setSslPort(String sslPort)
	{
		//SSL port is ignored
	}
	
	
	public void setLogFilePath(String logFilePath)
	{
		prodData.setLogFilePath(logFilePath);
	}
	
	public void setPidFilePath(String pidFilePath)
	{
		prodData.setPidFilePath(pidFilePath);
	}
	
	public void setInitdFileName(String initdFileName)
	{
		prodData.setInitdFileName(initdFileName);
	}
	
	public String getName()
	{
		return(prodData.getName());
	}
	
	public String getDocRoot()
	{
		return(prodData.getDocRoot());
	}
	
	public String getCgiBinPath()
	{
		return(prodData.getCgiBinPath());
	}
	
	
	public String getConfigFilePath()
	{
		return(prodData.getConfigFilePath());
	}
	
	public String getInitdFileName()
	{
		return(prodData.getInitdFileName());
	}
	
	/**
	 * Null for data loaded by the constructor, since the repository loader does not set the port.
	 */
	public String getPort()
	{
		return(prodData.getPort());
	}
	
	
	public String getSslPort()
	{
		return(prodData.getSslPort());
	}
	
	
	public String getLogFilePath()
	{
		return(prodData.getLogFilePath());
	}
	
	public String getPidFilePath()
	{
		return(prodData.getPidFilePath());
	}
	
	/**
	 * Inner class, so each instance belongs to an enclosing ApacheInstanceInfo. values mirrors
	 * only the setters overridden here; initdFileName goes through the inherited setter and is
	 * not recorded in it.
	 */
	public class ApacheInstanceData extends ApacheStaticData
	{
		/* persistent identifiers */
		private String productID;
		private String componentID;
		private String containerID;
		
		/**
		 * Fixes both the keys and the order of lines in stringToOutput.
		 */
		public String[] fields = {"name", "docRoot", "cgiBinPath",  "configFilePath", "port", "sslPort",
				  				   "logFilePath", "pidFilePath"};
		/**
		 * Holds the last value passed to each overriding setter, keyed by field name; read only by
		 * stringToOutput.
		 */
		private HashMap<String, String> values = new HashMap<String, String>();
		
		/**
		 * Because this is an inner class, instances need an enclosing ApacheInstanceInfo; the code
		 * here creates them only from within its methods.
		 */
		ApacheInstanceData( String productToolkitUUID, String instanceName )
		{
			componentID = instanceName;
			productID = productToolkitUUID;		
		}
		
		public String getProductID()
		{
			return productID;
		}
		
		public void setProductID( String productID )
		{
			this.productID = productID;
		}
		
		public String getComponentID()
		{
			return componentID;
		}
		
		public void setComponentID( String componentID )
		{
			this.componentID = componentID;
		}
		
		public String getContainerID()
		{
			return containerID;
		}
		
		public void setContainerID( String containerID )
		{
			this.containerID = containerID;
		}
		
		public void setName(String name)
		{
			super.setName(name);
			
			values.put("name", name);
		}
		
		public String getDocRoot()
		{
			return(super.getDocRoot());
		}
		
		public void setDocRoot(String docRoot)
		{
			super.setDocRoot(docRoot);
			
			values.put("docRoot", docRoot);
		}
		
		public String getCgiBinPath()
		{
			return(super.getCgiBinPath());
		}
		
		public void setCgiBinPath(String cgiBinPath)
		{
			super.setCgiBinPath(cgiBinPath);
			
			values.put("cgiBinPath", cgiBinPath);
		}
		
		
		public String getConfigFilePath()
		{
			return(super.getConfigFilePath());
		}
		
		public void setConfigFilePath(String configFilePath)
		{
			super.setConfigFilePath(configFilePath);
			
			values.put("configFilePath", configFilePath);
		}
		
		public String getPort()
		{
			return(super.getPort());
		}
		
		public void setPort(String port)
		{
			super.setPort(port);
			
			values.put("port", port);
		}
		
		
		public String getSslPort()
		{
			return(super.getSslPort());
		}
		
		public void setSslPort(String sslPort)
		{
			super.setSslPort(sslPort);
			
			values.put("sslPort", sslPort);
		}
		
		
		public String getLogFilePath()
		{
			return(super.getLogFilePath());
		}
		
		public void setLogFilePath(String logFilePath)
		{
			super.setLogFilePath(logFilePath);
			
			values.put("logFilePath", logFilePath);
		}
		
		public String getPidFilePath()
		{
			return(super.getPidFilePath());
		}
		
		public void setPidFilePath(String pidFilePath)
		{
			super.setPidFilePath(pidFilePath);
			
			values.put("pidFilePath", pidFilePath);
		}
		
		/**
		 * One line per entry in fields, prefixed by the component id. For component "web1" with
		 * docRoot "/srv" this gives "web1.docRoot=/srv"; a key absent from values prints "null".
		 */
		public String stringToOutput()
		{
			
			ArrayList<String> output = new ArrayList<String>();
			// A null componentID gives the prefix "null.".
			String prefix = componentID + ".";
			
			for(int i = 0; i < fields.length; i ++)
			{
				output.add(prefix + fields[i] + "=" + values.get(fields[i]) + "\n");
			}
			StringBuffer str_buf = new StringBuffer();
			
			for(int i = 0; i < output.size(); i ++)
			{
				str_buf.append(output.get(i));
			}
			
			return( str_buf.toString() );
		}
	}
	
	/**
	 * Holds a web server container's settings and addresses. It is used as the result of the
	 * static loaders and as the base of ApacheInstanceData. Each field may be null when its loader
	 * did not set it.
	 */
	public static class ApacheStaticData
	{
		/* apache container information */
		protected String name;
		protected String docRoot;
		protected String cgiBinPath;
		protected String configFilePath;
		protected String port;
		protected String sslPort;
		protected String logFilePath;
		protected String pidFilePath;
		protected String initdFileName;
		protected String baseUrl;
		protected String serverName;
		protected String ipAddress;
				
		/**
		 * @return the name
		 */
		public String getName() 
		{
			return name;
		}
		/**
		 * @param name the name to set
		 */
		public void setName(String name) 
		{
			this.name = name;
		}
		/**
		 * @return the docRoot
		 */
		public String getDocRoot() 
		{
			return docRoot;
		}
		/**
		 * @param docRoot the docRoot to set
		 */
		public void setDocRoot(String docRoot) 
		{
			this.docRoot = docRoot;
		}
		/**
		 * @return the cgiBinPath
		 */
		public String getCgiBinPath() 
		{
			return cgiBinPath;
		}
		/**
		 * @param cgiBinPath the cgiBinPath to set
		 */
		public void setCgiBinPath(String cgiBinPath) 
		{
			this.cgiBinPath = cgiBinPath;
		}
		/**
		 * @return the configFilePath
		 */
		public String getConfigFilePath() 
		{
			return configFilePath;
		}
		/**
		 * @param configFilePath the configFilePath to set
		 */
		public void setConfigFilePath(String configFilePath) 
		{
			this.configFilePath = configFilePath;
		}
		/**
		 * @return the port
		 */
		public String getPort() 
		{
			return port;
		}
		/**
		 * @param port the port to set
		 */
		public void setPort(String port) 
		{
			this.port = port;
		}
		/**
		 * @return the sslPort
		 */
		public String getSslPort() 
		{
			return sslPort;
		}
		/**
		 * @param sslPort the sslPort to set
		 */
		public void setSslPort(String sslPort) 
		{
			this.sslPort = sslPort;
		}
		/**
		 * @return the logFilePath
		 */
		public String getLogFilePath() 
		{
			return logFilePath;
		}
		/**
		 * @param logFilePath the logFilePath to set
		 */
		public void setLogFilePath(String logFilePath) 
		{
			this.logFilePath = logFilePath;
		}
		/**
		 * @return the pidFilePath
		 */
		public String getPidFilePath() 
		{
			return pidFilePath;
		}
		/**
		 * @param pidFilePath the pidFilePath to set
		 */
		public void setPidFilePath(String pidFilePath) 
		{
			this.pidFilePath = pidFilePath;
		}
		/**
		 * @return the initdFileName
		 */
		public String getInitdFileName() 
		{
			return initdFileName;
		}
		/**
		 * @param initdFileName the initdFileName to set
		 */
		public void setInitdFileName(String initdFileName) 
		{
			this.initdFileName = initdFileName;
		}
		
		/**
		 * @return the baseUrl
		 */
		public String getBaseUrl() 
		{
			return this.baseUrl;
		}
		/**
		 * @param url the baseUrl to set
		 */
		public void setBaseUrl(String url)
		{
			this.baseUrl = url;
		}
		
		/**
		 * @return the server name
		 */
		public String getServerName() 
		{
			return this.serverName;
		}
		/**
		 * @param serverName the serverName to set
		 */
		public void setServerName(String serverName)
		{
			this.serverName = serverName;
		}
		
		/**
		 * @return the ipAddress
		 */
		public String getIpAddress() 
		{
			return this.ipAddress;
		}
		/**
		 * @param ipAddress the ipAddress to set
		 */
		public void setIpAddress(String ipAddress)
		{
			this.ipAddress = ipAddress;
		}
	}


	}
