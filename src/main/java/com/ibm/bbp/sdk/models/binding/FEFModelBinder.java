package com.ibm.bbp.sdk.models.binding;

import com.ibm.bbp.sdk.ui.editor.widgets.BBPAbstractComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPBooleanComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPCheckboxComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPComboComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPListComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPSpinnerComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPStyledTextComposite;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPTextComposite;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.IListChangeListener;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.IViewChangeListener;
import com.ibm.eec.fef.core.models.events.ListChangeEvent;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;
import com.ibm.eec.fef.core.models.events.ViewChangeEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Class for binding Model Objects to UI controls.
 */
public class FEFModelBinder {
    private static final String copyright = "(C) Copyright Sample Vendor 2008, 2010."; //$NON-NLS-1$

    /**
     * Maps each bound control to its model. It guards against binding a control twice and is
     * emptied per control on dispose.
     */
    private Map<Control, AbstractModel> modelMap;

    /**
     * Default Constructor.
     */
    public FEFModelBinder() {
        super();
    }

    /**
     * Convenience method for binding the given control and model.
     * 
     * @param control Either an instance of Text, BBPTextComposite, BBPListComposite, or BBPComboComposite, or BBPBooleanComposite
     * @param model   Either an instance of AbstractModel or AbstractListModel
     */
    public void bind(Control control, final AbstractModel model) {
        // The overloads default to no ignored child models, no hide/show toggling, no list filter
        // and a delay of 0, which updates the model on the next timer turn.
        this.bind(control, model, null, false, null, 0);
    }

    /**
     * Convenience method for binding the given control and model.
     * 
     * @param control Either an instance of Text, BBPTextComposite, BBPListComposite, or BBPComboComposite, or BBPBooleanComposite
     * @param model   Either an instance of AbstractModel or AbstractListModel
     * @param filter Filter to be applied to the list being bound
     */
    public void bind(Control control, final AbstractModel model, IListBindingFilter filter) {
        this.bind(control, model, null, false, filter, 0);
    }

    /**
     * Convenience method for binding the given control and model.
     * 
     * @param control Either an instance of Text, BBPTextComposite, BBPListComposite, or BBPComboComposite, or BBPBooleanComposite
     * @param model   Either an instance of AbstractModel or AbstractListModel
     * @param childModelsToIgnore Child models whose errors should not be bound to UI
     * @param filter Filter to be applied to the list being bound
     */
    public void bind(Control control, final AbstractModel model, final AbstractModel[] childModelsToIgnore, IListBindingFilter filter) {
        this.bind(control, model, childModelsToIgnore, false, filter, 0);
    }

    /** 
     * Convenience method for binding the given control and model.
     * 
     * @param control Either an instance of Text, BBPTextComposite, BBPListComposite, or BBPComboComposite, or BBPBooleanComposite
     * @param model   Either an instance of AbstractModel or AbstractListModel
     * @param toggleNodeAttachmentOnHide Whether to detach model from tree if control gets hidden; model will be attached again if control is made visible.
     * @param filter filter to be applied to the list being bound
     */
    public void bind(Control control, final AbstractModel model, boolean toggleNodeAttachmentOnHide, IListBindingFilter filter) {
        this.bind(control, model, null, toggleNodeAttachmentOnHide, filter, 0);
    }

    /**
     * Convenience method for binding the given control and model.
     * 
     * For text objects, the model is updated after the given delay.
     * 
     * @param control Either an instance of Text, BBPTextComposite or BBPStyledTextComposite
     * @param model   Either an instance of AbstractModel or AbstractListModel
     * @param modifyDelay Delay before updating the model.  <0 => no update, 0 => update now, >0 => delay in millis
     */
    public void bind(final Control control, final AbstractModel model, int modifyDelay) {
        // Only text-like controls accept a delay. Every other control is rejected here before
        // anything is registered.
        if (!(control instanceof BBPTextComposite) && !(control instanceof BBPStyledTextComposite) && !(control instanceof Text)) {
            throw new UnsupportedOperationException();
        }
        this.bind(control, model, null, false, null, modifyDelay);
    }

    /**
     * Method  for binding the given control and model.
     * 
     * @param control Either an instance of Text, BBPTextComposite, BBPListComposite, or BBPComboComposite, or BBPBooleanComposite
     * @param model   Either an instance of AbstractModel or AbstractListModel
     * @param childModelsToIgnore Child models whose errors should not be bound to UI
     * @param toggleNodeAttachmentOnHide Whether to detach model from tree if control gets hidden; model will be attached again if control is made visible.
     * @param filter Filter to be applied to the list being bound
     * @param modifyDelay   For text object, set a delay before updating text.  <0 => no update, 0 => update now, >0 => delay in millis
     */
    public void bind(Control control, final AbstractModel model, final AbstractModel[] childModelsToIgnore, boolean toggleNodeAttachmentOnHide, IListBindingFilter filter, int modifyDelay) {
        // A null control or model is a silent no-op, not an error.
        if ((control == null) || (model == null)) {
            return;
        }
        if (toggleNodeAttachmentOnHide) {
            // On hide the model is detached from its tree. On show it is attached again and
            // revalidated, so the error state matches the re-attached node.
            control.addListener(SWT.Hide, new Listener() {
                public void handleEvent(Event e) {
                    model.detachNode();
                }
            });
            control.addListener(SWT.Show, new Listener() {
                public void handleEvent(Event e) {
                    model.attachNode();
                    model.validate();
                }
            });
        }
        // A control is bound to at most one model. A second bind of the same control, even with a
        // different model, is ignored while the first binding lives. The hide/show listeners above
        // are still added on every call.
        if (!this.getModelMap().containsKey(control)) {
            this.getModelMap().put(control, model);
            // Dropping the entry keeps the map from holding the disposed control and its model.
            control.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    FEFModelBinder.this.getModelMap().remove(control);
                }
            });
            if (control instanceof Text) {
                bindText((Text) control, model, childModelsToIgnore, modifyDelay);
            }
            else if (control instanceof BBPComboComposite) {
                bindBBPCombo((BBPComboComposite) control, model, childModelsToIgnore);
            }
            else if (control instanceof BBPTextComposite) {
                bindBBPTextComposite((BBPTextComposite) control, model, childModelsToIgnore, modifyDelay);
            }
            else if (control instanceof BBPStyledTextComposite) {
                bindBBPStyledTextComposite((BBPStyledTextComposite) control, model, childModelsToIgnore, modifyDelay);
            }
            else if (control instanceof BBPListComposite) {
                // The cast requires an AbstractListModel for list composites and throws
                // ClassCastException otherwise.
                bindBBPListComposite((BBPListComposite) control, (AbstractListModel) model, childModelsToIgnore, filter);
            }
            else if (control instanceof BBPSpinnerComposite) {
                bindBBPSpinnerComposite((BBPSpinnerComposite) control, model);
            }
            else if (control instanceof BBPBooleanComposite) { //checkbox or radio button
                bindBooleanComposite((BBPBooleanComposite) control, model);
            }
            else if (control instanceof BBPCheckboxComposite) {
                bindCheckboxComposite((BBPCheckboxComposite) control, model);
            }
            else {
                //not bound
                throw new UnsupportedControlException();
            }
        }
    }

    /**
     * Binds the provided Text field to the specified model.
     * @param text Text UI Element
     * @param model abstract model to bind to
     * @param childModelsToIgnore Child models whose errors should not be bound to UI
     * @param mod   set a delay before updating text.  <0 => no update, 0 => update now, >0 => delay in millis
     */
    private void bindText(final Text text, final AbstractModel model, final AbstractModel[] childModelsToIgnore, int mod) {
        // The field is filled from the model before the modify listener exists, so this initial
        // setText does not write back to the model.
        text.setText(model.getText());

        final IContentChangeListener contentChangeListener;
        // One-element arrays let the anonymous listeners refer to each other even though the later
        // ones are created after the earlier ones capture them. The content listener uses
        // modifyListener[0], which is assigned further down.
        final IViewChangeListener[] viewChangeListener = new IViewChangeListener[1];
        final ModifyListener[] modifyListener = new ModifyListener[1];

        //Listener to handle the modelValue being changed from a source other than the text field and update UI
        
        contentChangeListener = new IContentChangeListener() {
            public void handleContentChange(final ContentChangeEvent event) {
                // syncExec runs the widget update on the UI thread and blocks the notifying thread
                // until it finishes, so model changes may come from any thread.
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        if (!text.isDisposed()) {
                            //remove modify listener to prevent model.setValue() being called in a loop
                            text.removeModifyListener(modifyListener[0]);
                            text.setText(event.getModel().getText());
                            text.addModifyListener(modifyListener[0]);
                        }
                    }

                });
            }
        };        
        model.addContentChangeListener(contentChangeListener);

        
        //Changes to UI state that need UI updates that aren't directly related to the contents of the model
        viewChangeListener[0] = new IViewChangeListener() {
            public void handleViewChange(ViewChangeEvent e) {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        // A view change carries no new value. It reuses the content path to
                        // re-read the model's text into the field.
                        contentChangeListener.handleContentChange(new ContentChangeEvent(e.getModel()));
                    }
                });
            }
        };
        model.addViewChangeListener(viewChangeListener[0]);

        modifyListener[0] = new ModifyListener() {
            
            // Coalesces timer runs rather than debouncing them. Each keystroke schedules its own
            // run and sets the flag. The first run to fire writes the current text and clears the
            // flag, and later runs do nothing unless another keystroke set it again. For example,
            // with a delay of 500 and keys at 0, 100 and 200 ms, runs fire at 500, 600 and 700 ms.
            // The model is written once, at 500 ms, with all three characters.
            boolean needsUpdating = true;
            
            public void modifyText(ModifyEvent e) {
                requestUpdate();
            }
            
            //Immediate delay schedules an immediate update asynchronously
            //Negative delay means no update ever
            
            private void requestUpdate() {
                needsUpdating = true;
                Display.getDefault().timerExec(mod, new Runnable() {
                    public void run() {
                        if (needsUpdating) {
                            // The model's listeners are detached while it is written, so its
                            // change event does not push the same text back into the field and
                            // re-trigger this listener. They are re-attached only if the field is
                            // still alive. If it was disposed, the model is neither written nor
                            // re-listened to.
                            model.removeContentChangeListener(contentChangeListener);
                            model.removeViewChangeListener(viewChangeListener[0]);
                            if (!text.isDisposed()) {
                                String text_ = text.getText();
                                // A String stored under the "userText" data key, when present and
                                // different from the displayed text, is what gets stored in the
                                // model instead of the visible text.
                                String user_ = (String) text.getData("userText");
                                if (user_ != null && !user_.equals(text_)) {  // use user text if available
                                    text_ = user_;
                                }
                                model.setValue(text_);

                                model.addContentChangeListener(contentChangeListener);
                                model.addViewChangeListener(viewChangeListener[0]);
                            }
                            needsUpdating = false;
                        }
                    }
                });
            }
        };
        text.addModifyListener(modifyListener[0]);
        // Once the field is disposed, the model listeners are removed so the model stops referring
        // to a dead widget.
        addDisposeListener(text, model, contentChangeListener, viewChangeListener[0]);
    }

    /**
     * Binds the provided BBPTextComposite to the specified model.
     * @param textComposite BBPTextComposite UI Element
     * @param model abstract model to bind to
     * @param childModelsToIgnore Child models whose errors should not be bound to UI
     * @param mod   set a delay before updating text.  <0 => no update, 0 => update now, >0 => delay in millis
     */
    private void bindBBPTextComposite(final BBPTextComposite textComposite, final AbstractModel model, final AbstractModel[] childModelsToIgnore, int mod) {
        // The content binding, and its cleanup, are registered on the inner Text field. The
        // validation display and its cleanup belong to the composite.
        bindText(textComposite.getTextField(), model, childModelsToIgnore, mod);
        
        IValidationChangeListener validationChangeListener = new IValidationChangeListener() {
            public void handleValidationChange(ValidationChangeEvent event) {
                handleErrorDisplay(textComposite, model, childModelsToIgnore);
            }
        };
        model.addValidationChangeListener(validationChangeListener);
        textComposite.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent arg0) {
                model.removeValidationChangeListener(validationChangeListener);
            }
        });
        // Shows the current validation state at once instead of waiting for the first validation
        // event.
        handleErrorDisplay(textComposite, model, childModelsToIgnore);

        
    }

    /**
     * Binds the provided StyledText field to the specified model.
     * @param text StyledText UI Element
     * @param model abstract model to bind to
     * @param childModelsToIgnore Child models whose errors should not be bound to UI
     * @param mod   set a delay before updating text.  <0 => no update, 0 => update now, >0 => delay in millis
     */
    private void bindStyledText(final StyledText text, final AbstractModel model, final AbstractModel[] childModelsToIgnore, int mod) {
        // Filled before the modify listener is attached, so the initial text is not written back.
        text.setText(model.getText());

        final IContentChangeListener contentChangeListener;
        final IViewChangeListener[] viewChangeListener = new IViewChangeListener[1];
        final ModifyListener[] modifyListener = new ModifyListener[1];

        //Listener to handle the modelValue being changed from a source other than the text field and update UI
        
        contentChangeListener = new IContentChangeListener() {
            public void handleContentChange(final ContentChangeEvent event) {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        if (!text.isDisposed()) {
                            //remove modify listener to prevent model.setValue() being called in a loop
                            text.removeModifyListener(modifyListener[0]);
                            text.setText(event.getModel().getText());
                            text.addModifyListener(modifyListener[0]);
                        }
                    }

                });
            }
        };        
        model.addContentChangeListener(contentChangeListener);

        
        //Changes to UI state that need UI updates that aren't directly related to the contents of the model
        viewChangeListener[0] = new IViewChangeListener() {
            public void handleViewChange(ViewChangeEvent e) {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        contentChangeListener.handleContentChange(new ContentChangeEvent(e.getModel()));
                    }
                });
            }
        };
        model.addViewChangeListener(viewChangeListener[0]);

        modifyListener[0] = new ModifyListener() {
            
            boolean needsUpdating = true;
            
            public void modifyText(ModifyEvent e) {
                requestUpdate();
            }
            
            //Immediate delay schedules an immediate update asynchronously
            //Negative delay means no update ever
            
            private void requestUpdate() {
                needsUpdating = true;
                Display.getDefault().timerExec(mod, new Runnable() {
                    public void run() {
                        if (needsUpdating) {
                        	model.removeContentChangeListener(contentChangeListener);
                        	model.removeViewChangeListener(viewChangeListener[0]);
                            if (!text.isDisposed()) {
                                // Styled text has no "userText" override. The visible text is
                                // always what gets stored.
                                model.setValue(text.getText());
                                model.addContentChangeListener(contentChangeListener);
                                model.addViewChangeListener(viewChangeListener[0]);
                            }
	                        needsUpdating = false;
	                    }
                    }
                });
            }
        };
        text.addModifyListener(modifyListener[0]);
        addDisposeListener(text, model, contentChangeListener, viewChangeListener[0]);
    }

    /**
     * Binds the provided BBPStyledTextComposite to the specified model.
     * @param textComposite BBPStyledTextComposite UI Element
     * @param model abstract model to bind to
     * @param childModelsToIgnore Child models whose errors should not be bound to UI
     * @param mod   set a delay before updating text.  <0 => no update, 0 => update now, >0 => delay in millis
     */
    private void bindBBPStyledTextComposite(final BBPStyledTextComposite textComposite, final AbstractModel model, final AbstractModel[] childModelsToIgnore, int mod) {
        StyledText st = textComposite.getStyledTextField().getStyledText();
        bindStyledText(st, model, childModelsToIgnore, mod);
        
        IValidationChangeListener validationChangeListener = new IValidationChangeListener() {
            public void handleValidationChange(ValidationChangeEvent event) {
                handleErrorDisplay(textComposite, model, childModelsToIgnore);
            }
        };
        model.addValidationChangeListener(validationChangeListener);
        textComposite.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent arg0) {
                model.removeValidationChangeListener(validationChangeListener);
            }
        });
        handleErrorDisplay(textComposite, model, childModelsToIgnore);

        
    }

    /**
     * Binds the provided combo widget to the specified model.
     * @param bbpCombo BBPComboComposite UI Element
     * @param model abstract model to bind to
     * @param childModelsToIgnore Child models whose errors should not be bound to UI
     */
    private void bindBBPCombo(final BBPComboComposite bbpCombo, final AbstractModel model, final AbstractModel[] childModelsToIgnore) {
        final Combo combo = bbpCombo.getCombo();
        // Stored and displayed values differ for combos. doGetValueToDisplay maps the model's
        // String to the shown text, and doGetValueToStore maps back. The model value must be a
        // String or the cast fails.
        combo.setText(bbpCombo.doGetValueToDisplay((String) model.getValue()));

        final IContentChangeListener contentChangeListener;
        final IViewChangeListener[] viewChangeListener = new IViewChangeListener[1];

        //Listener to handle the modelValue being changed from a source other than the text field and update UI
        
        contentChangeListener = new IContentChangeListener() {
            public void handleContentChange(final ContentChangeEvent event) {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        if (!combo.isDisposed()) {
                            combo.setText(bbpCombo.doGetValueToDisplay((String) model.getValue()));
                        }
                    }
                });
            }
        };
        model.addContentChangeListener(contentChangeListener);
        
        //Changes to UI state that need UI updates that aren't directly related to the contents of the model
        viewChangeListener[0] = new IViewChangeListener() {
            public void handleViewChange(ViewChangeEvent e) {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        contentChangeListener.handleContentChange(new ContentChangeEvent(e.getModel()));
                    }
                });
            }
        };
        model.addViewChangeListener(viewChangeListener[0]);

        //          Combo edit or deselect
        final ModifyListener modifyListener = new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                model.removeContentChangeListener(contentChangeListener);
                model.removeViewChangeListener(viewChangeListener[0]);
                // The combo's selection index is -1 when the typed text matches no item, so
                // doGetValueToStore must handle -1 together with free text.
                model.setValue(bbpCombo.doGetValueToStore(combo.getSelectionIndex(), combo.getText()));
                model.addContentChangeListener(contentChangeListener);
                model.addViewChangeListener(viewChangeListener[0]);
            }
        };
        combo.addModifyListener(modifyListener);

        //      Combo selection
        combo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The selection path reuses the modify path with a null event, so modifyText must
                // never read its argument.
                modifyListener.modifyText(null);
            }
        });
        
        IValidationChangeListener validationChangeListener = new IValidationChangeListener() {

			public void handleValidationChange(ValidationChangeEvent arg0) {
				handleErrorDisplay(bbpCombo, model, childModelsToIgnore);
			}
        	
        };
        model.addValidationChangeListener(validationChangeListener);
        
        handleErrorDisplay(bbpCombo, model, childModelsToIgnore);
        addDisposeListener(combo, model, contentChangeListener, viewChangeListener[0], validationChangeListener);
    }

    
    private void bindBBPListComposite(final BBPListComposite listComposite, final AbstractListModel listModel, final AbstractModel[] childModelsToIgnore, final IListBindingFilter filter) {
        final List list = listComposite.getList();

        // Fills the list once now. Later changes rebuild it through changeListener.
        initializeList(listComposite, listModel, filter);

        final IContentChangeListener changeListener = new IContentChangeListener() {
            public void handleContentChange(ContentChangeEvent event) {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                       initializeList( listComposite, listModel, filter);
                    }
                    
                });
            }
        };
        // Structural list changes go through the same full rebuild as content changes.
        IListChangeListener listChangeListener = new IListChangeListener() {
            public void handleListChange(ListChangeEvent event) {
                changeListener.handleContentChange(new ContentChangeEvent(event.getModel()));
            }
        };
        listModel.addListChangeListener(listChangeListener);

        IViewChangeListener viewChangeListener = new IViewChangeListener() {
            public void handleViewChange(ViewChangeEvent event) {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        changeListener.handleContentChange(new ContentChangeEvent(event.getModel()));
                    }
                });            
            }
        };
        listModel.addViewChangeListener(viewChangeListener);
        
        listModel.addContentChangeListener(changeListener);
        
        IValidationChangeListener validationChangeListener = new IValidationChangeListener() {

			public void handleValidationChange(ValidationChangeEvent arg0) {
				handleErrorDisplay(listComposite, listModel, childModelsToIgnore);
			}
        	
        };
        listModel.addValidationChangeListener(validationChangeListener);
        
        // Cleanup is tied to the inner List widget, and it also removes the list-change listener.
        addDisposeListener(list, listModel, changeListener, viewChangeListener, validationChangeListener, listChangeListener);
        handleErrorDisplay(listComposite, listModel, childModelsToIgnore);
    }

    private void bindBBPSpinnerComposite(BBPSpinnerComposite spinnerComposite, AbstractModel model) {
        // A value that is not a number, including a null value, leaves the spinner at 0. For
        // example, "12" gives 12 and "abc" gives 0. A non-String value fails the cast instead.
        int spinnerValue = 0;
        try {
            spinnerValue = Integer.parseInt((String) model.getValue());
        }
        catch(NumberFormatException e) {
            // ignore; leave as zero
        }
        final Spinner spinner = spinnerComposite.getSpinner();
        spinner.setSelection(spinnerValue);

        final IContentChangeListener contentChangeListener;
        final IViewChangeListener[] viewChangeListener = new IViewChangeListener[1];
        final ModifyListener[] modifyListener = new ModifyListener[1];

        //Listener to handle the modelValue being changed from a source other than the spinner text field and update UI
        
        contentChangeListener = new IContentChangeListener() {
            public void handleContentChange(final ContentChangeEvent event) {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        if (!spinner.isDisposed()) {
                            int spinnerValue = 0;
                            try {
                                spinnerValue = Integer.parseInt((String) model.getValue());
                            }
                            catch(NumberFormatException e) {
                                // ignore; leave as zero
                            }
                            //remove modify listener to prevent model.setValue() being called in a loop
                            spinner.removeModifyListener(modifyListener[0]);
                            spinner.setSelection(spinnerValue);
                            spinner.addModifyListener(modifyListener[0]);
                        }
                    }

                });
            }
        };        
        model.addContentChangeListener(contentChangeListener);

        
        //Changes to UI state that need UI updates that aren't directly related to the contents of the model
        viewChangeListener[0] = new IViewChangeListener() {
            public void handleViewChange(ViewChangeEvent e) {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        contentChangeListener.handleContentChange(new ContentChangeEvent(e.getModel()));
                    }
                });
            }
        };
        model.addViewChangeListener(viewChangeListener[0]);

        modifyListener[0] = new ModifyListener() {
            
            public void modifyText(ModifyEvent e) {
                model.removeContentChangeListener(contentChangeListener);
                model.removeViewChangeListener(viewChangeListener[0]);
                // The spinner writes an int back, although it reads the value as a String.
                model.setValue(spinner.getSelection());
                model.addContentChangeListener(contentChangeListener);
                model.addViewChangeListener(viewChangeListener[0]);
            }
        };
        spinner.addModifyListener(modifyListener[0]);
        addDisposeListener(spinner, model, contentChangeListener, viewChangeListener[0]);
    }
    

    /**
     * Binds a boolean model field to the specified control.
     * 
     * @param buttonComposite Button UI element.
     * @param model Model to which button should be bound.
     */
    private void bindBooleanComposite(final BBPBooleanComposite buttonComposite, final AbstractModel model) {
        // Boolean.valueOf is true only for "true" in any letter case. Null and any other text give
        // an unselected field.
        boolean selected = Boolean.valueOf((String) model.getValue()).booleanValue();        
        buttonComposite.getBooleanField().setSelection(selected);
        
        final IContentChangeListener contentChangeListener = new IContentChangeListener() {
            public void handleContentChange(final ContentChangeEvent event) {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        if (!buttonComposite.isDisposed()) {
                            // Re-reads the model directly instead of the event's model, so the
                            // field always reflects this binding's model.
                            buttonComposite.getBooleanField().setSelection(Boolean.valueOf((String) model.getValue()).booleanValue());                            
                        }
                    }

                });
            }
        };        
        model.addContentChangeListener(contentChangeListener);
        
        //Changes to UI state that need UI updates that aren't directly related to the contents of the model
        final IViewChangeListener[] viewChangeListener = new IViewChangeListener[1];
        viewChangeListener[0] = new IViewChangeListener() {
            public void handleViewChange(ViewChangeEvent e) {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        contentChangeListener.handleContentChange(new ContentChangeEvent(e.getModel()));
                    }
                });
            }
        };
        model.addViewChangeListener(viewChangeListener[0]);
        
        //      update model when button is changed
        buttonComposite.getBooleanField().addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                model.removeContentChangeListener(contentChangeListener);
                model.removeViewChangeListener(viewChangeListener[0]);
                // The button writes a boolean back, while the initial read and refresh parse the
                // model value as a String.
                model.setValue(buttonComposite.getBooleanField().getSelection());
                model.addContentChangeListener(contentChangeListener);
                model.addViewChangeListener(viewChangeListener[0]);
            }
        });
        
        IValidationChangeListener validationChangeListener = new IValidationChangeListener() {

			public void handleValidationChange(ValidationChangeEvent arg0) {
				// No ignore list here, so every error model of this model can be shown.
				handleErrorDisplay(buttonComposite, model, null);
			}
        	
        };
        model.addValidationChangeListener(validationChangeListener);
        
        handleErrorDisplay(buttonComposite, model, null);
        addDisposeListener(buttonComposite, model, contentChangeListener, viewChangeListener[0], validationChangeListener);
    }
    
    
    /**
     * Binds a boolean model field to the specified control.
     * 
     * @param buttonComposite Button UI element.
     * @param model Model to which button should be bound.
     */
    private void bindCheckboxComposite(final BBPCheckboxComposite buttonComposite, final AbstractModel model) {
        boolean selected = Boolean.valueOf((String) model.getValue()).booleanValue();        
        buttonComposite.getCheckboxField().setSelection(selected);
        
        final IContentChangeListener contentChangeListener = new IContentChangeListener() {
            public void handleContentChange(final ContentChangeEvent event) {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        if (!buttonComposite.isDisposed()) {
                            buttonComposite.getCheckboxField().setSelection(Boolean.valueOf((String) model.getValue()).booleanValue());                            
                        }
                    }

                });
            }
        };        
        model.addContentChangeListener(contentChangeListener);
        
        //Changes to UI state that need UI updates that aren't directly related to the contents of the model
        final IViewChangeListener[] viewChangeListener = new IViewChangeListener[1];
        viewChangeListener[0] = new IViewChangeListener() {
            public void handleViewChange(ViewChangeEvent e) {
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        contentChangeListener.handleContentChange(new ContentChangeEvent(e.getModel()));
                    }
                });
            }
        };
        model.addViewChangeListener(viewChangeListener[0]);
        
        //      update model when button is changed
        buttonComposite.getCheckboxField().addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                model.removeContentChangeListener(contentChangeListener);
                model.removeViewChangeListener(viewChangeListener[0]);
                // Same round trip as the boolean composite: the value is read as a String and
                // written back as a boolean.
                model.setValue(buttonComposite.getCheckboxField().getSelection());
                model.addContentChangeListener(contentChangeListener);
                model.addViewChangeListener(viewChangeListener[0]);
            }
        });
        
        IValidationChangeListener validationChangeListener = new IValidationChangeListener() {

			public void handleValidationChange(ValidationChangeEvent arg0) {
				handleErrorDisplay(buttonComposite, model, null);
			}
        	
        };
        model.addValidationChangeListener(validationChangeListener);
        
        handleErrorDisplay(buttonComposite, model, null);
        addDisposeListener(buttonComposite, model, contentChangeListener, viewChangeListener[0], validationChangeListener);
    }
    
    private void handleErrorDisplay(final BBPAbstractComposite bbpAbstractComposite, final AbstractModel model, final AbstractModel[] modelsToIgnore) {
    	// The update is posted with asyncExec and runs later on the UI thread. The composite may
    	// have been disposed by then, hence the check inside the runnable.
    	Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				Set<AbstractModel> errorModels = findModelsOfInterest(model, modelsToIgnore);
				
				//Don't check to see if each text field is disposed individually
				if(!bbpAbstractComposite.isDisposed()) {
					// errorModels is a HashSet, so when several child models are invalid, which
					// one's message is shown is not fixed.
					if(!model.isValid() && errorModels.size() > 0) {
						Iterator<AbstractModel> errorIterator = errorModels.iterator();
						bbpAbstractComposite.setErrorMessage(errorIterator.next().getErrorMessage());
						bbpAbstractComposite.showError();
					} else if (model.getValidator() != null && model.getValidator().getSeverity() == 0 &&
							(model.getValidator().getErrorMessage() != null) && !model.getValidator().getErrorMessage().trim().equals("")) {
						bbpAbstractComposite.setErrorMessage(model.getValidator().getErrorMessage().trim());
						bbpAbstractComposite.showWarning();
					} else {
						bbpAbstractComposite.hideError();
						bbpAbstractComposite.hideWarning();
					}
				} 
			}
    	});
    }
    
    
    
    /**
     * Keeps each error model of the given model unless it is a descendant of any model in
     * modelsToIgnore. A null ignore list keeps them all, and an empty result hides the error
     * display.
     */
    private Set<AbstractModel> findModelsOfInterest(AbstractModel abstractModel, AbstractModel[] modelsToIgnore) {
    	Set<AbstractModel> allModels = abstractModel.getErrorModels();
    	
    	Set<AbstractModel> modelsOfInterest = new HashSet<AbstractModel>();
    	
    	Iterator<AbstractModel> allErrorIterator = allModels.iterator();
        while(allErrorIterator.hasNext()) {
        	AbstractModel tempModel = allErrorIterator.next();
        	//Determine if the model should be added to the list or not
        	boolean addModel = true;
        	if(modelsToIgnore != null) {
        		for(AbstractModel ignoreModel : modelsToIgnore) {
        			if(tempModel.isDescendantOf(ignoreModel)) addModel = false;
        		}
        	} 
        	
        	if(addModel) modelsOfInterest.add(tempModel);
        }
    	
    	return modelsOfInterest;
    }
    
    
    
    /**
     * Rebuilds the whole list from the model's "list" children on every change, so the list's
     * current selection is not kept. A null filter accepts every child.
     */
    private void initializeList( final BBPListComposite listComposite, AbstractListModel listModel, IListBindingFilter filter) {
        final List list = listComposite.getList();
        if (!list.isDisposed()) {
            list.removeAll();
            Vector<AbstractModel> children = listModel.getChildren("list");
            for (AbstractModel child : children) {
                if (filter == null || (filter != null && filter.accept(child))) {
                    list.add(listComposite.doGetValueToDisplay(child.getText()));               
                }
            }
        }
    }
    
    
    private void addDisposeListener(Control control, final AbstractModel model, final IContentChangeListener contentChangeListener, final IViewChangeListener viewChangeListener) {
        this.addDisposeListener(control, model, contentChangeListener, viewChangeListener, null, null);
    }
    
    private void addDisposeListener(Control control, final AbstractModel model, final IContentChangeListener contentChangeListener, final IViewChangeListener viewChangeListener, final IValidationChangeListener validationChangeListener) {
        this.addDisposeListener(control, model, contentChangeListener, viewChangeListener, validationChangeListener, null);
    }
    
    /**
     * All model listeners are removed when the given control is disposed. The overloads above pass
     * null for listeners that a binding does not register.
     */
    private void addDisposeListener(Control control, final AbstractModel model, final IContentChangeListener contentChangeListener, final IViewChangeListener viewChangeListener, final IValidationChangeListener validationChangeListener, final IListChangeListener listChangeListener) {
        control.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                model.removeContentChangeListener(contentChangeListener);
                model.removeViewChangeListener(viewChangeListener);
                model.removeValidationChangeListener(validationChangeListener);
                if (model instanceof AbstractListModel && listChangeListener != null) {
                    ((AbstractListModel)model).removeListChangeListener(listChangeListener);
                }
            }
        });
    }

    /**
     * Created on first use, so a binder that never binds anything holds no map.
     */
    private Map<Control, AbstractModel> getModelMap() {
        if (this.modelMap == null) {
            this.modelMap = new HashMap<Control, AbstractModel>();
        }
        return this.modelMap;
    }
}
