package com.ibm.bbp.app.info.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's id, hostnames, IP addresses, network, state and component instances. They are read
 * and written as a child object under KEY_OBJECT_NAME.
 */
public class ProductInstance {
	
	/*************************** Enums and Constants *******************************************/
	/**
	 * Enumeration to indicate what type of network the deployed could be on.
	 */
	public enum DeployedNetwork {PRIVATE, PUBLIC, BOTH};
	/**
	 * Constant names of both enums are stored as JSON text. Renaming one stops data that holds the
	 * old name from being read.
	 */
	public enum ProductState {UNDEFINED, REGISTERED, INSTALLED, CONFIGURED, READY, ERROR};
	private static final  String	CLAS 			= 	ProductInstance.class.getCanonicalName();
	/**
	 * Highest data format accepted when reading.
	 */
	public static final Integer	JSON_DATA_VERSION = 1;		
	//JSON specific 		
	public static final String	KEY_OBJECT_NAME 			= 	"comIbmBbpProductInstance";		
	public static final String	KEY_VERSION					=	"dataFormat";				
	public static final String	KEY_PRODUCT_ID				=	"productId";		
	public static final String	KEY_APP_SPECIFIC_HOSTNAME 	= 	"appSpecificHostname";		
	public static final String	KEY_DEPLOYED_NETWORKS		=	"deployedNetworks";				
    public static final String	KEY_PRODUCT_STATE			=	"productState";
    public static final String	KEY_MAIN_IP_ADDRESS			=	"mainIPAddress";
    public static final String	KEY_SECONDARY_IP_ADDRESS	=	"secondaryIPAddress";
    public static final String	KEY_MAIN_SHORT_HOSTNAME		=	"mainShortHostName";
    public static final String	KEY_SECONDARY_SHORT_HOSTNAME =	"secondaryShortHostName";
    public static final String	KEY_FULLY_QUALIFIED_MAIN_HOSTNAME = "fqMainHostname";
    public static final String	KEY_FULLY_QUALIFIED_SECONDARY_HOSTNAME = "fqSecondaryHostname";
	public static final String	KEY_COMPONENT_LIST			=	"componentList";				
	
	/*************************** Variables *******************************************/
	private   String					toolkitUUId;
	private   String					appSpecificHostName;
    private   String					mainShortHostName;
    private   String					secondaryShortHostName;
    private   String					fullyQualifiedMainHostName;
    private   String					fullyQualifiedSecondaryHostName;
    private   String					mainIPAddress;
    private   String					secondaryIPAddress;
    private   DeployedNetwork			deployedNetwork;
    private   ProductState				productState;
	private   ArrayList<ComponentInstance>	components;
	private Integer constructedVersion = null;
	
	/**
	 * Constructor
	 */
	public ProductInstance() {
	}
	
	/**
	 * This constructor takes in a JSONObject containing a product instance object and
	 * recreates the product instance described in the JSON representation
	 * @param obj
	 * @throws JSONException
	 * @throws BBPDataFormatException
	 */
	public ProductInstance(JSONObject obj) throws JSONException, BBPDataFormatException {
		this();
		
		// Created before parsing, so components is non-null after this constructor even with no
		// component list in the JSON.
		components = new ArrayList<ComponentInstance>();
		// Create array variables that can be used to iterate through sub objects
		JSONArray componentInstancesJSONArray = null;
		JSONObject jsonData = null;
		// getJSONObject throws JSONException if the wrapping child is missing or is not an object.
		jsonData = obj.getJSONObject(KEY_OBJECT_NAME);

		//check version
		this.constructedVersion = jsonData.optInt(KEY_VERSION);
		// optInt gives 0 for a missing or non-numeric dataFormat, and the boxed value is never
		// null. So only versions above JSON_DATA_VERSION are rejected.
		if ( (this.constructedVersion == null) || (this.constructedVersion > JSON_DATA_VERSION) ) {
			//These lines build a BBPMessage object that can be used for translation
			Object[] parms = new Object[3];
			parms[0] = (this.constructedVersion == null) ? "null" : this.constructedVersion; //version of data
			parms[1] = CLAS; //java implementation class (fully qualified)
			parms[2] = JSON_DATA_VERSION; //expected version
			BBPMessage msg = new BBPMessage("BBP45423", null, parms);
			throw new BBPDataFormatException(msg);
		}

		// Get the required members
		this.toolkitUUId = jsonData.optString(KEY_PRODUCT_ID);	
		this.appSpecificHostName = jsonData.optString(KEY_APP_SPECIFIC_HOSTNAME);
		// valueOf is case-sensitive and throws IllegalArgumentException for "". So
		// deployedNetworks and productState must be present and spelled exactly as a constant:
		// "PUBLIC" works, "public" throws.
		this.deployedNetwork = DeployedNetwork.valueOf(jsonData.optString(KEY_DEPLOYED_NETWORKS));
		this.productState = ProductState.valueOf(jsonData.optString(KEY_PRODUCT_STATE));
		// Missing addresses and hostnames read as "", not null.
		this.mainIPAddress = jsonData.optString(KEY_MAIN_IP_ADDRESS);
		this.secondaryIPAddress = jsonData.optString(KEY_SECONDARY_IP_ADDRESS);
		this.mainShortHostName = jsonData.optString(KEY_MAIN_SHORT_HOSTNAME);
		this.secondaryShortHostName = jsonData.optString(KEY_SECONDARY_SHORT_HOSTNAME);
		this.fullyQualifiedMainHostName = jsonData.optString(KEY_FULLY_QUALIFIED_MAIN_HOSTNAME);
		this.fullyQualifiedSecondaryHostName = jsonData.optString(KEY_FULLY_QUALIFIED_SECONDARY_HOSTNAME);

		// Get the optional members
		// Retrieve componentList (array of objects) and iterate through them 
		componentInstancesJSONArray = jsonData.optJSONArray(KEY_COMPONENT_LIST ); // Component List is an array with multiple ComponentInstances 
		// A missing or non-array component list leaves components empty.
		if ( componentInstancesJSONArray != null ) {
			for (int i = 0; i < componentInstancesJSONArray.length(); i++) {
				this.components.add(new ComponentInstance(componentInstancesJSONArray.optJSONObject(i)));
			}
		}
	}		
	
	/** 
	 * Creates a JSONObject containing a JSONObject consisting of the 
	 * details of the product instance 
	 * @return
	 */
	public JSONObject toJSON() {
		
		JSONObject jsonTop 	= new JSONObject();
		JSONObject jsonData = new JSONObject();
		
		try {		
			// No dataFormat is written here. The reader treats a missing one as 0, which it
			// accepts.
			jsonTop.put(KEY_OBJECT_NAME,jsonData);						
			jsonData.put(KEY_PRODUCT_ID,this.toolkitUUId);
			jsonData.put(KEY_APP_SPECIFIC_HOSTNAME,this.appSpecificHostName);		
			// deployedNetwork and productState must be set first. A null one throws here, and the
			// method then returns null.
			jsonData.put(KEY_DEPLOYED_NETWORKS,this.deployedNetwork.toString());				
			jsonData.put(KEY_PRODUCT_STATE,this.productState.toString());		
			// A null string field leaves its key out, because JSONObject.put removes a key given
			// null. Reading it back gives "".
			jsonData.put(KEY_MAIN_IP_ADDRESS,this.mainIPAddress);				
			jsonData.put(KEY_SECONDARY_IP_ADDRESS,this.secondaryIPAddress);
			jsonData.put(KEY_MAIN_SHORT_HOSTNAME,this.mainShortHostName);
			jsonData.put(KEY_SECONDARY_SHORT_HOSTNAME,this.secondaryShortHostName);				
			jsonData.put(KEY_FULLY_QUALIFIED_MAIN_HOSTNAME,this.fullyQualifiedMainHostName);
			jsonData.put(KEY_FULLY_QUALIFIED_SECONDARY_HOSTNAME,this.fullyQualifiedSecondaryHostName);				
			if (this.components != null) {
				for (ComponentInstance component : this.components) {
					jsonData.append(KEY_COMPONENT_LIST,component.toJSON());
				} 
			}
		} catch ( Exception  e ) {
			System.out.println("exception in AppInfo toJSON()");
			// Callers get null rather than a partly filled object if any put fails.
			jsonTop = null;
		}					
		return jsonTop;
	}

	//==============================================================================
	//==============================================================================	
	//				Accessor methods
	//==============================================================================
	//==============================================================================

	/**
	 * Retrieve the application specific hostname allocate to this product instance
	 * @return String containing the hostname within the application context
	 */
	public String getAppSpecificHostName() {
		return appSpecificHostName;
	}


	/**
	 * Set the application specific hostname for the product instance
	 * @param appSpecificHostName
	 */
	public void setAppSpecificHostName(String appSpecificHostName) {
		this.appSpecificHostName = appSpecificHostName;
	}


	/**
	 * Returns the list itself, not a copy. It is null after the no-arg constructor until a list is
	 * set or a component is added.
	 */
	public ArrayList<ComponentInstance> getComponents() {
		return components;
	}

	/**
	 * set the list of the subcomponent instances which are part of this product
	 * @param components
	 */
	public void setComponents(ArrayList<ComponentInstance> components) {
		this.components = components;
	}
	
	/**
	 * add to the current list the component instance that is provided
	 * @param component
	 */
	public void addComponents(ComponentInstance component) {
		// The list is created on the first add, so this works after the no-arg constructor.
		if (this.components == null) {
			this.components = new ArrayList<ComponentInstance>();
			this.components.add(component);
		} else {
			this.components.add(component);
		}
	}




	
	public DeployedNetwork getDeployedNetwork() {
		return deployedNetwork;
	}



	public void setDeployedNetwork(DeployedNetwork deployedNetwork) {
		this.deployedNetwork = deployedNetwork;
	}



	public ProductState getProductState() {
		return productState;
	}



	public void setProductState(ProductState productState) {
		this.productState = productState;
	}


	/**
	 * Written under the key "productId", and the value the InstanceInfo lookups compare against.
	 */
	public String getToolkitUUId() {
		return toolkitUUId;
	}


	public void setToolkitUUId(String toolkitUUId) {
		this.toolkitUUId = toolkitUUId;
	}



	public String getMainIPAddress() {
		return mainIPAddress;
	}



	public void setMainIPAddress(String mainIPAddress) {
		this.mainIPAddress = mainIPAddress;
	}



	public String getSecondaryIPAddress() {
		return secondaryIPAddress;
	}



	public void setSecondaryIPAddress(String secondaryIPAddress) {
		this.secondaryIPAddress = secondaryIPAddress;
	}


	public String getMainShortHostName() {
		return mainShortHostName;
	}


	public void setMainShortHostName(String mainShortHostName) {
		this.mainShortHostName = mainShortHostName;
	}



	public String getSecondaryShortHostName() {
		return secondaryShortHostName;
	}



	public void setSecondaryShortHostName(String secondaryShortHostName) {
		this.secondaryShortHostName = secondaryShortHostName;
	}



	public String getFullyQualifiedMainHostName() {
		return fullyQualifiedMainHostName;
	}



	public void setFullyQualifiedMainHostName(String fullyQualifiedMainHostName) {
		this.fullyQualifiedMainHostName = fullyQualifiedMainHostName;
	}



	public String getFullyQualifiedSecondaryHostName() {
		return fullyQualifiedSecondaryHostName;
	}



	public void setFullyQualifiedSecondaryHostName(String fullyQualifiedSecondaryHostName) {
		this.fullyQualifiedSecondaryHostName = fullyQualifiedSecondaryHostName;
	}
	
}
