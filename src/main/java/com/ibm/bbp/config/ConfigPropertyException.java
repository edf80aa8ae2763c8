package com.ibm.bbp.config;

/* ********************************************************
 *
 * File:          ConfigPropertyException
 * Description:   An exception related to property list
 *                config files (property=value).
 * Usage:         -
 **********************************************************
 *
 */
public class ConfigPropertyException extends Exception
{
	/** Added for serialization */
	private static final long serialVersionUID = 1L;

	/* ********************************************************
	* Constructor:  ConfigPropertyException()
	* Description:  -<br>
	**********************************************************
	* Inputs:       -
	* Returns:      -
	* Usage:        -
	**********************************************************/
	public ConfigPropertyException()
	{
		//call superclass constructor
		super();
	}
	
	/* ********************************************************
	* Constructor:  ConfigPropertyException(String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String message
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param message  See superclass {@link java.lang.Exception#Exception(String)}
	**********************************************************/
	public ConfigPropertyException(String message)
	{
		//call superclass constructor
		super(message);
	}
}
