// Stand-in for the appliance's task agent (the server on port 7044 that the tree's client tasks
// talk to), which the tree does not hold. It answers over HTTPS (and optionally HTTP) with Basic
// credentials, hands each task to a registered TaskHandler and starts the tree's server-side
// components.
package taskagent;

import com.ibm.saf.auth.IAuthenticationModule;
import com.ibm.saf.coreTasks.ConfigBaseAgent;
import com.ibm.saf.coreTasks.DaemonBaseTask;
import com.ibm.saf.server.AgentCredential;
import com.ibm.saf.server.TimedTaskConstants;
import com.ibm.saf.server.external.ILogger;
import com.ibm.saf.server.external.LogFactory;
import com.ibm.saf.server.util.FileService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The task agent: <code>java -cp ... taskagent.TaskAgent [settings.properties]</code>.
 * <p>
 * Settings come from the properties file given as the argument (or by the system property
 * taskagent.config); a system property "taskagent.&lt;Key&gt;" overrides the file's "&lt;Key&gt;":
 * <ul>
 * <li>AgentPort - HTTPS port (default 7044; 0 picks a free port)</li>
 * <li>AgentPortUnsecure - plain HTTP port, -1 for none (default -1)</li>
 * <li>NetworkInterface - address to listen on (default 127.0.0.1)</li>
 * <li>SafHome - the agent's home folder; sets com.ibm.saf.home, so the document root is
 * SafHome/docRoot (default: the working folder)</li>
 * <li>keystore - the HTTPS key store (default SafHome/certificates_ext.jks; made with a new
 * self-signed key by the JDK's keytool when missing, and remade by the startup manager's
 * resetkeystore action)</li>
 * <li>keystorepass - its password (default changeit)</li>
 * <li>AgentUsers - the users who may sign in: user:password pairs, comma separated</li>
 * <li>AuthModules - IAuthenticationModule class names, comma separated. A sign-in is checked by
 * each in turn; the first answer other than AUTH_USER_UNKNOWN decides. When every module
 * answers AUTH_USER_UNKNOWN (or none is named), AgentUsers decides.</li>
 * <li>StartupComponents - class names, comma separated, of components started with the agent:
 * a ConfigBaseAgent gets startup() (and shutdown() when the agent stops); a DaemonBaseTask runs
 * in its own thread (and gets stop()). The startup manager reports their states.</li>
 * <li>ILogger - an ILogger class (public no-argument constructor) to make SAF's default logger</li>
 * <li>AgentVersion - the version the agent reports (default 1.0.0)</li>
 * </ul>
 * Unless the system property java.util.prefs.systemRoot is set, the system preferences the IPD
 * code keeps (/com/ibm/saf/server/...) are stored in SafHome/prefs/.systemPrefs.
 * Requests: POST with form fields (or a form-encoded JSON text, given to handlers as
 * comIbmSafRequestData) to a handler's path, or to /saf/xml/?cmd=X for handler task X (the
 * handler also gets the caller's address as remoteAddress and the signed-in user's password as
 * password, for the calls it makes back to the agent); GET of
 * files published through FileService under /ibm/saf/fileSrv/. A request from this machine under the
 * default credentials' user id (AuthenticationHandler) needs no password. Replies: 200 with the handler's
 * text; 401 "AGF01506 ..." for a refused sign-in; 404 "AGF01006 ..." for an unknown task; 500 with
 * the error text when the handler fails.
 */
public class TaskAgent
{
	private static final String CLAS = TaskAgent.class.getCanonicalName();

	/** prefix of the system properties that override settings */
	private static final String PROPERTY_PREFIX = "taskagent.";

	private static volatile TaskAgent current = null;

	private final Properties settings;
	private final Map<String, TaskHandler> handlers = new LinkedHashMap<String, TaskHandler>();
	private final Map<String, String> users = new HashMap<String, String>();
	private final List<IAuthenticationModule> authModules = new ArrayList<IAuthenticationModule>();
	private final Map<String, Object> components = new LinkedHashMap<String, Object>();
	private final Map<String, Integer> componentStates = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
	private HttpsServer https;
	private HttpServer http;
	private ExecutorService executor;
	private File keystore;
	private String keystorePass;
	private int port;
	private volatile Thread restart;
	private final CountDownLatch stopped = new CountDownLatch(1);

	/**
	 * Starts the agent with the settings file named by the first argument.
	 */
	public static void main(String[] args) throws Exception
	{
		Properties p = new Properties();
		String file = args.length > 0 ? args[0] : System.getProperty(PROPERTY_PREFIX + "config");
		if (file != null)
		{
			InputStream in = new FileInputStream(file);
			try
			{
				p.load(in);
			}
			finally
			{
				in.close();
			}
		}
		final TaskAgent agent = start(p);
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				agent.stop();
			}
		});
		System.out.println("Task agent listening on https://" + agent.getSetting("NetworkInterface", "127.0.0.1") + ":" + agent.getPort());
		agent.stopped.await();
	}

	/**
	 * Starts an agent.
	 * 
	 * @param settings the settings (system properties taskagent.Key override them)
	 * @return the running agent
	 */
	public static synchronized TaskAgent start(Properties settings) throws Exception
	{
		TaskAgent agent = new TaskAgent(settings);
		agent.startServers();
		current = agent;
		agent.startComponents();
		return agent;
	}

	/**
	 * @return the agent started last in this JVM, or null
	 */
	public static TaskAgent current()
	{
		return current;
	}

	private TaskAgent(Properties settings) throws Exception
	{
		this.settings = new Properties();
		this.settings.putAll(settings);
		for (String key : System.getProperties().stringPropertyNames())
		{
			if (key.startsWith(PROPERTY_PREFIX) && !key.equals(PROPERTY_PREFIX + "config"))
			{
				this.settings.setProperty(key.substring(PROPERTY_PREFIX.length()), System.getProperty(key));
			}
		}
		String home = getSetting("SafHome", null);
		if (home != null)
		{
			System.setProperty("com.ibm.saf.home", new File(home).getAbsolutePath());
		}
		if (System.getProperty("java.util.prefs.systemRoot") == null)
		{
			// keep the system preferences (IPD settings, log patterns, catalogs) in the home folder;
			// they are read from there only when its .systemPrefs folder exists
			File prefs = new File(getHome(), "prefs");
			new File(prefs, ".systemPrefs").mkdirs();
			System.setProperty("java.util.prefs.systemRoot", prefs.getPath());
		}
		String loggerClass = getSetting("ILogger", null);
		if (loggerClass != null)
		{
			LogFactory.setDefaultLogger((ILogger) Class.forName(loggerClass).getDeclaredConstructor().newInstance());
		}
		for (String pair : list(getSetting("AgentUsers", "")))
		{
			int colon = pair.indexOf(':');
			if (colon > 0)
			{
				users.put(pair.substring(0, colon), pair.substring(colon + 1));
			}
		}
		for (String name : list(getSetting("AuthModules", "")))
		{
			IAuthenticationModule module = (IAuthenticationModule) Class.forName(name).getDeclaredConstructor().newInstance();
			module.start();
			authModules.add(module);
		}
		Iterator<TaskHandler> it = ServiceLoader.load(TaskHandler.class).iterator();
		while (true)
		{
			try
			{
				if (!it.hasNext())
				{
					break;
				}
				register(it.next());
			}
			catch (ServiceConfigurationError e)
			{
				// a listed handler that cannot be loaded is left out
				LogFactory.getLogger().log(900, 0, CLAS, "TaskAgent", e.getMessage());
			}
		}
		keystore = new File(getSetting("keystore", new File(getHome(), "certificates_ext.jks").getPath()));
		keystorePass = getSetting("keystorepass", "changeit");
	}

	private static List<String> list(String s)
	{
		List<String> l = new ArrayList<String>();
		for (String part : s.split(","))
		{
			if (part.trim().length() > 0)
			{
				l.add(part.trim());
			}
		}
		return l;
	}

	/**
	 * @return the setting, or the default when it is not set
	 */
	public String getSetting(String key, String defaultValue)
	{
		String v = settings.getProperty(key);
		return v == null || v.trim().length() == 0 ? defaultValue : v.trim();
	}

	/**
	 * @return the agent's home folder
	 */
	public File getHome()
	{
		return new File(System.getProperty("com.ibm.saf.home", System.getProperty("user.dir")));
	}

	/**
	 * @return the version the agent reports
	 */
	public String getVersion()
	{
		return getSetting("AgentVersion", "1.0.0");
	}

	/**
	 * Adds a handler for the tasks it names (a later handler replaces an earlier one for a task).
	 */
	public void register(TaskHandler handler)
	{
		for (String task : handler.tasks())
		{
			handlers.put(task, handler);
		}
	}

	/**
	 * @return the HTTPS port the agent listens on
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * @return the key store file of the HTTPS listener
	 */
	public File getKeystore()
	{
		return keystore;
	}

	private void startServers() throws Exception
	{
		InetAddress bind = InetAddress.getByName(getSetting("NetworkInterface", "127.0.0.1"));
		executor = Executors.newCachedThreadPool(r ->
		{
			Thread t = new Thread(r, "taskagent.request");
			t.setDaemon(true);
			return t;
		});
		if (!keystore.isFile())
		{
			createKeystore();
		}
		https = HttpsServer.create(new InetSocketAddress(bind, Integer.parseInt(getSetting("AgentPort", "7044"))), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", new Dispatcher());
		https.setExecutor(executor);
		https.start();
		port = https.getAddress().getPort();
		int unsecure = Integer.parseInt(getSetting("AgentPortUnsecure", "-1"));
		if (unsecure >= 0)
		{
			http = HttpServer.create(new InetSocketAddress(bind, unsecure), 50);
			http.createContext("/", new Dispatcher());
			http.setExecutor(executor);
			http.start();
		}
	}

	private SSLContext sslContext() throws Exception
	{
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		InputStream in = new FileInputStream(keystore);
		try
		{
			ks.load(in, keystorePass.toCharArray());
		}
		finally
		{
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, keystorePass.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/**
	 * Makes a new key store with a new self-signed key (the JDK's keytool does the work).
	 */
	private void createKeystore() throws Exception
	{
		File parent = keystore.getAbsoluteFile().getParentFile();
		parent.mkdirs();
		File tmp = new File(parent, keystore.getName() + ".new");
		tmp.delete();
		String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
		ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-alias", "saf", "-keyalg", "RSA", "-keysize", "2048",
			"-validity", "3650", "-dname", "CN=" + getSetting("NetworkInterface", "127.0.0.1") + ", OU=SAF task agent",
			"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
			"-keystore", tmp.getPath(), "-storepass", keystorePass, "-keypass", keystorePass, "-noprompt");
		pb.redirectErrorStream(true);
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0 || !tmp.isFile())
		{
			throw new IOException("keytool failed: " + out);
		}
		Files.move(tmp.toPath(), keystore.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Replaces the key store with a new self-signed key and restarts the HTTPS listener's TLS with
	 * it; connections made afterwards see the new certificate.
	 */
	public synchronized void resetKeystore() throws Exception
	{
		awaitRestart();
		createKeystore();
		final SSLContext ctx = sslContext();
		final HttpsServer old = https;
		final InetSocketAddress address = old.getAddress();
		final HttpsServer next = HttpsServer.create();
		next.setHttpsConfigurator(new HttpsConfigurator(ctx));
		next.createContext("/", new Dispatcher());
		next.setExecutor(executor);
		https = next;
		// the listener is restarted once the running exchanges (this request's among them) end
		restart = new Thread("taskagent.restart")
		{
			public void run()
			{
				old.stop(2);
				for (int i = 0; i < 50; i++)
				{
					try
					{
						next.bind(address, 50);
						next.start();
						return;
					}
					catch (IOException e)
					{
						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e2)
						{
							return;
						}
					}
				}
				LogFactory.getLogger().log(1000, 0, CLAS, "resetKeystore", "Cannot listen again on " + address);
			}
		};
		restart.start();
	}

	private void awaitRestart()
	{
		Thread t = restart;
		if (t != null)
		{
			try
			{
				t.join(10000);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
	}

	private void startComponents()
	{
		for (String name : list(getSetting("StartupComponents", "")))
		{
			startComponent(name);
		}
	}

	/**
	 * Starts a component by class name (ConfigBaseAgent: startup(); DaemonBaseTask: run() in a
	 * thread) and records its state.
	 * 
	 * @return the state after the start
	 */
	public int startComponent(final String name)
	{
		componentStates.put(name, TimedTaskConstants.STATE_STARING);
		try
		{
			Object component = Class.forName(name).getDeclaredConstructor().newInstance();
			components.put(name, component);
			if (component instanceof ConfigBaseAgent)
			{
				boolean ok = ((ConfigBaseAgent) component).startup();
				componentStates.put(name, ok ? TimedTaskConstants.STATE_FINISHED_STARTUP : TimedTaskConstants.STATE_EXCEPTION);
			}
			else if (component instanceof DaemonBaseTask)
			{
				final DaemonBaseTask daemon = (DaemonBaseTask) component;
				Thread t = new Thread("taskagent.daemon." + name)
				{
					public void run()
					{
						componentStates.put(name, TimedTaskConstants.STATE_RUNNING);
						try
						{
							daemon.run();
							componentStates.put(name, TimedTaskConstants.STATE_STOPPED);
						}
						catch (Throwable e)
						{
							LogFactory.getLogger().exception(CLAS, "run", e);
							componentStates.put(name, TimedTaskConstants.STATE_EXCEPTION);
						}
					}
				};
				t.setDaemon(true);
				componentStates.put(name, TimedTaskConstants.STATE_STARTED);
				t.start();
			}
			else
			{
				throw new IllegalArgumentException(name + " is neither a ConfigBaseAgent nor a DaemonBaseTask");
			}
		}
		catch (Throwable e)
		{
			LogFactory.getLogger().exception(CLAS, "startComponent", e);
			componentStates.put(name, TimedTaskConstants.STATE_EXCEPTION);
		}
		return componentStates.get(name);
	}

	/**
	 * Stops a started component (ConfigBaseAgent: shutdown(); DaemonBaseTask: stop()).
	 * 
	 * @return the state after the stop, or -1 when no such component was started
	 */
	public int stopComponent(String name)
	{
		Object component = components.remove(name);
		if (component == null)
		{
			return -1;
		}
		componentStates.put(name, TimedTaskConstants.STATE_STOPPING);
		try
		{
			if (component instanceof ConfigBaseAgent)
			{
				boolean ok = ((ConfigBaseAgent) component).shutdown();
				componentStates.put(name, ok ? TimedTaskConstants.STATE_FINISHED_SHUTDOWN : TimedTaskConstants.STATE_EXCEPTION);
			}
			else
			{
				((DaemonBaseTask) component).stop();
				componentStates.put(name, TimedTaskConstants.STATE_STOPPED);
			}
		}
		catch (Throwable e)
		{
			LogFactory.getLogger().exception(CLAS, "stopComponent", e);
			componentStates.put(name, TimedTaskConstants.STATE_EXCEPTION);
		}
		return componentStates.get(name);
	}

	/**
	 * @param name a component's class name, or its simple name
	 * @return its TimedTaskConstants state, or -1 when no such component is known
	 */
	public int getComponentState(String name)
	{
		synchronized (componentStates)
		{
			for (Map.Entry<String, Integer> e : componentStates.entrySet())
			{
				String key = e.getKey();
				if (key.equals(name) || key.substring(key.lastIndexOf('.') + 1).equals(name))
				{
					return e.getValue();
				}
			}
		}
		return -1;
	}

	/**
	 * Stops the components and the listeners.
	 */
	public synchronized void stop()
	{
		awaitRestart();
		for (String name : new ArrayList<String>(components.keySet()))
		{
			stopComponent(name);
		}
		for (IAuthenticationModule m : authModules)
		{
			m.stop();
		}
		if (https != null)
		{
			https.stop(0);
		}
		if (http != null)
		{
			http.stop(0);
		}
		if (executor != null)
		{
			executor.shutdownNow();
		}
		if (current == this)
		{
			current = null;
		}
		stopped.countDown();
	}

	/**
	 * Checks a user's password: through the authentication modules, else against AgentUsers.
	 * 
	 * @return an IAuthenticationModule.AUTH_* code
	 */
	public int verifyUser(String user, String password)
	{
		AgentCredential cred = new AgentCredential();
		cred.setUserID(user);
		cred.setPassword(password);
		for (IAuthenticationModule m : authModules)
		{
			int rc;
			try
			{
				rc = m.verifyUser(cred);
			}
			catch (RuntimeException e)
			{
				LogFactory.getLogger().exception(CLAS, "verifyUser", e);
				rc = IAuthenticationModule.AUTH_GENERAL_ERR;
			}
			if (rc != IAuthenticationModule.AUTH_USER_UNKNOWN)
			{
				return rc;
			}
		}
		String expected = users.get(user);
		if (expected == null)
		{
			return IAuthenticationModule.AUTH_USER_UNKNOWN;
		}
		return expected.equals(password) ? IAuthenticationModule.AUTH_SUCCESS : IAuthenticationModule.AUTH_CRED_INSUFFICIENT;
	}

	/**
	 * Decodes application/x-www-form-urlencoded text (a text that decodes to a JSON object is
	 * given as comIbmSafRequestData).
	 */
	static void decodeForm(String body, Map<String, String> data) throws IOException
	{
		if (body == null || body.length() == 0)
		{
			return;
		}
		String whole = URLDecoder.decode(body, "UTF-8");
		if (whole.startsWith("{") && body.indexOf('=') < 0)
		{
			data.put("comIbmSafRequestData", whole);
			return;
		}
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				data.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			else if (pair.length() > 0)
			{
				data.put(URLDecoder.decode(pair, "UTF-8"), "");
			}
		}
	}

	/**
	 * @return the handler task a request path and query select: the cmd of /saf/xml/ requests,
	 *         else the longest registered path the request path starts with
	 */
	String findTask(String path, Map<String, String> query)
	{
		if (path.startsWith("/saf/xml") && query.get("cmd") != null)
		{
			return handlers.containsKey(query.get("cmd")) ? query.get("cmd") : null;
		}
		String best = null;
		String slashed = path.endsWith("/") ? path : path + "/";
		for (String task : handlers.keySet())
		{
			if (!task.startsWith("/"))
			{
				continue;
			}
			String t = task.endsWith("/") ? task : task + "/";
			if ((slashed.startsWith(t)) && (best == null || t.length() > best.length()))
			{
				best = task;
			}
		}
		return best;
	}

	private class Dispatcher implements HttpHandler
	{
		public void handle(HttpExchange ex) throws IOException
		{
			try
			{
				dispatch(ex);
			}
			catch (Throwable e)
			{
				LogFactory.getLogger().exception(CLAS, "handle", e);
				try
				{
					reply(ex, 500, String.valueOf(e.getMessage() != null ? e.getMessage() : e.toString()));
				}
				catch (IOException e2)
				{
					// the connection is gone
				}
			}
			finally
			{
				ex.close();
			}
		}

		private void dispatch(HttpExchange ex) throws Exception
		{
			String[] credentials = authenticate(ex);
			String user = credentials == null ? null : credentials[0];
			if (user == null)
			{
				InputStream in = ex.getRequestBody();
				in.readAllBytes();
				reply(ex, 401, "AGF01506 Incorrect user name or password");
				return;
			}
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = new LinkedHashMap<String, String>();
			decodeForm(ex.getRequestURI().getRawQuery(), query);

			if ("GET".equalsIgnoreCase(ex.getRequestMethod()) && path.startsWith(FileService.URI_ROOT + "/"))
			{
				File f = FileService.getInstance().getPublishedFile(path);
				if (f == null)
				{
					reply(ex, 404, "AGF01006 No file at " + path);
					return;
				}
				ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
				ex.sendResponseHeaders(200, f.length());
				OutputStream out = ex.getResponseBody();
				Files.copy(f.toPath(), out);
				out.close();
				return;
			}

			Map<String, String> data = new LinkedHashMap<String, String>();
			byte[] body = ex.getRequestBody().readAllBytes();
			String fileLength = ex.getRequestHeaders().getFirst("file-content-length");
			int formLength = body.length;
			if (fileLength != null)
			{
				// a file streamed after the form fields
				int n = Integer.parseInt(fileLength.trim());
				formLength = Math.max(0, body.length - n);
				File tmp = File.createTempFile("taskagent", ".upload");
				tmp.deleteOnExit();
				OutputStream out = new FileOutputStream(tmp);
				try
				{
					out.write(body, formLength, body.length - formLength);
				}
				finally
				{
					out.close();
				}
				data.put("file-content", tmp.getPath());
			}
			decodeForm(new String(body, 0, formLength, StandardCharsets.ISO_8859_1), data);
			for (Map.Entry<String, String> e : query.entrySet())
			{
				if (!data.containsKey(e.getKey()))
				{
					data.put(e.getKey(), e.getValue());
				}
			}
			data.put("remoteAddress", ex.getRemoteAddress().getAddress().getHostAddress());
			data.put("password", credentials[1]);

			String task = findTask(path, query);
			if (task == null)
			{
				reply(ex, 404, "AGF01006 No task answers " + ex.getRequestURI());
				return;
			}
			String result;
			try
			{
				result = handlers.get(task).handle(task, data, user);
			}
			catch (Exception e)
			{
				LogFactory.getLogger().exception(CLAS, "dispatch", e);
				reply(ex, 500, e.getMessage() != null ? e.getMessage() : e.toString());
				return;
			}
			reply(ex, 200, result == null ? "" : result);
		}

		/**
		 * @return the user id and password of an accepted sign-in, else null
		 */
		private String[] authenticate(HttpExchange ex)
		{
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6))
			{
				return null;
			}
			String decoded;
			try
			{
				decoded = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			}
			catch (IllegalArgumentException e)
			{
				return null;
			}
			int colon = decoded.indexOf(':');
			if (colon < 0)
			{
				return null;
			}
			String user = decoded.substring(0, colon);
			String password = decoded.substring(colon + 1);
			// the system's own requests from this machine sign in under the default credentials without a password
			boolean system = password.isEmpty() && ex.getRemoteAddress().getAddress().isLoopbackAddress()
				&& user.equals(taskagent.security.AuthenticationHandler.defaultUserId());
			return system || verifyUser(user, password) == IAuthenticationModule.AUTH_SUCCESS ? new String[] { user, password } : null;
		}
	}

	/**
	 * Sends a reply: the headers first, then the body, so that clients reading the header lines
	 * through a buffer find the body as its own read.
	 */
	static void reply(HttpExchange ex, int code, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		String t = text.trim();
		ex.getResponseHeaders().set("Content-Type", t.startsWith("{") || t.startsWith("[") ? "application/json; charset=UTF-8"
			: t.startsWith("<") ? "application/xml; charset=UTF-8" : "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0)
		{
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}
}
