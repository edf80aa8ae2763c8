package com.ibm.bbp.bcrepository;

import com.ibm.bbp.bcrepository.ApplicationComponent.ComponentType;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * <p>
 * The AbstractApplicationContainer class is defined as the abstract base class for resource container application
 * components.
 * </p>
 *
 * @see ApplicationComponent
 */

public abstract class AbstractApplicationContainer extends AbstractBcRepositoryObject implements ServerManagementActionsProvider {

    public static final String COPYRIGHT
    = "Licensed Materials - Property of IBM "
    + "(C) COPYRIGHT 2008, 2009 All Rights Reserved. "
    + "US Government Users restricted Rights -  "
    + "Use, Duplication or Disclosure restricted by GSA ADP Schedule "
    + "Contract with IBM Corp.";

    private static final String CLASS = AbstractApplicationContainer.class.getCanonicalName();
    private static BBPLogger _logger = RepositoryUtils.getLogger();

    protected String _toolkitName = null;
    protected String[] _usingProductToolkitUUIds = null;

    protected AbstractApplicationContainer() {
        super();
    }

    protected AbstractApplicationContainer(final int pRepositoryKey) {
        super(pRepositoryKey);
    }

    /**
     * Return the user supplied toolkit name for this component.
     *
     * @return The user supplied toolkit name for this component.
     */
    public String getToolkitName() {
        return _toolkitName;
    }

    /**
     * Set the user supplied toolkit name for this component.
     *
     * @param pToolkitName The user supplied toolkit name for this component.
     */
    protected void setToolkitName(final String pToolkitName) {
        _toolkitName = pToolkitName;
    }

    /**
     * Return the component type.
     *
     * @return The component type.
     */
    public abstract ComponentType getType();

    /**
     * Returns the toolkit UUIDs of all the application components that utilize this container.
     *
     * @return The toolkit UUIDs of all the application components that utilize this container.
     */
    public String[] getUsingProductToolkitUUIds() {
        return _usingProductToolkitUUIds;
    }

    /** Resource Providers */

    /**
     * Return the server resource management actions
     * supported for this resource.
     *
     * @return The server management actions
     */
    public ServerManagementAction[] getServerActions() {
        /** For now just return null. */
        return null;
    }

    public abstract String getBaseProductToolkitUUId();

    /** Persistence and Versioning */
    /**
     * <p>
     * The getRepositoryResourceId method gets the unique identifier for this resource.
     * </p>
     *
     * @return The unique resource identifier, a String format of the data table primary key value.
     */
    @Override
    public String getRepositoryResourceId() {
        return String.valueOf(_repositoryKey);
    }

    void delete() {
        setObjectState(RepositoryObjectState.DELETED);
    }

    static AbstractApplicationContainer fetchContainer(final BcRepositoryDataSource pDataSource,
            final ComponentType pType, final int pKey) throws BBPException {
        /** Return container matching component application type. */
        switch(pType) {
            case APACHE: return ApacheApplicationContainerImpl.fetchContainerImpl(pDataSource, pKey);
            case CUSTOM: return CustomApplicationContainerImpl.fetchContainerImpl(pDataSource, pKey);
            case DB2: return DB2ApplicationContainerImpl.fetchContainerImpl(pDataSource, pKey);
            case DOMINO: return DominoApplicationContainerImpl.fetchContainerImpl(pDataSource, pKey);
            case MYSQL: return MySqlApplicationContainerImpl.fetchContainerImpl(pDataSource, pKey);
            case VOIP: return VoipApplicationContainerImpl.fetchContainerImpl(pDataSource, pKey);
            case WAS: return WasApplicationContainerImpl.fetchContainerImpl(pDataSource, pKey);

            case BLUECUBE:
            case DB2_SERVICE:
            case LDAP:
            case NETWORKING:
            case FILESERVER:
            case PEOPLE:
            case PRINTERS:
            case BACKUP:
            case FIX: return ServiceApplicationContainer.fetchContainerImpl(pType, pKey);
            
            case CODE_BASE:
                return null;

            default:
                final String msg = "FetchContainer not implemented/supported for type " + pType;
                _logger.warning("BBP45798", msg, CLASS, "fetchContainer");
                final BBPMessage message = new BBPMessage("BBP45798", null, msg);
                throw new BBPException(message);
        }
    }

    static AbstractApplicationContainer fetchContainer(final ComponentType pType, final String pToolkitName) throws BBPException {
        /** Return container matching component type and toolkitname. Not all types support this. */
        switch(pType) {
            case APACHE: return ApacheApplicationContainerImpl.findByToolkitName(pToolkitName);
            case CUSTOM: return CustomApplicationContainerImpl.findByToolkitName(pToolkitName);
            case DB2: return DB2ApplicationContainerImpl.findByToolkitName(pToolkitName);
            case DOMINO: return DominoApplicationContainerImpl.findByToolkitName(pToolkitName);
            case MYSQL: return MySqlApplicationContainerImpl.findByToolkitName(pToolkitName);
            case VOIP: return VoipApplicationContainerImpl.findByToolkitName(pToolkitName);
            case WAS: return WasApplicationContainerImpl.findByToolkitName(pToolkitName);
            case BLUECUBE:
            case DB2_SERVICE:
            case LDAP:
            case NETWORKING:
            case FILESERVER:
            case PEOPLE:
            case PRINTERS:
            case BACKUP:
            case FIX: return ServiceApplicationContainer.fetchContainerImpl(pType, 0);
            default: return null;
        }
    }

    /**
     * Verifies and writes this object to the repository. This method is intended to be called after
     * any setter(s) have been called.
     *
     * @exception BBPException The object could not be persisted. The message id indicates the reason for the failure.
     */
    public abstract void commitChanges() throws BBPException;

    /**
     * Print attributes for this object that are specific to subclass(s).
     *
     * @param pStream the output stream.
     * @param pPrefix the line prefix.
     */
    protected void printAdditional(final PrintStream pStream, final String pPrefix) {
        /** Default empty implementation. */
    }

    /**
     * Print object.
     * @param pStream the output stream.
     * @param pPrefix the line prefix.
     */
    public void print(final PrintStream pStream, String pPrefix) {
        if (pPrefix == null) {
            pPrefix = "";
        }
        pStream.println(pPrefix + "---AbstractApplicationContainer---");

        final String prefix = pPrefix + "  ";

        /** basic attributes */
        pStream.println(prefix + "repositorykey=<" + getRepositoryKey() + ">");
        pStream.println(prefix + "type=<" + getType() + ">");
        pStream.println(prefix + "toolkitname=<" + getToolkitName() + ">");
        pStream.println(prefix + "baseproducttoolkituuid=<" + getBaseProductToolkitUUId() + ">");
        print(pStream, prefix, "usingproducttoolkituuids", getUsingProductToolkitUUIds());

        printAdditional(pStream, prefix);

        /** server actions */
        final ServerManagementAction[] actions = getServerActions();
        if (actions == null) {
            pStream.println(prefix + "serveractions=<null>");
        }
        else {
            for (final ServerManagementAction action : actions) {
                action.print(pStream, prefix);
            }
        }
    }

    private static ArrayList<AbstractApplicationContainer> list() {
        final ArrayList<AbstractApplicationContainer> containerList = new ArrayList<AbstractApplicationContainer>();
        AbstractApplicationContainer[] subContainerArray = null;

        for (final ComponentType compType : ComponentType.values()) {
            /** Only some component types are listed; others yield no containers. */
            subContainerArray = null;

            try {
                switch (compType) {
                    case APACHE:
                        subContainerArray = ApacheApplicationContainer.list();
                        break;

                    case CUSTOM:
                        subContainerArray = CustomApplicationContainer.list();
                        break;

                    case DB2:
                        subContainerArray = DB2ApplicationContainer.list();
                        break;

                    case DOMINO:
                        subContainerArray = DominoApplicationContainer.list();
                        break;

                    case MYSQL:
                        subContainerArray = MySqlApplicationContainer.list();
                        break;

                    case VOIP:
                        subContainerArray = VoipApplicationContainer.list();
                        break;

                    case WAS:
                        subContainerArray = WasApplicationContainer.list();
                        break;

                    case BLUECUBE:
                        subContainerArray = ServiceApplicationContainer.list();
                        break;
                    default:
                        break;
                }
            } catch (final BBPException e) {
                System.out.println("Exception listing containers of type " + compType + ":" + e);
            }

            if (subContainerArray != null) {
                for (final AbstractApplicationContainer container : subContainerArray) {
                    containerList.add(container);
                }
            }
        }

        return containerList;
    }

    /**
     * Main method.
     * @param pArgs The program arguments.
     */
    public static void main(final String[] pArgs) {

        /** Argument count. */
        int argc = pArgs.length;

        /** Handle specific command where first argument is "--list". */
        if ((argc == 1) && (pArgs[0].equals("--list"))) {
            try {
                final ArrayList<AbstractApplicationContainer> components = list();
                if (components == null) {
                    System.out.println("ApplicationContainer list is NULL!!!");
                }
                else {
                    for (final AbstractApplicationContainer container : components) {
                        final String output = "key=" + container.getRepositoryKey() + ", " +
                                "type=" + container.getType() + ", " +
                                "toolkitname=" + container.getToolkitName();
                        System.out.println(output);
                    }
                }
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
        }
        /** Handle specific command where first two arguments are "--print" "all". */
        else if ((argc == 2) && (pArgs[0].equals("--print")) && (pArgs[1].equals("all"))) {
            System.out.println("*****************************************");
            System.out.println("* Repository application container list *");
            System.out.println("*****************************************");

            try {
                final ArrayList<AbstractApplicationContainer> components = list();
                if (components == null) {
                    System.out.println("ApplicationContainer list is NULL!!!");
                }
                else {
                    System.out.println("======================================================");
                    for (final AbstractApplicationContainer container : components) {
                        container.print(System.out, "");
                        System.out.println("======================================================");
                    }
                }
            }
            catch (final Exception e) {
                e.printStackTrace();
            }

            System.out.println("**********************************");
            System.out.println("* End application container list *");
            System.out.println("**********************************");
        }
        /** Handle specific command where first three argument is "--print" with 'type' 'toolkitname' */
        else if ((argc == 3) && (pArgs[0].equals("--print")) && (!pArgs[1].equals("all"))) {
            try {
                final AbstractApplicationContainer container = AbstractApplicationContainer.fetchContainer(
                        ComponentType.valueOf(pArgs[1]), pArgs[2]);
                if (container == null) {
                    System.out.println("Container with type and toolkitname <" + pArgs[1] + ", " + pArgs[2] + "> was not found." );
                }
                else {
                    container.print(System.out, "");
                }
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
        }
        /** All other requests assume help/usage. */
        else {
            System.out.println("bcrepo.sh --container - Prints repository application container information.");
            System.out.println("");
            System.out.println("Usage:");
            System.out.println("bcrepo.sh --container --list");
            System.out.println("  Lists all application containers");
            System.out.println("bcrepo.sh --container --print all");
            System.out.println("  Prints all application containers details");
            System.out.println("bcrepo.sh --container --print type toolkitname");
            System.out.println("  Prints the specified application container details.");
            System.out.println("  type = APACHE, CUSTOM, DB2, DOMINO, WAS");
            System.exit(1);
        }
    }
}
