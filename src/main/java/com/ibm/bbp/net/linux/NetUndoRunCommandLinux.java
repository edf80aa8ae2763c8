/*
 * Stores a shell command as an undo action and runs it later through bash from a temporary script
 * file. register sets the type and command, then hands this object to NetUndo; undo writes the
 * command to a fixed file under the install's lib/net directory, runs it, keeps its output for
 * getStdOut and getStdErr, and prints the return code and any nonempty output. Failures become a
 * BBPException, while any return code still yields true.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.net.server.NetUndo;
import com.ibm.bbp.net.server.NetUndoAction;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class NetUndoRunCommandLinux extends NetUndoAction
{
	private static final long serialVersionUID = 1L;
	private static final String CLASS = NetUndoRunCommandLinux.class.getName();
	private static BBPLogger log_ = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

	private NetUndoAction.Type type_;
	private String command_;
	/**
	 * Both stay null until undo has run.
	 */
	private String stdout_ = null;
	private String stderr_ = null;

	public void register(NetUndoAction.Type type, String command)
	{
		type_ = type;
		command_ = command;

		NetUndo.register(this);
	}

	public NetUndoAction.Type getType()
	{
		return type_;
	}

	public boolean undo() throws BBPException
	{ 
		String libDir = OSUtils.getPath(OSUtils.OSPath.IBMB_SAF_INSTALL_DIR) + "/lib/net";
		CommandRunner cr = new CommandRunner(log_);

		try
		{
			// Write the command to a temporary shell script
			File tmp = new File(libDir + "/NetUndoRunCommandLinux.tmp");
			// Deleting before creating empties any script left by an earlier run.
			tmp.delete();
			tmp.createNewFile();

			BufferedWriter bw = new BufferedWriter(new FileWriter(tmp));
			// Closing in finally flushes the command to disk before bash reads the script.
			try {
				bw.write(command_);
			}
			finally {
				bw.close();
			}

			// Preface command with "bash"
			int rc = cr.runCommand("bash " + tmp);
			stdout_ = cr.getOutput();
			stderr_ = cr.getError();

			log_.trace(command_ + " rc=" + rc, CLASS, "undo");
			System.out.println(command_ + " rc=" + rc);
			if (!"".equals(stdout_)) System.out.println(stdout_);
			if (!"".equals(stderr_)) System.out.println(stderr_);
		}
		catch (Exception e)
		{
			throw new BBPException(new BBPMessage("BBP10001", null), e);
		}

		return true;
	}

	public String getStdOut()
	{
		return stdout_;
	}

	public String getStdErr()
	{
		return stderr_;
	}

	protected String toString_()
	{
		return "Run " + command_;
	}
}
