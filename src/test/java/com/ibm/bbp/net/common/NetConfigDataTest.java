package com.ibm.bbp.net.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * setGatewayIpAddr keeps the system's one default gateway, as NetConfigReconfigure expects when it
 * sets the private and then the public gateway.
 */
class NetConfigDataTest
{
	@Test
	void thePublicGatewayWinsOnceThePublicInterfaceIsConfigured()
	{
		NetConfigData data = new NetConfigData();
		data.publicPluggedIn = true;
		data.publicAddrType = "static";
		data.setGatewayIpAddr("172.16.2.2");
		data.setGatewayIpAddr("192.0.2.1");
		assertEquals("192.0.2.1", data.getPublicGateway());
		assertNull(data.getPrivateGateway());
	}

	@Test
	void withoutAPublicInterfaceTheGatewayIsThePrivateOne()
	{
		NetConfigData data = new NetConfigData();
		data.publicAddrType = "static";
		data.setGatewayIpAddr("172.16.2.2");
		assertEquals("172.16.2.2", data.getPrivateGateway());
		assertNull(data.getPublicGateway());
	}
}
