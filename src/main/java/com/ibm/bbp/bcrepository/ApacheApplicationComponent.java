package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;

/**
 * <p>
 * The ApacheApplicationComponent class is defined as the abstract base class for an Apache application component.
 * </p>
 *
 * @see ApplicationComponent
 */
public abstract class ApacheApplicationComponent extends ApplicationComponent {

    public static final String COPYRIGHT
    = "Licensed Materials - Property of IBM "
    + "(C) COPYRIGHT 2008, 2008 All Rights Reserved. "
    + "US Government Users restricted Rights -  "
    + "Use, Duplication or Disclosure restricted by GSA ADP Schedule "
    + "Contract with IBM Corp.";

    /**
     * Constructor.
     */
    protected ApacheApplicationComponent() {
        super();
    }

    /** Persistence and Versioning */

    /**
     * <p>
     * The create method creates an instance of an application component of this type.
     * </p>
     *
     * @param pApplication The server application with which to associate the component.
     * @param pName The new component name.
     * @return The new component.
     * @exception BBPException The operation failed. The exception message id indicates the reason for the failure.
     */
    public static ApacheApplicationComponent create(final ServerApplication pApplication, final String pName) throws BBPException {
        return ApacheApplicationComponentImpl.createImpl(pApplication, pName);
    }

    /** Identification */

    @Override
    public ComponentType getType() {
        return ComponentType.APACHE;
    }

    /** Application specific */

    /**
     * Return the context root.
     *
     * @return The context root.
     */
    public abstract String getContextRoot();

    /**
     * Set the context root.
     *
     * @param pValue The context root.
     */
    public abstract void setContextRoot(String pValue);

    /**
     * Return the flag indicating if the built-in container is used.
     *
     * @return True if the built-in container is used.
     */
    public abstract boolean usesBuiltinContainer();

    @Override
    protected void printAdditional(final PrintStream pStream, final String pPrefix) {
        pStream.println(pPrefix + "contextroot=<" + getContextRoot() + ">");
        pStream.println(pPrefix + "usesbuiltincontainer=<" + usesBuiltinContainer() + ">");
    }

}
