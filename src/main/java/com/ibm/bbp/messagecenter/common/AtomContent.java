package com.ibm.bbp.messagecenter.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import org.json.JSONObject;
import org.json.XML;

/**
 * This class represents the json encoded content artifact in a atom file
 * The content is encoded by the author to be one of XHTML, HTML, TEXT, XML, JSON, etc.
 * Best practices would be to aligned to the styling that a developer will more than likely 
 * consider the largest audience of the content that will be delivered to a consumer of the 
 * SVC message. 
 * The use of plain text is most restrictive, and considered safest outside of developers who
 * better know how to style and interact with various time of incoming content.
 * 
 * Example 1:
 * <?xml version='1.0' encoding='UTF-8'?> 
 * <entry xmlns="http://www.w3.org/2005/Atom">
 * <content type="html">&lt;div&gt;&lt;p&gt;Hello, World!&lt;/p&gt;&lt;div&gt;</content>
 * </entry>
 * 
 * Example 2:
 * <?xml version="1.0" encoding="UTF-8"?> 
 * <entry xmlns="http://www.w3.org/2005/Atom">
 * <content type="xhtml"><div xmlns="http://www.w3.org/1999/xhtml"> 
 * <p>Hello, World!</p></div></content>
 * </entry>
 * 
 */
public class AtomContent {

	private static final String CLAS = AtomContent.class.getCanonicalName();
	private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.messagecenter",null);
	private final static String defaultMessageTemplate = "<xhtml:div xmlns:xhtml=\"http://www.w3.org/1999/xhtml\">Default message template</xhtml:div>";
	protected JSONObject source = null;
	private static final int VERSION = 1;
	private Integer dataFormatVersion = null;
	
	/**
	 *  Initializes this object by wrapping the given JSON content
	 *  
	 *  @param content - a JSON object representing the content
	 *  @throws BBPDataFormatException if the data format version is not supported
	 */
	public AtomContent(JSONObject content) throws BBPDataFormatException {
		try {
			source = new JSONObject();
			source.put("content", content);
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "constructor",e);
		}

		// The version is read from the given content; a missing "dataFormat" reads as 0. That
		// passes the check against VERSION 1; only a value above 1 would throw.
		this.dataFormatVersion = (content == null) ? 0 : content.optInt("dataFormat");
		if ( this.dataFormatVersion != null && this.dataFormatVersion <= VERSION)
			return;
		Object[] parms = new Object[] {
				(this.dataFormatVersion == null ? "null" : this.dataFormatVersion), CLAS, VERSION };
		BBPMessage msg = new BBPMessage("BBP45423", null, parms);
		throw new BBPDataFormatException(msg);
	}

	/**
	 *  Initializes this object with the default xhtml message template
	 */
	public AtomContent() {
		try {
			source = new JSONObject();
			// The parsed template is stored under its root element name, "xhtml:div".
			JSONObject content = org.json.XML.toJSONObject(defaultMessageTemplate);
			source.put("content", content);
			// This runs after the content is stored, because setEncoding reads it back from
			// source.
			setEncoding("xhtml");
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "constructor",e);
		}
	}

	/**
	 *  Initializes this object by converting the XML given as parameter
	 * @param xmlString content expected to be valid XML.
	 */
	public AtomContent(String xmlString) {
		try {
			// Source is created before parsing, so if parsing throws, source is still set.
			source = new JSONObject();
			JSONObject content = org.json.XML.toJSONObject(xmlString);
			source.put("content", content);
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "constructor",e);
		}
	}
	
	/**
	 *  Set the encoding of the content portion of the XML document
	 * @param encoding - the type of encoding that is being stored as part the content of the payload
	 */
	public void setEncoding(String encoding) {
		try {
			JSONObject content = source.optJSONObject("content");			
			// put replaces any earlier type, but accumulate appends. A second call leaves
			// "_reserved_attribs" as an array that lists "type" twice.
			content.put("type",encoding);
			content.accumulate("_reserved_attribs","type");
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "setEncoding",e);
		}
	}

	/**
	 *  Set the language of the content that is the payload of the XML document
	 * @param lang - the iso language string that denotes language code (ISO 639) for the 
	 * representation of natural - or formal languages example ("en").
	 */
	public void setLang(String lang) {
		try {
			JSONObject content = source.optJSONObject("content");			
			// Same rule as setEncoding: each call appends "xml:lang" to "_reserved_attribs" again.
			content.put("xml:lang",lang);
			content.accumulate("_reserved_attribs","xml:lang");
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "setLang",e);
		}
	}

	/**
	 *  Allow the caller to retrieve the currently set content encoding type content
	 * @return - the String representation of the content encoding i.e. text, xml, xhtml, ...
	 */
	public String getEncoding() {
		try {
			JSONObject content = source.optJSONObject("content");			
			// optString gives "" when no type was set; null is returned only when the lookup
			// throws.
			return content.optString("type");
		} catch (Exception e) {
			logger.severe("msgCntrExp", CLAS, "getEncoding",e);
		}	
		return null;
	}
	
	/**
	 * @return - the JSON representation of this content
	 */
	public JSONObject toJSON() {
		// Returns the stored object itself, not a copy, so changes to it show up in later output.
		return source.optJSONObject("content");
	}

	/**
	 * Return the atom encoded versions of this content.
	 * 
	 * @return the atom encoded string representation of this object
	 * @throws Exception 
	 */
	public String toAtomXML() throws Exception {
		
		StringBuilder sb = new StringBuilder();
		sb.append(org.json.XML.toString(toJSON()));
		return sb.toString();
	}	
	
	/**
	 * Return the xhtml encoded versions of this content.
	 * 
	 * @return the xhtml encoded string representation of this object
	 * @throws Exception 
	 */
	public String toXhtml() throws Exception {
	    String body = toAtomXML();
	    if ( body != null )	    	
	    	body = body.replaceFirst("<type>xhtml</type>"," ");
	     return body;
	}	
			 
}
