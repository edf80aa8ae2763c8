/*
 * Records how to reverse one change to an IP interface and performs that reversal. Each register
 * method stores the interface data, the operation kind and the IUNDO_INTERFACE_OP type, then hands
 * this object to NetUndo.register. undo maps the stored operation to its inverse through
 * NetInterfaces: an add is ended and removed, a removal is added and started, a change is ended,
 * changed back and restarted, and a start is ended. Failures are printed rather than thrown, and
 * the later steps still run. main is a manual test that adds, changes and removes a neighbouring
 * address, then undoes them all.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.net.common.NetInterfaceData;
import com.ibm.bbp.net.server.NetUndo;
import com.ibm.bbp.net.server.NetUndoAction;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.net.InetAddress;
import java.util.logging.Level;

public class NetUndoInterface extends NetUndoAction
{
     /**
      * This stays null until a register method runs, and getType returns it unchanged.
      */
     private Type type_;
     private Op op_;

     private static final long serialVersionUID = 1L;

     private enum Op
     {
          UNDO_ADD,
          UNDO_REMOVE,
          UNDO_CHANGE,
          UNDO_START
     }

     /**
      * undo passes this object unchanged to every NetInterfaces call, so for UNDO_CHANGE it has to
      * hold the settings to go back to.
      */
     private NetInterfaceData ifData_ = null;

     public void registerUndoAdd(NetInterfaceData ifData)
     {
          type_    = Type.IUNDO_INTERFACE_OP;
          op_      = Op.UNDO_ADD;
          ifData_  = ifData;

          NetUndo.register(this);
     }

     public void registerUndoRemove(NetInterfaceData ifData)
     {
          type_    = Type.IUNDO_INTERFACE_OP;
          op_      = Op.UNDO_REMOVE;
          ifData_  = ifData;

          NetUndo.register(this);
     }

     public void registerUndoChange(NetInterfaceData ifData)
     {
          type_    = Type.IUNDO_INTERFACE_OP;
          op_      = Op.UNDO_CHANGE;
          ifData_  = ifData;

          NetUndo.register(this);
     }

     public void registerUndoStart(NetInterfaceData ifData)
     {
          type_    = Type.IUNDO_INTERFACE_OP;
          op_      = Op.UNDO_START;
          ifData_  = ifData;

          NetUndo.register(this);
     }

     @Override
    public Type getType()
     {
          return type_;
     }

     @Override
     public boolean undo()
     {
          int rc = 0;
          boolean success = false;
          NetInterfaces ifs = new NetInterfaces();

          // Only the step that sets success decides the result. For UNDO_REMOVE that step is the
          // add, not the start, and for UNDO_CHANGE it is the change, not the end or the restart.
          switch(op_)
          {

          // First we need to end the interface, then we need to
          // remove the internal information.
          case UNDO_ADD:
               if (!ifs.end(ifData_))
               {
                    System.out.println("Failed to end interface " +
                                 ifData_.getIpAddress() + "/" + ifData_.getDeviceName());
                    System.out.println( ifs.getMessageCause());

                    // try to remove it anyway ..
               }
               success = ifs.remove(ifData_);
               if (!success)
               {
                    System.out.println("Failed to remove interface " +
                                 ifData_.getIpAddress() + "/" + ifData_.getDeviceName());
                    System.out.println( ifs.getMessageCause());
               }
               break;

          // Rebuild the interface and start it again.
          case UNDO_REMOVE:
               success = ifs.add(ifData_);
               if (!success)
               {
                    System.out.println("Failed to add interface " +
                                 ifData_.getIpAddress() + "/" + ifData_.getDeviceName());
                    System.out.println( ifs.getMessageCause());

                    // try to start it anyway
               }
               if (!ifs.start(ifData_))
               {
                    System.out.println("Failed to start interface " +
                                 ifData_.getIpAddress() + "/" + ifData_.getDeviceName());
                    System.out.println( ifs.getMessageCause());
               }
               break;

          case UNDO_CHANGE:
               // This ends the interface through the address and device name overload, while the
               // other cases pass the whole data object.
               if (!ifs.end(ifData_.getIpAddress(), ifData_.getDeviceName()))
               {
                    System.out.println("Failed to end interface " +
                                 ifData_.getIpAddress() + "/" + ifData_.getDeviceName());
                    System.out.println( ifs.getMessageCause());
                    // try to change anyway
               }
               success = ifs.change(ifData_);
               if (!success)
               {
                    System.out.println("Failed to change interface " +
                                 ifData_.getIpAddress() + "/" + ifData_.getDeviceName());
                    System.out.println( ifs.getMessageCause());
               }
               if (!ifs.start(ifData_))
               {
                    System.out.println("Failed to start interface " +
                                 ifData_.getIpAddress() + "/" + ifData_.getDeviceName());
                    System.out.println( ifs.getMessageCause());
               }
               break;

          case UNDO_START:
               success = ifs.end(ifData_);
               if (!success)
               {
                    System.out.println("Failed to end interface " +
                                 ifData_.getIpAddress() + "/" + ifData_.getDeviceName());
                    System.out.println( ifs.getMessageCause());
               }
               break;

          // This is reached only if op_ holds none of the four values; a null op_ throws
          // NullPointerException at the switch instead.
          default:
               throw new RuntimeException();
          }

          return success;
     }

     @Override
     protected String toString_()
     {
          // UNDO_START matches no case, so its label stays this single space.
          String typeStr = " ";

          String scopeStr = op_.toString();

          switch (op_)
          {
               case UNDO_ADD:
                    typeStr = "Remove interface";
               break;

               case UNDO_REMOVE:
                    typeStr = "Add interface";

               break;
               case UNDO_CHANGE:
                    typeStr = "Change interface";
                    break;
          }

          return(typeStr + " (" + scopeStr + "): " + ifData_.toString());
     }

     public static void main(String[] args)
     {
          try
          {
               BBPLogger log = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
               log.setLevel(Level.FINEST);

               NetUndo.enableRegistration();

               NetInterfaces m = new NetInterfaces();

               NetInterfaceData l[] = m.getInterfaceList();

               for (int i = 0; i < l.length; i++)
               {

                    NetInterfaceData lif = l[i];
                    // Only primary addresses are tried, and the loop breaks after the first one it
                    // handles.
                    if (!lif.isPrimaryAddress())
                         continue;
                    else if (!lif.isPrimaryAddress())
                         continue;

                    lif.setLabel("testlabel");

                    // use the next address after the primary one
                    InetAddress addr = InetAddress.getByName(lif.getIpAddress());
                    byte b[];
                    b = addr.getAddress();
                    b[3]++;

                    addr = InetAddress.getByAddress(b);
                    lif.setIpAddress(addr.getHostAddress());

                    // These three calls run while registration is enabled, and NetUndo.print and
                    // undoAll follow right after them.
                    m.add(lif);

                    lif.setSubnetMask("255.255.0.0");
                    m.change(lif);

                    m.remove(lif);

                    NetUndo.print();
                    NetUndo.undoAll();

                    break;
               }

              // This is skipped when an exception is thrown, so registration then stays enabled.
              NetUndo.disableRegistration();
          }
          catch (Exception e)
          {
                e.printStackTrace();

                if (e.getCause() != null)
                    e.getCause().printStackTrace();
          }
     }
}
