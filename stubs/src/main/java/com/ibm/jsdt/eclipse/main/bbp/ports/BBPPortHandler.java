// Stand-in for the com.ibm.jsdt.eclipse.main.bbp.ports class BBPPortHandler of the Eclipse toolkit the SDK plugs into (not available from any registry).
package com.ibm.jsdt.eclipse.main.bbp.ports;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells the installer where a chosen port number goes; a variable port handler names the
 * variable (variableId) of a component's task that receives it. The type gives the element name
 * and the attributes written to the package descriptor, read from the data map.
 */
public class BBPPortHandler
{
	public enum HandlerType
	{
		VARIABLE_PORT_HANDLER("variablePortHandler", "variableId", "componentId", "taskId", "taskNumber"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

		private final String type;
		private final List<String> attributeList;

		private HandlerType(String type, String... attributes)
		{
			this.type = type;
			this.attributeList = Arrays.asList(attributes);
		}

		/** The element name. */
		public String getType()
		{
			return type;
		}

		/** The attributes of the element, in order. */
		public List<String> getAttributeList()
		{
			return attributeList;
		}
	}

	private final HandlerType handlerType;
	private final Map<String, String> dataMap = new LinkedHashMap<String, String>();

	public BBPPortHandler(HandlerType handlerType)
	{
		this.handlerType = handlerType;
	}

	public HandlerType getHandlerType()
	{
		return handlerType;
	}

	/** The live attribute values. */
	public Map<String, String> getDataMap()
	{
		return dataMap;
	}

	public void put(String key, String value)
	{
		dataMap.put(key, value);
	}
}
