package com.ibm.bbp.framework.repository.domino;

import com.ibm.bbp.framework.repository.LdapRepositoryCache;
import com.ibm.bbp.framework.repository.RepositoryConnection;
import com.ibm.bbp.framework.repository.RepositoryFactory;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Cache level for data read from the Domino repository.  The level is taken
 * from the entries directly under the repository base (the region, the cubes,
 * the policies): their number and the latest modifyTimestamp among them.  Any
 * entry added, changed or removed there gives a new level.
 */
public class DominoRepositoryCache extends LdapRepositoryCache {

    private static final String CLAS = DominoRepositoryCache.class.getCanonicalName();

    private static final String MODIFY_TIMESTAMP_ATTR = "modifyTimestamp";

    public DominoRepositoryCache() {
        super(BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository"));
    }

    /**
     * Returns the current level of the repository data, or null when the
     * repository is not configured or cannot be read (a null level is never
     * current, so the caller reads the data again).
     */
    @Override
    public String getCurrentLevel() {
        if (!DominoRepository.isRepositoryConfigured()) {
            return null;
        }
        RepositoryConnection conn = null;
        NamingEnumeration<SearchResult> results = null;
        try {
            conn = RepositoryFactory.getSystemConnection("DominoRepositoryCache");
            DirContext ctx = conn.getDirContext();
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            sc.setReturningAttributes(new String[] { MODIFY_TIMESTAMP_ATTR });
            results = ctx.search(DominoRepository.getRepositoryBase(), "(objectclass=*)", sc);
            int count = 0;
            String latest = "";
            while (results.hasMore()) {
                SearchResult sr = results.next();
                count++;
                Attribute ts = sr.getAttributes().get(MODIFY_TIMESTAMP_ATTR);
                if (ts != null) {
                    String value = (String) ts.get();
                    // Generalized time in one zone sorts as text
                    if (value.compareTo(latest) > 0) {
                        latest = value;
                    }
                }
            }
            return count + ":" + latest;
        } catch (Exception e) {
            BBPLogger logger = _logger;
            if (logger != null && logger.isTraceEnabled()) {
                logger.trace("Could not read repository level: " + e.toString(), CLAS, "getCurrentLevel");
            }
            return null;
        } finally {
            if (results != null) {
                try {
                    results.close();
                } catch (NamingException e) {
                    // nothing more to release
                }
            }
            if (conn != null) {
                conn.close();
            }
        }
    }
}
