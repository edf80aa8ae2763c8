package com.ibm.bbp.net.common;

/**
 * Holds one object for a limited time. After the maximum age the cached object is dropped and
 * must be made again.
 * 
 * @param <T> type of the cached object
 */
public class NetCache<T>
{
	private final long maxAge;
	private T cachedObject = null;
	private long cachedAt = 0;

	/**
	 * @param maxAge how long (milliseconds) a cached object stays valid
	 */
	public NetCache(long maxAge)
	{
		this.maxAge = maxAge;
	}

	/**
	 * Caches the object from now on.
	 */
	public synchronized void cacheObject(T object)
	{
		cachedObject = object;
		cachedAt = System.currentTimeMillis();
	}

	/**
	 * @return the cached object, or null when none is cached or it is older than the maximum age
	 */
	public synchronized T getCachedObject()
	{
		if (cachedObject != null && System.currentTimeMillis() - cachedAt > maxAge)
		{
			cachedObject = null;
		}
		return cachedObject;
	}

	/**
	 * Drops the cached object.
	 */
	public synchronized void invalidateCache()
	{
		cachedObject = null;
	}
}
