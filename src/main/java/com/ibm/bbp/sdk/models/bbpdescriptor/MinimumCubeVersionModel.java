package com.ibm.bbp.sdk.models.bbpdescriptor;

import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Supports editing of the <MinimumCubeVersion> line
 * in the BBP.XML file. This is the minimum supported
 * release of the core of the BBP system on the platform.
 * 
 * Model insulates handler from knowing about the fact that
 * there are actually three elements here - version, release, and
 * fix level.
 */
public class MinimumCubeVersionModel extends AbstractModel 
	implements IModifiableForExport {

	private static final String copyright = "(C) Copyright Example Vendor 2009."; //$NON-NLS-1$
    
    /** Constant used for this model as a child node. */
    public static final String VERSION = "Version"; //$NON-NLS-1$
    
    /** Constant used for this model as a child node. */
    public static final String RELEASE = "Release"; //$NON-NLS-1$
    
    /** Constant used for this model as a child node. */
    public static final String LEVEL = "Level"; //$NON-NLS-1$
    
    
    // Map from context to minimum release
    private Map<String, String> versionMap = new HashMap<String,String>() { 
    	{
    		// Each context maps to a "major.minor.fix" string. modifyForExport splits it on dots,
    		// so every value needs at least three parts or indexing the split fails.
    		put("bbp_x86_context", "1.1.0");
    		put("bbp_i5_context", "1.1.0");   
    		put("bbp_x86_12_context", "1.2.0");
    		put("bbp_i5_12_context", "1.2.0"); 
    	}
    };
    
    /**
     * Default constructor.
     * We need two pieces. The first is the AbstractModel.
     * The AbstractModel provides a generic model that
     * assists with the synchronization between the
     * GUI and the underlying DOM data model, as well
     * as providing content change listening and validation
     * support.
     * 
     * The second piece is the ElementModel which handles
     * updating/reading the actual DOM data model itself. 
     */
    public MinimumCubeVersionModel() {
    	// Define a new element model    	
    	AbstractModel minimumReleaseModel = new ElementModel();
    	addChild(VERSION, minimumReleaseModel);
    	minimumReleaseModel = new ElementModel();
    	addChild(RELEASE, minimumReleaseModel);
    	minimumReleaseModel = new ElementModel();
    	addChild(LEVEL, minimumReleaseModel);
    }
    
    @Override
    protected void setupModel() {
    	if(isActive()){
    		getChild(VERSION).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), VERSION, true, true));
    		getChild(RELEASE).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), RELEASE, true, true));
    		getChild(LEVEL).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), LEVEL, true, true));
    	} else {
    		getChild(VERSION).setNodes(null, null);
    		getChild(RELEASE).setNodes(null, null);
    		getChild(LEVEL).setNodes(null, null);
        }
    }

	/**
	 * Modifies the model of changes that should only happen
	 * during an export.
	 * Warning - This may result in changes to underlying XML. 
	 * 	Therefore, restoreToOriginalState() must be called before
	 * 	this model is populated or serialized.
	 */
	public void modifyForExport() {
		// Get the version
		String version = versionMap.get(getContext());
		if (version != null) {
			// split takes a regex, so the dot is escaped. "1.2.0" gives Version "1", Release "2"
			// and Level "0".
			String[] tokens = version.split("\\.");
			String major = tokens[0];
			String minor = tokens[1];
			String fix = tokens[2];
			
			// The three values overwrite the text of the bound elements in place.
			DOMHelper.setElementText((Element)getChild(VERSION).getNode(), major);
			DOMHelper.setElementText((Element)getChild(RELEASE).getNode(), minor);
			DOMHelper.setElementText((Element)getChild(LEVEL).getNode(), fix);
		}
		else {
			// An unmapped context stops the export instead of writing a guessed version. A new
			// context needs an entry in versionMap.
			throw new RuntimeException("Update the version map to include the target " + getContext());
		}
	}
	
	/**
	 * Undoes changes that were made by a previous call of modifyForExport()
	 */
	public void restoreToOriginalState() {
		
	}
	
	/**
	 * Gets the context.
	 * @return the context
	 */
	private String getContext() {
		// The context comes from the parent, which must be a BBPModel.
		return ((BBPModel) getParentModel()).getContext();
	}
}
