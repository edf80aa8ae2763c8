package com.ibm.bbp.security.vault;

import java.nio.charset.StandardCharsets;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin2;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.BinaryConverter;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.ConnectionPoolException;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.ServiceProgramCall;
import com.ibm.bbp.coreutil.server.ibmi.SafAS400ConnectionPool;
import com.ibm.bbp.util.exception.BBPException;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.bbp.util.os.OSUtils;
import java.io.ByteArrayOutputStream;

/**
 * Wrappers for IBMi System Security APIs to manage validation list entries in the Vault.
 *
 */
public class ValidationListUtils {

	/**
	 * Shared by every helper below and replaced by each public method with a converter for the
	 * current host CCSID, so the byte helpers depend on a public method having run first.
	 */
	private static CharConverter mConverter;

	/**
	 * Written into the attribute parameter as one byte per character, so its 14 characters match
	 * the 0xE length recorded there.
	 */
	public static final String ENCRYPT_ATTR = "QsyEncryptData";
	/**
	 * Exactly 10 characters, so together with the 10-character library it fills the 20-byte
	 * qualified name with no extra padding.
	 */
	public static final String SECURITY_VAULT_NAME = "QIBMBVAULT";
	public static final String SECURITY_VAULT_LIB = "QUSRSYS   ";//Must be a string of 10 characters

	/**
	 * 96 bytes of entry ID followed by a 4-byte app index.
	 */
	public static final int ENTRYID_LENGTH = 100;
	public static final int ENCRDATA_LENGTH = 600;
	/**
	 * CCSID 1208 is UTF-8, which matches the bytes createEncrDataParm writes.
	 */
	public static final int ENCRDATA_CCSID = 1208;
	/**
	 * Used only to size the all-zero data block sent when the entry data is null.
	 */
	public static final int ENTRYDATA_LENGTH = 1000;

	/**
	 * Values returned by the int-returning public methods; convertErrNoToSecurityVaultException
	 * passes the same numbers to SecurityVaultException.
	 */
	public static final int VAULT_OK = 0;
	public static final int VAULT_ERROR = 1;
	public static final int VAULT_NOTREG = 2;
	public static final int VAULT_PERM = 3;
	public static final int VAULT_ABORT = 4;
	public static final int VAULT_BUSY = 5;
	public static final int VAULT_LOCKED = 6;
	public static final int VAULT_NOMEM = 7;
	public static final int VAULT_READONLY = 8;
	public static final int VAULT_INTERRUPT = 9;
	public static final int VAULT_IOERR = 10;
	public static final int VAULT_CORRUPT = 11;
	public static final int VAULT_NOTFOUND = 12;
	public static final int VAULT_FULL = 13;
	public static final int VAULT_CANTOPEN = 14;
	public static final int VAULT_PROTOCOL = 15;
	public static final int VAULT_EMPTY = 16;
	public static final int VAULT_SCHEMA = 17;
	public static final int VAULT_UNDEFINED = 18;
	public static final int VAULT_CONSTRAINT = 19;
	public static final int VAULT_MISMATCH = 20;
	public static final int VAULT_MISUSE = 21;
	public static final int VAULT_NOLFS = 22;
	public static final int VAULT_AUTH = 23;
	public static final int VAULT_FORMAT = 24;
	public static final int VAULT_RANGE = 25;
	public static final int VAULT_NOTADB = 26;
	public static final int VAULT_NOTUNIQUE = 27;
	public static final int VAULT_NOTEXIST = 28;
	public static final int VAULT_NOTEMPTY = 29;
	public static final int VAULT_CRYPT = 30;
	public static final int VAULT_INDEX = 31;
	public static final int VAULT_APPID = 32;

	public static final String CLAS = ValidationListUtils.class.getCanonicalName();
	private static BBPLogger _logger = null;

	static{
		_logger = BBPLoggerFactory.getLogger("com.ibm.bbp.security.vault");
	}
	
	/**
	 * Update output stream.
	 *
	 * @param os the os
	 * @param arr the arr
	 */
	private static void updateOutputStream(ByteArrayOutputStream os, byte[] arr)
	{
		// Appends every byte in array order; a null array throws NullPointerException.
		for (int i=0;i<arr.length;i++)
		{
			os.write(arr[i]);
		}
	}

	/**
	 * Format the Qualified name parameter as expected by the Security API
	 * Format: 10 characters vault name + 10 characters library name
	 *
	 * @param vaultName the vault name
	 * @param vaultLib the vault lib
	 * @return byte[] array representing the qualified name of the vault
	 * @throws BBPException
	 *
	 */
	private static byte[] createQualNameParm(String vaultName, String vaultLib) throws BBPException
	{
		// The buffer is sized from the two arguments, but its content always comes from the two
		// constants, so callers must pass strings totalling 20 characters.
		byte[] vaultNameBytes = new byte[vaultLib.length()+vaultName.length()];
		String qualifiedName = SECURITY_VAULT_NAME + SECURITY_VAULT_LIB;
		try{
			mConverter.stringToByteArray(qualifiedName, vaultNameBytes);
		}
		catch (Exception e)
		{
			_logger.severe(e.getMessage(), CLAS, "createQualNameParm", e);
			throw new BBPException(e);
		}
		return vaultNameBytes;
	}

	/**
	 * Format the entry ID for consumption by the IBMi public APIs
	 * This format we use represents multiple entries with the same Entry ID with their respective AppIndex values
	 *
	 * @param entryID the entry id
	 * @param entryIDCCSID the entry id ccsid
	 * @param appIndex the app index
	 * @return byte[] array representing the EntryID with the required structure and padding
	 * @throws BBPException
	 */
	protected static byte[] createEntryIDParm(String entryID, int entryIDCCSID, int appIndex) throws BBPException
	{
		//entryID structure:
		//Length and CCSID of information followed by fixed length information
		//holding the entry ID and the appindex

		/**
		 * 	        Offset
  				Dec	Hex			Type				Field
  				0	0			BINARY(4)			Length of the following information
  				4	4			BINARY(4)			CCSID of following information
  				8	8			CHAR(100)Information	Information ID padded with nulls to
												96 bytes then an AppIndex to make the
												100 bytes length requirement of the parameter
		 */

		if (null == mConverter)
		{
			// Created lazily because these protected builders may be called before any public
			// method has set the converter.
			mConverter = getConverter();
		}
		AS400Bin4 bin4 = new AS400Bin4();

		// Result is 4 + 4 + 100 = 108 bytes; AS400Bin4 writes each int as 4 bytes in IBM i
		// (big-endian) order.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

		//First parameter: Length of Information. Dec = 100
		byte[] convertedInt = bin4.toBytes(ENTRYID_LENGTH);
		updateOutputStream(byteOut, convertedInt);

		//Second parameter: CCSID
		convertedInt = bin4.toBytes(entryIDCCSID);
		updateOutputStream(byteOut, convertedInt);

		// A new array is all zeros, which gives the null padding after the ID; a null entryID
		// leaves the whole ID area zero.
		byte[] info = new byte[ENTRYID_LENGTH]; //Entry ID information is 100 bytes long, padded with null chars.
		int i;
		if (null != entryID)
		{
			// The converted ID must be at most 96 bytes: bytes 96 to 99 are overwritten by the app
			// index, and more than 100 bytes throws ArrayIndexOutOfBoundsException.
			byte[] entryIDBytes = convertStringToByteArray(entryID);
			for (i=0;i<entryIDBytes.length;i++)
			{
				info[i] = entryIDBytes[i];
			}
		}

		// The app index always occupies the last 4 bytes, so the same ID with different indexes
		// gives distinct entry IDs.
		byte[] appIndexBytes = bin4.toBytes(appIndex);
		for (i=0;i<4;i++)
		{
			info[96+i] = appIndexBytes[i];
		}

		updateOutputStream(byteOut, info);

		return byteOut.toByteArray();
	}

	/**
	 * Format the Encrypted Data parameter as expected by the Public APIs.
	 *
	 * @param encrData the encr data
	 * @param encrDataCCSID the encr data ccsid
	 * @return byte[] array representing the Encrypted Data formatted with the required length and CCSID
	 * @throws BBPException
	 */
	private static byte[] createEncrDataParm(String encrData, int encrDataCCSID) throws BBPException
	{
		/**
			Offset
			Dec					Hex							Type					Field
			0					0							BINARY(4)				Length of information
			4					4							BINARY(4)				CCSID of information
			8					8							CHAR(600)Information	Contains encrypted data.
	 */

		if (null == mConverter)
		{
			mConverter = getConverter();
		}
		AS400Bin4 bin4 = new AS400Bin4();

		// Output is length, CCSID, then the raw UTF-8 bytes with no padding to 600, so its size
		// varies with the data.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

		//Length of the UTF-8 encoded data that follows
		byte[] convertedInt = bin4.toBytes(encrData.getBytes(StandardCharsets.UTF_8).length);
		// Byte count, not character count: "é" is 1 character but 2 UTF-8 bytes, so the length
		// written is 2. A null encrData throws NullPointerException here.
		updateOutputStream(byteOut, convertedInt);

		convertedInt = bin4.toBytes(encrDataCCSID);
		updateOutputStream(byteOut, convertedInt);
		try
		{
			updateOutputStream(byteOut, encrData.getBytes("UTF-8"));
		}
		catch(Exception e)
		{
			_logger.severe("Encryptd data get bytes failed");
		}

		return byteOut.toByteArray();
	}

	/**
	 * Format the Entry Data parameter as expected by the Public APIs.
	 *
	 * @param entryData the entry data
	 * @param entryDataCCSID the entry data ccsid
	 * @return byte[] array representing the EntryData formatted with the required length, CCSID and padding
	 * @throws BBPException
	 */
	protected static byte[] createEntryDataParm(String entryData, int entryDataCCSID) throws BBPException
	{
		/**
		 * 	Offset
			Dec		Hex				Type				Field
			0		0				BINARY(4)			Length of information
			4		4				BINARY(4)			CCSID of the following data
			8		8				CHAR(1000)			Data
		 */

		if (null == mConverter)
		{
			mConverter = getConverter();
		}
		AS400Bin4 bin4 = new AS400Bin4();

		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

		//First parameter: Length of Information
		byte[] convertedInt;
		byte[] info;
		// Null data is sent as length 0 followed by 1000 zero bytes, so the block keeps its full
		// size.
		if (null == entryData)
		{
			//If no entry data then Length = 0
			convertedInt = bin4.toBytes(0);
			updateOutputStream(byteOut, convertedInt);

			info = new byte[ENTRYDATA_LENGTH];
		}
		else
		{
			// Length is the character count and the data is not padded. For example, "abc" gives
			// length 3 and a total of 4 + 4 + 3 = 11 bytes. This relies on the converter producing
			// one byte per character.
			convertedInt = bin4.toBytes(entryData.length());
			updateOutputStream(byteOut, convertedInt);

			info = convertStringToByteArray(entryData);
		}

		//Second parameter: CCSID
		convertedInt = bin4.toBytes(entryDataCCSID);
		// CCSID must follow the length, matching the layout above, even though both branches write
		// the length first.
		updateOutputStream(byteOut, convertedInt);

		updateOutputStream(byteOut, info);

		return byteOut.toByteArray();
	}

	/**
	 * Format the Attribute Parameter required as input parameter for some calls.
	 *
	 * @param mConverter the m converter
	 * @return the byte[]
	 * @throws BBPException
	 */
	private static byte[] createAttributeParm(CharConverter mConverter) throws BBPException
	{
		//Builds a single attribute record that requests encryption of the entry data

		byte[] attributeParmBytes;
		int i;

		// Total size is 89 bytes: 4 + 28 header bytes, 14 name bytes, 2, 24, 4, 4, 8 and 1.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

		AS400Bin4 bin4 = new AS400Bin4();
		AS400Bin2 bin2 = new AS400Bin2();
		byte[] zeroSet = null;

		//Number of QVAVLA6
		zeroSet = bin4.toBytes(1);
		// Count of records that follow; only one record is built.
		updateOutputStream(byteOut, zeroSet); //Need 1 QVAVLA6 to represent attributes

		//The name of the following QVAVLA6 status is
		zeroSet = bin4.toBytes(2584); //VALIDATIONLISTENTRY
		updateOutputStream(byteOut, zeroSet);

		//Attribute offset in QVAVLA6
		zeroSet = bin4.toBytes(0x0);
		// Offsets below are measured from byte 4, just past the record count.
		updateOutputStream(byteOut, zeroSet);

		//Attribute length in the file
		zeroSet = bin4.toBytes(0x0);
		updateOutputStream(byteOut, zeroSet);

		//Security attribute offset in QVAVLA6
		zeroSet = bin4.toBytes(0x1C);
		// 0x1C = 28, so 4 + 28 = byte 32, where ENCRYPT_ATTR starts after the eight 4-byte header
		// fields.
		updateOutputStream(byteOut, zeroSet);

		//Security attribute length in the file
		zeroSet = bin4.toBytes(0xE);
		// 0xE = 14, the byte length of ENCRYPT_ATTR.
		updateOutputStream(byteOut, zeroSet);

		//Attribute rights offset in QVAVLA6
		zeroSet = bin4.toBytes(0x44);
		// 0x44 = 68. Counting 28 + 14 name bytes + 2 operation bytes + 24 value bytes lands on the
		// record length field.
		updateOutputStream(byteOut, zeroSet);

		//Attribute rights length in the file
		zeroSet = bin4.toBytes(0x11);
		// 0x11 = 17 bytes: record length 4, storage pool 4, two zero words 8, and the 1-byte name.
		updateOutputStream(byteOut, zeroSet);

		//Encryption Attribute
		byte[] encryptionBytes = convertStringToByteArray(ENCRYPT_ATTR);
		updateOutputStream(byteOut, encryptionBytes);

		//Operation
		zeroSet = bin2.toBytes((short) 0);
		updateOutputStream(byteOut, zeroSet);

		//Attribute Value
		zeroSet = bin4.toBytes(0x0);
		for (i=0;i<6;i++)
		{
			updateOutputStream(byteOut, zeroSet);
		}

		//Record Length
		zeroSet = bin4.toBytes(0xFFFFFFFF);
		// 0xFFFFFFFF is the int -1, written as four 0xFF bytes.
		updateOutputStream(byteOut, zeroSet);

		//Auxiliary Storage Pool
		zeroSet = bin4.toBytes(0x1);
		updateOutputStream(byteOut, zeroSet);

		zeroSet = bin4.toBytes(0x0);
		for (i=0;i<2;i++)
		{
			updateOutputStream(byteOut, zeroSet);
		}

		//name of the fist QVAVLA6
		byte[] nameBytes = convertStringToByteArray("1");
		// A single byte, the last of the 89; changing this string breaks the 0x11 length above.
		updateOutputStream(byteOut, nameBytes);

		attributeParmBytes = byteOut.toByteArray();

		return attributeParmBytes;
	}

	/**
	 * Utility to convert the return code to an int.
	 *
	 * @param returnCode the return code
	 * @return zero for success, other for failure. Please consult the IBMi Security API docs for code defines
	 */
	private static int getReturnCode(byte[] returnCode)
	{
		// Bytes 0 to 3 of the service program's return value.
		return BinaryConverter.byteArrayToInt(returnCode, 0);
	}

	/**
	 * Utility to convert the errno to an int.
	 *
	 * @param errno the errno
	 * @return the errno value. Please consult the IBMi Security API docs for code defines
	 */
	private static int getErrno(byte[] errno)
	{
		// Bytes 4 to 7 of the same 8-byte return value.
		return BinaryConverter.byteArrayToInt(errno, 4);
	}


	///////////////////////
	//Public methods
	///////////////////////

	/**
	 * Add Validation list entry to Vault.
	 *
	 * @param entryID String up to 96 characters
	 * @param entryIDCCSID the entry id ccsid
	 * @param appIndex integer representing the index as registered in the SecurityVault
	 * @param encrData String to be encrypted and stored in the vault
	 * @param encrDataCCSID the encr data ccsid
	 * @param entryData String up to 1000 characters to be stored unencrypted in the vault
	 * @param entryDataCCSID the entry data ccsid
	 * @return the int
	 * @throws BBPException
	 */
	public static int addValidationListEntry(String entryID, int entryIDCCSID, int appIndex, String encrData, int encrDataCCSID, String entryData, int entryDataCCSID) throws BBPException
	{
		String methodName = "addValidationListEntry";
		// A connection is borrowed here and returned in the finally block; getConverter borrows
		// and returns a second one.
		AS400 as400 = getAS400Object();
		mConverter = getConverter();
		ProgramCall qsyapi = null;

		try
		{
			qsyapi = new ProgramCall(as400);



			//Setup the program to call.
			String vaultApiName = "/QSYS.LIB/QSYADVLE.PGM";

			//Set the parameters for the program.
			ProgramParameter[] parmList = new ProgramParameter[6];

			//Input: Qualified Name of Vault
			//Note: Qual name is always the same
			byte[] vaultNameBytes = createQualNameParm(SECURITY_VAULT_NAME, SECURITY_VAULT_LIB);
			parmList[0] = new ProgramParameter(vaultNameBytes);

			//Input: EntryID
			byte[] entryIDBytes = createEntryIDParm(entryID, entryIDCCSID, appIndex);
			parmList[1] = new ProgramParameter(entryIDBytes);

			//Input: Encrypted Data
			byte[] encrDataBytes = createEncrDataParm(encrData, ENCRDATA_CCSID);
			parmList[2] = new ProgramParameter(encrDataBytes);

			//Input:Unencrypted data to be stored in vault
			byte[] entryDataBytes = createEntryDataParm(entryData, entryDataCCSID);
			parmList[3] = new ProgramParameter(entryDataBytes);

			//Attribute parameter.





			//When no app index is given, an empty placeholder is passed
			//instead of a formatted attribute parameter.
			if (0 == appIndex)
			{
				// With no app index, an 8-byte zero block stands in for the attribute parameter.
				parmList[4] = new ProgramParameter(new byte[8],8);//Place holder for attributes parameter. Not used.
			}
			else
			{
				byte[] attributeParmBytes = createAttributeParm(mConverter);
				parmList[4] = new ProgramParameter(attributeParmBytes);
			}

			//Output: Status information
			//output values has 8 bytes and does not need length
			byte[] retVal = new byte[8];
			// 8-byte in/out status buffer; it is not read after the call.
			parmList[5] = new ProgramParameter(retVal,8);

			//Set the program call parameters
			qsyapi.setProgram(vaultApiName, parmList);

			//Set the return data message option
			qsyapi.setMessageOption(2);

			//Run the program, and check for success.
			boolean okToProceed = qsyapi.run();
			// run() returns false when the program ends with an escape message. Message option 2
			// asks for all messages, so the message list is filled for the branch below.
			if (true != okToProceed)
			{
				//There was a problem getting the public API call status.

				//Get the API call messages and log them

				AS400Message[] userMessages = qsyapi.getMessageList();

				_logger.trace("QSYADVLE failed for entryID" + entryID, CLAS, methodName);
				for (int i=0;i<userMessages.length;i++)
				{
					_logger.trace(userMessages[i].getText(), CLAS, methodName);
				}

				// Only the first message's ID decides the returned code.
				return converti5MessageToInt(userMessages);

			}
		}
		catch (Exception ex)
		{
			_logger.severe(ex.getMessage(), CLAS, "addValidationListEntry", ex);
			// Every failure, including one from the parameter builders, surfaces as BBPException.
			throw new BBPException(ex);
		}
		finally
		{
			if (null != as400)
			{
				// The connection goes back to the pool on every path, including the early return
				// of an error code.
				SafAS400ConnectionPool.returnAS400(as400);
			}
		}

		return VAULT_OK;
	}

	/**
	 * Add a entry in the Validation List vault.
	 *
	 * @param entryID the entry id
	 * @param entryIDCCSID the entry id ccsid
	 * @param entryData the entry data
	 * @throws BBPException
	 */
	public static int addValidationListEntry(String entryID, int entryIDCCSID, byte[] entryData) throws BBPException
	{
		ValidationListEntry entry = new ValidationListEntry(entryID,entryIDCCSID,entryData);
		return addValidationListEntry(entry);
	}

	/**
	 * Add a entry in the Validation List vault.
	 */
	public static int addValidationListEntry(ValidationListEntry entry) throws BBPException
	{
		return addValidationListEntry(entry.getEntryID(), entry.getEntryIDCCSID(),entry.getAppIndex(),entry.getEncrData(),entry.getEncrDataCCSID(),entry.getEntryData(), entry.getEntryDataCCSID());
	}

	/**
	 * Change a entry in the Validation List vault.
	 *
	 * @param entryID the entry id
	 * @param entryIDCCSID the entry id ccsid
	 * @param appIndex the app index
	 * @param encrData the encr data
	 * @param encrDataCCSID the encr data ccsid
	 * @param entryData the entry data
	 * @param entryDataCCSID the entry data ccsid
	 * @return the int
	 * @throws BBPException
	 */
	public static int changeValidationListEntry(String entryID, int entryIDCCSID, int appIndex, String encrData, int encrDataCCSID, String entryData, int entryDataCCSID) throws BBPException
	{
		String methodName = "changeValidationListEntry";
		AS400 as400 = getAS400Object();
		mConverter = getConverter();
		ProgramCall qsyapi = null;

		try
		{
			qsyapi = new ProgramCall(as400);

			//Setup the program to call.
			String vaultApiName = "/QSYS.LIB/QSYCHVLE.PGM";

			//Set the parameters for the program.
			ProgramParameter[] parmList = new ProgramParameter[6];

			//Input: Qualified Name of Vault
			byte[] vaultNameBytes = createQualNameParm(SECURITY_VAULT_NAME, SECURITY_VAULT_LIB);
			parmList[0] = new ProgramParameter(vaultNameBytes);

			//Input: EntryID
			byte[] entryIDBytes = createEntryIDParm(entryID, entryIDCCSID, appIndex );
			parmList[1] = new ProgramParameter(entryIDBytes);

			//Input: Encrypted Data
			byte[] encrDataBytes = createEncrDataParm(encrData, ENCRDATA_CCSID);
			parmList[2] = new ProgramParameter(encrDataBytes);

			//Input:Unencrypted data to be stored in vault
			byte[] entryDataBytes = createEntryDataParm(entryData, entryDataCCSID);
			parmList[3] = new ProgramParameter(entryDataBytes);

			//Attribute parameter.

			//When no app index is given, an empty placeholder is passed
			//instead of a formatted attribute parameter.
			if (0 == appIndex)
			{
				parmList[4] = new ProgramParameter(new byte[8],8); //Null place holder for attributes.
			}
			else
			{
				byte[] attributeParmBytes = createAttributeParm(mConverter);
				parmList[4] = new ProgramParameter(attributeParmBytes);
			}

			//Output: Status information
			//output values has 8 bytes and does not need length
			byte[] retVal = new byte[8];
			parmList[5] = new ProgramParameter(retVal,8);

			//Set the program call parameters
			qsyapi.setProgram(vaultApiName, parmList);

			//Set the return data message option
			qsyapi.setMessageOption(2);

			//Run the program, and check for success.
			boolean okToProceed = qsyapi.run();
			if (true != okToProceed)
			{
				AS400Message[] userMessages = qsyapi.getMessageList();

				_logger.warning("QSYCHVLE failed for entryID " + entryID + " at index " + appIndex, CLAS, methodName);
				for (int i=0;i<userMessages.length;i++)
				{
					_logger.warning(userMessages[i].getText(), CLAS, methodName);
				}

				return converti5MessageToInt(userMessages);
			}
		}
		catch (Exception ex)
		{
			_logger.severe(ex.getMessage(), CLAS, "changeValidationListEntry", ex);
			throw new BBPException(ex);
		}
		finally
		{
			if (null != as400)
			{
				SafAS400ConnectionPool.returnAS400(as400);
			}
		}

		return VAULT_OK;
	}

	/**
	 * Change a entry in the Validation List vault.
	 *
	 * @param entryID the entry id
	 * @param entryIDCCSID the entry id ccsid
	 * @param entryData the entry data
	 * @return the int
	 * @throws BBPException
	 */
	public static int changeValidationListEntry(String entryID, int entryIDCCSID, byte[] entryData) throws BBPException
	{
		ValidationListEntry entry = new ValidationListEntry(entryID,entryIDCCSID,entryData);
		return changeValidationListEntry(entry);
	}

	/**
	 * Change a entry in the Validation List vault.
	 */
	public static int changeValidationListEntry(ValidationListEntry entry) throws BBPException
	{
		return changeValidationListEntry(entry.getEntryID(), entry.getEntryIDCCSID(), entry.getAppIndex(),entry.getEncrData(),entry.getEncrDataCCSID(),entry.getEntryData(), entry.getEntryDataCCSID());
	}

	/**
	 * Fetch a Validation List Entry from the Vault.
	 *
	 * @param entryID the entry id
	 * @param entryIDCCSID the entry id ccsid
	 * @return the byte[]
	 * @throws BBPException
	 */
	public static byte[] findValidationListEntry(String entryID, int entryIDCCSID) throws BBPException
	{
		// App index 0 selects the entry stored without an index.
		return findValidationListEntry (entryID, entryIDCCSID, 0);
	}

	/**
	 * Fetch a Validation List Entry from the Vault.
	 *
	 * @param entryID the entry id
	 * @param entryIDCCSID the entry id ccsid
	 * @param appIndex the app index
	 * @return the byte[]
	 * @throws BBPException
	 */
	public static byte[] findValidationListEntry(String entryID, int entryIDCCSID, int appIndex) throws BBPException
	{
		String methodName = "findValidationListEntry";
		AS400 as400 = getAS400Object();
		mConverter = getConverter();
		ProgramCall qsyapi = null;

		try
		{
			qsyapi = new ProgramCall(as400);

			//Setup the program to call.
			String vaultApiName = "/QSYS.LIB/QSYFDVLE.PGM";

			//Set the parameters for the program.
			ProgramParameter[] parmList = new ProgramParameter[6];

			//Input: Qualified Name of Vault
			byte[] vaultNameBytes = createQualNameParm(SECURITY_VAULT_NAME, SECURITY_VAULT_LIB);
			parmList[0] = new ProgramParameter(vaultNameBytes);

			//Input: EntryID
			byte[] entryIDBytes = createEntryIDParm(entryID, entryIDCCSID, appIndex );
			parmList[1] = new ProgramParameter(entryIDBytes);

			//Attribute parameter.
			parmList[2] = new ProgramParameter(new byte[8],8); //Null place holder for attributes.

			//Receiver varriable
			parmList[3] = new ProgramParameter(ProgramParameter.PASS_BY_REFERENCE, 1724); //Pass by ref
			//Output: Status information
			//output values has 8 bytes and does not need length
			byte[] retVal = new byte[8];
			// 8-byte status output; it is not read.
			parmList[4] = new ProgramParameter(retVal,8);

			//Feedback code
			byte[] retVal2 = new byte[8];
			// 8-byte feedback output; it is not read.
			parmList[5] = new ProgramParameter(retVal2,8);

			//Set the program call parameters
			qsyapi.setProgram(vaultApiName, parmList);

			//Set the return data message option
			qsyapi.setMessageOption(2);

			//Run the program, and check for success.
			boolean okToProceed = qsyapi.run();
			if (true != okToProceed)
			{
				//There was a problem getting the public API call status.

				//Get the API call messages and log them

				AS400Message[] userMessages = qsyapi.getMessageList();

				_logger.warning("QSYFDVLE failed for entryID" + entryID + " at index " + appIndex, CLAS, methodName);

				for (int i=0;i<userMessages.length;i++)
				{
					_logger.warning(userMessages[i].getText(), CLAS, methodName);
				}

				// Failure returns null instead of a VAULT_ code, so callers must check for null.
				return null;
			}

			// The whole 1724-byte receiver buffer is returned without further parsing.
			return parmList[3].getOutputData();	//Output data returned into the receiver variable
		}
		catch (Exception ex)
		{
			_logger.severe(ex.getMessage(), CLAS, "findValidationListEntry", ex);
			throw new BBPException(ex);
		}
		finally
		{
			if (null != as400)
			{
				SafAS400ConnectionPool.returnAS400(as400);
			}
		}
	}

	/**
	 * Find and retrieve the next entry after the one specified by the parameters.
	 *
	 * @param entryID the entry id
	 * @param entryIDCCSID the entry id ccsid
	 * @param appIndex the app index
	 * @return the next validation list entry, or null if there is none
	 * @throws BBPException
	 */
	public static ValidationListEntry findNextValidationListEntry(String entryID, int entryIDCCSID, int appIndex) throws SecurityVaultException, BBPException
	{
		AS400 as400 = getAS400Object();
		mConverter = getConverter();
		ServiceProgramCall qsyapi = null;

		try
		{
			qsyapi = new ServiceProgramCall(as400);

			//Setup the program to call.
			String vaultApiName = "/QSYS.LIB/QSYVLDL.SRVPGM";

			//Set the parameters for the program.
			ProgramParameter[] parmList = new ProgramParameter[3];

			//Input: Qualified Name of Vault
			byte[] vaultNameBytes = createQualNameParm(SECURITY_VAULT_NAME, SECURITY_VAULT_LIB);
			parmList[0] = new ProgramParameter(ProgramParameter.PASS_BY_REFERENCE, vaultNameBytes);

			//Input for find next: EntryID
			byte[] entryIDBytes = createEntryIDParm(entryID, entryIDCCSID, appIndex );
			parmList[1] = new ProgramParameter(ProgramParameter.PASS_BY_REFERENCE, entryIDBytes);

			//Output / Receiver Variable
			parmList[2] = new ProgramParameter(ProgramParameter.PASS_BY_REFERENCE, 1724);



			qsyapi.setProgram(vaultApiName, parmList);
			qsyapi.setProcedureName("QsyFindNextValidationLstEntry");
			qsyapi.setReturnValueFormat(ServiceProgramCall.RETURN_INTEGER);
			qsyapi.setMessageOption(2);

			qsyapi.run();


			//The return from this call hold the errno and return code (fail/success).
			byte[] returnData = qsyapi.getReturnValue();

			// run()'s boolean result is not used; success is judged only by the return code in the
			// return value.
			if (0 != getReturnCode(returnData))
			{
				//This is the Errno
				//we analyzed the errno to help with the error processing
				//such as displaying (at the proper time) the error messages to the user.
				int errno = getErrno(returnData);
				switch (errno)
				{
					// Errno 3026 returns null quietly. Any other errno goes to
					// convertErrNoToSecurityVaultException, whose exception is caught below and
					// rethrown wrapped in BBPException. Errnos it does not map also return null.
					case 3026:
						break;
					default:
						convertErrNoToSecurityVaultException(errno, qsyapi.getMessageList());
						break;
				}
				return null;
			}
			// The receiver bytes are parsed by ValidationListEntry.
			return new ValidationListEntry(parmList[2].getOutputData());
		}
		catch (Exception ex)
		{
			_logger.severe(ex.getMessage(), CLAS, "findNextValidationListEntry", ex);
			throw new BBPException(ex);
		}
		finally
		{
			if (null != as400)
			{
				SafAS400ConnectionPool.returnAS400(as400);
			}
		}
	}

	/**
	 * Remove the entry to be deleted.
	 *
	 * @param entryID the entry id
	 * @param entryIDCCSID the entry id ccsid
	 * @param appIndex the app index
	 * @return the int
	 * @throws BBPException
	 */
	public static int removeValidationListEntry(String entryID, int entryIDCCSID, int appIndex) throws BBPException
	{
		String methodName = "removeValidationListEntry";
		AS400 as400 = getAS400Object();
		mConverter = getConverter();
		ProgramCall qsyapi = null;

		try
		{
			qsyapi = new ProgramCall(as400);

			//Setup the program to call.
			String vaultApiName = "/QSYS.LIB/QSYRMVLE.PGM";

			//Set the parameters for the program.
			ProgramParameter[] parmList = new ProgramParameter[3];

			//Input: Qualified Name of Vault
			byte[] vaultNameBytes = createQualNameParm(SECURITY_VAULT_NAME, SECURITY_VAULT_LIB);
			parmList[0] = new ProgramParameter(vaultNameBytes);

			//Input: EntryID
			byte[] entryIDBytes = createEntryIDParm(entryID, entryIDCCSID, appIndex );
			parmList[1] = new ProgramParameter(entryIDBytes);

			//Output: Status information
			byte[] receiverImage = new byte[8];
			// 8-byte status output; it is not read after the call.
			parmList[2] = new ProgramParameter(receiverImage,8);

			//Set the program call parameters
			qsyapi.setProgram(vaultApiName, parmList);

			//Set the return data message option
			qsyapi.setMessageOption(2);

			//Run the program, and check for success.
			boolean okToProceed = qsyapi.run();
			if (true != okToProceed)
			{
				//There was a problem getting the public API call status.

				//Get the API call messages and log them

				AS400Message[] userMessages = qsyapi.getMessageList();

				_logger.warning("QSYRMVLE failed for entry " + entryID + " at index " + appIndex, CLAS, methodName);

				for (int i=0;i<userMessages.length;i++)
				{
					_logger.warning(userMessages[i].getText(), CLAS, methodName);
				}

				return converti5MessageToInt(userMessages);
			}
		}
		catch (Exception ex)
		{
			_logger.severe(ex.getMessage(), CLAS, "removeValidationListEntry", ex);
			throw new BBPException(ex);
		}
		finally
		{
			if (null != as400)
			{
				SafAS400ConnectionPool.returnAS400(as400);
			}
		}

		return VAULT_OK;
	}


	//Utility method to help in other wrapper method
	/**
	 * Convert string to byte array.
	 *
	 * @param s the s
	 * @return the byte[]
	 * @throws BBPException
	 */
	public static byte[] convertStringToByteArray(String s) throws BBPException
	{
		// Sized one byte per character, so a double-byte host CCSID would not fit; mConverter must
		// already be set.
		byte[] result = new byte[s.length()];
		try{
			mConverter.stringToByteArray(s, result);
		}
		catch(Exception e)
		{
			_logger.severe(e.toString(),CLAS,"convertStringToByteArray",e);
			throw new BBPException(e);
		}
		return result;
	}

	/**
	 * Gets the converter.
	 *
	 * @return the converter
	 */
	private static CharConverter getConverter()
	{
		// The connection is borrowed only to read the host CCSID and is returned before this
		// method ends.
		AS400 as400 = getAS400Object();

		CharConverter converter = null;
		try {
			converter = new CharConverter(as400.getCcsid());
		} catch (Exception e) {
			_logger.severe(e.toString(), CLAS, "getConverter", e);
			// If reading the CCSID fails, a default converter is used, so later byte lengths may
			// differ from the host encoding.
			converter = new CharConverter();
		}
		finally
		{
			if (null != as400)
			{
				SafAS400ConnectionPool.returnAS400(as400);
			}
		}
		return converter;
	}

	/**
	 * Gets the AS400 object.
	 *
	 * @return the AS400 object
	 */
	private static AS400 getAS400Object()
	{
		AS400 as400 = null;
		// On IBM i the pool is used, with a local *CURRENT connection as fallback; elsewhere a
		// remote host is used.
		if (OSUtils.isIBMi())
		{
			try {
				as400 = SafAS400ConnectionPool.getAS400();
			} catch (ConnectionPoolException e) {
				_logger.warning("Unable to use AS400 connection pool. Creating AS400 connection object", CLAS, "removeValidationListEntry", e);
				as400 = new AS400("localhost", "*CURRENT");
			}
		}
		else
		{
			as400 = new AS400("vaulthost.example", "xxxxxxxx", "xxxxxxx");
		}
		return as400;
	}

	/**
	 * Convert vault return codes to security vault exceptions.
	 *
	 * @param errno the errno
	 * @param messageList the message list
	 * @throws SecurityVaultException
	 */
	private static void convertErrNoToSecurityVaultException(int errno, AS400Message[] messageList) throws SecurityVaultException
	{
		// An errno not listed returns without throwing.
		if (3401 == errno)
		{
			throw new SecurityVaultException(VAULT_PERM);
		}
		else if (3406 == errno)
		{
			throw new SecurityVaultException(VAULT_LOCKED);
		}
		else if (3484 == errno)
		{
			throw new SecurityVaultException(VAULT_CANTOPEN);
		}
		else if (3021 == errno)
		{
			throw new SecurityVaultException(VAULT_MISUSE);
		}
		else if (3025 == errno)
		{
			throw new SecurityVaultException(VAULT_UNDEFINED);
		}
		else if (3026 == errno)
		{
			throw new SecurityVaultException(VAULT_NOTFOUND);
		}
		else if (3474 == errno)
		{
			throw new SecurityVaultException(VAULT_ERROR);
		}
	}

	/**
	 * Convert i5 message to int.
	 *
	 * @param messageList the message list
	 * @return the int
	 */
	private static int converti5MessageToInt(AS400Message[] messageList)
	{
		//Get the message id
		String msgID = messageList[0].getID();

		// Reads only the first message; an empty list throws ArrayIndexOutOfBoundsException.
		if (msgID.equalsIgnoreCase("CPF226A")) {
			return VAULT_NOTUNIQUE;
		} else if (msgID.equalsIgnoreCase("CPFA0AA")) {
			return VAULT_NOMEM;
		}

		else if (msgID.equalsIgnoreCase("CPF226D")) {
			return VAULT_CONSTRAINT;
		} else if (msgID.equalsIgnoreCase("CPF226D")) {
			return VAULT_NOTEXIST;
		} else if (msgID.equalsIgnoreCase("CPF3CF1") || msgID.equalsIgnoreCase("CPF3C36")
				|| msgID.equalsIgnoreCase("CPF3C90")) {
			return VAULT_MISUSE;
		} else if (msgID.equalsIgnoreCase("CPF9801")) {
			return VAULT_NOTFOUND;
		}
		else if (msgID.equalsIgnoreCase("CPF9802")) {
			return VAULT_PERM;
		} else if (msgID.equalsIgnoreCase("CPF9803") || msgID.equalsIgnoreCase("CPF9804")) {
			return VAULT_CANTOPEN;
		}
		else if (msgID.equalsIgnoreCase("CPF9872")) {
			return VAULT_ERROR;
		}
		else
		{
			// A message ID not listed maps to VAULT_ERROR, so the caller sees a failure.
			return VAULT_ERROR;
		}
	}
}
