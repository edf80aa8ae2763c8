package com.ibm.bbp.security.vault;

import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;

import java.io.UnsupportedEncodingException;

/**
 * This object encapsulates access to OS unique security vault services.  
 */
public class SecurityVault  {
	
    /**
     * The SV_JKS_2048 option identifies data in the vault that is encrypted/decrypted
     * with a 2048-bit JavaKeyStore public key/private key pair.
     */
	public static final String SV_JKS_2048 = "JavaKeyStore2048BitKey";
	
    /**
     *  There was an unknown error
     */
    public final  static int VAULT_UNKNOWN      =  1;

    public static final String CLAS = SecurityVault.class.getCanonicalName();
    private static BBPLogger _logger = null;
    static
    {
    	_logger = BBPLoggerFactory.getLogger("com.ibm.bbp.security.vault");	
    	// The native library is loaded only on Linux, and every native method below is called only
    	// after an isLinux check. The 32- or 64-bit copy is chosen from the com.ibm.vm.bitmode
    	// property.
    	if (OSUtils.isLinux())
    	{
			String bit_mode = System.getProperty("com.ibm.vm.bitmode");
			if (bit_mode.equals("32"))
				System.load("/usr/lib/libvault.so");
			else
				System.load("/usr/lib64/libvault.so");		
		}
    }
    
    /**
     * Registers the application identifier for the appId 
     * 
     * @param appId  The unique identifier for this application.
     * @return 0 if successful, 27 if already registered
     */
    public native int cVaultRegisterAppId(String appId) throws SecurityVaultException;
    /**
     * On IBMi and Windows an app is registered as a validation list entry at index 0, so a data
     * index of 0 would collide with the registration. On any other platform nothing is called and
     * 0 is returned.
     */
    public int vaultRegisterAppId(String appId) throws SecurityVaultException
    {
    	int rc = 0;
    	
    	if (OSUtils.isLinux())
    		return cVaultRegisterAppId(appId);
    	
    	if (OSUtils.isIBMi() || OSUtils.isWindows())
    	{
    		try {
				rc = ValidationListUtils.addValidationListEntry(appId, 0, 0, "", 0, "", 0);
				_logger.trace("Return code is appid registered is "+rc+" for "+appId, CLAS, "vaultRegisterAppId");
			} 
    		catch (BBPException e) 
				{
					// Any validation list failure is reported as VAULT_UNKNOWN, which becomes
					// message BBP41524 (41523 + 1). The original exception is dropped.
					throw new SecurityVaultException(SecurityVault.VAULT_UNKNOWN);
				}
    	}

        // 27 means the appId is already registered
        if (0 != rc && ValidationListUtils.VAULT_NOTUNIQUE != rc)
        {
            SecurityVaultException e = new SecurityVaultException(rc);
            BBPMessage message = e.getBBPMessage();
            _logger.severe(message, CLAS, "vaultRegisterAppId");
            throw e;  	
        }
        _logger.trace("Successfully registered appid "+appId, CLAS, "vaultRegisterAppId");
   		// Returns 27 on re-registration without throwing, so callers can tell it apart from a
   		// first registration.
   		return rc;
    }
    
    /**
     * Unregisters the application identifier for the appId. 
     * Important Note:  You cannot unregister an appId if there is
     * any data still in the security vault for the appId.
     * 
     * @param appId  The unique identifier for this application.
     * @return 0 if successful
     */
    public native int cVaultUnregisterAppId(String appId) throws SecurityVaultException;
    /**
     * On IBMi and Windows the registration entry is removed only when getTotalForApp counts no
     * data entries. Otherwise that count stays in rc and is thrown as an exception code, so data
     * must be deleted first with vaultDeleteDataAppId.
     */
    public int vaultUnregisterAppId(String appId) throws SecurityVaultException
    {
    	int rc = 0;
    	
    	if (OSUtils.isLinux())
    		return cVaultUnregisterAppId(appId);
    	
    	if (OSUtils.isIBMi() || OSUtils.isWindows())
    	{
    		rc = SecurityVaultUtils.getTotalForApp(appId);
    		if (0 == rc)
    		{
    			try 
    			{
					// Index 0 is the registration entry added by vaultRegisterAppId.
					rc = ValidationListUtils.removeValidationListEntry(appId, 0, 0);
				} 
    			catch (BBPException e) 
    			{
					throw new SecurityVaultException(SecurityVault.VAULT_UNKNOWN);
				}
    		}
    	}
        if (0 != rc)
        {
            SecurityVaultException e = new SecurityVaultException(rc);
            BBPMessage message = e.getBBPMessage();
            _logger.severe(message, CLAS, "vaultUnregisterAppId");
            throw e;  	
        }
        _logger.trace("Successfully unregistered appid "+appId, CLAS, "vaultUnregisterAppId");
    	return 0;
    }
    /**
     * Defines data for owner appId. The caller
     * owns the storage for the unencrypted data.  Callers should
     * clear this storage immediately after calling this routine.
     * If an entry already exists for the appId and index and flags is <BR>
     * 0, 27 is returned.<BR>
     * anything > 0, an exception for 27 is thrown.
     * 
     * @param appId  The unique identifier for this application.
     * @param index This application can have mutiple data simultaneously defined. This index assigned by
     * 			    the application serves as a unique identifier for these data items.
     * @param data This is the data this application wants to store in the security vault.
     * @param flags See javadoc above.
     * @return 0 if successful or 27 if passed in index already has data stored.
     * @throws SecurityVaultException 
     */
    private native int cVaultDataStore(String appId, int index, byte[] data, int flags) throws SecurityVaultException;
    /**
     * Callers reach this only through vaultDataStoreString, which passes the byte length as flags.
     */
    private int vaultDataStore(String appId, int index, byte[] data, int flags) throws SecurityVaultException
    {
        int rc = 0;
        if (OSUtils.isLinux())
    		return cVaultDataStore(appId, index, data, flags);

        if (OSUtils.isIBMi() || OSUtils.isWindows())
        {
			// exists reports lookup errors as false, so a failed lookup goes on to the add.
			boolean bExists = SecurityVaultUtils.exists(appId, index);
			if (bExists)
			{
				// Only a flags value of 0 gets 27 back as a return code. Any positive value throws
				// it instead, with message BBP41550 (41523 + 27).
				if (flags > 0)
		            throw new SecurityVaultException(ValidationListUtils.VAULT_NOTUNIQUE);
				else
					return ValidationListUtils.VAULT_NOTUNIQUE;
			}
			try
			{
				rc = ValidationListUtils.addValidationListEntry(appId, index, data);
			}
			catch (BBPException e) 
			{
				throw new SecurityVaultException(SecurityVault.VAULT_UNKNOWN);
			}
        }
        if (0 != rc)
        {
            SecurityVaultException e = new SecurityVaultException(rc);
            BBPMessage message = e.getBBPMessage();
            _logger.severe(message, CLAS, "vaultDataStore");
            throw e;  	
        }
       return 0;
    }
    /**
     * Updates data for owner appId. The caller owns the storage
     * for the unencrypted data.  Callers should clear this storage
     * immediately after calling this routine.
     * 
     * @param appId  The unique identifier for this application.
     * @param index This application can have mutiple data simultaneously defined. This index assigned by
     * 			    the application serves as a unique identifier for these data items.
     * @param data This is the new data this application wants to store in the security vault.
     * @param flags Passed through to the native vault service.
     * @return 0 if successful
     * @throws SecurityVaultException
     */
    private native int cVaultDataUpdate(String appId, int index, byte[] data, int flags) throws SecurityVaultException;
    /**
     * Updates data for owner appId. The caller owns the storage
     * for the unencrypted data.  Callers should clear this storage
     * immediately after calling this routine.
     * 
     * @param appId  The unique identifier for this application.
     * @param index This application can have mutiple data simultaneously defined. This index assigned by
     * 			    the application serves as a unique identifier for these data items.
     * @param data This is the new data this application wants to store in the security vault.
     * @param flags Passed through to the native vault service.
     * @return 0 if successful
     * @throws SecurityVaultException
     */
    private int vaultDataUpdate(String appId, int index, byte[] data, int flags) throws SecurityVaultException
    {
    	// On IBMi and Windows this acts as an upsert: an existing entry is changed and a missing
    	// one is added, so 27 never arises here.
    	int rc = 0;
    	 if (OSUtils.isLinux())
     		return cVaultDataUpdate(appId, index, data, flags);
     			
     	if (OSUtils.isIBMi() || OSUtils.isWindows())
     	{
     		try
     		{
				if (SecurityVaultUtils.exists(appId, index))
				{
					_logger.trace("doing a change, entry exists", CLAS, "vaultDataUpdate");

					rc = ValidationListUtils.changeValidationListEntry(appId, index, data);
				}
				else
				{
					_logger.trace("doing an update, entry does NOT exists", CLAS, "vaultDataUpdate");
					
					rc = ValidationListUtils.addValidationListEntry(appId, index, data);

				}
	     	} 
     		catch (BBPException e) 
			{
				throw new SecurityVaultException(SecurityVault.VAULT_UNKNOWN);
			}
     	}
        if (0 != rc)
        {
            SecurityVaultException e = new SecurityVaultException(rc);
            BBPMessage message = e.getBBPMessage();
            _logger.severe(message, CLAS, "vaultDataUpdate", e);
            throw e;  	
        }
       return 0;
    }
    
    /**
     * Gets the data for the appId and index.
     * 
     * @param appId  The unique identifier for this application.
     * @param index This application can have mutiple data simultaneously defined. This index assigned by
     * 			    the application serves as a unique identifier for these data items.
     * 
     * @return returns the data or null if the data could not be found
     * @throws SecurityVaultException 
     */
    private native byte[] cVaultDataGet(String appId, int index) throws SecurityVaultException;
    /**
     * On Linux the result is the stored data itself. On IBMi and Windows it is the raw validation
     * list entry, which must be parsed with ValidationListEntry. Other platforms get null.
     */
    private byte[] vaultDataGet(String appId, int index) throws SecurityVaultException
    {
    	if (OSUtils.isLinux())
    		return cVaultDataGet(appId, index);
    
    	if (!OSUtils.isIBMi() && !OSUtils.isWindows())
        	return null;
    
    	try 
		{
	  		return ValidationListUtils.findValidationListEntry(appId, 0, index);
		} 
		catch (BBPException e) 
		{
			throw new SecurityVaultException(SecurityVault.VAULT_UNKNOWN);
		}
    }
   
   
    /**
     * Retrieves all registered appIds.
     * 
     * @return Returns an array of appIds, or null on an unsupported platform.
     * @throws SecurityVaultException 
     */
    private native String[] cVaultGetRegisteredApps();
    /**
     * The array is sized by a separate counting pass in getTotalApps. This walk fills it in the
     * same order, keeping only index-0 entries, which are the app registrations.
     */
    public String[] vaultGetRegisteredApps() throws SecurityVaultException
    {
    	if (OSUtils.isLinux())
    		return cVaultGetRegisteredApps();
    	
    	if (!OSUtils.isIBMi() && !OSUtils.isWindows())
        	return null;
    	
   		int nTotal = SecurityVaultUtils.getTotalApps();
  		
    	String appIds[] = new String[nTotal];
    	
    	int i = 0;
    	String entryID = " ";
    	int index = 0;
    	
    	try
    	{
    		// Each lookup is keyed by the previous entry's id and index to fetch the next entry. A
    		// null entry ends the walk.
    		while (entryID != null)
    		{
    			ValidationListEntry entry = ValidationListUtils.findNextValidationListEntry(entryID, 0, index);
    			if (entry != null)
    			{
    				entryID = entry.getEntryID();
    				index = entry.getAppIndex();
    				if (0 == index)
    				{
    					byte[] appIdA = ValidationListUtils.convertStringToByteArray(entryID);
    					int x;
    					// Only going for 100 characters, up to the first NUL byte
        				for (x = 0; x < 100 && 0 != appIdA[x]; x++);
        				// For an id whose bytes are "abc" followed by a NUL, x stops at 3 and
        				// "abc" is stored.
        				appIds[i++] = entryID.substring(0, x);
    				}
    			}
    			else
    				entryID = null;
    		}
     		return appIds;
    	} 
    	catch (BBPException e) 
		{
			throw new SecurityVaultException(SecurityVault.VAULT_UNKNOWN);
		}
    }

    /**
     * Deletes single data item for an appId and index. 
     * 
     * @param appId  The unique identifier for this application.
     * @param index This application can have mutiple data simultaneously defined. This index assigned by
     * 			    the application serves as a unique identifier for these data items.
     * @return returns 0 if successful
     * @throws SecurityVaultException 
     */
    private native int cVaultDeleteDataIndex(String appId, int index) throws SecurityVaultException;
    /**
     * On IBMi and Windows, index 0 is the registration entry, so deleting index 0 removes the
     * registration rather than data.
     */
    public int vaultDeleteDataIndex(String appId, int index) throws SecurityVaultException
    {
        int rc = 0;
        if (OSUtils.isLinux())
     		return cVaultDeleteDataIndex(appId, index);
      			
      	if (OSUtils.isIBMi() || OSUtils.isWindows())
      	{
      		try {
				rc = ValidationListUtils.removeValidationListEntry(appId, 0, index);
			} catch (BBPException e) {
				throw new SecurityVaultException(SecurityVault.VAULT_UNKNOWN);
			}
      	}        
        if (0 != rc)
        {
            SecurityVaultException e = new SecurityVaultException(rc);
            BBPMessage message = e.getBBPMessage();
            _logger.severe(message, CLAS, "vaultDeleteDataIndex");
            throw e;  	
        }
       	_logger.trace("Successfully delete data for appid "+appId+" at index "+index, CLAS, "vaultDeleteDataIndex");
       	return 0;
    }
    /**
     * Gets all data indices for an appId.
     * 
     * @param appId  The unique identifier for this application.
     *  
     * @return returns an array of indices or null if there are none.
     */
    private native int[] cVaultDataIndexGetAll(String appId);
    /**
     * On IBMi and Windows, null means either no data indices or a failed lookup. An empty array is
     * never returned there.
     */
    public int[] vaultDataIndexGetAll(String appId) throws SecurityVaultException
    {
    	if (OSUtils.isLinux())
     		return cVaultDataIndexGetAll(appId);
      			
      	if (!OSUtils.isIBMi() && !OSUtils.isWindows())
      		return null;
      	return SecurityVaultUtils.getAppIndexes(appId);

    }
    /**
     * Deletes all data items for an appId. 
     * After this is called, you can unregister the appId.
     * 
     * @param appId
     * 
     * @return returns 0 if successful
     */
    private native int cVaultDeleteDataAppId(String appId) throws SecurityVaultException;
    /**
     * Only nonzero indices are collected, so the registration entry survives and
     * vaultUnregisterAppId can follow. Removal stops at the first failing index, and entries
     * already removed stay removed.
     */
    public int vaultDeleteDataAppId(String appId) throws SecurityVaultException
    {
        int rc = 0;
        if (OSUtils.isLinux())
     		return cVaultDeleteDataAppId(appId);
      			
      	if (!OSUtils.isIBMi() && !OSUtils.isWindows())
      		return 0;
      	 int[] idxs = SecurityVaultUtils.getAppIndexes(appId);
     	 // A null array means no data or a failed lookup, and both end in success.
     	 for (int i = 0; null != idxs && i < idxs.length; i++)
     	 {
     		try {
				rc = ValidationListUtils.removeValidationListEntry(appId, 0, idxs[i]);
			} catch (BBPException e) {
				throw new SecurityVaultException(SecurityVault.VAULT_UNKNOWN);
			}
      	
     		if (0 != rc)
     		{
     			SecurityVaultException e = new SecurityVaultException(rc);
     			BBPMessage message = e.getBBPMessage();
     			_logger.severe(message, CLAS, "vaultDeleteDataAppId");
     			throw e;  	
     		}
     	 }
     	_logger.trace("Successfully delete data for appid "+appId, CLAS, "vaultDeleteDataIndex");
       	return 0;
    }
    /**
     * Checks a vault return code in the native vault service.
     * @return the result of the native check
     */
    public native int vaultCheckRC(int rc);
	
    /**
     * The byte length is passed as flags, so for any non-empty string a duplicate index throws
     * code 27 instead of returning it. For example, "abc" encodes to 3 bytes and gives flags 3.
     * Empty strings are rejected first with BBP41556, and a null string throws
     * NullPointerException from length().
     */
    public int vaultDataStoreString(String appId, int index, String string) throws BBPException
    {
    	try
     	{
    		
    		if (0 == string.length())
    	    	throw new BBPException(new BBPMessage("BBP41556"));				
			byte [] ba = string.getBytes("UTF8");
			int rc = vaultDataStore(appId, index, ba, ba.length);
	       	_logger.trace("Successfully stored string for appid "+appId+" at index "+index, CLAS, "vaultDeleteDataIndex");
	         return rc;
    	} 
     	catch (SecurityVaultException e) 
    	{
		    BBPMessage message = e.getBBPMessage();
		    _logger.severe(message, CLAS, "vaultDataStoreString", e);
		    throw new BBPException(message);
		} 
    	catch (UnsupportedEncodingException e) 
    	{
		    String m = "Unsupported encoding exception for string at app_id "+appId+" at index "+index;
		    _logger.severe(m, CLAS, "vaultDataStoreString", e);
		    throw new BBPException(e);
		}
    }
    
    /**
     * The two paths decode differently. Linux treats the returned bytes as UTF-8 text, while IBMi
     * and Windows parse a ValidationListEntry and return its getEncrData value.
     */
    public String vaultDataGetString(String appId, int index) throws BBPException
    {
    	if (OSUtils.isLinux())
    	{
    		try
    		{
	    		byte[] bytes = vaultDataGet(appId, index);
	    		if (null == bytes)
	    			return null;
	    		return new String(bytes, 0, bytes.length, "UTF8");
    		} 
    		catch (SecurityVaultException e) 
    		{
    			BBPMessage message = e.getBBPMessage();
    			_logger.severe(message, CLAS, "vaultDataGetString", e);
    			throw new BBPException(message);
    		} 
    		catch (UnsupportedEncodingException e) 
    		{
    			String m = "Unsupported encoding exception for string at app_id "+appId+" at index "+index;
    			_logger.severe(m, CLAS, "vaultDataGetString", e);
    			throw new BBPException(e);
    		}
	    }
    	
    	if (!OSUtils.isIBMi() && !OSUtils.isWindows())
    		return null;
  
    	byte[] b = vaultDataGet(appId, index);
    	// A missing entry on IBMi or Windows yields null here rather than an exception.
    	if (null == b)
    	{
    		_logger.trace("Null returned for "+appId+" at index "+index, CLAS, "vaultDataGetString");
        	return null;
     	}
    	
    	ValidationListEntry vle = new ValidationListEntry(b);
    	String encrData = vle.getEncrData();
    	_logger.trace("Successfully got string for appid "+appId+" at index "+index, CLAS, "vaultDataGetString");
        return encrData;
    }
    
    /**
     * Empty strings are rejected with BBP41556 before encoding. The UTF-8 byte length is passed as
     * flags.
     */
    public int vaultDataUpdateString(String appId, int index, String string) throws BBPException
    {
    	try
     	{
    		
    		if (0 == string.length())
    	    	throw new BBPException(new BBPMessage("BBP41556"));				
			byte [] bytes = string.getBytes("UTF8");
			int rc = vaultDataUpdate(appId, index, bytes, bytes.length);
	       	_logger.trace("Successfully updated string for appid "+appId+" at index "+index, CLAS, "vaultDataUpdateString");
	        return rc;
    	} 
     	catch (SecurityVaultException e) 
    	{
		    BBPMessage message = e.getBBPMessage();
		    _logger.severe(message, CLAS, "vaultDataUpdateString", e);
		    throw new BBPException(message);
		} 
    	catch (UnsupportedEncodingException e) 
    	{
		    String m = "Unsupported encoding exception for string at app_id "+appId+" at index "+index;
		    _logger.severe(m, CLAS, "vaultDataUpdateString", e);
		    throw new BBPException(e);
		}
	}

    /**
     * This stores through vaultDataStoreString, so an existing password at this index causes an
     * exception. Use updatePassword to overwrite.
     */
    public int storePassword(String appId, int index, Password password) throws BBPException
    {
    	return vaultDataStoreString(appId, index, password.getPassword());
    }
    public Password getPassword(String appId, int index) throws BBPException
    {
    	// A null string from a missing entry is still wrapped in a Password object.
    	String s = vaultDataGetString(appId, index);
    	Password password = new Password(s, false);
    	return password;
    }
    /**
     * On IBMi and Windows this adds the password if it is absent and overwrites it otherwise.
     */
    public int updatePassword(String appId, int index, Password password) throws BBPException
    {
    	return vaultDataUpdateString(appId, index, password.getPassword());
    }
    
    public int deletePassword(String appId, int index) throws BBPException
    {
    	return vaultDeleteDataIndex(appId, index);
    }
}
