package com.ibm.bbp.util.os;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Vector;

/**
 * Runs native commands and gathers their exit code and output lines.
 */
public class Command {

	/**
	 * Class to collect the output of the stdio streams from the process.
	 */
	private static class StreamReader extends Thread {
		private InputStream _stream;
		private Vector _data = new Vector();
		private BBPException _exception = null;

		StreamReader(InputStream stream) {
			_stream = stream;
		}

		/**
		 * @see Thread#run()
		 */
		@Override
		public void run() {
			BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.util");
			try {
				InputStreamReader isr = new InputStreamReader(_stream);
				BufferedReader br = new BufferedReader(isr);

				String line = null;
				while ((line = br.readLine()) != null) {
					_data.add(line);
				}
				br.close();
			} catch (IOException e) {
				logger.severe("In IOException", Command.class.getCanonicalName(), "run", e);
				// run() cannot throw a checked exception, so the failure is kept and rethrown by
				// getData.
				_exception = new BBPException(new BBPMessage("BBP53001", null), e);
			}
		}


		/**
		 * Returns any data that was collected.
		 *
		 * @return the data; a zero length array is returned if there was no data.
		 */
		String[] getData() throws BBPException
		{
			if (_exception != null) {
				throw _exception;
			}

			String saReturn[] = new String[_data.size()];
			_data.copyInto(saReturn);
			return saReturn;
		}
	}

	/**
	 * Execute a command.
	 *
	 * @param command Array containing the command and the arguments.
	 * @return a CommandResponse object.
	 * @exception BBPException
	 */
	private static CommandResponse exec(String[] command) throws BBPException {
		BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.util");
		Runtime runtime = Runtime.getRuntime();
		Process process  = null;
		CommandResponse response = null;

		try {
			logger.trace("Command = " + Arrays.toString(command),
					Command.class.getCanonicalName(), "exec");
			// The array form passes each argument as is, with no shell parsing.
			process  = runtime.exec(command);
			// The child's input is ended so a child that reads it sees end of file.
			process.getOutputStream().close();
		} catch (IOException e) {
			logger.severe("In IOException", Command.class.getCanonicalName(), "exec", e);
			throw new BBPException(new BBPMessage("BBP53001", null), e);
		}

		// Both streams are read on separate threads during waitFor, so neither pipe is left unread
		// while the process runs.
		StreamReader errorReader = new StreamReader(process.getErrorStream());
		StreamReader outputReader = new StreamReader(process.getInputStream());
		errorReader.start();
		outputReader.start();

		int returnCode = -1;
		try {
			returnCode = process.waitFor();
			// Joining after exit makes sure every line the readers collect is in place before
			// getData.
			outputReader.join();
			errorReader.join();
		} catch (InterruptedException e) {
			logger.severe("In InterruptedException", Command.class.getCanonicalName(), "exec", e);
			throw new BBPException(new BBPMessage("BBP53001", null), e);
		}

		// If both readers failed, the standard output reader's exception is the one thrown.
		String stdOut[] = outputReader.getData();
		String stdErr[] = errorReader.getData();
		response = new CommandResponse(returnCode, stdOut, stdErr);
		return(response);
	}


	/**
	 * Execute a command.
	 *
	 * @param command Array containing the command and the arguments.
	 * @return a CommandResponse object.
	 * @exception BBPException
	 */
	public static CommandResponse executeWithResponse(String[] command) throws BBPException {
		return(exec(command));
	}

	/**
	 * Execute a command.
	 *
	 * @param command command to execute.
	 * @return a CommandResponse object.
	 * @exception BBPException
	 */
	public static CommandResponse executeWithResponse(String command) throws BBPException {
		// The whole string is parsed by /bin/sh, so pipes, redirection and quoting apply.
		return(executeWithResponse(new String[] {"/bin/sh", "-c", command}));
	}

	/**
	 * Execute a command.
	 *
	 * @param command command to execute.
	 * @return the command return code.
	 * @exception BBPException
	 */
	public static int execute(String command) throws BBPException {
		CommandResponse cmdResponse = null;
		cmdResponse = executeWithResponse(new String[] {"/bin/sh", "-c", command});
		int i = -1;
		if (cmdResponse != null) {
			i = cmdResponse.getReturnCode();
		}
		return(i);
	}
}
