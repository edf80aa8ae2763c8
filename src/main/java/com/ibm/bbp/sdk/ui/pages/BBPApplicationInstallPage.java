/*
 * Builds the application installation editor page: a license file row, a next-steps readme row,
 * each followed by a link to import translated copies, and a license entitlement section whose
 * extra fields depend on the chosen entitlement type. doCreateControl lets the superclass build
 * the page first, then adds each part in order into getComposite(), because every part fills grid
 * cells row by row and the order decides where each control lands. The translation links are
 * enabled or disabled again after each content or validation event from their models; those
 * listeners are stored in fields so the dispose listener can remove them. Browse buttons copy the
 * chosen file into a fixed project folder and put only its file name into the bound text field.
 */
package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.LicenseEntitlementScriptModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPHyperlink;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.bbp.sdk.ui.widgets.BBPComponentSelectionCombo;
import com.ibm.bbp.sdk.ui.wizards.BBPTranslatedFileImportWizard;
import com.ibm.bbp.sdk.ui.wizards.pages.BBPImportTranslatedFilesWizardPage;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;
import com.ibm.eec.fef.ui.decorated.DecoratedAbstractField;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

public class BBPApplicationInstallPage extends AbstractApplicationInstallPage {

	private static final String copyright =
		"(C) Copyright Sample Vendor 2008, 2009."; //$NON-NLS-1$
	
	/**
	 * The license listeners are set only when the project is a base project; all four listener
	 * fields are kept so the dispose listener can detach them from the models.
	 */
	private IContentChangeListener licenseContentChangeListener;
	private IValidationChangeListener licenseValidationChangeListener;
	private IContentChangeListener nextStepsContentChangeListener;
	private IValidationChangeListener nextStepsValidationChangeListener;
	/**
	 * Filled lazily by getLicenseEntitlementModel and reused after that, so the child lookup runs
	 * at most once per page while it returns non-null.
	 */
	private LicenseEntitlementScriptModel licenseEntitlementScriptModel;
	
	/**
	 * Cell count of one grid row on this page; the translation link spans NUM_COLUMNS - 1 cells so
	 * that, with one leading filler label, the row holds exactly NUM_COLUMNS cells.
	 */
	private static final int NUM_COLUMNS = 3;
	
	/**
	 * Each string is one FileDialog filter entry; the semicolons list several patterns that the
	 * single entry matches together.
	 */
	private static final String LICENSE_FILTER = "*.txt;*.html;*.htm"; //$NON-NLS-1$
	private static final String README_FILTER = "*.html;*.htm;"; //$NON-NLS-1$
	
	public BBPApplicationInstallPage(BBPContextEditor editor, BBPSolutionModel bbpSolutionModel, BBPModel bbpModel) {
		super(editor, bbpSolutionModel, bbpModel);
		// Help context id shown for this page.
		setHelpID("Application_Installation_context"); //$NON-NLS-1$
	}

	@Override
	public void doCreateControl(Composite parent) {
		// The superclass must build the page first, because every part below adds controls to
		// getComposite(), which it sets up.
		super.doCreateControl(parent);
		createLicenseFilePart(getComposite());
		createLicenseTranslationPart(getComposite());
		createNextStepsPart(getComposite());
		createNextStepsTranslationPart(getComposite());
		createEntitlementPart(getComposite());
		// Listeners are detached when the parent is disposed; both models are checked for null
		// before their listeners are removed.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (getBbpModel() != null) {
					if (getBbpModel().getLicenseModel() != null) {
						getBbpModel().getLicenseModel().removeContentChangeListener(licenseContentChangeListener);
						getBbpModel().getLicenseModel().removeValidationChangeListener(licenseValidationChangeListener);
					}
					if (getBbpModel().getNextStepModel() != null) {
						getBbpModel().getNextStepModel().removeContentChangeListener(nextStepsContentChangeListener);
						getBbpModel().getNextStepModel().removeValidationChangeListener(nextStepsValidationChangeListener);
					}
				}
			}
		});
	}
	
	/**
	 * Adds the three cells of the license row: label, text field bound to the license model, and
	 * browse button. All three are enabled only for a base project, so in any other project the
	 * license can be seen but not changed here.
	 */
	private void createLicenseFilePart(Composite parent) {
		AbstractModel model = getBbpModel().getLicenseModel();
		
		// License File field label
		Label licenseLabel = new Label(parent, SWT.NONE);
		licenseLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		licenseLabel.setText(BBPUiPlugin.getResourceString("appInstall.licenseFile")); //$NON-NLS-1$
		licenseLabel.setEnabled(getBbpModel().isBaseProject());
	
		// license field
		final BBPTextComposite licenseComposite = new BBPTextComposite(parent, SWT.BORDER, true, false, false);
		licenseComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		licenseComposite.setEnabled(getBbpModel().isBaseProject());
		getFEFModelBinder().bind(licenseComposite, model);
		licenseComposite.setAccessibleName(licenseLabel);
		
		// browse button
		final Button browseButton = new Button(parent, SWT.NONE);
		browseButton.setText(BBPUiPlugin.getResourceString("browse")); //$NON-NLS-1$
		browseButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());
		browseButton.setEnabled(getBbpModel().isBaseProject());
		// On a picked file the file is copied into bbp/license/server/ of the project, and only
		// its simple name, for example "terms.html" from a full path, goes into the text field
		// bound to the license model. A cancelled dialog returns null and changes nothing.
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(getShell());
				fd.setFilterExtensions(new String[] {LICENSE_FILTER});
				String file = fd.open();
				if (file != null) {
					BBPCoreUtilities.importFileToProject(file, "bbp/license/server/", getProject(), true); //$NON-NLS-1$
					licenseComposite.getTextField().setText(new File(file).getName());
				}
			}
		});
	}
	
	/**
	 * Fills the row under the license field. The first label is an empty filler for the label
	 * column. A base project gets the import link across the other two cells; any other project
	 * gets a message and a filler so the row still has NUM_COLUMNS cells.
	 */
	private void createLicenseTranslationPart(Composite parent) {
		new Label(parent, SWT.NONE);
		
		if (getBbpModel().isBaseProject()) {
			final BBPHyperlink translationLink = new BBPHyperlink(parent, SWT.NONE);
			translationLink.setText(BBPUiPlugin.getResourceString("appInstall.importTranslatedLicense")); //$NON-NLS-1$
			translationLink.setFont(JFaceResources.getDefaultFont());
			translationLink.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(NUM_COLUMNS - 1, 1).indent(DecoratedAbstractField.decorationWidth, 0).indent(DecoratedAbstractField.decorationWidth, -7).create());
			translationLink.setUnderlined(true);
			translationLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
			// Sets the link's first enabled state now; the listeners below only update it on later
			// model events.
			resetTranslationLinkState(translationLink, getBbpModel().getLicenseModel(), getBbpModel().getLicense());
			
			translationLink.addHyperlinkListener(new HyperlinkAdapter() {
				public void linkActivated(HyperlinkEvent e) {
					// The wizard gets the current license file name and the supported locale
					// folders, and imports into the same folder the browse button uses.
					BBPImportTranslatedFilesWizardPage page = new BBPImportTranslatedFilesWizardPage(getBbpModel().getLicense(), BBPCoreUtilities.SUPPORTED_LICENSE_LOCALE_DIRS);
					BBPTranslatedFileImportWizard wizard = new BBPTranslatedFileImportWizard(page, "bbp/license/server/", getProject()); //$NON-NLS-1$
					wizard.open();
				}
			});
			
			// Model events may arrive off the UI thread, so the update is posted with asyncExec;
			// by the time it runs the link may already be disposed, which is why it is checked
			// first.
			licenseContentChangeListener = new IContentChangeListener() {
				public void handleContentChange(ContentChangeEvent event) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (!translationLink.isDisposed()) {
								resetTranslationLinkState(translationLink, getBbpModel().getLicenseModel(), getBbpModel().getLicense());
							}
						}
					});
				}
			};
			getBbpModel().getLicenseModel().addContentChangeListener(licenseContentChangeListener);
			
			// A validation change alone can flip the link state, so it is watched as well as
			// content changes.
			licenseValidationChangeListener = new IValidationChangeListener() {
				public void handleValidationChange(ValidationChangeEvent event) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (!translationLink.isDisposed()) {
								resetTranslationLinkState(translationLink, getBbpModel().getLicenseModel(), getBbpModel().getLicense());
							}
						}
					});
				}
			};
			getBbpModel().getLicenseModel().addValidationChangeListener(licenseValidationChangeListener);
		} else {
			Label notAllowedLabel = new Label(parent, SWT.NONE);
			notAllowedLabel.setText(BBPUiPlugin.getResourceString("appInstall.cannotModifyLicense")); //$NON-NLS-1$
			// The width hint of 100 caps the preferred width of the message so that a long text
			// does not widen the grid column.
			notAllowedLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(DecoratedAbstractField.decorationWidth, -7).hint(100, -1).create());
			new Label(parent, SWT.NONE);
		}
	}
	
	/**
	 * Adds the readme row like the license row, but without the base-project check, so the field
	 * and button stay enabled in every project. The label text depends on whether the editor
	 * context is an x86 context.
	 */
	private void createNextStepsPart(Composite parent) {
		AbstractModel model = getBbpModel().getNextStepModel();
		
		// ReadMe label
		final Label nextStepsLabel = new Label(parent, SWT.NONE);
		nextStepsLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		
		nextStepsLabel.setText(BBPCoreUtilities.isBbpX86Context(getEditor().getContext()) ? 
		BBPUiPlugin.getResourceString("appInstall.x86readme") :		 //$NON-NLS-1$
		BBPUiPlugin.getResourceString("appInstall.i5readme")); //$NON-NLS-1$
		
		// nextsteps field
		final BBPTextComposite nextStepsComposite = new BBPTextComposite(parent, SWT.BORDER, true, false, false);
		nextStepsComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		getFEFModelBinder().bind(nextStepsComposite, model);
		nextStepsComposite.setAccessibleName(nextStepsLabel);
		
		// browse button
		final Button browseButton = new Button(parent, SWT.NONE);
		browseButton.setText(BBPUiPlugin.getResourceString("browse")); //$NON-NLS-1$
		browseButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(getShell());
				fd.setFilterExtensions(new String[] {README_FILTER});
				String file = fd.open();
				// The copy goes to the context's readme folder from getReadmeDirectory, so the
				// file lands under the x86 or i5 readme path.
				if (file != null) {
					BBPCoreUtilities.importFileToProject(file, getReadmeDirectory(), getProject(), true);
					nextStepsComposite.getTextField().setText(new File(file).getName());
				}
			}
		});
	}
	
	/**
	 * Adds the readme import link in one cell between two filler labels, so this row also uses
	 * NUM_COLUMNS cells. Unlike the license link, it is always created.
	 */
	private void createNextStepsTranslationPart(Composite parent) {
		new Label(parent, SWT.NONE);
		
		final BBPHyperlink translationLink = new BBPHyperlink(parent, SWT.NONE);
		translationLink.setText(BBPUiPlugin.getResourceString("appInstall.importTranslatedReadme")); //$NON-NLS-1$
		translationLink.setFont(JFaceResources.getDefaultFont());
		translationLink.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(DecoratedAbstractField.decorationWidth, -7).create());
		translationLink.setUnderlined(true);
		translationLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
		resetTranslationLinkState(translationLink, getBbpModel().getNextStepModel(), getBbpModel().getNextSteps());
		
		translationLink.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// The page gets the current readme file name and the locale folder list.
				BBPImportTranslatedFilesWizardPage page = new BBPImportTranslatedFilesWizardPage(getBbpModel().getNextSteps(), BBPCoreUtilities.SUPPORTED_LICENSE_LOCALE_DIRS);
				BBPTranslatedFileImportWizard wizard = new BBPTranslatedFileImportWizard(page, getReadmeDirectory(), getProject());
				wizard.open();
			}
		});
		
		// Runs later on the UI thread; resetTranslationLinkState itself skips a disposed link, so
		// no separate check is needed here.
		nextStepsContentChangeListener = new IContentChangeListener() {
			public void handleContentChange(ContentChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						resetTranslationLinkState(translationLink, getBbpModel().getNextStepModel(), getBbpModel().getNextSteps());
					}
				});
			}
		};
		getBbpModel().getNextStepModel().addContentChangeListener(nextStepsContentChangeListener);
		
		nextStepsValidationChangeListener = new IValidationChangeListener() {
			public void handleValidationChange(ValidationChangeEvent event) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (!translationLink.isDisposed()) {
							resetTranslationLinkState(translationLink, getBbpModel().getNextStepModel(), getBbpModel().getNextSteps());
						}
					}
				});
			}
		};
		getBbpModel().getNextStepModel().addValidationChangeListener(nextStepsValidationChangeListener);
		
		new Label(parent, SWT.NONE);
	}
	
	/**
	 * Adds the entitlement type combo, then an indented two-column sub-composite with a component
	 * selector and a script path field. Which of these are shown follows the stored type, and it
	 * is checked again on every change to the combo.
	 */
	private void createEntitlementPart(final Composite parent) {
		Label entitlementLabel = new Label(parent, SWT.NONE);
		entitlementLabel.setText(BBPUiPlugin.getResourceString("appInstall.licenseKey",  //$NON-NLS-1$
				new String[] {BBPCoreUtilities.isBbpX86Context(getEditor().getContext()) ? "SLES" : "IBM i"})); //$NON-NLS-1$ //$NON-NLS-2$
		entitlementLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		
		// The combo shows localized labels but stores the keys "none", "relative" and "absolute";
		// the two overrides below translate between them.
		final BBPComboComposite entitlementCombo = new BBPComboComposite(parent, SWT.READ_ONLY | SWT.SINGLE, true, false, true) {
			// Turns a stored key into its resource string, for example "relative" into the
			// appInstall.relative text; any other value shows as an empty string.
			public String doGetValueToDisplay(String value) {
				String valueToDisplay = ""; //$NON-NLS-1$
				if (value.equals("none")) { //$NON-NLS-1$
					valueToDisplay = BBPUiPlugin.getResourceString("appInstall.none"); //$NON-NLS-1$
				} else if (value.equals("relative")) { //$NON-NLS-1$
					valueToDisplay = BBPUiPlugin.getResourceString("appInstall.relative"); //$NON-NLS-1$
				} else if (value.equals("absolute")) { //$NON-NLS-1$
					valueToDisplay = BBPUiPlugin.getResourceString("appInstall.absolute"); //$NON-NLS-1$
				}
				return valueToDisplay;
			}
			
			@Override
			public String doGetValueToStore(int selectedIndex, String currentText) {
				String valueToStore = ""; //$NON-NLS-1$
				if (currentText.equals(BBPUiPlugin.getResourceString("appInstall.none"))) { //$NON-NLS-1$
					valueToStore = "none"; //$NON-NLS-1$
				} else if (currentText.equals(BBPUiPlugin.getResourceString("appInstall.relative"))) { //$NON-NLS-1$
					valueToStore = "relative"; //$NON-NLS-1$
				} else if (currentText.equals(BBPUiPlugin.getResourceString("appInstall.absolute"))) { //$NON-NLS-1$
					valueToStore = "absolute"; //$NON-NLS-1$
				}
				return valueToStore;
			}
		};
		entitlementCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// The items are listed as none, absolute, relative; this order only sets what the user
		// sees, since storing goes by text.
		entitlementCombo.getCombo().setItems(new String[] {BBPUiPlugin.getResourceString("appInstall.none"), //$NON-NLS-1$
				BBPUiPlugin.getResourceString("appInstall.absolute"), //$NON-NLS-1$
				BBPUiPlugin.getResourceString("appInstall.relative")}); //$NON-NLS-1$
		
		// Binding the combo to the entitlement type model is what makes getType() in
		// updateEntitlementLayout read the user's choice.
		getEditor().getFEFModelBinder().bind(entitlementCombo, getLicenseEntitlementModel().getTypeModel());
		// The first filler ends the combo row with its third cell; the second starts the next row
		// in the label column, so the sub-composite sits under the combo.
		new Label(parent, SWT.NONE);
		new Label(parent, SWT.NONE);
		
		Composite subComposite = new Composite(parent, SWT.NONE);
		subComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		subComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).indent(DecoratedAbstractField.decorationWidth, 0).create());
		
		final Label componentLabel = new Label(subComposite, SWT.NONE);
		componentLabel.setText(BBPUiPlugin.getResourceString("dashboardAction.component")); //$NON-NLS-1$
		componentLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		final BBPComponentSelectionCombo componentCombo = new BBPComponentSelectionCombo(subComposite, SWT.READ_ONLY | SWT.SINGLE, true, false, true, 
				getBbpSolutionModel(), getLicenseEntitlementModel().getComponentModel(), getEditor().getBbpEditor(), getEditor().getContext());
		componentCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		getEditor().getFEFModelBinder().bind(componentCombo, getLicenseEntitlementModel().getComponentModel());
		
		final Label scriptLabel = new Label(subComposite, SWT.NONE);
		scriptLabel.setText(BBPUiPlugin.getResourceString("dashboardAction.scriptPath")); //$NON-NLS-1$
		scriptLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		final BBPTextComposite scriptComposite = new BBPTextComposite(subComposite, SWT.BORDER, true, false, true);
		scriptComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		getEditor().getFEFModelBinder().bind(scriptComposite, getLicenseEntitlementModel().getScriptModel());
		
		// Fills the third cell of the sub-composite's row.
		new Label(parent, SWT.NONE);
		
		// Sets the first visibility now, before any modify event has fired, so the fields match
		// the stored type when the page opens.
		updateEntitlementLayout(parent, componentLabel, componentCombo, scriptLabel, scriptComposite);
		entitlementCombo.getCombo().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateEntitlementLayout(parent, componentLabel, componentCombo, scriptLabel, scriptComposite);
			}
		});
	}
	
	/**
	 * Shows or hides the component and script fields for the current type: "none" hides all four,
	 * "absolute" shows only the script row, and "relative" shows both rows. Any other type leaves
	 * them as they are. Setting exclude on each GridData together with setVisible makes hidden
	 * controls take no space, and the final parent.layout call recomputes the layout of the
	 * changed controls so the space closes up or opens.
	 */
	private void updateEntitlementLayout(Composite parent, Label componentLabel, BBPComboComposite componentCombo, Label scriptLabel, BBPTextComposite scriptComposite) {
		String type = getLicenseEntitlementModel().getType();
		if (type.equals("none")) { //$NON-NLS-1$
			componentLabel.setVisible(false);
			((GridData) componentLabel.getLayoutData()).exclude = true;
			componentCombo.setVisible(false);
			((GridData) componentCombo.getLayoutData()).exclude = true;
			scriptLabel.setVisible(false);
			((GridData) scriptLabel.getLayoutData()).exclude = true;
			scriptComposite.setVisible(false);
			((GridData) scriptComposite.getLayoutData()).exclude = true;
		} else if (type.equals("absolute")) { //$NON-NLS-1$
			componentLabel.setVisible(false);
			((GridData) componentLabel.getLayoutData()).exclude = true;
			componentCombo.setVisible(false);
			((GridData) componentCombo.getLayoutData()).exclude = true;
			scriptLabel.setVisible(true);
			((GridData) scriptLabel.getLayoutData()).exclude = false;
			scriptComposite.setVisible(true);
			((GridData) scriptComposite.getLayoutData()).exclude = false;
		} else if (type.equals("relative")) { //$NON-NLS-1$
			componentLabel.setVisible(true);
			((GridData) componentLabel.getLayoutData()).exclude = false;
			componentCombo.setVisible(true);
			((GridData) componentCombo.getLayoutData()).exclude = false;
			scriptLabel.setVisible(true);
			((GridData) scriptLabel.getLayoutData()).exclude = false;
			scriptComposite.setVisible(true);
			((GridData) scriptComposite.getLayoutData()).exclude = false;
		}
		parent.layout(new Control[] {componentLabel, componentCombo, scriptLabel, scriptComposite});
	}
	
	/**
	 * The link is enabled only when the model validates and the file name is not empty; for
	 * example, a license field cleared to "" disables the import link even if the model is valid.
	 * A disposed link is left alone, which covers updates that were posted before disposal.
	 */
	private void resetTranslationLinkState(BBPHyperlink translationLink, AbstractModel model, String value) {
		if (!translationLink.isDisposed()) {
			boolean valid = model.validate();
			translationLink.setEnabled(valid && !value.equals("")); //$NON-NLS-1$
		}
	}
		
	@Override
	public void initializeNavigatorItem() {
		super.initializeNavigatorItem();
		getModelTracker().addModel(getBbpModel().getLicenseModel());
		getModelTracker().addModel(getBbpModel().getNextStepModel());
		getModelTracker().addModel(getLicenseEntitlementModel().getComponentModel());
		getModelTracker().addModel(getLicenseEntitlementModel().getTypeModel());
		getModelTracker().addModel(getLicenseEntitlementModel().getScriptModel());
	}
	
	/**
	 * The project that holds the descriptor file; imported files are copied into it.
	 */
	private IProject getProject() {
		return getBbpModel().getFile().getProject();
	}
	
	/**
	 * Looks up the entitlement child of the product info model by id, "i5LicenseEntitlementScript"
	 * in an i5 context and "x86LicenseEntitlementScript" otherwise, and caches the result in the
	 * field.
	 */
	private LicenseEntitlementScriptModel getLicenseEntitlementModel() {
		if (licenseEntitlementScriptModel == null) {
			String id = "x86LicenseEntitlementScript"; //$NON-NLS-1$
			if (BBPCoreUtilities.isBbpI5Context(getEditor().getContext())) {
				id = "i5LicenseEntitlementScript"; //$NON-NLS-1$
			}
			licenseEntitlementScriptModel = (LicenseEntitlementScriptModel) getBbpModel().getProductInfoModel().getChild(id);
		}
		return licenseEntitlementScriptModel;
	}
	
	/**
	 * Project-relative folder for readme files, "bbp/readme/i5/" in an i5 context and
	 * "bbp/readme/x86/" otherwise; both the browse button and the import wizard use it. The
	 * context here comes from the BBP model, while the other checks on this page read the editor's
	 * context.
	 */
	private String getReadmeDirectory() {
		String readmeDir = "bbp/readme/x86/"; //$NON-NLS-1$
		if (BBPCoreUtilities.isBbpI5Context(getBbpModel().getContext())) {
			readmeDir = "bbp/readme/i5/"; //$NON-NLS-1$
		}
		return readmeDir;
	}
}
