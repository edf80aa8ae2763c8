/*
 * Keeps a DOM value that may embed bus references of the form
 * <variable>type|instance|attribute</variable>, and registers each reference with a component
 * integration bus as a consumer. Each value change, attach or ancestor attach goes through
 * setValueAndRegisterParticipants, which writes the DOM, parses references into
 * AttributeParticipants, hands them to the bus and validates the provider. Parsing also fills
 * busAddressList, which the validator built in the constructor later reads to check that each
 * referenced member and attribute provider exists. For export, modifyForExport replaces references
 * in the DOM with provider values and saves the old text, and restoreToOriginalState must follow
 * to put that text back.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.common;

import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.bbp.sdk.models.utils.ModelUtils;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.BusAddress;
import com.ibm.eec.integrationbus.BusMember;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.jsdt.eclipse.main.MainPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the abstract class any node model that consumes a bus parameter should inherit from.
 * It will register itself as a consumer of the appropriate bus member attributes when its value changes
 * and when it is attached.
 */
public abstract class AbstractBusConsumerModel extends AbstractListModel implements IModifiableForExport {


	private static final String copyright = "(C) Copyright IBM Corporation 2008, 2009."; //$NON-NLS-1$


	public static final String BUS_VALUE_OPEN_TAG = "<variable>";

	public static final String BUS_VALUE_CLOSE_TAG = "</variable>";

	// matches the string <variable>(return all the characters up until) </variable>
	public static final Pattern BUS_ADDRESS_PATTERN = Pattern.compile(BUS_VALUE_OPEN_TAG + ".*?" + BUS_VALUE_CLOSE_TAG);

	/**
	 * The separator is a regex metacharacter, so getAddressTokens escapes it with a backslash
	 * before splitting.
	 */
	public static final String BUS_ADDRESS_SEPARATOR = "|";

	/**
	 * When true the value is this node's own element text; when false the value is split into
	 * arguments, each stored as a child element named by getElement().
	 */
	protected boolean behaveLikeElementModel = true;
	
	//keep track of bus addresses that this model consumes so when the model is validated I can check if they are valid
	private List<String> busAddressList = new ArrayList<String>();
	
	/**
	 * Stays null until modifyForExport fills it with each model's text from before export, which
	 * restoreToOriginalState then reads back.
	 */
	private Map<AbstractModel, String> oldValueMap;
	
	public abstract ComponentIntegrationBus getBus();
	
	public abstract String getElement();
	
	public abstract IBusMemberProvider getBusMemberProvider();
	
	public abstract AvailabilityContext getAvailabilityContext();


	public AbstractBusConsumerModel() {
		// The no-argument form selects list mode, unlike the field's initial value.
		this(false);
	}
	
	public AbstractBusConsumerModel(boolean behaveLikeElementModel) {
		this.behaveLikeElementModel = behaveLikeElementModel;
		setValidator(new RequiredFieldValidator(this){
			@Override
	    	protected boolean checkCustomValidation(String value)
			{
				boolean valid = true;
				// An optional model sets severity 0, so an empty value passes without the
				// required-field check.
				if (AbstractBusConsumerModel.this.isOptional()) {
					setSeverity(0);
				} else {
					valid = super.checkCustomValidation(value);
				}
	    		// Bus checks run only when severity is not -1 and every model from this one up to
	    		// the root is attached.
	    		if (getSeverity() != -1 && areAncestorsAttached()) {
	    			setErrorMessage(null);
	    			//first validate the provider associated with the bus which handles setting appropriate error messages for variable resolvers and user provided variables
	    			IStatus busStatus = getBusMemberProvider().getBusStatus();
	    			// A null bus status counts as OK.
	    			valid = (busStatus == null || busStatus.isOK());
	    			if (valid) {
	    				// Only the first failing address is reported, because each failure sets
	    				// the message and breaks out of the loop.
	    				for (String address : busAddressList) {
		    				String[] addressTokens = BusAddress.splitAddressString(address);
		    				BusMember busMember = getBus().getBusMember(addressTokens[0], addressTokens[1]);
		    				if (busMember == null) {
		    					valid = false;
		    					setSeverity(1);
	    						setErrorMessage(BBPModelsPlugin.getResourceString("missingProvider", new String[] {addressTokens[2]})); //$NON-NLS-1$
		    					break;
		    				} else {
		    					//now that we know that the bus address is valid
		    					//check if it has providers that meet the same availability requirements as we do
		    					if (getAvailabilityContext().isSupersetOf(getBus().getAvailabilityContext())) { 
		    						if (!busMember.hasAttributeProviders(new String[] {addressTokens[2]}, getBus().getAvailabilityContext())) {
		    							valid = false;
		    							setSeverity(1);
		    							setErrorMessage(BBPModelsPlugin.getResourceString("missingProvider", new String[] {addressTokens[2]})); //$NON-NLS-1$
		    							break;
		    						}
		    					}
		    				}
		    			}
	    			} else {
	    				setSeverity(1);
            			// Calls getBusStatus again rather than reusing busStatus.
            			setErrorMessage(getBusMemberProvider().getBusStatus().getMessage()); 
	    			}
	    			
	    		}
	    		// Subclass validation runs only after the bus checks have passed.
	    		if (valid && getSeverity() != -1) {
	    			IStatus status = doExtraValidation(value);
	    			valid = status.isOK();
		    		if (!valid) {
		    			setErrorMessage(status.getMessage());
		    			setSeverity(1);
		    		}
	    		}
	    		
	    		return valid;
			}
    	});
	}
	
	/**
	 * Hook for subclasses; a non-OK status becomes the error message with severity 1.
	 */
	public IStatus doExtraValidation(String value) { return Status.OK_STATUS; }

    protected void setupModel()
	{
		// Old child models are dropped first, so repeated setup does not duplicate entries.
		removeChildren("list"); //$NON-NLS-1$
		if (isActive()) {
			// The provider is registered under its id before setValueAndRegisterParticipants
			// attaches participants to it.
			getBus().addBusMemberProvider(getBusMemberProvider().getId(), getBusMemberProvider());
			NodeList nodes = getNode().getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Node node = nodes.item(i);
				if (node.getNodeName().equals(getElement()))
				{
					ElementModel child = new ElementModel();
					addChild("list", child); //$NON-NLS-1$
					child.setNodes(getNode(), node);
				}
			}
			setValueAndRegisterParticipants((String) getValue());
		}
		//ask the ancestors to notify this model of node attachment
		//so it knows when to pull the value
		AbstractModel ancestor = getParentModel();
		while (ancestor != null) {
			ancestor.setNotifyChildrenOfNodeAttachment(true);
			ancestor = ancestor.getParentModel();
		}
	}

	protected Object doGetValue()
	{
		String value = ""; //$NON-NLS-1$
		// List mode joins non-empty child values, each followed by a space, so children "a", ""
		// and "b" give "a b " with a trailing space.
		if (!behaveLikeElementModel) {
			Vector<AbstractModel> children = getChildren("list"); //$NON-NLS-1$
			for (AbstractModel child : children) {
				String currentValue = (String) child.getValue();
				if (currentValue != null && !currentValue.equals("")) { //$NON-NLS-1$
					value += child.getValue() + " "; //$NON-NLS-1$
				}
			}
		} else {
			value = DOMHelper.getElementText((Element) getNode());
		}
		// Element mode can yield null text, which becomes an empty string here.
		if (value == null)
		{
			value = ""; //$NON-NLS-1$
		}
		return value;
	}

	protected void doSetValue(Object value)
	{
		setValueAndRegisterParticipants((String) value);
	}

    public void setValueAndRegisterParticipants(String value)
    {
    	List<AttributeParticipant> participantList = new ArrayList<AttributeParticipant>();
    	// Cleared so the validator never sees addresses left over from the previous value.
    	busAddressList.clear();
    	if (behaveLikeElementModel) {
    		DOMHelper.setElementText((Element) getNode(), value);
    		participantList.addAll(getBusParticipantsFromString(value));
    	} else {
		 	// List mode rebuilds from scratch: drop the child models and the matching DOM
		 	// children, then create one element per argument from MainPlugin.splitArguments.
		 	removeChildren("list"); //$NON-NLS-1$
		 	Node node = getNode();
			// With no node nothing is written, and the empty participant list clears this
			// provider's registrations below.
			if (node != null)
			{
				NodeList nodes = node.getChildNodes();
				for (int i = 0; i < nodes.getLength(); i++)
				{
					Node child = nodes.item(i);
					if (child.getNodeName().equals(getElement()))
					{
						getNode().removeChild(child);
						// Since we removed the child, we now have
						// one less child, so subtract 1 from i
						i--;
					}
				}
				List<String> list = MainPlugin.splitArguments(value);
				for (String item : list )
				{
					ElementModel entryModel = new ElementModel();
					addChild("list", entryModel); //$NON-NLS-1$
					node = DOMHelper.createElement((Element) getNode(), getElement(), true);
					entryModel.setNodes(getNode(), node);
					DOMHelper.setElementText((Element) entryModel.getNode(), item);
					participantList.addAll(getBusParticipantsFromString(item));
				}
			}
    	}
		
		// An empty list is passed as null; both branches then revalidate the provider so its
		// status reflects the new set.
		if (participantList.size() == 0) {
			getBus().setAttributeParticipants(getBusMemberProvider(), null, true);
			getBus().validateProvider(getBusMemberProvider());
		} else {
			getBus().setAttributeParticipants(getBusMemberProvider(), participantList.toArray(new AttributeParticipant[0]), true);
			getBus().validateProvider(getBusMemberProvider());
		}
    }
	
	private List<AttributeParticipant> getBusParticipantsFromString(String arg) {
		List<AttributeParticipant> participantList = new ArrayList<AttributeParticipant>();
		// Find all the bus address entries
		// and register the bus address with the bus
		Matcher m = BUS_ADDRESS_PATTERN.matcher(arg);
		while (m.find()) {
			String rawAddress = m.group();
			// Splits the bus entry into an array: index 0 - type, index 1 -
			// instance, index 2 - attribute id
			String[] addressTokens = getAddressTokens(rawAddress);
			Map<String, String> dataMap = new HashMap<String, String>();
			// Entries that do not split into exactly three tokens are skipped, e.g.
			// "<variable>a|b</variable>" gives two tokens and adds neither a participant nor an
			// address.
			if (addressTokens.length == 3) {
				AttributeParticipant participant = new AttributeParticipant(addressTokens[0], addressTokens[1], addressTokens[2], getBusMemberProvider().getId(), dataMap, AttributeParticipant.ParticipantType.CONSUMER, AvailabilityContext.newInstance(getAvailabilityContext()));
				// Privileges are added only when the set is non-null and non-empty; the default
				// getPrivileges returns null.
				Set<String> privileges = getPrivileges();
				if (privileges != null && privileges.size() > 0) {
					for (String privilege : privileges) {
						participant.addPrivilege(privilege);
					}
				}
				participantList.add(participant);
				busAddressList.add(BusAddress.createAddressString(addressTokens[0], addressTokens[1], addressTokens[2]));
			}
		}
		return participantList;
	}
	
	public static String[] getAddressTokens(String rawAddress) {
		// Stays empty when the text is not wrapped in both tags. "<variable>T|I|A</variable>"
		// gives [T, I, A], while "<variable>T|I|</variable>" gives [T, I] because String.split
		// drops trailing empty tokens.
		String[] addressTokens = new String[0];
		if (rawAddress.startsWith(AbstractBusConsumerModel.BUS_VALUE_OPEN_TAG)
				  && rawAddress.endsWith(AbstractBusConsumerModel.BUS_VALUE_CLOSE_TAG)) {
				// Gets the part of the address between the beginning and end
				String address = rawAddress.substring(AbstractBusConsumerModel.BUS_VALUE_OPEN_TAG.length(),
																  (rawAddress.length() - AbstractBusConsumerModel.BUS_VALUE_CLOSE_TAG.length()));
				addressTokens = address.split("\\" + AbstractBusConsumerModel.BUS_ADDRESS_SEPARATOR); //$NON-NLS-1$
		}
		return addressTokens;
	}
	
	public static BusMemberAttribute getBusMemberAttributeForVariable(String variable, ComponentIntegrationBus bus) {
		BusMemberAttribute attribute = null;
		// An empty string gives null; otherwise the trimmed text must begin and end with the tags
		// and hold three tokens.
		if (!variable.equals("")) { //$NON-NLS-1$
			String[] tokens = AbstractBusConsumerModel.getAddressTokens(variable.trim());
			if (tokens.length == 3) {
				BusMember member = bus.getBusMember(tokens[0], tokens[1]);
				if (member != null) {
					attribute = member.getBusMemberAttributeById(tokens[2]);
				}
			}
		}
		return attribute;
	}
	
	public static String createFormattedBusAddress(String rawAddress) {
		// Builds the tagged form from the address string's tokens, e.g. tokens [T, I, A] give
		// "<variable>T|I|A</variable>".
		String[] address = BusAddress.splitAddressString(rawAddress);
		String formattedAddress = AbstractBusConsumerModel.BUS_VALUE_OPEN_TAG + address[0];
		for (int i = 1; i < address.length; i++) {
			formattedAddress += AbstractBusConsumerModel.BUS_ADDRESS_SEPARATOR;
			formattedAddress += address[i];
		}
		formattedAddress += AbstractBusConsumerModel.BUS_VALUE_CLOSE_TAG;
		return formattedAddress;
	}

	public static boolean doesVariableHaveProviders(String variable, ComponentIntegrationBus bus) {
		return AbstractBusConsumerModel.doesVariableHaveProviders(variable, bus, null);
	}
	
	public static boolean doesVariableHaveProviders(String variable, ComponentIntegrationBus bus, AvailabilityContext context) {
		boolean hasProviders = false;
		// Only the first reference in the text is examined; any later references are ignored.
		Matcher m = BUS_ADDRESS_PATTERN.matcher(variable);
		if (m.find()) {
			String[] tokens = AbstractBusConsumerModel.getAddressTokens(m.group());
			if (tokens.length == 3) {
				String type = tokens[0];
				String instanceID = tokens[1];
				String attribute = tokens[2];
				BusMember member = bus.getBusMember(type, instanceID);
				if (member != null) {
					BusMemberAttribute bma = member.getBusMemberAttributeById(attribute);
					if (bma != null) {
						List<AttributeParticipant> providers = bma.getProviders();
						if (providers.size() > 0) {
							for (AttributeParticipant provider :providers) {
								// True if at least one provider's context is a superset of the
								// given one.
								if (provider.getAvailabilityContext().isSupersetOf(context))
								{
									hasProviders = true;
								}
							}
						}	
					}
				}
			}
		}
		return hasProviders;
	}

	public void modifyForExport() {
		// A fresh map is created on each call, so restoreToOriginalState restores only the text
		// from the latest call.
		oldValueMap = new HashMap<AbstractModel, String>();
		if (!behaveLikeElementModel) {
			Vector<AbstractModel> models = getChildren("list");
			for (AbstractModel model : models) {
				oldValueMap.put(model, (String) model.getValue());
				modifyForExportHelper(model);
			}	
		} else {
			oldValueMap.put(this, (String) getValue());
			modifyForExportHelper(this);
		}
	}
	
	/**
	 * Uses the first provider of each attribute, preferring its BBP_VARIABLE_RESOLVER entry over
	 * LITERAL_CONSTANT. A reference with no provider or neither entry keeps its original text,
	 * because the next appendReplacement or appendTail copies the skipped match.
	 */
	private void modifyForExportHelper(AbstractModel model) {
		Matcher m = BUS_ADDRESS_PATTERN.matcher((String) model.getValue());
		StringBuffer buffer = new StringBuffer();

		while (m.find()) {
			String rawAddress = m.group();
			String[] addressTokens = AbstractBusConsumerModel.getAddressTokens(rawAddress);
			if (addressTokens.length == 3) {
				BusMember member = getBus().getBusMember(addressTokens[0], addressTokens[1]);
				if (member != null) {
					BusMemberAttribute attribute = member.getBusMemberAttributeById(addressTokens[2]);
					if (attribute != null && attribute.getProviders().size() > 0) {
						AttributeParticipant providerParticipant = attribute.getProviders().get(0);
						String replaceValue = null;
						if (providerParticipant.getDataMap().containsKey("BBP_VARIABLE_RESOLVER")) { //$NON-NLS-1$
							replaceValue = (String) providerParticipant.getDataMap().get("BBP_VARIABLE_RESOLVER"); //$NON-NLS-1$
						}
						if (replaceValue == null && providerParticipant.getDataMap().containsKey("LITERAL_CONSTANT")) { //$NON-NLS-1$
							replaceValue = (String) providerParticipant.getDataMap().get("LITERAL_CONSTANT"); //$NON-NLS-1$
						}
						if (replaceValue != null) {
							// quoteReplacement keeps any $ or \ in the value literal.
							m.appendReplacement(buffer, Matcher.quoteReplacement(replaceValue));
						}
					}
				}
			}
		}
		m.appendTail(buffer);
		// Writes the DOM directly instead of through setValueAndRegisterParticipants, so bus
		// registrations and busAddressList are left unchanged.
		DOMHelper.setElementText((Element) model.getNode(), buffer.toString());
	}

	public void restoreToOriginalState() {
		// List mode looks up each current child in the map, so it expects the same child models
		// that modifyForExport saved.
		if (!behaveLikeElementModel) {
			Vector<AbstractModel> models = getChildren("list");
			for (AbstractModel model : models) {
				DOMHelper.setElementText((Element) model.getNode(), oldValueMap.get(model));
			}
		} else {
			DOMHelper.setElementText((Element) getNode(), oldValueMap.get(this));	
		}
	}
	
	
	@Override
	public void attachNode() {
		super.attachNode();
		// Re-registers participants from the current value once the node is attached.
		setValueAndRegisterParticipants((String)getValue());
	}
			
	@Override
	public void detachNode() {
		super.detachNode();
		// Detaching removes this provider's participants from the bus.
		clearBusParticipants();
	}

	public void ancestorAttached(AbstractModel source) {
		// Reattaching an ancestor re-registers participants before handleContentChange runs.
		setValueAndRegisterParticipants((String)getValue());
		handleContentChange(null);
	}
	
	public void ancestorDetached(AbstractModel source) {
		clearBusParticipants();	
		handleContentChange(null);
	}
	
	public void clearBusParticipants() {
		// Passes null participants without the extra flag used in setValueAndRegisterParticipants.
		getBus().setAttributeParticipants(getBusMemberProvider(), null);
	}
	
	public String getDOMPathAsString() {
		return ModelUtils.getDOMPathAsString(getNode());
	}
    
    /**
     * Hook for subclasses; each returned privilege is added to every consumer participant.
     */
    public Set<String> getPrivileges() {
		return null;
	}
    
    private boolean areAncestorsAttached() {
		boolean attached = true;
		boolean shouldContinue = true;
		AbstractModel model = this;
		// Walks from this model through its parents and stops at the first one that is not
		// attached, returning true only when the whole chain is attached.
		while (shouldContinue && attached) {
			attached = model.isAttached();
			model = model.getParentModel();
			if (model == null) {
				shouldContinue = false;
			}
		}
		return attached;
	}
}
