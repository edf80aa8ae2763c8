/*
 * Lets the user pick a source directory and choose which per-language translated files in it get
 * imported into a project. The directory text field drives a checkbox table: each edit hands the
 * viewer a new InputRoot, and its content provider rebuilds languageInfoList with one LanguageInfo
 * per configured language. Each LanguageInfo points at the file the subclass names for that
 * language in that directory. Rows whose file exists and passes the optional validator can be
 * checked, while the others are grayed and kept unchecked. doIsPageComplete needs an existing
 * directory and at least one checked valid file. performFinish copies each selected file into the
 * wizard's destination directory plus a per-language subdirectory.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.wizards.BBPTranslatedFileImportWizard;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.ui.wizards.EasyWizardScrollPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchViewerComparator;

public abstract class AbstractImportTranslatedFilesWizardPage extends EasyWizardScrollPage {
    private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$
    private String baseFileName;
    private String[] languages;
    private Validator validator;
    private Text directoryText;
    private Button browseButton;
    private CheckboxTableViewer translatedFileViewer;

    private static final String IMPORT_PAGE_NAME = "TRANSLATED_FILE_IMPORT_PAGE";

    /**
     * Replaced with a fresh list each time the viewer asks the content provider for elements. It
     * is null until the table is first filled, and the completion and finish loops rely on that
     * having happened.
     */
    private List<LanguageInfo> languageInfoList;

    /**
     * Three grid columns (label, text field, browse button); the description, table label and
     * table span all three.
     */
    private static int NUM_COLUMNS = 3;
    private static final int LANGUAGE_COLUMN = 0;
    private static final int FILE_COLUMN = 1;
    /**
     * Also used by the resize listener to work out how much width is left for the file column.
     */
    private static final int LANGUAGE_COLUMN_WIDTH = 150;

    /**
     * Shown in the file column when the language's file does not exist, and as the default text
     * for an invalid file.
     */
    private static final String DEFAULT_DISPLAY_FOR_FILE_COLUMN = "----"; //$NON-NLS-1$

    public AbstractImportTranslatedFilesWizardPage(String baseFileName, String[] languages) {
        // Passes a null validator, so every existing file is treated as valid.
        this(baseFileName, languages, "com.ibm.bbp.doc.Application_Installation_context", null);
    }

    /**
     * Constructor
     *
     * @param baseFileName
     * @param languages
     * @param helpId
     * @param validator
     */
    public AbstractImportTranslatedFilesWizardPage(String baseFileName, String[] languages, String helpId, Validator validator) {
        super(IMPORT_PAGE_NAME, helpId);

        setBaseFileName(baseFileName);
        setLanguages(languages);
        setValidator(validator);

        // The title is a resource string formatted with the base file name.
        setTitle( BBPUiPlugin.getResourceString("importTranslatedFilePage.title", new String[] {baseFileName}));
    }

    public void doCreateControl(Composite parent) {
        GridLayout layout = GridLayoutFactory.fillDefaults().numColumns(NUM_COLUMNS).equalWidth(false).create();
        parent.setLayout(layout);

        // Description Label
        Label descriptionLabel = new Label(parent, SWT.WRAP | SWT.WRAP);
        descriptionLabel.setLayoutData( GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.FILL).span(NUM_COLUMNS, 1).create());
        descriptionLabel.setText( BBPUiPlugin.getResourceString("importTranslatedFilePage.description", new String[] {getBaseFileName()}));	//$NON-NLS-1$

        Label directoryLabel = new Label(parent, SWT.NONE);
        directoryLabel.setText(BBPUiPlugin.getResourceString("importTranslatedFilePage.sourceDirectory"));		//$NON-NLS-1$
        directoryLabel.setLayoutData( GridDataFactory.fillDefaults().grab(false, false).indent(0, 5).align(SWT.BEGINNING, SWT.BEGINNING).create());

        // Directory Text - populated from the import location
        String importLocation = getImportLocation();
        directoryText = new Text(parent, SWT.BORDER);
        directoryText.setLayoutData( GridDataFactory.fillDefaults().grab(true, false).indent(0, 5).align(SWT.FILL, SWT.BEGINNING).create());
        // A null or blank import location leaves the field empty. The modify listener is attached
        // only later, so this initial text does not trigger a table rebuild; the table instead
        // reads it through getDirectory when it is created.
        if (importLocation != null && !importLocation.trim().equals("")) //$NON-NLS-1$
        {
            directoryText.setText(importLocation);
        }

        BBPCoreUtilities.setAccessibleName( directoryText, directoryLabel.getText());

        // Browse Button
        browseButton = new Button(parent, SWT.PUSH);
        browseButton.setText( BBPUiPlugin.getResourceString("browse"));		//$NON-NLS-1$
        browseButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dd = new DirectoryDialog(getShell());
                dd.setMessage( BBPUiPlugin.getResourceString("importTranslatedFilePage.browsePrompt", new String[] {getBaseFileName()}));		//$NON-NLS-1$
                String directory = dd.open();
                if (directory != null) {
                    directoryText.setText(directory);
                }
            }
        });
        browseButton.setLayoutData( GridDataFactory.fillDefaults().indent(0, 5).create());

        Label tableLabel = new Label(parent, SWT.NONE);
        tableLabel.setText(BBPUiPlugin.getResourceString("importTranslatedFilePage.translatedFiles"));		//$NON-NLS-1$
        tableLabel.setLayoutData( GridDataFactory.fillDefaults().span(NUM_COLUMNS, 1).create());

        // The table is built after the field is prefilled so its first input uses the import
        // location. It is also built before the modify listener is added, because that listener
        // uses translatedFileViewer.
        createTableViewer(parent);

        // Every edit gives the viewer a new InputRoot, which rebuilds every LanguageInfo with
        // selectedForImport true. Any unchecks the user made are therefore lost, and all valid
        // existing files come back checked.
        directoryText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                translatedFileViewer.setInput(new InputRoot(getDirectory()));
                initializeFileViewer();
                updateButtons();
            }
        });

        // Update buttons
        updateButtons();
    }

    /**
     * Method to create viewer for the language choices
     *
     * @param composite Composite containing the language information
     */
    private void createTableViewer(Composite composite) {
        final Table table = new Table(composite, SWT.SINGLE | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
        GridData gridData = GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).span(NUM_COLUMNS, -1).create();
        table.setLayoutData(gridData);

        translatedFileViewer = new CheckboxTableViewer(table);

        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // Setup Language Column
        TableColumn column = new TableColumn(table, SWT.CENTER, LANGUAGE_COLUMN);
        column.setText(BBPUiPlugin.getResourceString("importTranslatedFilePage.language"));	//$NON-NLS-1$
        column.setWidth(LANGUAGE_COLUMN_WIDTH);

        // Setup File Column
        column = new TableColumn(table, SWT.LEFT, FILE_COLUMN);
        column.setText(BBPUiPlugin.getResourceString("importTranslatedFilePage.file"));	//$NON-NLS-1$
        column.setWidth(200);

        // Rows are ordered by the comparator, not by the order of the languages array.
        translatedFileViewer.setContentProvider(getContentProvider());
        translatedFileViewer.setLabelProvider(getLabelProvider());
        translatedFileViewer.setComparator(new WorkbenchViewerComparator());
        translatedFileViewer.setInput(new InputRoot(getDirectory()));

        initializeFileViewer();

        // Setup File column resizing
        ControlListener controlListener = new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                TableColumn fileColumn = table.getColumn(FILE_COLUMN);
                // The file column takes whatever width the language column and a 5-pixel margin
                // leave. For example, a 500-pixel-wide table gives 500 - (150 + 5) = 345 pixels.
                int availableSpace = table.getSize().x - (LANGUAGE_COLUMN_WIDTH + 5);
                fileColumn.setWidth(availableSpace);
            }
        };
        table.addControlListener(controlListener);

        // Track the checked state of valid files; other rows stay unchecked
        SelectionListener selectionListener = new SelectionAdapter() {

            // Existence and validity are checked again at click time. If a row's file is missing
            // or invalid, the check is undone instead of being stored. updateButtons runs even
            // when the event has no item.
            public void widgetSelected(SelectionEvent e) {
                if (e.item != null) {
                    TableItem item = (TableItem) e.item;
                    LanguageInfo info = (LanguageInfo) item.getData();
                    if (info.getFile().exists() && info.isValid()) {
                        info.setSelectedForImport(item.getChecked());
                    } else {
                        item.setChecked(false);
                    }
                }
                updateButtons();
            }
        };
        table.addSelectionListener(selectionListener);
    }

    /**
     * Page is complete when at least one valid translated file can be imported
     */
    public boolean doIsPageComplete() {
        // Three checks in order, each only if the previous passed. A blank directory gives a plain
        // message, not an error. A path that is not an existing directory gives an error. Last, at
        // least one row must be selected, existing and valid.
        boolean success = true;
        setErrorMessage(null);
        setMessage(null);

        if (getDirectory().equals("")) { //$NON-NLS-1$
            success = false;
            setMessage(BBPUiPlugin.getResourceString("importTranslatedFilePage.noExportDirectory"));		//$NON-NLS-1$
        }

        // Confirm the source directory exists
        if (success) {
            // Unlike the table's file lookups, this requires the path to be an existing directory.
            // For example, a path naming a regular file fails here.
            File exportDir = new File(getDirectory());

            // Make sure the path is valid
            success = exportDir.isDirectory();

            if (!success) {
                setErrorMessage( BBPUiPlugin.getResourceString ("importTranslatedFilePage.invalidExportDirectory", //$NON-NLS-1$
                        new String[]{getDirectory()}));
            }
        }

        // Confirm that at least one language has been selected
        if (success) {
            success = false;
            // The loop does not stop at the first match. The result only records whether any row
            // qualifies.
            for (LanguageInfo info : languageInfoList) {
                if (info.getFile().exists() && info.isValid() && info.isSelectedForImport()) {
                    success = true;
                }
            }

            if (!success) {
                setErrorMessage(BBPUiPlugin.getResourceString("importTranslatedFilePage.noFilesSelected"));		//$NON-NLS-1$
            }
        }

        return success;
    }

    /* (non-Javadoc)
     * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#performFinish()
     * Imports all selected translated files
     *
     * @return - true on success and false otherwise
     */
    public boolean performFinish() {
        boolean success = true;
        IStatus status = null;

        // The list is recomputed now, so a file deleted since it was checked is skipped.
        List<LanguageInfo> infoList = getFilesSelectedForImport();
        if (!infoList.isEmpty()) {
            // The flag is true for the first import and false for every later one in the same
            // finish.
            boolean resetOverwriteOption = true;

            // Import each file
            for (LanguageInfo info : infoList) {
                File file = info.getFile();

                // The destination and subdirectory strings are joined with no separator. For
                // example, "nls" and "/de" give "nls/de", so the subclass's subdirectory must
                // supply its own separator.
                status = BBPCoreUtilities.importFileToProject(file, getDestinationDirectory()+getDestinationSubDirectory(info.getLanguage()), getProject(), resetOverwriteOption);
                // reset for next import
                resetOverwriteOption = false;

                // A CANCEL answer stops the remaining imports without setting success to false, so
                // finish still returns true.
                if (BBPCoreUtilities.getOverwriteAnswer() == "CANCEL") { //$NON-NLS-1$
                    break;
                }

                // The first failed import stops the loop, and that status's message is shown in
                // the error dialog below.
                if (status.isOK() == false) {
                    success = false;
                    break;
                }
            }
            if (success == false)
            {
                // status is non-null here, because success only turns false right after an import
                // has returned a status.
                MessageDialog.openError(getShell(), BBPUiPlugin.getResourceString("importTranslatedFilePage.importError"), status.getMessage());	//$NON-NLS-1$
            }
        } else {
            // no files selected - reset the table
            refreshPage();
            success = false;
        }
        return success;
    }

    /**
     * Returns the destination directory where the imported files should be placed.
     *
     * @return
     */
    private String getDestinationDirectory() {
        // The wizard must be a BBPTranslatedFileImportWizard, or this cast throws
        // ClassCastException; getProject relies on the same cast.
        return (( BBPTranslatedFileImportWizard) getWizard()).getDestinationDirectory();
    }


    /*
     * Returns the project for this importer
     */
    public IProject getProject() {
        return ((BBPTranslatedFileImportWizard) getWizard()).getProject();
    }

    /**
     * Creates the content provider for the language table viewer
     *
     * @return - The content provider for the language table viewer
     */
    private IStructuredContentProvider getContentProvider() {
        IStructuredContentProvider provider = new IStructuredContentProvider()
        {
            // Called by the viewer on setInput and refresh. Each call builds new rows for every
            // configured language, all starting selected and sharing the page's current validator.
            // Any input other than an InputRoot returns null.
            public Object[] getElements(Object inputElement) {
                Object[] elements = null;

                if (inputElement instanceof InputRoot) {
                    languageInfoList = new ArrayList<LanguageInfo>();
                    InputRoot root = (InputRoot) inputElement;
                    for (String language : getLanguages()) {
                        // The subclass's file name is appended to the directory with a "/" before
                        // the path is normalized. For example, directory "C:/tr" and file
                        // "msg_de.properties" give "C:/tr/msg_de.properties" before normalizing.
                        languageInfoList.add(new LanguageInfo(language, new File(BBPCoreUtilities.normalizePath(root.getDirectory()+"/"+getLanguageFile(language),false)), true, validator));
                    }

                    elements = languageInfoList.toArray();
                }
                return elements;
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }

        };
        return provider;
    }

    /**
     * Creates the label provider for the language table viewer
     *
     * @return - The label provider for the language table viewer
     */
    private ITableLabelProvider getLabelProvider() {
        ITableLabelProvider provider = new ITableLabelProvider()
        {
            public Image getColumnImage(Object element, int columnIndex) {
                return null;
            }

            // Language cells show the display label for the locale code. File cells show the
            // absolute path for a valid existing file, the subclass's invalid-file text for an
            // invalid one, and the placeholder for a missing one. Any other column or element gets
            // an empty string.
            public String getColumnText(Object element, int columnIndex) {
                String text = ""; //$NON-NLS-1$
                if (element instanceof LanguageInfo) {
                    LanguageInfo info = (LanguageInfo) element;

                    if (columnIndex == LANGUAGE_COLUMN) {
                        String localeCode = info.getLanguage();
                        text = BBPUiPlugin.getLanguageLabelFromLocaleCode(localeCode);
                    } else if (columnIndex == FILE_COLUMN) {
                        File file = info.getFile();

                        if (file.exists()) {
                            text = info.isValid() ? file.getAbsolutePath() : getInvalidFileMessageToDisplay(file);
                        } else {
                            text = DEFAULT_DISPLAY_FOR_FILE_COLUMN;
                        }
                    }
                }
                return text;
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
        return provider;
    }

    /**
     * Subclasses can override this method to specify what message to display when
     * the specified file is invalid.
     *
     * @param file The file that is invalid
     * @return An invalid file message
     */
    public String getInvalidFileMessageToDisplay(File file) {
        // Returns the same placeholder used for missing files, so by default invalid and missing
        // files look alike.
        return DEFAULT_DISPLAY_FOR_FILE_COLUMN;
    }

    /**
     * Method to initialize the state of the viewer table data
     */
    private void initializeFileViewer() {
        // Rows for valid existing files show their selection state; all others are grayed
        TableItem[] items = translatedFileViewer.getTable().getItems();
        for (int i = 0; i < items.length; i++) {
            LanguageInfo info = (LanguageInfo) items[i].getData();
            if (info.getFile().exists() && info.isValid()) {
                items[i].setChecked(info.isSelectedForImport());
            } else {
                items[i].setGrayed(true);
            }
        }
    }

    /**
     * Refreshes the page.
     */
    public void refreshPage() {
        // refresh makes the viewer query the content provider again, which rebuilds
        // languageInfoList from the current directory before the check states are reapplied.
        translatedFileViewer.refresh();
        initializeFileViewer();
        updateButtons();
    }

    /**
     * The import location.
     *
     * @return
     */
    public String getDirectory() {
        // Always read live from the text field and trimmed, so completion checks and table input
        // follow every edit.
        return directoryText.getText().trim();
    }

    /**
     * @return The base file name
     */
    protected String getBaseFileName() {
        return baseFileName;
    }

    /**
     * Sets the base file name property
     *
     * @param baseFileName
     */
    private void setBaseFileName(String baseFileName) {
        this.baseFileName = baseFileName;
    }

    /**
     * @return Returns the languages.
     */
    private String[] getLanguages() {
        return languages;
    }

    /**
     * @param languages The languages to set.
     */
    private void setLanguages(String[] languages) {
        this.languages = languages;
    }

    /**
     * Applies the same three tests as doIsPageComplete at call time: the file exists, passes the
     * validator, and is selected.
     */
    public List<LanguageInfo> getFilesSelectedForImport() {
        List<LanguageInfo> returnList = new ArrayList<LanguageInfo>();
        for (LanguageInfo info : languageInfoList) {
            if (info.getFile().exists() && info.isValid() && info.isSelectedForImport()) {
                returnList.add(info);
            }
        }
        return returnList;
    }

    /**
     * Input for the table viewer, holding the source directory.
     */
    private class InputRoot {
        private String directory;

        public InputRoot(String directory) {
            setDirectory(directory);
        }

        public String getDirectory() {
            return directory;
        }

        private void setDirectory(String directory) {
            this.directory = directory;
        }
    }

    /**
     * One table row: a locale code, the candidate file for it in the chosen directory, whether it
     * is checked for import, and the validator used to judge the file.
     */
    public class LanguageInfo {
        private String language;
        private File file;
        private boolean selectedForImport;
        private Validator validator;

        public LanguageInfo(String language, File file, boolean selectedForImport, Validator validator) {
            setLanguage(language);
            setFile(file);
            setSelectedForImport(selectedForImport);
            setValidator(validator);
        }

        public String getLanguage() {
            return language;
        }

        private void setLanguage(String language) {
            this.language = language;
        }

        public File getFile() {
            return file;
        }

        private void setFile(File file) {
            this.file = file;
        }

        public boolean isSelectedForImport() {
            return selectedForImport;
        }

        private void setSelectedForImport(boolean selectedForImport) {
            this.selectedForImport = selectedForImport;
        }

        public String toString() {
            return getLanguage();
        }

        public Validator getValidator() {
            return validator;
        }

        public void setValidator(Validator validator) {
            this.validator = validator;
        }

        /**
         * Runs the validator on the file's absolute path on every call, and the label provider,
         * click handler and page checks all call it, so the validator can run many times per file.
         * With no validator, any file counts as valid.
         */
        public boolean isValid() {
            boolean isValid = true;
            if (getValidator() != null) {
                isValid = getValidator().validate(getFile().getAbsolutePath());
            }
            return isValid;
        }
    }

    /**
     * @return the validator
     */
    public Validator getValidator() {
        return validator;
    }

    /**
     * @param validator the validator to set
     */
    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    /**
     * Gets the directory preference to display to the user when he opens this page.
     *
     * @return
     */
    public abstract String getDirectoryPreference();

    /**
     * Gets the locale specific file name from a base file name.
     *
     * @param locale
     * @return
     */
    public abstract String getLanguageFile(String locale);
    /**
     * Gets the locale specific destination subdirectory
     *
     * @param locale
     * @return
     */
    public abstract String getDestinationSubDirectory(String locale);

    /**
     *
     * @return The import location
     */
    public abstract String getImportLocation();
}
