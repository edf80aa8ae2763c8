/*
 * Reads and updates the repository record of a Domino application container bound to one product
 * component. The constructor walks from product to server application to component to find the
 * bound container. loadInstanceInfo then builds a DominoInstanceData holding the component's
 * uninstall paths plus the shared static values, and caches it in prodData for the getters to
 * read. The static values are the data and program paths of the container found under toolkit name
 * "apps", and a fixed HTTP port. create binds a component to that "apps" container when none is
 * bound yet, while setInstallLocation and commitChanges write changes back through the repository
 * objects.
 */
package com.ibm.bbp.framework.util;

import com.ibm.bbp.bcrepository.ApplicationComponent;
import com.ibm.bbp.bcrepository.DominoApplicationContainer;
import com.ibm.bbp.bcrepository.Product;
import com.ibm.bbp.bcrepository.ServerApplication;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

public class DominoInstanceInfo extends AbstractProductInstanceInfo {
	
    /**
     * Cached record read by every getter; it is replaced as a whole on each successful load, and
     * holds bare identifiers when the constructor's load throws a BBPException.
     */
    private DominoInstanceData				prodData		= null;
    /**
     * Set only by the constructor; while it stays null, commitChanges does nothing.
     */
    private DominoApplicationContainer 		container		= null;
    private static String 					CLAS 			= DominoInstanceInfo.class.getCanonicalName();
    private static BBPLogger	logger 	= BBPLoggerFactory.getLogger("com.ibm.bbp.framework.util.DominoInstanceInfo");
    /**
     * Identifiers from the constructor; setInstallLocation looks the component up with these, not
     * with the ones later passed to retrieveInstanceInfo.
     */
    private String                          _productId      = null;
    private String                          _componentId    = null;

    public DominoInstanceInfo(String productId, String componentId) {
        _productId = productId;
        _componentId = componentId;
        
        try {
        	// need to fetch the container info
        	Product product = Product.findProduct(productId);
        	if (product != null) {
        		ServerApplication serverApp = product.getServerApplication();
        		if (serverApp != null) {
        			ApplicationComponent component = serverApp.getComponent(componentId);
        			if (component != null) {
        				container = (DominoApplicationContainer) component.getContainer();
					}
				}
			}
			// Runs even when no container was found. If it throws, prodData holds only the two
			// identifiers.
			loadInstanceInfo(productId, componentId);
        	
		} catch (BBPException e) {
            logger.severe("Caught exception, e="+e, CLAS, "constructor");
            prodData = new DominoInstanceData(productId, componentId);
		}
	}  
	
	@Override
	public boolean create(String productId, String componentId) throws BBPException {
		boolean ret = false;
		try {
    		boolean bExists = doesExist(productId, componentId);
    		if (bExists == true) {
    			return ret;
			}
			
			prodData = new DominoInstanceData(productId, componentId);
			DominoApplicationContainer appContainer = DominoApplicationContainer.findByToolkitName("apps");
			
        	Product product = Product.findProduct(productId);
        	
        	if (product != null) {
        		ServerApplication serverApp = product.getServerApplication();
        		if (serverApp != null) {
        			ApplicationComponent component = serverApp.getComponent(componentId);
        			if (component != null ) {
        				if (appContainer != null) {
        					component.bindApplicationContainer(appContainer);
            		    	appContainer.commitChanges();
        					
            				ret = true;
						}	            			
        			}
        		}
        	}

		} catch (Exception e) {
            logger.severe("Caught exception, e="+e, CLAS, "create"); 
            ret = false;
		}
    	
    	return ret;
	}
	/**
	 * Needs no instance: returns a new record holding the "apps" container's paths and the fixed
	 * port.
	 */
	public static DominoStaticData retrieveStaticInfo() throws BBPException {
		DominoStaticData data = new DominoStaticData();
		loadStaticInformation(data);
		return data;
	}
	
	/**
	 * Rebuilds prodData for the given ids; the stored _productId and _componentId are left as they
	 * were.
	 */
	public void retrieveInstanceInfo(String productId, String componentId) throws BBPException {
		loadInstanceInfo(productId, componentId);
	}
	
	
	private void loadInstanceInfo(String productId, String componentId) throws BBPException {
		DominoInstanceData instanceData = new DominoInstanceData(productId, componentId);

		// load the product, component, container information
		loadInstanceInfoFromRepository(productId, componentId, instanceData);
		
		// load CV information
		loadCVInformation(instanceData);
		
		
		// load the container API data for static settings
		loadContainerAPIInformation(instanceData);		
		
		// Assigned only after every step has succeeded, so a step that throws leaves the previous
		// record in place.
		this.prodData = instanceData;
	}

	private void loadInstanceInfoFromRepository(String productId, String componentId, DominoInstanceData instanceData) {
        ApplicationComponent component = getComponent(productId,  componentId);
		// Without a component the uninstall paths stay null, so getInstallLocation then returns
		// null.
		if (component != null) {	    
			instanceData.setUninstallPaths(component.getUninstallPaths());
		} else {
      		logger.trace("Component " + componentId + " does not exist", CLAS, "loadInstanceInfoFromRepository");						  
		}
	}
	
	private void loadCVInformation(DominoInstanceData instanceData) {
	}
	private static void loadStaticInformation(DominoStaticData staticData) throws BBPException {			
		String dataPath ="";		
		String programPath ="";
		String httpPort = "81";			// fixed HTTP port
		
		DominoApplicationContainer container = DominoApplicationContainer.findByToolkitName("apps");
		
		// When no "apps" container exists, both paths stay empty strings while the port is still
		// set.
		if (container != null) {
			dataPath = container.getDataPath();
			programPath = container.getProgramPath();
		}
		
		staticData.setDataPath(dataPath);
		staticData.setProgramPath(programPath);
		staticData.setHttpPort(httpPort);
	}
	private void loadContainerAPIInformation(DominoInstanceData instanceData) throws BBPException {		
		// DominoInstanceData extends DominoStaticData, so the static paths and port are written
		// straight onto the instance record.
		loadStaticInformation(instanceData);		
	}

	/**
	 * True only when every link from product to container is non-null; a BBPException is logged
	 * and reported as false rather than thrown.
	 */
	public static boolean doesExist(String productId, String componentId) throws BBPException {
		boolean bExists = false;
		DominoApplicationContainer localcontainer = null;

		try {
        	Product product = Product.findProduct(productId);
        	if (product != null) {
        		ServerApplication serverApp = product.getServerApplication();
        		if (serverApp != null) {
        			ApplicationComponent component = serverApp.getComponent(componentId);
        			if (component != null ) {
        				localcontainer = (DominoApplicationContainer) component.getContainer();
        				if (localcontainer != null) {
        					bExists = true;
						}
        				
        			}
        		}
        	}
        	
		} catch (BBPException e) {
            logger.severe("Caught exception, e="+e, CLAS, "doesExist");
            bExists = false;
		}
		
		return bExists;
	}

	/**
	 * Failures are logged, not rethrown, so callers get no signal that the save failed.
	 */
	public void commitChanges() {
		try {
			if (container != null) {
				container.commitChanges();
			} 
	
		} catch (BBPException e) {
            logger.severe("Caught exception, e="+e, CLAS, "commitChanges");
		}
	}

	public String getDataPath() {
		return this.prodData.getDataPath();
	}

	/**
	 * Returns the uninstall paths held in the cached record, as loaded or as last set through
	 * setInstallLocation.
	 */
	public String getInstallLocation() {
		return this.prodData.getUninstallPaths();
	}
	
	public void setInstallLocation(String installLocation) {
		Product 				product 		= null;
		ServerApplication 		serverApp 		= null;
		ApplicationComponent 	component 		= null;

		try {
        	product = Product.findProduct(_productId);
        	if (product != null) {
        		serverApp = product.getServerApplication();
        		if (serverApp != null) {
        			component = serverApp.getComponent(_componentId);
        		}
        	}
        	
			// If any lookup yields null, nothing is written and nothing is logged.
			if (component != null) {	    
	      		component.setUninstallPaths(installLocation);
	      		product.commitChanges();
	      		// The cache is updated only after product.commitChanges returns, so a failed
	      		// commit leaves it unchanged.
	      		this.prodData.setUninstallPaths(installLocation);
			} 
					
		} catch (BBPException e) {
            logger.severe("Caught exception, e="+e, CLAS, "setInstallLocation");
		}
	}


	public String getProgramPath() {
		return this.prodData.getProgramPath();		
	}

	public String getHttpPort() {
		return this.prodData.getHttpPort();		
	}

	/**
	 * The setters are protected, so values come from loadStaticInformation rather than outside
	 * callers; the fields are protected so DominoInstanceData's overrides can assign them
	 * directly.
	 */
	public static class DominoStaticData {
		protected String dataPath;
		protected String programPath;
		protected String httpPort;

		public DominoStaticData() {
		}

		public String getDataPath() {
			return this.dataPath;		
		}
		protected void setDataPath(String dataPath) {
			this.dataPath = dataPath;
		}

		public String getProgramPath() {
			return this.programPath;		
		}
		protected void setProgramPath(String programPath) {
			this.programPath = programPath;
		}

		public String getHttpPort() {
			return this.httpPort;		
		}
		protected void setHttpPort(String httpPort) {
			this.httpPort = httpPort;
		}
	}

	/**
	 * Inner (non-static) class, so each record needs an enclosing DominoInstanceInfo and is
	 * created only from instance code. Its constructor sets just the two identifiers, leaving
	 * paths, port and uninstall paths null until the load steps fill them.
	 */
	public class DominoInstanceData extends DominoStaticData {
		private String productID;
		private String componentID;
		private String containerID;
		private String uninstallPaths;
		
		
		DominoInstanceData(String productID, String componentID) {
			super();
			this.componentID = componentID;
			this.productID = productID;
		}
		
		public String getProductID() {
			return productID;
		}
		public void setProductID(String pid) {
			this.productID = pid;
		}
		
		protected void setUninstallPaths(String paths) {
			this.uninstallPaths = paths;
		}
		public String getUninstallPaths() {
			return this.uninstallPaths;
		}
		
		
		@Override
		protected void setDataPath(String dataPath) {
		    	  this.dataPath = dataPath;
		}
   
		@Override
		public String getProgramPath() {
			return this.programPath;		
		}
		@Override
		protected void setProgramPath(String programPath) {
			this.programPath = programPath;
		}

		public String getComponentID() {
			return this.componentID;
		}
		public void setComponentID(String cid) {
			this.componentID = cid;
		}
		
		public String getContainerID() {
			return containerID;
		}
		public void setContainerID(String containerID) {
			this.containerID = containerID;
		}

	}
}
