package com.ibm.bbp.sdk.ui.pages;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.ISolutionComponentFactory;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.customcomposites.SolutionComponentComposite;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A page whose description, link text, component type and component creation all come from the
 * solution component factory passed in. The core plugin's factory registry maps that factory to a
 * component type, and the type plus the page context picks components from the solution model.
 * buildComponentWidgets adds one composite for each picked component that also lists the editor's
 * current context. createNewComponent hands project, bus, context and component-list data to the
 * factory, and returns null when creation throws CoreException.
 */
public class ComponentPage extends AbstractComponentPage {

	private static final String copyright = "(C) Copyright Sample Vendor 2009."; //$NON-NLS-1$

	private ISolutionComponentFactory factory;

	public ComponentPage(BBPContextEditor editor,
			ISolutionComponentFactory factory, BBPSolutionModel solutionModel,
			ComponentIntegrationBus bus, String helpId) {
		super(editor, solutionModel, bus, helpId);
		setFactory(factory);
	}

	@Override
	public String getDescription() {
		return getFactory().getDescription();
	}

	@Override
	public String getNewComponentLinkText() {
		return getFactory().getNewComponentLinkText();
	}

	@Override
	public List<ISolutionComponent> getRelevantComponents() {
		// The query filters on two things: the type registered for this factory and the page's own
		// context.
		return getBbpSolutionModel().getComponentsOfType(
				BBPCorePlugin.getSolutionComponentFactoryRegistry()
						.getTypeForComponentFactory(factory), getContext());

	}

	@Override
	public ISolutionComponent createNewComponent() {
		ISolutionComponent component = null;
		try {
			// On CoreException the error is logged and null is returned, so callers must handle a
			// null component.
			component = getFactory().createNew(
					BBPCorePlugin.getSolutionComponentFactoryRegistry()
							.getTypeForComponentFactory(factory),
					getBbpModel().getProject().getName(), getBus(),
					getBbpModel().getBbpAppContext(),
					getBbpSolutionModel().getFile().getProject(),
					getBbpSolutionModel().getComponentList(),
					getEditor().getAllEditorContexts(),
					getEditor().getContext(), null);
		} catch (CoreException e) {
			BBPUiPlugin.getDefault().logException(e);
		}

		return component;
	}

	@Override
	public void buildComponentWidgets(Composite parent) {

		List<ISolutionComponent> components = getRelevantComponents();
		for (ISolutionComponent component : components) {
			// This is a second filter: even after the type and context query, a component is shown
			// only if its contexts include the editor's current context.
			if (component.getContexts().contains(getEditor().getContext())) {
				SolutionComponentComposite componentComposite = new SolutionComponentComposite(
						this, parent, component, getBbpModel(),
						getBbpSolutionModel(), getBus(), getBbpModel()
								.getBbpAppContext(), getEditor()
								.getAllEditorContexts(), getContext());
				// The composite grabs width but not height and aligns to the top, so each one
				// stretches across and stacks below the one before.
				componentComposite
						.setLayoutData(GridDataFactory.fillDefaults()
								.grab(true, false).align(SWT.FILL, SWT.BEGINNING)
								.create());
			}
		}
	}

	private ISolutionComponentFactory getFactory() {
		return factory;
	}

	private void setFactory(ISolutionComponentFactory factory) {
		this.factory = factory;
	}

}
