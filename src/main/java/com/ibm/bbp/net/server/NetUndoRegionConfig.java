/*
 * Undo action that detaches this machine, as a secondary, from the primary it was joined to.
 * registerUndo sets the type, keeps the given primary IP and registers the action with NetUndo.
 * undo then reads the local private IP and the cube UUID, reads and clears the primary recorded by
 * NetRegionServer, and asks that primary to drop this secondary.
 */
package com.ibm.bbp.net.server;

import com.ibm.bbp.coreutil.server.SystemRepository;
import com.ibm.bbp.framework.client.BbpRequestStatus;
import com.ibm.bbp.net.client.NetRegionTask;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.net.InetAddress;

public class NetUndoRegionConfig extends NetUndoAction {
  private static final String CLASS = NetUndoRegionConfig.class.getName();
  private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net"); 
  private static final long serialVersionUID = 1L;

  private String savedPrimaryIp = null;
  private Type type;

  public NetUndoRegionConfig() {
  }

  @Override
  public Type getType() {
    return type;
  }

  /**
   * savedPrimaryIp is only logged and shown by toString_; undo contacts the primary IP read at
   * undo time.
   */
  public void registerUndo(String savedPrimaryIp) {
    this.type = Type.IUNDO_REGION_CONFIG;
    this.savedPrimaryIp = savedPrimaryIp;
    NetUndo.register(NetUndoRegionConfig.this);
  }

  @Override
  public boolean undo() {
    InetAddress addr = NetPlatformServices.getPlatform().getPrivateIpAddress();
    // Returning here leaves the locally recorded primary in place, since removePrimary has not yet
    // run.
    if (addr == null) {
      netLogger.severe(new BBPMessage("BBP10076", null), CLASS, "undo");
      return false;
    }

    String secondaryIp = addr.getHostAddress();
    String secondaryUuid = SystemRepository.getCubeUUID();


    NetRegionServer nrs = NetRegionServer.getPlatform();
    String primaryIp = nrs.getPrimaryIp();
    // The local record is cleared before the remote call, so it stays cleared even when the remote
    // removal below fails.
    nrs.removePrimary();

    if (primaryIp == null) {
      netLogger.trace("The primary cube has already been cleaned up", CLASS, "undo");
      return true;
    }

    netLogger.trace("Primary IP address: " + savedPrimaryIp + " / " + primaryIp, CLASS, "undo");
    netLogger.trace("Secondary IP /uuid: " + secondaryIp + " / " + secondaryUuid, CLASS, "undo");

    NetRegionTask taskThread = new NetRegionTask(primaryIp, null);
    BbpRequestStatus status = taskThread.doRemoveSecondary(secondaryUuid, secondaryIp);

    // Both the request status and the task's own result must succeed for the undo to count as
    // done.
    if (status.completed() == false) {
      netLogger.warning(status.getStatus(), CLASS, "undo");
      return false;
    }
    if (taskThread.executeSuccessful() == false) {
      netLogger.warning(taskThread.getMessage(), CLASS, "undo");
      return false;
    }

    netLogger.trace("Secondary cube config has been removed from the primary", CLASS, "undo");
    return true;
  }

  protected String toString_() {
    return "Saved Primary IP addr: " + savedPrimaryIp;
  }
}
