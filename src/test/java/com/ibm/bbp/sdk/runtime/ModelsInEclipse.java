/*
 * Tests, run inside the Eclipse runtime, the BBP models of projects made by
 * SdkProjects.createSolution. They load bbp/BBP.xml through ModelRegistry, then validate and save
 * it with its solution, resource and bus files, and check bus-value errors in server action
 * arguments, export XML per bus context, translation bundles, symptom catalogs, client lists and
 * catalog migration. Each test creates its own project under a distinct name, so no state carries
 * over between tests. load reaches the model and text reads what is on disk.
 */
package com.ibm.bbp.sdk.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.sdk.models.BBPTranslationParticipant;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CatalogsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.serveractions.ServerActionModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.symptomBuilder.Catalog;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.ActionLibraryMetaData;
import com.ibm.bbp.sdk.models.utils.ModelUtils;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;

/** The models of a BBP project in a workspace: bbp/BBP.xml, bbp/bbpSolution.xml, translation, symptoms. */
class ModelsInEclipse
{
	static BBPModel load(IProject project)
	{
		// The cast passes through Object, so it compiles whatever type getPopulatedModel declares.
		return (BBPModel) (Object) ModelRegistry.getPopulatedModel(project.getFile("bbp/BBP.xml")); //$NON-NLS-1$
	}

	static String text(IFile file) throws Exception
	{
		// Reads the bytes at the file's file-system location as UTF-8, so it sees what a save
		// wrote without a workspace refresh.
		return new String(Files.readAllBytes(file.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void loadChangeValidateAndSave() throws Exception
	{
		// The expected product name, UUID and solution project name "<name>_solution" all come
		// from the project this call creates.
		IProject project = SdkProjects.createSolution("ModelApp", "bbp_x86_12_context"); //$NON-NLS-1$ //$NON-NLS-2$
		BBPModel bbp = load(project);
		BBPSolutionModel solution = bbp.getBbpSolutionModel();
		assertEquals("ModelApp_solution", solution.getSolutionProject().getName()); //$NON-NLS-1$
		assertEquals("Order tracker", bbp.getProductName()); //$NON-NLS-1$
		assertEquals("com.ibm.bbp.jsdt.ModelApp_5eed", bbp.getUUID()); //$NON-NLS-1$

		AbstractModel vrm = bbp.getProductInfoModel().getChild("VRM"); //$NON-NLS-1$
		// "1.3 <beta>" is not a valid VRM, so the whole model fails validation and lists this
		// child among its error models.
		vrm.setValue("1.3 <beta>"); //$NON-NLS-1$
		assertFalse(bbp.validate());
		assertTrue(bbp.getErrorModels().contains(vrm));
		vrm.setValue("1.3.0"); //$NON-NLS-1$
		// This name change is checked after the save, in the Name property of
		// bbp/bbpResources.properties, not in BBP.xml.
		bbp.getProductNameModel().setValue("Order tracker plus"); //$NON-NLS-1$
		assertTrue(vrm.isValid());

		// Writes the descriptor, its resource properties, the solution file and bbp/bus.xml; each
		// is checked below from disk.
		ModelUtils.saveBBPModels(bbp, solution, true);
		assertTrue(text(project.getFile("bbp/BBP.xml")).contains("<VRM>1.3.0</VRM>")); //$NON-NLS-1$ //$NON-NLS-2$
		Properties resources = new Properties();
		try (FileInputStream in = new FileInputStream(project.getFile("bbp/bbpResources.properties").getLocation().toFile())) //$NON-NLS-1$
		{
			resources.load(in);
		}
		assertEquals("Order tracker plus", resources.getProperty("Name")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(text(project.getFile("bbp/bbpSolution.xml")).contains("<componentId>orders</componentId>")); //$NON-NLS-1$ //$NON-NLS-2$
		// a text beyond ASCII is written as UTF-8 and the project loads again
		solution.getSolutionComponentModels().get(0).getChild("componentDescription").setValue("Ofen-Planer f\u00fcr Roggen"); //$NON-NLS-1$ //$NON-NLS-2$
		ModelUtils.saveBBPModels(bbp, solution, true);
		// Because text decodes the file as UTF-8, a match on the literal ü shows the character was
		// stored as UTF-8 and not escaped.
		assertTrue(text(project.getFile("bbp/bbpSolution.xml")).contains("<componentDescription>Ofen-Planer f\u00fcr Roggen</componentDescription>")); //$NON-NLS-1$
		// Marked before getPopulatedModel, so the description asserted next is the one the
		// registry reads back from the saved file.
		ModelRegistry.setNeedsReading(project.getFile("bbp/bbpSolution.xml")); //$NON-NLS-1$
		BBPSolutionModel reloaded = (BBPSolutionModel) (Object) ModelRegistry.getPopulatedModel(project.getFile("bbp/bbpSolution.xml")); //$NON-NLS-1$
		assertEquals("Ofen-Planer f\u00fcr Roggen", reloaded.getSolutionComponentModels().get(0).getDescription()); //$NON-NLS-1$
		// the bus went to bbp/bus.xml with the host values the descriptor provides
		ComponentIntegrationBus bus = new ComponentIntegrationBus();
		// Read straight from disk into a new bus, independent of the model held in memory.
		bus.deserialize(project.getFile("bbp/bus.xml").getLocation().toFile()); //$NON-NLS-1$
		// The BBP_IP attribute of the blue cube bus member must have at least one provider.
		assertFalse(bus.getBusMember("com.ibm.bbp.bustypes.blueCubeBusType", "defaultInstance").getBusMemberAttributeById("BBP_IP").getProviders().isEmpty()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	void argumentNamingABusValueNobodyProvidesIsAnError() throws Exception
	{
		BBPModel bbp = load(SdkProjects.createSolution("BusApp", "bbp_x86_12_context")); //$NON-NLS-1$ //$NON-NLS-2$
		// The bus is set to the project's context before the argument's bus status is asked for.
		bbp.getBus().changeContext("bbp_x86_12_context"); //$NON-NLS-1$
		ServerActionModel start = bbp.getServerActionsModel().getApplicationStartControllerModel();
		// The variable names the PORTS/https value of component orders, which the assertions
		// expect no member to provide.
		start.getArgumentsModel().setValue("--port <variable>com.ibm.jsdt.eclipse.bustypes.CustomAppInfoType|orders|PORTS/https</variable>"); //$NON-NLS-1$
		// The status message is passed as the failure text, so a wrong severity shows why.
		assertEquals(IStatus.ERROR, start.getBusStatus().getSeverity(), start.getBusStatus().getMessage());
		assertEquals("The component Order tracking does not provide a value that this application depends on. Run the component wizard again.", //$NON-NLS-1$
				start.getArgumentsModel().getValidator().getErrorMessage());
	}

	@Test
	void xmlForExportFollowsTheContext() throws Exception
	{
		// One project with both contexts; getXMLForExport is called once per context after
		// switching.
		BBPModel bbp = load(SdkProjects.createSolution("ExportXmlApp", "bbp_x86_12_context", "bbp_i5_12_context")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		bbp.getBus().changeContext("bbp_x86_12_context"); //$NON-NLS-1$
		String x86 = bbp.getXMLForExport();
		assertTrue(x86.contains("suse/sles") && x86.contains("10/server/x86-64"), x86); //$NON-NLS-1$ //$NON-NLS-2$
		bbp.getBus().changeContext("bbp_i5_12_context"); //$NON-NLS-1$
		String i5 = bbp.getXMLForExport();
		assertTrue(i5.contains("<Vendor>IBMi</Vendor>") && i5.contains("V6R1M0"), i5); //$NON-NLS-1$ //$NON-NLS-2$
		// The i5 export must carry none of the x86 operating system values.
		assertFalse(i5.contains("suse/sles")); //$NON-NLS-1$
	}

	@Test
	void translationBundleAndDistribution() throws Exception
	{
		IProject project = SdkProjects.createSolution("TranslateApp", "bbp_x86_12_context"); //$NON-NLS-1$ //$NON-NLS-2$
		BBPModel bbp = load(project);
		// The participant must be bound to the project before it can provide or distribute
		// resources.
		BBPTranslationParticipant participant = new BBPTranslationParticipant();
		participant.setProject(project);
		Properties bundle = participant.provideResourcesForTranslationBundle();
		// Descriptor strings appear under keys prefixed bbp_resource_; an application string
		// appears as application_<id>_name.
		assertEquals("Order tracker", bundle.getProperty("bbp_resource_Name")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Tracks the orders of a shop", bundle.getProperty("bbp_resource_Description")); //$NON-NLS-1$ //$NON-NLS-2$
		// the application's strings come from the bundle beside its wrapper src/<project>/application.axml
		assertEquals("Order tracking", bundle.getProperty("application_orders_name")); //$NON-NLS-1$ //$NON-NLS-2$

		// a German translation of the solution's title comes back into the solution's bundle
		String solutionId = bbp.getBbpSolutionModel().getSolutionId();
		IFile german = bbp.getTranslationLanguagesModel().getTranslatedResourceBundle("de"); //$NON-NLS-1$
		// The German bundle is written straight to disk, including a title key built from the
		// solution ID, solution_<id>_title.
		Files.writeString(german.getLocation().toFile().toPath(), "bbp_resource_Name=Bestellungen\nsolution_" + solutionId + "_title=Bestellungen\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// Without a refresh, the workspace would not see the file just written through java.nio.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		// distributeResourceBundle moves the translated title into src/solution_de.xml of the
		// solution project.
		assertTrue(participant.distributeResourceBundle("de")); //$NON-NLS-1$
		IFile solutionGerman = bbp.getBbpSolutionModel().getSolutionProject().getFile("src/solution_de.xml"); //$NON-NLS-1$
		assertTrue(solutionGerman.exists());
		assertTrue(text(solutionGerman).contains("<title>Bestellungen</title>"), text(solutionGerman)); //$NON-NLS-1$
	}

	@Test
	void catalogBuildsWithTheDefaultLibraryOfTheBundle() throws Exception
	{
		// The default action library must have script step templates and must validate before a
		// catalog can be built with it.
		ActionLibraryMetaData library = ActionLibraryMetaData.getDefaultLibrary();
		assertFalse(library.getScriptStepTemplates().isEmpty());
		assertTrue(library.validate());

		IProject project = SdkProjects.createSolution("SymptomApp", "bbp_x86_12_context"); //$NON-NLS-1$ //$NON-NLS-2$
		File dir = new File(project.getLocation().toFile(), "bbp/symptomCatalogs"); //$NON-NLS-1$
		// The symptomCatalogs folder need not exist in a new project, so it is created before the
		// catalog file goes there.
		dir.mkdirs();
		Catalog catalog = new Catalog(new File(dir, "orders.symptom").getPath(), "Order problems", "1.2.0", "orders"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// One definition carrying one recommendation, so that both saving and building have
		// content to work on.
		catalog.createNewDefinition("Disk full", "The order database disk is full.").createNewRecommendationEffect("Remove old orders."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(catalog.saveCatalog());
		File out = Files.createTempDirectory("catalog").toFile(); //$NON-NLS-1$
		// Only checks that building writes something into the empty temporary folder.
		catalog.buildCatalog(out.getPath());
		String[] built = out.list();
		assertTrue(built != null && built.length > 0);
	}

	@Test
	void clientListsWithAnEntryTheEditorDoesNotOfferLoad() throws Exception
	{
		IProject project = SdkProjects.createSolution("ClientApp", "bbp_x86_12_context"); //$NON-NLS-1$ //$NON-NLS-2$
		IFile descriptor = project.getFile("bbp/BBP.xml"); //$NON-NLS-1$
		// Inserts a client list before the empty OS element by plain text replacement. If the
		// descriptor does not contain "<OS>\n</OS>" exactly, nothing changes and the load below
		// finds no client.
		Files.writeString(descriptor.getLocation().toFile().toPath(), text(descriptor).replace("<OS>\n</OS>", //$NON-NLS-1$
				"<WorkstationApplications><WorkstationApplication><ClientId>CLIENT1</ClientId><ClientType>Web</ClientType><InstallImages><InstallImage>" //$NON-NLS-1$
				+ "<WebClient><SupportedBrowsers><Browser>Firefox</Browser><Browser>Chrome</Browser></SupportedBrowsers></WebClient>" //$NON-NLS-1$
				+ "<RichClient><SupportedOS><OS>win_7</OS><OS>linux</OS></SupportedOS></RichClient>" //$NON-NLS-1$
				+ "<Languages><Language>en</Language><Language>ko</Language></Languages>" //$NON-NLS-1$
				+ "</InstallImage></InstallImages></WorkstationApplication></WorkstationApplications><OS>\n</OS>")); //$NON-NLS-1$
		// Refreshed so that the edited descriptor is the one the next load reads.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		// Takes the first entry of the list of workstation applications.
		AbstractClientModel client = (AbstractClientModel) load(project).getWorkstationApplicationsModel().getChildren("list").get(0); //$NON-NLS-1$
		// Only Firefox, win_7 and en are asserted to be attached; Chrome, linux and ko are left
		// unchecked.
		assertTrue(client.getInstallImagesModel().getWebClientModel().getSupportedBrowsersModel().getModelByBrowser("Firefox").isAttached()); //$NON-NLS-1$
		assertTrue(client.getInstallImagesModel().getRichClientModel().getSupportedOsModel().getModelByOs("win_7").isAttached()); //$NON-NLS-1$
		assertTrue(client.getClientLanguagesModel().getModelByLanguage("en").isAttached()); //$NON-NLS-1$
	}

	@Test
	void migratingCatalogsKeepsOneDefaultCatalog() throws Exception
	{
		BBPModel bbp = load(SdkProjects.createSolution("MigrateApp", "bbp_x86_12_context")); //$NON-NLS-1$ //$NON-NLS-2$
		CatalogsModel catalogs = bbp.getProblemMonitoringModel().getCatalogsModel();
		// A new project starts with exactly one catalog, and migrating with legacy catalogs
		// enabled must not add another.
		assertEquals(1, catalogs.getChildren("list").size()); //$NON-NLS-1$
		bbp.getBBPEditorDataModel().getChild("supportLegacyCatalogs").setValue("true"); //$NON-NLS-1$ //$NON-NLS-2$
		catalogs.migrateCatalogs();
		assertEquals(1, catalogs.getChildren("list").size()); //$NON-NLS-1$
	}

	@Test
	void editsMadeOutsideAreReadAfterAFailedSave() throws Exception
	{
		IProject project = SdkProjects.createSolution("ReadOnlyApp", "bbp_x86_12_context"); //$NON-NLS-1$ //$NON-NLS-2$
		BBPModel bbp = load(project);
		IFile descriptor = project.getFile("bbp/BBP.xml"); //$NON-NLS-1$
		ResourceAttributes attributes = descriptor.getResourceAttributes();
		attributes.setReadOnly(true);
		// The descriptor is made read-only before the save; the outcome of the save is not
		// checked.
		descriptor.setResourceAttributes(attributes);
		ModelUtils.saveBBPModels(bbp, bbp.getBbpSolutionModel(), true);
		attributes.setReadOnly(false);
		descriptor.setResourceAttributes(attributes);
		// With the file writable again, VRM 1.2.0 is replaced on disk by 1.4.0. If the descriptor
		// held another VRM, nothing would change and the assertion would fail.
		Files.writeString(descriptor.getLocation().toFile().toPath(), text(descriptor).replace("<VRM>1.2.0</VRM>", "<VRM>1.4.0</VRM>")); //$NON-NLS-1$ //$NON-NLS-2$
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		// A fresh load through ModelRegistry must return the value edited on disk, not the one
		// held in memory from before.
		assertEquals("1.4.0", load(project).getProductInfoModel().getChild("VRM").getValue()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
