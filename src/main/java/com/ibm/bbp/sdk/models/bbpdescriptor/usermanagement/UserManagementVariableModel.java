/*
 * Models one custom user management variable in the BBP descriptor and publishes it on the
 * integration bus. When the model is active, registerBusParticipants registers a single provider
 * attribute for the variable, with a hidden user-management data map and a custom-variable
 * privilege; when it is inactive, it clears its participants. The bus is taken from the parent
 * variables model. modifyForExport detaches the ValidationPreset and BusId child nodes, and
 * restoreToOriginalState reattaches them, undoing the export change.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.usermanagement;

import com.ibm.bbp.sdk.core.utils.BBPCoreUtilities;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.variables.AbstractVariableModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.variables.AbstractVariablesModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.AvailabilityContext;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;
import com.ibm.jsdt.eclipse.main.ConstantStrings;

import java.util.HashMap;
import java.util.Map;

public class UserManagementVariableModel extends AbstractVariableModel
{
    
    /** Copyright notice */
    public static final String copyright = "(C) Copyright IBM Corporation 2009.";
    
    /**
     * Variable model constructor
     */
    public UserManagementVariableModel(BBPModel bbpModel, String resourceKeyBase, String platform)
    {
        super(bbpModel, resourceKeyBase, platform);
    }
    
    /**
     * Register Bus participants
     */
    public void registerBusParticipants()
    {
        if (this.isActive())
        {
            AvailabilityContext availabilityContext = null;
            // Any platform string other than exactly "x86" gets the i5 availability context.
            if(platform.equals("x86"))
            {
                availabilityContext = BBPCoreUtilities.getBbp12AndNewerX86AvailabilityContext();
            }
            else
            {
                availabilityContext = BBPCoreUtilities.getBbp12AndNewerI5AvailabilityContext();
            }
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("HIDDEN", Boolean.TRUE.toString());
            // BBPBusErrorHandler looks for this key on top-level providers when it picks an
            // insufficient-privilege message.
            dataMap.put("USER_MANAGEMENT_TYPE", Boolean.TRUE.toString());
            dataMap.put("BBP_VARIABLE_RESOLVER", 
                    ConstantStrings.createUserManagementVariableResolverString(this.getVariableId()));
            
            // The attribute is addressed as CUSTOM_VARIABLES/ followed by the variable id, so each
            // variable id yields its own bus attribute.
            AttributeParticipant userManagementVar = new AttributeParticipant("com.ibm.jsdt.eclipse.bustypes.UserManagementInformationBusType", "defaultInstance",
                    "CUSTOM_VARIABLES/" + this.getVariableId(), this.getId(), dataMap,
                    AttributeParticipant.ParticipantType.PROVIDER, availabilityContext);
            // With this privilege, BBPBusErrorHandler returns the custom user management message
            // rather than the default-variable one.
            userManagementVar.addPrivilege("USER_MANAGEMENT_CUSTOM_VARIABLE_PRIVILEGE");
            // Replaces whatever participants this model had registered with this one-element
            // array.
            this.getBus().setAttributeParticipants(this, new AttributeParticipant[]
            { userManagementVar });
        }
        else
        {
            // An inactive variable leaves nothing on the bus, so consumers no longer see it as a
            // provider.
            this.clearBusParticipants();
        }
    }
    
 
    /**
     * @return Returns the bus.
     */
    public ComponentIntegrationBus getBus()
    {
        // The parent model must be an AbstractVariablesModel, or the cast throws
        // ClassCastException.
        return ((AbstractVariablesModel) this.getParentModel()).getBus();
    }
    
     
    /**
     * Modifies the variable model for export.
     */
    public void modifyForExport()
    {
        // Both child models must exist, because getChild's result is dereferenced directly.
        DOMHelper.detachNode(this.getNode(), this.getChild("ValidationPreset").getNode());
        DOMHelper.detachNode(this.getNode(), this.getChild("BusId").getNode());
    }
    
    /**
     * Restores the variable model to original state.
     */
    public void restoreToOriginalState()
    {
        DOMHelper.attachNode(this.getNode(), this.getChild("ValidationPreset").getNode());
        DOMHelper.attachNode(this.getNode(), this.getChild("BusId").getNode());
    }
    
}
