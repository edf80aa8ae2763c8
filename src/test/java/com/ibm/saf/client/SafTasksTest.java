/*
 * Sends tasks to the shared in-process agent from TestAgent through SafRequest, and checks both
 * the filled-in task objects and the IStatus flags. The tests cover the probe and runtime tasks, a
 * wrong password, and an unknown task class. A file round trip uses a local HTTP server that hosts
 * FileTransferServlet. Two raw loopback sockets check the client's connection handling: one
 * replies before the request body is read, and one never answers.
 */
package com.ibm.saf.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.ibm.saf.TestAgent;
import com.ibm.saf.client.restfulServices.StartupManagerTask;
import com.ibm.saf.client.servlet.FileTransferServlet;
import com.ibm.saf.server.TimedTaskConstants;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The agent probe, runtime, startup manager and file transfer tasks sent through SafRequest.
 */
public class SafTasksTest
{
	/**
	 * Every call builds a new SafRequest to the agent on loopback as the admin user. Only the
	 * password varies, so a test can send a wrong one.
	 */
	private static IStatus send(IRemoteTask task, String password) throws Exception
	{
		return new SafRequest("127.0.0.1", TestAgent.port(), task, new BaseUser(TestAgent.USER, password)).execute();
	}

	@Test
	public void probesAndRuntime() throws Exception
	{
		AgentAlivePage alive = new AgentAlivePage();
		assertTrue(send(alive, TestAgent.PASSWORD).completed());
		assertTrue(alive.isAlive());
		assertEquals(TestAgent.get().getVersion(), alive.getVersion());
		// The agent id is 16 characters long.
		assertEquals(16, alive.getAgentId().length());

		VerifyUserPage verify = new VerifyUserPage();
		assertTrue(send(verify, TestAgent.PASSWORD).completed());
		assertFalse(verify.getsOSName().isEmpty());

		GetCpuAveragePage cpu = new GetCpuAveragePage();
		// -1 lies outside 0 to 100, so the range check below fails if the agent never set the
		// value.
		cpu.setAvg(-1);
		IStatus cs = send(cpu, TestAgent.PASSWORD);
		assertTrue(cs.completed(), cs.toString());
		// The task's result XML goes into the failure message.
		assertTrue(cpu.getAvg() >= 0 && cpu.getAvg() <= 100, cpu.getResult().toXML());

		SafRuntime runtime = new SafRuntime();
		assertTrue(send(runtime, TestAgent.PASSWORD).completed());
		assertTrue(runtime.isAlive());
		assertEquals(System.getProperty("os.name"), runtime.getOS());

		StartupManagerTask status = new StartupManagerTask("TestComponent", "status");
		assertTrue(send(status, TestAgent.PASSWORD).completed());
		// TestComponent's startup returns true, so the status call reports its startup as
		// finished.
		assertEquals(TimedTaskConstants.STATE_FINISHED_STARTUP, status.getState());
	}

	@Test
	public void refusedUserAndUnknownTask() throws Exception
	{
		AgentAlivePage alive = new AgentAlivePage();
		// With a wrong password the connection succeeds but authentication fails with a text
		// starting with AGF01506. The task's fields stay unset, so isAlive is false.
		IStatus status = send(alive, "wrong");
		assertTrue(status.connected());
		assertFalse(status.authenticated());
		assertTrue(status.getAuthenticatedText().startsWith("AGF01506"));
		assertFalse(alive.isAlive());

		// A task naming a class the agent lacks is reported as not found, not as completed.
		IStatus missing = send(new Task("/saf/xml/", "com.ibm.saf.NoSuchAgent"), TestAgent.PASSWORD);
		assertTrue(missing.connected());
		assertTrue(missing.taskNotFound());
		assertFalse(missing.completed());
	}

	@Test
	public void fileSentAndFetchedBack(@TempDir File dir) throws Exception
	{
		// Hosts FileTransferServlet under /ctx, the context URL that each FileTransferPage below
		// is given.
		HttpServer client = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 5);
		client.createContext("/ctx/FileTransfer", new FileTransferServlet());
		client.start();
		try
		{
			String ctx = "http://127.0.0.1:" + client.getAddress().getPort() + "/ctx";
			File original = new File(dir, "report.txt");
			Files.write(original.toPath(), "line one\nline two\n".getBytes(StandardCharsets.UTF_8));

			FileTransferPage upload = new FileTransferPage(original, "uploads", ctx);
			// The key is read before sending; the download and delete pages then address the
			// stored file by it.
			String key = upload.getRequestData().get("key");
			assertTrue(send(upload, TestAgent.PASSWORD).completed());
			assertTrue(upload.isFileSent());
			// The upload lands in the named folder under the agent's docRoot.
			File stored = new File(TestAgent.home(), "docRoot/uploads/report.txt");
			assertEquals("line one\nline two\n", new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8));

			File back = new File(dir, "back.txt");
			FileTransferPage download = new FileTransferPage(key, back, ctx);
			assertTrue(send(download, TestAgent.PASSWORD).completed());
			assertTrue(download.isFileReceived());
			assertEquals("line one\nline two\n", new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8));

			FileTransferPage delete = new FileTransferPage(key);
			assertTrue(send(delete, TestAgent.PASSWORD).completed());
			assertTrue(delete.isFileDeleted());
			// After the delete, the stored file must be gone from the agent's home.
			assertFalse(stored.exists());
		}
		finally
		{
			client.stop(0);
		}
	}

	@Test
	public void bodySentWithTheHeadersIsRead() throws Exception
	{
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			Thread agent = new Thread(() -> {
				try (Socket s = server.accept())
				{
					InputStream in = s.getInputStream();
					String head = "";
					// Reads the request one byte at a time up to the blank line that ends the
					// headers, and leaves any body unread.
					while (!head.endsWith("\r\n\r\n"))
					{
						head += (char) in.read();
					}
					OutputStream out = s.getOutputStream();
					// Answers before reading the client's body, then half-closes. The loop below
					// drains the rest until the client closes, so the client can finish sending
					// without its data being discarded.
					out.write("HTTP/1.0 200 OK\r\nContent-Length: 5\r\n\r\nhello".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					s.shutdownOutput();
					while (in.read() != -1)
					{
					}
				}
				catch (Exception e)
				{
				}
			});
			agent.start();
			HttpUrlConnection conn = new HttpUrlConnection(TestAgent.USER, TestAgent.PASSWORD, new Hashtable<String, String>());
			conn.openConnection("http://127.0.0.1:" + server.getLocalPort() + "/ibm/saf/runtime/", null);
			conn.postData(new Hashtable<String, String>());
			// readData must return the 5-byte body; the timeout turns a blocked read into a
			// failure.
			assertEquals("hello", assertTimeoutPreemptively(Duration.ofSeconds(20), () -> conn.readData().toString()));
		}
	}

	@Test
	public void timedOutRequestClosesItsConnection() throws Exception
	{
		// This socket accepts connections but never writes, so the request can only end by timing
		// out.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			SafRequest request = new SafRequest("127.0.0.1", "" + silent.getLocalPort(), new AgentAlivePage(), new BaseUser(TestAgent.USER, TestAgent.PASSWORD));
			// A 500 ms read timeout makes execute give up quickly.
			request.setSoTimeout(500);
			IStatus status = request.execute();
			// The timeout comes back in the status as its connection exception, not as a thrown
			// error.
			assertTrue(status.getConnectionException() instanceof SocketTimeoutException, status.toString());
			// The connection is accepted only after execute returned. Reading to -1 within 10
			// seconds shows the client closed its socket; otherwise the read times out and the
			// test fails.
			try (Socket s = silent.accept())
			{
				s.setSoTimeout(10000);
				InputStream in = s.getInputStream();
				// the client's hello, then the end of the stream once the client has closed
				while (in.read() != -1)
				{
				}
			}
		}
	}
}
