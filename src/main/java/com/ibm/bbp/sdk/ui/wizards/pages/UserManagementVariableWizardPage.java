package com.ibm.bbp.sdk.ui.wizards.pages;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractBusConsumerModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.variables.AbstractVariableModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.variables.AbstractVariablesModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.usermanagement.UserManagementVariableModel;
import com.ibm.bbp.sdk.models.utils.ModelUtils;
import com.ibm.bbp.sdk.ui.BBPUiPlugin;
import com.ibm.bbp.sdk.ui.editor.widgets.BBPBusArgumentsComposite;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.Validator.ValidatorRule;
import com.ibm.eec.fef.ui.decorated.DecoratedAbstractField;
import com.ibm.eec.fef.ui.decorated.DecoratedComboField;
import com.ibm.eec.fef.ui.decorated.DecoratedTextField;
import com.ibm.eec.fef.ui.validation.ValidatorRulePanel;
import com.ibm.eec.fef.ui.wizards.EasyWizardScrollPage;
import com.ibm.eec.integrationbus.BusAddress;
import com.ibm.jsdt.eclipse.main.ConstantStrings;
import com.ibm.jsdt.eclipse.main.models.ValidatorPresets;
import com.ibm.jsdt.eclipse.main.models.ValidatorPresets.IValidatorPreset;
import com.ibm.jsdt.eclipse.main.models.ValidatorPresets.ValidatorPresetFilter;
import com.ibm.jsdt.eclipse.main.models.application.VariablesModel.VariableType;
import com.ibm.jsdt.eclipse.ui.UiPlugin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.w3c.dom.Element;

public class UserManagementVariableWizardPage extends EasyWizardScrollPage
{
  private static final String copyright = "(C) Copyright Example Vendor 2009.";

  // main variable name
  private DecoratedTextField nameField;
  private String variableName = "";
  /**
   * The name may use only the characters in ALPHANUMERIC_, which is checked in doIsPageComplete.
   */
  private Validator nameValidator = new Validator()
  {
    {
      // exclude spaces
      setValidCharacters(ConstantStrings.ALPHANUMERIC_);
    }
  };

  // default value
  private BBPBusArgumentsComposite defaultField;
  private String defaultValue = "";
  private Boolean required = false;
  // required state to restore when the display type changes away from boolean
  private boolean oldRequiredValue = false;

  // label text
  private String labelText = "";

  // help text
  private String helpText = "";

  // display type
  private VariableType displayType;

  // validation preset
  private IValidatorPreset validationPreset;

  private Button requiredValueButton;
  private ComboViewer displayTypeViewer;
  private ComboViewer validatorViewer;
  private ValidatorRulePanel validationPanel;
  private ValidatorPresetFilter validatorPresetsFilter;
  private BBPModel bbpModel;
  private UserManagementVariableModel variableModel;

  /**
   * Each type maps to the string written to DisplayType in performFinish and read back in
   * createDisplayTypePart. Values must stay unique, or the reverse lookup becomes ambiguous.
   */
  private static final Map<VariableType, String> variableTypeMap = new HashMap<VariableType, String>()
  {
    {
      put(VariableType.BOOLEAN, "boolean");
      put(VariableType.DROP_DOWN, "dropdown");
      put(VariableType.STRING, "text");
      put(VariableType.PASSWORD, "hidden");
      put(VariableType.NUMERIC, "numeric");
      put(VariableType.FILE_PATH, "filePath");
    }
  };

  private static final int NUM_COLUMNS = 2;

  /**
   * @param pageName
   * @param bbpModel 
   */
  public UserManagementVariableWizardPage(String pageName, BBPModel bbpModel)
  {
    this(pageName, bbpModel, null);
  }

  /**
   * @param pageName
   * @param bbpModel 
   * @param variableModel the variable to edit, or null to create a new one
   */
  public UserManagementVariableWizardPage(String pageName, BBPModel bbpModel, UserManagementVariableModel variableModel)
  {
    super(pageName,"com.ibm.bbp.doc.Add_User_Management_Variable_context");
    setTitle(BBPUiPlugin.getResourceString("userManagementWizardPage.title"));
    setBbpModel(bbpModel);
    setVariableModel(variableModel);
  }

  public void doCreateControl(Composite parent)
  {
    parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(NUM_COLUMNS).create());
    parent.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());
    // variable name
    createVariableNamePart(parent);
    // default value
    createDefaultValuePart(parent);
    // label text
    createLabelTextPart(parent);
    // help text
    createHelpTextPart(parent);
    // display type
    createDisplayTypePart(parent);
    // validation text
    createValidationPart(parent);

    // Completeness is evaluated once after all fields are built and filled from the model.
    updateButtons();
  }

  /**
   * Create field to enter the variable name
   * 
   * @param parent the parent composite to add this content to
   */
  private void createVariableNamePart(Composite parent)
  {
    // Variable Name Section
    Label label = new Label(parent, SWT.NONE);
    label.setText(UiPlugin.getResourceString("customapp_variable_name_field_label"));

    nameField = new DecoratedTextField(parent, SWT.BORDER);
    nameField.setRequired(true);
    nameField.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    nameField.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        setVariableName(nameField.getText());
        updateButtons();
      }
    });
    if (this.getVariableModel() != null)
    {
      nameField.setText(this.getVariableModel().getVariableId());
      // The name is the variable's id and cannot be changed when editing.
      nameField.setEnabled(false);
    }
  }

  /**
   * Create fields to enter a default value, and flag the variable as required
   * 
   * @param parent the parent composite to add this content to
   */
  private void createDefaultValuePart(Composite parent)
  {
    // The label and default field each span five rows in their own columns. The blank label below
    // then puts the required checkbox in the second column.
    int vSpan = 5;
    Label label = new Label(parent, SWT.NONE);
    label.setText(UiPlugin.getResourceString("customapp_variable_default_value_label"));
    label.setLayoutData(GridDataFactory.fillDefaults().span(1, vSpan).create());

    defaultField = new BBPBusArgumentsComposite(parent, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI, true, true, false);
    defaultField.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(1, vSpan).hint(400, 60 ).create());
    defaultField.getField().addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        setDefaultValue(defaultField.getField().getText());
        updateButtons();
      }
    });

    new Label(parent, SWT.NONE);

    // Required
    requiredValueButton = new Button(parent, SWT.CHECK);
    requiredValueButton.setText(UiPlugin.getResourceString("variable_make_required"));
    requiredValueButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(1, 1).indent(
        DecoratedAbstractField.decorationWidth, 0).create());
    requiredValueButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        setRequired(requiredValueButton.getSelection());
      }
    });
    if (this.getVariableModel() != null)
    {
      defaultField.getStyledTextField().setText(getVariableModel().getDefaultValue());
      requiredValueButton.setSelection(getVariableModel().isRequired());
      setRequired(getVariableModel().isRequired());
      // The saved state is seeded from the model, so leaving BOOLEAN restores the stored value
      // rather than false.
      oldRequiredValue = isRequired();
    }
  }

  /**
   * Create a field to enter the label text
   * 
   * @param parent the parent composite to add this content to
   */
  private void createLabelTextPart(Composite parent)
  {
    // Friendly Name Section
    Label label = new Label(parent, SWT.NONE);
    label.setText(UiPlugin.getResourceString("variable_label_label"));

    // text field
    final DecoratedTextField labelField = new DecoratedTextField(parent, SWT.BORDER);
    labelField.setRequired(true);
    labelField.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    labelField.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        setLabelText(labelField.getText());
        updateButtons();
      }
    });
    if (this.getVariableModel() != null)
    {
      labelField.setText(this.getVariableModel().getDisplayName());
    }
  }

  /**
   * Create a field to enter the help text
   * 
   * @param parent the parent composite to add this content to
   */
  private void createHelpTextPart(Composite parent)
  {
    // Help Text Section
    Label label = new Label(parent, SWT.NONE);
    label.setText(UiPlugin.getResourceString("variable_help_label"));

    // text field
    final DecoratedTextField helpField = new DecoratedTextField(parent, SWT.BORDER);
    helpField.setRequired(true);
    helpField.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    helpField.addModifyListener(new ModifyListener()
    {
      public void modifyText(ModifyEvent e)
      {
        setHelpText(helpField.getText());
        updateButtons();
      }
    });
    if (this.getVariableModel() != null)
    {
      helpField.setText(this.getVariableModel().getHelpText());
    }
  }

  /**
   * Create a field to pick the display type
   * 
   * @param parent the parent composite to add this content to
   */
  private void createDisplayTypePart(Composite parent)
  {
    // Display Type Section
    // Label
    Label label = new Label(parent, SWT.NONE);
    label.setText(UiPlugin.getResourceString("variable_type_label"));

    // Drop down
    DecoratedComboField displayTypeCombo = new DecoratedComboField(parent, SWT.DROP_DOWN
      | SWT.READ_ONLY);
    displayTypeCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    displayTypeViewer = new ComboViewer(displayTypeCombo.getCombo());
    displayTypeViewer.setContentProvider(new ArrayContentProvider());
    displayTypeViewer.setLabelProvider(new LabelProvider()
    {
      public String getText(Object element)
      {
        if (element instanceof VariableType)
        {
          switch ((VariableType) element)
          {
            case STRING :
              return UiPlugin.getResourceString("variable_type_text");
            case NUMERIC :
              return UiPlugin.getResourceString("variable_type_numeric");
            case PASSWORD :
              return UiPlugin.getResourceString("variable_type_password");
            case BOOLEAN :
              return UiPlugin.getResourceString("variable_type_boolean");
            case DROP_DOWN :
              return UiPlugin.getResourceString("variable_type_combo");
            case FILE_PATH :
              return UiPlugin.getResourceString("variable_type_file");
            default :
              break;
          }
        }

        return "";
      }
    });
    displayTypeViewer.setInput(new VariableType[]
    {
      VariableType.STRING, VariableType.NUMERIC, VariableType.PASSWORD, VariableType.BOOLEAN,
        VariableType.DROP_DOWN, VariableType.FILE_PATH});
    displayTypeViewer.addSelectionChangedListener(new ISelectionChangedListener()
    {
      public void selectionChanged(SelectionChangedEvent event)
      {
        Object selection = ((IStructuredSelection) event.getSelection()).getFirstElement();
        if (selection != null && selection instanceof VariableType && selection != getDisplayType())
        {
          setDisplayType((VariableType) selection);

          // These stay null while createDisplayTypePart runs, because doCreateControl builds the
          // validation part after it. Reordering those calls changes what this listener does.
          if (validatorViewer != null && validationPanel != null)
          {
            IValidatorPreset preset = ValidatorPresets.getPresetFor(
                    getDisplayType(), getValidationPreset(),
                    validationPanel.getValidator());
            validatorViewer.setSelection(new StructuredSelection(preset));
          }
        }
        // This runs on every selection event, even when the type is unchanged. Leaving BOOLEAN
        // restores the required state saved when BOOLEAN was entered.
        if (selection.equals(VariableType.BOOLEAN))
        {
          // we must temporarily disable the ability to enable
          // or disable the required check box and force its state
          oldRequiredValue = isRequired();
          requiredValueButton.setEnabled(false);
          requiredValueButton.setSelection(true);
          setRequired(true);
        }
        else if (!requiredValueButton.getEnabled())
        {
          // set new required state
          requiredValueButton.setEnabled(true);
          requiredValueButton.setSelection(oldRequiredValue);
          setRequired(oldRequiredValue);
        }
      }
    });
    // set the initial display type
    if (this.getVariableModel() != null)
    {
      String type = this.getVariableModel().getDisplayType();
      // This is a reverse lookup from the stored string to the enum. If no entry matches,
      // displayType stays null and getDisplayType() falls back to STRING.
      for (VariableType aType : variableTypeMap.keySet())
      {
        if (variableTypeMap.get(aType).equals(type))
        {
          setDisplayType(aType);
        }
      }
    }

    // Setting the selection fires the listener above. Because the type already equals
    // getDisplayType(), only the BOOLEAN required handling runs, and the validator widgets do not
    // exist yet.
    displayTypeViewer.setSelection(new StructuredSelection(getDisplayType()));
  }

  /**
   * Create a field to display and pick the validation type
   * 
   * @param parent the parent composite to add this content to
   */
  private void createValidationPart(Composite parent)
  {
    // Validation Combo + custom panel
    // Title
    Label label = new Label(parent, SWT.NONE);
    label.setText(UiPlugin.getResourceString("variable_validation_label"));

    DecoratedComboField validationCombo = new DecoratedComboField(parent, SWT.DROP_DOWN
      | SWT.READ_ONLY);
    validationCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    validatorViewer = new ComboViewer(validationCombo.getCombo());
    validatorViewer.addSelectionChangedListener(new ISelectionChangedListener()
    {
      public void selectionChanged(SelectionChangedEvent event)
      {
        Object selection = ((IStructuredSelection) validatorViewer.getSelection())
          .getFirstElement();
        setValidationPreset((IValidatorPreset) selection);
      }
    });

    // Set a filter for the validator combo so only valid items for this
    // display item are shown
    validatorPresetsFilter = new ValidatorPresetFilter();
    // The filter type is set before the input, so the first list already shows only presets valid
    // for the current display type.
    validatorPresetsFilter.type = getDisplayType();
    validatorViewer.addFilter(validatorPresetsFilter);

    validatorViewer.setLabelProvider(ValidatorPresets.LABEL_PROVIDER);
    validatorViewer.setContentProvider(ValidatorPresets.CONTENT_PROVIDER);
    validatorViewer.setInput(ValidatorPresets.getPresets());

    // This placeholder fills the first column so the rule panel lines up under the combo.
    new Label(parent, SWT.NONE); // Layout spacing
    // Combo Panel
    validationPanel = new ValidatorRulePanel((Composite) getControl(), parent, SWT.NONE);

    // Exclude the max value, min value, and numerics
    validationPanel.getExcludedRules().add(ValidatorRule.MAXIMUM_VALUE);
    validationPanel.getExcludedRules().add(ValidatorRule.MINIMUM_VALUE);
    validationPanel.getExcludedRules().add(ValidatorRule.NUMERIC_VALUE);
    // Ignoring case is not offered on this page
    validationPanel.getExcludedRules().add(ValidatorRule.IGNORE_CASE);
    // Listen for changes
    validationPanel.getPropertyChangeSupport().addPropertyChangeListener(
        "validatorChanged", new PropertyChangeListener()
        {
          public void propertyChange(PropertyChangeEvent event)
          {
            updateButtons();
          }
        });
    validationPanel.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(400, -1).indent(
        DecoratedAbstractField.decorationWidth, 0).create());

    Validator validator = null;
    // if we've got a model then we get a validator from it and make
    // sure to get the validation preset respecting it.
    if (this.getVariableModel() != null)
    {
      // The preset is chosen to fit the stored validator and display type, so an edited variable
      // reopens with its own rules.
      validator = getVariableModel().createValidator();
      setValidationPreset(ValidatorPresets.getPresetFor(getDisplayType(),
        ValidatorPresets.getPreset(getVariableModel().getValidationPreset()), validator));
    }
    // For a new variable the validator passed in is null, and the display type decides the
    // starting rules.
    validator = getDisplayType().complyifyValidator(validator);
    // The validator is set on the panel before the preset is selected. The selection fires
    // setValidationPreset, which builds the preset's validator from the one already on the panel.
    validationPanel.setValidator(validator);
    validatorViewer.setSelection(new StructuredSelection(getValidationPreset()));
    updateValidationPanelDisplayState();
  }

  public boolean doIsPageComplete()
  {
    boolean complete = true;
    // Markers from the previous check are cleared first. Each later check runs only while complete
    // is still true, so only the first problem is reported.
    setErrorMessage(null);
    setMessage(null);
    nameField.setError(false);
    defaultField.getStyledTextField().setError(false);

    // required: Variable Name
    if (null == variableName || variableName.equals(""))
    {
      complete = false;
      setMessage(UiPlugin.getResourceString("customapp_variable_name_is_required"));
    }
    else
    {
      // we have a variableName
      if (null == getVariableModel()
          && null != getBbpModel().getUserManagementModel().getVariablesModel().getVariableById(variableName))
      {
        // there is an existing variable with the same name
        complete = false;
        nameField.setError(true);
        setErrorMessage(UiPlugin.getResourceString("customapp_variable_name_must_be_unique"));
      }

    }

    // validation of the name
    if (complete && !nameValidator.validate(variableName))
    {
      complete = false;
      nameField.setError(true);
      setErrorMessage(nameValidator.getErrorMessage());
    }
    // validation of bus variables
    Matcher m = AbstractBusConsumerModel.BUS_ADDRESS_PATTERN.matcher(getDefaultValue());
    // Stops at the first bus address that fails, so its error message stays shown. For
    // "<variable>a|b|c</variable>", stripping the tags leaves "a|b|c", which splits into three
    // parts. A match that does not split into exactly three parts is not checked.
    while (m.find() && complete)
    {
      String group = m.group();
      group = group.substring("<variable>".length(), group.length()
        - "</variable>".length());
      // The "|" is quoted because, as a bare regex, it is an empty alternation and would split
      // between every character.
      String[] busAddress = group.split(Pattern.quote("|"));
      if (busAddress.length == 3)
      {
        // 0 = address type, 1 = feature, 2 = msgVar name
        complete = getBbpModel().getBus().isValidBusAddress(
            BusAddress.createAddressString(busAddress[0], busAddress[1], busAddress[2]));
        if (!complete)
        {
          setErrorMessage(BBPUiPlugin.getResourceString("busVariableDoesNotExist", new String[]
          {busAddress[2]}));
          defaultField.getStyledTextField().setError(true);
        }
      }
    }

    // validation of the default value
    if (complete)
    {
      // The default value is optional; only a non-blank value is checked against the validator.
      // getValidator() returns null until the validation panel exists.
      if (null != getDefaultValue() && !getDefaultValue().trim().equals(""))
      {
        // validate the value is of the proper format
        Validator validator = getValidator();
        if (validator != null)
        {
          complete = validator.validate(getDefaultValue());
          if (!complete)
          {
            // error message from validator.
            setErrorMessage(validator.getErrorMessage());
          }
        }
      }
    }

    // required: Label Text
    if (complete && (null == getLabelText() || getLabelText().trim().equals("")))
    {
      complete = false;
      // A missing label or help text sets a plain message rather than an error, as for a missing
      // name.
      setMessage(UiPlugin.getResourceString("variable_required_label_no_name"));
    }
    // required: Help Text
    if (complete && (null == getHelpText() || getHelpText().trim().equals("")))
    {
      complete = false;
      setMessage(BBPUiPlugin.getResourceString("userManagementWizardPage.helpTextRequired"));
    }

    return complete;
  }

  public boolean performFinish()
  {
    boolean complete = true;
    AbstractVariableModel model = getVariableModel();
    AbstractVariablesModel variablesModel = this.getBbpModel().getUserManagementModel().getVariablesModel();
    // if the model is null then we really have a new model to create
    if (null == model)
    {
      // A new variable gets its own Variable element directly under the Variables node before any
      // child values are written.
      model = variablesModel.addNewVariableModel(this.getVariableName());
      // place the new variable directly under the Variables node in the dom
      Element newElement = DOMHelper.createElement((Element) variablesModel.getNode(), "Variable", true);
      model.setNodes(variablesModel.getNode(), newElement);
      // create the busId that wasn't created by the model creation above
      model.setBusId(ModelUtils.getDOMPathAsString(newElement) + "-" + getVariableName());
    }
    // This runs for both new and edited variables, with the variables model's base key.
    model.setVariableId(getVariableName(), variablesModel.getBaseKey());
    model.getChild("DisplayName").setValue(getLabelText());
    model.getChild("HelpText").setValue(getHelpText());
    model.getChild("DefaultValue").setValue(getDefaultValue());
    // Required is stored as the string "true" or "false".
    model.getChild("Required").setValue(isRequired().toString());
    model.getChild("DisplayType").setValue(variableTypeMap.get(getDisplayType()));
    model.getChild("ValidationPreset").setValue(
      getValidationPreset().getID());
    // The panel's current rules are copied into the model after the preset id, so both describe
    // the same validator.
    model.setValidationValuesFromValidator(getValidator());
    model.registerBusParticipants();

    // Listeners are notified of both the list change and the content change once all children are
    // set.
    variablesModel.handleListChange(null);
    variablesModel.handleContentChange(null);
    // This always returns true; no step above changes complete.
    return complete;
  }

  /**
   * @return the displayType
   */
  public VariableType getDisplayType()
  {
    // The display type is lazily defaulted to STRING, so callers never get null.
    if (displayType == null)
    {
      displayType = VariableType.STRING; // default
    }
    return this.displayType;
  }

  /**
   * @param displayType the displayType to set
   */
  public void setDisplayType(VariableType displayType)
  {
    this.displayType = displayType;
    // This can be called before the validation widgets exist. Once they do, the filter is updated
    // and the viewer refreshed so the preset list follows the new type.
    if (validatorViewer != null && validatorPresetsFilter != null)
    {
      validatorPresetsFilter.type = displayType;
      validatorViewer.refresh();
    }
    if (validationPanel != null)
    {
      // Make sure all locked rule types are enabled on the panel
      validationPanel.setLockedRules(displayType.getLockedRuleTypes());
      updateValidationPanelDisplayState();
    }

    // Determine if we should enable NEXT
    updateButtons();
  }

  /**
   * @return the validationPresets
   */
  public IValidatorPreset getValidationPreset()
  {
    // The "none" preset is the fallback until one is chosen.
    if (validationPreset == null)
    {
      validationPreset = ValidatorPresets.getPreset("none");
    }
    return validationPreset;
  }

  /**
   * @param validationPreset the validationPresets to set
   */
  public void setValidationPreset(IValidatorPreset validationPreset)
  {
    this.validationPreset = validationPreset;
    // A null preset is stored but leaves the panel untouched, and getValidationPreset() then
    // reports "none".
    if (validationPreset != null && validationPanel != null)
    {
      // The preset builds its validator from the panel's current one. The display type then
      // adjusts it before it is shown.
      Validator newValidator = validationPreset.getValidator(getValidator());
      validationPanel.setValidator(getDisplayType().complyifyValidator(newValidator));
      updateValidationPanelDisplayState();
      updateButtons();
    }
  }

  private void updateValidationPanelDisplayState()
  {
    if (validationPanel != null)
    {
      // Determine if the validation panel should be visible
      boolean customPanelVisible = getValidationPreset().equals(ValidatorPresets.getPreset("custom"))
              || getValidationPreset().equals(ValidatorPresets.getPreset("drop_down"));
      
      validationPanel.setVisible(customPanelVisible);
      // update
      ((GridData) validationPanel.getLayoutData()).exclude = !customPanelVisible;
      // force a layout on all the children
      ((Composite) getControl()).layout(validationPanel.getChildren());
    }
  }

  /**
   * @return the validator from the validation panel, null if none
   */
  public Validator getValidator()
  {
    Validator validator = null;
    if (validationPanel != null)
    {
      validator = validationPanel.getValidator();
    }
    return validator;
  }

  /**
   * @return the variableName
   */
  public String getVariableName()
  {
    return this.variableName;
  }

  /**
   * @param variableName the variableName to set
   */
  public void setVariableName(String variableName)
  {
    if (variableName == null)
    {
      variableName = "";
    }
    // The name is trimmed and null becomes "", so " abc " is stored and checked as "abc".
    this.variableName = variableName.trim();
  }

  /**
   * @return the defaultValue
   */
  public String getDefaultValue()
  {
    return this.defaultValue;
  }

  /**
   * @param defaultValue the defaultValue to set
   */
  public void setDefaultValue(String defaultValue)
  {
    this.defaultValue = defaultValue;
  }

  /**
   * @return the labelText
   */
  public String getLabelText()
  {
    return this.labelText;
  }

  /**
   * @param labelText the labelText to set
   */
  public void setLabelText(String labelText)
  {
    this.labelText = labelText;
  }

  /**
   * @return the helpText
   */
  public String getHelpText()
  {
    return this.helpText;
  }

  /**
   * @param helpText the helpText to set
   */
  public void setHelpText(String helpText)
  {
    this.helpText = helpText;
  }

  /**
   * @return the bbpModel
   */
  public BBPModel getBbpModel()
  {
    return bbpModel;
  }

  /**
   * @param bbpModel the bbpModel to set
   */
  public void setBbpModel(BBPModel bbpModel)
  {
    this.bbpModel = bbpModel;
  }

  /**
   * @return the required
   */
  public Boolean isRequired()
  {
    return required;
  }

  /**
   * @param required the required to set
   */
  public void setRequired(Boolean required)
  {
    this.required = required;
  }

  /**
   * @return the variableModel
   */
  public UserManagementVariableModel getVariableModel()
  {
    return variableModel;
  }

  /**
   * @param variableModel the variableModel to set
   */
  public void setVariableModel(UserManagementVariableModel variableModel)
  {
    this.variableModel = variableModel;
  }

}
