package com.ibm.bbp.sdk.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.ui.bbpEditor.BBPModelContext;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.BBPEditor;
import com.ibm.bbp.sdk.ui.navigator.NavigatorItem;
import com.ibm.bbp.sdk.ui.wizards.BBPSourceExportWizard;
import com.ibm.bbp.sdk.ui.wizards.BBPTemplateImportWizard;
import com.ibm.bbp.sdk.ui.wizards.NewBBPProjectWizard;
import com.ibm.bbp.sdk.unifiedEditorBridge.TranslationManager;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SDK's wizards and editor driven from code in the workbench's display thread: the new BBP
 * project wizard, the BBP editor on the project it made, and the translation export of the
 * editor's model.
 */
class WizardsInEclipse
{
	private static final String X86 = "bbp_x86_12_context"; //$NON-NLS-1$

	@BeforeAll
	static void workbench()
	{
		// the runner starts the workbench when it has a display (xvfb-run gives one)
		assumeTrue(PlatformUI.isWorkbenchRunning(), "no display: the workbench is not running"); //$NON-NLS-1$
	}

	/** Runs job in the display thread and hands back its result or its failure. */
	static <T> T ui(Callable<T> job) throws Exception
	{
		Display display = PlatformUI.getWorkbench().getDisplay();
		Object[] result = new Object[2];
		display.syncExec(() -> {
			try
			{
				result[0] = job.call();
			}
			catch (Throwable e)
			{
				result[1] = e;
			}
		});
		if (result[1] instanceof Exception)
		{
			throw (Exception) result[1];
		}
		if (result[1] != null)
		{
			throw (Error) result[1];
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/**
	 * The first result of job (run in the display thread) that is not null, asked every 0.1 s;
	 * after tries times the test fails with what.
	 */
	static <T> T waitFor(int tries, String what, Callable<T> job) throws Exception
	{
		for (int i = 0; i < tries; i++)
		{
			T value = ui(job);
			if (value != null)
			{
				return value;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(what);
	}

	static <T extends Control> List<T> find(Control control, Class<T> type, List<T> found)
	{
		if (type.isInstance(control))
		{
			found.add(type.cast(control));
		}
		if (control instanceof Composite)
		{
			for (Control child : ((Composite) control).getChildren())
			{
				find(child, type, found);
			}
		}
		return found;
	}

	static String text(IFile file) throws Exception
	{
		return new String(Files.readAllBytes(file.getLocation().toFile().toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Opens the new BBP project wizard in a dialog, types name, ticks the x86 1.2 target platform and
	 * presses Finish (performFinish, as the dialog's button does); the editor it opens afterwards is
	 * handed back. Names refused by the page are checked on the way when refused is given.
	 */
	static BBPEditor newProject(String name, List<String> refused) throws Exception
	{
		boolean finished = ui(() -> {
			NewBBPProjectWizard wizard = new NewBBPProjectWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			try
			{
				IWizardPage page = wizard.getStartingPage();
				Text nameField = find(page.getControl(), Text.class, new ArrayList<Text>()).get(0);
				String x86 = BBPCoreUtilities.BBP_CONTEXT_DISPLAY_NAME_MAP.get(X86);
				for (Button button : find(page.getControl(), Button.class, new ArrayList<Button>()))
				{
					if ((button.getStyle() & SWT.CHECK) != 0 && x86.equals(button.getText()))
					{
						button.setSelection(true);
						button.notifyListeners(SWT.Selection, null);
					}
				}
				if (refused != null)
				{
					// no name: incomplete, with a prompt but no error
					nameField.setText(""); //$NON-NLS-1$
					assertFalse(page.isPageComplete());
					assertFalse(wizard.canFinish());
					assertNull(page.getErrorMessage());
					for (String bad : refused)
					{
						nameField.setText(bad);
						assertFalse(page.isPageComplete(), bad);
						assertNotNull(page.getErrorMessage(), bad);
					}
				}
				nameField.setText(name);
				assertTrue(page.isPageComplete(), page.getErrorMessage());
				assertNull(page.getErrorMessage());
				return wizard.performFinish();
			}
			finally
			{
				dialog.close();
			}
		});
		assertTrue(finished);
		// the wizard opens the editor once its dialog is gone (asyncExec)
		return activeEditor(name);
	}

	/**
	 * The BBP editor of the project name once it is the active editor and its context editor is
	 * built (an editor's start-up spins the display, so this waits).
	 */
	static BBPEditor activeEditor(String name) throws Exception
	{
		return waitFor(600, "no BBP editor opened on " + name, () -> { //$NON-NLS-1$
			IEditorPart active = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			return active instanceof BBPEditor && name.equals(((BBPEditor) active).getProject().getName())
					&& ((BBPEditor) active).getVisibleContextEditor() != null ? (BBPEditor) active : null;
		});
	}

	static BBPModel model(BBPEditor editor)
	{
		return (BBPModel) (Object) editor.getVisibleContextEditor().getModelContext().getModel(BBPModelContext.BBP_MODEL);
	}

	@Test
	void newProjectWizardMakesTheProjectsAndRefusesBadNames() throws Exception
	{
		IProject existing = ResourcesPlugin.getWorkspace().getRoot().getProject("Taken"); //$NON-NLS-1$
		existing.create(null);
		newProject("WizardApp", List.of("two words", "slash/name", "Taken")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("WizardApp"); //$NON-NLS-1$
		assertTrue(project.hasNature("com.ibm.bbp.sdk.core.BBPProjectNature")); //$NON-NLS-1$
		assertTrue(ResourcesPlugin.getWorkspace().getRoot().getProject("WizardApp_solution").exists()); //$NON-NLS-1$
		for (String path : new String[] { "IBM_Smart_Business.xml", "bbp/BBP.xml", "bbp/bbpSolution.xml", "bbp/bus.xml", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"bbp/bbpResources.properties" }) //$NON-NLS-1$
		{
			assertTrue(project.getFile(path).exists(), path);
		}
		assertTrue(text(project.getFile("bbp/BBP.xml")).contains("<ToolkitUUID>com.ibm.bbp.jsdt.WizardApp_")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(text(project.getFile("bbp/bbpSolution.xml")).contains("<solutionProject>WizardApp_solution</solutionProject>")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(text(project.getFile("bbp/bus.xml")).contains("<bus ")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of(X86), BBPCoreUtilities.getSelectedContexts(project));
	}

	@Test
	void editorShowsItsPagesAndSavesToBbpXml() throws Exception
	{
		BBPEditor editor = newProject("EditorApp", null); //$NON-NLS-1$
		ui(() -> {
			assertEquals(X86, editor.getCurrentContext());
			BBPContextEditor context = editor.getVisibleContextEditor();
			// the navigator tree holds the contributed pages; each one opens
			// the first page is selected at start; the root of the tree holds them all
			NavigatorItem root = context.getSelectedItem().getParent();
			List<String> names = new ArrayList<String>();
			for (NavigatorItem item : root.getChildren())
			{
				names.add(item.getText());
				context.setSelectedItem(item);
				assertNotNull(item.getPage().getControl(), item.getText());
				assertTrue(item.getPage().isShowing(), item.getText());
			}
			// the 13 pages of the contribution in weight order, less the fix pack page of a base project
			assertEquals(12, names.size(), names.toString());
			assertEquals("Application Basics", names.get(0)); //$NON-NLS-1$
			assertFalse(names.contains("Fix Package"), names.toString()); //$NON-NLS-1$

			BBPModel bbp = model(editor);
			bbp.getProductInfoModel().getChild("VRM").setValue("2.1.0"); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(editor.isDirty());
			editor.doSave(new NullProgressMonitor());
			assertFalse(editor.isDirty());
			return null;
		});
		assertTrue(text(editor.getFile().getProject().getFile("bbp/BBP.xml")).contains("<VRM>2.1.0</VRM>")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void translationExportWritesTheBundleWithItsChecksum() throws Exception
	{
		BBPEditor editor = newProject("TranslateWizardApp", null); //$NON-NLS-1$
		File dir = Files.createTempDirectory("export").toFile(); //$NON-NLS-1$
		BBPModel bbp = ui(() -> {
			BBPModel model = model(editor);
			model.getProductNameModel().setValue("Flower shop"); //$NON-NLS-1$
			editor.doSave(new NullProgressMonitor());
			assertTrue(model.getTranslationManager() instanceof TranslationManager);
			assertTrue(model.getTranslationManager().export(dir.getPath()));
			return model;
		});
		File bundle = new File(dir, bbp.getDefaultResourceBundleName());
		String written = new String(Files.readAllBytes(bundle.toPath()), StandardCharsets.UTF_8);
		Properties exported = new Properties();
		try (FileInputStream in = new FileInputStream(bundle))
		{
			exported.load(in);
		}
		assertEquals("Flower shop", exported.getProperty("bbp_resource_Name")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(bbp.getTranslationManager().getChecksum(), exported.getProperty(TranslationManager.CHECKSUM_KEY));
		assertTrue(exported.getProperty(TranslationManager.CHECKSUM_KEY).matches("[0-9]+")); //$NON-NLS-1$
		// the checksum comes first
		assertTrue(written.replaceAll("(?m)^#.*\n", "").startsWith(TranslationManager.CHECKSUM_KEY + "="), written); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	void editorClosesWithItsOwnProjectOnly() throws Exception
	{
		BBPEditor editor = newProject("CloseApp", null); //$NON-NLS-1$
		IWorkbenchPage page = ui(() -> editor.getSite().getPage());
		IProject other = ResourcesPlugin.getWorkspace().getRoot().getProject("CloseOther"); //$NON-NLS-1$
		other.create(null);
		other.open(null);
		other.close(null);
		// the editor's close would be queued (asyncExec) before this check runs
		assertTrue(ui(() -> page.findEditor(editor.getEditorInput()) == editor));
		editor.getProject().close(null);
		assertNull(ui(() -> page.findEditor(editor.getEditorInput())));
	}

	@Test
	void importTakesAProjectWhoseNameHoldsTheWordProject() throws Exception
	{
		IProject project = newProject("Subproject", null).getProject(); //$NON-NLS-1$
		File out = Files.createTempDirectory("source").toFile(); //$NON-NLS-1$
		WizardDialog export = ui(() -> {
			BBPSourceExportWizard wizard = new BBPSourceExportWizard();
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			find(dialog.getCurrentPage().getControl(), Text.class, new ArrayList<Text>()).get(0).setText(out.getPath());
			return dialog;
		});
		ComponentsInEclipse.finish(export);
		ui(() -> {
			BBPTemplateImportWizard wizard = new BBPTemplateImportWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			try
			{
				List<Text> fields = find(dialog.getCurrentPage().getControl(), Text.class, new ArrayList<Text>());
				fields.get(0).setText(new File(out, "Subproject_source.zip").getPath()); //$NON-NLS-1$
				for (Button button : find(dialog.getCurrentPage().getControl(), Button.class, new ArrayList<Button>()))
				{
					if ((button.getStyle() & SWT.CHECK) != 0)
					{
						button.setSelection(true);
						button.notifyListeners(SWT.Selection, new Event());
					}
				}
				fields.get(1).setText("SubprojectCopy"); //$NON-NLS-1$
				return wizard.performFinish();
			}
			finally
			{
				dialog.close();
			}
		});
		IProject copy = ResourcesPlugin.getWorkspace().getRoot().getProject("SubprojectCopy"); //$NON-NLS-1$
		assertTrue(copy.getFile("bbp/BBP.xml").exists()); //$NON-NLS-1$
		assertTrue(ResourcesPlugin.getWorkspace().getRoot().getProject("Subproject_solution1").getFile("src/solution.sxml").exists()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
