package com.ibm.bbp.security.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.security.vault.WebIdCreds;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The web ID check against a sign-in service on loopback that the test starts: it accepts
 * "webuser"/"good" and refuses everything else; at /down it is out of service.
 */
public class WebIdUtilsTest
{
	@Test
	public void signInServiceAcceptsAndRefuses() throws Exception
	{
		List<String> seen = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String good = "Basic " + Base64.getEncoder().encodeToString("webuser:good".getBytes(StandardCharsets.UTF_8));
		server.createContext("/signin", ex -> {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			seen.add(auth);
			ex.sendResponseHeaders(good.equals(auth) ? 200 : 401, -1);
			ex.close();
		});
		server.createContext("/down", ex -> {
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		server.start();
		String old = System.setProperty(WebIdUtils.WEBID_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/signin");
		try
		{
			assertTrue(WebIdUtils.authenticate("webuser", new Password("good")));
			assertEquals(good, seen.get(0));
			assertFalse(WebIdUtils.authenticate("webuser", new Password("bad")));
			// refused through the vault's caller: nothing is stored, the answer is false
			assertFalse(WebIdCreds.authenticate("webuser", new Password("bad")));
			assertEquals(3, seen.size());
			// a service that fails is no answer: the check reports an error
			System.setProperty(WebIdUtils.WEBID_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/down");
			assertThrows(BBPException.class, () -> WebIdUtils.authenticate("webuser", new Password("good")));
		}
		finally
		{
			server.stop(0);
			if (old == null)
			{
				System.clearProperty(WebIdUtils.WEBID_URL_PROPERTY);
			}
			else
			{
				System.setProperty(WebIdUtils.WEBID_URL_PROPERTY, old);
			}
		}
	}
}
