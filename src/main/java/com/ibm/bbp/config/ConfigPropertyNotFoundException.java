package com.ibm.bbp.config;

/* ********************************************************
 *
 * File:          ConfigPropertyNotFoundException
 * Description:   An exception related to a property being
 *                 missing in a config file.
 * Usage:         -
 **********************************************************
 *
 */
public class ConfigPropertyNotFoundException extends Exception
{
	/** Added for serialization */
	private static final long serialVersionUID = 1L;

	/* ********************************************************
	* Constructor:  ConfigPropertyNotFoundException()
	* Description:  -<br>
	**********************************************************
	* Inputs:       -
	* Returns:      -
	* Usage:        -
	**********************************************************/
	public ConfigPropertyNotFoundException()
	{
		//call superclass constructor
		super();
	}
	
	/* ********************************************************
	* Constructor:  ConfigPropertyNotFoundException(String)
	* Description:  -<br>
	**********************************************************
	* Inputs:       String message
	* Returns:      -
	* Usage:        -
	**********************************************************
	* @param message  See superclass {@link java.lang.Exception#Exception(String)}
	**********************************************************/
	public ConfigPropertyNotFoundException(String message)
	{
		//call superclass constructor
		super(message);
	}
}
