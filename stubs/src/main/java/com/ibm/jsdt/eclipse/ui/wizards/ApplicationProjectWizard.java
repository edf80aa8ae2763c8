// Stand-in for the toolkit's application project wizards (not available from any registry).
package com.ibm.jsdt.eclipse.ui.wizards;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.eec.fef.core.dom.DOMHandler;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.jsdt.eclipse.main.MainPlugin;
import com.ibm.jsdt.eclipse.main.bbp.BBPApplicationContext;
import com.ibm.jsdt.eclipse.main.bbp.BBPComponentContext;
import com.ibm.jsdt.eclipse.ui.wizards.util.NewProjectWizardUtils;

/**
 * What the application project wizards of the toolkit share. The wizard creates (or, on a rerun,
 * reopens) the project of one application component: a Java project with the application natures,
 * a src folder holding the application wrapper src/&lt;project&gt;/application.axml (root element
 * application with the component's id and title), and the application type's state file in the
 * project directory. A rerun reads the state file into the original configuration; Finish writes
 * the output configuration (a new one of the type when none was read) back to the state file.
 * The detailed pages of each application type are not part of this stand-in: its one page shows
 * the project and the component.
 */
public abstract class ApplicationProjectWizard<C> extends Wizard
{
	private final String projectName;
	private final String componentId;
	private final ComponentIntegrationBus bus;
	private final IBusMemberProvider component;
	private final boolean createNewProject;
	private BBPApplicationContext bbpAppContext;
	private BBPComponentContext bbpComponentContext;
	private IProject project;
	private boolean partialRerun;
	private boolean bbp = true;
	private boolean foundations;
	private boolean generateBBPArtifacts = true;
	private C originalConfiguration;
	private C outputConfiguration;
	private final java.util.Map<String, Boolean> pageOptions = new java.util.HashMap<String, Boolean>();

	protected ApplicationProjectWizard(String projectName, ComponentIntegrationBus bus, IBusMemberProvider component)
	{
		this(projectName, component == null ? null : component.getId(), bus, component, false);
	}

	protected ApplicationProjectWizard(String projectName, String componentId, ComponentIntegrationBus bus, IBusMemberProvider component, boolean createNewProject)
	{
		this.projectName = projectName;
		this.componentId = componentId;
		this.bus = bus;
		this.component = component;
		this.createNewProject = createNewProject;
		setWindowTitle(getTypeName());
		setNeedsProgressMonitor(true);
	}

	/** The application type's name, for titles. */
	protected abstract String getTypeName();

	/** The application type's state file in the project directory. */
	protected abstract File getStateFile(File projectDir);

	/** Reads a configuration from the state file. */
	protected abstract C readConfiguration(File stateFile, File projectDir) throws Exception;

	/** Writes the configuration to the state file. */
	protected abstract void writeConfiguration(C configuration, File stateFile) throws Exception;

	/** A new configuration of the application type, for a project that has no state file yet. */
	protected abstract C newConfiguration(File projectDir) throws Exception;

	/** The natures of the application type's projects. */
	protected String[] getNatureIds()
	{
		return new String[] {"org.eclipse.jdt.core.javanature", "com.ibm.jsdt.eclipse.main.applicationProjectNature"}; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Prepares a rerun on the existing project: reads its configuration. Returns whether the
	 * wizard can run (false when the project to rerun on does not exist).
	 */
	public boolean initializeRerun(boolean quiet)
	{
		IProject target = getProject();
		if (target == null || !target.exists())
		{
			return createNewProject;
		}
		File stateFile = getStateFile(target.getLocation().toFile());
		if (stateFile.isFile())
		{
			try
			{
				originalConfiguration = readConfiguration(stateFile, target.getLocation().toFile());
				outputConfiguration = originalConfiguration;
			}
			catch (Exception e)
			{
				return createNewProject;
			}
		}
		return true;
	}

	@Override
	public void addPages()
	{
		addPage(new WizardPage("applicationProject", getTypeName(), null) //$NON-NLS-1$
		{
			public void createControl(Composite parent)
			{
				Composite composite = new Composite(parent, SWT.NONE);
				composite.setLayout(new GridLayout(2, false));
				new Label(composite, SWT.NONE).setText("Project:"); //$NON-NLS-1$
				Text name = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
				name.setText(getProjectName());
				name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				new Label(composite, SWT.NONE).setText("Component:"); //$NON-NLS-1$
				Text id = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
				id.setText(componentId == null ? "" : componentId); //$NON-NLS-1$
				id.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
				setDescription((createNewProject || getProject() == null || !getProject().exists() ? "Create the project of the component." : "Update the project of the component.")); //$NON-NLS-1$ //$NON-NLS-2$
				setControl(composite);
			}
		});
	}

	@Override
	public boolean performFinish()
	{
		IProject named = getProject();
		final IProject target = named == null || createNewProject ? ResourcesPlugin.getWorkspace().getRoot().getProject(projectName) : named;
		final boolean[] done = new boolean[1];
		try
		{
			// one workspace operation: the first build runs on the project with its class path
			ResourcesPlugin.getWorkspace().run(monitor -> done[0] = finish(target), null);
		}
		catch (CoreException e)
		{
			BBPCorePlugin.getDefault().logException(e);
		}
		if (done[0])
		{
			project = target;
		}
		return done[0];
	}

	private boolean finish(IProject target)
	{
		if (!NewProjectWizardUtils.createProject(target, null, getNatureIds()))
		{
			return false;
		}
		try
		{
			NewProjectWizardUtils.createSolutionProjectClasspathEntries(target, null);
			File projectDir = target.getLocation().toFile();
			if (outputConfiguration == null)
			{
				outputConfiguration = newConfiguration(projectDir);
			}
			writeConfiguration(outputConfiguration, getStateFile(projectDir));
			if (MainPlugin.getDefault().getApplicationWrapperFile(target.getFolder(NewProjectWizardUtils.SOURCE_FOLDER)) == null)
			{
				writeApplicationWrapper(target.getFolder(NewProjectWizardUtils.SOURCE_FOLDER).getFolder(target.getName()));
			}
			target.refreshLocal(IProject.DEPTH_INFINITE, null);
		}
		catch (Exception e)
		{
			BBPCorePlugin.getDefault().logException(e);
			return false;
		}
		return true;
	}

	/** Writes folder/application.axml naming the component's id and title. */
	private void writeApplicationWrapper(IFolder folder) throws Exception
	{
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element application = (Element) document.appendChild(document.createElement("application")); //$NON-NLS-1$
		application.setAttribute("id", componentId); //$NON-NLS-1$
		Element name = (Element) application.appendChild(document.createElement("applicationInformation")).appendChild(document.createElement("name")); //$NON-NLS-1$ //$NON-NLS-2$
		name.appendChild(document.createElement("text")).setTextContent(component != null && component.getTitle() != null ? component.getTitle() : componentId); //$NON-NLS-1$
		for (String child : new String[] {"translationLanguages", "programs", "fileLists"}) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			application.appendChild(document.createElement(child));
		}
		if (!folder.exists())
		{
			folder.create(true, true, null);
		}
		folder.getFile("application." + MainPlugin.APPLICATION_WRAPPER_EXTENSION).create( //$NON-NLS-1$
				new ByteArrayInputStream(DOMHandler.writeDOM(document).getBytes(StandardCharsets.UTF_8)), true, null);
	}

	public String getProjectName()
	{
		return project != null ? project.getName() : projectName;
	}

	public IProject getProject()
	{
		if (project == null && projectName != null && !createNewProject)
		{
			IProject named = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			return named.exists() ? named : null;
		}
		return project;
	}

	public void setProject(IProject project)
	{
		this.project = project;
	}

	public void setBbpAppContext(BBPApplicationContext bbpAppContext)
	{
		this.bbpAppContext = bbpAppContext;
	}

	public BBPComponentContext getBbpComponentContext()
	{
		return bbpComponentContext;
	}

	public void setBbpComponentContext(BBPComponentContext bbpComponentContext)
	{
		this.bbpComponentContext = bbpComponentContext;
	}

	public void setPartialRerun(boolean partialRerun)
	{
		this.partialRerun = partialRerun;
	}

	public void setBBP(boolean bbp)
	{
		this.bbp = bbp;
	}

	public void setFoundations(boolean foundations)
	{
		this.foundations = foundations;
	}

	public void setGenerateBBPArtifacts(boolean generateBBPArtifacts)
	{
		this.generateBBPArtifacts = generateBBPArtifacts;
	}

	/** Records which optional steps of the application type's wizard are wanted. */
	protected void setPageOption(String option, boolean on)
	{
		pageOptions.put(option, Boolean.valueOf(on));
	}

	/** The configuration read at initializeRerun (null for a new project). */
	public C getOriginalConfiguration()
	{
		return originalConfiguration;
	}

	/** The configuration the wizard writes at Finish. */
	public C getOutputConfiguration()
	{
		return outputConfiguration;
	}

}
