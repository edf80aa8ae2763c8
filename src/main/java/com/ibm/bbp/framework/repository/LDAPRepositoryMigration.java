/*
 * Plugs LDAP repository migration into the MigrateableComponent contract by passing the caller's
 * parameter table straight to LDAPRepositorySetup.migrateLDAPRepository.
 */
package com.ibm.bbp.framework.repository;

import com.ibm.bbp.coreutil.server.MigrateableComponent;

import java.util.Hashtable;

public class LDAPRepositoryMigration implements
        MigrateableComponent {

    public static final String COPYRIGHT =
        "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2009, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Migrates the LDAP repository.
     * @see MigrateableComponent#doMigration(Hashtable)
     */
    public void doMigration(Hashtable<String, String> parms) {
        // The table is handed on unchanged, and the class holds no state of its own, so repeated
        // calls share nothing here.
        LDAPRepositorySetup.migrateLDAPRepository(parms);
    }
}
