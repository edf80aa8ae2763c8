package com.ibm.bbp.util.resources;

import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.FileLocator;

public class BBPCommonResources {

	/**
	 * Common resources bundle (for messages) used throughout the BBP project.
	 */
	public static final String BBP_COMMON_MESSAGES = "BBPCommonResourceBundle";

	/**
	 * Generic message displayed as a message id is not found for a resource bundle.
	 * The "{0}" will take the message id passed to the getMessage method.
	 */
	public static final String NOT_FOUND_MESSAGE = "** Message {0} not found **{1}";

	private static final String ARGS_STRING = " args:";

	/**
	 * Treats a file as a locale variant when its name ends in one or two two-letter codes plus
	 * optional further parts. For example, Msgs_fr.properties and Msgs_en_US.properties match,
	 * while Msgs.properties and My_Messages.properties do not.
	 */
	private static final Pattern localizedPattern = Pattern.compile("(_([A-Za-z]{2})){1,2}(_([A-Za-z]+))*\\.properties$");

	private static final String BBP_BASE_MESSAGE_RESOURCES = "com/ibm/bbp/messages/";

	private static BBPCommonResourceBundleInternal commonBundle = new BBPCommonResourceBundleInternal();

	private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.util");

	private static final String CLAS = BBPCommonResources.class.getCanonicalName();
	static {
		try {
			// A failure here is only logged, so class loading still succeeds with whatever bundles
			// were registered before the error.
			BBPCommonResources.loadMessages(BBP_BASE_MESSAGE_RESOURCES);
		} catch (Exception e) {
			BBPCommonResources.logger.logp(Level.FINE, CLAS, "static<init>",
					"caught exception adding resources to common bundle", e);
		}
		if (BBPCommonResources.logger.isTraceEnabled(Level.FINEST)) {
			BBPCommonResources.logger.logp(Level.FINEST, CLAS, "static<init>",
				new StringBuilder("registered messages: ")
					.append(BBPCommonResources.commonBundle.getBundleInfo())
					.toString());
		}
	}

	private BBPCommonResources() {
	}

	public static void loadMessages(String bundlePath)
		throws IOException
	{
		logger.traceFinest(new StringBuilder("load messages on classpath for bundle path: ").append(bundlePath).toString(), CLAS, "loadMessages");

		ClassLoader cl = commonBundle.getClass().getClassLoader();
		// Every classpath root holding the path is scanned, and one bad URL is logged and skipped
		// without stopping the rest.
		Enumeration<URL> resourceList = cl.getResources(bundlePath);
		if (!resourceList.hasMoreElements()) {
			logger.trace(new StringBuilder("no message resources found for path ").append(bundlePath).toString(), 
				CLAS, "loadMessages");
		}
		while (resourceList.hasMoreElements()) {
			URL element = resourceList.nextElement();
			try {
				loadMessagesURL(element, bundlePath);
			} catch (Exception e) {
				logger.trace(new StringBuilder("caught exception loading messages for url: ")
						.append(element)
						.toString(), CLAS, "loadMessages");
			}
		}

	}

	private static void loadMessagesURL(URL element, String bundlePath)
		throws Exception
	{
		logger.traceFinest(new StringBuilder("messages url: ").append(element).toString(), CLAS, "loadMessagesURL");
		String protocol = element.getProtocol();
		if (protocol != null) {
			if (protocol.equals("jar")) {
				// is a jar
				// the path of the jar file URL takes the form file:jarfile!/path/in/jar
				String resourcePath = element.getPath();
				if (resourcePath.indexOf('!') != -1) {
					// For jar:file:/a/b.jar!/com/ibm/bbp/messages/ the path is
					// file:/a/b.jar!/com/..., which is cut to file:/a/b.jar and then handled again
					// as a file URL.
					resourcePath = resourcePath.substring(0, resourcePath.indexOf('!'));
				}
				URL fileURL = new URL(resourcePath);
				if (fileURL != null) loadMessagesURL(fileURL, bundlePath);
				else {
					logger.trace(new StringBuilder("path url null for jar message resource: ")
						.append(resourcePath)
						.toString(), CLAS, "loadMessagesURL");
				}
			}
			else if (protocol.equals("file")) {
				// is a file
				// the path of a file URL contains the full path of the resource
				String resourcePath = element.getPath();
				// Turns URL-encoded spaces back into spaces so File and JarFile can open the path.
				resourcePath = resourcePath.replaceAll("%20", " ");
				if (resourcePath.endsWith(".jar")) {
					loadMessagesJar(resourcePath, bundlePath);
				}
				else {
					loadMessagesDir(resourcePath, bundlePath);		
				}
			}
			else if (protocol.equals("bundleresource")) {
				// is running as part of the OSGI platform, need to convert bundleresource to java protocol
				URL javaURL = FileLocator.resolve(element);
				// FileLocator.resolve turns the OSGi bundleresource URL into a jar or file URL,
				// which the recursive call then handles.
				loadMessagesURL(javaURL, bundlePath);
			}
			else {
				logger.trace(new StringBuilder("message resource url has unsupported protocol: ")
									.append(element)
									.toString(),
							CLAS, "loadMessagesURL");
			}
		}
		else {
			logger.trace(new StringBuilder("protocol null for message resource url: ")
							.append(element)
							.toString(),
						 CLAS, "loadMessagesURL");
		}
	}

	private static void loadMessagesJar(String jarPath, String bundlePath) {
		logger.traceFinest(new StringBuilder("load messages for jar path: ")
			.append(jarPath)
			.append(" bundle path: ")
			.append(bundlePath)
			.toString(), CLAS, "loadMessagesJar");

		try {
			JarFile jar = new JarFile(jarPath);
			try {
				Enumeration<JarEntry> entries = jar.entries();
				while (entries.hasMoreElements()) {
					JarEntry curElement = entries.nextElement();
					String entryName = curElement.getName();
					// Only file entries under the bundle path prefix are considered. Directory entries
					// and other packages are skipped.
					if (!curElement.isDirectory() && entryName.startsWith(bundlePath)) {
						attemptAddBundle(entryName);
					}
				}
			} finally {
				jar.close();
			}
		}
		catch (IOException ioe) {
			logger.logp(Level.FINE, CLAS, "loadMessagesJar", 
				new StringBuilder("caught exception creating JarFile for: ").append(jarPath).toString(),
				ioe);
		}
	}

	private static void loadMessagesDir(String baseResourceDir, String bundlePath) {
		// The trailing slash is dropped so that appending a separator and a name does not produce
		// a double separator.
		if (bundlePath.endsWith("/")) {
			bundlePath = bundlePath.substring(0, bundlePath.length()-1);
		}
		logger.traceFinest(new StringBuilder("load messages for dir: ")
			.append(baseResourceDir)
			.append(" bundle path: ")
			.append(bundlePath)
			.toString(), CLAS, "loadMessagesJar");
		
		// current path is actually a directory, list contents and recurse
		// if sub element is a directory...recurse
		// if sub element is a file, check for .properties extension
		File resourceDir = new File(baseResourceDir);
		if (!resourceDir.isDirectory()) {
			logger.trace(new StringBuilder("resource not a directory: ")
				.append(resourceDir)
				.toString(), CLAS, "loadMessagesDir");
		} 
		else {
			loadMessagesDir(resourceDir, bundlePath);
		}
	}

	private static void loadMessagesDir(File resourceDir, String bundlePath) {
		File[] fileList = resourceDir.listFiles();
		if (fileList == null) return;
		for (File f: fileList) {
			String entryName = f.getName();
			if (f.isDirectory()) {
				// The bundle path grows by one directory per level, for example
				// com/ibm/bbp/messages/sub, so it mirrors the package of each file.
				loadMessagesDir(f, new StringBuilder(bundlePath).append(File.separator).append(entryName).toString());
			}
			else {
				// try to load this one
				if (f.getName().endsWith(".jar")) {
					// A jar found inside the directory is scanned for entries under the current
					// bundle path.
					loadMessagesJar(f.getPath(), bundlePath);
				} else {
					attemptAddBundle(new StringBuilder(bundlePath).append(File.separator).append(entryName).toString());
				}
			}
		}
	}

	private static void attemptAddBundle(String entryName) {
		// Only base bundles are registered. Locale variants are skipped.
		if (entryName.endsWith(".properties")
			&& (entryName.indexOf('_') == -1
				|| !isLocalized(entryName))) {
			// Both separator styles become dots. For example, com/ibm/bbp/messages/Foo.properties
			// becomes com.ibm.bbp.messages.Foo.
			entryName = entryName.replaceAll("[/\\\\]", "."); // replace src separators with pkg separators
			entryName = entryName.replace(".properties", "");
			commonBundle.addBundle(entryName);
		}
	}

	private static boolean isLocalized(String fileName) {
		return BBPCommonResources.localizedPattern.matcher(fileName).find();
	}

	/**
	 * Adds a package qualified resource bundle name to the common bundle resources.
	 * @param bundleName
	 */
	public static void addBundle(String bundleName) {
		commonBundle.addBundle(bundleName);
	}
	public static void addBundle(String bundleName, ResourceBundle bundle) {
		commonBundle.addBundle(bundleName, bundle);
	}

	/**
	 * Retrieve a message with the given message ID.
	 * Same as {@link #getMessage(String, Object[])} with a parameter set of size 0.
	 * @param id
	 * @return the message associated with the given message ID in the default locale
	 */
	public static String getMessage(String id) {
		return getMessage(id, new Object[] {});
	}

	/**
	 * Retrieve a message with the given message ID.
	 * Same as {@link #getMessage(String, Object[])} with a parameter set containing the single Object.
	 * @param id
	 * @return the message associated with the given message ID in the default locale
	 */
	public static String getMessage(String id, Object arg) {
		return getMessage(id, new Object[] { arg } );
	}
	
	/**
	 * Retrieve a message with the given message ID.
	 * If the message has message replacement indicators they will be fulfilled using 
	 * {@link MessageFormat} and the given args.
	 * @param id the message ID as specified by a key in the bundle
	 * @param args the arguments for the message if the message has replacement indicators "{0}"
	 * @return The associated message if it is found and with message replacement indicators fulfilled.
	 *         The generic message ID not found message if the message ID is not found.
	 */
	public static String getMessage(String id, Object[] args) {
		String message = null;
		try {
			// A missing id is logged as a warning and yields the not-found text instead of an
			// exception.
			message = commonBundle.getString(id);
		} catch (MissingResourceException mre) {
			logger.warning(new StringBuilder("caught exception getting message (id: ")
							.append(id)
							.append(")")
							.toString(), CLAS, "getMessage", mre);
		}
		if (message != null) {
			// With no args the text is returned raw, so quotes and braces stay literal. With args,
			// the MessageFormat quoting rules apply. args must not be null.
			if (args.length == 0) return message;
			return MessageFormat.format(message, args);
		}
		return getNotFoundMessage(id, args);
	}

	public static String getMessage(String id, Locale locale) {
		return getMessage(id, locale, new Object[] {} );
	}
	public static String getMessage(String id, Locale locale, Object arg) {
		return getMessage(id, locale, new Object[] { arg } );
	}
	public static String getMessage(String id, Locale locale, Object[] args) {
		String message = commonBundle.getString(id, locale);
		if (message != null) {
			if (args.length == 0) return message;
			return MessageFormat.format(message, args);
		}
		return getNotFoundMessage(id, args);
	}

	/**
	 * Generic message to return when an ID is not found in any resource bundle.
	 * The ID and a list of passed of arguments will be included in the message.
	 * @param id
	 * @param args
	 * @return the formatted not found message
	 */
	private static String getNotFoundMessage(String id, Object[] args) {
		// For id X1 and args {"a", 5} this gives ** Message X1 not found ** args: 0=a 1=5. With no
		// args the suffix is empty.
		return MessageFormat.format(NOT_FOUND_MESSAGE, id, getArgsStringForNotFound(args));
	}

	private static String getArgsStringForNotFound(Object[] args) {
		if (args.length == 0) return "";
		String argsString = ARGS_STRING;
		for (int i = 0; i < args.length; i++) {
			argsString = new StringBuilder(argsString).append(" ")
				.append(i)
				.append("=")
				.append(args[i]).toString();
		}
		return argsString;
	}
}
