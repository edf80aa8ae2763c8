package com.ibm.bbp.framework.util;

import com.ibm.bbp.bcrepository.ApplicationComponent;
import com.ibm.bbp.bcrepository.MySqlApplicationContainer;
import com.ibm.bbp.bcrepository.Product;
import com.ibm.bbp.bcrepository.ServerApplication;
import com.ibm.bbp.security.vault.SecurityVault;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * MySQL version of the product instance info. Name and user come from the component's
 * MySqlApplicationContainer, the password from the security vault under the component id. The port
 * is fixed and the bin path depends on the OS.
 */
public class MySQLInstanceInfo extends AbstractProductInstanceInfo {

    private MySQLInstanceData               prodData        = null;
    private MySqlApplicationContainer       container       = null;
    private static String                   CLAS            = MySQLInstanceInfo.class.getCanonicalName();
    private static BBPLogger                logger          = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.util.MySQLInstanceInfo");
    private String                          _productId      = null;
    private String                          _componentId    = null;
    /**
     * Passed with the component id on every vault call; reading and writing the password must use
     * the same value.
     */
    private static final int                MYSQL_INSTANCE_INDEX = 1;

    /**
     * Constructor to set the necessary private variables. Also it will load the instance info
     * of the productId,componentId if it finds it in the application container.
     * It does NOT create the corresponding application container if it does not exist.
     * 
     */
    public MySQLInstanceInfo(String productId, String componentId) {
        // Set before loading, because loadInstanceInfo reads the password from the vault by
        // _componentId.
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
                        container = (MySqlApplicationContainer) component.getContainer();
                    }
                }
            }
            // Runs even when container is null. The repository step then logs the failure and
            // leaves name and user null, while password and static values still load.
            loadInstanceInfo(productId, componentId);

        } catch (BBPException e) {
            logger.severe("Caught exception, e=" + e, CLAS, "constructor");
            prodData = new MySQLInstanceData(productId, componentId);
        }
    }

    /**
     * Prepares new instance data for the passed in ProductId, ComponentId
     * if no application container exists for them yet
     * 
     * It does NOT set any public variables
     * (such as databaseName,username,password...) 
     * 
     * If you have some standard 'template' you can set them by calling the
     * corresponding setName()
     * commitChanges() call must be made to create the application container
     * 
     * @param productId - the product the container is for
     * @param componentId - the component in the PAR the container is for
     * @return true upon preparing the instance data for the passed in productId,componentId
     * false if the application container already exists or an error occurred
     * @throws BBPException
     */
    @Override
    public boolean create(String productId, String componentId) throws BBPException {
        // Every exception, including one from doesExist, is caught, so this does not throw despite
        // its declaration.
        try {
            boolean bExists = doesExist(productId, componentId);
            if (bExists) {
                return false;
            }

            // Replaces any loaded data. commitChanges creates the container only if databaseName
            // is set by then.
            prodData = new MySQLInstanceData(productId, componentId);

        } catch (Exception e) {
            logger.severe("Caught exception, e=" + e, CLAS, "create");
            return false;
        }

        return true;
    }

    /**
     * create(String,String) should be used instead
     * 
     * @param productId
     * @param componentId
     * @param databaseName
     * @return
     * @throws BBPException
     */
    @Deprecated
    public boolean create(String productId, String componentId, String databaseName) throws BBPException {

        try {
            boolean bExists = doesExist(productId, componentId);
            if (bExists) {
                return false;
            }

            prodData = new MySQLInstanceData(productId, componentId);
            prodData.setDatabaseName(databaseName);

            // Unlike create(String,String), this creates and commits the container at once. It
            // still returns true when the product or server application is absent and nothing was
            // created.
            Product product = Product.findProduct(productId);

            if (product != null) {
                ServerApplication serverApp = product.getServerApplication();
                if (serverApp != null) {
                    ApplicationComponent component = serverApp.getComponent(componentId);
                    container = MySqlApplicationContainer.createAndBind(component, componentId, prodData.getDatabaseName());
                    container.commitChanges();
                }
            }

        } catch (Exception e) {
            logger.severe("Caught exception, e=" + e, CLAS, "create");
            return false;
        }

        return true;
    }

    /**
     * Do NOT use this method. Utilize create(String,String) and commitChanges()
     * if you wish to save off any standard values
     */
    @Deprecated
    public void create(String productID, String instanceID, String dbName, String userName, String password) throws BBPException {
        try {
            MySQLInstanceData instanceData = new MySQLInstanceData(productID, instanceID);
            instanceData.setDatabaseName(dbName);
            if (userName != null) {
                instanceData.setUsername(userName);
            }
            if (password != null) {
                instanceData.setPassword(password);
            }
        } catch (Exception e) {
            logger.severe("Caught exception, e=" + e, CLAS, "create");
        }

    }

    public static MySQLStaticData retrieveStaticInfo() throws BBPException {
        MySQLStaticData data = new MySQLStaticData();
        loadStaticInformation(data);
        return data;
    }

    /**
     * Returns the prodData object itself, so changes made to it are what this instance's setters
     * and commitChanges see.
     */
    public MySQLInstanceData retrieveInstanceData(String productId, String componentId) throws BBPException {
        loadInstanceInfo(productId, componentId);
        return this.prodData;
    }

    public void retrieveInstanceInfo(String productId, String componentId) throws BBPException {
        loadInstanceInfo(productId, componentId);
    }

    /**
     * Fills a fresh object and assigns prodData only after all steps, so a failure part way keeps
     * the previous data.
     */
    private void loadInstanceInfo(String productId, String componentId) throws BBPException {
        MySQLInstanceData instanceData = new MySQLInstanceData(productId, componentId);

        // load the product, component, container information
        loadInstanceInfoFromRepository(productId, componentId, instanceData);

        // load CV information
        loadCVInformation(instanceData);

        // load static settings
        loadContainerAPIInformation(instanceData);

        this.prodData = instanceData;
    }

    /**
     * Reads the container field set by the constructor or commitChanges. When it is null, the
     * exception is logged as severe and name and user stay null.
     */
    private void loadInstanceInfoFromRepository(String productId, String componentId, MySQLInstanceData instanceData) {

        try {
            instanceData.setDatabaseName(container.getDatabaseName());
            instanceData.setUsername(container.getDatabaseUser());
        } catch (Exception e) {
            logger.severe("Caught exception, e=" + e, CLAS, "loadInstanceInfoFromRepository");
        }
    }

    // load the data from CV
    private void loadCVInformation(MySQLInstanceData instanceData) {
        // The password comes from the vault, not the container, so it loads even when no container
        // exists.
        instanceData.setPassword(getPassword());
    }

    /**
     * The port is "3306". binPath is "/usr/bin" on Linux, the OS bin directory on IBM i, and an
     * empty string on every other platform.
     */
    private static void loadStaticInformation(MySQLStaticData staticData) {
        String port = "3306";
        String binPath = "";

        if (OSUtils.isLinux())
            binPath = "/usr/bin";
        else if (OSUtils.isIBMi())
            binPath = OSUtils.getPath(OSUtils.OSPath.IBMB_BIN_DIR);

        staticData.setBinPath(binPath);
        staticData.setPort(port);
    }

    // load the static data of this current container
    private void loadContainerAPIInformation(MySQLInstanceData instanceData) {
        loadStaticInformation(instanceData);
    }

    /**
     * Checks for the application container of the passed in componentId,productId
     * Returns true if found, false otherwise
     * 
     * @param productId
     * @param componentId
     * @return true if found, false otherwise
     * @throws BBPException
     */
    public static boolean doesExist(String productId, String componentId) throws BBPException {
        // A BBPException is logged and reported as false, so a repository failure looks like "not
        // created". A container of another type makes the cast throw ClassCastException, which is
        // not caught here.
        boolean bExists = false;
        MySqlApplicationContainer localcontainer = null;

        try {
            Product product = Product.findProduct(productId);
            if (product != null) {
                ServerApplication serverApp = product.getServerApplication();
                if (serverApp != null) {
                    ApplicationComponent component = serverApp.getComponent(componentId);
                    if (component != null) {
                        localcontainer = (MySqlApplicationContainer) component.getContainer();
                        if (localcontainer != null) {
                            bExists = true;
                        }

                    }
                }
            }

        } catch (BBPException e) {
            logger.severe("Caught exception, e=" + e, CLAS, "doesExist");
        }

        return bExists;
    }

    /**
     * Commit all changes to the application container of this related product,component
     * 
     * This method should ALWAYS be called after modifying any changes
     * 
     */
    public void commitChanges() {
        try {

            // An existing container is updated and committed on every call.
            if (container != null) {
                // update the application container to hold the instance's
                // settings if it has changed
                updateContainer();
                container.commitChanges();
            } else if (container == null && !doesExist(this._productId, this._componentId)
                    && prodData.databaseName != null) {
                // only create and commitChanges if and only if the
                // productId,componentId does NOT previously exists and
                // contains a valid databaseName. 
                // Basically save off when creating containers but do not
                // make them when updating or just retrieving information

                Product product = Product.findProduct(_productId);

                // If the product or server application is absent, nothing is created and container
                // stays null, so a later call tries again.
                if (product != null) {
                    ServerApplication serverApp = product.getServerApplication();
                    if (serverApp != null) {
                        ApplicationComponent component = serverApp.getComponent(_componentId);
                        // Assigning the field sends later calls down the update branch instead of
                        // creating again.
                        container = MySqlApplicationContainer.createAndBind(component, _componentId,
                                prodData.databaseName);
                        updateContainer();
                        container.commitChanges();
                    }
                }
            }

        } catch (BBPException e) {
            logger.severe("Caught exception, e=" + e, CLAS, "commitChanges");
        }
    }

    /**
     * A null database name leaves the container's current name as it is.
     */
    private void updateContainer() {
        if (container != null) {
            // package MySQL connection properties
            String dbname = prodData.getDatabaseName();
            String userName = prodData.getUsername();
            String password = prodData.getPassword();

            // conditionally set the properties if there are values
            if (dbname != null)
                container.setDatabaseName(prodData.getDatabaseName());

            // TODO: does not handle yet the userName or password
            return;

        } else {
            logger.severe("Container does not exist", CLAS, "updateContainer()");
        }
    }

    public void setDatabaseName(String val) {
        prodData.setDatabaseName(val);
    }

    public void setUsername(String val) {
        prodData.setUsername(val);
    }

    /**
     * The vault is written before prodData. When nothing is stored yet for the component, its app
     * id is registered and the value stored; otherwise the value is updated. If the vault call
     * fails, prodData still takes the new value, while getPassword keeps returning what the vault
     * holds.
     */
    public void setPassword(String val) {
        try {
            SecurityVault sv = new SecurityVault();
            // create if it does not exist
            if (sv.vaultDataGetString(_componentId, MYSQL_INSTANCE_INDEX) == null) {
                sv.vaultRegisterAppId(_componentId);
                sv.vaultDataStoreString(_componentId, MYSQL_INSTANCE_INDEX, val);
            } else {
                sv.vaultDataUpdateString(_componentId, MYSQL_INSTANCE_INDEX, val);
            }

        } catch (BBPException e) {
            logger.severe("Caught security vault exception, e=" + e, CLAS, "setPassword");
        }

        prodData.setPassword(val);
    }

    public String getDatabaseName() {
        return prodData.databaseName;
    }

    public String getBinPath() {
        return prodData.getBinPath();
    }

    public String getPort() {
        return prodData.getPort();
    }

    public String getusername() {
        return prodData.username;
    }

    /**
     * Reads the vault on every call instead of prodData. Returns null when nothing is stored or
     * the vault throws.
     */
    public String getPassword() {
        String val = null;

        try {
            SecurityVault sv = new SecurityVault();
            val = sv.vaultDataGetString(_componentId, MYSQL_INSTANCE_INDEX);

        } catch (BBPException e) {
            logger.severe("Caught security vault exception, e=" + e, CLAS, "getPassword");
        }

        return val;
    }

    /**
     * Values common to every MySQL instance, filled by loadStaticInformation through the protected
     * setters.
     */
    public static class MySQLStaticData {
        private String binPath;
        private String port;

        public MySQLStaticData() {
        }

        public String getBinPath() {
            return binPath;
        }

        protected void setBinPath(String binPath) {
            this.binPath = binPath;
        }

        public String getPort() {
            return port;
        }

        protected void setPort(String port) {
            this.port = port;
        }
    }

    /**
     * Inner class. The name, user and password setters also record their value in values, which is
     * what stringToOutput prints.
     */
    public class MySQLInstanceData extends MySQLStaticData {

        private String              databaseName;
        private String              username;
        private String              password;
        private String              inventoryKey;
        private String              productID;
        private String              componentID;
        private String              containerID;

        /**
         * Sets both the order of the stringToOutput lines and the keys looked up in values.
         */
        public String[] fields = { "databaseName", "username", "password" };
        private HashMap<String, String> values = new HashMap<String, String>();

        MySQLInstanceData(String productID, String componentID) {
            super();
            this.componentID = componentID;
            this.productID = productID;
        }

        public String getInventoryKey() {
            return inventoryKey;
        }

        public String getProductID() {
            return productID;
        }

        public void setProductID(String pid) {
            this.productID = pid;
        }

        public String getDatabaseName() {
            return databaseName;
        }

        public void setDatabaseName(String val) {
            this.databaseName = val;

            values.put("databaseName", val);
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String val) {
            this.username = val;
            values.put("username", val);
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String val) {
            this.password = val;
            values.put("password", val);
        }

        public String getComponentID() {
            return componentID;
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

        public void setInventoryKey(String key) {
            this.inventoryKey = key;
        }

        /**
         * One line per entry in fields; a field never set prints "null". With componentID "db1"
         * and only the name "sales" set, the result is
         * "db1.databaseName=sales\ndb1.username=null\ndb1.password=null\n".
         */
        public String stringToOutput() {
            ArrayList<String> output = new ArrayList<String>();
            String completeName = componentID + "."; // append the componentID to each field
            for (int i = 0; i < fields.length; i++) {
                // the output file will be: componentID.databaseName=databaseNameValue\n
                output.add(completeName + fields[i] + "=" + values.get(fields[i]) + "\n");
            }

            StringBuffer printOut = new StringBuffer();
            for (int j = 0; j < output.size(); j++) {
                printOut.append(output.get(j));
            }

            return printOut.toString();
        }
    }
}
