/*
 * Static helpers that look up products in the repository by id and read or change their server
 * application and its components: network, install and component states, VRLIs and interim VRLIs,
 * application variables, VRM, names, ports and system admin credentials. Most lookups go through
 * the private getServerApp, which resolves a Product by id and returns its ServerApplication or
 * null. A missing product, server application or component becomes a null, false, -1, zero or
 * empty result rather than an exception. Writers change the component or product, then call
 * commitChanges on the product (or on the server application's parent) to persist it. Repository
 * exceptions are logged as warnings and swallowed, except in getProductsByCategory, which throws
 * them.
 */
package com.ibm.bbp.framework.util;

import com.ibm.bbp.bcrepository.AbstractApplicationContainer;
import com.ibm.bbp.bcrepository.ApplicationComponent;
import com.ibm.bbp.bcrepository.ApplicationComponent.ComponentState;
import com.ibm.bbp.bcrepository.ApplicationComponent.ComponentType;
import com.ibm.bbp.bcrepository.Product;
import com.ibm.bbp.bcrepository.ServerAppPort;
import com.ibm.bbp.bcrepository.ServerApplication;
import com.ibm.bbp.bcrepository.ServerApplication.InstallState;
import com.ibm.bbp.bcrepository.ServiceApplicationContainer;
import com.ibm.bbp.framework.common.repository.ApplicationVariable;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class provides utilities to the CLUs such as retrieving and storing information from the repository.
 */
public class ProductUtilities {
	/**
	 * Passed as the class argument to every logger call below, next to the method name.
	 */
	private static String CLAS = ProductUtilities.class.getCanonicalName() ;
	private static BBPLogger logger = BBPLoggerFactory.getLogger(CLAS) ;
	
	/** The location of the import directory */
	public static final String IMPORT_DIR = OSUtils.getPath(OSUtils.OSPath.IBMB_IMPORT_DIR);
	
	/** The location of the application directory */
	public static final String APP_DIR = OSUtils.getPath(OSUtils.OSPath.IBMB_APPLICATIONS_DIR);
	
	/**
	 * Input to setComponentState: Success becomes ComponentState.INSTALLED and Failure becomes
	 * ComponentState.FAILED.
	 */
	public enum StatusType{
		Success,
		Failure,
	}
	
	/**
	 * getProductsByCategory compares its category case-insensitively against the name of the only
	 * constant, VOIP.
	 */
	public enum ProductType{
		VOIP,
	}
	
	/**
	 * Maps container product ids to component types; productsUsingContainer reads only the WAS and
	 * DB2 entries, and both the domino and email ids map to DOMINO.
	 */
	public static final Map<String,ApplicationComponent.ComponentType> productTypes = new HashMap<String,ApplicationComponent.ComponentType>() {{
		put("com.ibm.bbp.was", ComponentType.WAS);
		put("com.ibm.bbp.apache", ComponentType.APACHE);
		put("com.ibm.bbp.db2", ComponentType.DB2);
		put("com.ibm.bbp.domino", ComponentType.DOMINO);
		put("com.ibm.bbp.email", ComponentType.DOMINO);
	}};
 	
	/**
	 * Returns the server application's network setting as a lowercase word ("local", "private",
	 * "public", "both"), or null when the product or server application is not found or the value
	 * matches no case.
	 */
	public static String determineNetworkAppIsInstalled ( String productId ) {
		ServerApplication serverApp = getServerApp(productId);
		
		String netDir = null;
		if ( serverApp != null ) {
			ServerApplication.Network net = serverApp.getNetwork();
		
			switch ( net ) {
			case LOCAL:   netDir = "local"; break;
			case PRIVATE: netDir = "private"; break;
			case PUBLIC:  netDir = "public"; break;
			case BOTH:    netDir = "both"; break;
			default:
				break;
			}
		}
		
		return netDir;
	}
	
	/**
	 * Returns the install state's toString, or null when the product, server application or state
	 * is missing.
	 */
	public static String retrieveProductState ( String productId ) {
		String productState = null;
		ServerApplication serverApp = getServerApp(productId);
		
		if ( serverApp != null ) {
			InstallState state = serverApp.getState();
			if ( state != null ) {
				productState = state.toString();
			}
		}
		
		return productState;
	}
	
	/**
	 * Returns the named component's state as a string, or null when any link from product to state
	 * is missing.
	 */
	public static String retrieveComponentState ( String productId, String instId ) {
		String state = null;
		ServerApplication serverApp = getServerApp(productId);
		
		if ( serverApp != null ) {
			ApplicationComponent comp = serverApp.getComponent( instId );
			if ( comp != null ) {
				ComponentState compState = comp.getState();
				if ( compState != null ) {
					state = compState.toString();
				}
			}
		}
		
		return state;
	}
	
	/**
	 * Builds a map from each component id to its VRLI; an unknown product gives an empty map, and
	 * a repeated id keeps the VRLI of the last such component.
	 */
	public static HashMap<String,String> getComponents( String productId ) {
		HashMap<String, String> compsToVrlis = new HashMap<String, String>();
		ServerApplication serverApp = getServerApp(productId);
		
		if (serverApp != null) {
			ApplicationComponent[] comps = serverApp.getComponents();
			for (ApplicationComponent comp : comps) {
				compsToVrlis.put(comp.getId(), comp.getVrli());
			}
		}
		
		return compsToVrlis;
	}
	
    /**
     * Builds one ApplicationVariable per map entry and passes the whole array to the component in
     * one setApplicationVariables call. A null argument returns before the repository is touched.
     * Any Exception is printed and logged, not thrown.
     */
    public static void setVariables (String productId, String componentInstId, HashMap<String, String> variables) {
    	logger.trace("Setting variables for product " + productId + ", component " + componentInstId, CLAS, "setVariables");
    	logger.trace("Variables being set --> " + variables, CLAS, "setVariables");
		List<ApplicationVariable> vars = new LinkedList<ApplicationVariable>();

		try {
	    	if (productId == null || componentInstId == null || variables == null) {
	    		return;
	    	}
	    	
	    	// Entries are added in HashMap iteration order, so the array order is not the
	    	// insertion order of the caller's map.
	    	for (String id : variables.keySet()) {
	    		String value = variables.get(id);
	    		logger.trace("Adding variable " + value + " with key " + id, CLAS, "setVariables");
	    		vars.add(new ApplicationVariable(id, value));
	    	}
	    	
	    	Product prod = Product.findProduct(productId);
	    	if (prod != null) {
	    		ServerApplication serverApp = prod.getServerApplication();
		    	if (serverApp != null) {
			    	ApplicationComponent comp = serverApp.getComponent(componentInstId);
			    	if (comp != null) {
			    		// An empty map skips setApplicationVariables entirely, so the component's
			    		// variables are not touched.
			    		if (vars != null && !(vars.isEmpty())) {
			    			ApplicationVariable[] varArray = vars.toArray(new ApplicationVariable[vars.size()]);
			    			logger.trace("Added variables " + varArray, CLAS, "setVariables");
		        			comp.setApplicationVariables(varArray);
			    		}
			    	}
		    	}
		    	// The commit runs whenever the product exists, even when the server application or
		    	// component was not found and nothing changed.
		    	prod.commitChanges();
	    	}
		} catch(Exception e) {
			e.printStackTrace();
			logger.warning("Exception caught ", CLAS, "setVariables", e);
		}
	}
    
    /**
     * Returns the value of the variable whose id equals variableId, or null when an argument is
     * null, nothing matches, or the lookup throws.
     */
    public static String getVariable (String productId, String componentInstId, String variableId) {
    	String value = null;
    	logger.trace("Getting variable " + variableId + " from " + productId + " and comp " + componentInstId, CLAS, "getVariable");
    	if (productId == null || componentInstId == null || variableId == null) {
    		return value;
    	}
    		
    	try {
    		Product prod = Product.findProduct(productId);
    		if (prod != null) {
    			ServerApplication serverApp = prod.getServerApplication();
    			if (serverApp != null) {
    				ApplicationComponent comp = serverApp.getComponent(componentInstId);
    				if (comp != null) {
    					ApplicationVariable[] vars = comp.getApplicationVariables();
    					// The scan does not stop at a match, so when two variables share an id the
    					// later one's value is returned.
    					for (ApplicationVariable var : vars) {
    						if (var.getId().equals(variableId)) {
    							value = var.getValue();
    						}
    					}
    					logger.trace("Found variable " + value, CLAS, "getVariable");
    				}
    			}
    		}
    	} catch (BBPException e) {
			e.printStackTrace();
			logger.warning("Exception caught ", CLAS, "getVariables", e);
			return null;
		}
    	return value;
    }
    
    	
	/**
	 * Returns the component's interim VRLI array as given by the repository, or null when the
	 * product or component is missing.
	 */
	public static String[] retrieveComponentInterimVRLI( String productId, String instId ) {
		String[] interimVrli = null;
		ServerApplication serverApp = getServerApp(productId);
		
		if ( serverApp != null ) {
			ApplicationComponent comp = serverApp.getComponent( instId );
			if ( comp != null ) {
				interimVrli = comp.getInterimVrli();
			}
		}
		
		return interimVrli;
	}

	/**
	 * Adds one interim VRLI to the component and commits through the server application's parent
	 * product; a missing product or component leaves the repository unchanged.
	 */
	public static void addComponentInterimVRLI(String productId, String instId, String vrli) {
		ServerApplication serverApp = getServerApp(productId);
		try {
			if (serverApp != null) {
				ApplicationComponent comp = serverApp.getComponent(instId);
				if (comp != null) {
					comp.addInterimVrli(vrli);
					serverApp.getParent().commitChanges();
				}
			}
		} catch (BBPException e) {
			logger.warning("Exception caught ", CLAS, "addComponentInterimVRLI", e);
		}
	}
	
	/**
	 * Mirror of addComponentInterimVRLI: removes the given VRLI and commits through the parent
	 * product.
	 */
	public static void removeComponentInterimVRLI(String productId, String instId, String vrli) {
		ServerApplication serverApp = getServerApp(productId);
		try {
			if (serverApp != null) {
				ApplicationComponent comp = serverApp.getComponent(instId);
				if (comp != null) {
					comp.removeInterimVrli(vrli);
					serverApp.getParent().commitChanges();
				}
			}
		} catch (BBPException e) {
			logger.warning("Exception caught ", CLAS, "removeComponentInterimVRLI", e);
		}
	}

	/**
	 * Returns a list of products in a category such as VOIP
	 * 
	 * @param category the category name
	 * @return the toolkit UUIDs of the products in the category
	 * @throws BBPException
	 */
	public static List<String> getProductsByCategory(String category) throws BBPException {
		// Hidden products are included. Only "VOIP" in any case selects anything; other categories
		// give an empty list. A null category throws NullPointerException once any product has a
		// server application.
		Product[] products = Product.listProductsIncludingHidden();
		List<String> rtn = new ArrayList<String>();
		if (products != null) {
			for (Product product : products) {
				if (product != null) {
					ServerApplication serverApplication = product.getServerApplication();
					// A product counts as VOIP when its server application has a component with
					// instance id "voip"; the same test as isVoipProduct.
					if (serverApplication != null && category.equalsIgnoreCase(ProductType.VOIP.toString())
							&& serverApplication.getComponent("voip") != null) {
						rtn.add(product.getToolkitUUId());
					}
				}
			}
		}
		return rtn;
	}
	
	/**
	 * Clears all interim VRLIs of the component and commits; errors are logged under the name
	 * removeComponentInterimVRLI.
	 */
	public static void clearComponentInterimVRLI( String productId, String instId ) {
		ServerApplication serverApp = getServerApp(productId);
		
		try {
			if ( serverApp != null ) {
				ApplicationComponent comp = serverApp.getComponent( instId );
				if ( comp != null ) {
					comp.clearInterimVrli();
					serverApp.getParent().commitChanges();
				}
			}
		} catch( BBPException e ) {
			logger.warning( "Exception caught ", CLAS, "removeComponentInterimVRLI", e );
		}
	}

	/**
	 * True only when the component's state string equals INSTALLED's toString; any other state, or
	 * a missing component, gives false.
	 */
	public static boolean isComponentInstalled(String product, String instId) {
		boolean installed = false;
		
		String state = ProductUtilities.retrieveComponentState(product, instId);
		
		if ( state != null && state.equals( ComponentState.INSTALLED.toString()) ) {
			installed = true;
		}
		
		return ( installed );
	}

	/**
	 * True when the product exists and its server application has a "voip" component; false
	 * otherwise, including when the lookup throws.
	 */
	public static boolean isVoipProduct(String productId) {
		try {
			Product prod = Product.findProduct(productId);
			if (prod == null) {
				return false;
			}
			ServerApplication serverApplication = prod.getServerApplication();
			if (serverApplication == null || serverApplication.getComponent("voip") == null) {
					return false;
			}
			return true;
		} catch (BBPException e) {
			logger.warning("Exception caught ", CLAS, "isVoipType", e);
		}
		return false;
	}
	
	/**
	 * Looks up the service container with toolkit name "VOIP" whatever prodType is, and returns
	 * the first product UUID that uses it, or null when the container is missing or has no users.
	 */
	public static String getProductId (ProductType prodType) {
		try {
			ServiceApplicationContainer serviceApp = ServiceApplicationContainer.findByToolkitName("VOIP");
			if (serviceApp == null) {
				return null;
			}
			
			String[] usingUuids = serviceApp.getUsingProductToolkitUUIds();
			return usingUuids.length > 0 ? usingUuids[0] : null;
		} catch (BBPException e) {
			logger.warning("Exception caught ", CLAS, "isVoipType", e);
		}
		return null;
	}
	
	/**
	 * Counts products in a deployed install state that use the given container. containerId must
	 * not be null, as only BBPException is caught. Ids other than email, domino, sametime, WAS and
	 * DB2 return 0.
	 */
	public static int productsUsingContainer(String containerId) {
		int containers = 0;
		try {
			// The domino id is an alias, so "com.ibm.bbp.domino" is counted exactly like
			// "com.ibm.bbp.email", through that product's "email" component.
			if (containerId.equals("com.ibm.bbp.domino")) containerId = "com.ibm.bbp.email";
			Product product = Product.findProduct(containerId);
			ApplicationComponent component = null;
			
			if (product != null) {
				ServerApplication serverapp = product.getServerApplication();
				if (serverapp != null) {
					// Only email and sametime pick a component (email → "email", sametime →
					// "chat"); for WAS or DB2 the component stays null and this block adds
					// nothing.
					if (containerId.equals("com.ibm.bbp.email")) {
						component = serverapp.getComponent("email");
					} else if (containerId.equals("com.ibm.bbp.sametime")) {
						component = serverapp.getComponent("chat");
					}
					if (component != null) {
						AbstractApplicationContainer appContainer = component.getContainer();
						if (appContainer != null) {
							String[] usingProductToolkitUuids = appContainer.getUsingProductToolkitUUIds();
							// Each product using the component's container is counted only if its
							// server application state is in the deployed states, e.g. three users
							// with two deployed gives 2.
							for (String containerUsing : usingProductToolkitUuids) {
								Product containerProd = Product.findProduct(containerUsing);
								if (containerProd != null) {
									ServerApplication containerServerApp = containerProd.getServerApplication();
									if (containerServerApp != null && containerServerApp.getState() != null && containerServerApp.getState().inDeployedStates()) {
										containers++;
									}
								}
							}
						}
					}
				}
			}
			
			// WAS and DB2 are counted from products listed by component type instead, taking the
			// type from productTypes.
			if (containerId.equals("com.ibm.bbp.was") || containerId.equals("com.ibm.bbp.db2")) {
				String[] prods = ApplicationComponent.listProductsByComponentType(productTypes.get(containerId));
				if (prods != null) {
					for (String containerUsing : prods) {
						Product containerProd = Product.findProduct(containerUsing);
						if (containerProd != null) {
							ServerApplication containerServerApp = containerProd.getServerApplication();
							if (containerServerApp != null && containerServerApp.getState() != null && containerServerApp.getState().inDeployedStates()) {
								containers++;
							}
						}
					}
				}
			}
		} catch (BBPException e) {
			logger.warning("Exception caught ", CLAS, "containersInUse", e);
		}
		return containers;
	}
	
	/**
	 * Returns the product's retain PID, or null when the product is missing or the lookup fails.
	 */
	public static String getRetainId(String productId) {
		String retainId = null;
		try {
			Product product = Product.findProduct(productId);
			if (product != null) {
				retainId = product.getRetainPid();
				
			} else {
				logger.trace("Product " + productId + " does not exist so retainId not retrieved", CLAS, "getRetainId");
			}
		} catch (BBPException e) {
			logger.warning("Exception caught ", CLAS, "getRetainId", e);
		}
		return retainId;
	}
	
	/**
	 * Sets the product's VRM and commits; a missing product is only traced and nothing is written.
	 */
	public static void setVRM(String productId, String vrm) {
		try {
			Product product = Product.findProduct(productId);
			if (product != null) {
				product.setVrm(vrm);
				product.commitChanges();
			} else {
				logger.trace("Product " + productId + " does not exist so vrm " + vrm + " not set", CLAS, "setVRM");
			}
		} catch (BBPException e) {
			logger.warning("Exception caught ", CLAS, "setVRM", e);
		}

	}
	
	public static String getVRM(String productId) {
		String vrm = null;
		try {
			Product product = Product.findProduct(productId);
			if (product != null) {
				vrm = product.getVrm();
			} else {
				logger.trace("Product " + productId + " does not exist so VRM not retrieved", CLAS, "getVRM");
			}
		} catch (BBPException e) {
			logger.warning("Exception caught ", CLAS, "getVRM", e);
		}
		
		return vrm;
	}

	/**
	 * Returns the product's current VRLI, or null when the product is missing or the lookup fails.
	 */
	public static String getCurrentVrli(String productId) {
		String vrli = null;
		try {
			Product product = Product.findProduct(productId);
			if (product != null) {
				vrli = product.getCurrentVrli();
			} else {
				logger.trace("Product " + productId + " does not exist so current vrli not retrieved", CLAS, "getCurrentVrli");
			}
		} catch (BBPException e) {
			logger.warning("Exception caught ", CLAS, "getCurrentVrli", e);
		}
		
		return vrli;		
	}
	
	/**
	 * Returns the product's base VRLI, or null when the product is missing or the lookup fails.
	 */
	public static String getBaseVrli(String productId) {
		String vrli = null;
		try {
			Product product = Product.findProduct(productId);
			if (product != null) {
				vrli = product.getBaseVrli();
			} else {
				logger.trace("Product " + productId + " does not exist so base vrli not retrieved", CLAS, "getBaseVrli");
			}
		} catch (BBPException e) {
			logger.warning("Exception caught ", CLAS, "getBaseVrli", e);
		}
		
		return vrli;		
	}
	
	/**
	 * The VRM of the installed platform itself, not of any product, taken from OSUtils.
	 */
	public static String getSystemVRM() {
		return OSUtils.getBbpVersion().toString();  
	}
	
	/**
	 * Returns the product's name id, the resource key rather than display text; the two-argument
	 * overload resolves it into a localized name.
	 */
	public static String getProductName(String productId) {
		String productName = null;
		try {
			Product product = Product.findProduct(productId);
			if (product != null) {
				productName = product.getProductNameId();
			} else {
				logger.trace("Product " + productId + " does not exist so product name not retrieved", CLAS, "getProductName");
			}
		} catch (BBPException e) {
			logger.warning("Exception caught ", CLAS, "getProductName", e);
		}
		
		return productName;
	}
	
	/**
	 * The returned value is the product name in the given locale, read from the product's resource
	 * bundle with the product name id as key; null when the product, bundle or key is missing.
	 */
	public static String getProductName(String productId, Locale locale) {
		String productName = null;
		try {
			Product product = Product.findProduct(productId);
			if (product != null) {
				productName = product.getProductNameId();
			} else {
				logger.trace("Product " + productId + " does not exist so product name not retrieved", CLAS, "getProductName");
			}
			// The resolver is called even when the product was not found, in which case the key
			// passed is null.
			productName = ProductResourceResolver.getResourceString(productId, productName, locale);    
		} catch (BBPException e) {
			logger.warning("Exception caught ", CLAS, "getProductName", e);
		}
		
		return productName;
	}
	
	/**
	 * True only when the server application's install state is one of the deployed states; a
	 * missing product or state gives false.
	 */
	public static boolean isProductInstalled(String productId) {
		boolean installed = false;
		ServerApplication serverApp = null;
		InstallState state = null;
		
		serverApp = getServerApp(productId);
		if (serverApp != null) {
			state = serverApp.getState();
		} 
		
		if ((state != null) && state.inDeployedStates()) {
			installed = true;
		}
		
		return installed;
	}
	
	/**
	 * Returns the repository port for the key, or -1 when no port is stored or the lookup throws.
	 * A null portName throws NullPointerException, which is not caught.
	 */
	public static int determinePortValue( String portName ) {
		ServerAppPort portInfo = null;
		int port = -1;
		
		try {
			logger.trace( "Finding server app port with key " + portName, CLAS, "determinePortValue");
			//the *.portname comes in and that is not what is stored in the repository.  Need to chop off the extension
			if (portName.endsWith(".portname")) {
				// Example: "web.portname" has the suffix at index 3, so the key becomes "web";
				// keys without the suffix are used as given.
				portName = portName.substring(0, portName.lastIndexOf(".portname"));
			}
			
			logger.trace( "Finding server app port with fixed up key " + portName, CLAS, "determinePortValue");
			
			portInfo = ServerAppPort.findServerAppPort( portName );
			if ( portInfo != null ) {
				port = portInfo.getOnlyPort();
			} else {
				logger.warning( "PortInfo null", CLAS, "determinePortValue");
			}
		
		} catch( BBPException e ) {
			logger.warning( "Failed getting port value " + e.getMessage(), CLAS, "determinePortValue", e  );
		}
		
		return ( port );
	}
	
	/**
	 * status must not be null. A missing component still leads to a commit whenever the product
	 * exists.
	 */
	public static void setComponentState ( String productId, String componentId, StatusType status ) {
		try {
			Product product = Product.findProduct(productId);
			ServerApplication serverApp = null;
			product = Product.findProduct(productId);
			if ( product != null ) {
				serverApp = product.getServerApplication();
				if (serverApp != null) {
					ApplicationComponent comp = serverApp.getComponent(componentId);
					
					if (comp != null) {
						//set the state
						if ( status.equals(StatusType.Success) ) {
							comp.setState(ApplicationComponent.ComponentState.INSTALLED);
						} else if (status.equals(StatusType.Failure)) {
							comp.setState(ApplicationComponent.ComponentState.FAILED);
						}
					}
				}
				product.commitChanges();
			}
			
		} catch( BBPException e ) {
			logger.warning( "Could not set the component state " + e.getMessage(), CLAS, "setComponentState", e );
		}
	}
	
	public static ComponentState getComponentState ( String productId, String componentId ) {
		ComponentState compState = null;
		
		try {
			Product product = Product.findProduct(productId);
			ServerApplication serverApp = null;
			// The result of this second findProduct call is the one used below.
			product = Product.findProduct(productId);
			if ( product != null ) {
				serverApp = product.getServerApplication();
				if (serverApp != null) {
					ApplicationComponent comp = serverApp.getComponent(componentId);
					
					if (comp != null) {
						compState = comp.getState();
					}
				}
			}
		}catch( BBPException e ) {
			logger.warning( "Could not set the component state " + e.getMessage(), CLAS, "setComponentState", e );
		}
		
		return ( compState );
	}	
	
	/**
	 * Returns the component type's toString, or null when the component or its type is missing.
	 */
	public static String retrieveComponentType ( String productId, String compInstId ) {
		String type = null;
		ServerApplication serverApp = getServerApp(productId);
		
		if ( serverApp != null ) {
			ApplicationComponent comp = serverApp.getComponent( compInstId );
			if ( comp != null ) {
				ComponentType compType = comp.getType();
				if ( compType != null ) {
					type = compType.toString();
				}
			}
		}
		
		return type;
	}	
	
	/**
	 * True when the product's server application has a component with this instance id.
	 */
	public static boolean hasComponent ( String productId, String compInstId ) {
		boolean hasComp = false;
		ServerApplication serverApp = null;
		
		serverApp = getServerApp( productId );
		if ( serverApp != null ) {
			if ( serverApp.getComponent( compInstId ) != null ) {
				hasComp = true;
			}
		}
		
		return ( hasComp );
	}
	
	/**
	 * A null vrli leaves the component unchanged, but the product is still committed when it
	 * exists.
	 */
	public static void setComponentVrli ( String productId, String componentId, String vrli ) {
		
		try {
			logger.trace( "Setting Component " + componentId + " for product " + productId + " and vrli " + vrli, CLAS, "setComponentVrli");
		Product product = Product.findProduct(productId);
			ServerApplication serverApp = null;
			product = Product.findProduct(productId);
			if ( product != null ) {
				serverApp = product.getServerApplication();
				if (serverApp != null) {
					ApplicationComponent comp = serverApp.getComponent(componentId);
					
					if (comp != null) {
						//set the vrli
						if ( vrli != null ) {
							logger.trace( "Setting the component " + componentId + " vrli " + vrli, CLAS, "setComponentVrli");
							comp.setVrli( vrli );
						}
					}
				}
				product.commitChanges();
			}
			
		} catch( BBPException e ) {
			logger.warning( "Could not set the component state " + e.getMessage(), CLAS, "setComponentVrli", e );
		}
	}
	
	/**
	 * Returns the component's VRLI without logging, or null when the product or component is
	 * missing.
	 */
	public static String getComponentVrli ( String productId, String instId ) {
		String vrli = null;
		ServerApplication serverApp = getServerApp(productId);
		
		if ( serverApp != null ) {
			ApplicationComponent comp = serverApp.getComponent( instId );
			if ( comp != null ) {
				vrli = comp.getVrli();
			}
		}
			
		return ( vrli  );
	}
	
	/**
	 * Returns the system admin ID from the security vault, or null when reading it throws any
	 * exception.
	 */
	public static String getSystemUser() {
		String user = null;
		
		try {
			user = com.ibm.bbp.security.vault.SystemAdminCreds.getID();
		}catch( Exception e ) {
			logger.warning( "Failed getting system user " + e.getMessage(), CLAS, "getSystemUser", e );
		}
		
		return ( user );
	}

	/**
	 * Returns the system admin password as a string, or null on any exception, including a null
	 * password object, whose getPassword call throws into the generic catch.
	 */
	public static String getSystemCredentials() {
		String credentials = null;
		try {
		    com.ibm.bbp.util.Password password = com.ibm.bbp.security.vault.SystemAdminCreds.getPasswordObject();
		    credentials = password.getPassword();
		} catch ( BBPException e ) {
			logger.warning( "Failed getting system credentials " + e.getMessage(), CLAS, "getSystemCredentials", e );
		}catch( Exception e ) {
			logger.warning( "Failed getting system credentials " + e.getMessage(), CLAS, "getSystemCredentials", e );
		}
    
    	return ( credentials );
	}
	
	/**
	 * Returns the password object itself rather than its string, or null when the vault lookup
	 * throws.
	 */
	public static com.ibm.bbp.util.Password getSystemCredentialsObject() {
		com.ibm.bbp.util.Password password = null;
		
		try {
		    password = com.ibm.bbp.security.vault.SystemAdminCreds.getPasswordObject();
		} catch ( BBPException e ) {
			logger.warning( "Failed getting system credentials " + e.getMessage(), CLAS, "getSystemCredentialsObject", e );
		}catch( Exception e ) {
			logger.warning( "Failed getting system credentials " + e.getMessage(), CLAS, "getSystemCredentialObject", e );
		}
    
    	return ( password );
	}	
	
    /**
     * Shared lookup behind most readers: finds the product by id and returns its server
     * application, or null when the product is missing or findProduct throws a BBPException, which
     * is logged here.
     */
    private static ServerApplication getServerApp ( String productId ) {
    	ServerApplication serverApp = null;
    	Product product = null;
    	
    	try {

    		product = Product.findProduct(productId);
    		if (product != null) {
    			serverApp = product.getServerApplication();
    		}
    	} catch( BBPException e ) {
    		logger.warning( "Failed getting server application " + e.getMessage(), CLAS, "getServerApp", e );
    	}
    	
    	return serverApp;
    }
	
	
}
