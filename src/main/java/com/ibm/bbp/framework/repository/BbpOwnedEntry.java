package com.ibm.bbp.framework.repository;

import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.Vector;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

/**
 * This class contains helper routines for the entries in LDAP that
 * this cube controls.
 * 
 * An entry is marked as owned by carrying the "ibm-bbpOwnedEntry"
 * object class; the owning cube is listed in the ibm-bbpCubeUuid
 * attribute.
 * 
 * This class also contains LDAP attribute helper methods.
 */
public class BbpOwnedEntry {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    private static final String CLASS = BbpOwnedEntry.class.getCanonicalName();
    private static BBPLogger _logger = BBPLoggerFactory
            .getLogger("com.ibm.bbp.framework.repository");

    public final static String OWNED_ENTRY_OC = "ibm-bbpOwnedEntry";
    public final static String OWNER_ATTR = "ibm-bbpCubeUuid";

    /**
     * Builds an owner attribute holding only the given value; nothing is written to the directory
     * here.
     */
    public static Attribute makeCubeUuidAttr(String cubeuuid) {
        Attribute attr = new BasicAttribute(BbpOwnedEntry.OWNER_ATTR, cubeuuid);
        return attr;
    }

    /**
     * Returns a Cube UUID attribute containing the UUID of this cube.
     * 
     * @return Attribute
     */
    public static Attribute makeCubeUuidAttrForThisCube() {
        // The UUID is fetched from CubeRepository on each call rather than cached here.
        Attribute attr = new BasicAttribute(BbpOwnedEntry.OWNER_ATTR, CubeRepository.getCubeUUID());
        return attr;
    }

    /**
     * Migrate an entry to be an ownedEntry.
     * 
     * If needed the ibm-bbpOwnedEntry OC is added to the objectclass
     * attribute.
     * 
     * If needed the ibm-bbpCubeUuid attribute is added with the value
     * specified on the cubeuuid parameter.
     * 
     * The object is written to the LDAP registry if needed
     * to migrate it.
     * 
     * @param ctx LDAP directory/context
     * @param dn full DN of entry
     * @param cubeuuid the value to set into the UUID attribute on
     *        the entry if needed
     * @throws NamingException if there is trouble reading or
     *         writing (modifying) the entry
     */
    public static void migrateToOwnedEntry(DirContext ctx, String dn, String cubeuuid) throws NamingException {
        Attribute oclAttr = null;
        // Changes are collected first so that at most one modify request is sent to the directory.
        Vector<ModificationItem> mods = new Vector<ModificationItem>();

        // Read the object classes and the owner attribute of the entry.
        String ATR_OCL = "objectclass";
        // Only the two attributes the checks need are requested from the entry.
        String[] readAttrs = { ATR_OCL, BbpOwnedEntry.OWNER_ATTR };
        Attributes attrs = ctx.getAttributes(dn, readAttrs);

        // Update to object OC if needed.
        oclAttr = attrs.get(ATR_OCL);
        {
            boolean hasOwEnOc = false;
            // LDAP object class names compare without regard to case, hence equalsIgnoreCase. An
            // entry with no objectclass attribute at all counts as lacking the owned-entry class.
            for (int i = 0; oclAttr != null && i < oclAttr.size(); i++) {
                String oclValue = (String) (oclAttr.get(i));
                if (BbpOwnedEntry.OWNED_ENTRY_OC.equalsIgnoreCase(oclValue)) {
                    hasOwEnOc = true;
                }
            }
            if (!hasOwEnOc) {
                // We are missing the is-an-owned-entry object class.
                BasicAttribute objclassValueAttr = new BasicAttribute(ATR_OCL, BbpOwnedEntry.OWNED_ENTRY_OC);
                // ADD_ATTRIBUTE on objectclass adds a value to the existing classes; it does not
                // replace them.
                mods.add(new ModificationItem(DirContext.ADD_ATTRIBUTE, objclassValueAttr));
            }
        }

        // Update the UUID value if needed.
        Attribute crAttr = attrs.get(BbpOwnedEntry.OWNER_ATTR);
        // An owner attribute that is already present is kept as is, even if it names another cube.
        // The cubeuuid argument is used only when the entry has none.
        if (crAttr == null) {
            // no owner attribute yet, so add one with the given cube UUID.
            crAttr = new BasicAttribute(BbpOwnedEntry.OWNER_ATTR, cubeuuid);
            mods.add(new ModificationItem(DirContext.ADD_ATTRIBUTE, crAttr));
        }

        // If we got some modifications then go update the entry...
        if (mods.size() > 0) {
            // Convert Vector<ModificationItem> to an array
            ModificationItem[] finalMods = new ModificationItem[mods.size()];
            mods.toArray(finalMods);

            // Apply the modifications to the entry...
            try {
                // The object class and the owner attribute go in the same request, so they are
                // added together.
                ctx.modifyAttributes(dn, finalMods);
                _logger.trace("Added ibm-bbpOwnedEntry to entry " + dn, 
                        CLASS, "migrateToOwnedEntry");
            } catch (NamingException nex) {
                _logger.severe("Exception while adding ibm-bbpOwnedEntry to entry " + dn
                        + " - " + nex.toString(), CLASS, "migrateToOwnedEntry");
                // The failure is logged, then rethrown unchanged so the caller still sees the
                // original exception.
                throw nex;
            }
        }
    }

    /**
     * Same as the call above but it uses the cube UUID
     * for the current cube.
     *
     * @param ctx LDAP directory/context
     * @param dn full DN of entry
     * @throws NamingException if there is trouble reading or
     *         writing (modifying) the entry
     */
    public static void migrateToOwnedEntryThisCube(DirContext ctx, String dn) throws NamingException {
        // Uses the UUID returned by CubeRepository at the time of the call.
        migrateToOwnedEntry(ctx, dn, CubeRepository.getCubeUUID());
    }

}
