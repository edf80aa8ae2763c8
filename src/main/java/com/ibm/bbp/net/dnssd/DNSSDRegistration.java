/*
 * Handle for a registered service whose TXT record can be replaced; the public update converts a
 * TXTRecord to raw bytes for the native call.
 */
package com.ibm.bbp.net.dnssd;

public class DNSSDRegistration extends DNSSDService {

    private DNSSDRegistration(long sdRef) {
        super(sdRef);
    }

    public void updateTXTRecord(int flags, TXTRecord newRecord, int ttl) throws DNSSDException {
        updateTXTRecord(flags, newRecord.getRawBytes(), ttl);
    }

    private native void updateTXTRecord(int flags, byte[] newRecord, int ttl)
            throws DNSSDException;

}
