package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.ClientLanguageModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.ClientLanguagesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.ui.decorated.DecoratedAbstractField;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClientBasicsWizardPage extends EasyWizardPage {
	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009.";
	
	private static final String FORWARD_SLASH = "/";
	
	private static final int NUM_COLUMNS = 3;
	
	/** BBPModel */
	private BBPModel bbpModel;
	
	/** Common client model property*/	
	private AbstractClientModel clientModel;
	
	/** Rich client wizard page */
	private RichClientWizardPage richClientWizardPage;
	
	/** Web client wizard page */
	private WebClientWizardPage webClientWizardPage;
	
	/** Next page */
	private IWizardPage nextPage;
	
	/** Indicates that this wizard page is in edit mode*/
	private boolean editMode;
	
	/** Client name */
	private String clientName;
	
	/** Client version */
	private String clientVersion;
	
	/** Client icon */
	private String clientIcon;
	
	/** Client icon size */
	private String clientIconSize;
	
	/** Client description */
	private String clientDescription;
	
	/** Icon source file */
	private String sourceIconFile;
	
	/** Selected languages */
	private List<ClientLanguageModel> selectedLanguages = new ArrayList<ClientLanguageModel>();
	
	private static final String ICON_SIZE = "32x32";
	
	/**
	 * Constructor. Passes in the information required to create wizard page.
	 * 
	 * @param pageName
	 * @param editMode
	 * @param bbpModel
	 * @param clientModel
	 */
	public ClientBasicsWizardPage(String pageName, boolean editMode, BBPModel bbpModel, AbstractClientModel clientModel) {
		super(pageName,"Add_Client_Application_Basics_context");
		setBbpModel(bbpModel);	
		setClientModel(clientModel);
		setEditMode(editMode);
	}
	
	public void doCreateControl(Composite parent) {
		createComposite(parent);
	}
	
	/**
	 * Creates the composite for the wizard page
	 * @param parent Composite on which the controls are placed
	 */
	private void  createComposite(Composite parent) {
		
		// Every row fills three columns: label, field, and either the browse button or an empty
		// filler label.
		parent.setLayout(new GridLayout(NUM_COLUMNS, false));
		
		createNamePart(parent);
		
		createVersionPart(parent);
		
		createIconPart(parent);
		
		createDescriptionPart(parent);
		
		createLanguagesPart(parent);
		
		// This runs once every field exists, so the page's state reflects all initial values.
		updateButtons();
		
	}
	
	/**
	 * Creates the user interface for the description area
	 * @param pageComposite Composite on which this is all placed
	 */
	private void createDescriptionPart(Composite pageComposite) {
		Label label =  new Label(pageComposite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("clientBasicsPage.description"));
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		
		final BBPTextComposite descriptionComposite = new BBPTextComposite(pageComposite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER, true, true, true);
		descriptionComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).hint(100,100).create());
		descriptionComposite.getTextField().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setClientDescription(descriptionComposite.getTextField().getText());
				updateButtons();
			}
		});
		
		// setText also fires the modify listener. The explicit set call below keeps the field in
		// step with the model value either way.
		descriptionComposite.getTextField().setText(getClientModel().getClientDescription());
		descriptionComposite.setAccessibleName(label);
		setClientDescription(getClientModel().getClientDescription());
		
		// This is a filler for the third grid column.
		new Label(pageComposite, SWT.NONE);
		
	}	
	
	/**
	 * Creates the user interface area for languages.
	 * @param composite The composite on which the controls are placed
	 */
	private void createLanguagesPart(Composite composite) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("clientBasicsPage.languages"));
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		
		final CheckboxTableViewer viewer = CheckboxTableViewer.newCheckList(composite, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
		// The indent lines the table up with the decorated text fields above it.
		viewer.getTable().setLayoutData(GridDataFactory.fillDefaults().indent(DecoratedAbstractField.decorationWidth, 0).hint(100, 100).create());
		
		viewer.setLabelProvider(getLabelProvider());
		viewer.setContentProvider(getContentProvider());
		BBPCoreUtilities.setAccessibleName(viewer.getTable(), label.getText());
		
		viewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				// Sorting is by locale code, not by the display label.
				return ((ClientLanguageModel)e1).getLanguage().compareTo(((ClientLanguageModel)e2).getLanguage());
			}
		});
		
		viewer.setInput(getClientModel().getClientLanguagesModel());	
		
		for (TableItem item : viewer.getTable().getItems()) {
			ClientLanguageModel model = (ClientLanguageModel) item.getData();
			// A language starts checked when it is both active and attached, or when it is the
			// project's default locale. The default locale is therefore always in
			// selectedLanguages.
			if ((model.isActive() && model.isAttached()) || (model.getLanguage().equals(getBbpModel().getDefaultLocale()))) {
				item.setChecked(true);
				selectedLanguages.add(model);
			}
		}
		
		viewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				ClientLanguageModel model = (ClientLanguageModel) event.getElement();
				if (event.getChecked()) {
					selectedLanguages.add(model);
				} else {
					// The default locale cannot be deselected, so re-check it
					if (model.getLanguage().equals(getBbpModel().getDefaultLocale())) {
						for (TableItem item : viewer.getTable().getItems()) {
							if (model.getLanguage().equals(((ClientLanguageModel)item.getData()).getLanguage() )) {
								item.setChecked(true);
							}
						}					
					} else {
						selectedLanguages.remove(model);
					}
				}
			}
		});
	}
	private ITableLabelProvider getLabelProvider() {
		return new ITableLabelProvider() {
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}
			public String getColumnText(Object element, int columnIndex) {
				String retval = "";
				String localeCode = "";
				if (element instanceof ClientLanguageModel) {
					localeCode = ((ClientLanguageModel)element).getLanguage();
				}		
				// An element that is not a ClientLanguageModel is labelled as the empty locale
				// code.
				retval = BBPUiPlugin.getLanguageLabelFromLocaleCode(localeCode);
				return retval;
			}
			public void addListener(ILabelProviderListener listener) {
			}
			public void dispose() {
			}
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}
			public void removeListener(ILabelProviderListener listener) {
			}			
		};
	}
	private IStructuredContentProvider getContentProvider() {
		return new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				Object[] elements = null;
				if (inputElement instanceof ClientLanguagesModel) {				
					// Any input other than a ClientLanguagesModel yields null.
					elements = ((ClientLanguagesModel)inputElement).getChildren("list").toArray();
				}
				return elements;
			}		
			public void dispose() {
			}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {				
			}			
		};
	}
	/**
	 * Creates the user interface area for icon
	 * @param pageComposite Composite on which the controls are placed
	 */
	private void createIconPart(Composite pageComposite) {
		Label label = new Label(pageComposite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("clientBasicsPage.icon"));
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
	
		final BBPTextComposite iconComposite = new BBPTextComposite(pageComposite, SWT.BORDER, true, false, false);
		iconComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		// This uses a key listener rather than a modify listener so that the setText calls from
		// the browse button and from the initial load do not overwrite sourceIconFile. After
		// browsing, sourceIconFile keeps the full path while the field shows only the file name.
		iconComposite.getTextField().addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {		
			sourceIconFile = iconComposite.getTextField().getText();										
			updateButtons();
			}
		});
		iconComposite.setAccessibleName(label);
		
		Button iconBrowseButton = new Button(pageComposite, SWT.PUSH);
		iconBrowseButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		iconBrowseButton.setText(BBPUiPlugin.getResourceString("browse"));
		iconBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(getShell());
				fd.setFilterExtensions(new String[] {"*.jpg;*.gif;*.png"});
				// open returns null when the dialog is cancelled. In that case the text field is
				// left unchanged.
				sourceIconFile = fd.open();
				if (sourceIconFile != null) {
					File file = new File(sourceIconFile);
					iconComposite.getTextField().setText(file.getName());
					updateButtons();
				}
			}
		});
		
		iconComposite.getTextField().setText(clientModel.getClientIconModel().getFileName());
		// Initially this is the stored file name, not a full path. validateIconField resolves it
		// in edit mode.
		sourceIconFile = iconComposite.getTextField().getText();
				
	}
	
	/**
	 * Validates icon field. Evaluates if path is valid when it is safe to do so, 
	 * then will evaluate the field values.
	 * @return True if all icon field values are valid; otherwise false. 
	 */
	private boolean validateIconField() {
		boolean isValid = true;		
		if (sourceIconFile != null && !sourceIconFile.equals("")) {
			File file = new File(sourceIconFile);
			
			/* If editing we need to pull the icon from the client payload for validation purposes if it's not present */
			if (editMode && (!file.exists())) {				
				String clientId = clientModel.getClientId();
				file = this.getBbpModel().getProject().getFile("bbp/clientPayload" + FORWARD_SLASH
						+ clientId + FORWARD_SLASH + "icons" + FORWARD_SLASH + sourceIconFile).getLocation().toFile();
			}
	
			isValid = validateIconProperties(file);				
		} else {			
			// With no icon, the name and size are cleared so setModelValues writes empty values to
			// the icon model.
			setClientIcon("");
			setClientIconSize("");
		}
		
		return isValid;		
	}
	
	/**
	 * Validates the given icon for existence, proper type, and size. If the icon
	 * fails validation criterion, an error message is set out to users.
	 * @param file Icon file
	 * @return True if file exists, is of proper type, and size; otherwise false.
	 */
	private boolean validateIconProperties(File file) {
		boolean isValid = true;
		if (!file.exists()) {
			setErrorMessage(BBPUiPlugin.getResourceString("clientBasicsPage.iconDoesNotExist"));
			isValid = false;
		}
		
		// The name is lower-cased, so the match ignores case; it must end in gif, jpg, jpeg or
		// png. This is checked only when the file exists, so only one error message is set.
		if (isValid && !file.getName().toLowerCase().matches(".*(gif|jpe?g|png)")) {
			isValid = false;
			setErrorMessage(BBPUiPlugin.getResourceString("clientBasicsPage.iconHasInvalidType"));
		}
		
		if (isValid) {
			try {
				ImageData imageData = new ImageData(file.getAbsolutePath());
				// Height comes first in the size string, so an image 32 tall and 48 wide gives
				// "32x48". A size other than ICON_SIZE only sets a warning through setMessage; the
				// icon stays valid and its name and size are still recorded.
				setClientIconSize(imageData.height + "x" + imageData.width);
				setClientIcon(file.getName());
				if (!(getClientIconSize().equals(ICON_SIZE))) {
					setMessage(BBPUiPlugin.getResourceString("clientBasicsPage.iconWrongSize", new String[] { ICON_SIZE } ));
				}
			} catch (Exception e) {
				setErrorMessage(BBPUiPlugin.getResourceString("clientBasicsPage.iconInvalid"));
				isValid = false;
			}
		}
		return isValid;	
	}
	
	/**
	 * Creates the user interface for the version area
	 * @param pageComposite Composite on which this is all placed
	 */
	private void createVersionPart(Composite pageComposite) {
		Label label = new Label(pageComposite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("clientBasicsPage.version"));
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
	
		final BBPTextComposite versionComposite = new BBPTextComposite(pageComposite, SWT.BORDER, true, false, getType().equals("Thick"));
		versionComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		versionComposite.getTextField().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setClientVersion(versionComposite.getTextField().getText());
				updateButtons();
			}
		});
		
		versionComposite.getTextField().setText(getClientModel().getClientVrm());
		versionComposite.setAccessibleName(label);
		setClientVersion(getClientModel().getClientVrm());
		
		new Label(pageComposite, SWT.NONE);
	}
	
	/**
	 * Creates the user interface for the name area
	 * @param pageComposite Composite on which this is all placed
	 */
	private void createNamePart(Composite pageComposite) {
		Label label = new Label(pageComposite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("clientBasicsPage.name"));
		label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
	
		final BBPTextComposite nameComposite = new BBPTextComposite(pageComposite, SWT.BORDER, true, false, true);
		nameComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		nameComposite.getTextField().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setClientName(nameComposite.getTextField().getText());
				updateButtons();
			}
		});
		
		nameComposite.getTextField().setText(getClientModel().getClientName());
		nameComposite.setAccessibleName(label);
		setClientName(getClientModel().getClientName());
		
		new Label(pageComposite, SWT.NONE);
	}
	
	/**
	 * Title and description are chosen on each entry because the type can change on the previous
	 * page.
	 */
	public void doPreEnterPanelActions() {
			setTitle(getType().equals("Thick") ? BBPUiPlugin.getResourceString("clientBasicsPage.richClientTitle") :
				BBPUiPlugin.getResourceString("clientBasicsPage.webClientTitle"));
			setDescription(getType().equals("Thick") ? BBPUiPlugin.getResourceString("clientBasicsPage.richClientDescription") :
				BBPUiPlugin.getResourceString("clientBasicsPage.webClientDescription"));
	}

	@Override
	public IWizardPage getNextPage() {
		// Each next page is created once and reused, so values entered there survive moving back
		// and forward. For a type other than Thick or Web, the previously chosen nextPage is
		// returned, which may be null.
		if (getType().equals("Thick")) {
			if (richClientWizardPage == null) {
				richClientWizardPage = new RichClientWizardPage("rich client",editMode, bbpModel, clientModel);
			}		
			nextPage = richClientWizardPage;
			nextPage.setWizard(getWizard());			
		} else if (getType().equals("Web")) {
			if (webClientWizardPage == null) {
				webClientWizardPage = new WebClientWizardPage("web client",editMode, bbpModel, clientModel);
			}		
			nextPage = webClientWizardPage;
			nextPage.setWizard(getWizard());			
		}
		
		return nextPage;
	}

	/**
	 * @return The client type.
	 */
	public String getType() {
		String type = "";
		if (getPreviousPage() != null) {
			// Outside edit mode the previous page must be a ChooseClientTypeWizardPage. When there
			// is no previous page, or when editing, the type is read from the model's ClientType
			// child.
			type =isEditMode() ? (String) getClientModel().getChild("ClientType").getValue() :((ChooseClientTypeWizardPage) getPreviousPage()).getType();
		} else {
			type = (String) getClientModel().getChild("ClientType").getValue();
		}
		return type;
	}

	public boolean doIsPageComplete() {
		boolean isPageComplete = true;
		// Messages are cleared first because each check below sets its own. The checks run in
		// order and the first failure decides the message. The icon is validated only when name
		// and description are within their limits, and validation also updates clientIcon and
		// clientIconSize.
		setErrorMessage(null);
		setMessage(null);
		// The limits are strict: a name of exactly 100 characters passes, and one of 101 fails.
		if (isFieldLimitReached(getClientName(), 100)){
			setErrorMessage(BBPUiPlugin.getResourceString("clientBasicsPage.nameTooLong",
					new Object[]{Integer.valueOf(100)}));
			isPageComplete = false;
		} else if (isFieldLimitReached(getClientDescription(), 250)){
			setErrorMessage(BBPUiPlugin.getResourceString("clientBasicsPage.descriptionTooLong",
					new Object[]{Integer.valueOf(250)}));
			isPageComplete = false;
		} else if (!validateIconField()){
			isPageComplete = false;
		} else if (isFieldBlank(getClientName())){
			isPageComplete = false;
			setMessage(BBPUiPlugin.getResourceString("clientBasicsPage.noName"));
		} else if (getType().equals("Thick") && isFieldBlank(getClientVersion())){
			isPageComplete = false;
			setMessage(BBPUiPlugin.getResourceString("clientBasicsPage.noVersion"));
		} else if ((isFieldLimitReached(getClientVersion(), 20))){
			isPageComplete = false;
			setErrorMessage(BBPUiPlugin.getResourceString("clientBasicsPage.versionTooLong",
					new Object[]{Integer.valueOf(20)}));
		} else if (isFieldBlank(getClientDescription())){
			isPageComplete = false;
			setMessage(BBPUiPlugin.getResourceString("clientBasicsPage.noDescription"));
		} 
		return isPageComplete;
	}
	
	/**
	 * Determines if a String is longer than the given limit.
	 * 
	 * @param field
	 * 	String that is being evaluated.
	 * @param maxLimit
	 * 	Maximum allowed number of characters.
	 * @return
	 * 	True if the String is not null and longer than the limit.
	 * 	False otherwise.
	 */
	public boolean isFieldLimitReached(String field, int maxLimit){
		if (field != null && field.length() > maxLimit) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Determines if a String is empty or null.
	 * 
	 * @param field
	 * 	String that is being evaluated.
	 * @return
	 * 	True if the String is empty or null.
	 * 	False if it has a value.
	 */
	public boolean isFieldBlank(String field){
		if (field == null || field.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return BBP Model object.
	 */
	public BBPModel getBbpModel() {
		return bbpModel;
	}

	/**
	 * Sets the BBP Model object.
	 * 
	 * @param bbpModel
	 * 	BBP Model object.
	 */
	public void setBbpModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}

	/**
	 * Nothing is saved here; the model is written through setModelValues.
	 */
	public boolean performFinish() {
		return true;
	}
	
	/**
	 * Method to update the model with the various values specified in the UI for the
	 * page.
	 */
	public IStatus setModelValues() {
		IStatus status = Status.OK_STATUS;
		// Name
		getClientModel().setClientName(getClientName());
		// Description
		getClientModel().setClientDescription(getClientDescription());
		// Version
		getClientModel().setClientVrm(getClientVersion());
		// Icon model properties
		getClientModel().getClientIconModel().setFileName(getClientIcon());
		getClientModel().getClientIconModel().setSize(getClientIconSize());
		
		// Icon
		if (sourceIconFile != null && !sourceIconFile.equals("") && (new File(sourceIconFile).exists())) {
			BBPCoreUtilities.importFileToProject(sourceIconFile, "bbp/clientPayload" + FORWARD_SLASH + getClientModel().getClientId() + FORWARD_SLASH + "icons", getBbpModel().getProject(), true);
		}
		
		// Languages
		Vector<ClientLanguageModel> models = getClientModel().getClientLanguagesModel().getChildren();
		// This brings the DOM in line with the checked list. A checked language that is not both
		// attached and active gets a new Language element under the languages node. An unchecked
		// active language is detached and unbound. Checked languages that are already attached and
		// active are left alone.
		for (ClientLanguageModel model : models) {
			if (selectedLanguages.contains(model)) {
				if (!(model.isAttached() && model.isActive())) {
					Node parentNode = getClientModel().getClientLanguagesModel().getNode();
					Element element = DOMHelper.createElement((Element)parentNode, "Language", true);
					DOMHelper.setElementText(element, model.getLanguage());
					model.setNodes(parentNode, element);
				}
			} else {
				if (model.isActive()) {
					model.detachNode();
					model.setNodes(null,  null);
				}
			}
		}
		
		// Notify next page
		if (getType().equals("Thick")) {
			IWizardPage nextPage = getNextPage();
			if (nextPage instanceof RichClientWizardPage) {
				status = ((RichClientWizardPage)nextPage).setModelValues();
			} else  if (nextPage instanceof ExternalServerApplicationWizardPage) {
				status = ((ExternalServerApplicationWizardPage)nextPage).setModelValues();
			}
		} else {
			status = ((WebClientWizardPage)getNextPage()).setModelValues();
		}
		
		return status;
	}

	/**
	 * @return The client model object that is driving this page.
	 */
	public AbstractClientModel getClientModel() {
		return clientModel;
	}

	/**
	 * Sets the client model that is driving this page.
	 * @param clientModel
	 *  The corresponding client model.
	 */
	public void setClientModel(AbstractClientModel clientModel) {
		this.clientModel = clientModel;
	}

	/**
	 * @return Whether we are editing an existing client.
	 */
	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Sets whether the wizard is being used to edit an existing client or not.
	 * @param editMode
	 *  Whether the wizard is being used to edit an existing client or not.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * @return the clientDescription
	 */
	public String getClientDescription() {
		return clientDescription;
	}

	/**
	 * @param clientDescription the clientDescription to set
	 */
	public void setClientDescription(String clientDescription) {
		this.clientDescription = clientDescription;
	}

	/**
	 * @return the clientIcon
	 */
	public String getClientIcon() {
		return clientIcon;
	}

	/**
	 * @param clientIcon the clientIcon to set
	 */
	public void setClientIcon(String clientIcon) {
		this.clientIcon = clientIcon;
	}

	/**
	 * @return the clientName
	 */
	public String getClientName() {
		return clientName;
	}

	/**
	 * @param clientName the clientName to set
	 */
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	/**
	 * @return the clientVersion
	 */
	public String getClientVersion() {
		return clientVersion;
	}

	/**
	 * @param clientVersion the clientVersion to set
	 */
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	/**
	 * @return the clientIconSize
	 */
	public String getClientIconSize() {
		return clientIconSize;
	}

	/**
	 * @param clientIconSize the clientIconSize to set
	 */
	public void setClientIconSize(String clientIconSize) {
		this.clientIconSize = clientIconSize;
	}
}
