/*
 * Holds request defaults shared by a list of RouterEntry destinations and owns that list. Entries
 * added through addDestination are linked back to this table. Their getters read the defaults here
 * at call time, so a default changed later changes what every linked entry with a null field
 * returns.
 */
package com.ibm.bbp.framework.client;

import java.util.ArrayList;

import org.json.JSONObject;

/** This class is used as default information entry
 *  for a list of objects of the RouterEntry class.
 *  Any information which is null in the RouterEntry class
 *  will be filled in by the information in a RouterEntryTable. */
public class RouterEntryTable
{
  // ####################
  // # Members          #
  // ####################

  protected String defaultUri;
  protected String defaultAction;
  protected BbpUser defaultUser;
  protected RouterEntry.CallType defaultCallType;
  protected JSONObject defaultPayload;
  /**
   * A primitive, so it is 0 unless set; entries with no timeout of their own then report 0 rather
   * than null.
   */
  protected int defaultTimeout;

  protected ArrayList<RouterEntry> destinationTable;
  
  // ####################
  // # Methods          #
  // ####################

  //------------------------ Construction Methods ----------------------------//
  public RouterEntryTable()
  {
    // Performs minimal construction
    destinationTable = new ArrayList<RouterEntry>();
  }

  /**
   * Calls this() first so the destination list exists before the defaults are stored.
   */
  public RouterEntryTable(String uri, String action, BbpUser user, RouterEntry.CallType callType, JSONObject payload, int timeout)
  {
    this();
    defaultUri = uri;
    defaultAction = action;
    defaultUser = user;
    defaultCallType = callType;
    defaultPayload = payload;
    defaultTimeout = timeout;
  }
  
  //------------------------ Methods ----------------------------//
  
  public void addDestination(RouterEntry dest)
  {
    // The link is set before the add and replaces any earlier parent, so an entry added to two
    // tables takes its defaults from the later one while staying in both lists.
    dest.setParentTable(this);
    destinationTable.add(dest);
  }

  //------------------------ Getters/Setters ----------------------------//
  public String getDefaultUri()
  {
    return defaultUri;
  }

  public void setDefaultUri(String defaultUri)
  {
    this.defaultUri = defaultUri;
  }

  public String getDefaultAction()
  {
    return defaultAction;
  }

  public void setDefaultAction(String defaultAction)
  {
    this.defaultAction = defaultAction;
  }

  public BbpUser getDefaultUser()
  {
    return defaultUser;
  }

  public void setDefaultUser(BbpUser defaultUser)
  {
    this.defaultUser = defaultUser;
  }

  public RouterEntry.CallType getDefaultCallType()
  {
    return defaultCallType;
  }

  public void setDefaultCallType(RouterEntry.CallType defaultCallType)
  {
    this.defaultCallType = defaultCallType;
  }

  public JSONObject getDefaultPayload()
  {
    return defaultPayload;
  }

  public void setDefaultPayload(JSONObject defaultPayload)
  {
    this.defaultPayload = defaultPayload;
  }

  public int getDefaultTimeout()
  {
    return defaultTimeout;
  }

  public void setDefaultTimeout(int defaultTimeout)
  {
    this.defaultTimeout = defaultTimeout;
  }

  public ArrayList<RouterEntry> getDestinationTable()
  {
    // Returns the live list, so entries added through it skip addDestination and get no parent
    // link.
    return destinationTable;
  }

  public void setDestinationTable(ArrayList<RouterEntry> destinationTable)
  {
    // The list is stored as given, and its entries keep whatever parent table they already had.
    this.destinationTable = destinationTable;
  }
}
