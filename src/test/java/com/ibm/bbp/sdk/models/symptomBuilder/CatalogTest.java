/*
 * Round-trips symptom catalogs through files in a JUnit temporary folder. A catalog is made with a
 * name, version and component type, saved, and then loaded as a new Catalog from the same path.
 * The saved file is also read through SymptomUtils.extractMonitoringData, outside the Catalog
 * class. The symptom builder Activator singleton is installed first with its resource bundle.
 */
package com.ibm.bbp.sdk.models.symptomBuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.sdk.models.PluginSingletons;
import com.ibm.saf.ipd.symptom.SymptomUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;

class CatalogTest
{
	@BeforeAll
	static void plugin() throws Exception
	{
		PluginSingletons.install(Activator.class, "plugin", "com.ibm.bbp.sdk.models.symptomBuilder.symptomBuilderResources");
	}

	@Test
	void newCatalogIsSavedAndLoadedAgain(@TempDir Path dir)
	{
		String file = new File(dir.toFile(), "U1234.symptom").getPath();
		// The four-argument constructor starts a new catalog for this path; the one-argument form
		// used below loads the file.
		Catalog catalog = new Catalog(file, "Sample catalog", "1.0", "sampleApp");
		Definition definition = catalog.createNewDefinition("Disk full", "The data disk is full.");
		assertNotNull(definition);
		// saveCatalog returns true when the catalog was written.
		assertTrue(catalog.saveCatalog());

		Catalog loaded = new Catalog(file);
		assertEquals("Sample catalog", loaded.getName());
		assertEquals("1.0", loaded.getVersion());
		assertEquals("sampleApp", loaded.getComponentType());
		assertEquals(1, loaded.getDefinitions().size());
		assertEquals("Disk full", loaded.getDefinitions().get(0).getName());
	}

	@Test
	void savedCatalogReadsOnTheAgentSide(@TempDir Path dir) throws Exception
	{
		String file = new File(dir.toFile(), "U1.symptom").getPath();
		Catalog catalog = new Catalog(file, "Agent catalog", "2.0", "sampleApp");
		catalog.createNewDefinition("Service down", "The service stopped.");
		catalog.saveCatalog();

		ArrayList<Node> definitions = new ArrayList<Node>();
		HashMap<String, Node> effects = new HashMap<String, Node>();
		HashMap<String, String> rules = new HashMap<String, String>();
		// extractMonitoringData fills the three collections passed in; only the definitions are
		// checked here, and the one definition saved is the one found.
		SymptomUtils.extractMonitoringData(new File(file), definitions, effects, rules);
		assertEquals(1, definitions.size());
		// the name is a key of the catalog's bundle; the definition is found by its uuid
		assertEquals(catalog.getDefinitions().get(0).getSymptomDefinition().getUuid(), SymptomUtils.getMetaData(definitions.get(0), "uuid"));
		assertTrue(SymptomUtils.getMetaData(definitions.get(0), "name").startsWith("%"));
	}

	@Test
	void clearedRecommendationIsGoneAfterSaving(@TempDir Path dir)
	{
		String file = new File(dir.toFile(), "U1.symptom").getPath();
		Catalog catalog = new Catalog(file, "Sample catalog", "1.0", "sampleApp");
		Definition definition = catalog.createNewDefinition("Disk full", "The data disk is full.");
		// The recommendation text is set to null after the effect is made; after saving and
		// reloading, the effect is still there but its recommendation is null.
		definition.setRecommendationText(definition.createNewRecommendationEffect("Add a disk."), null);
		assertTrue(catalog.saveCatalog());

		assertNull(new Catalog(file).getDefinitions().get(0).getEffects().get(0).getRecommendation());
	}
}
