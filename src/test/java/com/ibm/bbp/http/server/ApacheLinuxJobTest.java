package com.ibm.bbp.http.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Linux Apache management as root in a private mount namespace (see
 * stubs/apache/run-in-namespace.sh) with only its loopback: the instance creator builds instance
 * "Int" from the templates and starts it (Debian's apache2) through its init script, which answers
 * over HTTP and HTTPS; the server manager stops, starts and restarts it and stops and starts one
 * application, and the instance is deleted again.
 * main() is the job; the test runs it in the namespace and checks its report.
 */
public class ApacheLinuxJobTest
{
	@Test
	public void instanceLifeCycleInPrivateNamespace() throws Exception
	{
		assumeTrue("root".equals(System.getProperty("user.name")), "needs root for unshare -m");
		assumeTrue(new File("/usr/bin/unshare").canExecute(), "needs unshare");
		assumeTrue(new File("/usr/sbin/ip").canExecute() || new File("/sbin/ip").canExecute(), "needs ip");
		String script = Paths.get(System.getProperty("basedir", System.getProperty("user.dir")), "stubs", "apache", "run-in-namespace.sh").toString();
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		ProcessBuilder pb = new ProcessBuilder("unshare", "-mn", "bash", "-c", "ip link set lo up && exec bash \"$0\" \"$@\"", script, java,
				"-cp", System.getProperty("java.class.path"), ApacheLinuxJobTest.class.getName());
		pb.redirectErrorStream(true);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		int rc = p.waitFor();
		assertEquals(0, rc, out);
		assertTrue(out.contains("JOB OK"), out);
	}

	private static final List<String> report = new ArrayList<String>();

	private static void check(String what, Object expected, Object actual)
	{
		boolean ok = String.valueOf(expected).equals(String.valueOf(actual));
		report.add((ok ? "ok   " : "FAIL ") + what + ": " + actual);
	}

	private static String read(String path) throws Exception
	{
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}

	/** The body curl gets from url, then its HTTP status ("000": no answer). */
	static String get(String url, String... options) throws Exception
	{
		List<String> cmd = new ArrayList<String>(Arrays.asList("curl", "-sk", "--retry", "3", "--retry-connrefused", "--retry-delay", "1",
				"-w", "%{http_code}", url));
		cmd.addAll(Arrays.asList(options));
		Process p = new ProcessBuilder(cmd).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	public static void main(String[] args) throws Exception
	{
		HttpPathResolver path = new HttpPathResolver();
		List<HttpHostPortPair> http = Arrays.asList(new HttpHostPortPair("127.0.0.1", "8080"));
		ApacheInstanceCreator creator = (ApacheInstanceCreator) HttpInstanceCreatorFactory.getApacheInstanceCreator("Int", http);
		creator.setHttpsHostPortList(Arrays.asList(new HttpHostPortPair("127.0.0.1", "8443")));
		creator.createInstance();
		check("init script", "/etc/init.d/apacheInt", creator.getInitScript());
		check("instance created", true, creator.isInstanceCreated());
		String conf = read(path.getHttpConfigFile("Int"));
		check("DocumentRoot", true, conf.contains("DocumentRoot \"/srv/www/htdocsInt\""));
		check("Include", true, conf.contains("Include /etc/apache2/extra/httpdInt-bbp.conf"));
		String bbp = read(path.getHttpBBPConfigFile("Int"));
		check("Listen", true, bbp.contains("Listen 127.0.0.1:8080"));
		check("PidFile", true, bbp.contains("PidFile /var/run/httpdInt.pid"));
		String ssl = read(path.getHttpSSLConfigFile("Int-0"));
		check("ssl Listen", true, ssl.contains("Listen 127.0.0.1:8443"));
		check("script pidfile", true, read(path.getHttpScript("Int")).contains("pidfile=/var/run/httpdInt.pid"));
		check("enabled at boot", true, read("/etc/init.d/.enabled").contains("apacheInt"));

		HttpServerManager mgr = HttpServerManagerFactory.createInternalApache();
		check("status after create", "1", mgr.getStatus());
		Files.write(Paths.get(path.getHttpDocRoot("Int"), "index.html"), "Int\n".getBytes(StandardCharsets.UTF_8));
		check("HTTP answers", "Int\n200", get("http://127.0.0.1:8080/"));
		check("HTTPS answers", "Int\n200", get("https://127.0.0.1:8443/"));
		mgr.stop();
		check("status after stop", "4", mgr.getStatus());
		check("stopped server answers nothing", "000", get("http://127.0.0.1:8080/"));
		mgr.start();
		check("status after start", "1", mgr.getStatus());
		mgr.restart();
		check("status after restart", "1", mgr.getStatus());
		check("HTTP answers after restart", "Int\n200", get("http://127.0.0.1:8080/"));

		// one application: its own .htaccess is put aside while it is stopped
		String wiki = path.getHttpDocRoot("Int") + "/wiki";
		new File(wiki).mkdirs();
		Files.write(Paths.get(wiki, ".htaccess"), "Options -Indexes\n".getBytes(StandardCharsets.UTF_8));
		Files.write(Paths.get(wiki, "index.html"), "wiki\n".getBytes(StandardCharsets.UTF_8));
		// an error page already in the doc root is kept; the missing ones are copied
		Files.write(Paths.get(path.getHttpDocRoot("Int"), "bbp_apperr.php"), "own page for <?php echo $_SERVER['REQUEST_URI']; ?>".getBytes(StandardCharsets.UTF_8));
		HttpServerManager app = new ApacheServerManager(ApacheConstants.internalApacheScript, wiki);
		app.stop();
		check("app status after stop", "4", app.getStatus());
		check("own .htaccess kept aside", "Options -Indexes\n", read(wiki + "/wikihtaccess"));
		check("missing stop style copied", true, new File(path.getHttpDocRoot("Int") + "/bbp_apperr_style.css").exists());
		// the stop page that the doc root had already, run by PHP
		check("stopped app gets the stop page", "own page for /wiki/403", get("http://127.0.0.1:8080/wiki/"));
		app.start();
		check("app status after start", "1", app.getStatus());
		check("started app answers", "wiki\n200", get("http://127.0.0.1:8080/wiki/"));
		check("own .htaccess back", "Options -Indexes\n", read(wiki + "/.htaccess"));

		creator.deleteInstance();
		check("instance deleted", false, creator.isInstanceCreated());
		check("config removed", false, new File(path.getHttpConfigFile("Int")).exists());
		check("server stopped", false, new File("/var/run/httpdInt.pid").exists());

		boolean failed = false;
		for (String line : report)
		{
			System.out.println(line);
			failed |= line.startsWith("FAIL");
		}
		System.out.println(failed ? "JOB FAILED" : "JOB OK");
		System.exit(failed ? 1 : 0);
	}
}
