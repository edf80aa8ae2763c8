// Stand-in for the org.json variant the tree was written against (no registry serves it):
// written from the tree's calls. Every JSON value is an IJSONType.
package org.json;

/**
 * A JSON value. Type codes: 0 null, 1 object, 2 array, 3 string, 4 number, 5 boolean.
 */
public interface IJSONType
{
	/** @return the type code of this value */
	int getJSONType();
}
