package com.ibm.bbp.net.server;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;

/**
 * An undo class for running an OS command and capturing the output.
 */
public class NetUndoRunCommand extends NetUndoAction {
    private static final long serialVersionUID = 1L;
    private static final String CLASS = NetUndoRunCommand.class.getName();
    private static BBPLogger log_ = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

    private NetUndoAction.Type type_;
    private String command_;
    private String stdout_ = null;
    private String stderr_ = null;
	
	
	/*
	 * Register the undo action.
	 * 
	 */
	public void register(final NetUndoAction.Type type, final String command) {
		type_ = type;
		command_ = command;
		
		// Register this undo operation.
		NetUndo.register(NetUndoRunCommand.this);
	}


	 public NetUndoAction.Type getType() {
		 return type_;
	 }
	 
	 
	 /**
	  * Returns true whatever the command's exit code is. Only an exception from the runner counts
	  * as failure, and it is rethrown as a BBPException wrapping the cause.
	  */
	 public boolean undo() throws BBPException {
		
			// Run the specific command and capture any output.
		 CommandRunner cmdrunner = new CommandRunner();
		 try {
			int rc = cmdrunner.runCommand(command_);
			// Output is kept so callers can read it with getStdOut/getStdErr. Both stay null until
			// undo() has run.
			stdout_ = cmdrunner.getOutput();
			stderr_ = cmdrunner.getError();
			log_.trace(command_ + " rc=" + rc, CLASS, "undo");
			System.out.println(command_ + " rc=" + rc);
			// Empty output is not echoed.
			if (!"".equals(stdout_)) System.out.println(stdout_);
			if (!"".equals(stderr_)) System.out.println(stderr_);
			
		 } catch (Exception e) {
			throw new BBPException(new BBPMessage("BBP10001", null), e);
		 } 
		return true;
	 }


	 public String getStdOut() {
		return stdout_;
	 }
	 
	 
	 public String getStdErr() {
		return stderr_;
	 }
	 
	
	 /*
		 * Returns a String representation of this object, used for debugging and logging
	 * messages.
	 */
	protected String toString_() {
		String s = "Run " + command_;
		return s;
	}
	
}
