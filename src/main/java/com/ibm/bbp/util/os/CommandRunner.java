package com.ibm.bbp.util.os;

import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * Runs external commands through a ProcessBuilder and captures the lines
 * written to their output and error streams.
 */
public class CommandRunner {
    
    // ----- fields -----------------------------------------------------
	private final String CLAS = this.getClass().getCanonicalName();
	private BBPLogger myLogger;
    /**
     * Not final and static, so changing it affects the stdout join timeout of every instance.
     */
    private static int STREAM_READER_END_TIMEOUT = 2000;
    /**
     * The double quote is a delimiter so that it is returned as its own token and can switch
     * quoted mode.
     */
    private static final String DEFAULT = " \t\r\n\"";
    private static final String QUOTES = "\"";
    /**
     * One builder serves every run on this instance, so its environment and settings persist
     * between commands. The empty command is replaced before each start.
     */
    private ProcessBuilder pb = new ProcessBuilder("");
    /**
     * Non-null from a successful start until waitFor or terminate collects the process.
     */
    private Process p;
    /**
     * -1 until a command's exit code has been collected.
     */
    private int rc = -1;
    private CmdRunnerStreamReader stdoutReaderThread = null;
    private CmdRunnerStreamReader stderrReaderThread = null;
    private String[] command = null;
    /**
     * Filled by the reader threads. Cleared at the start of each run.
     */
    private ArrayList<String> outputList = new ArrayList<String>();
    private ArrayList<String> errorList = new ArrayList<String>();
    private ArrayList<String> inputList = new ArrayList<String>();
    private boolean _waitForExit = true;
    private boolean _verbose = true;
    private boolean _useEncoding = true;
    private boolean _ignoreOutput = false;
    private boolean _redirectErrorStream = false;

    // Default logging level
    private Level _level = Level.FINER;
    
	// ----- constructors -------------------------------------------------
    /**
     * Constructor
     */
    public CommandRunner() {
        this(null);
    }

    /**
     * Constructor
     * @param logger the logger to pass
     */
    public CommandRunner(BBPLogger logger) {
        this(logger, null);   
    }

    /**
     * Constructor
     * @param logger The logger
     * @param level The Java logging level
     */
    public CommandRunner(BBPLogger logger, Level level) { 
    	
        // A null logger falls back to the factory logger, and a null level keeps FINER.
        if (logger != null)
        	myLogger = logger;
        else
        	myLogger = BBPLoggerFactory.getLogger(
                						"com.ibm.bbp.util.CommandRunner"
                						);
        if (level != null) {
        	_level = level;
        }
    }
    
    // ----- public methods -------------------------------------------------------
    
    /**
     * Get the most recent error output caputred by this instance
     * @return the error output in a string
     */
    public String getError() {
        // Each entry is followed by a newline, so ["a","b"] gives "a\nb\n" and an empty list gives
        // "".
        StringBuffer errorBf = new StringBuffer();
        for (int i = 0; i < errorList.size(); i++) {
            errorBf.append(errorList.get(i) + '\n');
        }
        return errorBf.toString();
    }
    
    /**
     * Get the most recent output that is captured by this instance
     * @return the output in a string
     */
    public String getOutput() {
        StringBuffer outputBf = new StringBuffer();
        myLogger.logp(_level
        		     , CLAS
        		     , "getOutput"
        		     , "Output stream size " + outputList.size()
        		     );
        for (int i = 0; i < outputList.size(); i++) {
            outputBf.append(outputList.get(i) + '\n');
        }
        return outputBf.toString();
    }
    
    
    /**
     * Get the most recent list of error output, each line captured as an
     * entry of the list
     * @return the list of lines of error output
     */
    public ArrayList<String> getErrorList() {
        // Returns the live list, not a copy. While a command runs without waiting, the reader
        // threads may still be appending to it.
        return errorList;
    }

    /**
     * Get the most recent list of output, each line captured as an entry of
     * the list
     * @return the list of lines of output
     */
    public ArrayList<String> getOutputList() {
        return outputList;
    }

    /**
     * Returns the return code from the most recent command
     * @return the return code
     */
    public int getReturnCode() {
        return rc;
    }

    /**
     * Run a given command, cease execution here until command completes
     * @param command the command to run
     * @return the return code 
     */
    public int runCommand(String command) 
    		throws IOException, InterruptedException {

    	return runCommand(command, null);
        
    }
    
    /**
     * Run a given command, cease execution here until command completes
     * @param command the command to run
     * @return the return code 
     */
    public int runCommand(String[] command) 
    		throws IOException, InterruptedException {

        return runCommand(command, null);
    }

    /**
     * Run a given command, cease execution here until command completes
     * @param command the command to run
     * @param dir the working directory
     * @return the return code 
     */
    public int runCommand(String command, String dir) 
    		throws IOException, InterruptedException {
    	
        String[] commandTokens = tokenizeString(command);
        
        rc = runCommand(commandTokens, dir);

        return rc;
    }

    /**
     * Run a given command, cease execution here until command completes
     * @param command the command to run
     * @param dir the working directory
     * @return the return code 
     */
    public synchronized int runCommand(String[] command, String dir)
                                                       throws IOException, 
                                                              InterruptedException {

        // p is non-null only when an earlier command started with waitForExit false and waitFor or
        // terminate has not yet collected it.
        if (p != null)
            throw new IllegalStateException("A command is currently being processed");
        this.command = command;
        OutputStream stdin = null;
        BufferedReader stdout = null;
        BufferedReader stderr = null;

        // The same list objects are cleared and refilled, so references taken from getOutputList
        // or getErrorList on an earlier run are emptied here.
        outputList.clear();
        errorList.clear();

        try {
        	
            pb.command(command);
    
            // Optionally merge the error stream into standard output
            pb.redirectErrorStream(_redirectErrorStream);
            
            // These two variables are written into pb's shared environment on every IBM i run.
            // They overwrite any value set for those keys through environment().
            if (OSUtils.isIBMi()) {
            	Map<String,String> env = pb.environment();
            	env.put("JAVA_HOME","/QOpenSys/QIBM/ProdData/JavaVM/jdk50/32bit");
            	env.put("QIBM_PASE_DESCRIPTOR_STDIO","T");
            }
    
            // pb is reused across runs, so the directory must be reset explicitly or the previous
            // run's directory would carry over.
            if (dir != null && dir.length() > 0) {
            	// Change to working directory
                pb.directory(new File(dir));
                myLogger.logp(_level
                   	         , CLAS
                   	         , "runCommand"
                   	         , "Command running from directory " + dir
                   	         );

            } else
                // Set to null (default)
                pb.directory(null); 

            if (myLogger.isLoggable(_level)) {
    
                // With verbose off only the program name is logged, which keeps the arguments out
                // of the log.
                if (_verbose)
                    myLogger.logp(_level
                    			 ,CLAS
                    			 ,"runCommand"
    					         ,"Submitting command: " +
                     						convertString(command)
    					         );
                else
                    myLogger.logp(_level
                    			 ,CLAS
                    			 ,"runCommand"
    					         ,"Submitting command: " + command[0]
                                                              + " ** remainder suppressed **"
    					         );
            }

            // p is set only if start succeeds. If start throws, p stays null and the runner can be
            // used again.
            p = pb.start();

            /*
             * Wrap the process streams in buffered readers, using the job
             * file encoding on IBM i when encoding is enabled.
             */
            if (OSUtils.isIBMi() && _useEncoding) {
                // Child output is decoded with the job file encoding on IBM i. Otherwise
                // InputStreamReader uses the platform default charset.
                String enc = System.getProperty("os400.job.file.encoding");                 
                myLogger.traceFiner("Setting encoding on output to " + enc
                                  , CLAS, "run");
                stdout = new BufferedReader(new InputStreamReader(
                                                        p.getInputStream(), enc
                                      ));
                stderr = new BufferedReader(new InputStreamReader(
                                                        p.getErrorStream(), enc
                                      ));
            } else {
                stdout = new BufferedReader(
                                         new InputStreamReader(p.getInputStream())
                                     );
                stderr = new BufferedReader(
                                         new InputStreamReader(p.getErrorStream())
                                     );
            }
            stdin = p.getOutputStream();

            // output all of the stdout messages into output list
            stdoutReaderThread = 
                    new CmdRunnerStreamReader(outputList, stdout, "stdout");
            // The thread name carries the program name so the reader can be identified in a thread
            // dump.
            stdoutReaderThread.setName("CommandRunner stdout rdr cmd=" 
                                         + command[0]
                                        );
            stdoutReaderThread.start();

            // output all of the messages in the error stream into error list
            stderrReaderThread =
                    new CmdRunnerStreamReader(errorList, stderr, "stderr");
            stderrReaderThread.setName("CommandRunner stderr rdr cmd=" 
            		                     + command[0]
                                       );
            stderrReaderThread.start();

            // send the queued input lines, then end the child's input
            for (String line : inputList)
                stdin.write((line + "\n").getBytes());
            inputList.clear();
            stdin.close();

            // When not waiting, the returned value is whatever rc already held, not this command's
            // exit code. Call waitFor or terminate later to get the code and to free the runner
            // for the next command.
            if (_waitForExit)
                waitFor();
        }
        // I/O problems and interrupts are rethrown, anything else is only logged
        catch (IOException ioe) {
            if (myLogger.isLoggable(Level.FINE)) {
                if (_verbose)
                    myLogger.trace("runCommand threw IOException"
                                      + ", cmd=" 
                                      + convertString(command)
                                      , CLAS
                                      , "runCommand"
                                      , ioe
                                      );
                else 
                    myLogger.trace("runCommand threw IOException"
                                      + ", cmd=" 
                                      + command[0]
                                      + "** remainder suppressed"
                                      , CLAS
                                      , "runCommand"
                                      , ioe
                                      );
            }
            // Orphaned readers are left to finish on their own, so the lists may still receive
            // lines after this throws.
            if (stdoutReaderThread != null)
                 stdoutReaderThread.orphan();
            if (stderrReaderThread != null)
                   stderrReaderThread.orphan();
            // A started child is ended so the runner is free for the next command
            if (p != null) {
                p.destroy();
                p = null;
            }
            throw ioe;
        }
        catch (InterruptedException ie) {
            throw ie;
        }
       catch (Exception e) {
    	    // Exceptions other than I/O problems and interrupts are only logged, not rethrown,
    	    // and leave rc at its previous value.
    	    myLogger.warning("An exception caught running command.  "
    		                    + "Details:  " + e, CLAS, "runCommand", e
    		                   );
       }
       finally {
           // Closing stdin right after start gives the child end-of-file on its input, whether or
           // not this call waits.
           if (stdin != null) {
                try{stdin.close();}catch(Exception ee){}
           }
       }
       return rc;
    }

   
    /**
     * Wait for the given command to execute
     * @return the return code of the command
     * @throws InterruptedException
     */
    public synchronized int waitFor() throws InterruptedException {

        if (p == null)
            throw new IllegalStateException("No command is being processed");
        try {
            rc = p.waitFor();
            // After the child exits the readers get up to 2000 ms (stdout) and then 500 ms
            // (stderr) to drain buffered output, so this waits at most 2.5 s in total.
            stdoutReaderThread.join(STREAM_READER_END_TIMEOUT);
            stderrReaderThread.join(500);
            // Readers still running are orphaned, and the captured lists may then lack trailing
            // output.
            if (stdoutReaderThread.isAlive() || stderrReaderThread.isAlive()) {
                if (myLogger.isLoggable(Level.FINE)) {
                    if (_verbose)
                        myLogger.trace(
                                      "Reader streams did not finish after "
                                         + "command returned." 
                                         + "  cmd=" 
                                         + convertString(command)
                                       , CLAS
                                       , "runCommand"
                                       );
                    else
                        myLogger.trace(
                                      "Reader streams did not finish after "
                                         + "command returned." 
                                         + "  cmd=" 
                                         + command[0]
                                         + "** remainder suppressed"
                                       , CLAS
                                       , "runCommand"
                                       );
                }      
              stderrReaderThread.orphan();
              stdoutReaderThread.orphan();
            }
        }
        catch (InterruptedException e) {
            if (myLogger.isLoggable(Level.FINE)) {
                if (_verbose)
                    myLogger.trace(
                                    "runCommand interrupted"
                                       + ", cmd=" 
                                       + convertString(command)
                                     , CLAS
                                     , "runCommand"
                                     , e
                                     );
                else
                    myLogger.trace(
                                  "runCommand interrupted"
                                     + ", cmd=" 
                                     + command[0]
                                     + "** remainder suppressed"
                                   , CLAS
                                   , "runCommand"
                                   , e
                                   );
            }
            if (stdoutReaderThread != null)
                 stdoutReaderThread.orphan();
            if (stderrReaderThread != null)
                   stderrReaderThread.orphan();
            throw e;
        }
        finally {
            // p is cleared even when interrupted so a new command can be started. The child itself
            // is not destroyed on interrupt.
            p = null;
        }
         
        return rc;
    }
   
    /**
     * Terminate the currently processing command
     * @return the return code of the command
     * @throws InterruptedException
     */
    public synchronized int terminate() throws InterruptedException {
        if (p == null)
            throw new IllegalStateException("No command is being processed");

        // destroy only requests the end of the process. waitFor then collects the exit code and
        // ends or orphans the reader threads.
        p.destroy();
        return waitFor();
    }
    
    // ----- private methods -----------------------------------------------
    
    /**
     * Tokenize the string, keeping text between double quotes together
     * @param command
     * @return an array of strings
     */
    private String[] tokenizeString(String command) {

        // Splits on whitespace but returns the delimiters too, so each double quote arrives as its
        // own token and toggles quoted mode. For example, cmd "a b" c gives [cmd, a b, c], and a"b
        // c"d gives [a, b c, d], because quotes split words rather than join them. An unclosed
        // quote makes the rest of the string one token. An empty or all-whitespace string gives an
        // empty array.
        StringTokenizer st = new StringTokenizer(command, DEFAULT, true);
        String delimiters = DEFAULT;
        List<String> commandTokens = new ArrayList<String>();
        String token = null;
        int i = 0;
         
        while (st.hasMoreTokens()){
            // nextToken(delimiters) switches the tokenizer's delimiter set for this call and every
            // later one. Inside quotes only the quote ends a token, so spaces are kept.
            token = st.nextToken(delimiters);
            if (!token.equals(QUOTES)){
    
                // Whitespace-only pieces are dropped, including quoted text such as " ". Text with
                // other characters keeps its leading and trailing spaces.
                if (token != null && !token.trim().equals("")){
                    commandTokens.add(token);
                }
            } else{
                delimiters = changeDelimiters(delimiters);
            }
            i++;
        }
         
        return commandTokens.toArray(new String[commandTokens.size()]);
    }
    
    /**
     * Method to change a delimeter
     * @param aCurrentDelims the current delimiter
     * @return quotes if the default delimiters were current, otherwise the
     *         default delimiters
     */
    private static String changeDelimiters(String aCurrentDelims){
        // Anything other than DEFAULT switches back to DEFAULT, so the two sets simply alternate
        // on each quote.
        if (aCurrentDelims.equals(DEFAULT)){
            return QUOTES;
        } else{
            return DEFAULT;
        }
    }


    /**
     * Takes an array command and returns a string form
     * @param command
     * @return the string form
     */
    private String convertString(String[] command) {
        // Each entry is followed by a space, including the last, and is used for logging only.
        StringBuilder commandString = new StringBuilder();
        for (String entry : command) {
            commandString.append(entry + " ");
        }
        return commandString.toString();
    }
    
    private static String convert(String arg)
    {
        String command = arg;
        if (arg.contains(QUOTES))
        {
            command = command.replace(QUOTES,"\\\"");
        }
        if (arg.contains(" ") && !ibmiFixupNeeded(command))
        {
            command = "\"" + command + "\"";
        } else {
            if (ibmiFixupNeeded(command))
        	{
                Pattern p = Pattern.compile("(?<!\\\\)\\\\(?!\\\\)");
        		command = Pattern.compile(p.toString()).matcher(command)
        		                                 .replaceAll("\\\\\\\\");
        		command = "'" + command + "'";
        	} else if (arg.contains("\\")) {
                command = "\"" + command + "\"";
    	    }
        }
        return command;
    }


    private static void drain(final InputStream in) {
        Thread t = new Thread("CommandRunner drain") {
            public void run() {
                byte[] buf = new byte[4096];
                try {
                    while (in.read(buf) != -1) {
                    }
                } catch (IOException e) {
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    private static boolean ibmiFixupNeeded(String command)
    {
    	if (command.contains("\\") && OSUtils.isIBMi())
    		return true;
    	else
    		return false;
    }
    
    /**
     * Queues a line that the command gets on its standard input.
     *
     * @param input the inputline to send
     */
    public void addInputLine(String input) {
    	inputList.add(input);
    }
    
    // ----- getters and setters --------------------------------------------
    
    
    /**
     * Gets the Map associated with this CommandRunner's environment
     * @return the environment map of the process builder
     */
    public Map<String,String> environment() {
        // Returns pb's live environment map, so changes apply to every later command run by this
        // instance.
        return pb.environment();
    }

    /**
	 * @return Returns the redirectErrorStream.
	 */
	public boolean isErrorStreamRedirected() {
		return _redirectErrorStream;
	}

	/**
	 * @param redirectErrorStream redirectErrorStream to set.
	 */
	public void redirectErrorStream(boolean redirectErrorStream) {
		this._redirectErrorStream = redirectErrorStream;
	}

	/**
	 * @return Returns true if verbose is set in CommandRunner
	 */
	public boolean isVerbose() {
		return _verbose;
	}

	/**
	 * @param verbose set the verbose value
	 */
	public void setVerbose(boolean verbose) {
		this._verbose = verbose;
	}
	/**
	 * Whether runCommand waits for the command to exit
	 * @return boolean true or false
	 */
	public boolean waitForExit() {
		return _waitForExit;
	}
	/**
	 * @param waitForExit Sets the _waitForExit boolean
	 */
	public void setWaitForExit(boolean waitForExit) {
		this._waitForExit = waitForExit;
	}
	/**
	 * @return Returns true if encoding is set
	 */
	public boolean isUseEncoding() {
		return _useEncoding;
	}
	/**
	 * @param useEncoding Sets the _useEncoding boolean
	 */
	public void setUseEncoding(boolean useEncoding) {
		this._useEncoding = useEncoding;
	}
	
	/**
	 * @return Returns true if ignore the out put
	 */
	public boolean isIgnoreOutput() {
		return _ignoreOutput;
	}
	/**
	 * @param ignoreOutput Sets ignore output
	 */
	public void setIgnoreOutput(boolean ignoreOutput) {
		this._ignoreOutput = ignoreOutput;
	}
	
	/**
	 * @return Returns true if there is no output
	 */
	public boolean isNoOutput() {
		return _ignoreOutput;
	}
	/**
	 * @param noOutput if there is no output
	 */
	public void setNoOutput(boolean noOutput) {
		this._ignoreOutput = noOutput;
	}
	
	/**
	 * Run the command and set the verbose flag.
	 * @param command
	 * @param verbose
	 * @return the return code
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public int runCommand(String command, boolean verbose)
	                            throws IOException, InterruptedException {

		String dir = null;
        rc = runCommand(command, dir, verbose);
		return rc;		
	}
	
	/**
	 * Run the command and set the verbose flag.
	 * @param command
	 * @param verbose
	 * @return the return code
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public int runCommand(String[] command, boolean verbose)
	                            throws IOException, InterruptedException {

        rc = runCommand(command, null, verbose);
		return rc;		
	}

	/**
	 * Run a given command, cease execution here until command completes
	 *
	 * @param command
	 * @return the return code
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public int runCommandWithoutOutput(String command)
	                             throws IOException, InterruptedException {

		boolean verbose = true;
		rc = runCommandWithoutOutput(command, verbose);
	 
		return rc;
	}

	/**
	 * Run a given command, cease execution here until command completes
	 *
	 * @param command
	 * @return the return code
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public int runCommandWithoutOutput(String[] command)
	                             throws IOException, InterruptedException {
		
		boolean verbose = true;
		return runCommandWithoutOutput(command, verbose);
	}

    /**
     * Runs the command without capturing the error and output streams of
     * the child process.  verbose controls whether the command line is
     * traced.
     *
     * @param command
     * @return the return code
     * @throws IOException
     * @throws InterruptedException
     */
    public int runCommandWithoutOutput(String command, boolean verbose)
		                             throws IOException, InterruptedException {

        String[] commandTokens = tokenizeString(command);
        return runCommandWithoutOutput(commandTokens, verbose);	
    }


    /**
     * Runs the command without capturing the error and output streams of
     * the child process.  verbose controls whether the command line is
     * traced.
     *
     * @param command the command array to be ran
     * @param verbose if we should trace out the entire command as executed
     * @return The return code
     * @throws IOException
     * @throws InterruptedException
     */
	public synchronized int runCommandWithoutOutput(String[] command, boolean verbose) 
		                            throws IOException, InterruptedException {

		if (p != null)
		    throw new IllegalStateException("A command is currently being processed");
		outputList.clear();
		errorList.clear();
		
		// A run that fails with an unchecked exception before the child exits returns -1.
		rc = -1;  // no success yet

		OutputStream stdin = null;
		InputStream stderr = null;
		InputStream stdout = null;
		
		try {
			// The working directory and error-stream redirection are not set here, so they are
			// whatever pb was left with by an earlier runCommand.
			pb.command(command);
			
			if (OSUtils.isIBMi()) {
				// Set the Java home and stdio handling for the PASE environment
				Map<String,String> env = pb.environment(); 
				env.put("JAVA_HOME","/QOpenSys/QIBM/ProdData/JavaVM/jdk50/32bit");
				env.put("QIBM_PASE_DESCRIPTOR_STDIO","T");
				
			}
			
			if (verbose)
	        myLogger.traceFiner("Command executing: " + convertString(command)
	                          , CLAS, "runCommandWithoutOutput");
            
			p = pb.start();

			stdin = p.getOutputStream();
			stderr = p.getErrorStream();
			stdout = p.getInputStream();
			// End the child's input so it sees end of file
			stdin.close();

			// Both output streams are drained and discarded. Only the exit code is collected.
			drain(stdout);
			drain(stderr);
			rc = p.waitFor();
		}
		catch (IOException ioe) {
			throw ioe;
		}
		catch (InterruptedException ie) {
			throw ie;
		}
		catch (Exception e) {
			// Any other exception is logged and not rethrown, so the caller then gets -1.
			myLogger.warning("An exception caught running command.  "
			                 + "Details:  " + e, CLAS, "runCommandWithoutOutput", e);
		}
		finally {

			// A failing close throws out of this method. p is cleared in any case so runCommand
			// can start a new command.
			if (stdin != null) 
			    stdin.close();	
			if (stdout != null) 
				stdout.close();
			if (stderr != null) 
				stderr.close();

			p = null;
		}

		return rc;
	}

	/**
	 * Run a given command, cease execution here until command completes
	 * @param command the command to run
	 * @param dir the working directory
	 * @param verbose the boolean verbosity flag
	 * @return the return code generated by the command
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public int runCommand(String command, String dir, boolean verbose) 
		    throws IOException, InterruptedException {
		    
		String[] commandTokens = tokenizeString(command);
		
		return runCommand(commandTokens, dir, verbose);		
		}

	/**
	 * Run a given command, cease execution here until command completes
	 * @param command the command to run
	 * @param dir the working directory
	 * @param verbose true for verbose and false for not
	 * @param useencoding boolean for whether or not to use the job encoding
	 * @return the return code
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public int runCommand(String command, String dir, boolean verbose, boolean useencoding) 
	    throws IOException, InterruptedException {
	    
	String[] commandTokens = tokenizeString(command);
	return runCommand(commandTokens, dir, verbose, useencoding);
	
	}
	
	/**
	 * Run a given command, cease execution here until command completes
	 * 
	 * @param command
	 * @param dir
	 * @param verbose
	 * @return the return code
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public int runCommand(String[] command, String dir, boolean verbose) 
	    throws IOException, InterruptedException {
	
	// The verbose setting persists on this instance for later calls.
	setVerbose(verbose);
	return runCommand(command, dir);
	
    }   

    /**
	 * Run a given command, cease execution here until command completes
	 * 
	 * @param command
	 * @param dir
	 * @param verbose
	 * @param useencoding
	 * @return the return code
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public int runCommand(String[] command, String dir, boolean verbose, boolean useencoding)
                            throws IOException, InterruptedException {

        // Both settings persist on this instance for later calls.
        setVerbose(verbose);
        setUseEncoding(useencoding);
        return runCommand(command, dir);        
    }
}
