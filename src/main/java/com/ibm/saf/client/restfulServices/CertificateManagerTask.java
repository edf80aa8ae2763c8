/*
 * Asks a remote startup manager to carry out an action, such as resetting its keystore, and
 * records whether the server's JSON reply reports a restart. The constructor fixes the request URI
 * and JSON encoding. setResult parses the reply, and restartSuccessful then reports what it found.
 * main ties these together from the command line and exits with 0 or 1.
 */
package com.ibm.saf.client.restfulServices;

import com.ibm.saf.client.BaseUser;
import com.ibm.saf.client.IResult;
import com.ibm.saf.client.IStatus;
import com.ibm.saf.client.RestfulTask;
import com.ibm.saf.client.SafRequest;
import com.ibm.saf.server.external.BaseResources;
import com.ibm.saf.server.external.LogFactory;

import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONObject;

public class CertificateManagerTask extends RestfulTask {
	final private static String CLAS = CertificateManagerTask.class.getCanonicalName();

	protected static final String START_MGR_URI = "/ibm/saf/startupMgr/";

	// Whether the server reported a successful restart
	protected boolean success;

	public CertificateManagerTask(String action)
	{
		super(START_MGR_URI, action);
		// Starts false so that a missing or unparsable reply reads as failure.
		success = false;
		setEncoding(ENCODING_JSON);
	}

	// Overriding
	public Hashtable<String, String> getRequestData() {
		Hashtable<String, String> rdata = super.getRequestData();
		// Adds nothing to the base request data.
		return rdata;

	}

	// Overriding
	public void setResult(IResult result) {
		try {
			super.setResult(result);
			JSONObject obj = result.toJSON();

			if (obj != null) {
				// getJSONObject and getBoolean throw if the key is missing or has the wrong type;
				// the catch below logs this and leaves success unchanged.
				JSONObject jObj = obj.getJSONObject("comIbmSafStartupMgrResult");
				success = jObj.getBoolean(("restart"));				
			}
		} catch (Exception e) {
			LogFactory.getLogger().exception(CLAS, "setResult", e);
		}		
	}

	public boolean restartSuccessful() {
		return success;
	}

	/**
	 * Command line entry point; "-resetKeystore [host]" asks the startup manager to reset its keystore.
	 */
	public static void main(String[] argv) {
		try {
			if (argv.length > 0) {
				// command line utility
				if (argv[0].equalsIgnoreCase("-resetKeystore")) {
					String hostName = "localhost";
					if (argv.length > 1 && argv[1] != null) {														
						hostName = argv[1];
					}
					
					String actionName = "resetkeystore";
					CertificateManagerTask resetTask = new CertificateManagerTask(actionName);

					BaseUser user = new BaseUser("nouser", "nopass");

					// The port is fixed at 7044.
					SafRequest httpRequest =
					new SafRequest(hostName, "7044", resetTask, user);
					IStatus status = httpRequest.execute();
					
					// Prints the completion flag to stderr, which keeps stdout for the result
					// message.
					System.err.println(status.completed());
					if (resetTask.restartSuccessful()) {
						String successString = BaseResources.get().getString("commonSuccessful", Locale.getDefault());
						System.out.println(successString);
						System.exit(0);
					}
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			LogFactory.getLogger().exception(CLAS, "main", t);			
		}
		
		// Reached with no arguments, an unknown option, a false restart flag or any thrown error.
		String errString = BaseResources.get().getString("db2CommandExecFailedUnexp", Locale.getDefault());
		System.out.println(errString);
		System.exit(1);
	}

}
