package com.ibm.bbp.sdk.ui.dialogs;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CatalogsModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog for displaying information regarding the conversion whether lossy or not, and giving
 * the user the option to migrate the catalogs
 */
public class CatalogConversionDialog extends Dialog {

	private boolean isConversionClean = false;
	private final CatalogsModel catalogModel;
	private Button noConvertButton;
	private boolean legacySupported = false;
	
	/**
	 * Constructor
	 * @param parentShell as expected.
	 */
	public CatalogConversionDialog(Shell parentShell, BBPModel model) {
		super(parentShell);
		catalogModel = model.getProblemMonitoringModel().getCatalogsModel();
		// Read once here, so the description text and the default radio choice both follow the
		// model's recommendation at construction time. A later change in the model is not
		// reflected.
		isConversionClean = catalogModel.recommendCatalogsForImport();
	}
	
	/**
	 * Migrates the catalogs when OK is pressed and conversion was chosen
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
		// Migration happens only when OK is pressed with the convert option chosen. Cancel, or OK
		// with the keep option, leaves the catalogs untouched. The super call handles OK and
		// closing first, so migration runs after that.
		if(buttonId == IDialogConstants.OK_ID && !legacySupported) {
			catalogModel.migrateCatalogs();
		}
	}
	
	/**
	 * Construct the content for the dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout(1, false);
		layout.marginLeft = 5;
		layout.marginRight = 5;
		area.setLayout(layout);
		
		String descriptionText;
		if(isConversionClean) {
			descriptionText = BBPUiPlugin.getResourceString("SymptomConvertCatalogLossless"); //$NON-NLS-1$
		} else {
			descriptionText = BBPUiPlugin.getResourceString("SymptomConvertCatalogLossy"); //$NON-NLS-1$
		}
		
		Label labelArea = new Label(area, SWT.WRAP);
		// The 150 width hint makes the wrapping label break its text rather than widen the dialog.
		labelArea.setLayoutData(GridDataFactory.fillDefaults().hint(150, -1).create());
		labelArea.setText(descriptionText);
		
		Button convertButton = new Button(area, SWT.RADIO);
		convertButton.setText(BBPUiPlugin.getResourceString("SymptomConvertCatalogConvert")); //$NON-NLS-1$
		// A lossless conversion preselects converting. A lossy one preselects keeping the legacy
		// catalogs (see the matching selection below).
		convertButton.setSelection(isConversionClean);
		
		noConvertButton = new Button(area, SWT.RADIO);
		noConvertButton.setText(BBPUiPlugin.getResourceString("SymptomConvertCatalogNoConvert")); //$NON-NLS-1$
		// Either radio's event syncs the flag from the keep button.
		SelectionAdapter choiceListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				legacySupported = noConvertButton.getSelection();
			}
		};
		convertButton.addSelectionListener(choiceListener);
		noConvertButton.addSelectionListener(choiceListener);
		noConvertButton.setSelection(!isConversionClean);
		// SWT does not fire selection events for setSelection, so the flag has to be synced by
		// hand. Without this line it would stay false while "keep" is shown checked, and OK would
		// migrate.
		legacySupported = noConvertButton.getSelection();
		
		Text noteLabel = new Text(area, SWT.WRAP | SWT.READ_ONLY);
		noteLabel.setText(BBPUiPlugin.getResourceString("SymptomConvertNote")); //$NON-NLS-1$
		noteLabel.setFont(JFaceResources.getFontRegistry().getBold(
				JFaceResources.DIALOG_FONT));

		return area;
	}

	/**
	 * Set the title...
	 */
	@Override
	public void create() {
		super.create();
		String titleText = BBPUiPlugin.getResourceString("SymptomConvertTitle"); //$NON-NLS-1$
		getShell().setText(titleText);
	}

	/**
	 * Whether or not the catalogs are kept without conversion
	 * @return true if we do.  False if we do not need to.
	 */
	public boolean isLegacySupported() {
		return legacySupported;
	}

}
