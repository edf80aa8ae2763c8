/*
 * Listener told when a registration succeeds, with its name, type and domain; failures arrive
 * through BaseListener.
 */
package com.ibm.bbp.net.dnssd;

public interface RegisterListener extends BaseListener {

    void serviceRegistered(DNSSDRegistration registration, int flags, String serviceName, String regType, String domain);

}
