package com.ibm.bbp.framework.util;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.logging.Level;

/**
 * Creates the instance data file for a product component and traces
 * the entries added to it.
 */
public class InstanceFileGenerator {
	/**
	 * Base directory for instance files. With productID "p" and componentID "c" the file is
	 * "c:/dev/bbp/instanceData/p" + File.separator + "c.txt".
	 */
	private String DEFAULT_INSTANCE_DATA_FILE_DIR = "c:/dev/bbp/instanceData/";
    private final String INDENT = "   ";
    private final String NEW_LINE = "\n";
	private String instanceInfoFile = null;   
	private BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.cptconfig.server");
	private final String CLAS = this.getClass().getCanonicalName();

	/**
	 * Creates the product directory when absent, then truncates the component file to a single
	 * newline, overwriting any earlier content. Errors while creating or writing the file are
	 * swallowed, so the constructor still goes on to trace.
	 */
	public InstanceFileGenerator(String productID, String componentID) throws BBPException {

		// Must name the same file as file2 below, because the traces report this path.
		instanceInfoFile = DEFAULT_INSTANCE_DATA_FILE_DIR + productID + File.separator + componentID + ".txt";
		
        File file = new File(DEFAULT_INSTANCE_DATA_FILE_DIR + productID + File.separator);
        if( !file.exists() ) {
        	file.mkdirs();
        }
        File file2 = new File(file,componentID + ".txt");
        try {
        	PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream( file2 ), "UTF-8"));
        	out.write(NEW_LINE);
        	out.flush();
			out.close();
        } catch( Exception e ) {

        }
        
        createInstanceInfoDocument(instanceInfoFile);
	}
	
    /**
     * Takes the path as given; nothing is created or written.
     */
    public InstanceFileGenerator(String newSiteMap) throws BBPException {
    	
    	instanceInfoFile = newSiteMap;
    	
    	createInstanceInfoDocument(instanceInfoFile);
    }	

    /**
     * Only traces; no file is read or written here.
     */
    private void createInstanceInfoDocument(String filename) throws BBPException {  
      logger.trace("creating site map for: " + filename, CLAS, "createInstanceInfoDocument");
      logger.logp(Level.FINEST, CLAS, "createInstanceInfoDocument", "current instance info doc: " + NEW_LINE + getInstanceInfoForTrace());
    }

	/**
	 * Traces an archive entry.
	 * @param url The url to the archive
	 * @param path The path to the archive
	 */
    public void addEntry(String url, String path) {
    	
      logger.trace("adding archive node path="+path+" url="+url, CLAS, "addEntry");
    }

	/**
	 * Traces a feature entry, taking the id and version from the file name.
	 * @param featureFileName The feature file name, in the form id_version.ext
	 */
    public void addFeatureEntry(String featureFileName ) {
      // Expects id_version.ext: "feat_1.0.jar" gives id "feat" and version "1.0". A name with no
      // underscore, or whose last dot comes before the last underscore, makes substring throw
      // StringIndexOutOfBoundsException.
      int idx = featureFileName.lastIndexOf("_");
      int vidx = featureFileName.lastIndexOf(".");
      
      logger.trace("adding feature node url=features/"+featureFileName+" id="+featureFileName.substring(0, idx)+" version="+featureFileName.substring(idx+1, vidx), CLAS, "addFeatureEntry");
    }

	/**
	 * Traces the current instance info.
	 */
    public void writeSiteMap() { 
      
      // Exceptions are logged, not rethrown.
      try {

        String updatedInstanceInfo = getInstanceInfoForTrace();
        logger.logp(Level.FINEST, CLAS, "writeSiteMap", "updated site map: " + NEW_LINE + updatedInstanceInfo);

      } catch (Exception e) {
    	  logger.severe("BBP45156", CLAS, "writeSiteMap", e);
      }
    }
    

    /**
	 * Returns the instance info for tracing.
	 * @return always null
	 */
    private String getInstanceInfoForTrace() {
    	return null;
    }
    
    /**
	 * Reads a file into a String
	 * @param filename The location for the file to read
	 * @return The file as a String
	 * @throws Exception 
	 */
    private String readFile(String filename) throws Exception {
      BufferedInputStream in = null;
      try { 
        in = new BufferedInputStream(new FileInputStream(filename)); 
        DataInputStream ds = new DataInputStream(in);
        byte[] inb = new byte[ds.available()];
        ds.readFully(inb);
        ds.close();

        // Decodes with the platform default charset, not the UTF-8 the constructor writes with.
        String readFile = new String(inb,0,inb.length);
        return readFile;
      } catch (Exception e) {
        throw e;
      }  
    }  
    
    /**
	 * Writes a String to a file
	 * @param filename The location for the file to write
	 * @param contents The content to write
	 */  
    private void writeFile(String filename, String contents) {
      BufferedOutputStream out = null;
      try {
        out = new BufferedOutputStream(new FileOutputStream(filename));
  		  DataOutputStream ds = new DataOutputStream(out);
  		  // Encodes with the platform default charset.
  		  byte[] outb = contents.getBytes();
        ds.write(outb,0,outb.length);
        ds.close();
      } catch (Exception e) {
    	  e.printStackTrace();
      }
    }

    /**
     * Sample run against product "com.ibm.bbp.workpress", component "WAS".
     */
    public static void main(String[] args) {
      try {
        InstanceFileGenerator mgr = new InstanceFileGenerator("com.ibm.bbp.workpress", "WAS");
        mgr.addEntry("PluginPath", "myPluginPath");
        mgr.writeSiteMap();
      } catch (BBPException e) {
        e.printStackTrace();
      }
    }
	
}
