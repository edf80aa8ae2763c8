package com.ibm.bbp.framework.util;

import com.ibm.bbp.bcrepository.ApplicationComponent;
import com.ibm.bbp.bcrepository.CustomApplicationContainer;
import com.ibm.bbp.bcrepository.Product;
import com.ibm.bbp.bcrepository.ServerApplication;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * <p/> This class can be used by other packages to store or retrieve information about the product installations on the server.
 */
public class CustomInstanceInfo extends AbstractProductInstanceInfo {
	// Used for tracing and logging
	private static String CLAS = CustomInstanceInfo.class.getCanonicalName();
	private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.util.CustomInstanceInfo");

	// Local variable to store the product instance data
	private CustomInstanceData prodData = null;
	private CustomApplicationContainer container = null;
	
	// Variables used to track which product and component is registered
	private String _productId = null;
	private String _componentId = null;

	/**
	 * Constructor. If a container already exists for this product and component, it is looked up, and the instance data is loaded
	 * into the corresponding class attributes.
	 * 
	 * @param productId
	 * @param componentId
	 */
	public CustomInstanceInfo(String productId, String componentId) {

		_productId = productId;
		_componentId = componentId; 
		
		// If any lookup here throws, loadInstanceInfo is skipped and prodData holds only the two
		// identifiers until create or a retrieve method sets it.
		try {
			Product prodContainer = Product.findProduct(productId);
			if (prodContainer != null) {
				ServerApplication sa = prodContainer.getServerApplication();
				if (sa != null) {
					ApplicationComponent ac = sa.getComponent(componentId);
					if(ac != null) {
						// A container of another type makes this cast throw ClassCastException,
						// which the BBPException handler below does not catch.
						container = (CustomApplicationContainer) ac.getContainer();
					}					
				}
			}
			loadInstanceInfo(productId, componentId);
		}
		catch (BBPException e) {
			logger.severe("Caught exception, e=" + e, CLAS, "constructor");
			prodData = new CustomInstanceData(productId, componentId);
		}
	}

	/**
	 * This method is used for creating a new product ID and saving it. Note that if there is already an entry in the persistent storage
	 * for this productId, then the method will return false and no changes will be done in the persistent storage.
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

			// Otherwise create a new instance and save it
			prodData = new CustomInstanceData(productId, componentId);

			// prodData was just replaced by empty data, so an install location loaded earlier is
			// dropped. If the product or its server application is missing, nothing is bound and
			// true is still returned.
			Product prodContainer = Product.findProduct(productId);
			if (prodContainer != null) {
				ServerApplication sa = prodContainer.getServerApplication();
				if (sa != null) {
					container = CustomApplicationContainer.createAndBind(sa.getComponent(componentId), componentId);
					container.commitChanges();
				}
			}
		}
		catch (Exception e) {
			// Any exception, including runtime ones, makes create return false.
			logger.severe("Caught exception, e=" + e, CLAS, "create");
			return false;
		}
		return true;
	}

	/**
	 * Part of the deprecated interface. Builds a new instance data object with the given install location; nothing is stored.
	 * 
	 * @param productId
	 *            The product id
	 * @param componentId
	 *            The component id
	 * @param locationString
	 *            The install location
	 * @throws com.ibm.bbp.util.exception.BBPException
	 */
	@Deprecated
	public void create(String productId, String componentId, String locationString) throws BBPException {
		try {
			// The data object is local and discarded, so neither prodData nor the repository
			// changes.
			CustomInstanceData data = new CustomInstanceData(productId, componentId);
			data.setInstallLocation(locationString);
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
	public CustomInstanceData retrieveAllInstanceData(String productId, String componentId) throws BBPException {
		// This replaces prodData, so later getters on this object reflect these ids rather than
		// the constructor's.
		loadInstanceInfo(productId, componentId);
		return prodData;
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
	 * Load the prodData from the repository. Note that this method does not commit anything back onto the repository.
	 * 
	 * @param productId
	 */
	private void loadInstanceInfo(String productId, String componentId) throws BBPException {
		// Data is built in a fresh object and assigned to prodData last, so objects returned by
		// earlier calls are not updated.
		CustomInstanceData data = new CustomInstanceData(productId, componentId);
		loadInstanceInfoFromRepository(productId, componentId, data);
		loadCVInformation(data);
		loadContainerAPIInformation(data);
		prodData = data;
	}

	/**
	 * Helper method to load the install location of the component from the repository.
	 * 
	 * @param productId
	 * @param componentId
	 * @param data
	 */
	private void loadInstanceInfoFromRepository(String productId, String componentId, CustomInstanceData data) {
		try {
			logger.trace("Getting instance info from repository for " + productId + " and comp " + componentId, CLAS, "loadInstanceInfoFromRepository");
			// When the component is missing or the lookup fails, the install location stays null.
			ApplicationComponent component = getComponent(productId, componentId);
			if (component != null) {
				logger.trace("Setting the install location " + component.getInstallPath(), CLAS, "loadInstanceInfoFromRepository");
				data.setInstallLocation(component.getInstallPath());
			}
			logger.trace("Component value returned is null.", CLAS, "loadInstanceInfoFromRepository");
		}
		catch (Exception e) {
			logger.severe("Caught exception, e=" + e, CLAS, "loadInstanceInfoFromRepository", e);
		}
	}

	/**
	 * Helper method for loading information from the Configuration View CV. Nothing to load for custom instances.
	 * 
	 * @param data
	 */
	private void loadCVInformation(CustomInstanceData data) {
	}

	/**
	 * Helper method for loading information from the container APIs. Nothing to load for custom instances.
	 * 
	 * @param data
	 */
	private void loadContainerAPIInformation(CustomInstanceData data) {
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
		// A lookup failure is logged and read as "no container", so create and commitChanges may
		// go on to bind one.
		boolean retVal = false;
		try {
			Product prodContainer = Product.findProduct(productId);
			if (prodContainer != null) {
				ServerApplication sa = prodContainer.getServerApplication();
				if (sa != null) {
					ApplicationComponent ac = sa.getComponent(componentId);
					if(ac != null) {
						CustomApplicationContainer container = (CustomApplicationContainer) ac.getContainer();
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
			// A container already held only gets its pending changes committed. Without one, a
			// container is created and bound only when none exists yet. If one was bound elsewhere
			// after this object was built, nothing happens.
			if(container != null) {
				container.commitChanges();
			} else if(container == null && !doesExist(_productId, _componentId)) {
				Product prodContainer = Product.findProduct(_productId);
				if (prodContainer != null) {
					ServerApplication sa = prodContainer.getServerApplication();
					if (sa != null) {
						// The container is kept, so later calls take the first branch instead of
						// binding again.
						container = CustomApplicationContainer.createAndBind(sa.getComponent(_componentId), _componentId);
						container.commitChanges();
					}
				}
			}
		}
		catch(BBPException e){
			logger.severe("Caught exception, e=" + e, CLAS, "commitChanges");
		}
	}
	
	/**
	 * Does nothing.
	 * 
	 * @param key
	 * @param port
	 */
	public void setPorts(String key, String port) {
	}

	/**
	 * Sets the install path of the component in the repository and in the instance data.
	 * 
	 * @param locationString
	 */
	public void setInstallLocation(String locationString) {
		ApplicationComponent ac = null;
		Product prodContainer = null;
		ServerApplication sa = null;
		try {
			prodContainer = Product.findProduct(_productId);
			if (prodContainer != null) {
				sa = prodContainer.getServerApplication();
				if (sa != null) {
					ac = sa.getComponent(_componentId);
				}
			}

			// The repository and prodData change only when the component is found; otherwise the
			// call has no effect. The lookup uses the ids given to the constructor.
			if (ac != null) {
				ac.setInstallPath(locationString);
				// The path is persisted by committing the product, not the container.
				prodContainer.commitChanges();
				prodData.setInstallLocation(locationString);
			}
		}
		catch (BBPException e) {
			logger.severe("Caught exception, e=" + e, CLAS, "setInstallLocation");
		}
		return;
	}

	public String getInstallLocation() {
		return prodData.getInstallLocation();
	}
	
	/**
	 * This returns the map held by prodData itself, so changes made by the caller show in later
	 * calls.
	 */
	public Map getPorts() {
		return prodData.getPorts();
	}

	/**
	 * This class will be used to store all information about the particular product ID installation. The constructor in this class is
	 * declared as package so that only the containing class can access the constructor. Note: no error checking done here.
	 */
	public class CustomInstanceData {
		private String installLocation;
		private Map ports;
		private String inventoryKey;
	        private String productID;
	        private String componentID;
	        /**
	         * These are the names stringToOutput reads from values, in output order.
	         */
	        public String[] fields = {"installLocation"};
	        /**
	         * This mirrors the fields named in fields for stringToOutput, so setters must update
	         * both it and the matching field.
	         */
	        private HashMap<String,String> values = new HashMap<String,String>();

		/**
		 * Only allow this method to be called by the containing class.
		 * 
		 * @param productID
		 * @param componentID
		 */
		CustomInstanceData(String productID, String componentID) {
		        this.componentID = componentID;
		        this.productID = productID;
		        // Starts empty. setPorts adds entries by key, and a repeated key replaces the
		        // earlier value.
		        this.ports = new HashMap();
		}

		/**
		 * @return the inventoryKey
		 */
		public String getInventoryKey() {
			return inventoryKey;
		}
		
		public String getProductID(){
		    return productID;
		}
		public void setProductID(String productID){
		    this.productID = productID;
		}
		public String getComponentID(){
		    return componentID;
		}
		 
		public String getInstallLocation() {
			return installLocation;
		}

		public void setInstallLocation(String installLocation) {
			this.installLocation = installLocation;
			this.values.put("installLocation", installLocation);
		}
		
		public Map getPorts() {
			return ports;
		}

		public void setPorts(String key, String value) {
			this.ports.put(key, value);
		}
		
		/**
		 * 
		 * @return - String: will return all the attributes of this class as a string for easy output.
		 */
		public String stringToOutput()
		{
		    // There is one line per name in fields, prefixed with the component id. For example,
		    // component "web" with location "/opt/app" gives "web.installLocation=/opt/app\n". An
		    // unset value prints as "null".
		    ArrayList<String> list1 = new ArrayList();
		    String prefix = this.componentID + ".";
		    for(int i = 0; i < fields.length; i++) {
		        list1.add(prefix + fields[i] + "=" + this.values.get(fields[i])+"\n");
		    }
		    StringBuffer buffer = new StringBuffer();
		    for(int k =0; k < list1.size(); k++) {
		        buffer.append(list1.get(k));
		    }
		    
		    return buffer.toString();
		}
	}
}
