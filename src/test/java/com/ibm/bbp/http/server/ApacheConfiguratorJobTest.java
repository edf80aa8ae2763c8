/*
 * The JUnit test and main meet through a child process: the test starts this class's main inside
 * new mount and network namespaces through the run-in-namespace script and passes only if it exits
 * 0 and prints JOB OK. main runs the job as root against real system paths inside those
 * namespaces. The job writes the network files, starts a task agent, creates and configures the
 * internal server, checks its files, HTTP answers, registered ports and posted next step, renames
 * the host, then configures, reads back and deletes the external instance. Checks append ok or
 * FAIL lines to a shared report instead of throwing, so one failure does not hide later ones.
 */
package com.ibm.bbp.http.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.bbp.core.common.DataIds;
import com.ibm.bbp.framework.client.BbpUser;
import com.ibm.bbp.nextsteps.client.NextStepsQueryTask;
import com.ibm.bbp.nextsteps.common.NextStep;
import com.ibm.bbp.nextsteps.common.Query;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import taskagent.TaskAgent;

/**
 * The Linux configurators of the internal and external Apache servers, as root in the
 * private mount namespace of stubs/apache/run-in-namespace.sh, in a network namespace with
 * only its loopback. The network settings they read (host name, private and public addresses) are
 * the SLES files the job writes there; the next step the internal configurator posts goes to a
 * task agent the job starts on 127.0.0.1:7044. The internal server's files then follow a change
 * of the host name; the external instance is read back from its files and deleted. main() is the
 * job; the test runs it in the namespace and checks its report.
 */
public class ApacheConfiguratorJobTest
{
	@Test
	public void configureInternalAndExternalServers(@TempDir File work) throws Exception
	{
		// Without root or the namespace tools the test is skipped, not failed.
		assumeTrue("root".equals(System.getProperty("user.name")), "needs root for unshare -m");
		assumeTrue(new File("/usr/bin/unshare").canExecute(), "needs unshare");
		assumeTrue(new File("/usr/sbin/ip").canExecute() || new File("/sbin/ip").canExecute(), "needs ip");
		// Falls back to the working directory when basedir is not set.
		String script = Paths.get(System.getProperty("basedir", System.getProperty("user.dir")), "stubs", "apache", "run-in-namespace.sh").toString();
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// a network namespace of its own too, so the agent's port 7044 is the job's alone
		ProcessBuilder pb = new ProcessBuilder("unshare", "-mn", "bash", "-c", "ip link set lo up && exec bash \"$0\" \"$@\"", script, java,
				"-Djava.io.tmpdir=/var/tmp", "-cp", System.getProperty("java.class.path"), ApacheConfiguratorJobTest.class.getName());
		pb.directory(work);
		// stderr is merged into stdout and read to the end before waitFor, so the child cannot
		// block on a full pipe and the assertion message carries all of its output.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		int rc = p.waitFor();
		// The output serves as the message, so a failing run shows the report lines.
		assertEquals(0, rc, out);
		assertTrue(out.contains("JOB OK"), out);
	}

	/**
	 * Lines from check, contains and main's cleanup, printed by main at the end; static so that
	 * main, run and the helpers all reach it.
	 */
	private static final List<String> report = new ArrayList<String>();

	/**
	 * Compares String.valueOf of both sides, so Integer 1 equals "1", false equals "false" and
	 * null reads "null"; a mismatch is recorded, never thrown.
	 */
	private static void check(String what, Object expected, Object actual)
	{
		boolean ok = String.valueOf(expected).equals(String.valueOf(actual));
		report.add((ok ? "ok   " : "FAIL ") + what + ": " + actual);
	}

	private static void contains(String what, String text, String part)
	{
		// On a miss the whole text is appended, so the report shows what the file held.
		report.add((text.contains(part) ? "ok   " : "FAIL ") + what + ": " + part + (text.contains(part) ? "" : "\n" + text));
	}

	private static String listenValues(List<HttpHostPortPair> pairs)
	{
		List<String> values = new ArrayList<String>();
		for (HttpHostPortPair pair : pairs)
		{
			values.add(pair.getListenValue());
		}
		return values.toString();
	}

	private static String read(String path) throws Exception
	{
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	private static void write(String path, String text) throws Exception
	{
		// Creates missing parent folders first; an existing file is overwritten.
		new File(path).getParentFile().mkdirs();
		Files.write(Paths.get(path), text.getBytes(StandardCharsets.UTF_8));
	}

	private static TaskAgent startAgent(String user, String password) throws Exception
	{
		Properties p = new Properties();
		p.setProperty("AgentPort", "7044");
		p.setProperty("NetworkInterface", "127.0.0.1");
		p.setProperty("SafHome", Files.createTempDirectory("agent").toString());
		p.setProperty("AgentUsers", user + ":" + password);
		TaskAgent agent = null;
		// the port is the one the client code uses: wait a little for another test's agent
		for (int tries = 0; agent == null; tries++)
		{
			try
			{
				agent = TaskAgent.start(p);
			}
			catch (java.net.BindException e)
			{
				if (tries >= 30)
				{
					throw e;
				}
				Thread.sleep(1000);
			}
		}
		// Clients trust this agent's keystore; the password must be that keystore's.
		System.setProperty("javax.net.ssl.trustStore", agent.getKeystore().getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		return agent;
	}

	/**
	 * Runs the job and turns any throwable into a FAIL line, then in every case kills the servers
	 * that left pid files, prints the report, and exits 1 if any line starts with FAIL, else
	 * prints JOB OK and exits 0.
	 */
	public static void main(String[] args)
	{
		try
		{
			run();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			report.add("FAIL " + e);
		}
		finally
		{
			// the servers' processes would outlive the namespace
			for (String id : new String[] { "Int", "Ext" })
			{
				try
				{
					// The pid file path comes from the path resolver for each instance id; an
					// instance without one is skipped.
					File pid = new File(new HttpPathResolver().getHttpPidFile(id));
					if (pid.exists())
					{
						// A pid with no live process gives an empty handle and is ignored; destroy
						// asks the process to end.
						ProcessHandle.of(Long.parseLong(read(pid.getPath()).trim())).ifPresent(ProcessHandle::destroy);
					}
				}
				catch (Exception e)
				{
					report.add("FAIL stopping server " + id + ": " + e);
				}
			}
		}
		boolean failed = false;
		for (String line : report)
		{
			System.out.println(line);
			// |= keeps failed true once any FAIL line has been seen.
			failed |= line.startsWith("FAIL");
		}
		System.out.println(failed ? "JOB FAILED" : "JOB OK");
		// The exit code is what the JUnit side asserts on.
		System.exit(failed ? 1 : 0);
	}

	private static void run() throws Exception
	{
		// the network settings of the appliance (SLES files read by the network manager)
		write("/etc/HOSTNAME", "cube1.example.test\n");
		write("/etc/sysconfig/network/ifcfg-eth0", "BOOTPROTO='static'\nIPADDR='127.0.10.1'\nNETMASK='255.255.255.0'\nSTARTMODE='auto'\n");
		write("/etc/sysconfig/network/ifcfg-eth1", "BOOTPROTO='static'\nIPADDR='127.0.20.1'\nNETMASK='255.255.255.0'\nSTARTMODE='auto'\n");
		// Maps both host names to those addresses, so the HTTPS requests below can use names.
		write("/etc/hosts", "127.0.0.1 localhost\n127.0.10.1 cube1.example.test\n127.0.20.1 www.example.test\n");
		// files the appliance ships: SSL configurations, php.ini, the wiki's settings, eclipse
		// update site, the test CGI script and the system update script
		String ssl = read("/etc/apache2/extra/httpdTemp-ssl.conf");
		// One SSL file per id from the template, with "Temp" replaced by the id's first three
		// letters: Int gives Int, and both Ext-private and Ext-public give Ext.
		for (String id : new String[] { "Int", "Ext-private", "Ext-public" })
		{
			write("/etc/apache2/extra/httpd" + id + "-ssl.conf", ssl.replace("Temp", id.substring(0, 3)));
		}
		// Small limits that configure must raise to 80M and 200M.
		write("/etc/php5/apache2/php.ini", "[PHP]\npost_max_size = 8M\nupload_max_filesize = 2M\n");
		// Wiki settings with a server and user tree that configure must rewrite from the
		// organization and host name.
		write("/srv/www/htdocsInt/wiki/conf/local.php", "<?php\n$conf['auth']['ldap']['server']  = 'ldap://myserver:389';\n"
				+ "$conf['auth']['ldap']['usertree'] = 'o=unset';\n");
		write("/var/opt/ibm/bbp/httpDocRoot/eclipse/updates/site.xml", "<site/>\n");
		write("/srv/www/cgi-binInt/test-cgi", "#!/bin/sh\n");
		// The update script only appends its arguments to a log, so a check can see which
		// arguments configure passed.
		write("/opt/ibm/bbp/sbin/ibmbupdate.sh", "#!/bin/sh\necho \"$@\" >> /var/log/ibmbupdate.log\n");
		new File("/opt/ibm/bbp/sbin/ibmbupdate.sh").setExecutable(true);

		String admin = OSUtils.getDefaultBBPAdminID();
		// The agent's one user is the default admin, since the next-step query below signs in as
		// that admin with this password.
		TaskAgent agent = startAgent(admin, "adm1nPw");
		HttpPathResolver path = new HttpPathResolver();

		// the internal server: its instance, then its configuration
		HttpInstanceCreator intCreator = HttpInstanceCreatorFactory.getApacheInstanceCreator("Int",
				Arrays.asList(new HttpHostPortPair("cube1.example.test", "80")));
		intCreator.setHttpsHostPortList(new ArrayList<HttpHostPortPair>());
		intCreator.createInstance();
		try
		{
			// A second createInstance for the same id must throw BBP28013; reaching the next line
			// records FAIL.
			intCreator.createInstance();
			report.add("FAIL instance Int created twice");
		}
		catch (BBPException e)
		{
			check("second instance refused", "BBP28013", e.getBBPMessage().getId());
		}
		Hashtable<String, String> config = new Hashtable<String, String>();
		config.put("comIbmBbpConfig/organizationName", "Example Org");
		// The admin password goes in Password's encoded form.
		config.put("defaultBbpAdminPwd", new Password("adm1nPw").getEncodedPassword());
		HttpServerConfigFactory.createInternalApache(config).configure();

		// The main file listens on 80 and includes the SSL file, which listens on 443 with the
		// appliance certificate.
		String bbp = read(path.getHttpBBPConfigFile("Int"));
		contains("Int Listen", bbp, "Listen cube1.example.test:80\n");
		contains("Int RedirectMatch", bbp, "RedirectMatch /dashboard/(.*) http://cube1.example.test:1180/dashboard/$1");
		contains("Int Include", bbp, "Include /etc/apache2/extra/httpdInt-ssl.conf");
		String intSsl = read("/etc/apache2/extra/httpdInt-ssl.conf");
		contains("Int ssl Listen", intSsl, "Listen cube1.example.test:443\n");
		contains("Int ssl VirtualHost", intSsl, "<VirtualHost _default_:443>");
		contains("Int ssl certificate", intSsl, "SSLCertificateFile /etc/opt/ibm/bbp/PKCS8.cert");
		String conf = read(path.getHttpConfigFile("Int"));
		contains("Int RewriteEngine", conf, "RewriteEngine on");
		contains("Int RewriteCond", conf, "RewriteCond %{REQUEST_METHOD} ^(TRACK|TRACE)");
		contains("Int RewriteRule", conf, "RewriteRule .* - [F]");
		String php = read("/etc/php5/apache2/php.ini");
		// Both limits written above must have been raised.
		contains("php post_max_size", php, "post_max_size = 80M");
		contains("php upload_max_filesize", php, "upload_max_filesize = 200M");
		String wiki = read("/srv/www/htdocsInt/wiki/conf/local.php");
		contains("wiki usertree", wiki, "$conf['auth']['ldap']['usertree'] = 'o=Example Org';");
		contains("wiki server", wiki, "$conf['auth']['ldap']['server'] = 'ldap://cube1.example.test:389';");
		check("test-cgi removed", false, new File("/srv/www/cgi-binInt/test-cgi").exists());
		check("eclipse site copied", "<site/>\n", read("/srv/www/htdocsInt/eclipse/updates/site.xml"));
		check("eclipse owner", "wwwrun", Files.getOwner(Paths.get("/srv/www/htdocsInt/eclipse")).getName());
		// Exactly one line means the script ran once, with -updateSystem.
		check("system update run", "-updateSystem\n", read("/var/log/ibmbupdate.log"));
		check("softphone fixes link", "/opt/ibm/bbp/import/preinstalled/com.ibm.bbp.voip.softphone/updates",
				Files.readSymbolicLink(Paths.get(ApacheConstants.IBMFixDir + "softphone")));
		// The internal manager reports "1" for the running server.
		check("Int running", "1", HttpServerManagerFactory.createInternalApache().getStatus());
		// the running server took the SSL settings written before its start
		write("/srv/www/htdocsInt/index.html", "Int\n");
		// get returns the body followed by the status code, e.g. "Int\n200".
		check("Int HTTPS answers", "Int\n200", ApacheLinuxJobTest.get("https://cube1.example.test/"));
		// The TRACE rewrite rule checked above makes the server answer 403.
		check("Int TRACE refused", true, ApacheLinuxJobTest.get("http://cube1.example.test/", "-X", "TRACE").endsWith("403"));
		Properties ports = new Properties();
		// The registry is a properties file; the internal server's ports are one value under its
		// application key.
		ports.load(Files.newInputStream(Paths.get("/etc/opt/ibm/bbp/net/portRegistry.properties")));
		String registered = ports.getProperty("com.ibm.bbp.apache.internal");
		contains("ports registered", String.valueOf(registered), "com.ibm.bbp.apache.internal.httpprivate0.portname=private/127.0.10.1/tcp/80");
		contains("ports registered", String.valueOf(registered), "com.ibm.bbp.apache.internal.httpprivate1.portname=private/127.0.10.1/tcp/443");

		// localhost reaches the agent listening on 127.0.0.1.
		NextStepsQueryTask query = new NextStepsQueryTask("localhost", new BbpUser(admin, new Password("adm1nPw"), Locale.ENGLISH));
		check("next step query", true, query.doQuery(new Query("com.ibm.bbp.apache.dokuwiki", true)));
		NextStep[] steps = query.getQueryResult().getNextSteps();
		// A null array counts as zero, so a missing result records FAIL instead of throwing.
		check("next steps posted", 1, steps == null ? 0 : steps.length);
		if (steps != null && steps.length > 0)
		{
			String page = read(steps[0].getFileLocation(Locale.ENGLISH).getPath());
			// the admin address is the SSL one: https, its host from the SSL Listen value (port 443 taken off)
			contains("next step page", page, "Sign in at https://cube1.example.test/wiki/?do=login to administer it; "
					+ "your users find it at http://cube1.example.test/wiki.");
			contains("next step title", page, "<title>Set up the wiki</title>");
		}

		// the appliance gets a new host name
		check("host name changed", true, ApacheServerManager.changeHostName(ApacheConstants.internalApacheScript, "cube1.example.test",
				"cube2.example.test"));
		// Reread after the rename: Listen, redirect, SSL Listen and wiki server must all name
		// cube2.
		bbp = read(path.getHttpBBPConfigFile("Int"));
		contains("new Listen", bbp, "Listen cube2.example.test:80\n");
		contains("new RedirectMatch", bbp, "RedirectMatch /dashboard/(.*) http://cube2.example.test:1180/dashboard/$1");
		contains("new ssl Listen", read("/etc/apache2/extra/httpdInt-ssl.conf"), "Listen cube2.example.test:443\n");
		contains("new wiki server", read("/srv/www/htdocsInt/wiki/conf/local.php"), "'ldap://cube2.example.test:389'");

		// without the wiki's settings folder the configuration stops there
		new File("/srv/www/htdocsInt/wiki/conf/local.php").delete();
		// The folder goes only after its file, since File.delete does not remove a non-empty
		// folder.
		new File("/srv/www/htdocsInt/wiki/conf").delete();
		try
		{
			// configure must now throw BBP28017; success is recorded as FAIL.
			HttpServerConfigFactory.createInternalApache(config).configure();
			report.add("FAIL configured without the wiki's settings folder");
		}
		catch (BBPException e)
		{
			check("no wiki settings", "BBP28017", e.getBBPMessage().getId());
		}

		// the external server, with the ports of its application string
		ApacheInstanceCreator extCreator = (ApacheInstanceCreator) HttpInstanceCreatorFactory.getApacheInstanceCreator("Ext",
				Arrays.asList(new HttpHostPortPair("cube1.example.test", "91")));
		extCreator.setHttpsHostPortList(new ArrayList<HttpHostPortPair>());
		extCreator.createInstance();
		String app = "com.ibm.bbp.apache.external";
		Hashtable<String, String> ext = new Hashtable<String, String>();
		// Semicolon-separated name=value entries keyed by the application name; each portname is
		// network/address/tcp/port, giving private HTTP 91 and HTTPS 460 and public HTTP 92 and
		// HTTPS 450, which the Listen checks below expect.
		ext.put(DataIds.convertToKeyForm(app) + "_ports", app + ".private.hostname=cube1.example.test/127.0.10.1/255.255.255.0;" + app
				+ ".network=private;" + app + ".httpprivate.portname=private/127.0.10.1/tcp/91;" + app
				+ ".httpsprivate.portname=private/127.0.10.1/tcp/460;" + app + ".public.hostname=www.example.test/127.0.20.1/255.255.255.0;"
				+ app + ".network=public;" + app + ".httppublic.portname=public/127.0.20.1/tcp/92;" + app
				+ ".httpspublic.portname=public/127.0.20.1/tcp/450;");
		HttpServerConfigFactory.createExternalApache(ext).configure();
		String extBbp = read(path.getHttpBBPConfigFile("Ext"));
		contains("Ext private Listen", extBbp, "Listen cube1.example.test:91\n");
		contains("Ext public Listen", extBbp, "Listen www.example.test:92\n");
		contains("Ext private Include", extBbp, "Include /etc/apache2/extra/httpdExt-private-ssl.conf");
		contains("Ext public Include", extBbp, "Include /etc/apache2/extra/httpdExt-public-ssl.conf");
		String priv = read("/etc/apache2/extra/httpdExt-private-ssl.conf");
		contains("Ext private ssl Listen", priv, "Listen cube1.example.test:460\n");
		contains("Ext private VirtualHost", priv, "<VirtualHost _default_:460>");
		String pub = read("/etc/apache2/extra/httpdExt-public-ssl.conf");
		contains("Ext public ssl Listen", pub, "Listen www.example.test:450\n");
		contains("Ext RewriteRule", read(path.getHttpConfigFile("Ext")), "RewriteRule .* - [F]");
		// (the manager reports "9" for the external server until the repository has it deployed)
		Process status = new ProcessBuilder(ApacheConstants.externalApacheScript, "status").redirectErrorStream(true).start();
		check("Ext started", "Checking for httpd2: running", new String(status.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
		write("/srv/www/htdocsExt/index.html", "Ext\n");
		check("Ext public HTTPS answers", "Ext\n200", ApacheLinuxJobTest.get("https://www.example.test:450/"));

		// without ports the external server listens on the public host and the internal one on 89
		HttpServerConfigFactory.createExternalApache(new Hashtable<String, String>()).configure();
		// Reread after the portless configure; it must now listen on the public host at 80 and the
		// private one at 89.
		extBbp = read(path.getHttpBBPConfigFile("Ext"));
		contains("Ext backup Listen", extBbp, "Listen www.example.test:80\n");
		contains("Ext internal Listen", extBbp, "Listen cube1.example.test:89\n");
		check("Ext answers on 89", "Ext\n200", ApacheLinuxJobTest.get("http://cube1.example.test:89/"));

		// the instance as its creator reads it back from the files, then deleted
		ApacheInstanceCreator extInstance = (ApacheInstanceCreator) HttpInstanceCreatorFactory.getApacheInstanceCreator("Ext");
		// The creator reads every HTTP pair from the files, both configurations' values in this
		// order, and the two HTTPS pairs.
		check("Ext http pairs", "[cube1.example.test:91, www.example.test:92, www.example.test:80, cube1.example.test:89]",
				listenValues(extInstance.getHttpHostPortList()));
		check("Ext https pairs", "[cube1.example.test:460, www.example.test:450]", listenValues(extInstance.getHttpsHostPortList()));
		// (the delete stops only a server whose manager reports it running, and the manager reports
		// "9" for the external server here, so it is stopped through its script first)
		new ProcessBuilder(ApacheConstants.externalApacheScript, "stop").redirectErrorStream(true).start().waitFor();
		// Removes the instance, its included SSL files, its configuration and its boot-list entry,
		// as the checks after it show.
		extInstance.deleteInstance();
		check("Ext deleted", false, extInstance.isInstanceCreated());
		check("included SSL file deleted", false, new File("/etc/apache2/extra/httpdExt-public-ssl.conf").exists());
		check("Ext configuration deleted", false, new File(path.getHttpConfigFile("Ext")).exists());
		check("Ext taken off the boot list", false, read("/etc/init.d/.enabled").contains("apacheExt"));
		try
		{
			// Deleting again must throw BBP28013, the same id as the second create.
			extInstance.deleteInstance();
			report.add("FAIL instance Ext deleted twice");
		}
		catch (BBPException e)
		{
			check("second delete refused", "BBP28013", e.getBBPMessage().getId());
		}

		// Reached only when run gets this far; after an exception the agent ends with the process
		// at System.exit.
		agent.stop();
	}
}
