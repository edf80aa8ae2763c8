/*
 * Checks that message center messages become an Atom feed and an XHTML page, and that feeds read
 * back from their JSON and XML. It also checks that localized message fields fall back by locale
 * and that LinkUtils builds the message center and dashboard links. Each test builds VisualMessage
 * objects with the message helper and passes them to an AtomConverter made for a user, a locale
 * and a host. It then searches the produced text for fragments. The German and English titles
 * expected come from the appmsg.testMessages bundle, resolved for the converter's locale.
 */
package com.ibm.bbp.messagecenter.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Message center messages rendered as an Atom feed and as XHTML, and the message center links. */
class AtomConverterTest
{
	/**
	 * Bundle name passed with each title and link key; the German and English texts asserted below
	 * are looked up in it.
	 */
	private static final String BUNDLE = "appmsg.testMessages";

	/**
	 * Builds a message whose title key takes one argument, "/data", and whose description is the
	 * given text. Its one link has a query string with an ampersand, so escaping can be checked in
	 * both the XML and the XHTML output.
	 */
	private static VisualMessage message(String uuid, MessageCenterMessage.MSG_CAT cat, String text)
	{
		VisualMessage msg = new VisualMessage();
		msg.setUUID(uuid);
		msg.setMsgCategory(cat);
		msg.setTitle(BUNDLE, "diskTitle", new String[] { "/data" });
		msg.addDescription(text);
		msg.addLink("https://box/fix?a=1&b=2", BUNDLE, "fixLink", null, MessageCenterMessage.TARGET.DASHBOARD);
		msg.setFromField("admin", Locale.ENGLISH);
		return msg;
	}

	@Test
	void toAtomFeedAndToXHtml() throws Exception
	{
		List<MessageCenterMessage> msgs = new ArrayList<MessageCenterMessage>();
		msgs.add(message("u1", MessageCenterMessage.MSG_CAT.WARNING, "Disk <low> & filling"));
		msgs.add(message("u2", MessageCenterMessage.MSG_CAT.ERROR, "Disk full"));
		// The German locale makes the title and the link text come out in German, while the feed
		// title stays "Messages for admin".
		AtomConverter conv = new AtomConverter("admin", Locale.GERMAN, "box");

		String xml = conv.toAtomFeed(msgs).toAtomXML();
		assertTrue(xml.contains("<title>Messages for admin</title>"), xml);
		assertTrue(xml.contains("<title>Speicher /data fast voll</title>"), xml);
		assertTrue(xml.contains("term=\"Warning\"") && xml.contains("term=\"Error\""), xml);
		// The angle brackets and ampersand of the description must be entity-escaped inside the
		// entry's table cell.
		assertTrue(xml.contains("<td>Disk &lt;low&gt; &amp; filling</td>"), xml);
		// Each entry links to a path relative to the feed that ends in the message's UUID.
		assertTrue(xml.contains("href=\"messages/msg/u2\""), xml);

		String page = conv.toXHtml(msgs.get(0));
		assertTrue(page.contains("<td>From:</td><td>admin</td>"), page);
		// The ampersand of the link URL is escaped inside href, and the label "Beheben" is the
		// German text of the fixLink key.
		assertTrue(page.contains("<a href=\"https://box/fix?a=1&amp;b=2\">Beheben</a>"), page);
		// The icon address is built from the host given to the converter, with the port and path
		// shown here.
		assertTrue(page.contains("https://box:7044/ibm/saf/fileSrv/msgCntr/link.gif"), page);
	}

	@Test
	void feedWithOneEntryKeepsIt() throws Exception
	{
		AtomConverter conv = new AtomConverter("admin", Locale.ENGLISH, "box");
		AtomFeed feed = conv.toAtomFeed(Arrays.<MessageCenterMessage>asList(message("u1", MessageCenterMessage.MSG_CAT.INFO, "x")));
		feed.toJSON();
		// Rebuilding the feed from its JSON must keep the single entry.
		AtomFeed reread = new AtomFeed(feed.toJSON());
		assertEquals(1, reread.getEntries().size());
		// An empty message list gives null rather than an empty feed.
		assertNull(conv.toAtomFeed(new ArrayList<MessageCenterMessage>()));
	}

	@Test
	void feedXmlWithOneEntryReadsBack() throws Exception
	{
		AtomConverter conv = new AtomConverter("admin", Locale.ENGLISH, "box");
		String xml = conv.toAtomFeed(Arrays.<MessageCenterMessage>asList(message("u1", MessageCenterMessage.MSG_CAT.INFO, "x"))).toAtomXML();
		// Parsing the feed XML back must give one entry with the English title.
		List<AtomEntry> entries = new AtomFeed(xml).getEntries();
		assertEquals(1, entries.size());
		assertEquals("Disk /data nearly full", entries.get(0).getTitle());
		// The entry's own XML must parse back to the same title.
		assertEquals("Disk /data nearly full", new AtomEntry(entries.get(0).toAtomXML()).getTitle());
	}

	@Test
	void messageWithoutTextKeepsItsEntry() throws Exception
	{
		// This message has no description, link or sender, and the feed must still contain its
		// entry with the resolved title.
		VisualMessage msg = new VisualMessage();
		msg.setUUID("u1");
		msg.setMsgCategory(MessageCenterMessage.MSG_CAT.INFO);
		msg.setTitle(BUNDLE, "diskTitle", new String[] { "/data" });
		String xml = new AtomConverter("admin", Locale.ENGLISH, "box").toAtomFeed(Arrays.<MessageCenterMessage>asList(msg)).toAtomXML();
		assertTrue(xml.contains("<title>Disk /data nearly full</title>"), xml);
	}

	@Test
	void senderIsEscapedInXHtml()
	{
		VisualMessage msg = message("u1", MessageCenterMessage.MSG_CAT.INFO, "x");
		msg.setFromField("R&D lab", Locale.ENGLISH);
		String page = new AtomConverter("admin", Locale.ENGLISH, "box").toXHtml(msg);
		assertTrue(page.contains("<td>From:</td><td>R&amp;D lab</td>"), page);
	}

	@Test
	void localizedFieldsFallBackToLanguageThenEnglish()
	{
		VisualMessage msg = message("u1", MessageCenterMessage.MSG_CAT.INFO, "x");
		// Locale.GERMANY gives the German title and Locale.JAPANESE the English one. A sender set
		// for English is returned for French.
		assertEquals("Speicher /data fast voll", msg.getTitle(Locale.GERMANY));
		assertEquals("Disk /data nearly full", msg.getTitle(Locale.JAPANESE));
		assertEquals("admin", msg.getFromField(Locale.FRENCH));
		// A message whose sender was never set returns null.
		assertNull(new MessageCenterMessage().getFromField(Locale.ENGLISH));
		msg.addGroup("Administrators");
		// A round trip through the JSON text must keep the groups and the category.
		MessageCenterMessage back = new MessageCenterMessage(new org.json.JSONObject(msg.toJSON().toString()));
		assertEquals(Arrays.asList("Administrators"), back.getGroups());
		assertEquals(MessageCenterMessage.MSG_CAT.INFO, back.getMsgCategory());
	}

	@Test
	void messageCenterLinks() throws Exception
	{
		// The expected URL uses https with the given host and port, and writes the locale as
		// pt-BR. The user name is form-encoded, so "a b&c" becomes "a+b%26c", and the encoded
		// password is URL-encoded as well.
		assertEquals("https://box:7044/ibm/saf/fileSrv/msgCntr/MsgCntr.html?locale=pt-BR&user=a+b%26c&encryptedPass="
			+ java.net.URLEncoder.encode(new com.ibm.bbp.util.Password("pw").getEncodedPassword(), "UTF-8"),
			LinkUtils.generateDojoURI("box", "7044", "a b&c", "pw", new Locale("pt", "BR")));
		// A null host gives null instead of a URL.
		assertNull(LinkUtils.generateDojoURI(null, "7044", "a", "pw"));
		// With a null port the dashboard link uses port 1143 and carries the task id as taskid; a
		// null task id gives null.
		assertEquals("https://box:1143/dashboard/login?taskid=net", LinkUtils.generateDashboardTaskURI("box", null, "net"));
		assertNull(LinkUtils.generateDashboardTaskURI("box", "1", null));
	}
}
