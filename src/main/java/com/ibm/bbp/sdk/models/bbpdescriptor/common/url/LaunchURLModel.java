package com.ibm.bbp.sdk.models.bbpdescriptor.common.url;

import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractBusConsumerModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.SingleValueAbstractBusConsumerModel;
import com.ibm.bbp.sdk.models.solution.BBPSolutionModel;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.bbp.sdk.models.validator.SeverityValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.ModelRegistry;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.eec.fef.core.models.events.ContentChangeEvent;
import com.ibm.eec.fef.core.models.events.IContentChangeListener;
import com.ibm.eec.fef.core.models.events.IValidationChangeListener;
import com.ibm.eec.fef.core.models.events.ValidationChangeEvent;
import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.BusMember;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.jsdt.eclipse.main.models.common.validator.URLValidator;

import java.util.regex.Matcher;

import org.eclipse.core.runtime.IStatus;
import org.w3c.dom.Element;

/**
 * Base model for a launch URL that can be given in one of three forms: static, variable or
 * dynamic. The first form that is both attached and active sets this model's validation severity,
 * in that order.
 */
public abstract class LaunchURLModel extends AbstractModel implements IModifiableForExport {

  private static final String copyright = "(C) Copyright IBM Corporation 2008."; //$NON-NLS-1$

  public static final String STATIC_URL = "StaticURL"; //$NON-NLS-1$

  public static final String VARIABLE_URL = "VariableURL"; //$NON-NLS-1$

  public static final String DYNAMIC_URL = "DynamicURL"; //$NON-NLS-1$



  /**
   * @return Returns a unique ID that can be used as a prefix with a dom-path String to identify
   * this URL Model. (used to register bus members)
   */
  public abstract String getUrlID();

  /**
   * @return Returns the BBPModel associated with this Launch URL.
   */
  abstract public BBPModel getBbpModel();

  /**
   * @param availabilityContext
   */
  public LaunchURLModel(AvailabilityContext availabilityContext) {
    // The context is stored before the child models are built, because the variable URL child
    // reads it back through getAvailabilityContext().
    setAvailabilityContext(availabilityContext);

    // Static URL.
    AbstractModel staticUrlModel = new ElementModel();
    // The URL check runs first and its error message is always copied, so the message reflects the
    // URL check. The required-field check runs only when the URL is valid.
    staticUrlModel.setValidator(new RequiredFieldValidator(staticUrlModel){
      URLValidator urlValidator = new URLValidator();
      @Override
      public boolean checkCustomValidation(String value) {
        boolean retVal = urlValidator.validate(value);
        setErrorMessage(urlValidator.getErrorMessage());
        if (retVal) {
          retVal = super.checkCustomValidation(value);
        }
        return retVal;
      }
    });
    // All three forms start optional. updateRequiredness() later makes each attached form
    // required.
    staticUrlModel.setOptional(true);
    addChild(STATIC_URL, staticUrlModel);

    // VariableURL.
    SingleValueAbstractBusConsumerModel variableUrlModel = new SingleValueAbstractBusConsumerModel() {

      IBusMemberProvider provider;

      @Override
      public String getElement() {
        return VARIABLE_URL;
      }

      @Override
      public IBusMemberProvider getBusMemberProvider() {
        // The provider is created lazily and then reused, so the bus sees the same provider and
        // bus status on every call.
        if (provider == null) {
          provider = new IBusMemberProvider() {

            IStatus busStatus;

            public IStatus getBusStatus() {
              return busStatus;
            }

            public String getId() {
              // Built as URL ID, then a dash, then DOM path. For example, ID "X" and path P give
              // "X-P". String.valueOf turns a null ID into "null" instead of throwing.
              return new StringBuilder(String.valueOf(getUrlID())).append("-").append(getDOMPathAsString()).toString(); //$NON-NLS-1$
            }

            public String getTitle() {
              return ""; //$NON-NLS-1$
            }

            public void setBusStatus(IStatus status) {
              this.busStatus = status;
              // Validate the URL model whenever the bus status changes.
              validate();
            }

          };
        }
        return provider;
      }

      @Override
      public ComponentIntegrationBus getBus() {
        return LaunchURLModel.this.getBbpModel().getBus();
      }

      @Override
      public AvailabilityContext getAvailabilityContext() {
        return LaunchURLModel.this.getAvailabilityContext();
      }

    };
    variableUrlModel.setOptional(true);
    addChild(VARIABLE_URL, variableUrlModel);

    // Dynamic URL.
    AbstractModel dynamicUrlModel = new DynamicURLModel();
    dynamicUrlModel.setOptional(true);
    addChild(DYNAMIC_URL, dynamicUrlModel);

    // This validator always passes its custom check. The real result is the severity that
    // updateValidationStatus() stores on it.
    setValidator(new SeverityValidator(){

      @Override
      protected boolean checkCustomValidation(String value) {
        updateValidationStatus();
        return true;
      }

    });

    // Any content change can attach or detach one of the forms, so requiredness is recomputed
    // before severity. The changed model is skipped because it has already validated itself.
    addContentChangeListener(new IContentChangeListener() {

      public void handleContentChange(ContentChangeEvent event) {
        updateRequiredness(event.getModel());
        updateValidationStatus();
      }
    });

    addValidationChangeListener(new IValidationChangeListener() {

      public void handleValidationChange(ValidationChangeEvent event) {
        // Add self validation whenever a child validation changes.
        updateValidationStatus();
      }
    });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void setupModel() {
    // Each child is bound to its own element under this node. updateRequiredness(null) then
    // revalidates all three forms against the new nodes.
    if (isAttached()) {

      getChild(STATIC_URL).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), STATIC_URL, false, true));
      getChild(VARIABLE_URL).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), VARIABLE_URL, false, true));
      getChild(DYNAMIC_URL).setNodes(getNode(), DOMHelper.getElement((Element)getNode(), DYNAMIC_URL, false, true));

      updateRequiredness(null);
    }
    else {
      // When this model is not attached, the children are unbound so that none of them keeps a
      // node from the old document.
      getChild(STATIC_URL).setNodes(null, null);
      getChild(VARIABLE_URL).setNodes(null, null);
      getChild(DYNAMIC_URL).setNodes(null, null);
    }
  }

  /**
   * Updates whether or not the sub-models are optional, based on which sub-models are attached.
   * Also executes validation on the sub-models unless your parameter is the model causing the
   * content change (in which case it is assumed that that model has already validated itself).
   * 
   * @param modelToIgnore
   */
  public void updateRequiredness(AbstractModel modelToIgnore) {
    // find out which of my children model is attached
    boolean isStaticUrlAttached = getStaticURLModel().isAttached();
    boolean isVariableUrlAttached = getVariableURLModel().isAttached();
    boolean isDynamicUrlAttached = getDynamicURLModel().isAttached();

    // turn off the required on those children model that are not active
    getStaticURLModel().setOptional(!isStaticUrlAttached);
    // A form is required only while it is attached. Detached forms are optional, so they do not
    // report missing values.
    getVariableURLModel().setOptional(!isVariableUrlAttached);
    getDynamicURLModel().setOptional(!isDynamicUrlAttached);

    // and pretty much validate each one (but not if it's the one causing the change)
    if ((modelToIgnore == null) || (modelToIgnore != getStaticURLModel())) {
      getStaticURLModel().validate();
    }
    if ((modelToIgnore == null) || (modelToIgnore != getVariableURLModel())) {
      getVariableURLModel().validate();
    }
    // The dynamic URL is tested by descent, not identity, because the change can come from one of
    // its nested parts, such as the host or port model.
    if ((modelToIgnore == null) || (!modelToIgnore.isDescendantOf(getDynamicURLModel()))) {
      getDynamicURLModel().validate();
    }
  }

  /**
   * Updates the validation status of this model. It uses the validation status of its subordinate
   * models.
   */
  private void updateValidationStatus() {

    AbstractModel staticURLModel = getStaticURLModel();
    DynamicURLModel dynamicURLModel = getDynamicURLModel();

    AbstractModel variableURLModel = getVariableURLModel();

    // Check if a URL is present.
    boolean isURLPresent = (staticURLModel.isAttached() && staticURLModel.isActive())
        || (dynamicURLModel.isAttached() && dynamicURLModel.isActive())
        || (variableURLModel.isAttached() && variableURLModel.isActive());

    // A severity of 0 is the starting value. -1 marks this section invalid.
    int severity = 0;

    // If no URL present, then this section is invalid.
    if (!isURLPresent) {
      severity = -1;
    }

    if (severity != -1) {
      // Now, get the validation for each specific field that could contain a URL.
      if (staticURLModel.isAttached() && staticURLModel.isActive()) {
        // Only the first attached and active form is checked, in the order static, variable,
        // dynamic. Another form that is also present is ignored.
        severity = staticURLModel.getValidator().getSeverity();
      }
      else if (variableURLModel.isAttached() && variableURLModel.isActive()) {
        severity = variableURLModel.getValidator().getSeverity();
      }
      else if (dynamicURLModel.isAttached() && dynamicURLModel.isActive()) {
        // For a dynamic URL, the parts are checked in the order schema, path, port, host. The
        // check stops at the first -1. Otherwise the last part checked sets the severity.
        severity = dynamicURLModel.getSchemaModel().getValidator().getSeverity();

        if (severity != -1) {
          severity = dynamicURLModel.getPathModel().getValidator().getSeverity();
        }

        if (severity != -1) {
          severity = dynamicURLModel.getAuthorityModel().getPortModel().getValidator().getSeverity();
        }

        if (severity != -1) {
          severity = dynamicURLModel.getAuthorityModel().getHostModel().getValidator().getSeverity();
        }
      }
    }

    // Set the severity for this model
    ((SeverityValidator)getValidator()).setSeverity(severity);
  }

  /**
   * @return Returns the Static URL Model
   */
  public AbstractModel getStaticURLModel() {
    return getChild(STATIC_URL);
  }

  /**
   * @return Returns the Variable URL Model
   */
  public SingleValueAbstractBusConsumerModel getVariableURLModel() {
    return (SingleValueAbstractBusConsumerModel)getChild(VARIABLE_URL);
  }

  /**
   * @return Returns the Dynamic URL Model
   */
  public DynamicURLModel getDynamicURLModel() {
    return (DynamicURLModel)getChild(DYNAMIC_URL);
  }

  /**
   * @return Returns the {@link BBPSolutionModel}.
   */
  public BBPSolutionModel getBbpSolutionModel() {
    return getBbpModel().getBbpSolutionModel();
  }

  /**
   * @return Returns the {@link AvailabilityContext}.
   */
  public AvailabilityContext getAvailabilityContext() {
    return availabilityContext;
  }

  /**
   * @param availabilityContext
   */
  private void setAvailabilityContext(AvailabilityContext availabilityContext) {
    this.availabilityContext = availabilityContext;
  }

  private boolean didExportModifications = false;

  private Element tempElement;

  private AvailabilityContext availabilityContext;

  /**
   * {@inheritDoc}
   */
  public void modifyForExport() {
    // The BBP model is taken from the registry for this file, not from getBbpModel().
    BBPModel bbpModel = (BBPModel)ModelRegistry.getPopulatedModel(getFile());
    // The flag is reset on each export so that restoreToOriginalState() only undoes work from the
    // latest call.
    didExportModifications = false;

    // If this particular launch URL needs to process the variable URL, then do so.
    if ((getVariableURLModel().isAttached()) && (getVariableURLModel().isActive())) {

      didExportModifications = true;

      // Find and parse the variable URL Bus Attribute.
      Matcher m = AbstractBusConsumerModel.BUS_ADDRESS_PATTERN.matcher((String)getVariableURLModel()
          .getValue());

      // Set default value to prevent NPE if variable url is not resolved
      String replaceValue = ""; //$NON-NLS-1$

      // If several bus addresses match, the value from the last one that resolves wins. If none
      // resolve, the static URL is written with empty text.
      while (m.find()) {
        String rawAddress = m.group();
        String[] addressTokens = AbstractBusConsumerModel.getAddressTokens(rawAddress);

        // Only three-token addresses are resolved. The first two tokens find the member, and the
        // third names the attribute.
        if (addressTokens.length == 3) { // this is an attribute ID.

          // Get the bus member for the variable URL.
          BusMember member = bbpModel.getBus().getBusMember(addressTokens[0], addressTokens[1]);

          if (member != null) {
            // get the attribute.
            BusMemberAttribute attribute = member.getBusMemberAttributeById(addressTokens[2]);

            // Only the first provider of the attribute is consulted.
            if ((attribute != null) && (attribute.getProviders().size() > 0)) {

              // Get the data map for the relevant MMI.
              AttributeParticipant providerParticipant = (AttributeParticipant)attribute.getProviders()
                  .get(0);

              if (providerParticipant.getDataMap().containsKey("BBP_VARIABLE_RESOLVER")) { //$NON-NLS-1$
                replaceValue = (String)providerParticipant.getDataMap().get("BBP_VARIABLE_RESOLVER"); //$NON-NLS-1$
              }
            }
          }
        }
      }

      // Create the temporary replacement static URL element.
      tempElement = DOMHelper.createElement((Element)getNode(), STATIC_URL, true);
      // A static URL element holding the resolved value stands in for the variable URL in the
      // exported document.
      DOMHelper.setElementText(tempElement, replaceValue);

      // Detach the VariableURL element so that it does not get marshaled.
      DOMHelper.detachNode((Element)getNode(), getVariableURLModel().getNode());
    }
  }

  /**
   * {@inheritDoc}
   */
  public void restoreToOriginalState() {
    // Undoes modifyForExport() in reverse order: the temporary static element is removed, then the
    // variable URL node is put back.
    if (didExportModifications) {
      DOMHelper.detachNode((Element)getNode(), tempElement);
      DOMHelper.attachNode((Element)getNode(), getVariableURLModel().getNode());
    }
  }
}
