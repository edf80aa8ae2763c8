/*
 * Hosts the project editor, which opens a workbench file and finds the editor contribution for it.
 * It shows one BBPContextEditor per selected context as closable tabs, or a single untabbed
 * BBPContextEditor when no context manager is contributed. init resolves the file, the
 * contribution, the editor id and the context manager, and registers the workspace listener.
 * createPartControl then builds the header, the tab folder and a bottom strip of links that
 * restore hidden contexts. Save, dispose, focus and tab switching all work on the context editors,
 * which are kept in a map keyed by context id, and every hide, unhide, switch, add and remove is
 * reported to the context manager.
 */
package com.ibm.bbp.sdk.ui.editor;

import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.extensionpoints.EditorContextContributionExtensionProcessor;
import com.ibm.bbp.sdk.ui.extensionpoints.EditorContextManagerExtensionProcessor;
import com.ibm.bbp.sdk.ui.extensionpoints.EditorContributionExtensionProcessor;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextContribution;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContextManager;
import com.ibm.bbp.sdk.ui.extensionpoints.IEditorContribution;
import com.ibm.bbp.sdk.ui.wizards.pages.EditTargetsWizardPage;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.fef.ui.widgets.MultiLineLabel;
import com.ibm.eec.fef.ui.wizards.EasyWizard;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.part.EditorPart;

public class BBPEditor extends EditorPart
{
	
	private static final String copyright = "(C) Copyright Acme Software 2008, 2009.";
	public static final String EDITOR_ID = "com.ibm.bbp.sdk.ui.editor.BBPEditor";
	private IFile file;
	/**
	 * init clears this when the contribution has errors, when the context manager refuses to
	 * initialize, or when an exception is thrown. While it is false, createPartControl builds
	 * nothing and the part closes itself.
	 */
	private boolean valid = true;
	/**
	 * These keys cross-link a tab and its editor through SWT widget data: TAB_ITEM is stored on
	 * the context editor, while EDITOR_KEY and CONTEXT_KEY are stored on the CTabItem.
	 */
	private static final String TAB_ITEM = "tabItem";
	private static final String EDITOR_KEY = "editorKey";
	private static final String CONTEXT_KEY = "contextKey";
	private Composite contextEditorComposite;
	private IEditorContribution editorContribution;
	private boolean dirty = false;
	private IEditorContextManager contextManager;
	/**
	 * The key is the context id; the single untabbed editor is stored under the empty string.
	 */
	private Map<String, BBPContextEditor> editorMap;
	private BBPContextEditor visibleEditor;
	private CTabFolder folder;
	private Composite targetManagementComposite;
	/**
	 * This is the contribution's parent id, or its own id when the parent id is blank.
	 * createHeader uses it to look up the contexts available to this editor.
	 */
	private String editorId;
	
	// closes this editor when its file or project is deleted or its project is closed
	private IResourceChangeListener deleteListener = new IResourceChangeListener()
	{
		public void resourceChanged(IResourceChangeEvent event)
		{
			// The null check drops events that arrive after the listener has unregistered itself
			// or after dispose has cleared the field.
			if(deleteListener != null)
			{
				if(event.getType() == IResourceChangeEvent.PRE_DELETE)
				{
					try
					{
						IResource res = event.getResource();
						if (res != null && res.equals(file) || res.equals(getProject()))
						{
							// The listener is removed and the field cleared before the close is
							// queued, so further events from the same deletion are ignored.
							ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
							deleteListener = null;
							// Resource change events may be delivered off the UI thread, so the
							// close is posted to the display. Passing false closes the editor
							// without a save prompt.
							getSite().getShell().getDisplay().asyncExec( new Runnable()
							{
								public void run()
								{
									getSite().getPage().closeEditor(BBPEditor.this, false);
								}
							});
						}
					}
					catch (Exception e)
					{
						BBPUiPlugin.getDefault().logException(e);
					}
				}
				else if(event.getType() == IResourceChangeEvent.PRE_CLOSE && getProject().equals(event.getResource()))
				{
					getSite().getShell().getDisplay().asyncExec( new Runnable()
					{
						public void run()
						{
							getSite().getPage().closeEditor(BBPEditor.this, false);
						}
					});
				}
			}
		}
	};

	public BBPEditor()
	{
		super();
	}
	
	public void doSave(IProgressMonitor monitor)
	{
		// Each context editor saves through its own task delegate with the shared monitor. The
		// dirty flag is not reset here.
		for(BBPContextEditor editor: getEditorMap().values())
		{
			editor.getTaskDelegate().save(monitor);
		}
	}
	


	public boolean isSaveAsAllowed()
	{
		// Save As is not offered, so doSaveAs is left empty.
		return false;
	}

	public void doSaveAs()
	{
		
	}
	
	@Override
	public void dispose()
	{
		// The workspace listener is removed first so that no event reaches a part that is being
		// disposed.
		if(deleteListener != null)
		{
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(deleteListener);
		}
		deleteListener = null;
		super.dispose();
		
		if(getContextManager() != null)
		{
			getContextManager().dispose();
		}
		
		try
		{
			// EditorPart answers this from isDirty, so this branch runs only when edits are
			// unsaved. All top-level model files of one editor are marked for re-reading before
			// any is repopulated, so the registry reloads them from disk instead of keeping the
			// edited in-memory models.
			if(isSaveOnCloseNeeded())
			{
				IFile file = getEditorInput().getAdapter(IFile.class);
				if(file != null)
				{
					for(BBPContextEditor editor: getEditorMap().values())
					{
						Collection<AbstractModel> models = editor.getModelContext().getTopLevelModels();
						for(AbstractModel model: models)
						{
							ModelRegistry.setNeedsReading(model.getFile());
						}
						for(AbstractModel model: models)
						{
							ModelRegistry.getPopulatedModel(model.getFile());
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			BBPUiPlugin.getDefault().logException(e);
		}
		
		// The context editors are disposed last, after their models have been reloaded.
		for(BBPContextEditor editor: getEditorMap().values())
		{
			editor.dispose();
		}
	}


	/**
	 * If the input has no accessible file, or no contribution matches it, valid stays true but
	 * createPartControl builds no controls.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		setSite(site);
		valid = true;
		file = input.getAdapter(IFile.class);
		if(file != null && file.isAccessible())
		{
			try
			{
				EditorContributionExtensionProcessor processor = EditorContributionExtensionProcessor.getInstance();
				editorContribution = processor.getContributionForFile(file);
				if(editorContribution != null)
				{
					if(!editorContribution.hasErrors())
					{
						// this editor wants access to the BBP_SDK API, so provide an IEditorContextManager if one
						// was defined in a plugin.xml
						EditorContextManagerExtensionProcessor managerProcessor = EditorContextManagerExtensionProcessor.getInstance();
						// Example: a contribution with parent id "" or "  " falls back to its own
						// id, so a child contribution shares its parent's context manager and
						// context list.
						String editorId = editorContribution.getParentId();
						if (editorId == null || editorId.trim().equals(""))
						{
							editorId=editorContribution.getId();
						}
						// A null manager is allowed; the editor then runs with a single untabbed
						// context editor and no target management.
						IEditorContextManager contextManager = managerProcessor.createNewContextManager(editorId);
						setEditorId(editorId);
						if(contextManager != null)
						{
							setContextManager(contextManager);
							// The manager is told whether the workbench is still starting. If it
							// returns false, the listener is not registered and the part is closed
							// below.
							valid = contextManager.doInitialize(isWorkbenchRestarting());
						}

						if(valid)
						{
							ResourcesPlugin.getWorkspace().addResourceChangeListener(deleteListener,
									IResourceChangeEvent.PRE_CLOSE|IResourceChangeEvent.PRE_DELETE);
						}
						// The tab title is the project name, not the file name.
						setPartName(getProject().getName());
						setInputWithNotify(input);
					}
					else
					{
						String message = BBPUiPlugin.getResourceString("genericEditorError", new String[] { editorContribution.getId() });
						MessageDialog.openError(null, BBPUiPlugin.getResourceString("error"), message);
						valid = false;
					}
				}
			} catch (Exception e1)
			{
				BBPUiPlugin.getDefault().logException(e1);
				MessageDialog.openError(null, BBPUiPlugin.getResourceString("error"), BBPUiPlugin.getResourceString("errorOpeningProject", new String[] {getProject().getName()}));
				valid=false;
			}
		}
		if(!valid)
		{
			// The close is deferred until init has returned and the page holds the part. The input
			// is still set below so the part is fully formed before it closes.
			Display.getDefault().asyncExec(new Runnable(){
				public void run()
				{
					getSite().getPage().closeEditor(BBPEditor.this, false);
				}
			});
		}
		setInput(input);
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
		// The property change is fired even when the value did not change, so the workbench
		// refreshes its dirty marker and save actions on every call.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	@Override
	public boolean isDirty()
	{
		return dirty;
	}

	public void createPartControl(Composite parent)
	{
		// This is the same condition init checked, so an invalid editor or one with no accessible
		// file leaves the parent empty.
		if(valid && file != null && file.isAccessible())
		{
			parent.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
			createHeader(parent);
			contextEditorComposite = new Composite(parent, SWT.NONE);
			contextEditorComposite.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).create());
			contextEditorComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
			
			if(getContextManager() != null)
			{
				
				// build the SWT hierarchy of tabs, one tab per model editor, with the visible editor already selected
				EditorContributionExtensionProcessor processor = EditorContributionExtensionProcessor.getInstance();
				
				folder = new CTabFolder(contextEditorComposite, SWT.TOP);
				folder.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
				folder.setSimple(false);
				folder.setUnselectedCloseVisible(true);
				
				CTabItem defaultItem = null;
				// Contexts without a registered contribution and contexts the manager has hidden
				// get no tab. The one equal to the manager's current context for the project
				// becomes the default tab and is shown immediately.
				for(IEditorContextContribution context: getContextManager().getSelectedContexts())
				{
					IEditorContribution contribution = processor.getContributionById(context.getEditorId());
					if (contribution!=null) 
					{
						if(!getContextManager().getHiddenContexts().contains(context))
						{
							CTabItem item = createNewEditorTab(folder, context, contribution, true);
							if(context.equals(getContextManager().getCurrentContext(getProject())))
							{
								defaultItem = item;
								BBPContextEditor editor = (BBPContextEditor)item.getData(EDITOR_KEY);
								makeContextEditorVisible(editor);
							}
						}
					}
				}
				
				folder.addSelectionListener(new SelectionAdapter(){
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						// Switching tabs routes through makeContextEditorVisible, so the manager's
						// current context follows the selected tab.
						BBPContextEditor editor = (BBPContextEditor)folder.getSelection().getData(EDITOR_KEY);
						makeContextEditorVisible(editor);
					}
				});
				
				folder.addCTabFolder2Listener(new CTabFolder2Adapter(){
					@Override
					public void close(CTabFolderEvent event)
					{
						CTabItem item = (CTabItem)event.item;
						minimizeContextEditor((IEditorContextContribution)item.getData(CONTEXT_KEY));
						
						// if there is now only one tab left, can't close it anymore
						if(folder.getItemCount() == 2)
						{
							for(CTabItem tabItem : folder.getItems())
							{
								tabItem.setShowClose(false);
							}
						}
					}
				});
				
				// build the target management section at the bottom of the editor
				targetManagementComposite = new Composite(contextEditorComposite, SWT.BORDER);
				targetManagementComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
				targetManagementComposite.setLayout(GridLayoutFactory.fillDefaults().margins(5, 0).create());
				targetManagementComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				// This must run after the folder exists, because restore links create tabs in it.
				refreshTargetManagementComposite();
				
				if(defaultItem != null)
				{
					folder.setSelection(defaultItem);
					getContextManager().switchContext((IEditorContextContribution)defaultItem.getData(CONTEXT_KEY));
				}
				else
				{
					// If the current context has no tab, the first tab is shown instead. With no
					// tabs at all, getSelection is null and nothing is made visible.
					folder.setSelection(0);
					if(folder.getSelection() != null)
					{
						makeContextEditorVisible((BBPContextEditor)folder.getSelection().getData(EDITOR_KEY));
					}
				}
			}
			else
			{
				// no context manager: a single editor without tabs
				BBPContextEditor editor = new BBPContextEditor(contextEditorComposite, this, getEditorContribution(), "", false);
				getEditorMap().put("", editor);
				editor.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
				setVisibleContextEditor(editor);
				editor.createComposite();
			}
		}
	}
	
	private CTabItem createNewEditorTab(CTabFolder folder, IEditorContextContribution context,
			IEditorContribution contribution, boolean showLoadingMessage)
	{
		// set up the tab
		CTabItem item = new CTabItem(folder, SWT.NONE);
		item.setText(context.getDisplayName());
		item.setData(CONTEXT_KEY, context);
		item.setImage(context.getImage());
		item.setFont(JFaceResources.getDialogFont());
		refreshCloseStateOfTabItems();
		
		String contextId = context.getContextId();
		Composite composite = new Composite(folder, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).
				align(SWT.FILL, SWT.FILL).create());
		
		// The editor is registered under its context id, which replaces any earlier editor for the
		// same context, for example after a hidden tab is restored.
		BBPContextEditor editor = new BBPContextEditor(composite, this, contribution, contextId, showLoadingMessage);
		editor.setData(TAB_ITEM, item);
		getEditorMap().put(contextId, editor);
		editor.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
		
		item.setControl(composite);
		item.setData(EDITOR_KEY, editor);
		return item;
	}

	/**
	 * Only the manager state and the restore strip change here. The CTabFolder disposes the closed
	 * tab itself, and the editor stays in the map.
	 */
	private void minimizeContextEditor(IEditorContextContribution context)
	{
		getContextManager().hideContext(context);
		refreshTargetManagementComposite();
	}

	/**
	 * The strip is rebuilt from scratch with layout deferred. The height hint is 0 when nothing is
	 * hidden, which collapses the strip; otherwise it is the strip's preferred height. For
	 * example, one hidden context yields a title row plus one link.
	 */
	private void refreshTargetManagementComposite()
	{
		if(!targetManagementComposite.isDisposed())
		{
			final EditorContributionExtensionProcessor processor = EditorContributionExtensionProcessor.getInstance();
			targetManagementComposite.setLayoutDeferred(true);
			Control[] children = targetManagementComposite.getChildren();
			for(int i = 0; i< children.length;i++)
			{
				children[i].dispose();
			}
			
			int numTargets = getContextManager().getHiddenContexts().size();
			if(numTargets > 0)
			{
				Composite titleComposite = new Composite(targetManagementComposite, SWT.NONE);
				titleComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
				titleComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				titleComposite.setBackground(targetManagementComposite.getBackground());
				final Label targetLabel = new Label(titleComposite, SWT.WRAP);
				targetLabel.setText(BBPUiPlugin.getResourceString("restoreEditorLabel"));
				targetLabel.setBackground(targetManagementComposite.getBackground());
				targetLabel.setFont(JFaceResources.getBannerFont());
			}
			
			for(final IEditorContextContribution context: getContextManager().getHiddenContexts())
			{	
				// build the hyperlinks that restore hidden context editors
				final Hyperlink restoreLink = new Hyperlink(targetManagementComposite, SWT.NONE);
				restoreLink.setUnderlined(true);
				restoreLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
				restoreLink.setText(context.getDisplayName());
				restoreLink.setBackground(targetManagementComposite.getBackground());
				restoreLink.addHyperlinkListener(new HyperlinkAdapter(){

					@Override
					public void linkActivated(HyperlinkEvent e)
					{
						// Restoring builds a fresh tab and editor, and makeContextEditorVisible
						// unhides the context in the manager. The strip is rebuilt asynchronously
						// so the clicked link is not disposed while its own listener is still
						// running.
						if(!restoreLink.isDisposed())
						{
							IEditorContribution contribution = processor.getContributionById(context.getEditorId());
							CTabItem item = createNewEditorTab(folder, context, contribution, false);
							makeContextEditorVisible((BBPContextEditor)item.getData(EDITOR_KEY));
							Display.getDefault().asyncExec(new Runnable()
							{
								public void run()
								{
									refreshTargetManagementComposite();
								}
							});
							folder.setSelection(item);
						}
					}
					
				});
			}
			int height = numTargets == 0 ? 0 : targetManagementComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
			targetManagementComposite.setLayoutData(
					GridDataFactory.fillDefaults().grab(true, false).hint(-1, height).create());
			targetManagementComposite.setLayoutDeferred(false);
			targetManagementComposite.getParent().layout(true);
		}
	}

	/**
	 * The previous editor is told its pages are hidden before the new one is recorded. The manager
	 * is updated and the editor is built and refreshed only when a selected context has the
	 * editor's context id; otherwise only the visible editor changes.
	 */
	private void makeContextEditorVisible(BBPContextEditor editor)
	{
		if(getVisibleContextEditor() != null)
		{
			getVisibleContextEditor().setPagesNotShowing();
		}
		setVisibleContextEditor(editor);
		IEditorContextContribution newContext = null;
		for(IEditorContextContribution context:getContextManager().getSelectedContexts())
		{
			if(context.getContextId().equals(editor.getContext()))
			{
				newContext = context;
				break;
			}
		}
		if(newContext != null)
		{
			getContextManager().unhideContext(newContext);
			getContextManager().switchContext(newContext);
			editor.createComposite();
			editor.updatePage();
		}
	}
	
	/*
	 * Switches pages to the editor with the given context.
	 */
	public void setVisibleContext(IEditorContextContribution context)
	{
		// A null context, or one with no editor in the map, leaves the display unchanged.
		if (context==null)
		{
			// nothing to show
		}
		else
		{
			BBPContextEditor editor = editorMap.get(context.getContextId());
			if (editor==null)
			{
				// nothing to show
			}
			else
			{
				makeContextEditorVisible(editor);
				// Each tab is compared by identity with the target editor, and the matching tab is
				// selected so the folder agrees with the visible editor.
				for(CTabItem item: folder.getItems())
				{
					BBPContextEditor anEditor = (BBPContextEditor)item.getData(EDITOR_KEY);
					if(anEditor == editor)
					{
						folder.setSelection(item);
					}
				}
			}
		}
	}
	
	/*
	 * Adds a tab for the given context and builds its editor.
	 */
	public void addContextEditor(IEditorContextContribution context)
	{
		// The context is added to the manager and given a tab only when a contribution is
		// registered for its editor id; the close buttons are refreshed either way.
		EditorContributionExtensionProcessor processor = EditorContributionExtensionProcessor.getInstance();
		IEditorContribution contribution = processor.getContributionById(context.getEditorId());
		if(contribution!=null)
		{
			getContextManager().addSelectedContext(context);
			createNewEditorTab(folder, context, contribution,false);
		}
		refreshCloseStateOfTabItems();
	}

	public void removeContextEditor(IEditorContextContribution context)
	{
		// The manager always drops the context, even when no editor exists for it. The tab found
		// through TAB_ITEM is disposed and the map entry removed, and the strip is rebuilt in case
		// the context was hidden.
		getContextManager().removeSelectedContext(context);
		BBPContextEditor editor = getEditorMap().get(context.getContextId());
		if(editor != null)
		{
			CTabItem item = (CTabItem)editor.getData(TAB_ITEM);
			item.dispose();
			getEditorMap().remove(context.getContextId());
		}
		refreshTargetManagementComposite();
		refreshCloseStateOfTabItems();
	}
	
	/**
	 * Close buttons appear only when more than one tab exists, so the last tab can never be
	 * closed.
	 */
	private void refreshCloseStateOfTabItems()
	{
		if(folder.getItemCount() > 1)
		{
			for(CTabItem item : folder.getItems())
			{
				item.setShowClose(true);
			}
		}
		else
		{
			for(CTabItem item: folder.getItems())
			{
				item.setShowClose(false);
			}
		}
	}
	
	/**
	 * The header is a three-column row: the project label, which takes the spare width, an
	 * optional edit-targets link, and the contribution's header image. The link is added only with
	 * a context manager and more than one context for this editor id.
	 */
	private void createHeader(Composite parent) {
		Composite targetComposite = new Composite(parent, SWT.NONE);
	    EditorContextContributionExtensionProcessor processor = EditorContextContributionExtensionProcessor.getInstance();
		IEditorContextContribution[] contextList = processor.getContextsForEditor(getEditorId());

		int NUM_COLUMNS = 3;
		targetComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(NUM_COLUMNS).create());
		targetComposite.setLayoutData(GridDataFactory.fillDefaults().create());
		targetComposite.setBackground(JFaceColors.getBannerBackground(Display.getDefault()));

		MultiLineLabel headerLabel = new MultiLineLabel(targetComposite, SWT.NONE);
		headerLabel.setFont(JFaceResources.getHeaderFont());
		headerLabel.setText(BBPUiPlugin.getResourceString("projectLabel", new String[]{getProject().getName()}));
		headerLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).indent(5, 0).create());
		headerLabel.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		headerLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		
		if(getContextManager() != null)
		{
			if (contextList.length > 1) {
				Hyperlink editTargetLink = new Hyperlink(targetComposite, SWT.NONE);
				editTargetLink.setUnderlined(true);
				editTargetLink.setForeground(JFaceColors.getHyperlinkText(Display.getCurrent()));
				editTargetLink.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				editTargetLink.setText(BBPUiPlugin.getResourceString("editTargetPlatforms"));
				editTargetLink.setLayoutData(GridDataFactory.fillDefaults().indent(10, 0).align(SWT.END, SWT.CENTER).create());
				editTargetLink.addHyperlinkListener(new HyperlinkAdapter(){
					@Override
					public void linkActivated(HyperlinkEvent e)
					{
						EditTargetsWizardPage page = new EditTargetsWizardPage(BBPEditor.this);
						// The instance initializer sets the help plugin on the wizard before it
						// opens.
						EasyWizard wizard = new EasyWizard(page, BBPUiPlugin.getResourceString("editTargets"), null, true)
						{
							{
								setHelpPluginName("com.ibm.bbp.doc");
							}
						};
						wizard.open();
					}
				});
			}
		}
		
		Label imageLabel = new Label(targetComposite, SWT.NONE);
		imageLabel.setImage(getEditorContribution().getHeaderImage());
		imageLabel.setLayoutData(GridDataFactory.fillDefaults().indent(10, 0).align(SWT.END, SWT.BEGINNING).create());
		
		// build the line that separates the header from the rest of the UI
		new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}
	
	/** Gets the file from which this editor's project information was obtained */
	public IFile getFile()
	{
		return file;
	}
	
	/**
	 * The map is created on demand, so doSave, dispose and getEditors work even when
	 * createPartControl never ran.
	 */
	private Map<String,BBPContextEditor> getEditorMap()
	{
		if(editorMap == null)
		{
			editorMap = new HashMap<String,BBPContextEditor>();
		}
		return editorMap;
	}
	
	public Collection<BBPContextEditor> getEditors()
	{
		return getEditorMap().values();
	}

	public void setFocus()
	{
		BBPContextEditor editor = getVisibleContextEditor();
		if(editor != null && !editor.isDisposed())
		{
			editor.giveViewerFocus();
		}
	}
	
	private IEditorContribution getEditorContribution()
	{
		return editorContribution;
	}

	public String getEditorId() {
		return editorId;
	}
	
	private void setEditorId(String id) {
		this.editorId = id;
	}
	
	/**
	 * This returns "" when there is no context manager; otherwise it returns the id of the
	 * manager's current context for this project.
	 */
	public String getCurrentContext()
	{
		String context = "";
		if(getContextManager() != null)
		{
			context = getContextManager().getCurrentContext(getProject()).getContextId();
		}
		return context;
	}

	public BBPContextEditor getVisibleContextEditor() {
		return visibleEditor;
	}
	
	private void setVisibleContextEditor(BBPContextEditor editor)
	{
		visibleEditor = editor;
	}

	public IEditorContextManager getContextManager() {
		return contextManager;
	}

	private void setContextManager(IEditorContextManager contextManager)
	{
		this.contextManager = contextManager;
		contextManager.setEditor(this);
	}
	
	public IProject getProject()
	{
		// The project is taken from the file that init resolved from the input.
		return file.getProject();
	}
	
	/** 
	 * Returns true if the workbench is in the middle of starting, otherwise returns false.
	 */
	public boolean isWorkbenchRestarting()
	{
		// The workbench is cast to the internal Workbench class to read its starting state.
		return ((Workbench) PlatformUI.getWorkbench()).isStarting();
	}
}
