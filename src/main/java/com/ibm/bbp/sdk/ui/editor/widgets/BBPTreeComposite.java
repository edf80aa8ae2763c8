/*
 * Shows a list model as a tree with optional Add, Edit, Remove, Up and Down buttons beside it, and
 * acts as the viewer's own content provider and selection listener. Child nodes come from each
 * model's "list" children, and an ITreeItem stands in for its child list model. Whenever the
 * viewer's input changes, the list and validation listeners move from the old model to the new
 * one, and any change they report triggers refresh. Each selection change re-enables the buttons
 * and may call the doSelect hook. removeSelected defers refreshes through a counter, so a removal
 * redraws once after its model updates finish.
 */
package com.ibm.bbp.sdk.ui.editor.widgets;

import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ITreeItem;
import com.ibm.eec.fef.core.models.LabelWrapper;
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.ListChangeEvent;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;
import com.ibm.eec.fef.ui.UiPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

public class BBPTreeComposite extends BBPAbstractComposite implements ITreeContentProvider, ISelectionChangedListener, IListChangeListener, IValidationChangeListener {

	private static final String copyright = "(C) Copyright Example Vendor 2008, 2010.";

	private TreeViewer treeViewer;
	private Button addButton;
	private Button editButton;
	private Button removeButton;
	private Button upButton;
	private Button downButton;
	
	private boolean ordered; // whether children are ordered and up/down buttons are shown or not
	private boolean hideAllButtons; // whether the add/edit/remove/up/down buttons are left out
	/**
	 * Item seen by the previous selectionChanged call, so doSelect runs only when the selected
	 * item actually changes.
	 */
	private AbstractModel lastSelected = null;
	private boolean isCheckTree = false;

	public BBPTreeComposite(Composite parent, int style, boolean grabHorizontal, boolean grabVertical, boolean required) {
		super(parent, style, grabHorizontal, grabVertical, required);
		// Unhooks the listeners that handleInputChanged put on the input model, so the model stops
		// calling back into a disposed composite.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				AbstractModel model = getModel();
				if (model != null && model instanceof AbstractListModel) {
					((AbstractListModel) model).removeListChangeListener(BBPTreeComposite.this);
					((AbstractListModel) model).removeValidationChangeListener(BBPTreeComposite.this);
				}
			}
		});
	}
	
	@Override
	public DecoratedTreeField createDecoratedField(Composite parent, int style) {
		// With SWT.CHECK the tree gets a ContainerCheckedTreeViewer, whose parent check states
		// follow their children.
		isCheckTree = ((style & SWT.CHECK) == SWT.CHECK);
		Composite treeComposite = new Composite(parent, SWT.NONE);
		// Two columns: the tree on the left and, unless hideAllButtons is set, a column of buttons
		// on the right.
		treeComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		DecoratedTreeField treeField = new DecoratedTreeField(treeComposite, style);
		treeComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		treeField.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		// hideAllButtons and ordered are read here, so they decide which buttons exist only if
		// they are set before this method runs.
		if (!hideAllButtons) {
			Composite buttonComposite = new Composite(treeComposite, SWT.NONE);
			buttonComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 2).create());
			buttonComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		
			addButton = new Button(buttonComposite, SWT.PUSH);
			addButton.setText(getAddButtonText());
			addButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			addButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					doAdd();				
				}
			});
			
			editButton = new Button(buttonComposite, SWT.PUSH);
			editButton.setText(getEditButtonText());
			editButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			// Edit and Remove start disabled; selectionChanged enables them once an item is
			// selected.
			editButton.setEnabled(false);
			editButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					doEdit((AbstractModel)((IStructuredSelection)getTreeViewer().getSelection()).getFirstElement());
				}
			});
			
			removeButton = new Button(buttonComposite, SWT.PUSH);
			removeButton.setText(getRemoveButtonText());
			removeButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			removeButton.setEnabled(false);
			removeButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					removeSelected();				
				}
			});
	
			if (isOrdered()) {
				upButton = new Button(buttonComposite, SWT.PUSH);
				upButton.setText(UiPlugin.getResourceString("field_list_up_label"));
				// The 10-pixel top indent separates Up and Down from the other three buttons.
				upButton.setLayoutData(GridDataFactory.fillDefaults().indent(0, 10).grab(true, false).create());
				upButton.addSelectionListener(getUpButtonSelectionListener());
				
				downButton = new Button(buttonComposite, SWT.PUSH);
				downButton.setText(UiPlugin.getResourceString("field_list_down_label"));
				downButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				downButton.addSelectionListener(getDownButtonSelectionListener());
			}
		}
		
		
		if (isCheckTree) {
			treeViewer = new ContainerCheckedTreeViewer((Tree) treeField.getControl()) {
				@Override
				protected void inputChanged(Object input, Object oldInput) {
					// The superclass call stores the new input first, so the getModel call in
					// handleInputChanged sees the new model.
					super.inputChanged(input, oldInput);
					handleInputChanged(oldInput);
				}
			};
		} else {
			treeViewer = new TreeViewer((Tree) treeField.getControl()) {
				@Override
				protected void inputChanged(Object input, Object oldInput) {
					super.inputChanged(input, oldInput);
					handleInputChanged(oldInput);
				}
			};
		}
		treeViewer.setContentProvider(this);
		treeViewer.addSelectionChangedListener(this);
		treeViewer.setLabelProvider(new LabelWrapper(getModel(), null, LabelWrapper.NULL));
		treeViewer.getTree().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// Delete and Backspace remove the selection only while the Remove button exists
				// and is enabled, so the keys obey the same rules as the button.
				if (removeButton != null && removeButton.isEnabled()) {
					if (event.keyCode == SWT.DEL || event.keyCode == SWT.BS) {
						removeSelected();
					}
		
				}
			}
		});

		return treeField;
	}
	
	/**
	 * Moves the list and validation listeners from the previous input to the current one, which is
	 * read through getModel.
	 */
	private void handleInputChanged(Object oldInput) {
		AbstractListModel model = (AbstractListModel)getModel();
		if (oldInput != null && oldInput instanceof AbstractListModel) {
			((AbstractListModel) oldInput).removeListChangeListener(BBPTreeComposite.this);
			((AbstractListModel) oldInput).removeValidationChangeListener(BBPTreeComposite.this);
		}
		if (model != null) {
			model.addListChangeListener(BBPTreeComposite.this);
			model.addValidationChangeListener(BBPTreeComposite.this);
		}
	}
	
	
	/*
	 * Called when the Add button is pressed. Subclasses override this;
	 * the default does nothing and returns false.
	 */
	protected boolean doAdd() {
		return false;
	}
	
	/*
	 * Called before the selected item is removed.
	 * @return whether the removal should go ahead.
	 */
	protected boolean doRemove(AbstractModel item) {
		return true;
	}
	
	/**
	 * Hook run by the Edit button with the first selected item; the default accepts and does
	 * nothing else.
	 */
	protected boolean doEdit(AbstractModel item) {
		return true;
	}
	
	public TreeViewer getTreeViewer() {
		return treeViewer;
	}

	// Begin ITreeContentProvider Implemented Methods
	
	public Object[] getChildren(Object model) {
		return getElements(model);
	}
	
	/**
	 * When the parent list model is the child list of an ITreeItem, that ITreeItem is returned
	 * instead. getElements shows the list's children directly under the ITreeItem, so the list
	 * model itself is never a node.
	 */
	public Object getParent(Object model) {
		if (model != null) {
			AbstractModel parent = ((AbstractModel) model).getParentModel();
			if (parent != null) {
				AbstractModel superParent = parent.getParentModel();
				if (superParent instanceof ITreeItem) {
					if (((ITreeItem) superParent).getChildListModel().equals(parent)) {
						return superParent;
					}
				}
				return parent;
			} else {
				return null;
			}
		}
		return null;
	}

	public boolean hasChildren(Object model) {
		// Goes through getChildren, so a model has children exactly when getElements returns a
		// non-empty array.
		if (getChildren(model).length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Only ITreeItem and AbstractListModel have children; any other object, or null, gives an
	 * empty array and appears as a leaf.
	 */
	public Object[] getElements(Object model) {
		if (model == null) {
			return new Object[] {};
		}
		if (model instanceof ITreeItem) {
			return ((ITreeItem) model).getChildListModel().getChildren("list").toArray();
		} else if (model instanceof AbstractListModel) {
			return ((AbstractModel) model).getChildren("list").toArray();
		}
		return new Object[] {};
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// part of ITreeContentProvider interface
	}
	
	/**
	 * Hook called from selectionChanged with the newly selected item, or null, only when it
	 * differs from the last selection.
	 */
	public void doSelect(AbstractModel model) {
		// override
	}

	// End ITreeContentProvider Implemented Methods
	
	public void selectionChanged(SelectionChangedEvent event) {
		// Also called with a null event after moves and removals to recompute the buttons. Buttons
		// are enabled only while the input model exists and isActive() holds; otherwise all of
		// them go off and the selection is treated as null.
		if (getModel() != null && getModel().isActive()) {
			AbstractModel item = (AbstractModel)((IStructuredSelection)getTreeViewer().getSelection()).getFirstElement();
			AbstractListModel parent = item == null ? null : (AbstractListModel)item.getParentModel();
			List children = parent == null ? new Vector() : parent.getChildren("list");
			if (!hideAllButtons) {
				addButton.setEnabled(true);
				// Remove needs a selected item inside a list that is optional or has more than one
				// entry, so the only child of a non-optional list cannot be removed.
				removeButton.setEnabled(item != null && parent != null && (parent.isOptional() || children.size() > 1));
				editButton.setEnabled(item != null && isEditable(item));

				if (isOrdered()) {
					int index = children.indexOf(item);
					// Besides the list index, the item's node must have a previous or next
					// sibling. With three children, the item at index 2 fails index + 1 < 3, so
					// Down is off.
					upButton.setEnabled(index > 0 && item.getNode().getPreviousSibling() != null);
					downButton.setEnabled(index >= 0 && index + 1 < children.size() && item.getNode().getNextSibling() != null);
				}
			}
			if (getLastSelected() != item) {
				doSelect(item);
			}
			setLastSelected(item);
		} else {
			if (!hideAllButtons) {
				addButton.setEnabled(false);
				removeButton.setEnabled(false);
				editButton.setEnabled(false);
				if (isOrdered()) {
					upButton.setEnabled(false);
					downButton.setEnabled(false);
				}
			}
			if (getLastSelected() != null) {
				doSelect(null);
			}
			setLastSelected(null);
		}
	}

	public boolean isOrdered() {
		return ordered;
	}
	
	public void setOrdered(boolean ordered) {
		this.ordered = ordered;
	}
	
	public AbstractModel getLastSelected() {
		return lastSelected;
	}
	
	public void setLastSelected(AbstractModel lastSelected) {
		this.lastSelected = lastSelected;
	}
	
	/**
	 * The viewer's input serves as the model; it is null until an input is set.
	 */
	private AbstractModel getModel() {
		AbstractModel model = null;
		if (getTreeViewer() != null && getTreeViewer().getInput() != null) {
			model = (AbstractModel)getTreeViewer().getInput();
		}
		return model;
	}
	
	private SelectionAdapter getDownButtonSelectionListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				AbstractModel item = (AbstractModel)((IStructuredSelection)getTreeViewer().getSelection()).getFirstElement();
				AbstractListModel parent = (AbstractListModel)item.getParentModel();
				// moveDown returning false leaves selection and focus unchanged. After a move the
				// item is reselected and revealed and the buttons are recomputed. If the item has
				// reached the bottom, Down is now disabled and focus goes to Up.
				if (parent != null && parent.moveDown(item)) {
					getTreeViewer().setSelection(new StructuredSelection(item), true);
					selectionChanged(null);
					if (downButton.getEnabled()) {
						downButton.forceFocus();
					} else {
						upButton.forceFocus();
					}
				}
			}
		};
	}
	
	private SelectionAdapter getUpButtonSelectionListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				AbstractModel item = (AbstractModel)((IStructuredSelection)getTreeViewer().getSelection()).getFirstElement();
				AbstractListModel parent = (AbstractListModel)item.getParentModel();
				// Mirror of the Down handler: focus falls back to Down once the item reaches the
				// top.
				if (parent != null && parent.moveUp(item)) {
					getTreeViewer().setSelection(new StructuredSelection(item), true);
					selectionChanged(null);
					if (upButton.getEnabled()) {
						upButton.forceFocus();
					} else {
						downButton.forceFocus();
					}
				}
			}
		};
	}
	
	protected void removeSelected() {
		final AbstractModel item = (AbstractModel)((IStructuredSelection)getTreeViewer().getSelection()).getFirstElement();
		final AbstractListModel parent;
		
		// Deferral starts before doRemove, so refreshes asked for by list change events during the
		// removal collapse into one; every exit path below turns it back off.
		setRefreshDeferred(true);
		
		// If doRemove vetoes, the deferral is undone and only the final refresh runs.
		if (doRemove(item)) {
			parent = (AbstractListModel)item.getParentModel();
			
			if (parent != null) {
				List children = parent.getChildren("list");
				// The position is taken before removal and used afterwards to choose what to
				// select.
				int index = children.indexOf(item);
				
				try {
					// The removal runs under a busy cursor; busyCursorWhile wraps exceptions
					// thrown by the runnable in InvocationTargetException.
					PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							parent.handleRemove(item);
						}
					});
				} catch (Exception e) {
					// Unwraps to the real cause and falls back to toString when it has no message.
					// It then ends the deferral, refreshes and reports the error under the Remove
					// label; returning here skips the selection logic.
					Throwable cause = (e instanceof InvocationTargetException && e.getCause() != null) ? e.getCause() : e;
					String message = cause.getLocalizedMessage() != null ? cause.getLocalizedMessage() : cause.toString();
					setRefreshDeferred(false);
					refresh();
					MessageDialog.openError(getShell(), getRemoveButtonText(), message);
					return;
				}
				
				setRefreshDeferred(false);
				// Selects the entry now at the old index in children, else the one before it, else
				// the owner node; if children has two entries and index is 2, the entry at index 1
				// is chosen. The owner is the ITreeItem when parent is its child list, as in
				// getParent, and otherwise parent itself.
				if (index < children.size()) {
					getTreeViewer().setSelection(new StructuredSelection(children.get(index)));
				} else if (index > 0) {
					getTreeViewer().setSelection(new StructuredSelection(children.get(index - 1)));
				} else {
					AbstractModel superParent = parent.getParentModel();
					if (superParent instanceof ITreeItem) {
						if (((ITreeItem) superParent).getChildListModel().equals(parent)) {
							getTreeViewer().setSelection(new StructuredSelection(superParent));
						} else {
							getTreeViewer().setSelection(new StructuredSelection(parent));
						}
					} else {
						getTreeViewer().setSelection(new StructuredSelection(parent));
					}
				}
				selectionChanged(null);
			}
		} else {
			setRefreshDeferred(false);
		}
		refresh();
	}

	protected boolean isEditable(AbstractModel model) {
		return true;
	}
	
	public void handleValidationChange(ValidationChangeEvent event) {
		refresh();
	}
	
	public void handleListChange(ListChangeEvent event) {
		// Only events about the viewer's input trigger a refresh; events reporting other models
		// are ignored.
		if (event.getModel() == getModel()) {
			refresh();
		}
	}
	
	/**
	 * Nesting depth of setRefreshDeferred(true) calls; refreshRequested records a refresh asked
	 * for while the depth is above zero.
	 */
	private int deferCount = 0;
	private boolean refreshRequested = false;
	
	private synchronized void setRefreshDeferred(boolean defer) {
		// The count never drops below zero, so an extra false call is harmless. When it reaches
		// zero with a request pending, exactly one refresh runs.
		deferCount += (defer) ? 1 : -1;
		if (deferCount < 0) {
			deferCount = 0;
		}
		if (deferCount == 0 && refreshRequested) {
			refreshRequested = false;
			doRefresh();
		}
	}
	
	public synchronized void refresh() {
		// While deferred, repeated calls only set the flag, so any number of requests yield a
		// single later refresh.
		if (deferCount > 0) {
			refreshRequested = true;
		} else {
			doRefresh();
		}
	}
	
	private void doRefresh() {
		// Handed to UiPlugin.syncExec; the disposed check skips the refresh if the tree is gone by
		// the time it runs.
		UiPlugin.syncExec(new Runnable() {
			public void run() {
				if (!getTreeViewer().getTree().isDisposed()) {
					getTreeViewer().refresh();
				}
			}
		});
	}
	
	public boolean shouldHideAllButtons() {
		return hideAllButtons;
	}
	
	public void setHideAllButtons(boolean hideAllButtons) {
		this.hideAllButtons = hideAllButtons;
	}
	
	protected String getRemoveButtonText() {
		return UiPlugin.getResourceString("field_list_remove_label");
	}
	
	protected String getEditButtonText() {
		return BBPWidgetsPlugin.getResourceString(BBPWidgetsPluginNLSKeys.EDIT);
	}

	protected String getAddButtonText() {
		return UiPlugin.getResourceString("field_list_add_label");
	}

}
