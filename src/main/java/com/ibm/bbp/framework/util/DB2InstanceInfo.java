package com.ibm.bbp.framework.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CommandCall;
import com.ibm.bbp.bcrepository.ApplicationComponent;
import com.ibm.bbp.bcrepository.DB2ApplicationContainer;
import com.ibm.bbp.bcrepository.Product;
import com.ibm.bbp.bcrepository.ServerApplication;
import com.ibm.bbp.coreutil.server.ibmi.SafAS400ConnectionPool;
import com.ibm.bbp.framework.db2.Db2Container;
import com.ibm.bbp.framework.db2.IbmIDb2Container;
import com.ibm.bbp.security.vault.SecurityVault;
import com.ibm.bbp.security.vault.SystemAdminCreds;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * <p/> This class can be used by other packages to store or retrieve information about the DB2 installations used by a product
 * component on the server. The password is kept in the security vault.
 */
public class DB2InstanceInfo extends AbstractProductInstanceInfo {
	// Used for tracing and logging
	private static String CLAS = DB2InstanceInfo.class.getCanonicalName();
	private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.util.DB2InstanceInfo");

	// Local variable to store the product instance data
	private DB2InstanceData prodData = null;
	private DB2ApplicationContainer container = null;

	// Variables used to track which product and component is registered
	private String _productId = null;
	private String _componentId = null;

	private static final int DB2_INSTANCE_INDEX = 1;
	/**
	 * With "/" as the separator, this is "/home".
	 */
	private static final String DB2_PATH = File.separator + "home";

	/**
	 * Constructor. If a container already exists for this product and component, it is looked up, and the instance data is loaded
	 * into the corresponding class attributes.
	 * 
	 * @param productId
	 * @param componentId
	 */
	public DB2InstanceInfo(String productId, String componentId) {

		this._productId = productId;
		this._componentId = componentId;

		// If any lookup here throws, loadInstanceInfo is skipped and prodData holds only the two
		// identifiers until create or a retrieve method sets it.
		try {
			Product prodContainer = Product.findProduct(productId);
			if (prodContainer != null) {
				ServerApplication sa = prodContainer.getServerApplication();
				if (sa != null) {
					ApplicationComponent ac = sa.getComponent(componentId);
					if (ac != null) {
						// A container of another type makes this cast throw ClassCastException,
						// which the BBPException handler below does not catch.
						container = (DB2ApplicationContainer) ac.getContainer();
					}
				}
			}
			loadInstanceInfo(productId, componentId);
		}
		catch (BBPException e) {
			logger.severe("Caught exception, e=" + e, CLAS, "constructor");
			prodData = new DB2InstanceData(productId, componentId);
		}
	}

	/**
	 * This method is used for creating a new product ID. Note that if there is already an entry in the persistent storage for this
	 * productId, then the method will return false and no changes will be done in the persistent storage. Otherwise only new instance
	 * data is created in memory; it is stored by {@link #commitChanges()} once a database name is set.
	 * 
	 * @param productId
	 *            The product id
	 * @param componentId
	 *            The component id
	 * @return true is the creation of the new product information was successful, false otherwise.
	 */
	@Override
	public boolean create(String productId, String componentId) throws BBPException {
		try {
			// If the product instance info already exists, then return without doing anything
			if (doesExist(productId, componentId)) {
				return false;
			}

			// Otherwise create a new instance
			prodData = new DB2InstanceData(productId, componentId);
			loadStaticInformation(prodData);
		}
		catch (Exception e) {
			logger.severe("Caught exception, e=" + e, CLAS, "create");
			return false;
		}
		// The new data gets the bin path, instance name and port for this operating system.
		return true;
	}

	/**
	 * This method is used for creating a new product ID and saving it. Note that if there is already an entry in the persistent storage
	 * for this productId, then the method will return false and no changes will be done in the persistent storage.
	 * 
	 * @param productId
	 *            The product id
	 * @param componentId
	 * @param databaseName
	 * @return true is the creation of the new product information was successful, false otherwise.
	 * @throws com.ibm.bbp.util.exception.BBPException
	 */
	@Deprecated
	public boolean create(String productId, String componentId, String databaseName) throws BBPException {
		try {
			// If the product instance info already exists, then return without doing anything
			if (doesExist(productId, componentId)) {
				return false;
			}

			// Otherwise create a new instance and save it
			prodData = new DB2InstanceData(productId, componentId);
			// The name is set directly on the data, so the check in setDatabaseName for a name
			// already used by another container does not apply here.
			prodData.setDatabaseName(databaseName);
			Product prodContainer = Product.findProduct(productId);
			if (prodContainer != null) {
				ServerApplication sa = prodContainer.getServerApplication();
				if (sa != null) {
					// If the product or server application is missing, nothing is bound and true
					// is still returned.
					container = DB2ApplicationContainer.createAndBind(sa.getComponent(componentId), componentId, prodData.getDatabaseName());
					container.commitChanges();
				}
			}
		}
		catch (Exception e) {
			logger.severe("Caught exception, e=" + e, CLAS, "create");
			return false;
		}
		return true;
	}

	/**
	 * Part of the deprecated interface. Builds a new instance data object with the given values; nothing is stored.
	 * 
	 * @param productId
	 *            The product id
	 * @param componentId
	 * @param databaseName
	 * @param username
	 * @param password
	 * @throws com.ibm.bbp.util.exception.BBPException
	 */
	@Deprecated
	public void create(String productId, String componentId, String databaseName, String username, String password)
			throws BBPException {
		try {
			// This data is local and discarded; the password goes neither to the vault nor into
			// prodData.
			DB2InstanceData data = new DB2InstanceData(productId, componentId);
			data.setDatabaseName(databaseName);

			if (username != null) {
				data.setUsername(username);
			}
			if (password != null) {
				data.setPassword(password);
			}
		}
		catch (Exception e) {
			logger.severe("Caught exception, e=" + e, CLAS, "create");
		}
	}

	/**
	 * Retrieve all the information stored for the specified product ID. If not information exists for that product ID, then a new set of
	 * attributes will be generated. Note that calling this method will not overwrite exiting information on the persistent store.
	 * 
	 * @param productId
	 * @throws com.ibm.bbp.util.exception.BBPException
	 */
	public DB2InstanceData retrieveAllInstanceData(String productId, String componentId) throws BBPException {
		loadInstanceInfo(productId, componentId);
		return prodData;
	}

	/**
	 * Static method that does not require an instance of this class. This method returns the static DB2 information for this
	 * operating system.
	 * 
	 * @return DB2StaticData
	 */
	public static DB2StaticData retrieveStaticInfo() throws BBPException {
		// This does not touch the vault or the repository; only the operating system values are
		// set.
		DB2StaticData data = new DB2StaticData();
		loadStaticInformation(data);
		return data;
	}

	/**
	 * Loads the instance data without returning it, for callers that only want it initialized so that they can query each portion
	 * later.
	 * 
	 * @param productId
	 * @throws com.ibm.bbp.util.exception.BBPException
	 */
	public void retrieveInstanceInfo(String productId, String componentId) throws BBPException {
		loadInstanceInfo(productId, componentId);
	}

	/**
	 * Load the prodData from the repository, the password from the vault and the static information. Note that this method does not
	 * commit anything back onto the repository.
	 * 
	 * @param productId
	 */
	private void loadInstanceInfo(String productId, String componentId) throws BBPException {
		// The helpers fill a fresh object that replaces prodData at the end. Whatever ids are
		// passed here, the repository values come from the container found by the constructor, and
		// the password key uses the constructor's ids.
		DB2InstanceData data = new DB2InstanceData(productId, componentId);
		loadInstanceInfoFromRepository(productId, componentId, data);
		loadCVInformation(data);
		loadContainerAPIInformation(data);
		prodData = data;
	}

	/**
	 * Helper method to load the attributes from the container in the repository.
	 * 
	 * @param productId
	 * @param componentId
	 * @param data
	 */
	private void loadInstanceInfoFromRepository(String productId, String componentId, DB2InstanceData data) {
		try {
			// Without a container, the database name, instance name and user stay null.
			if (container != null) {
				data.setDatabaseName(container.getDatabaseName());
				data.setInstanceName(container.getInstanceName());
				data.setUsername(container.getDatabaseUser());
			}
		}
		catch (Exception e) {
			logger.severe("Caught exception, e=" + e, CLAS, "loadInstanceInfoFromRepository");
		}
	}

	/**
	 * Helper method for loading the password from the security vault.
	 * 
	 * @param data
	 */
	private void loadCVInformation(DB2InstanceData data) {
		data.setPassword(getPassword());
	}

	/**
	 * Helper method to get the static DB2 information (bin path, instance name, port) for this operating system.
	 * 
	 * @param data
	 */
	private static void loadStaticInformation(DB2StaticData data) {
		String binPath = "";
		String instanceName = "";
		String port = null;
		try {
			// Linux gets a fixed bin path and instance name. IBM i gets only the port, with an
			// empty bin path and instance name. Any other system gets empty strings and a null
			// port. These replace the DB2StaticData defaults.
			if (OSUtils.isLinux()) {
				// For now hardcode to the previously supported values
				binPath = "/opt/ibm/db2/V9.5/bin";
				instanceName = "DB2INST1";
				port = Integer.toString(Db2Container.getDb2Port());
			}
			else if (OSUtils.isIBMi()) {
				port = Integer.toString(IbmIDb2Container.getDb2Port());
			}
		}
		catch (BBPException e) {
			logger.severe("Caught exception, e=" + e, CLAS, "loadStaticInformation");
		}

		// This is reached even after a failure. On Linux the bin path and instance name are
		// already set at that point, and the port stays null.
		data.setBinPath(binPath);
		data.setInstanceName(instanceName);
		data.setPort(port);
	}

	/**
	 * Helper method for loading information from the container APIs. For now this method calls the static functions.
	 * 
	 * @param data
	 */
	private void loadContainerAPIInformation(DB2InstanceData data) {
		// This runs after the repository load, so the instance name read from the container is
		// replaced by the operating system value.
		loadStaticInformation(data);
	}

	/**
	 * Checks whether a container is bound to the specified product and component.
	 * 
	 * @param productId
	 *            The specified product ID.
	 * @param componentId
	 *            The specified component ID.
	 * @return <b>true</b> if a container for the specified product and component already exists, <b>false</b> otherwise.
	 */
	public static boolean doesExist(String productId, String componentId) throws BBPException {
		boolean retVal = false;
		try {
			Product prodContainer = Product.findProduct(productId);
			if (prodContainer != null) {
				ServerApplication sa = prodContainer.getServerApplication();
				if (sa != null) {
					ApplicationComponent ac = sa.getComponent(componentId);
					if (ac != null) {
						DB2ApplicationContainer container = (DB2ApplicationContainer) ac.getContainer();
						retVal = container != null;
					}
				}
			}
		}
		catch (BBPException e) {
			logger.severe("Caught exception, e=" + e, CLAS, "doesExist");
		}
		return retVal;
	}

	/**
	 * Commit the stored or set information for the product ID to the persistent store. If this method is not called, then all the
	 * information passed to this class will not be saved in the persistent store.
	 */
	public void commitChanges() {
		try {
			// An existing container gets the set values and is committed. Otherwise a container is
			// created only when none is bound, a database name is set and the component exists.
			// The password is not part of this, because setPassword writes it to the vault
			// directly.
			if (container != null) {
				updateContainer();
				container.commitChanges();
			}
			else if (container == null && !doesExist(_productId, _componentId) && (prodData.databaseName != null)) {
				Product prodContainer = Product.findProduct(_productId);
				if (prodContainer != null) {
					ServerApplication sa = prodContainer.getServerApplication();
					if (sa != null) {
						ApplicationComponent ac = sa.getComponent(_componentId);
						if (ac != null) {
							container = DB2ApplicationContainer.createAndBind(ac, _componentId, prodData.databaseName);
							// This runs after binding, so the username reaches the new container
							// before the commit.
							updateContainer();
							container.commitChanges();
						}
					}
				}
			}
		}
		catch (BBPException e) {
			logger.severe("Caught exception, e=" + e, CLAS, "commitChanges");
		}
	}

	private void updateContainer() {
		if (container != null) {
			String dbName = prodData.getDatabaseName();
			String username = prodData.getUsername();
			// The password is kept in the vault, not in the container
			String password = prodData.getPassword();

			// Null values leave the container's current values unchanged.
			if (dbName != null) {
				container.setDatabaseName(prodData.getDatabaseName());
			}
			if (username != null) {
				container.setDatabaseUser(username);
			}
		}
		else {
			// This is reached only when called without a container; nothing is updated.
			logger.severe("Container does not exist", CLAS, "updateContainer()");
		}
	}

	/**
	 * To be called by plugin to remove the userid,vaultdata and vault registration
	 */
	public void removeCredentials() {
		String username = null;
		String removeUserCmd = "userdel -rf ";
		// This is the same key that setPassword and getPassword use.
		String vaultId = _productId + _componentId;
		SecurityVault vault = null;
		try {
			username = container != null ? container.getDatabaseUser() : null;
			vault = new SecurityVault();
			// Vault data is removed before the user checks, so it is cleared even when no system
			// user is deleted.
			vault.vaultDeleteDataAppId(vaultId);
			vault.vaultUnregisterAppId(vaultId);
			// For a null or empty username, only the vault entry is removed.
			if (!(username != null && username.length() > 0)) {
				logger.trace("Unable to remove user as a valid user has not been registered: " + username, CLAS,
						"removeCredentials");
				return;
			}
			else {
				// dont let user remove the main auth id
				if (username.equals(SystemAdminCreds.getID())) {
					logger.trace("Trying to remove main admin user is not allowed", CLAS, "removeCredentials");
					return;
				}
			}

			if (OSUtils.isLinux()) {
				CommandRunner commandRunner = new CommandRunner();
				// userdel -r also removes the user's home directory and mail spool, and -f forces
				// removal even if the user is logged in.
				String cmd = removeUserCmd + username;
				int result = commandRunner.runCommand(cmd);
				logger.trace("Executed userdel for user returned " + result, CLAS, "removeCredentials");
				if (result == 0) {
					logger.traceFiner("Removal of user " + username + " was successful", CLAS, "removeCredentials");
					logger.trace("Removed from vault and system --> " + username, CLAS, "removeCredentials");
				}
				else {
					logger.traceFiner("Removal of user " + username + " failed", CLAS, "removeCredentials");
					logger.traceFiner("Removal from vault successful but removal of user from system failed", CLAS,
							"removeCredentials");
				}
			}
			else if (OSUtils.isIBMi()) {
				AS400 as400 = null;
				// OWNOBJOPT(*DLT) deletes the objects the profile owns along with the profile.
				String cmd = "QSYS/DLTUSRPRF USRPRF(" + username + ") OWNOBJOPT(*DLT) ";
				try {
					as400 = SafAS400ConnectionPool.getAS400();
					CommandCall command = new CommandCall(as400);
					boolean result = command.run(cmd);
					if (result) { // If run succeeds
						logger.traceFiner("Removal of user " + username + " was successful", CLAS, "removeCredentials");
						logger.trace("Removed from vault and system --> " + username, CLAS, "removeCredentials");
					}
					else {
						logger.traceFiner("Removal of user " + username + " failed", CLAS, "removeCredentials");
						logger.trace("Removal from vault successful but removal of user from system failed", CLAS,
								"removeCredentials");
					}
				}
				finally {
					// The connection goes back to the pool whether or not the command ran.
					if (as400 != null) {
						SafAS400ConnectionPool.returnAS400(as400);
					}
				}

			}
		}
		catch (Exception e) {
			// Any failure ends the removal with a warning, and steps already done stay done.
			logger.warning("Caught security vault exception, e=" + e, CLAS, "removeCredentials");
		}
	}

	/**
	 * Sets the database name for this instance. The name is ignored if a container is already registered for that database name.
	 * 
	 * @param databaseName
	 *            The database name
	 */
	public void setDatabaseName(String databaseName) {

		try {
			// A name already registered by any container, including this component's own, is
			// ignored without notice. If the lookup fails, the name is not set either.
			if (DB2ApplicationContainer.findByDatabaseName(databaseName) == null) {
				prodData.setDatabaseName(databaseName);
			}
		}
		catch (Exception e) {
			logger.warning("Could not register database name, e=" + e, CLAS, "setDatabaseName");
		}
	}

	/**
	 * Sets the username for use with the database. It is persisted by {@link #commitChanges()}.
	 * 
	 * @param username
	 *            The username for use with the database
	 */
	public void setUsername(String username) {
		prodData.setUsername(username);
	}

	/**
	 * Sets the password for use with the database. The password is stored in the security vault right away and kept in the instance
	 * data in memory.
	 * 
	 * @param password
	 *            The password to be used with the username and database.
	 */
	public void setPassword(String password) {
		try {
			SecurityVault vault = new SecurityVault();
			// Registers the key, then writes the password to slot 1, the slot getPassword reads.
			vault.vaultRegisterAppId(_productId + _componentId);
			vault.vaultDataUpdateString(_productId + _componentId, DB2_INSTANCE_INDEX, password);
		}
		catch (Exception e) {
			logger.warning("Caught security vault exception, e=" + e, CLAS, "setPassword");
		}
		// The password is kept in memory even if the vault write fails.
		prodData.setPassword(password);
	}

	/**
	 * 
	 * @return String: The name of the database set for this instance
	 */
	public String getDatabaseName() {
		return prodData.getDatabaseName();
	}

	public String getBinPath() {
		return prodData.getBinPath();
	}

	public String getInstanceName() {
		return prodData.getInstanceName();
	}

	public String getPort() {
		return prodData.getPort();
	}

	public static String getPath() {
		return DB2_PATH;
	}
	public String getusername() {
		return prodData.getUsername();
	}

	public String getPassword() {
		String password = null;
		try {
			SecurityVault vault = new SecurityVault();
			// The vault is read on every call instead of prodData, and null is returned when the
			// read fails.
			password = vault.vaultDataGetString(_productId + _componentId, DB2_INSTANCE_INDEX);
		}
		catch (Exception e) {
			logger.severe("Caught security vault exception, e=" + e, CLAS, "getPassword");
		}
		return password;
	}

	/**
	 * Static Data Class for including fixed attribute information for DB2 on this machine. Any additional attributes can only be set by
	 * the containing class.
	 */
	public static class DB2StaticData {
		/**
		 * These defaults survive only in data that never passes through loadStaticInformation,
		 * such as the objects made by the deprecated create methods, which then report them on every system.
		 */
		private String binPath = "/opt/ibm/db2/V9.5/bin";
		private String instanceName = "DB2INST1";
		private String port = "50001";

		public String getBinPath() {
			return binPath;
		}

		protected void setBinPath(String binPath) {
			this.binPath = binPath;
		}

		public String getInstanceName() {
			return instanceName;
		}

		protected void setInstanceName(String instanceName) {
			this.instanceName = instanceName;
		}

		public String getPort() {
			return port;
		}

		protected void setPort(String port) {
			this.port = port;
		}
	}

	/**
	 * This inner class will be used to store all information about the particular product ID installation. The constructor in this
	 * class is declared as package so that only the containing class can access the constructor.
	 * 
	 */
	public class DB2InstanceData extends DB2StaticData {
		private String databaseName;
		private String username;
		private String password;
		// ports are not used for now
		private ArrayList<String> ports;
		private String productID;
		private String componentID;
		private String containerID;

		private String[] fields = { "databaseName", "username", "password" };
		/**
		 * This mirrors fields for stringToOutput, and each setter updates both.
		 */
		private HashMap<String, String> values = new HashMap<String, String>();

		/**
		 * Only allow this method to be called by the containing class.
		 * 
		 * @param productID
		 * @param componentID
		 */
		DB2InstanceData(String productID, String componentID) {
			super();
			this.componentID = componentID;
			this.productID = productID;
		}
                public String getProductID(){
			    return productID;
		}
		private void setProductID(String productID){
			    this.productID = productID;
		}

		public String getDatabaseName() {
			return databaseName;
		}

		/**
		 * These setters are private, but the outer class calls them; Java lets an enclosing class
		 * reach private members of its nested classes.
		 */
		private void setDatabaseName(String databaseName) {
			this.databaseName = databaseName;
			this.values.put("databaseName", databaseName);
		}

		public String getUsername() {
			return username;
		}

		private void setUsername(String username) {
			this.username = username;
			this.values.put("username", username);
		}

		public String getPassword() {
			return password;
		}

		private void setPassword(String password) {
			this.password = password;
			this.values.put("password", password);
		}

		public String getComponentID() {
			return componentID;
		}

		private void setComponentID(String componentID) {
			this.componentID = componentID;
		}

		public String getContainerID() {
			return containerID;
		}

		private void setContainerID(String containerID) {
			this.containerID = containerID;
		}

		/**
		 * 
		 * @return - String: will return all the attributes of this class as a string for easy output.
		 */
		public String stringToOutput() {
			// There is one line per name in fields, prefixed with the component id. For example,
			// component "db" with database "SALES" starts with "db.databaseName=SALES\n". Unset
			// values print as "null".
			ArrayList<String> list1 = new ArrayList();
			String prefix = this.componentID + ".";
			for (int i = 0; i < fields.length; i++) {
				list1.add(prefix + fields[i] + "=" + this.values.get(fields[i]) + "\n");
			}
			StringBuffer buffer = new StringBuffer();
			for (int k = 0; k < list1.size(); k++) {
				buffer.append(list1.get(k));
			}

			return buffer.toString();
		}
	}
}
