package com.ibm.bbp.framework.repository.domino;

import com.ibm.bbp.framework.repository.BbpOwnedEntry;
import com.ibm.bbp.framework.repository.Cube;
import com.ibm.bbp.framework.repository.CubeRepository;
import com.ibm.bbp.framework.repository.Region;
import com.ibm.bbp.framework.repository.RepositoryConnection;
import com.ibm.bbp.framework.repository.RepositoryFactory;
import com.ibm.bbp.util.BBPVersion;
import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/** 
 * Provides access to the repository of cubes in Domino.
 *
 */
public class DominoCubeRepository extends CubeRepository
{

    /**
     * Each cube entry is "cn=<uuid>,<repository base>" and the single region entry is
     * "cn=Region,<repository base>". All reads and writes go through _ctx. A missing entry usually
     * maps to BBP45713 and other LDAP failures to BBP45705, with CommunicationException getting
     * its own message in most methods.
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users " + "restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /** The fully qualified class name for static variable and method access */
    private static final String CLASS = DominoCubeRepository.class.getCanonicalName();

    /* LDAP attribute names */

    /** Attribute containing the cube IP address */
    private static final String CUBE_IPADDRESS_ATTR = "ipHostNumber";

    /** Attribute containing the cube hostname */
    private static final String CUBE_HOSTNAME_ATTR = "host";

    /** Attribute containing "true" or "false" if cube is running or not */
    private static final String CUBE_ISREADY_ATTR = "ibm-bbpIsReady";

    /** Attribute containing the cube password */
    private static final String CUBE_PASSWORD_ATTR = "userPassword";

    /** Attribute containing the cube serial number */
    private static final String CUBE_SERIAL_NUMBER_ATTR = "serialNumber";

    /** Attribute containing the cube UUID */
    private static final String CUBE_UUID_ATTR = "cn";

    /** Attribute containing the cube BBPVersion */
    private static final String CUBE_VERSION_ATTR = "ibm-bbpVersion";

    /** Attribute containing the cube BBPAdmin userid for setup of this cube */
    private static final String CUBE_BBP_ADMIN_ATTR = "ibm-bbpDefaultBBPAdminId";

    /** Attribute containing the cube OSAdmin userid for setup of this cube */
    private static final String CUBE_OS_ADMIN_ATTR = "ibm-bbpDefaultOSAdminId";

    /** Attribute containing the cube OSArchitecture */
    private static final String CUBE_OS_ARCHITECTURE_ATTR = "ibm-bbpOsArchitecture";

    /** Attribute containing the cube OSFamily */
    private static final String CUBE_OS_FAMILY_ATTR = "ibm-bbpOsFamily";

    /** Attribute containing the cube OSType */
    private static final String CUBE_OS_TYPE_ATTR = "ibm-bbpOsType";

    /** unique name for the single region entry in the repository */
    private static final String REGION_RDN_VALUE = "Region";

    /** rdn that points to the region entry */
    private static final String REGION_RDN = "cn=" + REGION_RDN_VALUE;

    /* region attributes */
    /** ldap attribute name for the region name */
    private static final String REGION_NAME_ATTR = "ibm-bbpRegionName";

    /** ldap attribute name for the primary cube uuid (matches cn on a cube entry) */
    private static final String REGION_PRIMARY_CUBE_ATTR = "ibm-bbpPrimaryCube";

    /** ldap attribute name for the regionId */
    private static final String REGION_ID_ATTR = "ibm-bbpRegionId";

    /** Class logger */
    private static BBPLogger _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.framework.repository");

    /** our DirContext */
    private DirContext _ctx = null;

    /** The repository user id, used for tracing */
    private String _caller = null;

    /**
     * General get method to return true if String param has length (not trim())
     * @param var to evaluate for empty or null
     * @return true if not null and has length greater than zero
     */
    private static boolean isNotEmpty(String var)
    {
        // Whitespace counts as content, so " " is not empty.
        if(var != null && var.length() > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Takes a NamingException and checks to see if it is one of the common exceptions that
     * will be thrown as a result of DirContext operations. This method only throws a BBPException,
     * otherwise it does nothing.
     *
     * @param e      NamingException thrown by a call to the LDAP server to interpret
     * @param method String name of method to use in logging the error if appropriate
     *
     * @throws BBPException if the caught exception matches some of the most common scenarios
     */
    private static void throwCommonBbpException(NamingException e, String method) throws BBPException
    {
        // Only CommunicationException is converted here. For every other NamingException this
        // returns normally, so each caller must follow it with its own generic throw.
        if(e instanceof CommunicationException)
        {
            _logger.severe(e.toString(), CLASS, method);
            // need to add detail to this with log pointer and log error group
            BBPMessage msg = RepositoryFactory.makeAndLogReposLdapCommErrMessage(_logger, CLASS, method, e);
            // The original exception is kept as the cause. The generic BBP45705 paths copy only
            // its text.
            throw new BBPException(msg, e);
        }
    }

    /**
     * Accepts a RepositoryConnection and connects it.
     * @param connObj validated connection object
     * @throws BBPException if something went wrong when connecting
     */
    public DominoCubeRepository(RepositoryConnection connObj) throws BBPException
    {
        // This constructor binds through connObj. The other one takes a context that is already
        // bound.
        connObj.connect(); // connect using repository bind id
        _ctx = connObj.getDirContext();

        _caller = connObj.getUserId();
    }

    /**
     * Accepts an already-connected DirContext.
     *
     * @param dirCtx validated DirContext object
     * @param caller the user id used to create the DirContext
     * @throws BBPException if something went wrong when connecting
     */
    public DominoCubeRepository(DirContext dirCtx, String caller) throws BBPException
    {
        // The context is used as given; no connection is made here.
        _ctx = dirCtx;
        _caller = caller;
    }

    /**
     * Change the attributes of a cube entry in the repository.
     * @param cube The cube with modifications.
     * @throws BBPException if some concurrency problem occurs or other LDAP error.
     */
    @Override
    public void changeCube(Cube cube) throws BBPException
    {
        Attribute attr = null;
        ModificationItem mi = null;
        ModificationItem[] mia = null;
        Vector<ModificationItem> miv = new Vector<ModificationItem>();

        String setupState = null;
        String version = null;
        String ip = null;

        // Trace text is built only when tracing is on. The same guard recurs throughout the class.
        if(_logger.isTraceEnabled())
        {
            _logger.trace("changeCube called by " + _caller, CLASS, "changeCube");
        }

        String dn = getCubeEntryDn(cube);

        // iterate through values that we can change
        String serialNumber = cube.getSerialNumber();
        if(serialNumber != null)
        {
            if(_logger.isTraceEnabled())
            {
                _logger.trace("setting serialnumber to " + serialNumber, CLASS, "changeCube");
            }
            attr = new BasicAttribute(CUBE_SERIAL_NUMBER_ATTR, serialNumber);
            mi = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);
            miv.add(mi);
        }

        String hostname = cube.getHostname();
        if(hostname != null)
        {
            if(_logger.isTraceEnabled())
            {
                _logger.trace("setting hostname to " + hostname, CLASS, "changeCube");
            }
            attr = new BasicAttribute(CUBE_HOSTNAME_ATTR, hostname);
            mi = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);
            miv.add(mi);
        }

        // REPLACE_ATTRIBUTE drops every stored value it does not list. A cube with only an IPv4
        // address set therefore loses a stored IPv6 address, and the reverse. When both are null
        // the attribute stays untouched, because the empty attribute is then not sent.
        attr = new BasicAttribute(CUBE_IPADDRESS_ATTR);
        ip = cube.getIPv4Address();
        if(ip != null) attr.add(ip);
        ip = cube.getIPv6Address();
        if(ip != null) attr.add(ip);
        if(attr.size() > 0)
        {
            if(_logger.isTraceEnabled())
            {
                _logger.trace("setting ipaddress to " + cube.getIPv4Address() + ", " + cube.getIPv6Address(), CLASS, "changeCube");
            }
            mi = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);
            miv.add(mi);
        }

        if(cube.getBBPVersion() != null)
        {
            version = cube.getBBPVersion().toString();
            if(_logger.isTraceEnabled())
            {
                _logger.trace("setting version to " + version, CLASS, "changeCube");
            }
            attr = new BasicAttribute(CUBE_VERSION_ATTR, version);
            mi = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);
            miv.add(mi);
        }

        // UNDEFINED leaves ibm-bbpIsReady untouched. STARTED is stored as "false" and COMPLETE as
        // "true", the inverse of the parsing in newCubeFromAttributes.
        if(cube.getSetupState() != com.ibm.bbp.coreutil.server.region.Cube.CubeSetupState.UNDEFINED)
        {
            switch(cube.getSetupState())
            {
            case STARTED:
                setupState = "false";
                break;
            case COMPLETE:
                setupState = "true";
                break;
            // Any other state aborts the whole change before the request is sent, so none of the
            // attributes gathered above are written.
            default:
                String errText = "changeCube() - unexpected value for cube setup state: " + cube.getSetupState();
                BBPMessage msgObj = new BBPMessage("BBP45799", null, errText);
                _logger.severe(msgObj, CLASS, "changeCube");
                throw new BBPException(msgObj);
            }
            if(_logger.isTraceEnabled())
            {
                _logger.trace("setting isReady to " + setupState, CLASS, "changeCube");
            }
            attr = new BasicAttribute(CUBE_ISREADY_ATTR, setupState);
            mi = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);
            miv.add(mi);
        }

        String idVal = cube.getDefaultBBPAdminId();
        if(idVal != null)
        {
            if(_logger.isTraceEnabled())
            {
                _logger.trace("setting DefaultBBPAdminId to " + idVal, CLASS, "changeCube");
            }
            attr = new BasicAttribute(CUBE_BBP_ADMIN_ATTR, idVal);
            mi = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);
            miv.add(mi);
        }

        idVal = cube.getDefaultOSAdminId();
        if(idVal != null)
        {
            if(_logger.isTraceEnabled())
            {
                _logger.trace("setting DefaultOSAdminId to " + idVal, CLASS, "changeCube");
            }
            attr = new BasicAttribute(CUBE_OS_ADMIN_ATTR, idVal);
            mi = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);
            miv.add(mi);
        }

        OSUtils.OSArchitecture arch = cube.getOsArchitecture();
        if(arch != null)
        {
            String val = arch.toString();
            if(_logger.isTraceEnabled())
            {
                _logger.trace("setting OSArchitecture to " + val, CLASS, "changeCube");
            }
            attr = new BasicAttribute(CUBE_OS_ARCHITECTURE_ATTR, val);
            mi = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);
            miv.add(mi);
        }

        OSUtils.OSFamily os = cube.getOsFamily();
        if(os != null)
        {
            String val = os.toString();
            if(_logger.isTraceEnabled())
            {
                _logger.trace("setting OSFamily to " + val, CLASS, "changeCube");
            }
            attr = new BasicAttribute(CUBE_OS_FAMILY_ATTR, val);
            mi = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);
            miv.add(mi);
        }

        if(cube.getOsType() != null)
        {
            String val = cube.getOsType().toString();
            if(_logger.isTraceEnabled())
            {
                _logger.trace("setting OSType to " + val, CLASS, "changeCube");
            }
            attr = new BasicAttribute(CUBE_OS_TYPE_ATTR, val);
            mi = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr);
            miv.add(mi);
        }

        mia = new ModificationItem[miv.size()];
        miv.toArray(mia);

        // send the modifyAttributes request
        try
        {
            // With nothing to change, no request is sent. The call then succeeds even when the
            // entry does not exist.
            if(miv.size() > 0)
            {
                _ctx.modifyAttributes(dn, mia);

                if(_logger.isTraceEnabled())
                {
                    _logger.trace("changeCube successful.", CLASS, "changeCube");
                }
            }
        }
        catch(NameNotFoundException nnfe)
        {
            // need to add detail to this with log pointer and log error group
            String serial = cube.getSerialNumber();
            // The BBP45713 message carries the cube's serial number, not the DN that was modified.
            String errMsg = "BBP45713";
            _logger.severe(errMsg, serial, CLASS, "changeCube");
            BBPMessage msgObj = new BBPMessage(errMsg, null, serial);
            throw new BBPException(msgObj);
        }
        catch(NamingException e)
        {
            // check for some recoverable errors
            throwCommonBbpException(e, "changeCube");
            // generate general BBPException
            String compMsg = "BBP45705";
            String errText = "changeCube() - " + e.toString();
            // need to add detail to this with log pointer and log error group
            BBPMessage msgObj = new BBPMessage(compMsg, null, errText);
            _logger.severe(msgObj, CLASS, "changeCube");
            throw new BBPException(msgObj);
        }
    }

    /**
     * Create a cube entry in the repository.
     * @param cube The cube to create.
     * @throws BBPException if some concurrency problem occurs or other LDAP error.
     */
    @Override
    public void createCube(Cube cube) throws BBPException
    {
        String attrVal = null;
        String setupState = null;
        Attribute attr = null;
        Attributes cubeAttrs = null;
        DirContext findDirCtx = null;

        if(_logger.isTraceEnabled())
        {
            _logger.trace("createCube called by " + _caller, CLASS, "createCube");
        }

        String dn = getCubeEntryDn(cube);

        // see if this DN already exists in the repo
        try
        {
            // "1.1" asks the server for no attributes, so this read only tests whether the entry
            // exists. A non-null result means it does, even with no attributes.
            String[] attrIds = {
                "1.1"
            };
            findDirCtx = _ctx;

            // perform the search (basically ping the DN)
            cubeAttrs = findDirCtx.getAttributes(dn, attrIds);
        }
        catch(NameNotFoundException ex)
        {
            // ignore, cube entry doesn't exist
        }
        catch(NamingException e)
        {
            // Any other read failure is treated like "not found": cubeAttrs stays null and
            // creation is attempted. If the entry does exist, createSubcontext then fails and is
            // reported as BBP45705.
            _logger.warning("createCube ignoring exception from getAttributes: " + e.toString(), CLASS, "createCube");
        }

        // An existing entry turns createCube into an update. changeCube replaces only the values
        // set on the cube, so null fields keep their stored values instead of being cleared.
        if(cubeAttrs != null)
        {
            if(_logger.isTraceEnabled())
            {
                _logger.trace("createCube found existing entry, passing control to changeCube.", CLASS, "createCube");
            }
            changeCube(cube);
            return;
        }

        cubeAttrs = new BasicAttributes();

        Attribute oc = null;

        // build the objectclass attribute -- specific for repository type
        oc = new BasicAttribute("objectclass");
        oc.add("top");
        oc.add("ibm-bbpCube");
        oc.add("ibm-bbpOwnedEntry");
        cubeAttrs.put(oc);

        // build you own BBPOwnedEntry attr
        cubeAttrs.put(BbpOwnedEntry.makeCubeUuidAttr(cube.getUuid()));

        // create the rdn attribute (uuid)
        if(_logger.isTraceEnabled())
        {
            _logger.trace("setting uuid to " + cube.getUuid(), CLASS, "createCube");
        }
        cubeAttrs.put(CUBE_UUID_ATTR, cube.getUuid());

        if(_logger.isTraceEnabled())
        {
            _logger.trace("setting serialnumber to " + cube.getSerialNumber(), CLASS, "createCube");
        }
        cubeAttrs.put(CUBE_SERIAL_NUMBER_ATTR, cube.getSerialNumber());

        if(_logger.isTraceEnabled())
        {
            _logger.trace("setting hostname to " + cube.getHostname(), CLASS, "createCube");
        }
        cubeAttrs.put(CUBE_HOSTNAME_ATTR, cube.getHostname());

        // a cube may have a v6 and v4 address
        attr = new BasicAttribute(CUBE_IPADDRESS_ATTR);
        attrVal = cube.getIPv4Address(); // may be null
        if(attrVal != null) attr.add(attrVal);
        attrVal = cube.getIPv6Address(); // may be null
        if(attrVal != null) attr.add(attrVal);
        if(_logger.isTraceEnabled())
        {
            _logger.trace("setting ipaddress to " + cube.getIPv4Address() + ", " + cube.getIPv6Address(), CLASS, "createCube");
        }
        // The attribute may hold zero, one or two values, depending on which addresses are set.
        cubeAttrs.put(attr);

        if(cube.getBBPVersion() != null)
        {
            if(_logger.isTraceEnabled())
            {
                _logger.trace("setting bbpversion to " + cube.getBBPVersion().toString(), CLASS, "createCube");
            }
            cubeAttrs.put(CUBE_VERSION_ATTR, cube.getBBPVersion().toString());
        }

        com.ibm.bbp.coreutil.server.region.Cube.CubeSetupState state = cube.getSetupState();
        if(state != null)
        {
            // Unlike changeCube, every defined state other than COMPLETE is stored as "false"
            // here. A null or UNDEFINED state leaves ibm-bbpIsReady off the new entry.
            if(state != com.ibm.bbp.coreutil.server.region.Cube.CubeSetupState.UNDEFINED)
            {
                if(state == com.ibm.bbp.coreutil.server.region.Cube.CubeSetupState.COMPLETE)
                {
                    setupState = "true";
                }
                else
                {
                    setupState = "false";
                }
                if(_logger.isTraceEnabled())
                {
                    _logger.trace("setting isReady to " + setupState, CLASS, "createCube");
                }
                cubeAttrs.put(CUBE_ISREADY_ATTR, setupState);
            }
        }

        String idVal = cube.getDefaultBBPAdminId();
        if(idVal != null)
        {
            if(_logger.isTraceEnabled())
            {
                _logger.trace("setting DefaultBBPAdminId to " + idVal, CLASS, "createCube");
            }
            cubeAttrs.put(CUBE_BBP_ADMIN_ATTR, idVal);
        }

        idVal = cube.getDefaultOSAdminId();
        if(idVal != null)
        {
            if(_logger.isTraceEnabled())
            {
                _logger.trace("setting DefaultOSAdminId to " + idVal, CLASS, "createCube");
            }
            cubeAttrs.put(CUBE_OS_ADMIN_ATTR, idVal);
        }

        if(cube.getOsArchitecture() != null)
        {
            String val = cube.getOsArchitecture().toString();
            if(_logger.isTraceEnabled())
            {
                _logger.trace("setting OSArchitecture to " + val, CLASS, "createCube");
            }
            cubeAttrs.put(CUBE_OS_ARCHITECTURE_ATTR, val);
        }

        if(cube.getOsFamily() != null)
        {
            String val = cube.getOsFamily().toString();
            if(_logger.isTraceEnabled())
            {
                _logger.trace("setting OSFamily to " + val, CLASS, "createCube");
            }
            cubeAttrs.put(CUBE_OS_FAMILY_ATTR, val);
        }

        if(cube.getOsType() != null)
        {
            String val = cube.getOsType().toString();
            if(_logger.isTraceEnabled())
            {
                _logger.trace("setting OSType to " + val, CLASS, "createCube");
            }
            cubeAttrs.put(CUBE_OS_TYPE_ATTR, val);
        }

        DirContext insDirCtx = null;

        try
        {
            insDirCtx = _ctx.createSubcontext(dn, cubeAttrs);
            if(_logger.isTraceEnabled())
            {
                _logger.trace("createCube successful.", CLASS, "createCube");
            }
            // The context returned by createSubcontext is not needed and is closed at once.
            LdapUtils.closeAndReturnNull(insDirCtx);
        }
        catch(NamingException e)
        {
            // check for some recoverable errors
            throwCommonBbpException(e, "createCube");
            String compMsg = "BBP45705";
            String errText = "createCube() - " + e.toString();
            // need to add detail to this with log pointer and log error group
            BBPMessage msgObj = new BBPMessage(compMsg, null, errText);
            _logger.severe(msgObj, CLASS, "createCube");
            throw new BBPException(msgObj);
        }
    }

    /**
     * Delete a cube entry from the repository.
     * @param cubeId Identifies the cube to delete.
     * @throws BBPException if some concurrency problem occurs or other LDAP error.
     */
    @Override
    public void deleteCube(String cubeId) throws BBPException
    {
        String cubeUuid = cubeId;
        if(_logger.isTraceEnabled())
        {
            _logger.trace("deleteCube(" + cubeId + ") called by " + _caller, CLASS, "deleteCube");
        }

        String cubeDn = getCubeEntryDn(cubeId);
        // Removal from the administrators group comes first. Any failure is logged and swallowed,
        // so it never blocks destroying the entry.
        try
        {
            // delete the cube from the admin roles in the group before destroying the entry
            DominoPersonRepository.removeDnFromAdminTeam(_ctx, cubeDn);
        }
        catch(Exception ex)
        {
            // this may happen if the cube is not a member of the group, or if the
            // group has been tampered with, or whatever; just ignore the error
            _logger.warning("Exception while removing deleted cube [" + cubeDn + "] from administrators group: " + ex, CLASS, "deleteCube");
        }

        try
        {
            _ctx.destroySubcontext(cubeDn);
            if(_logger.isTraceEnabled())
            {
                _logger.trace("deleteCube successful.", CLASS, "deleteCube");
            }
        }
        catch(NameNotFoundException nnfe)
        {
            // need to add detail to this with log pointer and log error group
            String errMsg = "BBP45713";
            _logger.severe(errMsg, cubeUuid, CLASS, "deleteCube");
            BBPMessage msgObj = new BBPMessage(errMsg, null, cubeUuid);
            throw new BBPException(msgObj);
        }
        catch(NamingException e)
        {
            // check for some recoverable errors
            throwCommonBbpException(e, "deleteCube");
            // generate general BBPException
            String compMsg = "BBP45705";
            String errText = "deleteCube() - " + e.toString();
            // need to add detail to this with log pointer and log error group
            BBPMessage msgObj = new BBPMessage(compMsg, null, errText);
            _logger.severe(msgObj, CLASS, "deleteCube");
            throw new BBPException(msgObj);
        }
    }

    /**
     * Instantiate and populate a Cube object from LDAP attributes retrieved from the repository.
     * @param attrs Attributes of a cube.
     * @return A new cube.
     * @throws NamingException if an attribute cannot be read.
     */
    private Cube newCubeFromAttributes(Attributes attrs) throws NamingException
    {
        // cn, serialNumber, host and ipHostNumber are treated as required. If one is missing,
        // attrs.get returns null and the next call throws NullPointerException, not
        // NamingException. listCubes skips such an entry. getCubeByDn, getCubeBySerial and
        // getCubeByUuid let it propagate.
        Attribute attr = null;
        Cube cube = null;
        String uuid = null;
        String serial = null;
        String hostname = null;
        String ip = null;
        String version = null;

        // retrieve required attributes
        uuid = (String) attrs.get(CUBE_UUID_ATTR).get();

        // create return object
        cube = new Cube(uuid);

        // put the serial into the object
        serial = (String) attrs.get(CUBE_SERIAL_NUMBER_ATTR).get();
        cube.setSerialNumber(serial);

        // put the hostname into the object
        hostname = (String) attrs.get(CUBE_HOSTNAME_ATTR).get();
        cube.setHostname(hostname);

        // an entry can have one or more IP address attributes (v4 or v6)
        attr = attrs.get(CUBE_IPADDRESS_ATTR);
        int n = attr.size();
        int i = 0;
        for(i = 0; i < n; i++)
        {
            ip = (String) attr.get(i);
            // A dot alone decides the slot. A value containing '.' becomes the IPv4 address and
            // anything else the IPv6 address. With two values of the same kind, the later one
            // overwrites the earlier.
            if(ip.indexOf('.') >= 0)
            {
                cube.setIPv4Address(ip);
            }
            else
            {
                cube.setIPv6Address(ip);
            }
        }

        // set version, if set
        attr = attrs.get(CUBE_VERSION_ATTR);
        if(attr != null)
        {
            version = (String) attr.get();
            try
            {
                // Any Throwable from parsing is logged and dropped. The cube is then left with no
                // version rather than failing the read.
                BBPVersion v = new BBPVersion(version);
                cube.setBBPVersion(v);
            }
            catch(Throwable t)
            {
                _logger.warning("Caught exception trying to parse version string <" + version
                        + "> for cube <" + cube.getUuid() + "> - " + t.toString(), CLASS, "newCubeFromAttributes");
            }
        }

        // set cube setup state flag, if present
        cube.setSetupState(com.ibm.bbp.coreutil.server.region.Cube.CubeSetupState.UNDEFINED);
        // The UNDEFINED default set just before makes a missing attribute read as UNDEFINED.
        attr = attrs.get(CUBE_ISREADY_ATTR);
        if(attr != null)
        {
            String isReady = (String) attr.get();
            com.ibm.bbp.coreutil.server.region.Cube.CubeSetupState st = com.ibm.bbp.coreutil.server.region.Cube.CubeSetupState.UNDEFINED;
            // Matching ignores case. "true" means COMPLETE and "false" means STARTED. Any other
            // text is logged and read as UNDEFINED.
            if(isReady.equalsIgnoreCase("true"))
            {
                st = com.ibm.bbp.coreutil.server.region.Cube.CubeSetupState.COMPLETE;
            }
            else if(isReady.equalsIgnoreCase("false"))
            {
                st = com.ibm.bbp.coreutil.server.region.Cube.CubeSetupState.STARTED;
            }
            else
            {
                _logger.warning("Error trying to parse isReady string <" + isReady
                        + "> for cube <" + cube.getUuid() + ">", CLASS, "newCubeFromAttributes");
            }
            cube.setSetupState(st);
        }

        // set the cube default bbp admin id if present
        attr = attrs.get(CUBE_BBP_ADMIN_ATTR);
        if(attr != null)
        {
            cube.setDefaultBBPAdminId((String) attr.get());
        }

        // set the cube default os admin id if present
        attr = attrs.get(CUBE_OS_ADMIN_ATTR);
        if(attr != null)
        {
            cube.setDefaultOSAdminId((String) attr.get());
        }

        // set the cube os architecture if present
        attr = attrs.get(CUBE_OS_ARCHITECTURE_ATTR);
        if(attr != null)
        {
            String val = (String) attr.get();
            try
            {
                // valueOf needs the exact, case-sensitive constant name. The write paths store
                // toString(), so a value reads back only if toString() returns the constant name.
                // An unparseable value is logged and the field stays unset.
                OSUtils.OSArchitecture arch = OSUtils.OSArchitecture.valueOf(val);
                cube.setOsArchitecture(arch);
            }
            catch(Throwable t)
            {
                _logger.warning("Caught exception trying to parse OSArchitecture string <" + val
                        + "> for cube <" + cube.getUuid() + "> - " + t.toString(), CLASS, "newCubeFromAttributes");
            }
        }

        // set the cube os family if present
        attr = attrs.get(CUBE_OS_FAMILY_ATTR);
        if(attr != null)
        {
            String val = (String) attr.get();
            try
            {
                // Same exact-name rule as for the architecture.
                OSUtils.OSFamily os = OSUtils.OSFamily.valueOf(val);
                cube.setOsFamily(os);
            }
            catch(Throwable t)
            {
                _logger.warning("Caught exception trying to parse OSFamily string <" + val
                        + "> for cube <" + cube.getUuid() + "> - " + t.toString(), CLASS, "newCubeFromAttributes");
            }
        }

        // set the cube os type if present
        attr = attrs.get(CUBE_OS_TYPE_ATTR);
        if(attr != null)
        {
            String val = (String) attr.get();
            try
            {
                // Same exact-name rule as for the architecture.
                OSUtils.OSType os = OSUtils.OSType.valueOf(val);
                cube.setOsType(os);
            }
            catch(Throwable t)
            {
                _logger.warning("Caught exception trying to parse OSType string <" + val
                        + "> for cube <" + cube.getUuid() + "> - " + t.toString(), CLASS, "newCubeFromAttributes");
            }
        }

        return cube;
    }

    /**
     * Get the cube information from its entry in the repository.
     * @param dn if the entry.
     * @return The cube.
     * @throws BBPException if cube does not exist.
     */
    public Cube getCubeByDn(String dn) throws BBPException
    {
        Attributes attrs = null;
        Cube cube = null;

        if(_logger.isTraceEnabled())
        {
            _logger.traceFiner("getCubeByDn(" + dn + ") called by " + _caller, CLASS, "getCubeByDn");
        }

        // perform the search
        try
        {
            attrs = _ctx.getAttributes(dn);

            // instantiate and populate our Cube object from the search result
            cube = newCubeFromAttributes(attrs);

            if(_logger.isTraceEnabled())
            {
                _logger.traceFiner("getCube successful.", CLASS, "getCubeByDn");
            }
            return cube;
        }
        catch(NameNotFoundException nnfe)
        {
            // need to add detail to this with log pointer and log error group
            String errMsg = "BBP45713";
            BBPMessage msgObj = new BBPMessage(errMsg, null, dn);
            _logger.severe(msgObj, CLASS, "getCubeByDn");
            throw new BBPException(msgObj);
        }
        catch(NamingException e)
        {
            // check for some recoverable errors
            throwCommonBbpException(e, "getCubeByDn");
            // generate general BBPException
            String compMsg = "BBP45705";
            String errText = "getCubeByDn() - " + e.toString();
            // need to add detail to this with log pointer and log error group
            BBPMessage msgObj = new BBPMessage(compMsg, null, errText);
            _logger.severe(msgObj, CLASS, "getCubeByDn");
            throw new BBPException(msgObj);
        }
    }

    /**
     * Get the cube information from its entry in the repository.
     * @param serial of the entry.
     * @return The cube.
     * @throws BBPException if cube does not exist.
     */
    @Override
    public Cube getCubeBySerial(String serial) throws BBPException
    {
        String attrVal = null;
        Cube cube = null;
        Attributes attrs = null;

        // the serial is passed as a filter argument so that it gets escaped
        String filter = "(&(objectclass=ibm-bbpcube)(serialnumber={0}))";

        // LDAP search
        SearchControls sc = null;
        NamingEnumeration<SearchResult> ne = null;
        SearchResult sr = null;

        if(_logger.isTraceEnabled())
        {
            _logger.traceFiner("getCubeBySerial(" + serial + ") called by " + _caller, CLASS, "getCubeBySerial");
        }

        // perform the search
        try
        {
            // set up and perform the search
            sc = new SearchControls(SearchControls.ONELEVEL_SCOPE, 0, 0, null, false, false);
            // ONELEVEL_SCOPE searches only the direct children of the repository base, with no
            // count or time limit and all attributes returned. Only the first match is used, so if
            // several entries share a serial, the server's order decides which one comes back.
            ne = _ctx.search(DominoRepository.getRepositoryBase(), filter, new Object[] {serial}, sc);
            if(ne.hasMore())
            {
                sr = ne.next();
                attrs = sr.getAttributes();

                // instantiate and populate our Cube object from the search result
                cube = newCubeFromAttributes(attrs);

                if(_logger.isTraceEnabled())
                {
                    _logger.traceFiner("getCube successful.", CLASS, "getCubeBySerial");
                }
                return cube;
            }
            else
            {
                // need to add detail to this with log pointer and log error group
                String errMsg = "BBP45713";
                attrVal = serial;
                _logger.severe(errMsg, attrVal, CLASS, "getCubeBySerial");
                BBPMessage msgObj = new BBPMessage(errMsg, null, attrVal);
                // This BBPException is not a NamingException, so it leaves the method directly
                // instead of passing through the catch below.
                throw new BBPException(msgObj);
            }
        }
        catch(NamingException e)
        {
            // check for some recoverable errors
            throwCommonBbpException(e, "getCubeBySerial");
            // generate general BBPException
            String compMsg = "BBP45705";
            String errText = "getCubeBySerial() - " + e.toString();
            // need to add detail to this with log pointer and log error group
            BBPMessage msgObj = new BBPMessage(compMsg, null, errText);
            _logger.severe(msgObj, CLASS, "getCubeBySerial");
            throw new BBPException(msgObj);
        }
        finally
        {
            if(ne != null)
            {
                LdapUtils.closeAndReturnNull(ne);
            }
        }
    }

    /**
     * Get the cube information from its entry in the repository.
     * @param uuid of the entry.
     * @return The cube.
     * @throws BBPException if cube does not exist.
     */
    @Override
    public Cube getCubeByUuid(String uuid) throws BBPException
    {
        String attrVal = null;
        Cube cube = null;
        Attributes attrs = null;

        // the uuid is passed as a filter argument so that it gets escaped
        String filter = "(&(objectclass=ibm-bbpcube)(cn={0}))";

        // LDAP search
        SearchControls sc = null;
        NamingEnumeration<SearchResult> ne = null;
        SearchResult sr = null;

        if(_logger.isTraceEnabled())
        {
            _logger.traceFiner("getCubeByUuid called by " + _caller, CLASS, "getCubeByUuid");
        }

        // perform the search
        try
        {
            // set up and perform the search
            sc = new SearchControls(SearchControls.ONELEVEL_SCOPE, 0, 0, null, false, false);
            // Same search shape as getCubeBySerial, filtered on cn. Only the first match is used.
            ne = _ctx.search(DominoRepository.getRepositoryBase(), filter, new Object[] {uuid}, sc);
            if(ne.hasMore())
            {
                sr = ne.next();
                attrs = sr.getAttributes();

                // instantiate and populate our Cube object from the search result
                cube = newCubeFromAttributes(attrs);

                if(_logger.isTraceEnabled())
                {
                    _logger.traceFiner("getCube successful.", CLASS, "getCubeByUuid");
                }
                return cube;
            }
            else
            {
                // need to add detail to this with log pointer and log error group
                String errMsg = "BBP45713";
                attrVal = uuid;
                _logger.severe(errMsg, attrVal, CLASS, "getCubeByUuid");
                BBPMessage msgObj = new BBPMessage(errMsg, null, attrVal);
                // Leaves the method directly, as in getCubeBySerial.
                throw new BBPException(msgObj);
            }
        }
        catch(NamingException e)
        {
            // check for some recoverable errors
            throwCommonBbpException(e, "getCubeByUuid");
            // generate general BBPException
            String compMsg = "BBP45705";
            String errText = "getCubeByUuid() - " + e.toString();
            // need to add detail to this with log pointer and log error group
            BBPMessage msgObj = new BBPMessage(compMsg, null, errText);
            _logger.severe(msgObj, CLASS, "getCubeByUuid");
            throw new BBPException(msgObj);
        }
        finally
        {
            if(ne != null)
            {
                LdapUtils.closeAndReturnNull(ne);
            }
        }
    }

    /**
     * Gets a list of all Cube objects defined in the repository. Attempts to
     * handle LDAP connection errors explicitly.
     *
     * @return the set of cube objects
     *
     * @throws BBPException if the query fails in a nonrecoverable way
     */
    @Override
    public Set<Cube> listCubes() throws BBPException
    {

        HashSet<Cube> cubes = new HashSet<Cube>();

        String filter = null;
        Attributes attrs = null;

        SearchControls sc = null;
        NamingEnumeration<SearchResult> ne = null;
        SearchResult sr = null;

        filter = "(objectclass=ibm-bbpCube)";

        // perform the search
        try
        {
            // set up and perform the search
            sc = new SearchControls(SearchControls.ONELEVEL_SCOPE, 0, 0, null, false, false);
            // A failure to start the search aborts the listing. Failures while reading the results
            // are handled below.
            ne = _ctx.search(DominoRepository.getRepositoryBase(), filter, sc);
        }
        catch(NamingException e)
        {
            // check for some recoverable errors
            throwCommonBbpException(e, "listCubes");
            // generate general BBPException
            String compMsg = "BBP45705";
            String errText = "listCubes() - search - " + e.toString();
            // need to add detail to this with log pointer and log error group
            BBPMessage msgObj = new BBPMessage(compMsg, null, errText);
            _logger.severe(msgObj, CLASS, "listCubes");
            throw new BBPException(msgObj);
        }

        String errText = null; // empty unless some exception

        try
        {
            // save whatever information we get, but keep running on exceptions

            while(ne.hasMore())
            {
                // ne.next() and the parsing both sit inside this catch. A NamingException or a
                // runtime exception for one entry, such as a missing required attribute, only
                // skips that entry with BBP45798. Only a failure of hasMore() reaches the outer
                // catch.
                try
                {
                    sr = ne.next();
                    attrs = sr.getAttributes();

                    // instantiate and populate our Cube object from the search result
                    Cube cube = newCubeFromAttributes(attrs);
                    cubes.add(cube);
                }
                catch(Exception e)
                {
                    String errMsg = "BBP45798";
                    String tmpText = "listCubes() - parsing attributes - " + e.toString();
                    _logger.severe(errMsg, tmpText, CLASS, "listCubes");
                    // keep on running
                }
            }
        }
        catch(NamingException e)
        {

            String errMsg = "BBP45705";
            errText = "listCubes() - hasMore() - " + e.toString();
            _logger.severe(errMsg, errText, CLASS, "listCubes", e);
            // If hasMore() fails after at least one cube was read, the cubes read so far are
            // returned with no error and no marker that the set is partial. Only when nothing was
            // read does this throw BBP45705.
            if(cubes.isEmpty())
            {
                BBPMessage msgObj = new BBPMessage(errMsg, null, errText);
                throw new BBPException(msgObj);
            }

            // the cube list contains as many objects as could be read, so
            // go ahead and return what we have
        }
        finally
        {
            if(ne != null)
            {
                // The enumeration is closed on every path, including the partial-result and throw
                // paths above.
                LdapUtils.closeAndReturnNull(ne);
            }
        }

        return cubes;
    }

    /**
     * Look up this cube instance in the repository.
     * @return a Cube object reflecting information about this cube.
     * @throws BBPException if this Cube isn't in the repository
     */
    @Override
    public Cube getThisCube() throws BBPException
    {
        // Looks this cube up by the DN from DominoRepository.getCubeDn, not by a DN built from a
        // uuid.
        return this.getCubeByDn(DominoRepository.getCubeDn());
    }

    /**
     * Construct a dn to the cube entry.
     * @param cube The Cube as returned in the getCube().
     * @return The DN to the cube entry.
     * @throws BBPException in the event that the repository is misconfigured.
     */
    private static String getCubeEntryDn(Cube cube) throws BBPException
    {
        return getCubeEntryDn(cube.getUuid());
    }

    /**
     * Construct a dn to the cube entry.
     * @param cubeUuid The UUID of the CUbe.
     * @return The DN to the cube entry.
     * @throws BBPException in the event that the repository is misconfigured.
     */
    static String getCubeEntryDn(String cubeUuid) throws BBPException
    {
        String searchBase = null;
        try
        {
            searchBase = DominoRepository.getRepositoryBase();
        }
        catch(BBPException e)
        {
            String emsg = "Caught exception from getRepositoryBase: " + e.toString();
            _logger.severe(emsg, CLASS, "getCubeEntryDn");
            // The original exception is rethrown unchanged after logging.
            throw e;
        }
        // Example: uuid "1234" with base "o=base" gives "cn=1234,o=base". The uuid is inserted as
        // is, so it must be a valid RDN value on its own.
        String cubeDn = "cn=" + cubeUuid + "," + searchBase;
        return cubeDn;
    }

    /**
     * Updates the cube password for the given cube entry.
     *
     * @param dn                String containing the cube entry RDN and RepositoryBase
     * @param password          Password containing the password value
     *
     * @throws BBPException if an exception occurs trying to set the password
     */
    public void setCubePassword(String dn, Password password) throws BBPException
    {
        BasicAttribute ba = null;
        ModificationItem[] ma = new ModificationItem[1];

        if(_logger.isTraceEnabled())
        {
            _logger.trace("setCubePassword called by " + _caller, CLASS, "setCubePassword");
        }

        // build the modification item for userPassword
        ba = new BasicAttribute(CUBE_PASSWORD_ATTR, password.getPassword());
        // dn is a full DN, not a uuid. REPLACE leaves userPassword with this single value and
        // removes any others.
        ma[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ba);

        // send the modifyAttributes request
        try
        {
            _ctx.modifyAttributes(dn, ma);
            if(_logger.isTraceEnabled())
            {
                _logger.trace("setCubePassword successful.", CLASS, "setCubePassword");
            }
        }
        catch(NameNotFoundException nnfe)
        {
            String errMsg = "BBP45713";
            _logger.severe(errMsg, dn, CLASS, "setCubePassword");
            BBPMessage msgObj = new BBPMessage(errMsg, null, dn);
            throw new BBPException(msgObj);
        }
        catch(NamingException e)
        {
            // check for some recoverable errors
            throwCommonBbpException(e, "setCubePassword");
            // generate general BBPException
            String compMsg = "BBP45705";
            String errText = "setCubePassword() - modifyAttributes() - " + e.toString();
            // need to add detail to this with log pointer and log error group
            BBPMessage msgObj = new BBPMessage(compMsg, null, errText);
            _logger.severe(msgObj, CLASS, "setCubePassword");
            throw new BBPException(msgObj);
        }
    }

    /**
     * Construct a dn to the region entry.
     *
     * @return The DN to the region entry.
     *
     * @throws BBPException in the event that the repository is misconfigured.
     */
    public static String getRegionEntryDn() throws BBPException
    {
        // Gives "cn=Region,<base>". The region and the cubes share cn as the naming attribute
        // under the same base, so a cube uuid of "Region" would address this same entry.
        return REGION_RDN + "," + DominoRepository.getRepositoryBase();
    }

    /**
     * Create a region entry in the repository.
     * @param region The region to create.
     * @throws BBPException if some concurrency problem occurs or other LDAP error.
     */
    @Override
    public void createRegion(Region region) throws BBPException
    {
        Attributes regionAttrs = null;

        if(_logger.isTraceEnabled())
        {
            _logger.trace("createRegion called by " + _caller, CLASS, "createRegion");
        }

        String dn = getRegionEntryDn();

        // build the region attr list
        regionAttrs = new BasicAttributes();

        Attribute oc = null;

        // build the objectclass attribute -- specific for repository type
        oc = new BasicAttribute("objectclass");
        oc.add("top");
        oc.add("ibm-bbpRegion");
        regionAttrs.put(oc);

        // set the rdn attribute to a static, write-once value
        regionAttrs.put(CUBE_UUID_ATTR, REGION_RDN_VALUE);

        // set attributes here, may or may not be a problem creating without any attribute values set
        if(isNotEmpty(region.getName()))
        {
            // A null or empty name is left off the entry, and so are the primary cube uuid and
            // region id below.
            regionAttrs.put(REGION_NAME_ATTR, region.getName());
        }
        if(isNotEmpty(region.getPrimaryCubeUuid()))
        {
            regionAttrs.put(REGION_PRIMARY_CUBE_ATTR, region.getPrimaryCubeUuid());
        }
        if(isNotEmpty(region.getRegionId()))
        {
            regionAttrs.put(REGION_ID_ATTR, region.getRegionId());
        }
        try
        {
            DirContext insCtx = _ctx.createSubcontext(dn, regionAttrs);
            if(_logger.isTraceEnabled())
            {
                _logger.trace("createRegion successful.", CLASS, "createRegion");
            }
            // The returned context is closed right away, as in createCube.
            LdapUtils.closeAndReturnNull(insCtx);
        }
        catch(NameAlreadyBoundException nabe)
        {
            // entry already exists, just call normal update, which will perform a modify on the obj, not a create
            _logger.trace("ibm-bbpRegion entry already exists, routing to updateRegion()", CLASS, "createRegion");
            // An existing region is updated instead. updateRegion replaces only non-empty values,
            // so fields that are empty in region keep their stored values.
            updateRegion(region);
            return;
        }
        catch(NamingException e)
        {
            // check for some recoverable errors
            throwCommonBbpException(e, "createRegion");
            // generate general BBPException
            String compMsg = "BBP45705";
            String errText = "createRegion() - " + e.toString();
            // need to add detail to this with log pointer and log error group
            BBPMessage msgObj = new BBPMessage(compMsg, null, errText);
            _logger.severe(msgObj, CLASS, "createRegion");
            throw new BBPException(msgObj);
        }
        finally
        {
            // This trace runs on every exit, including the update and throw paths.
            if(_logger.isTraceEnabled())
            {
                _logger.trace("createRegion - done", CLASS, "createRegion");
            }
        }
    }

    /**
     * Delete the region entry.
     *
     * @throws BBPException in the event that the repository is misconfigured
     */
    @Override
    public void deleteRegion() throws BBPException
    {
        String dn = getRegionEntryDn();

        if(_logger.isTraceEnabled())
        {
            _logger.trace("deleteRegion called by " + _caller, CLASS, "deleteRegion");
        }

        try
        {
            // Every NamingException here, including a missing entry or a lost connection, surfaces
            // as BBP45705.
            _ctx.destroySubcontext(dn);
            _logger.trace("deleteRegion successful.", CLASS, "deleteRegion");
        }
        catch(NamingException e)
        {
            // generate general BBPException
            String compMsg = "BBP45705";
            String errText = "deleteRegion() - " + e.toString();
            // need to add detail to this with log pointer and log error group
            BBPMessage msgObj = new BBPMessage(compMsg, null, errText);
            _logger.severe(msgObj, CLASS, "deleteRegion");
            throw new BBPException(msgObj);
        }
    }

    /**
     * Retrieves the region entry.
     *
     * @return Region object with the entry information, or a placeholder entry if not found
     *
     * @throws BBPException when the region entry cannot be accessed
     */
    @Override
    public Region getRegion() throws BBPException
    {
        Attributes attrs = null;
        Region region = null;
        String val = null;

        String dn = getRegionEntryDn();

        if(_logger.isTraceEnabled())
        {
            _logger.traceFiner("getRegion called by " + _caller, CLASS, "getRegion");
        }

        // perform the search
        try
        {
            region = new Region();
            attrs = _ctx.getAttributes(dn);

            val = null;
            Attribute a = attrs.get(REGION_NAME_ATTR);
            if(a != null)
            {
                val = (String) a.get();
                region.setName(val);
            }

            a = attrs.get(REGION_PRIMARY_CUBE_ATTR);
            if(a != null)
            {
                val = (String) a.get();
                region.setPrimaryCubeUuid(val);
            }

            a = attrs.get(REGION_ID_ATTR);
            if(a != null)
            {
                val = (String) a.get();
                region.setRegionId(val);
            }

            if(_logger.isTraceEnabled())
            {
                _logger.traceFiner("getRegion successful.", CLASS, "getRegion");
            }
            return region;
        }
        catch(NamingException e)
        {
            // A missing region entry is not an error. The placeholder has the name "UNKNOWN", this
            // cube as primary and no region id. Every other failure, CommunicationException
            // included, becomes BBP45705.
            if(e instanceof NameNotFoundException)
            {
                // this happens when a cube was migrated and thus the region entry doesn't exist
                _logger.warning("Could not read region, returning fake entry for a migrated cube.", CLASS, "getRegion");
                region = new Region();
                region.setName("UNKNOWN");
                String myUuid = CubeRepository.getCubeUUID();
                region.setPrimaryCubeUuid(myUuid);
                return region;
            }

            // generate general BBPException
            String compMsg = "BBP45705";
            String errText = "getRegion() - " + e.toString();
            // need to add detail to this with log pointer and log error group
            BBPMessage msgObj = new BBPMessage(compMsg, null, errText);
            _logger.severe(msgObj, CLASS, "getRegion");
            throw new BBPException(msgObj);
        }
    }

    /**
     * Update the region entry.
     * @param regionInfo Class that encapsulates the region to update.
     * @throws BBPException when something very bad happens.
     */
    @Override
    public void updateRegion(Region regionInfo) throws BBPException
    {
        Attribute a = null;
        ModificationItem mi = null;
        ModificationItem[] mia = null;
        Vector<ModificationItem> miv = new Vector<ModificationItem>();

        if(_logger.isTraceEnabled())
        {
            _logger.trace("updateRegion called by " + _caller, CLASS, "updateRegion");
        }

        String dn = getRegionEntryDn();

        // iterate through values that we can change
        if(isNotEmpty(regionInfo.getName()))
        {
            // Null or empty values are skipped, so this method can set region fields but never
            // clear them. With all three empty, no request is sent.
            a = new BasicAttribute(REGION_NAME_ATTR, regionInfo.getName());
            mi = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, a);
            miv.add(mi);
        }

        if(isNotEmpty(regionInfo.getPrimaryCubeUuid()))
        {
            a = new BasicAttribute(REGION_PRIMARY_CUBE_ATTR, regionInfo.getPrimaryCubeUuid());
            mi = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, a);
            miv.add(mi);
        }

        if(isNotEmpty(regionInfo.getRegionId()))
        {
            a = new BasicAttribute(REGION_ID_ATTR, regionInfo.getRegionId());
            mi = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, a);
            miv.add(mi);
        }

        mia = new ModificationItem[miv.size()];
        miv.toArray(mia);

        // send the modifyAttributes request
        try
        {
            // only do the modify if there is at least one Modification entry
            if(miv.size() > 0)
            {
                _ctx.modifyAttributes(dn, mia);
                if(_logger.isTraceEnabled())
                {
                    _logger.trace("updateRegion successful.", CLASS, "updateRegion");
                }
            }
        }
        catch(NamingException e)
        {
            // check for some recoverable errors
            throwCommonBbpException(e, "updateRegion");
            // generate general BBPException
            String compMsg = "BBP45705";
            String errText = "updateRegion() - " + e.toString();
            // need to add detail to this with log pointer and log error group
            BBPMessage msgObj = new BBPMessage(compMsg, null, errText);
            _logger.severe(msgObj, CLASS, "updateRegion");
            throw new BBPException(msgObj);
        }
    }
}
