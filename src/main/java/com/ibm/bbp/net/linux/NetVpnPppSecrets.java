/*
 * Reads and edits a PPP secrets file through a ConfigTextFile cursor. Every method first resets
 * the cursor and skips to the first line containing "INBOUND CONNECTIONS", then works only on the
 * lines after it. Each secret is written as a pair of lines, one with client then host and one
 * with the two swapped, so update and remove match on either of the first two fields. getContents
 * fills the shared secrets list from the non-comment lines before the first blank line. Because
 * the methods share one cursor, each rescans from the start instead of relying on where a previous
 * call left it.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;

public class NetVpnPppSecrets extends NetVpnIPsecConfSection {
	private static final String CLASS = NetVpnPppSecrets.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

	public static final String PAP_SECRETS = "/etc/ppp/pap-secrets";
	public static final String CHAP_SECRETS = "/etc/ppp/chap-secrets";
	protected static final String connectionLine = "%s\t\t%s\t\t%s\t\t%s";

	/**
	 * Holds one parsed secrets line, with host defaulting to * and the password kept with its
	 * surrounding quotes.
	 */
	public class PppSecret {
		private String client = null;
		private String hostName = "*";
		private String password = "\"\""; // stored enclosed in quotes
		private String ipAddresses = null;

		public String getClient() {
			return client;
		}
		public void setClient(String client) {
			this.client = client;
		}
		public String getHostName() {
			return hostName;
		}
		public void setHostName(String hostName) {
			this.hostName = hostName;
		}
		public String getIpAddresses() {
			return ipAddresses;
		}
		public void setIpAddresses(String ipAddresses) {
			this.ipAddresses = ipAddresses;
		}
		public String getPassword() {
			if (password != null) {
				// Drops the first and last character, so a stored "abc" with quotes comes back as
				// abc.
				return password.substring(1, password.length()-1);  // returning without surrounding quotes 
			}
			return null;
		}
		public void setPassword(String password) {
			if (password == null) {
				this.password = password;
			} else if (password.startsWith("\"")) {
				this.password = password;  // already surrounded with quotes						
			} else {
				this.password = "\"" + password + "\"";
			}
		}
		
		/**
		 * Returns false and leaves every field unchanged when the text is null, empty or has fewer
		 * than four fields.
		 */
		public boolean setSecretInfo(final String secretInfo) {
			boolean result = true;
			
			if (secretInfo == null || secretInfo.equals("")) {
				result = false;		
			} else {
				netLogger.traceFiner("Parsing secret entry", CLASS, "setSecretInfo");
				// Splits on any run of whitespace, so tabs and spaces both separate fields. Fields
				// past the fourth are ignored, and the third is wrapped in quotes unless it
				// already starts with one.
				final String[] splitSecretInfo = secretInfo.split("\\s+");
				if (splitSecretInfo.length >= 4) {
					client = splitSecretInfo[0];
					hostName = splitSecretInfo[1];
					setPassword(splitSecretInfo[2]);
					ipAddresses = splitSecretInfo[3];
				} else {
					result = false;
				}
			}
			return result;
		}		
	}

	/**
	 * Filled by getContents; setSecrets replaces the list reference itself.
	 */
	ArrayList<PppSecret> secrets = new ArrayList<PppSecret>();

	public NetVpnPppSecrets(ConfigTextFile configFile) {
		super(configFile);
	}

	/**
	 * Writes a new pair of lines only when find sees no line for this client; otherwise it
	 * rewrites the existing lines through update.
	 */
	protected boolean add(PppSecret secret) {
		boolean result = true;		

		// If an entry for this userid already exists, update it instead
		PppSecret existingSecret = find(secret.getClient());		
		if (existingSecret == null) {
			// Find where the secrets for inbound connections are located.  If none are located just add to the bottom of the file
			boolean freeMarksAreUsed = false;
			// Needed because find leaves the cursor wherever its scan stopped.
			configFile.reset();
			while (configFile.hasNextLine()) {
				final String currentLine = configFile.nextLine();
				if (currentLine.contains("INBOUND CONNECTIONS")) {
					break;
				}
			}
			
			// Look for the blank line that ends the inbound section
			while (configFile.hasNextLine()) {
				final String currentLine = configFile.nextLine();
				// Because of trim, a line holding only spaces or tabs also counts as the end of
				// the section.
				if (currentLine.trim().equals("")) {
					freeMarksAreUsed = true;
					break;
				} 
			}
		
			// If the file has no INBOUND CONNECTIONS line, the first loop consumes the whole file,
			// the second never runs, and the pair is appended at the end.
			if (freeMarksAreUsed) {
				// getPassword strips the stored quotes and the format call adds them back, so the
				// file gets exactly one pair; client bob with host server yields lines starting
				// bob server and server bob.
				configFile.insertBeforeCurrentLine(String.format(connectionLine, secret.getClient(), secret.getHostName(),"\""+secret.getPassword()+"\"", secret.getIpAddresses()));
				configFile.insertBeforeCurrentLine(String.format(connectionLine, secret.getHostName(), secret.getClient(), "\""+secret.getPassword()+"\"", secret.getIpAddresses()));					
			} else { // No end of section found, add to the end
				configFile.addLineAtEnd(String.format(connectionLine, secret.getClient(), secret.getHostName(), "\""+secret.getPassword()+"\"", secret.getIpAddresses()));
				configFile.addLineAtEnd(String.format(connectionLine, secret.getHostName(), secret.getClient(), "\""+secret.getPassword()+"\"", secret.getIpAddresses()));
			}			
			netLogger.traceFiner("Userid " + secret.getClient() + " secret added = " + result, CLASS, "add");			
		} else {
			result = update(existingSecret, secret);
		}
		return result;
	}
	
	/**
	 * Rewrites every non-comment line after the marker whose first or second field equals the old
	 * client, so both lines of a pair are replaced. The swapped line gets host first to keep the
	 * pair's layout. Returns false after a warning when nothing matched.
	 */
	protected boolean update(PppSecret oldSecret, PppSecret newSecret) {
		boolean found = false;		

		configFile.reset();
		while (configFile.hasNextLine()) {
			final String currentLine = configFile.nextLine();
			if (currentLine.contains("INBOUND CONNECTIONS")) {
				break;
			}
		}

		while (configFile.hasNextMatchedLine(oldSecret.getClient())) {
			final String currentLine = configFile.nextMatchedLine(oldSecret.getClient()).trim();
			if (currentLine.startsWith("#")) {
				continue;
			} 
			final String[] splitSecretInfo = currentLine.split("\\s+");
			if (splitSecretInfo.length >= 4) {
				// The matched-line search only narrows the candidates; this exact field comparison
				// decides whether the line is changed.
				if (splitSecretInfo[0].equals(oldSecret.getClient())) {					
					configFile.replaceCurrentLine(String.format(connectionLine, newSecret.getClient(), newSecret.getHostName(), "\""+newSecret.getPassword()+"\"", newSecret.getIpAddresses()));
					found = true;
				} else if (splitSecretInfo[1].equals(oldSecret.getClient())) {
					configFile.replaceCurrentLine(String.format(connectionLine, newSecret.getHostName(), newSecret.getClient(), "\""+newSecret.getPassword()+"\"", newSecret.getIpAddresses()));
					found = true;
				}
			}
		}
		if (!found) {
			netLogger.warning("BBP10460", CLASS, "update");
			return false;
		}
		netLogger.traceFiner("Userid " + oldSecret.getClient() + " secret updated.", CLASS, "update");
		return true;
	}

	/**
	 * Returns the first non-comment line after the marker whose first or second field equals
	 * client, parsed as stored. For bob, a line server bob "pw" ip gives a secret whose client is
	 * server. Returns null if no line matches.
	 */
	protected PppSecret find(String client) {
		PppSecret foundSecret = null;

		boolean found = false;
		// Find where the secrets are located.  Will be after the  INBOUND CONNECTIONS line
		configFile.reset();
		while (configFile.hasNextLine()) {
			final String currentLine = configFile.nextLine();
			if (currentLine.contains("INBOUND CONNECTIONS")) {
				break;
			}
		}

		// The found flag ends the scan at the first exact match.
		while (configFile.hasNextMatchedLine(client) && !found) {
			final String currentLine = configFile.nextMatchedLine(client).trim();
			if (currentLine.startsWith("#")) continue;
			final String[] splitSecretInfo = currentLine.split("\\s+");
			if (splitSecretInfo.length >= 4) {
				if (splitSecretInfo[0].equals(client)) {
					foundSecret = new PppSecret();
					foundSecret.setSecretInfo(currentLine);
					found = true;
				} else if (splitSecretInfo[1].equals(client)) {
					foundSecret = new PppSecret();
					foundSecret.setSecretInfo(currentLine);
					found = true;
				}
			}
		}
		netLogger.traceFiner("Userid " + client + " found: " + found, CLASS, "find");
		return foundSecret;
	}
	
	protected boolean updateAddresses(String oldAddresses, String newAddresses) {
		boolean result = false;

		// Find where the secrets are located.  Will be after the  INBOUND CONNECTIONS line
		boolean found = false;
		configFile.reset();
		while (configFile.hasNextLine()) {
			final String currentLine = configFile.nextLine();
			if (currentLine.contains("INBOUND CONNECTIONS")) {
				break;
			}
		}

		while (configFile.hasNextMatchedLine(oldAddresses)) {
			final String currentLine = configFile.nextMatchedLine(oldAddresses).trim();
			if (currentLine.startsWith("#")) continue;
			final String[] splitSecretInfo = currentLine.split("\\s+");
			if (splitSecretInfo.length >= 4) {
				if (splitSecretInfo[3].equals(oldAddresses)) {
					// The password field is reused as read, already quoted, so no quotes are added
					// here.
					configFile.replaceCurrentLine(String.format(connectionLine, splitSecretInfo[0], splitSecretInfo[1], splitSecretInfo[2], newAddresses));
					found = true;
				}
			}
		}

		if (!found) {
			netLogger.warning("BBP10460", CLASS, "updateAddresses");
		} else {
			result = true;
			netLogger.traceFiner("Old addresses " + oldAddresses + " replaced with " + newAddresses, CLASS, "updateAddresses");
		}
		return result;
	}

	/**
	 * Deletes every non-comment line whose first or second field equals the client, removing both
	 * lines of the pair. Returns false with a warning when none was found.
	 */
	protected boolean remove(PppSecret secret) {
		boolean found = false;
		boolean result = true;

		// Find where the secrets are located.  Will be after the  INBOUND CONNECTIONS line
		configFile.reset();
		while (configFile.hasNextLine()) {
			final String currentLine = configFile.nextLine();
			if (currentLine.contains("INBOUND CONNECTIONS")) {
				break;
			}
		}

		while (configFile.hasNextMatchedLine(secret.getClient())) {
			final String currentLine = configFile.nextMatchedLine(secret.getClient()).trim();

			if (currentLine.startsWith("#")) {  // Nothing to do.
				continue;
			}

			final String[] splitSecretInfo = currentLine.split("\\s+");
			if (splitSecretInfo.length >= 4) {
				if (splitSecretInfo[0].equals(secret.getClient())) {
					configFile.deleteCurrentLine();
					found = true;
				} else if (splitSecretInfo[1].equals(secret.getClient())) {
					configFile.deleteCurrentLine();
					found = true;
				}
			}
		}
		if (!found) {
			result = false;
			netLogger.warning("BBP10453", CLASS, "remove");
		}
		if (result) {
			netLogger.traceFiner("Userid " + secret.getClient() + " secret removed.", CLASS, "remove");
		}
		return result;
	}

	/**
	 * Clears the inbound section by deleting its non-comment lines up to the first blank line.
	 * Comment lines and everything after the blank line stay in place.
	 */
	protected boolean removeAll() {
		// Find where the secrets are located.  Will be after the  INBOUND CONNECTIONS line
		configFile.reset();
		while (configFile.hasNextLine()) {
			final String currentLine = configFile.nextLine();
			if (currentLine.contains("INBOUND CONNECTIONS")) {
				break;
			}
		}

		while (configFile.hasNextLine()) {
			final String currentLine = configFile.nextLine().trim();
			// If there is a blank line we are finished
			if (currentLine.equals("")) {
				break;
			}
			
			if (!currentLine.startsWith("#")) {
				// Remove entries that do not start with #
				configFile.deleteCurrentLine();
			}
		}		
		netLogger.traceFiner("All clients removed", CLASS, "removeAll");
		return true;
	}

	public ArrayList<PppSecret> getSecrets() {
		return secrets;
	}

	public void setSecrets(ArrayList<PppSecret> secrets) {
		this.secrets = secrets;
	}

	/**
	 * Rebuilds the list from scratch on each call; clearing first avoids duplicates when it is
	 * called again.
	 */
	@Override
	protected boolean getContents() {
		boolean result = true;

		secrets.clear();
		// Find where the secrets are located.  Will be after the  INBOUND CONNECTIONS line
		configFile.reset();
		while (configFile.hasNextLine()) {
			final String currentLine = configFile.nextLine();
			if (currentLine.contains("INBOUND CONNECTIONS")) {
				break;
			}
		}

		while (configFile.hasNextLine()) {
			final String currentLine = configFile.nextLine().trim();
			// If there is a blank line we are finished
			if (currentLine.equals("")) {
				break;
			}

			if (!currentLine.startsWith("#")) {
				// Commented entries are skipped
				PppSecret pppSecret = new PppSecret();
				// The parse result is not checked, so a line with fewer than four fields still
				// adds an entry holding only default values.
				pppSecret.setSecretInfo(currentLine);
				secrets.add(pppSecret);
			}
		}
		return result;
	}

	/**
	 * Reports success without writing anything; the add, update and remove methods already change
	 * configFile directly.
	 */
	@Override
	protected boolean updateContents() {
		return true;
	}
}
