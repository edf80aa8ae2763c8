// Stand-in for the Eclipse TPTP (Hyades) logging core Guid class (archived; not served by any registry).
package org.eclipse.hyades.logging.core;

import java.util.Locale;
import java.util.UUID;

/**
 * Globally unique identifiers.
 */
public class Guid
{
	/** A new random identifier: 32 upper-case hex digits, starting with a letter (usable as an XML id). */
	public static String generate()
	{
		String hex = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH); //$NON-NLS-1$ //$NON-NLS-2$
		return "G" + hex.substring(1); //$NON-NLS-1$
	}
}
