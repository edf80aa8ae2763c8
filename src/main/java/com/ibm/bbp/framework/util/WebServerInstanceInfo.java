package com.ibm.bbp.framework.util;

import com.ibm.bbp.framework.repository.RepositoryConnection;
import com.ibm.bbp.framework.repository.RepositoryFactory;
import com.ibm.bbp.util.exception.BBPException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Objects;
import java.util.StringTokenizer;

/**
 * @deprecated
 */
@Deprecated
public class WebServerInstanceInfo extends AbstractProductInstanceInfo {


    // hold the instance data that has been read from the disk
    private InstanceData prodData = null;
    
    /**
     * Static, so all instances share one lock table keyed by product ID.
     */
    private static Hashtable<String, Sync> userSyncs = new Hashtable<String, Sync>();

	
    /**
     * Load errors are only printed. If the repository connection cannot be obtained, prodData
     * stays null and the getters throw NullPointerException.
     */
    public WebServerInstanceInfo(String productID, String componentID) {
        super();
        try {
            loadInstanceInfo(productID, componentID);
        } catch (BBPException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public boolean create(String productID, String componentID) throws BBPException {
		try {
			if(doesExist(productID, componentID))
				return false;
			else {
			    InstanceData instanceData=new InstanceData(productID, componentID);
				saveInstanceDataToDisk(instanceData);    
				return true;
			}
		}catch(Exception e) {
			// false means either the instance already exists or saving failed; callers cannot tell
			// the two apart.
			return false;
		}
    }
    

    /**Retrieve instance data from persistent storage.
     * 
     * @param productID - ID of the product to retrieve
     * @param componentID - ID of the component to retrieve
     * @return the loaded instance data
     * @throws BBPException
     */
    @SuppressWarnings("unused")
    private InstanceData retrieveAllInstanceData(String productID, String componentID) throws BBPException {
        loadInstanceInfo(productID, componentID);
        return prodData;
    }
    
    // load instance data for the specified product and component
    // set the fields of prodData to the values obtained
    public void retrieveInstanceInfo(String productID, String componentID) throws BBPException {
        loadInstanceInfo(productID, componentID);

    }
    
    // load data from the repository into the prodData object's fields
    private void loadInstanceInfo(String productID, String componentID) throws BBPException {
        // get a reference to frequently used objects
        RepositoryConnection conn = RepositoryFactory.getSystemConnection(
                "ProductPDResolver.populateProductPD");
        try {
            // The object carries the requested product and component IDs; every setter below
            // rereads and saves under these IDs.
            InstanceData instanceData = new InstanceData(productID, componentID);
            // retrieve the data for the specified product and component into instanceData
            loadInstanceInfoFromRepository(productID, componentID, instanceData);
            // Assigned even when the file could not be read, because read errors are swallowed
            // below. prodData then holds only the IDs and null fields.
            prodData = instanceData;
        } finally {
            // Closed on every path, including when loading throws.
            conn.close();
        }
    }

    // load instance data from the instance file into the argument
    private void loadInstanceInfoFromRepository(String productID, String componentID, InstanceData instanceData) {
        try {
            // populate our instanceData Object from the instance's properties file
            tempPopulateInstanceInfo(productID, componentID, instanceData);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**Placeholder for loading CV information into InstanceData; currently does nothing.
     * @param instanceData - existing InstanceData
     */
    @SuppressWarnings("unused")
    private void loadCVInformation(InstanceData instanceData) {
        
    }

    // fill some fields in the instanceData with fixed dummy values
    private void loadContainerAPIInformation(InstanceData instanceData) {
        
        // Every path hangs off this root. Log and pid both resolve to "/srv/www/apache2/logs".
        String rootDirectory = "/srv/www/apache2"; 
        String docRootDirectory = rootDirectory + "/htdocsInt"; 
        String cgiBinDirectory = rootDirectory + "/cgi-bin";
        String confDirectory = rootDirectory + "/conf";
        String port = "80";
        String sslPort = "443";
        String logDirectory = rootDirectory + "/logs";
        String pidDirectory = rootDirectory + "/logs";

        instanceData.setDocRoot(docRootDirectory);
        instanceData.setCgiBinPath(cgiBinDirectory);
        instanceData.setConfigFilePath(confDirectory);
        instanceData.setPort(port);
        instanceData.setSslPort(sslPort);
        instanceData.setLogFilePath(logDirectory);
        instanceData.setPidFilePath(pidDirectory);
    }
    
    // fill instanceData with the values stored in the instance's file on disk
    private void tempPopulateInstanceInfo(String productID, String componentID, InstanceData instanceData) {
        try{
            // Path is INSTANCE_DIR/<productID>/<componentID>.txt, the same layout
            // saveInstanceDataToDisk writes.
            ArrayList<String> lines = readFileIntoArray(INSTANCE_DIR + File.separator + productID + File.separator + componentID + ".txt");
            for(int i=0; i<lines.size(); i++){
                String line = lines.get(i);
                // Matches on a substring anywhere in the line, so a value containing a key also
                // matches. Ifs are not exclusive, and a later matching line overwrites an earlier
                // one.
                if(line.contains(componentID + ".name")){
                    String name = getLastToken(line);
                    instanceData.setName(name);
                }if(line.contains(componentID + ".docRoot")){
                    String docRoot = getLastToken(line);
                    instanceData.setDocRoot(docRoot);
                }if(line.contains(componentID + ".cgiBinPath")){
                    String cgiBinPath = getLastToken(line);
                    instanceData.setCgiBinPath(cgiBinPath);
                }if(line.contains(componentID + ".configFilePath")){
                    String configFilePath = getLastToken(line);
                    instanceData.setConfigFilePath(configFilePath);
                }if(line.contains(componentID + ".port")){
                    String port = getLastToken(line);
                    instanceData.setPort(port);
                }if(line.contains(componentID + ".sslPort")){
                    String sslPort = getLastToken(line);
                    instanceData.setSslPort(sslPort);
                }if(line.contains(componentID + ".logFilePath")){
                    String logFilePath = getLastToken(line);
                    instanceData.setLogFilePath(logFilePath);
                }if(line.contains(componentID + ".pidFilePath")){
                    String pidFilePath = getLastToken(line);
                    instanceData.setPidFilePath(pidFilePath);
                }
            }
        }catch(Exception e){
           //go ahead and leave instanceData as it is
        }
        
    }
    

	private String getLastToken(String line) {
		// Returns the text after the last '=', so "APACHE.port=" yields "", "a=b=c" yields "c",
		// a line without '=' comes back whole, and an empty line gives null.
		if(line.endsWith("=")) return "";
		StringTokenizer st = new StringTokenizer(line, "=");
		String token = null;
		while(st.hasMoreTokens()){
		  token = st.nextToken();
		}
		return token;
	}
	
	/**Determines whether the instance already exists
	 * */
	public static boolean doesExist(String prodUID, String compUID) throws BBPException {
		try {
			// true only when the file exists and some line contains "<compUID>.name". A missing or
			// unreadable file gives false.
			ArrayList<String> lines = readFileIntoArray(INSTANCE_DIR + File.separator + prodUID + File.separator + compUID + ".txt");
			for(int i=0; i<lines.size(); i++){
				String line = lines.get(i);
				if(line.contains(compUID + ".name")){
					return true;
				}
			}
		}catch(Exception e) {
			return false;
		}
		
		return false;
		
	}
	
    public String getName() {
        // Returns the in-memory value from the last load or set, without rereading disk.
        return prodData.getName();
    }

    public void setName(String productName) throws BBPException {
        try{
            // Rereads the file first so that fields changed on disk are kept in the rewrite. Any
            // failure, including a null argument rejected by the Hashtable, is thrown as a
            // BBPException and nothing is saved.
            tempPopulateInstanceInfo(prodData.productID, prodData.componentID, prodData);
            prodData.setName(productName);
            saveInstanceDataToDisk(prodData);
        }catch(Exception e){
            throw new BBPException(e);
        }
    }

    public String getDocRoot() {
        return prodData.getDocRoot();
    }

    public void setDocRoot(String docRoot) throws BBPException {
        try{
            tempPopulateInstanceInfo(prodData.productID, prodData.componentID, prodData);
            prodData.setDocRoot(docRoot);
            saveInstanceDataToDisk(prodData);
        }catch(Exception e){
            throw new BBPException(e);
        }
    }

    public String getCgiBinPath() {
        return prodData.getCgiBinPath();
    }

    public void setCgiBinPath(String cgiBinPath) throws BBPException {
        try{
            tempPopulateInstanceInfo(prodData.productID, prodData.componentID, prodData);
            prodData.setCgiBinPath(cgiBinPath);
            saveInstanceDataToDisk(prodData);
        }catch(Exception e){
            throw new BBPException(e);
        }
    }

    public String getConfigFilePath() {
        return prodData.getConfigFilePath();
    }

    public void setConfigFilePath(String configFilePath) throws BBPException {
        try{
            tempPopulateInstanceInfo(prodData.productID, prodData.componentID, prodData);
            prodData.setConfigFilePath(configFilePath);
            saveInstanceDataToDisk(prodData);
        }catch(Exception e){
            throw new BBPException(e);
        }
    }

    public String getPort() {
        return prodData.getPort();
    }

    public void setPort(String port) throws BBPException {
        try{
            tempPopulateInstanceInfo(prodData.productID, prodData.componentID, prodData);
            prodData.setPort(port);
            saveInstanceDataToDisk(prodData);
        }catch(Exception e){
            throw new BBPException(e);
        }
    }

    public String getSslPort() {
        return prodData.getSslPort();
    }

    public void setSslPort(String sslPort) throws BBPException {
        try{
            tempPopulateInstanceInfo(prodData.productID, prodData.componentID, prodData);
            prodData.setSslPort(sslPort);
            saveInstanceDataToDisk(prodData);
        }catch(Exception e){
            throw new BBPException(e);
        }
    }

    public String getLogFilePath() {
        return prodData.getLogFilePath();
    }

    public void setLogFilePath(String logFilePath) throws BBPException {
        try{
            tempPopulateInstanceInfo(prodData.productID, prodData.componentID, prodData);
            prodData.setLogFilePath(logFilePath);
            saveInstanceDataToDisk(prodData);
        }catch(Exception e){
            throw new BBPException(e);
        }
    }

    public String getPidFilePath() {
        return prodData.getPidFilePath();
    }

    public void setPidFilePath(String pidFilePath) throws BBPException {
        try{
            tempPopulateInstanceInfo(prodData.productID, prodData.componentID, prodData);
            prodData.setPidFilePath(pidFilePath);
            saveInstanceDataToDisk(prodData);
        }catch(Exception e){
            throw new BBPException(e);
        }
    }
    
    protected class InstanceData{
        private String name;
        private String docRoot;
        private String cgiBinPath;
        private String configFilePath;
        private String port;
        private String sslPort;
        private String logFilePath;
        private String pidFilePath;
        private String inventoryKey;
        private String productID;
        private String componentID;
        private String containerID;
       
        private Hashtable<String, String> values = new Hashtable<String, String>();

        /**
         * The order here fixes the order of output lines. Only these keys are written;
         * inventoryKey, productID, componentID and containerID are not persisted.
         */
        public String[] fields = {"name", 
				"docRoot", 
				"cgiBinPath", 
				"configFilePath", 
				"port", 
				"sslPort", 
				"logFilePath", 
				"pidFilePath", 
				};
        
        InstanceData(String prodUID, String compUID) {
            this.componentID = compUID;
            this.productID = prodUID;
        }
        public String getInventoryKey() {
            return inventoryKey;
        }
        public String getProductID() {
            return productID;
        }
        public void setProductID(String productID) {
            this.productID = productID;
        }
		public String getComponentID() {
			return componentID;
		}
		public void setComponentID(String componentID) {
			this.componentID = componentID;
		}
		public String getContainerID() {
			return containerID;
		}
		public void setContainerID(String containerID) {
			this.containerID = containerID;
		}
        public void setInventoryKey(String inventoryKey) {
            this.inventoryKey = inventoryKey;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
            // Hashtable rejects null values, so passing null to any of these setters throws
            // NullPointerException.
            values.put("name", name);
        }
        public String getDocRoot() {
            return docRoot;
        }
        public void setDocRoot(String docRoot) {
            this.docRoot = docRoot;
            values.put("docRoot", docRoot);
        }
        public String getCgiBinPath() {
            return cgiBinPath;
        }
        public void setCgiBinPath(String cgiBinPath) {
            this.cgiBinPath = cgiBinPath;
            values.put("cgiBinPath", cgiBinPath);
        }
        public String getConfigFilePath() {
            return configFilePath;
        }
        public void setConfigFilePath(String configFilePath) {
            this.configFilePath = configFilePath;
            values.put("configFilePath", configFilePath);
        }
        public String getPort() {
            return port;
        }
        public void setPort(String port) {
            this.port = port;
            values.put("port", port);
        }
        public String getSslPort() {
            return sslPort;
        }
        public void setSslPort(String sslPort) {
            this.sslPort = sslPort;
            values.put("sslPort", sslPort);
        }
        public String getLogFilePath() {
            return logFilePath;
        }
        public void setLogFilePath(String logFilePath) {
            this.logFilePath = logFilePath;
            values.put("logFilePath", logFilePath);
        }
        public String getPidFilePath() {
            return pidFilePath;
        }
        public void setPidFilePath(String pidFilePath) {
            this.pidFilePath = pidFilePath;
            values.put("pidFilePath", pidFilePath);
        }
        /** The String which is returned will be placed into a .txt file.
         */
        public String stringToOutput(){
        	// With componentID "APACHE", each line looks like
        	// "APACHE.docRoot=/srv/www/apache2/htdocsInt".
        	String prefix = this.componentID + ".";
        	ArrayList<String> lines = new ArrayList<String>();
            
        	for(int i=0; i<fields.length; i++){ //fill array with properties
        		// Unset fields are written with an empty value, e.g. "APACHE.port=", and are read
        		// back as an empty string.
        		lines.add(prefix + fields[i] + '=' + Objects.toString(values.get(fields[i]), "") + '\n');
        	}
        	StringBuffer result = new StringBuffer();
        	for(int i=0; i<lines.size(); i++){
        		String line = lines.get(i);
        		result.append(line);
        	}
			return result.toString();
        }
	}
    
    private String saveInstanceDataToDisk(InstanceData instanceData) throws Exception {
		// A null argument writes nothing and returns null instead of the product ID.
		if(instanceData == null) {
			return null;
		}
		String productID = instanceData.getProductID();
		String componentID = instanceData.getComponentID();

		//First Lets serialize access to this object
		Sync sync = getProdSync(productID);
		// Writes for the same product ID are serialized on one shared Sync. Each getProdSync call
		// must be matched by exactly one clearProdSync, or the counter never reaches zero.
		synchronized(sync){			
			File instanceDirectory = new File(INSTANCE_DIR + File.separator + productID);
			if (!instanceDirectory.exists()) {
				instanceDirectory.mkdirs();
				if(!instanceDirectory.exists()) {
					// Releases the count taken above before throwing, keeping the get/clear
					// pairing intact.
					clearProdSync(productID);
					throw new FileNotFoundException(INSTANCE_DIR + File.separator + productID);
				}
			}
			File fileToReturn = new File(instanceDirectory, componentID + ".txt");

			// Opening the stream truncates any existing file before the new content is written.
			try {
				PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileToReturn), "UTF-8"));
				String output = instanceData.stringToOutput();
				out.write(output);
				out.flush();
				out.close();
				if(out.checkError()) {
					throw new IOException(fileToReturn.getPath());
				}
			} finally {
				clearProdSync(productID);
			}
		}
		return productID;
	}
    
    
	/** An easy way to read in an entire text file and return its contents as an ArrayList.
	 * */
	private static ArrayList<String> readFileIntoArray(String filePath) throws Exception  {
		// First get the lines from the file
		ArrayList<String> lines = new ArrayList<String>();
		InputStreamReader stream = null;
		try {
			stream = new InputStreamReader(new FileInputStream(filePath), "UTF-8");
			BufferedReader reader = new BufferedReader(stream);
			String line;
			while((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch(Exception e) {
			throw e;
		} finally {
			if(stream != null) stream.close();
		}
		return lines;
	}
    
    private class Sync {
		private String user="";
		private int count=0;
		public void inc() {
			count++;
		}
		public void dec() {
			count--;
		}
		public int getCount() {
			return count;
		}
		public String getUser() {
			return user;
		}
		public void setUser(String user) {
			this.user = user;
		}
    }
    
	// This makes sure that for a given key, there is only ever one busy
	// function at a time
	private Sync getProdSync(String userID) {
		// Null keys map to "unknown" in both get and clear so the two calls hit the same entry.
		if(userID==null) userID="unknown";
		Sync sync;
		synchronized(userSyncs) {
			sync = userSyncs.get(userID);
			if(sync==null) {
				sync = new Sync();
				userSyncs.put(userID, sync);
			}
			// Counts holders so clearProdSync removes the entry only after the last one releases
			// it.
			sync.inc();
		}
		return sync;
	}
	
	private void clearProdSync(String userID) {
		if(userID==null) userID="unknown";
		synchronized(userSyncs) {
			Sync sync = userSyncs.get(userID);
			// Assumes a matching getProdSync happened first. Without one, the entry is absent and
			// this throws NullPointerException.
			sync.dec();
			if(sync.getCount()==0) userSyncs.remove(userID);
		}
	}

}
