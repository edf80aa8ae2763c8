package com.ibm.bbp.sdk.ui.extensionpoints;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * This class is the interface for an editor context contribution.  Editor context contributions create environments
 * (such as their own perspectives, menus, and palettes) within the BBP editor that change based on the target BBP
 * controller. 
 * 
 */
public interface IEditorContextContribution {
	
	/**
	 * The excluded and peer lists, and the supersedes and superseded-by values, refer to other
	 * contributions by their getContextId value. The family and supersedes getters return null,
	 * not an empty value, when the relation does not apply.
	 */
	public static final String copyright ="(C) Copyright Sample Vendor 2008, 2009."; //$NON-NLS-1$
			
	/**
	 * Returns the ID for this context contribution.  It should be unique across all other contributions
	 * of the same type.
	 *
	 * @return
	 */
	public String getContextId();
	
	/**
	 * Returns the editor id to which this contribution can apply
	 * @return
	 */
	public String getTargetEditorId();
	
	public String getEditorId();
	
	/**
	 * Returns the displayable name (to the end user) of this contribution.  The display name will appear
	 * in the list of contexts from which the user can choose to be applied to a project.
	 * @return
	 */
	public String getDisplayName();
	
	public Image getImage();
	
	/**
	 * Returns a list of IDs of contexts whose existence on a project is incompatible
	 * with this context.
	 * @return
	 */
	public List<String> getExcludedContexts();
	
	/**
	 * Returns a list of IDs of contexts where incompatibilities between this 
	 * context and the contexts in the list would never be apparent.
	 * @return
	 */
	public List<String> getPeerContexts();
	
	/**
	 * Returns a display name to use for the group of peer contexts
	 * @return
	 */
	public String getPeerDisplayName();
	
	/**
	 * Returns the name of the family that this context belongs to.  If this context does
	 * not belong to a family then null is returned.
	 * @return
	 */
	public String getFamilyId();
	
	/**
	 * Returns the ID that this context contribution supersedes.  If this contribution does not
	 * supersede anything then null is returned.
	 * @return
	 */
	public String getSupersedes();
	
	/**
	 * Returns the ID that this context contribution is superseded by.  If this contribution is
	 * not superseded by anything then null is returned.
	 * @return
	 */
	public String getSupersededBy();
	
	/**
	 * Returns the display name to use for the family to which this contribution belongs.
	 * Returns null if this contribution does not belong to a family.
	 * @return
	 */
	public String getFamilyDisplayName();
}
