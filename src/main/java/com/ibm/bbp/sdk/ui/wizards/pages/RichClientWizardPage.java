package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.OsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.RichClientModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.ui.decorated.DecoratedAbstractField;
import com.ibm.eec.fef.ui.decorated.DecoratedTextField;
import com.ibm.eec.fef.ui.dialogs.LeafSelectionValidator;
import com.ibm.eec.fef.ui.dialogs.LockedFileDialog;
import com.ibm.eec.fef.ui.dialogs.PathSorter;
import com.ibm.eec.fef.ui.dialogs.ZipFileContentProvider;
import com.ibm.eec.fef.ui.dialogs.ZipFileLabelProvider;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;
import com.ibm.eec.integrationbus.utils.GenericStatus;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Wizard page used to define the install image for the rich client.
 */
public class RichClientWizardPage extends EasyWizardPage {

	private static final String copyright = "(C) Copyright Sample Vendor 2008, 2010."; //$NON-NLS-1$

	/** number of columns in this page's composite */
	private static final int NUM_COLUMNS = 3;

	/** model for client being defined */
	private AbstractClientModel clientModel;
	/** model for working project */
	private BBPModel bbpModel;

	/** text field for install image location */
	private DecoratedTextField clientImageText;
	/** button for browsing for install image location */
	private Button clientImageBrowseButton;
	/** text field for relative location of rich client executable */
	private DecoratedTextField imageNameText;
	/** button for browsing for rich client executable */
	private Button imageNameBrowseButton;
	/** current selection for inclusion of Windows XP */
	private boolean xpSupported;
	/** current selection for inclusion of Windows Vista */
	private boolean vistaSupported;
	/** current selection for inclusion of Windows 7 */
	private boolean win7Supported;
	/** full path to install image location */
	private String imagePath;
	/** relative path of executable */
	private String imageName;
	/** if previous install image should be used */
	private boolean usePreviousInstallImage;
	/** composite of the page */
	private Composite page;
	/** used to move the previous install image composite */
	private Label previousInstallSpacer;
	/** button indicating a previous install image should be used */
	private Button previousInstallButton;
	/** if running in edit mode */
	private boolean editMode;

	/**
	 * Creates an instance of <code>RichClientWizardPage</code>.
	 * @param pageName name of the page
	 * @param editMode edit or add mode
	 * @param bbpModel model of the working project
	 * @param clientModel model of the client being defined
	 */
	public RichClientWizardPage(String pageName, boolean editMode, BBPModel bbpModel,
			AbstractClientModel clientModel) {
		super(pageName, "Add_Client_Application_Rich_context"); //$NON-NLS-1$
			
		setBbpModel(bbpModel);
		setClientModel(clientModel);

		this.editMode = editMode;
		
		setTitle(BBPUiPlugin.getResourceString("richClientPage.title")); //$NON-NLS-1$
		setDescription(BBPUiPlugin.getResourceString("richClientPage.description")); //$NON-NLS-1$
	}
	
	@Override
	public void doCreateControl(Composite parent) {
		// The re-layout in displayPreviousInstallComposite works on the parent's parent, so it
		// must be captured before any child control is built.
		page = parent.getParent();
		createComposite(parent);
	}		

	private void createComposite(Composite parent) {
			
		// page
		parent.setLayout(new GridLayout(1, false));

		// page composite
		Composite customComposite = new Composite(parent, SWT.NONE);
		customComposite.setLayout(new GridLayout(NUM_COLUMNS, false));
		customComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true,true).align(SWT.FILL,SWT.FILL).create());

		// page fields
		createInstallImagePart(customComposite);
		// Must come after createInstallImagePart because it enables or disables clientImageText
		// and clientImageBrowseButton. It also runs before the executable part exists, which is
		// why updateImageNameBrowseButton checks for a null button.
		createUsePreviousInstallImagePart(customComposite);
		createInstallNamePart(customComposite);
		createOsPart(customComposite);

		// Runs once every field and its backing value are set, so the first completeness check
		// sees the model's values.
		updateButtons();
		
	}

	/**
	 * Create components for entering the image location
	 * @param pageComposite page declared on
	 */
	private void createInstallImagePart(Composite pageComposite) {
	
		// install image location label
		Label label = new Label(pageComposite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("richClientPage.installPath")); //$NON-NLS-1$
		label.setLayoutData(GridDataFactory.fillDefaults().create());

		// install image location text field
		clientImageText = new DecoratedTextField(pageComposite, SWT.BORDER);
		clientImageText.setRequired(true);
		clientImageText.setLayoutData(GridDataFactory.fillDefaults().grab(true,false).create());
		// The modify listener is added only after this, so the field is seeded without firing it,
		// and imagePath is set directly on the next line.
		clientImageText.setText(getRichClientModel().getImagePath());
		setImagePath(getRichClientModel().getImagePath());
	
		// modify listener for install image location
		clientImageText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The image-name browse button depends on the new path, so it is refreshed before
				// the wizard buttons re-run the page checks.
				setImagePath(clientImageText.getText());
				updateImageNameBrowseButton();
				updateButtons();
			}			
		});
	
		// accessibility
		BBPCoreUtilities.setAccessibleName(clientImageText.getControl(), label.getText());
		
		// button for browsing for location
		clientImageBrowseButton = new Button(pageComposite, SWT.PUSH);
		clientImageBrowseButton.setLayoutData(GridDataFactory.fillDefaults().create());
		clientImageBrowseButton.setText(BBPUiPlugin.getResourceString("browse")); //$NON-NLS-1$
		clientImageBrowseButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dd = new DirectoryDialog(getShell());
				// A null result means the dialog was cancelled, and the current path is kept.
				String chosenPath = dd.open();
				if (chosenPath != null){
					clientImageText.setText(chosenPath );
					setImagePath(chosenPath);
					updateButtons();
				}
				
			}});		
	}

	@Override
	public void doPreEnterPanelActions() {
		
		// Re-checked on every entry to the page, since the previous zip may have been created or
		// removed since the page was built.
		displayPreviousInstallComposite();
		
	}

	private boolean displayPreviousInstallComposite() {
		// determine if previous install wigets should be shown
		boolean display = false;
		// The previous-image option only applies in edit mode, and only when the zip named by the
		// model already exists in the project.
		if (editMode) {
			display = getBbpModel().getProject().getFile(
					getRichClientModel().getZipRelativePath()).exists();
		}
		// Hiding the widgets alone would still leave an empty row. The exclude flags below also
		// drop them from the grid layout, so the row collapses.
		previousInstallButton.setVisible(display);
		previousInstallSpacer.setVisible(display);
		// compact/expand 1st row
		((GridData) previousInstallButton.getLayoutData()).exclude = !display;
		((GridData) previousInstallSpacer.getLayoutData()).exclude = !display;
		// re-layout the affected widgets
		page.layout(new Control[] { previousInstallSpacer, previousInstallButton});
		
		return display;
	}
	
	/**
	 * Create components for using the previous install image
	 * @param pageComposite page declared on
	 */
	private void createUsePreviousInstallImagePart(Composite pageComposite) {

		// spacer
		previousInstallSpacer = new Label(pageComposite, SWT.NONE);
		previousInstallSpacer.setLayoutData(new GridData());
	
		// check box
		previousInstallButton = new Button(pageComposite, SWT.CHECK);
		previousInstallButton.setLayoutData(GridDataFactory.
				fillDefaults().grab(true, false).span(NUM_COLUMNS - 1, 1).indent(DecoratedAbstractField.decorationWidth,0).align(SWT.FILL, SWT.BEGINNING).create());
		previousInstallButton.setText(BBPUiPlugin.getResourceString("richClientPage.previousInstallPath")); //$NON-NLS-1$
		// In edit mode with an existing zip, reusing the previous image starts out checked.
		previousInstallButton.setSelection(displayPreviousInstallComposite());
	
		previousInstallButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				setUsePreviousInstallImage(previousInstallButton.getSelection());
				enableInstallImageWidgets();
				updateImageNameBrowseButton();
				updateButtons();
			}	
			
		});
		
		// SWT does not send a selection event for setSelection, so the field is synced with the
		// initial check state by hand.
		setUsePreviousInstallImage(previousInstallButton.getSelection());		
		
		enableInstallImageWidgets();
	}
	
	protected void updateImageNameBrowseButton() {
		if (imageNameBrowseButton != null){
			boolean enabled = false;
			// When reusing the previous image the zip is browsed, so no directory check applies.
			// Otherwise the path must be non-blank and name an existing directory.
			if (isUsePreviousInstallImage()){
				enabled = true;			
			} else {
				String root = getImagePath();
				enabled = root != null && root.trim().length() > 0 && new File(root).isDirectory();
			}
			imageNameBrowseButton.setEnabled(enabled);
		}
		
		
	}

	private void enableInstallImageWidgets(){
		boolean enableWigets = !isUsePreviousInstallImage();
		clientImageText.getTextField().setEnabled(enableWigets);
		clientImageBrowseButton.setEnabled(enableWigets);
	}
	
	/**
	 * Create components for entering the location of the rich client executable
	 * @param pageComposite page component is placed on
	 */
	private void createInstallNamePart(Composite pageComposite) {
	
		// executable label
		Label label = new Label(pageComposite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("richClientPage.executableName")); //$NON-NLS-1$

		// text field
		imageNameText = new DecoratedTextField(pageComposite, SWT.BORDER);
		imageNameText.setRequired(true);
		imageNameText.setLayoutData(GridDataFactory.fillDefaults().grab(true,false).create());
		imageNameText.setText(getRichClientModel().getImageName());
		setImageName(getRichClientModel().getImageName());
					
		// listener
		imageNameText.getTextField().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setImageName(imageNameText.getTextField().getText());
				updateButtons();
			}
		});
		
		// accessibility
		BBPCoreUtilities.setAccessibleName(imageNameText.getControl(), label.getText());
		
		// browse button
		imageNameBrowseButton = new Button(pageComposite, SWT.PUSH);
		imageNameBrowseButton.setLayoutData(GridDataFactory.fillDefaults().create());
		imageNameBrowseButton.setText(BBPUiPlugin.getResourceString("browse")); //$NON-NLS-1$
		updateImageNameBrowseButton();
		imageNameBrowseButton.addSelectionListener(new SelectionAdapter(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The state is recomputed at click time, so no dialog opens on a path that is no
				// longer a directory.
				updateImageNameBrowseButton();
				if (imageNameBrowseButton.isEnabled()){
				
					if (isUsePreviousInstallImage()) {
						// browse contents of the previous install image zip
						ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(),
								previousImageLabelProvider, previousImageContentProvider );

						File root = getBbpModel().getProject().getFile(getRichClientModel().getZipRelativePath()).getLocation().toFile();
						Path rootPath = new Path(root.getAbsolutePath());
						// The dialog's input is the zip file itself, and the zip content and label
						// providers expose its entries as paths beneath it.
						dialog.setInput(root);
						
						if (getImageName() != null && getImageName().trim().length() > 0){
							dialog.setInitialSelection(new Path(root.getAbsolutePath() + "/" + getImageName())); //$NON-NLS-1$
						}
						
						dialog.setTitle(BBPUiPlugin.getResourceString("browse")); //$NON-NLS-1$
						dialog.setMessage(BBPUiPlugin.getResourceString("richClientPage.noExecutable")); //$NON-NLS-1$
						dialog.setDoubleClickSelects(true);
						dialog.setAllowMultiple(false);
						dialog.setSorter(new PathSorter());
						dialog.setValidator(new LeafSelectionValidator(previousImageContentProvider));
						
						if(dialog.open() == Window.OK) {
							// Segments shared with the zip path are dropped and the device is
							// cleared, leaving the entry path alone. For example,
							// C:/w/p/img.zip/bin/app.exe under C:/w/p/img.zip gives bin/app.exe in
							// OS form.
							IPath path = (IPath) dialog.getFirstResult();
							imageNameText.setText(path.removeFirstSegments(
										path.matchingFirstSegments(rootPath)).setDevice(null).toOSString());
						}
					} else {						
						File root = new File(getImagePath());						
						LockedFileDialog dialog = new LockedFileDialog(getShell());
						dialog.setTitle(BBPUiPlugin.getResourceString("browse")); //$NON-NLS-1$
						dialog.setMessage(BBPUiPlugin.getResourceString("richClientPage.noExecutable")); //$NON-NLS-1$
						dialog.setAllowMultiple(false);
						dialog.setDoubleClickSelects(true);
						dialog.setSelectionType(LockedFileDialog.SelectionType.FILE);
						dialog.setInput(root);
						if (getImageName() != null && getImageName().trim().length() > 0) {
							dialog.setInitialSelection(new File(root, getImageName()));
						}
						if(dialog.open() == Window.OK) {
							File selected = dialog.getFirstFile();
							// The result is the selection relative to root. For example, root
							// C:\img and selection C:\img\bin\app.exe give \bin\app.exe, and the
							// regex then strips one leading or trailing slash or backslash to
							// leave bin\app.exe.
							String relativePath = selected.getAbsolutePath().substring(root.getAbsolutePath().length());
							imageNameText.setText(relativePath.replaceAll("^[/\\\\]|[/\\\\]$", "")); //$NON-NLS-1$ //$NON-NLS-2$
						}						
					}
					
				}
				
				
			}});
			
	}
	
	/**
	 * Create components for selecting operating systems
	 * @param pageComposite page component is placed on
	 */
	private void createOsPart(Composite pageComposite) {

		// os selection composite
		Group osGroup = new Group(pageComposite, SWT.NONE);
		osGroup.setLayout(GridLayoutFactory.fillDefaults().create());
		osGroup.setLayoutData(GridDataFactory.fillDefaults().span(NUM_COLUMNS,1).create());
		osGroup.setText(BBPUiPlugin.getResourceString("richClientPage.os")); //$NON-NLS-1$
		// xp
		final Button windowsXp = new Button(osGroup, SWT.CHECK);
		windowsXp.setLayoutData(GridDataFactory.fillDefaults().indent(5, 5).create());
		windowsXp.setText(BBPUiPlugin.getResourceString("richClientPage.winXP")); //$NON-NLS-1$
		OsModel xpModel = getRichClientModel().getSupportedOsModel().getModelByOs("win_XP"); //$NON-NLS-1$
		// In add mode every OS starts checked. In edit mode an OS is checked only if its model is
		// both active and attached.
		windowsXp.setSelection(!editMode ?
				true :
					xpModel.isActive() && xpModel.isAttached());
		// setSelection fires no event, so the flag is synced with the initial state here, and
		// likewise for the other two OS boxes.
		setXpSupported(windowsXp.getSelection());
		windowsXp.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				setXpSupported(windowsXp.getSelection());
				updateButtons();
			}
		});
		// vista
		final Button windowsVista = new Button(osGroup, SWT.CHECK);
		windowsVista.setLayoutData(GridDataFactory.fillDefaults().indent(5, 5).create());
		windowsVista.setText(BBPUiPlugin.getResourceString("richClientPage.winVista")); //$NON-NLS-1$
		OsModel vistaModel = getRichClientModel().getSupportedOsModel().getModelByOs("win_Vista"); //$NON-NLS-1$
		windowsVista.setSelection(!editMode ?
				true :
					vistaModel.isActive() && vistaModel.isAttached());
		setVistaSupported(windowsVista.getSelection());
		windowsVista.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				setVistaSupported(windowsVista.getSelection());
				updateButtons();
			}
		});
		
		// win7
		final Button windows7 = new Button(osGroup, SWT.CHECK);
		windows7.setLayoutData(GridDataFactory.fillDefaults().indent(5, 5).create());
		windows7.setText(BBPUiPlugin.getResourceString("richClientPage.win7")); //$NON-NLS-1$
		OsModel win7Model = getRichClientModel().getSupportedOsModel().getModelByOs("win_7"); //$NON-NLS-1$
		windows7.setSelection(!editMode ?
				true :
					win7Model.isActive() && win7Model.isAttached());
		setWin7Supported(windows7.getSelection());
		windows7.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				setWin7Supported(windows7.getSelection());
				updateButtons();
			}
		});
	}

	@Override
	public IWizardPage getNextPage() {
		// Returning null marks this as the last page, so Next is never offered.
		return null;
	}

	/**
	 * Gets basic client definition page
	 * @return wizard page
	 */
	public ClientBasicsWizardPage getClientBasicsWizardPage() {
		// Assumes the previous page is a ClientBasicsWizardPage; any other page fails the cast.
		return (ClientBasicsWizardPage) getPreviousPage();
	}

	/**
	 * Gets client type
	 * @return client type
	 * @see getClientBasicsWizardPage
	 */
	public String getType() {
		return getClientBasicsWizardPage().getType();
	}
	
	@Override
	public boolean doIsPageComplete() {
		boolean isPageComplete = true;
		// Both messages are cleared first so no text from an earlier check is left behind. Only
		// the first failing branch below reports.
		setErrorMessage(null);
		setMessage(null);
		
		File imageLocation = new File(getImagePath());
		File executableLocation = new File(getImagePath() + BBPCoreUtilities.SLASH +getImageName());
		
		// location of install image must be a valid directory
		if (!isUsePreviousInstallImage() && !imageLocation.exists() && getImagePath() != null && !getImagePath().equals("")){ //$NON-NLS-1$
			setErrorMessage(BBPUiPlugin.getResourceString("richClientPage.imagePathDoesNotExist")); //$NON-NLS-1$
			isPageComplete = false;
		} else if (!isUsePreviousInstallImage() && !imageLocation.isDirectory() && getImagePath() != null && !getImagePath().equals("")){ //$NON-NLS-1$
			setErrorMessage(BBPUiPlugin.getResourceString("richClientPage.imagePathNotDirectory")); //$NON-NLS-1$
			isPageComplete = false;
			
		// location of the executable must be valid
		} else if (!imageNameExist()) {
			setErrorMessage(BBPUiPlugin.getResourceString("richClientPage.missingExecutable")); //$NON-NLS-1$
			isPageComplete = false;
		
		// some os must be selected
		} else if (!isVistaSupported() && !isXpSupported() && !isWin7Supported()){
			setErrorMessage(BBPUiPlugin.getResourceString("richClientPage.noOsSelected")); //$NON-NLS-1$
			isPageComplete = false;
			
			// valid executable name
		} else if (getImagePath() == null || getImagePath().equals("")){ //$NON-NLS-1$
			setMessage(BBPUiPlugin.getResourceString("richClientPage.noInstallImage")); //$NON-NLS-1$
			isPageComplete = false;

		} else if (getImageName() == null || getImageName().equals("")){ //$NON-NLS-1$
			// message - no executable name is given
			setMessage(BBPUiPlugin.getResourceString("richClientPage.noExecutable")); //$NON-NLS-1$
			isPageComplete = false;
			
			// executable must be a file
		} else if (executableLocation.isDirectory()){
			setErrorMessage(BBPUiPlugin.getResourceString("richClientPage.executableIsDir")); //$NON-NLS-1$
			isPageComplete = false;
		}
		
		return isPageComplete;
	}
	
	/**
	 * Determin if an entry name exists in the selected install image.
	 * @return true if entry name exists in the selected image, false otherwise
	 */
	private boolean imageNameExist(){
		boolean exists = false;
		if (isUsePreviousInstallImage()) {
			for (String entry : getPreviousImageEntries()){
				// Zip entries are matched without regard to case, against the name in zip-entry
				// form.
				if (entry.equalsIgnoreCase(BBPCoreUtilities.formatZipEntryPath(getImageName()))){
					exists = true;
				}
			}
		} else {
			exists = new File(getImagePath()+ BBPCoreUtilities.SLASH +getImageName()).exists();
		}
		return exists;
	}
	
	private Set<String> previousImageEntries = null;

	/**
	 * The entry names are read once and then cached for the life of the page. Later changes to the
	 * zip are not seen.
	 */
	private Set<String> getPreviousImageEntries() {
		if (previousImageEntries == null){
			// The case-insensitive order makes names that differ only in case count as one entry.
			previousImageEntries = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
			String previousImagePath = getBbpModel().getProject().getFile(
					getRichClientModel().getZipRelativePath()).getLocation().toString();
			ZipFile zipFile = null;
			try {
				zipFile = new ZipFile(previousImagePath);
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()){
					ZipEntry entry = entries.nextElement();
					previousImageEntries.add(entry.getName());	
				}
			} catch (Exception e){
				BBPUiPlugin.getDefault().logException(e);
			} finally {
				try {
					if (zipFile != null){
						zipFile.close();
					}
				} catch (Exception e){
					// ignore
				}
			}
		}
		return previousImageEntries;
	}
	
	ZipFileContentProvider previousImageContentProvider = new ZipFileContentProvider();
	ZipFileLabelProvider previousImageLabelProvider = new ZipFileLabelProvider();
	
	/**
	 * Gets bbp project in context
	 * @return bbp model
	 */
	public BBPModel getBbpModel() {
		return bbpModel;
	}

	/**
	 * Sets bbp project in context
	 * @param bbpModel bbp model
	 */
	public void setBbpModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}

	/**
	 * Completes the page
	 * @return true
	 */
	@Override
	public boolean performFinish() {
		return true;
	}
	
	public IStatus setModelValues() {
		// A one-element array, so the runnable below can replace the status.
		final IStatus status[] = {Status.OK_STATUS};
		
		// When the previous image is reused, the stored image path and the existing zip stay as
		// they are.
		if (!isUsePreviousInstallImage()) {
		
			// set image path
			getRichClientModel().setImagePath(this.getImagePath());
			
			// generate zip now that everything is valid
			ProgressMonitorDialog monitor = new ProgressMonitorDialog(null);
			final File zipFile = new File(getRichClientModel().getZipFullPath());
			
			try{
				// Forked and cancelable, so the runnable runs off the UI thread. It reads only
				// fields and must not touch widgets.
				monitor.run(true,true,new IRunnableWithProgress(){
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException,
							InterruptedException {
						monitor.beginTask(BBPUiPlugin.getResourceString("richClientPage.creatingZip"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
						
						// If zip creation reports failure, the file is deleted so no partial zip
						// is left in the project.
						if (!BBPCoreUtilities.createZipFile(getImagePath(), zipFile.getParent(),zipFile.getName(), monitor)){
							zipFile.delete();
						}
						
						// A cancel is returned to the caller as an ERROR status. The project is
						// still refreshed after it.
						if (monitor.isCanceled()){
							status[0] = new GenericStatus(IStatus.ERROR, BBPUiPlugin.getResourceString("richClientPage.buildCancelled")); //$NON-NLS-1$
						}
						// The refresh makes the workspace see the newly written zip.
						BBPCoreUtilities.refreshProject(getBbpModel().getProject());		
			}});
			} catch (Exception e){
				// Any exception from the run also deletes the zip, is logged, and is returned to
				// the caller as an ERROR status.
				zipFile.delete();
				BBPUiPlugin.getDefault().logException(e);
				status[0] = new GenericStatus(IStatus.ERROR, e.toString());
			}	
		
			// set standalone value
			getRichClientModel().setStandalone(new File(getImagePath()).list().length == 1?Boolean.TRUE.toString():Boolean.FALSE.toString());
		
		}
			
		// set image name and remove any zip relative path
		// image name should always be relative to image location
		getRichClientModel().setImageName(BBPCoreUtilities.removeTrailingSlashes(BBPCoreUtilities.removeLeadingSlashes(getImageName())));
		
		// set operating systems
		setOsModel(getRichClientModel().getSupportedOsModel().getModelByOs("win_XP"),isXpSupported()); //$NON-NLS-1$
		// Each OS is written back from its checkbox, adding or removing its node in the
		// descriptor.
		setOsModel(getRichClientModel().getSupportedOsModel().getModelByOs("win_Vista"),isVistaSupported()); //$NON-NLS-1$
		setOsModel(getRichClientModel().getSupportedOsModel().getModelByOs("win_7"),isWin7Supported()); //$NON-NLS-1$
		
		return status[0];
	}
	
	/**
	 * A selected OS that is not both attached and active gets a new OS element, holding the OS
	 * name, under the supported-OS node, and is attached to it. A deselected active OS is detached
	 * and its nodes cleared. In every other state nothing changes.
	 */
	private void setOsModel(OsModel model, boolean selected) {
		if (selected) {
			if (!model.isAttached() || !model.isActive()) {
				// adding os not originally in descriptor
				Node parentNode = getRichClientModel().getSupportedOsModel().getNode();
				Element element = DOMHelper.createElement((Element)parentNode, "OS",true); //$NON-NLS-1$
				DOMHelper.setElementText(element,model.getOS());
				
				// attach node
				model.setNodes(parentNode,element);
			}
		} else {
			if (model.isActive()) {
				// detach node
				model.detachNode();
				model.setNodes(null,null);
			}
		}
	}
	
	/**
	 * Gets model for current client
	 * @return client model
	 */
	public AbstractClientModel getClientModel() {
		return clientModel;
	}

	/**
	 * Gets model for rich client
	 * @return rich client model
	 */
	public RichClientModel getRichClientModel() {
		// Assumes the client model's install images and install image models are present.
		return getClientModel().getInstallImagesModel().getInstallImageModel().getRichClientModel();
	}

	/**
	 * Sets model for current client
	 * @param clientModel client model
	 */
	public void setClientModel(AbstractClientModel clientModel) {
		this.clientModel = clientModel;
	}

	/**
	 * Gets full path to install image location
	 * @return installation image full path
	 */
	public String getImagePath() {
		return imagePath;
	}
	
	/**
	 * Sets full path to install image location
	 * @param imagePath installation image full path
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	
	/**
	 * Gets relative path to executable file in install image
	 * @return installation image relative path
	 */
	public String getImageName() {
		return imageName;
	}

	/**
	 * Sets relative path to executable file in install image
	 * @param imageName installation image relative path
	 */
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * Gets whether image should include Windows Vista
	 * @return true when install image should include Windows Vista, false otherwise
	 */
	public boolean isVistaSupported() {
		return vistaSupported;
	}

	/**
	 * Sets whether image should include Windows Vista
	 * @param vistaSupported true when install image should include Windows Vista, false otherwise
	 */
	public void setVistaSupported(boolean vistaSupported) {
		this.vistaSupported = vistaSupported;
	}

	/**
	 * Gets whether image should include Windows XP
	 * @return true when install image should include Windows XP, false otherwise
	 */
	public boolean isXpSupported() {
		return xpSupported;
	}

	/**
	 * Sets whether image should include Windows XP
	 * @param xpSupported true when install image should include Windows XP, false otherwise
	 */
	public void setXpSupported(boolean xpSupported) {
		this.xpSupported = xpSupported;
	}

	public boolean isUsePreviousInstallImage() {
		return usePreviousInstallImage;
	}

	public void setUsePreviousInstallImage(boolean usePreviousInstallImage) {
		this.usePreviousInstallImage = usePreviousInstallImage;
	}

	public boolean isWin7Supported() {
		return win7Supported;
	}

	public void setWin7Supported(boolean win7Supported) {
		this.win7Supported = win7Supported;
	}

}
