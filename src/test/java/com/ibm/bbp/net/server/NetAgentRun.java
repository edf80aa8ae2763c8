package com.ibm.bbp.net.server;

import com.ibm.bbp.framework.client.BbpBaseTask;
import com.ibm.bbp.framework.client.BbpRequest;
import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.net.common.NetMessageCheck;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONObject;

import taskagent.TaskAgent;

/**
 * Runs inside the test sandbox (NetSandbox). "NetAgentRun step..." starts the task agent on the
 * loopback port the client code uses, with NetRegistrationServer as its daemon, waits for the
 * daemon's UDP listener and runs the steps, printing one "STEP step: result" line each:
 * <ul>
 * <li>udp:CODE[:SECONDS[:ADDRESS]] - a request of the UDP setup protocol sent from the peer system (the
 * network namespace of process $NET_PEER, reached through eth1); the result is the reply in hex.
 * With SECONDS the peer then waits that long for the system's state announce, acknowledges it
 * and adds it to the result. ADDRESS: the system's address (default 172.16.1.1). A negative
 * CODE sends the request with a damaged check trailer.</li>
 * <li>mdns - an mDNS query for _bbp._udp.local from the peer; the result names the answer</li>
 * <li>routes - this system's routes</li>
 * <li>RESOURCE:ACTION[:JSON] - a task sent to the agent as the client tasks send it (e.g.
 * config:get:{...} to /ibm/bbp/net/config/); the result is the reply's main status and payload</li>
 * <li>register:APPLICATION_STRING - registers an application's ports and host names in the port
 * registry, as an application's installation does</li>
 * <li>ifadd:ADDRESS:MASK:HOST, ifremove:ADDRESS, ifhost:ADDRESS:NEWHOST - adds, removes or renames a
 * private address of eth0 through NetInterfaceServer, as the administrator's task does; the result
 * is the outcome, message and the sub-status keys (the applications told)</li>
 * <li>ifassoc:ADDRESS - the applications reached at an address, asked through NetInterfaceTask</li>
 * <li>svc:NAME[:ARG] - a platform service called as the administrator's task calls it (NetServicesRun)</li>
 * <li>vpncert:NAME - a remote access connection (L2TP over IPsec) with certificates (authby rsasig) added
 * through NetVpnServer, as the administrator's task adds it</li>
 * <li>regiontask - the secondaries of the region, asked through NetRegionTask</li>
 * <li>externals - what NetExternals (the facade other parts use) reads from the system's files</li>
 * <li>sysconfig:LOCALE - the system configuration starting: setup state 80 and the language set
 * through NetExternals, as the system configuration service does</li>
 * <li>state:N - waits up to a minute for the setup state N (the end of an asynchronous request)</li>
 * <li>lock:acquire:NAMES, lock:list - locks taken or listed as the administrator's client does; the
 * result is the message id and the locks held (name and holder)</li>
 * <li>cat:FILE - a file's text, its lines joined by "|"</li>
 * <li>sleep:MS</li>
 * </ul>
 * "NetAgentRun peer udp|mdns ..." is the peer's side (run in the peer's namespace).
 */
public final class NetAgentRun
{
	public static final String USER = "admin";
	public static final String PASSWORD = "secret";
	static final String SYSTEM = "172.16.1.1";

	private static NetRegistrationServer server;

	private NetAgentRun()
	{
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length > 0 && args[0].equals("peer"))
		{
			System.out.println(args[1].equals("udp") ? peerUdp(Integer.parseInt(args[2]), Integer.parseInt(args[3]),
					Integer.parseInt(args[4]), args[5]) : peerMdns(args[2]));
			return;
		}
		Properties p = new Properties();
		p.setProperty("AgentPort", "7044");
		p.setProperty("SafHome", "/opt/ibm/bbp/saf");
		p.setProperty("keystore", "/var/opt/ibm/bbp/agent.p12");
		// the system administrator (whose password svc:adminPassword puts in the vault) signs the system's own tasks in
		p.setProperty("AgentUsers", USER + ":" + PASSWORD + "," + com.ibm.bbp.util.os.OSUtils.getDefaultBBPAdminID() + ":" + PASSWORD);
		p.setProperty("StartupComponents", NetRegistrationServer.class.getName());
		try
		{
			TaskAgent agent = TaskAgent.start(p);
			System.setProperty("javax.net.ssl.trustStore", agent.getKeystore().getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			for (int i = 0; i < 150 && (server == null || server.getUdpPortNumber() <= 0); i++)
			{
				Thread.sleep(100);
				server = NetRegistrationServer.getServer();
			}
			System.out.println("STEP started: state=" + server.getSetupState() + " udp=" + server.getUdpPortNumber());
			for (String step : args)
			{
				String result;
				try
				{
					result = step(step);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					result = "failed: " + e;
				}
				System.out.println("STEP " + step + ": " + result);
			}
			agent.stop();
			System.exit(0);
		}
		catch (Throwable e)
		{
			// the agent's threads would keep the program alive
			e.printStackTrace();
			System.exit(1);
		}
	}

	private static String step(String step) throws Exception
	{
		String[] part = step.split(":", 3);
		if (part[0].equals("udp"))
		{
			String[] udp = step.split(":");
			return peer("udp", udp[1], Integer.toString(server.getUdpPortNumber()), udp.length > 2 ? udp[2] : "0",
					udp.length > 3 ? udp[3] : SYSTEM);
		}
		if (part[0].equals("mdns"))
		{
			return peer("mdns", "_bbp._udp.local", "0");
		}
		if (part[0].equals("routes"))
		{
			return run("ip", "-4", "route", "show").replace('\n', '|');
		}
		if (part[0].equals("register"))
		{
			com.ibm.bbp.net.portregistry.NetPortRegistry.registerPorts(step.substring("register:".length()));
			return "ok";
		}
		if (part[0].startsWith("if") && !part[0].equals("interface"))
		{
			return iface(step.split(":"));
		}
		if (part[0].equals("svc"))
		{
			return NetServicesRun.run(part[1], part.length > 2 ? part[2] : null, user());
		}
		if (part[0].equals("vpncert"))
		{
			com.ibm.bbp.net.common.NetVpnData conn = new com.ibm.bbp.net.common.NetVpnData();
			conn.setName(part[1]);
			conn.setType(com.ibm.bbp.net.common.NetVpnData.Type.REMOTEACCESS);
			conn.setAuthby(com.ibm.bbp.net.common.NetVpnData.AuthBy.rsasig);
			conn.setAuto(com.ibm.bbp.net.common.NetVpnData.Auto.add);
			conn.setLocalEndpoint(SYSTEM);
			conn.setLocalGateway("172.16.2.2");
			conn.setRemoteEndpoint("0.0.0.0");
			NetVpnServer vpn = NetVpnServer.getPlatform();
			return vpn.processAddConnection(new com.ibm.bbp.net.common.NetVpnData[] { conn }) + " " + vpn.getMessageId();
		}
		if (part[0].equals("regiontask"))
		{
			// the region's own client task, as another system of the region asks
			com.ibm.bbp.net.client.NetRegionTask task = new com.ibm.bbp.net.client.NetRegionTask("127.0.0.1", user());
			task.doGetAllSecondaries();
			return task.executeSuccessful() + " num=" + task.num + " " + Arrays.toString(task.ipAddr) + " "
					+ Arrays.toString(task.hostName) + " " + Arrays.toString(task.uuid);
		}
		if (part[0].equals("externals"))
		{
			// what the repositories and the Apache manager ask of the network manager
			return com.ibm.bbp.net.NetExternals.getHostname() + " " + com.ibm.bbp.net.NetExternals.getDomainName() + " "
					+ com.ibm.bbp.net.NetExternals.getPrivateInterfaceName() + " "
					+ address(com.ibm.bbp.net.NetExternals.getPrivateIpAddress()) + "/"
					+ address(com.ibm.bbp.net.NetExternals.getPrivateIpMask()) + " primary="
					+ address(com.ibm.bbp.net.NetExternals.getPrimaryIpAddress()) + " state="
					+ com.ibm.bbp.net.NetExternals.getSetupState() + " serial="
					+ com.ibm.bbp.net.NetExternals.getSerialNumberForDisplay() + " regionPrimary="
					+ com.ibm.bbp.net.NetExternals.isPrimaryForRegion();
		}
		if (part[0].equals("sysconfig"))
		{
			com.ibm.bbp.net.NetExternals.setSetupState(80);
			java.util.Hashtable<String, String> cfg = new java.util.Hashtable<String, String>();
			cfg.put("comIbmBbpConfig/locale", part[1]);
			return com.ibm.bbp.net.NetExternals.setDefaultLanguage(cfg) + " state=" + com.ibm.bbp.net.NetExternals.getSetupState();
		}
		if (part[0].equals("state"))
		{
			for (int i = 0; i < 600 && server.getSetupState() != Integer.parseInt(part[1]); i++)
			{
				Thread.sleep(100);
			}
			return "state=" + server.getSetupState();
		}
		if (part[0].equals("lock"))
		{
			com.ibm.bbp.framework.client.BbpLockTransaction locks = new com.ibm.bbp.framework.client.BbpLockTransaction(
					"127.0.0.1", user(), part.length > 2 ? part[2].split(",") : null);
			String result = (part[1].equals("acquire") ? locks.acquireLocks() : locks.list()).getId();
			for (com.ibm.bbp.framework.common.BbpLock lock : part[1].equals("list") && locks.getList() != null ? locks.getList()
					: new com.ibm.bbp.framework.common.BbpLock[0])
			{
				result += " " + lock.getName() + "/" + lock.getUserId();
			}
			return result;
		}
		if (part[0].equals("cat"))
		{
			return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(part[1])), StandardCharsets.UTF_8)
					.replace('\n', '|');
		}
		if (part[0].equals("sleep"))
		{
			Thread.sleep(Long.parseLong(part[1]));
			return "ok";
		}
		return task(part[0], part[1], part.length > 2 ? new JSONObject(part[2]) : new JSONObject());
	}

	private static String address(InetAddress a)
	{
		return a == null ? "none" : a.getHostAddress();
	}

	private static BbpUser user()
	{
		return new BbpUser(USER, PASSWORD, Locale.US);
	}

	private static String iface(String[] a) throws Exception
	{
		NetInterfaceServer interfaces = NetInterfaceServer.getPlatform();
		if (a[0].equals("ifassoc"))
		{
			com.ibm.bbp.net.client.NetInterfaceTask task = new com.ibm.bbp.net.client.NetInterfaceTask("127.0.0.1", user());
			task.doGetAssociatedApplications(new com.ibm.bbp.net.common.NetInterfaceData(
					com.ibm.bbp.net.common.NetConstants.Network.PRIVATE, a[1], "255.255.0.0"));
			return task.executeSuccessful() + " " + task.getAssociatedApplications();
		}
		interfaces.processList();
		com.ibm.bbp.net.common.NetInterfaceData found = null;
		for (com.ibm.bbp.net.common.NetInterfaceData d : interfaces.getInterfaceList())
		{
			if (d.getIpAddress() != null && d.getIpAddress().equals(a[1]))
			{
				found = d;
			}
		}
		Object outcome;
		if (a[0].equals("ifadd"))
		{
			com.ibm.bbp.net.common.NetInterfaceData data = new com.ibm.bbp.net.common.NetInterfaceData(
					com.ibm.bbp.net.common.NetConstants.Network.PRIVATE, a[1], a[2]);
			data.setDeviceName("eth0");
			data.setHostName(a[3]);
			outcome = interfaces.processAdd(data, user());
		}
		else if (a[0].equals("ifremove"))
		{
			outcome = found == null ? "not found" : interfaces.processRemove(found, user());
		}
		else
		{
			com.ibm.bbp.net.common.NetInterfaceData changed = (com.ibm.bbp.net.common.NetInterfaceData) found.clone();
			changed.setHostName(a[2]);
			outcome = interfaces.processChange(found, changed, com.ibm.bbp.net.common.NetInterfaceData.Keep.KEEP_NONE,
					user());
		}
		java.util.Map<String, ?> sub = interfaces.getMessageSubStatusList();
		return outcome + " " + interfaces.getMessageId() + " sub="
				+ (sub == null ? "none" : new java.util.TreeSet<String>(sub.keySet()));
	}

	/** Sends a task as a BbpBaseTask client does; returns "msgID [cause] payload". */
	static String task(String resource, String action, JSONObject data)
	{
		BbpBaseTask task = new BbpBaseTask("net/" + resource + "/", "");
		task.setAction(action);
		task.setJsonData(data);
		BbpRequestStatus status = new BbpRequest("127.0.0.1", task, user()).execute();
		if (!status.completed())
		{
			return "not completed " + status.getStatus().getId() + " " + status.getStatus().getMessage();
		}
		BbpTaskResponse r = task.getTaskResponses()[0];
		return r.getMessageID() + (r.getCause() == null || r.getCause().isEmpty() ? "" : " cause=" + r.getCause()) + " "
				+ (r.getSubStatusMap().isEmpty() ? "" : "sub=" + new java.util.TreeSet<String>(r.getSubStatusMap().keySet())
						+ " ") + r.getPayload();
	}

	private static String peer(String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add("nsenter");
		cmd.add("-t");
		cmd.add(System.getenv("NET_PEER"));
		cmd.add("-n");
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(NetAgentRun.class.getName());
		cmd.add("peer");
		for (String a : args)
		{
			cmd.add(a);
		}
		return run(cmd.toArray(new String[0])).trim();
	}

	private static String run(String... cmd) throws Exception
	{
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	/**
	 * The peer's side of a UDP request: code, sequence, this system's address, check trailer; with
	 * wait > 0 it then waits for the state announce (code 7) and acknowledges it (code 6).
	 */
	static String peerUdp(int reqCode, int port, int wait, String address) throws Exception
	{
		InetAddress system = InetAddress.getByName(address);
		String result = "";
		try (DatagramSocket socket = new DatagramSocket())
		{
			socket.setSoTimeout(4000);
			byte[] data = request(Math.abs(reqCode), 40 + Math.abs(reqCode), system);
			if (reqCode < 0)
			{
				data[data.length - 1] ^= 1; // a changed packet: its check trailer no longer fits
			}
			socket.send(new DatagramPacket(data, data.length, system, port));
			result = hex(receive(socket));
			if (wait > 0)
			{
				socket.setSoTimeout(wait * 1000);
				byte[] announce = receive(socket);
				result += " announce " + hex(announce) + " check="
						+ NetMessageCheck.validateCheck(announce, 0, announce.length);
				// the announce names the system's (new) address and UDP port: the acknowledgement goes there
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(announce));
				in.skipBytes(10);
				port = in.readInt();
				byte[] ip = new byte[4];
				in.readFully(ip);
				system = InetAddress.getByAddress(ip);
				data = request(6, 99, system);
				socket.send(new DatagramPacket(data, data.length, system, port));
				socket.setSoTimeout(4000);
				byte[] ack;
				do
				{
					ack = receive(socket); // announces sent again before the acknowledgement are skipped
				}
				while (ack.length != 4);
				result += " ack " + hex(ack);
			}
			return result;
		}
		catch (SocketTimeoutException e)
		{
			return result + " none";
		}
	}

	private static byte[] request(int reqCode, int seq, InetAddress system) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(reqCode);
		out.writeShort(seq);
		out.write(system.getAddress());
		out.write(NetMessageCheck.generateCheck(bytes.toByteArray()));
		return bytes.toByteArray();
	}

	private static byte[] receive(DatagramSocket socket) throws Exception
	{
		byte[] buf = new byte[2048];
		DatagramPacket reply = new DatagramPacket(buf, buf.length);
		socket.receive(reply);
		byte[] data = new byte[reply.getLength()];
		System.arraycopy(buf, 0, data, 0, data.length);
		return data;
	}

	private static String hex(byte[] data)
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : data)
		{
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** The peer's side of an mDNS query (PTR) on eth1; returns the names and texts of the answer. */
	static String peerMdns(String name) throws Exception
	{
		InetSocketAddress group = new InetSocketAddress(InetAddress.getByName("224.0.0.251"), 5353);
		NetworkInterface eth1 = NetworkInterface.getByName("eth1");
		try (MulticastSocket socket = new MulticastSocket(5353))
		{
			socket.joinGroup(group, eth1);
			socket.setNetworkInterface(eth1);
			socket.setSoTimeout(4000);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeShort(0x1234);
			out.writeShort(0);
			out.writeShort(1);
			out.writeShort(0);
			out.writeShort(0);
			out.writeShort(0);
			for (String label : name.split("\\."))
			{
				out.writeByte(label.length());
				out.write(label.getBytes(StandardCharsets.US_ASCII));
			}
			out.writeByte(0);
			out.writeShort(12); // PTR
			out.writeShort(1); // IN
			byte[] query = bytes.toByteArray();
			long end = System.currentTimeMillis() + 8000;
			socket.send(new DatagramPacket(query, query.length, group));
			while (System.currentTimeMillis() < end)
			{
				byte[] data = receive(socket);
				if ((data[2] & 0x80) != 0)
				{
					return "response " + printable(data);
				}
			}
			return "none";
		}
		catch (SocketTimeoutException e)
		{
			return "none";
		}
	}

	/** The printable runs of a packet (names, TXT strings), and the SRV port when one follows. */
	private static String printable(byte[] data) throws Exception
	{
		StringBuilder text = new StringBuilder();
		for (byte b : data)
		{
			text.append(b >= 0x20 && b < 0x7f ? (char) b : ' ');
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		in.skipBytes(6);
		return text.toString().trim().replaceAll(" +", " ") + " (answers " + in.readUnsignedShort() + ", additional "
				+ (in.skipBytes(2) >= 0 ? in.readUnsignedShort() : 0) + ")";
	}
}
