// Stand-in for the component integration bus's bus type description (not available from any registry).
package com.ibm.eec.integrationbus.extensionpoints;

/**
 * A bus type as contributed to the bus: its id (getName) and display title.
 */
public class BusTypeInfo
{
	private final String name;
	private final String title;

	public BusTypeInfo(String name, String title)
	{
		this.name = name;
		this.title = title;
	}

	public String getName()
	{
		return name;
	}

	public String getTitle()
	{
		return title;
	}
}
