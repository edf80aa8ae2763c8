/*
 * Checks SymptomUtils parsing on the fixture catalog, then a round trip through three steps.
 * ScriptMerge bundles the directive, Ant script and message bundles into a built catalog.
 * ScriptExtractor writes them back out, and ScriptMetaData loads the extracted directive.
 * extractMonitoringData fills collections supplied by the caller, so these are created empty
 * before the call.
 */
package com.ibm.saf.ipd.symptom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;

/**
 * SymptomUtils on a small catalog, and a catalog built with its scripts and extracted again.
 */
public class SymptomUtilsTest
{
	@Test
	public void readsCatalog(@TempDir File dir) throws Exception
	{
		File catalog = SymptomCatalogFixture.write(dir);
		// Only the effect's directive, disk.xml, is referenced.
		assertEquals(Arrays.asList("disk.xml"), SymptomUtils.getAllScriptRefs(catalog));

		ArrayList<Node> definitions = new ArrayList<Node>();
		HashMap<String, Node> effects = new HashMap<String, Node>();
		HashMap<String, String> rules = new HashMap<String, String>();
		// Definitions go into the list; effects and rules go into maps keyed by uuid, with each
		// rule mapped to its XPath text.
		SymptomUtils.extractMonitoringData(catalog, definitions, effects, rules);
		assertEquals(1, definitions.size());
		assertEquals("disk.xml", SymptomUtils.getAttrib("directive", effects.get("eff1")));
		assertTrue(rules.get("rule1").contains("FATAL disk"));
		Node def = definitions.get(0);
		// Priority comes from the definition's attribute, while timeout 45 and auto-run come from
		// its comment messages.
		assertEquals(10, SymptomUtils.getPriority(def));
		assertEquals(45, SymptomUtils.getTimeout(def));
		assertTrue(SymptomUtils.isAutoRun(def));
		// Language and country are split at the underscore.
		assertEquals(new Locale("pt", "BR"), SymptomUtils.getLocale("pt_BR"));
	}

	@Test
	public void mergedScriptsExtractAgain(@TempDir File dir) throws Exception
	{
		File catalog = SymptomCatalogFixture.write(dir);
		File dst = new File(dir, "dst");
		ScriptMerge merge = new ScriptMerge();
		merge.extractParams(new String[] {"-sym", catalog.getPath(), "-scr", new File(dir, "actions").getPath(), "-nls", new File(dir, "nls").getPath(),
			"-ant", new File(dir, "ant").getPath(), "-dst", dst.getPath()});
		merge.merge();
		// translate runs after merge on the destination output, and the German bundle text must
		// survive both.
		merge.translate();
		File built = new File(dst, "catalog.xml");
		assertEquals(1, SymptomUtils.extractScriptsFromSymptomDB(built).size());

		File out = new File(dir, "out");
		// The three directories receive directives, Ant files and bundles; both extract flags are
		// false here.
		new ScriptExtractor(built, new File(out, "a"), new File(out, "ant"), new File(out, "nls")).extract(false, false);
		// Carriage returns are stripped so the comparison holds whatever line separator was
		// written.
		assertEquals("disk.step1=Platz freigeben\n", new String(Files.readAllBytes(new File(out, "nls/disk_de.properties").toPath()), StandardCharsets.UTF_8).replace("\r", ""));
		assertTrue(new File(out, "ant/clean.xml").isFile());

		ScriptMetaData meta = new ScriptMetaData();
		meta.loadFromFile(new File(out, "a/disk.xml"), new File(out, "ant"), new File(out, "nls"));
		ScriptMetaData.ERecommendationBlock block = meta.getRecommendationBlocks().get(0);
		// With null arguments the name is the text inside the block's name element.
		assertEquals("Disk full", block.getName(null, null));
		assertEquals(2, block.getSteps().size());
		// Step 0 is the manual step; with Locale.GERMAN its key resolves from disk_de.properties
		// instead of the inline 'Free space'.
		assertEquals("Platz freigeben", block.getSteps().get(0).getLocalizedMessage(Locale.GERMAN, null));
		// Step 1 is the script step, which needs a cast to reach its Ant file name.
		assertEquals("clean.xml", ((ScriptStep) block.getSteps().get(1)).getAntFilename());
	}
}
