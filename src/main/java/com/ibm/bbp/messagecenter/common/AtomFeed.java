package com.ibm.bbp.messagecenter.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 * Represents an Atom feed.
 *
 */
public class AtomFeed {
	/** The class name */
	private static final String CLAS =
		AtomFeed.class.getCanonicalName();
	
	/** The logger to use */
	private static BBPLogger logger=BBPLoggerFactory.getLogger(MessageCenterConstants.MC_LOG_NAME,null);

	/** The underlying source representation of this Atom feed. */
	private JSONObject source = null;
	
	/** The entries in this atom feed. */
	protected java.util.List<AtomEntry> entries = null;
	
	/** The internal data format version of this utility's version. */
	private static final int VERSION = 1;
	
	/** The internal data format version of this instance */
	private Integer dataFormatVersion = null;
	
	/**
	 * Create a new atom feed based on the JSON object that is passed in.
	 * @param source The JSON object that this atom feed will be created from.
	 * @throws BBPDataFormatException If the data format version in the input data is a version greater than that which is known to this utility.
	 */
	public AtomFeed(JSONObject source) throws BBPDataFormatException{
		// The caller's JSONObject is kept by reference, so the "feed" object and generator added
		// below also appear in the caller's object.
		this.source = source;
		try{
			if(this.source.opt("feed")==null){
				this.source.put("feed", new JSONObject());
			}
			JSONObject feed = source.optJSONObject("feed");
			if(feed.opt("generator")==null){
				// With no existing "generator" key, accumulate stores the plain string rather than
				// an array.
				feed.accumulate("generator", "IBM Blue Business Platform");
			}
		}catch(Exception e){
			// A null source ends up here after logging, and line 61 then throws a
			// NullPointerException to the caller.
			logger.severe("msgCntrExp", CLAS, "constructor",e);
		}
		
		// optInt gives 0 when "dataFormat" is absent or not a number, so the boxed value is never
		// null and input without a version is accepted. The key is read at the top level, not
		// inside "feed".
		dataFormatVersion = source.optInt("dataFormat");
		
		// Versions up to VERSION (1) are accepted. A higher one throws, with the found version,
		// class name and VERSION as message parameters.
		if( dataFormatVersion!=null  && dataFormatVersion.intValue()<=VERSION ){
			return;
		}else{
			Object[] parms = {(dataFormatVersion==null ?"null" : dataFormatVersion),CLAS,VERSION};
			BBPMessage msg = new BBPMessage("BBP45423",null,parms);
			throw new BBPDataFormatException(msg);
		}	
	}
	
	/**
	 * Create a new message atom feed.
	 */
	public AtomFeed(){
		source = new JSONObject();
		
		try{
			source.put("feed", new JSONObject());
			JSONObject feed = source.optJSONObject("feed");
			feed.accumulate("xmlns", "http://www.w3.org/2005/Atom");
			feed.accumulate("_reserved_attribs", "xmlns");
			// The id comes from the clock, so two feeds created in the same millisecond get the
			// same id. setUUID replaces it.
			feed.accumulate("id", "urn:uuid:"+System.currentTimeMillis());
			feed.accumulate("author", new JSONObject().accumulate("name", "IBM Blue Business Platform"));
			// Must follow line 79, because updateTimestamp writes into the "feed" object stored
			// there.
			updateTimestamp();
			// setLink and setTitle replace these initial values with put.
			feed.accumulate("link", new JSONObject().accumulate("href", "http://example.org/").accumulate("_reserved_attribs", "href"));
			feed.accumulate("title", "Example Feed");
			feed.accumulate("generator","IBM Blue Business Platform");
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "constructor",e);
		}
	}
	
	/**
	 * Create a new message atom feed. 
	 * @param xmlString a String that represents an Atom feed.
	 */
	public AtomFeed(String xmlString){
		try{
			// Scrub the XML header if one exists:
			if( xmlString != null ){
				// Everything up to the first '>' is cut, e.g. "<?xml version=\"1.0\"?><feed/>"
				// becomes "<feed/>". Input without a declaration passes unchanged. This
				// constructor does no data format check.
				if( xmlString.startsWith("<?xml") ){
					xmlString=xmlString.substring(xmlString.indexOf('>')+1);
				}
			}
			
			source = XML.toJSONObject(xmlString);
			// Without a root <feed> element, feed is null and the next line throws; the exception
			// is caught and logged, leaving a feed whose accessors log and return null.
			JSONObject feed = source.optJSONObject("feed");
			if(feed.opt("generator")==null){
				feed.accumulate("generator", "IBM Blue Business Platform");
			}
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "constructor",e);
		}
	}
	
	/**
	 * Update this atom feed with an updated timestamp, using the current time.
	 */
	public void updateTimestamp(){
		try{
			// The Z pattern writes the offset as sign and four digits, e.g. -0500.
			SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			Date date = new Date(System.currentTimeMillis());
			JSONObject feed = source.optJSONObject("feed");
			// put replaces the old value; accumulate would turn it into an array.
			feed.put("updated", dateFormatter.format(date));
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "updateTimestamp",e);
		}
	}

	/**
	 * Set the title of this feed.
	 * @param title The new title of this feed.
	 */
	public void setTitle(String title){
		try{
			JSONObject feed = source.optJSONObject("feed");
			feed.put("title", title);
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "setTitle",e);
		}
	}
	
	/**
	 * Get the title of this feed.
	 * @return The title of this feed.
	 */
	public String getTitle(){
		try{
			 JSONObject feed = source.optJSONObject("feed");
			 String title = feed.optString("title");
			 // An absent title gives "". A title parsed as an object comes back as its JSON text;
			 // when that text contains the RESERVED_CONTENT key, the text under that key is
			 // returned instead.
			 if( title.contains(AtomEntry.RESERVED_CONTENT) ){
				 JSONObject titleJson = feed.getJSONObject("title");
				 title = titleJson.getString(AtomEntry.RESERVED_CONTENT);
			 }
			 return title;
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "getTitle",e);
		}
		return null;
	}
	
	public void setAuthor(String name){
		try{
			JSONObject feed = source.optJSONObject("feed");
			feed.put("author", new JSONObject().accumulate("name", name));
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "setAuthor",e);
		}
	}
	
	/**
	 * Set the uuid of this feed. A good uuid starts with "urn:uuid:" and is followed by a real uuid.
	 * @param id The new uuid of this atom feed.
	 */
	public void setUUID(String id){
		try{
			JSONObject feed = source.optJSONObject("feed");
			feed.put("id", id);
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "setUUID",e);
		}
	}
	
	/**
	 * Set the link of this feed.
	 * @param URI The link to use in this atom feed.
	 */
	public void setLink(String URI){
		try{
			JSONObject feed = source.optJSONObject("feed");
			feed.put("link", new JSONObject().accumulate("href", URI).accumulate("_reserved_attribs", "href"));
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "setLink",e);
		}
	}
	
	/**
	 * Add a new entry to this atom feed.
	 * @param entry The AtomEntry to append to the atom object.
	 */
	public void addEntry(AtomEntry entry){
		try{
			// The entry only goes into the cached list; it reaches the JSON when toJSON rebuilds
			// "entry".
			this.getEntries().add(entry);
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "addEntry",e);
		}
	}
	
	/**
	 * Get all of the AtomEntries from this atom feed.
	 * @return A list of AtomEntries in this atom feed.
	 */
	public List<AtomEntry> getEntries(){
		try{
			// The list is built from "entry" on the first call and cached, so later changes to
			// that array are not seen. On failure the cached list is cleared.
			if(this.entries!=null)
				return entries;
			
			this.entries = new java.util.ArrayList<AtomEntry>();
			
			JSONObject feed = source.optJSONObject("feed");
			JSONArray jaEntries = feed.optJSONArray("entry");
			if( jaEntries == null && feed.optJSONObject("entry") != null ){
				jaEntries = new JSONArray().put(feed.optJSONObject("entry"));
			}
			if( jaEntries == null ){
				return entries;
			}
			
			for(int i=0; i<jaEntries.length(); i++){
				entries.add(new AtomEntry(jaEntries.getJSONObject(i)));
			}
			return entries;
		}catch(Exception e){
			this.entries = null;
			logger.severe("msgCntrExp", CLAS, "getEntries",e);
		}
		return null;
	}
	
	/**
	 * Get the entries from this feed, which match a certain message type.
	 * @param type The type of messages to be returned.
	 * @return A sub-list of all entries which match the input type, or all entries for MessageCenterTaskKeys.ALL_MSGS. 
	 */
	public List<AtomEntry> getEntries(int type){
		try{
			// ALL_MSGS returns the cached list itself, so changes to it change the feed. Other
			// types get a new list.
			if( type==MessageCenterTaskKeys.ALL_MSGS){
				return getEntries();
			}
			List<AtomEntry> allEntries = getEntries();
			List<AtomEntry> typedEntries = new ArrayList<AtomEntry>();
			
			for( AtomEntry entry : allEntries ){
				if( entry.getBBPMsgType() == type ){
					typedEntries.add(entry);
				}
			}
			return typedEntries;
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "getEntries",e);
		}
		return null;
	}
	
	
	/**
	 * Get this atom feed object as JSON.
	 * @return A JSON object which provides the functionality of a well formed Atom feed.
	 */
	public JSONObject toJSON(){
		try{
			java.util.List<AtomEntry> entries = getEntries();
			JSONObject feed = source.optJSONObject("feed");
			
			// Erase the old values if there were any:
			if( feed.opt("entry") != null ){
				// The cached list is the only source of entries: the old value is dropped and
				// rebuilt, always as an array.
				feed.remove("entry");
			}
			
			if( entries != null )
				for(AtomEntry entry : entries){
					feed.append("entry", entry.toJSON());
				}
			
			// Returns the live source, so edits to the result change this feed.
			return source;
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "toJSON",e);
		}
		return null;
	}

	/**
	 * Set the generator property for this Atom feed.
	 * @param s The name of the generator
	 */
	public void setGenerator(String s){
		try{
			JSONObject feed = source.optJSONObject("feed");
			feed.put("generator",s);
		}catch(Exception e){
			logger.severe("msgCntrExp", CLAS, "toJSON",e);
		}
	}
		
	
	/**
	 * Get this atom feed object as XML.
	 * @return An XML object which provides the functionality of a well formed Atom feed.
	 */
	public String toAtomXML() throws Exception{
		StringBuilder sb = new StringBuilder();
		// Any exception here propagates, unlike the other methods. The String constructor strips
		// this declaration again.
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append(org.json.XML.toString(this.toJSON()));
		return sb.toString();
	}
}
