/*
 * Reads every editorContextManager element contributed to the editor context manager extension
 * point and keeps one record per non-blank id, holding the target editor id, the manager class
 * name and the contributing plug-in's bundle. The registry is scanned only once, inside
 * getInstance, when the single instance is first created, so contributions added later are not
 * seen. createNewContextManager then searches those records by target editor id, loads the named
 * class through the stored bundle and creates it with its no-argument constructor.
 */
package com.ibm.bbp.sdk.ui.extensionpoints;

import com.ibm.bbp.sdk.ui.BBPUiPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Parse the editor context managers
 * 
 * 
 */
public class EditorContextManagerExtensionProcessor {
    private static final String               copyright                       = "(C) Copyright Sample Vendor 2008."; //$NON-NLS-1$
    
    private static final String               EXTENSION_POINT_ID              = "com.ibm.bbp.sdk.ui.editorContextManager"; //$NON-NLS-1$
    private static final String               EDITOR_CONTEXT_MANAGER_CONTRIBUTION = "editorContextManager"; //$NON-NLS-1$
    
    /**
     * Attribute names read from each editorContextManager element with getAttribute.
     */
    private static final String               ID                              = "id"; //$NON-NLS-1$
    private static final String               TARGET_EDITOR_ID                = "targetEditorId"; //$NON-NLS-1$
    private static final String               MANAGER_CLASS                   = "managerClass"; //$NON-NLS-1$
    
    private IExtensionRegistry                extensionRegistry               = Platform.getExtensionRegistry();
    /**
     * Resolved when the instance is built; null when no such extension point is registered, in
     * which case load adds nothing and every lookup returns null.
     */
    private IExtensionPoint                   point                           = extensionRegistry.getExtensionPoint( EXTENSION_POINT_ID );
    private Map<String, IEditorContextManagerContribution> contributionMap;
    
    private EditorContextManagerExtensionProcessor() {
        
    }
    
    private static EditorContextManagerExtensionProcessor processor;
    
    /**
     * Get an instance of an EditorContextManagerExtensionProcessor
     * @return the processor
     */
    public static EditorContextManagerExtensionProcessor getInstance() {
        // The constructor is private, so this is the only way in; load runs right after
        // construction so the map is filled before the first caller sees it.
        if (processor == null) {
            processor = new EditorContextManagerExtensionProcessor();
            processor.load();
        }
        return processor;
    }
    
    private void load() {
        if (point != null) {
            IExtension[] extensions = point.getExtensions();
            IConfigurationElement[] elements;
            for (IExtension e : extensions) {
                elements = e.getConfigurationElements();
                for (IConfigurationElement element : elements) {
                    // Elements with any other name under the same extension are skipped.
                    if (element.getName().equals( EDITOR_CONTEXT_MANAGER_CONTRIBUTION )) {
                        String id = element.getAttribute(ID);
                        // bail out if no id
                        if (id != null && !id.trim().equals( "" )) { //$NON-NLS-1$
                            
                            // Allow only one contributor of any given contributor id.
                            // If
                            // duplicates exist, only the first one will be
                            // kept
                            if (getContributionMap().containsKey( id )) {
                                // The first id registered in registry order wins; a later
                                // duplicate is only logged and dropped, with no other effect.
                                BBPUiPlugin.getDefault().logErrorMessage(BBPUiPlugin.getResourceString("duplicateContextManagerId", new String[] { id }));  //$NON-NLS-1$
                                continue;
                            }
                            
                            String targetId = element.getAttribute(TARGET_EDITOR_ID);
                            String managerClass = element.getAttribute(MANAGER_CLASS);
                            
                            EditorContextManagerContributionImpl contribution = new EditorContextManagerContributionImpl();
                            contribution.setId( id );
                            contribution.setTargetEditorId( targetId );
                            contribution.setContextManager( managerClass );
                            
                            // The bundle comes from the contributor's symbolic name so the manager
                            // class is later loaded by the contributing plug-in rather than by
                            // this one.
                            Bundle bundle = Platform.getBundle( e
                                    .getContributor().getName() );
                            
                            contribution.setBundle( bundle );
                            
                            getContributionMap().put( id, contribution );
                        }
                    }
                }
            }
        }
    }
    
    private Map<String, IEditorContextManagerContribution> getContributionMap() {
        if (contributionMap == null) {
            // A HashMap gives no defined order, which matters when several records share a target
            // editor id.
            contributionMap = new HashMap<String, IEditorContextManagerContribution>();
        }
        return contributionMap;
    }
    
    /**
     * Create a new IEditorContextManager for the target editor id passed into the method
     * @param editorId
     * @return the context manager to assign
     */
    public IEditorContextManager createNewContextManager(String editorId) {
        
        IEditorContextManager contextManager = null;
        
        // The loop never breaks, so with contributions A and B both targeting editor "x", both are
        // created and whichever the map visits last is returned; a null editorId or no match
        // yields null.
        for (IEditorContextManagerContribution contribution : getContributionMap()
                .values()) {
            if (contribution.getTargetEditorId().equals( editorId )) {
                try {
                    Class contextManagerClass = contribution.getBundle().
                    loadClass( contribution.getContextManager() );
                    
                    // A missing class, a missing public no-argument constructor or a class that is
                    // not an IEditorContextManager ends up in the catch, which logs it and keeps
                    // any manager already created.
                    contextManager = (IEditorContextManager) contextManagerClass.newInstance();
                } catch (Exception e) {
                    BBPUiPlugin.getDefault().logException( e );
                }
            }
        }
        return contextManager;
    }
    
}
