package com.ibm.bbp.bcrepository;

import com.ibm.bbp.framework.common.repository.ApplicationVariable;
import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;
import java.util.Locale;

/**
 * Application components are structural pieces of {@link ServerApplication
 * server applications}. Although they contain some information describing the
 * functionality of the application components, for the most part they contain
 * information about how to find and classify them on disk.
 * <p>
 * Each component is managed by exactly one {@link AbstractApplicationContainer
 * application container}.
 * 
 */
public abstract class ApplicationComponent extends AbstractBcRepositoryObject
										   implements ServerManagementActionsProvider
{

	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM (C) COPYRIGHT 2008, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Defaults for the autostart and autostop flags are both off.
	 */
	protected static final boolean AUTOSTART_DEFAULT = false;
	protected static final boolean AUTOSTOP_DEFAULT  = false;


	/**
	 * The component state identifies whether a component has been installed or
	 * not and if it has, how successful was it. It is used to determine the
	 * overall state of the application.
	 */
	public static enum ComponentState
	{
		/** The component has not been installed. */
		UNATTEMPTED(),
		/** The component is in the process of being installed. */
		INPROGRESS(),
		/** The component has been successfully installed. */
		INSTALLED(),
		/** The component was attempted, but failed to be installed. */
		FAILED();

		private ComponentState()
		{
			// no code
		}


		// no toString() method is implemented - use the default
	} // end of class ComponentState


	/**
	 * Each component has a type. This identifies the specific function/type of
	 * the component. (e.g. DOM is a "domino" component, FAT is a
	 * "WebSphere Application Server" component)
	 */
	public static enum ComponentType
	{
		APACHE(),
		DB2(),
		DOMINO(),
		CUSTOM(),
		MYSQL(),
		VOIP(),
		WAS(),
		CODE_BASE(),
		BACKUP(),
		BLUECUBE(),
		DB2_SERVICE(),
		FIX(),
		LDAP(),
		NETWORKING(),
		FILESERVER(),
		PEOPLE(),
		PRINTERS();
		
		
		/**
		 * It's the same thing as <code>valueOf()</code>, but first converts the
		 * name to upper case.
		 * 
		 * @param name
		 *            the name of one of the constants, not necessarily in upper
		 *            case.
		 * @return the @link {@link ComponentType} value named by <i>name</i>.
		 * @throws NullPointerException
		 *             if <i>name</i> is null.
		 * @throws IllegalArgumentException
		 *             If <i>name</i> does not correspond to one of the
		 *             constants defined in this enumeration type.
		 */
		public static ComponentType valueOfIgnoreCase(final String name)
		{
			return valueOf(name.toUpperCase(Locale.US));
		}


		private ComponentType()
		{
			// no code
		}


		// no toString() method is implemented - use the default
	} // end of class ComponentType


	/**
	 * Don't create subclasses. Use {@link ComponentType}s instead.
	 */
	protected ApplicationComponent()
	{
		super();
	}


	/**
	 * Don't create subclasses. Use {@link ComponentType}s instead.
	 * 
	 * @param repositoryKey 
	 * 			The repositoryKey to set.
	 */
	protected ApplicationComponent(int repositoryKey)
	{
		super(repositoryKey);
	}


	/**
	 * Factory method to create or restore application components.
	 * 
	 * @param appParent
	 *            the parent application for this component.
	 * @param type
	 *            the {@link ComponentType} for this component.
	 * @param id
	 *            a unique name that further identifies the component. The
	 *            combination of the type and id is unique throughout the
	 *            instance of the repository object. If the component type is
	 *            {@link ComponentType#CUSTOM}, then this <i>id</i> should
	 *            contain the full name of a Java class that provides
	 *            capabilities to perform custom actions for this component.
	 *            <p>
	 *            <b>Note:</b> all <code>CUSTOM</code> components must extend
	 *            the {@link ApplicationComponentCustom} class.
	 * @return An application component obtained from the repository data source
	 *         or newly initialized instance, depending upon whether the
	 *         component has been previously defined.
	 * @throws BBPException
	 *             if unable to obtain the component from the data source.
	 */
	public static ApplicationComponent create(
		final ServerApplication appParent,
		final ComponentType type,
		final String id) throws BBPException
	{
		final ApplicationComponent result;

		// Only APACHE gets its own implementation class. Every other type, CUSTOM included, is
		// built by ApplicationComponentImpl. A null type throws NullPointerException at the
		// switch.
		switch (type)
		{
			case APACHE:
				result = ApacheApplicationComponentImpl.createImpl(appParent, id);
				break;

			default:
				result = ApplicationComponentImpl.createImpl(appParent, type, id);
				break;
		}

		return result;
	} // end of method create


	/**
	 * Gets an array of {@link ApplicationVariable}s associated with the
	 * component.
	 * 
	 * @return The variables defined for this component.
	 */
	public abstract ApplicationVariable[] getApplicationVariables();


	/**
	 * Sets the {@link ApplicationVariable}s associated with the component.
	 * 
	 * @param variables
	 *            the variables to set.
	 */
	public abstract void setApplicationVariables(final ApplicationVariable[] variables);


	/**
	 * Gets an XML string containing {@link ApplicationVariable}s associated
	 * with the component.
	 * 
	 * @return The XML string containing variables defined for this component.
	 */
	public abstract String getApplicationVariablesXml();


	/**
	 * Sets the {@link ApplicationVariable}s (in XML string form) associated
	 * with the component.
	 * 
	 * @param variables
	 *            the XML string containing variables to set.
	 * @throws IllegalArgumentException
	 *             if <i>variables</i> is malformed and can't be made into an
	 *             array of {@link ApplicationVariable}s.
	 */
	public abstract void setApplicationVariablesXml(final String variables);


	/**
	 * Gets the "autostart" property value.
	 * 
	 * @return The value of autostart.
	 */
	public abstract boolean getAutostart();


	/**
	 * Sets the "autostart" property value.
	 * 
	 * @param value
	 *            The value of autostart.
	 */
	public abstract void setAutostart(final boolean value);


	/**
	 * Gets the "autostop" property value.
	 * 
	 * @return The value of autostop.
	 */
	public abstract boolean getAutostop();


	/**
	 * Sets the "autostop" property value.
	 * 
	 * @param value
	 *            The value of autostop.
	 */
	public abstract void setAutostop(final boolean value);


	/**
	 * Gets the application container for this component. The container manages
	 * the physical attributes and some of the logical aspects of the component.
	 * The "parent" of an application component is the application, see
	 * {@link #getParent()}.
	 * 
	 * @return The application container that manages this component.
	 */
	public abstract AbstractApplicationContainer getContainer();


	/**
	 * Gets the directory path to where this component is installed. This in
	 * combination with the container hostname make up the location where this
	 * component is installed.
	 * 
	 * @return The installation path of this component in a particular hostname.
	 */
	public abstract String getInstallPath();


	/**
	 * Sets the directory path to where this component is installed. This in
	 * combination with the container hostname make up the location where this
	 * component is installed.
	 * 
	 * @param installPath
	 *            the installation path to set.
	 */
	public abstract void setInstallPath(final String installPath);


	/**
	 * The interim versions of this <code>ApplicationComponent</code> to be
	 * ignored.
	 * 
	 * @return The interim VRLIs to be ignored.
	 */
	public abstract String[] getInterimVrli();


	/**
	 * Add an interim vrli to the vrli:s that are to be ignored when finding the
	 * latest version for the {@link ApplicationComponent}.
	 * 
	 * @param vrli
	 *            The interim to add to this component.
	 */
	public abstract void addInterimVrli(final String vrli);


	/**
	 * Remove an interim vrli from the vrli:s that are to be ignored when finding
	 * the latest version for the {@link ApplicationComponent}.
	 * 
	 * @param vrli
	 *            The interim to remove from this component.
	 */
	public abstract void removeInterimVrli(final String vrli);


	/**
	 * Remove all interim vrli:s that are to be ignored when finding the latest
	 * version for the {@link ApplicationComponent}.
	 */
	public abstract void clearInterimVrli();


	/**
	 * Gets an array of {@link ProblemReportingGatherFile}s that are associated
	 * with the component.
	 * 
	 * @return The gather files defined for use by this component.
	 */
	public abstract ProblemReportingGatherFile[] getGatherFiles();


	/**
	 * Gets the unique id of this component. The combination of the id and the
	 * component type is unique to the component throughout the entire
	 * repository.
	 * 
	 * @return The unique id of this component.
	 */
	public abstract String getId();


	/**
	 * Gets an array of {@link ProblemMonitoringLog}s that are defined for the
	 * component.
	 * 
	 * @return An array of all the problem monitoring logs defined for this
	 *         component.
	 */
	public abstract ProblemMonitoringLog[] getLogs();


	/**
	 * The state represents whether this component was successfully installed.
	 * This is used to determine the overall state of the application.
	 * 
	 * @return The component state.
	 */
	public abstract ComponentState getState();


	/**
	 * Sets the state of the component.
	 * 
	 * @param state
	 *            the component state to set.
	 */
	public abstract void setState(final ComponentState state);


	/**
	 * Gets the type of the component. The type used to determine how the
	 * component is to be managed on the real physical system it represents.
	 * 
	 * @return The component type.
	 */
	public abstract ComponentType getType();


	/**
	 * The space-separated, ordered list of filesystem paths
	 * to delete to uninstall the software component. This may 
	 * include paths that have spaces in them; but it is 
	 * assumed that clients reading this information parse it 
	 * into individual paths in a manner consistent with how 
	 * it was written.
	 *
	 * @return The space-separated uninstall paths.
	 */
	public abstract String getUninstallPaths();


	/**
	 * Gets the VRLI of this component. This is the primary component that will be
	 * used to find a version to apply to this component during an update.
	 * @return The vrli of this component.
	 */
	public abstract String getVrli();


	/**
	 * Sets the VRLI of this component.
	 * @param vrli	The vrli string.
	 */
	public abstract void setVrli(final String vrli);

	
	/**
	 * The space-separated, ordered list of filesystem paths 
	 * to delete to uninstall the software component. This may 
	 * contain paths that have spaces in them; the format of a 
	 * space-separated list of paths requires that each path 
	 * containing spaces be in quotation marks (").
	 *
	 * @param value 
	 *            The space-separated uninstall paths to set.
	 */
	public abstract void setUninstallPaths(String value);


	/**
	 * Gets the {@link ServerApplication} that owns this component.
	 * 
	 * @return The server application that owns this component.
	 */
	public abstract ServerApplication getParent();


	/**
	 * Gets the UUID for the {@link ProductToolkit} that is being used with this
	 * component.
	 * 
	 * @return The product toolkit UUID.
	 */
	abstract String getProductToolkitUUId();


	/**
	 * Gets an array of {@link ServerManagementAction}s associated with this
	 * component.
	 * 
	 * @return The server management actions that are defined for use with this
	 *         component.
	 */
	public abstract ServerManagementAction[] getServerActions();


	/**
	 * Deletes this component object in next commit.
	 */
	public void delete()
	{
		// This only marks the object. The row is removed when the next commit processes the
		// DELETED state.
		setObjectState(RepositoryObjectState.DELETED);
	}


	/**
	 * Binds the {@link ProblemMonitoringLog} object to the collection of logs
	 * associated with the component. Used only during repository resurrection
	 * to add previously read objects.
	 * 
	 * @param log
	 *            the log to bind into the collection.
	 */
	abstract void bindProblemMonitoringLog(final ProblemMonitoringLog log);


	/**
	 * Binds the {@link ProblemReportingGatherFile} object to the collection of
	 * gather files associated with the component. Used only during repository
	 * resurrection to add previously read objects.
	 * 
	 * @param gatherFile
	 *            the gather file to bind into the collection.
	 */
	abstract void bindProblemReportingGatherFile(final ProblemReportingGatherFile gatherFile);


	/**
	 * Binds the {@link ServerManagementAction} object to the collection of
	 * server actions associated with the component. Used only during repository
	 * resurrection to add previously read objects.
	 * 
	 * @param action
	 *            the server action to bind into the collection.
	 */
	abstract void bindServerManagementAction(final ServerManagementAction action);


	/**
	 * Binds the {@link AbstractApplicationContainer} object as the owning
	 * container of this component. Used only during repository resurrection to
	 * add previously read objects.
	 * 
	 * @param container
	 *            the container to bind.
	 * @throws BBPException
	 *             if the container cannot be bound.
	 */
	public abstract void bindApplicationContainer(final AbstractApplicationContainer container)
			throws BBPException;


	/**
	 * Iterates through all products that have components for the
	 * given component type
	 * @param type
	 *            the component type to look for.
	 * @return String[] array of products that have the same componentType
	 */
	public static String[] listProductsByComponentType(final ComponentType type) throws BBPException {
		final String[] result;
		
		// This is a thin static entry point. The query lives in ApplicationComponentImpl.
		result = ApplicationComponentImpl.listProductsByComponentTypeImpl(type);
		
		return result;
	}


	/**
	 * Print details of additional fields for the subclasses.
	 * 
	 * @param out 
	 *  		indicates the appropriate stream for output
	 * @param indent 
	 * 				The indent string to pre-pend to the line for proper indentation.
	 */
	protected void printAdditional(final PrintStream out, final String indent)
	{
		// no base code. 
	}


	/**
	 * Prints the details of the object to the provided stream, with the
	 * specified indentation.
	 * 
	 * @param out
	 *            the output stream to use.
	 * @param indent
	 *            the string to prepend in front of each line for
	 *            pretty-printing output.
	 */
	public void print(final PrintStream out, final String indent)
	{
		out.println(indent + "---ApplicationComponent---");
		// Nested items are indented two spaces deeper than the header line.
		final String i2 = indent + "  ";

		out.println(i2 + "repositorykey=<" + getRepositoryResourceId() + ">");
		out.println(i2 + "id=<" + getId() + ">");
		out.println(i2 + "type=<" + getType() + ">");
		out.println(i2 + "autostart=<" + getAutostart() + ">");
		out.println(i2 + "autostop=<" + getAutostop() + ">");
		out.println(i2 + "installPath=<" + getInstallPath() + ">");
		out.println(i2 + "productToolkituuid=<" + getProductToolkitUUId() + ">");
		out.println(i2 + "state=<" + getState() + ">");
		out.println(i2 + "uninstallPaths=<" + getUninstallPaths() + ">");
		out.println(i2 + "vrli=<" + getVrli() + ">");
		out.println(i2 + "variablesxml=" + getApplicationVariablesXml());
		print(out, i2, "interimvrli", getInterimVrli());
		print(out, i2, "applicationvariables", getApplicationVariables());
		printAdditional( out, i2 );

		ProblemMonitoringLog[] arr;

		arr = getLogs();

		// A null array prints an explicit "<null>" marker, while an empty array prints nothing.
		// This lets the output tell the two cases apart. Array elements are assumed non-null.
		if (arr == null)
		{
			out.println(i2 + "logs=<null>");
		}
		else
		{
			for (final ProblemMonitoringLog problemMonitoringLog : arr)
			{
				problemMonitoringLog.print(out, i2);
			}
		}

		ProblemReportingGatherFile[] garr;

		garr = getGatherFiles();
		if (garr == null)
		{
			out.println(i2 + "gatherfiles=<null>");
		}
		else
		{
			for (final ProblemReportingGatherFile problemReportingGatherFile : garr)
			{
				problemReportingGatherFile.print(out, i2);
			}
		}

		ServerManagementAction[] sarr;

		sarr = getServerActions();
		if (sarr == null)
		{
			out.println(i2 + "serveractions=<null>");
		}
		else
		{
			for (final ServerManagementAction serverManagementAction : sarr)
			{
				serverManagementAction.print(out, i2);
			}
		}

		{
			// The container is summarised by key, type and toolkit name instead of calling its own
			// print.
			final AbstractApplicationContainer ac;

			ac = getContainer();
			if (ac == null)
			{
				out.println(i2 + "container=<null>");
			}
			else
			{
				final String str;

				str = "key=" + ac.getRepositoryKey() + ", type=" + ac.getType() + ", toolkitname=" + ac.getToolkitName();
				out.println(i2 + "container=<" + str + ">");
			}
		}
	} // end of method print(PrintStream, String)

} // end of class ApplicationComponent
