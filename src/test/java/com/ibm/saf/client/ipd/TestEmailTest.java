/*
 * Plays the SMTP server in-process while the agent acts as mail client. smtpSession accepts a
 * single connection and answers with a fixed script. The agent request runs on a second thread
 * because the request and the listener each wait on the other. After the join, the test checks the
 * recorded envelope, the encoded Subject header and QUIT. It then repeats the call with the
 * listener closed to get the unreachable-server message.
 */
package com.ibm.saf.client.ipd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.saf.TestAgent;
import com.ibm.saf.client.BaseUser;
import com.ibm.saf.client.SafRequest;
import com.ibm.saf.ipd.IpdResources;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The monitoring task's sendTestEmails action: the agent sends the test e-mail through the SMTP
 * server the settings name, here a listener on loopback that records what it got.
 */
public class TestEmailTest
{
	/** Answers one SMTP session and records the commands and the message. */
	private static List<String> smtpSession(ServerSocket server) throws Exception
	{
		List<String> got = new ArrayList<String>();
		// Only one connection is accepted; the accept timeout set by the caller bounds the wait if
		// the agent never connects.
		try (Socket s = server.accept())
		{
			// A read timeout makes a stalled client fail the test instead of hanging it.
			s.setSoTimeout(30000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			OutputStream out = s.getOutputStream();
			// SMTP clients wait for the 220 greeting before sending EHLO, so it is written first.
			out.write("220 test ESMTP\r\n".getBytes(StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null)
			{
				got.add(line);
				String reply = "250 OK";
				if (line.startsWith("EHLO"))
				{
					// Multi-line EHLO reply: a '250-' line continues the reply and a '250 ' line
					// ends it; 8BITMIME is the only extension announced.
					reply = "250-test\r\n250 8BITMIME";
				}
				else if (line.equals("DATA"))
				{
					out.write("354 go on\r\n".getBytes(StandardCharsets.UTF_8));
					// Message lines, headers included, are recorded up to the lone '.' terminator;
					// the 250 for the message is then sent by the common write below.
					while (!(line = in.readLine()).equals("."))
					{
						got.add(line);
					}
				}
				else if (line.equals("QUIT"))
				{
					reply = "221 bye";
				}
				out.write((reply + "\r\n").getBytes(StandardCharsets.UTF_8));
				// The loop breaks only after 221 has been written, so the client gets it before
				// the socket closes.
				if (line.equals("QUIT"))
				{
					break;
				}
			}
		}
		return got;
	}

	@Test
	public void testEmailReachesTheSmtpServer() throws Exception
	{
		ConfigureMonitoringTask task = new ConfigureMonitoringTask("sendTestEmails", null);
		// Each recipient carries a locale after '*', and the subject below is looked up for
		// Locale.US to match it.
		task.setEmails("ops@example.com*en_US");
		task.setEmailFromAddress("Alerts <alerts@example.com>");
		task.setMailServer("127.0.0.1");
		List<String> got;
		// Port 0 picks a free port; the backlog is 1 and binding is to loopback only. The chosen
		// port goes into the task before the request starts.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			task.setMailPort(server.getLocalPort());
			server.setSoTimeout(30000);
			Thread agentCall = new Thread(() -> {
				try
				{
					new SafRequest("127.0.0.1", TestAgent.port(), task, new BaseUser(TestAgent.USER, TestAgent.PASSWORD)).execute();
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			});
			agentCall.start();
			got = smtpSession(server);
			// The join is bounded, so a hung call makes the assertions on the message below fail
			// instead of blocking the test.
			agentCall.join(30000);
		}
		assertEquals("The process was successful", task.getMessage());
		assertTrue(got.contains("MAIL FROM:<alerts@example.com>"), got.toString());
		assertTrue(got.contains("RCPT TO:<ops@example.com>"), got.toString());
		String subject = IpdResources.get().getString(IpdResources.ALERT_TEST_EMAIL_SUBJECT, Locale.US);
		// The subject is expected as an encoded word: the UTF-8 bytes in Base64 between
		// '=?UTF-8?B?' and '?='.
		assertTrue(got.contains("Subject: =?UTF-8?B?" + Base64.getEncoder().encodeToString(subject.getBytes(StandardCharsets.UTF_8)) + "?="), got.toString());
		assertTrue(got.contains("QUIT"), got.toString());

		// nothing listens on the port any more: the reply says the server cannot be reached
		assertTrue(new SafRequest("127.0.0.1", TestAgent.port(), task, new BaseUser(TestAgent.USER, TestAgent.PASSWORD)).execute().completed());
		// The listener was closed with the try block, so the same task now reports the unreachable
		// message with host:port as its argument.
		assertEquals(IpdResources.get().getString(IpdResources.ALERT_MAIL_SERVER_UNREACHABLE, new String[] {"127.0.0.1:" + task.getMailPort()}), task.getMessage());
	}
}
