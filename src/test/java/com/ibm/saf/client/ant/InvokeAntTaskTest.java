/*
 * Sends InvokeAntTask requests to the shared test agent and reads the results back from the task
 * object after execute returns. One test writes an Ant build file under the agent's
 * docRoot/scripts/demo directory. It passes a property that the target echoes into a file, then
 * checks three things: the return value set through SAFEXECRETURN, the echoed text, and the other
 * properties the target defined. The other test names a script that does not exist and expects a
 * completed request whose task reports file not found.
 */
package com.ibm.saf.client.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.saf.TestAgent;
import com.ibm.saf.client.BaseUser;
import com.ibm.saf.client.IStatus;
import com.ibm.saf.client.SafRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * A remote Ant target run by the agent.
 */
public class InvokeAntTaskTest
{
	private static IStatus send(InvokeAntTask task) throws Exception
	{
		// A fresh request goes to the loopback agent with the test credentials on each call;
		// results arrive in the task object passed in, which is why the tests read its getters
		// afterwards.
		return new SafRequest("127.0.0.1", TestAgent.port(), task, new BaseUser(TestAgent.USER, TestAgent.PASSWORD)).execute();
	}

	@Test
	public void targetWritesFile() throws Exception
	{
		File scripts = new File(TestAgent.home(), "docRoot/scripts/demo");
		scripts.mkdirs();
		File out = new File(TestAgent.home(), "ant-out.txt");
		Files.write(new File(scripts, "write.xml").toPath(), ("<project name='demo' default='write'>"
			+ "<target name='write'><echo file='" + out.getPath() + "' message='hello ${who}'/>"
			+ "<property name='SAFEXECRETURN' value='wrote'/><property name='written.by' value='demo'/></target></project>").getBytes(StandardCharsets.UTF_8));
		Properties props = new Properties();
		props.setProperty("who", "agent");
		// The script is named relative to docRoot/scripts, so the file written above under
		// docRoot/scripts/demo is given here as demo/write.xml.
		InvokeAntTask task = new InvokeAntTask("demo/write.xml", "write", props);
		assertTrue(send(task).completed());
		assertFalse(task.isAntExecutionFailed());
		assertEquals("wrote", task.getAntResult());
		// The echo message 'hello ${who}' is expanded from the props passed to the task, so the
		// file holds 'hello agent'.
		assertEquals("hello agent", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
		assertEquals("demo", task.getAccumulatedProperties().getProperty("written.by"));
	}

	@Test
	public void missingScriptIsFileNotFound() throws Exception
	{
		InvokeAntTask task = new InvokeAntTask("demo/none.xml", "write", null);
		// Null props are accepted, and the request still completes; the failure shows only through
		// the task's flags.
		assertTrue(send(task).completed());
		assertTrue(task.isAntExecutionFailed());
		assertTrue(task.isFileNotFoundError());
	}
}
