/*
 * Adds a user-described custom log to the model and makes it the event source of a symptom
 * definition. The fields come from getters inherited from AddCustomLogWizardPage. performFinish
 * first creates a CustomLog DOM element under the problem-monitoring custom logs node, then builds
 * a CustomLogModel, adds it as a "list" child and binds it to that node. It then builds a
 * CustomLogAdapter from the adapter file in the model's project and sets it on the definition.
 * Navigation continues to the page registered as "SymptomMonitorLogRulesPage".
 */
package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CustomLogModel;
import com.ibm.bbp.sdk.models.symptomBuilder.Definition;
import com.ibm.bbp.sdk.models.symptomBuilder.adapters.CustomLogAdapter;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.eec.fef.core.dom.DOMHelper;

import org.eclipse.jface.wizard.IWizardPage;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SymptomMonitorLogAddCustomLogPage extends AddCustomLogWizardPage
{
	public static final String PAGE_ID = "SymptomMonitorLogAddCustomLogPage"; //$NON-NLS-1$

	private final BBPContextEditor contextEditor;
	private final Definition definition;

	/**
	 * Constructor.
	 * 
	 * @param pageName - name of the page
	 * @param bbpModel - application model
	 */
	public SymptomMonitorLogAddCustomLogPage(String pageName, BBPModel bbpModel, Definition definition, 
			BBPContextEditor contextEditor) {
		// The solution model's component list and the solution model are both taken from bbpModel,
		// so bbpModel needs a non-null solution model.
		super(pageName, bbpModel.getBbpSolutionModel().getComponentList(), bbpModel.getBbpSolutionModel(), bbpModel);
		this.setBbpModel(bbpModel);
		this.contextEditor = contextEditor;
		this.definition = definition;
	}

	@Override
	public IWizardPage getNextPage() {
		// Looked up by name on each call. JFace's getPage returns null when no page has that name.
		return getWizard().getPage("SymptomMonitorLogRulesPage"); //$NON-NLS-1$
	}

	@Override
	public boolean performFinish() {
		// The element is created before the model so that setNodes can bind the model to both the
		// parent node and the new element.
		Node node = DOMHelper.createElement((Element) getBbpModel().getProblemMonitoringModel()
				.getCustomLogsModel().getNode(), "CustomLog", true); //$NON-NLS-1$

		CustomLogModel newModel = new CustomLogModel(
				getBbpSolutionModel().getSolutionComponentsModel()); 
		getBbpModel().getProblemMonitoringModel().getCustomLogsModel().addChild(
				"list", newModel); //$NON-NLS-1$
		newModel.setNodes(getBbpModel().getProblemMonitoringModel()
				.getCustomLogsModel().getNode(), node);

		newModel.setComponentId(getComponentId());
		newModel.setType(getType());
		newModel.setAdapterURI(getAdapterURI());
		newModel.setFrequency(getFrequency());
		newModel.setPath(getPath());
					
		// Runs after all fields are set, so whatever handleAdd does sees the complete entry.
		getBbpModel().getProblemMonitoringModel()
				.getCustomLogsModel().handleAdd();
				
			
		String fileName = getAdapterURI();

		// The adapter file is found under "bbp/logAdapters", joined by BBPCoreUtilities.SLASH to
		// the adapter URI. It is resolved in the project that owns the new model's file and turned
		// into a file-system File.
		CustomLogAdapter adapter = CustomLogAdapter
				.getCustomLogAdapter(
						null,
						getPath(),
						newModel.getFile().getProject()
								.getFile(
										"bbp/logAdapters" //$NON-NLS-1$
												+ BBPCoreUtilities.SLASH
												+ fileName)
								.getLocation().toFile());
		// The definition changes only after the custom log is in the model, and performFinish then
		// reports success.
		definition.setEventSource(adapter);

		return true;
	}

}
