package com.ibm.bbp.net.dnssd;

/**
 * A DNS-SD operation failed; the error code is the one the DNS-SD library reported.
 */
public class DNSSDException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public DNSSDException(int errorCode) {
        super("DNS-SD error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

}
