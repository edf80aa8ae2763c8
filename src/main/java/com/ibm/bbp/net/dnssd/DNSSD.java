/*
 * Static entry points for DNS-SD service registration and interface index lookups, implemented in
 * native code. The public register converts the TXTRecord to raw bytes with getRawBytes before
 * calling the native overload, so txtRecord must not be null.
 */
package com.ibm.bbp.net.dnssd;

public class DNSSD {

    public static DNSSDRegistration register(int flags, int ifIndex, String serviceName, String regType, String domain,
            String targetHost, int port, TXTRecord txtRecord, RegisterListener listener) throws DNSSDException {
        return register(flags, ifIndex, serviceName, regType, domain, targetHost, port, txtRecord.getRawBytes(),
                listener);
    }

    private native static DNSSDRegistration register(int flags, int ifIndex, String serviceName, String regType,
            String domain, String targetHost, int port, byte[] txtRecord, RegisterListener listener)
            throws DNSSDException;

    public native static int getIfIndexForName(String ifName);

    public native static String getNameForIfIndex(int ifIndex);

}
