package com.ibm.bbp.sdk.ui;

import static com.ibm.bbp.sdk.ui.WizardsInEclipse.find;
import static com.ibm.bbp.sdk.ui.WizardsInEclipse.newProject;
import static com.ibm.bbp.sdk.ui.WizardsInEclipse.ui;
import static com.ibm.bbp.sdk.ui.WizardsInEclipse.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.bbp.sdk.models.symptomBuilder.Catalog;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.BBPEditor;
import com.ibm.bbp.sdk.ui.navigator.NavigatorItem;
import com.ibm.bbp.sdk.ui.widgets.BBPPageActivationButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The symptom wizards of the BBP editor's problem determination pages, opened by their page's Add
 * button as a user does, filled in from code and finished; each one writes the project's default
 * symptom catalog.
 */
class SymptomWizardsInEclipse
{
	@BeforeAll
	static void workbench()
	{
		assumeTrue(PlatformUI.isWorkbenchRunning(), "no display: the workbench is not running"); //$NON-NLS-1$
	}

	/** Cancels the wizards a failed test left open, the innermost first. */
	@AfterEach
	void closeWizards() throws Exception
	{
		ui(() -> {
			Shell[] shells = PlatformUI.getWorkbench().getDisplay().getShells();
			for (int i = shells.length - 1; i >= 0; i--)
			{
				if (!shells[i].isDisposed() && shells[i].getData() instanceof WizardDialog)
				{
					((WizardDialog) shells[i].getData()).close();
				}
			}
			return null;
		});
	}

	/**
	 * Ticks the check box labelled checkKey on the problem determination page, which adds the page
	 * titled itemKey (resource keys of the UI plug-in) under it, then shows that page and hands back
	 * its control.
	 */
	static Control showPage(BBPEditor editor, String checkKey, String itemKey) throws Exception
	{
		return showPage(editor, "Problem Determination", BBPUiPlugin.getResourceString(checkKey), BBPUiPlugin.getResourceString(itemKey)); //$NON-NLS-1$
	}

	/** showPage with the page titled parentTitle, the check box labelled check and the item titled itemTitle. */
	static Control showPage(BBPEditor editor, String parentTitle, String check, String itemTitle) throws Exception
	{
		return ui(() -> {
			BBPContextEditor context = editor.getVisibleContextEditor();
			NavigatorItem root = context.getSelectedItem();
			while (root.getParent() != null)
			{
				root = root.getParent();
			}
			List<String> names = new ArrayList<String>();
			NavigatorItem problems = item(root, parentTitle, names);
			assertNotNull(problems, names.toString());
			context.setSelectedItem(problems);
			// each check box sits beside a link that carries its label
			for (BBPPageActivationButton activation : find(problems.getPage().getControl(), BBPPageActivationButton.class,
					new ArrayList<BBPPageActivationButton>()))
			{
				Button button = find(activation, Button.class, new ArrayList<Button>()).get(0);
				if (check.equals(find(activation, Hyperlink.class, new ArrayList<Hyperlink>()).get(0).getText()) && !button.getSelection())
				{
					button.setSelection(true);
					button.notifyListeners(SWT.Selection, new Event());
				}
			}
			NavigatorItem item = item(problems, itemTitle, names);
			assertNotNull(item, names.toString());
			context.setSelectedItem(item);
			return item.getPage().getControl();
		});
	}

	/** The item titled title among the items under parent, at any depth; names gets those seen. */
	static NavigatorItem item(NavigatorItem parent, String title, List<String> names)
	{
		for (NavigatorItem item : parent.getChildren())
		{
			names.add(item.getText());
			if (title.equals(item.getText()))
			{
				return item;
			}
			NavigatorItem found = item(item, title, names);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	/**
	 * Presses the index-th button labelled with the resource key on page (the last one for -1); its
	 * listener opens a wizard in a blocking dialog, so the press is queued and the dialog (another
	 * than outer) is handed back once it shows.
	 */
	static WizardDialog press(Control page, String labelKey, int index, WizardDialog outer) throws Exception
	{
		ui(() -> {
			String label = BBPUiPlugin.getResourceString(labelKey);
			List<Button> buttons = new ArrayList<Button>();
			for (Button button : find(page, Button.class, new ArrayList<Button>()))
			{
				if (label.equals(button.getText()))
				{
					buttons.add(button);
				}
			}
			Button button = buttons.get(index < 0 ? buttons.size() + index : index);
			button.getDisplay().asyncExec(() -> button.notifyListeners(SWT.Selection, new Event()));
			return null;
		});
		return dialog(WizardDialog.class, outer, "no wizard opened by " + labelKey); //$NON-NLS-1$
	}

	/** The data of a shown shell that is of type and is not outer, once it shows; else the test fails with what. */
	static <T> T dialog(Class<T> type, Object outer, String what) throws Exception
	{
		return type.cast(waitFor(300, what, () -> {
			for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells())
			{
				if (shell.isVisible() && type.isInstance(shell.getData()) && shell.getData() != outer)
				{
					return shell.getData();
				}
			}
			return null;
		}));
	}

	/** The dialog's button labelled label, pressed; false when it is disabled. */
	static boolean click(Window dialog, String label)
	{
		for (Button button : find(dialog.getShell(), Button.class, new ArrayList<Button>()))
		{
			if (label.equals(button.getText()))
			{
				if (!button.isEnabled())
				{
					return false;
				}
				button.notifyListeners(SWT.Selection, new Event());
				return true;
			}
		}
		throw new AssertionError("no button " + label); //$NON-NLS-1$
	}

	static List<Text> texts(IWizardPage page)
	{
		return find(page.getControl(), Text.class, new ArrayList<Text>());
	}

	/** The file path (under bbp/symptomCatalogs) of the project, read. */
	static String catalogFile(BBPEditor editor, String path) throws Exception
	{
		File file = new File(editor.getProject().getLocation().toFile(), "bbp/symptomCatalogs/" + path); //$NON-NLS-1$
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The default catalog file of the project (bbp/symptomCatalogs/NAME.symptom). */
	static String catalogText(BBPEditor editor) throws Exception
	{
		for (String name : new File(editor.getProject().getLocation().toFile(), "bbp/symptomCatalogs").list()) //$NON-NLS-1$
		{
			if (name.endsWith(".symptom")) //$NON-NLS-1$
			{
				return catalogFile(editor, name);
			}
		}
		throw new AssertionError("no catalog"); //$NON-NLS-1$
	}

	/** The texts of the catalog's definitions (bbp/symptomCatalogs/resources/NAME.properties). */
	static Properties catalogTexts(BBPEditor editor) throws Exception
	{
		Properties texts = new Properties();
		for (File file : new File(editor.getProject().getLocation().toFile(), "bbp/symptomCatalogs/resources").listFiles()) //$NON-NLS-1$
		{
			try (InputStream in = new FileInputStream(file))
			{
				texts.load(in);
			}
		}
		return texts;
	}

	static Catalog catalog(BBPEditor editor)
	{
		return WizardsInEclipse.model(editor).getProblemMonitoringModel().getCatalogsModel().getDefaultCatalog();
	}

	@Test
	void checklistWizardAddsAServerItemWithItsInstructions() throws Exception
	{
		BBPEditor editor = newProject("ChecklistApp", null); //$NON-NLS-1$
		Control page = showPage(editor, "symptomMenuChecklist", "symptomChecklistNavigatorItem"); //$NON-NLS-1$ //$NON-NLS-2$
		WizardDialog dialog = press(page, "supportFiles.add", 0, null); //$NON-NLS-1$
		ui(() -> {
			IWizardPage first = dialog.getCurrentPage();
			List<Text> fields = texts(first);
			fields.get(0).setText("Check the disk"); //$NON-NLS-1$
			fields.get(1).setText("The server stops when its disk is full."); //$NON-NLS-1$
			assertTrue(first.isPageComplete(), first.getErrorMessage());
			assertTrue(click(dialog, IDialogConstants.NEXT_LABEL));
			StyledText lines = find(dialog.getCurrentPage().getControl(), StyledText.class, new ArrayList<StyledText>()).get(0);
			lines.setText("Remove old logs\nRestart the server"); //$NON-NLS-1$
			assertTrue(click(dialog, IDialogConstants.FINISH_LABEL));
			return null;
		});
		List<Definition> items = ui(() -> catalog(editor).getAllManualChecklistItems());
		assertEquals(1, items.size());
		Definition item = items.get(0);
		assertEquals("Check the disk", item.getName()); //$NON-NLS-1$
		assertEquals(2, item.getEffects().size());
		assertEquals("Restart the server", item.getRecommendationText(item.getEffects().get(1), false)); //$NON-NLS-1$
		// the catalog holds the item with its two effects, its texts sit beside it
		String written = catalogText(editor);
		assertTrue(written.contains("<message>serverCheck=true</message>"), written); //$NON-NLS-1$
		assertEquals(2, written.split("<symptomEffect>", -1).length - 1, written); //$NON-NLS-1$
		Properties texts = catalogTexts(editor);
		assertTrue(texts.containsValue("Check the disk"), texts.toString()); //$NON-NLS-1$
		assertTrue(texts.containsValue("Remove old logs"), texts.toString()); //$NON-NLS-1$
		assertNotNull(written);
	}
	@Test
	void monitorLogWizardAddsAMonitoredProblemWithItsRule() throws Exception
	{
		BBPEditor editor = newProject("MonitorApp", null); //$NON-NLS-1$
		Control page = showPage(editor, "symptomMonitorLogsPageButton", "appManagement.monitorLogFilesMenu"); //$NON-NLS-1$ //$NON-NLS-2$
		WizardDialog dialog = press(ui(() -> group(page, "monitorLogFiles.ProblemDefinitions")), "supportFiles.add", 0, null); //$NON-NLS-1$ //$NON-NLS-2$
		Control rules = ui(() -> {
			IWizardPage first = dialog.getCurrentPage();
			List<Text> fields = texts(first);
			fields.get(0).setText("Out of memory"); //$NON-NLS-1$
			fields.get(1).setText("The server ran out of memory."); //$NON-NLS-1$
			select(first);
			dialog.updateButtons();
			assertTrue(first.isPageComplete(), first.getErrorMessage());
			assertTrue(click(dialog, IDialogConstants.NEXT_LABEL));
			// the standard log of the platform
			IWizardPage log = dialog.getCurrentPage();
			select(log);
			dialog.updateButtons();
			assertTrue(log.isPageComplete(), log.getMessage());
			assertTrue(click(dialog, IDialogConstants.NEXT_LABEL));
			// no rule yet: no way on
			assertFalse(dialog.getCurrentPage().isPageComplete());
			return dialog.getCurrentPage().getControl();
		});
		WizardDialog rule = press(rules, "supportFiles.add", 0, dialog); //$NON-NLS-1$
		ui(() -> {
			texts(rule.getCurrentPage()).get(0).setText("OutOfMemoryError"); //$NON-NLS-1$
			assertTrue(click(rule, IDialogConstants.FINISH_LABEL));
			return null;
		});
		ui(() -> {
			assertTrue(dialog.getCurrentPage().isPageComplete(), dialog.getCurrentPage().getMessage());
			assertTrue(click(dialog, IDialogConstants.NEXT_LABEL));
			// the fix is a web link (the first choice)
			assertTrue(click(dialog, IDialogConstants.NEXT_LABEL));
			IWizardPage link = dialog.getCurrentPage();
			List<Text> fields = texts(link);
			fields.get(0).setText("Memory help"); //$NON-NLS-1$
			fields.get(1).setText("Read how to give the server more memory"); //$NON-NLS-1$
			fields.get(2).setText("http://localhost/memory.html"); //$NON-NLS-1$
			dialog.updateButtons();
			assertTrue(link.isPageComplete(), link.getErrorMessage() + " " + link.getMessage()); //$NON-NLS-1$
			assertTrue(click(dialog, IDialogConstants.FINISH_LABEL));
			return null;
		});
		List<Definition> monitored = ui(() -> catalog(editor).getMonitoredDefinitions());
		assertEquals(1, monitored.size());
		assertEquals("Out of memory", monitored.get(0).getName()); //$NON-NLS-1$
		String written = catalogText(editor);
		// the rule matches the message in the standard log; the web link is the action of its effect
		assertTrue(written.contains("contains(@msg, 'OutOfMemoryError')"), written); //$NON-NLS-1$
		assertTrue(written.contains("directive=\"monitoredProblem.xml\""), written); //$NON-NLS-1$
		assertTrue(catalogFile(editor, "actions/monitoredProblem.xml").contains("http://localhost/memory.html")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(catalogTexts(editor).containsValue("Out of memory")); //$NON-NLS-1$
	}

	@Test
	void automatedTestWizardAddsATestWithItsAction() throws Exception
	{
		BBPEditor editor = newProject("AutoTestApp", null); //$NON-NLS-1$
		Control page = showPage(editor, "symptomAutomatedTestsCheckbox", "symptomAutomatedTestsNavigatorItem"); //$NON-NLS-1$ //$NON-NLS-2$
		WizardDialog dialog = press(page, "supportFiles.add", 0, null); //$NON-NLS-1$
		ui(() -> {
			// the first test action of the library: whether a file exists
			IWizardPage action = dialog.getCurrentPage();
			select(action);
			dialog.updateButtons();
			assertTrue(click(dialog, IDialogConstants.NEXT_LABEL), action.getErrorMessage());
			// its variable: the file
			IWizardPage variables = dialog.getCurrentPage();
			assertFalse(variables.isPageComplete());
			find(variables.getControl(), StyledText.class, new ArrayList<StyledText>()).get(0).setText("/var/log/app.log"); //$NON-NLS-1$
			assertTrue(variables.isPageComplete(), variables.getErrorMessage());
			assertTrue(click(dialog, IDialogConstants.NEXT_LABEL));
			// when the test fails: a web link
			IWizardPage results = dialog.getCurrentPage();
			select(results);
			dialog.updateButtons();
			assertTrue(click(dialog, IDialogConstants.NEXT_LABEL), results.getErrorMessage() + " / " + results.getMessage()); //$NON-NLS-1$
			IWizardPage link = dialog.getCurrentPage();
			List<Text> fields = texts(link);
			fields.get(0).setText("Log help"); //$NON-NLS-1$
			fields.get(1).setText("Read how to set up the log"); //$NON-NLS-1$
			fields.get(2).setText("http://localhost/log.html"); //$NON-NLS-1$
			dialog.updateButtons();
			assertTrue(click(dialog, IDialogConstants.FINISH_LABEL), link.getName() + ": " + link.getErrorMessage() + " / " + link.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		});
		List<Definition> tests = ui(() -> catalog(editor).getAutomatedDiagnosticTestItems());
		assertEquals(1, tests.size());
		// the test and its fix: each definition runs its action, whose file holds what was typed
		String written = catalogText(editor);
		assertTrue(written.contains("directive=\"checkFileExists.xml\""), written); //$NON-NLS-1$
		assertTrue(written.contains("<message>diagnosticTestFix=true</message>"), written); //$NON-NLS-1$
		assertTrue(written.contains("directive=\"fileMissing.xml\""), written); //$NON-NLS-1$
		assertTrue(catalogFile(editor, "actions/checkFileExists.xml").contains("/var/log/app.log")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(catalogFile(editor, "actions/fileMissing.xml").contains("http://localhost/log.html")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(catalogTexts(editor).containsValue("Log help")); //$NON-NLS-1$
	}

	@Test
	void monitorLogRuleLeftAfterItsTwinIsRemovedIsSaved() throws Exception
	{
		BBPEditor editor = newProject("TwinRuleApp", null); //$NON-NLS-1$
		Control page = showPage(editor, "symptomMonitorLogsPageButton", "appManagement.monitorLogFilesMenu"); //$NON-NLS-1$ //$NON-NLS-2$
		WizardDialog dialog = press(ui(() -> group(page, "monitorLogFiles.ProblemDefinitions")), "supportFiles.add", 0, null); //$NON-NLS-1$ //$NON-NLS-2$
		Control rules = ui(() -> {
			texts(dialog.getCurrentPage()).get(0).setText("Out of memory"); //$NON-NLS-1$
			texts(dialog.getCurrentPage()).get(1).setText("The server ran out of memory."); //$NON-NLS-1$
			select(dialog.getCurrentPage());
			assertTrue(click(dialog, IDialogConstants.NEXT_LABEL));
			select(dialog.getCurrentPage());
			dialog.updateButtons();
			assertTrue(click(dialog, IDialogConstants.NEXT_LABEL));
			return dialog.getCurrentPage().getControl();
		});
		// the same rule twice, then one of them removed
		for (int i = 0; i < 2; i++)
		{
			WizardDialog rule = press(rules, "supportFiles.add", 0, dialog); //$NON-NLS-1$
			ui(() -> {
				texts(rule.getCurrentPage()).get(0).setText("OutOfMemoryError"); //$NON-NLS-1$
				return click(rule, IDialogConstants.FINISH_LABEL);
			});
		}
		ui(() -> {
			find(rules, org.eclipse.swt.widgets.List.class, new ArrayList<org.eclipse.swt.widgets.List>()).get(0).select(1);
			return null;
		});
		ui(() -> {
			Button remove = find(rules, Button.class, new ArrayList<Button>()).stream()
					.filter(b -> BBPUiPlugin.getResourceString("supportFiles.remove").equals(b.getText())).findFirst().get(); //$NON-NLS-1$
			remove.getDisplay().asyncExec(() -> remove.notifyListeners(SWT.Selection, new Event()));
			return null;
		});
		MessageDialog confirm = dialog(MessageDialog.class, null, "no confirmation of the removal"); //$NON-NLS-1$
		ui(() -> click(confirm, IDialogConstants.OK_LABEL));
		ui(() -> {
			assertTrue(click(dialog, IDialogConstants.NEXT_LABEL), dialog.getCurrentPage().getMessage());
			assertTrue(click(dialog, IDialogConstants.NEXT_LABEL));
			List<Text> fields = texts(dialog.getCurrentPage());
			fields.get(0).setText("Memory help"); //$NON-NLS-1$
			fields.get(1).setText("Read how to give the server more memory"); //$NON-NLS-1$
			fields.get(2).setText("http://localhost/memory.html"); //$NON-NLS-1$
			dialog.updateButtons();
			assertTrue(click(dialog, IDialogConstants.FINISH_LABEL));
			return null;
		});
		List<Definition> monitored = ui(() -> catalog(editor).getMonitoredDefinitions());
		assertEquals(1, monitored.get(0).getPredicates().size());
		assertNotNull(monitored.get(0).getPredicates().get(0));
	}

	@Test
	void fixStepWizardOpensFromTheRecommendationPage() throws Exception
	{
		BBPEditor editor = newProject("FixStepApp", null); //$NON-NLS-1$
		Control page = showPage(editor, "symptomAutomatedTestsCheckbox", "symptomAutomatedTestsNavigatorItem"); //$NON-NLS-1$ //$NON-NLS-2$
		WizardDialog dialog = press(page, "supportFiles.add", 0, null); //$NON-NLS-1$
		Control recommendation = ui(() -> {
			select(dialog.getCurrentPage());
			assertTrue(click(dialog, IDialogConstants.NEXT_LABEL));
			find(dialog.getCurrentPage().getControl(), StyledText.class, new ArrayList<StyledText>()).get(0).setText("/var/log/app.log"); //$NON-NLS-1$
			assertTrue(click(dialog, IDialogConstants.NEXT_LABEL));
			// when the test fails: steps that fix it
			IWizardPage results = dialog.getCurrentPage();
			select(results);
			for (Button button : find(results.getControl(), Button.class, new ArrayList<Button>()))
			{
				button.setSelection(BBPUiPlugin.getResourceString("symptomAutomatedTestsWizardResultsRecommendationsFailureChoiceFix").equals(button.getText())); //$NON-NLS-1$
			}
			dialog.updateButtons();
			assertTrue(click(dialog, IDialogConstants.NEXT_LABEL));
			return dialog.getCurrentPage().getControl();
		});
		// the page of a step: it is built with the first predefined action chosen
		WizardDialog step = press(recommendation, "supportFiles.add", 0, dialog); //$NON-NLS-1$
		assertNotNull(ui(() -> step.getCurrentPage().getControl()));
		ui(() -> step.close());
	}

	/** The group titled with the resource key on page. */
	static Group group(Control page, String titleKey)
	{
		String title = BBPUiPlugin.getResourceString(titleKey);
		for (Group group : find(page, Group.class, new ArrayList<Group>()))
		{
			if (title.equals(group.getText()))
			{
				return group;
			}
		}
		throw new AssertionError("no group " + title); //$NON-NLS-1$
	}

	/** Picks the first entry of each drop-down of page that has none picked. */
	static void select(IWizardPage page)
	{
		for (Combo combo : find(page.getControl(), Combo.class, new ArrayList<Combo>()))
		{
			if (combo.isVisible() && combo.getSelectionIndex() == -1 && combo.getItemCount() > 0)
			{
				combo.select(0);
				combo.notifyListeners(SWT.Modify, new Event());
			}
		}
	}
}
