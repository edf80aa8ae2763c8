package com.ibm.bbp.framework.repository;

import java.io.PrintStream;

/**
 * Region defines region data in the repository.<br>
 */

public class Region {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM " + "(C) COPYRIGHT 2009, 2009 " + "All Rights Reserved. " + "US Government Users restricted Rights -  "
            + "Use, Duplication or Disclosure restricted by GSA ADP " + "Schedule Contract with IBM Corp.";

    /**
     * Get the region name
     * 
     * @return the name
     */
    public String getName() {
        return _name;
    }

    /**
     * Set the region name
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * Get the primary cube UUID
     * 
     * @return the uuid
     */
    public String getPrimaryCubeUuid() {
        return _primaryCubeUuid;
    }

    /**
     * Set the primary cube UUID
     */
    public void setPrimaryCubeUuid(String primaryCubeUuid) {
        _primaryCubeUuid = primaryCubeUuid;
    }

    /** Get the region ID */
    public String getRegionId() {
        return _regionId;
    }

    /**
     * Set the region ID
     */
    public void setRegionId(String regionId) {
        _regionId = regionId;
    }

    //
    // ///////////////////////////// Private or protected methods and variables
    //

    // Just print the region value
    void print(PrintStream out, String indent) {
        // Values are wrapped in angle brackets so a null field prints as <null> and an empty one
        // as <>, which keeps the two distinguishable.
        out.println(indent + "--- Region entry ---");
        // Only the local copy grows, so the caller's indent is unchanged and the fields print two
        // spaces deeper than the header.
        indent += "  ";

        out.println(indent + "name=<" + getName() + ">");
        out.println(indent + "primaryCubeUuid=<" + getPrimaryCubeUuid() + ">");
        out.println(indent + "regionId=<" + getRegionId() + ">");
    }

    // Setup member variables w/ defaults
    private String _name = null;
    /**
     * All fields start null, and the setters accept null.
     */
    private String _primaryCubeUuid = null;
    private String _regionId = null;
}
