// Stand-in for the core tasks of the appliance's task agent (alive check, user check, CPU
// average, runtime publish and the startup manager), which the tree lacks.
package taskagent;

import com.ibm.saf.server.TimedTaskConstants;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;

/**
 * Answers:
 * <ul>
 * <li>com.ibm.saf.AliveAgent: {message "It's Alive!", OS, version, agentHashId}</li>
 * <li>com.ibm.saf.VerifyUserAgent: {message "The process was successful", OS} (the agent has
 * checked the user's password before the task runs)</li>
 * <li>com.ibm.saf.GetCpuAverageAgent: {message, CPUAverage}: percent of CPU time busy over a
 * half-second sample (/proc/stat; elsewhere the JVM's view of the system load)</li>
 * <li>/ibm/saf/runtime/ action publish: {version, OS, alive}</li>
 * <li>/ibm/saf/startupMgr/: with comIbmSafStartupMgrQuery {task} (action status) the state of a
 * start-up component; with comIbmSafStartupMgrCmd {task} and action start or stop, starts or stops
 * it; action resetkeystore makes a new key store for the HTTPS listener and restarts its TLS:
 * {comIbmSafStartupMgrResult: {state} or {restart, keystore}}</li>
 * </ul>
 */
public class SafCoreHandler implements TaskHandler
{
	static final String SUCCESS = "The process was successful";

	public String[] tasks()
	{
		return new String[] {"com.ibm.saf.AliveAgent", "com.ibm.saf.VerifyUserAgent", "com.ibm.saf.GetCpuAverageAgent", "/ibm/saf/runtime/", "/ibm/saf/startupMgr/"};
	}

	public String handle(String task, Map<String, String> data, String user) throws Exception
	{
		TaskAgent agent = TaskAgent.current();
		JSONObject reply = new JSONObject();
		String os = System.getProperty("os.name");
		if (task.equals("com.ibm.saf.AliveAgent"))
		{
			reply.put("message", "It's Alive!");
			reply.put("OS", os);
			reply.put("version", agent.getVersion());
			reply.put("agentHashId", agentHashId(agent));
		}
		else if (task.equals("com.ibm.saf.VerifyUserAgent"))
		{
			reply.put("message", SUCCESS);
			reply.put("OS", os);
		}
		else if (task.equals("com.ibm.saf.GetCpuAverageAgent"))
		{
			reply.put("message", SUCCESS);
			reply.put("CPUAverage", cpuAverage());
		}
		else if (task.equals("/ibm/saf/runtime/"))
		{
			if (!"publish".equals(data.get("action")))
			{
				throw new IllegalArgumentException("Unknown runtime action " + data.get("action"));
			}
			reply.put("version", agent.getVersion());
			reply.put("OS", os);
			reply.put("alive", true);
		}
		else
		{
			reply.put("comIbmSafStartupMgrResult", startupManager(agent, data));
		}
		return reply.toString();
	}

	private static JSONObject startupManager(TaskAgent agent, Map<String, String> data) throws Exception
	{
		String action = data.get("action");
		JSONObject result = new JSONObject();
		if ("resetkeystore".equals(action))
		{
			agent.resetKeystore();
			result.put("restart", true);
			result.put("keystore", agent.getKeystore().getPath());
			return result;
		}
		String request = data.get("comIbmSafRequestData");
		JSONObject json = request == null ? new JSONObject() : new JSONObject(request);
		JSONObject key = "status".equals(action) ? json.optJSONObject("comIbmSafStartupMgrQuery") : json.optJSONObject("comIbmSafStartupMgrCmd");
		if (key == null || key.optString("task", null) == null)
		{
			throw new IllegalArgumentException("No task named for action " + action);
		}
		String name = key.getString("task");
		int state;
		if ("status".equals(action))
		{
			state = agent.getComponentState(name);
		}
		else if ("start".equals(action))
		{
			state = agent.startComponent(name);
		}
		else if ("stop".equals(action))
		{
			state = agent.stopComponent(name);
		}
		else
		{
			throw new IllegalArgumentException("Unknown startup manager action " + action);
		}
		if (state < 0)
		{
			throw new IllegalArgumentException("No start-up component " + name);
		}
		result.put(TimedTaskConstants.TASK_KEY, name);
		result.put(TimedTaskConstants.STATE_KEY, state);
		return result;
	}

	private static String agentHashId(TaskAgent agent) throws Exception
	{
		String id = java.net.InetAddress.getLocalHost().getHostName() + ":" + agent.getHome().getAbsolutePath() + ":" + agent.getPort();
		byte[] d = MessageDigest.getInstance("SHA-256").digest(id.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++)
		{
			sb.append(String.format("%02x", d[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * @return percent of CPU time busy over half a second
	 */
	static int cpuAverage() throws Exception
	{
		File stat = new File("/proc/stat");
		if (stat.canRead())
		{
			long[] a = cpuTimes(stat);
			Thread.sleep(500);
			long[] b = cpuTimes(stat);
			long total = b[0] - a[0];
			long idle = b[1] - a[1];
			return total <= 0 ? 0 : (int) Math.round(100.0 * (total - idle) / total);
		}
		java.lang.management.OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		double load = os.getSystemLoadAverage();
		return load < 0 ? 0 : (int) Math.min(100, Math.round(100.0 * load / os.getAvailableProcessors()));
	}

	private static long[] cpuTimes(File stat) throws Exception
	{
		String line = Files.readAllLines(stat.toPath()).get(0);
		String[] f = line.trim().split("\\s+");
		long total = 0;
		for (int i = 1; i < f.length; i++)
		{
			total += Long.parseLong(f[i]);
		}
		long idle = Long.parseLong(f[4]) + (f.length > 5 ? Long.parseLong(f[5]) : 0);
		return new long[] {total, idle};
	}
}
