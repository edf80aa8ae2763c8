package com.ibm.bbp.sdk.ui;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the SDK's UI plug-in: its texts (com.ibm.bbp.sdk.ui.UiPluginResources), log,
 * preferences, and helpers that find the workbench shell and the project the user is working on.
 */
public class BBPUiPlugin extends AbstractUIPlugin {

	public static final String copyright = "(C) Copyright Example Vendor 2008, 2010."; //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.ibm.bbp.sdk.ui"; //$NON-NLS-1$

	private static final String BUNDLE = PLUGIN_ID + ".UiPluginResources"; //$NON-NLS-1$

	private static BBPUiPlugin plugin;

	private ResourceBundle resourceBundle;

	public BBPUiPlugin() {
		super();
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * The shared instance. Outside a running platform (tests) an instance is made on first use, so
	 * the static text helpers work there too.
	 */
	public static BBPUiPlugin getDefault() {
		if (plugin == null) {
			plugin = new BBPUiPlugin();
		}
		return plugin;
	}

	public ResourceBundle getResourceBundle() {
		if (resourceBundle == null) {
			try {
				resourceBundle = ResourceBundle.getBundle(BUNDLE);
			} catch (MissingResourceException e) {
				resourceBundle = null;
			}
		}
		return resourceBundle;
	}

	/**
	 * The text for key; the key itself when the bundle lacks it.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = getDefault().getResourceBundle();
		try {
			return bundle.getString(key);
		} catch (Exception e) {
			return key;
		}
	}

	/**
	 * The text for key with {0}, {1}... filled in from args. Apostrophes in the text are kept as
	 * they are written.
	 */
	public static String getResourceString(String key, Object[] args) {
		String message = getResourceString(key);
		if (args == null || args.length == 0) {
			return message;
		}
		message = message.replaceAll("''", "'").replaceAll("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return MessageFormat.format(message, args);
	}

	/**
	 * The display name of a language from its locale code ("en", "pt_BR"...): the bundle's text
	 * for the code, or the Java name of the locale when the bundle has none.
	 */
	public static String getLanguageLabelFromLocaleCode(String localeCode) {
		if (localeCode == null) {
			return ""; //$NON-NLS-1$
		}
		String label = getResourceString(localeCode);
		if (label.equals(localeCode)) {
			String[] parts = localeCode.split("_"); //$NON-NLS-1$
			java.util.Locale locale = parts.length > 1 ? new java.util.Locale(parts[0], parts[1]) : new java.util.Locale(parts[0]);
			String name = locale.getDisplayName();
			label = name.length() == 0 ? localeCode : name;
		}
		return label;
	}

	/**
	 * Writes status to the plug-in's log; outside a running platform, to the error stream.
	 */
	public void log(IStatus status) {
		if (getBundle() != null) {
			getLog().log(status);
		} else {
			System.err.println(status);
			if (status.getException() != null) {
				status.getException().printStackTrace();
			}
		}
	}

	public void logErrorMessage(String message) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message == null ? "" : message, null)); //$NON-NLS-1$
	}

	public void logException(Throwable e) {
		if (e instanceof InvocationTargetException) {
			e = ((InvocationTargetException) e).getTargetException();
		}
		IStatus status;
		if (e instanceof CoreException) {
			status = ((CoreException) e).getStatus();
		} else {
			String message = e.getMessage() == null ? e.toString() : e.getMessage();
			status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, e);
		}
		log(status);
	}

	/**
	 * The shell of the active workbench window, or the display's active shell.
	 */
	public Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
		if (window != null) {
			return window.getShell();
		}
		return Display.getDefault().getActiveShell();
	}

	/**
	 * The project with natureId that the user is working on: the project of the first selected
	 * resource when it has the nature; otherwise the project of the active editor when that editor
	 * has editorId and its project has the nature; null when neither.
	 */
	public IProject getSelectionProject(ISelection selection, String natureId, String editorId) {
		IProject project = null;
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			Object element = ((IStructuredSelection) selection).getFirstElement();
			IResource resource = null;
			if (element instanceof IResource) {
				resource = (IResource) element;
			} else if (element instanceof IAdaptable) {
				resource = ((IAdaptable) element).getAdapter(IResource.class);
			}
			if (resource != null && hasNature(resource.getProject(), natureId)) {
				project = resource.getProject();
			}
		}
		if (project == null && PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage page = window == null ? null : window.getActivePage();
			IEditorPart editor = page == null ? null : page.getActiveEditor();
			if (editor != null && (editorId == null || editorId.equals(editor.getSite().getId()))) {
				IEditorInput input = editor.getEditorInput();
				if (input instanceof IFileEditorInput) {
					IProject editorProject = ((IFileEditorInput) input).getFile().getProject();
					if (hasNature(editorProject, natureId)) {
						project = editorProject;
					}
				}
			}
		}
		return project;
	}

	private static boolean hasNature(IProject project, String natureId) {
		try {
			return project != null && project.isOpen() && (natureId == null || project.hasNature(natureId));
		} catch (CoreException e) {
			return false;
		}
	}
}
