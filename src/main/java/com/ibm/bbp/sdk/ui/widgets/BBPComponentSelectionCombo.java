/*
 * Fills a combo with the titles of solution components that have the installation-location
 * capability and list this widget's context among their contexts, and converts between the
 * component id kept in the component model and the description shown to the user. Listeners on the
 * solution components model rebuild the items through initialize whenever the component list
 * changes or a "componentModified" property event fires, then re-show the stored value. A dispose
 * listener removes both listeners. Each rebuild keeps the combo text and the editor's dirty flag
 * as they were before it.
 */
package com.ibm.bbp.sdk.ui.widgets;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.editor.BBPEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.ListChangeEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Combo box that provides a list of component that support installation
 * locations
 * 
 */
public class BBPComponentSelectionCombo extends BBPComboComposite {
	
	private static final String copyright =
		"(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$
	
	private BBPSolutionModel bbpSolutionModel;
	
	private AbstractModel componentModel;
	
	private BBPEditor editor;
	
	private String context;
	
	/**
	 * Created in the constructor and kept in a field so the dispose listener can remove this same
	 * instance.
	 */
	private IListChangeListener componentListListener;
	
	private PropertyChangeListener componentModifiedListener;
	
	/**
	 * @param parent
	 * @param style
	 * @param grabExcessHorizontalSpace
	 * @param grabExcessVerticalSpace
	 * @param required
	 * @param bbpSolutionModel
	 * @param componentModel
	 * @param editor
	 * @param context
	 */
	public BBPComponentSelectionCombo(Composite parent, int style, boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace, boolean required, BBPSolutionModel bbpSolutionModel, AbstractModel componentModel, BBPEditor editor, String context) {
		
		super(parent, style, grabExcessHorizontalSpace, grabExcessVerticalSpace, required);
		
		setBbpSolutionModel(bbpSolutionModel);
		setComponentModel(componentModel);
		setEditor(editor);  
		setContext(context);
		
		// The dispose listener reads the listener fields only when it fires, so it can be
		// registered before those fields are assigned.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				getBbpSolutionModel().getSolutionComponentsModel().removeListChangeListener(componentListListener);
				getBbpSolutionModel().getSolutionComponentsModel().getPropertyChangeSupport().removePropertyChangeListener("componentModified", componentModifiedListener); //$NON-NLS-1$
			}
		});
		
		componentListListener = new IListChangeListener() {
			public void handleListChange(ListChangeEvent event) {
				// Rebuilding the items clears the list, so the text is set again afterwards from
				// the model's stored id, mapped to its description.
				initialize();
				getCombo().setText(doGetValueToDisplay(getComponentModel().getValue().toString()));
			}
		};
		getBbpSolutionModel().getSolutionComponentsModel().addListChangeListener(componentListListener);
		
		componentModifiedListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				initialize();
				getCombo().setText(doGetValueToDisplay(getComponentModel().getValue().toString()));
			}
		};
		getBbpSolutionModel().getSolutionComponentsModel().getPropertyChangeSupport().addPropertyChangeListener("componentModified", componentModifiedListener); //$NON-NLS-1$
		
		// Fills the combo once at construction. Later rebuilds come only from the two model
		// listeners.
		initialize();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite#doGetValueToDisplay(java.lang.String)
	 */
	public String doGetValueToDisplay(String value) {
		// If the id is not found, the value is shown unchanged.
		String displayValue = value;
		
		List<String> idList = getBbpSolutionModel().getSolutionComponentsModel().getComponentIdList();
		// Relies on the id list and the description list being index-aligned. For example, with
		// ids [a, b] and descriptions [A, B], value "b" matches at index 1 and "B" is returned,
		// while "c" matches nothing and stays "c".
		for (int i = 0; i < idList.size(); i++) {
			if (idList.get(i).equals(value)) {
				displayValue = getBbpSolutionModel().getSolutionComponentsModel().getComponentDescriptionList().get(i);
				break;
			}
		}
		
		return displayValue;
	}	
	
	/* (non-Javadoc)
	 * @see com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite#doGetValueToStore(int, java.lang.String)
	 */
	public String doGetValueToStore(int selectedIndex, String currentText) {
		// This is the reverse of doGetValueToDisplay: text that matches no description is stored
		// as typed.
		String storedValue = currentText;
		
		List<String> descriptionList = getBbpSolutionModel().getSolutionComponentsModel().getComponentDescriptionList();
		// With descriptions [A, B] and ids [a, b], the text "B" matches at index 1 and "b" is
		// stored. The selected index is not used, so only the text decides the result.
		for (int i = 0; i < descriptionList.size(); i++) {
			if (descriptionList.get(i).equals(currentText)) {
				storedValue = getBbpSolutionModel().getSolutionComponentsModel().getComponentIdList().get(i);
				break;
			}
		}
		
		return storedValue;
	}	
	
	/**
	 * Initialize
	 */
	public void initialize() {
		
		Combo combo = getCombo();
		
		// A model event can arrive after the combo has been disposed. In that case nothing is
		// rebuilt.
		if (!combo.isDisposed()) {
			
			//Save state
			boolean dirty = getEditor().isDirty();
			String oldText = combo.getText();
			
			//Add all components
			combo.setEnabled(false);
			combo.removeAll();
			List<ISolutionComponent> components = getBbpSolutionModel().getComponentList();
			for (ISolutionComponent component : components) {
				// A component is listed only if it has both the installation-location capability
				// and this widget's context.
				if (component.hasCapability(ISolutionComponent.Capability.INSTALLATION_LOCATION) && component.getContexts().contains(getContext())) {	
					combo.setEnabled(true);
					combo.add(component.getTitle());		
				}
			}
			
			//Restore state
			combo.setText(oldText);
			getEditor().setDirty(dirty);
			
		}
		
	}

	/**
	 * @return the bbpSolutionModel
	 */
	private BBPSolutionModel getBbpSolutionModel() {
		return bbpSolutionModel;
	}

	/**
	 * @param bbpSolutionModel the bbpSolutionModel to set
	 */
	private void setBbpSolutionModel(BBPSolutionModel bbpSolutionModel) {
		this.bbpSolutionModel = bbpSolutionModel;
	}

	/**
	 * @return the context
	 */
	public String getContext() {
		return context;
	}

	/**
	 * @param context the context to set
	 */
	public void setContext(String context) {
		this.context = context;
	}

	/**
	 * @return the componentModel
	 */
	public AbstractModel getComponentModel() {
		return componentModel;
	}

	/**
	 * @param componentModel the componentModel to set
	 */
	public void setComponentModel(AbstractModel componentModel) {
		this.componentModel = componentModel;
	}

	/**
	 * @return the editor
	 */
	public BBPEditor getEditor() {
		return editor;
	}

	/**
	 * @param editor the editor to set
	 */
	public void setEditor(BBPEditor editor) {
		this.editor = editor;
	}
	
	
	
	
}
