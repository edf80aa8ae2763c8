package com.ibm.bbp.sdk.models.bbpdescriptor.common.variables;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.BBPPropertiesModel;
import com.ibm.bbp.sdk.models.IBusAttributeProvider;
import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractBusConsumerModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.Validator;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

/**
 * This class is the representation for the variable element of a UMV, UMA or other inheriting
 * element that requires the user to make a selection, enter data, etc.
 */
public abstract class AbstractVariableModel extends AbstractModel implements IBusMemberProvider, IModifiableForExport, IBusAttributeProvider {

  public static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$

  public static final String ID = "Id"; //$NON-NLS-1$

  public static final String DISPLAY_NAME = "DisplayName"; //$NON-NLS-1$

  public static final String HELP_TEXT = "HelpText"; //$NON-NLS-1$

  public static final String DEFAULT_VALUE = "DefaultValue"; //$NON-NLS-1$

  public static final String DISPLAY_TYPE = "DisplayType"; //$NON-NLS-1$

  public static final String REQUIRED = "Required"; //$NON-NLS-1$

  public static final String INPUT_VALIDATION = "InputValidation"; //$NON-NLS-1$

  public static final String BUS_ID = "BusId"; //$NON-NLS-1$

  public static final String VALIDATION_PRESET = "ValidationPreset"; //$NON-NLS-1$

  /**
   * A base key to be used when generating new keys for translation (such as when the Id changes)
   */
  protected String resourceKeyBase;

  /**
   * The platform for this variable.
   */
  protected String platform;

  /**
   * The bus status for the variable.
   */
  private IStatus busStatus = Status.OK_STATUS;

  /** Use this constructor if parsing an existing variable */
  public AbstractVariableModel(BBPModel bbpModel, String resourceKeyBase, String platform) {
    // The key base and platform are set before the children are built. The DefaultValue child
    // reads the platform each time its context is requested.
    this.resourceKeyBase = resourceKeyBase;
    setPlatform(platform);

    // "Id" element
    AbstractModel idElementModel = new ElementModel();
    addChild(ID, idElementModel);

    // "DisplayName" element
    AbstractModel displayNameElementModel = new BBPPropertiesModel(bbpModel, resourceKeyBase
        + DISPLAY_NAME);
    addChild(DISPLAY_NAME, displayNameElementModel);

    // "HelpText" element
    AbstractModel helpTextElementModel = new BBPPropertiesModel(bbpModel, resourceKeyBase
        + HELP_TEXT);
    addChild(HELP_TEXT, helpTextElementModel);

    // "DefaultValue"
    AbstractBusConsumerModel defaultValueElementModel = new AbstractBusConsumerModel(true) {

      AvailabilityContext context = null;

      @Override
      public AvailabilityContext getAvailabilityContext() {
        // The platform must not be null here. "x86" selects the x86 context, and any other value
        // selects the i5 context. The context is recomputed on every call.
        if (AbstractVariableModel.this.getPlatform().equals("x86")) { //$NON-NLS-1$
          context = BBPCoreUtilities.getBbp12AndNewerX86AvailabilityContext();
        }
        else {
          context = BBPCoreUtilities.getBbp12AndNewerI5AvailabilityContext();
        }
        return context;
      }

      @Override
      public ComponentIntegrationBus getBus() {
        return AbstractVariableModel.this.getBus();
      }

      @Override
      public IBusMemberProvider getBusMemberProvider() {
        // Each call returns a new provider with its own OK status. A status set on one instance is
        // not seen through another.
        return new IBusMemberProvider() {

          private IStatus busStatus = Status.OK_STATUS;

          public IStatus getBusStatus() {
            return busStatus;
          }

          public void setBusStatus(IStatus status) {
            this.busStatus = status;

            // Validate model whenever the bus status changes.
            AbstractVariableModel.this.getDefaultValueModel().validate();
          }

          public String getId() {
            // For example, bus ID "v1" gives "v1-DefaultValue".
            return AbstractVariableModel.this.getBusId() + "-" + getElement(); //$NON-NLS-1$
          }

          public String getTitle() {
            return AbstractVariableModel.this.getText();
          }

        };
      }

      @Override
      public String getElement() {
        return DEFAULT_VALUE;
      }

    };
    // DefaultValue and InputValidation are the only children created as optional. All the others
    // are required.
    defaultValueElementModel.setOptional(true);
    addChild(DEFAULT_VALUE, defaultValueElementModel);

    // "DisplayType" element
    AbstractModel displayTypeElementModel = new ElementModel();
    addChild(DISPLAY_TYPE, displayTypeElementModel);

    // "Required" element
    AbstractModel requiredElementModel = new ElementModel();
    addChild(REQUIRED, requiredElementModel);

    // "InputValidation" element
    AbstractModel inputValidationElementModel = new InputValidationModel();
    inputValidationElementModel.setOptional(true);
    addChild(INPUT_VALIDATION, inputValidationElementModel);

    // "ValidationPreset" element
    AbstractModel validationPresetElementModel = new ElementModel();
    addChild(VALIDATION_PRESET, validationPresetElementModel);

    // Bus ID
    AbstractModel busIdElementModel = new ElementModel();
    addChild(BUS_ID, busIdElementModel);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void setupModel() {
    // The BusId child is bound before the bus registration, because getId() returns the BusId
    // value. Bus participants are registered last, after every child has its node.
    if (isActive()) {

      // Bus Id.
      getChild(BUS_ID).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), BUS_ID, true, true));

      // Register ourselves in the Bus.
      getBus().addBusMemberProvider(getId(), this);

      // Id.
      getChild(ID).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), ID, true, true));

      // DisplayName.
      getChild(DISPLAY_NAME).setNodes(getNode(),
          DOMHelper.getElement((Element)getNode(), DISPLAY_NAME, true, true));

      // HelpText.
      getChild(HELP_TEXT).setNodes(getNode(), DOMHelper.getElement((Element)getNode(),
          HELP_TEXT, true, true));

      // Default Value.
      getChild(DEFAULT_VALUE).setNodes(getNode(), DOMHelper.getElement((Element)getNode(),
          DEFAULT_VALUE, true, true));

      // DisplayType.
      getChild(DISPLAY_TYPE).setNodes(getNode(), DOMHelper.getElement((Element)getNode(),
          DISPLAY_TYPE, true, true));

      // Required.
      getChild(REQUIRED).setNodes(getNode(),
          DOMHelper.getElement((Element)getNode(), REQUIRED, true, true));

      // InputValidation
      getChild(INPUT_VALIDATION).setNodes(getNode(), DOMHelper.getElement((Element)getNode(),
          INPUT_VALIDATION, true, true));

      // Validation Preset
      getChild(VALIDATION_PRESET).setNodes(getNode(), DOMHelper.getElement((Element)getNode(),
          VALIDATION_PRESET, true, true));

      // Register Bus Participants.
      registerBusParticipants();

    }
    else {
      // When this model is inactive, every child is unbound and this variable's bus participants
      // are cleared, so the bus no longer offers its attributes.
      getChild(BUS_ID).setNodes(null, null);
      getChild(ID).setNodes(null, null);
      getChild(DISPLAY_NAME).setNodes(null, null);
      getChild(HELP_TEXT).setNodes(null, null);
      getChild(DEFAULT_VALUE).setNodes(null, null);
      getChild(DISPLAY_TYPE).setNodes(null, null);
      getChild(REQUIRED).setNodes(null, null);
      getChild(INPUT_VALIDATION).setNodes(null, null);
      getChild(VALIDATION_PRESET).setNodes(null, null);
      clearBusParticipants();
    }
  }

  /**
   * Creates and returns a Validator based on the current contents of this Model.
   * 
   * @return
   */
  public Validator createValidator() {
    return getInputValidationModel().createValidator();
  }

  /**
   * Sets the current values of the InputValidation section to be those of the passed in Validator
   * 
   * @param validator
   */
  public void setValidationValuesFromValidator(Validator validator) {
    getInputValidationModel().setValidationValuesFromValidator(validator);
  }

  /**
   * @return Returns the Default Value {@link AbstractBusConsumerModel}.
   */
  public AbstractBusConsumerModel getDefaultValueModel() {
    return (AbstractBusConsumerModel)getChild(DEFAULT_VALUE);
  }

  /**
   * @return Returns the Default Value String.
   */
  public String getDefaultValue() {
    return (String)getDefaultValueModel().getValue();
  }

  /**
   * @return Returns the Input Validation {@link InputValidationModel}.
   */
  protected InputValidationModel getInputValidationModel() {
    return (InputValidationModel)getChild(INPUT_VALIDATION);
  }

  /**
   * @return Returns the 'Id' {@link String}.
   */
  public String getVariableId() {
    return (String)getChild(ID).getValue();
  }

  /**
   * @return Returns the 'DisplayName' {@link String}.
   */
  public String getDisplayName() {
    return (String)getChild(DISPLAY_NAME).getValue();
  }

  /**
   * @return Returns the HelpText {@link String}.
   */
  public String getHelpText() {
    return (String)getChild(HELP_TEXT).getValue();
  }

  /**
   * @return Returns 'true' if the field is required; 'false' otherwise.
   */
  public boolean isRequired() {
    // Only the exact, case-sensitive text "true" counts as required. A missing Required value
    // throws NullPointerException.
    return getChild(REQUIRED).getValue().equals(Boolean.toString(true));
  }

  /**
   * @return Returns the 'DisplayType' {@link String}.
   */
  public String getDisplayType() {
    return (String)getChild(DISPLAY_TYPE).getValue();
  }

  /**
   * @return Returns the 'ValidationPreset' {@link String}.
   */
  public String getValidationPreset() {
    return (String)getChild(VALIDATION_PRESET).getValue();
  }

  /**
   * @return Returns the {@link BBPPropertiesModel} for the HelpText element.
   */
  public BBPPropertiesModel getHelpTextModel() {
    return (BBPPropertiesModel)getChild(HELP_TEXT);
  }

  /**
   * @return Returns the {@link BBPPropertiesModel} for the DisplayName element.
   */
  public BBPPropertiesModel getDisplayNameModel() {
    return (BBPPropertiesModel)getChild(DISPLAY_NAME);
  }

  /**
   * @return Returns the {@link String} for the Bus ID of the variable.
   */
  public String getBusId() {
    return (String)getChild(BUS_ID).getValue();
  }

  /**
   * @param id
   */
  public void setBusId(String id) {
    getChild(BUS_ID).setValue(id);
  }

  /**
   * Removes the translatable properties of this variable from the BBP model.
   */
  public void removeTranslatedProperties() {

    // Remove the associated translatable properties.
    BBPModel bbpModel = ((AbstractVariablesModel)getParentModel()).getBbpModel();
    // The parent must be an AbstractVariablesModel, or the cast fails.
    bbpModel.removePropertiesModel(getHelpTextModel());
    bbpModel.removePropertiesModel(getDisplayNameModel());
  }

  /**
   * Sets the variable ID. This method also makes appropriate updates to anything affected by
   * there being a new ID, such as the properties keys for translatable strings.
   * 
   * @param id
   */
  public void setVariableId(String id, String baseKey) {

    // Keys are built as base key, ID, underscore, element name. For example, base "um_" and ID
    // "port" give "um_port_DisplayName".
    getChild(ID).setValue(id);

    String key = baseKey + id + "_" + DISPLAY_NAME; //$NON-NLS-1$
    // The old value is read before the old key is removed, so it can be written back under the new
    // key.
    Object oldValue = getDisplayNameModel().getValue();
    getDisplayNameModel().removeSelfFromBundle();
    getDisplayNameModel().setPropertyKey(key);
    getDisplayNameModel().setBundleValue(oldValue);

    key = baseKey + id + "_" + HELP_TEXT; //$NON-NLS-1$
    oldValue = getHelpTextModel().getValue();
    getHelpTextModel().removeSelfFromBundle();
    getHelpTextModel().setPropertyKey(key);
    getHelpTextModel().setBundleValue(oldValue);
  }

  /**
   * @return Returns the platform.
   */
  protected String getPlatform() {
    return platform;
  }

  /**
   * @param platform
   *          the platform to set.
   */
  protected void setPlatform(String platform) {
    this.platform = platform;
  }

  /**
   * Implemented by inheriting classes to register themselves as bus participants (so that they and
   * others can see available attributes)
   */
  public abstract void registerBusParticipants();

  /**
   * @return
   */
  public abstract ComponentIntegrationBus getBus();

  /**
   * {@inheritDoc}
   */
  public void clearBusParticipants() {
    // A null participant list is passed to clear everything this variable registered.
    getBus().setAttributeParticipants(this, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void attachNode() {
    super.attachNode();
    // Registration comes after super.attachNode() so that participants are built from the newly
    // attached nodes.
    registerBusParticipants();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void detachNode() {
    super.detachNode();
    // Participants are cleared after detaching so that the bus stops offering attributes from a
    // node that is gone.
    clearBusParticipants();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void ancestorAttached(AbstractModel source) {
    // The ancestor has been attached back into the document, so re-register.
    // Also trigger the validation manually, since we might not receive change events.
    registerBusParticipants();
    // A null event stands for a general change. It runs the same revalidation that a real content
    // change would.
    handleContentChange(null);

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void ancestorDetached(AbstractModel source) {
    // The ancestor has been detached from the document, so detach
    // Also trigger the validation manually, since we might not receive change events.
    clearBusParticipants();
    handleContentChange(null);
  }

  /**
   * {@inheritDoc}
   */
  public String getId() {
    // The bus ID doubles as this member's bus identity. The BusId child must therefore be bound
    // before this model registers with the bus.
    return getBusId();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getText() {
    return (String)getChild(ID).getValue();
  }

  /**
   * {@inheritDoc}
   */
  public String getTitle() {
    return getText();
  }

  /**
   * @return Returns the bus status.
   */
  public IStatus getBusStatus() {
    return busStatus;
  }

  /**
   * {@inheritDoc}
   */
  public void setBusStatus(IStatus status) {
    // Every bus status change triggers revalidation, so validators that read the status see the
    // new value.
    this.busStatus = status;
    // Validate model whenever the bus status changes.
    validate();
  }

  /**
   * Default parameterized constructor.
   * 
   * @param file
   */
  public AbstractVariableModel(IFile file) {
    // This constructor adds no child models and leaves the platform and key base unset.
    super(file);
  }

  /**
   * @return
   */
  @Override
  public boolean shouldNotifyChildrenOfNodeAttachment() {
    return true;
  }
}
