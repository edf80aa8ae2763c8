// Stand-in for the remote Ant task of the appliance's task agent, which the tree lacks; the build
// is run by Apache Ant.
package taskagent;

import com.ibm.saf.server.util.ServerUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

import org.json.JSONObject;

/**
 * Answers com.ibm.saf.ant.BaseAntTask {antFileName (under docRoot/scripts/), target (the
 * project's default when missing) and the caller's properties}: runs the target with the other
 * request fields as Ant properties (plus osProperty, hostName, agentPort). Replies {message
 * "SUCCESS" or "FAILED", RETURN (the SAFEXECRETURN or CUSTOMRETURN property, else the outcome or
 * the error), OUTPUT (the build log), Properties (the properties the build set)}.
 */
public class SafAntHandler implements TaskHandler
{
	private static final Set<String> CONTROL_KEYS = new HashSet<String>(Arrays.asList("antFileName", "target", "encoding", "MYTHREAD", "cmd", "file-content"));

	public String[] tasks()
	{
		return new String[] {"com.ibm.saf.ant.BaseAntTask"};
	}

	public String handle(String task, Map<String, String> data, String user) throws Exception
	{
		JSONObject reply = new JSONObject();
		JSONObject props = new JSONObject();
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		String name = data.get("antFileName");
		File scripts = new File(ServerUtils.getDocRoot(), "scripts").getCanonicalFile();
		try
		{
			if (name == null || name.length() == 0)
			{
				throw new FileNotFoundException("No Ant file given");
			}
			File antFile = new File(scripts, name).getCanonicalFile();
			if (!antFile.toPath().startsWith(scripts.toPath()) || !antFile.isFile())
			{
				throw new FileNotFoundException(antFile.getPath());
			}
			Project project = new Project();
			PrintStream out = new PrintStream(log, true, "UTF-8");
			DefaultLogger logger = new DefaultLogger();
			logger.setOutputPrintStream(out);
			logger.setErrorPrintStream(out);
			logger.setMessageOutputLevel(Project.MSG_INFO);
			project.addBuildListener(logger);
			project.init();
			Set<String> before = new HashSet<String>(project.getProperties().keySet());
			for (Map.Entry<String, String> e : data.entrySet())
			{
				if (!CONTROL_KEYS.contains(e.getKey()))
				{
					project.setUserProperty(e.getKey(), e.getValue());
				}
			}
			project.setUserProperty("osProperty", System.getProperty("os.name"));
			project.setUserProperty("hostName", java.net.InetAddress.getLocalHost().getHostName());
			TaskAgent agent = TaskAgent.current();
			if (agent != null)
			{
				project.setUserProperty("agentPort", String.valueOf(agent.getPort()));
			}
			project.setUserProperty("ant.file", antFile.getPath());
			project.fireBuildStarted();
			Throwable failure = null;
			try
			{
				ProjectHelper.configureProject(project, antFile);
				String target = data.get("target");
				project.executeTarget(target == null || target.length() == 0 ? project.getDefaultTarget() : target);
			}
			catch (BuildException e)
			{
				failure = e;
				throw e;
			}
			finally
			{
				project.fireBuildFinished(failure);
			}
			Hashtable<String, Object> all = project.getProperties();
			for (Map.Entry<String, Object> e : all.entrySet())
			{
				if (!before.contains(e.getKey()) && !data.containsKey(e.getKey()) && !e.getKey().startsWith("ant."))
				{
					props.put(e.getKey(), String.valueOf(e.getValue()));
				}
			}
			String ret = project.getProperty("SAFEXECRETURN");
			if (ret == null)
			{
				ret = project.getProperty("CUSTOMRETURN");
			}
			reply.put("message", "SUCCESS");
			reply.put("RETURN", ret != null ? ret : "SUCCESS");
		}
		catch (Exception e)
		{
			Throwable cause = (e instanceof BuildException && e.getCause() != null) ? e.getCause() : e;
			reply.put("message", "FAILED");
			reply.put("RETURN", cause.toString());
		}
		reply.put("OUTPUT", new String(log.toByteArray(), StandardCharsets.UTF_8));
		reply.put("Properties", props);
		return reply.toString();
	}
}
