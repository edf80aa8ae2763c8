package com.ibm.bbp.util.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Collects the error output and then the standard output of a process.
 */
public class CmdRunnerStdoutThread extends Thread {

	private Process p;
	ArrayList<String> outputList;
	ArrayList<String> errorList;

	public CmdRunnerStdoutThread(Process p, ArrayList<String> outputList, ArrayList<String> errorList) {
		super();
		this.p = p;
		this.errorList = errorList;
		this.outputList = outputList;
	}

	@Override
	public void run() {
		try {
			InputStreamReader isr = new InputStreamReader(p.getErrorStream());
			BufferedReader br = new BufferedReader(isr);
			String locError;
			// Standard error is read to its end before standard output is read at all.
			while ((locError = br.readLine()) != null) {
				errorList.add(locError);
			}
			isr = new InputStreamReader(p.getInputStream());
			br = new BufferedReader(isr);
			String locOutput;
			while ((locOutput = br.readLine()) != null) {
				outputList.add(locOutput);
			}
		} catch (IOException e) {
			// A read failure on either stream ends collection; its message joins the error lines.
			errorList.add(e.getMessage());
		}
	}

}
