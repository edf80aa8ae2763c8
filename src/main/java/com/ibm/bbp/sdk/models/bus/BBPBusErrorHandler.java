package com.ibm.bbp.sdk.models.bus;

import com.ibm.bbp.sdk.core.ApplicationSolutionComponent;
import com.ibm.bbp.sdk.models.BBPModelsPlugin;
import com.ibm.eec.integrationbus.AttributeParticipant;
import com.ibm.eec.integrationbus.BusMemberAttribute;
import com.ibm.eec.integrationbus.IBusErrorHandler;
import com.ibm.eec.integrationbus.IBusMemberProvider;
import com.ibm.eec.integrationbus.IntegrationBusPlugin;

import java.util.Iterator;
import java.util.List;

/**
 * An implementation of {@link IBusErrorHandler}.
 */
public class BBPBusErrorHandler implements IBusErrorHandler
{

    /** Copyright notice */
    private static final String copyright = "(C) Copyright IBM Corporation 2009."; //$NON-NLS-1$

     /**
     * Gets an insufficient privilege error message. The message is chosen from
     * the top level providers of the attribute: user management variables and
     * network action variables produce a message; otherwise null is returned.
     * 
     * @param attribute
     *            the attribute that the messages is related to
     * @param errorProvider
     *            {@link IBusMemberProvider} that does not have enough privilege to
     *            be consumed by the consumer that has
     *            {@link AttributeParticipant AttributeParticipant} used to assemble the
     *            error message
     * @param consumerParticipant
     *            {@link AttributeParticipant AttributeParticipant} that is registered
     *            by the consumer
     * @return error message if an error happens, null otherwise
     */
    public String getInsufficientPrivilegeMessage(BusMemberAttribute attribute, IBusMemberProvider errorProvider,
            AttributeParticipant consumerParticipant)
    {

        // Stays null when no top-level provider carries a recognised type key, so no privilege
        // message is produced.
        String errorResourceString = null;
        List topLevelParticipants = attribute.getTopLevelProviders();
        // Each matching provider overwrites the message, so the last matching top-level provider
        // decides which message is returned.
        for (Iterator iter = topLevelParticipants.iterator(); iter.hasNext();)
        {
            AttributeParticipant provider = (AttributeParticipant) iter.next();
            // Only the presence of the key is tested, not its value. UserManagementVariableModel
            // sets this key on its providers.
            if (provider.getDataMap().keySet().contains("USER_MANAGEMENT_TYPE"))
            {
                
                // The default privilege is checked before the custom one, so a provider holding
                // both gets the default variable message. A user management provider holding
                // neither leaves the message unchanged.
                if (provider.getPrivileges().contains("USER_MANAGEMENT_DEFAULT_VARIABLE_PRIVILEGE"))
                {
                    errorResourceString = BBPModelsPlugin.getResourceString("userManagementVariablesNotAllowed"); //NLS-1$
                }                   
                else if (provider.getPrivileges().contains("USER_MANAGEMENT_CUSTOM_VARIABLE_PRIVILEGE"))
                {
                    errorResourceString = BBPModelsPlugin.getResourceString("customUserManagementVariablesNotAllowed"); //NLS-1$
                }
            }
            else if (provider.getDataMap().keySet().contains("NETWORK_ACTION_TYPE"))
            {
                errorResourceString = BBPModelsPlugin.getResourceString("networkActionVariablesNotAllowed"); //NLS-1$
            }
        }
        
        return errorResourceString;
    }

    /**
     * Get an error message saying that a top level provider has not been
     * provided. If the provider is an instance of
     * {@link ApplicationSolutionComponent}, the message is a dependency problem
     * message asking to rerun the wizard; otherwise it is a missing provider
     * message for the attribute.
     * 
     * @param attribute
     *            the attribute that the messages is related to
     * @param errorProvider
     *            {@link IBusMemberProvider} that is missing
     * @param consumerParticipant
     *            {@link AttributeParticipant AttributeParticipant} that is registered
     *            by the consumer
     * @return error message
     */
    public String getMissingProviderMessage(BusMemberAttribute attribute, IBusMemberProvider errorProvider,
            AttributeParticipant consumerParticipant)
    {
        String errorAttributeKey = null;
        // Component providers get a dependency message naming the provider's title, followed after
        // a space by the rerun wizard text.
        if (errorProvider instanceof ApplicationSolutionComponent)
        {
            errorAttributeKey = IntegrationBusPlugin.getResourceString("dependencyProblem",
                    new String[]
                    { errorProvider.getTitle() });
            errorAttributeKey += " "
                    + BBPModelsPlugin.getResourceString("rerunWizard");
        }
        else
        {
            // Any other provider is reported by the attribute's composite id instead of a provider
            // title.
            errorAttributeKey = BBPModelsPlugin.getResourceString("providerMissing",
                    new String[]
                    { attribute.getCompositeAttributeId() });
        }

        return errorAttributeKey;
    }

    /**
     * Get an error message saying that a top level provider should be providing
     * a value but it is not able to get the dependencies it needs in order to
     * have a valid value. This implementation always returns null.
     * 
     * @param attribute
     *            the attribute that the messages is related to
     * @param outOfContextProvider
     *            {@link IBusMemberProvider} that is out of context
     * @param consumerParticipant
     *            the participant associated with the consumer
     * @return null
     */
    public String getOutOfContextProviderMessage(BusMemberAttribute attribute,
            IBusMemberProvider outOfContextProvider, AttributeParticipant consumerParticipant)
    {
        return null;
    }
}
