package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigFileException;
import com.ibm.bbp.config.ConfigTextFile;
import com.ibm.bbp.coreutil.server.MigrateableComponent;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Hashtable;

/**
 * This class implements MigrateableComponent to migrate Network data for the
 * Upgrade Migration Utility. This is the Linux-specific implementation.
 */
public class NetMigrationLinux implements MigrateableComponent {

	private final static String CLASS = NetMigrationLinux.class.getName();
	protected BBPLogger netLogger = BBPLoggerFactory
			.getLogger("com.ibm.bbp.net");

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.bbp.coreutil.server.MigrateableComponent#doMigration(java.util
	 * .Hashtable)
	 */
	@Override
	public void doMigration(Hashtable<String, String> releasesSupported) {

		// This is called during the Migration. We use it to move network
		// backups to a place we can find them.
		File oldir = new File(OSUtils.getPath(OSUtils.OSPath.IBMB_SAF_INSTALL_DIR)
				+ "/lib/net");
		File newdir = new File(NetPlatformServicesLinux.getBackupDirectory());

		class BackupFilenameFilter implements FilenameFilter {

			public boolean accept(File dir, String name) {
				// Only files named backup.* are moved. Anything else in the old directory stays.
				return name.startsWith("backup.");
			}
		}
		String[] backups = oldir.list(new BackupFilenameFilter());
		// The old directory may not exist or may not be readable
		if (backups == null)
			return;
		for (String s : backups) {
			File src = new File(oldir, s);
			File dest = new File(newdir, s);

			// Only move these files if they weren't already moved. It's a
			// one-time thing.
			if (!(dest.exists())) {
				// An existing destination is never overwritten, so running the migration twice
				// changes nothing.
				try {
					ConfigTextFile ctext = new ConfigTextFile(src.getPath(),
							true, 0);
					// The copy goes through ConfigTextFile. If reading or saving throws, the
					// source stays in place and a later run tries again.
					ctext.saveAs(dest.getPath(), 0);

					// Don't leave the evidence lying around
					src.delete();

				} catch (ConfigFileException e) {
					netLogger.severe("BBP10002",CLASS,"doMigration",e);
				}
			}
		}
	}

	public static void main(String[] args) { 
		// doMigration never reads the release table, so an empty one is enough to run it
		// standalone.
		new NetMigrationLinux().doMigration(new Hashtable<String, String>());
	}
}
