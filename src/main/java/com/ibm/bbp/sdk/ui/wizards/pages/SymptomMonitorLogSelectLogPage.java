/*
 * Lets the user choose the log a symptom definition monitors: either a built-in log adapter or a
 * custom log. createComposite builds two radio buttons, each paired with a read-only combo. Every
 * real combo item carries its adapter object via setData, keyed by the item's display text. Each
 * time the page is entered, doPostEnterPanelActions refills the built-in list, keeping only
 * adapters that fit the model's components, the definition's platforms and the editor's contexts,
 * then preselects the definition's current event source. updateEnablement enables only the combo
 * whose radio is selected, and performFinish writes the chosen adapter back into the definition.
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.appregistries.WebAppConfigurationRegistry;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.components.ComponentModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CustomLogModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.adapters.BuiltInLogAdapter;
import com.ibm.bbp.sdk.models.symptomBuilder.adapters.BuiltInLogAdapter.BuiltInAdapter;
import com.ibm.bbp.sdk.models.symptomBuilder.adapters.CustomLogAdapter;
import com.ibm.bbp.sdk.models.symptomBuilder.adapters.EventSource;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite;
import com.ibm.eec.fef.ui.wizards.EasyWizardPage;
import com.ibm.jsdt.eclipse.webapp.configuration.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard Page for Selecting a log file to monitor 
 * 
 */
public class SymptomMonitorLogSelectLogPage extends EasyWizardPage {

	private static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$

	public static final String PAGE_ID = "SymptomMonitorLogSelectLogPage"; //$NON-NLS-1$

	private BBPModel bbpModel;
	/**
	 * Used only to read the editor contexts that decide legacy mode.
	 */
	private final BBPContextEditor contextEditor;
		
	private Button standardLogButton;
	private Button customLogButton; 
	/**
	 * Empty after creation; filled on each page entry by doPostEnterPanelActions.
	 */
	private BBPComboComposite standardLogsComposite;
	
	private BBPComboComposite customLogsComposite;
	/**
	 * Read for its platforms and existing event source, and updated by performFinish.
	 */
	private final Definition definition;
	/**
	 * The parent passed to createComposite, kept so updateEnablement can lay it out again.
	 */
	private Composite pageComposite;
	
	
	/**
	 * Constructor for page. 
	 * @param pageName
	 */
	public SymptomMonitorLogSelectLogPage(String pageName, BBPModel bbpModel,
			Definition def, BBPContextEditor editor) {
		super(pageName, "Problem_Determination_Specify_Log_to_Monitor_context"); //$NON-NLS-1$
		setBbpModel(bbpModel);
		contextEditor = editor;
		definition = def;
	}

    /**
	 * Create the composite for the wizard page
	 * 
	 * @param parent
	 */
	@Override
	public void doCreateControl(final Composite parent) {
		createComposite(parent);
		setTitle(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardSelectLogTitle"));//$NON-NLS-1$
		setDescription(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardSelectLogDescription")); //$NON-NLS-1$
	}

	
	/**
	 * Controls go straight into the parent, which gets a one-column grid, so radios and combos
	 * stack vertically.
	 */
	private void createComposite(final Composite parent) {
		
		// create the main composite
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(1)
				.equalWidth(false).create());
		parent.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.FILL, SWT.FILL).grab(true, true).create());
		pageComposite = parent;
		
		
		
		standardLogButton = new Button(parent, SWT.RADIO);
		// The built-in radio starts selected, so the updateEnablement call at the end of this
		// method enables only its combo.
		standardLogButton.setSelection(true);
		standardLogButton.setText(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardSelectLogStandardLog")); //$NON-NLS-1$
		
		standardLogsComposite = new BBPComboComposite(parent,SWT.READ_ONLY, true, false,true);
		standardLogsComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).indent(10,0).create());
		// Refreshes the wizard buttons so page completeness is checked again whenever the
		// selection text changes.
		standardLogsComposite.getCombo().addModifyListener(new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				updateButtons();
			}});
		
		
		
		
		customLogButton = new Button (parent, SWT.RADIO);
		customLogButton.setText(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardSelectLogCustomLog")); //$NON-NLS-1$
		
		customLogsComposite = new BBPComboComposite(parent,SWT.READ_ONLY, true, false,true);
		customLogsComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING).indent(10,0).create());
	    Combo combo = customLogsComposite.getCombo();
		// Index 0 is a placeholder that reuses the custom radio's label and has no data;
		// getNextPage routes it to the add-custom-log page, and performFinish ignores it.
		combo.add(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardSelectLogCustomLog")); //$NON-NLS-1$
		combo.select(0);
		
		Vector<CustomLogModel> customLogs = getBbpModel().getProblemMonitoringModel().getCustomLogsModel().getChildren();;
		if (customLogs != null) {
			for (CustomLogModel model : customLogs) {
			
				String fileName = model.getAdapterURI();
				// The adapter file is found under the model file's project; an adapter URI "a"
				// resolves to bbp/logAdapters/a in that project, then to a file on disk.
				CustomLogAdapter adapter = CustomLogAdapter.getCustomLogAdapter(null, model.getPath(), model.getFile().getProject().getFile("bbp/logAdapters" + BBPCoreUtilities.SLASH + fileName).getLocation().toFile()); //$NON-NLS-1$
				String name = model.toString();
				combo.add(name);
				// The display name is the data key, so two logs with the same name leave only the
				// later adapter stored.
				combo.setData(name, adapter);
				
			}
			// Preselects the first real custom log when one exists; otherwise the placeholder
			// stays selected.
			if (combo.getItemCount() > 1)
				combo.select(1);
		}
		
		customLogsComposite.getCombo().addModifyListener(new ModifyListener(){

			@Override
			public void modifyText(ModifyEvent e) {
				updateButtons();
				
			}});
		
		
		// Both radios only re-sync enablement; SWT keeps radio buttons in the same parent mutually
		// exclusive.
		standardLogButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do Nothing
				
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
	
				
			}});
		customLogButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			    // Do Nothing				
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEnablement();
			}
		});

		updateEnablement();
	}

	
	/**
	 * Post enter panel actions
	 * 
	 */
	public void doPostEnterPanelActions() {
		// Runs on every entry to the page. Only the built-in combo is cleared and rebuilt, so its
		// items are not duplicated; the custom combo keeps its original items.
		super.doPostEnterPanelActions();
		//Remove any previous data
		standardLogsComposite.getCombo().removeAll();
		
		//Determine which platforms the definition supports
		Definition.Platform[] defPlatforms = definition.getPlatforms();
		// LINUX sets supportsSles and OS400 sets supportsI; other platforms set neither flag.
		boolean supportsSles = false;
		boolean supportsI = false;
		for (Definition.Platform defP : defPlatforms) {
			if (defP == Definition.Platform.LINUX)
				supportsSles = true;
			else if (defP == Definition.Platform.OS400)
				supportsI = true;
		}
		
		// In legacy mode, adapters whose minimum version is "1.2" are left out below.
		boolean legacyMode = BBPCoreUtilities.supportsPre12Contexts(contextEditor.getAllEditorContexts());
		
		// Collects the types of components that pass the context checks; these types decide which
		// built-in adapters are offered.
		ArrayList<String> componentTypes = new ArrayList<String>();
		
		//Add Apache Error Log if a web server is configured
		boolean usesExternalWebServer = false;
		String wasType = getBbpModel().getComponentsModel().getComponentTypeMap().get("com.ibm.bbp.webapp.WebAppComponentFactory");
		BBPSolutionModel solModel = getBbpModel().getBbpSolutionModel();
		for (Object componentObject : getBbpModel().getComponentsModel().getChildren()) {
			ComponentModel model = (ComponentModel)componentObject;
			ISolutionComponent component = solModel.getComponentById(model.getId());
			// A component missing from the solution model gives a null context list, so both
			// context checks are skipped and its type is still counted.
			List<String> contextList = component != null ? component.getContexts() : null;
			
			//Check the context the component runs in
			if (contextList != null && supportsI && !BBPCoreUtilities.containsBbpI5Context(contextList))
				continue;
			if (contextList != null && supportsSles && !BBPCoreUtilities.containsBbpX86Context(contextList))
				continue;
			
			// For web app components, a true web-server "required" setting in any one of them
			// turns on usesExternalWebServer through the |=.
			if (model.getType().equals(wasType)) {
				if (component != null) {
					Configuration config = WebAppConfigurationRegistry.getInstance()
						.getComponentConfiguration(component.getProject());
				    if (config != null) 
				    	usesExternalWebServer |= Boolean.parseBoolean(config.getWebServerSettings().getRequired().getValue());
				}
			}
			componentTypes.add(model.getType());
		}
		// The Apache error log type is added only once, even if a component already supplied it.
		if (usesExternalWebServer && !componentTypes.contains(BuiltInAdapter.APACHE_ERROR.getComponentModelComponentType())) {
			componentTypes.add(BuiltInAdapter.APACHE_ERROR.getComponentModelComponentType());
		}
		BuiltInAdapter[] adapters = BuiltInAdapter.values();
		boolean addAdapter = true;
		Definition.Platform[] adapterPlatforms = null;
		String comp = null;
		String version = null;
		for (BuiltInAdapter adapter : adapters) {
			addAdapter = true;
			comp = adapter.getComponentModelComponentType();
			// Adapters of type "CUSTOM" are always considered; others only when a matching
			// component type was collected.
			if (comp.equalsIgnoreCase("CUSTOM") || componentTypes.contains(comp)) { //$NON-NLS-1$
				version = adapter.getMinimumVersion();
				//If this is a legacy solution, don't add adapters that require 1.2
				if (legacyMode && version.equals("1.2")) //$NON-NLS-1$
					continue;
				
				//Compute the intersection of platforms supported between the definition and
				//the current adapter
				adapterPlatforms = adapter.getPlatforms();
				// An adapter listing exactly two platforms is kept without checks. Otherwise a
				// LINUX entry needs a LINUX-only definition and an OS400 entry needs an OS400-only
				// one. For example, a definition with both platforms drops a LINUX-only adapter
				// because supportsI is true.
				if (adapterPlatforms.length != 2) { //Save some work
					for (Definition.Platform p : adapterPlatforms) {
						if (p == Definition.Platform.LINUX) {
							if (!supportsSles || supportsI)
								addAdapter = false;
						}
						else if (p == Definition.Platform.OS400){
							if (!supportsI || supportsSles)
								addAdapter = false;
						}
					}
				}
				if (addAdapter) {
					// The display string doubles as the data key that performFinish and the
					// preselection loop use to look up the adapter.
					String adapterName = adapter.toString();
					standardLogsComposite.getCombo().add(adapterName);
					standardLogsComposite.getCombo().setData(adapterName, adapter);
				}
					
			}
		}
		
		int comboItmes = standardLogsComposite.getCombo().getItemCount();
		// With no built-in adapters, a message item with no data is shown and the page switches to
		// the custom radio, disabling the built-in one.
		if (comboItmes == 0) {
			standardLogsComposite.getCombo().add(BBPUiPlugin.getResourceString("symptomMonitorLogsWizardNoStandardLogsText")); //$NON-NLS-1$
			standardLogButton.setSelection(false);
			standardLogButton.setEnabled(false);
			customLogButton.setSelection(true);
			updateEnablement();
		}
		else {
			// Re-enables the built-in radio if an earlier entry had disabled it.
			if (!standardLogButton.isEnabled()) {
				standardLogButton.setEnabled(true);
				updateEnablement();
			}
		}

		// Selecting index 0 in both cases keeps the built-in combo from ever having no selection.
		standardLogsComposite.getCombo().select(0);
		
		
		// Without an existing event source, the defaults above stand; enablement was already
		// synced where the radios changed.
		EventSource source = definition.getEventSource();
		if (source == null)
			return;
		
		String sourceComponentType = source.getComponentType();
		if (source instanceof BuiltInLogAdapter) {
		    Combo combo = standardLogsComposite.getCombo();
		    for (int i = 0; i < combo.getItemCount(); i++) {
		    	// The message item has no data, so a null here means the list holds no adapters
		    	// and the search stops.
		    	BuiltInAdapter adapter = (BuiltInAdapter)combo.getData(combo.getItem(i));
		    	if (adapter == null)
		    		break;
		    	// The first adapter whose component type equals the source's wins, and the
		    	// built-in radio is selected.
		    	if (adapter.getComponentType() != null && adapter.getComponentType().equals(sourceComponentType)) {
			    	combo.select(i);
			    	standardLogButton.setSelection(true);
			    	customLogButton.setSelection(false);
			    	break;
		    	}
		    }
		}
		else {
			Combo combo = customLogsComposite.getCombo();
			// Any source that is not a BuiltInLogAdapter is cast to CustomLogAdapter.
			String sourcePath = ((CustomLogAdapter)source).getLogfilePath();
			if (combo.getItemCount() > 1) {
				// Starts at 1 to skip the placeholder; a match needs both the component type and
				// the log file path to be equal.
				for (int i = 1; i < combo.getItemCount(); i++) {
		    		CustomLogAdapter adapter = (CustomLogAdapter)combo.getData(combo.getItem(i));
		    		String targetComponent = adapter.getComponentType();
		    		String targetPath = adapter.getLogfilePath();
		    		if (targetComponent != null && targetComponent.equals(sourceComponentType)) {
		    			if (targetPath != null && targetPath.equals(sourcePath)) {
		    				combo.select(i);
					    	standardLogButton.setSelection(false);
					    	customLogButton.setSelection(true);
					    	break;
		    			}
		    		}
				}
			}
		}
		// Brings the combos' enablement in line with any radio changes made during preselection.
		updateEnablement();

	}
	
	
	/**
	 * Enables the combo paired with the selected radio and disables the other, then lays out the
	 * page and refreshes the wizard buttons.
	 */
	private void updateEnablement() {
		if (standardLogButton.getSelection()) {
			BBPCoreUtilities.enableComposite(standardLogsComposite, true);
			BBPCoreUtilities.enableComposite(customLogsComposite, false);
		}
		else {
			BBPCoreUtilities.enableComposite(standardLogsComposite, false);
			BBPCoreUtilities.enableComposite(customLogsComposite, true);
		}
		pageComposite.layout();
		updateButtons();
	}
	
	
	/**
	 * Method for the next button.
	 */
	@Override
	public IWizardPage getNextPage() {
		// Only the custom radio with the placeholder selected leads to defining a new custom log;
		// every other choice goes to the rules page.
		if (customLogButton.getSelection() && customLogsComposite.getCombo().getSelectionIndex() == 0)
			return getWizard().getPage("SymptomMonitorLogAddCustomLogPage"); //$NON-NLS-1$
		return getWizard().getPage("SymptomMonitorLogRulesPage"); //$NON-NLS-1$
	}
	
	@Override
	public boolean doExitPanelActions() {
		return true;
	}

	/**
	 * Method used by the wizard to determine if the finish button should be
	 * enabled.
	 */
	@Override
	public boolean doIsPageComplete() {
		// Check for steps to be completed.
		if (standardLogButton.getSelection() && standardLogsComposite.getCombo().getSelectionIndex() == -1) {
			// The page is incomplete while the active radio's combo has no selection.
			return false;
		}
		if (customLogButton.getSelection() && customLogsComposite.getCombo().getSelectionIndex() == -1) {
			return false;
		}
		// Any message, even a non-error one, also keeps the page incomplete.
		if (getMessage() != null) {
			return false;
		}
		if (getErrorMessage() != null) {
			return false;
		}
		return true;
	}
	
	public BBPModel getBbpModel() {
		return bbpModel;
	}
	public void setBbpModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}
	
	/**
	 * A built-in choice is wrapped in a new BuiltInLogAdapter, while a custom choice stores its
	 * existing CustomLogAdapter. With the placeholder selected, the definition is left unchanged,
	 * yet the method still returns true.
	 */
	public boolean performFinish() {
		if (standardLogButton.getSelection()) {
			if (standardLogsComposite.getCombo().getSelectionIndex() == -1)
				return false;
			Combo combo = standardLogsComposite.getCombo();
			// Looks up the adapter through the selected item's text, the same key used by setData.
			BuiltInAdapter adapter = (BuiltInAdapter)combo.getData(combo.getItem(combo.getSelectionIndex()));
			BuiltInLogAdapter logAdapter = new BuiltInLogAdapter(adapter);
			definition.setEventSource(logAdapter);
		}
		else {
			// Index 0 is the placeholder, so only real custom logs set the event source.
			if (customLogsComposite.getCombo().getSelectionIndex() > 0) {
				Combo combo = customLogsComposite.getCombo();
				CustomLogAdapter adapter = (CustomLogAdapter)combo.getData(combo.getItem(combo.getSelectionIndex()));
				definition.setEventSource(adapter);
			}
		}
		return true;
	}
}
