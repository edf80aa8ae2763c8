// Stand-in for the forms editor framework's printer hints (not available from any registry).
package com.ibm.eec.fef.core.dom;

import java.util.Vector;

/**
 * Hints a model gives the writer for the children of its element: the order of the child
 * elements and how many blank lines go between them. AbstractModel stores the hinter on its node
 * and DOMHandler.writeDOM follows it.
 */
public class PrinterHinter
{
	/** Names of child elements in the order they are written; unnamed ones follow in document order. */
	public Vector<String> elementOrder = null;

	/** Blank lines written between two child elements. */
	public int additionalLinesBetweenElements = 0;

	/** Key under which the hinter is kept as user data of a DOM node. */
	public static final String USER_DATA_KEY = "fef.printerHinter"; //$NON-NLS-1$
}
