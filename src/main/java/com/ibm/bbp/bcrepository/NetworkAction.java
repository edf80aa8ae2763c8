/*
 * Holds one named action of a server application as an in-memory repository object: its command,
 * implementation type, path type and component id. create checks the required arguments,
 * normalizes the path type, and leaves construction to NetworkActionImpl.createImpl. The setters
 * and delete only change fields and mark the object state; nothing in this class touches the
 * database.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.framework.common.repository.ServerApplicationCommon;
import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;

public abstract class NetworkAction extends AbstractBcRepositoryObject {

    public static final String COPYRIGHT = "Licensed Materials - Property of Example (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

    /**
     * This class offers a getter but no setter for the action name.
     */
    protected String _action = null;             
    protected ServerApplicationCommon.ImplementationType _implementationType = null;     
    /**
     * Defaults to UNDEFINED, the same value create forces for any action that is not SCRIPT.
     */
    protected RepositoryCommon.PathType _pathType = RepositoryCommon.PathType.UNDEFINED;
    
    protected String _command = null;          
    protected String _componentId = null; 
    
    /**
     * Not assigned anywhere in this class, so getParent returns whatever a subclass stores, or
     * null.
     */
    protected ServerApplication _parent;
    
    protected NetworkAction () {}
    
    protected NetworkAction(int repositoryKey) {
        super(repositoryKey);
    }

    /**
     * Rejects a null application, action, cmdType or command with IllegalArgumentException before
     * any repository work. componentId is not checked, and pathType may stay null only for SCRIPT
     * actions.
     */
    public static NetworkAction create (ServerApplication application,
                                       String action, 
                                       ServerApplicationCommon.ImplementationType cmdType, 
                                       String command,
                                       RepositoryCommon.PathType pathType,
                                       String componentId) throws BBPException 
    {
        if (application == null) {
            throw new IllegalArgumentException("create: 'parent' cannot be null"); //$NON-NLS-1$
        }
        if (action == null)  {
            throw new IllegalArgumentException("create: 'action' cannot be null"); //$NON-NLS-1$
        }
        if (cmdType == null) {
            throw new IllegalArgumentException("create: 'cmdType' cannot be null"); //$NON-NLS-1$
        }       
        if (command == null) {
            throw new IllegalArgumentException("create: 'command' cannot be null"); //$NON-NLS-1$
        }
        // Only SCRIPT commands keep the given path type; any other implementation type is stored
        // with UNDEFINED, whatever path type was passed.
        if (!ServerApplicationCommon.ImplementationType.SCRIPT.equals(cmdType)) {
            pathType = RepositoryCommon.PathType.UNDEFINED; // force no relative path
        }
        return NetworkActionImpl.createImpl(application, action, cmdType,
                                            command, pathType, componentId);
    }
    
    public String getAction() {
        return _action;
    }

    public String  getCommand() {
        return _command;
    }
    
    /**
     * Each setter marks the object MODIFIED unconditionally, even when the new value equals the
     * old one.
     */
    public void setCommand(String command) {
        _command = command;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    public String getComponentId() {
        return _componentId;
    }
    
    public void setComponentId(String componentId) {
        _componentId = componentId;
        setObjectState(RepositoryObjectState.MODIFIED);
    }
    
    public RepositoryCommon.PathType getPathType(){
        return _pathType;
    }
    
    public void setPathType(RepositoryCommon.PathType pathType) {
        _pathType = pathType;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    public ServerApplicationCommon.ImplementationType getImplementationType() {
        return _implementationType;
    }

    public void setImplementationType(ServerApplicationCommon.ImplementationType implementationType) {
        _implementationType = implementationType;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * @return _parent parent
     */
    public ServerApplication getParent() {
        return _parent;
    }

    /**
     * Only marks the object DELETED; all fields keep their values.
     */
    public void delete() {
        setObjectState(RepositoryObjectState.DELETED);
    }

    /**
     * Prints a header line at the given indent, then one line per field indented two spaces
     * further.
     */
    public void print(PrintStream out, String indent) {
        out.println(indent + "---NetworkAction---");   //$NON-NLS-1$
        
        String indent1 = indent + "  "; //$NON-NLS-1$
        out.println(indent1 + "repositorykey=<" + getRepositoryResourceId() + ">");  //$NON-NLS-1$  $NON-NLS-2$
        out.println(indent1 + "action=<" + getAction() + ">");   //$NON-NLS-1$  $NON-NLS-2$
        out.println(indent1 + "command=<" + getCommand() + ">"); //$NON-NLS-1$  $NON-NLS-2$
        out.println(indent1 + "componentid=<" + getComponentId() + ">"); //$NON-NLS-1$  $NON-NLS-2$
        out.println(indent1 + "pathtype=<" + getPathType() + ">");    //$NON-NLS-1$  $NON-NLS-2$
        out.println(indent1 + "implementationtype=<" +  getImplementationType() + ">");  //$NON-NLS-1$  $NON-NLS-2$
    }
}
