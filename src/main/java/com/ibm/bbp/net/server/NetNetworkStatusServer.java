/*
 * Reports the host's network health as JSON or as an application state, built from interface,
 * gateway, DNS, firewall, DHCP, NTP and VPN data that the inherited getters supply.
 * getPlatformNetworkStatus picks the subclass for the running OS family. getStatusDetail
 * serialises each component through the overloaded toJSONObject helpers, and getStatus and
 * getAppState walk the same ordered decision tree to reduce everything to one verdict.
 * getInternetStatus probes connectivity on a schedule, keeping its cached result and check time in
 * static fields that every instance shares.
 */
package com.ibm.bbp.net.server;

import com.ibm.bbp.app.actions.common.AppActionsStatus;
import com.ibm.bbp.net.common.NetNetworkStatusCommon;
import com.ibm.bbp.net.common.NetVpnData;
import com.ibm.bbp.net.ibmi.NetNetworkStatusIbmi;
import com.ibm.bbp.net.linux.NetNetworkStatusLinux;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.os.OSUtils;
import com.ibm.bbp.util.urls.BBPWellKnownUrls;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statuses are returned as plain JSON built from org.json objects, and each nested object carries
 * "dataFormat" 1.
 */
public class NetNetworkStatusServer extends NetNetworkStatusCommon {
	
	protected static final String NET_HTTP_TEST_URL = "http://www.vendor.example";
	private static final String CLASS = NetNetworkStatusServer.class.getName();
	//Timeout value in milliseconds
	protected static final int NET_CONNECTION_TIMEOUT = 30000;
	/**
	 * Retry interval while the internet is marked unreachable; getInternetStatus compares it
	 * against the gap since the last probe.
	 */
	protected static final int NET_REACHABLE_MIN_INTERVAL = 1000*60; //1 minute
	/**
	 * Refresh interval while the internet is marked reachable, so a healthy link is probed at most
	 * once per five minutes.
	 */
	protected static final int NET_REACHABLE_MAX_INTERVAL = 1000*60*5; //5 minutes
	protected static final int NET_UNCONFIGURED_CHECK_INTERVAL = 1000*60*10; //10 minutes
	/**
	 * Static, so the cached probe result and its time are shared by all instances and subclasses.
	 * Starting at 0, the first call's gap equals ts itself, so any ts over five minutes' worth
	 * triggers a probe.
	 */
	protected static long lastInternetCheck = 0;
	protected static long lastDHCPCheck = 0;
	protected static long lastVPNCheck = 0;
	protected static boolean internetReachable = false;
	protected static DHCPServer.Status dhcpStatus = DHCPServer.Status.DOWN;
	protected static NetVpnData.Status vpnStatus = NetVpnData.Status.UNKNOWN;
	
	
	
	/**
	 * Factory that chooses the implementation from OSUtils.getOSFamily(); any family other than
	 * IBMi or Linux gets this base class.
	 */
	public static NetNetworkStatusServer getPlatformNetworkStatus() {
		
		switch (OSUtils.getOSFamily()) {
		case IBMi:
			return new NetNetworkStatusIbmi();
		case Linux:
			return new NetNetworkStatusLinux();
		default:
			return new NetNetworkStatusServer();
		}
		
	}
	
	/**
	 * Returns null for a null interface. Status is written as the enum constant name, network
	 * through its toString, and every address in order into one array.
	 */
	private static JSONObject toJSONObject(Interface item) throws JSONException {
		if(item == null) return null;

		JSONObject jObj = new JSONObject();
		
		jObj.put("name", item.getName());
		jObj.put("status", item.getStatus().name());
		jObj.put("network", item.getNetwork().toString());
		JSONArray addresses = new JSONArray();
		String[] addressList = item.getAddressList();
		for(int i=0; i<addressList.length; i++) {
			addresses.put(addressList[i]);
		}
		jObj.put("address", addresses);
		
		return jObj;
		
	}
	
	private static JSONObject toJSONObject(Gateway item) throws JSONException {
		if(item == null) return null;

		JSONObject jObj = new JSONObject();
		jObj.put("dataFormat", 1);
		jObj.put("address", item.getAddress());
		jObj.put("status", item.isReachable());
		return jObj;
		
	}
	
	private static JSONObject toJSONObject(DNSServer item) throws JSONException {
		if(item == null) return null;

		JSONObject jObj = new JSONObject();
		jObj.put("address", item.getAddress());
		jObj.put("status", item.isReachable());
		return jObj;
		
	}
	
	/**
	 * Wraps a single boolean flag, such as netStatus "reachable", in a versioned object.
	 */
	private static JSONObject toJSONObject(String key, boolean val) throws JSONException {
		JSONObject jObj = new JSONObject();
		jObj.put("dataFormat", 1);
		jObj.put(key, val);
		return jObj;
	}
	
	/**
	 * Two-flag variant, used for the firewall's "active" and "configured" pair.
	 */
	private static JSONObject toJSONObject(String k1, boolean v1, String k2, boolean v2) throws JSONException {
		JSONObject jObj = new JSONObject();
		jObj.put("dataFormat", 1);
		jObj.put(k1, v1);
		jObj.put(k2, v2);
		return jObj;
	}
	
	private static JSONObject toJSONObject(DHCPServer item) throws JSONException {
		if(item == null) return null;

		JSONObject jObj = new JSONObject();
		jObj.put("dataFormat", 1);
		jObj.put("status", item.getStatus().name());
		return jObj;
		
	}

	private static JSONObject toJSONObject(NTPServer item) throws JSONException {
		if(item == null) return null;

		JSONObject jObj = new JSONObject();
		jObj.put("dataFormat", 1);
		jObj.put("status", item.getStatus().name());
		return jObj;
		
	}

	private static JSONObject toJSONObject(VPNServer item) throws JSONException {
		if(item == null) return null;

		JSONObject jObj = new JSONObject();
		jObj.put("dataFormat", 1);
		jObj.put("status", item.getStatus().name());
		return jObj;
		
	}
	
	/**
	 * @return {@link org.json.JSONObject} a detailed status object in JSON format
	 * @throws JSONException 
	 */
	public JSONObject getStatusDetail() throws JSONException {
		
		JSONObject innerJsonObject = new JSONObject();
		innerJsonObject.put("dataFormat", 1);
		
		//Interface
		JSONArray interfaces = new JSONArray();
		// Interface and DNS arrays are built first, but their keys are added only when the list is
		// non-empty, so an empty list leaves the key out entirely.
		Interface[] interfaceList = getInterfaceList();
		for(int i=0; i<interfaceList.length; i++) {
			interfaces.put(toJSONObject(interfaceList[i]));
		}
		if(interfaceList.length>0) {
			JSONObject item = new JSONObject();
			item.put("dataFormat", 1);
			item.put("interfaceList", interfaces);
			
			innerJsonObject.put("interface", item);
		}
		
		//Gateway
		if(getGateway() != null) {
			innerJsonObject.put("gateway", toJSONObject(getGateway()));
		}
		
		//DNS Server
		JSONArray dnsServers = new JSONArray();
		DNSServer[] dnsServerList = getDNSServerList();
		for(int i=0; i<dnsServerList.length; i++) {
			dnsServers.put(toJSONObject(dnsServerList[i]));
		}
		if(dnsServerList.length>0) {
			JSONObject item = new JSONObject();
			item.put("dataFormat", 1);
			item.put("dnsList", dnsServers);
			
			innerJsonObject.put("dns", item);
		}
		
		//Net Status
		innerJsonObject.put("netStatus", toJSONObject("reachable", isInternetReachable()));
		
		//FW Status
		innerJsonObject.put("fwStatus", toJSONObject("active", isFirewallActive(), "configured", isFirewallConfigured()));
		
		//DHCP Status
		innerJsonObject.put("dhcp", toJSONObject(getDHCPServer()));
		
		//NTP Status
		innerJsonObject.put("ntp", toJSONObject(getNTPServer()));

		//VPN Status
		innerJsonObject.put("vpn", toJSONObject(getVpnServer()));

		JSONObject jsonObject = new JSONObject();
		// The detail is nested under one response key that callers look up by name.
		jsonObject.put("comIbmBbpNetStatusDetailResponseData", innerJsonObject);

		return jsonObject;
		
	}
	
	/**
	 * @return {@link org.json.JSONObject} a status object in JSON format
	 * @throws JSONException 
	 */
	public JSONObject getStatus() throws JSONException {
		// Each branch below can only move the value to "5" or "7", never back to "0".
		String status = "0"; //<--- View is expecting a String value which is why this is a String data type

		//-----------------------------------------------------------------
		// Determine status
		// 0  - Running, no failure occurred
		// 5  - Partially Running, failure was limited to some elements
		// 7  - Not Present/Loaded, 
		
		if(getGateway() != null && getGateway().isReachable()) { 
			// The loop breaks on the first reachable server, so dns ends as 0 or 1 and only says
			// whether any DNS server answers.
			int dns = 0;
			DNSServer[] dnsServerList = getDNSServerList();
			for(int i=0; i<dnsServerList.length; i++) {
				if(dnsServerList[i].isReachable()) {
					dns++;
					break;
				}
			}
			
			// A reachable gateway with no reachable DNS is reported as "7", the same as having no
			// gateway.
			if(dns == 0) {
				status = "7";
			}
			else {
				if(!isInternetReachable()) {
					status = "5"; //we don't have to check FW status here
				}
				else {
					if(isFirewallConfigured() && !isFirewallActive()) {
						status = "5";
					}
					else {
						// A down or unplugged interface sets "5", and the DHCP, NTP and VPN chain
						// that follows can also set "5" but never clears it. For example, an
						// unplugged port with every server up still gives "5".
						Interface[] interfaceList = getInterfaceList();
						for(int i=0; i<interfaceList.length; i++) {
							if(interfaceList[i].isDown() || interfaceList[i].isUnplugged()) {
								status = "5";
								break;
							}
						}
						
						if(getDHCPServer().getStatus().equals(DHCPServer.Status.DOWN)) {
							status = "5";
						}
						else if(getNTPServer().getStatus().equals(NTPServer.Status.DOWN)) {
							status = "5";
						}
						else if(getVpnServer().getStatus() == NetVpnData.Status.INACTIVE) {
							status = "5";
						}
					}
				}
			}
		}
		else {
			status = "7";
		}
				
		JSONObject innerJsonObject = new JSONObject();
		innerJsonObject.put("dataFormat", 1);
		innerJsonObject.put("STATUS", status);
		
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("comIbmBbpNetStatusResponseData", innerJsonObject);

	    return jsonObject;
		
	}

	/**
	 * Same ordered checks as getStatus, mapped to an AppState. Unlike getStatus, NTP is not
	 * consulted. A missing gateway or no reachable DNS gives PARTIALLYRUNNING rather than a
	 * separate not-present state.
	 */
	public AppActionsStatus.AppState getAppState() {
		AppActionsStatus.AppState status = AppActionsStatus.AppState.RUNNING;

		//-----------------------------------------------------------------
		// Determine status
		// 0  - Running, no failure occurred
		// 5  - Partially Running, failure was limited to some elements
		// 7  - Not Present/Loaded, 
		
		if(getGateway() != null && getGateway().isReachable()) { 
			int dns = 0;
			DNSServer[] dnsServerList = getDNSServerList();
			for(int i=0; i<dnsServerList.length; i++) {
				if(dnsServerList[i].isReachable()) {
					dns++;
					break;
				}
			}
			
			if(dns == 0) {
				status = AppActionsStatus.AppState.PARTIALLYRUNNING;
			}
			else {
				if(!isInternetReachable()) {
					status = AppActionsStatus.AppState.PARTIALLYRUNNING; //we don't have to check FW status here
				}
				else {
					if(isFirewallConfigured() && !isFirewallActive()) {
						status = AppActionsStatus.AppState.PARTIALLYRUNNING;
					}
					else {
						Interface[] interfaceList = getInterfaceList();
						for(int i=0; i<interfaceList.length; i++) {
							if(interfaceList[i].isDown() || interfaceList[i].isUnplugged()) {
								status = AppActionsStatus.AppState.PARTIALLYRUNNING;
								break;
							}
						}
						
						if(getDHCPServer().getStatus().equals(DHCPServer.Status.DOWN)) {
							status = AppActionsStatus.AppState.PARTIALLYRUNNING;
						}
						else if(getVpnServer().getStatus() == NetVpnData.Status.INACTIVE) {
							status = AppActionsStatus.AppState.PARTIALLYRUNNING;
						}
					}
				}
			}
		}
		else {
			status = AppActionsStatus.AppState.PARTIALLYRUNNING;
		}

	    return status;
		
	}
	
	/**
	 * ts is the caller's current time on the same clock as lastInternetCheck. A probe runs only
	 * when the cached result is stale; otherwise the cached value is republished through
	 * setInternetReachable.
	 */
	protected void getInternetStatus(final BBPLogger l, final long ts) {
		l.traceFinest("Get Internet status", CLASS, "getInternetStatus");
		
		HttpURLConnection connection = null;
		// Example: marked unreachable and last checked 90000 ms ago, 90000 > 60000 so it probes.
		// If marked reachable, 90000 is not over 300000, so the cached true is reused.
		long lastScan = ts - lastInternetCheck;
		try {
			//Every minute while unreachable, otherwise every five minutes
			if((!internetReachable && lastScan > NET_REACHABLE_MIN_INTERVAL) || lastScan > NET_REACHABLE_MAX_INTERVAL) {
				// A HEAD request to the well-known connectivity service checks reachability
				// without downloading a body.
				connection = (HttpURLConnection)BBPWellKnownUrls.getUrl(BBPWellKnownUrls.WellKnownUrls.VERIFY_INTERNET_CONNECTIVITY_SERVICE, null).openConnection();
				// The connect and read phases are each bounded, at 30000 ms (30 seconds).
				connection.setConnectTimeout(NET_CONNECTION_TIMEOUT);
				connection.setReadTimeout(NET_CONNECTION_TIMEOUT);
				connection.setRequestMethod("HEAD");
				connection.connect();
				int code = connection.getResponseCode();
				l.traceFiner("Internet Status: " + code, CLASS, "getInternetStatus");
				
				// Any response counts as reachable, including server errors, except 401, 407 and
				// 305. Those mean a proxy or credentials are blocking the path.
				boolean status = true;
				if(code==401) {
			    	//Unauthorized
			    	status = false;
			    	
			    }
			    else if(code==407) {
			    	//Proxy authentication required
			    	status = false;
			    }
			    else if(code==305) {
			    	//Use proxy
			    	status = false;
			    }
				
				//Save status
				setInternetReachable(status);
				// The cache and its time are updated only after a completed probe. When an
				// exception occurs, lastInternetCheck stays old, so the next call probes again.
				internetReachable = status;
				lastInternetCheck = ts;
			}
			else {
				setInternetReachable(internetReachable);
			}
		} catch(IOException ioe) {
			l.warning("BBP10002", CLASS, "getInternetStatus", ioe);
		    // A failed probe reports unreachable for this call but leaves the cached
		    // internetReachable unchanged.
		    setInternetReachable(false);
		} catch (BBPException e) {
			l.warning("BBP10002", CLASS, "getInternetStatus", e);
		    setInternetReachable(false);
		} finally {
		    if (connection != null) {
		    	// Disconnect runs even after a failure, and only when openConnection actually
		    	// returned a connection.
		    	connection.disconnect();
		    }
		}

	}

	/**
	 * Updates the lastDHCPCheck field with the value provided.
	 * 
	 * @param ts The timestamp for the last time the DHCP server was checked.
	 */
	public static void setLastDHCPCheck(long ts) {
		// Static, so the timestamp is shared by every instance.
		lastDHCPCheck = ts;
	}

	/**
	 * Updates the lastVPNCheck field with the value provided.
	 * 
	 * @param ts The timestamp for the last time the VPN was checked for
	 *           connectivity.
	 */
	public static void setLastVPNCheck(long ts) {
		// Like lastDHCPCheck, this is a single static value for the whole process.
		lastVPNCheck = ts;
	}

}
