/*
 * Checks that CommentedProperties round-trips a file through load, setProperty or remove, and
 * store. Comments, blank lines and key order survive, changed values are replaced in place, new
 * keys go at the end and removed keys vanish. Expected text uses the platform line separator,
 * since store writes that in place of the input's newlines. A last test expects a failed write to
 * surface as an IOException.
 */
package com.ibm.saf.server.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CommentedPropertiesTest
{
	@Test
	public void keepsCommentsAndOrder(@TempDir File dir) throws Exception
	{
		File f = new File(dir, "agent.properties");
		String nl = System.getProperty("line.separator");
		Files.write(f.toPath(), ("# agent settings\nAgentPort=7044\n\n# where to listen\nNetworkInterface=*\n").getBytes(StandardCharsets.UTF_8));
		CommentedProperties p = new CommentedProperties();
		p.load(f);
		assertEquals("7044", p.getProperty("AgentPort"));
		p.setProperty("NetworkInterface", "127.0.0.1");
		p.setProperty("keystore", "certificates_ext.jks");
		p.store(f);
		// Worked layout: the output starts with a separator, the input's single blank line comes
		// back as two, and the new keystore key follows its own blank line at the end.
		String expected = nl + "# agent settings" + nl + "AgentPort=7044" + nl + nl + nl + "# where to listen" + nl + "NetworkInterface=127.0.0.1" + nl + nl + "keystore=certificates_ext.jks" + nl;
		assertEquals(expected, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));

		CommentedProperties again = new CommentedProperties();
		again.load(f);
		assertEquals("127.0.0.1", again.getProperty("NetworkInterface"));
		// Comments are not counted, so three keys remain after reloading.
		assertEquals(3, again.size());
	}

	@Test
	public void removedKeyIsNotWritten(@TempDir File dir) throws Exception
	{
		File f = new File(dir, "agent.properties");
		Files.write(f.toPath(), "AgentPort=7044\nkeystore=old.jks\n".getBytes(StandardCharsets.UTF_8));
		CommentedProperties p = new CommentedProperties();
		p.load(f);
		// A removed key is left out of the stored file, leaving one property.
		p.remove("keystore");
		p.store(f);
		CommentedProperties again = new CommentedProperties();
		again.load(f);
		assertEquals(null, again.getProperty("keystore"));
		assertEquals(1, again.size());
	}

	@Test
	public void valuesComeBackUnchanged(@TempDir File dir) throws Exception
	{
		File f = new File(dir, "agent.properties");
		// The file is written in ISO-8859-1, the encoding of classic properties files, so the
		// accented comment is one byte per character.
		Files.write(f.toPath(), "# r\u00e9glages\nAgentPort=7044\n".getBytes(StandardCharsets.ISO_8859_1));
		CommentedProperties p = new CommentedProperties();
		p.load(f);
		// A backslash path, non-ASCII letters and an embedded newline must be escaped on store and
		// unescaped on load to come back equal.
		p.setProperty("SafHome", "C:\\Programme\\Agent f\u00fcr M\u00fcller");
		p.setProperty("motd", "line one\nline two");
		p.store(f);
		CommentedProperties again = new CommentedProperties();
		again.load(f);
		assertEquals("C:\\Programme\\Agent f\u00fcr M\u00fcller", again.getProperty("SafHome"));
		assertEquals("line one\nline two", again.getProperty("motd"));
		assertEquals(3, again.size());
		String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
		String nl = System.getProperty("line.separator");
		// The accented comment comes back byte for byte in ISO-8859-1 after the leading separator.
		assertEquals(nl + "# r\u00e9glages" + nl + "AgentPort=7044", text.substring(0, text.indexOf("7044") + 4));
	}

	@Test
	public void aWriteThatFailsIsThrown()
	{
		CommentedProperties p = new CommentedProperties();
		p.setProperty("AgentPort", "7044");
		// On Linux, every write to /dev/full fails with no space left, and store must throw that
		// IOException rather than swallow it.
		assertThrows(java.io.IOException.class, () -> p.store(new File("/dev/full")));
	}
}
