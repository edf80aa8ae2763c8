/*
 * Answers multicast DNS queries for this machine's _bbp._udp service and announces that service on
 * the local interfaces. A scan task keeps _interfaceList in step with the active interfaces: it
 * runs every 15 seconds at first and every 5 minutes once an interface is held. The scan starts
 * one ReceiveSocket thread per interface and closes the threads of interfaces that disappear. Each
 * ReceiveSocket drops packets from local addresses, off-subnet clients and multicast-passthru
 * sources, picks the local address to answer with, and hands the rest to MDNSMessage, which parses
 * the question and builds PTR, SRV and TXT replies. Replies go out on short-lived send sockets,
 * first as multicast and then as broadcast. Passthru detection sends a unique test packet and
 * records the other hosts that echo it, so later queries from them are ignored.
 */
package com.ibm.bbp.net.server;

import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.net.common.NetAddressUtilities;
import com.ibm.bbp.net.common.NetCache;
import com.ibm.bbp.net.common.NetConstants;
import com.ibm.bbp.net.common.NetDiscoveryConstants;
import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance is driven by start and stop; its receive threads, scan tasks and announce threads
 * all use _interfaceList both as their shared lock and as the registry of live receive sockets.
 */
public class NetMDNSResponder 
{
	private static final String CLASS 							= NetMDNSResponder.class.getName();
	private static BBPLogger _logger 							= BBPLoggerFactory.getLogger("com.ibm.bbp.net");

	/**
	 * Standard mDNS port and group; receive sockets bind this port on the wildcard address and
	 * send sockets bind it on one source address, which setReuseAddress lets coexist.
	 */
	private static final int MDNS_PORT							= 5353;
	private static final int MDNS_TTL							= 255;
	/**
	 * Used both as the socket receive buffer size and as the size of each ReceiveSocket's packet
	 * buffer; DatagramPacket cuts a longer datagram to this length.
	 */
	private static final int MAX_PACKET_SIZE					= 8192;
	private static final String BBP_SERVICE_TYPE				= "_bbp._udp";
	private static final String MCAST_ADDRESS					= "224.0.0.251";
	private static final String BCAST_ADDRESS					= "255.255.255.255";
	private static final String ASCII							= "US-ASCII";
	
	/**
	 * Names in wire format: each label is preceded by its length byte, and no terminating zero is
	 * stored because the builders append it. For example _bbp._udp.local becomes 4 _bbp 4 _udp 5
	 * local, which is 16 bytes.
	 */
	private static byte[] _RRBBPUpServiceType					= null;
	private static byte[] _RRBBPServiceType						= null;
	private static byte[] _RRBBPTestServiceType					= null;
	/**
	 * Instance name in PTR answers, the serial TXT field and the SRV/TXT query match; it stays
	 * null if the static block fails before assigning it.
	 */
	private static String _BBPSerialNumber						= null;
	/**
	 * Shared by all threads and guarded by the _sdf lock; the string is reformatted only when the
	 * timestamp changes.
	 */
	private static long _zoneLastModified							= 0;
	private static String _zoneLastModifiedString						= "";
	/**
	 * SimpleDateFormat keeps internal state between calls, so every use, and the two zone fields,
	 * are guarded by synchronizing on this object.
	 */
	private static final SimpleDateFormat _sdf					= new SimpleDateFormat("MMddyy HH:mm:ss");
	/**
	 * Runs once at class load: builds the three service names and reads the serial. The stream is
	 * reset before each name so each array holds exactly one name; an IOException is logged and
	 * leaves the later fields null.
	 */
	static 
	{
		final ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		final DataOutputStream ds = new DataOutputStream(bstream);
		try
		{
			// Construct bstream for the type we respond to
			bstream.reset();
			// Each length byte must equal its label's byte count: 7 for _bbp-up, 4 for _udp and 5
			// for local. A wrong count would shift every following label for the receiver.
			ds.writeByte(7);
			ds.write("_bbp-up".getBytes(ASCII));
			ds.writeByte(4);
			ds.write("_udp".getBytes(ASCII));
			ds.writeByte(5);
			ds.write("local".getBytes(ASCII));
			_RRBBPUpServiceType = bstream.toByteArray();
			
			bstream.reset();
			ds.writeByte(4);
			ds.write("_bbp".getBytes(ASCII));
			ds.writeByte(4);
			ds.write("_udp".getBytes(ASCII));
			ds.writeByte(5);
			ds.write("local".getBytes(ASCII));
			_RRBBPServiceType = bstream.toByteArray();

			bstream.reset();
			ds.writeByte(8);
			ds.write("_bbptest".getBytes(ASCII));
			ds.writeByte(4);
			ds.write("_udp".getBytes(ASCII));
			ds.writeByte(5);
			ds.write("local".getBytes(ASCII));
			_RRBBPTestServiceType = bstream.toByteArray();

			// Get the Serial Number
			_BBPSerialNumber = NetPlatformServices.getPlatform().getSerialNumberForDisplay();
						
		}
		catch (IOException ie) 
		{
			severe(new BBPMessage("BBP10002", null), CLASS, "static", ie);
		}
	}
		
	/**
	 * Set by stop and read by receive threads and by the scan; once it is true the scan opens no
	 * new sockets.
	 */
	private boolean _stopThreads = false;
	/**
	 * True while an MDNSAnnounce thread runs, so a scan that finds a new interface does not start
	 * a second announcement.
	 */
	private boolean _mdnsAnnounceActive = false;
	/**
	 * Maps each monitored interface to its receive thread. Besides the map itself, this monitor
	 * also guards each ReceiveSocket's address and mask updates and the _stopThreads changes made
	 * in start and stop.
	 */
	private HashMap<NetworkInterface,ReceiveSocket> _interfaceList = new HashMap<NetworkInterface,ReceiveSocket>(); // protected by itself
	/**
	 * Cached answer to whether a client address is in use on one device. It has no equals or
	 * hashCode, so entries in a set are distinct objects and lookups scan them by _deviceName.
	 */
	private class DeviceNameEntry
	{
		private boolean _positive=false;
		private String _deviceName = null;
		
		DeviceNameEntry(String value)
		{
			_deviceName = value;
		}
	}
	/**
	 * Per-client cache of DeviceNameEntry results. It is cleared at the start of each timer-driven
	 * scan, so a client is tested at most once per device in each scan period.
	 */
	private HashMap<InetAddress,HashSet<DeviceNameEntry>> _sourceAddressToNetworkMap = new HashMap<InetAddress,HashSet<DeviceNameEntry>>();
	
	/**
	 * Host-address strings of the hosts that echoed a passthru test packet;
	 * detectMulticastPassthru replaces the whole set on each run.
	 */
	private HashSet<String> _sourceAddressFilterList = new HashSet<String>(); // protected by itself
	
	// Scan interfaces to set timer task
	private static final int INTERVAL_15_SECONDS = 1000 * 15;
	/**
	 * Also serves as the receive timeout, so a receive thread notices the stop flags at most this
	 * long after its last packet.
	 */
	private static final int INTERVAL_5_MINUTES = 1000 * 60 * 5;
	/**
	 * Both this task and _interfaceTimer are replaced by the scan when it moves to the slow rate;
	 * _interfaceFound makes that switch happen once.
	 */
	private NetworkInterfaceScanTimerTask _networkInterfaceScanTimerTask = new NetworkInterfaceScanTimerTask();
	private Timer _interfaceTimer = new Timer();
	private boolean _interfaceFound = false;
	static final int ONE_SEC = 1000;
	static final int _100_MSEC = 100;

	/**
	 * The encoded host name is kept in a NetCache built with this 5000 ms value, so the builders
	 * do not query the platform for each packet.
	 */
	private static final long MAX_CACHE_TIME = 5000l;
	private static NetCache<byte[]> _cacheHostName = new NetCache<byte[]>(MAX_CACHE_TIME); 
	/**
	 * Source of test transaction IDs. A fresh ID per test makes an echo of an earlier test's
	 * packet differ in its first two bytes, so it is not counted.
	 */
	private static AtomicInteger _testTid = new AtomicInteger();

	/**
	 * Assigned in start; the scan, the send sockets and the message builders all read it, so they
	 * need start to have run first.
	 */
	private NetRegistrationServer _regServer = null;
	/**
	 * Device chosen through setTentativeInterface; on IBMi in setup state 30, only this device's
	 * receive thread answers.
	 */
	private String _selectedDeviceName = null;
	
	/**
	 * Starts interface detection task, listens for "passthru" packets. Spawns threads to get out of the calling thread. 
	 */
	public void start()
	{
		_regServer = NetRegistrationServer.getServer();

		// Each instance can be started once, because the TimerTask and Timer are created with the
		// instance and java.util.Timer rejects a task scheduled twice or a cancelled timer. The
		// first scan comes 15 seconds after start.
		synchronized (_interfaceList)
		{
			_stopThreads=false;
			_networkInterfaceScanTimerTask.setIsTimerThread(true);
			// Fast scan until an interface is found
			_interfaceTimer.schedule(_networkInterfaceScanTimerTask, INTERVAL_15_SECONDS, INTERVAL_15_SECONDS); // 15 seconds
		}

		// The passthru test spends at least 600 ms in sleeps, so it runs off the caller's thread.
		// It snapshots _interfaceList now, and if no scan or announcement has filled the list yet,
		// the filter set becomes empty.
		class DetectMulticastPassthruThread extends Thread
		{
			public void run() 
			{
				detectMulticastPassthru();
			}
		}
		new DetectMulticastPassthruThread().start();

		return;
	}

	/**
	 * Termination...
	 */
	public void stop()
	{
		if (_logger.isTraceEnabled())
		{
			traceFinest("Stopping mDNSResponder..", CLASS, "stop");
		}
		try
		{
			synchronized (_interfaceList)
			{
				// Stops further timer scans; the timer cancelled here may be the one the scan
				// installed when it moved to 5-minute intervals.
				_interfaceTimer.cancel(); // In case still running....
	
				// closeSocket only sets a flag. Each receive thread checks it after its next
				// packet arrives or its 5-minute receive timeout.
				_stopThreads=true;
	
				// Entries are removed here, so when a receive thread ends, its own removal finds
				// nothing. The follow-up scan it runs then opens nothing, because _stopThreads is
				// already set.
				Iterator<NetworkInterface> it = _interfaceList.keySet().iterator();
				while (it.hasNext())
				{
					NetworkInterface ni = it.next();
					ReceiveSocket rs = _interfaceList.get(ni);
					it.remove();
					if (_logger.isTraceEnabled())
					{
						NetMDNSResponder.traceFinest("ReceiveSocket.closeSocket() thread "+rs, NetMDNSResponder.CLASS, "stop");
					}
					rs.closeSocket();
				}
			}
		}
		catch (Exception ex)
		{
			NetMDNSResponder.traceFinest(ex.toString(), NetMDNSResponder.CLASS,	"stop");
		}
	}

	/**
	 * Reset cache and defer announce to another thread...
	 */
	public void announceBBPService()
	{
		// Invalidating the host-name cache makes the announcement carry the current host and
		// domain names.
		_cacheHostName.invalidateCache();
		new MDNSAnnounce().start();
	}

	/**
	 * One announcement burst: a fresh scan, then three rounds over the monitored interfaces, each
	 * round sending a _bbp-up packet and a _bbp packet with PTR, SRV and TXT records.
	 */
	private class MDNSAnnounce extends Thread
	{
		public void run() 
		{
			setName("bbp.MDNSAnnounce.Thread"+Thread.currentThread().getId());

			if (_logger.isTraceEnabled())
			{
				traceFinest("Announce _bbp._udp service...", NetMDNSResponder.CLASS, "run");
			}

			// Set before the inline scan, so a new interface found by that scan does not start
			// another announcement from inside it.
			_mdnsAnnounceActive = true;

			// Update interface information now!
			new NetworkInterfaceScanTimerTask().run();

			// Only announce on the private interface, if one is configured
			final String privateInterface = NetPlatformServices.getPlatform().getPrivateInterfaceName();

			// Try 3 times to announce 
			MDNSMessage mm = new MDNSMessage();
			// The lock is held for every send of a round, so scans and receive threads wait for
			// the round to finish. The inline scan above is not timer-driven, so it neither clears
			// the client cache nor runs passthru detection.
			try
			{
				for (int count=0; count < 3; count++)
				{
					synchronized (_interfaceList)
					{
						Set<NetworkInterface> keySet = _interfaceList.keySet();
						for (NetworkInterface ni : keySet)
						{
							// When the platform names a private interface, a case-insensitive name
							// match limits the announcement to that interface.
							if (privateInterface != null) 
							{
								if (!ni.getName().equalsIgnoreCase(privateInterface))
								{
									continue;
								}
							}

							if (_logger.isTraceEnabled())
							{
								NetMDNSResponder.traceFinest("Sending announcement on "+ni.getName(), NetMDNSResponder.CLASS, "run");
							}
							// The receive socket of this interface holds its current IP address.
							ReceiveSocket rs = _interfaceList.get(ni);
							// The receive socket's current address, which scans or
							// setTentativeInterface may have updated, becomes both the send
							// socket's bind address and the TXT ipAddr value.
							InetAddress sourceAddress = rs.getIpAddress();
							DatagramPacket packet = mm.buildBbpUpResponse(sourceAddress);
							sendPacket(sourceAddress, ni, packet);
							// Only the first round is logged as INFO
							packet = mm.buildResponse(sourceAddress, ni, (count==0));
							sendPacket(sourceAddress, ni, packet);
						}
					}
					// Rounds are spaced 100 ms and then 200 ms apart; no sleep follows the third
					// round.
					if (count==2)
					{
						break;
					}
					try
					{
						Thread.sleep(_100_MSEC*(count+1));
					}
					catch (InterruptedException ie) {}
				}
			}
			catch (Exception ex)
			{
				NetMDNSResponder.traceFinest(ex.toString(), NetMDNSResponder.CLASS,	"run");
			}
			// Reached even after an exception, since the catch does not leave the method, so a
			// failed burst does not block later announcements.
			_mdnsAnnounceActive = false;
		}
	}

	private MulticastSocket openReceiveSocket(final NetworkInterface netif) throws IOException
	{
		// Created unbound so reuseAddress can be set before bind. The wildcard bind on 5353 lets
		// several sockets share the port, one per interface plus the passthru test socket, while
		// each joins the group only on its own interface.
		MulticastSocket ms = new MulticastSocket(null);
		ms.setReuseAddress(true);
		ms.setBroadcast(true);
		ms.setReceiveBufferSize(MAX_PACKET_SIZE);
		ms.bind(new InetSocketAddress("0.0.0.0", MDNS_PORT));
		ms.joinGroup(new InetSocketAddress(MCAST_ADDRESS, MDNS_PORT), netif); 

		if (_logger.isTraceEnabled())
		{
			traceFinest("Receive socket opened to: "+netif.getName(), CLASS, "openReceiveSocket");
		}
		return ms;
	}

	private MulticastSocket openSendSocket(final InetAddress sourceAddress, final NetworkInterface netif) throws IOException
	{
		// Socket bound to the source address for outgoing multicast packets; no group is joined.
		MulticastSocket ms = new MulticastSocket(null);
		ms.setReuseAddress(true);
		ms.setBroadcast(true);
		// Binding to the interface's own address makes it the packet source, which receivers see
		// when they run their same-host and subnet checks.
		ms.bind(new InetSocketAddress(sourceAddress, MDNS_PORT));
		ms.setTimeToLive(MDNS_TTL);
		// For MulticastSocket the argument means "disable", so true asks that sent packets not
		// loop back to this host; local echoes are still filtered by address on the receive side.
		ms.setLoopbackMode(true);
		// On IBMi the outgoing interface is not set here, and the socket relies only on its bound
		// source address.
		if (_regServer.getOsFamily() != OSUtils.OSFamily.IBMi) 
		{
			ms.setNetworkInterface(netif);
		}
		if (_logger.isTraceEnabled())
		{
			traceFinest("Send socket opened to: "+netif.getName(), CLASS, "openSendSocket");
		}
		return ms;
	}

	private void sendPacket(final InetAddress	sourceAddress, final NetworkInterface netif, final DatagramPacket packet) throws IOException
	{
		// Send as multicast, then as broadcast
		if (_logger.isTraceEnabled())
		{
			traceFinest("Sending packet: " +
					"source address" + sourceAddress.getHostAddress() +
					" device "+netif.getName(), CLASS, "sendPacket");
		}
		// A new socket is made for each call and closed in finally even if a send fails, so no
		// send socket outlives the call.
		MulticastSocket ms = openSendSocket(sourceAddress, netif);
		try
		{
			ms.send(packet);
			// setAddress changes the caller's packet object, which keeps the broadcast address
			// after this method returns; the port stays 5353.
			packet.setAddress(InetAddress.getByName(BCAST_ADDRESS));
			ms.send(packet);
		}
		finally
		{
			ms.close();
		}
	}
	
	/**
	 * Detect Multicast Passthru: sends a test packet and collects the other source addresses that echo it back.
	 */
	private class DetectMulticastPassthru 
	{
		/**
		 * The interface address, used as the send source and to recognise this host's own echoes.
		 */
		private InetAddress 	_ip = null;
		private NetworkInterface _netif = null;
		private MulticastSocket _ms = null;
		
		DetectMulticastPassthru(final InetAddress ip, final NetworkInterface netif)
		{
			this._ip=ip;
			this._netif=netif;
		}
		
		/**
		 * Returns the host-address strings of other hosts that sent back the exact test packet
		 * within the listening window. An IOException ends the test early and returns whatever was
		 * collected so far.
		 */
		public HashSet<String> execute()
		{
			MDNSMessage mm = new MDNSMessage();
			// The short cast keeps only the low 16 bits of the counter, so IDs repeat after 65536
			// tests.
			final int tid = _testTid.incrementAndGet();
			DatagramPacket outputPacket=null;
			final HashSet<String> result = new HashSet<String>();
			
			try
			{
				// Bound before the sends, so echoes that arrive during the sends are queued for
				// the reads below.
				_ms = new MulticastSocket(null); 
				_ms.setReuseAddress(true);
				_ms.setBroadcast(true);
				_ms.setReceiveBufferSize(MAX_PACKET_SIZE);
				_ms.bind(new InetSocketAddress("0.0.0.0", MDNS_PORT));

				outputPacket = mm.buildTestResponse((short)tid, _netif);
				// Wraps the whole array from toByteArray, which is exactly the packet's length, so
				// equals compares every byte, transaction ID included.
				ByteBuffer	outputPacketBuffer = ByteBuffer.wrap(outputPacket.getData());

				// Three sends with sleeps of 100, 200 and 300 ms, 600 ms in all, come before any
				// read.
				for (int count=0; count < 3; count++)
				{
					sendPacket(_ip, _netif, outputPacket);
					try
					{
						Thread.sleep(_100_MSEC*(count+1));
					}
					catch (InterruptedException ie) {}
				}
				
				long timeStart = System.currentTimeMillis();

				// Collect echoed packets for up to 100 milliseconds
				while ((System.currentTimeMillis()-timeStart)<_100_MSEC)
				{
					// The buffer has the test packet's length, so DatagramPacket cuts any longer
					// datagram to that length.
					byte[] buf = new byte[outputPacket.getLength()];
					DatagramPacket inputPacket = new DatagramPacket(buf, buf.length);

					try
					{
						// Find Unique clients sending this packet
						_ms.setSoTimeout(1); // 1 millisecond
						_ms.receive(inputPacket);
						if (_logger.isTraceEnabled())
						{
							traceFinest("Packet received: " +
									"source address=" + inputPacket.getAddress().getHostAddress() +
									" port=" + inputPacket.getPort(), NetMDNSResponder.CLASS, "execute");
						}
						// Looped back packets are discarded
						if (inputPacket.getAddress().equals(_ip))
						{
							continue;
						}
						if (inputPacket.getLength() == outputPacket.getLength())
						{
							ByteBuffer	inputPacketBuffer = ByteBuffer.wrap(inputPacket.getData());
							if (inputPacketBuffer.equals(outputPacketBuffer))
							{
								String sourceString = inputPacket.getAddress().getHostAddress();
								if (!result.contains(sourceString))
								{
									if (_logger.isTraceEnabled())
									{
										traceFinest(_netif.getName()+": multicast passthru detected from source IP address " +sourceString, NetMDNSResponder.CLASS, "execute");
									}
									result.add(sourceString);
								}
							}
						}
					}
					catch (SocketTimeoutException ste)
					{
						// No more packets received.
						break;
					}
				}
			}
			catch (IOException ie)
			{
				NetMDNSResponder.traceFinest("Error on "+_netif+" "+_ip, NetMDNSResponder.CLASS, "execute");
				NetMDNSResponder.traceFinest(ie.toString(), NetMDNSResponder.CLASS, "execute");
			}
			finally
			{
				if (_ms!=null)
				{
					_ms.close();
				}
			}
			return result;
		}
	}
	
	/**
	 * Copies the map under the lock and tests each interface without holding it, since each test
	 * takes more than 600 ms. The union of all results replaces the filter set, so a host that no
	 * longer echoes is no longer filtered after the next run.
	 */
	void detectMulticastPassthru()
	{
		final HashMap<NetworkInterface,ReceiveSocket> snapshot = new HashMap<NetworkInterface,ReceiveSocket>();
		synchronized (_interfaceList)
		{
			snapshot.putAll(_interfaceList);
		}
		final HashSet<String> result = new HashSet<String>();
		for (NetworkInterface netif : snapshot.keySet())
		{
			ReceiveSocket rs = snapshot.get(netif);
			DetectMulticastPassthru dect = new DetectMulticastPassthru(rs.getIpAddress(), netif);
			HashSet<String> status = dect.execute();
			result.addAll(status);
		}
		synchronized (_sourceAddressFilterList)
		{
			_sourceAddressFilterList = result;
		}
	}

	/**
	 * Points the receive thread of the interface that owns ipAddress at that address and its mask,
	 * and records the device name for the IBMi setup-state-30 check. It returns quietly when the
	 * address matches no listed interface, when the device has no NetworkInterface, or when no
	 * receive thread exists for it yet.
	 */
	public void setTentativeInterface(final String ipAddress)
	{
		traceFinest("Set tentative interface: "+ipAddress, CLASS, "setTentativeInterface");
		try
		{
			// Check to see that an interface is found with the corresponding 
			// subnet mask before creating a record.
			NetInterfaceServer platform = NetInterfaceServer.getPlatform();
			// processList refreshes the platform list before each entry's address is compared with
			// ipAddress as an exact string.
			platform.processList();
			NetInterfaceData result = null;
			for (NetInterfaceData nid : platform.getInterfaceList())
			{
				if (nid.getIpAddress().equals(ipAddress))
				{
					result = nid;
					break;
				}
			}

			if (result == null)
			{
				traceFinest("Network interface not found for "+ipAddress, CLASS, "setTentativeInterface");
				return;
			}

			String deviceName = result.getDeviceName();
			String subnetMask = result.getSubnetMask();
			
			NetworkInterface netif = NetworkInterface.getByName(deviceName);
			if (netif == null)
			{
				traceFinest("Network interface not found "+deviceName, CLASS, "setTentativeInterface");
				return;
			}
			ReceiveSocket rs = _interfaceList.get(netif);
			if (rs == null)
			{
				traceFinest("ReceiveSocket not found for "+deviceName, CLASS, "setTentativeInterface");
				return;
			}
			
			synchronized (_interfaceList)
			{
				// Both values are resolved from the strings found above; an UnknownHostException
				// is logged as severe and the socket keeps its old address.
				rs.update(InetAddress.getByName(ipAddress), InetAddress.getByName(subnetMask));
				_selectedDeviceName = deviceName;
			}
		}
		catch (UnknownHostException uhe)
		{
			NetMDNSResponder.severe(new BBPMessage("BBP10002", null), NetMDNSResponder.CLASS, "setTentativeInterface", uhe);
		}
		catch (SocketException se)
		{
			NetMDNSResponder.severe(new BBPMessage("BBP10002", null), NetMDNSResponder.CLASS, "setTentativeInterface", se);
		}
	}
	
	/**
	 * One thread per monitored interface. It owns a receive socket joined to the mDNS group on
	 * that interface and answers the queries that pass the filters, using _ip and _mask as the
	 * address it answers for.
	 */
	private class ReceiveSocket extends Thread
	{
		private final String CLASS = ReceiveSocket.class.getName();
		private NetworkInterface _netif;
		/**
		 * _ip and _mask can change while the thread runs, through update, setTentativeInterface,
		 * scans and this thread's own run loop.
		 */
		private InetAddress _ip;
		private InetAddress _mask;
		private MulticastSocket _ms = null;
		/**
		 * Set by closeSocket and at the end of run; it is checked only after a receive returns or
		 * times out.
		 */
		private boolean _close = false;
		NetUtilitiesServer _util = NetUtilitiesServer.getPlatform();
		private ReceiveSocket(final NetworkInterface netif, final InetAddress ip, final InetAddress mask)
		{
			_netif=netif;
			_ip=ip;
			_mask=mask;
		}
		private InetAddress getIpAddress()
		{
			return _ip;
		}
		/**
		 * Takes the shared _interfaceList lock so a change does not interleave with scans or
		 * announcements reading this socket's address.
		 */
		private void update(final InetAddress ip, final InetAddress mask)
		{
			synchronized (_interfaceList)
			{
				_ip=ip;
				_mask=mask;
			}
		}
		private void closeSocket()
		{
			if (_logger.isTraceEnabled())
			{
				traceFinest("Close this socket: "+this, CLASS, "closeSocket");
			}
			_close=true;
		}
		
		// Results are cached per source address and device name until the map is cleared by the timer task.
		private boolean isClientOnSameNetwork(final InetAddress sourceAddress, final String deviceName)
		{
			boolean result = false;
			synchronized (_sourceAddressToNetworkMap)
			{
				HashSet<DeviceNameEntry> deviceNameList = _sourceAddressToNetworkMap.get(sourceAddress);
				DeviceNameEntry deviceNameEntry = null;
				if (deviceNameList==null)
				{
					deviceNameList = new HashSet<DeviceNameEntry>();
					_sourceAddressToNetworkMap.put(sourceAddress, deviceNameList);
				} else
				{
					// check for positive or negative match, if found store into result
					Iterator<DeviceNameEntry> it = deviceNameList.iterator();
					while (it.hasNext())
					{
						DeviceNameEntry entry = it.next();
						if (entry._deviceName.equals(deviceName))
						{
							deviceNameEntry = entry;
						}
					}
				}
				// New entry: test whether the client is on this network
				if (deviceNameEntry==null)
				{
					deviceNameEntry = new DeviceNameEntry(deviceName);
					deviceNameList.add(deviceNameEntry);
					if (_util.isIpAddressInUse(deviceName, sourceAddress.getHostAddress())) 
					{
						deviceNameEntry._positive=true;
					}
				}
				result = deviceNameEntry._positive;
			}
			return result;
		}
		
		/**
		 * Makes up to three attempts. An IOException closes the socket and the next attempt opens
		 * a new one, while a normal exit from the receive loop ends the attempts at once. The
		 * finally block marks this socket closed and drops it from _interfaceList; the scan that
		 * follows may start a new thread for the same interface if it is still active.
		 */
		public void run() 
		{
			setName("bbp.MDNS."+_netif.getName()+".Thread");

			MDNSMessage mm = new MDNSMessage();

			try
			{
				for (int count=0; count < 3; count++)
				{
					try
					{
						// Open a socket for each interface when the instance of NetMDNSResponder is running
						_ms = openReceiveSocket(_netif);
						// One buffer and packet serve every receive for this socket's life,
						// including after a timeout reopen.
						byte[] buf = new byte[MAX_PACKET_SIZE];
						DatagramPacket inputPacket = new DatagramPacket(buf, buf.length);

						while (true)
						{
							try
							{
								// The timeout only bounds how long the stop flags go unchecked. On
								// a timeout with no stop pending, the socket is closed and
								// reopened, which rejoins the group.
								_ms.setSoTimeout(INTERVAL_5_MINUTES);
	
								// Block until packet is received.
								_ms.receive(inputPacket);
							}
							catch (SocketTimeoutException ste)
							{
								// 5 minutes have elapsed with no traffic -- close
								if (_stopThreads || _close)
								{
									break;
								}
								_ms.close();
	
								// ... reopen
								_ms = openReceiveSocket(_netif);
								continue;
							}
							// Stop when the responder or this socket is closed
							if (_stopThreads || _close)
							{
								// Flags are checked only after a packet arrives or the receive
								// times out, so a closed socket answers nothing more but its
								// thread stays until then.
								break;
							}
	
							InetAddress sourceAddress = inputPacket.getAddress();
							if (_logger.isTraceEnabled())
							{
								traceFinest("Packet received: " +
										"source address=" + sourceAddress.getHostAddress() +
										" port=" + inputPacket.getPort(), CLASS, "run");
							}
	
							// Discard this packet if it's from the local machine itself.
							boolean found=false;
							// Compares the source with every address of every monitored interface,
							// not only this one, so a packet this host sent on another interface
							// is dropped too.
							synchronized (_interfaceList)
							{
								Set<NetworkInterface> it = _interfaceList.keySet();
								for (NetworkInterface iface : it)
								{
									for (InetAddress addr : Collections.list(iface.getInetAddresses()))
									{
										if (sourceAddress.equals(addr))
										{
											found = true;
											break;
										}
									}
								}
							}
							if (found)
							{
								continue;
							}
	
							// If this is not on our subnet....discard
							if (!isClientOnSameNetwork(sourceAddress, _netif.getName()))
							{
								continue;
							}
				
							// Discard packets from sources detected as multicast passthru
							synchronized (_sourceAddressFilterList)
							{
								if (_sourceAddressFilterList.contains(sourceAddress.getHostAddress()))
								{
									if (_logger.isTraceEnabled())
									{
										traceFinest("Discard, source address " +	sourceAddress +"" +
											" is for a multicast passthru packet", CLASS, "run");	
									}
									continue;
								}
							}
	
							if (_logger.isTraceEnabled())
							{
								traceFinest("Processing packet from source address "+
										sourceAddress+
										" current interface is "+
										this, CLASS, "run");
							}
	
							// Found a good packet, choose the local address to answer with
							NetPlatformServices ps = NetPlatformServices.getPlatform();
							// On IBMi the answering address is chosen in this order: a configured
							// private address and mask; otherwise, in setup state 30 with a
							// selected device, only that device's thread answers; otherwise the
							// subnet checks below decide.
							if (_regServer.getOsFamily() == OSUtils.OSFamily.IBMi)
							{
								final InetAddress 	privateIpAddress = ps.getPrivateIpAddress();
								final InetAddress	privateIpMask    = ps.getPrivateIpMask();

								if (privateIpAddress!=null && privateIpMask!=null)
								{
									update(privateIpAddress, privateIpMask);
									if (_logger.isTraceEnabled())
									{
										traceFinest("Use configured primary interface: "+
											this+" for source Address "+sourceAddress, CLASS, "run");
									}
								}
								else
								{
									String selectedDevice = _regServer.getSetupState() == 30 ?
											_selectedDeviceName : null;
									// equals(null) is false, so with no selection every thread
									// goes into the subnet checks; the selected device's own
									// thread skips them and answers with its current address.
									if (!_netif.getName().equals(selectedDevice))
									{
										if (selectedDevice!=null)
										{
											if (_logger.isTraceEnabled())
											{
												traceFinest("Different device name selected by SCW: "+selectedDevice, CLASS, "run");
											}
											continue;
										}
										else
										{
											// Get addresses and masks as longs
											long clientAddressLong = NetAddressUtilities.ipAddressToLong(sourceAddress.getHostAddress());
											long maskLong = NetAddressUtilities.ipAddressToLong(_mask.getHostAddress());
							
											// Mask the addresses and compare them
											long maskedAddrLong = clientAddressLong & maskLong;
											long maskedIpAddrLong = NetAddressUtilities.ipAddressToLong(_ip.getHostAddress()) & maskLong; 

											// The client is not on this socket's subnet: look for a local interface that matches it
											if (maskedAddrLong != maskedIpAddrLong)
											{
												// This search covers only active interfaces on the
												// LOCAL network, while the scan opens sockets only
												// for non-LOCAL ones. found is false on entry,
												// because a locally sent packet was already skipped.
												NetInterfaceServer platform = NetInterfaceServer.getPlatform();
												platform.processList();
												for (NetInterfaceData nid : platform.getInterfaceList())
												{
													if (!nid.isActive())
													{
														continue;
													}
													if (!nid.getNetwork().equals(NetConstants.Network.LOCAL))
													{
														continue;
													}
													// Compare these to the client. 
													long thisMaskedAddrLong = 
														NetAddressUtilities.ipAddressToLong(nid.getSubnetMask()) &
														clientAddressLong;
													long thisIfaceAddrLong = 
														NetAddressUtilities.ipAddressToLong(nid.getIpAddress()) &
														NetAddressUtilities.ipAddressToLong(nid.getSubnetMask());
													if (thisMaskedAddrLong==thisIfaceAddrLong)
													{
														// MATCH - use this interface...
														if (!nid.getDeviceName().equalsIgnoreCase(_netif.getName()))
														{
															// Another device matches; let it respond unless the client is not known there
															if (isClientOnSameNetwork(sourceAddress, nid.getDeviceName()))
															{
																if (_logger.isTraceEnabled())
																{
																	traceFinest("Discard - multihomed device "+
																			nid.getDeviceName()+
																			" will respond.", CLASS, "run");
																}
																found = true;
															}
														}
														else
														{ 
															// A different address of this same device matches
															// the client, so this thread answers with it, and
															// update keeps it for later packets as well.
															update(InetAddress.getByName(nid.getIpAddress()),
																   InetAddress.getByName(nid.getSubnetMask()));
															if (_logger.isTraceEnabled())
															{
																traceFinest("Found a better matching interface: "+
																	this+" for source Address "+sourceAddress, CLASS, "run");
															}
															break; // break out of NetInterfaceData scanning. 
														}
													}
												}
												if (found)
												{
													continue; // e.g., go back to top next receive...
												}
											}
										}
									}
								}
							}
							else
							{
								// On other OS families, eth0 answers with the configured private
								// address when both address and mask are set; other interfaces
								// keep their scanned address.
								if (_netif.getName().equals("eth0"))
								{
									final InetAddress 	privateIpAddress = ps.getPrivateIpAddress();
									final InetAddress	privateIpMask    = ps.getPrivateIpMask();
				
									if (privateIpAddress!=null && privateIpMask!=null)
									{
										_ip=privateIpAddress;
										_mask=privateIpMask;
									}
								}
							}
	
							// processRequest returns null for anything but a matching query, so
							// packets from other responders, passthru test packets included, get
							// no reply.
							DatagramPacket outputPacket = mm.processRequest(inputPacket, _ip, _netif);
							if (outputPacket!=null)
							{
								// send response packet
								sendPacket(_ip, _netif, outputPacket); 
							}
						}
						// Reached only through the stop checks above, and it ends the attempts
						// loop.
						break;
					}
					catch (IOException ex)
					{
						_logger.traceFinest("Exception "+(count+1)+" while sending/receive MDNS packets: "+this, CLASS,	"run", ex);
						if (_ms != null)
						{
							_ms.close();
						}
					}
				}
			}
			catch (Exception ex)
			{
				NetMDNSResponder.severe(new BBPMessage("BBP10002", null), CLASS, "run", ex);
			}
			finally
			{
				try
				{
					// Set before the removal so any code still holding this object sees it as
					// finished.
					_close = true;
					if (_ms != null)
					{
						_ms.close();
					}
					if (_logger.isTraceEnabled())
					{
						NetMDNSResponder.traceFinest("MDNS socket closed: "+this, CLASS, "run");
					}
					synchronized (_interfaceList)
					{
						// remove returns null when stop or a scan has already dropped the entry.
						if (_interfaceList.remove(_netif) != null)
						{
							traceFinest("Network interface removed n"+_netif, CLASS, "run");
						}
					}
				}
				catch (Exception ex)
				{
					NetMDNSResponder.severe(new BBPMessage("BBP10002", null), CLASS, "run", ex);
				}
			}
			// This socket was removed from the list when it terminates work above. Re-scan for interfaces
			new NetworkInterfaceScanTimerTask().run();
		}
		/**
		 * Used in traces and by print; it reads the outer selected device name without locking.
		 */
		public String toString()
		{
			return _ip+" "+_mask+" "+_netif.getName()+" _selectedDeviceName="+NetMDNSResponder.this._selectedDeviceName;
		}
	}

	/**
	 * Parses incoming mDNS queries and builds the response packets.
	*/
	private class MDNSMessage
	{
		private final String CLASS = MDNSMessage.class.getName();
		private static final int OP_QUERY = 0;
		/**
		 * DNS wire constants: 0xC000 marks a two-byte name pointer whose low 14 bits are a byte
		 * offset from the packet start; the types are PTR 12, TXT 16 and SRV 33, and class IN is
		 * 1.
		 */
		private static final int DN_POINTER_BITS = 0xC000;
		private static final int TYPE_PTR = 12;
		private static final int TYPE_TXT = 16;
		private static final int TYPE_SRV = 33;
		private static final int CLASS_IN = 1;
		/**
		 * ORed into the class of SRV and TXT records, giving 0x8001, which tells caches to replace
		 * older records of the same name with these.
		 */
		private static final int FLUSH_BIT = 0x8000;
		/**
		 * Record TTLs in seconds: 120 for query answers and tests, and 30 for _bbp-up
		 * announcements.
		 */
		private static final int RR_TTL = 120;
		private static final int RR_TTL_SHORT = 30;
		
		// Used for parsing incoming packet header.
		private static final int Response	= 0x8000;
		private static final int OpCode		= 0x7000;
		private static final int Authoritative = 0x0400;
		
		/**
		 * _flags and _questions hold the last parsed header, and the two buffers are reused by
		 * every call. An instance must therefore stay with one thread, and each thread here
		 * creates its own.
		 */
		private int _flags;
		private int _questions;
		/**
		 * Labels, host names and TXT data must fit in 4096 bytes, or put throws
		 * BufferOverflowException.
		 */
		private ByteBuffer _byteBuffer = ByteBuffer.allocate(4096);
		private ByteArrayOutputStream _byteArrayOutput = new ByteArrayOutputStream();
		
		private MDNSMessage()
		{
			_questions = 0;
			_flags = 0;
		}
		
		/**
		 * Parses the 12-byte header and only the first question. It returns a full _bbp response
		 * for a PTR query on _bbp._udp.local, or for an SRV or TXT query on the serial's instance
		 * name, and null otherwise.
		 */
		private DatagramPacket processRequest(final DatagramPacket inputPacket, final InetAddress	sourceAddress, 
				final NetworkInterface netif) throws IOException
		{
			// Create a DataInputStream to parse the packet
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(inputPacket.getData()));

			// Skip over the transaction ID field
			dis.readUnsignedByte();
			dis.readUnsignedByte();

			// Get the flags and questions field
			_flags = dis.readUnsignedShort();
			_questions = dis.readUnsignedShort();
			// The answer, authority and additional counts are read only to reach the question.
			dis.readUnsignedShort();
			dis.readUnsignedShort();
			dis.readUnsignedShort();

			// Only reply to standard queries with at least one question
			if (isQuery() && !isResponse() && _questions >= 1)
			{
				int labelLength;
				String name = "";
				// readByte is signed, so a zero terminator or a pointer byte such as 0xC0 ends the
				// loop. Labels 4 _bbp, 4 _udp, 5 local build _bbp._udp.local. A packet that ends
				// inside the header or question throws EOFException, which reaches the caller as
				// an IOException.
				while ((labelLength = dis.readByte()) > 0)
				{
					// A label longer than the bytes left makes the method return null instead of
					// throwing.
					if (dis.available() < labelLength)
					{
						traceFinest("Query truncated: "+labelLength+">"+dis.available(), CLASS, "processRequest");
						return null;
					}
					_byteBuffer.clear();
					dis.read(_byteBuffer.array(), 0, labelLength);
					_byteBuffer.limit(labelLength);
					String temp = new String(_byteBuffer.array(), 0, labelLength, "US-ASCII");
					name = name + (name.length() == 0 ? temp : "." + temp);
				}
				
				final int type = dis.readUnsignedShort();
				// Masks off the top class bit, which mDNS queries use as the unicast-response
				// flag; qclass is only traced.
				final int qclass = dis.readUnsignedShort() & 0x7FFF;
				if (_logger.isTraceEnabled())
				{
					traceFinest("Received resource record: "+
							"name="+name+
							" type="+type+
							" class="+qclass+
							" from "+inputPacket.getSocketAddress(), CLASS, "processRequest");
				}

				// && binds tighter than ||, so each line is one type-and-name pair; the names are
				// compared ignoring case.
				if (type == TYPE_PTR   	&& name.equalsIgnoreCase(BBP_SERVICE_TYPE+".local") ||
					type == TYPE_SRV  	&& name.equalsIgnoreCase(_BBPSerialNumber+"."+BBP_SERVICE_TYPE+".local") ||
					type == TYPE_TXT   	&& name.equalsIgnoreCase(_BBPSerialNumber+"."+BBP_SERVICE_TYPE+".local"))
				{
					return buildResponse(sourceAddress, netif, false);
				}
			}
			return null;
		}

		/**
		 * Builds the _bbp-up announcement: one PTR answer naming the serial as instance, then SRV
		 * and TXT records for it. After the 12-byte header, the 19-byte name and its zero, and the
		 * fixed PTR fields, the instance name starts at offset 42, so the SRV and TXT names are
		 * pointer 0xC02A; the PTR's own pointer 0xC00C points back at the service name.
		 */
		private DatagramPacket buildBbpUpResponse(final InetAddress sourceAddress)
			throws IOException
		{
			_byteArrayOutput.reset();
			DataOutputStream dos = new DataOutputStream(_byteArrayOutput);
			dos.writeShort(0); 			// Transaction ID 
			dos.writeShort(Response | Authoritative); 	// Flags
			dos.writeShort(0); 			// Questions
			dos.writeShort(1); 			// Answers
			dos.writeShort(0); 			// AuthorityRRs 
			dos.writeShort(2); 			// AdditionalRRs
			
			int nameOffset = _byteArrayOutput.size();
			dos.write(_RRBBPUpServiceType);
			dos.writeByte(0); // Terminating zero
			dos.writeShort(TYPE_PTR);
			dos.writeShort(CLASS_IN);
			dos.writeInt(RR_TTL_SHORT);
			// Example: a 7-character serial gives rdLength 10, made of the length byte, 7
			// characters and the 2-byte pointer.
			dos.writeShort(_BBPSerialNumber.length() + 1 + 2); // rdLength = length byte + serial + name pointer(2)
			int PTRNameOffset = _byteArrayOutput.size();
			dos.write(_BBPSerialNumber.length());
			dos.write(_BBPSerialNumber.getBytes(NetMDNSResponder.ASCII));
			dos.writeShort(DN_POINTER_BITS + nameOffset);
			
			// Additional record: SRV -------------------------------------------
			dos.writeShort(DN_POINTER_BITS + PTRNameOffset);
			dos.writeShort(TYPE_SRV);
			dos.writeShort(CLASS_IN | FLUSH_BIT);
			dos.writeInt(RR_TTL_SHORT);
			// The SRV target is the cached host and domain labels, with the zero written after
			// them ending the name; the port comes from the registration server.
			byte[] bb = getHostName();
			dos.writeShort(6 + bb.length + 1);// rdLength = priority(2) + weight(2) + port(2) + targetHost + terminator(1)
			dos.writeShort(0); 						// Priority
			dos.writeShort(0); 						// Weight
			dos.writeShort(_regServer.getUdpPortNumber());
			dos.write(bb, 0, bb.length);
			dos.writeByte(0);  						// Host
			
			// Additional record: TXT -------------------------------------------
			dos.writeShort(DN_POINTER_BITS + PTRNameOffset); // resource name
			dos.writeShort(TYPE_TXT);
			dos.writeShort(CLASS_IN | FLUSH_BIT);
			dos.writeInt(RR_TTL_SHORT);
			bb = buildTXTRecord(sourceAddress, _BBPSerialNumber, false);
			dos.writeShort(bb.length);	
			dos.write(bb);

			traceFinest("Packet size is "+dos.size(), CLASS, "buildBbpUpResponse");

			return new DatagramPacket(_byteArrayOutput.toByteArray(), dos.size(),
				new InetSocketAddress(NetMDNSResponder.MCAST_ADDRESS, NetMDNSResponder.MDNS_PORT));
		}

		/**
		 * Builds the test packet used to detect multicast passthru.
		 */
		private DatagramPacket buildTestResponse(short transactionID, 
												 NetworkInterface netif)
			throws IOException
		{
			// Same PTR layout as the announcement but under _bbptest._udp.local with no additional
			// records, so between tests only the caller's transaction ID differs.
			_byteArrayOutput.reset();
			DataOutputStream dos = new DataOutputStream(_byteArrayOutput);
			dos.writeShort(transactionID); 	// Transaction ID
			dos.writeShort(Response | Authoritative); 	// Flags
			dos.writeShort(0); 			// Questions
			dos.writeShort(1); 			// Answers
			dos.writeShort(0); 			// AuthorityRRs 
			dos.writeShort(0); 			// AdditionalRRs
			
			int nameOffset = _byteArrayOutput.size();
			dos.write(_RRBBPTestServiceType);
			dos.writeByte(0); // Terminating zero
			dos.writeShort(TYPE_PTR);
			dos.writeShort(CLASS_IN);
			dos.writeInt(RR_TTL); 			
			dos.writeShort(_BBPSerialNumber.length() + 1 + 2); // rdLength = length byte + serial + name pointer(2)
			dos.write(_BBPSerialNumber.length());
			dos.write(_BBPSerialNumber.getBytes(NetMDNSResponder.ASCII));
			dos.writeShort(DN_POINTER_BITS + nameOffset);
			
			traceFinest("Packet size is "+dos.size(), CLASS, "buildTestResponse");

			return new DatagramPacket(_byteArrayOutput.toByteArray(), dos.size(),
							new InetSocketAddress(NetMDNSResponder.MCAST_ADDRESS, NetMDNSResponder.MDNS_PORT));
		}


		/**
		 * Builds the answer used for both queries and announcements: a PTR from _bbp._udp.local to
		 * the description, then SRV and TXT records for that instance. The 16-byte service name
		 * puts the instance at offset 39, so the SRV and TXT names are pointer 0xC027. verify
		 * sends the TXT fields to the info log.
		 */
		private DatagramPacket buildResponse(InetAddress sourceAddress, final NetworkInterface netif, 
				final boolean verify) throws IOException
		{
			if (_logger.isTraceEnabled())
			{
				traceFinest("Building query response for "+sourceAddress, CLASS, "buildResponse");
			}
			
			String machineDescription = _BBPSerialNumber;		
			// On other OS families, eth1 answers as the serial followed by " (eth1)" and with
			// ipAddr=none in the TXT record; on IBMi the serial and address are used unchanged.
			if (_regServer.getOsFamily() != OSUtils.OSFamily.IBMi) 
			{
				if (netif.getName().equals("eth1"))
				{
					// Mark the eth1 answer and report no IP address for it
					machineDescription = machineDescription+" (eth1)";
					sourceAddress=null;
				}				
			}
																		
			_byteArrayOutput.reset();
			final DataOutputStream dos = new DataOutputStream(_byteArrayOutput);
			dos.writeShort(0); 				// Transaction ID 
			dos.writeShort(Response | Authoritative); 	// Flags
			dos.writeShort(0); 				// Questions
			dos.writeShort(1); 				// Answers
			dos.writeShort(0); 				// AuthorityRRs 
			dos.writeShort(2); 				// AdditionalRRs
			
			int nameOffset = _byteArrayOutput.size();
			dos.write(_RRBBPServiceType);
			dos.writeByte(0); // Terminating zero
			dos.writeShort(TYPE_PTR);
			dos.writeShort(CLASS_IN);
			dos.writeInt(RR_TTL); 			
			dos.writeShort(machineDescription.length() + 1 + 2); // rdLength = length byte + description + name pointer(2)
			int PTRNameOffset = _byteArrayOutput.size();
			dos.write(machineDescription.length());
			dos.write(machineDescription.getBytes(NetMDNSResponder.ASCII));
			dos.writeShort(DN_POINTER_BITS + nameOffset);
			
			// Additional record: SRV -------------------------------------------
			dos.writeShort(DN_POINTER_BITS + PTRNameOffset);
			dos.writeShort(TYPE_SRV);
			dos.writeShort(CLASS_IN | FLUSH_BIT);
			dos.writeInt(RR_TTL); 					// Cache-flush... 
			byte[] bb = getHostName();
			dos.writeShort(6 + bb.length + 1);// rdLength = priority(2) + weight(2) + port(2) + targetHost + terminator(1)
			dos.writeShort(0); 						// Priority
			dos.writeShort(0); 						// Weight
			dos.writeShort(_regServer.getUdpPortNumber());
			dos.write(bb, 0, bb.length);
			dos.writeByte(0);  // Host
			
			// Additional record: TXT -------------------------------------------
			dos.writeShort(DN_POINTER_BITS + PTRNameOffset); // resource name
			dos.writeShort(TYPE_TXT);
			dos.writeShort(CLASS_IN | FLUSH_BIT);
			dos.writeInt(RR_TTL);
			bb = buildTXTRecord(sourceAddress, machineDescription, verify);
			dos.writeShort(bb.length);	
			dos.write(bb);

			traceFinest("Packet size is "+dos.size(), CLASS, "buildResponse");
			
			return new DatagramPacket(_byteArrayOutput.toByteArray(), dos.size(),
					new InetSocketAddress(NetMDNSResponder.MCAST_ADDRESS, NetMDNSResponder.MDNS_PORT));
		}
		
		/**
		 * Encodes the platform host name as one label and each dot-separated domain part as
		 * another, without the terminating zero. Example: host h1 and domain a.bc give 2 h 1 1 a 2
		 * b c, 8 bytes, so the SRV rdLength is 6 + 8 + 1 = 15.
		 */
		private byte[] getHostName() throws IOException
		{
			byte[] result = 
				NetMDNSResponder._cacheHostName.getCachedObject();
			if (result!=null)
			{
				return result;
			}
			// Don't get this on each packet! cache it!!
			final NetPlatformServices ps = NetPlatformServices.getPlatform();
			_byteBuffer.clear();

			// Host name label
			String hostName = ps.getHostname();
			_byteBuffer.put((byte)hostName.length());
			_byteBuffer.put(hostName.getBytes(NetMDNSResponder.ASCII));

			// Domain name labels
			final String DomainName = ps.getDomainName();
			
			final String terms[] = DomainName.split("\\.");
			for (String term : terms)
			{
				_byteBuffer.put((byte)term.length());
				_byteBuffer.put(term.getBytes(NetMDNSResponder.ASCII));
			}
			// The bytes are copied into a new array before caching, so later reuse of _byteBuffer
			// cannot change the cached value.
			byte[] bb = new byte[_byteBuffer.position()];
			_byteBuffer.clear();
			_byteBuffer.get(bb, 0, bb.length);
			_cacheHostName.cacheObject(bb); 
			return bb;
		}
		
		/**
		 * Each field is a length byte followed by key=value in ASCII, in a fixed order: serial,
		 * state, odometer, version, ipAddr, osFamily, osType, then profile when set and
		 * zoneLastModified in setup state 100. Example: state=30 becomes the byte 8 followed by
		 * those 8 characters.
		 */
		private byte[] buildTXTRecord(final InetAddress sourceAddress, final String serial, final boolean verify) throws IOException
		{
			_byteBuffer.clear();

			String serialValue = "serial=" + serial;
			_byteBuffer.put((byte)serialValue.length());
			_byteBuffer.put(serialValue.getBytes(NetMDNSResponder.ASCII));

			String stateValue = "state=" + Integer.toString(_regServer.getSetupState());
			_byteBuffer.put((byte)stateValue.length());
			_byteBuffer.put(stateValue.getBytes(NetMDNSResponder.ASCII));

			String odometerValue = "odometer=" + Integer.toString(_regServer.getOdometer());
			_byteBuffer.put((byte)odometerValue.length());
			_byteBuffer.put(odometerValue.getBytes(NetMDNSResponder.ASCII));

			String versionValue = "version="+ NetDiscoveryConstants.NET_DNSSD_VERSION;
			_byteBuffer.put((byte)versionValue.length());
			_byteBuffer.put(versionValue.getBytes(NetMDNSResponder.ASCII));
			
			String ipAddrValue = "ipAddr="+ (sourceAddress == null ? "none" : sourceAddress.getHostAddress());
			_byteBuffer.put((byte)ipAddrValue.length());
			_byteBuffer.put(ipAddrValue.getBytes(NetMDNSResponder.ASCII));
			
			String osFamilyValue = "osFamily="+ _regServer.getOsFamily().toString();
			_byteBuffer.put((byte)osFamilyValue.length());
			_byteBuffer.put(osFamilyValue.getBytes(NetMDNSResponder.ASCII));
			
			String osTypeValue = "osType="+ _regServer.getOsType().toString();
			_byteBuffer.put((byte)osTypeValue.length());
			_byteBuffer.put(osTypeValue.getBytes(NetMDNSResponder.ASCII));

			String profileValue = "";
			if (_regServer.getProfileName()!=null)
			{
				profileValue = "profile="+ _regServer.getProfileName(); 
				_byteBuffer.put((byte)profileValue.length());
				_byteBuffer.put(profileValue.getBytes(NetMDNSResponder.ASCII));
			}
			
			// In setup state 100, also report when the master zone directory was last modified.
			if (_regServer.getSetupState() == 100)
			{
				String nvalue = "";
				// File.lastModified returns 0 for a missing file, which equals the initial value,
				// so no date is formatted in that case.
				File f = new File(NetDNSServices.getPlatform().getZoneDirectoryMaster());
				Long value = f.lastModified();
				// Reformat the date only when it changes
				synchronized (_sdf)
				{
					if (value!=_zoneLastModified)
					{
						_zoneLastModified = value;
						_zoneLastModifiedString = _sdf.format(new Date(value));
					}
				}
				String zoneLastModified = "zoneLastModified="+_zoneLastModifiedString; 
				_byteBuffer.put((byte)zoneLastModified.length());
				_byteBuffer.put(zoneLastModified.getBytes(NetMDNSResponder.ASCII));
			}
			
			// The info message lists the fields inside one pair of braces; profile is empty when
			// unset, and zoneLastModified is not included.
			if (verify)
			{
				String fields = 
					   "{"+serialValue    	 
					   +" "+stateValue      	
					   +" "+odometerValue	
					   +" "+versionValue	
					   +" "+ipAddrValue	
					   +" "+osFamilyValue	
					   +" "+osTypeValue	
					   +" "+profileValue
					   +"}";
				NetMDNSResponder._logger.info(new BBPMessage("BBP10811", null, fields), CLASS, "buildTXTRecord");
			}
			else
			{
				traceFinest("Building Packet: " +
						serial +
						" " + stateValue+
						" " + odometerValue+
						" " + versionValue+
						" " + ipAddrValue+
						" " + osFamilyValue+
						" " + osTypeValue+
						" " + profileValue, CLASS, "buildTXTRecord");
			}
			// Copying out of _byteBuffer gives the caller its own array before the next call
			// reuses the buffer.
			byte[] result = new byte[_byteBuffer.position()];
			_byteBuffer.clear();
			_byteBuffer.get(result, 0, result.length);
			return result; 
		}	
		/**
		 * The top flag bit, 0x8000, marks a response.
		 */
		private boolean isResponse()
		{
			return (_flags & Response) != 0;
		}
		/**
		 * True when the three flag bits under 0x7000 are zero, which is the standard query opcode
		 * here.
		 */
		private boolean isQuery()
		{
			return (_flags & OpCode) == (OP_QUERY << 12);
		}
	}
	
	/**
	 * Scans the network interfaces and starts or closes their receive sockets.
	 */
	private class NetworkInterfaceScanTimerTask extends TimerTask 
	{
		private final String CLASS = NetworkInterfaceScanTimerTask.class.getName();					
		/**
		 * True only for tasks run by _interfaceTimer. Those tasks also clear the client cache,
		 * switch scan rates and run passthru detection; inline scans from announcements and from
		 * ending receive threads do none of these.
		 */
		private boolean _isTimerThread = false;
		public void setIsTimerThread(boolean t)
		{
			_isTimerThread=t;
		}
		
		/**
		 * Reconciles _interfaceList with the platform list. It copies the map into closeList,
		 * removes each interface found active again after refreshing its address, starts a
		 * ReceiveSocket for each new interface, and closes whatever is left in closeList. A new
		 * interface triggers an announcement unless one is already running.
		 */
		public void run() 
		{
			final HashMap<NetworkInterface,ReceiveSocket> closeList = new HashMap<NetworkInterface,ReceiveSocket>();
			boolean newInterface=false;
			try
			{
				// Reset True/False list for each client host 
				if (_isTimerThread)
				{
					synchronized (_sourceAddressToNetworkMap)
					{
						_sourceAddressToNetworkMap.clear();
					}
				}
				synchronized (_interfaceList)
				{
					// Close any interface which are no longer active
					closeList.putAll(_interfaceList);
					
					if (!_stopThreads)
					{
						final OSUtils.OSFamily osFamily = _regServer.getOsFamily();
						final String privateInterface = NetExternals.getPrivateInterfaceName();
						final NetInterfaceServer platform = NetInterfaceServer.getPlatform();
						platform.processList();
						for (NetInterfaceData netData : platform.getInterfaceList())
						{
							if (!netData.isActive())
							{
								continue;
							}
							// Interfaces on the LOCAL network are never monitored.
							if (netData.getNetwork().equals(NetConstants.Network.LOCAL))
							{
								continue;
							}
							String deviceName=netData.getDeviceName();
							
							// On IBMi with a private interface named, only that interface's
							// primary address qualifies; without one, every active address does.
							// Other OS families use only the labels eth0 and eth1.
							if (osFamily == OSUtils.OSFamily.IBMi)
							{
								// With a private interface configured, only its primary address is used
								if (privateInterface!=null)
								{
									if (!netData.isPrimaryAddress())
									{
										continue;
									}
									
									if	(!deviceName.equalsIgnoreCase(privateInterface))
									{
										continue;
									}
								}
							}
							else
							{
								// Only eth0 and eth1 are used
								final String name = netData.getLabel();
								if (!name.equals("eth0") && !name.equals("eth1"))
								{
									continue;
								}
							}
							// Duplicates - map takes care of this
							NetworkInterface netif = NetworkInterface.getByName(deviceName);
							if (netif == null)
							{
								traceFinest("Warning: network interface not found for "+netData, CLASS, "run");
								continue;
							}
							
							final String address = netData.getIpAddress(); 
							if (address == null)
							{
								traceFinest("Warning: IP address is null for "+netData, CLASS, "run");
								continue;
							}
							// Mandatory: Subnet mask
							final String maskString = netData.getSubnetMask(); 
							if (maskString == null)
							{
								traceFinest("Warning: Subnet mask is null for "+netData, CLASS, "run");
								continue;
							}
							
							InetAddress iaddress = InetAddress.getByName(address);
							InetAddress mask = InetAddress.getByName(maskString);
							
							ReceiveSocket old_rs;
							// Being in closeList means the interface was already monitored and not
							// yet matched in this scan. A primary address always refreshes it, and
							// an alias does so only when its address equals the current one.
							if ((old_rs = closeList.get(netif)) != null)
							{
								if (!netData.isPrimaryAddress())
								{
									// An alias only updates a socket that already uses its address
									if (!old_rs.getIpAddress().getHostAddress().equals(address)) 
									{
										continue;
									}
								}
								// Existing interface: refresh its address and keep it open
								old_rs.update(iaddress, mask);
								closeList.remove(netif);
								continue;
							}
							// Also reached for a second address of an interface matched earlier in
							// this scan; it is already in _interfaceList, so nothing new starts.
							if (!_interfaceList.containsKey(netif))
							{
								traceFinest("Found new network interface "+netif, CLASS, "run");
								ReceiveSocket informer = new ReceiveSocket(netif, iaddress, mask);
								_interfaceList.put(netif, informer);
								informer.start();
								newInterface=true;
							}
						}
					}
					// Close all local timer thread interfaces no longer on list
					Set<NetworkInterface> keySet = closeList.keySet();
					for (NetworkInterface netif : keySet)
					{
						ReceiveSocket rs = closeList.get(netif);
						traceFinest("Closing socket, since interface is no longer active "+rs, CLASS, "run");
						rs.closeSocket();
					}
					// Determine if I should scale back to Slow timer task
					if (_isTimerThread) // Is it a thread we can cancel!
					{
						// The first timer scan that leaves any interface in the map moves to
						// 5-minute scans. Cancelling a Timer from inside its own task lets this
						// run finish, and a new task is needed because a TimerTask cannot be
						// scheduled twice.
						if (!_interfaceFound && !_interfaceList.isEmpty())
						{
							_interfaceFound = true;
							_networkInterfaceScanTimerTask.cancel();
							_interfaceTimer.cancel();
							_networkInterfaceScanTimerTask = new NetworkInterfaceScanTimerTask();
							_networkInterfaceScanTimerTask._isTimerThread=true;
							_interfaceTimer = new Timer();
							_interfaceTimer.schedule(_networkInterfaceScanTimerTask, INTERVAL_5_MINUTES, INTERVAL_5_MINUTES); // 5 minutes
						}
					}
				}
				if (_isTimerThread)
				{
					// Runs outside the lock and after any cancel above, so the slow scans also
					// refresh the passthru filter.
					detectMulticastPassthru();
				}
				if (newInterface && !_mdnsAnnounceActive)
				{
					announceBBPService();
				}
			}
			catch (Exception ex)
			{
				_logger.traceFinest("Exception while scanning network interfaces.", CLASS,	"run", ex);
			}
		}
	}
	
	//============================================================================================================================
	
	private static void traceFinest(String message, String clas, String method)
	{
		// Prefixes every message with the current thread name, which the threads here set to show
		// their interface or announcement.
		_logger.traceFinest("MDNS:"+Thread.currentThread().getName()+": "+message, clas, method);
	}
	
	/**
	 * Writes the message to the trace as well as to the severe log, so the trace shows it in order
	 * with the other MDNS entries.
	 */
	private static void severe(BBPMessage bmessage, String clas, String method, Exception ex)
	{
		_logger.trace("MDNS:"+Thread.currentThread().getName()+":"+"SEVERE: "+bmessage.getMessage(), clas, method);
		_logger.severe(bmessage, clas, method, ex);
	}
	
	private void print()
	{
		String serialValue = "serial=" + _BBPSerialNumber;
		String stateValue = serialValue + "state=" + Integer.toString(_regServer.getSetupState());
		String odometerValue = stateValue + "odometer=" + Integer.toString(_regServer.getOdometer());
		String versionValue = odometerValue+ "version="+ NetDiscoveryConstants.NET_DNSSD_VERSION;
		String osFamilyValue = versionValue + "osFamily="+ _regServer.getOsFamily().toString();
		String osTypeValue = osFamilyValue + "osType="+ _regServer.getOsType().toString();
		String profileValue = "";
		if (_regServer.getProfileName()!=null)
		{
			profileValue = osTypeValue + "profile="+ _regServer.getProfileName(); 
		}
		
		// Prints each receive socket's address, mask, interface and selected device while holding
		// the lock.
		synchronized (_interfaceList)
		{
			Set<NetworkInterface> keySet = _interfaceList.keySet();
			for (NetworkInterface ni : keySet)
			{
				ReceiveSocket rs = _interfaceList.get(ni);
				System.out.println(rs.toString());
			}
		}
	}
	
	/**
	 * Reports on the responder held by the registration server in this JVM, and prints a message
	 * and returns when either one is absent.
	 */
	public static void main(String[] args) 
	{	
		NetRegistrationServer regServer = NetRegistrationServer.getServer();
		if (regServer==null)
		{
			System.out.println("NetRegistrationServer not found.");
			return;
		}
		NetMDNSResponder mdnsServer = regServer.getMDNSResponder();
		if (mdnsServer==null)
		{
			System.out.println("NetMDNSResponder not active.");
			return;
		}
		mdnsServer.print();
	}
}
