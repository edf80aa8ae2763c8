package com.ibm.bbp.net.ibmi;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Contains static method to parse IP address filter record message:
 * - Assumes all records are the same size
 * - Assumes every field is always present (will be blank)
 * - Optionally cuts each record at the first LF or CR
 * - Returns an ArrayList of ArrayLists with records/fields.  Fields are not trimmed.
 */
class NetFilterRecordParser
{
	/**
	 * @method getRecordLength
	 * 
	 * Returns the logical record length as the sum of the
	 * lengths of the fields passed. 
	 * 
	 * @param fieldLength  length of the fields in a record.
	 * @return  size of the record
	 */
	protected static int getRecordLength(int[] fieldLength)
	{
		int recordLength = 0;
		int i;
		for (i=0;i<fieldLength.length;i++)
		{
			recordLength = recordLength + fieldLength[i];
		}
		return(recordLength);
	}

	/**
	 * @method parseMessage
	 * 
	 * @param message 
	 * @param fieldLength - field length (of long fields)
	 * @return an ArrayList<ArrayList<String>> that has each
	 * list element representing one of the records and the
	 * associated fields making up that element
	 */
	protected static ArrayList<ArrayList<String>> parseMessage(String message, int[] fieldLength) 
	{
		return(parseMessage(message, fieldLength, false));
	}
	
	/**
	 * @method parseMessage
	 * 
	 * @param message 
	 * @param fieldLength - field length (of long fields)
	 * @param removeLineBreaks - if true then each record is cut
	 * at its first line break (LF/CR)
	 * @return an ArrayList<ArrayList<String>> that has each
	 * list element representing one of the records and the
	 * associated fields making up that element
	 */
	protected static ArrayList<ArrayList<String>> parseMessage(String message, int[] fieldLength, boolean removeLineBreaks) 
	{
		ArrayList<ArrayList<String>> list = 
			new ArrayList<ArrayList<String>>();
		
		int fieldPos = 0;
		int messagePos = 0;
		// Fields {10, 4, 6} give 20 characters per record.
		int recLen = getRecordLength(fieldLength);
		ArrayList<String> records = new ArrayList<String>();
		
		// break the message up into records
		while (messagePos < message.length())
		{
			// get the record
			int endPos = messagePos+recLen;
			// The last record may be short. Its missing fields come out as empty strings, so every
			// record still has fieldLength.length fields.
			if (endPos > message.length() )
				endPos = message.length();
			String record = message.substring(messagePos, endPos);
			
			int breaks = 0;
			if (removeLineBreaks)
			{
				int lf_pos = record.indexOf('\n');
				if (lf_pos > -1)
				{
					record = record.substring(0,lf_pos);
					breaks++;
				}

				int cr_pos = record.indexOf('\r');
				if (cr_pos > -1)
				{
					record = record.substring(0, cr_pos);
					breaks++;
				}
			}

			// Advances by the length kept plus one per break removed, so after a cut the next
			// record starts right after the break, not at a fixed offset. Example: a 20-character
			// slice "ABC\r\n..." keeps "ABC" and advances 5.
			messagePos = messagePos + record.length() + breaks;
			records.add(record);
		}
		
		// now process the records
		for (String record : records)
		{
			// each record is stored in a list of fields
			// to make it easier to get to the fields we are interested in
			ArrayList<String> fields =
				new ArrayList<String>();
			list.add(fields);

			fieldPos = 0;
			for (int i=0;i<fieldLength.length;i++)
			{
				int fieldEndPos = fieldPos + fieldLength[i];
				if (fieldEndPos > record.length() )
					fieldEndPos = record.length();

				String field = 
					record.substring(fieldPos, fieldEndPos);
				fields.add(field);
				// Advances by the length actually taken, so fields past a short record's end start
				// at its end and come out empty.
				fieldPos = fieldPos + field.length();
			}			
		}
		
		return(list);
	}
}
