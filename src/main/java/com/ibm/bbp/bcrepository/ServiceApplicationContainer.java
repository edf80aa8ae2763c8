/*
 * Holds a fixed table of built-in service containers, each pairing a component type with a toolkit
 * name, a negative repository key and a set of management actions. Lookups scan that table in
 * declaration order: by component type to bind or fetch a container, and by toolkit name to find
 * one. The file server, backup, printers and DB2 action sets are chosen once at class load by
 * whether the OS is Linux; on any other platform they are empty. Because the containers are built
 * in code, the commit methods do nothing, while makeVoipContainer builds an extra VOIP container
 * outside the table for a given component.
 */
package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.os.OSUtils;

/**
 * A fixed set of built-in service containers.  A component is bound to the
 * service container whose type matches the requested component type.
 */
public class ServiceApplicationContainer extends AbstractApplicationContainer
{

  public static final String COPYRIGHT = "Licensed Materials - Property of IBM "
    + "(C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government "
    + "Users restricted Rights -  Use, Duplication or "
    + "Disclosure restricted by GSA ADP Schedule "
    + "Contract with IBM Corp.";

  private final static String CLASS = ServiceApplicationContainer.class.getCanonicalName();
  private static BBPLogger _logger = RepositoryUtils.getLogger();

  protected ApplicationComponent.ComponentType _type = null;
  protected String _baseProductToolkitUuid = null;
  protected BuiltinServerManagementAction[] _actions = null;

  /**
   * Each table entry passes one of these distinct negative values to the superclass as its
   * repository key.
   */
  private final static int BACKUP_KEY = -1;
  private final static int FIX_KEY = -2;
  private final static int LDAP_KEY = -3;
  private final static int NETWORKING_KEY = -4;
  private final static int FILESERVER_KEY = -5;
  private final static int PRINTERS_KEY = -6;
  private final static int VOIP_KEY = -7;
  private final static int PEOPLE_KEY = -8;
  private final static int DB2_SERVICE_KEY = -9;
  private final static int BLUECUBE_KEY = -10;

  /**
   * The Linux action sets are paired with IBM i counterparts below that are empty arrays, so those
   * services expose no actions there.
   */
  private final static BuiltinServerManagementAction[] FILESERVER_ACTIONS_LINUX =
  {
      new BuiltinServerManagementAction("Start", 0, 60),
      new BuiltinServerManagementAction("Stop", 0, 60),
      new BuiltinServerManagementAction("Restart", 0, 120),
      new BuiltinServerManagementAction("Status", 30, 30)
  };

  private final static BuiltinServerManagementAction[] BACKUP_ACTIONS_LINUX =
  {
      new BuiltinServerManagementAction("Start", 0, 600),
      new BuiltinServerManagementAction("Stop", 0, 600),
      new BuiltinServerManagementAction("Restart", 0, 900),
      new BuiltinServerManagementAction("Status", 30, 600)
  };

  private final static BuiltinServerManagementAction[] PRINTERS_ACTIONS_LINUX =
  {
      new BuiltinServerManagementAction("Start", 0, 60),
      new BuiltinServerManagementAction("Stop", 0, 60),
      new BuiltinServerManagementAction("Restart", 0, 120),
      new BuiltinServerManagementAction("Status", 30, 30)
  };

  private final static BuiltinServerManagementAction[] DB2_SERVICE_ACTIONS_LINUX =
  {
    new BuiltinServerManagementAction("Status", 30, 30)
  };

  private final static BuiltinServerManagementAction[] FILESERVER_ACTIONS_IBMI =
  {
    // No actions on IBM i
  };

  private final static BuiltinServerManagementAction[] BACKUP_ACTIONS_IBMI =
  {
    // No actions on IBM i
  };

  private final static BuiltinServerManagementAction[] PRINTERS_ACTIONS_IBMI =
  {
    // No actions on IBM i
  };

  private final static BuiltinServerManagementAction[] DB2_SERVICE_ACTIONS_IBMI =
  {
    // No actions on IBM i
  };

  /**
   * These selections must be declared above SERVICE_CONTAINERS, because static initializers run in
   * textual order and a container built earlier would capture null instead of an array.
   */
  private final static BuiltinServerManagementAction[] FILESERVER_ACTIONS = 
    (OSUtils.isLinux() ? FILESERVER_ACTIONS_LINUX : FILESERVER_ACTIONS_IBMI); 

  private final static BuiltinServerManagementAction[] BACKUP_ACTIONS = 
    (OSUtils.isLinux() ? BACKUP_ACTIONS_LINUX : BACKUP_ACTIONS_IBMI);

  private final static BuiltinServerManagementAction[] PRINTERS_ACTIONS = 
    (OSUtils.isLinux() ? PRINTERS_ACTIONS_LINUX : PRINTERS_ACTIONS_IBMI);

  private final static BuiltinServerManagementAction[] DB2_SERVICE_ACTIONS = 
    (OSUtils.isLinux() ? DB2_SERVICE_ACTIONS_LINUX : DB2_SERVICE_ACTIONS_IBMI);

  private final static BuiltinServerManagementAction[] LDAP_ACTIONS =
  {
      new BuiltinServerManagementAction("Start", 0, 480),
      new BuiltinServerManagementAction("Stop", 0, 600),
      new BuiltinServerManagementAction("Restart", 0, 1080),
      new BuiltinServerManagementAction("Status", 30, 30)
  };
  private final static BuiltinServerManagementAction[] NETWORKING_ACTIONS =
  {
      new BuiltinServerManagementAction("Status", 30, 120)
  };
  private final static BuiltinServerManagementAction[] PEOPLE_ACTIONS =
  {
      new BuiltinServerManagementAction("Status", 30, 30)
  };
  private final static BuiltinServerManagementAction[] VOIP_ACTIONS =
  {
      new BuiltinServerManagementAction("Start", 0, 60),
      new BuiltinServerManagementAction("Stop", 0, 60),
      new BuiltinServerManagementAction("Restart", 0, 120),
      new BuiltinServerManagementAction("Status", 30, 30)
  };
  private final static BuiltinServerManagementAction[] FIX_ACTIONS =
  {
      new BuiltinServerManagementAction("Status", 30, 30)
  };

  private final static BuiltinServerManagementAction[] BLUECUBE_ACTIONS =
  {
    new BuiltinServerManagementAction("Stop", 0, 600),
    new BuiltinServerManagementAction("Restart", 0, 600),
    new BuiltinServerManagementAction("Status", 30, 30)
  };

  /**
   * Every lookup returns the first entry that matches, so a duplicate type or toolkit name here
   * would hide any later entry. Only DB2 and LDAP carry a base product toolkit UUID, and the VOIP
   * entry's toolkit name is the literal "componentId", unlike the per-component containers from
   * makeVoipContainer.
   */
  private final static ServiceApplicationContainer[] SERVICE_CONTAINERS =
  {
    // Backup service
    new ServiceApplicationContainer(ApplicationComponent.ComponentType.BACKUP,
      "com.ibm.bbp.backup", BACKUP_KEY, BACKUP_ACTIONS),

    // System service
    new ServiceApplicationContainer(ApplicationComponent.ComponentType.BLUECUBE,
      "com.ibm.bbp.system", BLUECUBE_KEY, BLUECUBE_ACTIONS),

    // DB2 service
    new ServiceApplicationContainer(ApplicationComponent.ComponentType.DB2_SERVICE,
      "com.ibm.bbp.db2", DB2_SERVICE_KEY, DB2_SERVICE_ACTIONS, "com.ibm.bbp.db2"),

    // Fix service
    new ServiceApplicationContainer(ApplicationComponent.ComponentType.FIX,
       "com.ibm.bbp.fix", FIX_KEY, FIX_ACTIONS),

    // LDAP service
    new ServiceApplicationContainer(ApplicationComponent.ComponentType.LDAP,
      "com.ibm.bbp.ldap", LDAP_KEY, LDAP_ACTIONS, "com.ibm.bbp.domino"),
    new ServiceApplicationContainer(ApplicationComponent.ComponentType.NETWORKING,
      "com.ibm.bbp.net", NETWORKING_KEY, NETWORKING_ACTIONS),
    new ServiceApplicationContainer(ApplicationComponent.ComponentType.FILESERVER,
      "com.ibm.bbp.fileserver", FILESERVER_KEY, FILESERVER_ACTIONS),
    new ServiceApplicationContainer(ApplicationComponent.ComponentType.PEOPLE,
      "com.ibm.bbp.people", PEOPLE_KEY, PEOPLE_ACTIONS),
    new ServiceApplicationContainer(ApplicationComponent.ComponentType.PRINTERS,
      "com.ibm.bbp.printer", PRINTERS_KEY, PRINTERS_ACTIONS),
    new ServiceApplicationContainer(ApplicationComponent.ComponentType.VOIP,
      "componentId", VOIP_KEY, VOIP_ACTIONS)
  };

  /**
   * This four-argument form leaves _baseProductToolkitUuid null, so getBaseProductToolkitUUId
   * returns null for every entry built with it.
   */
  private ServiceApplicationContainer(ApplicationComponent.ComponentType type,
    String toolkitName, 
    int repositoryKey,
    BuiltinServerManagementAction[] actions)
  {
    // The superclass keeps the repository key, and _toolkitName is an inherited field set directly
    // afterwards.
    super(repositoryKey);
    _toolkitName = toolkitName; 
    _type = type;
    _actions = actions;
  }
  
  private ServiceApplicationContainer(ApplicationComponent.ComponentType type,
    String toolkitName, 
    int repositoryKey,
    BuiltinServerManagementAction[] actions,
    String baseProductToolkitUuid)
  {
    super(repositoryKey);
    _toolkitName = toolkitName; 
    _type = type;
    _actions = actions;
    _baseProductToolkitUuid = baseProductToolkitUuid;
  }
  
  public String toString()
  {
    // For the backup entry the text starts "ServiceApplicationContainer(-1:", followed by the
    // type, then ":com.ibm.bbp.backup)".
    return "ServiceApplicationContainer(" + _repositoryKey + ":" + _type + ":" + _toolkitName + ")";
  }

  public static void bindServiceToComponent(ApplicationComponent component,
    ApplicationComponent.ComponentType type, String reason) throws BBPException
  {
    // Enum constants are singletons, so == is enough to compare types; the first entry with the
    // type wins.
    for (ServiceApplicationContainer container : SERVICE_CONTAINERS)
    {
      if (container._type == type)
      {
        // The shared table instance itself is bound, so every component of a given type ends up
        // with the same container object.
        component.bindApplicationContainer(container);
        return;
      }
    }

    // Reached when no entry has the requested type, a null type included; the warning is logged
    // and then the same message ID is thrown.
    String text = "bindServiceToComponent not implemented/supported for type " + type;
    _logger.warning("BBP45798", text, CLASS, "bindServiceToComponent");
    BBPMessage exceptionMessage = new BBPMessage("BBP45798", null, text);
    throw new BBPException(exceptionMessage);
  }

  /**
   * This returns the service container that matches toolkitName.
   * @param toolkitName the toolkit name to match
   * @return the ServiceApplicationContainer matching toolkitName or null
   */
  public static ServiceApplicationContainer findByToolkitName(String toolkitName)
    throws BBPException
  {
    ServiceApplicationContainer serverContainer = null;
    for (ServiceApplicationContainer container : SERVICE_CONTAINERS)
    {
      // The receiver is the table entry, so a null toolkitName simply fails to match and the
      // method returns null instead of throwing.
      if (container._toolkitName.equals(toolkitName))
      {
        serverContainer = container;
        break;
      }
    }
    return serverContainer;
  }

  /**
   * Finds the service container matching the component type.
   * @param type the component type to match
   * @param repositoryKey not used for the lookup
   * @return the service application container or null
   */
  static AbstractApplicationContainer fetchContainerImpl(
    ApplicationComponent.ComponentType type, int repositoryKey)
    throws BBPException
  {
    // repositoryKey plays no part in the match; an unknown type yields null here, whereas
    // bindServiceToComponent throws for the same input.
    for (ServiceApplicationContainer container : SERVICE_CONTAINERS)
    {
      if (container._type == type)
      {
        return container;
      }
    }
    return null;
  }  

  /**
   * Service containers are defined in code, so the following methods do
   * nothing.
   */
  public void commitChanges() throws BBPException
  {
  }
  
  void commitToRepository(BcRepositoryDataSource dataSource) throws BBPException
  {
  }

  public static ServiceApplicationContainer[] list()
  {
    // The static array itself is returned, so any write to one of its slots changes what every
    // later lookup sees.
    return SERVICE_CONTAINERS;
  }

  public ApplicationComponent.ComponentType getType()
  {
    return _type;
  }

  public ServerManagementAction[] getServerActions()
  {
    // None of the table entries has null actions, and makeVoipContainer passes VOIP_ACTIONS. On
    // IBM i the empty arrays give an empty result rather than null.
    if (_actions == null)
    {
      return null;
    }
    BuiltinServerManagementAction[] result =
      new BuiltinServerManagementAction[_actions.length];
    for (int i=0;i<_actions.length;i++)
    {
      // Each element is built anew from the stored action, so callers receive fresh objects rather
      // than the static entries.
      result[i] = new BuiltinServerManagementAction(_actions[i]);
    }
    return result;
  }

  public String getBaseProductToolkitUUId()
  {
    return _baseProductToolkitUuid;
  }

  static ServiceApplicationContainer makeVoipContainer(ApplicationComponent component)
  {
    // The component's ID serves as the toolkit name; this container is not added to
    // SERVICE_CONTAINERS, so findByToolkitName will not find it.
    ServiceApplicationContainer result = new ServiceApplicationContainer(
      ApplicationComponent.ComponentType.VOIP, component.getId(), VOIP_KEY, VOIP_ACTIONS);
    // The inherited _usingProductToolkitUUIds is set to a single-element array holding the
    // component's product toolkit UUID.
    result._usingProductToolkitUUIds =
      new String[] { component.getProductToolkitUUId() };
    return result;
  }
}
