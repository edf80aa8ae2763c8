/*
 * Edits an external server application client in a wizard page. The user picks an install image
 * directory or, in edit mode, reuses the zip already in the project, optionally names an
 * executable inside that image, and chooses supported operating system families, each with its own
 * OS list. doCreateControl builds the widgets in a fixed order, and their listeners copy widget
 * state into the fields executablePath, executableName, createExecutable and
 * usePreviousInstallImage before calling updateButtons. doIsPageComplete validates those same
 * fields. setModelValues writes them back to the rich client model: it zips the chosen directory
 * under a progress dialog, stores the executable name and rebuilds the OS children.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.RichClientModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.base.AbstractClientModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.externalserverapplications.ExternalServerApplicationOsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.externalserverapplications.ExternalServerApplicationSupportedOsModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.clients.externalserverapplications.OSChildrenModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.customcomposites.ExternalServerApplicationOperatingSystemComposite;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.ui.decorated.DecoratedAbstractField;
import com.ibm.eec.fef.ui.decorated.DecoratedBooleanField;
import com.ibm.eec.fef.ui.decorated.DecoratedTextField;
import com.ibm.eec.fef.ui.dialogs.LeafSelectionValidator;
import com.ibm.eec.fef.ui.dialogs.LockedFileDialog;
import com.ibm.eec.fef.ui.dialogs.PathSorter;
import com.ibm.eec.fef.ui.dialogs.ZipFileContentProvider;
import com.ibm.eec.fef.ui.dialogs.ZipFileLabelProvider;
import com.ibm.eec.fef.ui.wizards.EasyWizardScrollPage;
import com.ibm.eec.integrationbus.utils.GenericStatus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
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

/**
 * 
 * This Wizard Page adds and edits and External Server Application Client Type.
 * 
 * 
 */
public class ExternalServerApplicationWizardPage extends EasyWizardScrollPage {

	public static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$

	/**
	 * Grid columns used by every row: label, field, button. Rows that start with a label or spacer
	 * span NUM_COLUMNS - 1 for the remaining cells, and the OS group spans all three.
	 */
	private static final int NUM_COLUMNS = 3;

	/**
	 * Root client model. The rich client and supported OS models are reached through it on each
	 * call rather than cached.
	 */
	private AbstractClientModel clientModel;
	private BBPModel bbpModel;

	/**
	 * Holds the install image directory. Its modify listener keeps executablePath equal to its
	 * text.
	 */
	private DecoratedTextField imageLocationText;
	private Button imageLocationBrowseButton;

	private Label executableLabel;
	private DecoratedBooleanField executableField;

	private Label executableNameLabel;
	private DecoratedTextField executableNameText;
	private Button executableNameBrowseButton;

	/**
	 * Despite its name, executablePath holds the install image directory, not the executable.
	 * executableName is a path relative to that directory.
	 */
	private String executablePath;
	private String executableName;

	/**
	 * When true, the zip already in the project is reused. The path widgets are disabled, and the
	 * executable browse opens a tree of the zip entries instead of the file system.
	 */
	private boolean usePreviousInstallImage;
	/**
	 * Whether an executable name is required and stored. It starts true only when the model's
	 * image name is non-blank, and it is forced to false whenever Windows is deselected.
	 */
	private boolean createExecutable;
	/**
	 * In edit mode the previous-install checkbox can be shown, and the title differs.
	 */
	private boolean editMode;

	/**
	 * Grandparent of the control parent, stored in doCreateControl. It is relaid out whenever
	 * widgets are shown or hidden, and it is handed to each OS composite.
	 */
	private Composite page;
	private Label previousInstallSpacer;
	private Button previousInstallButton;

	/**
	 * One composite per FAMILY_LIST entry, filled in the same order by createOsPart.
	 */
	private ExternalServerApplicationOperatingSystemComposite[] osComposites = new ExternalServerApplicationOperatingSystemComposite[ExternalServerApplicationSupportedOsModel.FAMILY_LIST.length];

	/**
	 * Maps each family key to its localized display name. The composites keep only the display
	 * name, so doPreEnterPanelActions and setModelValues search this map by value to recover the
	 * key.
	 */
	private Map<String, String> osDisplayNameMap = new HashMap<String, String>() {
		{
			put("Windows", BBPUiPlugin.getResourceString("windows"));
			put("Linux", BBPUiPlugin.getResourceString("linux"));
			put("BSD", BBPUiPlugin.getResourceString("bsd"));
			put("AIX", BBPUiPlugin.getResourceString("aix"));
			put("IBMi", BBPUiPlugin.getResourceString("ibmI"));
			put("Solaris", BBPUiPlugin.getResourceString("solaris"));
			put("MacOS", BBPUiPlugin.getResourceString("macOs"));
			put("HPUX", BBPUiPlugin.getResourceString("hpux"));
			put("Other", BBPUiPlugin.getResourceString("other"));
		}
	};

	/**
	 * Maps each family key to the localized description shown in that family's composite.
	 */
	private Map<String, String> osDescriptionMap = new HashMap<String, String>() {
		{
			put("Windows", BBPUiPlugin.getResourceString("externalServerWizardPage.windowsDescription"));
			put("Linux", BBPUiPlugin.getResourceString("externalServerWizardPage.linuxDescription"));
			put("BSD", BBPUiPlugin.getResourceString("externalServerWizardPage.bsdDescription"));
			put("AIX", BBPUiPlugin.getResourceString("externalServerWizardPage.aixDescription"));
			put("IBMi", BBPUiPlugin.getResourceString("externalServerWizardPage.ibmIDescription"));
			put("Solaris", BBPUiPlugin.getResourceString("externalServerWizardPage.solarisDescription"));
			put("MacOS", BBPUiPlugin.getResourceString("externalServerWizardPage.macDescription"));
			put("HPUX", BBPUiPlugin.getResourceString("externalServerWizardPage.hpuxDescription"));
			put("Other", BBPUiPlugin.getResourceString("externalServerWizardPage.otherDescription"));
		}
	};

	/**
	 * Constructs a ExternalServerApplicationWizardPage
	 * 
	 * @param pageName
	 *            name of the page
	 * @param editMode
	 *            whether an existing client is being edited
	 * @param bbpModel
	 *            the BBPModel
	 * @param clientModel
	 *            the AbstractClientModel
	 */
	public ExternalServerApplicationWizardPage(String pageName, boolean editMode, BBPModel bbpModel, AbstractClientModel clientModel) {
		// The second argument is the context id handed to the superclass.
		super(pageName, "Add_External_Server_Application_context");

		setBbpModel(bbpModel);
		setClientModel(clientModel);
		this.editMode = editMode;

		setTitle(editMode ? BBPUiPlugin.getResourceString("externalServerWizardPage.editTitle") : BBPUiPlugin.getResourceString("externalServerWizardPage.addTitle"));
		setDescription(BBPUiPlugin.getResourceString("externalServerWizardPage.description"));
	}

	/**
	 * Overrides the creation of the control in order to save a reference to the
	 * parent composite. This will be used to set the layout deferred.
	 */
	public void doCreateControl(Composite parent) {
		// Must be set before createComposite, because displayPreviousInstallComposite, which
		// createUsePreviousInstallImagePart calls, lays out page.
		page = parent.getParent();
		createComposite(parent);
	}

	/**
	 * Create the composite for this page
	 * 
	 * @param parent
	 */
	private void createComposite(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		Composite customComposite = new Composite(parent, SWT.NONE);
		customComposite.setLayout(new GridLayout(NUM_COLUMNS, false));
		customComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());

		// Order matters. createUsePreviousInstallImagePart enables and disables imageLocationText
		// and its browse button, so those must exist first, and createExecutablePart reads
		// usePreviousInstallImage, which that part sets.
		createInstallImagePart(customComposite);
		createUsePreviousInstallImagePart(customComposite);
		createExecutablePart(customComposite);
		createOsPart(customComposite);

		// Refreshes the wizard buttons once, after every widget and field has its initial state.
		updateButtons();
	}

	/**
	 * Create the <code>ExternalServerApplication</code> text box section
	 * 
	 * @param pageComposite
	 */
	private void createInstallImagePart(Composite pageComposite) {
		Label label = new Label(pageComposite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("richClientPage.installPath")); //$NON-NLS-1$
		label.setLayoutData(GridDataFactory.fillDefaults().create());

		imageLocationText = new DecoratedTextField(pageComposite, SWT.BORDER);
		imageLocationText.setRequired(true);
		imageLocationText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(250, -1).create());
		imageLocationText.setText(getRichClientModel().getImagePath());
		// executablePath starts as the model's image path, the same value the text field shows.
		setExecutablePath(getRichClientModel().getImagePath());
		// Each edit updates the directory, rechecks whether the executable browse may be used (it
		// needs an existing directory), then refreshes the buttons.
		imageLocationText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setExecutablePath(imageLocationText.getText());
				updateExecutableNameBrowseButton();
				updateButtons();
			}
		});

		BBPCoreUtilities.setAccessibleName(imageLocationText.getControl(), label.getText());

		imageLocationBrowseButton = new Button(pageComposite, SWT.PUSH);
		imageLocationBrowseButton.setLayoutData(GridDataFactory.fillDefaults().create());
		imageLocationBrowseButton.setText(BBPUiPlugin.getResourceString("browse")); //$NON-NLS-1$
		imageLocationBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dd = new DirectoryDialog(getShell());

				// open returns null when the dialog is cancelled, in which case nothing changes.
				String chosenPath = dd.open();
				if (chosenPath != null) {
					imageLocationText.setText(chosenPath);
					setExecutablePath(chosenPath);
					updateButtons();
				}
			}
		});
	}
	
	/**
	 * Shows or hides the previous install option and the executable section
	 * before the page is entered.
	 */
	public void doPreEnterPanelActions() {
		// Recomputed on every entry, since the project zip may exist by now even if it did not
		// when the page was built.
		displayPreviousInstallComposite();
		
		// Looks up the Windows display name for each composite. Only the composite showing that
		// name decides whether the executable section is visible. The inner break ends just the
		// map search, so every composite is still checked.
		for (ExternalServerApplicationOperatingSystemComposite composite : osComposites) {
			Set<Entry<String, String>> entrySet = osDisplayNameMap.entrySet();
			for (Entry entry : entrySet) {
				if (entry.getKey().equals("Windows") && composite.getOsName().equals(entry.getValue())) { //$NON-NLS-1$
					showExecutablePart(composite.isSelected());
					break;
				}
			}
		}
	}

	/**
	 * Displays the previous install composite if the project contains a zip file
	 * and is in edit mode.
	 */
	private boolean displayPreviousInstallComposite() {
		boolean display = false;
		// In add mode the checkbox is always hidden. In edit mode it appears only when the project
		// file at the zip's relative path exists.
		if (editMode) {
			display = getBbpModel().getProject().getFile(getRichClientModel().getZipRelativePath()).exists();
		}

		previousInstallButton.setVisible(display);
		previousInstallSpacer.setVisible(display);
		((GridData) previousInstallButton.getLayoutData()).exclude = !display;
		((GridData) previousInstallSpacer.getLayoutData()).exclude = !display;
		page.layout(new Control[] { previousInstallSpacer, previousInstallButton });
		
		// The result also serves as the checkbox's initial selection, so in edit mode with an
		// existing zip the reuse option starts checked.
		return display;
	}

	/**
	 * Create the <code>ExternalServerApplication</code> checkbox section
	 * 
	 * @param pageComposite
	 */
	private void createUsePreviousInstallImagePart(Composite pageComposite) {
		// The empty label fills the first column, so the checkbox lines up with the text fields.
		// Its indent of decorationWidth matches the space decorated fields reserve.
		previousInstallSpacer = new Label(pageComposite, SWT.NONE);
		previousInstallSpacer.setLayoutData(new GridData());

		previousInstallButton = new Button(pageComposite, SWT.CHECK);
		previousInstallButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(NUM_COLUMNS - 1, 1).indent(DecoratedAbstractField.decorationWidth, 0).align(SWT.FILL, SWT.BEGINNING).create());
		previousInstallButton.setText(BBPUiPlugin.getResourceString("richClientPage.previousInstallPath")); //$NON-NLS-1$
		// Runs during construction, so page, the spacer and the button must already exist at this
		// point.
		previousInstallButton.setSelection(displayPreviousInstallComposite());
		previousInstallButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setUsePreviousInstallImage(previousInstallButton.getSelection());

				enableInstallImageWidgets();
				updateExecutableNameBrowseButton();
				updateButtons();
			}
		});

		// Brings the field and the path widgets into line with the initial checkbox state without
		// waiting for a click.
		setUsePreviousInstallImage(previousInstallButton.getSelection());
		enableInstallImageWidgets();
	}

	/**
	 * Enables/disables the executable browse button based on if the user wants to create an executable and
	 * if the install image is a directory.
	 */
	protected void updateExecutableNameBrowseButton() {
		// The image text listener can run before createExecutablePart has created this button,
		// hence the null check.
		if (executableNameBrowseButton != null) {
			boolean enabled = false;

			if (createExecutable) {
				if (usePreviousInstallImage()) {
					enabled = true;
				} else {
					String root = getExecutablePath();
					// Examples: a path of "   " gives false, an existing directory such as
					// /opt/app gives true, and a path naming a plain file gives false.
					enabled = root != null && root.trim().length() > 0 && new File(root).isDirectory();
				}
			}

			executableNameBrowseButton.setEnabled(enabled);
		}
	}

	/**
	 * Enables or disables the install path widgets based on the state of the previous install button
	 */
	private void enableInstallImageWidgets() {
		// Path widgets are editable only when a new image is being chosen rather than the project
		// zip reused.
		boolean enableWigets = !usePreviousInstallImage();
		imageLocationText.getTextField().setEnabled(enableWigets);
		imageLocationBrowseButton.setEnabled(enableWigets);
	}

	/**
	 * Create the <code>ExternalServerApplication</code> executable section
	 * 
	 * @param pageComposite
	 */
	private void createExecutablePart(Composite pageComposite) {
		executableLabel = new Label(pageComposite, SWT.NONE);
		executableLabel.setText(BBPUiPlugin.getResourceString("externalServerWizardPage.createExe"));
		executableLabel.setLayoutData(GridDataFactory.fillDefaults().create());

		executableField = new DecoratedBooleanField(pageComposite, SWT.NONE, BBPUiPlugin.getResourceString("externalServerWizardPage.createExe"));
		executableField.setLayoutData(GridDataFactory.fillDefaults().span(NUM_COLUMNS - 1, 1).create());
		// With a model image name of "" or spaces the checkbox starts cleared. With "bin/run.sh"
		// it starts checked.
		createExecutable = getRichClientModel().getImageName().trim().length() > 0;
		executableField.setSelection(createExecutable);
		executableField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Toggling the checkbox enables or disables both the name text and its browse
				// button, then revalidates.
				createExecutable = executableField.getSelection();
				enableExecutableNameField(createExecutable);
				updateButtons();
			}
		});

		executableNameLabel = new Label(pageComposite, SWT.NONE);
		executableNameLabel.setText(BBPUiPlugin.getResourceString("richClientPage.executableName")); //$NON-NLS-1$
		executableNameLabel.setLayoutData(GridDataFactory.fillDefaults().create());

		executableNameText = new DecoratedTextField(pageComposite, SWT.BORDER);
		executableNameText.setRequired(true);
		executableNameText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(250, -1).create());
		executableNameText.setText(getRichClientModel().getImageName());
		// executableName mirrors the text. The listener sits on the inner text widget, so every
		// keystroke updates it.
		setExecutableName(getRichClientModel().getImageName());
		executableNameText.getTextField().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setExecutableName(executableNameText.getTextField().getText());
				updateButtons();
			}
		});

		executableNameBrowseButton = new Button(pageComposite, SWT.PUSH);
		executableNameBrowseButton.setLayoutData(GridDataFactory.fillDefaults().create());
		executableNameBrowseButton.setText(BBPUiPlugin.getResourceString("browse")); //$NON-NLS-1$
		updateExecutableNameBrowseButton();
		executableNameBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The state is rechecked on click, because enableExecutableNameField may have
				// enabled the button without checking the directory. A dialog opens only if the
				// button is still enabled.
				updateExecutableNameBrowseButton();
				if (executableNameBrowseButton.isEnabled()) {
					if (usePreviousInstallImage()) {
						ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), previousImageLabelProvider, previousImageContentProvider);
						// The dialog input is the zip file itself, and the content provider lists
						// its entries as paths beneath it.
						File root = getBbpModel().getProject().getFile(getRichClientModel().getZipRelativePath()).getLocation().toFile();
						Path rootPath = new Path(root.getAbsolutePath());
						dialog.setInput(root);

						if (getExecutableName() != null && getExecutableName().trim().length() > 0) {
							// Preselects the current name as a path under the zip root, for
							// example root + "/bin/start.exe".
							dialog.setInitialSelection(new Path(root.getAbsolutePath() + "/" + getExecutableName())); //$NON-NLS-1$
						}
						dialog.setTitle(BBPUiPlugin.getResourceString("browse")); //$NON-NLS-1$
						dialog.setMessage(BBPUiPlugin.getResourceString("richClientPage.noExecutable")); //$NON-NLS-1$
						dialog.setDoubleClickSelects(true);
						dialog.setAllowMultiple(false);
						dialog.setComparator(new PathSorter());
						// The validator uses the same content provider as the tree, so only leaf
						// entries, not folders, can be confirmed.
						dialog.setValidator(new LeafSelectionValidator(previousImageContentProvider));

						if (dialog.open() == Window.OK) {
							IPath path = (IPath) dialog.getFirstResult();
							// Strips the leading segments the result shares with the zip path and
							// drops any device. A result of the zip path plus bin/start.exe
							// becomes bin/start.exe in OS form.
							executableNameText.setText(path.removeFirstSegments(path.matchingFirstSegments(rootPath)).setDevice(null).toOSString());
						}
					} else {
						File root = new File(getExecutablePath());
						LockedFileDialog dialog = new LockedFileDialog(getShell());

						dialog.setTitle(BBPUiPlugin.getResourceString("browse"));
						dialog.setMessage(BBPUiPlugin.getResourceString("richClientPage.noExecutable"));
						dialog.setAllowMultiple(false);
						dialog.setDoubleClickSelects(true);
						// The dialog is locked to root and only accepts a single file.
						dialog.setSelectionType(LockedFileDialog.SelectionType.FILE);
						dialog.setInput(root);

						if (getExecutableName() != null && getExecutableName().trim().length() > 0) {
							dialog.setInitialSelection(new File(root, getExecutableName()));
						}

						if (dialog.open() == Window.OK) {
							File selected = dialog.getFirstFile();
							// Takes what follows the root path. With root /opt/app and a selected
							// file /opt/app/bin/run.sh, relativePath is "/bin/run.sh".
							String relativePath = selected.getAbsolutePath().substring(root.getAbsolutePath().length());
							// The regex removes one leading and one trailing slash or backslash,
							// turning "/bin/run.sh" into "bin/run.sh".
							executableNameText.setText(relativePath.replaceAll("^[/\\\\]|[/\\\\]$", "")); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
			}
		});

		// Runs last in this method, so the text and browse button both follow the checkbox here,
		// overriding the state set above.
		enableExecutableNameField(executableField.getSelection());
	}

	/**
	 * Modifies the layout of the ExternalServerApplication executable section based on the given param.
	 * 
	 * @param show whether or not to show the ExternalServerApplication executable widgets
	 */
	private void showExecutablePart(boolean show) {
		// Layout is deferred while the five widgets change, so page lays out once at the end
		// rather than after each change.
		page.setLayoutDeferred(true);
		
		executableLabel.setVisible(show);
		((GridData) executableLabel.getLayoutData()).exclude = !show;
		executableField.setVisible(show);
		((GridData) executableField.getLayoutControl().getLayoutData()).exclude = !show;
		executableNameLabel.setVisible(show);
		((GridData) executableNameLabel.getLayoutData()).exclude = !show;
		executableNameText.setVisible(show);
		((GridData) executableNameText.getLayoutControl().getLayoutData()).exclude = !show;
		executableNameBrowseButton.setVisible(show);
		((GridData) executableNameBrowseButton.getLayoutData()).exclude = !show;
		
		page.setLayoutDeferred(false);	
		
		page.layout(new Control[] { executableLabel, executableField.getLayoutControl(), executableNameLabel, executableNameText.getLayoutControl(), executableNameBrowseButton });		
	}

	/**
	 * Enables or disables the executable name widgets based on the state of the createExecutable checkbox
	 * 
	 * @param enable whether to enable or disable the executable name widgets
	 */
	private void enableExecutableNameField(boolean enable) {
		// Sets both the name text and its browse button to the same state.
		executableNameText.setEnabled(enable);
		executableNameBrowseButton.setEnabled(enable);
	}

	/**
	 * Create the <code>ExternalServerApplication</code> os section
	 * 
	 * @param pageComposite
	 */
	private void createOsPart(Composite pageComposite) {
		Group osGroup = new Group(pageComposite, SWT.NONE);
		osGroup.setLayout(GridLayoutFactory.fillDefaults().margins(10, 5).create());
		osGroup.setLayoutData(GridDataFactory.fillDefaults().span(NUM_COLUMNS, 1).align(SWT.FILL, SWT.BEGINNING).grab(true, false).create());
		osGroup.setText(BBPUiPlugin.getResourceString("externalServerWizardPage.supportedOs"));

		// A family is preselected only when the model already has an entry for it.
		// getModelByFamilyName yields null otherwise, and that null model is passed to the
		// composite.
		ExternalServerApplicationSupportedOsModel supportedOsModel = getSupportedOsModel();

		int ctr = 0;
		// ctr keeps osComposites in FAMILY_LIST order. The final os lets each listener know its
		// own family.
		for (final String os : ExternalServerApplicationSupportedOsModel.FAMILY_LIST) {
			osComposites[ctr] = new ExternalServerApplicationOperatingSystemComposite(osGroup, SWT.NONE);
			ExternalServerApplicationOsModel model = supportedOsModel.getModelByFamilyName(os);
			osComposites[ctr].setModel(model);
			osComposites[ctr].setOsName(osDisplayNameMap.get(os));
			osComposites[ctr].setLayoutComposite(page);
			osComposites[ctr].setDescription(osDescriptionMap.get(os));
			osComposites[ctr].createControl();
			osComposites[ctr].setSelected(model != null);
			osComposites[ctr].getPropertyChangeSupport().addPropertyChangeListener("selectionChanged", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					// Only Windows drives the executable section. Deselecting it hides the section
					// and clears createExecutable, so validation and setModelValues ignore the
					// name. Reselecting it restores the value from the checkbox.
					if (os.equals("Windows")) {
						Boolean selected = (Boolean) event.getNewValue();
						showExecutablePart(selected);
						if (selected) {
							createExecutable = executableField.getSelection();
						} else {
							createExecutable = false;
						}
					}
					updateButtons();
				}
			});

			// Adding or removing OS entries can make the page valid or invalid, so the buttons are
			// refreshed.
			osComposites[ctr].getPropertyChangeSupport().addPropertyChangeListener("listChanged", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					updateButtons();
				}
			});

			ctr++;
		}
	}

	/**
	 * Get the next page
	 */
	public IWizardPage getNextPage() {
		// Returning null makes this the last page of the wizard.
		return null;
	}

	/**
	 * Returns the ClientBasicsWizardPage from the wizard.
	 * 
	 * @return the ClientBasicsWizardPage
	 */
	public ClientBasicsWizardPage getClientBasicsWizardPage() {
		// Assumes the previous page is a ClientBasicsWizardPage. Any other page makes this cast
		// fail.
		return ((ClientBasicsWizardPage) getPreviousPage());
	}

	/**
	 * Returns the client type chosen on the ClientBasicsWizardPage.
	 * 
	 * @return the client type
	 */
	public String getType() {
		return getClientBasicsWizardPage().getType();
	}

	/**
	 * If page is complete.
	 */
	public boolean doIsPageComplete() {
		// The first failing image check sets an error or an informational message, and the checks
		// after it are skipped. The OS checks run only when every image check has passed.
		boolean isPageComplete = true;

		setErrorMessage(null);
		setMessage(null);

		File imageLocation = new File(getExecutablePath());
		// The candidate executable is the image directory + SLASH + name.
		File executableLocation = new File(getExecutablePath() + BBPCoreUtilities.SLASH + getExecutableName());

		// These two checks apply only when a new, non-empty path is given: first that it exists,
		// then that it is a directory.
		if (!usePreviousInstallImage() && !imageLocation.exists() && getExecutablePath() != null && !getExecutablePath().equals("")) {
			setErrorMessage(BBPUiPlugin.getResourceString("richClientPage.imagePathDoesNotExist")); //$NON-NLS-1$
			isPageComplete = false;
		} else if (!usePreviousInstallImage() && !imageLocation.isDirectory() && getExecutablePath() != null && !getExecutablePath().equals("")) {
			setErrorMessage(BBPUiPlugin.getResourceString("richClientPage.imagePathNotDirectory")); //$NON-NLS-1$
			isPageComplete = false;
		} else if (createExecutable && !imageNameExist()) {
			setErrorMessage(BBPUiPlugin.getResourceString("richClientPage.missingExecutable")); //$NON-NLS-1$
			isPageComplete = false;
		} else if (getExecutablePath() != null && !getExecutablePath().equals("")) {
			if ((createExecutable && (getExecutableName() == null || getExecutableName().equals("")))) { //$NON-NLS-1$
				setMessage(BBPUiPlugin.getResourceString("richClientPage.noExecutable")); //$NON-NLS-1$
				isPageComplete = false;
			} else if (createExecutable && executableLocation.isDirectory()) {
				setErrorMessage(BBPUiPlugin.getResourceString("richClientPage.executableIsDir")); //$NON-NLS-1$
				isPageComplete = false;
			}
		} else {
			// An empty image path only prompts for input rather than showing an error.
			setMessage(BBPUiPlugin.getResourceString("richClientPage.noInstallImage")); //$NON-NLS-1$
			isPageComplete = false;
		}

		if (isPageComplete) {
			boolean hasOneOs = false;

			// At least one family must be selected, and each selected family needs a non-empty OS
			// list. The first empty one is named in the error using its display name.
			for (ExternalServerApplicationOperatingSystemComposite composite : osComposites) {
				if (composite.isSelected()) {
					hasOneOs = true;
					if (composite.getOsList().isEmpty()) {
						setErrorMessage(BBPUiPlugin.getResourceString("externalServerWizardPage.emptyOsList", new String[] { composite.getOsName() }));
						isPageComplete = false;
						break;
					}
				}
			}

			if (isPageComplete && !hasOneOs) {
				setMessage(BBPUiPlugin.getResourceString("externalServerWizardPage.selectOs"));
				isPageComplete = false;
			}
		}

		return isPageComplete;
	}

	/**
	 * If the selected executable exists, either as an entry of the previous
	 * install image or together with the selected path on the file system.
	 * 
	 * @return true if the selected executable exists, <br>
	 *         false otherwise
	 */
	private boolean imageNameExist() {
		boolean exists = false;

		// With the previous image, the formatted name is compared against the cached zip entry
		// names ignoring case. Otherwise it is looked up on disk below the image directory.
		if (usePreviousInstallImage()) {
			for (String entry : getPreviousImageEntries()) {
				if (entry.equalsIgnoreCase(BBPCoreUtilities.formatZipEntryPath(getExecutableName()))) {
					exists = true;
				}
			}
		} else {
			exists = new File(getExecutablePath() + BBPCoreUtilities.SLASH + getExecutableName()).exists();
		}

		return exists;
	}

	/**
	 * Lazily filled cache of the zip's entry names. It is never cleared, so later changes to the
	 * zip are not seen by this page instance.
	 */
	private Set<String> previousImageEntries = null;

	private Set<String> getPreviousImageEntries() {
		if (previousImageEntries == null) {
			// A case-insensitive set, so entry names that differ only in case count as one.
			previousImageEntries = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
			String previousImagePath = getBbpModel().getProject().getFile(getRichClientModel().getZipRelativePath()).getLocation().toString();
			ZipFile zipFile = null;
			try {
				zipFile = new ZipFile(previousImagePath);
				Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					previousImageEntries.add(entry.getName());
				}
			} catch (Exception e) {
				BBPUiPlugin.getDefault().logException(e);
			} finally {
				// Failure to close the zip is ignored, because the entries have already been read.
				try {
					if (zipFile != null) {
						zipFile.close();
					}
				} catch (Exception e) {
				}
			}
		}

		return previousImageEntries;
	}

	/**
	 * The same content provider feeds both the zip tree dialog and its leaf validator.
	 */
	ZipFileContentProvider previousImageContentProvider = new ZipFileContentProvider();
	ZipFileLabelProvider previousImageLabelProvider = new ZipFileLabelProvider();

	/**
	 * @return a BBPModel
	 */
	public BBPModel getBbpModel() {
		return bbpModel;
	}

	/**
	 * Sets the BBPModel
	 * 
	 * @param bbpModel
	 *            a BBPModel
	 */
	public void setBbpModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}

	/**
	 * Performs the finish method for the wizard
	 */
	public boolean performFinish() {
		// Finishing does nothing here. The model is written only through setModelValues.
		return true;
	}

	/**
	 * Sets the model values for this client type
	 */
	public IStatus setModelValues() {
		// A one-element array lets the anonymous runnable report a status back to this method.
		final IStatus status[] = new IStatus[1];
		status[0] = Status.OK_STATUS;

		// When the project zip is reused, the image path, zip and standalone flag are left
		// unchanged.
		if (!usePreviousInstallImage()) {
			final String previousImagePath = getRichClientModel().getImagePath();
			getRichClientModel().setImagePath(getExecutablePath());

			ProgressMonitorDialog monitor = new ProgressMonitorDialog(null);
			final File zipFile = new File(getRichClientModel().getZipFullPath());

			try {
				// Runs in a forked thread and can be cancelled. The runnable's own monitor
				// parameter shadows the dialog variable.
				monitor.run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask(BBPUiPlugin.getResourceString("richClientPage.creatingZip"), IProgressMonitor.UNKNOWN);
						// When zip creation reports failure, the target file is deleted so no
						// partial zip remains.
						if (!BBPCoreUtilities.createZipFile(getExecutablePath(), zipFile.getParent(), zipFile.getName(), monitor)) {
							zipFile.delete();
						}
						// Cancelling yields an ERROR status, but the project is still refreshed
						// and the rest of setModelValues still runs.
						if (monitor.isCanceled()) {
							status[0] = new GenericStatus(IStatus.ERROR, BBPUiPlugin.getResourceString("richClientPage.buildCancelled")); //$NON-NLS-1$
						}
						// Refreshes the project so the workspace sees the new or removed zip.
						BBPCoreUtilities.refreshProject(getBbpModel().getProject());
					}
				});
			} catch (Exception e) {
				// Removes any partly written zip, logs the exception, restores the previous image
				// path and returns the exception to the caller as an ERROR status.
				zipFile.delete();
				BBPUiPlugin.getDefault().logException(e);
				getRichClientModel().setImagePath(previousImagePath);
				status[0] = new GenericStatus(IStatus.ERROR, e.toString());
			}

			// A directory path gives standalone "false". Any other path gives "true".
			getRichClientModel().setStandalone(new File(getExecutablePath()).isDirectory() ? Boolean.FALSE.toString() : Boolean.TRUE.toString());
		}

		if (createExecutable) {
			// The name is stored without leading or trailing slashes, so "/bin/run.sh/" becomes
			// "bin/run.sh". When no executable is wanted, an empty name is stored.
			getRichClientModel().setImageName(BBPCoreUtilities.removeTrailingSlashes(BBPCoreUtilities.removeLeadingSlashes(getExecutableName())));
		} else {
			getRichClientModel().setImageName("");
		}
		
		//remove the current list of OS's
		Vector<ExternalServerApplicationOsModel> children = getSupportedOsModel().getChildren("list");		
		// Always removes element 0. The loop ends only because handleRemove takes the child out of
		// this vector.
		while (children.size() > 0) {
			ExternalServerApplicationOsModel child = children.elementAt(0);
			child.removeTranslatedProperties();
			getSupportedOsModel().handleRemove(child);
		}

		//set the new OS's
		for (ExternalServerApplicationOperatingSystemComposite composite : osComposites) {
			if (composite.isSelected()) {
				// Each selected family gets a fresh OS model, registered as a "list" child and
				// bound to a new OS element under the supported OS node.
				ExternalServerApplicationOsModel osModel = new ExternalServerApplicationOsModel(getBbpModel());

				getSupportedOsModel().addChild("list", osModel);
				getSupportedOsModel().handleAdd();
				osModel.setNodes(getSupportedOsModel().getNode(), DOMHelper.createElement((Element) getSupportedOsModel().getNode(), "OS", true));

				Set<Entry<String, String>> entrySet = osDisplayNameMap.entrySet();
				for (Entry<String, String> entry : entrySet) {
					// Reverse lookup of the family key from the composite's display name, for
					// example the localized Windows name gives "Windows".
					if (entry.getValue().equals(composite.getOsName())) {
						osModel.getFamilyNameModel().setValue(entry.getKey());
						break;
					}
				}

				OSChildrenModel childModel = osModel.getOsChildrenModel();

				for (String os : composite.getOsList()) {
					childModel.addNewChild(os);
				}
			}
		}

		// OK unless the zip build was cancelled or threw. The image name and OS list are written
		// in every case.
		return status[0];
	}

	/**
	 * @return the AbstractClientModel
	 */
	public AbstractClientModel getClientModel() {
		return clientModel;
	}

	/**
	 * The supported OS model is reached through getInstallImagesModel().getRichClientModel(), a
	 * different chain from the one getRichClientModel uses below.
	 */
	public ExternalServerApplicationSupportedOsModel getSupportedOsModel() {
		return getClientModel().getInstallImagesModel().getRichClientModel().getExternalServerApplicationSupportedOsModel();
	}

	public RichClientModel getRichClientModel() {
		// The image path, zip paths and image name are read and written through this model.
		return getClientModel().getInstallImagesModel().getInstallImageModel().getRichClientModel();
	}

	/**
	 * Sets the AbstractClientModel
	 * 
	 * @param clientModel
	 *            the AbstractClientModel to set
	 */
	public void setClientModel(AbstractClientModel clientModel) {
		this.clientModel = clientModel;
	}

	public String getExecutablePath() {
		return executablePath;
	}

	public void setExecutablePath(String executablePath) {
		this.executablePath = executablePath;
	}

	public String getExecutableName() {
		return executableName;
	}

	public void setExecutableName(String executableName) {
		this.executableName = executableName;
	}

	/**
	 * @return the usePreviousInstallImage
	 */
	public boolean usePreviousInstallImage() {
		return usePreviousInstallImage;
	}

	/**
	 * @param usePreviousInstallImage
	 *            the usePreviousInstallImage to set
	 */
	public void setUsePreviousInstallImage(boolean usePreviousInstallImage) {
		this.usePreviousInstallImage = usePreviousInstallImage;
	}
}
