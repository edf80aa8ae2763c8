/*
 * Holds the shared input for the symptom tests as two string constants plus write, which lays out
 * the directories that the tests' -sym, -scr, -ant and -nls flags point at. The catalog's one rule
 * matches events whose componentType is demo and whose message contains FATAL disk. Its effect
 * names disk.xml, which links the catalog to the directive file.
 */
package com.ibm.saf.ipd.symptom;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes a small symptom catalog (one definition, rule and effect pointing at action directive
 * disk.xml), its action directive, Ant script and message bundle.
 */
public final class SymptomCatalogFixture
{
	/**
	 * The definition reaches rule1 and eff1 by uuid; priority 10 and the comment messages
	 * autoRun=true and timeout=45 are what the SymptomUtils test reads back.
	 */
	public static final String CATALOG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<symptomCatalog xmlns=\"http://www.example.org/symptom\" version=\"1.2\">\n"
		+ " <symptomdefinition priority=\"10\"><uuid>def1</uuid>\n"
		+ "  <comment><message>autoRun=true</message></comment><comment><message>timeout=45</message></comment>\n"
		+ "  <effect>eff1</effect><rule>rule1</rule></symptomdefinition>\n"
		+ " <symptomrule><uuid>rule1</uuid><xpathexpression>/CommonBaseEvent[componentType='demo' and contains(@msg, 'FATAL disk')]</xpathexpression></symptomrule>\n"
		+ " <symptomeffect><uuid>eff1</uuid><action directive=\"disk.xml\"/></symptomeffect>\n"
		+ "</symptomCatalog>\n";

	/**
	 * One recommendation block with a manual step and a script step. The manual step's text key
	 * disk.step1 resolves from the disk bundle, and the script step names ant/clean.xml with
	 * target clean; the script's name matches the effect's directive.
	 */
	public static final String DIRECTIVE = "<script xmlns=\"http://www.vendor.example/expressRuntime/console/actionScript\" name=\"disk.xml\">\n"
		+ " <messageBundle filename=\"disk\"/>\n"
		+ " <recommendationBlock><name key=\"disk.name\">Disk full</name>\n"
		+ "  <manualStep resource=\"${affectedResources}\"><localizedMessage key=\"disk.step1\">Free space</localizedMessage></manualStep>\n"
		+ "  <scriptStep resource=\"system\" filename=\"clean.xml\" target=\"clean\"><localizedMessage>Clean up</localizedMessage><property name=\"dir\" value=\"tmp\"/></scriptStep>\n"
		+ " </recommendationBlock>\n"
		+ "</script>\n";

	/**
	 * Only static members are used, so no instances are made.
	 */
	private SymptomCatalogFixture()
	{
	}

	/**
	 * Writes catalog.xml into dir and actions/disk.xml, ant/clean.xml, nls/disk.properties and
	 * nls/disk_de.properties below it.
	 */
	public static File write(File dir) throws Exception
	{
		// The directories are created first because Files.write does not create missing parent
		// directories.
		new File(dir, "actions").mkdirs();
		new File(dir, "ant").mkdirs();
		new File(dir, "nls").mkdirs();
		File catalog = new File(dir, "catalog.xml");
		Files.write(catalog.toPath(), CATALOG.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "actions/disk.xml").toPath(), DIRECTIVE.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "ant/clean.xml").toPath(), "<project default=\"clean\"><target name=\"clean\"/></project>".getBytes(StandardCharsets.UTF_8));
		// The default bundle keeps a {0} placeholder, and the _de variant supplies the German text
		// that the extraction test expects.
		Files.write(new File(dir, "nls/disk.properties").toPath(), "disk.step1=Free some space on {0}\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "nls/disk_de.properties").toPath(), "disk.step1=Platz freigeben\n".getBytes(StandardCharsets.UTF_8));
		return catalog;
	}
}
