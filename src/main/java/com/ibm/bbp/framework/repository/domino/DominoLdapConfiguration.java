package com.ibm.bbp.framework.repository.domino;

import com.ibm.bbp.framework.repository.RepositoryLdapConfiguration;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;

/**
 * LDAP configuration of the Domino repository.  Domino keeps persons and
 * groups directly under the organization entry of the region (the region
 * root, for example "O=Example"), so the user and group RDNs are empty and
 * their DNs are the base DN.
 */
public class DominoLdapConfiguration extends RepositoryLdapConfiguration {

    private static final String ORG_PREFIX = "O=";

    public DominoLdapConfiguration() {
    }

    @Override
    public String getLdapInterface() {
        return DominoRepository.getRegionHost() + ":" + DominoRepository.getRegionPort();
    }

    @Override
    public int getLdapPort() {
        return DominoRepository.getRegionPort();
    }

    @Override
    public int getLdapSslPort() {
        return DominoRepository.getRegionSslPort();
    }

    @Override
    public String getBaseDn() {
        return DominoRepository.getRegionRoot();
    }

    @Override
    public String getOrganizationName() {
        String root = getBaseDn();
        if (root != null && root.regionMatches(true, 0, ORG_PREFIX, 0, ORG_PREFIX.length())) {
            return root.substring(ORG_PREFIX.length());
        }
        return root;
    }

    @Override
    public String getUsersRdn() {
        return "";
    }

    @Override
    public String getUsersDn() {
        return getBaseDn();
    }

    @Override
    public String getGroupsRdn() {
        return "";
    }

    @Override
    public String getGroupsDn() {
        return getBaseDn();
    }

    @Override
    public String getUserObjectclass() {
        return "dominoPerson";
    }

    @Override
    public String getUseridAttribute() {
        return DominoPersonRepository.USER_ID_ATTR;
    }

    @Override
    public String getGroupObjectclass() {
        return "dominoGroup";
    }

    @Override
    public String getMembershipAttribute() {
        return DominoPersonRepository.MEMBER_ATTR;
    }

    @Override
    public String getPamUserDn() {
        return DominoRepository.getPamUserDn();
    }

    /**
     * The PAM password is held in memory once this process created the PAM
     * user; otherwise it is read from the credentials vault.  Null when
     * neither has it.
     */
    @Override
    public Password getPamUserPassword() {
        Password pwd = DominoRepository.getPamUserPassword();
        if (pwd == null) {
            try {
                pwd = DominoRepository.getPamPasswordFromVault();
            } catch (BBPException e) {
                pwd = null;
            }
        }
        return pwd;
    }
}
