/*
 * Exposes fixed LDAP connection settings derived from the repository's LDAP configuration. Callers
 * use the static retrieveStaticInfo, which fills a new LDAPStaticData through
 * loadStaticInformation. The private constructor keeps the outer class from being built elsewhere,
 * and create always reports false.
 */
package com.ibm.bbp.framework.util;

import com.ibm.bbp.framework.repository.RepositoryLdapConfiguration;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

/**
 *
 * LDAPInstanceInfo
 *
 * This class is used to provide LDAP config information.
 */
public class LDAPInstanceInfo extends AbstractProductInstanceInfo
{

    private static String CLAS = LDAPInstanceInfo.class.getCanonicalName();
    private static BBPLogger logger = BBPLoggerFactory
            .getLogger("com.ibm.bbp.framework.util.LDAPInstanceInfo");


    private LDAPInstanceInfo() throws BBPException
    {

    }

    @Override
    public boolean create(String productId, String componentId) throws BBPException
    {
        return false;
    }

    public static LDAPStaticData retrieveStaticInfo() throws BBPException
    {
        LDAPStaticData data = new LDAPStaticData();
        loadStaticInformation(data);
        return data;
    }


    private static void loadStaticInformation(LDAPStaticData staticData)
    {
        // The port is fixed at 389; only the base DN comes from the configuration.
        RepositoryLdapConfiguration conf = RepositoryLdapConfiguration.getConfiguration();
        String port = "389";

        String dn = conf.getBaseDn();
        String orgName = dn;

        // replaceFirst drops only the first "o=" match, wherever it sits, so "ou=sales,o=example"
        // becomes "ou=sales,example"; a null base DN leaves both the name and the DN null.
        if (orgName != null)
        {
            // provide the short name i.e. removes the first o=
            orgName = orgName.replaceFirst("o=", "");
        }

        staticData.setPort(port);
        staticData.setOrganizationName(orgName);
        staticData.setBaseDistinguishedName(dn);
    }



    /**
     * The deprecated orgName accessors and the organizationName accessors read and write the same
     * field, so a value set through one pair is seen by the other.
     */
    public static class LDAPStaticData
    {
        protected String        port;
        protected String        orgName;
        protected String        baseDistName;


        public String getPort()
        {
            return this.port;
        }


        protected void setPort( String port )
        {
            this.port = port;
        }

        
        @Deprecated
        public String getOrgName()
        {
            return this.orgName;
        }


        @Deprecated
        protected void setOrgName( String orgName )
        {
            this.orgName = orgName;
        }


        // !: Second use of identifier orgName. Change to organizationName?
        public String getOrganizationName()
        {
            return this.orgName;
        }


        // !: Second use of identifier orgName. Change to organizationName?
        protected void setOrganizationName( String orgName )
        {
            this.orgName = orgName;
        }


        // !: Second use of identifier baseDistName. Change to baseDistinguishedName?
        public String getBaseDistinguishedName()
        {
            return this.baseDistName;
        }


        // !: Second use of identifier baseDistName. Change to baseDistinguishedName?
        protected void setBaseDistinguishedName( String baseDistName )
        {
            this.baseDistName = baseDistName;
        }
    }

}
