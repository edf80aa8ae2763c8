package com.ibm.bbp.sdk.models.bbpdescriptor.common.variables;

import com.ibm.bbp.sdk.models.bbpdescriptor.BBPModel;
import com.ibm.bbp.sdk.models.bbpdescriptor.usermanagement.UserManagementVariableModel;
import com.ibm.eec.fef.core.models.AbstractListModel;
import com.ibm.eec.integrationbus.ComponentIntegrationBus;

import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements the top-level List model that ultimately contains zero or more
 * UMVariableModel objects, each of which represents one of the Variable
 * elements in the XML.
 */
public abstract class AbstractVariablesModel extends AbstractListModel
{

  public static final String copyright = "(C) Copyright IBM Corporation 2009.";

  public static final String VARIABLE = "Variable";

  /**
   * Reference to the BBPModel, required so that New Variables can create
   * unique translation keys.
   */
  private BBPModel bbpModel;  

  /**
   * This is used in case the translation key has to change when the id
   * is part of the key.
   */
  private String baseKey;


  /**
   * Use this constructor if the list is to be built from the model hierarchy (parsed from XML)
   */
  public AbstractVariablesModel(BBPModel bbpModel, String translationKeyBase)
  {
    // The BBP model and key base are kept for subclasses. Variable models use them to build
    // translation keys.
    this.bbpModel = bbpModel;
    setBaseKey(translationKeyBase);
  }

  /**
   * Overridden so that when the model is attached, we look for each
   * Variable activation node and add the appropriate children.
   */
  protected void setupModel()
  {
    // Clear the list.
    removeChildren("list");

    // The list is rebuilt from scratch on every setup, so earlier variable models are always
    // dropped first.
    if (isActive())
    {   
      // Only direct children are scanned, in document order. Text and comment nodes are skipped.
      NodeList list = ((Element) getNode()).getChildNodes();

      for (int i = 0; i < list.getLength(); i++)
      {
        Node node = list.item(i);

        // For each Variable model found, add the child.
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
          if (node.getNodeName().equals(VARIABLE))
          {
            // The translation ID is taken from the node before the model is created, because
            // addNewVariableModel() uses it to build its keys.
            String id = getTranslationId(node);
            AbstractVariableModel umVariableModel = addNewVariableModel(id);
            // Each variable is optional, so an empty list is still valid.
            umVariableModel.setOptional(true);
            umVariableModel.setNodes(getNode(), node);
          }
        }
      }
    }
  }

  /**
   * Returns the matching UMVariableModel for the passed in Id
   */
  public UserManagementVariableModel getVariableById(String id)
  {
    // Returns null when no variable has the given ID. When IDs repeat, the first match in list
    // order is returned.
    UserManagementVariableModel rtrnModel = null;

    Vector children = getChildren("list");

    for (Iterator iterator = children.iterator(); iterator.hasNext();)
    {
      UserManagementVariableModel child = (UserManagementVariableModel) iterator.next();

      if(child.getVariableId().equals(id))
      {
        rtrnModel = child;
        break;
      }
    }

    return rtrnModel;
  }

  /**
   * Returns a boolean indicating true if there is at least one variable
   * @return
   */
  public boolean hasOneVariable()
  {
    // Despite the name, this returns true for one or more variables and false only for an empty
    // list.
    boolean rtrnValue = false;

    // if we have more than zero children
    if((getChildren("list").size() > 0))
    {
      rtrnValue = true;
    }

    return rtrnValue;
  }

  /**
   * This method creates a new UMVariableModel, taking into account both
   * Stand-Alone and Inter-Start
   * @return
   */
  public abstract AbstractVariableModel addNewVariableModel(String id);

  /**
   * @return Returns the current bus.
   */
  public abstract ComponentIntegrationBus getBus();

  /**
   * @param node
   * @return
   */
  public abstract String getTranslationId(Node node);

  /**
   * @return Returns the resourceKeyBase.
   */
  public String getBaseKey()
  {
    return baseKey;
  }

  /**
   * @param baseKey the resourceKeyBase to set.
   */
  protected void setBaseKey(String baseKey)
  {
    this.baseKey = baseKey;
  }

  /**
   * @return Returns the bbpModel.
   */
  public BBPModel getBbpModel()
  {
    return bbpModel;
  }
}
