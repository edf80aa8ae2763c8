package com.ibm.bbp.framework.repository;

import com.ibm.bbp.util.exception.BBPException;

/**
 * API for access to cube contact information.
 * 
 */
public abstract class CubeContactRepository {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Protected, so instances come only from getRepository or from subclasses.
	 */
	protected CubeContactRepository() {
	}

	/**
	 * Get an instance of this class for use.
	 * 
	 * @return instance
	 */
	public static CubeContactRepository getRepository() {
		// Returns a new XmlCubeContactRepository on every call; no instance is shared between
		// callers.
		return new XmlCubeContactRepository();
	}

	/**
	 * Retrieve the current cube configuration for contact information.
	 * 
	 * @see setConfiguration
	 * @return The configuration that is currently available.
	 * @throws BBPException
	 *             If there is a problem with the repository.
	 */
	public abstract CubeContactConfiguration retrieveConfiguration() throws BBPException;

	/**
	 * Create or update the cube contact information with the specified
	 * configuration.
	 * 
	 * @param config
	 *            the configuration to use
	 * @throws BBPException
	 */
	public abstract void setConfiguration(CubeContactConfiguration config) throws BBPException;

	/**
	 * Remove the existing contact information from the repository.
	 * Does nothing unless overridden.
	 */
	public void deleteConfiguration() {
	}

	/**
	 * Simple command-line access to the contact info in the repository.
	 * 
	 * @param args
	 *            command-line arguments
	 */
	public static void main(String[] args) {
		// Only the exact single argument "--print" prints the information. Anything else,
		// including no arguments, shows the usage text and exits with status 1.
		if (args.length == 1 && args[0].equals("--print")) {
			try {
				CubeContactConfiguration config = CubeContactRepository.getRepository().retrieveConfiguration();
				// A null result is reported as no information, not treated as an error.
				if (config == null) {
					System.out.println("No information available.");
				} else {
					config.print(System.out, "");
				}
			} catch (Exception ex) {
				// On failure the stack trace is printed and main returns normally, without the
				// exit status 1 used for bad arguments.
				ex.printStackTrace();
			}
		} else {
			System.out.println("bcrepo.sh --contactinfo - Prints repository contact information.");
			System.out.println("");
			System.out.println("Usage: bcrepo.sh --contactinfo --print");
			System.exit(1);
		}
	}

}
