// Stand-in for the appliance's framework locking service (the server side of
// /ibm/bbp/framework/locking/), which the tree lacks. It keeps the locks in memory for the life of
// the agent.
package taskagent.framework;

import com.ibm.bbp.framework.common.BbpLock;
import com.ibm.bbp.framework.common.BbpLockConstants;
import com.ibm.bbp.framework.common.BbpLockRequest;
import com.ibm.bbp.framework.common.BbpLockResponse;
import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.os.OSUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import taskagent.TaskHandler;

/**
 * Answers the actions of LockTask, request {comIbmBbpFrameworkLockRequest: BbpLockRequest},
 * reply payload {comIbmBbpFrameworkLockResponse: BbpLockResponse}:
 * <ul>
 * <li>acquire: takes every named lock under one new cookie, or none. A lock held by another
 * cookie and not yet expired is a conflict; the request then waits up to its waitTimeout (ms) for
 * the conflicts to go, and otherwise fails with BBP45414 and the conflicting locks.</li>
 * <li>acquireforce: takes the named locks whoever holds them; the displaced locks come back.</li>
 * <li>release: releases the locks of the request's cookie; BBP45415 when it holds none.</li>
 * <li>releaseforce (administrators only, else BBP45416): releases the named locks whoever holds
 * them and returns each named lock as it was (a lock that was not held has an empty user ID).</li>
 * <li>list: all locks, with their current age.</li>
 * <li>verify: succeeds when the cookie holds every named lock; the others come back, BBP45415.</li>
 * </ul>
 * Administrators are the users named in the system property taskagent.lock.admins (comma
 * separated); when it is not set, the platform's default BBP administrator.
 */
public class LockHandler implements TaskHandler
{
	private static final String ADMINS_PROPERTY = "taskagent.lock.admins";

	private static final String RESOURCE = "/ibm/bbp/framework/locking/";

	/** lock name -> lock held (each agent has its own handler); guarded by locks */
	private final Map<String, BbpLock> locks = new LinkedHashMap<String, BbpLock>();

	public String[] tasks()
	{
		return new String[] { RESOURCE };
	}

	public String handle(String task, Map<String, String> data, String user) throws Exception
	{
		String action = data.get("action");
		Locale locale = locale(data);
		BbpLockRequest request = request(data);
		BbpLockResponse response = new BbpLockResponse();
		BBPMessage status;
		synchronized (locks)
		{
			if (BbpLockConstants.ACTION_ACQUIRE.equals(action))
			{
				status = acquire(request, user, address(data), response);
			}
			else if (BbpLockConstants.ACTION_ACQUIRE_FORCE.equals(action))
			{
				status = acquireForce(request, user, address(data), response);
			}
			else if (BbpLockConstants.ACTION_RELEASE.equals(action))
			{
				status = release(request, response);
			}
			else if (BbpLockConstants.ACTION_RELEASE_FORCE.equals(action))
			{
				status = isAdmin(user) ? releaseForce(request, response) : new BBPMessage(BbpLockConstants.MSG_NOT_ADMIN_ID, null);
			}
			else if (BbpLockConstants.ACTION_LIST.equals(action))
			{
				response.setLocks(copies(new ArrayList<BbpLock>(locks.values())));
				response.setSuccessful(true);
				status = new BBPMessage(BBPMessage.BBP_SUCCESS_ID, null);
			}
			else if (BbpLockConstants.ACTION_VERIFY.equals(action))
			{
				status = verify(request, response);
			}
			else
			{
				status = new BBPMessage("BBP45413", null);
			}
		}
		BbpTaskResponse resp = new BbpTaskResponse("framework/locking", "1.0", locale);
		resp.setMainStatus(status);
		JSONObject payload = new JSONObject();
		payload.put(BbpLockConstants.ID_LOCK_RESPONSE, response.toJSONObject());
		resp.setPayload(payload);
		return new JSONArray().put(resp.toJSON()).toString();
	}

	private BBPMessage acquire(BbpLockRequest request, String user, String address, BbpLockResponse response) throws InterruptedException
	{
		String[] names = names(request);
		long giveUp = System.currentTimeMillis() + Math.max(0, request.getWaitTime());
		List<BbpLock> conflicts = conflicts(names, null);
		// Waits (releasing the table) while the conflicts last and the wait time has not run out.
		while (!conflicts.isEmpty() && System.currentTimeMillis() < giveUp)
		{
			locks.wait(Math.max(1, Math.min(250, giveUp - System.currentTimeMillis())));
			conflicts = conflicts(names, null);
		}
		if (!conflicts.isEmpty())
		{
			response.setSuccessful(false);
			response.setLocks(copies(conflicts));
			BbpLock first = conflicts.get(0);
			return new BBPMessage(BbpLockConstants.MSG_LOCK_BUSY_ID, null, new Object[] { first.getName(), first.getUserId() });
		}
		return take(names, request.getTimeout(), user, address, response, new ArrayList<BbpLock>());
	}

	private BBPMessage acquireForce(BbpLockRequest request, String user, String address, BbpLockResponse response)
	{
		String[] names = names(request);
		return take(names, request.getTimeout(), user, address, response, conflicts(names, null));
	}

	/** Gives every name a lock under one new cookie; the displaced locks are the response's locks. */
	private BBPMessage take(String[] names, long timeout, String user, String address, BbpLockResponse response, List<BbpLock> displaced)
	{
		String cookie = UUID.randomUUID().toString();
		long now = System.currentTimeMillis();
		for (String name : names)
		{
			BbpLock lock = new BbpLock(name, cookie);
			lock.setUserId(user);
			lock.setIpAddress(address);
			lock.setLockTimes(now, timeout);
			locks.put(name, lock);
		}
		response.setSuccessful(true);
		response.setCookie(cookie);
		response.setLocks(displaced.isEmpty() ? null : copies(displaced));
		return new BBPMessage(BBPMessage.BBP_SUCCESS_ID, null);
	}

	private BBPMessage release(BbpLockRequest request, BbpLockResponse response)
	{
		boolean any = false;
		for (BbpLock lock : new ArrayList<BbpLock>(locks.values()))
		{
			if (lock.matchesCookie(request.getCookie()))
			{
				locks.remove(lock.getName());
				any = true;
			}
		}
		locks.notifyAll();
		response.setSuccessful(any);
		if (!any)
		{
			return new BBPMessage(BbpLockConstants.MSG_LOCK_NOT_HELD_ID, null, joined(names(request)));
		}
		return new BBPMessage(BBPMessage.BBP_SUCCESS_ID, null);
	}

	private BBPMessage releaseForce(BbpLockRequest request, BbpLockResponse response)
	{
		List<BbpLock> released = new ArrayList<BbpLock>();
		long now = System.currentTimeMillis();
		for (String name : names(request))
		{
			BbpLock lock = locks.remove(name);
			if (lock == null)
			{
				lock = new BbpLock(name, null);
				lock.setUserId("");
				lock.setIpAddress("");
			}
			released.add(lock.clone(now));
		}
		locks.notifyAll();
		response.setSuccessful(true);
		response.setLocks(released.isEmpty() ? null : released.toArray(new BbpLock[released.size()]));
		return new BBPMessage(BBPMessage.BBP_SUCCESS_ID, null);
	}

	private BBPMessage verify(BbpLockRequest request, BbpLockResponse response)
	{
		String[] names = names(request);
		List<BbpLock> conflicts = new ArrayList<BbpLock>();
		List<String> notHeld = new ArrayList<String>();
		long now = System.currentTimeMillis();
		for (String name : names)
		{
			BbpLock lock = locks.get(name);
			if (lock == null || !lock.matchesCookie(request.getCookie()) || now > lock.getExpirationTimeMs())
			{
				notHeld.add(name);
				if (lock != null)
				{
					conflicts.add(lock);
				}
			}
		}
		response.setSuccessful(notHeld.isEmpty());
		response.setLocks(conflicts.isEmpty() ? null : copies(conflicts));
		if (!notHeld.isEmpty())
		{
			return new BBPMessage(BbpLockConstants.MSG_LOCK_NOT_HELD_ID, null, joined(notHeld.toArray(new String[notHeld.size()])));
		}
		return new BBPMessage(BBPMessage.BBP_SUCCESS_ID, null);
	}

	/** The live locks on names held under another cookie than the given one. */
	private List<BbpLock> conflicts(String[] names, String cookie)
	{
		List<BbpLock> result = new ArrayList<BbpLock>();
		long now = System.currentTimeMillis();
		for (String name : names)
		{
			BbpLock lock = locks.get(name);
			if (lock != null && now <= lock.getExpirationTimeMs() && !lock.matchesCookie(cookie))
			{
				result.add(lock);
			}
		}
		return result;
	}

	private static BbpLock[] copies(List<BbpLock> locks)
	{
		long now = System.currentTimeMillis();
		BbpLock[] result = new BbpLock[locks.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = locks.get(i).clone(now);
		}
		return result;
	}

	private static String[] names(BbpLockRequest request)
	{
		return request.getNames() == null ? new String[0] : request.getNames();
	}

	private static String joined(String[] names)
	{
		return names.length == 0 ? "null" : String.join(", ", Arrays.asList(names));
	}

	private static boolean isAdmin(String user)
	{
		String admins = System.getProperty(ADMINS_PROPERTY);
		if (admins == null)
		{
			return OSUtils.getDefaultBBPAdminID() != null && OSUtils.getDefaultBBPAdminID().equals(user);
		}
		for (String admin : admins.split(","))
		{
			if (admin.trim().equals(user))
			{
				return true;
			}
		}
		return false;
	}

	/** The request's lock request; an empty one when the request carries none. */
	private static BbpLockRequest request(Map<String, String> data) throws Exception
	{
		String text = data.get("comIbmSafRequestData");
		JSONObject reqData = (text == null) ? null : new JSONObject(text).optJSONObject("comIbmBbpTaskRequestData");
		JSONObject lockData = (reqData == null) ? null : reqData.optJSONObject(BbpLockConstants.ID_LOCK_REQUEST);
		return (lockData == null) ? new BbpLockRequest() : new BbpLockRequest(lockData);
	}

	private static String address(Map<String, String> data)
	{
		String address = data.get("remoteAddress");
		return (address == null) ? "" : address;
	}

	private static Locale locale(Map<String, String> data)
	{
		String l = data.get("locale");
		return (l == null || l.length() == 0) ? Locale.getDefault() : Locale.forLanguageTag(l.replace('_', '-'));
	}
}
