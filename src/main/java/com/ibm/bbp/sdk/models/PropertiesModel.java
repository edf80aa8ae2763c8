/*
 * Binds a model to one key of a Properties bundle. Values are read only while the model is
 * attached, writes update both the DOM node and the bundle, and ancestor detach and attach remove
 * and later restore the key.
 */
package com.ibm.bbp.sdk.models;

import com.ibm.eec.fef.core.models.AbstractModel;

import java.util.Properties;

public class PropertiesModel extends AbstractModel {

	private static final String copyright = "(C) Copyright Example Co. 2009."; 
	
	private Properties bundle;
	
	private String propertyKey;

	public PropertiesModel(Properties bundle, String propertyKey) {
		setBundle(bundle);
		setPropertyKey(propertyKey);
	}

	protected Object doGetValue() {
		String value=null;
		
		// A detached model reads as empty even if the bundle still holds the key.
		if(isAttached()){
			value = getBundle().getProperty(getPropertyKey());
		}
		
		if (value == null) {
			value = "";
		}
		return value;
	}

	protected void doSetValue(Object value) {
		
		// The node text holds the key name, not the value; an optional model set to "" is then
		// detached, any other value attaches it.
		getNode().setTextContent(getPropertyKey());
		getBundle().setProperty(getPropertyKey(), value.toString());
		
		if (isOptional() && value.equals("")){
			detachNode();
		}
		else {
			attachNode();
		}
	}
	
	public void setBundleValue(Object value){
		getBundle().setProperty(getPropertyKey(), value.toString());
	}

	protected Properties getBundle() {
		return bundle;
	}

	protected void setBundle(Properties bundle) {
		this.bundle = bundle;
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	protected void setupModel() {
	}
	
	public void removeSelfFromBundle() {
		getBundle().remove(getPropertyKey());
		handleContentChange(null);
	}
	
	private String valueBeforeDetachment = "";

	public void ancestorDetached(AbstractModel source) {
		// Kept so ancestorAttached can put the same value back under the key, then reset to "".
		valueBeforeDetachment = getValue().toString();
		removeSelfFromBundle();
	}
	
	public void ancestorAttached(AbstractModel source) {
		getBundle().put(getPropertyKey(), valueBeforeDetachment );
		handleContentChange(null);
		valueBeforeDetachment = "";
	}
	
}
