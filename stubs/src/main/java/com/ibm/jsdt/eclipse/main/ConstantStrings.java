// Stand-in for a class of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main;

/**
 * Shared constants: the toolkit's locales with their language names, character classes, and
 * the resolver strings that tell the deployed application where a bus value comes from.
 * A resolver string has the form ${bbp.&lt;kind&gt;:&lt;part&gt;[:&lt;part&gt;...]}.
 */
public class ConstantStrings
{
	/** Middleware whose static values a resolver can name. */
	public enum BBPType
	{
		WAS, DB2, DB, DOMINO, LDAP, APACHE
	}

	/**
	 * Locales a translation can be made for; LANGUAGES[i] is the language string of LOCALES[i]
	 * that names its translation files (solution_&lt;language&gt;.xml beside solution.sxml, like the
	 * default language's solution_en.xml).
	 */
	public static final String[] LOCALES = {"en", "de", "es", "fr", "it", "ja", "ko", "pt_BR", "zh", "zh_TW", "cs", "hu", "pl", "ru"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$ //$NON-NLS-14$

	public static final String[] LANGUAGES = LOCALES;

	public static final String NUMERIC = "0123456789"; //$NON-NLS-1$
	public static final String ALPHANUMERIC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" + NUMERIC; //$NON-NLS-1$
	/** Letters, digits and the underscore. */
	public static final String ALPHANUMERIC_ = ALPHANUMERIC + "_"; //$NON-NLS-1$

	/** Resolves to the host name of the server the application is deployed on. */
	public static final String BBP_SERVER_RESOLVER = resolver("server", "hostname"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * name with every character that is not a letter, digit or underscore replaced by '_'.
	 */
	public static String createAlphanumericString(String name)
	{
		StringBuilder s = new StringBuilder();
		for (char c : name.toCharArray())
		{
			s.append(ALPHANUMERIC_.indexOf(c) >= 0 ? c : '_');
		}
		return s.toString();
	}

	private static String resolver(String kind, String... parts)
	{
		StringBuilder s = new StringBuilder("${bbp.").append(kind); //$NON-NLS-1$
		for (String part : parts)
		{
			if (part != null)
			{
				s.append(':').append(part);
			}
		}
		return s.append('}').toString();
	}

	/** A value the application with applicationUuid publishes under key. */
	public static String createApplicationResolverString(String applicationUuid, String key)
	{
		return resolver("application", applicationUuid, key); //$NON-NLS-1$
	}

	/** A fixed value of the middleware type (for web servers: of the "internal"/"external" one). */
	public static String createStaticResolverString(BBPType type, String staticId, String key)
	{
		return resolver("static", type.name().toLowerCase(), staticId, key); //$NON-NLS-1$
	}

	/** A field of the user the user-management action runs for. */
	public static String createUserManagementResolverString(String key)
	{
		return resolver("user", key); //$NON-NLS-1$
	}

	/** An application-defined user-management variable. */
	public static String createUserManagementVariableResolverString(String variableId)
	{
		return resolver("userVariable", variableId); //$NON-NLS-1$
	}

	/** A value of the network change a network action runs for. */
	public static String createNetworkActionResolverString(String key)
	{
		return resolver("network", key); //$NON-NLS-1$
	}
}
