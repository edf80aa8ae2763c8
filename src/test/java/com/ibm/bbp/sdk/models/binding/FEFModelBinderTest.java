/*
 * Binds SWT text, styled text, combo and list widgets on a plain Shell to ElementModel and
 * AbstractListModel objects built over small DOM documents, then checks both directions of each
 * binding: widget edits reaching the model and its node, and model changes and validation errors
 * reaching the widget. The BBPModelsPlugin singleton is installed once for the class, without an
 * OSGi runtime. Each test gets a fresh Shell, which is disposed afterwards. The binder defers
 * writes and error marks to the event loop, so tests drive that loop with spin before they assert,
 * or spin for a fixed time when they check that nothing was written.
 */
package com.ibm.bbp.sdk.models.binding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.PluginSingletons;
import com.ibm.bbp.sdk.models.utils.ValidatorFactory;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPListComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPStyledTextComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.common.ElementModel;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Binds SWT widgets to a model in a plain Display (no workbench); needs an X display, for
 * example xvfb-run, and is skipped without one.
 */
class FEFModelBinderTest
{
	/**
	 * Set in openShell from Display.getDefault(); the loop in spin reads and sleeps on this
	 * display.
	 */
	private Display display;
	private Shell shell;

	@BeforeAll
	static void plugin() throws Exception
	{
		// Puts an unconstructed BBPModelsPlugin, holding the ModelsPluginResources bundle, in its
		// static field plugin before any test makes a model.
		PluginSingletons.install(BBPModelsPlugin.class, "plugin", "com.ibm.bbp.sdk.models.ModelsPluginResources");
	}

	@BeforeEach
	void openShell()
	{
		// A failed assumption skips the test before any SWT object exists, so shell stays null in
		// that case.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no X display");
		display = Display.getDefault();
		shell = new Shell(display);
	}

	@AfterEach
	void closeShell()
	{
		// shell is null when openShell skipped the test, and disposing it would then throw.
		if (shell != null)
		{
			shell.dispose();
		}
	}

	/** Runs the event loop (the binder writes and shows through timerExec / asyncExec) until done holds. */
	private void spin(BooleanSupplier done)
	{
		// Five seconds is only an upper bound; if done never holds, spin returns anyway and the
		// caller's following assertion reports the failure.
		spin(done, 5000);
	}

	/** Runs the event loop until done holds or ms have passed. */
	private void spin(BooleanSupplier done, long ms)
	{
		long end = System.currentTimeMillis() + ms;
		// Stops at whichever comes first, done holding or the deadline passing.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
		{
			if (!display.readAndDispatch())
			{
				// An empty 20 ms timer wakes sleep again, so done and the deadline are rechecked
				// even when no other event arrives.
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
		// Runs events still queued after the loop ends, so work the binder has already posted is
		// done before the caller asserts.
		while (display.readAndDispatch())
		{
		}
	}

	/** An element model for the release element of a small descriptor, checked as an OS release (VnRnMn). */
	private static ElementModel releaseModel(String release) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("Product");
		doc.appendChild(root);
		Element element = doc.createElement("Release");
		element.setTextContent(release);
		root.appendChild(element);
		ElementModel model = new ElementModel();
		// With this validator V5R4M0 is rejected, as the error test shows, while V6R1M0 and V7R1M0
		// pass.
		model.setValidator(ValidatorFactory.getI5VrmValidator(true, "V6R1M0"));
		// The model's node is the Release element, whose text content getValue and setValue work
		// on; the typing test reads it back through getNode.
		model.setNodes(root, element);
		return model;
	}

	@Test
	void typingWritesTheModelAndModelChangesAndErrorsShowInTheField() throws Exception
	{
		ElementModel model = releaseModel("V6R1M0");
		BBPTextComposite composite = new BBPTextComposite(shell, SWT.BORDER, true, false, true);
		Text text = composite.getTextField();
		// Binding copies the current model value into the field at once, so the next assertion
		// needs no spin.
		new FEFModelBinder().bind(composite, model);
		assertEquals("V6R1M0", text.getText());

		// typing: setText sends the Modify event the binder listens to; the model is written on the next timer turn
		text.setText("V7R1M0");
		spin(() -> "V7R1M0".equals(model.getValue()));
		// The node's text matches too, so the write reaches the DOM and does not stay in the model
		// alone.
		assertEquals("V7R1M0", model.getNode().getTextContent());

		// a change made through the model shows in the field
		model.setValue("V7R2M0");
		// The model-to-field direction is synchronous here: there is no spin before this check.
		assertEquals("V7R2M0", text.getText());

		// an invalid value marks the field with the validator's message
		text.setText("V5R4M0");
		spin(() -> composite.getField().isError());
		// Asserted again after the spin, because spin returns at its deadline even when the error
		// never appears.
		assertTrue(composite.getField().isError());
		assertEquals("The release must be V6R1M0 or later.", composite.getErrorMessage());
		assertFalse(model.isValid());

		text.setText("V6R1M0");
		// A valid value clears the error mark again, so the mark follows each validation and does
		// not stick.
		spin(() -> !composite.getField().isError());
		assertFalse(composite.getField().isError());
	}

	@Test
	void errorsOfIgnoredChildModelsAreNotShownAndDisposingTheFieldUnbinds() throws Exception
	{
		ElementModel release = releaseModel("V5R4M0");
		ElementModel product = new ElementModel();
		product.addChild("release", release);
		BBPTextComposite composite = new BBPTextComposite(shell, SWT.BORDER, true, false, false);
		// The release model is passed in the ignored-children array; the last argument is null.
		new FEFModelBinder().bind(composite, product, new ElementModel[] {release}, null);
		// done holds at once, so only the draining loop runs and flushes whatever the bind posted.
		spin(() -> true);
		// the child's error is the product's too, but the binding was told to leave it out
		assertFalse(product.isValid());
		assertFalse(composite.getField().isError());

		// The binding adds exactly one content change listener to the bound model, and disposing
		// the composite removes it.
		assertEquals(1, product.getContentChangeListeners().size());
		composite.dispose();
		assertTrue(product.getContentChangeListeners().isEmpty());
	}

	@Test
	void promptOfAnEmptyFieldIsNotStoredAndNegativeDelayNeverWrites() throws Exception
	{
		ElementModel release = releaseModel("");
		BBPTextComposite composite = new BBPTextComposite(shell, SWT.BORDER, true, false, false);
		new FEFModelBinder().bind(composite, release);
		composite.setPrompt("for example V6R1M0");
		// Always runs the full 300 ms, long enough for a delayed write to happen if one were going
		// to.
		spin(() -> false, 300);
		// the field shows the prompt, the model keeps what the user typed: nothing
		assertEquals("for example V6R1M0", composite.getTextField().getText());
		assertEquals("", release.getValue());

		ElementModel other = releaseModel("V6R1M0");
		Text text = new Text(shell, SWT.BORDER);
		// A delay of -1; after 300 ms of events the model still holds V6R1M0.
		new FEFModelBinder().bind(text, other, -1);
		text.setText("V7R1M0");
		spin(() -> false, 300);
		assertEquals("V6R1M0", other.getValue());
	}

	@Test
	void styledTextClosedBeforeItsDelayedWriteIsLeftAlone() throws Exception
	{
		ElementModel release = releaseModel("V6R1M0");
		BBPStyledTextComposite composite = new BBPStyledTextComposite(shell, SWT.BORDER, true, false, false);
		// A 100 ms delay; the composite is disposed before the 300 ms spin, so the timer comes due
		// after the widget is gone.
		new FEFModelBinder().bind(composite, release, 100);
		composite.getStyledTextField().getStyledText().setText("V7R1M0");
		composite.dispose();
		spin(() -> false, 300);
		assertEquals("V6R1M0", release.getValue());
	}

	@Test
	void comboShowsTheDisplayTextAndStoresTheValueOfTheChosenItem() throws Exception
	{
		final String[] stored = {"single", "group"};
		final String[] shown = {"Single PTF", "PTF group"};
		// Parallel arrays map stored values to shown texts: for example "group" is index 1 and
		// shows as "PTF group", an unknown value shows as "", and a selection index of -1 stores
		// "".
		BBPComboComposite composite = new BBPComboComposite(shell, SWT.DROP_DOWN | SWT.READ_ONLY, true, false, true)
		{
			public String doGetValueToDisplay(String value)
			{
				int index = Arrays.asList(stored).indexOf(value);
				return index < 0 ? "" : shown[index];
			}

			public String doGetValueToStore(int selectedIndex, String currentText)
			{
				return selectedIndex < 0 ? "" : stored[selectedIndex];
			}
		};
		Combo combo = composite.getCombo();
		combo.setItems(shown);
		ElementModel type = releaseModel("single");
		// The release validator is removed, since "single" is not a release.
		type.setValidator(null);
		new FEFModelBinder().bind(composite, type);
		assertEquals("Single PTF", combo.getText());

		// choosing an item: the selection event the binder listens to
		combo.select(1);
		// Combo.select sends no Selection event by itself, so the test fires one; the model is
		// written before notifyListeners returns, with no spin.
		combo.notifyListeners(SWT.Selection, new Event());
		assertEquals("group", type.getValue());

		type.setValue("single");
		assertEquals("Single PTF", combo.getText());
	}

	@Test
	void listShowsTheEntriesTheFilterAcceptsAndFollowsAddsAndRemoves() throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("Languages");
		doc.appendChild(root);
		// setupModel is empty, so the list starts with no children and gets them only through
		// entry.
		AbstractListModel languages = new AbstractListModel()
		{
			protected void setupModel()
			{
			}
		};
		languages.setNodes(doc, root);
		ElementModel english = entry(languages, "en");
		entry(languages, "x-test");
		BBPListComposite composite = new BBPListComposite(shell, SWT.BORDER, true, true);
		// The filter drops any entry whose text starts with "x-", so "x-test" is in the model but
		// never in the widget.
		new FEFModelBinder().bind(composite, languages, model -> !model.getText().startsWith("x-"));
		List list = composite.getList();
		assertEquals(Arrays.asList("en"), Arrays.asList(list.getItems()));

		entry(languages, "fr");
		// The entry "fr" appears in the widget only after handleAdd has been called on the list
		// model.
		languages.handleAdd();
		assertEquals(Arrays.asList("en", "fr"), Arrays.asList(list.getItems()));
		languages.handleRemove(english);
		assertEquals(Arrays.asList("fr"), Arrays.asList(list.getItems()));
		// Three Language elements were appended and "en" was removed, leaving "x-test" and "fr";
		// handleRemove therefore deletes the DOM element as well.
		assertEquals(2, root.getChildNodes().getLength());
	}

	/**
	 * Appends a Language element holding value under the list's node and registers a child model
	 * for it under AbstractListModel.LIST, adding the child before it is pointed at its nodes.
	 */
	private static ElementModel entry(AbstractListModel list, String value)
	{
		Element element = list.getNode().getOwnerDocument().createElement("Language");
		element.setTextContent(value);
		list.getNode().appendChild(element);
		ElementModel model = new ElementModel();
		list.addChild(AbstractListModel.LIST, model);
		model.setNodes(list.getNode(), element);
		return model;
	}
}
