package com.ibm.bbp.net.server;

import com.ibm.bbp.net.common.NetRemoteAdminData;
import com.ibm.bbp.net.ibmi.NetRemoteAdminIbmi;
import com.ibm.bbp.net.linux.NetRemoteAdminLinux;
import com.ibm.bbp.util.os.OSUtils;

import java.util.Locale;

/**
 * Platform-specific remote administration server.
 */
public abstract class NetRemoteAdminServer {
  /**
   * Named return values for the boolean results of processGet in subclasses.
   */
  protected static final boolean SUCCESS = true;
  protected static final boolean FAILURE = false;
  /**
   * These fields stay null until a subclass sets them, and the getters below return whatever is
   * current.
   */
  protected String messageId = null;
  protected String messageCause = null;
  protected Object messageArgs[] = null;
  protected NetRemoteAdminData vncList = null;
  protected Locale locale = null;
  protected String localMessage = null;

  public abstract boolean processGet(Locale locale);

  /**
   * @return the messageArgs
   */
  public Object[] getMessageArgs() {
    return messageArgs;
  }

  /**
   * @return the messageCause
   */
  public String getMessageCause() {
    return messageCause;
  }

  /**
   * @return the messageId
   */
  public String getMessageId() {
    return messageId;
  }

  /**
   * @return the vncList
   */
  public NetRemoteAdminData getVncList() {
    return vncList;
  }

  /**
   * @param localMessage
   *          the localMessage to set
   */
  public void setLocalMessage(String localMessage) {
    this.localMessage = localMessage;
  }

  /**
   * @return the localMessage
   */
  public String getLocalMessage() {
    return localMessage;
  }

  /**
   * Returns a new platform-specific remote administration server.
   * 
   * @return NetRemoteAdminServer, or null for an unsupported OS family
   */
  public static NetRemoteAdminServer getPlatform() {
    // Unlike NetPlatformServices.getPlatform, this creates a new instance on every call, so
    // message state is never shared between callers.
    NetRemoteAdminServer NRS = null;
    switch (OSUtils.getOSFamily()) {
    case Linux:
      // Create the Linux services class
      NRS = new NetRemoteAdminLinux();
      break;
    case IBMi:
      // Create the IBM i services class
      NRS = new NetRemoteAdminIbmi();
      break;
    default:
      break;
    }
    return NRS;
  }
}
