// Stand-in for the forms editor framework's model base class (not available from any registry).
package com.ibm.eec.fef.core.models;

import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.IViewChangeListener;
import com.ibm.eec.fef.core.models.events.ListChangeEvent;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;
import com.ibm.eec.fef.core.models.events.ViewChangeEvent;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A model bound to one DOM node (an element, attribute or whole document) with named child
 * models. setNodes binds the model and calls setupModel, where subclasses bind their children.
 * A model is active while it has a node and attached while that node sits under its parent node.
 * Values are read and written through doGetValue / doSetValue; each change is validated and
 * reported to content listeners of the model and of its ancestors.
 */
public abstract class AbstractModel
{
	private IFile file;
	private AbstractModel parentModel;
	private Node parentNode;
	private Node node;
	private final Map<String, Vector<AbstractModel>> children = new LinkedHashMap<String, Vector<AbstractModel>>();
	private boolean optional = false;
	private boolean alwaysValidate = false;
	private boolean notifyChildrenOfNodeAttachment = false;
	private Validator validator;
	private Boolean cachedValid = null;
	private boolean validating = false;

	private final Vector<IContentChangeListener> contentChangeListeners = new Vector<IContentChangeListener>();
	private final Vector<IViewChangeListener> viewChangeListeners = new Vector<IViewChangeListener>();
	private final Vector<IValidationChangeListener> validationChangeListeners = new Vector<IValidationChangeListener>();
	private final Vector<IListChangeListener> listChangeListeners = new Vector<IListChangeListener>();

	public AbstractModel()
	{
	}

	public AbstractModel(IFile file)
	{
		this.file = file;
	}

	// ---- binding

	/**
	 * Binds the model to node under parentNode (nulls unbind it) and lets setupModel bind the
	 * children, then validates and tells view listeners.
	 */
	public void setNodes(Node parentNode, Node node)
	{
		this.parentNode = parentNode;
		this.node = node;
		PrinterHinter hinter = getPrinterHinter();
		if (node != null && hinter != null)
		{
			node.setUserData(PrinterHinter.USER_DATA_KEY, hinter, null);
		}
		cachedValid = null;
		setupModel();
		validateSelf();
		handleViewChange(null);
	}

	/**
	 * Binds the children to the nodes under getNode(); called by setNodes.
	 */
	protected abstract void setupModel();

	public Node getNode()
	{
		return node;
	}

	/**
	 * The node this model's node is (or would be) attached under.
	 */
	public Node getParent()
	{
		return parentNode;
	}

	public boolean isActive()
	{
		return node != null;
	}

	public boolean isAttached()
	{
		if (node == null)
		{
			return false;
		}
		if (node instanceof Document)
		{
			return true;
		}
		if (node.getNodeType() == Node.ATTRIBUTE_NODE)
		{
			return ((org.w3c.dom.Attr) node).getOwnerElement() != null;
		}
		return node.getParentNode() != null;
	}

	/**
	 * Puts the node under its parent node (and attaches a detached parent model bound to that
	 * parent node), telling descendants when asked to.
	 */
	public void attachNode()
	{
		if (node != null && parentNode != null && !isAttached())
		{
			DOMHelper.attachNode(parentNode, node);
			if (parentModel != null && parentModel.getNode() == parentNode && !parentModel.isAttached())
			{
				parentModel.attachNode();
			}
			notifyAttachment(this, this, true);
			cachedValid = null;
			validateSelf();
		}
	}

	/**
	 * Takes the node out of its parent node; its content is kept for a later attachNode.
	 */
	public void detachNode()
	{
		if (node != null && parentNode != null && isAttached() && !(node instanceof Document))
		{
			DOMHelper.detachNode(parentNode, node);
			notifyAttachment(this, this, false);
			cachedValid = null;
			validateSelf();
		}
	}

	private static void notifyAttachment(AbstractModel model, AbstractModel source, boolean attached)
	{
		if (model.shouldNotifyChildrenOfNodeAttachment())
		{
			for (AbstractModel child : model.<AbstractModel>getChildren())
			{
				if (attached)
				{
					child.ancestorAttached(source);
				}
				else
				{
					child.ancestorDetached(source);
				}
				notifyAttachment(child, source, attached);
			}
		}
	}

	/** Called on descendants when an ancestor's node was attached (if the ancestors notify). */
	public void ancestorAttached(AbstractModel source)
	{
	}

	/** Called on descendants when an ancestor's node was detached (if the ancestors notify). */
	public void ancestorDetached(AbstractModel source)
	{
	}

	public boolean shouldNotifyChildrenOfNodeAttachment()
	{
		return notifyChildrenOfNodeAttachment;
	}

	public void setNotifyChildrenOfNodeAttachment(boolean notify)
	{
		notifyChildrenOfNodeAttachment = notify;
	}

	protected PrinterHinter getPrinterHinter()
	{
		return null;
	}

	// ---- tree

	public void addChild(String key, AbstractModel child)
	{
		Vector<AbstractModel> list = children.get(key);
		if (list == null)
		{
			list = new Vector<AbstractModel>();
			children.put(key, list);
		}
		list.add(child);
		child.parentModel = this;
	}

	/** Removes child from the list under key; true when it was there. */
	public boolean removeChild(String key, AbstractModel child)
	{
		Vector<AbstractModel> list = children.get(key);
		boolean removed = list != null && list.remove(child);
		if (removed && child.parentModel == this)
		{
			child.parentModel = null;
		}
		return removed;
	}

	public void removeChildren(String key)
	{
		Vector<AbstractModel> list = children.remove(key);
		if (list != null)
		{
			for (AbstractModel child : list)
			{
				if (child.parentModel == this)
				{
					child.parentModel = null;
				}
			}
		}
	}

	/** The first child under key, or null. */
	public AbstractModel getChild(String key)
	{
		Vector<AbstractModel> list = children.get(key);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/** A copy of the children under key (empty when none), typed as the caller expects. */
	@SuppressWarnings("unchecked")
	public <T extends AbstractModel> Vector<T> getChildren(String key)
	{
		Vector<AbstractModel> list = children.get(key);
		return (Vector<T>) (list == null ? new Vector<AbstractModel>() : new Vector<AbstractModel>(list));
	}

	/** A copy of all children, key by key in the order the keys were first used. */
	@SuppressWarnings("unchecked")
	public <T extends AbstractModel> Vector<T> getChildren()
	{
		Vector<AbstractModel> all = new Vector<AbstractModel>();
		for (Vector<AbstractModel> list : children.values())
		{
			all.addAll(list);
		}
		return (Vector<T>) all;
	}

	/** The live list under key, for subclasses that reorder it. */
	protected Vector<AbstractModel> getChildList(String key)
	{
		return children.get(key);
	}

	public AbstractModel getParentModel()
	{
		return parentModel;
	}

	public boolean isDescendantOf(AbstractModel model)
	{
		for (AbstractModel m = this; m != null; m = m.parentModel)
		{
			if (m == model)
			{
				return true;
			}
		}
		return false;
	}

	public IFile getFile()
	{
		if (file != null)
		{
			return file;
		}
		return parentModel == null ? null : parentModel.getFile();
	}

	public boolean isOptional()
	{
		return optional;
	}

	public void setOptional(boolean optional)
	{
		this.optional = optional;
	}

	// ---- value

	public Object getValue()
	{
		return doGetValue();
	}

	/**
	 * Stores value through doSetValue, revalidates, and tells content listeners (of this model
	 * and its ancestors) when the value changed.
	 */
	public void setValue(Object value)
	{
		if (value == null)
		{
			value = ""; //$NON-NLS-1$
		}
		Object oldValue = getValue();
		doSetValue(value);
		cachedValid = null;
		validateSelf();
		if (oldValue == null || !oldValue.equals(getValue()))
		{
			handleContentChange(null);
		}
	}

	protected Object doGetValue()
	{
		return ""; //$NON-NLS-1$
	}

	protected void doSetValue(Object value)
	{
	}

	public String getText()
	{
		Object value = getValue();
		return value == null ? "" : value.toString(); //$NON-NLS-1$
	}

	// ---- validation

	public Validator getValidator()
	{
		return validator;
	}

	public void setValidator(Validator validator)
	{
		this.validator = validator;
		if (validator != null)
		{
			validator.setModel(this);
		}
		cachedValid = null;
	}

	public void setAlwaysValidate(boolean alwaysValidate)
	{
		this.alwaysValidate = alwaysValidate;
	}

	public boolean shouldSkipValidation()
	{
		return false;
	}

	/** True when this model or an ancestor skips validation. */
	protected boolean isValidationSkipped()
	{
		for (AbstractModel m = this; m != null; m = m.parentModel)
		{
			if (m.shouldSkipValidation())
			{
				return true;
			}
		}
		return false;
	}

	private boolean needsValidation()
	{
		return validator != null && isActive() && (isAttached() || alwaysValidate) && !isValidationSkipped();
	}

	/**
	 * Validates the model with its attached descendants (descendants first, see validateSelf);
	 * returns whether all of them are valid.
	 */
	public boolean validate()
	{
		boolean descendantsValid = true;
		if (!validating && (node == null || isAttached() || alwaysValidate))
		{
			for (AbstractModel child : this.<AbstractModel>getChildren())
			{
				if (child.node == null || child.isAttached() || child.alwaysValidate)
				{
					descendantsValid &= child.validate();
				}
			}
		}
		return validateSelf() && descendantsValid;
	}

	/**
	 * Runs the validator on the current value (when the model is active, attached or always
	 * validated, and not skipped), caches the result and tells validation listeners when the
	 * result changed.
	 */
	boolean validateSelf()
	{
		if (validating)
		{
			return cachedValid == null || cachedValid.booleanValue();
		}
		validating = true;
		try
		{
			Boolean old = cachedValid;
			boolean valid = true;
			if (needsValidation())
			{
				valid = validator.validate(getValidationText());
			}
			cachedValid = Boolean.valueOf(valid);
			if (old == null || old.booleanValue() != valid)
			{
				handleValidationChange(null);
			}
			return valid;
		}
		finally
		{
			validating = false;
		}
	}

	private String getValidationText()
	{
		Object value = getValue();
		return value == null ? "" : value.toString(); //$NON-NLS-1$
	}

	public void clearValidationCache()
	{
		cachedValid = null;
	}

	/** Forgets the last validation result and the validator's message and status. */
	public void clearErrors()
	{
		cachedValid = null;
		if (validator != null)
		{
			validator.clearErrors();
		}
	}

	/** Whether this model's own value passes (cached until the value or binding changes). */
	protected boolean isSelfValid()
	{
		if (!needsValidation())
		{
			return true;
		}
		if (cachedValid == null)
		{
			if (validating)
			{
				return true;
			}
			validating = true;
			try
			{
				cachedValid = Boolean.valueOf(validator.validate(getValidationText()));
			}
			finally
			{
				validating = false;
			}
		}
		return cachedValid.booleanValue();
	}

	/** This model and its attached descendants are valid. */
	public boolean isValid()
	{
		return getErrorModels().isEmpty();
	}

	public boolean isComplete()
	{
		return isValid();
	}

	/** The models of this subtree (attached parts only) whose value does not pass. */
	public Set<AbstractModel> getErrorModels()
	{
		Set<AbstractModel> errors = new LinkedHashSet<AbstractModel>();
		collectErrorModels(this, errors);
		return errors;
	}

	private static void collectErrorModels(AbstractModel model, Set<AbstractModel> errors)
	{
		if (model.isValidationSkipped())
		{
			return;
		}
		if (!model.isSelfValid())
		{
			errors.add(model);
		}
		if (model.node == null || model.isAttached() || model.alwaysValidate)
		{
			for (AbstractModel child : model.<AbstractModel>getChildren())
			{
				if (child.node == null || child.isAttached() || child.alwaysValidate)
				{
					collectErrorModels(child, errors);
				}
			}
		}
	}

	/**
	 * The models of this subtree (attached parts only) that pass but whose validator reports a
	 * warning: severity 0 with a message.
	 */
	public Set<AbstractModel> getWarningModels()
	{
		Set<AbstractModel> warnings = new LinkedHashSet<AbstractModel>();
		collectWarningModels(this, warnings);
		return warnings;
	}

	private static void collectWarningModels(AbstractModel model, Set<AbstractModel> warnings)
	{
		if (model.isValidationSkipped())
		{
			return;
		}
		Validator v = model.validator;
		if (v != null && model.needsValidation() && model.isSelfValid() && v.getSeverity() == 0 && v.getErrorMessage() != null && v.getErrorMessage().trim().length() > 0)
		{
			warnings.add(model);
		}
		for (AbstractModel child : model.<AbstractModel>getChildren())
		{
			if (child.node == null || child.isAttached() || child.alwaysValidate)
			{
				collectWarningModels(child, warnings);
			}
		}
	}

	/** The message of the failed validation, or null. */
	public String getErrorMessage()
	{
		return validator == null ? null : validator.getErrorMessage();
	}

	// ---- listeners and events

	public void addContentChangeListener(IContentChangeListener listener)
	{
		if (!contentChangeListeners.contains(listener))
		{
			contentChangeListeners.add(listener);
		}
	}

	public void removeContentChangeListener(IContentChangeListener listener)
	{
		contentChangeListeners.remove(listener);
	}

	/** The live listener list. */
	public Vector<IContentChangeListener> getContentChangeListeners()
	{
		return contentChangeListeners;
	}

	/** The live listener list. */
	public Vector<IListChangeListener> getListChangeListeners()
	{
		return listChangeListeners;
	}

	public void addViewChangeListener(IViewChangeListener listener)
	{
		if (!viewChangeListeners.contains(listener))
		{
			viewChangeListeners.add(listener);
		}
	}

	public void removeViewChangeListener(IViewChangeListener listener)
	{
		viewChangeListeners.remove(listener);
	}

	public void addValidationChangeListener(IValidationChangeListener listener)
	{
		if (!validationChangeListeners.contains(listener))
		{
			validationChangeListeners.add(listener);
		}
	}

	public void removeValidationChangeListener(IValidationChangeListener listener)
	{
		validationChangeListeners.remove(listener);
	}

	public void addListChangeListener(IListChangeListener listener)
	{
		if (!listChangeListeners.contains(listener))
		{
			listChangeListeners.add(listener);
		}
	}

	public void removeListChangeListener(IListChangeListener listener)
	{
		listChangeListeners.remove(listener);
	}

	/** Tells this model's content listeners, then the ancestors'. */
	public void handleContentChange(ContentChangeEvent event)
	{
		if (event == null)
		{
			event = new ContentChangeEvent(this);
		}
		for (IContentChangeListener listener : new Vector<IContentChangeListener>(contentChangeListeners))
		{
			listener.handleContentChange(event);
		}
		if (parentModel != null)
		{
			parentModel.handleContentChange(event);
		}
	}

	/** Tells this model's validation listeners, then the ancestors'. */
	public void handleValidationChange(ValidationChangeEvent event)
	{
		if (event == null)
		{
			event = new ValidationChangeEvent(this);
		}
		notifyValidationChangeListeners(event);
	}

	/** Tells this model's validation listeners, then the ancestors'. */
	protected void notifyValidationChangeListeners(ValidationChangeEvent event)
	{
		for (IValidationChangeListener listener : new Vector<IValidationChangeListener>(validationChangeListeners))
		{
			listener.handleValidationChange(event);
		}
		if (parentModel != null)
		{
			parentModel.handleValidationChange(event);
		}
	}

	/** Tells this model's view listeners that its view should be refreshed. */
	public void handleViewChange(ViewChangeEvent event)
	{
		if (event == null)
		{
			event = new ViewChangeEvent(this);
		}
		for (IViewChangeListener listener : new Vector<IViewChangeListener>(viewChangeListeners))
		{
			listener.handleViewChange(event);
		}
	}

	/** Tells this model's list listeners that its list of children changed. */
	public void handleListChange(ListChangeEvent event)
	{
		if (event == null)
		{
			event = new ListChangeEvent(this);
		}
		for (IListChangeListener listener : new Vector<IListChangeListener>(listChangeListeners))
		{
			listener.handleListChange(event);
		}
	}
}
