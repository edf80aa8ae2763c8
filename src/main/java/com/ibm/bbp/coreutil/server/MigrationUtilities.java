package com.ibm.bbp.coreutil.server;

import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Helpers for MigrateableComponent implementations.
 */
public class MigrationUtilities
{
	private static final String CLAS = MigrationUtilities.class.getName();

	/** Name of the file, in the product log directory, that collects the migration failures. */
	private static final String MIGRATION_ERRORS_FILE = "migrationErrors.properties";

	private static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.migration");

	/**
	 * Reports that the migration of a component failed: the failure is logged and recorded under
	 * the component's key in the migration errors file of the product log directory, so the
	 * upgrade can show which components did not migrate. A later failure of the same component
	 * replaces the earlier one.
	 *
	 * @param messageKey the component's key, e.g. "com.ibm.bbp.ldap"
	 * @param messageText what failed
	 */
	public static synchronized void sendMigrationFailedError(String messageKey, String messageText)
	{
		_logger.severe("Migration failed: " + messageKey + "=" + messageText, CLAS, "sendMigrationFailedError");

		String logDir = OSUtils.getPath(OSUtils.OSPath.IBMB_PRODUCT_LOG_DIR);
		if (logDir == null || !new File(logDir).isDirectory())
		{
			_logger.warning("No product log directory; migration failure not recorded in " + MIGRATION_ERRORS_FILE, CLAS, "sendMigrationFailedError");
			return;
		}
		File errors = new File(logDir, MIGRATION_ERRORS_FILE);
		Properties props = new Properties();
		try
		{
			if (errors.exists())
			{
				FileInputStream in = new FileInputStream(errors);
				try
				{
					props.load(in);
				}
				finally
				{
					in.close();
				}
			}
			props.setProperty(messageKey, messageText);
			FileOutputStream out = new FileOutputStream(errors);
			try
			{
				props.store(out, "Components whose migration failed");
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			_logger.warning("Unable to record the migration failure in " + errors, CLAS, "sendMigrationFailedError", e);
		}
	}
}
