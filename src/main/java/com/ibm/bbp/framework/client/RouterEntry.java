/*
 * Describes one destination that a client router call is sent to: a host, an optional uuid, the
 * request settings (uri, action, user, call type, payload, timeout) and a callback for the
 * response. An entry may be linked to a RouterEntryTable, normally through
 * RouterEntryTable.addDestination. While it is linked, each request-setting getter falls back to
 * the table's default whenever the entry's own field is null, so setting a field back to null
 * restores the default. Host, uuid, parent table and callback have no such fallback.
 */
package com.ibm.bbp.framework.client;

import org.json.JSONObject;

public class RouterEntry 
{
  // ####################
  // # Class Types      #
  // ####################
  public enum CallType
  {
    SYNCHRONOUS,
    SYNCHRONOUS_STOP_ON_ERROR,
    ASYNCHRONOUS,
  }

  // ####################
  // # Members          #
  // ####################
  protected RouterEntryTable parentTable;

  protected String hostName;
  protected String uuid;

  protected String uri;
  protected String action;
  protected BbpUser user;
  protected CallType callType;

  protected JSONObject payload;
  /**
   * Boxed so that null can mean unset; when it is unset and a table is linked, getTimeout
   * autoboxes the table's int default, which is 0 if the table was never given one.
   */
  protected Integer timeout;

  protected RouterEntryCallback callback;
  
  
  // ####################
  // # Methods          #
  // ####################
  
  /** Default Constructor */
  public RouterEntry()
  {
    // Nothing right now
  }

  /** Constructor that lets you specify the host */
  @Deprecated
  public RouterEntry(String initHost)
  {
    // Passes a null uuid and a null call type, so the call type comes from the parent table once
    // one is linked.
    this(initHost, null, null);
  }

  /** Constructor that lets you specify the host and uuid */
  public RouterEntry(String initHost, String initUuid)
  {
    this(initHost, initUuid, null);
  }

  /** Constructor that lets you specify the host and call type */
  @Deprecated
  public RouterEntry(String initHost, CallType initCallType)
  {
    this();
    hostName = initHost;
    callType = initCallType;
    uuid = null;
  }

  /** Constructor that lets you specify the host, uuid, and call type */
  public RouterEntry(String initHost, String initUuid, CallType initCallType)
  {
    this();
    hostName = initHost;
    callType = initCallType;
    uuid = initUuid;
  }

  public RouterEntryTable getParentTable()
  {
    return parentTable;
  }

  public void setParentTable(RouterEntryTable parentTable)
  {
    this.parentTable = parentTable;
  }

  public String getHostName()
  {
    return hostName;
  }

  public void setHostName(String hostName)
  {
    this.hostName = hostName;
  }

  public String getUuid()
  {
    return uuid;
  }

  public void setUuid(String uuid)
  {
    this.uuid = uuid;
  }

  public String getUri()
  {
    // Example: with uri null and a linked table whose default uri is set, the table's value is
    // returned; with no table, null is returned; an entry's own uri always wins.
    if(uri==null && parentTable!=null)
      return parentTable.getDefaultUri();
    else
      return uri;
  }

  public void setUri(String uri)
  {
    this.uri = uri;
  }

  public String getAction()
  {
    if(action==null && parentTable!=null)
      return parentTable.getDefaultAction();
    else
      return action;
  }

  public void setAction(String action)
  {
    this.action = action;
  }

  public BbpUser getUser()
  {
    if(user==null && parentTable!=null)
      return parentTable.getDefaultUser();
    else
      return user;
  }

  public void setUser(BbpUser user)
  {
    this.user = user;
  }

  public CallType getCallType()
  {
    if(callType==null && parentTable!=null)
      return parentTable.getDefaultCallType();
    else
      return callType;
  }

  public void setCallType(CallType callType)
  {
    this.callType = callType;
  }

  public JSONObject getPayload()
  {
    if(payload==null && parentTable!=null)
      return parentTable.getDefaultPayload();
    else
      return payload;
  }

  public void setPayload(JSONObject payload)
  {
    this.payload = payload;
  }

  public Integer getTimeout()
  {
    if(timeout==null && parentTable!=null)
      return parentTable.getDefaultTimeout();
    else
      return timeout;
  }

  public void setTimeout(Integer timeout)
  {
    this.timeout = timeout;
  }

  public RouterEntryCallback getCallback()
  {
    return callback;
  }

  public void setCallback(RouterEntryCallback callback)
  {
    this.callback = callback;
  }
  
  
}
