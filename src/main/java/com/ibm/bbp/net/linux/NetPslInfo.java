package com.ibm.bbp.net.linux;

import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Counts events by priority between two dates. getFirewallData never resets the totals, so a
 * second call adds to the first.
 */
public class NetPslInfo {
	
	private java.util.Date startDate;
	private java.util.Date endDate;
	private int highSevTotal;
	private int medSevTotal;
	private int lowSevTotal;
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger
	("com.ibm.bbp.net");
	private static final String CLASS =
		NetPslInfo.class.getName();
	/**
	 * Each instance has its own formatter. SimpleDateFormat is not thread-safe, so one instance
	 * should not be counted from two threads.
	 */
	private SimpleDateFormat formatter = 
	    new SimpleDateFormat ("MM/dd/yyyy HH:mm:ss");
	
	public NetPslInfo(java.util.Date startDate)
	{
		this(startDate,null);
	}
	
	public NetPslInfo(java.util.Date startDate,
			java.util.Date endDate)
	{
		this.startDate = startDate;
		this.endDate = endDate;
		this.medSevTotal = 0;
		this.lowSevTotal = 0;
		this.highSevTotal = 0;
	}

	public int getHighSevTotal() {
		return highSevTotal;
	}

	public void setHighSevTotal(int highSevTotal) {
		this.highSevTotal = highSevTotal;
	}

	public int getLowSevTotal() {
		return lowSevTotal;
	}

	public void setLowSevTotal(int lowSevTotal) {
		this.lowSevTotal = lowSevTotal;
	}

	public int getMedSevTotal() {
		return medSevTotal;
	}

	public void setMedSevTotal(int medSevTotal) {
		this.medSevTotal = medSevTotal;
	}
	
	/**
	 * An empty list still counts as available. Only a null from the scraper means no event data.
	 */
	public boolean isFirewallInfoAvailable()
	{
		if (new NetFirewallLinuxCombo().isIpsSupported())
		{
			/* Perform a get events where there are NONE. 
			 * This should fail if there is no support
			 *  to get the firewall events with*/
			NetPslEventScraper scraper = new NetPslEventScraper(0);
			ArrayList<NetPslEvent> events = new ArrayList<NetPslEvent>();
			events = scraper.getPslEvents();
			if (events == null)
			{
				return false;
			}
			return true;
		}
		return false;
	}
	//	If endDate not set all events from eventdate. Otherwise
	// event date > startdate < enddate
	public boolean getFirewallData()
	{
		final String methodName = "getFirewallData";
		
		/* function to count events based on the priority.*/
		try
		{
			long endDateLong;
			ArrayList<NetPslEvent> events = new ArrayList<NetPslEvent>();
			NetPslEventScraper scraper = new NetPslEventScraper(0);
			events = scraper.getPslEvents();
			int mostRecentEvent = scraper.getLeastRecentEvent();
			// With no endDate, the window ends at the moment of the call.
			if (endDate == null)
			{
				endDateLong = new java.util.Date().getTime();
			}
			else
			{
				endDateLong = endDate.getTime();
			}
			long startDateLong = startDate.getTime();
			// A null first fetch skips the loop and reports true with all totals zero.
			while(events != null)
			{
				for(NetPslEvent event : events)
				{
					// A date not in MM/dd/yyyy HH:mm:ss form throws. The method then returns false
					// and keeps the totals counted so far.
					long timeStamp = formatter.parse(event.getEventDate()).
					    getTime();

					// Both bounds are exclusive. Events newer than the window are skipped; the first
					// event at or before the start ends the whole count.
					if ((timeStamp > startDateLong) && 
						(timeStamp < endDateLong))
					{

						String priority = event.getEventPriority();

						// Priorities other than 1, 2 and 3 are skipped.
						if (priority.equalsIgnoreCase("1")){

							//high
							highSevTotal++;
						}
						if (priority.equalsIgnoreCase("2")){
							//medium
							medSevTotal++;
						}
						if (priority.equalsIgnoreCase("3")){
							//low
							lowSevTotal++;
						}
					}
					else if (timeStamp <= startDateLong)
					{
						return true;
					}
				}
				// Pages back from the previous least recent event. Paging stops once the scraper's
				// least recent number rises above it.
				events = scraper.getPslEvents(mostRecentEvent);
				if (mostRecentEvent < scraper.getLeastRecentEvent())
				{
					return true;
				}
				mostRecentEvent = scraper.getLeastRecentEvent();
			}
			return true;
		}
		catch(Exception e)
		{
			netLogger.warning("Exception occurred in getFirewallData", CLASS,
					methodName);
			return false;
		}
	}	

}
