/*
 * Stores the SMTP settings held in the inherited fields as one LDAP entry and reads them back.
 * Each public method takes the directory context from the connection given at construction and
 * builds the entry name from the repository base. setConfiguration deletes and re-creates the
 * whole entry, while changeConfiguration sends only the fields whose modified flags are set and
 * falls back to setConfiguration when no entry exists. After each set, change, retrieve or delete
 * that does not throw, clearModified resets those flags, so a later changeConfiguration writes
 * only newer edits. Every NamingException other than a missing entry is logged and turned into a
 * BBPException by toBbpException.
 */
package com.ibm.bbp.framework.repository.domino;

import com.ibm.bbp.framework.repository.RepositoryConnection;
import com.ibm.bbp.framework.repository.RepositoryFactory;
import com.ibm.bbp.framework.repository.SmtpConfigurationRepository;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.ArrayList;
import java.util.List;

import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

/**
 * SMTP configuration kept in the Domino repository, in the single entry
 * "cn=SmtpConfiguration" under the repository base.  The password is stored
 * in its encoded form.
 */
public class DominoSmtpConfiguration extends SmtpConfigurationRepository {

    private static final String CLAS = DominoSmtpConfiguration.class.getCanonicalName();
    private static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");

    private static final String ENTRY_CN = "SmtpConfiguration";
    private static final String HOST_ATTR = "ibm-bbpSmtpHost";
    private static final String PORT_ATTR = "ibm-bbpSmtpPort";
    private static final String USER_ATTR = "ibm-bbpSmtpUser";
    private static final String PASSWORD_ATTR = "ibm-bbpSmtpPassword";
    /**
     * retrieveConfiguration asks the server for only these attributes, so a new stored attribute
     * must be added here or it is never read back.
     */
    private static final String[] ALL_ATTRS = { HOST_ATTR, PORT_ATTR, USER_ATTR, PASSWORD_ATTR };

    public DominoSmtpConfiguration(RepositoryConnection connection) {
        super(connection);
    }

    private static String getEntryDn() throws BBPException {
        // If the repository base is "ou=BBP,o=Example", the entry name is
        // "cn=SmtpConfiguration,ou=BBP,o=Example".
        return "cn=" + ENTRY_CN + "," + DominoRepository.getRepositoryBase();
    }

    /** The values in memory as LDAP attributes; unset or empty values are left out. */
    private Attributes valuesAsAttributes() {
        // The true argument makes attribute ids match without regard to case.
        Attributes atts = new BasicAttributes(true);
        if (notEmpty(_smtpHost)) {
            atts.put(HOST_ATTR, _smtpHost);
        }
        // The port is written even when it is 0; a port of 587 is stored as the text "587", which
        // retrieveConfiguration parses back with Integer.parseInt.
        atts.put(PORT_ATTR, String.valueOf(_smtpPort));
        if (notEmpty(_smtpUser)) {
            atts.put(USER_ATTR, _smtpUser);
        }
        // A null or blank password leaves the attribute out, so a later retrieve leaves
        // _smtpPassword null.
        if (_smtpPassword != null && !_smtpPassword.isBlank()) {
            atts.put(PASSWORD_ATTR, _smtpPassword.getEncodedPassword());
        }
        return atts;
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /**
     * Writes the whole configuration, replacing any that is stored.
     */
    @Override
    public void setConfiguration() throws BBPException {
        DirContext ctx = _connection.getDirContext();
        String dn = getEntryDn();
        try {
            try {
                // Deleting first makes the write a full replace: no attribute of the old entry
                // survives unless it is in the new values. A missing entry is simply the first
                // store.
                ctx.destroySubcontext(dn);
            } catch (NameNotFoundException nnfe) {
                // nothing stored yet
            }
            Attributes atts = valuesAsAttributes();
            BasicAttribute oc = new BasicAttribute("objectclass");
            oc.add("top");
            oc.add("ibm-bbpSmtpConfiguration");
            atts.put(oc);
            atts.put("cn", ENTRY_CN);
            // The context returned for the new entry is passed to LdapUtils.closeAndReturnNull and
            // not kept.
            LdapUtils.closeAndReturnNull(ctx.createSubcontext(dn, atts));
        } catch (NamingException e) {
            throw toBbpException(e, "setConfiguration");
        }
        // Reached only when the LDAP write succeeded; on a failure the flags and modified state
        // stay as they were.
        _isConfigured = true;
        clearModified();
        _logger.trace("SMTP configuration stored in " + dn, CLAS, "setConfiguration");
    }

    /**
     * Writes the fields changed since the last set or retrieve.  When nothing
     * is stored yet the whole configuration is written.
     */
    @Override
    public void changeConfiguration() throws BBPException {
        DirContext ctx = _connection.getDirContext();
        String dn = getEntryDn();
        try {
            // Only probes whether the entry exists; asking for cn alone keeps the reply small.
            ctx.getAttributes(dn, new String[] { "cn" });
        } catch (NameNotFoundException nnfe) {
            // setConfiguration writes every value, not just the modified ones, and clears the
            // flags itself.
            setConfiguration();
            return;
        } catch (NamingException e) {
            throw toBbpException(e, "changeConfiguration");
        }
        List<ModificationItem> mods = new ArrayList<ModificationItem>();
        if (isSmtpHostModified()) {
            mods.add(change(HOST_ATTR, _smtpHost));
        }
        if (isSmtpPortModified()) {
            mods.add(change(PORT_ATTR, String.valueOf(_smtpPort)));
        }
        if (isSmtpUserModified()) {
            mods.add(change(USER_ATTR, _smtpUser));
        }
        if (isSmtpPasswordModified()) {
            // A null or blank password is passed as null, which change turns into removal of the
            // stored password.
            mods.add(change(PASSWORD_ATTR, (_smtpPassword == null || _smtpPassword.isBlank()) ? null
                    : _smtpPassword.getEncodedPassword()));
        }
        // When nothing was modified no request is sent, yet the entry is still marked configured
        // and the flags are cleared.
        if (!mods.isEmpty()) {
            try {
                ctx.modifyAttributes(dn, mods.toArray(new ModificationItem[mods.size()]));
            } catch (NamingException e) {
                throw toBbpException(e, "changeConfiguration");
            }
        }
        _isConfigured = true;
        clearModified();
    }

    /** A replace, or a removal of every value when the new value is empty. */
    private static ModificationItem change(String attr, String value) {
        if (notEmpty(value)) {
            return new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(attr, value));
        }
        // Under REPLACE_ATTRIBUTE an attribute with no values deletes the attribute, so an empty
        // host or user removes it from the entry.
        return new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(attr));
    }

    /**
     * Reads the stored configuration into this object.  With nothing stored,
     * the values are cleared and the configuration counts as not set.
     */
    @Override
    public void retrieveConfiguration() throws BBPException {
        DirContext ctx = _connection.getDirContext();
        // Values are cleared before the read, so an absent entry or attribute leaves null or 0
        // rather than a value from an earlier read.
        _smtpHost = null;
        _smtpPort = 0;
        _smtpUser = null;
        _smtpPassword = null;
        _isConfigured = false;
        try {
            Attributes atts = ctx.getAttributes(getEntryDn(), ALL_ATTRS);
            _smtpHost = value(atts, HOST_ATTR);
            String port = value(atts, PORT_ATTR);
            if (port != null) {
                // Text that is not a number makes Integer.parseInt throw NumberFormatException,
                // which is not caught here, so clearModified is then skipped.
                _smtpPort = Integer.parseInt(port);
            }
            _smtpUser = value(atts, USER_ATTR);
            String pwd = value(atts, PASSWORD_ATTR);
            if (pwd != null) {
                // The stored text is the encoded form that valuesAsAttributes writes.
                _smtpPassword = new Password(pwd, true);
            }
            _isConfigured = true;
        } catch (NameNotFoundException nnfe) {
            _logger.trace("No SMTP configuration stored.", CLAS, "retrieveConfiguration");
        } catch (NamingException e) {
            throw toBbpException(e, "retrieveConfiguration");
        }
        clearModified();
    }

    private static String value(Attributes atts, String id) throws NamingException {
        Attribute a = atts.get(id);
        // Only the first value of the attribute is read.
        return (a == null) ? null : (String) a.get();
    }

    /**
     * Removes the stored configuration; nothing stored is not an error.
     */
    @Override
    public void deleteConfiguration() throws BBPException {
        DirContext ctx = _connection.getDirContext();
        try {
            ctx.destroySubcontext(getEntryDn());
        } catch (NameNotFoundException nnfe) {
            // already gone
        } catch (NamingException e) {
            throw toBbpException(e, "deleteConfiguration");
        }
        _isConfigured = false;
        clearModified();
    }

    private static BBPException toBbpException(NamingException e, String method) {
        BBPMessage msg;
        // A communication failure gets the repository's shared LDAP communication message, which
        // that call logs; any other naming error becomes message BBP45705 with the method name and
        // exception text, logged as severe here.
        if (e instanceof CommunicationException) {
            msg = RepositoryFactory.makeAndLogReposLdapCommErrMessage(_logger, CLAS, method, e);
        } else {
            msg = new BBPMessage("BBP45705", null, method + " - " + e.toString());
            _logger.severe(msg, CLAS, method);
        }
        return new BBPException(msg);
    }
}
