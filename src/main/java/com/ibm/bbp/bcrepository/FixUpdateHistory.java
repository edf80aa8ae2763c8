package com.ibm.bbp.bcrepository;

import com.ibm.bbp.fix.common.api.UpdateHistoryEntry;
import com.ibm.bbp.util.exception.BBPException;

/**
 * APIs for clients to work with repository fix and update history entries.
 */
public class FixUpdateHistory {

	/**
	 * Insert Update History information into the repository
	 * @param entry UpdateHistoryEntry to insert.
	 * @throws BBPException error conditions
	 */
	public static void insert(UpdateHistoryEntry entry) throws BBPException {
		FixUpdateHistoryImpl.insert(entry);
	}

	/**
	 * Clears the update history.
	 * @throws BBPException for any error
	 */
	public static void clear() throws BBPException {
		FixUpdateHistoryImpl.clear();
	}

	/**
	 * List all fix and update entries in the repository.
	 * @return array of entries
	 * @throws BBPException for any error
	 */
	public static UpdateHistoryEntry[] list() throws BBPException {
		return FixUpdateHistoryImpl.list();
	}

	/**
	 * List all update entries in the repository.
	 * @return array of entries
	 * @throws BBPException for any error
	 */
	public static UpdateHistoryEntry[] listUpdates() throws BBPException {
		return FixUpdateHistoryImpl.listUpdates();
	}

	/**
	 * List all task entries in the repository.
	 * @return array of entries
	 * @throws BBPException for any error
	 */
	public static UpdateHistoryEntry[] listTasks() throws BBPException {
		return FixUpdateHistoryImpl.listTasks();
	}

	/**
	 * Command line entry point.
	 * @param args command line arguments.
	 */
	public static void main(String[] args) {
		// Exactly one argument is accepted. Any other count or value prints the usage text and
		// exits with status 1.
		if (args.length == 1 && args[0].equals("--dump")) {
			try {
				UpdateHistoryEntry[] list = list();
				// Reports a null list instead of failing on list.length.
				if (list == null) {
					System.out.println("Update history list is NULL!!!");
				}
				else {
					System.out.println("Update history list contains "+ list.length + " entries.");
					for (UpdateHistoryEntry e : list) {
						System.out.println(e);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else if (args.length == 1 && args[0].equals("--clear")) {
			try {
				clear();
				System.out.println("Cleared update history list.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("bcrepo.sh --updatehistory - work with repository update history information.");
			System.out.println("");
			System.out.println("Usage:");
			System.out.println("bcrepo.sh --updatehistory --dump");
			System.out.println("  Dumps all update history entries");
			System.out.println("bcrepo.sh --updatehistory --clear");
			System.out.println("  Clears history");
			// The usage path is the only one that sets a non-zero exit status.
			System.exit(1);
		}
	}
}
