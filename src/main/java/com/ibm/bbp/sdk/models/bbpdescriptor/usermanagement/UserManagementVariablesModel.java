package com.ibm.bbp.sdk.models.bbpdescriptor.usermanagement;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.variables.AbstractVariablesModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents a model for user management variables.  It is responsible for adding
 * and creating variable models, as well as serving as a bridge to the Integration Bus, and
 * providing translation Id's of variable nodes.
 */
public class UserManagementVariablesModel extends AbstractVariablesModel
{

    /** Copyright notice */
    public static final String copyright = "(C) Copyright IBM Corporation 2009.";
    
    /**
     * Defaults to empty until set. Each new variable gets this value, and it is compared against
     * "x86" there.
     */
    private String platform = ""; //$NON-NLS-1$
    
    /**
     * Constructor
     * 
     * @param bbpModel
     * @param baseKey 
     * @param platform
     */
    public UserManagementVariablesModel(BBPModel bbpModel, String baseKey, String platform)
    {
        super(bbpModel, baseKey);
        setPlatform(platform);
    }

   

    /**
     * Add Variable Model
     * 
     * @param id
     * @return the model
     */
    public UserManagementVariableModel addNewVariableModel(String id)
    {
        
        // Each variable's key is the base key plus its id plus an underscore. For example, base
        // "UM_" and id "user1" give "UM_user1_".
        String variableBaseKey = this.getBaseKey() + id + "_"; //$NON-NLS-1$
        UserManagementVariableModel variable = new UserManagementVariableModel(this.getBbpModel(), variableBaseKey, getPlatform());
        // Variables created here are always marked optional.
        variable.setOptional(true);
        this.addChild("list", variable); //$NON-NLS-1$
        // Runs only after the child is in the "list", so the add handling sees the new variable.
        this.handleAdd();
        return variable;
    }
    
    /**
     * @return the bus
     * 
     */
    public ComponentIntegrationBus getBus()
    {
        return this.getBbpModel().getBus();
    }
    
    /**
     * Returns the text of the first "Id" child element of the given node, or an empty string.
     */
    public String getTranslationId(Node node)
    {
        // Stays empty when the node has no "Id" element child.
        String id = ""; //$NON-NLS-1$
        NodeList list = node.getChildNodes();
        for(int i=0;i<list.getLength();i++)
        {
            Node child = list.item(i);
            if(child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("Id"))
            {
                // Only the first "Id" element is read. The break stops later ones from being
                // appended.
                id += DOMHelper.getElementText((Element)child);
                break;
            }
        }
        return id;
    }

    public String getPlatform()
    {
        return platform;
    }
    
    public void setPlatform(String platform)
    {
        this.platform = platform;
    }
}
