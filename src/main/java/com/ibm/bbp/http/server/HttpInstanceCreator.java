/*
 * Describes an Apache instance that callers configure with an ID, a plug-in config path and HTTP
 * and HTTPS host-port lists, read its derived file paths from, then create, check or delete.
 */
package com.ibm.bbp.http.server;

import com.ibm.bbp.util.exception.BBPException;

import java.util.List;

public interface HttpInstanceCreator {
	
	public void setID(String id);
	public void setWasPluginConf(String pathToConf);
	public List<HttpHostPortPair>  getHttpHostPortList() throws BBPException;
	public void setHttpHostPortList(List<HttpHostPortPair>  pairs);	
	public List<HttpHostPortPair>  getHttpsHostPortList() throws BBPException;
	public void setHttpsHostPortList(List<HttpHostPortPair>  pairs);
	
	public String getDocumentRoot();	
	public String getCgiBin();	
	public String getConfigFile();
	public String getLogFile();
	public String getPIDFile();
	public String getInitScript();
	
	public boolean isInstanceCreated();
	public void createInstance() throws BBPException;
	public void deleteInstance() throws BBPException;
}
