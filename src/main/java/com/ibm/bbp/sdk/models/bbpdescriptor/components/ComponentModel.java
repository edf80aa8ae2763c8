/*
 * ComponentModel binds one component element of the descriptor DOM to four child models: type, id,
 * an optional fix version and an optional variables collection. The constructor registers the
 * children under keys that double as element names, and setupModel binds each child to its element
 * when this model is active or clears it when inactive. Before export, modifyForExport writes the
 * fix version, taking it from the project's own product version for a base project and from
 * fix-pack data otherwise. The owning BBPModel is reached through the parent model, so the
 * component must sit under a ComponentsModel.
 */
package com.ibm.bbp.sdk.models.bbpdescriptor.components;

import com.ibm.bbp.sdk.core.ISolutionComponent;
import com.ibm.bbp.sdk.models.IModifiableForExport;
import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.common.ProductVersionModel;
import com.ibm.eec.fef.core.dom.DOMHelper;
import com.ibm.eec.fef.core.models.AbstractModel;
import com.ibm.eec.fef.core.models.common.ElementModel;
import com.ibm.jsdt.eclipse.main.bbp.BBPFixPackConfiguration;

import org.w3c.dom.Element;

public class ComponentModel extends AbstractModel implements IModifiableForExport
{
   private static final String copyright = "(C) Copyright Sample Vendor 2008, 2009.";

   public static final String COMPONENT_TYPE = "ComponentType";
   public static final String COMPONENT_ID = "ComponentId";
   public static final String FIX_VERSION = "FixVersion";
   public static final String VARIABLES = "Variables";
   public static final String VARIABLE_PROPERTY_KEY_BASE = "componentVariable_";

   /**
    * Fix version and variables are optional, while type and id are not; the variables collection
    * gets the key prefix that starts every component variable key.
    */
   public ComponentModel(BBPModel pBbpModel)
   {
      AbstractModel model;
      model = new ElementModel();
      addChild(COMPONENT_TYPE, model);
      model = new ElementModel();
      addChild(COMPONENT_ID, model);
      model = new ProductVersionModel();
      model.setOptional(true);
      addChild(FIX_VERSION, model);
      model = new ComponentVariablesModel(pBbpModel, VARIABLE_PROPERTY_KEY_BASE);
      model.setOptional(true);
      addChild(VARIABLES, model);
   }

   @Override
   protected void setupModel()
   {
      if(isActive())
      {
         // Type and id are looked up with true as the third argument and the two optional children
         // with false, in step with the optional flags set in the constructor.
         getChild(COMPONENT_TYPE).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), COMPONENT_TYPE, true, true));
         getChild(COMPONENT_ID).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), COMPONENT_ID, true, true));
         getChild(FIX_VERSION).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), FIX_VERSION, false, true));
         getChild(VARIABLES).setNodes(getNode(), DOMHelper.getElement((Element) getNode(), VARIABLES, false, true));
      }
      else
      {
         // An inactive model clears every child, so no child keeps an element from an earlier
         // binding.
         getChild(COMPONENT_TYPE).setNodes(null, null);
         getChild(COMPONENT_ID).setNodes(null, null);
         getChild(FIX_VERSION).setNodes(null, null);
         getChild(VARIABLES).setNodes(null, null);
      }
   }

   public void setType(String pType)
   {
      getChild(COMPONENT_TYPE).setValue(pType);
   }

   public String getType()
   {
      return (String)getChild(COMPONENT_TYPE).getValue();
   }

   public void setId(String pId)
   {
      getChild(COMPONENT_ID).setValue(pId);
   }

   public String getId()
   {
      return (String)getChild(COMPONENT_ID).getValue();
   }

   public ProductVersionModel getVersionModel()
   {
      return (ProductVersionModel) getChild(FIX_VERSION);
   }

   public ComponentVariablesModel getVariablesModel()
   {
      return (ComponentVariablesModel)getChild(VARIABLES);
   }

   /**
    * Makes sure a FixVersion element exists under this node before version text is written: an
    * inactive version model gets a newly created element, and an active but detached one is
    * reattached.
    */
   private void attachFixVersionNode()
   {
      ProductVersionModel pvm = getVersionModel();
      if(!pvm.isActive())
      {
         Element fixElement = DOMHelper.createElement((Element)getNode(), FIX_VERSION, true);
         pvm.setNodes(getNode(), fixElement);
      }
      else if(!pvm.isAttached())
      {
         pvm.attachNode();
      }
   }

/* (non-Javadoc)
 * @see com.ibm.bbp.sdk.models.IModifiableForExport#modifyForExport()
 */
   public void modifyForExport()
   {
      // For a base project, version, release, level and fix are copied one for one from the
      // project's own product version.
      if(getBbpModel().isBaseProject())
      {
         ProductVersionModel versionModel = getBbpModel().getProductVersionModel();
         attachFixVersionNode();

         DOMHelper.setElementText((Element)getVersionModel().getVersionModel().getNode(), (String) versionModel.getVersionModel().getValue());
         DOMHelper.setElementText((Element)getVersionModel().getReleaseModel().getNode(), (String) versionModel.getReleaseModel().getValue());
         DOMHelper.setElementText((Element)getVersionModel().getLevelModel().getNode(), (String) versionModel.getLevelModel().getValue());
         DOMHelper.setElementText((Element)getVersionModel().getFixModel().getNode(), (String) versionModel.getFixModel().getValue());
      }
      else
      {
         String componentVersion = null;
         String originalProject;
         String[] versions;
         // The component is found by this model's id; if the solution has no such component,
         // nothing is written.
         ISolutionComponent component = getBbpModel().getBbpSolutionModel().getComponentById(getId());
         if(component != null)
         {
            BBPFixPackConfiguration fixPackConfig = getBbpModel().getFixPackConfiguration();
            originalProject = (String) fixPackConfig.getOriginalComponentProjectMap().get(component.getId());
            ProductVersionModel pvm = getVersionModel();
            attachFixVersionNode();
            // String.equals(null) is false, so a component with no entry in the original-project
            // map also takes the fix pack's version.
            if(!component.getProject().equals(originalProject))
            {
               // Component is no longer in its original project; use the fix pack's version
               ProductVersionModel bbpVersionModel = getBbpModel().getFixPackModel().getProductVersionModel();
               DOMHelper.setElementText((Element)pvm.getVersionModel().getNode(), (String) bbpVersionModel.getVersionModel().getValue());
               DOMHelper.setElementText((Element)pvm.getReleaseModel().getNode(), (String) bbpVersionModel.getReleaseModel().getValue());
               DOMHelper.setElementText((Element)pvm.getLevelModel().getNode(), (String) bbpVersionModel.getLevelModel().getValue());
               DOMHelper.setElementText((Element)pvm.getFixModel().getNode(), (String) bbpVersionModel.getFixModel().getValue()); 
            }
            else
            {
               // Pull version from the original component for export
               componentVersion = (String) fixPackConfig.getOriginalComponentVersionMap().get(component.getId());
               versions = componentVersion.split("\\.");
               if(versions.length == 4)
               {
                  DOMHelper.setElementText((Element)pvm.getVersionModel().getNode(), versions[0]);
                  DOMHelper.setElementText((Element)pvm.getReleaseModel().getNode(), versions[1]);
                  DOMHelper.setElementText((Element)pvm.getLevelModel().getNode(), versions[2]);
                  DOMHelper.setElementText((Element)pvm.getFixModel().getNode(), versions[3]);
               }
            }

         }
      }
   }

   /* (non-Javadoc)
    * @see com.ibm.bbp.sdk.models.IModifiableForExport#restoreToOriginalState()
    */
   public void restoreToOriginalState()
   {
      //No work needed
   }

   /**
    * Needs the parent model to be a ComponentsModel, or the cast throws ClassCastException.
    */
   public BBPModel getBbpModel()
   {
      return ((ComponentsModel)getParentModel()).getBbpModel();
   }

   @Override
   public String toString()
   {
      return getId();
   }
}
