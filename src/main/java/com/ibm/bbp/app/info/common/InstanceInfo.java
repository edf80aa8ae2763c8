package com.ibm.bbp.app.info.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the product instances plus the mail and LDAP server names. It reads and writes them as a
 * child object under KEY_OBJECT_NAME.
 */
public class InstanceInfo {
	
	/*************************** Constants *******************************************/
	private static final  String	CLAS 			= 	InstanceInfo.class.getCanonicalName();
	public static final Integer	JSON_DATA_VERSION = 1;		
	//JSON specific 		
	public static final String	KEY_OBJECT_NAME 		= 	"comIbmBbpProductInstance";		
	public static final String	KEY_VERSION				=	"dataFormat";				
	public static final String	KEY_PRODUCT_INSTANCE_LIST = "productList";				
	public static final String	KEY_MAIL_SERVER_NAME	=	"mailServerName";				
	public static final String	KEY_LDAP_SERVER_NAME	=	"ldapServerName";
	/*************************** Variables *******************************************/
	private ArrayList<ProductInstance> prodList;
	private String mailServerName;
	private String ldapServerName;
	private Integer constructedVersion = null;
	
	/**
	 * Constructor
	 */
	public InstanceInfo() {
	}	
	
	/**
	 * This constructor takes in a containing JSONObject containing a child InstanceInfo object and
	 * recreates the InstanceInfo described in the JSON representation
	 * @param obj
	 * @throws JSONException
	 * @throws BBPDataFormatException
	 */
	public InstanceInfo(JSONObject obj) throws JSONException, BBPDataFormatException {
		this();
		
		// The list is created before parsing, so it is non-null after this constructor even when
		// the JSON has no product list.
		prodList = new ArrayList<ProductInstance>();
		// Create array variables that can be used to iterate through sub objects
		JSONArray productInstancesJSONArray = null;
		JSONObject jsonData = null;
		jsonData = obj.getJSONObject(KEY_OBJECT_NAME);
		
		//check version
		this.constructedVersion = jsonData.optInt(KEY_VERSION);
		// optInt gives 0 for a missing or non-numeric dataFormat, and the boxed value is never
		// null. So only versions above JSON_DATA_VERSION raise BBPDataFormatException.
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
		// Retrieve productList (array of objects) and iterate through them 
		productInstancesJSONArray = jsonData.optJSONArray(KEY_PRODUCT_INSTANCE_LIST ); //Product Instance List is an array with multiple ProductInstances 
		// If the key is missing, or its value is not an array, prodList stays empty.
		if ( productInstancesJSONArray != null ) {
			for (int i = 0; i < productInstancesJSONArray.length(); i++) {
				// Each element must wrap its fields under ProductInstance's KEY_OBJECT_NAME, the
				// form ProductInstance.toJSON writes. One element that fails to parse throws and
				// aborts the whole read.
				this.prodList.add(new ProductInstance(productInstancesJSONArray.optJSONObject(i)));
			}
		}
		// Get the optional members
		this.mailServerName		= jsonData.optString(KEY_MAIL_SERVER_NAME);
		this.ldapServerName		= jsonData.optString(KEY_LDAP_SERVER_NAME);
	}
	
	/** 
	 * Creates a JSONObject containing a JSONObject consisting of the 
	 * InstanceInfo 
	 * @return
	 */
	public JSONObject toJSON() {
		
		JSONObject jsonTop 	= new JSONObject();
		JSONObject jsonData = new JSONObject();
		
		try {		
			// No dataFormat is written here. The reader treats a missing one as 0, which it
			// accepts.
			jsonTop.put(KEY_OBJECT_NAME,jsonData);						
			jsonData.put(KEY_MAIL_SERVER_NAME,this.mailServerName);
			jsonData.put(KEY_LDAP_SERVER_NAME,this.ldapServerName);
			if (this.prodList != null) {
				for (ProductInstance prod : this.prodList) {
					jsonData.append(KEY_PRODUCT_INSTANCE_LIST,prod.toJSON());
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
	 * search the list of Product Instances for an Instance which has the toolkit UUID 
	 * @param productId -  filter to identify the product instance requested
	 * @return the product instance that matches, or null if not found
	 */
	
	public ProductInstance getProductInstance(String productId) {
		
		// The first product whose id equals productId wins. Every product in the list needs a
		// non-null id, or this throws NullPointerException.
		if (this.prodList != null) {
			for (ProductInstance prod : this.prodList) {
				if (prod.getToolkitUUId().equals(productId)) {
					return prod;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null both when no product matches and when the matching product has no hostname.
	 */
	public String getAppSpecificHostName(String productId) {
		ProductInstance prod = getProductInstance(productId);
		if (prod != null) {
			return prod.getAppSpecificHostName();
		}
	    return null;
	}
	
	/**
	 * search the list of Product Instances for an Instance which has the toolkit UUID and the 
	 * Component instance for that product which has the Component Id requested
	 * return the state of the Component instance which meets the filter
	 * @param productId 
	 * @param componentId
	 * @return Componment State or null of it does not exist
	 */
	public ComponentInstance.ComponentState getComponentState(String productId, String componentId) {
		ComponentInstance.ComponentState state = null;
		ProductInstance prod = getProductInstance(productId);
		if (prod != null) {
			ArrayList<ComponentInstance> comps = prod.getComponents();
			// There is no break, so if several components share componentId, the last one's state
			// is returned. The matching product's component list must be non-null.
			for (ComponentInstance comp: comps) {
				if (comp.getComponentId().equals(componentId)) {
					state = comp.getComponentState();
				}
			}
		} 
		return state;
	}
	
	/**
	 * Return the deployment configuration of the requested product
	 * @param productId
	 * @return
	 */
	public ProductInstance.DeployedNetwork getDeployedNetwork(String productId) {
	  // The same first-match lookup as getProductInstance, with the same non-null id rule.
	  if (prodList != null) {	
		 for (ProductInstance prod: prodList) {
			 if (prod.getToolkitUUId().equals(productId)) {
				 return prod.getDeployedNetwork();
			 }
		 }
	  } 
	  return null;
	}
	
	/**
	 * retrieve the state of the requested product
	 * @param productId
	 * @return
	 */
	public ProductInstance.ProductState getProductState(String productId) {
	  if (prodList != null) {	
		 for (ProductInstance prod: prodList) {
			 if (prod.getToolkitUUId().equals(productId)) {
				 return prod.getProductState();
			 }
		 }
	  } 
	  return null;
	}

	
	public String getLdapServerName() {
		return ldapServerName;
	}

	public void setLdapServerName(String ldapServerName) {
		this.ldapServerName = ldapServerName;
	}


	public String getMailServerName() {
		return mailServerName;
	}

	public void setMailServerName(String mailServerName) {
		this.mailServerName = mailServerName;
	}

	public ArrayList<ProductInstance> getProdList() {
		// Returns the list itself, not a copy. It is null for objects made with the no-arg
		// constructor until a list is set or a product is added.
		return prodList;
	}

	public void setProdList(ArrayList<ProductInstance> prodList) {
		this.prodList = prodList;
	}
	
	/**
	 * add a product instance to the current list
	 */
	public void addProductInstance(ProductInstance prod) {
		// The list is created on the first add, so this works after the no-arg constructor.
		if (this.prodList == null) {
			this.prodList = new ArrayList<ProductInstance>();
			this.prodList.add(prod);
		} else {
			this.prodList.add(prod);
		}
	}

}
