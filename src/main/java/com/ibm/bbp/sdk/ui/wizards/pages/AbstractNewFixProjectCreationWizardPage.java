package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.ProductVersionModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The abstract superclass page for the fix project wizard. This wizard has no user-modifiable inputs other than the
 * new project name, the base project, the fix type and product version information.
 */
@SuppressWarnings("restriction")
public abstract class AbstractNewFixProjectCreationWizardPage extends EasyWizardPage {


  private static final String copyright = "(C) Copyright Sample Corporation 2009, 2010."; //$NON-NLS-1$

  private Text projectNameText;
  private Combo baseProjectCombo;
  private Text versionText, releaseText, levelText, fixText;
  private Composite fixTypeComposite;

  private String version = ""; //$NON-NLS-1$
  private String release = ""; //$NON-NLS-1$
  private String level = ""; //$NON-NLS-1$
  private String fix = ""; //$NON-NLS-1$
  private boolean isCumulative;
  private String projectName;
  private String baseProject;


  /**
   * Creates the page.
   * 
   * @param pageName the name of the page
   * @param helpID the help id of the page
   */
  public AbstractNewFixProjectCreationWizardPage(String pageName, String helpID) {
    super(pageName, helpID);
  }

  /**
   * Checks whether a specified project is a valid base project for this given page.
   * <p>
   * Subclasses should implement specific checking for the version of the BBP project they are servicing.
   * 
   * @param project the installed project to check for validity as a base project
   * @param monitor the progress monitor
   * @return <code>true</code> if the project is a valid base project for this page, <code>false</code> if it is not
   */
  protected abstract boolean isValidBaseProject(IProject project, IProgressMonitor monitor);

  /**
   * Checks whether this wizard page should show the fix type inputs.
   * 
   * @return <code>true</code> if the wizard page should display fix type options, <code>false</code> if it should not
   */
  protected abstract boolean showFixTypePart();

  /**
   * Returns the version information of the base project of this page.
   * <p>
   * Subclasses should implement this method to return version information of the BBP project they are servicing.
   * 
   * @return the version information from the BBP project model of the base project for this page
   */
  protected abstract ProductVersionModel getBaseProjectVersionModel();

  /**
   * Returns the maximum allowed value for a version field (version, release, fix, level).
   * 
   * @return the largest allowed value of a version field
   */
  protected abstract int getMaxVersion();

  /**
   * Builds the page on a two-column grid. The order matters: the base project combo must exist
   * before initializeProjectCombo fills it. The version fields are created after the fix type part
   * so they appear below it.
   */
  public void doCreateControl(Composite parent) {
    GridLayout layout = GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).create();
    parent.setLayout(layout);

    createNamePart(parent);
    createProjectPart(parent);

    if (showFixTypePart())
      createFixTypePart(parent);

    createVersionPart(parent);

    // Starts in cumulative mode to match the cumulative radio button, which is selected by
    // default. If the fix type part is not shown, the page stays cumulative.
    setCumulative(true);
    initializeProjectCombo();
  }



  protected void createNamePart(Composite parent) {
    Label nameLabel = new Label(parent, SWT.NONE);
    nameLabel.setText(BBPUiPlugin.getResourceString("newBBPFixProjectPage.projectName")); //$NON-NLS-1$

    projectNameText = new Text(parent, SWT.BORDER);
    projectNameText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    projectNameText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        setProjectName(projectNameText.getText());
        updateButtons();
      }
    });
  }

  protected void createProjectPart(Composite parent) {
    Label baseProjectLabel = new Label(parent, SWT.NONE);
    baseProjectLabel.setText(BBPUiPlugin.getResourceString("newBBPFixProjectPage.baseProject")); //$NON-NLS-1$

    baseProjectCombo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
    baseProjectCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    baseProjectCombo.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        setBaseProject(baseProjectCombo.getText());
        updateVersionFields();
        updateButtons();
      }
    });

    new Label(parent, SWT.NONE); // spacer

    Label validLabel = new Label(parent, SWT.WRAP);
    validLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(100, SWT.DEFAULT).create());
    validLabel.setText(BBPUiPlugin.getResourceString("newBBPFixProjectPage.availabilityMessage")); //$NON-NLS-1$
  }

  protected void createVersionPart(Composite parent) {
    Label fixVersionLabel = new Label(parent, SWT.NONE);
    fixVersionLabel.setText(BBPUiPlugin.getResourceString("newBBPFixProjectPage.fixVersion")); //$NON-NLS-1$
    fixVersionLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).indent(0, 3).create());

    Composite versionComposite = new Composite(parent, SWT.NONE);
    versionComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    versionComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).create());

    Label versionLabel = new Label(versionComposite, SWT.NONE);
    versionLabel.setText(BBPUiPlugin.getResourceString("appBasics.version")); //$NON-NLS-1$

    versionText = new Text(versionComposite, SWT.BORDER);
    versionText.setLayoutData(GridDataFactory.fillDefaults().hint(50, SWT.DEFAULT).create());
    // Disabled from the start to match the cumulative default, where only release and level are
    // editable.
    versionText.setEnabled(false);
    versionText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        setVersion(versionText.getText());
        updateButtons();
      }
    });

    Label releaseLabel = new Label(versionComposite, SWT.NONE);
    releaseLabel.setText(BBPUiPlugin.getResourceString("appBasics.release")); //$NON-NLS-1$

    releaseText = new Text(versionComposite, SWT.BORDER);
    releaseText.setLayoutData(GridDataFactory.fillDefaults().hint(50, SWT.DEFAULT).create());
    releaseText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        setRelease(releaseText.getText());
        updateButtons();
      }
    });

    Label levelLabel = new Label(versionComposite, SWT.NONE);
    levelLabel.setText(BBPUiPlugin.getResourceString("appBasics.level")); //$NON-NLS-1$

    levelText = new Text(versionComposite, SWT.BORDER);
    levelText.setLayoutData(GridDataFactory.fillDefaults().hint(50, SWT.DEFAULT).create());
    levelText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        setLevel(levelText.getText());
        updateButtons();
      }
    });

    Label fixLabel = new Label(versionComposite, SWT.NONE);
    fixLabel.setText(BBPUiPlugin.getResourceString("appBasics.fix")); //$NON-NLS-1$

    fixText = new Text(versionComposite, SWT.BORDER);
    fixText.setLayoutData(GridDataFactory.fillDefaults().hint(50, SWT.DEFAULT).create());
    // Disabled from the start, since fix is only editable for a hotfix.
    fixText.setEnabled(false);
    fixText.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        setFix(fixText.getText());
        updateButtons();
      }
    });
  }


  protected void createFixTypePart(Composite parent) {
    Label fixLabel = new Label(parent, SWT.NONE);
    fixLabel.setText(BBPUiPlugin.getResourceString("newBBPFixProjectPage.fixType")); //$NON-NLS-1$
    fixLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());

    fixTypeComposite = new Composite(parent, SWT.NONE);
    fixTypeComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    fixTypeComposite.setLayout(GridLayoutFactory.fillDefaults().create());

    Button cumulativeButton = new Button(fixTypeComposite, SWT.RADIO);
    cumulativeButton.setText(BBPUiPlugin.getResourceString("newBBPFixProjectPage.cumulativeFix")); //$NON-NLS-1$
    cumulativeButton.setSelection(true); // this is default
    cumulativeButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // The mode is set first because the enablement and the suggested numbers that follow both
        // read isCumulative().
        setCumulative(true);
        updateVersionTextFields(false);
        updateVersionFields();
        updateButtons();
      }
    });

    Button hotfixButton = new Button(fixTypeComposite, SWT.RADIO);
    hotfixButton.setText(BBPUiPlugin.getResourceString("newBBPFixProjectPage.hotFix")); //$NON-NLS-1$
    hotfixButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        setCumulative(false);
        updateVersionTextFields(false);
        updateVersionFields();
        updateButtons();
      }
    });
  }

  /**
   * Version is editable only when enableAll is true. Otherwise cumulative mode enables release and
   * level, and hotfix mode enables only fix.
   */
  protected void updateVersionTextFields(boolean enableAll) {
    versionText.setEnabled(enableAll);
    releaseText.setEnabled(enableAll || isCumulative());
    levelText.setEnabled(enableAll || isCumulative());
    fixText.setEnabled(enableAll || !isCumulative());
  }



  private void initializeProjectCombo() {
    baseProjectCombo.removeAll();
    ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());

    try {
      // With fork set to true the runnable runs off the UI thread, so each combo add goes through
      // syncExec. It is not cancelable. An exception is logged and leaves the combo with the
      // projects added so far.
      dialog.run(true, false, new IRunnableWithProgress() {
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
          IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

          // A total of -1 gives an indeterminate progress bar, since the number of valid projects
          // is not known in advance.
          monitor.beginTask(BBPUiPlugin.getResourceString("newBBPFixProjectPage.filtering"), -1); //$NON-NLS-1$

          // Filter the list
          for (final IProject project : projects) {
            if (isValidBaseProject(project, monitor)) {
              Display.getDefault().syncExec(new Runnable() {
                public void run() {
                  baseProjectCombo.add(project.getName());
                }
              });
            }
            monitor.worked(1);
          }
        }
      });
    } catch (Exception e) {
      BBPUiPlugin.getDefault().logException(e);
    }
  }

  /**
   * Fills the fields with a suggested next version derived from the base project. Setting each
   * text fires its modify listener, which updates the stored value. It does nothing until a base
   * project is chosen. Any failure, such as a non-numeric model value, is logged and leaves the
   * fields as far as they had been set.
   */
  private void updateVersionFields() {
    try {
      String project = getBaseProject();
      if (project == null || project.trim().equals("")) return; //$NON-NLS-1$

      ProductVersionModel pvm = getBaseProjectVersionModel();

      // <version>
      String version = (String) pvm.getVersionModel().getValue();
      // An empty model value is shown as "0".
      versionText.setText(version.equals("") ? "0" : version); //$NON-NLS-1$ //$NON-NLS-2$

      // <release>
      String release = (String) pvm.getReleaseModel().getValue();
      releaseText.setText(release.equals("") ? "0" : release); //$NON-NLS-1$ //$NON-NLS-2$

      // <level>
      String level = (String) pvm.getLevelModel().getValue();
      level = level.equals("") ? "0" : level; //$NON-NLS-1$ //$NON-NLS-2$

      if (isCumulative()) {
        int intLevel = Integer.parseInt(level);
        intLevel++;
        level = "" + intLevel; //$NON-NLS-1$
      }

      int intLevel = Integer.parseInt(level);
      // overflow into the release if necessary
      if (intLevel > getMaxVersion()) {
        int intRelease = Integer.parseInt(release);
        intRelease++;
        releaseText.setText("" + intRelease); //$NON-NLS-1$
        levelText.setText("0"); //$NON-NLS-1$
      } else {
        levelText.setText(level);
      }

      // <fix>
      String fix = (String) pvm.getFixModel().getValue();
      fix = fix.equals("") ? "0" : fix; //$NON-NLS-1$ //$NON-NLS-2$

      if (!isCumulative()) {
        int intFix = Integer.parseInt(fix);
        intFix++;
        fix = "" + intFix; //$NON-NLS-1$
      }

      fixText.setText(fix);
    } catch (Exception e) {
      BBPUiPlugin.getDefault().logException(e);
    }
  }

  /**
   * Each check runs only if the earlier ones passed, so only the first problem is reported.
   * Message text that merely prompts for input does not count as an error.
   */
  public boolean doIsPageComplete() {
    boolean complete = true;
    setErrorMessage(null);
    setMessage(BBPUiPlugin.getResourceString("newBBPFixProjectPage.createNew")); //$NON-NLS-1$

    // check if project name has been set.
    if (getProjectName() == null || getProjectName().trim().equals("")) { //$NON-NLS-1$
      complete = false;
      setMessage(BBPUiPlugin.getResourceString("newBBPProject.description")); //$NON-NLS-1$
    }

    if (complete) {
      // check if name is valid project name
      IStatus status = BBPCoreUtilities.validateProjectName(getProjectName());
      if (!status.isOK()) {
        complete = false;
        setErrorMessage(status.getMessage());
      }
    }

    if (complete) {
      // check if base project has been set
      if (getBaseProject() == null || getBaseProject().trim().equals("")) { //$NON-NLS-1$
        complete = false;
        setMessage(BBPUiPlugin.getResourceString("newBBPFixProjectPage.selectBaseProject")); //$NON-NLS-1$
      }
    }

    if (complete) {
      ProductVersionModel pvm = getBaseProjectVersionModel();

      // check if version fields are completed with correct entries
      try {
        // The fields start as "", so they fail to parse until filled or suggested.
        String[] versionParts = new String[] {getVersion(), getRelease(), getLevel(), getFix()};

        for (String part : versionParts) {
          int versionPart = Integer.parseInt(part);
          // Each part must not exceed the maximum and must not have a leading zero. The whole
          // string is matched, so "0" passes but "07" and "00" fail.
          if (versionPart > getMaxVersion() || part.matches("0.+")) { //$NON-NLS-1$
            complete = false;
            setErrorMessage(BBPUiPlugin.getResourceString("newBBPFixProjectPage.versionFieldInvalid")); //$NON-NLS-1$
          }
        }
      } catch (NumberFormatException e) {
        complete = false;
        setErrorMessage(BBPUiPlugin.getResourceString("newBBPFixProjectPage.versionFieldInvalid")); //$NON-NLS-1$
      }

      // check if version fields are larger than base project's version fields
      if (complete) {
        // The new version must be strictly greater than the base version. A negative result means
        // the base compares lower.
        complete = pvm.compareTo(getVersion(), getRelease(), getLevel(), getFix()) < 0;
        if (!complete) setErrorMessage(BBPUiPlugin.getResourceString("newBBPFixProjectPage.verstionFieldTooSmall", //$NON-NLS-1$
            new String[] {pvm.getVersionString()}));
      }
    }

    return complete;
  }



  /**
   * This is only a workspace handle. The project need not exist yet.
   */
  public IProject getProjectHandle() {
    return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
  }

  public boolean performFinish() {
    return true;
  }

  public boolean isCumulative() {
    return isCumulative;
  }

  /**
   * The setters are private, so these values change only through the page's own widgets and
   * listeners.
   */
  private void setCumulative(boolean isCumulative) {
    this.isCumulative = isCumulative;
  }

  public String getProjectName() {
    return projectName;
  }

  private void setProjectName(String name) {
    this.projectName = name;
  }

  public String getFix() {
    return fix;
  }

  private void setFix(String fix) {
    this.fix = fix;
  }

  public String getLevel() {
    return level;
  }

  private void setLevel(String level) {
    this.level = level;
  }

  public String getRelease() {
    return release;
  }

  private void setRelease(String release) {
    this.release = release;
  }

  public String getVersion() {
    return version;
  }

  private void setVersion(String version) {
    this.version = version;
  }

  public String getBaseProject() {
    return baseProject;
  }

  private void setBaseProject(String baseProject) {
    this.baseProject = baseProject;
  }
}
