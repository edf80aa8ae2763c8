package com.ibm.bbp.sdk.ui.customcomposites;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractBusConsumerModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.problemmonitoring.CatalogsModel;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.LocalizedText;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.Parameter;
import com.ibm.bbp.sdk.models.symptomBuilder.actions.Parameter.ParameterType;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.BBPContextEditor;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPBusArgumentsComposite;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.BusMember;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.utils.GenericStatus;
import com.ibm.jsdt.eclipse.ui.wizards.bbp.pages.BusAttributeSelectionPage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Form for editing a list of Parameter values. Each visible parameter gets a row of label, input
 * and, for VARIABLE parameters, an insert button. Every edit fires a property change that
 * revalidates all fields.
 */
public class ParameterEditor extends Composite {
    private static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$
    
    // Stores the array of parameter values
    private ArrayList<BBPBusArgumentsComposite> parameters;
    private PropertyChangeSupport propertyChangeSupport;
    
    private final BBPModel bbpModel;
    private final BBPContextEditor contextEditor;
    private ArrayList<BBPBusArgumentsComposite> listOfVariableComposite = null;
    private boolean valid = true;
    private ComponentIntegrationBus bus;
    private IStatus paramEditorStatus = Status.OK_STATUS;
    private AvailabilityContext availabilityContext = null;
    private int labelWidthHint = -1;

    public ParameterEditor(Composite parent, int style, ArrayList<Parameter> sourceParameters
            , BBPModel model, BBPContextEditor context, Locale l, AvailabilityContext availabilityContext) {
        this(parent, style, sourceParameters, model, context, l, -1, availabilityContext);
    }
    
    /**
     * Creates a new ParameterEditor.
     *
     * @param parent
     * @param style
     * @param sourceParameters
     * @param model
     * @param context
     * @param l
     * @param labelWidthHint - used to hint the width of the first column in a grid layout
     *  This is done to make sure that in bbpActivity composites the first column is 
     *  always the same width.
     */
    public ParameterEditor(Composite parent, int style, ArrayList<Parameter> sourceParameters
            , BBPModel model, BBPContextEditor context, Locale l, int labelWidthHint, AvailabilityContext availabilityContext) {
        super(parent, style);
        bbpModel = model;
        contextEditor = context;
        this.bus = bbpModel.getBus();
        this.labelWidthHint = labelWidthHint;
        this.availabilityContext = availabilityContext;
        
        // Setup the display
        setLayout(GridLayoutFactory.fillDefaults().create());
        // Replaces the layout set on the line above. Three columns hold label, field and the
        // insert-variable button. Text fields span two columns so their rows line up with variable
        // rows.
        setLayout(GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).create());
        setLayoutData(GridDataFactory.fillDefaults().grab(true,  false).create());

        // Fill out the display
        if (sourceParameters != null) {
            // With legacy support, every type, VARIABLE included, gets a plain text field and no
            // insert button. Without it, types other than the four listed get no widget at all.
            boolean legacySupport =  BBPCoreUtilities.supportsPre12Contexts(contextEditor.getAllEditorContexts());
            parameters = new ArrayList<BBPBusArgumentsComposite>();
            for (Parameter parm : sourceParameters) {
                // Hidden parameters get no widget, so saveParameterData never writes to them.
                if (parm.isHidden()) {
                    continue;
                }
                ParameterType type = parm.getType();
                if (type == ParameterType.BOOLEAN ||
                        type == ParameterType.NUMBER ||
                        type == ParameterType.STRING || legacySupport) {

                    // Label and text field
                    createTextVariable(parm, l);
                } else if (type == ParameterType.VARIABLE) {
                    createVariablePart(parm, l);
                }
            }
        }


        // listen to see what property change occurred
        getPropertyChangeSupport().addPropertyChangeListener(new PropertyChangeListener() {

            // Registered only after all fields have their initial text, so the setText calls above
            // trigger no validation. The explicit validate() below covers the initial state.
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // I need to validate the parameters for now
                validate();
            }
        });
        // Initial validation
        validate();
    }

    /**
     * Creates a text box to enter that variable.
     *
     * @param parm
     * @param l
     */
    private void createTextVariable(Parameter parm, Locale l) {
        String labelText = getParameterLabel(parm, l);
        String hintText = getParameterHoverHelp(parm, l);
        String value = parm.getValue();

        Label label = new Label(this, SWT.NONE);
        if (labelText != null) {
            label.setText(labelText);
        }
        // A width hint of -1 leaves the label at its default width.
        label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(labelWidthHint, -1).create());

        boolean required = parm.isRequired();
        BBPBusArgumentsComposite paramComposite = new BBPBusArgumentsComposite(this,
                SWT.SINGLE | SWT.BORDER, true, false, required);

        if (value != null) {
            paramComposite.getTextField().setText(value);
        }
        paramComposite.getTextField().addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent arg0) {
                // The old and new values must differ. PropertyChangeSupport drops events whose old
                // and new values are equal and non-null, so identical values would never reach
                // validate().
                firePropertyChange(PARAMETER_CHANGED, "", "foo"); //$NON-NLS-1$ //$NON-NLS-2$  // passing a dummy value for oldValue/newValue. We currently don't check for that fact  
            }
        });
        ParameterType type = parm.getType();
        if(type == ParameterType.NUMBER) {
            Validator validator = new Validator();
            validator.setNumericValue(true);
            // Numbers are limited to 0..Integer.MAX_VALUE, so negative values fail validation.
            // BOOLEAN gets no validator.
            validator.setMinimumValue(0);
            validator.setMaximumValue(Integer.MAX_VALUE);
            
            paramComposite.getField().setValidator(validator);
        }
        paramComposite.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());
        parameters.add(paramComposite);
        // The Parameter is stored as widget data. saveParameterData and isRequiredParametersFilled
        // read it back from here.
        paramComposite.setData(parm);
        if (hintText != null) {
            paramComposite.setAccessibleName(hintText);
            paramComposite.setToolTipText(hintText);
        }
    }

    /**
     * This is the part that contains the Button for inserting the bus variable.
     *
     * @param parm
     * @param l
     */
    private void createVariablePart(Parameter parm, Locale l) {
        String labelText = getParameterLabel(parm, l);
        String hintText = getParameterHoverHelp(parm, l);
        String value = parm.getValue();

        // The text is set unconditionally below, and StyledText rejects a null string.
        if (value == null) {
            value = ""; //$NON-NLS-1$
        }
        Label label = new Label(this, SWT.NONE);
        if (labelText != null) {
            label.setText(labelText);
        }
        label.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(labelWidthHint, -1).create());
        
        BBPBusArgumentsComposite variableComposite = new BBPBusArgumentsComposite(this, (SWT.BORDER | SWT.WRAP), true, true, parm.isRequired());
        // Multi-line field, at least 100x75, that grows vertically with the editor.
        variableComposite.setLayoutData(GridDataFactory.fillDefaults().hint(100, 75).grab(true, true).align(SWT.FILL, SWT.FILL).create());
        variableComposite.getTextField().setText(value);
        variableComposite.getTextField().addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent arg0) {
                firePropertyChange(PARAMETER_CHANGED, "", "foo"); //$NON-NLS-1$ //$NON-NLS-2$  // passing a dummy value for oldValue/newValue. We currently don't check for that fact
            }
        });

        if (listOfVariableComposite == null) {
            listOfVariableComposite =  new ArrayList<BBPBusArgumentsComposite>();
        }
        listOfVariableComposite.add(variableComposite);

        if (hintText != null) {
            variableComposite.setAccessibleName(hintText);
            variableComposite.setToolTipText(hintText);
        }
        parameters.add(variableComposite);
        variableComposite.setData(parm);

        // This is the button that will insert a variable
        Button addVariableButton = new Button(this, SWT.PUSH);
        addVariableButton.setText(BBPUiPlugin.getResourceString("insertVariableButton")); //$NON-NLS-1$
        addVariableButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());
        // The button stores its field's index in parameters. This must come after the add above:
        // with three fields already added, the new field sits at index 3 and size() - 1 gives 3.
        // The index stays valid only because parameters is never reordered or shrunk.
        addVariableButton.setData(new Integer(parameters.size() - 1));
        addVariableButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // this is the wizard for the select dialog
                Wizard wizard = new Wizard() {
                    @Override
                    public boolean performFinish() {
                        // Finish always succeeds and closes the dialog with OK. The chosen address
                        // is then read from the page.
                        return true;
                    }
                };

                Button buttonControl = (Button)e.getSource();
                int parameterIndex = ((Integer)buttonControl.getData()).intValue();
                // get the address already in the variable field for that parameter index
                String initialVariableText = parameters.get(parameterIndex).getTextField().getText();
                // Preselects the current address in the dialog. The result is null when the field
                // is empty or is not a single three-part address.
                BusMemberAttribute initialSelection = getBusMemberAttribute(initialVariableText);
                // create the select dialog
                BusAttributeSelectionPage basp = new BusAttributeSelectionPage("Add shared data", //$NON-NLS-1$
                        "Problem_Determination_Select_Variable_context", //$NON-NLS-1$
                        BBPUiPlugin.getResourceString("selectVariable"), BBPUiPlugin.getResourceString("selectExistingVariable"),
                        bbpModel.getBus(), null, false, initialSelection, availabilityContext);
                wizard.addPage(basp);
                wizard.setWindowTitle(BBPUiPlugin.getResourceString("variableSelection"));
                // have to put the dialog in a wizard dialog
                WizardDialog dialog = new WizardDialog(getShell(), wizard);
                int rc = dialog.open();
                if (rc == Window.OK) {
                    // get the variable field for the correct parameter
                    StyledText textField = parameters.get(parameterIndex).getTextField();
                    // Captured before the insert so the event carries both the before and after
                    // text.
                    String oldValue = textField.getText();
                    // generate the variable
                    String newVariableText = AbstractBusConsumerModel.createFormattedBusAddress(basp.getSelectedAddress());
                    // Inserts the new variable into the existing text rather than replacing it.
                    textField.insert(newVariableText);
                    // notify the properties listener that the variable was modified
                    firePropertyChange(VARIABLE_CHANGED, oldValue, textField.getText());
                }
            }
        });
    }

    /**
     * Returns a bus member attribute from a formatted bus address.
     * This method is the inverse of AbstractBusConsumerModel.createFormattedBusAddress()
     *
     * @param rawAddress - the formated bus address
     * @return a BusMemberAttribute obtained from the formatted address. This method returns null
     * if the address does not map to a valid bus member attribute.
     */
    public BusMemberAttribute getBusMemberAttribute(String rawAddress) {
        BusMemberAttribute attribute = null;
        // Null or empty input yields null.
        if (rawAddress != null && !rawAddress.equals("")) { //$NON-NLS-1$
            String[] tokens = AbstractBusConsumerModel.getAddressTokens(rawAddress);
            // Only an address with exactly three tokens is resolved: the first two locate the bus
            // member and the third the attribute. Any other shape returns null.
            if (tokens.length == 3) {
                BusMember member = bbpModel.getBus().getBusMember(tokens[0], tokens[1]);
                attribute = member.getBusMemberAttributeById(tokens[2]);
            }
        }
        return attribute;
    }

    /**
     * Gets the label for a parameter
     *
     * @param parameter
     * @param l
     * @return
     */
    public String getParameterLabel(Parameter parameter, Locale l) {
        LocalizedText text = parameter.getLocalizedMessage();
        if (text == null) {
            return null;
        }
        return text.getLocalizedMessageText(l);
    }

    /**
     * Gets the hover help, if any.
     *
     * @param parameter
     * @param l
     * @return
     */
    public String getParameterHoverHelp(Parameter parameter, Locale l) {
        LocalizedText text = parameter.getHint();
        if (text == null) {
            return null;
        }
        return text.getLocalizedMessageText(l);
    }

    /**
     * @return the propertyChangeSupport
     */
    public PropertyChangeSupport getPropertyChangeSupport() {
        // Created lazily. The constructor registers its listener through this getter, so the
        // instance exists from then on.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        return (this.propertyChangeSupport);
    }
    public static final String PARAMETER_CHANGED = "parameterChanged"; //$NON-NLS-1$
    protected static final String VARIABLE_CHANGED = "variableChanged"; //$NON-NLS-1$

    /**
     * @param property
     * @param oldValue
     * @param newValue
     */
    private void firePropertyChange(String property, String oldValue, String newValue) {
        getPropertyChangeSupport().firePropertyChange(property, oldValue, newValue);
    }

    /**
     * Grabs and saves all the information for each value from the fields into the
     * Parameter objects this composite currently references.
     */
    public void saveParameterData() {
        // parameters stays null when the editor was built without source parameters. The same
        // holds in isRequiredParametersFilled.
        if (parameters != null) {
            for (BBPBusArgumentsComposite composite : parameters) {
                Parameter parm = (Parameter) composite.getData();
                String value = composite.getTextField().getText();
                if (value != null) {
                    parm.setValue(value);
                }
            }
        }
    }

    /**
     * Returns true if all of the required parameters are set.
     * @return
     */
    public boolean isRequiredParametersFilled() {
        if (parameters == null) {
            return true;
        }
        for (BBPBusArgumentsComposite composite : parameters) {
            Parameter parm = (Parameter) composite.getData();
            String value = composite.getTextField().getText();
            if (parm.isRequired()) {
                // Whitespace-only text counts as not filled.
                if (value != null && value.trim().length() != 0) {
                    continue;
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Validates the written parameters and returns the result
     *
     * @return true if all the parameters are valid.
     */
    public boolean validate() {
        // Every call starts from a valid state and OK status and recomputes both from the current
        // text.
        valid = true;
        boolean fieldValid = true;
        paramEditorStatus = Status.OK_STATUS;
        if (listOfVariableComposite != null) {
            for (BBPBusArgumentsComposite variableText : listOfVariableComposite) {
                // Clears any error flag left by the previous pass before rechecking.
                variableText.getField().setError(false);
                StyledText textfield = variableText.getTextField();
                textfield.getText();
                if (textfield.getText() != null && !textfield.getText().trim().equals("")) {
                    List<String> busVariables =  CatalogsModel.getBusVariables(textfield.getText());
                    // Text containing no bus variables falls back to the field's own validator.
                    if (busVariables.isEmpty()) {
                        fieldValid = variableText.getField().validate();
                    }
                    for (String variable : busVariables) {
                        // Each embedded variable must have a provider on the bus for the current
                        // availability context.
                        fieldValid = AbstractBusConsumerModel.doesVariableHaveProviders(variable, getBus(), availabilityContext);
                        if (!fieldValid) {
                            //The variable is not valid, let's extract from the string the name of the variable
                            //We remove <variable> and </variable>
                            String address = variable.substring("<variable>".length(), variable.length() - "</variable>".length()); //$NON-NLS-1$ //$NON-NLS-2$
                            // Pattern.quote is required because a bare "|" is regex alternation
                            // and would split between every character.
                            String[] addressTokens = address.split(Pattern.quote("|"));
                            // A three-part address produces an error naming its third token. Any
                            // other shape is treated as valid.
                            if (addressTokens.length == 3) {
                               //Here, we update the paramEditorStatus to contain information about the error.
                               paramEditorStatus = new GenericStatus(IStatus.ERROR, BBPUiPlugin.getResourceString("busVariableDoesNotExist", new String[]{addressTokens[2]})); //$NON-NLS-1$ 
                            } else {
                                //Null let it go through.
                                fieldValid = true;
                                paramEditorStatus =  new GenericStatus(IStatus.OK, ""); //$NON-NLS-1$
                            }
                            //If the variable is not valid break out and and return the error
                            if (!fieldValid) {
                                break;
                            }
                        }
                    }
                    if (!fieldValid) {
                        variableText.getField().setError(true);
                    }
                    // Accumulates across fields, and the loop continues after a failure so every
                    // invalid field gets its error flag.
                    valid = valid && fieldValid;
                }
            }
        }
        //if all the other fields are right, verify the validity of the other fields
        if (valid && parameters != null && !parameters.isEmpty()) {
            // Runs only when the variable checks passed. Variable composites are also in
            // parameters, so their field validators run here as well. The loop stops at the first
            // invalid field.
            for(BBPBusArgumentsComposite parm:parameters) {
                valid = valid & parm.getField().validate();
                if (!valid) {
                    //at least a not valid value was found, break out.
                    break;
                }
            }
        }
        //If the parameter is valid we use Status.OK_STATUS
        if (valid) {
           // A fully valid editor always reports Status.OK_STATUS, replacing any status set during
           // the variable checks.
           paramEditorStatus = Status.OK_STATUS;
        }
       return valid;
    }
 
    /**
     * @return bus
     */
    public ComponentIntegrationBus getBus() {
        return bus;
    }
 
    /**
     * @return paramEditorStatus
     */
    public IStatus getParamEditorStatus() {
        return paramEditorStatus;
    }
    
    /**
     * @return valid
     */
    public boolean isValid() {
        return valid;
    }
    
    /**
     * Set the AvailabilityContext attribute. That value is used to filter the bus memebers.
     *
     * @param availabilityContext
     *            new AvailabilityContext
     */
    public void setAvailabilityContext(AvailabilityContext availabilityContext) {
        // An equal context skips revalidation. When the current context is null, any new value,
        // null included, triggers validate().
        if ((this.availabilityContext != null) && (this.availabilityContext.equals(availabilityContext))) {
            // nothing has changed
            return;
        } else {
            this.availabilityContext = availabilityContext;
        }
        // notify the validate that the availabilityContext changed
        validate();
    }
}
