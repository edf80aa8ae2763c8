/*
 * Stand-in for the region's Domino LDAP directory server, which the regional
 * repository (com.ibm.bbp.framework.repository.domino) talks to over JNDI. It
 * runs UnboundID's in-memory directory server (schema checking off, so the
 * repository's own object classes and attributes are taken as written) and
 * seeds it with what a freshly installed Domino server holds: the organization
 * entry O=<org>, the administrator person CN=<admin>,O=<org> with its password,
 * and the top-level group cn=LocalDomainAdmins listing the administrator. Its
 * root DSE names the vendor "IBM Lotus Software", as the repository checks.
 *
 * It listens on the loopback address, on the port given with --port or else the
 * regionPort that the repository's settings file
 * /etc/opt/ibm/bbp/com.ibm.bbp.framework.repository.DominoRepository.properties
 * names (389 when there is none yet).
 *
 *   java ldapstub.DominoDirectory --org Example --admin adminsys --password secret [--port N]
 *
 * The server keeps its data in memory until the process ends.
 */
package ldapstub;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.Properties;

public class DominoDirectory
{
	/** Settings file of the repository, whose regionPort the server listens on. */
	private static final String SETTINGS_FILE =
		"/etc/opt/ibm/bbp/com.ibm.bbp.framework.repository.DominoRepository.properties";

	/** The group whose members are directory administrators. */
	private static final String ADMIN_GROUP_DN = "cn=LocalDomainAdmins";

	private DominoDirectory()
	{
	}

	/**
	 * Starts the directory and returns the running server.
	 *
	 * @param org organization name; the directory root is O=org
	 * @param adminId the administrator's id (its CN and uid)
	 * @param password the administrator's password, in clear
	 * @param port the loopback port to listen on; 0 picks a free one
	 */
	public static InMemoryDirectoryServer start(String org, String adminId, String password, int port)
		throws LDAPException, IOException
	{
		String root = "O=" + org;
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(root, ADMIN_GROUP_DN);
		config.setSchema(null);
		config.setVendorName("IBM Lotus Software");
		config.setVendorVersion("Release 8.5");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
			InetAddress.getLoopbackAddress(), port, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);

		String adminDn = "CN=" + adminId + "," + root;
		server.add(new Entry(root,
			new com.unboundid.ldap.sdk.Attribute("objectClass", "top", "organization"),
			new com.unboundid.ldap.sdk.Attribute("o", org)));
		server.add(new Entry(adminDn,
			new com.unboundid.ldap.sdk.Attribute("objectClass", "top", "person", "organizationalPerson",
				"inetOrgPerson", "dominoPerson"),
			new com.unboundid.ldap.sdk.Attribute("cn", adminId),
			new com.unboundid.ldap.sdk.Attribute("sn", adminId),
			new com.unboundid.ldap.sdk.Attribute("uid", adminId),
			new com.unboundid.ldap.sdk.Attribute("userPassword", password)));
		server.add(new Entry(ADMIN_GROUP_DN,
			new com.unboundid.ldap.sdk.Attribute("objectClass", "top", "groupOfNames", "dominoGroup"),
			new com.unboundid.ldap.sdk.Attribute("cn", "LocalDomainAdmins"),
			new com.unboundid.ldap.sdk.Attribute("member", adminDn)));
		server.startListening();
		return server;
	}

	/**
	 * The regionPort of the repository's settings file, or 389.
	 */
	static int portFromSettings() throws IOException
	{
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(SETTINGS_FILE))
		{
			props.loadFromXML(in);
		}
		catch (java.io.FileNotFoundException e)
		{
			return 389;
		}
		return Integer.parseInt(props.getProperty("regionPort", "389"));
	}

	public static void main(String[] args) throws Exception
	{
		String org = null;
		String admin = null;
		String password = null;
		int port = -1;
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			switch (args[i])
			{
				case "--org": org = args[i + 1]; break;
				case "--admin": admin = args[i + 1]; break;
				case "--password": password = args[i + 1]; break;
				case "--port": port = Integer.parseInt(args[i + 1]); break;
				default: break;
			}
		}
		if (org == null || admin == null || password == null)
		{
			System.err.println("usage: DominoDirectory --org NAME --admin ID --password PW [--port N]");
			System.exit(1);
		}
		if (port < 0)
			port = portFromSettings();
		InMemoryDirectoryServer server = start(org, admin, password, port);
		System.out.println("Directory O=" + org + " listening on " + InetAddress.getLoopbackAddress().getHostAddress()
			+ ":" + server.getListenPort());
		Thread.currentThread().join();
	}
}
