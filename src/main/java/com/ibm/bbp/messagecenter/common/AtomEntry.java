package com.ibm.bbp.messagecenter.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;
import com.ibm.icu.text.SimpleDateFormat;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 *  AtomEntities - can be a subset within and Atom Feed, which can contain one or more entities, and are
 *  the primary way in which a persons details is relayed to the consumer.  In the Atom Format, a core
 *  set of details is provided, and extensions (in the form of other XMLSchemas) are allowed to further 
 *  detail the overall content of these entries. For example, Location may be another Schema describing
 *  the preception of Location (i.e. gps, latlong, city, state, etc ...)  They can also contain content
 *  which may or may not be mime-encoded (i.e. xml, html, xml, json, or plain text)
 *  
 *  Example of a "simple" entry
 *  
 *   <?xml version='1.0' encoding='UTF-8'?> 
 *  
 *  <entry xmlns="http://www.w3.org/2005/Atom"> 
 *    <id>urn:uuid:6e8bc430-9c3a-11d9-9669-0800200c9a66</id>
 *    <title>Atom-Powered Robots Run Amok</title>
 *    <link href="http://example.org/2003/12/13/atom03" /> 
 *    <updated>2003-12-13T18:30:02Z</updated>
 *    <summary>Some text.</summary>
 *  </entry>
 * 
 */
public class AtomEntry {

    public static String RESERVED_CONTENT = "_reserved_content";

	private static final String CLAS = AtomEntry.class.getCanonicalName();
	private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.messagecenter",null);

	public static final String BBP_MSG_SCHEME = "http://www.ibm.com/schemes/";
	public static String DATE_FORMATTED_STRING = "yyyy-MM-dd'T'HH:mm:ssZ";
	private JSONObject source = null;
	private AtomContent content = null;
	private String altDateTimeFormatString = AtomEntry.DATE_FORMATTED_STRING;
	private Integer dataFormatVersion = 1;
	private static final int VERSION = 1;

	public AtomEntry(JSONObject entry) throws BBPDataFormatException {
		try {
			source = new JSONObject();
			source.put("entry", entry);
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "execute",e);
		}
		// This is the same version check as in AtomContent. The version is read from the entry
		// itself; an entry without "dataFormat" yields 0.
		dataFormatVersion = entry.optInt("dataFormat");
		if ( dataFormatVersion != null && dataFormatVersion <= VERSION)
			return;
		Object[] parms = new Object[] {
				(dataFormatVersion == null ? "null" : dataFormatVersion), CLAS, VERSION };
		BBPMessage msg = new BBPMessage("BBP45423", null, parms);
		throw new BBPDataFormatException(msg);
	}

	/**
	 * Initializes an atom entry with placeholder values  
	 */
	public AtomEntry() {
		
		source = new JSONObject();
		try {
			source.put("entry",new JSONObject());
			JSONObject entry = source.optJSONObject("entry");			
			// The placeholder id and title use the current milliseconds, so two entries built in
			// the same millisecond share them.
			entry.accumulate("id","urn:uuid:" + System.currentTimeMillis());
			entry.accumulate("author",new JSONObject().accumulate("name","IBM Blue Business Platform"));
			updateTimestamp();
			entry.accumulate("category",new JSONObject().accumulate("term",MsgCategories.Informational.toString()).
					accumulate("_reserved_attribs","term"));
			
			entry.accumulate("link",new JSONObject().accumulate("href","http://example.org/").
					accumulate("_reserved_attribs","href"));
			
			entry.accumulate("title","Example Entry@" + System.currentTimeMillis());
		
			// The default xhtml template becomes the placeholder content.
			entry.accumulate("content", new AtomContent().toJSON());
			
			setBBPMsgType(1); // informational
			setBBPMsgTTL("Month");
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "constructor",e);
		}
		
	}	
	
	public AtomEntry(String xmlString) {
		try {
			source = new JSONObject();
			source = org.json.XML.toJSONObject(xmlString);
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "constructor",e);
		}
	}	

	/**
	 *  Using the formatting string (which by default is declared as the static String
	 *  DATE_FORMATTED_STRING, which represents "yyyy-MM-dd'T'HH:mm:ssZ". This will format the timestamp
	 *  into the date.
	 */
	public void updateTimestamp() {
		try {
			// it'd be nice to make this static, however need to make things threadsafe  or be clean and 
			// use thread locals, which is more pain then the creation of a new local variable per thread
			SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMATTED_STRING);
			Date date = new Date(System.currentTimeMillis());
			JSONObject entry = source.optJSONObject("entry");			
			// Pattern letter Z writes the offset without a colon, e.g. +0100. getUpdatedTime
			// parses with the same pattern.
			entry.put("updated",dateFormatter.format(date));
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "updateTimestamp",e);
		}
	}
	
	public long getUpdatedTime() {
		// The current time is the fallback when "updated" is missing or cannot be parsed.
		long date = new Date().getTime();
		SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_FORMATTED_STRING);
		JSONObject entry = source.optJSONObject("entry");			
		String updatedDate = null;
		try {
			// getString throws when "updated" is absent. That exception lands in the generic
			// catch, which logs it and keeps the current time.
			updatedDate = entry.getString("updated");
			// convert the stored string back to a date
			if ( updatedDate != null ) {
				Date d = dateFormatter.parse(updatedDate);
				date = d.getTime();
			}
		} catch (ParseException e) {
			try {
				// try again with an alternat format
				dateFormatter = new SimpleDateFormat(getAltDateTimeFormat());
				if ( updatedDate != null ) {	
					Date d = dateFormatter.parse(updatedDate);
					date = d.getTime();
				}
			} catch (Exception e1) {
				logger.severe("msgCntrExp", CLAS, "getUpdatedTime",e1);
			}
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "getUpdatedTime",e);
		}
		return date;
	}

	/**
	 * Set the title for this entry.  These content should be kept short, and sweet.
	 * @param title
	 */
	public void setTitle(String title)  {
		try {
			JSONObject entry = source.optJSONObject("entry");			
			entry.put("title",title);
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "setTitle",e);
		}
	}
	
	/**
	 * get the title for this entry.  These content should be kept short, and sweet.
	 */
	public String getTitle()  {
		try {
			JSONObject entry = source.optJSONObject("entry");
			String title = entry.optString("title");
			// A title parsed from XML with attributes is an object whose text is under
			// RESERVED_CONTENT. It is detected by searching the string form, so a plain title
			// containing that word makes getJSONObject throw and null is returned.
			if( title.contains(RESERVED_CONTENT)){
				JSONObject titleJson = entry.getJSONObject("title");
				title = titleJson.getString(RESERVED_CONTENT);
			}
			return title;	
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "setTitle",e);
		}
		return null;
	}
	
	public void setAuthor(String name)  {
		try {
			JSONObject entry = source.optJSONObject("entry");			
			entry.put("author",new JSONObject().accumulate("name",name));
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "setAuthor",e);
		}
	}
	
	public void setUUID(String id)  {
		try {
			JSONObject entry = source.optJSONObject("entry");			
			entry.put("id",id);
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "setUUID",e);
		}
	}

	public String getUUID()  {
		try {
			JSONObject entry = source.optJSONObject("entry");			
			// Gives "" when no id is set; "-1" is returned only when the lookup throws.
			return entry.optString("id");
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "getUUID",e);
		}
		return "-1";
	}

	
	public void setLink(String URI)  {
		try {
			JSONObject entry = source.optJSONObject("entry");			
			// Replaces every existing link with this single href.
			entry.put("link",new JSONObject().accumulate("href",URI).accumulate("_reserved_attribs","href"));
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "setLink",e);
		}
	}
	
	public JSONArray  getLinks() {
		try {
			JSONObject entry = source.optJSONObject("entry");	
			// A single link object, as setLink stores it, is returned wrapped in an array.
			Object link = entry.get("link");
			if (link instanceof JSONObject)
				return new JSONArray().put(link);
			return entry.getJSONArray("link");
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "getLinks",e);
		}
		return null;
	}
	
	/**
	 * Gets the link (rel = self) linking to this entry
	 */
	public String getSelfLink() {
		String selfLink = null;
		try {
			JSONArray links = getLinks();
			// Links are scanned in order. A link without rel is skipped.
			for ( int i = 0; i < links.length(); i++) {

				JSONObject link = (JSONObject) links.get(i);
				String linkRel = link.optString("rel");
				if (linkRel.equalsIgnoreCase("self")) {
					selfLink = link.getString("href");
					break;
				}
			}
		}
		catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "getSelfLink",e);
		}
		return selfLink;
	}
	

	public static enum MsgCategories {
		Error,
		Warning,
		Informational
	}

	public void setBBPMsgCategory(MsgCategories cat)  {
		try {
			JSONObject entry = source.optJSONObject("entry");			
			entry.put("category",new JSONObject().accumulate("term",cat.toString()).accumulate("_reserved_attribs","term"));
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "setBBPMsgCategory",e);
		}
	}
	
	public MsgCategories getBBPMsgCategory() {
		try {
			JSONObject entry = source.optJSONObject("entry");			
			String sCat = entry.getJSONObject("category").getString("term");
			MsgCategories cat = MsgCategories.Informational;
			if (sCat != null ) {
				// Matching ignores case, and any other term reads as Informational.
				if ( sCat.equalsIgnoreCase(MsgCategories.Error.toString()))
					cat = MsgCategories.Error;
				else if ( sCat.equalsIgnoreCase(MsgCategories.Warning.toString()))
					cat = MsgCategories.Warning;
			}
			return cat;
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "setBBPMsgCategory",e);
		}
		return MsgCategories.Informational;
	}

	public void setBBPMsgTTL(String ttl)  {
		try {
			JSONObject entry = source.optJSONObject("entry");			
			JSONObject jType = new JSONObject();
			jType.accumulate("xmlns:bbp",BBP_MSG_SCHEME);
			jType.accumulate("_reserved_attribs","xmlns:bbp");
			// The TTL is stored under _reserved_content beside the namespace declaration;
			// getBBPMsgTTL reads it back from there.
			jType.accumulate("_reserved_content",ttl);
			entry.put("bbp:ttl",jType );
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "setBBPMsgTTL",e);
		}
	}

	public String getBBPMsgTTL() {
		try {
			JSONObject entry = source.optJSONObject("entry");
			JSONObject type = entry.optJSONObject("bbp:ttl");
			// A missing bbp:ttl leaves type null; the resulting exception is caught and "Month" is
			// returned. A bbp:ttl without text gives "".
			return type.optString("_reserved_content");
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "getBBPMsgTTL",e);
		}
		return "Month";
	}
	
	public void setBBPMsgType(int type)  {
		try {
			JSONObject entry = source.optJSONObject("entry");			
			JSONObject jType = new JSONObject();
			jType.accumulate("xmlns:bbp",BBP_MSG_SCHEME);
			jType.accumulate("_reserved_attribs","xmlns:bbp");
			jType.accumulate("_reserved_content",type);
			entry.put("bbp:type",jType );
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "setBBPMsgType",e);
		}
	}

	public int getBBPMsgType() {
		try {
			JSONObject entry = source.optJSONObject("entry");
			JSONObject type = entry.optJSONObject("bbp:type");
			// A missing bbp:type yields 1 through the catch; one without a value yields 0.
			return type.optInt("_reserved_content");
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "getBBPMsgType",e);
		}
		return 1;
	}

	public void setContent(AtomContent content) {
		try {
			// The content is held apart from source and is written into the entry only by toJSON.
			this.content = content;
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "setContent",e);
		}
	}

	public AtomContent getContent() {
		try {
			if (content != null)
				return content;
			
			JSONObject jaContent = source.optJSONObject("entry").optJSONObject("content");
			// Wraps the entry's own content object and caches the wrapper, so later changes made
			// through it alter this entry.
			content = new AtomContent(jaContent);
			return content;
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "getContent",e);
		}
		return null;
	}

	/**
	 * Get the JSON encoded versions of this entry.
	 * 
	 * @return the json representation of this object
	 */
	public JSONObject toJSON() {
		try {
			JSONObject	entry = source.optJSONObject("entry");
			AtomContent c = getContent();
			if ( c != null)
				entry.put("content",c.toJSON());
			return entry;
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "toJSON",e);
		}
		return null;
	}

	/**
	 * Return the atom encoded versions of this entry.
	 * 
	 * @return the atom encoded string representation of this object
	 * @throws Exception 
	 */
	public String toAtomXML() throws Exception {
		
		StringBuilder sb = new StringBuilder();
		sb.append(org.json.XML.toString(toJSON(), "entry"));
		return sb.toString();
	}
	
	/**
	 * This will force the use of an alternate date time fromatter for scenarios where the
	 * standard date format fails to parse the updated timestamp.
	 * @param format
	 */
	public void setAltDateTimeFormat(String format) {
		// This format is used only after DATE_FORMATTED_STRING fails to parse.
		altDateTimeFormatString = format;
	}
	/**
	 * @return the alternate data format if in use
	 */
	public String getAltDateTimeFormat() {
		return altDateTimeFormatString;
	}
	
}
