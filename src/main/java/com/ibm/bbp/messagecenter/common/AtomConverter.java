package com.ibm.bbp.messagecenter.common;

import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  This class converts {@link MessageCenterMessage}s into
 *  {@link AtomEntry}s, atom feeds and xhtml.
 *
 */
public class AtomConverter {

    private static final String CLAS = AtomConverter.class.getCanonicalName();
    private static BBPLogger logger = BBPLoggerFactory.getLogger("com.ibm.bbp.messagecenter",null);
    private String user = "unknown"; // name of the logged in user
    private Locale locale = Locale.getDefault(); 
    private String hostname = "localhost";
    private static String msgSummaryTemplate = null;
    private static String msgFullTemplate = null;
    private static String imgLinkTemplate = null;
    private static String singleMsgTemplate = null;
    private ResourceBundle xlation = null; // translations
    private static final int MAX_ATOM_RESPONSE = 20;
    
    /**
	 * Initializes the converter as to who is asking and at what hostname
	 * @param user - the ID just in case the user wants to know who is logged into the system
	 * @param locale - the user's locale so we can deliver in the correct language
	 * @param hostname - the host who this ATOM feed is rooted on
	 */
    public AtomConverter(String user, Locale locale, String hostname) {
    	// Null arguments keep the defaults: "unknown", the default locale and "localhost".
    	if ( user != null)
    		this.user = user;
    	if ( locale != null)
    		this.locale = locale;
    	if ( hostname != null)
    		this.hostname = hostname;
    	
		// Translations follow the user's locale.
		xlation = ResourceBundle.getBundle("com.ibm.bbp.messagecenter.common.messagecenterMessages", this.locale);
		
		// The four templates are static and are loaded together on the first construction, from
		// the default-locale bundle. Later instances reuse them whatever their locale.
		if (msgSummaryTemplate == null) {
			String bundleName = "com.ibm.bbp.messagecenter.common.messagecenterTemplates";
			ResourceBundle resource = ResourceBundle.getBundle(bundleName);
			msgSummaryTemplate = resource.getString("atomMsgSummaryTemplate");
			msgFullTemplate = resource.getString("atomMsgFullTemplate");
			imgLinkTemplate = resource.getString("iconLink");
			singleMsgTemplate = resource.getString("atomSigleMsgViewTemplate");		
		}
	}
	

	/**
	 * Convert the message entry.
	 * 
	 * @param msg - The MessageCenter message being returned
	 * @return - the {@link AtomEntry} representing
	 */
	protected AtomEntry createAtomEntry(MessageCenterMessage msg) throws Exception {
		if (msg == null)
			return null;
		
		AtomEntry entry = new AtomEntry();
		MessageCenterMessage.MSG_CAT cat = msg.getMsgCategory();
		// Any category other than INFO or WARNING, including null, becomes Error.
		if ( cat == MessageCenterMessage.MSG_CAT.INFO)
			entry.setBBPMsgCategory(AtomEntry.MsgCategories.Informational);
		else if ( cat == MessageCenterMessage.MSG_CAT.WARNING)
			entry.setBBPMsgCategory( AtomEntry.MsgCategories.Warning);
		else
			entry.setBBPMsgCategory( AtomEntry.MsgCategories.Error);
		
		entry.setBBPMsgTTL(msg.getTimeToLive().toString()); 
		entry.setBBPMsgType(msg.getMessageType());
	
		String title = msg.getTitle(locale);
		// A missing title becomes "" so the entry always has a title element.
		if ( title == null )
			title = "";
		entry.setTitle(title);
		entry.setUUID(msg.getUUID());
		// This relative path is the same one used for the summary anchor and in toXHtml.
		entry.setLink("messages/msg/" + msg.getUUID());

		AtomContent content = createAtomContent( msg);
		if (content != null)
			entry.setContent(content);
		return entry;
	}
	
	/**
	 * Create the atom content holding the xhtml summary of the message.
	 * 
	 * @return the atom content of the message
	 * @throws Exception 
	 */
	protected AtomContent createAtomContent(MessageCenterMessage msg) throws Exception {

		String xHtmlString = createXHtmlString( msg, true);
		AtomContent content = new AtomContent(xHtmlString);
		// The string constructor sets no type, so the encoding is added here. setLang gets only
		// the language code, e.g. "en" for Locale.US.
		content.setEncoding("xhtml");
		content.setLang(locale.getLanguage());
		return content;
	}
	
	/**
	 *  Convert a message to xhtml string
	 * @param msg
	 * @return
	 * @throws Exception
	 */
	public String createXHtmlString( MessageCenterMessage msg) throws Exception {
		return createXHtmlString(msg,false);
	}
	/**
	 *  Convert a message to xhtml string
	 * @param msg
	 * @param makeSummary - is this a summary entry or a full entry
	 * @return
	 * @throws Exception
	 */
	public String createXHtmlString( MessageCenterMessage msg, boolean makeSummary) throws Exception {
		String xHtmlString = null;
		JSONArray jaContent = msg.getContent(locale);
		// A message without content yields null rather than an empty fragment.
		if ( jaContent == null)
			return null;
		
		StringBuilder sbDesc = new StringBuilder();
		for (int i = 0; i < jaContent.length(); i++ ) {
			JSONObject data = jaContent.getJSONObject(i);
			// Items without a "link" key become description rows. Items that have one are rendered
			// only in the full view.
			if ( data.optString("link", null) == null) {
				String description = data.optString("text");
				sbDesc.append("<tr><td>" + MessageCenterMessage.createHTMLSafeString(description) + "</td></tr>");
			}
		}
		
		if (makeSummary) {
			// Summary template arguments are {0} for the description rows and {1} for the details
			// anchor. Links and metadata are left out.
			String anchor = "<a href=\"messages/msg/" + msg.getUUID()+"\"> " +xlation.getString("details") + "</a>";
			Object[] formatArgsBody = new Object[]{sbDesc,anchor};
			xHtmlString = MessageFormat.format(msgSummaryTemplate, formatArgsBody);
			return xHtmlString;
		}

		/*
		 * now link content
		 */
		StringBuilder sbLink = new StringBuilder();
		for (int i = 0; i < jaContent.length(); i++ ) {
			JSONObject data = jaContent.getJSONObject(i);
			if ( data.optString("link", null) != null) {
				// The port is passed as a string because MessageFormat would group a number and
				// write 7,044.
				Object[] formatArgs = new Object[]{hostname, "7044", "link.gif"};
				String imgLink = MessageFormat.format(imgLinkTemplate, formatArgs);
				String description = data.optString("text");
				String link = data.optString("link");
				sbLink.append("<tr>");
				sbLink.append("<td>" + imgLink + "</td>");
				sbLink.append("<td> <a href=\"" + 
						MessageCenterMessage.createHTMLSafeString(link) + "\">" + 
						MessageCenterMessage.createHTMLSafeString(description) + "</a></td>");
				sbLink.append("</tr>");
			}
		}
		// meta data for the full message datails
		StringBuilder sbMeta = new StringBuilder();
		sbMeta.append("<tr><td>From:</td><td>" + MessageCenterMessage.createHTMLSafeString(msg.getFromField(locale)) + "</td></tr>");
		sbMeta.append("<tr><td>Reported:</td><td>" + msg.getReportedTime() + "</td>");
		sbMeta.append("</tr>");

		// Full template arguments are {0} for the description rows, {1} for the From/Reported
		// metadata and {2} for the link rows.
		Object[] formatArgsBody = new Object[]{sbDesc,sbMeta,sbLink};
		xHtmlString = MessageFormat.format(msgFullTemplate, formatArgsBody);
		return xHtmlString;
	}
	
	/**
	 * Convert a list of message center messages into a atom feed
	 * 
	 * @param messages - a list of messages to be atome based 
	 *     At most MAX_ATOM_RESPONSE entries are added to the feed
	 **/
    public AtomFeed toAtomFeed(List<MessageCenterMessage> messages) {
        try {
        	// Null or empty input gives null, not an empty feed.
        	if ( messages == null || messages.size() < 1)
        		return null;
        	
            AtomFeed feed = new AtomFeed();
            feed.setGenerator(xlation.getString("atomGenerator"));
            feed.setTitle(MessageFormat.format(xlation.getString("myMessages"), new String[]{user}));
            // link to the REST service for messages
            feed.setLink("https://" + hostname + ":" + "7044" + "/ibm/bbp/messages");
            feed.setUUID("urn:uuid:host:" + hostname + ":user:" + user);
        	int counter = 0;
            for (Iterator iterator = messages.iterator(); iterator.hasNext();) {
				MessageCenterMessage msg = (MessageCenterMessage) iterator.next();
	            AtomEntry entry = createAtomEntry( msg);
	            // Only non-null entries count toward the limit, so at most MAX_ATOM_RESPONSE (20)
	            // entries are added, however many null messages are skipped.
	            if ( entry != null ) {
		        	feed.addEntry(entry);
		        	counter++;
	            }
	    		// limit the number of entries in the feed
	    		if (counter >= MAX_ATOM_RESPONSE)
	    			break;
			}
            return feed;
        } catch (Exception e) {
            logger.severe("msgCntrExp", CLAS, "toAtomFeed",e);
        }
        return null;
    }
        
    /**
	 * Convert a MessageCenterMessage into a XhtmlString
	 * @param msg - a message to be converted into xhtml 
	 **/
    public String toXHtml(MessageCenterMessage msg) {
	        try {
	        	String body = createXHtmlString( msg);
	       				
				String title = msg.getTitle(locale);
				if ( title == null )
					title = "";
				
				// Positions {0} to {6} must match the placeholders in atomSigleMsgViewTemplate.
				// The time is passed as a string so MessageFormat inserts it unchanged rather than
				// formatting it by type.
				Object[] formatArgsBody = new Object[]{
						title, // title
						"messages/msg/" + msg.getUUID(), // link
						String.valueOf(msg.getReportedTime()), // last update
						xlation.getString("atomGenerator"),
						"/ibm/bbp/messages",
						MessageFormat.format(xlation.getString("myMessages"), new String[]{user}),
						body}; 
		        String xHtmlString = MessageFormat.format(singleMsgTemplate, formatArgsBody);
	         return xHtmlString;
	        } catch (Exception e) {
	            logger.severe("msgCntrExp", CLAS, "toXHtml",e);
	        }
	        return null;
	    }
}
