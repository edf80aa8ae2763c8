/*
 * Drives the new BBP project wizard from code to check which of two target contexts, ticked in
 * turn, the project keeps. All widget work runs in the display thread through ui. The dialog opens
 * without blocking so the test can fill the page, read back the ticks and call performFinish
 * itself. activeEditor then waits for the editor the wizard opens before the ticks are compared
 * with the contexts stored on the project.
 */
package com.ibm.bbp.sdk.ui;

import static com.ibm.bbp.sdk.ui.WizardsInEclipse.activeEditor;
import static com.ibm.bbp.sdk.ui.WizardsInEclipse.find;
import static com.ibm.bbp.sdk.ui.WizardsInEclipse.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.ui.wizards.NewBBPProjectWizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The pages of the SDK's wizards (wizards.pages) driven from code in the workbench's display
 * thread, as a user fills them in.
 */
class WizardPagesInEclipse
{
	@BeforeAll
	static void workbench()
	{
		assumeTrue(PlatformUI.isWorkbenchRunning(), "no display: the workbench is not running"); //$NON-NLS-1$
	}

	/** Ticking a second target of the same family unticks the first: the project gets the one left ticked. */
	@Test
	void newProjectGetsOnlyTheTargetLeftTickedInAFamily() throws Exception
	{
		List<String> ticked = ui(() -> {
			NewBBPProjectWizard wizard = new NewBBPProjectWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			// A blocking open would spin the display until the dialog closed, and the rest of this
			// job would never run while it stayed open.
			dialog.setBlockOnOpen(false);
			dialog.open();
			try
			{
				IWizardPage page = wizard.getStartingPage();
				find(page.getControl(), Text.class, new ArrayList<Text>()).get(0).setText("FamilyApp"); //$NON-NLS-1$
				List<String> contexts = List.of(BBPCoreUtilities.BBP_X86_CONTEXT, BBPCoreUtilities.BBP_X86_12_CONTEXT);
				for (String context : contexts)
				{
					for (Button button : find(page.getControl(), Button.class, new ArrayList<Button>()))
					{
						if (BBPCoreUtilities.BBP_CONTEXT_DISPLAY_NAME_MAP.get(context).equals(button.getText()))
						{
							button.setSelection(true);
							// setSelection alone fires no event, so the Selection event is sent by
							// hand to run the page's listeners.
							button.notifyListeners(SWT.Selection, new Event());
						}
					}
				}
				// Read from the widgets after both ticks, so the list holds whatever the page's
				// listeners left ticked, not what was pressed.
				List<String> left = new ArrayList<String>();
				for (Button button : find(page.getControl(), Button.class, new ArrayList<Button>()))
				{
					for (String context : contexts)
					{
						if (button.getSelection() && BBPCoreUtilities.BBP_CONTEXT_DISPLAY_NAME_MAP.get(context).equals(button.getText()))
						{
							left.add(context);
						}
					}
				}
				assertTrue(page.isPageComplete(), page.getErrorMessage());
				assertTrue(wizard.performFinish());
				return left;
			}
			finally
			{
				// Closing in finally keeps a failed assertion from leaving the wizard open for
				// later tests.
				dialog.close();
			}
		});
		activeEditor("FamilyApp"); //$NON-NLS-1$
		assertEquals(1, ticked.size(), ticked.toString());
		// List equality also checks order, and a single stored context when the page left one
		// ticked.
		assertEquals(ticked, BBPCoreUtilities.getSelectedContexts(ResourcesPlugin.getWorkspace().getRoot().getProject("FamilyApp"))); //$NON-NLS-1$
	}
}
