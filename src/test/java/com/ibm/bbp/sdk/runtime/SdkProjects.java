package com.ibm.bbp.sdk.runtime;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.utils.ModelUtils;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.jsdt.eclipse.main.MainPlugin;
import com.ibm.jsdt.eclipse.ui.wizards.ApplicationProjectWizard;
import com.ibm.jsdt.eclipse.ui.wizards.customapp.CustomAppWizard;
import com.ibm.jsdt.eclipse.ui.wizards.dbapp.DatabaseProjectWizard;
import com.ibm.jsdt.eclipse.ui.wizards.dominoapp.DominoApplicationProjectWizard;
import com.ibm.jsdt.eclipse.ui.wizards.phpapp.PHPApplicationProjectWizard;
import com.ibm.jsdt.eclipse.ui.wizards.util.NewProjectWizardUtils;
import com.ibm.jsdt.eclipse.ui.wizards.webapp.WebApplicationProjectWizard;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Assumptions;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Makes the projects of a solution in the workspace of the running Eclipse, as the SDK's new-project
 * wizard lays them out: a BBP project NAME (bbp/BBP.xml, bbp/bbpSolution.xml, bus.xml, resources,
 * licence, readme, icon, foundations/foundations.xml) with its solution project NAME_solution, and
 * one custom application component "orders" whose project NAME_orders the toolkit's custom
 * application wizard makes, as the editor's Add link has it made, before the configuration its
 * pages would set (state file) and a user program are put in. The files come from sdkruntime/bbp
 * and sdkruntime/customapp of the test bundle; @NAME@, @SOLUTION@, @APP@ and @CONTEXTS@ (the
 * component's contexts) in them are replaced.
 */
public final class SdkProjects
{
	private SdkProjects()
	{
	}

	/** Makes the solution's projects; contexts are the project's selected (available) contexts. */
	public static IProject createSolution(String name, String... contexts) throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		NewProjectWizardUtils.createProject(project, null, new String[] { "com.ibm.bbp.sdk.core.BBPProjectNature", "org.eclipse.jdt.core.javanature" }); //$NON-NLS-1$ //$NON-NLS-2$
		IProject solutionProject = BBPCoreUtilities.createSolutionProject(name, null);
		String app = name + "_orders"; //$NON-NLS-1$
		IProject appProject = createApplicationProject(app, "orders", "customAppState.xml", null); //$NON-NLS-1$ //$NON-NLS-2$
		BBPCoreUtilities.addReferencedProject(project, appProject);
		StringBuilder contextList = new StringBuilder();
		for (String context : contexts)
		{
			contextList.append("<context>").append(context).append("</context>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		copy("sdkruntime/bbp", project, name, solutionProject.getName(), app, contextList.toString()); //$NON-NLS-1$
		copy("sdkruntime/customapp", appProject, name, solutionProject.getName(), app, ""); //$NON-NLS-1$ //$NON-NLS-2$
		new ComponentIntegrationBus().serialize(project.getFile("bbp/bus.xml").getLocation().toFile()); //$NON-NLS-1$
		NewProjectWizardUtils.createSolutionProjectClasspathEntries(project, null);
		NewProjectWizardUtils.createSolutionXML(solutionProject, "solution.sxml", name, name, //$NON-NLS-1$
				BBPCoreUtilities.getLocaleIndexForSatWrapper("en")); //$NON-NLS-1$
		MainPlugin.getDefault().setProjectProperty(project, "version", "1.2.0"); //$NON-NLS-1$ //$NON-NLS-2$
		MainPlugin.getDefault().setProjectProperty(project, "availableContexts", String.join("\n", contexts) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		MainPlugin.getDefault().setProjectProperty(project, "bbpEditorContext", contexts[0]); //$NON-NLS-1$
		for (IProject p : new IProject[] { project, solutionProject, appProject })
		{
			p.refreshLocal(IResource.DEPTH_INFINITE, null);
		}
		return project;
	}

	/**
	 * Makes the application project NAME of component id with the wizard of the application type
	 * whose state file is named stateFile, as the editor does for a new component; then, unless
	 * stateText is null, the state file holds stateText (what the type's wizard pages would set).
	 */
	public static IProject createApplicationProject(String name, String id, String stateFile, String stateText) throws Exception
	{
		// a wizard (JFace) needs the workbench's display
		Assumptions.assumeTrue(PlatformUI.isWorkbenchRunning(), "no display: the workbench is not running"); //$NON-NLS-1$
		ApplicationProjectWizard<?> wizard = switch (stateFile)
		{
			case "customAppState.xml" -> new CustomAppWizard(name, id, null, null, true, true); //$NON-NLS-1$
			case "dbAppState.xml" -> new DatabaseProjectWizard(name, id, null, null, null, true); //$NON-NLS-1$
			case "dominoAppState.xml" -> new DominoApplicationProjectWizard(name, id, null, null, true); //$NON-NLS-1$
			case "phpAppState.xml" -> new PHPApplicationProjectWizard(name, id, null, null, true); //$NON-NLS-1$
			default -> new WebApplicationProjectWizard(name, id, null, null, true);
		};
		if (!wizard.performFinish())
		{
			throw new IllegalStateException("the wizard made no project " + name); //$NON-NLS-1$
		}
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (stateText != null)
		{
			Files.writeString(new File(project.getLocation().toFile(), stateFile).toPath(), stateText);
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		}
		return project;
	}

	/** A state file in the XML properties form the application types keep. */
	public static String properties(String... keysAndValues)
	{
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n" //$NON-NLS-1$
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"); //$NON-NLS-1$
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			xml.append("<entry key=\"").append(keysAndValues[i]).append("\">").append(keysAndValues[i + 1]).append("</entry>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return xml.append("</properties>\n").toString(); //$NON-NLS-1$
	}

	/**
	 * The models under model (attached, active, validated) whose validator reports an error, each
	 * as its DOM path and message: what keeps a project from being complete.
	 */
	public static List<String> incomplete(AbstractModel model)
	{
		List<String> found = new ArrayList<String>();
		if (model.isAttached() && !model.shouldSkipValidation())
		{
			for (AbstractModel child : model.<AbstractModel>getChildren())
			{
				Validator validator = child.getValidator();
				if (validator != null && child.isAttached() && child.isActive() && !child.shouldSkipValidation() && validator.getSeverity() == -1)
				{
					found.add(ModelUtils.getDOMPathAsString(child.getNode()) + ": " + validator.getErrorMessage()); //$NON-NLS-1$
				}
				found.addAll(incomplete(child));
			}
		}
		return found;
	}

	private static void copy(String template, IProject project, String name, String solution, String app, String contexts) throws Exception
	{
		Bundle bundle = FrameworkUtil.getBundle(SdkProjects.class);
		File dir = project.getLocation().toFile();
		Enumeration<URL> entries = bundle.findEntries(template, "*", true); //$NON-NLS-1$
		while (entries.hasMoreElements())
		{
			URL entry = entries.nextElement();
			if (entry.getPath().endsWith("/")) //$NON-NLS-1$
			{
				continue;
			}
			String path = entry.getPath().substring(template.length() + 2).replace("APP", app); //$NON-NLS-1$
			File file = new File(dir, path);
			file.getParentFile().mkdirs();
			try (InputStream in = entry.openStream())
			{
				byte[] bytes = in.readAllBytes();
				if (!path.endsWith(".png")) //$NON-NLS-1$
				{
					bytes = new String(bytes, StandardCharsets.UTF_8).replace("@NAME@", name).replace("@SOLUTION@", solution) //$NON-NLS-1$ //$NON-NLS-2$
							.replace("@APP@", app).replace("@CONTEXTS@", contexts).getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$ //$NON-NLS-2$
				}
				Files.copy(new ByteArrayInputStream(bytes), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
