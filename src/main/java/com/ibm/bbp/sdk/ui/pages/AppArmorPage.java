/*
 * Builds an editor page where the user picks a profile file: a description label, then a
 * three-column row of label, text field and browse button. Browsing copies the chosen file into
 * the project's bbp/appArmor folder, shows its file name in the text field and refreshes the
 * project so the workspace sees the copy.
 */
package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

public class AppArmorPage 
extends BBPEditorPage
{
    private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$
    /**
     * Used only to reach the owning project through the model's file.
     */
    private BBPModel            bbpModel;
    /**
     * Three grid columns hold the label, the text field and the browse button in one row.
     */
    private static final int    WIDTH     = 3;

    public AppArmorPage(BBPContextEditor editor,
        BBPModel bbpModel) 
    {
        super(editor);
        this.setHelpID("Application_Security_context"); //$NON-NLS-1$
        this.bbpModel = bbpModel;
    }

    @Override
    public void doCreateControl(Composite parent) {
        Label descriptionLabel = new Label(parent, SWT.WRAP);
        descriptionLabel.setText(BBPUiPlugin.getResourceString("appArmor.description")); //$NON-NLS-1$
        descriptionLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        
        Composite tempComposite = new Composite(parent, SWT.NONE);
        tempComposite.setLayout(new GridLayout(WIDTH, false));
        tempComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
        
        // Create the label
        Label appArmorLabel = new Label(tempComposite, SWT.NONE);
        appArmorLabel.setText(BBPUiPlugin.getResourceString("appArmor.profile")); //$NON-NLS-1$
        appArmorLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
        
        // Adding the text input aspects
        BBPTextComposite appArmorText = new BBPTextComposite(tempComposite, SWT.BORDER, true, false, false);
        appArmorText.setMainComposite(parent);
        appArmorText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
        appArmorText.setAccessibleName(appArmorLabel);
        
        Button browseButton = new Button(tempComposite, SWT.PUSH);
        browseButton.setText(BBPUiPlugin.getResourceString("browse")); //$NON-NLS-1$
        browseButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

        browseButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // FileDialog.open returns null when the user cancels, in which case nothing is
                // copied or changed.
                FileDialog fd = new FileDialog(getShell());
                String file = fd.open();
                if (file != null)
                {
                    // The destination is the project's file-system location followed by
                    // bbp/appArmor/.
                    BBPCoreUtilities.copyFile(file, getProject().getLocation().toOSString() + '/' + "bbp/appArmor" + '/', true, true); //$NON-NLS-1$
                    
                    // Only the file name is shown in the field, not the full path of the source
                    // file.
                    appArmorText.getTextField().setText(new File(file).getName());
                    try
                    {
                        // The file was written straight to disk, so an infinite-depth refresh is
                        // needed for the workspace to see it; a failure here is only logged.
                        getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
                    }
                    catch (CoreException e1)
                    {
                        BBPUiPlugin.getDefault().logException(e1);
                    }
                }
            }

        });
    }

    /**
     * Resolves the project from the model's file; called each time the browse button copies a
     * file.
     */
    private IProject getProject()
    {
        return bbpModel.getFile().getProject();
    }
    
    /**
     * Left empty; this page adds nothing to the navigator item.
     */
    @Override
    public void initializeNavigatorItem() {
        // nothing to do here yet
    }

}
