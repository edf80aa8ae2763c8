package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.ISolutionComponent.Capability;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemreporting.MustGatherFileModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemreporting.ProblemReportingModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.utils.ValidatorFactory;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.ui.decorated.DecoratedAbstractField;
import com.ibm.eec.fef.ui.decorated.DecoratedComboField;
import com.ibm.eec.fef.ui.decorated.DecoratedTextField;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Add Must Gather File wizard page.
 * 
 */
public class AddMustGatherFileWizardPage extends EasyWizardPage {
	
	private DecoratedComboField componentCombo;
	private Button absoluteButton;
	private Button relativeButton;
	private DecoratedTextField uriText;
	
    private Validator absolutePathValidator = ValidatorFactory.getNewAbsolutePathValidator();
    private Validator relativePathValidator = ValidatorFactory.getNewRelativePathValidator();

	private String componentId;
	private String type;
	private String uri;
	
	private ProblemReportingModel problemReportingModel;
	private MustGatherFileModel mustGatherModel;
	private BBPSolutionModel bbpSolutionModel;
	private List<ISolutionComponent> originalComponentList;
	private List<ISolutionComponent> componentList;
	
	/**
	 * Instantiate an instance of this class.
	 * 
	 * @param pageName
     *          The unique name for this page
	 * @param componentList
     *          The list of components that must gather files can be selected from
	 * @param reportingModel
     *          The problem reporting model that will be updated
	 * @param bbpSolutionModel 
     *          The solution model
	 */
	public AddMustGatherFileWizardPage(String pageName, List componentList, ProblemReportingModel reportingModel, BBPSolutionModel bbpSolutionModel) {
		super(pageName, "Problem_Determination_Must_Gather_Files_context");
		setTitle(BBPUiPlugin.getResourceString("mustGatherPage.title"));
		
		setProblemReportingModel(reportingModel);
		setOriginalComponentList(componentList);
		setBbpSolutionModel(bbpSolutionModel);
	}

	/**
	 * Instantiate an instance of this class.
	 * 
	 * @param pageName
	 *          The unique name for this page
	 * @param componentList
	 *          The list of components that must gather files can be selected from
	 * @param reportingModel
	 *          The problem reporting model that will be updated
         * @param bbpSolutionModel
         *          The solution model
	 * @param mustGatherModel
	 *          The must gather file model that needs to be edited
	 */
	public AddMustGatherFileWizardPage(String pageName, List componentList, ProblemReportingModel reportingModel, BBPSolutionModel bbpSolutionModel, MustGatherFileModel mustGatherModel) {
		this(pageName, componentList, reportingModel, bbpSolutionModel);
		setMustGatherModel(mustGatherModel);
		// Editing needs a non-null model. The type and component id are copied from it so the
		// radio buttons and combo start from the existing entry.
		setType(mustGatherModel.getType());
		setComponentId(mustGatherModel.getComponentId());
	}
	
    /**
     * Do the creation of the control.
     * 
	 * @param parent
     *          The parent composite
     */
	public void doCreateControl(Composite parent) {
		parent.setLayout(GridLayoutFactory.fillDefaults().create());
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		// The URI part must be built before the type part, because createTypePart sets a validator
		// on uriText and validates it. The component part must also come first, because
		// createTypePart may call initializeComponentCombo, which uses componentCombo.
		createComponentPart(composite);
		createURIPart(composite);
		createTypePart(composite);
	}

	/**
     * Create the component part
     * 
	 * @param composite
     *          The composite to create the children in
	 */
	private void createComponentPart(Composite composite) {
		
		Label label = new Label(composite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("mustGatherPage.component"));
		
		componentCombo = new DecoratedComboField(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		componentCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		componentCombo.setRequired(true);
		final Combo combo = componentCombo.getCombo();
		initializeComponentCombo();
		combo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Combo items are added in the same order as getComponentList, so the selection
				// index maps directly to a component. An index of -1 (no selection) leaves the
				// stored id unchanged.
				int index = combo.getSelectionIndex();
				if (index != -1) {
					setComponentId(getComponentList().get(index).getId());
					getContainer().updateButtons();
				}
			}
		});
		BBPCoreUtilities.setAccessibleName(combo, label.getText());
	}

	/**
	 * Initialize the Component Combo
	 */
	private void initializeComponentCombo() {
		Combo combo = componentCombo.getCombo();
		combo.removeAll();
		// With an empty filtered list the combo is disabled and left without items.
		componentCombo.setEnabled(getComponentList().size() > 0);
		for (ISolutionComponent component : getComponentList()) {
			combo.add(component.getTitle());
		}
		// For a new entry, a previously chosen id is kept only if it is still in the current
		// filtered list. Otherwise the selection is cleared, but the stale id is not reset.
		if (getMustGatherModel() == null) {
			if (getComponentList().size() > 0) {
				int index = getIndexForComponentId(getComponentId());
				if (index != -1) {
					combo.select(index);
					setComponentId(getComponentList().get(index).getId());
				}
				else {
					combo.clearSelection();
				}
			}
		}
		else {
			int index = getIndexForComponentId(getComponentId());
			// An index other than -1 already implies a non-empty list. The edited component stays
			// selected only if it has an installation location or the type is "fixed". Otherwise
			// the id is reset to "" so the page reads as having no component.
			if (index != -1 && getComponentList().size() > 0) {
				ISolutionComponent component = getComponentList().get(index);
				if (component.hasCapability(Capability.INSTALLATION_LOCATION) || getType().equals("fixed")) {
					combo.select(index);
					setComponentId(getComponentList().get(index).getId());
				}
				else {
					combo.clearSelection();
					setComponentId("");
				}
			}
		}
	}
	
	/**
	 * Get the index for the specified component id
	 * 
	 * @param id
	 *        The component id
	 * @return The index, or -1
	 */
	private int getIndexForComponentId(String id) {
		// A null id never matches and gives -1. If ids repeat, the last match wins.
		int index = -1;
		int ctr = 0;
		for (ISolutionComponent component : getComponentList()) {
			if (component.getId().equals(id)) {
				index = ctr;
			}
			ctr++;
		}
		return index;
	}

	/**
     * Create the type part
     * 
     * @param composite
     *          The composite to create the children in
     */
	private void createTypePart(Composite composite) {
		// Empty labels fill the first column of the two-column grid so the radio buttons line up
		// under the fields.
		new Label(composite, SWT.NONE);
		Composite buttonsComposite = new Composite(composite, SWT.NONE);
		buttonsComposite.setLayout(GridLayoutFactory.fillDefaults().create());
		buttonsComposite.setLayoutData(GridDataFactory.fillDefaults().span(1, 2).create());
		
		relativeButton = new Button(buttonsComposite, SWT.RADIO);
		relativeButton.setText(BBPUiPlugin.getResourceString("mustGatherPage.relativePath"));
		relativeButton.setLayoutData(GridDataFactory.swtDefaults().indent(DecoratedAbstractField.decorationWidth, 0).create());
		relativeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The type must be set before the list is rebuilt, because initializeComponentList
				// filters by getType. Relative paths keep only components with
				// INSTALLATION_LOCATION.
				setType("relative");
				//Make sure that only installable components are added to the list
				initializeComponentList(getOriginalComponentList());
				initializeComponentCombo();
				 // Verifies relative path.
                uriText.setValidator(relativePathValidator);
                uriText.validate();

                getContainer().updateButtons();
			}
		});
		new Label(composite, SWT.NONE);
		absoluteButton = new Button(buttonsComposite, SWT.RADIO);
		absoluteButton.setText(BBPUiPlugin.getResourceString("mustGatherPage.absolutePath"));
		absoluteButton.setLayoutData(GridDataFactory.swtDefaults().indent(DecoratedAbstractField.decorationWidth, 0).create());
		absoluteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Fixed paths offer every component. The combo is rebuilt after the list so the
				// indexes stay aligned.
				setType("fixed");
				//Make sure that all components are added to the list
				initializeComponentList(getOriginalComponentList());
				initializeComponentCombo();
				 // Verifies absolute path.
                uriText.setValidator(absolutePathValidator);
                uriText.validate();

                getContainer().updateButtons();
			}
		});		
	
		// When editing, any type other than "relative" or "fixed" falls back to "relative" and
		// uses the relative path validator.
		if (getMustGatherModel() != null) {
			if (getType().equals("relative")) {
				relativeButton.setSelection(true);
				 // Verifies relative path.
                uriText.setValidator(relativePathValidator);
                uriText.validate();

			}
			else if (getType().equals("fixed")) {
				absoluteButton.setSelection(true);

                // Verifies absolute path.
                uriText.setValidator(absolutePathValidator);
                uriText.validate();
			}			
			else {
				setType("relative");
				relativeButton.setSelection(true);
				 // Verifies relative path.
                uriText.setValidator(relativePathValidator);
                uriText.validate();

			}
		}
		else {
			// The list here was lazily filtered with the default "relative" type. If no component
			// has an installation location, the page starts in "fixed" mode so all components can
			// be chosen.
			if (getComponentList().size() == 0) {
				absoluteButton.setSelection(true);
				setType("fixed");
				initializeComponentList(getOriginalComponentList());
				initializeComponentCombo();
			}
			else {
				relativeButton.setSelection(true);
			}
		}
	}
	
	
	/**
     * Create the uri part
     * 
     * @param composite
     *          The composite to create the children in
     */
	private void createURIPart(Composite composite) {
		Label label = new Label(composite, SWT.NONE);
		label.setText(BBPUiPlugin.getResourceString("mustGatherPage.path"));
		
		uriText = new DecoratedTextField(composite, SWT.BORDER);
		uriText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).create());
		uriText.setRequired(true);
		final Text text = uriText.getTextField();
		// When editing, the field and the stored URI are both filled from the model before the
		// listener is attached.
		if (getMustGatherModel() != null) {
			String uri = getMustGatherModel().getURI();
			text.setText(uri);
			setURI(uri);
		}
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The field is validated before the URI is stored. updateButtons then re-runs
				// doIsPageComplete with the new value.
				uriText.validate();
				setURI(text.getText());
				getContainer().updateButtons();
			}
		});
		BBPCoreUtilities.setAccessibleName(uriText.getControl(), label.getText());
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#doIsPageComplete()
	 */
	public boolean doIsPageComplete() {
		
        // getType never returns null or blank; unset means "relative", so the relative validator
        // is the default.
        Validator pathValidator = relativePathValidator;
        if (getType() != null && getType().equals("fixed")) {
            pathValidator = absolutePathValidator;
        }

        boolean complete = true;
		
		setMessage(null);
		setErrorMessage(null);
		// With no components at all, the page is incomplete with an error message, and the combo
		// check that follows is skipped.
		if (getOriginalComponentList().size() == 0) {
			// No solution components 
			complete = false;
			setErrorMessage(BBPUiPlugin.getResourceString("noServerComponents"));
		}
		else if ((getComponentList().size() == 0) && (getType() != null) && !getType().equals("fixed")) {
			// Solution components exist, but none have installation locations
			complete = false;
			setErrorMessage(BBPUiPlugin.getResourceString("noServerComponentsWithInstallLocations"));
		}
		else if (componentCombo.getText().equals("")) {
			complete = false;
			setMessage(BBPUiPlugin.getResourceString("mustGatherPage.noComponentSelected"));
		}
		
		// Each later check runs only while complete is still true, so only the first failing check
		// sets a message.
		if (complete) {
			if (getType() == null || getType().trim().equals("")) {
				complete = false;
				setMessage(BBPUiPlugin.getResourceString("mustGatherPage.noTypeSelected"));
			}
		}		
		
		if (complete) {
			if (getURI() == null || getURI().trim().equals("")) {
				complete = false;
				setMessage(BBPUiPlugin.getResourceString("mustGatherPage.noPath"));
			} else if(!pathValidator.validate(getURI())) {
                complete = false;
                setErrorMessage(pathValidator.getErrorMessage());
            }
		}
		
		return complete;
	}

	/* (non-Javadoc)
	 * @see com.ibm.eec.fef.ui.wizards.EasyWizardPage#performFinish()
	 */
	public boolean performFinish() {
		// No model is updated here. The chosen values remain readable through getComponentId,
		// getType and getURI.
		return true;
	}
	
	/**
     * @return the problemReportingModel
     */
	private ProblemReportingModel getProblemReportingModel() {
		return problemReportingModel;
	}

	/**
     * @param reportingModel the problemReportingModel to set
     */
	private void setProblemReportingModel(ProblemReportingModel reportingModel) {
		problemReportingModel = reportingModel;
	}

	/**
     * @return the mustGatherModel
     */
	private MustGatherFileModel getMustGatherModel() {
		return mustGatherModel;
	}

	/**
     * @param mustGatherModel the mustGatherModel to set
     */
	private void setMustGatherModel(MustGatherFileModel mustGatherModel) {
		this.mustGatherModel = mustGatherModel;
	}
	
	/**
     * Setting the component list with installable components
     * <p>
     *
     * @param componentList
     */
	private void setComponentList(List<ISolutionComponent> componentList) {
		// Keeps only components with INSTALLATION_LOCATION, whatever the current type.
		this.componentList = new ArrayList<ISolutionComponent>();
        for (ISolutionComponent component : componentList) {
            if (component.hasCapability(Capability.INSTALLATION_LOCATION)) {
                this.componentList.add(component);
            }
        }
	}
	
    /**
     * @return the componentList
     */
    private List<ISolutionComponent> getComponentList() {
    	// Built lazily from the original list using the current type, which defaults to
    	// "relative".
    	if (componentList == null) {
    		initializeComponentList(getOriginalComponentList());
    	}
    	return componentList;
    }

	/**
	 * Reset the filtered list with the components of the appropriate type.
	 * 
	 * @param componentList
	 */
	private void initializeComponentList(List<ISolutionComponent> componentList){
		this.componentList = new ArrayList<ISolutionComponent>();		
		for(ISolutionComponent component:componentList){
			// "relative" keeps only components with an installation location, and "fixed" keeps
			// all of them. Any other type value yields an empty list.
			if(getType().equals("relative")){
				if (component.hasCapability(Capability.INSTALLATION_LOCATION)) {
					this.componentList.add(component);
				}
			}
			else if(getType().equals("fixed")){
				this.componentList.add(component);
			}
		}
	}

	/**
     * @return the original componentList
     */
	private List<ISolutionComponent> getOriginalComponentList() {
		return originalComponentList;
	}

	/**
     * @param originalComponentList the list of all components
     */
	private void setOriginalComponentList(List<ISolutionComponent> originalComponentList) {
		this.originalComponentList = originalComponentList;
	}
	
    /**
     * @return the componentId
     */
    public String getComponentId() {
        return componentId;
    }

    /**
     * @param componentId the componentId to set
     */
    private void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    /**
     * @return the type
     */
    public String getType() {
    	// A null or blank type is stored as "relative", so this getter never returns null or
    	// blank.
    	if (type == null || type.trim().equals("")) {
    		type = "relative";
    	}
        return type;
    }

    /**
     * @param type the type to set
     */
    private void setType(String type) {
        this.type = type;
    }
    
    /**
     * @return the URI
     */
    public String getURI() {
        return uri;
    }

    /**
     * @param uri the URI to set
     */
    private void setURI(String uri) {
    	this.uri = uri;
    }

	/**
	 * @return the bbpSolutionModel
	 */
	public BBPSolutionModel getBbpSolutionModel() {
		return bbpSolutionModel;
	}

	/**
	 * @param bbpSolutionModel the bbpSolutionModel to set
	 */
	public void setBbpSolutionModel(BBPSolutionModel bbpSolutionModel) {
		this.bbpSolutionModel = bbpSolutionModel;
	}

}
