package com.ibm.bbp.coreutil.server.ibmi;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ConnectionPoolException;

import java.util.ArrayList;

/**
 * A pool of connections to the local IBM i system under the identity of the current job
 * (*CURRENT), shared by the server components. A connection taken with getAS400 is given back
 * with returnAS400 and handed out again to the next caller, so its host servers stay connected.
 */
public class SafAS400ConnectionPool
{
	private static final ArrayList<AS400> _free = new ArrayList<AS400>();

	/**
	 * @return a free pooled connection, or a new one when none is free
	 * @throws ConnectionPoolException when no connection can be had
	 */
	public static AS400 getAS400() throws ConnectionPoolException
	{
		synchronized (_free)
		{
			if (!_free.isEmpty())
			{
				return _free.remove(_free.size() - 1);
			}
		}
		return new AS400("localhost", "*CURRENT");
	}

	/**
	 * Gives a connection taken with getAS400 back to the pool.
	 *
	 * @param as400 the connection
	 */
	public static void returnAS400(AS400 as400)
	{
		synchronized (_free)
		{
			_free.add(as400);
		}
	}
}
