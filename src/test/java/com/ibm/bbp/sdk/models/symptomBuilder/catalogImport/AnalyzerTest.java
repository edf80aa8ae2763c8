/*
 * Checks two outcomes of Analyzer.recommendCatalogsForImport for a catalog that Catalog has just
 * saved: on its own the catalog gets MIGRATE, and listed together with a path where no file
 * exists, the whole list gets MISSING_CATALOG.
 */
package com.ibm.bbp.sdk.models.symptomBuilder.catalogImport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.bbp.sdk.models.PluginSingletons;
import com.ibm.bbp.sdk.models.symptomBuilder.Activator;
import com.ibm.bbp.sdk.models.symptomBuilder.Catalog;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnalyzerTest
{
	@BeforeAll
	static void plugin() throws Exception
	{
		PluginSingletons.install(Activator.class, "plugin", "com.ibm.bbp.sdk.models.symptomBuilder.symptomBuilderResources");
	}

	@Test
	void checklistCatalogMigratesAndMissingOneStopsTheImport(@TempDir Path dir)
	{
		String file = new File(dir.toFile(), "checklist.symptom").getPath();
		Catalog catalog = new Catalog(file, "Checklist", "1.0", "sampleApp");
		catalog.createNewDefinition("Check cabling", "Check that the network cable is plugged in.");
		catalog.saveCatalog();

		assertEquals(Analyzer.AnalysisResult.MIGRATE, Analyzer.recommendCatalogsForImport(new ArrayList<String>(Arrays.asList(file))));
		// One missing file decides the result for the whole list, even though the first catalog
		// alone would migrate.
		assertEquals(Analyzer.AnalysisResult.MISSING_CATALOG, Analyzer.recommendCatalogsForImport(new ArrayList<String>(Arrays.asList(file, new File(dir.toFile(), "none.symptom").getPath()))));
	}
}
