/*
 * Records how to reverse one route change. registerUndoAdd or registerUndoRemove stores the route
 * and the operation, then hands this object to NetUndo.register. undo makes the opposite NetRoutes
 * call and prints the message cause on failure.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.net.common.NetRouteData;
import com.ibm.bbp.net.server.NetUndo;
import com.ibm.bbp.net.server.NetUndoAction;

public class NetUndoRoute extends NetUndoAction
{
     private Op op_;
     private NetRouteData route_;

     private static final long serialVersionUID = 1L;

     private enum Op
     {
          UNDO_ADD,
          UNDO_REMOVE,
     }

     @Override
    public Type getType()
     {
          return Type.IUNDO_ROUTE;
     }

     public void registerUndoAdd(NetRouteData route)
     {
          op_ = Op.UNDO_ADD;
          route_ = route;

          NetUndo.register(this);
     }

     public void registerUndoRemove(NetRouteData route)
     {
          op_ = Op.UNDO_REMOVE;
          route_ = route;

          NetUndo.register(this);
     }

     @Override
     public boolean undo()
     {
          NetRoutes r = new NetRoutes();
          // Any op other than UNDO_ADD re-adds the route, and that includes a null op from an
          // object whose register methods were never called.
          boolean rc = (op_ == Op.UNDO_ADD) ? r.remove(route_) : r.add(route_);

          if (!rc)
               System.out.println(op_.toString() + " error: " + r.getMessageCause());

          return rc;
     }

     @Override
     protected String toString_()
     {
          // The leading space here, plus the separator added below, gives two spaces before the
          // parenthesis.
          String type = (op_ == Op.UNDO_ADD) ? " Remove route: " : " Re-add route: ";

          return type + " (" + op_ + "): " + route_.getDestination() + " "
            + route_.getSubnetMask() + " " + route_.getGateway();
     }
}
