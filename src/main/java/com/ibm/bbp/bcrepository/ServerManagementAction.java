package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;

/**
 * This class provides access to server management actions and their implementations.
 */
public abstract class ServerManagementAction extends AbstractBcRepositoryObject
{
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 2009 All Rights Reserved. " +
        "US Government Users restricted Rights -  Use, Duplication or Disclosure restricted " +
        "by GSA ADP Schedule Contract with IBM Corp.";

    /** Predefined ServerMgmtAction: status */
    public static final String ACTION_STATUS = "Status";
    /** Predefined ServerMgmtAction: start */
    public static final String ACTION_START  = "Start";
    /** Predefined ServerMgmtAction: stop */
    public static final String ACTION_STOP   = "Stop";
    /** Predefined ServerMgmtAction: restart */
    public static final String ACTION_RESTART = "Restart";

    /** Legal polltimes & timeouts */
    public static final int POLLTIME_NA   = 0;
    /**
     * Polltime and timeout are held in seconds, so the seconds constants are 1.
     */
    public static final int POLLTIME_SECS = 1;
    public static final int TIMEOUT_SECS  = 1;
    /**
     * Equal to the 60 seconds in one minute, matching the seconds unit of _timeout; 5 minutes is 5
     * * 60 = 300 seconds.
     */
    public static final int TIMEOUT_MINS  = 60;

    /** Supported action implementation types */
    public enum ImplementationType
    {
        /** This command is implemented by the appliance software or BCC */
        BUILTIN,
        /** This command is implemented through inetd */
        INETD,
        /** This command is implemented script in file system */
        SCRIPT,
        /** This command is implemented by an IBMi program */
        IBMI_PGM,
        /** This command is implemented by an IBMi command */
        IBMI_CMD
    };

    /** Supported execution orders */
    public enum ExecutionOrder
    {
        /** The ExecutionOrder is undefined */
        UNDEFINED,
        /** This requires action to be run BEFORE */
        BEFORE,
        /** This requires action to be run AFTER */
        AFTER
    };
    protected static final ExecutionOrder DEFAULT_EXECUTION_ORDER = ExecutionOrder.UNDEFINED;
    /**
     * _executionOrder starts as UNDEFINED like the order default, while _pathType and
     * _implementation start as null.
     */
    protected static final RepositoryCommon.PathType DEFAULT_PATH_TYPE = RepositoryCommon.PathType.UNDEFINED; 
    
    // Class Name
    private static final String CLASS = ServerManagementAction.class.getCanonicalName();

    /** The action this value is implementing */
    protected String _action = null;
    /** The unique identifier for the component this action is used against. */
    protected String _componentId = null;
    /** The command is run before or after the action it maps to */
    protected ExecutionOrder _executionOrder = ExecutionOrder.UNDEFINED;
    /** The command run used for action (script only) */
    protected String _command = null;
    /** This command is implemented by ... */
    protected ImplementationType _implementation = null;
    /** The repository path type (where used only) */
    protected RepositoryCommon.PathType _pathType = null;
    /** The time (seconds) to wait between status polls */
    protected int _polltime = POLLTIME_NA;
    /** The total time (seconds) to wait before giving up */
    protected int _timeout = POLLTIME_NA;

    /** The parent object of this action */
    protected AbstractBcRepositoryObject _parent;

    //////////////////////////////////////////////////////////////////////////////
    //
    //  Constructors
    //
    //////////////////////////////////////////////////////////////////////////////

    /** protected Constructor, only usable by subclass */
    protected ServerManagementAction()
    {
        // Leaves the action and implementation null, so an object built this way skips the null
        // checks done in create().
        super();
    }

    /** package Constructor, only usable by subclass */
    /* package */ ServerManagementAction(int           id,
                                         String        action,
                                         ImplementationType implementation)
    {
        // No argument checks here; create() is the path that rejects a null action or
        // implementation.
        super(id);
        this._action = action;
        this._implementation = implementation;
    }

    //
    //  Action factory
    //
    public static ServerManagementAction create(ApplicationComponent parent,
                                                String action,
                                                ImplementationType implementation,
                                                RepositoryCommon.PathType pathtype,
                                                String            command,
                                                int                 polltime,
                                                int                 timeout)
    throws BBPException
    {
        // Shorthand for the full factory with no component id; the same null checks apply.
        return ServerManagementAction.create(parent,
                                             action,
                                             implementation,
                                             pathtype,
                                             command,
                                             null,
                                             polltime,
                                             timeout);
    }

    /**
     * Create an action.
     *
     * @param parent The ApplicationComponent the action relates to
     * @param action the action name
     * @param implementation The implementation for the action
     * @param pathtype The repository path type for the command
     * @param command The command (script only)
     * @param componentId The component this action is used against
     * @param polltime POLLTIME_NA for none
     * @param timeout POLLTIME_NA for none
     *
     * @return The new ServerManagementAction
     *
     * @throws BBPException if the action cannot be created
     */
    public static ServerManagementAction create(ApplicationComponent parent,
                                                String action,
                                                ImplementationType implementation,
                                                RepositoryCommon.PathType pathtype,
                                                String            command,
                                                String            componentId,
                                                int                 polltime,
                                                int                 timeout)
    throws BBPException
    {
        // Joined with CLASS in messages, e.g.
        // "com.ibm.bbp.bcrepository.ServerManagementAction.create: 'parent' cannot be null".
        final String METHOD = ".create";

        // Bad arguments raise the unchecked IllegalArgumentException, not BBPException. Only
        // parent, action and implementation are checked; pathtype, command, componentId and both
        // times pass through as given, negative times included.
        if (parent == null)
        {
            throw new IllegalArgumentException(CLASS + METHOD +
                                               ": 'parent' cannot be null");
        }

        if (action == null)
        {
            throw new IllegalArgumentException(CLASS + METHOD +
                                               ": 'action' cannot be null");
        }

        if (implementation == null)
        {
            throw new IllegalArgumentException(CLASS + METHOD +
                                               ": 'implementation' cannot be null");
        }

        // Building and linking the object is left to ServerManagementActionImpl, and its
        // BBPException reaches the caller.
        return ServerManagementActionImpl.createImpl(parent,
                                                     action,
                                                     implementation,
                                                     pathtype,
                                                     command,
                                                     componentId,
                                                     polltime,
                                                     timeout);
    }

    //
    //  Getters/Setters
    //

    /**
     * Returns the type of action
     * @return the type of action
     */
    public String getAction()
    {
        return this._action;
    }

    /**
     * Sets the type of action to perform
     */
    public void setAction(String action)
    {
        // Setters here do no checking; a null or unknown action name is stored as given and the
        // object is marked MODIFIED.
        this._action = action;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns the componentId this is the action for (optional).
     * @return the componentId
     */
    public String getComponentId()
    {
        return this._componentId;
    }

    /**
     * Sets the componentId this is the action for (optional).
     * @param id
     */
    public void setComponentId(String id)
    {
        this._componentId = id;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns the execution order describing whether the action runs before or after the
     * action it's mapping to.
     */
    public ExecutionOrder getExecutionOrder()
    {
        return this._executionOrder;
    }

    /**
     * Sets the execution order describing whether the action runs before or after the
     * action it's mapping to.
     */
    public void setExecutionOrder(ExecutionOrder order)
    {
        this._executionOrder = order;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns the pathtype for the command (if relevant)
     */
    public RepositoryCommon.PathType getPathType()
    {
        return this._pathType;
    }

    /**
     * Sets the pathtype for the command (if relevant)
     */
    public void setPathType(RepositoryCommon.PathType type)
    {
        this._pathType = type;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns the command (optional).
     * @return the command to run for this action
     */
    public String getCommand()
    {
        return this._command;
    }

    /**
     * Sets the command
     * @param command
     */
    public void setCommand(String command)
    {
        this._command = command;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns the implementation for this action.
     * @return the type of implementation.
     */
    public ImplementationType getImplementation()
    {
        return this._implementation;
    }

    /**
     * Sets the implementation type
     */
    public void setImplementation(ImplementationType type)
    {
        // Null is accepted here even though create() rejects a null implementation.
        this._implementation = type;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns the time (seconds) to wait between status polls.
     * @return the 'polltime' period
     */
    public int getPolltime()
    {
        return this._polltime;
    }

    /**
     * Sets the polltime
     */
    public void setPolltime(int polltime)
    {
        // No range check; POLLTIME_NA (0) is the value that means no polling.
        this._polltime = polltime;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns the total amount of time (seconds) to wait before abandoning
     * action processing.
     * @return the 'timeout' period
     */
    public int getTimeout()
    {
        return this._timeout;
    }

    /**
     * Sets the timeout
     */
    public void setTimeout(int timeout)
    {
        // Values are seconds; POLLTIME_NA (0) means no timeout, as in create().
        this._timeout = timeout;
        this.setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Returns parent object.
     *
     * @return this parent (if set) or null
     */
    public AbstractBcRepositoryObject getParent()
    {
        // _parent is protected with no setter in this class, so it is null until a subclass or
        // package code assigns it.
        return this._parent;
    }

    //
    //  Object methods
    //

    /**
     * Marks this instance as deleted.
     */
    public void delete()
    {
        // Only the object state changes; all fields are kept.
        this.setObjectState(RepositoryObjectState.DELETED);
    }

    //
    //  Utility methods
    //

    /**
     * Prints contents of the object to an output stream.
     *
     * @param stream The stream to print to.
     * @param indent The indentation prefix.
     */
    public void print(PrintStream stream, String indent)
    {
        stream.println(indent + "---ServerManagementAction---");
        // Fields print two spaces deeper than the header line; the caller's indent string is
        // unchanged.
        indent += "  ";
        stream.println(indent + "repositorykey=<" + this.getRepositoryResourceId() + ">");
        stream.println(indent + "action=<" + this.getAction() + ">");
        stream.println(indent + "componentid=<" + this.getComponentId() + ">");
        stream.println(indent + "command=<" + this.getCommand() + ">");
        stream.println(indent + "executionorder=<" + this.getExecutionOrder() + ">");
        stream.println(indent + "implementationtype=<" + this.getImplementation() + ">");
        stream.println(indent + "pathyype=<" + this.getPathType() + ">");
        stream.println(indent + "polltime=<" + this.getPolltime() + ">");
        stream.println(indent + "timeout=<" + this.getTimeout() + ">");
    }
}
