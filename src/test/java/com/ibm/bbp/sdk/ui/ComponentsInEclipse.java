package com.ibm.bbp.sdk.ui;

import static com.ibm.bbp.sdk.ui.SymptomWizardsInEclipse.click;
import static com.ibm.bbp.sdk.ui.SymptomWizardsInEclipse.showPage;
import static com.ibm.bbp.sdk.ui.WizardsInEclipse.find;
import static com.ibm.bbp.sdk.ui.WizardsInEclipse.ui;
import static com.ibm.bbp.sdk.ui.WizardsInEclipse.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.ISolutionComponentFactory;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.runtime.SdkProjects;
import com.ibm.bbp.sdk.ui.actions.BBPExportWizardAction;
import com.ibm.bbp.sdk.ui.actions.BBPTestDeploymentAction;
import com.ibm.bbp.sdk.ui.bbpEditor.BBPModelContext;
import com.ibm.bbp.sdk.ui.editor.BBPEditor;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextContribution;
import com.ibm.bbp.sdk.ui.wizards.BBPSourceExportWizard;
import com.ibm.bbp.sdk.ui.wizards.BBPTemplateImportWizard;
import com.ibm.bbp.sdk.ui.wizards.NewBBPFixProjectWizard;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.navigator.ResourceNavigator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Components added on the editor's Server Components page, as a user adds them: the page's Add
 * link, the name dialog and the application type's project wizard.
 */
class ComponentsInEclipse
{
	static final String X86 = "bbp_x86_12_context"; //$NON-NLS-1$

	static IProject shop;

	static String shipping;

	static String catalog;

	/**
	 * The project ShopApp (component orders) with a custom application Shipping and a PHP
	 * application Catalog added in its editor, saved.
	 */
	@BeforeAll
	static void shop() throws Exception
	{
		assumeTrue(PlatformUI.isWorkbenchRunning(), "no display: the workbench is not running"); //$NON-NLS-1$
		// the resource views' adapters, which the IDE application registers at its start
		IDE.registerAdapters();
		shop = SdkProjects.createSolution("ShopApp", X86); //$NON-NLS-1$
		BBPEditor editor = openEditor(shop);
		shipping = addComponent(editor, "com.ibm.bbp.customapp.CustomAppComponentFactory", "Shipping").getId(); //$NON-NLS-1$ //$NON-NLS-2$
		catalog = addComponent(editor, "com.ibm.bbp.phpapp.PHPAppComponentFactory", "Catalog").getId(); //$NON-NLS-1$ //$NON-NLS-2$
		ui(() -> {
			editor.doSave(null);
			return null;
		});
	}

	/** The Enter key, which follows a hyperlink. */
	static Event enter()
	{
		Event enter = new Event();
		enter.character = '\r';
		return enter;
	}

	/** The shown dialog whose data is of type, once it shows. */
	static <T> T dialog(Class<T> type) throws Exception
	{
		return SymptomWizardsInEclipse.dialog(type, null, "no " + type.getSimpleName() + " opened"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Adds a component of the factory's type named name: ticks the type on the Server Components
	 * page, follows its Add link, names the component and finishes the type's project wizard.
	 */
	static ISolutionComponent addComponent(BBPEditor editor, String type, String name) throws Exception
	{
		ISolutionComponentFactory factory = BBPCorePlugin.getSolutionComponentFactoryRegistry().getComponentFactoryForType(type);
		String context = editor.getCurrentContext();
		Control page = showPage(editor, "Server Components", factory.getComponentDescription(context), factory.getTitle(context)); //$NON-NLS-1$
		ui(() -> {
			for (Hyperlink link : find(page, Hyperlink.class, new ArrayList<Hyperlink>()))
			{
				if (factory.getNewComponentLinkText().equals(link.getText()))
				{
					link.getDisplay().asyncExec(() -> link.notifyListeners(SWT.KeyDown, enter()));
				}
			}
			return null;
		});
		Dialog names = dialog(Dialog.class);
		ui(() -> {
			find(names.getShell(), Text.class, new ArrayList<Text>()).get(0).setText(name);
			for (Button button : find(names.getShell(), Button.class, new ArrayList<Button>()))
			{
				if (IDialogConstants.OK_LABEL.equals(button.getText()))
				{
					button.notifyListeners(SWT.Selection, new Event());
				}
			}
			return null;
		});
		WizardDialog wizard = dialog(WizardDialog.class);
		ui(() -> click(wizard, IDialogConstants.FINISH_LABEL));
		return waitFor(300, "no component " + name, () -> { //$NON-NLS-1$
			for (ISolutionComponent component : solution(editor).getComponentList())
			{
				if (name.equals(component.getTitle()))
				{
					return component;
				}
			}
			return null;
		});
	}

	static BBPSolutionModel solution(BBPEditor editor)
	{
		return (BBPSolutionModel) (Object) editor.getVisibleContextEditor().getModelContext().getModel(BBPModelContext.BBP_SOLUTION_MODEL);
	}

	/** Opens the BBP editor on the project (as a double click in the Solution Explorer does). */
	static BBPEditor openEditor(IProject project) throws Exception
	{
		ui(() -> {
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
				try
				{
					// in the SDK's perspective, as the new project wizards leave the workbench
					PlatformUI.getWorkbench().showPerspective("com.ibm.bbp.sdk.ui.perspectives.BBPPerspective", //$NON-NLS-1$
							PlatformUI.getWorkbench().getActiveWorkbenchWindow());
					IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), project.getFile("bbp/bbpSolution.xml"), //$NON-NLS-1$
							"com.ibm.bbp.sdk.ui.editor.BBPEditor"); //$NON-NLS-1$
				}
				catch (WorkbenchException e)
				{
					throw new IllegalStateException(e);
				}
			});
			return null;
		});
		return WizardsInEclipse.activeEditor(project.getName());
	}

	/**
	 * Presses Finish of the wizard dialog (queued, as the wizard then opens its own message) and
	 * hands back the title of the message it shows, closed.
	 */
	static String finish(WizardDialog dialog) throws Exception
	{
		ui(() -> {
			dialog.getShell().getDisplay().asyncExec(() -> click(dialog, IDialogConstants.FINISH_LABEL));
			return null;
		});
		MessageDialog message = dialog(MessageDialog.class);
		return ui(() -> {
			String title = message.getShell().getText();
			message.close();
			return title;
		});
	}

	static List<String> entries(File zip) throws Exception
	{
		List<String> names = new ArrayList<String>();
		try (ZipFile file = new ZipFile(zip))
		{
			for (ZipEntry entry : Collections.list(file.entries()))
			{
				names.add(entry.getName());
			}
		}
		return names;
	}

	@Test
	void packageExportHoldsTheComponentsAddedInTheEditor() throws Exception
	{
		File out = Files.createTempDirectory("package").toFile(); //$NON-NLS-1$
		openEditor(shop);
		ui(() -> {
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> new BBPExportWizardAction().run());
			return null;
		});
		WizardDialog dialog = dialog(WizardDialog.class);
		ui(() -> {
			find(dialog.getCurrentPage().getControl(), Text.class, new ArrayList<Text>()).get(0).setText(out.getPath());
			return null;
		});
		assertEquals(BBPUiPlugin.getResourceString("exportWizard.exportComplete"), finish(dialog)); //$NON-NLS-1$
		List<String> names = entries(out.listFiles()[0]);
		assertTrue(names.containsAll(List.of("serverPayload/orders.xx.jar", "serverPayload/" + shipping + ".xx.jar", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"serverPayload/" + catalog + ".xx.jar")), names.toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void sourceExportAndImportKeepTheComponentsAndTargets() throws Exception
	{
		File out = Files.createTempDirectory("source").toFile(); //$NON-NLS-1$
		WizardDialog export = ui(() -> {
			BBPSourceExportWizard wizard = new BBPSourceExportWizard();
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(shop));
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			find(dialog.getCurrentPage().getControl(), Text.class, new ArrayList<Text>()).get(0).setText(out.getPath());
			return dialog;
		});
		assertEquals(BBPUiPlugin.getResourceString("sourceExportWizard.exportSuccess"), finish(export)); //$NON-NLS-1$
		File zip = new File(out, "ShopApp_source.zip"); //$NON-NLS-1$
		List<String> names = entries(zip);
		for (String project : new String[] { "ShopApp", "ShopApp_solution", "ShopApp_orders", shipping, catalog }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			assertTrue(names.contains(project + "/.project"), project + " " + names); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// imported under another name, the project opens with its target platform
		WizardDialog imported = ui(() -> {
			BBPTemplateImportWizard wizard = new BBPTemplateImportWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			List<Text> fields = find(dialog.getCurrentPage().getControl(), Text.class, new ArrayList<Text>());
			fields.get(0).setText(zip.getPath());
			for (Button button : find(dialog.getCurrentPage().getControl(), Button.class, new ArrayList<Button>()))
			{
				if ((button.getStyle() & SWT.CHECK) != 0)
				{
					button.setSelection(true);
					button.notifyListeners(SWT.Selection, new Event());
				}
			}
			fields.get(1).setText("ShopCopy"); //$NON-NLS-1$
			assertTrue(click(dialog, IDialogConstants.FINISH_LABEL));
			return dialog;
		});
		assertNotNull(imported);
		IProject copy = ResourcesPlugin.getWorkspace().getRoot().getProject("ShopCopy"); //$NON-NLS-1$
		assertTrue(copy.exists());
		BBPEditor editor = openEditor(copy);
		assertEquals(List.of(X86), contexts(editor));
		// its target platforms can be edited
		ui(() -> {
			for (Hyperlink link : find(editor.getSite().getShell(), Hyperlink.class, new ArrayList<Hyperlink>()))
			{
				if (link.isVisible() && BBPUiPlugin.getResourceString("editTargetPlatforms").equals(link.getText())) //$NON-NLS-1$
				{
					link.getDisplay().asyncExec(() -> link.notifyListeners(SWT.KeyDown, enter()));
				}
			}
			return null;
		});
		WizardDialog targets = dialog(WizardDialog.class);
		ui(() -> targets.close());
	}

	static List<String> contexts(BBPEditor editor) throws Exception
	{
		return ui(() -> {
			List<String> contexts = new ArrayList<String>();
			for (IEditorContextContribution context : editor.getContextManager().getSelectedContexts())
			{
				contexts.add(context.getContextId());
			}
			return contexts;
		});
	}

	@Test
	void fixProjectOfTheShopOpensWithItsTargetsInTheSolutionExplorer() throws Exception
	{
		boolean finished = ui(() -> {
			NewBBPFixProjectWizard wizard = new NewBBPFixProjectWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			try
			{
				IWizardPage page = wizard.getStartingPage();
				find(page.getControl(), Text.class, new ArrayList<Text>()).get(0).setText("ShopFix"); //$NON-NLS-1$
				// the base projects offered are the complete ones; picking one suggests the next version
				Combo bases = find(page.getControl(), Combo.class, new ArrayList<Combo>()).get(0);
				assertTrue(List.of(bases.getItems()).contains("ShopApp"), List.of(bases.getItems()).toString()); //$NON-NLS-1$
				bases.select(bases.indexOf("ShopApp")); //$NON-NLS-1$
				bases.notifyListeners(SWT.Selection, new Event());
				assertTrue(page.isPageComplete(), page.getErrorMessage());
				return wizard.performFinish();
			}
			finally
			{
				dialog.close();
			}
		});
		assertTrue(finished);
		IProject fix = ResourcesPlugin.getWorkspace().getRoot().getProject("ShopFix"); //$NON-NLS-1$
		// a cumulative fix (the first choice) of 1.2.0.0: the next level
		assertTrue(fix.hasNature("com.ibm.bbp.sdk.core.BBPCumulativeFixProjectNature")); //$NON-NLS-1$
		Properties config = new Properties();
		try (InputStream in = new FileInputStream(fix.getFile(".settings/com.ibm.bbp.sdk.core.fixpack.info").getLocation().toFile())) //$NON-NLS-1$
		{
			config.load(in);
		}
		assertEquals("ShopApp", config.getProperty("originalProject")); //$NON-NLS-1$ //$NON-NLS-2$
		String bbp = Files.readString(fix.getFile("bbp/BBP.xml").getLocation().toFile().toPath()); //$NON-NLS-1$
		assertTrue(bbp.matches("(?s).*<FixVersion>\\s*<Version>1</Version>\\s*<Release>2</Release>\\s*<Level>1</Level>\\s*<InterimFix>0</InterimFix>.*"), bbp); //$NON-NLS-1$
		// the wizard opens it with the base's target platform; the Solution Explorer lists it
		assertEquals(List.of(X86), contexts(WizardsInEclipse.activeEditor("ShopFix"))); //$NON-NLS-1$
		List<String> listed = ui(() -> {
			List<String> names = new ArrayList<String>();
			ResourceNavigator explorer = (ResourceNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.findView("com.ibm.bbp.sdk.ui.perspectives.BBPResourceNavigator"); //$NON-NLS-1$
			for (TreeItem item : explorer.getViewer().getTree().getItems())
			{
				names.add(item.getText());
			}
			return names;
		});
		assertTrue(listed.containsAll(List.of("ShopApp", "ShopFix")), listed.toString()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static void script(File host, String path, String body) throws Exception
	{
		File script = new File(host, path);
		script.getParentFile().mkdirs();
		Files.writeString(script.toPath(), "#!/bin/sh\n" + body + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		script.setExecutable(true);
	}

	@Test
	void testDeploymentSendsTheVersionProbeAndThePackage() throws Exception
	{
		// the test host: a folder; its product tool keeps the arguments it was given, one a line,
		// and finds the application not imported yet
		File host = Files.createTempDirectory("host").toFile(); //$NON-NLS-1$
		System.setProperty("remoteaccess.root", host.getPath()); //$NON-NLS-1$
		script(host, "opt/ibm/bbp/sbin/bbpprod.sh", "printf '%s\\n' \"$@\" > arguments; echo BBP46014"); //$NON-NLS-1$ //$NON-NLS-2$
		// the appliance's utility jar (here the SDK's library bundle, which holds it)
		File util = new File(host, "opt/ibm/bbp/saf/lib/core/com.ibm.bbp.util.jar"); //$NON-NLS-1$
		util.getParentFile().mkdirs();
		Files.copy(new File(OSUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath(), util.toPath());
		openEditor(shop);
		ui(() -> {
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> new BBPTestDeploymentAction().run());
			return null;
		});
		WizardDialog dialog = dialog(WizardDialog.class);
		ui(() -> {
			List<Text> fields = find(dialog.getCurrentPage().getControl(), Text.class, new ArrayList<Text>());
			fields.get(0).setText("localhost"); //$NON-NLS-1$
			fields.get(1).setText("admin"); //$NON-NLS-1$
			fields.get(2).setText("open sesame"); //$NON-NLS-1$
			return null;
		});
		assertEquals(BBPUiPlugin.getResourceString("testDeploymentWizard.transferCompleteTitle"), finish(dialog)); //$NON-NLS-1$
		// the password reached the product tool as one argument
		List<String> arguments = Files.readAllLines(new File(host, "arguments").toPath()); //$NON-NLS-1$
		assertEquals(List.of("-u", "admin", "-p", "open sesame"), arguments.subList(2, arguments.size())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// the probe arrived and tells the version, as the wizard runs it on the host
		Process probe = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				util.getPath() + ":" + new File(host, "opt/ibm/bbp/import/fixes/scripts").getPath(), "BBPFixScriptUtils", "-printVersion") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				.redirectErrorStream(true).start();
		assertEquals(OSUtils.getBbpVersion().toString(), new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
		// the probe's source is gone from the project again
		assertFalse(new File(shop.getLocation().toFile(), "src/BBPFixScriptUtils.java").exists()); //$NON-NLS-1$
		assertEquals(1, new File(host, "usr/local/ibm/bbp/applications").list().length); //$NON-NLS-1$
	}
}
