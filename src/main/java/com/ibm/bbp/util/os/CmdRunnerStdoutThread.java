package com.ibm.bbp.util.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Collects the error output and the standard output of a process.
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
		// Standard error is read on its own thread while standard output is read here.
		Thread errorReader = new Thread() {
			@Override
			public void run() {
				try {
					InputStreamReader isr = new InputStreamReader(p.getErrorStream());
					BufferedReader br = new BufferedReader(isr);
					String locError;
					while ((locError = br.readLine()) != null) {
						errorList.add(locError);
					}
				} catch (IOException e) {
					errorList.add(e.getMessage());
				}
			}
		};
		errorReader.start();
		IOException failure = null;
		try {
			InputStreamReader isr = new InputStreamReader(p.getInputStream());
			BufferedReader br = new BufferedReader(isr);
			String locOutput;
			while ((locOutput = br.readLine()) != null) {
				outputList.add(locOutput);
			}
		} catch (IOException e) {
			failure = e;
		}
		try {
			errorReader.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure != null) {
			// A read failure on either stream ends its collection; its message joins the error lines.
			errorList.add(failure.getMessage());
		}
	}

}
