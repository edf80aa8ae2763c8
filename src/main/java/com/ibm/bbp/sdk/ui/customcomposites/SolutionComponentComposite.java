/*
 * Builds the editor card for one solution component: a titled two-column group whose left column
 * shows the component's title and a status line, and whose right column holds action links. The
 * constructor stores the models, bus and contexts first, because the widget-building methods read
 * them through the getters. A status listener registered on the component calls updateStatus on
 * the UI thread whenever the status changes, and a dispose listener unregisters it. The action
 * links come from the component type's factory, plus a remove or revert link chosen from the fix
 * pack configuration. Edit, remove and revert all push changes back into the solution model.
 */
package com.ibm.bbp.sdk.ui.customcomposites;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.ComponentEditAction;
import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.core.ISolutionComponentFactory;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.utils.ModelUtils;
import com.ibm.bbp.sdk.ui.BBPImageManager;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPImageHyperlink;
import com.ibm.bbp.sdk.ui.navigator.NavigatorLabelProvider;
import com.ibm.bbp.sdk.ui.pages.BBPEditorPage;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.jsdt.eclipse.main.bbp.BBPApplicationContext;
import com.ibm.jsdt.eclipse.main.bbp.BBPComponentContext;
import com.ibm.jsdt.eclipse.main.bbp.BBPFixPackConfiguration;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * Composite for one ISolutionComponent; it holds the models only by reference and edits them in
 * place when links are activated.
 */
public class SolutionComponentComposite extends Composite {
	
	private static final String copyright = "(C) Copyright Example Corporation 2008, 2009."; //$NON-NLS-1$
	
	private ISolutionComponent solutionComponent;
	private BBPModel bbpModel;
	private BBPSolutionModel bbpSolutionModel;
	private ComponentIntegrationBus bus;
	private BBPApplicationContext bbpAppContext;
	private String currentContext;
	private List<String> availableContexts;
	
	// Widgets
	private Text descriptionLabel;
	private Composite statusComposite;
	private Label statusIcon;
	private Text statusLabel;
	/**
	 * Created in createStatusLabel and kept so that both the dispose listener and the listener
	 * itself can unregister it; it stays null until that method runs.
	 */
	private ISolutionComponent.IStatusChangeListener listener = null;
	
	/**
	 * Owning editor page, used both as the parent for factory UI and as the control that is
	 * re-laid out after status changes.
	 */
	private BBPEditorPage page = null;
	
	public SolutionComponentComposite(BBPEditorPage page, Composite parent,
			ISolutionComponent solutionComponent, BBPModel bbpModel, BBPSolutionModel bbpSolutionModel,
			ComponentIntegrationBus bus, BBPApplicationContext bbpAppContext, List<String> availableContexts,
			String currentContext) {
		super(parent, SWT.NONE);

		// The page must be set before createComposite, which lays out page.getControl() and hands
		// it to the factory.
		this.page = page;
		// Detach the status change listener once this composite is disposed
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (getSolutionComponent() != null) {
					// Remove the solution component status change listener
					getSolutionComponent().removeStatusChangeListener(listener);
				}
			}});
		// Set the attributes
		setSolutionComponent(solutionComponent);
		setBbpModel(bbpModel);
		setBbpSolutionModel(bbpSolutionModel);
		setBus(bus);
		setBbpAppContext(bbpAppContext);
		setAvailableContexts(availableContexts);
		setCurrentContext(currentContext);
		
		// fillDefaults gives no margins, so the inner group sits flush with this composite's
		// bounds.
		this.setLayout(GridLayoutFactory.fillDefaults().create());
		createComposite(this);
	}

	private final static int WIDTH = 2;
	
	private void createComposite(final Composite parent) {
		// Create the group which will hold the 2 columns
		Group group = new Group(parent, SWT.NONE);
		// Two columns of unequal width: the left (text) column grabs extra horizontal space, and
		// the right (links) column keeps its preferred width.
		group.setLayout(GridLayoutFactory.swtDefaults().numColumns(WIDTH).equalWidth(false).create());
		group.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).align(SWT.FILL, SWT.BEGINNING)
				.create());
		
		// Create the 2 columns
		Composite leftColumn = new Composite(group, SWT.NONE);
		leftColumn.setLayout(GridLayoutFactory.fillDefaults().create());
		// minSize and the 100-pixel width hints on the texts below keep wrapped text from forcing
		// the group wider than the page.
		leftColumn.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).minSize(100, SWT.DEFAULT)
				.grab(true, false).create());
		
		Composite rightColumn = new Composite(group, SWT.NONE);
		// Vertical spacing of 2 pixels keeps the stacked action links close together.
		rightColumn.setLayout(GridLayoutFactory.fillDefaults().spacing(0,2).create());
		rightColumn.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());
		
		// Order matters: statusComposite must exist before updateStatus runs at the end of
		// createComposite.
		createDescriptionLabel(leftColumn);
		createStatusLabel(leftColumn);
		createActions(rightColumn);
		
		// Add the UI contribution from the ISolutionComponentFactory extension.
		// Note: it is up to the extension to decide where the UI goes and how it is laid out.
		ISolutionComponentFactory factory = BBPCorePlugin.getSolutionComponentFactoryRegistry()
			.getComponentFactoryForType(getSolutionComponent().getType());
		// The factory gets the page control as well as the three containers, so it can place extra
		// widgets anywhere on the page.
		addUiContribution(factory, (Composite)page.getControl(), group, leftColumn, rightColumn);
		
		// Sets the initial visibility of the status row; later updates arrive through the status
		// change listener.
		updateStatus();
	}
	
	private void createDescriptionLabel(final Composite parent) {
		// A read-only wrapping Text rather than a Label, so the title wraps at the width hint and
		// can be selected.
		descriptionLabel = new Text(parent, SWT.WRAP | SWT.READ_ONLY);
		String labelText = getSolutionComponent().getTitle();
		// A null title becomes an empty string because setText does not accept null.
		if (labelText == null) {
			descriptionLabel.setText(""); //$NON-NLS-1$
		} else {
			descriptionLabel.setText(labelText);
		}
		descriptionLabel.setFont(JFaceResources.getBannerFont());
		descriptionLabel.setLayoutData(GridDataFactory.fillDefaults().hint(100, SWT.DEFAULT)
				.grab(true, false).create());
	}
	
	private void createStatusLabel(final Composite parent) {
		// Two-column row: icon cell, then message cell.
		statusComposite = new Composite(parent, SWT.NONE);
		statusComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		statusComposite.setLayoutData(GridDataFactory.fillDefaults().create());
		
		statusIcon = new Label(statusComposite, SWT.NONE);
		statusIcon.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		
		statusLabel = new Text(statusComposite, SWT.WRAP | SWT.READ_ONLY);
		statusLabel.setFont(JFaceResources.getDefaultFont());
		// Add a listener update the status when it changes
		listener = new ISolutionComponent.IStatusChangeListener() {
			// The component may report a change from any thread, so the widget update is posted
			// with asyncExec to run on the UI thread.
			public void statusChanged(Object source, final IStatus newStatus) {
				if (statusLabel != null && !statusLabel.isDisposed()) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// Checked again inside the runnable because the widget can be disposed
							// between posting and running.
							if (statusLabel != null && !statusLabel.isDisposed()) {
								updateStatus();
							}
						}});
				} else {
					// With the label already disposed, the listener removes itself on a later
					// UI-thread turn instead of calling updateStatus.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							getSolutionComponent().removeStatusChangeListener(listener);
						}});
				}
			}
		};
		getSolutionComponent().addStatusChangeListener(listener);
		
		statusLabel.setLayoutData(GridDataFactory.fillDefaults().hint(100,SWT.DEFAULT).align(SWT.FILL,SWT.BEGINNING)
				.grab(true,false).create());
	}
	
	/**
	 * Maps the component status to the status row. OK hides the row and excludes it from the grid
	 * so it leaves no blank gap. WARNING shows the warning icon. Any other non-OK severity, such
	 * as ERROR, INFO or CANCEL, shows the error icon. For example, a status with severity INFO and
	 * message "m" makes the row visible with the error icon and the text "m".
	 */
	private void updateStatus() {
		IStatus status = getSolutionComponent().getStatus();
		// Cast is valid because createStatusLabel set a GridData on statusComposite.
		GridData statusCompositeLayoutData = (GridData)statusComposite.getLayoutData();
		if (status.isOK()) {
			// exclude alone would still leave the controls drawn, and setVisible alone would still
			// reserve their space, so both are set together.
			statusCompositeLayoutData.exclude = true;
			statusComposite.setVisible(false);
			statusIcon.setImage(null);
			statusLabel.setText(""); //$NON-NLS-1$
		} else {
			statusCompositeLayoutData.exclude = false;
			statusComposite.setVisible(true);
			if (status.getSeverity() == IStatus.WARNING) {
				statusIcon.setImage(NavigatorLabelProvider.getImage("warning", NavigatorLabelProvider.SMALL)); //$NON-NLS-1$
				statusLabel.setText(status.getMessage());
			} else {
				statusIcon.setImage(NavigatorLabelProvider.getImage("error", NavigatorLabelProvider.SMALL)); //$NON-NLS-1$
				statusLabel.setText(status.getMessage());
			}
		}
		((Composite)page.getControl()).layout(new Control[]{statusComposite, statusLabel});
	}
	
	/**
	 * Builds the right-hand links. First comes one hyperlink per visible edit action from the
	 * type's factory. After that comes either a remove link or a revert link, decided by whether
	 * the component also exists in the fix pack's base and in which project.
	 */
	private void createActions(final Composite parent) {
		final ISolutionComponentFactory factory = BBPCorePlugin.getSolutionComponentFactoryRegistry()
			.getComponentFactoryForType(getSolutionComponent().getType());
		
		
		// Create the BBPComponentContext to hold the contexts for the component
		BBPComponentContext bbpComponentContext = new BBPComponentContext(getSolutionComponent().getId(), getSolutionComponent().getTitle());
		bbpComponentContext.setContexts(getSolutionComponent().getContexts());
		
		// Create a typical link for each ComponentEditAction returned
		for (final ComponentEditAction editAction: factory.getEditActions(getBus(), getSolutionComponent(), getBbpAppContext(), bbpComponentContext, getCurrentContext())) {
			// Create the link only if it is visible
			if (editAction.isActionVisible(getSolutionComponent())) {
				BBPImageHyperlink editLink = new BBPImageHyperlink(parent, SWT.NONE);
				editLink.setText(editAction.getText());
				Image image = null;
				// Images are cached in the shared registry under the action's key, so each image
				// is created once and reused by every composite that shows the same action; a null
				// descriptor leaves the link without an image.
				if (editAction.getImageDescriptor() != null) {
					image = getImageRegistry().get(editAction.getImageKey());
					if (image == null) {
						image = editAction.getImageDescriptor().createImage();
						if (image != null) {
							getImageRegistry().put(editAction.getImageKey(), image);
						}
					}
				}
				editLink.setImage(image);
				editLink.setFont(JFaceResources.getDefaultFont());
				editLink.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
				editLink.setUnderlined(true);
				editLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
				editLink.setEnabled(editAction.isActionEnabled(getSolutionComponent()));
				if (editAction.isEnabled()) {
					editLink.addHyperlinkListener(new HyperlinkAdapter() {
						@Override
						public void linkActivated(HyperlinkEvent e) {
							// Run the action
							int rc = editAction.run(getSolutionComponent());
							// See if we should refresh the UI now
							if (rc == IStatus.OK) {
								// Re-validate the solution component
								getBbpSolutionModel().getSolutionComponentsModel().clearValidationCache();
								getBbpSolutionModel().getSolutionComponentsModel().validate();
								getBbpSolutionModel().getSolutionComponentsModel().notifyComponentModified();
								ModelUtils.saveBBPModels(getBbpModel(), getBbpSolutionModel(), true);
								page.getEditor().doSave(new NullProgressMonitor());								
							}
						}});
				}
			}
		}
		
		// With no fix pack configuration the component is always removable and no revert is
		// offered.
		final BBPFixPackConfiguration fixPackConfig = getBbpModel().getFixPackConfiguration();
		boolean enableRemoveLink = true;
		boolean showRevertLink = false;
		if (fixPackConfig != null) {
			String id = getSolutionComponent().getId();
			// Example: the base map holds id "A" mapped to project "P1". If the component now uses
			// "P2", remove is disabled and revert is shown. If it still uses "P1", a disabled
			// remove link is shown. If "A" is absent, remove is enabled.
			boolean componentExistsInBase = fixPackConfig.getOriginalComponentProjectMap().containsKey(id);
			// Components that come from the base cannot be removed
			enableRemoveLink = !componentExistsInBase;
			// Offer a revert when a base component now lives in a different project
			showRevertLink = componentExistsInBase && !getSolutionComponent().getProject()
					.equals(fixPackConfig.getOriginalComponentProjectMap().get(id));
		}
		
		// Remove and revert are mutually exclusive: exactly one of the two links is created.
		if (!showRevertLink) {
			BBPImageHyperlink removeHyperlink = new BBPImageHyperlink(parent, SWT.NONE); 
			removeHyperlink.setText(BBPUiPlugin.getResourceString("remove")); //$NON-NLS-1$
			removeHyperlink.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_DELETE));
			removeHyperlink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
			removeHyperlink.setFont(JFaceResources.getDefaultFont());
			removeHyperlink.setUnderlined(true);
			// A disabled remove link is still shown, so base components visibly cannot be removed.
			removeHyperlink.setEnabled(enableRemoveLink);
			if (enableRemoveLink) {
				removeHyperlink.addHyperlinkListener(new HyperlinkAdapter() {
					@Override
					public void linkActivated(HyperlinkEvent e) {
						// job.run is called directly rather than scheduling the job, so
						// runInWorkspace executes synchronously on the calling UI thread inside a
						// workspace operation.
						WorkspaceJob job = new WorkspaceJob(getSolutionComponent().getId())  {
							public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
								final IStatus[] status = new IStatus[1];
								// The factory deletes what the component represents before the
								// dialog opens; its status is kept in a one-element array so the
								// runnable below can read it.
								status[0] = factory.delete(getSolutionComponent(), getBus(), getBbpAppContext(), 
										false, getBbpModel().getContext(), null);
								ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
								try {
									// fork=true runs the runnable outside the UI thread, and
									// cancelable=false means the user cannot cancel it.
									dialog.run(true, false, new IRunnableWithProgress() {
										public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
											monitor.beginTask(BBPCorePlugin.getResourceString("deleting", new String[]{getSolutionComponent().getTitle()}), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
											// Only remove the solution component from the solution model after
											// deleting the thing it represents, so both models stay in sync
											if (status[0].isOK()) {
												// Skipped when the factory delete failed, so the
												// solution model never drops a component whose
												// resources still exist.
												getBbpSolutionModel().removeSolutionComponent(getSolutionComponent());
											}
										}});
								} catch (Exception e) {
									BBPUiPlugin.getDefault().logException(e);
								}
								// Returns the factory's delete status even if the progress dialog
								// threw, since that exception is only logged.
								return status[0];
							}};
						job.run(new NullProgressMonitor());
					}});
			}
		}
		
		if (showRevertLink) {
			BBPImageHyperlink restoreLink = new BBPImageHyperlink(parent, SWT.NONE); 
			restoreLink.setText(BBPUiPlugin.getResourceString("revertComponentLink")); //$NON-NLS-1$
			restoreLink.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_UNDO));
			restoreLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
			restoreLink.setFont(JFaceResources.getDefaultFont());
			restoreLink.setUnderlined(true);
			restoreLink.addHyperlinkListener(new HyperlinkAdapter() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					WorkspaceJob job = new WorkspaceJob(getSolutionComponent().getId())  {
						public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
							IStatus localStatus = Status.OK_STATUS;
							// The confirmation dialog opens from within job.run, which runs on the
							// UI thread, so Display.getCurrent() is available here.
							boolean user_okay = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),
									BBPUiPlugin.getResourceString("revertComponentTitle"), //$NON-NLS-1$
									BBPUiPlugin.getResourceString("revertComponentConfirmation")); //$NON-NLS-1$
							if (user_okay) {
								boolean success = true;
								String old_project = (String)fixPackConfig.getOriginalComponentProjectMap().
									get(getSolutionComponent().getId());
								// A missing or blank base project name cannot be reverted to and
								// goes straight to the failure message.
								if (old_project == null || old_project.trim().equals("")){                                           //$NON-NLS-1$
									success = false;
								} else {
									IProject projectFrom = ResourcesPlugin.getWorkspace().getRoot().getProject(old_project);
									// The base project must exist and be open; otherwise nothing
									// is changed and the failure message is shown.
									if (projectFrom.isAccessible()) {
										// Switch to old project:
										//	- lose link from this project to new project
										//	- delete the new project if no other BBP project references it
										IProject projectTo = ResourcesPlugin.getWorkspace().getRoot().getProject(getSolutionComponent().getProject());
										IProject[] projectRefs = getBbpModel().getProject().getReferencedProjects();
										// Copies every reference except the component's current
										// project into an array one shorter than the original,
										// then writes it back with FORCE.
										IProject[] newRefs = new IProject[projectRefs.length-1];
										int j = 0;
										for (int i=0;i<projectRefs.length;i++) {
											if (!projectRefs[i].equals(projectTo)) {
												newRefs[j++] = projectRefs[i];
											}
										}
										IProjectDescription pd = getBbpModel().getProject().getDescription();
										pd.setReferencedProjects(newRefs);
										getBbpModel().getProject().setDescription(pd, IResource.FORCE, null);
										
										// Delete the abandoned project:
										boolean other_references = false;
										// Looks for any other project with the BBP nature that
										// still references the current project; if none does, that
										// project is deleted.
										for (IProject p : projectTo.getReferencingProjects()) {
											if (p.getName() != getSolutionComponent().getProject()) {
												if (p.hasNature("com.ibm.bbp.sdk.core.BBPProjectNature")) { //$NON-NLS-1$
													other_references = true;
												}
											}
										}
										if (!other_references) {
											BBPCoreUtilities.deleteProject(projectTo.getName());
										}
										// The component points back at its base project only after
										// references are rewritten, then listeners are notified
										// and the models saved.
										getSolutionComponent().setProject(old_project);
										getBbpSolutionModel().getSolutionComponentsModel().notifyComponentModified();
										ModelUtils.saveBBPModels(getBbpModel(), getBbpSolutionModel(), true);
									} else {
										success = false;
									}
								}
								if (!success) {
									// Inform user that we can't revert their component:
									MessageDialog.openError(getShell(), BBPUiPlugin.getResourceString("error"),BBPUiPlugin.getResourceString("revertComponentFailure")); //$NON-NLS-1$ //$NON-NLS-2$
								}
							}
							// Always returns OK; failures are reported to the user only through
							// the error dialog.
							return localStatus;
						}};
					job.run(new NullProgressMonitor());
				}});
		}
	}
	
	/**
	 * Delegates entirely to the factory, which decides placement and layout of any extra widgets.
	 */
	private void addUiContribution(final ISolutionComponentFactory factory, final Composite page,
			final Composite group, final Composite leftColumn, final Composite rightColumn) {
		factory.createUiContribution(getBus(), getSolutionComponent(), getBbpAppContext(), page, group,
			leftColumn, rightColumn);
	}
	
	private ISolutionComponent getSolutionComponent() {
		return solutionComponent;
	}
	
	private void setSolutionComponent(ISolutionComponent solutionComponent) {
		this.solutionComponent = solutionComponent;
	}
	
	private BBPModel getBbpModel() {
		return bbpModel;
	}
	
	private void setBbpModel(BBPModel bbpModel) {
		this.bbpModel = bbpModel;
	}
	
	private BBPSolutionModel getBbpSolutionModel() {
		return bbpSolutionModel;
	}
	
	private void setBbpSolutionModel(BBPSolutionModel bbpSolutionModel) {
		this.bbpSolutionModel = bbpSolutionModel;
	}
	
	private ComponentIntegrationBus getBus() {
		return bus;
	}
	
	private void setBus(ComponentIntegrationBus bus) {
		this.bus = bus;
	}
	
	private BBPApplicationContext getBbpAppContext(){
		return bbpAppContext;
	}
	
	private void setBbpAppContext(BBPApplicationContext bbpAppContext){
		this.bbpAppContext = bbpAppContext;
	}
	
	/**
	 * Registry shared through BBPImageManager; images put there by createActions are not disposed
	 * with this composite.
	 */
	private ImageRegistry getImageRegistry() {
		return BBPImageManager.getImageRegistry();
	}

	/**
	 * Passed to the factory when edit actions are built, so it must be set before createActions
	 * runs.
	 */
	public String getCurrentContext() {
		return currentContext;
	}

	public void setCurrentContext(String currentContext) {
		this.currentContext = currentContext;
	}

	public List<String> getAvailableContexts() {
		return availableContexts;
	}

	public void setAvailableContexts(List<String> availableContexts) {
		this.availableContexts = availableContexts;
	}
}
