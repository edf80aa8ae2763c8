/*
 * Undo record for a DNS server configuration change. Either register method stores the server name
 * and the kind of change, then hands this object to NetUndo. undo() points NetDNSConfigFileIbmi at
 * that server and removes a created entry or restores an updated one, printing a line when that
 * fails.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.net.server.NetUndo;
import com.ibm.bbp.net.server.NetUndoAction;

public class NetUndoDNS extends NetUndoAction {

  private static final long serialVersionUID = 1L;
  
  private Op op_;
  private String serverName_;
  
  /**
   * Chooses which reversal undo() performs; it is set only by the register methods.
   */
  private enum Op { UNDO_CREATE, UNDO_UPDATE }
  
  @Override
  public Type getType() {
    return Type.IUNDO_DNS;
  }
  
  public void registerUndoCreate(String serverName) {
    op_ = Op.UNDO_CREATE;
    serverName_ = serverName;
    NetUndo.register(this);
  }

  public void registerUndoUpdate(String serverName) {
    op_ = Op.UNDO_UPDATE;
    serverName_ = serverName;
    NetUndo.register(this);
  }

  @Override
  public boolean undo() {
    boolean success = false;
    // The server name is set on the static config class first because removeServer and
    // restoreServer take no argument and act on whichever server was set last.
    NetDNSConfigFileIbmi.setServerName(serverName_);
    switch(op_) {
      case UNDO_CREATE:
        success = NetDNSConfigFileIbmi.removeServer();
        break;
      case UNDO_UPDATE:
        success = NetDNSConfigFileIbmi.restoreServer();
        break;
      default:
        throw new RuntimeException();
    }
    if (!success) {
      System.out.println("Error during Undo of DNS: " + this);
    }
    return success;
  }

  @Override
  protected String toString_() {
    return op_.toString() + ": " + serverName_;
  }
}
