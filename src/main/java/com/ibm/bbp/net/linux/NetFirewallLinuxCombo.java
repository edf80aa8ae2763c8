/*
 * Presents two firewall implementations as one, selecting one of them as primary. Configuration
 * changes (interfaces, private-network enablement, services, UDP ports, initialization) are sent
 * to both. Status queries, IPS control and event operations go only to the primary, which
 * refreshNetworkFirewall picks from which one is active. When a delegated process call fails, the
 * primary's message id, args and cause are copied into this object. On success its list or details
 * are copied into the inherited fields, so callers read results from this object as if it did the
 * work.
 */
package com.ibm.bbp.net.linux;

import com.ibm.bbp.config.ConfigPropertyNotFoundException;
import com.ibm.bbp.net.common.NetFirewallData;
import com.ibm.bbp.net.common.NetInterfaceData;

public class NetFirewallLinuxCombo extends NetFirewallServicesLinux
{
	/**
	 * Chosen by refreshNetworkFirewall and null until the constructor calls it; every query method
	 * dereferences it.
	 */
	private NetFirewallServicesLinux primary = null;
	private NetFirewallProventia proventia;
	private NetFirewallSuSEfirewall2 suse;
	
	/*
	 * constructor
	 * instantiates subordinate data for firewall objects and makes a priority decision based on which is active
	 */
	public NetFirewallLinuxCombo()
	{
		// instantiate objects and sort out which one will be primary
		proventia = new NetFirewallProventia();
		suse = new NetFirewallSuSEfirewall2();
		primary = null;
		// Both subordinates must already be assigned, because the selection reads them.
		refreshNetworkFirewall();
	}

	@Override
	public void addStaticInterface(NetInterfaceData netInt)
	{
		// Changes go to suse first, then proventia, so both keep the same configuration whichever
		// one is primary.
		if (suse != null)
		{	suse.addStaticInterface(netInt); }
		
		if (proventia != null)
		{	proventia.addStaticInterface(netInt); }
	}

	@Override
	public void disablePrivateNetworkFirewall()
	{
		if (suse != null)
		{	suse.disablePrivateNetworkFirewall(); }
		
		if (proventia != null)
		{	proventia.disablePrivateNetworkFirewall(); }
	}

	@Override
	public void enablePrivateNetworkFirewall()
	{
		if (suse != null)
		{	suse.enablePrivateNetworkFirewall(); }
		
		if (proventia != null)
		{	proventia.enablePrivateNetworkFirewall(); }
	}

	@Override
	public String firewallDoOperation(String command)
	{
		// Only the primary handles raw operations.
		return primary.firewallDoOperation(command);
	}

	@Override
	public void firewallInitialize()
	{
		if (suse != null)
		{	suse.firewallInitialize(); }
		
		if (proventia != null)
		{	proventia.firewallInitialize(); }
	}

	@Override
	public boolean isFirewallActive()
	{
		return primary.isFirewallActive();
	}


	@Override
	public boolean isIpsActive()
	{
		return primary.isIpsActive();
	}


	@Override
	public boolean isIpsSupported()
	{
		return primary.isIpsSupported();
	}


	@Override
	public boolean processConfigIps(boolean on)
	{
		// Copies the error details so a caller asking this object for the message sees the
		// primary's failure.
		boolean stat = primary.processConfigIps(on);
		if(!stat)
		{
			messageId = primary.getMessageId();
			messageArgs = primary.getMessageArgs();
			messageCause = primary.getMessageCause();
		}
		
		return stat;
	}


	@Override
	public boolean processList()
	{
		boolean stat = primary.processList();
		if (stat == true)
		{
			// Copies the primary's list so getFirewallList on this object returns it.
			firewallList = primary.getFirewallList();
		}
		else
		{
			messageId = primary.getMessageId();
			messageArgs = primary.getMessageArgs();
			messageCause = primary.getMessageCause();
		}
		
		return stat;
	}


	@Override
	public boolean processGetPslEvents()
	{
		boolean stat = primary.processGetPslEvents();
		if (stat)
		{
			// The event list is copied the same way for each of the event-paging calls below.
			eventList = primary.getPslEvents();
		}
		else
		{
			messageId = primary.getMessageId();
			messageArgs = primary.getMessageArgs();
			messageCause = primary.getMessageCause();
		}
		
		return stat;
	}


	@Override
	public boolean processGetMoreRecentPslEvents(int eventId)
	{
		boolean stat = primary.processGetMoreRecentPslEvents(eventId);
		if (stat)
		{
			eventList = primary.getPslEvents();
		}
		else
		{
			messageId = primary.getMessageId();
			messageArgs = primary.getMessageArgs();
			messageCause = primary.getMessageCause();
		}
		
		return stat;
	}


	@Override
	public boolean processGetLessRecentPslEvents(int eventId)
	{
		boolean stat = primary.processGetLessRecentPslEvents(eventId);
		if (stat)
		{
			eventList = primary.getPslEvents();
		}
		else
		{
			messageId = primary.getMessageId();
			messageArgs = primary.getMessageArgs();
			messageCause = primary.getMessageCause();
		}
		
		return stat;
	}


	@Override
	public boolean processGetLeastRecentPslEvents(int eventId)
	{
		boolean stat = primary.processGetLeastRecentPslEvents(eventId);
		if (stat)
		{
			eventList = primary.getPslEvents();
		}
		else
		{
			messageId = primary.getMessageId();
			messageArgs = primary.getMessageArgs();
			messageCause = primary.getMessageCause();
		}
		
		return stat;
	}


	@Override
	public boolean processGetEventDetails(int eventId)
	{
		boolean stat = primary.processGetEventDetails(eventId);
		if (stat)
		{
			// A single event's details come from the primary's details, not from the event list.
			eventDetails = primary.getPslEventDetails();
		}
		else
		{
			messageId = primary.getMessageId();
			messageArgs = primary.getMessageArgs();
			messageCause = primary.getMessageCause();
		}
		
		return stat;
	}


	@Override
	public boolean processClearEvents()
	{
		boolean stat = primary.processClearEvents();
		if (!stat)
		{
			messageId = primary.getMessageId();
			messageArgs = primary.getMessageArgs();
			messageCause = primary.getMessageCause();
		}
		
		return stat;
	}


	@Override
	public int getTotalEvents()
	{
		// Event counters come only from the primary; the other implementation's events are never
		// counted.
		return primary.getTotalEvents();
	}


	@Override
	public int getMostRecentEvent()
	{
		return primary.getMostRecentEvent();
	}


	@Override
	public int getLeastRecentEvent()
	{
		return primary.getLeastRecentEvent();
	}


	@Override
	public void refreshNetworkFirewall()
	{
		// Selection order: proventia missing gives suse; proventia active gives proventia;
		// otherwise suse active gives suse. If neither is active, suse is chosen unless the config
		// has FIREWALL=no, which picks proventia.
		if(proventia == null)
		{
			primary = suse;
		}
		else
		{
			if(proventia.isFirewallActive())
			{
				primary = proventia;
			}
			else if(suse.isFirewallActive())
			{
				primary = suse;
			}
			else
			{
				primary = suse;
				// neither is active: a FIREWALL=no setting selects proventia
				NetConfigFile configFile = NetConfigFile.openRead();
				// An unreadable config file or a missing FIREWALL property leaves suse as primary.
				if (configFile != null) {
					try {
						NetConfigFile.YesNoType yesNo = configFile.getYesNoProperty("FIREWALL");
						if (yesNo == NetConfigFile.YesNoType.no) {
							primary = proventia;
						}
					} catch (ConfigPropertyNotFoundException e) {
						;
					}
				}
			}
		}
	}

	@Override
	public void removeStaticInterface(NetInterfaceData netInt)
	{
		// Removal is also applied to both, mirroring addStaticInterface.
		if (suse != null)
		{	suse.removeStaticInterface(netInt); }
		
		if (proventia != null)
		{	proventia.removeStaticInterface(netInt); }
	}

	@Override
	protected void serviceAdd(NetFirewallData service)
	{
		if (suse != null)
		{	suse.serviceAdd(service); }
		
		if (proventia != null)
		{	proventia.serviceAdd(service); }
	}

	@Override
	protected void serviceRemove(NetFirewallData service)
	{
		if (suse != null)
		{	suse.serviceRemove(service); }
		
		if (proventia != null)
		{	proventia.serviceRemove(service); }
	}

	@Override
	protected void udpServerAllow(int toPort)
	{
		// UDP rules go to both implementations regardless of which one is primary.
		if (suse != null)
		{	suse.udpServerAllow(toPort); }
		
		if (proventia != null)
		{	proventia.udpServerAllow(toPort); }
	}

	@Override
	protected void udpServerDeny(int toPort)
	{
		if (suse != null)
		{	suse.udpServerDeny(toPort); }
		
		if (proventia != null)
		{	proventia.udpServerDeny(toPort); }
	}
}
