package com.ibm.bbp.framework.util;

import com.ibm.bbp.bcrepository.ApplicationComponent;
import com.ibm.bbp.bcrepository.Product;
import com.ibm.bbp.bcrepository.ServerApplication;
import com.ibm.bbp.bcrepository.WasApplicationContainer;
import com.ibm.bbp.security.vault.SystemAdminCreds;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This essentially serves as a helper class for WAS.
 *
 */

public class WASInstanceInfo extends AbstractProductInstanceInfo {

	private WASInstanceData prodData = null;

	private WasApplicationContainer container = null;

	private String _productId = null;

	private String _componentId = null;

	private static String CLAS = WASInstanceInfo.class.getCanonicalName();

	private static BBPLogger logger = BBPLoggerFactory.getLogger(CLAS);

	private static final String binaryInstallPath = "WebSphere/AppServer";

	private static final String binaryPluginInstallPath = "WebSphere/Plugins";

	private static final String SEP = File.separator;

	private static final String rootDir = null;

	/**
	 * Constructor
	 * 
	 * @param product_id The product ID
	 * @param component_id The component ID
	 */
	public WASInstanceInfo(String product_id, String component_id) {

		_productId = product_id;
		_componentId = component_id;

		try {
			Product product = Product.findProduct(product_id);
			logger.trace("Finding product " + product_id, CLAS, "WASInstanceInfo constructor");
			if (product != null) {
				ServerApplication sa = product.getServerApplication();
				if (sa != null) {
					ApplicationComponent component = sa.getComponent(component_id);

					if (component != null) {
						// Any container type other than WasApplicationContainer throws
						// ClassCastException here, and only BBPException is caught below.
						container = (WasApplicationContainer) component.getContainer();
						logger.trace("Getting container " + container, CLAS, "WASInstanceInfo constructor");
					}

				}
			}
			// This runs after the container lookup, so the instance data takes its values from the
			// container found above. If the repository lookup throws, this call is skipped and
			// prodData holds only the two identifiers.
			loadInstanceInfo(product_id, component_id);
		} catch (BBPException e) {
			logger.severe("Caught repository exception, e=" + e, CLAS, "WASInstanceInfo constructor");
			prodData = this.new WASInstanceData(product_id, component_id);
		}

	}

	/**
	 * Creates the WAS application component for the product unless a container already exists.
	 * 
	 * @param productID
	 * @param componentID
	 * @return whether a new component was created
	 */
	@Override
	public boolean create(String productID, String componentID) throws BBPException {
		boolean result = false;
		try {
			// If it already exists in the repository, don't override it.
			if (doesExist(productID, componentID)) {
				return false;
			}
			// Get a new WASInstanceData
			prodData = this.new WASInstanceData(productID, componentID);
			// This value is replaced by the product's server application whenever the product is
			// found.
			ServerApplication sa = getServerApp(productID);

			Product p = Product.findProduct(productID);
			if (p != null) {
				sa = p.getServerApplication();
			}
			// The result is true only when a new component was created. An existing component
			// gives false, but the product is still committed.
			if (sa.getComponent(componentID) == null) {
				ApplicationComponent.create(sa, ApplicationComponent.ComponentType.WAS, componentID);
				result = true;
			}
			p.commitChanges();

		}
		catch (Exception e) {
			logger.severe("Caught repository exception, e=" + e, CLAS, "create");
			result = false;
		}
		return result;
	}

	@Deprecated
	public boolean create(String productID, String componentID, String profileName, String profilePath) throws BBPException {
		boolean result = false;
		try {
			// if it already exists in the repository, don't override it.
			if (doesExist(productID, componentID)) {
				return false;
			}
			// get a new WASInstanceData
			prodData = this.new WASInstanceData(productID, componentID);
			prodData.setProfileName(profileName);
			prodData.setProfilePath(profilePath);
			Product product = Product.findProduct(productID);
			if (product != null) {
				ServerApplication sa = product.getServerApplication();
				if (sa != null) {
					ApplicationComponent component = sa.getComponent(componentID);
					if (component != null) {
						this.container = WasApplicationContainer.createAndBind(component, profileName, profilePath);
						commitChanges();// Save it.
					}

				}
			}
			// This is reached and returns true even when the product, server application or
			// component is missing and nothing was bound.
			result = true;

		}
		catch (Exception e) {
			logger.severe("Caught repository exception, e=" + e, CLAS, "create");
			result = false;
		}
		return result;
	}

	/**
	 * Builds instance data from the given values. The data is not kept or saved.
	 * 
	 * @param installPath
	 * @param profileName
	 * @param profilePath
	 * @param cellName
	 * @param nodeName
	 * @param serverName
	 * @param initScriptName
	 * @param username
	 * @param password
	 */
	@Deprecated
	public void create(String productID, String componentID, String installPath, String profileName, String profilePath, String cellName,
			String nodeName, String serverName, String initScriptName, String username, String password) throws BBPException {
		try {
			WASInstanceData data = this.new WASInstanceData(productID, componentID);
			data.setInstallPath(installPath);
			data.setProfileName(profileName);
			data.setProfilePath(profilePath);
			data.setCellName(cellName);
			data.setNodeName(nodeName);
			data.setServerName(serverName);
			data.setInitScriptName(initScriptName);

			// A null username or password keeps the default set by WASInstanceData.
			if (username != null) {
				data.setUsername(username);
			}
			if (password != null) {
				data.setPassword(password);
			}
		}

		catch (Exception e) {
			logger.severe("Caught repository exception, e=" + e, CLAS, "create");
		}

	}

	/**
	 * Reloads and returns the instance data for the given IDs.
	 */
	public WASInstanceData retrieveAllInstanceData(String product_id, String component_id) throws BBPException {
		// The repository values come from the container found when this object was built. The IDs
		// passed here are stored in the new data, but no new lookup is made with them.
		this.loadInstanceInfo(product_id, component_id);
		return prodData;
	}

	public static WASStaticData retrieveStaticInfo() throws BBPException {
		// A new object is built on each call and nothing is cached.
		WASStaticData static_data = new WASStaticData();
		loadStaticInformation(static_data);
		return static_data;
	}

	/**
	 * Loads instance data from the repository container and the system admin credentials.
	 * 
	 * @param product_id
	 * @param component_id
	 */
	private void loadInstanceInfo(String product_id, String component_id) throws BBPException {
		WASInstanceData data = this.new WASInstanceData(product_id, component_id);

		// The repository values are loaded first, then the credentials overwrite the username and
		// password defaults.
		loadInstanceInfoFromRepository(product_id, component_id, data);
		loadCVInformation(data);
		loadContainerAPIInformation(data);

		// prodData is replaced only after every loader has run, so an exception escaping them
		// leaves the previous data in place.
		this.prodData = data;
	}

	/**
	 * Copies the container values into the data, if a container is present.
	 */
	private void loadInstanceInfoFromRepository(String product_id, String component_id, WASInstanceData data) {
		try {
			if (container != null) {
				// Null container values are copied as they are and also stored as null in the
				// output map.
				data.setCellName(container.getCellName());
				data.setInitScriptName(container.getInitdScriptName());
				data.setInstallPath(container.getInstallPath());
				data.setPluginInstallPath(container.getPluginInstallPath());
				data.setNodeName(container.getNodeName());
				data.setProfileName(container.getProfileName());
				data.setProfilePath(container.getProfilePath());
				data.setServerName(container.getServerName());
			}
		}
		catch (Exception e) {
			logger.severe("Caught repository exception, e=" + e, CLAS, "loadInstanceInfoFromRepository");
		}
	}

	/**
	 * Loads the system admin credentials into the data.
	 * 
	 * @param data
	 */
	private void loadCVInformation(WASInstanceData data) {
		try {
			// The password is set before the username. If the lookup throws, both keep their
			// defaults, or only the password changes if the failure comes from the ID lookup.
			data.setPassword(SystemAdminCreds.getPasswordObject().getPassword());
			data.setUsername(SystemAdminCreds.getID());
		}
		catch (BBPException e) {
			logger.severe("Caught repository exception, e=" + e, CLAS, "loadCVInformation");
		}

	}

	/**
	 * Loads static information into the object.
	 * 
	 * @param data
	 */
	private static void loadStaticInformation(WASStaticData data) {

		data.setInstallPath(OSUtils.OSPath.IBMB_WAS_INSTALL_DIR.getPath());
		data.setPluginInstallPath(OSUtils.OSPath.IBMB_WAS_PLUGINS_INSTALL_DIR.getPath());

	}

	private void loadContainerAPIInformation(WASInstanceData data) {
	}

	/**
	 * Checks whether a WAS container exists for the given IDs.
	 * 
	 * @param product_id
	 * @param component_id
	 * @return whether the container exists
	 */
	public static boolean doesExist(String product_id, String component_id) throws BBPException {
		boolean exists = false;
		try {
			logger.trace("Checking for existence of product " + product_id + "and component " + component_id, CLAS, "doesExist");
			Product product = Product.findProduct(product_id);
			if (product != null) {
				logger.trace("Product exists", CLAS, "doesExist");
				ServerApplication sa = product.getServerApplication();
				if (sa != null) {
					logger.trace("Server Application exists", CLAS, "doesExist");
					ApplicationComponent component = sa.getComponent(component_id);
					if (component != null) {
						logger.trace("Component exists", CLAS, "doesExist");
						WasApplicationContainer container = (WasApplicationContainer) component.getContainer();
						if (container != null) {
							logger.trace("Container exists", CLAS, "doesExist");
							exists = true;
						}

					}

				}
			}
		}
		catch (BBPException e) {
			// A lookup failure is reported as false, the same as a missing container, so create
			// goes on and tries to build the component.
			logger.severe("Caught repository exception, e=" + e, CLAS, "doesExist");
			return exists;
		}
		return exists;
	}

	/**
	 * Commits changes into the repository.
	 */
	public void commitChanges() {
		try {
			// if the container isn't null, then update the container value
			if (container != null) {
				// updateContainer copies only non-null values, so fields left null in prodData
				// keep whatever the stored container already holds.
				logger.trace("committing changes on existing container , " + container, CLAS, "commitChanges()");
				updateContainer();
				container.commitChanges();

			}
			// if we can find a container with the profile name, use that.
			else if (WasApplicationContainer.findByToolkitName(prodData.getProfileName()) != null) {

				container = WasApplicationContainer.findByToolkitName(prodData.getProfileName());
				Product product = Product.findProduct(_productId);
				logger.trace("finding product " + _productId, CLAS, "commitChanges()");
				if (product != null) {
					logger.trace("Getting the server applications.", CLAS, "commitChanges()");
					ServerApplication sa = product.getServerApplication();
					if (sa != null) {
						ApplicationComponent component = sa.getComponent(_componentId);
						if (component != null) {

							logger.trace("Binding to the generic was container " + container, CLAS, "commitChanges()");
							component.bindApplicationContainer(container);
						}
					}
				}

			}
			// if the container is null and none exists in the repository, then create and bind one.
			// otherwise, do nothing
			else if (container == null && !doesExist(_productId, _componentId)) {
				
				// A new container needs both a profile name and a profile path. If either is null,
				// nothing is created, bound or committed.
				if(prodData.profileName == null || prodData.profilePath == null){
					//no data to commit
					return;
				}
				
				Product product = Product.findProduct(_productId);
				logger.trace("finding product " + _productId, CLAS, "commitChanges()");
				if (product != null) {
					logger.trace("Getting the server applications.", CLAS, "commitChanges()");
					ServerApplication sa = product.getServerApplication();
					if (sa != null) {
						ApplicationComponent component = sa.getComponent(_componentId);
						if (component != null) {
							logger.trace("creating the container using " + _componentId, CLAS, "commitChanges()");
							container = WasApplicationContainer.createAndBind(component, prodData.profileName,
									prodData.profilePath);
							updateContainer();//so it's not blank, but has values in it
							container.commitChanges();
						}
					}
				}
			}
			// if all else fails, do nothing.
		}
		catch (BBPException e) {
			logger.severe("Caught repository exception, e=" + e, CLAS, "commitChanges");
		}

	}

	/**
	 * Copies the non-null instance values into the container.
	 */
	private void updateContainer() {
		if (container != null) {
			String cellName = prodData.getCellName();
			String initdScriptName = prodData.getInitScriptName();
			String installPath = prodData.getInstallPath();
			String pluginInstallPath = prodData.getPluginInstallPath();
			String nodeName = prodData.getNodeName();
			String password = prodData.getPassword();
			String profileName = prodData.getProfileName();
			String profilePath = prodData.getProfilePath();
			String serverName = prodData.getServerName();
			String username = prodData.getUsername();

			// Username and password are read but never written to the container. On load they come
			// from the system admin credentials instead.
			if (cellName != null) {
				container.setCellName(prodData.getCellName());
			}
			if (initdScriptName != null) {
				container.setInitdScriptName(prodData.getInitScriptName());
			}
			if (installPath != null) {
				container.setInstallPath(prodData.getInstallPath());
			}
			if (pluginInstallPath != null) {
				container.setPluginInstallPath(prodData.getPluginInstallPath());
			}
			if (nodeName != null) {
				container.setNodeName(prodData.getNodeName());
			}
			if (profileName != null) {
				container.setProfileName(prodData.getProfileName());
			}
			if (profilePath != null) {
				container.setProfilePath(prodData.getProfilePath());
			}
			if (serverName != null) {
				container.setServerName(prodData.getServerName());
			}

		}
		else {
			logger.severe("Container is null which should never occur.", CLAS, "updateContainer");
		}
		
	}

	public void setInstallLocation(String installLocation) {
		prodData.setInstallPath(installLocation);
	}

	public void setProfileName(String profileName) {
		prodData.setProfileName(profileName);
	}

	public void setProfilePath(String profilePath) {
		prodData.setProfilePath(profilePath);
	}

	public void setCellName(String cellName) {
		prodData.setCellName(cellName);
	}

	public void setNodeName(String nodeName) {
		prodData.setNodeName(nodeName);
	}

	public void setServerName(String serverName) {
		prodData.setServerName(serverName);
	}

	public void setInitScriptName(String initScriptName) {
		prodData.setInitScriptName(initScriptName);
	}

	public void setUsername(String username) {
		prodData.setUsername(username);
	}

	/**
	 * Does nothing; the password is not stored through this object.
	 */
	public void setPassword(String password) {
	}

	/**
	 * This reads the inherited installPath field of prodData, which is set from the container or
	 * by setInstallLocation.
	 */
	public String getInstallLocation() {
		return prodData.installPath;
	}

	public String getProfileName() {
		return prodData.profileName;
	}

	public String getProfilePath() {
		return prodData.profilePath;
	}

	public String getCellName() {
		return prodData.cellName;
	}

	public String getNodeName() {
		return prodData.nodeName;
	}

	public String getServerName() {
		return prodData.serverName;
	}

	public String getInitScriptName() {
		return prodData.initScriptName;
	}

	public String getInstallPath() {
		return prodData.getInstallPath();
	}

	public String getPluginInstallPath() {
		return prodData.getPluginInstallPath();
	}

	public String getusername() {
		return prodData.username;
	}

	public Map getPorts() {
		return prodData.ports;
	}

	public String getPassword() {
		return prodData.password;
	}

	/*
	 * ----------- WEBSPHERE -----------
	 * 
	 * This object is used by multiple components. Some information A) Can be shared B) Can be isolated
	 */

	public static class WASStaticData {

		protected String installPath = null;

		protected String pluginInstallPath = null;

		public String getInstallPath() {
			return installPath;
		}

		protected void setInstallPath(String installPath) {
			this.installPath = installPath;
		}

		public String getPluginInstallPath() {
			return pluginInstallPath;
		}

		protected void setPluginInstallPath(String iNSTALL_PLUGINS_PATH) {
			this.pluginInstallPath = iNSTALL_PLUGINS_PATH;
		}
	}

	/**
	 * This is an inner class and needs an enclosing WASInstanceInfo, so it is created with
	 * this.new.
	 */
	public class WASInstanceData extends WASStaticData {


		private String profileName;

		private String profilePath;

		private String cellName;

		private String nodeName;

		private String serverName;

		private String initScriptName;

		private String installLocation;

		private String username = "adminsys";

		private String password = "<DEFAULT_PASSWORD>";

		/**
		 * Ports are filled only through setPorts and never appear in the stringToOutput text.
		 */
		private Map ports; // object data

		private String inventoryKey; // object data

		private String productID; // object data

		private String componentID;

		private String containerID;

		/**
		 * This array sets which fields stringToOutput prints and in what order.
		 */
		public String[] fields = { "installPath",
				"profileName",
				"profilePath",
				"cellName",
				"nodeName",
				"serverName",
				"initScriptName",
				"username",
				"password"
		};

		/**
		 * This map holds only what the constructor and the setters of this class put in. A field
		 * missing from it prints as "null".
		 */
		private HashMap<String, String> values = new HashMap<String, String>();


		/**
		 * @param productID
		 * @param componentID
		 */
		WASInstanceData(String productID, String componentID) {
			super();
			this.componentID = componentID;
			this.productID = productID;
			ports = new HashMap();
			// The defaults are put in the map up front, so stringToOutput prints them even when no
			// setter was called.
			if (username != null) {
				values.put("username", username);
			}
			if (password != null) {
				values.put("password", password);
			}

		}

		/**
		 * @return the inventoryKey
		 */
		public String getInventoryKey() {
			return inventoryKey;
		}

		/**
		 * @return the productID
		 */
		public String getProductID() {
			return productID;
		}

		/**
		 * @param productID the productID to set
		 */
		public void setProductID(String productID) {
			this.productID = productID;
		}


		/**
		 * @return the installLocation
		 */
		public String getInstallLocation() {
			// This returns the inherited installPath, the same value as getInstallPath.
			return installPath;
		}

		@Override
		protected void setInstallPath(String installPath) {
			super.setInstallPath(installPath);
			values.put("installPath", installPath);
		}

		/**
		 * @return the profileName
		 */
		public String getProfileName() {
			return profileName;
		}

		/**
		 * @param profileName the profileName to set
		 */
		public void setProfileName(String profileName) {
			this.profileName = profileName;
			values.put("profileName", profileName);
		}

		/**
		 * @return the profilePath
		 */
		public String getProfilePath() {
			return profilePath;
		}

		/**
		 * @param profilePath the profilePath to set
		 */
		public void setProfilePath(String profilePath) {
			this.profilePath = profilePath;
			values.put("profilePath", profilePath);
		}

		/**
		 * @return the cellName
		 */
		public String getCellName() {
			return cellName;
		}

		/**
		 * @param cellName the cellName to set
		 */
		public void setCellName(String cellName) {
			this.cellName = cellName;
			values.put("cellName", cellName);
		}

		/**
		 * @return the nodeName
		 */
		public String getNodeName() {
			return nodeName;
		}

		/**
		 * @param nodeName the nodeName to set
		 */
		public void setNodeName(String nodeName) {
			this.nodeName = nodeName;
			values.put("nodeName", nodeName);
		}

		/**
		 * @return the serverName
		 */
		public String getServerName() {
			return serverName;
		}

		/**
		 * @param serverName the serverName to set
		 */
		public void setServerName(String serverName) {
			this.serverName = serverName;
			values.put("serverName", serverName);
		}

		/**
		 * @return the initScriptName
		 */
		public String getInitScriptName() {
			return initScriptName;
		}

		/**
		 * @param initScriptName the initScriptName to set
		 */
		public void setInitScriptName(String initScriptName) {
			this.initScriptName = initScriptName;
			values.put("initScriptName", initScriptName);
		}

		/**
		 * @return the ports
		 */
		public Map getPorts() {
			return ports;
		}

		/**
		 * Adds a port entry.
		 */
		public void setPorts(String key, String value) {
			ports.put(key, value);
		}

		/**
		 * @return the username
		 */
		public String getUsername() {
			return this.username;
		}

		/**
		 * @param username the username to set
		 */
		public void setUsername(String username) {
			this.username = username;
			values.put("username", username);
		}


		/**
		 * @return the password
		 */
		public String getPassword() {
			return this.password;
		}

		/**
		 * @param password the password to set
		 */
		public void setPassword(String password) {
			this.password = password;
			values.put("password", password);
		}

		/**
		 * @return the componentID
		 */
		public String getComponentID() {
			return componentID;
		}

		/**
		 * @param componentID the componentID to set
		 */
		public void setComponentID(String componentID) {
			this.componentID = componentID;
		}

		/**
		 * @return the containerID
		 */
		public String getContainerID() {
			return containerID;
		}

		/**
		 * @param containerID the containerID to set
		 */
		public void setContainerID(String containerID) {
			this.containerID = containerID;
		}

		/**
		 * @param inventoryKey the inventoryKey to set
		 */
		public void setInventoryKey(String inventoryKey) {
			this.inventoryKey = inventoryKey;
		}


		/**
		 * Formats the field values as "componentID.field=value" lines.
		 */
		public String stringToOutput() {
			ArrayList list = new ArrayList();
			// For example, component ID "was1" with cell name "c1" gives the line
			// "was1.cellName=c1\n".
			String fieldid = this.componentID + ".";


			for (int i = 0; i < fields.length; i++) {
				list.add(fieldid + fields[i] + "=" + values.get(fields[i]) + "\n");
			}

			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				buffer.append((String) list.get(i));
			}
			return buffer.toString();
		}

	}


}
