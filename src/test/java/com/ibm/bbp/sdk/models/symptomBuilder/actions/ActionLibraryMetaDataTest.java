/*
 * Loads the action library shipped in the symptom builder plug-in folder and checks its template
 * counts, its localized texts and its validation. It also fills a script step message from a
 * parameter value, checks that deepCopy gives an independent step, writes the library to XML and
 * reads it back, and loads a hand-written library file. DIR is relative to the working directory,
 * so these tests must run from the folder that holds eclipse/plugins.
 */
package com.ibm.bbp.sdk.models.symptomBuilder.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.sdk.models.PluginSingletons;
import com.ibm.bbp.sdk.models.symptomBuilder.Activator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ActionLibraryMetaDataTest
{
	/** The shipped default library (plug-in file of the symptom builder). */
	static final File DIR = new File("eclipse/plugins/com.ibm.bbp.sdk.models.symptomBuilder/ActionLibrary");

	@BeforeAll
	static void plugin() throws Exception
	{
		PluginSingletons.install(Activator.class, "plugin", "com.ibm.bbp.sdk.models.symptomBuilder.symptomBuilderResources");
	}

	static ActionLibraryMetaData load() throws Exception
	{
		ActionLibraryMetaData library = new ActionLibraryMetaData();
		// DIR is passed for both folder arguments, so any file the library refers to is looked up
		// beside the library file.
		library.loadFromFile(new File(DIR, ActionLibraryMetaData.DEFAULT_LIBRARY_FILENAME), DIR, DIR);
		return library;
	}

	@Test
	void defaultLibraryLoads() throws Exception
	{
		ActionLibraryMetaData library = load();
		// The shipped library holds 1 manual, 2 script and 2 diagnostic step templates and 1 link
		// template.
		assertEquals(1, library.getManualStepTemplates().size());
		assertEquals(2, library.getScriptStepTemplates().size());
		assertEquals(2, library.getDiagnosticStepTemplates().size());
		assertEquals(1, library.getLinkTemplates().size());
		assertTrue(library.validate());
		// the Ant file is listed once per script step that uses it
		assertEquals(2, library.findAllAntFileRefs().size());

		StepTemplate manual = ActionLibraryMetaData.getTemplate(library.getManualStepTemplates(), ActionLibraryMetaData.GENERIC_MANUAL_STEP_TEMPLATE_NAME);
		assertEquals("Perform this step by hand: {0}", manual.getLocalizedMessage(Locale.ENGLISH));
		LinkTemplate link = ActionLibraryMetaData.getLinkTemplate(library.getLinkTemplates(), "genericLink");
		assertEquals("Fix this problem", link.getNameText(Locale.ENGLISH));
	}

	@Test
	void parameterValuesFillTheStepMessage() throws Exception
	{
		ScriptStepTemplate step = ActionLibraryMetaData.getScriptTemplate(load().getScriptStepTemplates(), "checkPortOpen");
		Parameter port = step.getParameter("port");
		// The port parameter is a required NUMBER.
		assertEquals(Parameter.ParameterType.NUMBER, port.getType());
		assertTrue(port.isRequired());
		port.setValue("8080");
		// {0} is the application when no parameter fills it
		assertEquals("Check that the application answers on port 8080.", step.getFormattedMessage(step.getLocalizedMessage(Locale.ENGLISH)));
		// a copy is independent of the library's template
		ScriptStepTemplate copy = (ScriptStepTemplate) step.deepCopy();
		copy.getParameter("port").setValue("9090");
		assertEquals("8080", port.getValue());
	}

	@Test
	void libraryWrittenAsXmlReadsBackTheSame() throws Exception
	{
		ActionLibraryMetaData library = load();
		// Written without a prolog, so the string can go straight to loadFromString.
		String xml = library.toXML(ActionLibraryMetaData.PrologLocation.NONE).toString();
		ActionLibraryMetaData again = new ActionLibraryMetaData();
		again.loadFromString(xml);
		assertEquals(2, again.getScriptStepTemplates().size());
		ScriptStepTemplate step = ActionLibraryMetaData.getScriptTemplate(again.getScriptStepTemplates(), "checkFileExists");
		assertEquals("checkFileExists", step.getAntTarget());
		// The hint keeps its message key through the round trip, not only its resolved text.
		assertEquals("fileNameHint", step.getParameter("fileName").getHint().getMessageKey());
		assertEquals(2, step.getResults().size());
		LinkTemplate link = again.getLinkTemplates().get(0);
		assertNotNull(link.getName());
		assertEquals("genericLinkName", link.getName().getMessageKey());
		// without a bundle the default text is used
		assertEquals("Fix this problem", link.getNameText(Locale.ENGLISH));
	}

	@Test
	void tagWhoseAttributesStartOnTheNextLineLoads(@TempDir Path dir) throws Exception
	{
		File file = new File(dir.toFile(), "MyLibrary.xml");
		// A line break sits between the tag name manualStepTemplate and its first attribute; the
		// loader must still find the template.
		Files.writeString(file.toPath(), "<actionLibrary>\n<manualStepTemplate\nuuid=\"restart\" resource=\"manual\">\n"
			+ "<localizedMessage>Restart the server</localizedMessage>\n</manualStepTemplate>\n</actionLibrary>\n");
		ActionLibraryMetaData library = new ActionLibraryMetaData();
		library.loadFromFile(file, dir.toFile(), dir.toFile());
		assertEquals(1, library.getManualStepTemplates().size());
	}
}
