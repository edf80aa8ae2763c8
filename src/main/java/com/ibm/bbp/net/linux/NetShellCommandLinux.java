package com.ibm.bbp.net.linux;

import com.ibm.bbp.net.server.NetShellCommand;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;

import java.io.IOException;
import java.util.ArrayList;

/** NetShellCommandLinux is used to run shell commands through bash.
 */
public class NetShellCommandLinux extends NetShellCommand {
    private static String CLASS = NetShellCommandLinux.class.getName();
    private static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

	// Last error output from command
	private ArrayList<String> _stderr = new ArrayList<String>();

    /** Execute a command, returning its return code.
     * @param command The command, possibly including arguments.
     * @return The command's return code.
     */
    @Override
    public int execute(String command) {
    	_stderr.clear();  // make sure getStderr() doesn't return a stale value
    	CommandRunner runner = new CommandRunner();
    	try {
    		int rc = runner.runCommand(new String[] {"/bin/bash", "-c", command});
    		_stderr = runner.getErrorList();
    		return rc;
    	}
    	catch (IOException e) {
    		_logger.severe(new BBPMessage("BBP10002", null), CLASS, "execute", e);
    		throw new IllegalStateException(e);
		}
		catch (InterruptedException e) {
    		_logger.severe(new BBPMessage("BBP10002", null), CLASS, "execute", e);
    		throw new IllegalStateException(e);
		}
    }
    
    /** Execute a command, returning its return code.
     * @param command The command, possibly including arguments.
     * @return The command's return code.
     * @throws IOException
     * @throws InterruptedException
     */
    @Override
    public int executeThrowExceptions(String command) throws IOException, InterruptedException {
    	_stderr.clear();
    	CommandRunner runner = new CommandRunner();
    	int rc = runner.runCommand(new String[] {"/bin/bash", "-c", command});
		_stderr = runner.getErrorList();
		return rc;
    }
    
    /** Get the last error output from the execute command.
     * @return The standard error output.
     */
    @Override
    public ArrayList<String> getStderr() {
    	return _stderr;
    }
}
