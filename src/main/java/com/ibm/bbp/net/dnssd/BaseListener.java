/*
 * Failure callback shared by DNS-SD listeners, receiving the service and an error code.
 */
package com.ibm.bbp.net.dnssd;

interface BaseListener {
    void operationFailed(DNSSDService service, int errorCode);
}
