/*
 * Builds and reads requests for a remote file-transfer agent in one of three modes: upload,
 * download or delete. The constructor picks the mode. The upload and download constructors pass
 * the local file to FileTransferServlet under a key. getRequestData then writes the action, key
 * and servlet URL for that mode into the inherited request table. setResult reads the agent's JSON
 * reply and sets the matching sent, received or deleted flag, which callers read once the result
 * has arrived.
 */
package com.ibm.saf.client;

import com.ibm.saf.client.servlet.FileTransferServlet;
import com.ibm.saf.server.external.BaseResources;
import com.ibm.saf.server.external.LogFactory;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONObject;

public class FileTransferPage extends Task {

	 private static final String CLAS = FileTransferPage.class.getCanonicalName();
	 protected static String CA_FILE_TRANSER_AGENT = "com.ibm.saf.FileTransferAgent";
	 
	 private String sKey = null;
	 private String sContextPath = null;
	 private String sRelativeDir = null;
	 private boolean deleteOnDownload = false;
	 
	 private int MODE_SEND = 1;
	 private int MODE_GET = 0;
	 private int MODE_DELETE = 2;
	 /**
	  * Upload is the default, but each constructor sets the mode itself, and getRequestData and
	  * setResult both branch on it.
	  */
	 private int mode = MODE_SEND;
	 private boolean fileSent = false;
	 private boolean fileReceived = false;
	 private boolean fileDeleted = false;
	 
	 
	 /*
	  * Transfer (upload) a file
	  */
	 public FileTransferPage(File file, String sRelativeDir, String contextPath) {
	        
	        super("/saf/xml/", CA_FILE_TRANSER_AGENT);
	        
	        // The upload key is the current time in milliseconds written as a decimal string, so
	        // 1700000000000 becomes "1700000000000".
	        sKey = (new StringBuilder(String.valueOf(System.currentTimeMillis()))).toString();
			sContextPath = contextPath;
			this.sRelativeDir = sRelativeDir;
			FileTransferServlet.addFile(sKey, file, null);
			mode = MODE_SEND;
			setEncoding(ENCODING_JSON);


	 }
	 
	 /*
	  * Download (get) a file
	  */
	 public FileTransferPage(String remoteKey, File file, String contextPath) {
	        
	        super("/saf/xml/", CA_FILE_TRANSER_AGENT);
	        sKey = remoteKey;
			sContextPath = contextPath;
			FileTransferServlet.addFile(sKey, file, null);
			mode = MODE_GET;
			setEncoding(ENCODING_JSON);


	 }
	 
	 /*
	  * Delete a file on remote system
	  */
	 public FileTransferPage(String remoteKey) {
	        
	        super("/saf/xml/", CA_FILE_TRANSER_AGENT);
	        // Delete mode registers no file and stores no context path, so its request carries
	        // only the action and the key.
	        sKey = remoteKey;
			mode = MODE_DELETE;
			setEncoding(ENCODING_JSON);

	 }
	 
	 public Hashtable<String, String> getRequestData() {

		 	if(mode == MODE_SEND) {
		 		data.put("action", "fileUpload");
		 		data.put("key", sKey);
		 		data.put("dest", sRelativeDir);
		 		data.put("url", sContextPath + "/FileTransfer");
		 	}
		 	else if (mode == MODE_GET) {
		 		data.put("action", "fileDownload");
		 		data.put("key", sKey);
		 		data.put("url", sContextPath + "/FileTransfer");
		 		// The flag is sent as the text "true" or "false", so setDeleteOnDownload must be
		 		// called before this method for it to take effect.
		 		data.put("deleteOnDownload", "" + deleteOnDownload);
		 	}
		 	else {
		 		data.put("action", "fileDelete");
		 		data.put("key", sKey);
		 	}
		 	return super.getRequestData();
	 }
	 
	 
	 public void setResult(IResult result) {
		   
	        try {
	            // The base result is stored first, so it is kept even if the parsing below throws.
	            super.setResult(result);
                JSONObject objJson = result.toJSON();
                if (objJson != null) {
                	// org.json's getString throws when a key is missing, so a reply without a
                	// message, or without the mode's transfer entry, goes to the catch and is
                	// logged, and the flags stay as they were.
                	String msg = objJson.getString("message");
                	if (msg != null && msg.indexOf("The process was successful") >= 0) {
                    	if (mode == MODE_GET) {
                    		String rfile = objJson.getString("File Transfer");
                        	// A download counts as successful only when the overall message and
                        	// the File Transfer entry both contain the localized commonSuccessful
                        	// text.
                        	if (rfile != null && rfile.indexOf(BaseResources.get().getString("commonSuccessful")) >= 0) {
                        		fileReceived = true;
                        	}
                    		
                    	}
                    	if (mode == MODE_SEND) {
                    		String sfile = objJson.getString("Zip File Transfer");
                        	if (sfile != null && sfile.indexOf(BaseResources.get().getString("commonSuccessful")) >= 0) {
                        		fileSent = true;
                        	}
                    		
                    	}
                    	if (mode == MODE_DELETE) {
                    		// A deletion is judged from the overall message alone.
                    		fileDeleted = true;
                    	}
                	}
                }

	        } catch (Exception e) {
	            LogFactory.getLogger().exception(CLAS, "setResult", e);
	        }


	 }
	 public boolean isDeleteOnDownload() {
		 return deleteOnDownload;
	 }
	 public void setDeleteOnDownload(boolean flag) {
		 deleteOnDownload = flag;
	 }
	 
	 public boolean isFileReceived() {
		 return fileReceived;
	 }
	 public void setFileReceived(boolean fileReceived) {
		 this.fileReceived = fileReceived;
	 }
	 
	 public boolean isFileSent() {
		 return fileSent;
	 }
 
	 public void setFileSent(boolean fileSent) {
		 this.fileSent = fileSent;
	 }
	 
	 public boolean isFileDeleted() {
		 return fileDeleted;
	 }
	
	 public void setFileDeleted(boolean fileDeleted) {
		 this.fileDeleted = fileDeleted;
	 }

}
