package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.logging.Level;

/**
 * This class represents a port used by an application server application.
 * Changes are made via the setters of this class and sent to the repository
 * with commitChanges(). Instances marked read-only ignore all changes.
 */
public abstract class ServerAppPort extends AbstractBcRepositoryObject {

	public static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM " + 
		"(C) COPYRIGHT 2007, 2009 All Rights Reserved. " +
		"US Government Users restricted Rights -  Use, Duplication or " +
		"Disclosure restricted by GSA ADP Schedule Contract with " +
		"IBM Corp.";
	
	// used to decide if change-methods should really change the internal values
	// The field can be set to "true" by calling markReadonly()
	protected boolean _ignoreChanges = false;

	//
	// attributes of instances
	//

	/** protocol enumeration */
	public enum Protocol { TCP, UDP };

	/**
	 * Current state of a port.
	 */
	public enum PortRegistrationState {
		/**
		 * No registration state is available.
		 */
		UNDEFINED,
		/**
		 * Port is currently in a state of reservation.
		 */
		RESERVED,
		/**
		 * Port is registered.
		 */
		REGISTERED,
		/**
		 * Port is available for preinstalled images.
		 */
		PREINSTALLED
	}
	/**
	 * A port starts as UNDEFINED until a registration state is set.
	 */
	protected PortRegistrationState _portRegistrationState = PortRegistrationState.UNDEFINED;
	
	// bit flags for the interfaces used by the port
	protected static final int USES_PRIVATE_INTERFACE = 1;
	/**
	 * Each interface flag is its own power of two, so they combine in _interfaces, e.g. public
	 * plus local gives 2 | 4 = 6.
	 */
	protected static final int USES_PUBLIC_INTERFACE = 2;
	protected static final int USES_LOCAL_INTERFACE = 4;
	/**
	 * Zero means no interface is used, so all three hostname getters return null.
	 */
	protected int _interfaces = 0;
	
	protected String _portname = null;

	//
	// ports related attributes
	//

	protected String _publicHostname = null;
	protected String _privateHostname = null;
	protected String _localHostname = null;
	
	/** port range begin */
	protected int _portRangeFirst = 0;
	/** port range end (inclusive) */
	protected int _portRangeLast = 0;
	/** protocol */
	protected Protocol _protocol = Protocol.TCP;
	
	// =========================================================================
	//
	// This section defines the ServerAppPort constructors
	//
	// =========================================================================
	
	protected ServerAppPort() {
	}

	protected ServerAppPort(int subobjectId, String portName) {
		super(subobjectId);
		_portname = portName;
	}
	
	// =========================================================================
	//
	// This section defines the factory methods for creation of new ServerAppPort objects
	//
	// =========================================================================
	
	/**
	 * Creates an instance of ServerAppPort.
	 * 
	 * @param parentObject the application the port belongs to
	 * @param portName new port identification string   
	 * @return the new objects instance
	 * @throws BBPException 
	 */
	public static ServerAppPort create(ServerApplication parentObject, String portName) throws BBPException {
		return ServerAppPortImpl.createImpl(parentObject, portName);
	}

	// =========================================================================
	//
	// This section defines the factory methods for finding ServerAppPort objects
	//
	// =========================================================================
	
	/**
	 * Finds a ServerAppPort object within the repository based on its name.
	 *
	 * @param portName -- a string according the naming restrictions for ServerAppPort names.
	 * @return a ServerAppPort instance representing the found ServerAppPort object.
	 * Returns null if an ServerAppPort object is not found
	 * @throws BBP exception
	 */
	public static ServerAppPort findServerAppPort(String portName) throws BBPException {
		return ServerAppPortImpl.findServerAppPortImpl(portName);
	}
	
	/**
	 * Find a ServerAppPort object based on port number and protocol.
	 * 
	 * @param portNumber port number to find
	 * @param protocol protocol to find
	 * @return a ServerAppPort instance representing the found ServerAppPort object.
	 * Returns null if an ServerAppPort object is not found
	 * @throws BBP exception
	 */
	public static ServerAppPort findServerAppPort(int portNumber, Protocol protocol) throws BBPException {
		return ServerAppPortImpl.findServerAppPortImpl(portNumber, protocol);
	}
	
	/**
	 * Returns a list of all ServerAppPort objects currently available within the
	 * currently selected repository.
	 * @return array of all currently selected ServerAppPort objects.
	 * @throws BBPException 
	 */
	public static ServerAppPort[] listPorts() throws BBPException {
		return ServerAppPortImpl.listPortsImpl();
	}
	
	/**
	 * Gets the name of the ServerAppPort object.
	 * @return name of this ServerAppPort
	 */
	public String getPortname() {
		return _portname;
	}

	/**
	 * Gets state of registration for the ServerAppPort object.
	 * @return state of the registration
	 */
	public PortRegistrationState getPortRegistrationState() {
		return _portRegistrationState;
	}
	
	/**
	 * Set a new state of registration for this ServerAppPort  
	 * @param portRegistrationState
	 */
	public void setPortRegistrationState(PortRegistrationState portRegistrationState) {
		// A read-only instance returns before the object is marked MODIFIED, so the change is
		// dropped without any error.
		if (_ignoreChanges) return;
		_portRegistrationState = portRegistrationState;
		setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED); 
	}

	/**
	 * Flag that determines, whether the port uses the public interface.
	 * @return true if the public interface is used.
	 */
	public boolean getUsesPublicInterface() {
		return (_interfaces & USES_PUBLIC_INTERFACE) != 0;
	}
	
	/**
	 * Set the public interface flag of this ServerAppPort.
	 * @param usesPublicInterface - port uses the public interface.
	 */
	public void setUsesPublicInterface(boolean usesPublicInterface) {
		if (_ignoreChanges) return;
		if (usesPublicInterface) {
			_interfaces = _interfaces | USES_PUBLIC_INTERFACE;
		}
		else {
			// This clears only the public bit, e.g. 7 & ~2 = 5 keeps the private and local flags.
			_interfaces = _interfaces & ~USES_PUBLIC_INTERFACE;
		}
		setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED); 
	}
	
	public boolean getUsesPrivateInterface() {
		return (_interfaces & USES_PRIVATE_INTERFACE) != 0;
	}
	
	public void setUsesPrivateInterface(boolean usesPrivateInterface) {
		if (_ignoreChanges) return;
		if (usesPrivateInterface) {
			_interfaces = _interfaces | USES_PRIVATE_INTERFACE;
		}
		else {
			_interfaces = _interfaces & ~USES_PRIVATE_INTERFACE;
		}
		setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED); 
	}

	public boolean getUsesLocalInterface() {
		return (_interfaces & USES_LOCAL_INTERFACE) != 0;
	}
	
	public void setUsesLocalInterface(boolean usesLocalInterface) {
		if (_ignoreChanges) return;
		if (usesLocalInterface) {
			_interfaces = _interfaces | USES_LOCAL_INTERFACE;
		}
		else {
			_interfaces = _interfaces & ~USES_LOCAL_INTERFACE;
		}
		setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED); 
	}

	/**
	 * Return one port definition in the case that the actual port is the only port
	 * to be considered.
	 * @return value of port      
	 */
	public int getOnlyPort() {
		// For a real range this returns only the first port, e.g. 8080 for 8080..8085.
		return _portRangeFirst;
	}
	
	/**
	 * @return first port in a range 
	 */
	public int getPortRangeFirst() {
		return _portRangeFirst;
	}

	/**
	 * @return last port in a range      
	 */
	public int getPortRangeLast() {
		return _portRangeLast;
	}
	
	/**
	 * Set only of port argument.   
	 * @param port
	 */
	public void setOnlyPort(int port) {
		if (_ignoreChanges) return;
		// setOnlyPort(p) stores the range p..p, so first and last are equal and format() prints a
		// single port.
		setPortRange(port, port);
	}
	
	/**
	 * Sets the first and last port in a range.
	 * Only one port is used if first port is the same port as the last port.    
	 * @param firstPort - beginning of port range
	 * @param lastPort - end of port range - inclusive
	 */
	public void setPortRange(int firstPort, int lastPort) {
		if (_ignoreChanges) return;
		// This check runs after the read-only test, so a read-only instance silently accepts an
		// inverted range instead of throwing.
		if (lastPort < firstPort)
			throw new IllegalArgumentException("lastPort:"+lastPort+" is less than firstPort:"+firstPort);
		
		// Both ends are assigned only after validation, so a rejected call leaves the old range
		// intact.
		_portRangeFirst = firstPort;
		_portRangeLast = lastPort;
		setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED); 
	}
	
	/**
	 * Returns the type of protocol supported by the port. 
	 * @return protocol enumeration for the ports protocol.
	 */
	public Protocol getProtocol() {
		return _protocol;
	}

	/**
	 * Sets a value of protocol supported by the port
	 * @param protocol
	 */
	public void setProtocol(Protocol protocol) {
		if (_ignoreChanges) return;
		_protocol = protocol;
		setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.MODIFIED); 
	}
	
	/**
	 * @return host name - null if the port is not defined for the public interface
	 */
	public String getPublicHostname() {
		// The stored name survives clearing the flag, so setting the flag again brings the old
		// hostname back.
		return getUsesPublicInterface() ? _publicHostname : null;
	}
	
	/**
	 * @return host name - null if the port is not defined for the private interface
	 */
	public String getPrivateHostname() {
		return getUsesPrivateInterface() ? _privateHostname : null;
	}

	/**
	 * @return host name - null if the port is not defined for the local interface 
	 */
	public String getLocalHostname() {
		return getUsesLocalInterface() ? _localHostname : null;
	}


	public void delete() {
		if (_ignoreChanges) return;
		// This only marks the object; nothing is removed here. Read-only instances stay unmarked.
		setObjectState(AbstractBcRepositoryObject.RepositoryObjectState.DELETED);
	}

	/**
	 * Sends possible updates values of ServerAppPort to the repository.
	 * 
	 * @throws BBPException
	 */
	public abstract void commitChanges() throws BBPException;
	
	public void markReadonly() {
		// This is one-way: no method resets _ignoreChanges, so every later setter and delete() is
		// ignored.
		_ignoreChanges = true;
	}
	
	/**
	 * Only main() sets this, so cmdprintln and printUsage print nothing when the class is used as
	 * a library.
	 */
	private static boolean _isCmdLine = false;
	private static void cmdprintln(String line) {
		if (_isCmdLine) {
			// used to generate cmd line output
			System.out.println(line);
		}
	}
	
	private static void printUsage() {
		cmdprintln("bcrepo.sh --ports - provides access to port information in the repository.");
		cmdprintln("Usage: bcrepo.sh --ports --list | --lookup name | --reverse portnumber type");
		cmdprintln(" --list    Displays all port registry entries");
		cmdprintln(" --lookup  Displays information about the named port");
		cmdprintln(" --reverse Displays information about the port number and type (TCP or UDP)");
	}
	
	private static boolean isEmpty(String str) {
		return ((str == null) || (str.length() == 0));
	}
	
	/**
	 * Java passes the boolean by value, so the caller must store the returned flag for the next
	 * call.
	 */
	private boolean appendHostName(StringBuffer sb, String hostname, boolean delimiterNeeded) {
		if (!isEmpty(hostname)) {
			if (delimiterNeeded) sb.append(',');
			sb.append(hostname);
			delimiterNeeded = true;
		}
		return delimiterNeeded;
	}
	
	private String format() {
		StringBuffer sb = new StringBuffer(256);
		sb.append(_portname+"=");
		boolean delimiterNeeded = false;
		delimiterNeeded = appendHostName(sb, _publicHostname, delimiterNeeded);
		delimiterNeeded = appendHostName(sb, _privateHostname, delimiterNeeded);
		delimiterNeeded = appendHostName(sb, _localHostname, delimiterNeeded);
		if (!delimiterNeeded) sb.append("0.0.0.0");

		sb.append("/");
		sb.append(_protocol.toString().toLowerCase());
		sb.append("/");
		sb.append(_portRangeFirst);
		// The last port is printed only for a range wider than one port.
		if (_portRangeFirst != _portRangeLast) {
			sb.append("/"+_portRangeLast);
		}
		sb.append("/");
		sb.append(_portRegistrationState.toString().toLowerCase());
		
		return sb.toString();
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		_isCmdLine = true;
		// Logging is switched off so that only the cmdprintln lines reach the console.
		BBPLoggerFactory.getLogger().setLevel(Level.OFF);
		try {
			if (args.length < 1) {
				printUsage();
				return;
			}
			// --list name operation
			if (args[0].equalsIgnoreCase("--list") && args.length == 1) {
				try {
					ServerAppPort[] ports = listPorts();
					for (ServerAppPort port: ports) {
						cmdprintln(port.format());
					}
				}
				catch (BBPException be) {
					// A BBPException is shown as its message, not as a stack trace.
					cmdprintln(be.getBBPMessage().toString());
				}
				catch (Exception e) {
					cmdprintln("Exception: "+e.toString());
				}
				return;
			}
			// --lookup name operation
			if (args[0].equalsIgnoreCase("--lookup") && args.length == 2) {
				try {
					// lookup
					ServerAppPort sap = findServerAppPort(args[1]);
					if (sap != null) {
						cmdprintln(sap.format());
					}
					else {
						cmdprintln("Port entry not found");
					}
				}
				catch (BBPException be) {
					cmdprintln(be.getBBPMessage().toString());
				}
				catch (Exception e) {
					cmdprintln("Exception: "+e.toString());
				}
				return;
			}
			// --reverse portnumber protocol operation
			if (args[0].equalsIgnoreCase("--reverse") && args.length == 3) {
				// reverse
				int portNum = 0;
				// This initial value only satisfies definite assignment; both parse failures
				// return before it is used.
				Protocol protocol = ServerAppPort.Protocol.TCP;
				try {
					portNum = Integer.parseInt(args[1]);
					// Upper-casing lets "tcp" and "udp" match the enum constants.
					// NumberFormatException extends IllegalArgumentException, so its catch must
					// stay first or the code will not compile.
					protocol = ServerAppPort.Protocol.valueOf(args[2].toUpperCase());
				} catch (NumberFormatException e) {
					cmdprintln("Port number not valid.");
					printUsage();
					return;
				} catch (IllegalArgumentException e) {
					cmdprintln("protocol must be tcp or udp.");
					printUsage();
					return;
				}
				try {
					ServerAppPort sap = findServerAppPort(portNum, protocol);
					if (sap != null) {
						cmdprintln(sap.format());
					}
					else {
						cmdprintln("Port entry not found");
					}
				}
				catch (BBPException be) {
					cmdprintln(be.getBBPMessage().toString());
				}
				catch (Exception e) {
					cmdprintln("Exception: "+e.toString());
				}
				return;
			}
			// command not recognized
			printUsage();
		}
		catch (Exception e) {
			// This catches anything thrown outside the inner try blocks, such as from printUsage.
			e.printStackTrace();
		}
		
	}

}
