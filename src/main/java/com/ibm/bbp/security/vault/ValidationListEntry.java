package com.ibm.bbp.security.vault;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.BinaryConverter;
import com.ibm.as400.access.CharConverter;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

/**
 * Class that presents a single entry in the validation list (vault)
 */
public class ValidationListEntry {
	// Fields for Entry ID
	private int entryIDLen;
	private int entryIDCCSID;
	private String entryID;
	// Encrypted sensitive data
	// Note special entry ID used in case of registration.  It contains the appid string that was passed in.
	private int encrDataLen;
	private int encrDataCCSID;
	private String encrData;
	// Entry data for a registration entry
	private int entryDataLen;
	private int entryDataCCSID;
	private int appIdIndex;
	private String entryData;


	/**
	 * Log records from this class carry SecurityVault's canonical name, not ValidationListEntry's.
	 */
	public final static String CLAS = SecurityVault.class.getCanonicalName();
	private static BBPLogger _logger = null;
	static {
			_logger = BBPLoggerFactory.getLogger("com.ibm.bbp.security.vault");
	}

	/**
	 * Create a Validation List Entry object from  data (format documented in i5/OS API)
	 * @param b the data to decode into a validation list Entry object
	 * @throws BBPException
	 */
	public ValidationListEntry(byte[] b) throws BBPException {

		CharConverter cc = null;
		int hostCCSID = 0;

		hostCCSID = getSystemCCSID(); 			
		// Create the converter for the system.
		try {
			// If no converter can be built for the host CCSID, fall back to the default converter.
			// The entry is still decoded, but the text fields may not match the host code page.
			cc = new CharConverter(hostCCSID);
		} catch (Exception e) {
			cc = new CharConverter();
			_logger.warning("charConverter init failed, using default charConverter " + e.toString(), CLAS,"ValidationListEntry");
		}
		
        // Looking for entry id length  Number of bytes 1 - 4 = output is int
		int temp = 0;
		entryIDLen = BinaryConverter.byteArrayToInt(b, temp);
		
		// CCSID 											Number of bytes in desc 4 = output is int
		temp = 4;
		entryIDCCSID = BinaryConverter.byteArrayToInt(b, temp);
		
		// Find the entryID  start at end of CCSID												// Number of bytes in desc 100 == output 100 byte string
		temp = 8;
		entryID = cc.byteArrayToString(b, temp, ValidationListUtils.ENTRYID_LENGTH);	 
		
		// App ID Index is next															// Number of bytes in desc 4 == output int
		temp = 104;
		appIdIndex = BinaryConverter.byteArrayToInt(b, temp);

		//	Next is the encrypted data size 											// Number of bytes in desc 4 == output int
		temp = 108;
		encrDataLen = BinaryConverter.byteArrayToInt(b, temp);
			
		//	Next is the encrypted data CCSID 											// Number of bytes in desc 4 == output int
		temp = 112;
		encrDataCCSID = BinaryConverter.byteArrayToInt(b, temp);

		//	Next is the actual encrypted data that was stored in the vault.				
		// copy data into byte array and then translate it into UTF-8 string.  Java strings are unicode.
		temp = 116;
		// encrDataLen comes straight from the buffer, so b must hold at least 116 + encrDataLen
		// bytes. A negative length or a short buffer throws before the try below, so that
		// exception is not wrapped in BBPException.
		byte[] encData = new byte[encrDataLen];
		for (int ii = 0; ii <  encrDataLen; ii++) {
				encData[ii] = b[temp + ii] ;
		}
		try {
			// Decryption returns String with chars mapped to UTF-8
			encrData = new String(encData, 0, encData.length, "UTF-8");
			// isAlphaNumericString gives -1 when every char is acceptable, otherwise the index of
			// the first bad char. A malformed UTF-8 decode, an empty result, or a bad char where the
			// host CCSID reading has none makes the host CCSID reading of the same bytes be used.
			String hostData = cc.byteArrayToString(b, temp, encrDataLen);
			if  (encrData.indexOf('\uFFFD') >= 0 || encrData.length() == 0
					|| (0 <= isAlphaNumericString(encrData) && isAlphaNumericString(hostData) < 0)) {
					//something went wrong in UTF-8 decryption
					//print message and try it the other way
					_logger.warning("UTF-8 decrypt failed", CLAS, "ValidationListEntry");
					int retVal = isAlphaNumericString(encrData);
					_logger.warning("UTF-8 decrypt failed at pos " + retVal + "encrData length is " + encrData.length() , CLAS, "ValidationListEntry");
					// hostData was read from offset 116, the same bytes that were copied
					// into encData.
					encrData = hostData;
			}
		} catch (Exception e) {
			_logger.severe("Exception occurren in ValidationListEntry(byte[] b)" + e.toString(), CLAS, "ValidationListEntry");
	        throw new BBPException(e);
		}

		
		
		//	Next is the length of the entry data.
		// The entry data description starts at a fixed offset, after the space reserved for the encrypted data.
		temp = 716;
		entryDataLen = BinaryConverter.byteArrayToInt(b, temp);
		
		//	Next is the ccsid of the entry data.  Num bytes allocated is 4.
		temp = 720;
		entryDataCCSID = BinaryConverter.byteArrayToInt(b, temp);

		//	Next is the actual event data that was stored in the vault.
		// from validation list essential guide
		//	Entry ID Descritpion
		//		Entry ID length	  4
		//		CCSID			  4
		//	    Identifying Long Data
		//	    Applicaiton ID Index  4
		//      Encrypted Data Description
		//			Encrypted Data Length
		//			CCSID of Unencrypted Data
		//		Encrypted Data
		//		Entry Data Description	
		//    		Entry data length	4
		//			CCSID 4
		//		Event Data
		// The entry data follows the 4 bytes each for entry data len and CCSID of entry data.
		temp = 724;
		// 724 = 720 + 4, right after the entry data CCSID. Read entryDataLen bytes from here, so b
		// must hold at least 724 + entryDataLen bytes.
		entryData = cc.byteArrayToString(b, temp, entryDataLen);

		
		
	}

	/**
	 * Creates a validation list entry for the given appid, index and encrypted data.
	 * @param appId the application id
	 * @param appIdIndex the application id index
	 * @param d the encrypted data
	 * @throws BBPException
	 */
	public ValidationListEntry(String appId, int appIdIndex, byte[] d) throws BBPException {
		try {
			// Unlike the byte[] constructor, a converter failure here is not retried with a
			// default. Every failure is logged and rethrown as BBPException.
			int hostCCSID = getSystemCCSID(); 			
			// Create the converter for the system.
			CharConverter cc = new CharConverter(hostCCSID);
			
			//Fill Entry ID structure (create register operations)
			// length 4, CCSID 4, entry id.
			byte [] b = ValidationListUtils.createEntryIDParm(appId, hostCCSID, appIdIndex);

			
			// Looking for entry id length  Number of bytes 1 - 4 = output is int
			int temp = 0;
			entryIDLen = BinaryConverter.byteArrayToInt(b, temp);
			
			// CCSID 											Number of bytes in desc 4 = output is int
			temp = 4;
			entryIDCCSID = BinaryConverter.byteArrayToInt(b, temp);
			
			// Find the entryID  start at end of CCSID												// Number of bytes in desc 100 == output 100 byte string
			temp = 8;
			entryID = cc.byteArrayToString(b, temp, ValidationListUtils.ENTRYID_LENGTH);	 
			
			// App ID Index is next															// Number of bytes in desc 4 == output int
			temp = 104;
			this.appIdIndex = BinaryConverter.byteArrayToInt(b, temp);
			
			//	Next is the encrypted data size 											// fill it with the size of the data
			encrDataLen = d.length;
			
			//	Next is the encrypted data CCSID 											// put in UTF-8 code page
			encrDataCCSID = ValidationListUtils.ENCRDATA_CCSID;

			//	Next is the actual encrypted data that was stored in the vault.				
			// copy data into byte array and then translate it into UTF-8 string.  Java strings are unicode.
			encrData = new String(d, 0, d.length, "UTF-8");	
			
			
			// Entry Data Description structure Length 4, CCSID 4, data
			byte[] bEd = ValidationListUtils.createEntryDataParm(null, hostCCSID);		
			entryDataLen = BinaryConverter.byteArrayToInt(bEd, 0);
			entryDataCCSID = BinaryConverter.byteArrayToInt(bEd, 4);
			
			entryData = cc.byteArrayToString(bEd, 8, entryDataLen);

			
		} catch (Exception e) {
			_logger.severe("Exception occurren in ValidationListEntry(String appid, int index, byte[] data)" + e.toString(), CLAS, "vaultRegisterAppId");
			_logger.severe("Appid = " + appId + " at index " + appIdIndex, CLAS, "ValidationListEntry");
	        throw new BBPException(e);
		}
	}
	
	public String getEntryID() {
		return this.entryID;
	}
	
	public int getEntryIDLen() {
		return this.entryIDLen;
		
	}
	
	public int getAppIndex() {
		return this.appIdIndex;
	}
	
	public int getEntryIDCCSID() {
		return this.entryIDCCSID;
	}
	

	public String getEncrData() {
		return this.encrData;
		
	}
	
	public int getEncrDataLen() {
		return this.encrDataLen;
		
	}
	
	public int getEncrDataCCSID() {
		return this.encrDataCCSID;
	}
	
	public String getEntryData() {
		return this.entryData;
	}

	public int getEntryDataLen() {
		return this.entryDataLen;
	}

	public int getEntryDataCCSID() {
		return this.entryDataCCSID;
	}

	
	
	/**
	 * Each call creates a new AS400 object for the local system as the current user. Each
	 * constructor calls this once.
	 */
	private int getSystemCCSID() {
		// get localhost representation of AS400 and get ccsid.
		AS400 localSystem = new AS400("localhost", "*CURRENT");
		return localSystem.getCcsid();
	}
	
	
	/**
	 * Returns the index of the first char outside the accepted set, or -1 when there is none. An
	 * empty string returns -1.
	 */
	private int isAlphaNumericString(String s) {
		int retInt = -1; // -1 means all chars were acceptable
		for (int ii = 0; ii < s.length(); ii++) {
			 char c = s.charAt(ii);
			 if (!isAcceptableChar(c)) {
				 retInt = ii;
				 break;
			 }
		}
		return retInt;
	}
	
	/**
	 * Only space, the punctuation listed and ASCII letters and digits are accepted. Any other
	 * char, including accented letters, is rejected.
	 */
	private boolean isAcceptableChar(char c) {
		boolean isOK  = false;
		// leading space char supports the space character
		final String xx = " +._@$#%!&*0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		if (xx.indexOf(c) >= 0) {
			isOK = true;
		} 
		return isOK;
	}
	
	
	/**
	 * Function to print Validation List Entry to 
	 * Entry ID
	 * EntryID CCSID
	 * AppID index
	 * Encrypted Data
	 * Encrypted Data CCSID
	 * Entry Data Length
	 * EntryData CCSID
	 * EntryData  (decrypted)
	 */
	public void printValidationListEntry() {
		
		System.out.println("Validation List Entry");
		System.out.println("-----------------------------------------------");
		System.out.println("Entry ID Len is     " + this.entryIDLen);
		System.out.println("Entry ID CCSID is   " + this.entryIDCCSID);
		System.out.println("Entry ID is         " + this.entryID);
		System.out.println("*** AppId Index is  " + this.appIdIndex);
		System.out.println("-----------------------------------------------");
		System.out.println("Encr Data Len is    " + this.encrDataLen);
		System.out.println("Encr Data CCSID is  " + this.encrDataCCSID);
		System.out.println("Encr Data is        ********");
		System.out.println("-----------------------------------------------");
		System.out.println("Entry Data Len is   " + this.entryDataLen);
		System.out.println("Entry Data CCSID is " + this.entryDataCCSID);
		System.out.println("Entry Data is       " + this.entryData);

		// Every field goes both to standard output and to the log at severe level; the encrypted
		// data itself is masked.
		_logger.severe("Validation List Entry");
		_logger.severe("-----------------------------------------------");
		_logger.severe("Entry ID Len is     " + this.entryIDLen);
		_logger.severe("Entry ID CCSID is   " + this.entryIDCCSID);
		_logger.severe("Entry ID is         " + this.entryID);
		_logger.severe("*** AppId Index is  " + this.appIdIndex);
		_logger.severe("-----------------------------------------------");
		_logger.severe("Encr Data Len is    " + this.encrDataLen);
		_logger.severe("Encr Data CCSID is  " + this.encrDataCCSID);
		_logger.severe("Encr Data is        ********");
		_logger.severe("-----------------------------------------------");
		_logger.severe("Entry Data Len is   " + this.entryDataLen);
		_logger.severe("Entry Data CCSID is " + this.entryDataCCSID);
		_logger.severe("Entry Data is       " + this.entryData);

	}

}
