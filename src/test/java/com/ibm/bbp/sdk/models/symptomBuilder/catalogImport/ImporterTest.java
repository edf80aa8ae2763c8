/*
 * Drives Analyzer and Importer on catalogs that are either copied from the test resources under
 * /models/catalogImport or saved by Catalog itself into a JUnit temporary folder. Analyzer results
 * are checked for lists of catalogs and for single catalogs. Importer.importCatalogs merges
 * catalogs into a primary Catalog, whose definitions, bundle texts and component type are checked
 * both before and after saving and reloading. analyze points java.io.tmpdir at a test folder for
 * one call, so the scripts the analyzer extracts can be inspected.
 */
package com.ibm.bbp.sdk.models.symptomBuilder.catalogImport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.sdk.models.PluginSingletons;
import com.ibm.bbp.sdk.models.symptomBuilder.Activator;
import com.ibm.bbp.sdk.models.symptomBuilder.Catalog;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression.Condition;
import com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression.Element;
import com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression.Operator;
import com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression.Predicate;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImporterTest
{
	@BeforeAll
	static void plugin() throws Exception
	{
		PluginSingletons.install(Activator.class, "plugin", "com.ibm.bbp.sdk.models.symptomBuilder.symptomBuilderResources");
	}

	/**
	 * Copies a resource into dir under the same name and returns the new path; Files.copy fails if
	 * the target already exists or if the resource is not found.
	 */
	private static String copy(File dir, String name) throws Exception
	{
		File target = new File(dir, name);
		try (InputStream in = ImporterTest.class.getResourceAsStream("/models/catalogImport/" + name))
		{
			Files.copy(in, target.toPath());
		}
		return target.getPath();
	}

	/** Analyzes the catalog with the scripts extracted under tmp (the analyzer's temporary folder). */
	private static Analyzer.AnalysisResult analyze(String catalog, File tmp)
	{
		// The folder must exist before it becomes the analyzer's temporary folder.
		tmp.mkdirs();
		String oldTmp = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", tmp.getPath());
		try
		{
			return Analyzer.recommendCatalogForImport(catalog);
		}
		finally
		{
			// Restored in finally, so the JVM-wide property returns to its old value even when the
			// analyzer throws.
			System.setProperty("java.io.tmpdir", oldTmp);
		}
	}

	@Test
	void recommendedCatalogAndItsFrenchVersionAreMergedIntoTheApplicationCatalog(@TempDir Path dir) throws Exception
	{
		File in = new File(dir.toFile(), "in");
		in.mkdirs();
		String app = copy(in, "app.symptom");
		String appFr = copy(in, "app_fr.symptom");
		// A precondition: the base catalog on its own is recommended for migration.
		assertEquals(Analyzer.AnalysisResult.MIGRATE, Analyzer.recommendCatalogsForImport(new ArrayList<String>(Arrays.asList(app))));

		File project = new File(dir.toFile(), "symptomCatalogs");
		Catalog primary = new Catalog(new File(project, "U1.symptom").getPath(), "My application", "1.0", null);
		// The French catalog is listed first, yet only the base catalog becomes a definition; the
		// French texts only fill the French bundle.
		Importer.importCatalogs(new ArrayList<String>(Arrays.asList(appFr, app)), primary);

		// only the base catalog becomes a definition; its checklist steps become two recommendations
		assertEquals(1, primary.getDefinitions().size());
		Definition item = primary.getDefinitions().get(0);
		assertEquals("Server cannot be reached", item.getName());
		assertEquals(2, item.getEffects().size());
		// The first checklist step brings its command along, on a second line after "\n\t".
		assertEquals("Plug in the cable\n\tip link show", item.getRecommendationText(item.getEffects().get(0)));
		assertEquals("Restart the server", item.getRecommendationText(item.getEffects().get(1)));
		// the catalog was empty, so it takes the imported component type
		assertEquals("sampleApp", primary.getComponentType());
		assertEquals(1, primary.getAllManualChecklistItems().size());

		// the French texts went into the French bundle under the keys of the imported definition
		Properties fr = new Properties();
		// The bundle is named after the catalog file: U1.symptom gives U1_fr.properties in the
		// catalog's resources folder.
		try (InputStream bundle = new FileInputStream(new File(primary.getResourcesFolderPath(), "U1_fr.properties")))
		{
			fr.load(bundle);
		}
		assertEquals("Serveur injoignable", fr.getProperty(item.getNameAsKey()));
		assertEquals("Branchez le câble", fr.getProperty(item.getEffects().get(0).getRecommendation().getRecommendationKey()));

		// The merged catalog must still save and reload with its definition and both effects.
		assertTrue(primary.saveCatalog());
		Catalog reloaded = new Catalog(primary.getFilename());
		assertEquals("Server cannot be reached", reloaded.getDefinitions().get(0).getName());
		assertEquals(2, reloaded.getDefinitions().get(0).getEffects().size());
	}

	@Test
	void definitionWithTwoActionDirectivesIsReported(@TempDir Path dir) throws Exception
	{
		String app = copy(dir.toFile(), "app.symptom");
		String two = new File(dir.toFile(), "two.symptom").getPath();
		Catalog catalog = new Catalog(two, "Two actions", "1.0", "sampleApp");
		Definition test = catalog.createNewDefinition("Disk full", "The data disk is full.");
		// The definition is made a diagnostic test with an empty second argument before its two
		// action effects are added.
		test.setDiagnosticTest(true, "");
		test.createNewActionEffect("cleanTemp");
		test.createNewActionEffect("cleanLogs");
		catalog.saveCatalog();

		// The list's result comes from two.symptom, even though app.symptom on its own would
		// migrate.
		assertEquals(Analyzer.AnalysisResult.MULTIPLE_ACTION_DIRECTIVES, Analyzer.recommendCatalogsForImport(new ArrayList<String>(Arrays.asList(app, two))));
	}

	@Test
	void actionDirectiveWithTwoRecommendationBlocksIsReportedAndItsScriptsAreCleanedUp(@TempDir Path dir) throws Exception
	{
		String catalog = copy(dir.toFile(), "twoBlocks.symptom");
		File tmp = new File(dir.toFile(), "tmp");
		assertEquals(Analyzer.AnalysisResult.MULTIPLE_RECOMMENDATION_BLOCKS, analyze(catalog, tmp));
		// the scripts were extracted to look at them, and removed again
		assertTrue(new File(tmp, "ipd").isDirectory());
		assertFalse(new File(tmp, "ipd" + File.separator + "twoBlocks.symptom").exists());
	}

	@Test
	void importIntoACatalogWithItemsKeepsItsComponentTypeAndItsTexts(@TempDir Path dir) throws Exception
	{
		String app = copy(dir.toFile(), "app.symptom");
		File project = new File(dir.toFile(), "symptomCatalogs");
		// The primary gets the component type myApp and a definition of its own, so it is not
		// empty when the import starts.
		Catalog primary = new Catalog(new File(project, "U1.symptom").getPath(), "My application", "1.0", "myApp");
		Definition own = primary.createNewDefinition("Service down", "The service stopped.");
		Importer.importCatalogs(new ArrayList<String>(Arrays.asList(app)), primary);

		// Unlike the import into an empty catalog, the existing component type is kept.
		assertEquals("myApp", primary.getComponentType());
		// The imported definition comes after the primary's own one, at index 1.
		assertEquals(2, primary.getDefinitions().size());
		// both definitions wanted the same bundle keys; each keeps its own text
		Definition imported = primary.getDefinitions().get(1);
		assertEquals("Service down", own.getName());
		assertEquals("Server cannot be reached", imported.getName());
		primary.saveCatalog();
		Catalog reloaded = new Catalog(primary.getFilename());
		assertEquals("Service down", reloaded.getDefinitions().get(0).getName());
		// The imported description survives the save and reload, not only the name.
		assertEquals("The server does not answer on the network.", reloaded.getDefinitions().get(1).getDescription());
	}

	@Test
	void catalogSavedByTheSdkArrivesWithItsOwnTextsUnderKeysOfItsOwn(@TempDir Path dir) throws Exception
	{
		// a catalog the SDK saved keeps its texts in its bundle, under the same keys as the primary's
		String saved = new File(new File(dir.toFile(), "proofer"), "U2.symptom").getPath();
		Catalog proofer = new Catalog(saved, "Proofer", "1.0", "bakery");
		// The proofer catalog gets one definition with one recommendation, saved under its own
		// folder.
		proofer.createNewDefinition("Check proofer humidity", "The dough does not rise.").createNewRecommendationEffect("Fill the water tray.");
		assertTrue(proofer.saveCatalog());
		Catalog primary = new Catalog(new File(new File(dir.toFile(), "symptomCatalogs"), "U1.symptom").getPath(), "Bakery", "1.0", "bakery");
		Definition own = primary.createNewDefinition("Oven overheating", "The oven is too hot.");
		own.createNewRecommendationEffect("Lower the temperature.");
		// Both catalogs hold their texts under the same keys; after the import, each definition
		// still reads its own name, description and recommendation.
		Importer.importCatalogs(new ArrayList<String>(Arrays.asList(saved)), primary);

		Definition imported = primary.getDefinitions().get(1);
		assertEquals("Check proofer humidity", imported.getName());
		assertEquals("The dough does not rise.", imported.getDescription());
		assertEquals("Fill the water tray.", imported.getEffects().get(0).getRecommendation().getRecommendationText());
		assertEquals("Oven overheating", own.getName());
		assertEquals("The oven is too hot.", own.getDescription());
		assertEquals("Lower the temperature.", own.getEffects().get(0).getRecommendation().getRecommendationText());
		assertTrue(primary.saveCatalog());
		Catalog reloaded = new Catalog(primary.getFilename());
		assertEquals("Oven overheating", reloaded.getDefinitions().get(0).getName());
		assertEquals("Check proofer humidity", reloaded.getDefinitions().get(1).getName());
		assertEquals("Fill the water tray.", reloaded.getDefinitions().get(1).getEffects().get(0).getRecommendation().getRecommendationText());
	}

	@Test
	void monitoredRuleMigratesUnlessItHoldsAConditionTheEditorCannotShow(@TempDir Path dir) throws Exception
	{
		String file = new File(dir.toFile(), "monitor.symptom").getPath();
		Catalog catalog = new Catalog(file, "Monitoring", "1.0", "sampleApp");
		// A monitored definition for the LINUX platform whose rule has one predicate, a message
		// containing "disk full", joined with AND.
		Definition monitored = catalog.createDefinitionForMonitoredProblem("Disk full", "The data disk is full.", (short) 60,
			new ArrayList<Definition.Platform>(Arrays.asList(Definition.Platform.LINUX)), null,
			new ArrayList<Predicate>(Arrays.asList(new Predicate(Element.MESSAGE, Condition.CONTAINS, "disk full"))), Operator.AND);
		monitored.createNewActionEffect("cleanDisk");
		catalog.saveCatalog();
		// component type and platform parts of the rule are expected; the message test is one the editor shows
		assertEquals(Analyzer.AnalysisResult.MIGRATE, analyze(file, new File(dir.toFile(), "tmp")));

		// An added severity comparison is a condition outside the editor's predicates, so the same
		// catalog, saved again, becomes COMPLEX_RULES.
		monitored.getRule().addToXPathExpression(" and (@severity > 50)");
		catalog.saveCatalog();
		// This check calls the analyzer directly, without redirecting java.io.tmpdir.
		assertEquals(Analyzer.AnalysisResult.COMPLEX_RULES, Analyzer.recommendCatalogForImport(file));
	}
}
