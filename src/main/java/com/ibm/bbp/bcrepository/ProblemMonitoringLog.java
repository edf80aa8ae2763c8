/*
 * Holds the settings of a monitored problem log tied to an application component: a path and its
 * type, an adapter URI and a frequency. Each setter updates its field and marks the object
 * MODIFIED, and delete marks it DELETED, so changes are recorded as object state instead of being
 * written at once. create passes construction to ProblemMonitoringLogImpl, and print writes the
 * fields as indented text.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;

public abstract class ProblemMonitoringLog extends AbstractBcRepositoryObject {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Defaults to UNDEFINED rather than null; path, adapter URI and frequency start as null, null
	 * and 0 until set.
	 */
	protected RepositoryCommon.PathType _pathType = RepositoryCommon.PathType.UNDEFINED;
	protected String  _path = null;

	protected String _adapterURI = null;
	
	protected int    _frequency = 0;
	
	// Link an instance to whatever application component it is 
	// associated with.
	protected ApplicationComponent _parent;

    protected ProblemMonitoringLog() {}

    /**
     * Sets the four settings but leaves the parent and the object state to the caller.
     */
    ProblemMonitoringLog(int repositoryKey, RepositoryCommon.PathType pathType, String path, String adapterURI, int frequency) {
        super(repositoryKey);
		_pathType      = pathType;
		_path          = path;
		_adapterURI    = adapterURI;
		_frequency     = frequency;
    }
	
    protected ProblemMonitoringLog(int repositoryKey) {
        super(repositoryKey);
    }

    /**
     * Passes all arguments to ProblemMonitoringLogImpl.create, which builds the concrete instance.
     */
    public static ProblemMonitoringLog create(ApplicationComponent parent,
    		                                  RepositoryCommon.PathType pathType, String path, 
    		                                  String adapterURI, int frequency) throws BBPException {
    	return ProblemMonitoringLogImpl.create(parent,
    			                               pathType, path,
    			                               adapterURI, frequency);
    }

    public String getAdapterURI() {
        return _adapterURI;
    }
    /**
     * Marks MODIFIED even when the new value equals the old one.
     */
    public void setAdapterURI(String adapterURI) {
        this._adapterURI = adapterURI;
        setObjectState(RepositoryObjectState.MODIFIED);
    }
    
    public int getFrequency() {
        return _frequency;
    }
    public void setFrequency(int frequency) {
        this._frequency = frequency;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    public RepositoryCommon.PathType getPathType() {
        return _pathType;
    }
    public void setPathType(RepositoryCommon.PathType pathType) {
        this._pathType = pathType;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    public String getPath() {
        return _path;
    }
    public void setPath(String path) {
        this._path = path;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    public ApplicationComponent getParent() {
        return _parent;
    }
	
	@Override
	public String getRepositoryResourceId() {
		// The key rendered in decimal, e.g. key 42 gives "42".
		return String.valueOf(_repositoryKey);
	}

    /**
     * Only changes the state; nothing is removed here.
     */
    public void delete() {
        setObjectState(RepositoryObjectState.DELETED);
    }
    
	// package-scope
    @Override
    int getRepositoryKey() {
        return _repositoryKey;
    }

	public void print(PrintStream out, String indent) {
		out.println(indent + "---ProblemMonitoringLog---");
		// Fields are indented two spaces more than the header, so a caller nesting this output
		// passes its own indent as the prefix.
		indent += "  ";
		out.println(indent + "repositorykey=<"    + getRepositoryResourceId() + ">");
		out.println(indent + "pathtype=<" + getPathType() + ">");
		out.println(indent + "path=<" + getPath() + ">");
		out.println(indent + "adapterURI=<" + getAdapterURI() + ">");
		out.println(indent + "frequency=<" + getFrequency() + ">");
	}
}
