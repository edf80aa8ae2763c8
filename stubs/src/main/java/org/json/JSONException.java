// Stand-in for the org.json variant the tree was written against (no registry serves it).
package org.json;

/**
 * Thrown on a syntax error, a missing key or a value of the wrong kind.
 */
public class JSONException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public JSONException(String message)
	{
		super(message);
	}

	public JSONException(Throwable cause)
	{
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public JSONException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
