/*
 * Reads the IBM i TCP/IP route table and adds or removes routes. buildRouteList has the
 * QtocLstNetRte API write the list into a ROUTELIST user space in the product library, then parses
 * each entry into a NetRouteData that is tagged by interface and as static or dynamic. Each
 * instance caches that list in routeList, and the lookup methods filter it. add and remove run
 * ADDTCPRTE or RMVTCPRTE, judge success from the returned message IDs, clear the cache, register
 * an undo action and record the outcome for the message getters.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400ByteArray;
import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Structure;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.ServiceProgramCall;
import com.ibm.as400.access.UserSpace;
import com.ibm.bbp.coreutil.server.ibmi.SafAS400ConnectionPool;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;
import com.ibm.bbp.util.os.OSUtilsIBMi;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;

public class NetRoutes {
	public static final String LOOPBACK = "*LOOPBACK";
	public static final String NONE = "*NONE";

	private static final String IPV4_FORMAT_NAME = "NRTE0100";

	private static final String CLASS = NetRoutes.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	protected NetRouteData[] routeList = null;
	protected NetPlatformServicesIbmi platform = new NetPlatformServicesIbmi();
	
	/**
	 * Computed once when the instance is constructed; the static buildRouteList cannot see these
	 * fields and fetches its own copies.
	 */
	protected String privateInterface = platform.getPrivateInterfaceName();
	protected String publicInterface = platform.getPublicInterfaceName();
	protected InetAddress primaryPrivateIp = platform.getPrivateIpAddress();
	protected InetAddress primaryPublicIp = platform.getPublicIpAddress();

	/**
	 * Set by add and remove, and read through the getters; each call overwrites what the previous
	 * call left.
	 */
	private String messageId = null;
	private Object[] messageArgs = null;
	private String messageCause = null;

	/**
	 * Get route data from the operating system using the platform list API.
	 * 
	 * @return list or null on failure
	 */
	protected synchronized static NetRouteData[] buildRouteList() {
		AS400 as400 = null;
		UserSpace userSpace = null;
		ServiceProgramCall p = null;
		OSUtilsIBMi os = (OSUtilsIBMi) OSUtils.getPlatform();
		String bbpDefaultSiglib = os.getProductLibrary(false);
		NetRouteData[] ourRouteList;
		
		try {
			netLogger.traceFiner("Create user space to hold retrived data.", CLASS, "buildRouteList");
			as400 = SafAS400ConnectionPool.getAS400();

			// Integrated file system path of the user space that receives the list, placed in the
			// library from getProductLibrary(false).
			userSpace = new UserSpace(as400, "/" + "QSYS.LIB"  + "/" + bbpDefaultSiglib + ".LIB" + "/" + "ROUTELIST" + ".USRSPC");
			// Makes the Toolbox reach the user space through program calls rather than the
			// integrated file system.
			userSpace.setMustUseProgramCall(true);
			
			if (!userSpace.exists()) {
				// Created only when absent, with 2048 bytes filled with 0x00 and *USE public
				// authority.
				userSpace.create(2048, true, " ", (byte)0x00, "TCP/IP Route List", "*USE");
			}
			
			// Prepare parameters
			AS400Text as400Char21 = new AS400Text(21);
			AS400Text as400Char9 = new AS400Text(9);

			// Third API parameter: a 16-byte block of two binary ints, 7 characters and one byte,
			// zeroed or blank-filled, passed with an output length equal to its size.
			AS400DataType[] receiverStructure = new AS400DataType[4];
			receiverStructure[0] = new AS400Bin4();
			receiverStructure[1] = new AS400Bin4();
			receiverStructure[2] = new AS400Text(7);
			receiverStructure[3] = new AS400ByteArray(1);
			AS400Structure receiverFormat = new AS400Structure(receiverStructure);
			byte[] rcvdetails = new byte[1];
			rcvdetails[0] = 0x00;
			Object[] retval = new Object[4];
			retval[0] = new Integer(0);
			retval[1] = new Integer(0);
			retval[2] = "";
			retval[3] = rcvdetails;
			byte[] receiver = receiverFormat.toBytes(retval);

			// Setup program call
			String bbpDefaultSiglibForPdata = os.getProductLibrary(true);

			// Qualified user space name: "ROUTELIST" and a space fill the first 10 characters, so
			// the library starts at character 11. For example, library QBBP gives "ROUTELIST
			// QBBP", padded to 21 by as400Char21. This library must be the same one as in the path
			// above, or the reads below would see a different space.
			String siglibName = "ROUTELIST" + " " + bbpDefaultSiglibForPdata;

			netLogger.traceFiner("Setup service program call.", CLASS, "buildRouteList");

			// Prepare parameters
			ProgramParameter[] parms = new ProgramParameter[3];
			parms[0] = new ProgramParameter(as400Char21.toBytes(siglibName));
			parms[0].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
			parms[1] = new ProgramParameter(as400Char9.toBytes(IPV4_FORMAT_NAME));
			parms[1].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
			parms[2] = new ProgramParameter(receiver, receiver.length);
			parms[2].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
			
			// Initialize the connection.
			p = new ServiceProgramCall(as400);
		
			// Set the programToCall.
			p.setProgram("/QSYS.LIB/QTOCNETSTS.SRVPGM", parms);
			// The procedure is called with no return value, so success is judged only by run() and
			// its message list.
			p.setProcedureName("QtocLstNetRte");
			p.setReturnValueFormat(ServiceProgramCall.NO_RETURN_VALUE);
			p.setThreadSafe(true);
			
			// Call the Service program and retrieve the data
			if (!p.run()) {
				netLogger.severe(new BBPMessage("BBP10001", null), CLASS, "buildRouteList");
				AS400Message[] messageList = p.getMessageList();
				for(int i_msg = 0; i_msg < messageList.length; i_msg++) {
					netLogger.severe(messageList[i_msg].getText(), CLASS, "buildRouteList");
				}
				return null;
			}

			// A fresh platform object is needed because this static method cannot use the
			// instance's interface fields.
			NetPlatformServicesIbmi platformServices = new NetPlatformServicesIbmi();
			String privateInterface = platformServices.getPrivateInterfaceName();
			String publicInterface = platformServices.getPublicInterfaceName();

			// The first 192 bytes of the user space are read as a header, and four big-endian ints
			// (ByteBuffer's default order) are taken from it.
			int offset = 192;
			byte[] recbs = new byte[offset];
			int nbytes = userSpace.read(recbs, 0);
			netLogger.trace("bytesRead = " + nbytes, CLASS, "buildRouteList");
			ByteBuffer bb = ByteBuffer.allocate(recbs.length);
			bb.put(recbs);
			bb.position(90);
			bb.position(103);
			bb.position(124);
			// The int at 124 is used as the offset of the list in the user space, 128 as its byte
			// length, 132 as the entry count and 136 as the stride between entries.
			int listOffset = bb.getInt();
			bb.position(128);
			int listSize = bb.getInt();
			bb.position(132);
			int numEntries = bb.getInt();
			bb.position(136);
			int entrySize = bb.getInt();
			netLogger.trace("listOffset = " + listOffset + " listSize = " + listSize + " numEntries = " + numEntries
					+ " entrySize = " + entrySize, CLASS, "buildRouteList");

			// The whole list is read in one block; if numEntries times entrySize exceeds listSize,
			// a later get throws, and the catch returns null.
			byte[] listRecords = new byte[listSize];
			offset = listOffset;
			userSpace.read(listRecords, offset);

			bb = ByteBuffer.allocate(listRecords.length);
			bb.put(listRecords);

			netLogger.traceFiner("Process list of entries.", CLASS, "buildRouteList");
			ourRouteList = new NetRouteData[numEntries];
			AS400Text as400Char15 = new AS400Text(15);
			byte[] rtDest = new byte[15];
			byte[] rtMask = new byte[15];
			byte[] rtGate = new byte[15];
			AS400Text as400Char10 = new AS400Text(10);
			byte[] rtPort = new byte[10];
			// Each entry starts at i * entrySize; for example, with a stride of 200, entry 2
			// starts at 400, its mask at 420, its gateway at 440 and its interface name at 556.
			for (int i = 0; i < numEntries; i++) {
				NetRouteData rd = new NetRouteData();
				offset = i * entrySize;
				bb.position(offset);
				bb.get(rtDest);
				String dest = (String) as400Char15.toObject(rtDest);
				rd.setDestination(dest.trim());

				bb.position(offset + 20);
				bb.get(rtMask);
				String mask = (String) as400Char15.toObject(rtMask);
				rd.setSubnetMask(mask.trim());

				bb.position(offset + 40);
				bb.get(rtGate);
				String gateway = ((String) as400Char15.toObject(rtGate)).trim();
				if (!gateway.equals("*DIRECT")) {
				}
				rd.setGateway(gateway);

				bb.position(offset + 156);
				bb.get(rtPort);
				String portName = ((String) as400Char10.toObject(rtPort)).trim();
				// The private name is checked before the public one, so an interface matching both
				// is tagged PRIVATE; loopback matches by prefix, and anything else becomes OTHER.
				if (portName.equals(privateInterface)) {
					// This is the private interface
					rd.setNetwork(NetConstants.Network.PRIVATE);
				} else if (portName.equals(publicInterface)) {
					// This is the public interface
					rd.setNetwork(NetConstants.Network.PUBLIC);
				} else if (portName.startsWith(LOOPBACK)) {
					// Loopback interface
					rd.setNetwork(NetConstants.Network.LOCAL);
				} else {
					rd.setNetwork(NetConstants.Network.OTHER);
				}

				bb.position(offset + 72);
				int routeType = bb.getInt();

				bb.position(offset + 76);
				int routeSource = bb.getInt();
				netLogger.trace("routeType = " + routeType + " routeSource = " + routeSource, CLASS, "buildRouteList");
				// A route counts as dynamic if its type is 1 or its source is non-zero; otherwise
				// the flag keeps NetRouteData's default.
				if (routeType == 1) {
					rd.setDynamic(true);
				}
				
				if (routeSource != 0) {
					// A non-zero route source means the route was created
					// dynamically
					rd.setDynamic(true);
				}
				
				if (routeType == 0 && rd.getDestination().equals("0.0.0.0")) {
					rd.setDestination("default");
				}

				ourRouteList[i] = rd;
				netLogger.trace(rd.toString(), CLASS, "buildRouteList");
			}
			
		} catch (Exception e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "buildRouteList", e);
			return null;
		} finally {
			// A close failure is caught here so the connection below is still returned to the
			// pool.
			try {
				if (userSpace != null) {
					userSpace.close();
				}
			} catch (IOException ioe) {
				netLogger.severe("BBP10002", CLASS, "buildRouteList", ioe);
			}
			if (as400 != null) {
				SafAS400ConnectionPool.returnAS400(as400);
			}
		}

		return ourRouteList;
	}

	/**
	 * Lazily built once per instance; a null result is not cached, so the next call queries the
	 * system again, as does any call after add or remove clears the list.
	 */
	public NetRouteData[] getRouteList() {
		if (routeList==null) {
			routeList = buildRouteList();
		}
		return routeList;
	}
	
	public NetRouteData getDynamicRoute(String dest, String gate) {
		return getRoute(dest, gate, RouteType.DYNAMIC);
	}
	
	public NetRouteData getStaticRoute(String dest, String gate) {
		return getRoute(dest, gate, RouteType.STATIC);
	}
	
	/**
	 * STATIC_AND_DYNAMIC passes both filters in the lookups, so no route is skipped.
	 */
	private enum RouteType {
		STATIC,
		DYNAMIC,
		STATIC_AND_DYNAMIC
	}

	/**
	 * Returns the first route in list order whose destination and gateway both equal the arguments
	 * exactly, or null if none does or the list could not be built. dest and gate must be non-null
	 * because equals is called on them.
	 */
	private NetRouteData getRoute(String dest, String gate, RouteType type) {
		NetRouteData route = null;
		if (routeList==null) {
			routeList = getRouteList();
		}
		
		if (routeList!=null) {
			for (NetRouteData r: routeList) {
				// Looking for dynamic routes only: skip static ones
				if ((type==RouteType.DYNAMIC) && !r.isDynamic()) {
					continue;
				}
				
				// Looking for static routes only: skip dynamic ones
				if ((type==RouteType.STATIC) && r.isDynamic()) {
					continue;
				}
				
				if (dest.equals(r.getDestination())) {
					if (gate.equals(r.getGateway())) {
						route = r;
						break;
					}
				}
			}
		}
		netLogger.trace("route = " + route, CLASS, "getRoute");
		return route;
	}
	
	public NetRouteData getDefaultStaticRoute(String preferredGateway, String subMask) {
		return getDefaultRoute(preferredGateway, subMask, RouteType.STATIC);
	}
	
	public NetRouteData getDefaultDynamicRoute(String preferredGateway, String subMask) {
		return getDefaultRoute(preferredGateway, subMask, RouteType.DYNAMIC);
	}
	
	private NetRouteData getDefaultRoute(String preferredGateway, String subMask, RouteType type) 
	{
		if (routeList==null) {
			routeList = getRouteList();
		}
		
		NetRouteData defaultRoute = null;
		if (routeList!=null) {
			for (NetRouteData r: routeList) {
				// Looking for dynamic routes only: skip static ones
				if ((type==RouteType.DYNAMIC) && !r.isDynamic()) {
					continue;
				}
				
				// Looking for static routes only: skip dynamic ones
				if ((type==RouteType.STATIC) && r.isDynamic()) {
					continue;
				}
				
				if (r.isDefaultRoute()) {
					if (NetAddressUtilities.isIpAddressInSameSubnet(r.getGateway(), preferredGateway, subMask)) {
						defaultRoute = r;
						break;
					}
				}
			}
		}
		netLogger.trace("route = " + defaultRoute, CLASS, "getDefaultStaticRoute");
		return defaultRoute;
	}
	
	/**
	 * Find default gateway
	 * 
	 * @param preferredGateway 
	 * @param subnetMask
	 * @return gateway
	 */
	public String findDefaultGateway(String preferredGateway, String subnetMask) {
		String gateway = null;
		NetRouteData route = getDefaultRoute(preferredGateway, subnetMask, RouteType.STATIC_AND_DYNAMIC);
		if (route!=null) {
			gateway = route.getGateway();
		}
		return gateway;
	}

	// Doubles single quotes so a value stays inside a CL string literal.
	private static String escapeQuotes(String value) {
		// For example, a'b becomes a''b; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Add the specified route data to the OS.
	 * <p>
	 * No protection to avoid adding over the public interface.
	 * <p>
	 * Performs <code>ADDTCPRTE</code>
	 * 
	 * @param route
	 * @return true if the route was added (message TCP2638 received)
	 */
	public boolean add(NetRouteData route) {
		// Clears the previous call's outcome so the getters report only this call.
		messageId = null;
		messageArgs = null;
		messageCause = null;
		boolean success = false;
		String command = null;
		AS400 as400 = null;

		try {
			CommandCall cmdcall = null;

			// A default route is added with *DFTROUTE and *NONE, so only its gateway is taken from
			// route; other routes also supply a destination and a mask.
			if (!route.isDefaultRoute()) {
			    command = "QSYS/ADDTCPRTE RTEDEST('" + escapeQuotes(route.getDestination()) + "') SUBNETMASK('" + escapeQuotes(route.getSubnetMask()) + "') TOS(*NORMAL) NEXTHOP('"
					+ escapeQuotes(route.getGateway()) + "') BINDIFC(*NONE) MTU(*IFC) METRIC(1) REDST(*NO) DUPRTEPTY(*MEDIUM) " + "TEXT(*BLANK)";
			} else {
                // create a default route
                command = "QSYS/ADDTCPRTE RTEDEST(*DFTROUTE) SUBNETMASK(*NONE) TOS(*NORMAL) NEXTHOP('"
                    + escapeQuotes(route.getGateway()) + "') BINDIFC(*NONE) MTU(*IFC) METRIC(1) REDST(*NO) DUPRTEPTY(*MEDIUM) " + "TEXT(*BLANK)";
			}
			

			as400 = SafAS400ConnectionPool.getAS400();
			cmdcall = new CommandCall(as400);

			// A false result from run() is only logged; success is decided solely by the messages
			// below.
			if (cmdcall.run(command) != true) {
				netLogger.warning(new BBPMessage("BBP10816", null, command), CLASS, "add");
			} else
				netLogger.traceFiner("Command run was successful:" + command, CLASS, "add");

			// Get messages to check that we succeeded
			AS400Message[] messageList = cmdcall.getMessageList();
			// Success needs TCP2638 anywhere in the list, and every message is appended to
			// messageCause as "ID text" plus a newline.
			for (AS400Message msg : messageList) {
				String id = msg.getID();
				if (id != null && id.equals("TCP2638")) {
					success = true;
				}
				if (messageCause == null) {
					messageCause = "";
				}
				messageCause += (id + " " + msg.getText()) + "\n";
				netLogger.trace(id + " " + msg.getText(), CLASS, "add");
			}

			// Need to refresh the routeList
			routeList = null;

		} catch (Exception e) {
			// Replaces any text gathered so far with the cause's message, but only when the
			// exception has a cause.
			messageId = "BBP10002";
			if (e.getCause() != null) {
				messageCause = e.getCause().getMessage();
			}
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "add");
			netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "add");
			success = false;
		} finally {
			if (as400 != null) {
				SafAS400ConnectionPool.returnAS400(as400);
			}
		}
		// Only a confirmed add registers an undo, so a later rollback removes just the routes this
		// class added; on failure the ID becomes BBP10561.
		if (success) {
			NetUndoRoute undoRoute = new NetUndoRoute();
			undoRoute.registerUndoAdd(route);
		} else {
			messageId =  "BBP10561";
			netLogger.severe(new BBPMessage(messageId, null), CLASS, "add");
			netLogger.severe(new BBPMessage("BBP10835", null, messageCause), CLASS, "add");
		}
		netLogger.trace("success = " + success, CLASS, "add");
		return success;
	}

	/**
	 * Remove the specified route data from the OS.
	 * <p>
	 * No protection to avoid removing over the public interface.
	 * <p>
	 * Performs <code>RMVTCPRTE</code>
	 * 
	 * @param route
	 * @return true if the route was removed (message TCP2646 received)
	 */
	public boolean remove(NetRouteData route) {


		// Same flow as add, except that success needs message TCP2646 and a confirmed removal
		// registers an undo that restores the route.
		messageId = null;
		messageArgs = null;
		messageCause = null;
		boolean success = false;
		String command = null;
		AS400 as400 = null;

		try {
			CommandCall cmdcall = null;

            // For a default route, only the gateway is taken from route; destination and mask
            // become *DFTROUTE and *NONE.
            if (!route.isDefaultRoute()) {
                command = "QSYS/RMVTCPRTE RTEDEST('" + escapeQuotes(route.getDestination()) + "') SUBNETMASK('" + escapeQuotes(route.getSubnetMask()) + "') TOS(*NORMAL) NEXTHOP('" + escapeQuotes(route.getGateway())
                    + "') BINDIFC(*NONE)";
            } else {
                // remove default route
                command = "QSYS/RMVTCPRTE RTEDEST(*DFTROUTE) SUBNETMASK(*NONE) TOS(*NORMAL) NEXTHOP('" + escapeQuotes(route.getGateway())
                    + "') BINDIFC(*NONE)";
            }

			as400 = SafAS400ConnectionPool.getAS400();
			cmdcall = new CommandCall(as400);

			if (cmdcall.run(command) != true) {
				netLogger.warning(new BBPMessage("BBP10816", null, command ), CLASS, "remove");
			} else
				netLogger.traceFiner("Command run was successful:" + command, CLASS, "remove");

			// Get messages to check that we succeeded
			AS400Message[] messageList = cmdcall.getMessageList();
			for (AS400Message msg : messageList) {
				String id = msg.getID();
				if (id != null && id.equals("TCP2646")) {
					success = true;
				}
				if (messageCause == null) {
					messageCause = "";
				}
				messageCause += (id + " " + msg.getText()) + "\n";
				netLogger.trace(id + " " + msg.getText(), CLASS, "remove");
			}

			// Need to refresh the routeList
			routeList = null;

		} catch (Exception e) {
			netLogger.severe("BBP10002", CLASS, "remove", e);
			messageId = "BBP10002";
			// As in add, the cause's message replaces the collected text only when a cause exists.
			if (e.getCause() != null) {
				messageCause = e.getCause().getMessage();
			}
			success = false;
		} finally {
			if (as400 != null) {
				SafAS400ConnectionPool.returnAS400(as400);
			}
		}
		if (success) {
			NetUndoRoute undoRoute = new NetUndoRoute();

			undoRoute.registerUndoRemove(route);

		} else {
			// Any failure, with or without an exception, ends with BBP10002 as the ID.
			messageId = "BBP10002";
			netLogger.severe(new BBPMessage(messageId, null, messageArgs), CLASS, "remove");
		}
		netLogger.trace("success = " + success, CLASS, "remove");
		return success;
	}

	/**
	 * Reflects the most recent add or remove on this instance, and is null after a successful
	 * call.
	 */
	public String getMessageId() {
		return messageId;
	}

	public Object[] getMessageArgs() {
		return messageArgs;
	}

	public String getMessageCause() {
		return messageCause;
	}
}
