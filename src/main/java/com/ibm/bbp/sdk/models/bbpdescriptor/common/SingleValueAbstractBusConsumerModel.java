package com.ibm.bbp.sdk.models.bbpdescriptor.common;

import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.jsdt.eclipse.ui.wizards.viewers.ComponentIntegrationBusLabelProvider;

/**
 * Abstract model for sub models that follow the SingleValueAbstractBusConsumer pattern.
 *
 */
public abstract class SingleValueAbstractBusConsumerModel extends AbstractBusConsumerModel{
	private static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$
	
	private ComponentIntegrationBusLabelProvider labelProvider;
	
	/**
	 * Default constructor
	 *
	 */
	public SingleValueAbstractBusConsumerModel() {
		super(true); //must behave like element model
	}

	/**
	 * Returns the label using labels from the bus.
	 * @return the label
	 */
	@Override
	public String getText() {
		// The bus label is used only when the model behaves like an element model and the value
		// resolves to a bus member attribute. Otherwise the superclass text is returned.
		String retval = super.getText();
		if (behaveLikeElementModel) {
			BusMemberAttribute bma = getBusMemberAttribute();
			if (bma != null) {
				retval = getLabelProvider().getText(bma);
			}
		}	
		return retval;			
	}
	
	//lazy init
	private ComponentIntegrationBusLabelProvider getLabelProvider() {
		// getBus() is read only on the first call. The provider is then kept even if getBus()
		// later returns a different bus.
		if (labelProvider == null) {
			labelProvider = new ComponentIntegrationBusLabelProvider(getBus());
		}
		return labelProvider;
	}	
	
	/**
	 * Returns the bus member attribute that the current value resolves to. If this
	 * model is not bound to the bus or the current value does not resolve to a bus member
	 * attribute then null will be returned.
	 * 
	 * @return the resolved bus member attribute; null if unknown
	 */
	public BusMemberAttribute getBusMemberAttribute() {
		return getBusMemberAttributeForVariable((String)getValue(), getBus());
	}		
}
