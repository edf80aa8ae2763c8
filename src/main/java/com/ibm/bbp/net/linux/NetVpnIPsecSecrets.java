package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.net.common.NetVpnData;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;

public class NetVpnIPsecSecrets extends NetVpnIPsecConfSection {
	/**
	 * Keeps /etc/ipsec.secrets and the in-memory secrets list in step. append, update and remove
	 * edit the file directly, so updateContents has nothing left to write.
	 */
	private static final String CLASS = NetVpnIPsecSecrets.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");
	

	/**
	 * sharedKey and certPassword are stored wrapped in double quotes. Their getters strip the
	 * first and last character, so callers get the bare value.
	 */
	public class Secret {
		String left = null;
		String right = null;
		String sharedKey = null;
		String cert = null;
		String certPassword = null;
		
		public Secret() {
		}
		
		public Secret(NetVpnData vpndata)
			throws BBPException {
			setLeft(vpndata.getLocalEndpoint());
			String right = vpndata.getRemoteEndpoint();
			if (right.equals("0.0.0.0"))
				right = "%any";
			setRight(right);
			if (vpndata.getAuthby() == NetVpnData.AuthBy.secret) {
				setSharedKey(vpndata.getSharedKey());
			} else {
				// Certificate authentication uses the server private key file
				setCert(NetVpnIPsecCertConfig.getServerPrivateKeyPath());
			}
		}
		
		/**
		 * Set IPsec Secret info from line
		 * 
		 */
		public boolean setSecretInfo(String line) {
			boolean result = true;
			if ((line != null) && !line.equals("")) {
				String[] parts = line.split(":(?=\\s*(PSK|RSA)\\b)", 2);
				if (parts.length < 2)
					parts = line.split(":", 2);
				// For a continuation line such as ": RSA cert.pem", sides is empty, so left and
				// right from the preceding line are kept.
				String sides = parts[0].trim();
				netLogger.traceFinest("Sides: " + sides, CLASS, "setSecretInfo");
				String secrets = "";
				if (parts.length > 1) 
					secrets = parts[1].trim();
				// Only the secret type is traced, never the key or password
				netLogger.traceFinest("Secrets: " + secrets.split("\\s+")[0], CLASS, "setSecretInfo");
				// Break apart left and right
				if (!sides.equals("")) {
					// Split on whitespace
					String[] sidesparts = sides.split("\\s+");
					// Left and right are set only when there are exactly two whitespace-separated
					// tokens; otherwise they are left unchanged.
					if (sidesparts.length == 2) {
						setLeft(sidesparts[0]);
						setRight(sidesparts[1]);
					}
				}
				// The second part is either a PSK or an RSA section
				if (!secrets.equals("")) {
					if (secrets.startsWith("PSK")) {
						// Find the quotes
						int index = secrets.indexOf('\"');
						if (index != -1) {
							// The substring keeps the leading quote, so setSharedKey stores it as
							// is. For PSK "abc", the stored value is "abc" with quotes and
							// getSharedKey returns abc.
							setSharedKey(secrets.substring(index));
						} else {
							netLogger.traceFiner("Missing PSK parms", CLASS, "setSecretInfo");
							result = false;
						}
					} else if (secrets.startsWith("RSA")) {
						// Split on whitespace
						String[] secretsparts = secrets.split("\\s+");
						// Expected form is RSA <cert> [password]. The password is quoted by
						// setCertPassword if it is not already.
						if (secretsparts.length >= 2) {
							setCert(secretsparts[1]);
							if (secretsparts.length >= 3) {
								setCertPassword(secretsparts[2]);
							}
						} else {
							netLogger.traceFiner("Missing RSA parms", CLASS, "setSecretInfo");
							result = false;
						}
					} else {
						// This section is not recognized
						result = false;
					}
				}
			} else {
				// A null or empty line is rejected.
				result = false;
			}
			return result;
		}

		/**
		 * Getter for cert
		 * @return cert
		 */
		public String getCert() {
			return cert;
		}
		
		/**
		 * Setter for cert
		 * @param cert - cert to set
		 */
		public void setCert(String cert) {
			this.cert = cert;
		}
		
		/**
		 * Getter for certPassword
		 * @return certPassword
		 */
		public String getCertPassword() {
			String result = null;
			if (certPassword != null) {
				// Assumes the stored value is quoted, e.g. "pw" with quotes is returned as pw.
				result = certPassword.substring(1, certPassword.length() - 1);
			}
			return result;
		}
		
		/**
		 * Setter for certPassword
		 * @param certPassword - certPassword to set
		 */
		public void setCertPassword(String certPassword) {
			// A non-null value must be non-empty, because charAt(0) is read.
			if (certPassword == null) {
				this.certPassword = certPassword;
			} else if (certPassword.charAt(0) == '\"'){
				this.certPassword = certPassword;
			} else {
				// Wrapping in quotes keeps the getter's strip of the first and last character
				// correct, e.g. pw becomes "pw" with quotes.
				this.certPassword = "\"" + certPassword + "\"";
			}
		}
		
		/**
		 * Getter for left
		 * @return left
		 */
		public String getLeft() {
			return left;
		}
		
		/**
		 * Setter for left
		 * @param left - left to set
		 */
		public void setLeft(String left) {
			this.left = left;
		}
		
		/**
		 * Getter for right
		 * @return right
		 */
		public String getRight() {
			return right;
		}
		
		/**
		 * Setter for right
		 * @param right - right to set
		 */
		public void setRight(String right) {
			this.right = right;
		}
		
		/**
		 * Getter for sharedKey
		 * @return sharedKey
		 */
		public String getSharedKey() {
			String result = null;
			
			if (sharedKey != null) {
				result = sharedKey.substring(1, sharedKey.length() - 1);
			}
			return result;
		}
		
		/**
		 * Setter for sharedKey
		 * @param sharedKey - sharedKey to set
		 */
		public void setSharedKey(String sharedKey) {
			if (sharedKey == null) {
				this.sharedKey = sharedKey;
			} else if (sharedKey.charAt(0) == '\"'){
				this.sharedKey = sharedKey;
			} else {
				this.sharedKey = "\"" + sharedKey + "\"";
			}
		}
	}
	
    // IPsec Secrets File contents
    ArrayList <Secret> secrets = new ArrayList <Secret> ();
    
	// Constants
	protected static final String pskLine = "%s %s: PSK %s";
	protected static final String rsaLine = "%s %s: RSA %s";
	protected static final String rsaLineWithPassword = "%s %s: RSA %s %s";
	/**
	 * Continuation lines carry no endpoints; on reading they inherit left and right from the line
	 * before.
	 */
	protected static final String rsaContinuationLine = ": RSA %s";
	protected static final String rsaContinuationLineWithPassword = ": RSA %s %s";
    
	/**
	 * Default constructor
	 * 
	 * @param configFile - The config file
	 */
	public NetVpnIPsecSecrets(ConfigTextFile configFile) {
		super(configFile);
	}
	
	/**
	 * Append a secret to the config file. 
	 * 
	 * The content of /etc/ipsec.secrets looks like:
	 * 
	 * 192.168.11.73 10.234.14.23 : PSK "<shared-key>"
	 * 169.254.11.4.85 10.234.14.23 : RSA serverCert.pem "<password>"
	 * 169.254.11.4.85 10.234.14.23 : RSA serverCert.pem
	 * : RSA serverCert.pem
	 * 
	 * A remote endpoint of 0.0.0.0 is written as %any.
	 * The Secret should have either a sharedKey or a cert/ certPassword.
	 * 
	 * @returns boolean
	 */
	protected boolean append(Secret secret) {
		// A shared key takes precedence. Any cert is written on a following ": RSA" continuation
		// line. The getters return unquoted values, so the quotes are added back here.
		if (secret.getSharedKey() != null) {
			String line = String.format(pskLine, 
				secret.getLeft(), secret.getRight(), 
				"\"" + secret.getSharedKey() + "\"");
			configFile.addLineAtEnd(line);
			// certs are usually handled in the same 
			// section as the PSK
			if (secret.getCert() != null) {
				if (secret.getCertPassword() != null) {
					line = String.format(rsaContinuationLineWithPassword,
							secret.getCert(),
							"\"" + secret.getCertPassword() + "\"");
				} else {
					line = String.format(rsaContinuationLine, 
							secret.getCert());
				}
				configFile.addLineAtEnd(line);
			}

		} else {
			if (secret.getCertPassword() != null) {
				String line = String.format(rsaLineWithPassword, 
						secret.getLeft(), secret.getRight(), 
						secret.getCert(),
						"\"" + secret.getCertPassword() + "\"");
						configFile.addLineAtEnd(line);
			} else {
				String line = String.format(rsaLine, 
						secret.getLeft(), secret.getRight(), 
						secret.getCert());
						configFile.addLineAtEnd(line);
			}
		}
		// The secret is added to the list only after its lines are written; this method always
		// returns true.
		this.secrets.add(secret);	
		
		return true;
	}
	
	/**
	 * Update a secret in the config file
	 */
	protected boolean update(Secret oldSecret, Secret newSecret) {
		// Use matched line iterator to find correct  line (skipping comments)
		configFile.reset();
		// On no match, returns false and leaves both the file and the list untouched. Otherwise
		// the old lines are deleted and newSecret is appended at the end of the file.
		boolean target = false;
		// Matching is by endpoints: the first non-comment line whose left and right equal
		// those of oldSecret is taken. The loop stops with that line current.
		while (configFile.hasNextMatchedLine(oldSecret.getLeft()) && (target == false)) {
			String line = configFile.nextMatchedLine(oldSecret.getLeft());
			// Skip comments
			if (!line.startsWith("#")) {
				target = matchesEndpoints(line, oldSecret);
			}
		}
		
		if (!target) {
			netLogger.warning("BBP10460", CLASS, "update");
			return false;
		}
		
		configFile.deleteCurrentLine();
		// When certificates are used, an extra line is included which starts with ":'
		if (configFile.hasNextLine()) {
			String nextLine = configFile.nextLine();
			if (nextLine.startsWith(":")) {
				configFile.deleteCurrentLine();
			}
		}
		
        // Remove the old secret from our local list
        this.secrets.remove(oldSecret);
        
        // Now add the new secret
        return append(newSecret);
	}
	
	/**
	 * Remove a secret from the config file
	 */
	protected boolean remove(Secret secret) {
		boolean result = true;

		// Use matched line iterator to find correct  line (skipping comments)
		configFile.reset();
		boolean target = false;
		while (configFile.hasNextMatchedLine(secret.getLeft()) && (target == false)) {
			String line = configFile.nextMatchedLine(secret.getLeft());
			// Skip comments
			if (!line.startsWith("#")) {
				target = matchesEndpoints(line, secret);
			}
		}

		if (!target) {
			// Error - we have a secret in our list but it isn't in the file
			netLogger.warning("BBP10453", CLASS, "remove");
			result = false;
		} else {
			// The list removal below uses Object identity, because Secret does not override
			// equals.
			configFile.deleteCurrentLine();
			// When certificates are used, an extra line is included which starts with ":'
			if (configFile.hasNextLine()) {
				String nextLine = configFile.nextLine();
				if (nextLine.startsWith(":")) {
					configFile.deleteCurrentLine();
				}
			}
			// Remove this secret from our local list
			this.secrets.remove(secret);		
		}
				
		return result;
	}
	
	private boolean matchesEndpoints(String line, Secret secret) {
		Secret parsed = new Secret();
		parsed.setSecretInfo(line);
		return secret.getLeft().equals(parsed.getLeft()) && secret.getRight().equals(parsed.getRight());
	}
	
	/**
	 * Getter for secrets
	 * @return secrets
	 */
	public ArrayList<Secret> getSecrets() {
		// Returns the live list, so changes by the caller affect this object.
		return secrets;
	}
	
	/**
	 * Setter for secrets
	 * @param secrets - Secrets to set
	 */
	public void setSecrets(ArrayList<Secret> secrets) {
		this.secrets = secrets;
	}
	
	@Override
	protected boolean getContents() {
		boolean result = true;
		// The list is rebuilt from scratch on every read.
		secrets.clear();
		
		// Start at the top of the file
		configFile.reset();
		// The secret being built is held back until the next secrets line or the end of the file.
		// This lets a ':' continuation line still fill in its cert.
		Secret sc = null;
		// Reading stops at the first failure; secrets added before it stay in the list.
		while (configFile.hasNextLine() && result) {
			String line = configFile.nextLine();
			
			// Skip comments
			if (line.startsWith("#")) {
				continue;
			}
			// If there is a RSA section, it follows the secret section on the next line
			if (line.startsWith(":")) {
				// Look for #include file
				if (line.contains("{")) {
					// Skips an include block up to the line containing '}'; an unclosed block
					// fails the read.
					if (configFile.hasNextMatchedLine("}")) {
						line = configFile.nextMatchedLine("}");
						// Skip
					} else {
						// Bad include file
						result = false;
					}
				} else {
					// Is there a secret to add?
					if (sc != null) {
						result = sc.setSecretInfo(line);
					} else {
						// A continuation line with no preceding secret fails the read.
						result = false;
					}
				}
			} else {
				// Look for : to determine this is a secrets line
				if (line.contains(":")) {
					// We are only interested in PSK and RSA 
					if (line.contains("PSK") || line.contains("RSA")) {
						// Look for #include file
						if (line.contains("{")) {
							if (configFile.hasNextMatchedLine("}")) {
								line = configFile.nextMatchedLine("}");
								// Skip
							} else {
								// Bad include file
								result = false;
							}
						} else {
							// Add secret to our list
							if (sc != null) {
								secrets.add(sc);
								sc = null;
							}
							sc = new Secret();
							result = sc.setSecretInfo(line);
						}
					}
				} 	
			}
		}
		
		// Add the last Secret
		if ((sc != null) && result) {
			secrets.add(sc);
		}
		
		return result;
	}

	@Override
	protected boolean updateContents() {
		// Secrets uses append, remove and update.
		// So there is no need to update the contents
		return true;
	}
}
