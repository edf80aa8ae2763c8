package com.ibm.bbp.net.server;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.coreutil.server.SystemRepository;
import com.ibm.bbp.net.common.NetDiscoveryConstants;
import com.ibm.bbp.net.common.NetMessageCheck;
import com.ibm.bbp.net.dnssd.DNSSD;
import com.ibm.bbp.net.dnssd.DNSSDException;
import com.ibm.bbp.net.dnssd.DNSSDRegistration;
import com.ibm.bbp.net.dnssd.DNSSDService;
import com.ibm.bbp.net.dnssd.RegisterListener;
import com.ibm.bbp.net.dnssd.TXTRecord;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;
import com.ibm.saf.coreTasks.DaemonBaseTask;
import com.ibm.saf.server.util.ServerUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

/**
 * UDP registration server that announces this system through DNS-SD and
 * processes setup requests from clients.
 */
public class NetRegistrationServer  extends DaemonBaseTask implements RegisterListener {
	
	private static final String SAF_LOG_FILE = OSUtils.getPath(OSUtils.OSPath.IBMB_PRODUCT_LOG_DIR) + "/saf0_0.log"; //$NON-NLS-1$
	private static final String SCW_LOG_FILE = OSUtils.getPath(OSUtils.OSPath.IBMB_PRODUCT_LOG_DIR) + "/scw.log"; //$NON-NLS-1$

	private static final String CLASS = NetRegistrationServer.class.getName();
	
	/** Receive buffer size */
	private static final int MAX_PACKET = 256;
	/** Socket timeout: in ms */
	private static final int DEFAULT_TIMEOUT = 15000;
	/** Socket init timeout: in ms */
	private static final int INIT_WAIT_TIME = 2000;
	/** Socket max timeout: in ms */
	private static final int MAX_WAIT_TIME = 8000;
	/** Socket retry limit */
	private static final int RETRY_LIMIT = 10;
	/** Delayed reset processing */
	private static final int DELAYED_RESET = 3;
	/** BBP domain name */
	private static final String DOMAIN_NAME = "ibm.smartnet"; //$NON-NLS-1$
	
	/** Global reference for accessing this object from other places */
	private static NetRegistrationServer regServerTask = null;
	
	static
	{
		String osName = System.getProperty("os.name"); 
		if ( (osName.equals("Linux")) )
		{
			System.load(ServerUtils.getNativeLibPath() + "libbbpnetj.so" ); //$NON-NLS-1$
		}
	}	
	
	private BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net"); //$NON-NLS-1$
	
	private int                port           = 0;
	private int                setupState     = 0;
	private String             serialNumber   = null;
	private String             txtIpAddr      = null;
	private int                odometer       = 1;
	private OSUtils.OSFamily   osFamily       = null;
	private OSUtils.OSType     osType         = null;
	private String             profileName    = null;
	private DatagramSocket     socket         = null;
	private Set<InetAddress>   openPaths      = new HashSet<InetAddress>();
	private Set<InetAddress>   discoverPaths  = new HashSet<InetAddress>();
	private DNSSDRegistration  sdRegistration = null;
	private NetPlatformServices platform      = null;
	private NetConfig          configObject   = null;
	private InetAddress        clientAddress  = null;
	private int                clientPort     = 0;
	private int                currentTimeout = 0;
	private int                retransmitsLeft = 0;
	private int                delayedReset    = 0;
	private Thread             asyncThread     = null;
	private NetMDNSResponder   mDNSResponder   = new NetMDNSResponder();
	private NetDNSSniffer      dnsSniffer      = new NetDNSSniffer();
	
	/**
	 * Creates the server and records it as the global instance.
	 */
	public NetRegistrationServer()
	{
		platform      = NetPlatformServices.getPlatform();
		setupState    = platform.getSetupState();
		serialNumber  = platform.getSerialNumberForDisplay();
		osFamily      = OSUtils.getOSFamily();
		osType        = OSUtils.getOSType();
		
		if ( setupState == 100 )
		{
			try {
				profileName = SystemRepository.getCubeDescriptiveName();
			} catch (BBPException e) {
				netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "NetRegistrationServer", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			if ( profileName != null )
			{
				try {
					while ( profileName.getBytes("UTF-8").length > 200 ) //$NON-NLS-1$
					{
						profileName = profileName.substring(0, profileName.length()-1);
					}
				} catch (UnsupportedEncodingException e) {
					netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "NetRegistrationServer",  e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		
		regServerTask = this;
	}
	
	/**
	 * Build a DNS-SD TXT record from the current object's data.
	 */
	public TXTRecord buildTXTRecord()
	{
		TXTRecord data = new TXTRecord();
		
		// Cube serial number, required
		data.set("serial", serialNumber); //$NON-NLS-1$
		// Current setup state, required
		data.set("state", Integer.toString(setupState)); //$NON-NLS-1$
		// Change counter, required
		data.set("odometer", Integer.toString(odometer)); //$NON-NLS-1$
		// Format version of the data, required
		data.set("version", NetDiscoveryConstants.NET_DNSSD_VERSION); //$NON-NLS-1$
		// Static data items for easy access
		if ( platform.isPrivatePluggedIn() )
		{
			InetAddress privateIp = platform.getPrivateIpAddress();
			
			if ( privateIp == null )
			{
				txtIpAddr = "none"; //$NON-NLS-1$
			}
			else
			{
				txtIpAddr = privateIp.getHostAddress();
			}
		}
		else
		{
			txtIpAddr = "none"; //$NON-NLS-1$
		}
		
		data.set("ipAddr", txtIpAddr); //$NON-NLS-1$
		data.set("osFamily", osFamily.toString()); //$NON-NLS-1$
		data.set("osType", osType.toString()); //$NON-NLS-1$
		
		if ( profileName != null )
		{
			data.set("profile", profileName); //$NON-NLS-1$
		}
			
		return data;
	}
	
	/**
	 * Get the current mDNSResponder object
	 */
	public NetMDNSResponder getMDNSResponder()
	{
		return mDNSResponder;
	}
	
	/**
	 * Get the current DNSSniffer object
	 */
	public NetDNSSniffer getDNSSniffer()
	{
		return dnsSniffer;
	}
	
	/**
	 * Getter for Odometer Field
	 */
	public int getOdometer()
	{
		return odometer;
	}
	
	/**
	 * Getter for osFamily field
	 */
	public OSUtils.OSFamily getOsFamily()
	{
		return osFamily;
	}
	
	/**
	 * Getter for osType field
	 */
	public OSUtils.OSType getOsType()
	{
		return osType;
	}
	
	/**
	 * Getter for profileName field.
	 */
	public String getProfileName()
	{
		return profileName;
	}
	
	/**
	 * Getter for setupState field
	 */
	public int getSetupState()
	{
		return setupState;
	}
	
	/**
	 * Getter for port field
	 */
	public int getUdpPortNumber()
	{
		return port;
	}
	
	/**
	 * Log a failed DNS-SD operation.
	 */
	public void operationFailed(DNSSDService service, int errorCode) {
		netLogger.severe(new BBPMessage("BBP10802", null, Integer.toString(errorCode)), CLASS, "operationFailed"); //$NON-NLS-1$
	}
	
	/**
	 * Reapply the direct routes for all open paths.
	 */
	public void reapplyDirectRoutes()
	{
		InetAddress privateIp = platform.getPrivateIpAddress();
		
		if ( privateIp != null )
		{
			for ( InetAddress clientAddress : openPaths )
			{
				platform.addDirectRoute(clientAddress, privateIp);
			}
		}
	}
	
	/**
	 * Main server logic for processing UDP requests.
	 */
	public void run()
	{
		try
		{
			if ( setupState == 0 )
			{
				netLogger.trace("Perform first time boot processing", CLASS, "run"); //$NON-NLS-1$ //$NON-NLS-2$
				
				platform.genTSIGkey();
				
				// Ensure that some actual host and domain name is set
				String hostName   = platform.getHostname();
				String cubeSerial = platform.getSerialNumberForDisplay();
				String domainName = platform.getDomainName();
				String devHostName = "ibm" + cubeSerial.toLowerCase();
				
				if ( ( hostName == null ) || (hostName.equals("")) )
				{
					platform.setHostDomainName(devHostName, DOMAIN_NAME);
				}
				else if ( OSUtils.getOSFamily() == OSUtils.OSFamily.Linux )
				{
					// Fix the host and domain name if they do not match the expected ones.
					if ( (!hostName.equalsIgnoreCase(devHostName)) || (!domainName.equalsIgnoreCase(DOMAIN_NAME)) )
					{
						platform.setHostDomainName(devHostName, DOMAIN_NAME);
					}
				}
				
				setupState = 20;
				platform.setSetupState(setupState);
			}
			
			// Now make sure all the SAF netconfig directories exist
			File netConfigDir = new File(OSUtils.getPath(OSUtils.OSPath.IBMB_CONFIG_DATA_DIR) + "/net"); //$NON-NLS-1$
			if ( !netConfigDir.exists() )
			{
				netConfigDir.mkdirs();
			}
			
			platform.performPlatformPrereqChecking();
			
			socket = null;
			port   = platform.getUdpListener();
			
			if ( port > 0 )
			{
				try
				{
					socket = new DatagramSocket(port);
				}
				catch(SocketException sExc)
				{
					netLogger.warning(new BBPMessage("BBP10002", null), CLASS, "run", sExc); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			
			if ( null == socket )
			{
				socket = new DatagramSocket();
			}
			
			socket.setSoTimeout(DEFAULT_TIMEOUT);
			port = socket.getLocalPort();
			netLogger.info(new BBPMessage("BBP10804", null, Integer.toString(port)), CLASS, "run"); //$NON-NLS-1$
			
			NetFirewallServices firewall = NetFirewallServices.getPlatform();
			if ( null != firewall )
			{
				firewall.firewallInitialize();
				firewall.udpServerAllow(port);
			}
			
			// A start left unfinished by the previous run is turned into a reset.
			if ( setupState == 80 )
			{
				netLogger.trace("Reset the state from SYSCONFIG_STARTED to SYSCONFIG_RESET", CLASS, "run"); //$NON-NLS-1$ //$NON-NLS-2$
				setupState = 70;
				platform.setSetupState(setupState);
			}
			
			// A partially configured server must be reset.
			if ( (30 == setupState) ||
			     (40 == setupState) ||
			     (60 == setupState) )
			{
				netLogger.trace("Server is partially configured and needs to be reset: " + setupState, CLASS, "run");
				setupState = 35;
				platform.setSetupState(setupState);
			}
			
			if ( 50 == setupState )
			{
				// A fixes download was interrupted.  Preserve the odometer since we are continuing the download.
				odometer = platform.getOdometer();
				
				platform.setOdometer(0);
			}
			
			// Register with mDNS which depends on the hostname/domainname being set
			if ( !platform.isNativeMDNSSupported() )
			{
				mDNSResponder.start();
			}
			
			dnsSniffer.start();
			register();
			
			// If we are in a partially configured state, we must request the system to set SAF back to an unconfigured state.
			if ( (35 == setupState) ||
				 (70 == setupState) )
			{
				netLogger.trace("Start thread to reset the server back to unconfigured state", CLASS, "run"); //$NON-NLS-1$ //$NON-NLS-2$
				
				NetConfig netConfig = NetConfig.getPlatform();
				NetAsyncReq asyncReq = new NetAsyncReq(4, netConfig);
				asyncThread = new Thread(asyncReq, "bbp.netAsyncReqThread"); //$NON-NLS-1$
				asyncThread.start();
			}
			
			if ( setupState == 50 )
			{
				// Starting again after shutdown/reboot, we need to set the client values so that we can
				// send the download completed UDP message even though we did not do the download.
				clientAddress = platform.getScwClientAddress();
				clientPort    = platform.getScwClientPort();
				if ( platform.getScwDirectRoute() )
				{
					platform.addDirectRoute(clientAddress, platform.getPrivateIpAddress());
					openPaths.add(clientAddress);
				}
				
				platform.setScwClientAddrPort(null, 0, false);
				updateState(60);
			}
			
			// Remember the port that we initialized with so that registration won't change it on us.
			platform.setUdpListener(port);

			byte[] packetBytes = new byte[MAX_PACKET];
			DatagramPacket udpPkt = new DatagramPacket(packetBytes, packetBytes.length);
			
			while ( socket != null )
			{
				// Reset the receive length to the full buffer.
				udpPkt.setLength(packetBytes.length);
				
				try
				{
					socket.receive(udpPkt);
					netLogger.trace("Received msg: " + byteArrayToString(udpPkt.getData(), udpPkt.getOffset(), udpPkt.getLength()), CLASS, "run"); //$NON-NLS-1$
				}
				catch(SocketTimeoutException timeoutException)
				{
					// Idle processing.  This is mostly to watch for missed address changes.
					if ( (20 == setupState) &&
						 (platform.isNativeMDNSSupported()) )
					{
						String nextTxtIp = null;
						if ( !platform.isPrivatePluggedIn() )
						{
							nextTxtIp = "none"; //$NON-NLS-1$
						}
						else
						{
							InetAddress privateIp = platform.getPrivateIpAddress();
								
							if ( privateIp == null )
							{
								nextTxtIp = "none"; //$NON-NLS-1$
							}
							else
							{
								nextTxtIp = privateIp.getHostAddress();
							}
						}
						
						if ( !nextTxtIp.equals(txtIpAddr) )
						{
							// Address changed, re-register
							odometer++;
							register();
						}
					}
					
					if ( delayedReset > 0 )
					{
						processDelayedReset();
					}
					
					if ( retransmitsLeft > 0 )
					{
						// We have retransmits still to send
						sendUdpStateAnnounce();
					}
					
					continue;
				}
				catch(SocketException sException)
				{
					// The socket was closed, the server is stopping.
					netLogger.trace("SAF is stopping.  Socket exception occurred: " + sException, CLASS, "run"); //$NON-NLS-1$ //$NON-NLS-2$
					
					socket = null;
					break;
				}
				
				processDatagram(udpPkt);
			}
			
			if ( null != firewall )
			{
				firewall.udpServerDeny(port);
			}
			
			netLogger.info(new BBPMessage("BBP10805", null), CLASS, "run"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch(IOException exception)
		{
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "run", exception); //$NON-NLS-1$ 
		}
		finally
		{
			if ( null != socket )
			{
				socket.close();
			}
			
			if ( platform.isNativeMDNSSupported() )
			{
				if ( sdRegistration != null )
				{
					sdRegistration.stop();
				}
			}
			else
			{
				mDNSResponder.stop();
			}
			
			dnsSniffer.stop();
		}
		
		return;
	}
	
	/**
	 * Process service registered event.
	 */
	public void serviceRegistered(DNSSDRegistration registration, int flags, String serviceName, String regType, String domain) {
		String args[] = new String[3];
		
		args[0] = serviceName;
		args[1] = regType;
		args[2] = domain;
		
		netLogger.info(new BBPMessage("BBP10806", null, args), CLASS, "serviceRegistered"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Stop the service during SAF shutdown.
	 */
	public void stop()
	{
		netLogger.trace("Stop requested", CLASS, "stop"); //$NON-NLS-1$ //$NON-NLS-2$
		socket.close();
	}
	
	/**
	 * Update the current setupState with the new state and odometer.
	 */
	public void updateState(int newState)
	{
		netLogger.trace(
				"State changing from " + setupState + " to " + newState, //$NON-NLS-1$ //$NON-NLS-2$
				CLASS, "updateState"); //$NON-NLS-1$
		
		setupState = newState;
		odometer++;
		
		platform.setSetupState(newState);
		
		if ( newState == 100 )
		{
			try {
				profileName = SystemRepository.getCubeDescriptiveName();
			} catch (BBPException e) {
				netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "updateState", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			if ( profileName != null )
			{
				try {
					while ( profileName.getBytes("UTF-8").length > 200 ) //$NON-NLS-1$
					{
						profileName = profileName.substring(0, profileName.length()-1);
					}
				} catch (UnsupportedEncodingException e) {
					netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "updateState",  e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			
			saveScwLogFile();
		}
		
		register();
	}
	
	/**
	 * Convert the passed in byte array to a hex string.
	 * @param array The byte array to convert.
	 * @param start The starting position in the byte array.
	 * @param len The number of bytes to include in the byte array.
	 * @return The hex string.
	 */
	private String byteArrayToString(byte[] array, int start, int len)
	{
		StringBuffer result = new StringBuffer();
		
		for ( int i = start; i < (start+len); i++ )
		{
			result.append(Integer.toHexString((array[i]>>4) & 0xf));
			result.append(Integer.toHexString(array[i] & 0xf));
		}
		
		return result.toString();
	}
	
	/**
	 * Process a datagram from a UDP client.
	 * @param udpPkt The packet that was received.
	 */
	private void processDatagram(DatagramPacket udpPkt)
	{
		// Verify the packet integrity checks
		if ( !NetMessageCheck.validateCheck(udpPkt.getData(), udpPkt.getOffset(), udpPkt.getLength()) )
		{
			return;
		}
		
		ByteArrayInputStream byteStream = new ByteArrayInputStream(udpPkt.getData(), udpPkt.getOffset(), udpPkt.getLength());
		DataInputStream dataStream = new DataInputStream(byteStream);
		
		try
		{
			short reqCode     = dataStream.readShort();
			short seqNo       = dataStream.readShort();
			byte[] addressBuf = new byte[4];
			
			dataStream.read(addressBuf);
			
			InetAddress localAddress = InetAddress.getByAddress(addressBuf);
			netLogger.traceFiner("Message received at: " + localAddress.getHostAddress(), CLASS, "processDatagram"); //$NON-NLS-1$ //$NON-NLS-2$
			InetAddress remoteAddress = udpPkt.getAddress();
			
			String args[] = new String[2];
			args[0] = NetDiscoveryConstants.reqCodeToString(reqCode); 
			args[1] = remoteAddress.getHostAddress();
			
			netLogger.info(new BBPMessage("BBP10807", null, args), CLASS, "processDatagram"); //$NON-NLS-1$ //$NON-NLS-2$
			
			switch ( reqCode )
			{
			case 1:
				if ( !openPaths.contains(remoteAddress) )
				{
					platform.addDirectRoute(remoteAddress, localAddress);
					openPaths.add(remoteAddress);
				}
				else
				{
					netLogger.info(new BBPMessage("BBP10809", null), CLASS, "processDatagram"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				sendResponse(udpPkt);
				break;
				
			case 2:
				if ( openPaths.contains(remoteAddress) )
				{
					platform.removeDirectRoute(remoteAddress, localAddress);
					openPaths.remove(remoteAddress);
				}
				else
				{
					netLogger.info(new BBPMessage("BBP10809", null), CLASS, "processDatagram"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				sendResponse(udpPkt);
				break;
				
			case 3: // NET_MSG_CONFIG_NETWORK
			case 4: // NET_MSG_RESET_NETWORK
				delayedReset = 0;
				
				if ( (null == asyncThread) && (null != configObject) )
				{
					// Copy the configuration object
					NetConfig netConfig = configObject;
					configObject = null;
					
					// Change the state and return success
					if ( reqCode == 3 )
					{
						updateState(30);
					}
					else
					{
						if ( setupState == 80 )
						{
							updateState(70);
						}
						else
						{
							updateState(35);
						}
					}
					
					clientAddress = remoteAddress;
					clientPort    = udpPkt.getPort();
					
					sendResponseState(reqCode, seqNo, clientAddress, clientPort);
					
					// Kick off the network config request as an async thread
					netLogger.trace("Starting async thread", CLASS, "processDatagram");
					
					NetAsyncReq asyncReq = new NetAsyncReq(reqCode, netConfig);
					asyncThread = new Thread(asyncReq, "bbp.netAsyncReqThread"); //$NON-NLS-1$
					asyncThread.start();
				}
				else
				{
					// We are currently busy, reply with the current state (rather than ignore)
					sendResponseState(reqCode, seqNo, remoteAddress, udpPkt.getPort());
				}
				break;
				
			case 5: // NET_MSG_DOWNLOAD_FIXES
				if ( (null == asyncThread) && (40 == setupState) )
				{
					// Change the state and return success
					updateState(50);
					
					clientAddress = remoteAddress;
					clientPort    = udpPkt.getPort();
					
					sendResponseState(reqCode, seqNo, clientAddress, clientPort);
					
					// Kick off the download request as an async thread
					netLogger.trace("Starting async thread", CLASS, "processDatagram");
					
					NetAsyncReq asyncReq = new NetAsyncReq(reqCode, null);
					asyncThread = new Thread(asyncReq, "bbp.netAsyncReqThread"); //$NON-NLS-1$
					asyncThread.start();
				}
				else
				{
					// We are currently busy, reply with the current state (rather than ignore)
					sendResponseState(reqCode, seqNo, remoteAddress, udpPkt.getPort());
				}
				break;
				
			case 6:
				clientAddress = null;
				clientPort    = 0;
				
				sendResponse(udpPkt);
				
				// Stop sending the announce messages...
				stopSendingAnnounce();
				break;
				
			case 7:
				retransmitsLeft = RETRY_LIMIT;
				currentTimeout  = 0;
				
				sendUdpStateAnnounce();
				break;
				
			case 8:
                stopSendingAnnounce();
				break;
				
			case 9:
				if ( !discoverPaths.contains(localAddress) )
				{
					discoverPaths.add(localAddress);
				}
				
                sendResponse(udpPkt);
				break;
				
			case 10:
				// Slight delay to ensure response gets sent before we close the network
				try { Thread.sleep(5000); } catch(InterruptedException ie) {};
				
				NetRegionServer.getPlatform().processRemoveSecondary(localAddress.getHostAddress());
				break;

			case 11: // NET_MSG_DOWNLOAD_REBOOT
				if ( (null == asyncThread) && (50 == setupState) )
				{
					clientAddress = remoteAddress;
					clientPort    = udpPkt.getPort();
					
					sendResponseState(reqCode, seqNo, clientAddress, clientPort);
					
					// Kick off the reboot request as an async thread
					netLogger.trace("Starting async thread", CLASS, "processDatagram");
					
					NetAsyncReq asyncReq = new NetAsyncReq(reqCode, null);
					asyncThread = new Thread(asyncReq, "bbp.netAsyncReqThread"); //$NON-NLS-1$
					asyncThread.start();
				}
				else
				{
					// We are currently busy, reply with the current state (rather than ignore)
					sendResponseState(reqCode, seqNo, remoteAddress, udpPkt.getPort());
				}
				break;
				
			default:
				// No other defined requests
				netLogger.warning(new BBPMessage("BBP10810", null), CLASS, "processDatagram"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			}
			
		}
		catch(IOException except)
		{
			return;
		}
		
		return;
	}
	
	/**
	 * Process delayed reset request if delayed reset is set.
	 */
	private void processDelayedReset()
	{
		if ( delayedReset > 0 )
		{
			delayedReset--;
		}
		
		if ( delayedReset == 0 )
		{
			// Send message to myself to execute a reset
			DatagramSocket tempsocket = null;
			
			try {
				InetAddress address = InetAddress.getByName("127.0.0.1"); //$NON-NLS-1$
				tempsocket = new DatagramSocket();
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream dataStream      = new DataOutputStream(byteStream);
				
				dataStream.writeShort(4);
				dataStream.writeShort(0);
				dataStream.write(address.getAddress());
				dataStream.write(NetMessageCheck.generateCheck(byteStream.toByteArray()));
				
				byte[] packetData = byteStream.toByteArray();
				DatagramPacket udpPkt = new DatagramPacket(packetData, packetData.length,
						address, port);
				
				tempsocket.send(udpPkt);
			} catch (IOException e) {
				netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "processDelayedReset", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
			finally
			{
				if ( null != tempsocket )
				{
					tempsocket.close();
				}
			}
		}
	}
	
	/**
	 * Register with mdns.
	 */
	private void register()
	{
		if ( !platform.isNativeMDNSSupported() )
		{
			mDNSResponder.announceBBPService();
		}
		else
		{
			if ( sdRegistration != null )
			{
				sdRegistration.stop();
			}
			
			TXTRecord txtData = buildTXTRecord();
			
			int ifIndex = 0;
			if ( platform.isPrivatePluggedIn() )
			{
				// Only use the private interface in case an administrator creates address ambiguity on multiple public interfaces.
				ifIndex = DNSSD.getIfIndexForName(platform.getPrivateInterfaceName());
			}
			
			try
			{
				netLogger.trace("Registering " + serialNumber + " on ifIndex " + ifIndex, CLASS, "register");  //$NON-NLS-1$
				
				netLogger.info(new BBPMessage("BBP10811", null, txtData), CLASS, "register");  //$NON-NLS-1$
				
				// Register a mdns service with local host name and domain.
				sdRegistration = DNSSD.register(0, ifIndex, serialNumber, "_bbp._udp", null, //$NON-NLS-1$
						platform.getHostname() + "." + platform.getDomainName(),  //$NON-NLS-1$
						port, txtData, this);
			}
			catch(DNSSDException dnsZD)
			{
				netLogger.severe(new BBPMessage("BBP10802", null, dnsZD.getErrorCode()), CLASS, "register", dnsZD); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		// Send UDP state announce only after all state has been internally updated
		if ( clientAddress != null )
		{
			startUdpStateAnnounce();
		}
	}
	
	/**
	 * Save the SAF log file as the SCW log file.
	 */
	private void saveScwLogFile()
	{
		ConfigTextFile logFile = null;
		
		File scwLogFile = new File(SCW_LOG_FILE);
		if ( scwLogFile.exists() )
		{
			scwLogFile.delete();
		}
		
		try
		{
			logFile = new ConfigTextFile(SAF_LOG_FILE);
		}
		catch(ConfigFileException configExcept)
		{
			BBPMessage message = new BBPMessage("BBP10170", null, SAF_LOG_FILE); //$NON-NLS-1$
			netLogger.severe(message, CLASS, "saveScwLogFile", configExcept); //$NON-NLS-1$
			return;
		}
		
		try
		{
			logFile.saveAs(SCW_LOG_FILE, 0);
		}
		catch(ConfigFileException confException)
		{
			BBPMessage message = new BBPMessage("BBP10170", null, SCW_LOG_FILE); //$NON-NLS-1$
			netLogger.severe(message, CLASS, "saveScwLogFile", confException); //$NON-NLS-1$
		}
	}
	
	/**
	 * Send a UDP response to the current client.  Note that this is the same
	 * message that the client originally sent to the server, not a special response
	 * datagram.
	 */
	private void sendResponse(DatagramPacket udpPkt)
	{
		udpPkt.setLength(4);  // Reply with the first 4 bytes as the message
		
		try
		{
			netLogger.trace("Sending response: " + byteArrayToString(udpPkt.getData(), udpPkt.getOffset(), udpPkt.getLength()), CLASS, "sendResponse"); //$NON-NLS-1$ //$NON-NLS-2$
			socket.send(udpPkt);
		}
		catch(java.io.IOException ioException)
		{
			netLogger.warning(new BBPMessage("BBP10002", null), CLASS, "sendResponse", ioException); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Send a UDP response to the current client.  Response holds the request code
	 * and sequence number followed by 4 bytes for the setupState and 4 bytes for the odometer.
	 */
	private void sendResponseState(short reqCode, short seqNo, InetAddress ipAddress, int udpPort)
	{
		try
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			dataStream.writeShort(reqCode);
			dataStream.writeShort(seqNo);
			dataStream.writeInt(setupState);
			dataStream.writeInt(odometer);
			byte[] packetData = byteStream.toByteArray();
			DatagramPacket udpPkt = new DatagramPacket(packetData, packetData.length,
					ipAddress, udpPort);
			
			String[] args = new String[3];
			args[0] = NetDiscoveryConstants.reqCodeToString(reqCode);
			args[1] = ipAddress.getHostAddress();
			args[2] = Integer.toString(udpPort);
			
			netLogger.info(new BBPMessage("BBP10808", null, args), CLASS, "sendResponseState"); //$NON-NLS-1$ //$NON-NLS-2$
			
			socket.send(udpPkt);
		}
		catch(java.io.IOException ioException)
		{
			netLogger.warning(new BBPMessage("BBP10002", null), CLASS, "sendResponseState", ioException); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Send a state announce message to the current client.
	 */
	private void sendUdpStateAnnounce()
	{
		if ( clientAddress == null )
		{
			// Should not happen, but just in case...
			stopSendingAnnounce();
			return;
		}
		
		try
		{
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			InetAddress privateIp = platform.getPrivateIpAddress();
			if ( privateIp == null )
			{
				privateIp = InetAddress.getByName("0.0.0.0"); //$NON-NLS-1$
			}
			
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			dataStream.writeShort(7);
			dataStream.writeInt(setupState);
			dataStream.writeInt(odometer);
			dataStream.writeInt(port);
			dataStream.write(privateIp.getAddress());
			dataStream.write(NetMessageCheck.generateCheck(byteStream.toByteArray()));
			byte[] packetData = byteStream.toByteArray();
			DatagramPacket udpPkt = new DatagramPacket(packetData, packetData.length,
					clientAddress, clientPort);
			
			String[] args = new String[4];
			args[0] = NetDiscoveryConstants.reqCodeToString(7);
			args[1] = clientAddress.getHostAddress();
			args[2] = Integer.toString(clientPort);
			args[3] = "(#" + ((RETRY_LIMIT - retransmitsLeft) + 1) + ")";  //$NON-NLS-1$
			
			netLogger.info(new BBPMessage("BBP10812", null, args), CLASS, "sendUdpStateAnnounce"); //$NON-NLS-1$ //$NON-NLS-2$
			
			socket.send(udpPkt);
			
			// Back off the receive timeout while retransmits remain
			retransmitsLeft--;
			if ( retransmitsLeft > 0 )
			{
				if ( currentTimeout < MAX_WAIT_TIME )
				{
					currentTimeout += INIT_WAIT_TIME;
					socket.setSoTimeout(currentTimeout);
				}
			}
			else
			{
				// No more retransmits left
				netLogger.severe(new BBPMessage("BBP10813", null, RETRY_LIMIT), CLASS, "sendUdpStateAnnounce"); //$NON-NLS-1$ //$NON-NLS-2$
				stopSendingAnnounce();
				clientAddress = null;
				clientPort    = 0;
			}
		}
		catch(java.io.IOException ioException)
		{
			netLogger.warning(new BBPMessage("BBP10002", null), CLASS, "sendUdpStateAnnounce", ioException); //$NON-NLS-1$
			stopSendingAnnounce();
		}
	}
	
	/**
	 * Start the process of sending the State Announce messages to the client.
	 */
	private void startUdpStateAnnounce()
	{
		DatagramSocket tempsocket = null;
		
		try {
			InetAddress address = InetAddress.getByName("127.0.0.1"); //$NON-NLS-1$
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream      = new DataOutputStream(byteStream);
			
			dataStream.writeShort(7);
			dataStream.writeShort(0);
			dataStream.write(address.getAddress());
			dataStream.write(NetMessageCheck.generateCheck(byteStream.toByteArray()));
			
			byte[] packetData = byteStream.toByteArray();
			DatagramPacket udpPkt = new DatagramPacket(packetData, packetData.length,
					address, port);
			
			tempsocket = new DatagramSocket();
			tempsocket.send(udpPkt);
		} catch (IOException e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "startUdpStateAnnounce", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		finally
		{
			if ( null != tempsocket )
			{
				tempsocket.close();
			}
		}
	}
	
	/**
	 * Stop the process of sending the State Announce messages to the client.
	 */
	private void stopSendingAnnounce()
	{
		if ( currentTimeout > 0 )
		{
			try
			{
				socket.setSoTimeout(DEFAULT_TIMEOUT);
			}
			catch(SocketException socketException) {};
		}
		currentTimeout = 0;
		retransmitsLeft = 0;
	}
	
	/**
	 * Internal method to see if a path has been discovered yet.  If so,
	 * then remove it from the list since this is a call-once and done method.
	 * @param ipAddress The IP address to check.
	 * @return True or False is the path is found in the set.
	 */
	boolean isPathDiscovered(InetAddress ipAddress)
	{
		if ( discoverPaths.contains(ipAddress) )
		{
			discoverPaths.remove(ipAddress);
			return true;
		}
		return false;
	}
	
	/**
	 * Save the net config object to be used by the next network config or
	 * reset request.
	 */
	void saveNetConfigObject(NetConfig newObject)
	{
		configObject = newObject;
	}
	
	/**
	 * Send discover path requests to the given address from the private interface.
	 * @param addr The address to contact.
	 * @param port The port number to contact.
	 */
	void sendUdpDiscoverPath(InetAddress addr, int port)
	{
		DatagramSocket tempsocket = null;
		InetAddress    privateIp  = NetPlatformServices.getPlatform().getPrivateIpAddress();
		
		try {
			tempsocket = new DatagramSocket(0, privateIp);
			
			for ( int i = 1; i <= 5; i++ )
			{
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream dataStream = new DataOutputStream(byteStream);
				dataStream.writeShort(9);
				dataStream.writeShort(i);
				dataStream.write(privateIp.getAddress());
				dataStream.write(NetMessageCheck.generateCheck(byteStream.toByteArray()));
				byte[] packetData = byteStream.toByteArray();
				DatagramPacket udpPkt = new DatagramPacket(packetData, packetData.length,
						addr, port);
				
				tempsocket.send(udpPkt);
				
				if ( i < 5 )
				{
					Thread.sleep(1000L);
				}
			}
		} catch (IOException e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "sendUdpDiscoverPath", e); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (InterruptedException e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "sendUdpDiscoverPath", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		finally
		{
			if ( null != tempsocket )
			{
				tempsocket.close();
			}
		}
	}
	
	/**
	 * Send a UDP request to server to remove a secondary endpoint.
	 */
	void sendUdpRemoveSecondary(String ipAddr)
	{
		DatagramSocket tempsocket = null;
		
		try {
			InetAddress address = InetAddress.getByName(ipAddr);
			InetAddress rAddress = InetAddress.getByName("127.0.0.1"); //$NON-NLS-1$
			tempsocket = new DatagramSocket();
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream      = new DataOutputStream(byteStream);
			
			dataStream.writeShort(10);
			dataStream.writeShort(0);
			dataStream.write(address.getAddress());
			dataStream.write(NetMessageCheck.generateCheck(byteStream.toByteArray()));
			
			byte[] packetData = byteStream.toByteArray();
			DatagramPacket udpPkt = new DatagramPacket(packetData, packetData.length,
					rAddress, port);
			
			tempsocket.send(udpPkt);
		} catch (IOException e) {
			netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "sendUdpRemoveSecondary", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		finally
		{
			if ( null != tempsocket )
			{
				tempsocket.close();
			}
		}
	}
	
	/**
	 * Set the delayedReset value such that it will go off after three receive timeouts.
	 */
	void setDelayedResetTimer()
	{
		delayedReset = DELAYED_RESET;
	}
	
	/**
	 * Get the global server instance.
	 */
	public static NetRegistrationServer getServer()
	{
		return regServerTask;
	}
	
	/**
	 * Private class for handling asynchronous requests.
	 */
	private class NetAsyncReq implements Runnable
	{
		private final String CLASS = NetAsyncReq.class.getName();
		private int reqCode = 0;
		private NetConfig netConfig = null;
		
		public NetAsyncReq(int reqCode, NetConfig netConfig)
		{
			this.reqCode = reqCode;
			this.netConfig = netConfig;
		}
		
		public void run() {
			boolean result = false;
			netLogger.trace("Running in async thread", CLASS, "NetAsyncReq"); //$NON-NLS-1$ //$NON-NLS-2$
			
			switch ( reqCode )
			{
			case 3:
				netLogger.trace("Processing NET_MSG_CONFIG_NETWORK request", CLASS, "NetAsyncReq");
				
				try
				{
					result = netConfig.deployNetworkConfiguration();
				}
				catch ( RuntimeException re )
				{
					netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "NetAsyncReq", re); //$NON-NLS-1$ //$NON-NLS-2$
					netConfig.setMessageId("BBP10002");
					netConfig.setMessageCause(re.toString());
				}
					
				if ( result )
				{
					updateState(40);
				}
				else
				{
					updateState(20);
				}
				break;
				
			case 4:
				netLogger.trace("Processing NET_MSG_RESET_NETWORK request", CLASS, "NetAsyncReq"); //$NON-NLS-1$ //$NON-NLS-2$

				try
				{
					netConfig.processResetConfigAsync();
				}
				catch ( RuntimeException re )
				{
					netLogger.severe(new BBPMessage("BBP10002", null), CLASS, "NetAsyncReq", re); //$NON-NLS-1$ //$NON-NLS-2$
				}
				
				updateState(20);
				break;
				
			case 5:
				netLogger.trace("Processing NET_MSG_DOWNLOAD_FIXES request", CLASS, "NetAsyncReq"); //$NON-NLS-1$ //$NON-NLS-2$
				
				// Whether a direct route is open to the client
				boolean directRoute = openPaths.contains(clientAddress);
				
				// Unlock the download products first
				platform.lockUnlockProducts("unlock"); //$NON-NLS-1$
				
				// Set the odometer that we will be using
				platform.setOdometer(odometer);
				
				// Set the client configuration
				platform.setScwClientAddrPort(clientAddress, clientPort, directRoute);
				
				platform.downloadFixes(true);
				
				// Reset the odometer and the client information
				platform.setOdometer(0);
				platform.setScwClientAddrPort(null, 0, false);
				
				updateState(60);
				break;
				
			case 11:
				netLogger.trace("Processing NET_MSG_DOWNLOAD_REBOOT request", CLASS, "NetAsyncReq"); //$NON-NLS-1$ //$NON-NLS-2$
				
				// Whether a direct route is open to the client
				boolean runLocal = openPaths.contains(clientAddress);
				
				// Set the odometer that we will be using
				platform.setOdometer(odometer);
				
				// Set the client configuration
				platform.setScwClientAddrPort(clientAddress, clientPort, runLocal);
				
				netLogger.trace("Rebooting the server...", CLASS, "NetAsyncReq");
				platform.rebootApplyFixes();
				
				// Wait one min in case we have some sort of reboot delay
				try {
					Thread.sleep(60000);
				} catch (InterruptedException ie) {};
				break;
				
			default:
				netLogger.trace("Invalid async request: " + reqCode, CLASS, "NetAsyncReq"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			}
			
			// Finally stop the async thread
			asyncThread = null;
		}
	}
}
