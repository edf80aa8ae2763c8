package com.ibm.bbp.sdk.ui.extensionpoints;

import org.osgi.framework.Bundle;

/**
 * The contributed editor context manager
 * 
 */
public class EditorContextManagerContributionImpl
        implements
            IEditorContextManagerContribution {
    public static final String copyright = "(C) Copyright Sample Vendor 2008."; //$NON-NLS-1$
    
    private String  id;
    private String  targetEditorId;
    /**
     * Fully qualified class name of the manager, loaded through the bundle below.
     */
    private String  contextManager;
    /**
     * The contributing plugin's bundle. The manager class name must be resolvable from it.
     */
    private Bundle  bundle;
    
    public EditorContextManagerContributionImpl() {
    }
    
    /**
     * @return the contextManager
     */
    public String getContextManager() {
        return contextManager;
    }
    
    /**
     * @param contextManager
     *            the contextManager to set
     */
    public void setContextManager(String contextManager) {
        this.contextManager = contextManager;
    }
    
    /**
     * @return the id
     */
    public String getId() {
        return id;
    }
    
    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }
    
    /**
     * @return the targetEditorId
     */
    public String getTargetEditorId() {
        return targetEditorId;
    }
    
    /**
     * @param targetEditorId
     *            the targetEditorId to set
     */
    public void setTargetEditorId(String targetEditorId) {
        this.targetEditorId = targetEditorId;
    }
    
    /**
     * @return the bundle
     */
    public Bundle getBundle() {
        return bundle;
    }
    
    /**
     * @param bundle
     *            the bundle to set
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
    
}
