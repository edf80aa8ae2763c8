/*
 * Runs shell commands through an OS-specific subclass that reports exit codes and captured
 * standard error. getPlatform builds the IBM i or Linux instance on first use and returns that
 * same instance afterwards; for any other OS family it returns null and tries again on the next
 * call.
 */
package com.ibm.bbp.net.server;

import com.ibm.bbp.net.ibmi.NetShellCommandIbmi;
import com.ibm.bbp.net.linux.NetShellCommandLinux;
import com.ibm.bbp.util.os.OSUtils;

import java.io.IOException;
import java.util.ArrayList;

public abstract class NetShellCommand {

	private static NetShellCommand _command = null;

	protected NetShellCommand() {
	}

	public abstract int execute(String cmd);
	
	public abstract int executeThrowExceptions(String cmd)
			throws IOException, InterruptedException;

	public abstract ArrayList<String> getStderr();

	public static NetShellCommand getPlatform() {
		if (_command == null) {
			switch (OSUtils.getOSFamily()) {
			case IBMi:
				_command = new NetShellCommandIbmi();
				break;
			case Linux:
				_command = new NetShellCommandLinux();
				break;
			default:
				break;
			}
		}
		return _command;
	}

}
