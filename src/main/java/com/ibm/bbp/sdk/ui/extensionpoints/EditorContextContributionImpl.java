package com.ibm.bbp.sdk.ui.extensionpoints;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * Value holder filled by EditorContextContributionExtensionProcessor. Every String getter except
 * getFamilyDisplayName replaces a null field with "" and stores it back, so callers can call
 * equals on the result directly.
 */
public class EditorContextContributionImpl implements
        IEditorContextContribution {
    private static final String copyright = "(C) Copyright Sample Vendor 2008, 2009."; //$NON-NLS-1$
    
    private String  contextId;
    private String  targetEditorId;
    private String  editorId;
    private String  displayName;
    private Image   image;
    private String  supersedes;
    private String  supersededBy;
    private String  familyId;
    private String  peerDisplayName;
    private String  familyDisplayName;
    
    private List<String> excludedContexts;
    
    private List<String> peerContexts;
    
    public EditorContextContributionImpl() {
        
    }
    
    /**
     * Get the context id
     * @return the context id
     */
    public String getContextId() {
        // Stored back so later reads and equals see "" rather than null.
        if (contextId == null) {
            contextId = ""; //$NON-NLS-1$
        }
        return contextId;
    }
    
    /**
     * Set the context id
     * @param id the id
     */
    public void setContextId(String id) {
        contextId = id;
    }
    
    /**
     * Get the target editor id
     * @return the target editor id
     */
    public String getTargetEditorId() {
        if (targetEditorId == null) {
            targetEditorId = ""; //$NON-NLS-1$
        }
        return targetEditorId;
    }
    
    /**
     * Set the target editor id
     * @param targetEditorId
     */
    public void setTargetEditorId(String targetEditorId) {
        this.targetEditorId = targetEditorId;
    }
    
    /**
     * Get the display name of the context
     * @return display name
     */
    public String getDisplayName() {
        if (displayName == null) {
            displayName = ""; //$NON-NLS-1$
        }
        return displayName;
    }
    
    /**
     * Set the display name of the context
     * @param displayName - the new display name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    /**
     * Get the id of the editor that the context forces open
     */
    public String getEditorId() {
        if (editorId == null) {
            editorId = ""; //$NON-NLS-1$
        }
        return editorId;
    }
    
    /**
     * Set the id of the editor that the context forces open
     */
    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }
    
    /**
     * Get the image for the context
     * @return image
     */
    public Image getImage() {
        // Null when no image was declared or loading it failed.
        return image;
    }
    
    /**
     * Set the image for the context
     * @param image
     */
    public void setImage(Image image) {
        this.image = image;
    }
    
    /**
     * Get the context that this context supersedes
     * @return the context that the current context supersedes
     */
    public String getSupersedes() {
        if (supersedes == null) {
            supersedes = ""; //$NON-NLS-1$
        }
        return supersedes;
    }
    
    /**
     * Set the context that the current context supersedes by id
     * @param supersedes
     */
    public void setSupersedes(String supersedes) {
        this.supersedes = supersedes;
    }
    
    /**
     * Get the context that the current context is superseded by
     * @return superseded by
     */
    public String getSupersededBy() {
        if (supersededBy == null) {
            supersededBy = ""; //$NON-NLS-1$
        }
        return supersededBy;
    }
    
    /**
     * Set the context that the current contexts is superseded by
     * @param supersededBy
     */
    public void setSupersededBy(String supersededBy) {
        this.supersededBy = supersededBy;
    }
    
    /**
     * Get the family id for the context
     * All contexts having the same family id are part of the same family
     * @return familyId
     */
    public String getFamilyId() {
        if (familyId == null) {
            familyId = ""; //$NON-NLS-1$
        }
        return familyId;
    }
    
    /**
     * Set the family id
     * All contexts having the same family id are part of the same family
     * @param familyId
     */
    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }
    
    /**
     * Get the peer display name
     * @return peer name
     */
    public String getPeerDisplayName() {
        if (peerDisplayName == null) {
            peerDisplayName = ""; //$NON-NLS-1$
        }
        return peerDisplayName;
    }
    
    /**
     * Set the peer display name
     * @param peerDisplayName
     */
    public void setPeerDisplayName(String peerDisplayName) {
        this.peerDisplayName = peerDisplayName;
    }
    
    
    /**
     * Get all the contexts that this context excludes
     * @return excluded contexts
     */
    public List<String> getExcludedContexts() {
        // Returns the list given to the setter, not a copy. The processor always sets a non-null
        // list, possibly empty.
        return excludedContexts;
    }
    
    /**
     * Set the list of all contexts that this context excludes
     * @param excludedContexts
     */
    public void setExcludedContexts(List<String> excludedContexts) {
        this.excludedContexts = excludedContexts;
    }
    
    /**
     * Get the list of peer contexts
     * @return peerContexts
     */
    public List<String> getPeerContexts() {
        // Same list object the setter received. The processor fills it with the peer ids read from
        // the peers children.
        return peerContexts;
    }
    
    /**
     * Set the list of peer contexts
     * @param peerContexts
     */
    public void setPeerContexts(List<String> peerContexts) {
        this.peerContexts = peerContexts;
    }
    
    
    /**
     * Get the family display name
     * @return the familyDisplayName
     */
    public String getFamilyDisplayName( ) {
    	// Unlike the other String getters, no "" default is applied here, so this may return null.
    	return this.familyDisplayName;
    }
    
    /**
     * Set the family display name
     * @param familyDisplayName
     */
    public void setFamilyDisplayName( String familyDisplayName ) {
    	this.familyDisplayName = familyDisplayName;
    }
    /**
     * Does the given object equal this context contribution?
     */
    @Override
    public boolean equals(Object obj) {
        // Only contextId, targetEditorId, displayName and editorId take part. Image, family, peers
        // and supersede links are ignored. Since the getters turn null into "", an unset field
        // equals an empty one.
        boolean equals = false;
        if (obj != null && obj instanceof EditorContextContributionImpl) {
            EditorContextContributionImpl other = (EditorContextContributionImpl) obj;
            
            equals = getContextId().equals( other.getContextId() )
                    && getTargetEditorId().equals( other.getTargetEditorId() )
                    && getDisplayName().equals( other.getDisplayName() )
                    && getEditorId().equals( other.getEditorId() );
        }
        return equals;
    }
    
    @Override
    public int hashCode() {
        int result = getContextId().hashCode();
        result = 31 * result + getTargetEditorId().hashCode();
        result = 31 * result + getDisplayName().hashCode();
        result = 31 * result + getEditorId().hashCode();
        return result;
    }
    
    @Override
    public String toString() {
        // The context id, or "" when unset.
        return getContextId();
    }
}
