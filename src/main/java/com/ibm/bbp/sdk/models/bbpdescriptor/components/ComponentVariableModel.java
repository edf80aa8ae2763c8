/*
 * ComponentVariableModel is a variable model for component-scoped variables. It adds a Modifiable
 * element whose text setup always sets to "true", and it detaches the inherited input-validation
 * and validation-preset nodes. It takes its bus from the parent ComponentVariablesModel and
 * registers no bus participants of its own. For export the BusId node is detached, and
 * restoreToOriginalState attaches it again.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.components;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.variables.AbstractVariableModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;

import org.w3c.dom.Element;

public class ComponentVariableModel extends AbstractVariableModel
{
   public static final String MODIFIABLE = "Modifiable";

   public ComponentVariableModel(BBPModel pBbpModel, String pKeysBase)
   {
      // The key base becomes the prefix of this variable's keys; the third argument is passed as
      // null.
      super(pBbpModel, pKeysBase, null);
      AbstractModel model;

      model = new ElementModel();
      addChild(MODIFIABLE, model);
      ((AbstractModel)getChild("ValidationPreset")).setOptional(true);
   }

   /* (non-Javadoc)
    * @see com.ibm.bbp.sdk.models.bbpdescriptor.common.variables.AbstractVariableModel#setupModel()
    */
   @Override
   protected void setupModel()
   {
      // The superclass binds the inherited children first, so the validation nodes exist before
      // they are detached.
      super.setupModel();
      if(isActive())
      {
         Element m = DOMHelper.getElement((Element) getNode(), MODIFIABLE, true, true);
         getChild(MODIFIABLE).setNodes(getNode(), m);
         // Any other value already in Modifiable is overwritten on every active setup.
         DOMHelper.setElementText(m, "true");
         ((AbstractModel)getChild("InputValidation")).detachNode();
         ((AbstractModel)getChild("ValidationPreset")).detachNode();
      }
      else
      {
         getChild(MODIFIABLE).setNodes(null, null);
      }
   }

   @Override
   public ComponentIntegrationBus getBus()
   {
      return ((ComponentVariablesModel) getParentModel()).getBus();
   }

   @Override
   public void registerBusParticipants()
   {
      // Do Nothing
   }

   public void modifyForExport()
   {
      DOMHelper.detachNode(getNode(), ((AbstractModel)getChild("BusId")).getNode());
   }

   public void restoreToOriginalState()
   {
      DOMHelper.attachNode(getNode(), ((AbstractModel)getChild("BusId")).getNode());
   }
}
