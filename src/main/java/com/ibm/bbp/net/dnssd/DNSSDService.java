/*
 * Holds a native service reference as a long, set once at construction; stop is native.
 */
package com.ibm.bbp.net.dnssd;

public class DNSSDService {

    protected long sdRefPtr;

    protected DNSSDService(long sdRef) {
        sdRefPtr = sdRef;
    }

    public native void stop();

}
