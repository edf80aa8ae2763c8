/*
 * Collects the name and default language for a new project. doCreateControl lays out a two-column
 * grid with a name text field and a read-only language combo filled from the subclass's
 * getSupportedLanguageMap. Listeners on both widgets store the typed name or the chosen language
 * key in fields and then call updateButtons. doIsPageComplete accepts the page only when the
 * stored name is non-blank and passes BBPCoreUtilities.validateProjectName, and getProjectHandle
 * turns that name into a workspace project handle.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.eec.fef.ui.wizards.EasyWizardScrollPage;

import java.util.Locale;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractNewProjectCreationWizardPage extends EasyWizardScrollPage {

  private static final String copyright = "(C) Copyright Sample Corporation 2008, 2009."; //$NON-NLS-1$
  private String projectName;
  /**
   * Holds a language key from the supported map, not its display name; it stays null until
   * createLanguageSelectionPart runs and becomes empty if the selected text matches no map value.
   */
  private String defaultLocaleString;
  private Text projectNameText;


  /**
   * Create a new page with the name provided.
   * 
   * @param pageName The page name.
   * @param helpId The help id of the page.
   */
  public AbstractNewProjectCreationWizardPage(String pageName, String helpId) {
    super(pageName, helpId);
  }


  /**
   * Gets the dictionary of supported languages for the project to be created.
   * 
   * @return the supported languages, mapping the language key to its human-readable name
   * 
   */
  public abstract Map<String, String> getSupportedLanguageMap();


  /**
   * Moves keyboard focus to the name field each time the page is shown, so doCreateControl must
   * already have created projectNameText.
   */
  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    if (visible)
      projectNameText.forceFocus();

  }

  /**
   * Create the <code>Control</code> for this page.
   * 
   * @param parent <code>Composite</code> used by this page.
   * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#doCreateControl(org.eclipse.swt.widgets.Composite)
   */
  public void doCreateControl(Composite parent) {

    GridLayout layout = GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 10).equalWidth(false).create();
    parent.setLayout(layout);

    Label projectNameLabel = new Label(parent, SWT.NONE);
    projectNameLabel.setText(BBPUiPlugin.getResourceString("newBBPProjectPage.projectName")); //$NON-NLS-1$
    GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
    projectNameLabel.setLayoutData(data);

    projectNameText = new Text(parent, SWT.BORDER);
    data = new GridData(GridData.FILL_HORIZONTAL);
    projectNameText.setLayoutData(data);
    projectNameText.setText(""); //$NON-NLS-1$
    projectNameText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        setProjectName(projectNameText.getText());
        updateButtons();
      }
    });
    // Gives the text field the label's text as its accessible name, since the label and field are
    // separate widgets.
    BBPCoreUtilities.setAccessibleName(projectNameText, projectNameLabel.getText());

    createLanguageSelectionPart(parent);

    // Seeds the stored name from the empty field so the first completion check sees "" and shows
    // the name prompt before the user types anything.
    setProjectName(projectNameText.getText());
    updateButtons();
  }


  private void createLanguageSelectionPart(Composite pageComposite) {

    final Map<String, String> languageMap = getSupportedLanguageMap();

    Label label = new Label(pageComposite, SWT.NONE);
    label.setText(BBPUiPlugin.getResourceString("newBBPProjectPage.defaultLanguage")); //$NON-NLS-1$

    final Combo combo = new Combo(pageComposite, SWT.READ_ONLY);
    combo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
    BBPCoreUtilities.setAccessibleName(combo, label.getText());
    // Only display names go into the combo, in the map's key iteration order; the selection
    // listener maps them back to keys.
    for (String key : languageMap.keySet()) {
      combo.add(languageMap.get(key));
    }
    
    // Uses the JVM locale's language code, for example "de", as the initial choice; if the map has
    // no "de" key, "en" is chosen instead.
    String defaultLanguage = Locale.getDefault().getLanguage();
    if (!languageMap.containsKey(defaultLanguage)) {
      defaultLanguage = "en"; // default to English if default language is unsupported //$NON-NLS-1$
    }

    
    combo.setText(languageMap.get(defaultLanguage));
    setDefaultLocaleString(defaultLanguage);

    combo.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Reverse lookup from display name to key: the first key whose value equals the combo text
        // wins, so with duplicate display names the earlier key in iteration order is stored.
        String valueToStore = ""; //$NON-NLS-1$
        for (String key : languageMap.keySet()) {
          String value = languageMap.get(key);
          if (value.equals(combo.getText())) {
            valueToStore = key;
            break;
          }
        }
        setDefaultLocaleString(valueToStore);
        updateButtons();
      }
    });

  }


  /**
   * Check the current page for completion
   * 
   * @return <code>true</code> if page is complete,<code>false</code> if page is incomplete.
   * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#doIsPageComplete()
   */
  public boolean doIsPageComplete() {

    // Each check starts from the default message with no error; a blank name swaps in the prompt
    // message, and only a non-blank name goes on to validation, whose failure sets the status text
    // as the error.
    boolean valid = true;
    setMessage(BBPUiPlugin.getResourceString("newBBPProjectPage.defaultMessage")); //$NON-NLS-1$
    setErrorMessage(null);

    if (getProjectName() == null || getProjectName().trim().equals("")) { //$NON-NLS-1$
      valid = false;
      setMessage(BBPUiPlugin.getResourceString("newBBPProject.description")); //$NON-NLS-1$
    }

    if (valid) {
      IStatus status = BBPCoreUtilities.validateProjectName(getProjectName());
      valid = status.isOK();
      if (!valid) {
        setErrorMessage(status.getMessage());
      }
    }

    return valid;
  }



  public IProject getProjectHandle() {
    return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
  }

  public String getProjectName() {
    return projectName;
  }

  public void setProjectName(String projectName) {
    this.projectName = projectName;
  }

  public String getDefaultLocaleString() {
    return defaultLocaleString;
  }

  public void setDefaultLocaleString(String defaultLocaleString) {
    this.defaultLocaleString = defaultLocaleString;
  }


  /**
   * The page never vetoes finishing and does no work of its own here.
   */
  public boolean performFinish() {
    return true;
  }
}
