package com.ibm.bbp.messagecenter.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.List;

import org.json.JSONObject;

/**
 * This class holds the message center state of a user as JSON.
 */
public class UserState
{
  /**
   * This variable is used in formating messages related to this class.
   */
  private static final String CLAS = UserState.class.getCanonicalName();
  
  /**
   * This variable is the logging utility used by this class.
   */
  private static BBPLogger logger;

  static
  {
    logger = BBPLoggerFactory.getLogger("com.ibm.bbp.messagecenter",null);
  }
  
  /** This constant is the JSON key for the last time a user viewed a message */
  private static final String LAST_VIEWED = "lastViewed";
  /** This constant is the JSON key for the current user */
  private static final String USER = "user";
  /** This constant is the JSON key for recently deleted messages */
  private static final String RECENT_DELS = "recentDeletes";
  /** This constant is the JSON key for the last display layout used by this user */
  private static final String LAST_LAYOUT = "lastLayout";
  /** This constant is the dataformat version */
  private static final int VERSION = 2;

  
  /**
   * This enum defines the layouts available for displaying messages
   */
  public static enum LAYOUT
  {
    /**
     * Messages are laid out by severity
     */
    layoutBySeverity,

    /**
     * Messages are laid out by time
     */
    layoutByTime
  }
  
  /** This object stores the JSON data passed in */
  private JSONObject source;
  private Integer dataFormatVersion = null;
  
  /**
   * Accepts either a wrapper holding "comIbmBbpMsgCntrUserState" or the bare state object itself.
   * Only the wrapper form is upgraded, and only it serves the accessors below.
   */
  public UserState(JSONObject userJSON) throws BBPDataFormatException
  {
    final String METH = "constructor";
    try
    {
      // This is assigned before the upgrade steps because setLastDisplayLayout looks the nested
      // state up through source.
      source = userJSON;
      // Falls back to the passed object when it has no nested user state
      JSONObject userState = userJSON;
      if ( source != null && source.optJSONObject("comIbmBbpMsgCntrUserState") != null)
      {
        userState = source.optJSONObject("comIbmBbpMsgCntrUserState");      
        
        // A missing dataFormat counts as current and is left unwritten. An older value, such as 1,
        // is raised to VERSION (2).
        if ( userState.optInt("dataFormat", VERSION) < VERSION )
          userState.put("dataFormat", VERSION);
        
        if ( userState.opt(LAST_LAYOUT) == null )
          setLastDisplayLayout(LAYOUT.layoutBySeverity);
      }
    
      dataFormatVersion = userState.optInt("dataFormat");
      // A stored format newer than VERSION, such as 3, is reported as a data format error with
      // message BBP45423.
      if ( dataFormatVersion == null || dataFormatVersion > VERSION)
      {
        Object[] parms = {dataFormatVersion==null ? "null" : dataFormatVersion, CLAS, VERSION};
        BBPMessage msg = new BBPMessage("BBP45423", null, parms);

        BBPDataFormatException e = new BBPDataFormatException(msg);
        
        throw e;
      }
    }
    catch (BBPDataFormatException e)
    {
      logger.severe("msgCntrExp", CLAS, METH, e);
      throw e;
    }
    catch (Exception e)
    {
      logger.severe("msgCntrExp", CLAS, METH, e);
    }
  }
  
  /**
   * Builds a fresh wrapper at the current data format with the by-severity layout.
   */
  public UserState()
  {
    final String METH = "constructor";
    try
    {
      source = new JSONObject();
      JSONObject userState = new JSONObject();
      // The nested state must be in source before setLastDisplayLayout runs, because that method
      // reads it from there.
      source.put("comIbmBbpMsgCntrUserState", userState);
      userState.put("dataFormat", VERSION);
      
      setLastDisplayLayout(LAYOUT.layoutBySeverity);
    }
    catch (Exception e)
    {
      logger.severe("msgCntrExp", CLAS, METH, e);
    }
  }

  public void setUsername( String username )
  {
    final String METH = "setUsername";
    try
    {
      // Every accessor expects source to hold the nested state object. Any failure is only logged
      // and never thrown to the caller.
      JSONObject userState =  source.optJSONObject("comIbmBbpMsgCntrUserState");
      
      userState.put(USER, username);
    }
    catch (Exception e)
    {
      logger.severe("msgCntrExp", CLAS, METH, e);
    }

  }
  
  public String getUsername()
  {
    final String METH = "getUsername";
    try
    {
      JSONObject userState =  source.optJSONObject("comIbmBbpMsgCntrUserState");

      // An absent user yields an empty string, unlike getLastViewed, which yields null.
      return userState.optString(USER);
    }
    catch (Exception e)
    {
      logger.severe("msgCntrExp", CLAS, METH, e);
    }
    
    return null;
  }
  
  public void setLastViewed( String lastViewed )
  {
    final String METH = "setUsername";
    try
    {
      JSONObject userState =  source.optJSONObject("comIbmBbpMsgCntrUserState");
      
      userState.put(LAST_VIEWED, lastViewed);
    }
    catch (Exception e)
    {
      logger.severe("msgCntrExp", CLAS, METH, e);
    }
  }
  
  public String getLastViewed()
  {
    final String METH = "getUsername";
    try
    {
      JSONObject userState =  source.optJSONObject("comIbmBbpMsgCntrUserState");

      return userState.optString(LAST_VIEWED, null);
    }
    catch (Exception e)
    {
      logger.severe("msgCntrExp", CLAS, METH, e);
    }
    
    return null;
  }
  
  public void setLastDisplayLayout(LAYOUT lastLayout)
  {
    final String METH = "setUsername";
    try
    {
      JSONObject userState =  source.optJSONObject("comIbmBbpMsgCntrUserState");
      
      // Stored as the enum constant name, such as "layoutByTime".
      userState.put(LAST_LAYOUT, lastLayout.toString());
    }
    catch (Exception e)
    {
      logger.severe("msgCntrExp", CLAS, METH, e);
    }
  }
  
  public LAYOUT getLastDisplayLayout()
  {
    final String METH = "getLastDisplayLayout";
    try
    {
      JSONObject userState =  source.optJSONObject("comIbmBbpMsgCntrUserState");

      // A missing or unrecognised value gives layoutBySeverity, and so does any failure. The match
      // ignores case.
      String lastLayout = userState.optString(LAST_LAYOUT, LAYOUT.layoutBySeverity.toString());
      
      if ( lastLayout.equalsIgnoreCase(LAYOUT.layoutByTime.toString()))
        return LAYOUT.layoutByTime;
      
      return LAYOUT.layoutBySeverity;
    }
    catch (Exception e)
    {
      logger.severe("msgCntrExp", CLAS, METH, e);
    }
    
    return LAYOUT.layoutBySeverity;
  }
  
  public void addRecentDeletes( List<String> messageURLs )
  {
    final String METH = "addRecentDelete";
    try
    {
      JSONObject userState =  source.optJSONObject("comIbmBbpMsgCntrUserState");
      
      for ( String url : messageURLs )
      {
        // accumulate keeps a single URL as a plain string and turns the value into an array from
        // the second URL on, so "a" becomes ["a","b"]. Readers must accept both forms. An empty
        // list adds nothing.
        userState.accumulate(RECENT_DELS, url);
      }
    }
    catch (Exception e)
    {
      logger.severe("msgCntrExp", CLAS, METH, e);
    }
  }
  
  public void clearLastViewed()
  {
    final String METH = "addRecentDelete";
    try
    {
      JSONObject userState =  source.optJSONObject("comIbmBbpMsgCntrUserState");
      
      // Removing an absent key does nothing.
      userState.remove(LAST_VIEWED);
    }
    catch (Exception e)
    {
      logger.severe("msgCntrExp", CLAS, METH, e);
    }
  }
  
  public void clearRecentDeletes()
  {
    final String METH = "addRecentDelete";
    try
    {
      JSONObject userState =  source.optJSONObject("comIbmBbpMsgCntrUserState");
      
      userState.remove(RECENT_DELS);
    }
    catch (Exception e)
    {
      logger.severe("msgCntrExp", CLAS, METH, e);
    }
  }
  
  public JSONObject toJSON()
  {
    // Returns the live object, so later setter calls show up in it.
    return source;
  }
}
