/*
 * Adapts the abstract navigator to projects with the BBP project nature: projects lacking it are
 * filtered out, and inside BBP projects a fixed list of configuration and bundle files and a few
 * top-level folders are hidden. Double-clicking such a project opens its descriptor file in the
 * editor whose id is returned here. The file and folder lists are matched exactly against
 * project-relative paths.
 */
package com.ibm.bbp.sdk.ui.perspectives;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.TranslationLanguagesModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

public class BBPResourceNavigator extends AbstractResourceNavigator {

    private static final String copyright = "(C) Copyright Example Vendor 2008.";

    public static final String VIEW_ID = "com.ibm.bbp.sdk.ui.perspectives.BBPResourceNavigator";

    private List<String/* File paths relative to their projects */> filesFilter;
    private List<String/* Folder paths relative to their projects */> folderFilter;

    @Override
    protected boolean isAcceptableFile(IFile file) {

        // The static part of the file list is built once per navigator instance, on the first file
        // check, so the supported language list is read only then.
        if (filesFilter == null) {
            filesFilter = new ArrayList<String>();

            filesFilter.add(".classpath");
            filesFilter.add(".project");
            filesFilter.add("bbp/bbpResources.properties");
            filesFilter.add("bbp/bus.xml");
            filesFilter.add("bbp/BBP.xml");
            filesFilter.add("bbp/bbpSolution.xml");
            filesFilter.add("foundations/foundationsResources.properties");
            filesFilter.add("foundations/foundations.xml");

            // Each supported language adds a name, for "fr" "bbpResources_fr.properties". The names
            // of the file's own project, "p_resources_fr.properties" for "p", are added below.
            for (String language : TranslationLanguagesModel.SUPPORTED_LANGUAGES) {
                filesFilter.add("bbpResources_" + language + ".properties"); //$NON-NLS-1$
            }
        }

        // These names depend on the file's own project name and bundle stem, so they are rebuilt
        // on every call.
        List<String> projectFilter = new ArrayList<String>();
        for (String language : TranslationLanguagesModel.SUPPORTED_LANGUAGES) {
            projectFilter.add(file.getProject().getName() + "_resources_" + language //$NON-NLS-1$
                    + ".properties");
        }
        String bundlePrefix = BBPCoreUtilities.getBundleNameStem(file.getProject());
        for (String locale : BBPCoreUtilities.FOUNDATIONS_SUPPORTED_LOCALES) {
            projectFilter.add(bundlePrefix + "_" + locale + ".properties"); //$NON-NLS-1$
        }

        String path = file.getProjectRelativePath().toString();
        // The match is exact on the project-relative path with "/" separators: for project "p" and
        // language "fr", "p_resources_fr.properties" at the project root is hidden, but
        // "bbp/p_resources_fr.properties" stays visible.
        return !filesFilter.contains(path) && !projectFilter.contains(path);
    }

    @Override
    protected boolean isAcceptableFolder(IFolder folder) {
        if (folderFilter == null) {
            folderFilter = new ArrayList<String>();

            folderFilter.add(".settings");
            folderFilter.add("src");
            folderFilter.add("bin");
        }

        // Only top-level folders are hidden: "src" is matched, but "a/src" is not.
        return !folderFilter.contains(folder.getProjectRelativePath().toString());
    }

    @Override
    protected boolean hasAcceptableNature(IProject project) {
        // A project without the primary nature is therefore left out of the navigator entirely by
        // the pattern filter.
        return hasNature(project, getPrimaryNature());
    }

    @Override
    protected String getPrimaryNature() {
        return "com.ibm.bbp.sdk.core.BBPProjectNature";
    }

    @Override
    protected String getDescriptorFile() {
        // Resolved relative to the project root when a project is double-clicked or linked to an
        // editor.
        return "IBM_Smart_Business.xml";
    }

    @Override
    protected String getEditorId() {
        return "com.ibm.bbp.sdk.ui.editor.BBPEditor";
    }
    
}
