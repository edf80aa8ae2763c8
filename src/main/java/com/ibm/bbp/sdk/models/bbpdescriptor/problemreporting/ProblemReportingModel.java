/*
 * Builds the problem reporting section from its DOM element: an optional masking expression child,
 * a listener child reacting to attachment changes, and one MustGatherFileModel per GatherFile
 * element, kept in the "list" child group. setupModel rebuilds that list every time nodes are
 * bound and registers a listener on the solution components model so component changes revalidate
 * the section. For export, modifyForExport detaches the nodes of gather files whose component does
 * not support the current operating context, and restoreToOriginalState reattaches the node of
 * every listed gather file, undoing that step.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.problemreporting;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.ServerApplicationModel;
import com.ibm.bbp.sdk.models.solution.SolutionComponentsModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.DummyModel;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents the application's BBP ProblemReporting section. This section contains
 * the files to collect for problem determination and an optional masking expression.
 * 
 * 
 */
public class ProblemReportingModel extends AbstractListModel implements IModifiableForExport {
    private static final String copyright = "(C) Copyright Sample Works 2008, 2009."; //$NON-NLS-1$

    /** The must gather file child tag. */
    public static final String GATHER_FILE  = "GatherFile"; //$NON-NLS-1$

    /** The masking expression child tag. */
    public static final String MASKING_EXPRESSION  = "MaskingExpression"; //$NON-NLS-1$
    
    /** The attachment listener section tracks when the model is attached or detached */
    private static final String ATTACHMENT_LISTENER = "AttachmentListener"; //$NON-NLS-1$
    
    /** The maximum length of a masking expression */
    private static final int MAX_MASK_LENGTH = 256;

    /** Revalidates this model when the solution components change. */
    private PropertyChangeListener componentModifiedListener = new PropertyChangeListener() {
    	// Registered in setupModel on the solution components model; any property change there
    	// revalidates this section.
    	public void propertyChange(PropertyChangeEvent evt) {
    		validate();
    	};
    };

    public ProblemReportingModel() {
        AbstractModel model = new ElementModel();
    	model.setValidator(new Validator() {
    		@Override
    		protected boolean checkCustomValidation(String value) {
    			boolean valid = true;
    			setSeverity(0);
    			setErrorMessage(null);
    			if(value!=null){
    				// Only lengths above MAX_MASK_LENGTH fail: a 256-character expression passes,
    				// a 257-character one gets severity 1, and a null value is accepted.
    				if(value.length() > MAX_MASK_LENGTH) {
    					setErrorMessage(BBPModelsPlugin.getResourceString("maskingExpressionTooLong", new Object[]{Integer.toString(MAX_MASK_LENGTH)})); //$NON-NLS-1$
    					valid = false;
    					setSeverity(1);
    				}
    			}
    			return valid;
    		}
    	});
    	model.setOptional(true);
    	
    	// The section validator never rejects; it only changes severity.
    	setValidator(new Validator(){

			@Override
			protected boolean checkCustomValidation(String value) {
				setSeverity(0);
				
				// An empty gather file list lowers severity to -1 instead of failing, while one or
				// more entries leave it at 0.
				if(getChildren("list").size() == 0){ //$NON-NLS-1$
					setSeverity(-1);
				}
				
				return true;
			}
    		
    	});
    	
    	// Revalidating on content changes re-runs the empty-list check above as the section's
    	// content changes.
    	addContentChangeListener(new IContentChangeListener(){

			public void handleContentChange(ContentChangeEvent contentChangeEvent) {
				validate();
			}
    		
    	});

        addChild(MASKING_EXPRESSION, model);
        
        
        // Add the viewport listener model
        model = new DummyModel(){
        	@Override
        	public void ancestorAttached(AbstractModel source){
        		handleViewChange(null);
        	}
        	
        	@Override
        	public void ancestorDetached(AbstractModel source){
        		handleViewChange(null);
        	}
        };
        addChild(ATTACHMENT_LISTENER, model);
    }

    @Override
    protected void setupModel() {
    	// Clearing first means repeated setupModel calls never stack duplicate gather file models,
    	// and an inactive model ends with an empty list.
    	removeChildren("list"); //$NON-NLS-1$
        if (isActive()) {
        	getChild(MASKING_EXPRESSION).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), MASKING_EXPRESSION, true, true));
        	// Removing before adding keeps a single registration of the listener even when
        	// setupModel runs several times.
        	getBbpModel().getBbpSolutionModel().getSolutionComponentsModel().getPropertyChangeSupport().removePropertyChangeListener(componentModifiedListener);
        	getBbpModel().getBbpSolutionModel().getSolutionComponentsModel().getPropertyChangeSupport().addPropertyChangeListener(componentModifiedListener);

            NodeList nodeList = getNode().getChildNodes();

            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                // Only direct child elements named GatherFile become list entries, in document
                // order; MaskingExpression and other children are skipped here.
                if (node.getNodeName().equals(GATHER_FILE)) {
                    MustGatherFileModel model = new MustGatherFileModel(this.getSolutionComponentsModel());
                    addChild("list", model); //$NON-NLS-1$
                    model.setNodes(getNode(), node);
                }
            }
        } else {
            // The gather file models were already removed above, so only the masking expression is
            // unbound.
            getChild(MASKING_EXPRESSION).setNodes(null, null);
        }
    }
    
    public MustGatherFileModel getMustGatherFileModelAtIndex(
    		int index) {
    	// The index counts "list" children in document order; an index outside 0 to size minus 1
    	// makes Vector.get throw ArrayIndexOutOfBoundsException.
    	return (MustGatherFileModel) getChildren("list").get(index);
    }
    
    public AbstractModel getMaskingExpressionModel() {
        return getChild(MASKING_EXPRESSION);
    }
    
    public BBPModel getBbpModel() {
    	// This and getSolutionComponentsModel cast the parent to ServerApplicationModel, so any
    	// other parent type throws ClassCastException.
    	return ((ServerApplicationModel)getParentModel()).getBbpModel();
    }
    
    public SolutionComponentsModel getSolutionComponentsModel() {
    	return ((ServerApplicationModel)getParentModel()).getSolutionComponentsModel();
    }

    /**
     * @return the model who's node is used for handleViewChange()
     */
    public AbstractModel getAttachmentListenerModel() {
    	return getChild(ATTACHMENT_LISTENER);
    }
    
    /**
     * The children of this model are notified when its node is attached or
     * detached.
     * 
     * @see com.ibm.eec.fef.core.models.AbstractModel#shouldNotifyChildrenOfNodeAttachment()
     */
	public boolean shouldNotifyChildrenOfNodeAttachment() {
		return true;
	}
	
	public void modifyForExport() {
		Vector<MustGatherFileModel> children = getChildren("list"); //$NON-NLS-1$
		for (MustGatherFileModel model: children) {
			ISolutionComponent component = getBbpModel().getBbpSolutionModel().getComponentById(model.getComponentId());
			if(!component.supportsCurrentOperatingContext()){
				// Only the DOM node is detached; the model stays in the list, which is how
				// restoreToOriginalState finds it again.
				DOMHelper.detachNode(model.getParent(), model.getNode());
			}
		}
	}

	public void restoreToOriginalState() {
		Vector<MustGatherFileModel> children = getChildren("list"); //$NON-NLS-1$
		for (MustGatherFileModel model: children) {
			// Every listed node is reattached, including those modifyForExport left in place.
			DOMHelper.attachNode(model.getParent(), model.getNode());
		}
	}
}
