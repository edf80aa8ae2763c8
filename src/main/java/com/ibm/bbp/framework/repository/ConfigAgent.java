package com.ibm.bbp.framework.repository;

import com.ibm.bbp.bcrepository.RepositoryUtils;
import com.ibm.bbp.net.NetExternals;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;
import com.ibm.bbp.util.os.OSUtils;
import com.ibm.saf.coreTasks.ConfigBaseAgent;

/**
 *
 * This is the config agent for the repository component.  On startup it
 * starts the LDAP repository and migrates the repository tables.
 *
 */
public class ConfigAgent extends ConfigBaseAgent {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2008, 2008 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    private static final String CLASS = ConfigAgent.class.getCanonicalName();
    private static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");

    @Override
    public boolean startup() {
        _logger.trace("Invoking repository startup code.", CLASS, "startup");

        // 1st, if the setup state is 20 or lower, reset the cube UUID.
        try {
            // An exception from reading the setup state also skips the reset, and it is logged
            // under the resetCubeUUID message.
            if (NetExternals.getSetupState() <= 20) {
                _logger.trace("Reset cube UUID", CLASS, "startup");
                CubeUuid.resetCubeUUID();
            }
        }
        catch (Throwable t) {
            _logger.severe("Exception from resetCubeUUID. " + t.toString(), CLASS, "startup");
        }

        try {
            _logger.trace("LDAP repository startup...", CLASS, "startup");
            LDAPRepositorySetup.startLDAPRepository();
        } catch (Throwable t) {
            _logger.severe("Exception while starting LDAP repository.", CLASS, "startup", t);
        }
        
		// On Linux, we need to be sure that DB2 is running before
		// we try to do any setup stuff (such as migrating tables).
		if ( OSUtils.getOSFamily() == OSUtils.OSFamily.Linux ) {
        	try {
        		_logger.trace("Ensure DB2 is running...", CLASS, "startup");
        		// Just call the DB2 initialization script.
				CommandRunner cmdRunner = new CommandRunner(_logger);
				// Table migration below runs whether or not this command succeeded; only a thrown
				// exception is logged.
				cmdRunner.runCommand("/etc/init.d/db2 start");
			} catch (Throwable e) {
	            _logger.severe("Exception while running db2 init script.", CLASS, "startup", e);
			}
           
		}	        


        try {
            _logger.trace("Repository database migration...", CLASS, "startup");
            // Runs on every startup and on every OS family, after the LDAP and DB2 steps.
            RepositoryUtils.migrateTables();
        }
        catch (Throwable t) {
            _logger.severe("Exception while migrating repository.", CLASS, "startup", t);
        }

        _logger.trace("Repository startup complete.", CLASS, "startup");
        return true;
    }

    @Override
    public boolean shutdown() {
        // Nothing is stopped at shutdown.
        return true;
    }

}
