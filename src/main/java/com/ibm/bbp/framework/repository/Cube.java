/*
 * Holds a mutable description of one cube: its identity, admin IDs, network addresses, OS details,
 * program version and setup state. It implements the region Cube interface. Only the UUID is set
 * by the constructor, and it has no setter. Every other field starts null, except the setup state,
 * which starts UNDEFINED. Callers that fill it only partly must expect nulls from the getters.
 * toString gives a short summary, and print writes every listed field for diagnostics.
 */
package com.ibm.bbp.framework.repository;

import com.ibm.bbp.util.BBPVersion;
import com.ibm.bbp.util.os.OSUtils;

import java.io.PrintStream;

/**
 * A possibly sparsely filled-in definition of a Cube.
 *
 */
public class Cube implements com.ibm.bbp.coreutil.server.region.Cube {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    private String _defaultOSAdminId = null;
    private String _defaultBBPAdminId = null;
    private String _hostname = null;
    private String _ipv4Address = null;
    private String _ipv6Address = null;
    private OSUtils.OSArchitecture _osArchitecture = null;
    private OSUtils.OSFamily _osFamily = null;
    private OSUtils.OSType _osType = null;
    private String _serialNumber = null;
    /**
     * The UUID is fixed at construction because there is no setter for it.
     */
    private String _uuid = null;
    private BBPVersion _version = null;
    /**
     * It defaults to UNDEFINED rather than null, so getSetupState returns null only after
     * setSetupState(null).
     */
    private CubeSetupState _setupState = CubeSetupState.UNDEFINED;

    /**
     * The uuid is stored as given, and null is not rejected.
     */
    public Cube( String uuid ) {
        _uuid = uuid;
    }
    
    public String getDefaultOSAdminId() {
        return _defaultOSAdminId;
    }

    public void setDefaultOSAdminId ( String adminId ) {
        _defaultOSAdminId = adminId;
    }

    public String getDefaultBBPAdminId() {
        return _defaultBBPAdminId;
    }

    public void setDefaultBBPAdminId ( String adminId ) {
        _defaultBBPAdminId = adminId;
    }

    public String getHostname() {
        return _hostname;
    }

    public void setHostname ( String hostname ) {
        _hostname = hostname;
    }
    
    public String getIPv4Address() {
        return _ipv4Address;
    }

    public void setIPv4Address ( String IPv4Address ) {
        _ipv4Address = IPv4Address;
    }
    
    public String getIPv6Address() {
        return _ipv6Address;
    }
    
    public void setIPv6Address ( String IPv6Address ) {
        _ipv6Address = IPv6Address;
    }

    public OSUtils.OSArchitecture getOsArchitecture() {
        return _osArchitecture;
    }

    public void setOsArchitecture ( OSUtils.OSArchitecture arch ) {
        _osArchitecture = arch;
    }

    public OSUtils.OSFamily getOsFamily() {
        return _osFamily;
    }

    public void setOsFamily ( OSUtils.OSFamily family ) {
        _osFamily = family;
    }
    
    public OSUtils.OSType getOsType() {
        return _osType;
    }

    public void setOsType ( OSUtils.OSType type ) {
        _osType = type;
    }
    
    public CubeSetupState getSetupState() {
        return _setupState;
    }

    public void setSetupState ( CubeSetupState state ) {
        _setupState = state;
    }
    
    public String getSerialNumber() {
        return _serialNumber;
    }

    public void setSerialNumber ( String serialNumber ) {
        _serialNumber = serialNumber;
    }
    
    public String getUuid() {
        return _uuid;
    }
    
    public BBPVersion getBBPVersion() {
        return _version;
    }

    public void setBBPVersion ( BBPVersion pgmver ) {
        _version = pgmver;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( "Cube(uuid=" );
        sb.append( _uuid );
        sb.append( ",host=" );
        sb.append( _hostname );
        sb.append( ",ip=" );
        sb.append( _ipv4Address );
        sb.append( ")" );
        return sb.toString();
    }

    /**
     * This method is package-private. It writes a header line and then one field per line,
     * indented two spaces past the header. Each value is wrapped in angle brackets, so an empty
     * string shows as <> and an unset field as <null>.
     */
    void print(PrintStream out, String indent) {
        out.println(indent + "--- Cube entry ---");
        String ind = indent + "  ";
        out.println(ind + "hostname=<" + getHostname() + ">");
        out.println(ind + "ipv4Address=<" + getIPv4Address() + ">");
        out.println(ind + "serialNumber=<" + getSerialNumber() + ">");
        out.println(ind + "uuid=<" + getUuid() + ">");
        // The version is printed through its own toString when set.
        out.println(ind + "bbpversion=<" + getBBPVersion() + ">");
        out.println(ind + "defaultbbpadminid=<" + getDefaultBBPAdminId() + ">");
        out.println(ind + "defaultosadminid=<" + getDefaultOSAdminId() + ">");
        out.println(ind + "osarchitecture=<" + getOsArchitecture() + ">");
        out.println(ind + "osfamily=<" + getOsFamily() + ">");
        out.println(ind + "ostype=<" + getOsType() + ">");
        out.println(ind + "setupstate=<" + getSetupState() + ">");
    }

}
