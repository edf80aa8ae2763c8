/*
 * Models a product-information descriptor element through child models for the toolkit id, name,
 * product version, version, description, toolkit version, and an x86 and an i5 license entitlement
 * script. The constructor registers the children and their validators, and setupModel binds each
 * child to its DOM element by name. modifyForExport and restoreToOriginalState work as a pair.
 * Export collapses the two platform script elements into one LicenseEntitlementScript element for
 * the current context, and restore must follow to put the tree back, using the element saved in a
 * field.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor;

import com.ibm.bbp.sdk.core.BBPCorePlugin;
import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.BBPPropertiesModel;
import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.ProductVersionModel;
import com.ibm.bbp.sdk.models.validator.RequiredFieldValidator;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.dom.PrinterHinter;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;

import java.util.Vector;

import org.w3c.dom.Element;

public class ProductInfoModel extends AbstractModel implements IModifiableForExport{

	private static final String copyright="(C) Copyright Example Vendor 2008, 2009.";
	

	public static final String UUID= "ToolkitUUID";
	public static final String NAME="Name";
	public static final String PRODUCT_VERSION="ProductVersion";
	public static final String VERSION="VRM";
	public static final String DESCRIPTION="Description";
	public static final String TOOLKIT_VERSION="ToolkitVersion";
	

	public static final String X86_LICENSE_ENTITLEMENT_SCRIPT = "x86LicenseEntitlementScript"; 
	public static final String I5_LICENSE_ENTITLEMENT_SCRIPT = "i5LicenseEntitlementScript";
	private static final String LICENSE_ENTITLEMENT_SCRIPT = "LicenseEntitlementScript";
	
	
	/**
	 * Children are registered under the name constants that setupModel, getPrinterHinter and the
	 * getters later look them up by. Name, version and description get required-field validators
	 * that reject the characters < > & ' and ".
	 */
	public ProductInfoModel(final BBPModel bbpModel) {
		AbstractModel model;
		model = new ElementModel();
		addChild(UUID, model);
		model = new BBPPropertiesModel(bbpModel, NAME);
		// The anonymous subclass's instance initializer configures the validator right after it is
		// built, before it is attached to the model.
		model.setValidator(new RequiredFieldValidator(model){
			{
				this.setInvalidCharacters("<>&\'\"");
			}
			
		});
		
		addChild(NAME, model);
		model = new ProductVersionModel();
		addChild(PRODUCT_VERSION, model);
		model = new ElementModel();
		model.setValidator(new RequiredFieldValidator(model){
			{
				// Version is also capped at 20 characters, so a 21-character value fails
				// validation.
				this.setMaximumLength(20);
				this.setInvalidCharacters("<>&\'\"");
			}
		});
		addChild(VERSION, model);
		model = new BBPPropertiesModel(bbpModel, DESCRIPTION);
		model.setValidator(new RequiredFieldValidator(model){			
			{
				this.setInvalidCharacters("<>&\'\"");
			}
		});
		addChild(DESCRIPTION, model);
		
		model = new ElementModel();
		addChild(TOOLKIT_VERSION, model);
		
		//different validation according to the bbp context 
		model = new LicenseEntitlementScriptModel(){
			// Validation follows the active platform. The x86 script model skips validation in an
			// i5 context, and the i5 model below skips it in an x86 context. The context is read
			// at validation time, so it follows the parent's current context.
			@Override
			public boolean shouldSkipValidation() {
				return BBPCoreUtilities.isBbpI5Context(ProductInfoModel.this.getBbpModel().getContext());
			}
		};
		
		addChild(X86_LICENSE_ENTITLEMENT_SCRIPT, model);
		
		model = new LicenseEntitlementScriptModel(){
			@Override
			public boolean shouldSkipValidation() {
				return BBPCoreUtilities.isBbpX86Context(ProductInfoModel.this.getBbpModel().getContext());
			}
		};
		addChild(I5_LICENSE_ENTITLEMENT_SCRIPT, model);
	}
	
	protected void setupModel() {
		// When active, every child is bound with this node as parent. Otherwise all are set to
		// null so that none keeps an element from an earlier document.
		if(isActive()){
			getChild(UUID).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), UUID, true, true));
			getChild(NAME).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), NAME, true, true));
			getChild(PRODUCT_VERSION).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), PRODUCT_VERSION, true, true));
			getChild(VERSION).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), VERSION, true, true));
			getChild(DESCRIPTION).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), DESCRIPTION, true, true));
			getChild(TOOLKIT_VERSION).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), TOOLKIT_VERSION, true, true));
			getChild(X86_LICENSE_ENTITLEMENT_SCRIPT).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), X86_LICENSE_ENTITLEMENT_SCRIPT, true, true));
			getChild(I5_LICENSE_ENTITLEMENT_SCRIPT).setNodes(getNode(), DOMHelper.getElement((Element)this.getNode(), I5_LICENSE_ENTITLEMENT_SCRIPT, true, true));
		}
		else{
			getChild(UUID).setNodes(null, null);
			getChild(NAME).setNodes(null, null);
			getChild(PRODUCT_VERSION).setNodes(null, null);	
			getChild(VERSION).setNodes(null, null);
			getChild(DESCRIPTION).setNodes(null, null);
			getChild(TOOLKIT_VERSION).setNodes(null, null);
			getChild(X86_LICENSE_ENTITLEMENT_SCRIPT).setNodes(null, null);
			getChild(I5_LICENSE_ENTITLEMENT_SCRIPT).setNodes(null, null);
		}
	}

	/**
	 * Gives the element order used when printing, with no blank lines between elements.
	 */
	protected PrinterHinter getPrinterHinter() {
		PrinterHinter hinter = new PrinterHinter();
		hinter.additionalLinesBetweenElements=0;
		hinter.elementOrder = new Vector<String>();
		hinter.elementOrder.add(VERSION);
		hinter.elementOrder.add(NAME);
		hinter.elementOrder.add(PRODUCT_VERSION);
		hinter.elementOrder.add(DESCRIPTION);
		hinter.elementOrder.add(TOOLKIT_VERSION);
		hinter.elementOrder.add(X86_LICENSE_ENTITLEMENT_SCRIPT);
		hinter.elementOrder.add(I5_LICENSE_ENTITLEMENT_SCRIPT);
		return hinter;
	}
	
	/**
	 * Holds the LicenseEntitlementScript element created by modifyForExport, so that
	 * restoreToOriginalState can detach it. It is assigned only when the selected type is not
	 * "none".
	 */
	private Element entitlementElement;
	public void modifyForExport() {
		// Stamps the Bundle-Version header of the core plug-in bundle into ToolkitVersion, so the
		// exported descriptor records the toolkit that wrote it.
		DOMHelper.setElementText((Element) getChild(TOOLKIT_VERSION).getNode(), BBPCorePlugin.getDefault().getBundle().getHeaders().get("Bundle-Version"));
		LicenseEntitlementScriptModel licenseEntitlementsScriptModel = null;
		// Any context that is not x86 selects the i5 script model.
		if(BBPCoreUtilities.isBbpX86Context(getBbpModel().getContext())){
			licenseEntitlementsScriptModel = (LicenseEntitlementScriptModel) getChild(X86_LICENSE_ENTITLEMENT_SCRIPT);
		}else{
			licenseEntitlementsScriptModel = (LicenseEntitlementScriptModel) getChild(I5_LICENSE_ENTITLEMENT_SCRIPT);
		}

		// A type of "none" writes no entitlement element. Any other type builds one with Type,
		// Script and ComponentId children, copied from the selected platform model.
		if(!licenseEntitlementsScriptModel.getType().equals("none")){
			entitlementElement = DOMHelper.createElement((Element) this.getNode(), LICENSE_ENTITLEMENT_SCRIPT, true);
			Element t_elem =DOMHelper.createElement(entitlementElement, "Type", true);
			DOMHelper.setElementText(t_elem, licenseEntitlementsScriptModel.getType());
			Element s_elem =DOMHelper.createElement(entitlementElement, "Script", true);
			DOMHelper.setElementText(s_elem, licenseEntitlementsScriptModel.getScript());
			Element cI_elem =DOMHelper.createElement(entitlementElement, "ComponentId", true);
			DOMHelper.setElementText(cI_elem, licenseEntitlementsScriptModel.getComponent());
		}
		// Both platform elements are detached in every case, so the exported tree holds at most
		// the merged element. restoreToOriginalState reattaches them.
		DOMHelper.detachNode(getNode(), getChild(I5_LICENSE_ENTITLEMENT_SCRIPT).getNode());
		DOMHelper.detachNode(getNode(), getChild(X86_LICENSE_ENTITLEMENT_SCRIPT).getNode());
		
	}

	/**
	 * Undoes modifyForExport. It removes the merged entitlement element and reattaches the i5 and
	 * x86 script elements.
	 */
	public void restoreToOriginalState() {
		DOMHelper.detachNode(getNode(), entitlementElement);	
		DOMHelper.attachNode(getNode(), getChild(I5_LICENSE_ENTITLEMENT_SCRIPT).getNode());
		DOMHelper.attachNode(getNode(), getChild(X86_LICENSE_ENTITLEMENT_SCRIPT).getNode());
	}
	
	/**
	 * Convenience method to get the productVersion model
	 */
	public ProductVersionModel getProductVersionModel() {
		return (ProductVersionModel)getChild(PRODUCT_VERSION);
	}
	
	/**
	 * Assumes the parent is a BBPModel; any other parent throws ClassCastException. The script
	 * models' skip checks reach the context through this method.
	 */
	public BBPModel getBbpModel(){
		return (BBPModel) this.getParentModel();
	}
	
	/**
	 * The UUID child's value is cast to String.
	 */
	public String getToolkitUUID() {
		return (String)getChild(UUID).getValue();
	}
}
