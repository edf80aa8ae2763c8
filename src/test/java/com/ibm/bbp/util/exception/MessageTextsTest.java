/*
 * Checks that message ids have texts. One test scans every .java file under src/main/java for
 * quoted ids, finds the resource bundle each file names, and resolves each id through BBPMessage
 * with that bundle. The other test checks the exact English text of three validator errors.
 * namedBundle tries each quoted dotted name in a file, in order, until ResourceBundle can load
 * one. Paths are relative, so the scan needs the project root as its working directory.
 */
package com.ibm.bbp.util.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.ibm.bbp.util.EmailAddressValidator;
import com.ibm.bbp.util.PostalCodeValidator;
import com.ibm.bbp.util.countryinfo.Countries;

class MessageTextsTest
{
	/**
	 * Matches a quoted "BBP" followed by five digits and optional word characters, so ids with a
	 * suffix are found too; group 1 is the id without its quotes.
	 */
	private static final Pattern ID = Pattern.compile("\"(BBP\\d{5}\\w*)\"");

	/**
	 * Matches a quoted dotted name that starts with com. or org., the form of a bundle base name;
	 * namedBundle skips matches that do not load as bundles.
	 */
	private static final Pattern NAME = Pattern.compile("\"((?:com|org)\\.[\\w.]+)\"");

	/** Declared only as constants of LdapRepositoryMsgIds, which no code reads, so never looked up. */
	private static final Set<String> UNUSED = Set.of("BBP45715", "BBP45720");

	/**
	 * Every id quoted in the main sources resolves through BBPMessage with the bundle its file
	 * names (if any), which falls back to the common set of com/ibm/bbp/messages bundles.
	 */
	@Test
	void everyQuotedIdHasText() throws IOException
	{
		List<String> missing = new ArrayList<>();
		int ids = 0;
		List<Path> files;
		// try-with-resources closes the directory stream that Files.walk holds open.
		try (Stream<Path> walk = Files.walk(Paths.get("src/main/java")))
		{
			files = walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
		}
		for (Path file : files)
		{
			// ISO-8859-1 maps every byte to a character, so reading never fails whatever a file's
			// encoding is, and the ASCII ids and names still match.
			String text = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
			String bundle = namedBundle(text);
			Matcher m = ID.matcher(text);
			while (m.find())
			{
				String id = m.group(1);
				if (UNUSED.contains(id))
				{
					continue;
				}
				ids++;
				// An id without text does not throw. It comes back as null or as a placeholder
				// starting with "** Message ", and both count as missing.
				String message = new BBPMessage(id, bundle).getMessage();
				if (message == null || message.startsWith("** Message "))
				{
					missing.add(id + " (" + file.getFileName() + ")");
				}
			}
		}
		// Guards against a scan that found almost nothing, such as a run from the wrong directory,
		// which would otherwise pass with an empty missing list.
		assertTrue(ids > 1000, "ids found: " + ids);
		assertTrue(missing.isEmpty(), "no text for " + missing);
	}

	/** The first bundle a file names that can be loaded, else null (the common set). */
	private static String namedBundle(String text)
	{
		Matcher m = NAME.matcher(text);
		while (m.find())
		{
			try
			{
				// Loading is the only check that a name is a bundle. The first name that loads
				// wins, so the order of the names in the file decides.
				ResourceBundle.getBundle(m.group(1));
				return m.group(1);
			}
			catch (MissingResourceException e)
			{
				// not a bundle
			}
		}
		return null;
	}

	@Test
	void validatorsShowTheirTexts()
	{
		// Three digits are refused for US, and the text states the 5-to-9 rule.
		BBPException e = assertThrows(BBPException.class, () -> PostalCodeValidator.normalizePostalCode("559", "US"));
		assertEquals("A postal code in the United States or Canada must have 5 to 9 letters or digits.",
				e.getBBPMessage().getMessage());
		e = assertThrows(BBPException.class, () -> new Countries().isValid("QQ"));
		assertEquals("The country code QQ is not valid.", e.getBBPMessage().getMessage());
		e = assertThrows(BBPException.class, () -> EmailAddressValidator.validateUserName("a b"));
		assertEquals("The user name a b of the e-mail address contains characters that are not allowed. "
				+ "A user name may contain letters, digits, dots and the characters !#$%*/?|^{}`~&'+-=_",
				e.getBBPMessage().getMessage());
	}
}
