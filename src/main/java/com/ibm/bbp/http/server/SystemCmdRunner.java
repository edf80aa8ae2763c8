/*
 * Runs an external command and keeps only the last line it wrote to standard output and to
 * standard error, which getOutput and getError return after runCommand finishes.
 */
package com.ibm.bbp.http.server;

import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemCmdRunner {
	 
	private String output;
	private String error;
	private final String CLAS = this.getClass().getCanonicalName();
	private BBPLogger myLogger = null;

	
	public SystemCmdRunner(){
		myLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.http.server.SystemCmdRunner");
		
	}

	public String getError() {
		return error;
	}
	public String getOutput() {
		return output;
	}


	/**
	 * Both fields are reset to null first, so a stream that prints nothing leaves its field null.
	 * Runtime.exec(String) splits the command on whitespace without a shell, so quotes and pipes
	 * are not interpreted.
	 */
	public void runCommand(String cmdstr) throws IOException,  InterruptedException 
	{
		
		
		output = null;
		error = null;
			
		myLogger.info("cmd: " + cmdstr, CLAS, "runCommand");
	    String line;
	    final Process p = Runtime.getRuntime().exec(cmdstr);
	    // keep only the last line of each stream
	    // Both streams are read while the command runs, the error stream on its own thread, so
	    // the command never blocks on a full pipe.
	    final IOException[] errorFailure = new IOException[1];
	    Thread errorReader = new Thread() {
	    	@Override
	    	public void run() {
	    		try {
	    			String eline;
	    			InputStreamReader esr = new InputStreamReader(p.getErrorStream());
	    			BufferedReader ebr = new BufferedReader(esr);
	    			while ( (eline = ebr.readLine()) != null)
	    				error=eline;
	    		} catch (IOException e) {
	    			errorFailure[0] = e;
	    		}
	    	}
	    };
	    errorReader.start();
	    InputStreamReader isr = new InputStreamReader(p.getInputStream());
	    BufferedReader br = new BufferedReader(isr);
	    while ( (line = br.readLine()) != null)
	    	output=line;
	    // join makes the thread's write to error visible here, and lets a read failure on that
	    // stream be rethrown; the exit code from waitFor is not kept.
	    errorReader.join();
	    if (errorFailure[0] != null)
	    	throw errorFailure[0];
	    p.waitFor();
	    return;

	}	

}
