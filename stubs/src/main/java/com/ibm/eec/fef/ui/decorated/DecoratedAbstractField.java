// Stand-in for the forms editor framework's decorated field (not available from any registry).
package com.ibm.eec.fef.ui.decorated;

import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.fieldassist.IControlCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import com.ibm.eec.fef.core.models.IValidator;

/**
 * A control with a decoration column on its left: the decoration shows an error or warning image
 * (with the message as its tool tip) or, while the field is required and empty, the required mark.
 * A validator set on the field checks the text on every modification (the field is its own
 * modify listener) and shows the result as the error state.
 */
public abstract class DecoratedAbstractField extends Composite implements ModifyListener
{
	/** Width of the decoration column; callers indent plain controls by it to line them up. */
	public static int decorationWidth = computeDecorationWidth();

	private final Label decoration;
	private final Control control;
	private boolean required;
	private IValidator validator;
	private boolean listening;
	private boolean error;
	private boolean warning;
	private String errorMessage;
	private String decorationMessage;
	private String infoMessage;

	private static int computeDecorationWidth()
	{
		try
		{
			return FieldDecorationRegistry.getDefault().getMaximumDecorationWidth() + 2;
		}
		catch (Throwable t)
		{
			return 10;
		}
	}

	public DecoratedAbstractField(Composite parent, int style, IControlCreator creator)
	{
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);
		decoration = new Label(this, SWT.NONE);
		GridData decorationData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		decorationData.widthHint = decorationWidth;
		decoration.setLayoutData(decorationData);
		control = creator.createControl(this, style);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	public Control getControl()
	{
		return control;
	}

	/** The control that takes the layout data in the parent's layout: the whole field. */
	public Control getLayoutControl()
	{
		return this;
	}

	public abstract void addModifyListener(ModifyListener listener);

	public abstract String getText();

	public abstract void setText(String text);

	public abstract void setToolTipText(String toolTipText);

	public void setRequired(boolean required)
	{
		this.required = required;
		updateDecoration();
	}

	public boolean getRequired()
	{
		return required;
	}

	/**
	 * Sets the validator that checks the text on each change (the field listens to its own
	 * modifications); null removes it.
	 */
	public void setValidator(IValidator validator)
	{
		this.validator = validator;
		if (validator != null && !listening)
		{
			listening = true;
			addModifyListener(this);
		}
	}

	public IValidator getValidator()
	{
		return validator;
	}

	/** Revalidates the text; a null event is how callers ask for it directly. */
	public void modifyText(ModifyEvent event)
	{
		validate();
	}

	/**
	 * Checks the current text with the validator, shows the result as the field's error state and
	 * returns whether it passed (true without a validator).
	 */
	public boolean validate()
	{
		if (isDisposed())
		{
			return true;
		}
		boolean valid = validator == null || validator.validate(getText());
		errorMessage = valid ? null : validator.getErrorMessage();
		decorationMessage = null;
		setError(!valid);
		return valid;
	}

	/** The message of the last failed validation; null when the value passed. */
	public String getValidationErrorMessage()
	{
		return errorMessage;
	}

	/** Shows or hides the error decoration. */
	public void setError(boolean error)
	{
		this.error = error;
		updateDecoration();
	}

	public boolean isError()
	{
		return error;
	}

	/** Shows or hides the warning decoration. */
	public void setWarning(boolean warning)
	{
		this.warning = warning;
		updateDecoration();
	}

	/** The text of the error or warning decoration's tool tip. */
	public void setDecorationMessage(String message)
	{
		this.decorationMessage = message;
		updateDecoration();
	}

	/** A message shown as the decoration's tool tip while there is no error or warning. */
	public void setFieldInfoMessage(String message)
	{
		infoMessage = message;
		updateDecoration();
	}

	private void updateDecoration()
	{
		if (decoration.isDisposed())
		{
			return;
		}
		String id = null;
		String tip = null;
		if (error)
		{
			id = FieldDecorationRegistry.DEC_ERROR;
			tip = decorationMessage != null ? decorationMessage : errorMessage;
		}
		else if (warning)
		{
			id = FieldDecorationRegistry.DEC_WARNING;
			tip = decorationMessage;
		}
		else if (required && (getText() == null || getText().length() == 0))
		{
			id = FieldDecorationRegistry.DEC_REQUIRED;
		}
		else if (infoMessage != null)
		{
			id = FieldDecorationRegistry.DEC_INFORMATION;
			tip = infoMessage;
		}
		Image image = null;
		if (id != null)
		{
			FieldDecoration fieldDecoration = FieldDecorationRegistry.getDefault().getFieldDecoration(id);
			image = fieldDecoration == null ? null : fieldDecoration.getImage();
			if (tip == null && fieldDecoration != null)
			{
				tip = fieldDecoration.getDescription();
			}
		}
		decoration.setImage(image);
		decoration.setToolTipText(tip);
	}

	/** Refreshes the required mark after the text changed. */
	protected void textChanged()
	{
		updateDecoration();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		control.setEnabled(enabled);
	}

	@Override
	public boolean setFocus()
	{
		return control.setFocus();
	}

	@Override
	public void setBackground(org.eclipse.swt.graphics.Color color)
	{
		super.setBackground(color);
		decoration.setBackground(color);
	}
}
