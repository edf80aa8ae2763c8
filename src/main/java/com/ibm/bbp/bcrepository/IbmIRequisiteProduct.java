package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;

/**
 * Access to a product requisite of a bc repository server application.
 *
 */
public abstract class IbmIRequisiteProduct extends AbstractBcRepositoryObject {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 200p " //$NON-NLS-1$
        + "All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure " //$NON-NLS-1$
        + "restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

    /**
     * PREREQ is the only constant.
     */
    public enum RequisiteType {
        PREREQ
    }; // Constants for Requisite type

    /**
     * The RequisiteType constant for this requisite.
     */
    protected RequisiteType _requisiteType;
    /**
     * The productid of the product requisite.
     */
    protected String _productId = null;
    /**
     * Array of options for this requisite.
     */
    protected int[] _options = null;
    /**
     * The minimumvrm for this requisite
     */
    protected String _minimumVrm = null;

    /**
     * Package-private so the implementation in this package can link the object to its owning
     * application.
     */
    ServerApplication _parent;

    protected IbmIRequisiteProduct(int repositoryKey) {
        super(repositoryKey);
    }

    /**
     * Creates an IbmIRequisiteProduct for the passed in server application.
     *
     * @param serverApplication
     *            - the ServerApplication the requisite refers to.
     * @param requisiteType
     *            - the RequisiteType of the product requisite.
     * @param productId
     *            - the productId of the requisite.
     * @param options
     *            - the options of the requisite.
     * @param minimumVrm
     *            - the minimum VRM of the requisite.
     * @throws BBPException
     */
    public static IbmIRequisiteProduct create(ServerApplication serverApplication, RequisiteType requisiteType,
                                              String productId, int[] options, String minimumVrm) throws BBPException {
        return IbmIRequisiteProductImpl.createImpl(serverApplication,
                                                   requisiteType,
                                                   productId,
                                                   options,
                                                   minimumVrm);
    }

    /**
     * Delete this IBMiRequisiteProduct.
     */
    public void delete() {
        // Only marks the object. Nothing is removed until the DELETED state is acted on at commit.
        setObjectState(RepositoryObjectState.DELETED);

    }

    /**
     * Get the requisite type
     *
     * @return The requisite type.
     */
    public RequisiteType getRequisiteType() {
        return _requisiteType;
    }

    /**
     * Set the requisite type.
     *
     * @param requisiteType
     *            the <code>RequisiteType</code> to set
     */
    public void setRequisiteType(RequisiteType requisiteType) {
        _requisiteType = requisiteType;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Get the productId.
     *
     * @return the productId
     */
    public String getProductId() {
        return _productId;
    }

    /**
     * Set the productId.
     *
     * @param productId
     *            the productId to set
     */
    public void setProductId(String productId) {
        _productId = productId;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Get the options array.
     *
     * @return the options array
     */
    public int[] getOptions() {
        // Returns the stored array itself, so changes made through it are not flagged as
        // modifications.
        return _options;
    }

    /**
     * Set the options array.
     *
     * @param options
     *            the options to set
     */
    public void setOptions(int[] options) {
        // The array is kept by reference. Later changes to it by the caller change this object
        // without marking it MODIFIED.
        _options = options;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * Get minimum vrm.
     *
     * @return the minimumVrm
     */
    public String getMinimumVrm() {
        return _minimumVrm;
    }

    /**
     * Set minimum vrm.
     *
     * @param minimumVrm
     *            the minimumVrm to set
     */
    public void setMinimumVrm(String minimumVrm) {
        _minimumVrm = minimumVrm;
        setObjectState(RepositoryObjectState.MODIFIED);
    }

    /**
     * The IbmIRequisiteProduct's parent <code>ServerApplication</code>.
     *
     * @return The parent.
     */
    public ServerApplication getParent() {
        return _parent;
    }

    /*
     * Utility to turn an array of integers into a comma-separated chain.
     */
    private static String stringFromIntArray(int[] ary) {
        // A null array gives null, which prints as "null". An empty array gives "empty", so the
        // two cases stay distinct. For example, {1, 3, 12} gives "1,3,12".
        if (null == ary) {
            return null;
        }
        if (ary.length == 0) {
            return "empty"; //$NON-NLS-1$
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ary.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(String.valueOf(ary[i]));
        }
        return sb.toString();
    }

    /**
     * Print this complete object out to the given print stream.
     *
     * @param ps
     *            - The PrintStream to write to.
     * @param indent
     *            - The indent string.
     */
    public void print(PrintStream ps, String indent) {
        ps.println(indent + "---IbmIRequisiteProduct---"); //$NON-NLS-1$
        // Field lines are indented two spaces deeper than the header line.
        indent = indent + "  "; //$NON-NLS-1$
        ps.println(indent + " toString=<" + toString() + ">"); //$NON-NLS-1$ //$NON-NLS-2$
        ps.println(indent + " requisitetype=<" + getRequisiteType() + ">"); //$NON-NLS-1$ //$NON-NLS-2$
        ps.println(indent + " productid=<" + getProductId() + ">"); //$NON-NLS-1$ //$NON-NLS-2$
        ps.println(indent + " options=<" + stringFromIntArray(getOptions()) + ">"); //$NON-NLS-1$ //$NON-NLS-2$
        ps.println(indent + " minimumvrm=<" + getMinimumVrm() + ">"); //$NON-NLS-1$ //$NON-NLS-2$
    }

}
