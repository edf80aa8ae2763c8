/*
 * Tests four editor form widgets inside a real SWT shell: how the script location combo maps shown
 * items to stored values, how the text field handles its prompt, the enabled state of an expand
 * item, and a combo's required-field error marker. One Display is opened for the class and
 * disposed after all tests. Each test gets its own Shell as the parent for its widgets; the shell
 * is created before the test and disposed after it, so no widget outlives its test.
 */
package com.ibm.bbp.sdk.ui.editor.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.sdk.ui.editor.widgets.specialpurpose.BBPScriptLocationCombo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The editor's form widgets on a real display (skipped when there is none, e.g. outside Xvfb).
 */
class EditorWidgetsTest
{
	private static Display display;
	private Shell shell;

	@BeforeAll
	static void openDisplay()
	{
		// Failing an assumption in static setup skips every test in the class instead of failing
		// it, so Display.getDefault is never reached without an X server.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		display = Display.getDefault();
	}

	@AfterAll
	static void closeDisplay()
	{
		// display stays null when the assumption above skipped the class, so this check keeps
		// teardown from throwing.
		if (display != null)
		{
			display.dispose();
		}
	}

	@BeforeEach
	void openShell()
	{
		shell = new Shell(display);
	}

	@AfterEach
	void closeShell()
	{
		// Disposing the shell also disposes every widget the test created on it.
		shell.dispose();
	}

	@Test
	void scriptLocationComboStoresAndShowsTheLocationKind()
	{
		BBPScriptLocationCombo combo = new BBPScriptLocationCombo(shell, SWT.READ_ONLY, true, false, true);
		// With these flags the combo holds two items. Index 0 stores "relative" and index 1 stores
		// "fixed". Index -1, text not taken from the list, stores the empty string whatever was
		// typed.
		assertEquals(2, combo.getCombo().getItemCount());
		assertEquals("relative", combo.doGetValueToStore(0, combo.getCombo().getItem(0)));
		assertEquals("fixed", combo.doGetValueToStore(1, combo.getCombo().getItem(1)));
		assertEquals("", combo.doGetValueToStore(-1, "typed"));
		// In the reverse mapping, the stored value "fixed" is shown as item 1's text.
		assertEquals(combo.getCombo().getItem(1), combo.doGetValueToDisplay("fixed"));
	}

	@Test
	void textPromptIsShownButNeverTakenForUserText()
	{
		BBPTextComposite text = new BBPTextComposite(shell, SWT.BORDER, true, false, false);
		text.setPrompt("Type a name");
		// While the prompt shows, the field's text is the prompt but getUserText reports the empty
		// string.
		assertEquals("Type a name", text.getTextField().getText());
		assertEquals("", text.getUserText());
		// The shell is never opened, so focus is simulated by firing the event directly; text set
		// after it counts as user text.
		text.getTextField().notifyListeners(SWT.FocusIn, null);
		text.getTextField().setText("Demo");
		assertEquals("Demo", text.getUserText());
	}

	@Test
	void textSetWhileThePromptShowsIsKeptAsUserText()
	{
		BBPTextComposite text = new BBPTextComposite(shell, SWT.BORDER, true, false, false);
		text.setPrompt("Type a name");
		// a value loaded into the field, not typed after focus
		text.getTextField().setText("Demo");
		assertEquals("Demo", text.getUserText());
		// Losing focus while user text is present must leave that text in place and not put the
		// prompt back.
		text.getTextField().notifyListeners(SWT.FocusOut, null);
		assertEquals("Demo", text.getTextField().getText());
	}

	@Test
	void disabledSectionStaysCollapsedAndEnablingIsAnnounced()
	{
		BBPExpandBar bar = new BBPExpandBar(shell, SWT.NONE);
		BBPExpandItem item = new BBPExpandItem(bar, SWT.NONE, true);
		bar.addExpandItem(item);
		List<Object> events = new ArrayList<Object>();
		// The listener records only the new value of each "enabledProperty" change, so events ends
		// up as the sequence of announced enabled states.
		item.getPropertyChangeSupport().addPropertyChangeListener("enabledProperty", e -> events.add(e.getNewValue())); //$NON-NLS-1$
		item.setItemEnabled(false);
		// Expanding a disabled item has no effect, so the item stays collapsed.
		item.setExpanded(true);
		assertFalse(item.isExpanded());
		item.setItemEnabled(true);
		item.setExpanded(true);
		assertTrue(item.isExpanded());
		// Each setItemEnabled call announced one change: false, then true, in that order.
		assertEquals(List.of(Boolean.FALSE, Boolean.TRUE), events);
	}

	@Test
	void requiredFieldErrorIsShownAndHidden()
	{
		BBPComboComposite combo = new BBPComboComposite(shell, SWT.DROP_DOWN, true, false, true);
		combo.setErrorMessage("Select a value.");
		// showError marks the field as in error only while error messages are shown; after
		// setShowErrorMessages(false) the same call leaves it unmarked.
		combo.showError();
		assertTrue(combo.getField().isError());
		combo.hideError();
		assertFalse(combo.getField().isError());
		combo.setShowErrorMessages(false);
		combo.showError();
		assertFalse(combo.getField().isError());
	}
}
