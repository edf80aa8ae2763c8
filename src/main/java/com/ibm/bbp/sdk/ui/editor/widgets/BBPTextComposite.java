/*
 * Shows a decorated text field that displays a grey prompt while it is empty and unfocused, and
 * keeps the user's real entry apart from the displayed text. The modify listener stores the entry
 * on the Text widget under USER_TEXT whenever the prompt is not showing. A focus listener swaps
 * the prompt out when focus is gained and back in when it is lost. isPromptShowing is set before
 * each such setText, so the modify listener can tell prompt text from user text.
 */
package com.ibm.bbp.sdk.ui.editor.widgets;

import com.ibm.eec.fef.ui.decorated.DecoratedTextField;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Provides a Text field composite.
 * 
 */
public class BBPTextComposite extends BBPAbstractComposite {

	private static final String copyright = "(C) Copyright Example Vendor 2008, 2010.";
	
	private DecoratedTextField textField;
	private String prompt;
	private boolean isPromptShowing = false;
	
	public static final String USER_TEXT = "userText";
	private FocusListener promptFocusListener;
	
	public BBPTextComposite(Composite parent, int style, boolean grabHorizontal, boolean grabVertical, boolean required) {
		super(parent, style, grabHorizontal, grabVertical, required);
	}
	
	public Text getTextField() {
		return textField.getTextField();
	}
		
	@Override
	public DecoratedTextField createDecoratedField(Composite parent, int style) {
		textField = new DecoratedTextField(parent, style);
		textField.setLayoutData(GridDataFactory.fillDefaults().grab(shouldGrabHorizontal(), shouldGrabVertical()).align(shouldGrabHorizontal() ? SWT.FILL : SWT.BEGINNING, shouldGrabVertical() ? SWT.FILL : SWT.BEGINNING).create());
		textField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Text other than the prompt while the flag is set came from a direct setText, so
				// the flag is cleared and that text is recorded.
				if (isPromptShowing && !textField.getText().equals(getPrompt())) {
					// The text was replaced by other means, so the prompt is no longer shown.
					isPromptShowing = false;
					getTextField().setForeground(null);
				}
				if (!isPromptShowing) {
					setUserText(textField.getText());
				}
			}
		});
		// Starts the entry as empty, so the first focusLost shows the prompt.
		textField.getTextField().setData(USER_TEXT, "");
		return textField;
	}
	
	public void setPrompt(String prompt) {
		this.prompt = prompt;
		if (promptFocusListener == null) {
			promptFocusListener = new FocusListener() {
				public void focusGained(FocusEvent e) {
					if (getTextField().getText().equals(getPrompt())) {
						// If the user's own entry is literally the prompt string, the displayed
						// text is left in place.
						if (!getUserText().equals(getPrompt())) {
							isPromptShowing = false;
							ignoreModifyEvents = true;
							getTextField().setText("");
							ignoreModifyEvents = false;
							getTextField().setForeground(null);
						}
					}
				}
	
				public void focusLost(FocusEvent e) {
					if (getUserText().equals("")) {
						// Because the flag is set before setText, the modify event that follows
						// leaves the stored entry at "".
						isPromptShowing = true;
						ignoreModifyEvents = true;
						getTextField().setText(getPrompt());
						ignoreModifyEvents = false;
						getTextField().setForeground(getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
					}
				}
			};
			getTextField().addFocusListener(promptFocusListener);
		}
		// Run at once so an empty field shows the new prompt without waiting for focus to change.
		promptFocusListener.focusLost(null);
	}
	
	public String getPrompt() {
		return prompt;
	}	
	
	public String getUserText() {
		String userText = "";
		if (getTextField() != null && !getTextField().isDisposed()) {
			userText = (String) getTextField().getData(USER_TEXT);
			if (userText == null) {
				userText = "";
			}
		}
		return userText;
	}
	
	private void setUserText(String userText) {
		if (getTextField() != null && !getTextField().isDisposed()) {
			getTextField().setData(USER_TEXT, userText);
		}
	}
	
	/**
	 * True only during the focus listener's own setText calls, whose modify events fire while it
	 * is set.
	 */
	private boolean ignoreModifyEvents = false;

	public boolean ignoreModifyEvents() {
		return ignoreModifyEvents;
	}

}
