/*
 * ComponentVariablesModel is the collection of variables inside a component element, plus an
 * optional Script child. Each new variable's key base joins the base key, the text of the
 * enclosing component's ComponentId and the variable id. Translation ids are built the same way,
 * from the component id and the variable's Id element. Every variable uses the BBPModel's bus
 * through this collection, and children are not told about node attachment.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.components;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.AbstractScriptCollectionModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.variables.AbstractVariablesModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComponentVariablesModel extends AbstractVariablesModel
{
   public static final String copyright = "(C) Copyright Sample Vendor 2009.";

   private static final String SCRIPT = "Script";

   public ComponentVariablesModel(BBPModel pBbpModel, String pBaseKey)
   {
      super(pBbpModel, pBaseKey);
      ModifiableVariablesScriptModel es = new ModifiableVariablesScriptModel(null);
      es.setOptional(true);
      addChild(SCRIPT, es);
   }

   @Override
   protected void setupModel()
   {
      super.setupModel();
      if(isActive())
      {
         // The Script lookup passes true, false, unlike the true, true or false, true used for the
         // component's children.
         getChild(SCRIPT).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), SCRIPT, true, false));
      }
      else
      {
         getChild(SCRIPT).setNodes(null, null);
      }
   }


   /* (non-Javadoc)
    * @see com.ibm.bbp.sdk.models.bbpdescriptor.common.variables.AbstractVariablesModel#addNewVariableModel()
    */
   @Override
   public ComponentVariableModel addNewVariableModel(String pId)
   {
      //Generate the keyBase
      Element componentNode = DOMHelper.getElement((Element)getNode().getParentNode(), ComponentModel.COMPONENT_ID, false, false);
      // The component id is read from this node's parent, so the collection must already be
      // attached under a component element; with base key componentVariable_, component id db and
      // pId port, the key base is componentVariable_db_port_.
      String keyBase = getBaseKey() + DOMHelper.getElementText(componentNode) + "_" + pId + "_";
      ComponentVariableModel cvm = new ComponentVariableModel(getBbpModel(), keyBase);
      addChild("list", cvm);
      // The variable is stored under the shared "list" key before handleAdd is called.
      handleAdd();
      return cvm;
   }

   /*
    * (non-Javadoc)
    *
    * @see com.ibm.bbp.sdk.models.bbpdescriptor.common.variables.AbstractVariablesModel#getBus()
    */

   @Override
   public ComponentIntegrationBus getBus()
   {
      return getBbpModel().getBus();
   }

   public AbstractScriptCollectionModel getScriptModel()
   {
      return (AbstractScriptCollectionModel)getChild(SCRIPT);
   }

   /* (non-Javadoc)
    * @see com.ibm.eec.fef.core.models.AbstractCollectionModel#getTranslationId(org.w3c.dom.Node)
    */
   @Override
   public String getTranslationId(Node pVariableNode)
   {
      // The variable node's grandparent is taken to be the component element (variable, then
      // Variables, then component).
      String id = "";

      //Get ComponentId
      //This collection model should be contained within a ComponentModel
      Element componentIdElement = DOMHelper.getElement((Element) pVariableNode.getParentNode().getParentNode(), ComponentModel.COMPONENT_ID, false, false);
      id += DOMHelper.getElementText(componentIdElement);

      NodeList childNodes = pVariableNode.getChildNodes();
      // Only the first Id element child counts: component db and Id port give "db_port", while no
      // Id child gives "db".
      for (int idx = 0; idx < childNodes.getLength(); idx++)
      {
         Node child = childNodes.item(idx);
         if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals("Id"))
         {
            id += "_" + DOMHelper.getElementText((Element) child);
            break;
         }
      }
      return id;
   }

   /* (non-Javadoc)
    * @see com.ibm.eec.fef.core.models.AbstractModel#shouldNotifyChildrenOfNodeAttachment()
    */
   @Override
   public boolean shouldNotifyChildrenOfNodeAttachment()
   {
      // Returning false means attaching this collection's node does not notify its child models.
      return false;
   }
}
