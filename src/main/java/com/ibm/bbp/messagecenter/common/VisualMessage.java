/*
 * Wraps a message center message for display, exposing its title as the summary and an XHTML
 * rendering built by AtomConverter as the content; both getters return null rather than throwing
 * when the lookup or rendering fails.
 */
package com.ibm.bbp.messagecenter.common;

import java.util.Locale;

import org.json.JSONObject;

public class VisualMessage extends MessageCenterMessage
{
  private static final String CLAS = VisualMessage.class.getCanonicalName();

  public VisualMessage()
  {
    super();
  }

  public VisualMessage(JSONObject msg)
  {
    super(msg);
  }

  public void addDescription(String description)
  {
    addText(description);
  }
  
  public String getMsgSummary()
  {
    // The summary is the message title
    try
    {
      return super.getTitle();
    }
    catch (Exception e)
    {
      return null;
    }
  }
  
  public String getMsgContent()
  {
    try
    {
      // Renders with the JVM default locale rather than a per-user one.
      AtomConverter converter = new AtomConverter("", Locale.getDefault(), getServer());
      String msgTxt = converter.createXHtmlString(this);
      
      return msgTxt;
    }
    catch (Exception exc)
    {
      return null;
    }
  }
}
