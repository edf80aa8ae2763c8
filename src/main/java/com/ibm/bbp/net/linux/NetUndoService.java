/*
 * Records one service command to be run later as an undo step, and runs that command through a
 * CommandRunner. A register method stores the service type, name and operation, then passes this
 * object to NetUndo.register. undo later builds the command from that stored state, so a register
 * call must come first. Each further register call on the same instance overwrites the stored
 * operation and calls NetUndo.register again.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.net.server.NetUndo;
import com.ibm.bbp.net.server.NetUndoAction;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;

/**
 * Implementation of {@code NetUndoAction} for system services. Registers a service
 * operation (start, stop, restart if active, or disable) that is run when the undo
 * is performed.
 */
public class NetUndoService extends NetUndoAction
{
    private static final long serialVersionUID = 1L;
    private static final String CLASS = NetUndoService.class.getName();
    private static BBPLogger log_ = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
    private Type type_; // type of net undo action
    private String serviceName_; // name of service
    private Op op_; // operation run on undo

    /**
     * undo lowercases these names to form the service verb, so START runs "service <name> start".
     * DELETE is handled separately and runs chkconfig off instead.
     */
    private enum Op {START, STOP, RESTART,DELETE };

	public NetUndoService() {

	}

	public void registerStart(Type type, String serviceName){
	    type_ = type;
	    serviceName_ = serviceName;
	    op_ = Op.START;
	    NetUndo.register(this);
	}
    
    public void registerStop(Type type, String serviceName){
        type_ = type;
        serviceName_ = serviceName;
        op_ = Op.STOP;
        NetUndo.register(this);
    }

    public void registerRestartIfActive(Type type, String serviceName){
        type_ = type;
        serviceName_ = serviceName;
        op_ = Op.RESTART;
        NetUndo.register(this);
    }
    
    public void registerDelete(Type type, String serviceName){
        type_ = type;
        serviceName_ = serviceName;
        op_ = Op.DELETE;
        NetUndo.register(this);
    }

    @Override
    public Type getType(){
        return type_;
    }

    @Override
    public boolean undo() throws BBPException {
        // rc starts at 0 so that START and STOP pass the rc==0 check and run at once. For RESTART,
        // a nonzero rc from the status command (for example, the service is not active) skips the
        // restart.
        int rc = 0;
        CommandRunner commandRunner = new CommandRunner(log_);
        try{
            if (op_ == Op.DELETE){

                String command = "/sbin/chkconfig " + serviceName_ + " off";

                rc = commandRunner.runCommand(command);

                log_.trace(command + " rc=" + rc, CLASS, "undo");
                System.out.println(command + " rc=" + rc);
            } else {

    			if (op_ == Op.RESTART){
    				
    				// first get status
    				String command = "service " + serviceName_ + " status" ;
    				
    				rc = commandRunner.runCommand(command);
    				
    				log_.trace(command + " rc=" + rc, CLASS, "undo");
    				System.out.println(command + " rc=" + rc);

    			}
    			if (rc==0){
                    String command = "service " + serviceName_ + " " + op_.toString().toLowerCase() ;

                    rc = commandRunner.runCommand(command);

                    log_.trace(command + " rc=" + rc, CLASS, "undo");
                    System.out.println(command + " rc=" + rc);
    			}
            }
        } catch (Exception e) {
            // Only exceptions from running a command end up here. A nonzero rc from the command
            // itself is just logged, and undo still returns true.
            throw new BBPException(new BBPMessage("BBP10001", null), e);
        }
        return true;
    }

    @Override
    protected String toString_() {

        // op_ is set only by a register method, so this needs a prior register call.
        StringBuffer sb = new StringBuffer(op_.toString());
        sb.append(' ').append(serviceName_);

        return sb.toString();
    }

	public static void main(String[] args) {

	}

}
