/*
 * Undo record for firewall settings on a public line. registerUndo stores the line and registers
 * with NetUndo; undo() applies NetFirewallServicesIbmi's firewallUndo to that line and always
 * returns true.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.net.server.NetUndo;
import com.ibm.bbp.net.server.NetUndoAction;

public class NetUndoFirewallIbmi extends NetUndoAction {


	  private static final long serialVersionUID = 1L;
	  
	  /**
	   * Null until registerUndo runs, so getType() returns null for an unregistered instance.
	   */
	  private Type type_;
	  private String publicLine = null;
	  
	  public void registerUndo(String aPublicLine) {
	    type_ = NetUndoAction.Type.IUNDO_FIREWALL;
	    this.publicLine = aPublicLine;
	    NetUndo.register(this);
	  }
	  
	  @Override
	  public Type getType() {
	    return type_;
	  }
	
	  @Override
	  public boolean undo() {
		  NetFirewallServicesIbmi fws = new NetFirewallServicesIbmi();
		  fws.setPublicDevice(this.publicLine);
		  fws.firewallUndo();

		  
		  return true;
	  }

	  @Override
	  protected String toString_() {
	    return "firewall settings for " + publicLine;
	  }
	}
