/*
 * Turns a vault return code into a BBPMessage by adding a fixed offset and attaching the resulting
 * message ID to this exception; both constructors map codes the same way.
 */
package com.ibm.bbp.security.vault;

import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

/**
 * Security Vault Exception.
 */
public class SecurityVaultException extends BBPException 
{
	public static final String CLAS = SecurityVaultException.class.getCanonicalName();
    private static BBPLogger _logger = null;
	static
	{
	    _logger = BBPLoggerFactory.getLogger("com.ibm.bbp.security.vault");
	}
 
	private final static int BBPMESSAGE_VAULT_OFFSET = 41523;
 
	public SecurityVaultException(String bbpMessageId)
	{
		int n = Integer.parseInt(bbpMessageId);
		
		// Codes 18 and 23 reuse the messages of codes 1 and 3.
		if (18 == n)
			n = 1;
		if (23 == n)
			n = 3;
		
		bbpMessageId = "BBP"+(BBPMESSAGE_VAULT_OFFSET+n);
		super.setBBPMessage(new BBPMessage(bbpMessageId));
	}
	public SecurityVaultException(int exceptionNum)
	{	
		if (18 == exceptionNum)
			exceptionNum = 1;
		if (23 == exceptionNum)
			exceptionNum = 3;
	
		// Example: code 5 gives 41523 + 5 = 41528, so the message ID is BBP41528.
		String bbpMessageId = "BBP"+(exceptionNum+BBPMESSAGE_VAULT_OFFSET);
		super.setBBPMessage(new BBPMessage(bbpMessageId));
	}
}
