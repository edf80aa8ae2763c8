package com.ibm.bbp.sdk.ui.perspectives;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.eec.fef.core.CorePlugin;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.navigator.ResourceNavigator;
import org.eclipse.ui.views.navigator.ResourcePatternFilter;

/**
 * AbstractResourceNavigator: hides projects that lack an acceptable nature. Inside projects with
 * the primary nature it hides files and folders the subclass rejects. Double-clicking a project
 * opens its descriptor file.
 */
public abstract class AbstractResourceNavigator extends ResourceNavigator {

    private static final String copyright = "(C) Copyright Example Vendor 2008, 2010.";

    private ResourcePatternFilter patternFilter;

    private IResourceChangeListener resourceChangeListener;

    public AbstractResourceNavigator() {
        // The workspace listener is added once per navigator instance, at construction.
        createResourceChangeListener();
    }

    private void createResourceChangeListener() {
        resourceChangeListener = new IResourceChangeListener() {
            public void resourceChanged(final IResourceChangeEvent event) {

                // The event is final so the runnable can read it. Viewer access goes through
                // CorePlugin.syncExec.
                CorePlugin.syncExec(new Runnable() {
                    public void run() {

                        switch (event.getType()) {
                        // Only POST_CHANGE events are handled; every other event type is ignored.
                        case IResourceChangeEvent.POST_CHANGE:

                            try {
                                event.getDelta().accept(new IResourceDeltaVisitor() {

                                    public boolean visit(IResourceDelta delta) throws CoreException {
                                        IResource res = delta.getResource();

                                        // Refresh when a project is opened/closed or its description changes
                                        if (res.getType() == IResource.PROJECT
                                                && (delta.getFlags() & (IResourceDelta.OPEN | IResourceDelta.DESCRIPTION)) != 0) {
                                            // Opening or closing a project, or changing its
                                            // description (and so its natures), changes which
                                            // elements the pattern filter accepts. That is why the
                                            // whole viewer is refreshed.
                                            getViewer().refresh();
                                        }

                                        // Only the root's children, the projects, are visited.
                                        return res.getType() == IResource.ROOT;
                                    }

                                });

                            } catch (CoreException e) {
                                BBPUiPlugin.getDefault().logException(e);
                            }
                            break;
                        }

                    }
                });
            }
        };
        ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener);
    }

    /**
     * @see org.eclipse.ui.views.navigator.ResourceNavigator#dispose()
     */
    @Override
    public void dispose() {
        if (resourceChangeListener != null) {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
            resourceChangeListener = null;
        }
        super.dispose();
    }

    /**
     * Gets the pattern filter for the resource viewer.
     * 
     * @return the pattern filter
     */
    public ResourcePatternFilter getPatternFilter() {

        // The filter is created lazily on first use, and the same instance is returned afterwards.
        if (patternFilter == null) {

            patternFilter = new ResourcePatternFilter() {

                @Override
                public boolean select(Viewer viewer, Object parentElement, Object element) {
                    boolean select = true;

                    if (element instanceof IProject) {
                        try {
                            IProject project = (IProject) element;
                            select = hasAcceptableNature(project);

                        } catch (Exception e) {
                            // If a nature check fails, the project is hidden rather than shown,
                            // and the exception is logged.
                            select = false;
                            BBPUiPlugin.getDefault().logException(e);
                        }

                    } else if (element instanceof IFile) {
                        IFile file = (IFile) element;
                        // Files and folders in projects without the primary nature are always
                        // shown. Each check reads that project's .project file from disk.
                        select = hasNature(file.getProject(), getPrimaryNature()) ? isAcceptableFile(file) : true;

                    } else if (element instanceof IFolder) {
                        IFolder folder = (IFolder) element;
                        select = hasNature(folder.getProject(), getPrimaryNature()) ? isAcceptableFolder(folder) : true;
                        
                    } else {
                        // Elements that are not projects, files or folders fall back to the
                        // standard pattern filtering.
                        select = super.select(viewer, parentElement, element);
                    }
                    
                    return select;
                }

            };
        }

        return patternFilter;
    }

    /**
     * Checks if the given project has a nature.
     */
    protected boolean hasNature(IProject project, String nature) {

        // This reads the .project file directly instead of asking the workspace. It returns false
        // when the file does not exist.
        boolean hasNature = false;

        // Look for the nature entry directly in the project's .project file.
        File projectFile = new File(project.getLocation().toOSString(), ".project");
        if (projectFile.exists()) {
            String fileContent = BBPCoreUtilities.readFileLinesAsString(projectFile);

            String natureOpen = "<nature>";
            String natureClose = "</nature>";
            String whitespace = "\\s*";

            // Whitespace around the id is allowed, so "<nature>\n  x.Nature\n</nature>" matches
            // the nature "x.Nature".
            Pattern pattern = Pattern.compile(natureOpen + whitespace + nature + whitespace + natureClose);
            Matcher matcher = pattern.matcher(fileContent);
            hasNature = matcher.find();

        }

        return hasNature;
    }

    /**
     * Checks if the given project has an acceptable nature.
     * 
     * @param project
     *            the project to check
     * @return true if the given project has an acceptable nature else false.
     */
    protected abstract boolean hasAcceptableNature(IProject project);

    /**
     * Checks if the given file is acceptable.
     * 
     * @param file
     * @return true if the given file is acceptable else false.
     */
    protected abstract boolean isAcceptableFile(IFile file);

    /**
     * Checks if the given folder is acceptable.
     * 
     * @param folder
     * @return true if the given folder is acceptable else false.
     */
    protected abstract boolean isAcceptableFolder(IFolder folder);

    /**
     * Gets the primary nature of the navigator implementation.
     * 
     * @return the name of the nature
     */
    protected abstract String getPrimaryNature();

    /**
     * Gets the editor id to associate with the descriptor for this implementation.
     * 
     * @return the id of the editor to associate with the descriptor
     */
    protected abstract String getEditorId();

    /**
     * Gets the descriptor file that would be opened on projects in the navigator for this
     * implementation.
     * 
     * @return the name of the descriptor file.
     */
    protected abstract String getDescriptorFile();

    /**
     * Links the editor and navigator.
     */
    protected void linkToEditor(IStructuredSelection selection) {
        // Any exception is swallowed, so a failed link leaves the editors unchanged.
        try {

            Object obj = selection.getFirstElement();
            // Linking happens only when exactly one project is selected.
            if ((obj instanceof IProject) && selection.size() == 1) {
                IProject project = (IProject) obj;

                // project.hasNature throws for a closed project, so accessibility is checked
                // first.
                if (project.isAccessible()) {
                    IFile file = null;
                    if (project.hasNature(getPrimaryNature())) {
                        file = project.getFile(getDescriptorFile());
                    }

                    if (file != null) {
                        IWorkbenchPage page = getSite().getPage();

                        boolean activeEditorIsCorrect = false;
                        IEditorPart activeEditor = page.getActiveEditor();
                        if (activeEditor != null) {
                            IResource ir = activeEditor.getEditorInput().getAdapter(IResource.class);
                            if (ir != null && ir.getProject() == project) {
                                activeEditorIsCorrect = true;
                            }
                        }

                        // If the active editor already shows a resource of this project, nothing
                        // changes.
                        if (!activeEditorIsCorrect) {
                            IEditorPart part = page.findEditor(new FileEditorInput(file));
                            if (part != null) {
                                // Only bring an already open editor to the top, don't open a new one
                                page.bringToTop(part);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignore) {
            // too bad, cannot link it up!
        }
    }

    /**
     * @see org.eclipse.ui.views.navigator.ResourceNavigator#initFilters(org.eclipse.jface.viewers.TreeViewer)
     */
    @Override
    protected void initFilters(TreeViewer viewer) {
        // The pattern filter is added after the standard filters, so an element is shown only if
        // it passes all of them.
        super.initFilters(viewer);

        viewer.addFilter(getPatternFilter());
    }

    /**
     * @see org.eclipse.ui.views.navigator.ResourceNavigator#createViewer(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected TreeViewer createViewer(Composite parent) {

        // Get the actual TreeViewer
        TreeViewer viewer = super.createViewer(parent);

        // Double-click behavior
        viewer.addOpenListener(new IOpenListener() {

            public void open(OpenEvent event) {

                Object o = ((IStructuredSelection) event.getSelection()).getFirstElement();
                try {
                    // instanceof is already false for null, so the null test adds nothing.
                    if (o != null && o instanceof IProject) {
                        IProject project = (IProject) o;
                        if (project.isAccessible() && project.hasNature(getPrimaryNature())) {

                            // The expansion state is saved before opening the editor and restored
                            // afterwards, so a double-click on a project opens its descriptor
                            // without changing the tree.
                            boolean expanded = viewer.getExpandedState(o);

                            IFile descriptor = project.getFile(getDescriptorFile());
                            // If the descriptor file is missing, a double-click does nothing.
                            if (descriptor.exists()) {

                                // If there is no active window or page, the resulting exception is
                                // logged below.
                                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                                IDE.openEditor(page, descriptor, getEditorId());

                                viewer.setExpandedState(o, expanded);
                            }
                        }
                    }
                } catch (Exception e) {
                    BBPUiPlugin.getDefault().logException(e);
                }
            }
        });

        return viewer;
    }

}
