package com.ibm.saf.client.restfulServices;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.Base64;

public class FileSrvClientUtil
{

	public FileSrvClientUtil()
	{

	}

	/**
	 * Downloads the remote file to the file referenced by the dest, creating missing parent directories.
	 * @param remoteUrl the url of the remote file
	 * @param dest the file to write the remote file to
	 * @param uid the user id
	 * @param pass the password
	 * @return the http return code or -1 if null passed to the dest or remoteUrl, or remoteUrl is empty
	 * @throws Exception
	 */
    public static int downloadFile(String remoteUrl, File dest, String uid, String pass)throws Exception {
    	if (dest == null || remoteUrl == null || remoteUrl.equalsIgnoreCase(""))
    		return -1;
    	
    	// Resolving the path first gives a relative bare file name a real parent directory.
    	dest = dest.getCanonicalFile();
    	
    	if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
    		// A false result means the directories could not be created, reported as
    		// FileNotFoundException naming the parent.
    		if (!dest.getParentFile().mkdirs()) {
    			throw new FileNotFoundException(dest.getParent());
    		}
    	}

	    URL url = new URL(remoteUrl);
	    HttpURLConnection conn = (HttpURLConnection)url.openConnection();

		conn.setDoInput(true);

		// The header is sent only when both uid and pass are non-empty; otherwise the request has
		// no credentials.
		if(uid != null && 
				!uid.equalsIgnoreCase("") &&
				pass != null &&
				!pass.equalsIgnoreCase("") ) {

			// For example, "u:p" encodes to "dTpw", giving "Basic dTpw".
			String authString = uid + ":" + pass;
			String auth = "Basic " + Base64.getEncoder().encodeToString(authString.getBytes());
			// the encoder wraps long output, which would break the header
			auth = auth.replaceAll("\r\n", "");
			auth = auth.replaceAll("\n", "");
			conn.setRequestProperty("Authorization"   , auth);
			conn.setRequestProperty("Content-Language", "en-US");
			conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.01; Windows NT 5.0; SimpleAgentClient)");
		}

		// For 4xx and 5xx responses this throws, so the caller sees an exception rather than the
		// code.
		InputStream in = conn.getInputStream();
		try {
		if(conn.getResponseCode() == 200) {
			FileOutputStream fOut = new FileOutputStream(dest);
			try {
			@SuppressWarnings("unused")
			int bytesSent = 0;
			byte[] buffer = new byte[512];
			int readnum = in.read(buffer);
			while(readnum != -1) {
				fOut.write(buffer, 0, readnum);
				bytesSent+=readnum;
				readnum = in.read(buffer);
			}						
			fOut.flush();
			} finally {
			fOut.close();
			}
			return conn.getResponseCode();
		}
		} finally {
			in.close();
		}
		
		return conn.getResponseCode();
    }
	
}
