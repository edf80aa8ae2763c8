/*
 * Collects a display name and target contexts for a new component, and enables OK only while that
 * input passes validation. createDialogArea builds the name field and, when more than one context
 * is available, one checkbox per context with the current context locked on. Each edit or click
 * updates displayName or selectedContexts and then calls validateDialog. validateDialog checks for
 * an empty name, then consults the name validator, then requires a ticked target, and shows the
 * resulting message with an error or warning icon. The first validation runs from createButtonBar,
 * because the OK button it toggles exists only from then on.
 */
package com.ibm.bbp.sdk.core.ui;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.IComponentNameValidator;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.eec.fef.core.images.ImageManager;
import com.ibm.eec.fef.ui.decorated.DecoratedTextField;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This dialog prompts the user for information necessary to add a new component to a solution.
 * e.g. display name and context
 * 
 */
public class NewComponentInformationDialog extends Dialog
{
	public static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$

// DIALOG DATA
	private String displayName = ""; //$NON-NLS-1$
	private String dialogTitle;
	private IComponentNameValidator nameValidator;
	/**
	 * May be null when passed in; getAvailableContexts turns null into an empty list.
	 */
	private List<String> availableContexts;
	/**
	 * Ends up holding the current context plus any other contexts the user ticks.
	 */
	private List<String> selectedContexts;
	private String currentContext;
	
// DIALOG PRESENTATION
	private DecoratedTextField displayNameField;
	/**
	 * Stays null with zero or one available context; validateDialog reads it only when more than
	 * one is available.
	 */
	private Button[] targetButtons;
	private Composite errorComposite;
	private Label errorIcon;
	private Text errorLabel;

// CONSTRUCTOR
	/**
	 * Constructs a new instance of the <code>NewComponentInformationDialog</code> class.
	 * @param parentShell The parent shell of the dialog.
	 * @param dialogTitle The title of the dialog.
	 * @param nameValidator The <code>IComponentNameValidator</code> to use.
	 * @param availableContexts A <code>List<String></code> containing the contexts available.
	 * @param currentContext The current context.
	 */
	public NewComponentInformationDialog(Shell parentShell, String dialogTitle, IComponentNameValidator nameValidator, List<String> availableContexts, String currentContext)
	{
		super(parentShell);
		setDialogTitle(dialogTitle);	
		setNameValidator(nameValidator);
		setAvailableContexts(availableContexts);
		setCurrentContext(currentContext);
	}

// SUPERCLASS METHOD OVERRIDES
	/**
	 * {@inheritDoc}
	 */
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		// Each row holds a label and its field; the group and the error area span both columns.
		int numColumns = 2;
		composite.setLayout(GridLayoutFactory.fillDefaults().margins(5,5).numColumns(numColumns).create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

	//	Display Name Label/Field
		Label componentNameLabel = new Label(composite, SWT.NONE);
		componentNameLabel.setText(BBPCorePlugin.getResourceString("displayName")); //$NON-NLS-1$
		displayNameField = new DecoratedTextField(composite, SWT.BORDER);
		displayNameField.setRequired(true);
		displayNameField.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		displayNameField.addModifyListener(new ModifyListener(){
			/**
			 * {@inheritDoc}
			 */
			public void modifyText(ModifyEvent e) {
				// The text must be stored first, because validateDialog reads the name through
				// getDisplayName.
				setDisplayName(displayNameField.getText());
				validateDialog();
			}});
		
	//	Target List. Only displayed when more than one target is available.
		final List<String> contexts = getAvailableContexts();
		// With zero or one context no checkboxes are built, and the current context becomes the
		// only target.
		if(contexts.size() > 1)
		{
			Group group = new Group(composite, SWT.NONE);
			group.setText(BBPCorePlugin.getResourceString("targetPlatforms")); //$NON-NLS-1$
			group.setLayout(GridLayoutFactory.fillDefaults().margins(5,5).create());
			group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).indent(0,5).create());
			
			targetButtons = new Button[contexts.size()];
			for (int i = 0; i < contexts.size(); i++)
			{
				final int index = i;
				targetButtons[i] = new Button(group, SWT.CHECK);
				targetButtons[i].setText(BBPCoreUtilities.BBP_CONTEXT_DISPLAY_NAME_MAP.get(contexts.get(i)));
				// The indent by the decoration width lines the checkboxes up with the text of the
				// decorated field.
				targetButtons[i].setLayoutData(GridDataFactory.fillDefaults().indent(DecoratedTextField.decorationWidth, 0).create());
				// The current context gets no listener; it is disabled, checked and added to
				// selectedContexts at once, so it cannot be removed.
				if(!contexts.get(i).equals(getCurrentContext()))
				{
					targetButtons[i].addSelectionListener(new SelectionAdapter(){
						/**
						 * {@inheritDoc}
						 */
						public void widgetSelected(SelectionEvent e)
						{
							if(targetButtons[index].getSelection()) getSelectedContexts().add(contexts.get(index));
							else getSelectedContexts().remove(contexts.get(index));
							validateDialog();
						}});
				}
				else
				{
					targetButtons[i].setEnabled(false);
					targetButtons[i].setSelection(true);
					getSelectedContexts().add(getCurrentContext());
				}
				// These blank labels go into the outer two-column composite, not the group; three
				// contexts add two of them.
				if(i < contexts.size() - 1) new Label(composite, SWT.NONE);
			}
		}
		else
		{
			// This runs even when no contexts are available at all.
			getSelectedContexts().add(getCurrentContext());
		}

	//	Error Message
		errorComposite = new Composite(composite, SWT.NONE);
		errorComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		// The error area spans both columns and two rows.
		errorComposite.setLayoutData(GridDataFactory.fillDefaults().span(numColumns, 2).grab(true, true).create());
		errorIcon = new Label(errorComposite, SWT.NONE);
		errorIcon.setImage(ImageManager.getImage("error_small.gif")); //$NON-NLS-1$
		errorIcon.setLayoutData(GridDataFactory.fillDefaults().create());
		errorLabel = new Text(errorComposite, SWT.WRAP | SWT.READ_ONLY);
		errorLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		
		return composite;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected Control createButtonBar(Composite parent) 
	{
	    Control control = super.createButtonBar(parent);
	    // Validation must wait until here, because validateDialog calls getButton(OK_ID), which
	    // returns a button only once the button bar exists.
	    validateDialog();
	    return control;
	}
		
	/**
	 * {@inheritDoc}
	 */
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(getDialogTitle());
	}
	
// LOGIC
	private boolean validateDialog()
	{
		boolean valid = true;
		boolean showErrorIcon = false;
		String errorMessage = ""; //$NON-NLS-1$
		// The icon is reset to the error image on each pass, since an earlier pass may have
		// switched it to the warning image.
		errorIcon.setImage(ImageManager.getImage("error_small.gif")); //$NON-NLS-1$
		
	//	Check for empty display name String
		if(getDisplayName().equals(""))  //$NON-NLS-1$
		{
			errorMessage = BBPCorePlugin.getResourceString("specifyDisplayName"); //$NON-NLS-1$
			valid = false;
		}
		
	//	Check if name is valid
		if(valid)
		{
			// A null result means the name is acceptable. A message with severity 1 blocks OK; any
			// other severity leaves OK enabled and shows the message with the warning icon.
			errorMessage = getNameValidator().isValid(getDisplayName(), getSelectedContexts());
			if(errorMessage != null)
			{
				// severity 1 blocks the dialog, anything else is shown as a warning
				if(getNameValidator().getSeverity() == 1) valid = false;
				else errorIcon.setImage(ImageManager.getImage("warning_small.gif")); //$NON-NLS-1$
            	showErrorIcon = true;
			}
		}
		
	// 	Check if a target has been selected if there are multiple targets
		if(valid)
		{
			if(getAvailableContexts().size() > 1)
			{
				boolean oneSelected = false;
				// The OR covers every box. If the current context is one of the options, its
				// locked, checked box already makes this true.
				for (Button button : targetButtons) oneSelected |= button.getSelection();
				if(!oneSelected)
				{
					errorMessage = BBPCorePlugin.getResourceString("selectTarget"); //$NON-NLS-1$
					valid = false;
					showErrorIcon = true;
				}
			}
		}
		
	// Show/Hide error icon as appropriate
		((GridData)errorIcon.getLayoutData()).exclude = !showErrorIcon;
		errorIcon.setVisible(showErrorIcon);

	// Display/Hide error label as appropriate and adjust dialog size.
		errorLabel.setText(errorMessage == null ? "" : errorMessage.replaceAll("&", "&&")); //$NON-NLS-1$ //$NON-NLS-2$
		// A null or empty message hides the error area and removes it from the layout.
		boolean displayError = !(errorMessage == null || errorMessage.equals(""));   //$NON-NLS-1$
		errorComposite.setVisible(displayError);
		((GridData)errorComposite.getLayoutData()).exclude = !displayError;		
		// Passing the changed controls makes the parent recompute their sizes after the visibility
		// and exclude changes.
		errorComposite.getParent().layout(new Control[]{errorComposite, errorIcon, errorLabel});

	//	Set OK button to enabled or disabled as appropriate
		getButton(IDialogConstants.OK_ID).setEnabled(valid);
		
		return valid;
	}
	
// ACCESSORS
	public String getDisplayName()
	{
		return displayName;
	}
	
	private void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	
	private List<String> getAvailableContexts()
	{
		// A null list counts as empty, so a null argument to the constructor behaves like having
		// no contexts.
		if(availableContexts == null) availableContexts = new ArrayList<String>();
		return availableContexts;
	}
	private void setAvailableContexts(List<String> availableContexts)
	{
		this.availableContexts = availableContexts;
	}
	
	private String getDialogTitle()
	{
		return dialogTitle;
	}
	private void setDialogTitle(String dialogTitle)
	{
		this.dialogTitle = dialogTitle;
	}
	
	private IComponentNameValidator getNameValidator()
	{
		return nameValidator;
	}
	private void setNameValidator(IComponentNameValidator nameValidator)
	{
		this.nameValidator = nameValidator;
	}

	public List<String> getSelectedContexts()
	{
		if(selectedContexts == null) selectedContexts = new ArrayList<String>();
		return selectedContexts;
	}

	private String getCurrentContext()
	{
		return currentContext;
	}
	private void setCurrentContext(String currentContext)
	{
		this.currentContext = currentContext;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected Point getInitialSize()
	{
		// Width is fixed at 400. Height grows by 20 per context, plus 40 only when the checkbox
		// group is shown. For example, three contexts give 170 + 60 + 40 = 270, and one context
		// gives 190.
		return new Point(400, 170 + (getAvailableContexts().size() * 20) + (getAvailableContexts().size() > 1 ? 40 : 0));
	}
}
