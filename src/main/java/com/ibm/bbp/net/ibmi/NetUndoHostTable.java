/*
 * Records how to reverse one change to the host table and performs that reversal when asked. A
 * caller picks a register method, which stores the host and whether it was added or removed, then
 * hands this object to NetUndo.register. undo later makes the opposite NetHostTable call. main is
 * a manual test that enables registration around a single addHost.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.net.common.NetDNSHost;
import com.ibm.bbp.net.server.NetUndo;
import com.ibm.bbp.net.server.NetUndoAction;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.logging.Level;

public class NetUndoHostTable extends NetUndoAction
{
     /**
      * Only the register methods set this, and undo switches on it, so calling undo before either
      * register method throws a NullPointerException.
      */
     private Op op_;

     private NetDNSHost host_;
     private static final long serialVersionUID = 1L;

     private enum Op
     {
          UNDO_ADD,
          UNDO_REMOVE,
     }

     @Override
    public Type getType()
     {
          return Type.IUNDO_HOST_TABLE;
     }

     public void registerUndoAdd(NetDNSHost host)
     {
          op_   = Op.UNDO_ADD;
          host_ = host;
          NetUndo.register(this);
     }

     public void registerUndoRemove(NetDNSHost host)
     {
          op_   = Op.UNDO_REMOVE;
          host_ = host;
          NetUndo.register(this);
     }

     @Override
     public boolean undo()
     {
          boolean rc = false;

          NetHostTable nht = new NetHostTable();

          switch(op_)
          {

               // The host was added, so remove it again.
               case UNDO_ADD:

                    rc = nht.removeHost(host_);
                    break;

               // We are trying to recreate the old host that we deleted.
               case UNDO_REMOVE:

                    rc = nht.addHost(host_, false);
                    break;
          }

          // On failure the cause is printed and false is returned, and the entry is left as it is.
          if (!rc)
          {
               System.out.println("Error: " + nht.getMessageCause());
          }

          return rc;
     }

     @Override
     protected String toString_()
     {
          // Any op other than UNDO_ADD, including null, is labelled as an undelete.
          String type = (op_ == Op.UNDO_ADD) ? "Remove host entry" : "Undelete host entry";

          return type + " (" + op_ + ")" + ": " + host_.getHostName() + " " + host_.getHostAddress();
     }

     public static void main(String[] args)
     {
          try
          {
               BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
               log.setLevel(Level.FINEST);

               NetHostTable h = new NetHostTable();
               NetUndo.enableRegistration();

               h.addHost(new NetDNSHost("host.test.com", "1.1.1.1", 0), true);

               NetUndo.disableRegistration();
          }
          catch (Exception e)
          {
               System.out.println(e);
          }
     }
}
