package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * The UserManagementAction object is a representation of a definition of some
 * action the user can take on a managed server system.
 */
public abstract class UserManagementAction extends AbstractBcRepositoryObject
{
    public final static String COPYRIGHT = "Licensed Materials - Property of IBM "
        + "(C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government "
        + "Users restricted Rights -  Use, Duplication or "
        + "Disclosure restricted by GSA ADP Schedule "
        + "Contract with IBM Corp.";

    public enum ImplementationType
    {
      /**
       * The command is a script.
       */
      SCRIPT,

      /**
       * The command is an IBM i program.
       */
      IBMI_PGM,

      /**
       * The command is an IBM i CL command.
       */
      IBMI_CMD
    }

    /**
     * The name of the action.
     */
    protected String _action = null;

    /**
     * The implementation type of the command.
     */
    protected ImplementationType _commandType = null;

    /**
     * The qualification of the command portion of the complete command line.
     * Forced to PathType.UNDEFINED on creation when the command type is not
     * SCRIPT.
     */
    protected RepositoryCommon.PathType _commandPathType = RepositoryCommon.PathType.UNDEFINED;

    /**
     * The command and the ID of the component in the ApplicationSet that it
     * belongs to.
     */
    protected String _command = null;
    protected String _commandComponentId = null;

    /**
     * A textual description of the available action that is suitable for presenting
     * to the user on a panel/list.
     */
    protected String _panelDescription = null;

    /**
     * The path to the properties file on the target system.
     */
    protected RepositoryCommon.PathType _propertiesPathType = RepositoryCommon.PathType.UNDEFINED;
    /**
     * setPropertiesPathType clears the component ID for any type other than ABSOLUTE, but
     * setPropertiesComponentId never checks the type. Set the path type before the component ID,
     * or the ID is lost.
     */
    protected String _propertiesPath = null;
    protected String _propertiesComponentId = null;

    /**
     * Kept in insertion order. add performs no checks, so duplicates and null entries are kept as
     * given.
     */
    protected ArrayList<UserManagementActionVariable> _variables =
        new ArrayList<UserManagementActionVariable>();
    protected ServerApplication _parent;

    /**
	   * Do not use this API.
	   */
	  protected UserManagementAction()
	  {
	  }

    /**
	   * Do not use this API.
	   */
    protected UserManagementAction(int repositoryKey)
    {
      super(repositoryKey);
    }

    /**
     * Creates a new action.  For command types other than
     * ImplementationType.SCRIPT the path type is set to PathType.UNDEFINED.
     */
    public static UserManagementAction create(ServerApplication parent,
        String action,
        ImplementationType cmdType,
        String command,
        RepositoryCommon.PathType pathType,
        String propertiesPath) throws BBPException
    {
        // Arguments are checked in this order and the first null one is reported. pathType and
        // propertiesPath may be null; the failure is an unchecked IllegalArgumentException, not a
        // BBPException.
        if (parent == null)
        {
            throw new IllegalArgumentException("create: 'parent' cannot be null");
        }
        if (action == null)
        {
            throw new IllegalArgumentException("create: 'action' cannot be null");
        }
        if (cmdType == null)
        {
            throw new IllegalArgumentException("create: 'cmdType' cannot be null");
        }
        if (command == null)
        {
            throw new IllegalArgumentException("create: 'command' cannot be null");
        }

        // This is the only place the rule is applied. setCommandType and setCommandPathType do not
        // reapply it afterwards.
        if (!ImplementationType.SCRIPT.equals(cmdType))
        {
          pathType = RepositoryCommon.PathType.UNDEFINED;
        }

        return UserManagementActionImpl.createImpl(parent, action, cmdType, command, pathType,
                                                   propertiesPath);
    }

    /**
     * @return the name of the action
     */
    public String getAction()
    {
        return _action;
    }

    /**
     * @return return the operation of the action (i.e. the command).
     */
    public String getCommand()
    {
        return _command;
    }

    /**
     * Every setter marks the object MODIFIED without validating its argument or comparing it with
     * the current value, so setting an unchanged value still marks it.
     */
    public void setCommand(String command)
    {
        _command = command;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * @return the id of the ApplicationComponent on the ApplicationSet that the
     * command maps.
     */
    public String getCommandComponentId()
    {
        return _commandComponentId;
    }

    public void setCommandComponentId(String commandComponentId)
    {
        _commandComponentId = commandComponentId;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * @return the qualification of the command portion of the complete command line.
     */
    public RepositoryCommon.PathType getCommandPathType()
    {
        return _commandPathType;
    }

    public void setCommandPathType(RepositoryCommon.PathType pathType)
    {
        _commandPathType = pathType;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * @return the implementation type of the command.
     */
    public ImplementationType getCommandType()
    {
        return _commandType;
    }

    public void setCommandType(ImplementationType commandType)
    {
        _commandType = commandType;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * @return the description of the available action that is suitable for presenting
     * to the user on a panel or list.
     */
    public String getPanelDescription()
    {
        return _panelDescription;
    }

    public void setPanelDescription(String panelDescription)
    {
        _panelDescription = panelDescription;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    public String getPropertiesComponentId()
    {
        return _propertiesComponentId;
    }

    public void setPropertiesComponentId(String propertiesComponentId)
    {
        _propertiesComponentId = propertiesComponentId;
        setObjectState(RepositoryObjectState.MODIFIED);
    }
    
	  /**
	   * @return the qualification of the properties path.
	   */
    public RepositoryCommon.PathType getPropertiesPathType()
    {
        return _propertiesPathType;
    }

    public void setPropertiesPathType(RepositoryCommon.PathType propertiesPathType)
    {
        _propertiesPathType = propertiesPathType;
        // If the provided path type is not absolute, the properties component ID
				// is silently nulled.  An absolute path type may or may not have a
				// component ID present.
        if (!(RepositoryCommon.PathType.ABSOLUTE.equals(propertiesPathType)))
				{
					_propertiesComponentId = null;
				}
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
	   * @return the reference path to the properties location based upon the 
     * specification of the properties path type.
	   */
    public String getPropertiesPath()
    {
        return _propertiesPath;
    }

    public void setPropertiesPath(String propertiesPath)
    {
        _propertiesPath = propertiesPath;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    public void addVariable(UserManagementActionVariable variable)
    {
        _variables.add(variable);
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    public void clearVariables()
    {
        _variables.clear();
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Replaces the whole list. A null array leaves it empty; the passed array is not kept, only
     * its elements.
     */
    public void setVariables(UserManagementActionVariable[] variables)
    {
        _variables.clear();
        if (variables != null)
        {
            for (UserManagementActionVariable var : variables)
                _variables.add(var);
        }
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    public UserManagementActionVariable[] getVariables()
    {
        // The array is sized to the list, so toArray fills and returns this new array. Callers can
        // change the array without affecting the list, though the variable objects are shared.
        UserManagementActionVariable[] result =
            new UserManagementActionVariable[_variables.size()];
        return _variables.toArray(result);
    }

    public ServerApplication getParent()
    {
        return _parent;
    }

    /**
     * Only marks the state DELETED; nothing is removed from the parent here.
     */
    public void delete()
    {
        setObjectState(RepositoryObjectState.DELETED);
    }

    public void print(PrintStream out, String prefix)
    {
        out.println(prefix + "---UserManagementAction---");
        final String prefix2 = prefix + "  ";
        out.println(prefix2 + "repositorykey=<"
            + getRepositoryResourceId() + ">");
        out.println(prefix2 + "action=<" + getAction() + ">");
        out.println(prefix2 + "command=<" + getCommand() + ">");
        out.println(prefix2 + "commandcomponentid=<" + getCommandComponentId() + ">");
        out.println(prefix2 + "commandpathtype=<" + getCommandPathType() + ">");
        out.println(prefix2 + "commandtype=<" + getCommandType() + ">");
        out.println(prefix2 + "paneldescription=<" + getPanelDescription() + ">");
        out.println(prefix2 + "propertiespath=<" + getPropertiesPath() + ">");
        out.println(prefix2 + "propertiespathtype=<" + getPropertiesPathType() + ">");
        out.println(prefix2 + "propertiescomponentid=<" + getPropertiesComponentId() + ">");
        out.println(prefix2 + "variables=<count = "
            + _variables.size() + ">");
        for (int i = 0; i < _variables.size(); i++)
        {
            // Each variable is printed with its index in list order, using its toString.
            out.println(prefix2 + "  [" + i + "]=<" + _variables.get(i) + ">");
        }
    }

}
