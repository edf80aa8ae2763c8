/*
 * Shows a description label above one check box per available target context and collects the
 * ticked contexts in a set. The constructor seeds that set with the current context, whose box is
 * then shown ticked and disabled so it cannot be removed; the other boxes add or remove their
 * context as they are toggled. The description must be set before the dialog area is built to
 * appear in the label.
 */
package com.ibm.bbp.sdk.ui.dialogs;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Selection dialog for the different target contexts.
 */
public class TargetSelectionDialog extends Dialog {

	private String currentContext;
	private List<String> availableContexts;
	private String description;
	private Set<String> selectedContexts;
	
	private static final String copyright = "(C) Copyright Example Vendor 2008, 2009."; //$NON-NLS-1$
	
	public TargetSelectionDialog(Shell parentShell, List<String> availableContexts, String currentContext) {
		super(parentShell);
		this.availableContexts = availableContexts;
		this.currentContext = currentContext;
		// The selected set is created lazily by the getter, so this call is what makes it exist at
		// construction time.
		getSelectedContexts().add(currentContext);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(BBPUiPlugin.getResourceString("selectTargets")); //$NON-NLS-1$
	}

	/**
	 * Construct the content of the dialog
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		Label descriptionLabel = new Label(composite, SWT.WRAP | SWT.READ_ONLY);
		descriptionLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(400, -1).indent(5, 5).create());
		descriptionLabel.setText(getDescription());
		
		for (final String context : availableContexts) {
			final Button button = new Button(composite, SWT.CHECK);
			button.setText(BBPCoreUtilities.BBP_CONTEXT_DISPLAY_NAME_MAP.get(context));
			button.setLayoutData(GridDataFactory.fillDefaults().indent(15, 0).create());

			// Keeps the current context locked in: it is already in the set from the constructor,
			// and disabling the box means no listener can ever remove it.
			if (context.equals(currentContext)) {
				button.setSelection(true);
				button.setEnabled(false);
			}
			
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The box's new state decides between add and remove; since the backing set is
					// a HashSet, re-adding an existing context leaves it unchanged.
					if (button.getSelection()) {
						getSelectedContexts().add(context);
					} else {
						getSelectedContexts().remove(context);
					}
				}
			});
		}
		return composite;
	}

	public Set<String> getSelectedContexts() {
		if (selectedContexts == null) {
			selectedContexts = new HashSet<String>();
		}
		return selectedContexts;
	}

	public String getDescription() {
		// A missing description falls back to an empty string, so the label never receives null,
		// which SWT's setText rejects.
		if (description == null) {
			description = ""; //$NON-NLS-1$
		}
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
}
