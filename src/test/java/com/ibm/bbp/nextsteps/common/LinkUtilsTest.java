/*
 * Checks LinkUtils page generation, the step built from those pages, and a QueryResult that goes
 * through JSON text and back. Before any test runs, the product data directory is pointed at a
 * shared temporary directory, so pages are written under nxtStps1.0/derived1.0 there. The tests
 * read pages back as UTF-8 text.
 */
package com.ibm.bbp.nextsteps.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.messagecenter.common.MessageCenterMessage;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Next steps pages: one HTML page per supported locale, written under the product data directory,
 * which the run points at a temporary directory (the platform sets it to a root-owned path).
 */
class LinkUtilsTest
{
	private static final String BUNDLE = "appmsg.testMessages";

	@TempDir
	static Path dataDir;

	/**
	 * setPath is not public, so it is reached through reflection with setAccessible. It runs once,
	 * because dataDir is static and shared by every test.
	 */
	@BeforeAll
	static void pointDataDirAtTemp() throws Exception
	{
		Method setPath = OSUtils.OSPath.class.getDeclaredMethod("setPath", String.class);
		setPath.setAccessible(true);
		setPath.invoke(OSUtils.OSPath.IBMB_PRODUCT_DATA_DIR, dataDir.toString());
	}

	@Test
	void generateHtmlFilesWritesOnePagePerLocale() throws Exception
	{
		JSONObject link = LinkUtils.generateLinks("https://box/setup", BUNDLE, "fixLink", null, MessageCenterMessage.TARGET.BROWSER);
		// The null second token is replaced in place, so after the call the array reads { "mail",
		// "" }.
		String[] tokens = { "mail", null };
		Map<Locale, File> files = LinkUtils.generateHtmlFiles(BUNDLE, "stepText", tokens, "stepTitle", new String[] { "Mail" },
			Arrays.asList(link));

		assertNotNull(files);
		assertEquals(NextStep.getSupportedLocales().length, files.size());
		// Canonical files are compared on both sides so that links in the temporary path do not
		// break equality.
		File dir = dataDir.resolve("nxtStps1.0").resolve("derived1.0").toFile().getCanonicalFile();
		for (File f : files.values())
		{
			assertEquals(dir, f.getParentFile().getCanonicalFile());
		}
		// The German page has the stepTitle text with token Mail as its title, then the stepText
		// body with token mail, a line break and the Beheben link.
		String de = new String(Files.readAllBytes(files.get(Locale.GERMAN).toPath()), StandardCharsets.UTF_8);
		assertTrue(de.contains("<title>Mail einrichten</title>"), de);
		assertTrue(de.contains("Seite mail \u00f6ffnen.<br/><a href=\"https://box/setup\" target=\"_blank\" >Beheben</a>"), de);
		// The Japanese page is marked lang="ja" but is expected to carry the English text.
		String ja = new String(Files.readAllBytes(files.get(Locale.JAPANESE).toPath()), StandardCharsets.UTF_8);
		assertTrue(ja.contains("lang=\"ja\"") && ja.contains("Open the mail page."), ja);
		assertEquals("", tokens[1]);

		// addFiles takes the generated map as the step's file locations; the Korean title is
		// expected in English.
		NextStep step = new NextStep("mail");
		step.addFiles(files, BUNDLE, "stepTitle", new String[] { "Mail" }, NextStep.CATEGORY.SETUP);
		assertEquals(files.get(Locale.KOREAN).getCanonicalFile(), step.getFileLocation(Locale.KOREAN));
		assertEquals("Set up Mail", step.getTitle(Locale.KOREAN));
		assertEquals(NextStep.CATEGORY.SETUP, step.getCategoryAsEnum());
	}

	@Test
	void missingTextGivesPlaceholderPage() throws Exception
	{
		// An unknown bundle still produces pages, whose title is "not set".
		Map<Locale, File> files = LinkUtils.generateHtmlFiles("appmsg.noSuchBundle", "k", null, "t");
		String en = new String(Files.readAllBytes(files.get(Locale.ENGLISH).toPath()), StandardCharsets.UTF_8);
		assertTrue(en.contains("<title>not set</title>"), en);
	}

	@Test
	void queryResultWithOneStepGivesIt() throws Exception
	{
		NextStep step = new NextStep("mail");
		step.setUuid("s1");
		QueryResult result = new QueryResult("mail");
		result.addNextStep(step);
		// The single step must keep its UUID, and getNextSteps must give an array of length one.
		QueryResult back = new QueryResult(new JSONObject(result.toJSON().toString()));
		assertEquals(1, back.getNextSteps().length);
		assertEquals("s1", back.getNextSteps()[0].getUuid());
	}
}
