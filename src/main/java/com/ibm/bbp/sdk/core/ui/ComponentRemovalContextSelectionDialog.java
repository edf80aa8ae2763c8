/*
 * Shows a dialog with one checkbox for each context of a component being removed, and gathers the
 * ticked contexts into selectedContexts. The constructor only stores the component, current
 * context and title. createDialogArea reads the component's contexts. It checks and locks the box
 * for the current context, and gives each other box a listener that adds or removes its context.
 * getSelectedContexts exposes that list. The list is created lazily and stays empty until
 * createDialogArea has run.
 */
package com.ibm.bbp.sdk.core.ui;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog asks the user from which contexts a component should be removed.
 * 
 */
public class ComponentRemovalContextSelectionDialog extends Dialog
{
	public static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

// DIALOG DATA
	private ISolutionComponent component;
	private String currentContext;
	/**
	 * Holds context keys as returned by the component, not the display names shown on the
	 * checkboxes.
	 */
	private List<String> selectedContexts;
	private String dialogTitle;

// DIALOG PRESENTATION
	private Button[] targetButtons;

// CONSTRUCTOR
	/**
	 * Constructs a new instance of the <code>ComponentRemovalContextSelectionDialog</code> class.
	 * @param parentShell The parent shell.
	 * @param component The component being removed.
	 * @param currentContext The name of the context the user is currently on.
	 * @param dialogTitle The title of this dialog.
	 */
	public ComponentRemovalContextSelectionDialog(Shell parentShell, ISolutionComponent component, String currentContext, String dialogTitle)
	{
		super(parentShell);
		setComponent(component);
	 	setCurrentContext(currentContext);
		setDialogTitle(dialogTitle);
	}

// SUPERCLASS METHOD OVERRIDES
	/**
	 * {@inheritDoc}
	 */
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().margins(5,5).create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		//Confirmation Message Label
		Label confirmationLabel = new Label(composite, SWT.WRAP);
		confirmationLabel.setText(BBPCorePlugin.getResourceString("removeComponentConfirmation", new String[]{getComponent().getTitle()})); //$NON-NLS-1$
		confirmationLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(100, -1).create());
		
		//Remove from Target message Label
		Label targetLabel = new Label(composite, SWT.WRAP);
		targetLabel.setText(BBPCorePlugin.getResourceString("removeComponentFromTarget")); //$NON-NLS-1$
		targetLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(0,5).hint(100, -1).create());
		
		//Context Selection
		final List<String> contexts = getComponent().getContexts();
		// The array shares its indexes with contexts, so each listener can map its button back to
		// its context by position.
		targetButtons = new Button[contexts.size()];
		for (int i = 0; i < contexts.size(); i++)
		{
			// A final copy of the loop counter, because the anonymous listener below can only
			// capture final locals.
			final int index = i;
			targetButtons[i] = new Button(composite, SWT.CHECK);
			targetButtons[i].setText(BBPCoreUtilities.BBP_CONTEXT_DISPLAY_NAME_MAP.get(contexts.get(i)));
			// The current context is always part of the result: it is checked, disabled and added
			// up front, so the user cannot untick it. For example, contexts [A, B] with current
			// context B give selectedContexts [B] before any click.
			if(contexts.get(i).equals(getCurrentContext()))
			{
				targetButtons[i].setSelection(true);
				targetButtons[i].setEnabled(false);
				getSelectedContexts().add(contexts.get(i));
			}
			else
			{
				targetButtons[i].addSelectionListener(new SelectionAdapter(){
					/**
					 * {@inheritDoc}
					 */
					public void widgetSelected(SelectionEvent e)
					{
						// The box has already toggled when this fires, so getSelection gives the
						// new state, and adding or removing keeps the list matching the ticked
						// boxes.
						if(targetButtons[index].getSelection()) getSelectedContexts().add(contexts.get(index));
						else getSelectedContexts().remove(contexts.get(index));
					}});
			}
		}
		
		return composite;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(getDialogTitle());
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected Point getInitialSize()
	{
		// Fixed 400 by 200 pixels, whatever the number of contexts.
		return new Point(400, 200);
	}

// ACCESSORS
	private ISolutionComponent getComponent()
	{
		return component;
	}
	private void setComponent(ISolutionComponent component)
	{
		this.component = component;
	}
	
	private String getCurrentContext()
	{
		return currentContext;
	}
	private void setCurrentContext(String currentContext)
	{
		this.currentContext = currentContext;
	}
	
	public List<String> getSelectedContexts()
	{
		// Lazy creation keeps the returned list non-null even before the dialog area exists.
		if(selectedContexts == null) selectedContexts = new ArrayList<String>();
		return selectedContexts;
	}
	
	private String getDialogTitle()
	{
		return dialogTitle;
	}
	private void setDialogTitle(String dialogTitle)
	{
		this.dialogTitle = dialogTitle;
	}
}
