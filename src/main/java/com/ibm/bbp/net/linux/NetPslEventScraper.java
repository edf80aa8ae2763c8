package com.ibm.bbp.net.linux;

import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.CommandRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Pages through events by start number. Every successful fetch resets mostRecentEvent, currEvent
 * and leastRecentEvent from the first output line.
 */
public class NetPslEventScraper {
	private static final String CLASS =
		NetPslEventScraper.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger
	("com.ibm.bbp.net");
	private static final String PSL_EVENT_COMMAND = "/opt/ISS/issasApache";
	
	private static final int PSL_EVENTS_RETURNED = 50;

	private int mostRecentEvent;
	private int currEvent;
	private int leastRecentEvent;
	
	
	//If a PslEventScraper object is created with the default constructor
	//then the "most recent psl event" presented will be the most recent event
	//in the database.
	//If the idea is to get all firewall events up to a particular point in
	// time then use the second constructor and provide the psl event
	//value that identifies that spot in time.
	
	public NetPslEventScraper()
	{
		this(0);
	}

	public NetPslEventScraper(int eventNumber)
	{
		// All three cursors hold the given number until the first fetch replaces them.
		this.mostRecentEvent = eventNumber;
		leastRecentEvent = this.mostRecentEvent;
		currEvent = this.mostRecentEvent;
	}
	
	private void handleFirstEvent(String firstEvent)
	{
		String splitData[] = firstEvent.split("!,!");
		// The first line holds three numbers in this order: most recent, current, least recent.
		// Non-numeric text throws NumberFormatException, which getPslEvents turns into a null
		// result.
		mostRecentEvent = new Integer(splitData[0]);
		currEvent = new Integer(splitData[1]);
		leastRecentEvent = new Integer(splitData[2]);
	}
	public ArrayList<NetPslEvent> getPreviousPslEvents()
	{
		return getPslEvents(leastRecentEvent);
	}
	
	public ArrayList<NetPslEvent> getNextPslEvents()
	{
		// With currEvent at 200, the next request starts at 250.
		return getPslEvents(currEvent + PSL_EVENTS_RETURNED);
	}
	public ArrayList<NetPslEvent> getPslEvents()
	{
		return getPslEvents(0);
	}
	public ArrayList<NetPslEvent> refreshPslEvents()
	{
		return getPslEvents(0);
	}
	// Method for returning events from the psl database that
	// is called by other javaclasses with an event number 
	// specified.
	public ArrayList<NetPslEvent> getPslEvents(int eventNumber)
	{
		boolean first = true;
		String startEvent = "";
		String command = "";
		ArrayList<NetPslEvent> retVal = new ArrayList<NetPslEvent>();
		try
		{
			CommandRunner cr = new CommandRunner();
			if (!new File(PSL_EVENT_COMMAND).exists())
			{
				netLogger.warning(new BBPMessage("BBP10852",
				null), CLASS, "getCurrentFwRules");
				return null;
			}
			// A start of 0 adds -re. A start of 0 gives "/opt/ISS/issasApache -a ges -parm -st 0
			// -re", and 120 gives "... -st 120".
			command =PSL_EVENT_COMMAND + " -a ges -parm -st ";
			startEvent = new Integer(eventNumber).toString();
			command = command + startEvent;
			if (startEvent.equals("0"))
			{
				command = command + " -re";
			}
			cr.runCommand(command);
			/* Not expecting this to happen so if it does 
			   we currently only log it*/
			ArrayList errors = cr.getErrorList();
			// Anything on the error stream is only logged, and the output is still parsed.
			for (Object eachError : errors)
			{
				netLogger.warning("Error occurred when running " +
						command +". Error is " + eachError);
			}
			ArrayList events = cr.getOutputList();
			// Null means no command, no output or a failure. An empty list means the command
			// answered with only its first line and OK lines.
			if (events.size() == 0)
			{
				return null;
			}
			for (Object eachLine : events)
			{
				String line = eachLine.toString();
				if (first)
				{
					handleFirstEvent(line);
					first = false;
					continue;
				}
				// matches() needs the whole line to fit, so only three-character lines such as
				// "OK." are skipped. A longer line starting with OK is parsed as an event and
				// throws unless it has 13 fields.
				if (line.matches("^OK."))
				{
					continue;
				}
				NetPslEvent temp = new NetPslEvent(line);
				retVal.add(temp);
			}
			return retVal;
		}
		catch(IOException e)
		{
			netLogger.warning(new BBPMessage("BBP10852",
			null), CLASS, "getCurrentFwRules", e);
			return null;
		}
		catch(Exception e)
		{
			netLogger.warning(new BBPMessage("BBP10002", null),
			CLASS, "getCurrentFwRules", e);
			return null;		
		}

	}

	public int getMostRecentEvent() {
		return mostRecentEvent;
	}

	public void setMostRecentEvent(int mostRecentEvent) {
		this.mostRecentEvent = mostRecentEvent;
	}

	public int getLeastRecentEvent() {
		return leastRecentEvent;
	}

	public void setLeastRecentEvent(int leastRecentEvent) {
		this.leastRecentEvent = leastRecentEvent;
	}

}
