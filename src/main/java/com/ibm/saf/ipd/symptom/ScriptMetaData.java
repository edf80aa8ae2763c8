package com.ibm.saf.ipd.symptom;

import com.ibm.saf.ipd.BaseAlert;
import com.ibm.saf.server.external.SharedUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The content of an action directive file (root element "script"): its message bundle, its
 * recommendation blocks (a name, a description and the manual and script steps to take), its
 * verification steps and an optional link. Texts are kept as message keys with default texts;
 * the keys are looked up in the bundle's properties files in the properties folder.
 * 
 * <pre>
 * &lt;script xmlns="...actionScript" name="directive.xml"&gt;
 *   &lt;messageBundle filename="bundle"/&gt;
 *   &lt;recommendationBlock&gt;&lt;name key="k"&gt;text&lt;/name&gt;&lt;description key="k"&gt;text&lt;/description&gt;
 *     &lt;manualStep .../&gt; &lt;scriptStep filename="a.xml" target="t" ...&gt;...&lt;/scriptStep&gt;&lt;/recommendationBlock&gt;
 *   &lt;verification&gt;steps&lt;/verification&gt;
 *   &lt;link uri="..." dynamic="false"&gt;&lt;name key="k"&gt;text&lt;/name&gt;&lt;description key="k"&gt;text&lt;/description&gt;&lt;/link&gt;
 * &lt;/script&gt;
 * </pre>
 */
public class ScriptMetaData
{
	/** the namespace of action directive files */
	private static final String NAMESPACE = "http://www.vendor.example/expressRuntime/console/actionScript";

	/**
	 * Where toXML writes the comments read from the file: before the script tag, as its first
	 * children, or not at all.
	 */
	public static enum PrologLocation
	{
		beforeScriptTag, afterScriptTag, none
	}

	/**
	 * A text given by a message key, with a default text used when the key is not found.
	 */
	private static class Msg
	{
		String key;
		String defaultText;
	}

	/**
	 * One recommendation: a name, a description and the steps to take.
	 */
	public static class ERecommendationBlock
	{
		private final ScriptMetaData parent;
		private final Msg name = new Msg();
		private final Msg description = new Msg();
		private final ArrayList<Step> steps = new ArrayList<Step>();

		ERecommendationBlock(ScriptMetaData parent)
		{
			this.parent = parent;
		}

		public ArrayList<Step> getSteps()
		{
			return steps;
		}

		public String getNameMsgID()
		{
			return name.key;
		}

		public void setNameMsgID(String id)
		{
			name.key = id;
		}

		public void setDefaultNameMsg(String text)
		{
			name.defaultText = text;
		}

		/**
		 * @return the name in the locale (the default text for a null locale)
		 */
		public String getName(Locale locale, BaseAlert alert)
		{
			return parent.text(name, locale, alert);
		}

		public String getDescriptionMsgID()
		{
			return description.key;
		}

		public void setDescriptionMsgID(String id)
		{
			description.key = id;
		}

		public void setDefaultDescriptionMsg(String text)
		{
			description.defaultText = text;
		}

		public String getDescription(Locale locale, BaseAlert alert)
		{
			return parent.text(description, locale, alert);
		}
	}

	private String name = null;
	private String msgBundleName = null;
	private File propsDir = null;
	private ScriptResources resources = null;
	private final ArrayList<ERecommendationBlock> recommendationBlocks = new ArrayList<ERecommendationBlock>();
	private final ArrayList<Step> verificationSteps = new ArrayList<Step>();
	private final ArrayList<String> comments = new ArrayList<String>();
	private String linkUri = null;
	private boolean dynamicLink = false;
	private final Msg link = new Msg();
	private final Msg linkDescription = new Msg();

	public ScriptMetaData()
	{
	}

	/**
	 * Reads an action directive file.
	 * 
	 * @param actionFile the file
	 * @param antDir the folder of the Ant scripts its steps run (not read here)
	 * @param propsDir the folder of its message bundle
	 * @throws Exception when the file is missing or is not well-formed
	 */
	public void loadFromFile(File actionFile, File antDir, File propsDir) throws Exception
	{
		if (actionFile == null || !actionFile.exists())
		{
			throw new FileNotFoundException(actionFile == null ? null : actionFile.getPath());
		}
		this.propsDir = propsDir;
		this.resources = null;
		InputStreamReader reader = new InputStreamReader(new FileInputStream(actionFile), "UTF-8");
		try
		{
			parse(new InputSource(reader));
		}
		finally
		{
			reader.close();
		}
		if (name == null)
		{
			name = actionFile.getName();
		}
	}

	private void parse(InputSource source) throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setIgnoringComments(false);
		dbf.setExpandEntityReferences(false);
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		Document doc = db.parse(source);
		recommendationBlocks.clear();
		verificationSteps.clear();
		comments.clear();
		NodeList top = doc.getChildNodes();
		for (int i = 0; i < top.getLength(); i++)
		{
			Node n = top.item(i);
			if (n.getNodeType() == Node.COMMENT_NODE)
			{
				comments.add(n.getNodeValue());
			}
			else if (n.getNodeType() == Node.ELEMENT_NODE && local(n).equalsIgnoreCase("script"))
			{
				readScript((Element) n);
			}
		}
	}

	private static String local(Node n)
	{
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}

	private static String attr(Element e, String name)
	{
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private void readScript(Element script)
	{
		if (attr(script, "name") != null)
		{
			name = attr(script, "name");
		}
		NodeList kids = script.getChildNodes();
		for (int i = 0; i < kids.getLength(); i++)
		{
			Node n = kids.item(i);
			if (n.getNodeType() == Node.COMMENT_NODE)
			{
				comments.add(n.getNodeValue());
				continue;
			}
			if (n.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}
			Element e = (Element) n;
			String tag = local(e);
			if (tag.equals("messageBundle"))
			{
				msgBundleName = attr(e, "filename");
			}
			else if (tag.equals("recommendationBlock"))
			{
				ERecommendationBlock block = addEmptyRecommendationBlock();
				readMsg(child(e, "name"), block.name);
				readMsg(child(e, "description"), block.description);
				readSteps(e, block.steps);
			}
			else if (tag.equals("verification"))
			{
				readSteps(e, verificationSteps);
			}
			else if (tag.equals("link"))
			{
				linkUri = attr(e, "uri");
				dynamicLink = "true".equalsIgnoreCase(attr(e, "dynamic"));
				readMsg(child(e, "name"), link);
				readMsg(child(e, "description"), linkDescription);
			}
		}
	}

	private static Element child(Element e, String tag)
	{
		NodeList kids = e.getChildNodes();
		for (int i = 0; i < kids.getLength(); i++)
		{
			if (kids.item(i).getNodeType() == Node.ELEMENT_NODE && local(kids.item(i)).equals(tag))
			{
				return (Element) kids.item(i);
			}
		}
		return null;
	}

	private static void readMsg(Element e, Msg msg)
	{
		if (e != null)
		{
			msg.key = attr(e, "key");
			msg.defaultText = SharedUtils.substituteXmlChars(e.getTextContent().trim());
		}
	}

	private void readSteps(Element parent, ArrayList<Step> steps)
	{
		NodeList kids = parent.getChildNodes();
		for (int i = 0; i < kids.getLength(); i++)
		{
			Node n = kids.item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}
			Element e = (Element) n;
			Step step;
			if (local(e).equals("scriptStep"))
			{
				ScriptStep s = new ScriptStep(this);
				s.setAntFilename(attr(e, "filename"));
				s.setAntTarget(attr(e, "target"));
				NodeList props = e.getElementsByTagNameNS("*", "property");
				for (int j = 0; j < props.getLength(); j++)
				{
					Element p = (Element) props.item(j);
					s.addProperty(p.getAttribute("name"), p.getAttribute("value"));
				}
				step = s;
			}
			else if (local(e).equals("manualStep"))
			{
				step = new Step(Step.MANUAL_STEP, this);
			}
			else
			{
				continue;
			}
			step.setResourceText(attr(e, "resource"));
			step.setHelpURI(attr(e, "helpURI"));
			step.setTaskPageID(attr(e, "taskPageID"));
			step.setTemplate(attr(e, "template"));
			Element msg = child(e, "localizedMessage");
			if (msg != null)
			{
				step.setMsgID(attr(msg, "key"));
				step.setDefaultMsg(SharedUtils.substituteXmlChars(msg.getTextContent().trim()));
			}
			steps.add(step);
		}
	}

	private String text(Msg msg, Locale locale, BaseAlert alert)
	{
		if (locale == null)
		{
			return msg.defaultText;
		}
		return getLocalizedMessageText(msg.key, msg.defaultText, locale, alert);
	}

	/**
	 * @param msgID the message key, may be null
	 * @param defaultText the text used when the key is not in the bundle
	 * @param locale the locale to look the key up in
	 * @param alert the alert whose tokens are filled in, may be null
	 * @return the text
	 */
	public String getLocalizedMessageText(String msgID, String defaultText, Locale locale, BaseAlert alert)
	{
		String text = null;
		if (msgID != null && msgBundleName != null && propsDir != null)
		{
			if (resources == null)
			{
				resources = new ScriptResources(propsDir.getPath(), msgBundleName);
			}
			text = resources.getString(msgID, locale);
		}
		if (text == null)
		{
			text = defaultText;
		}
		if (alert != null)
		{
			text = alert.applyTokensToString(text, locale);
		}
		return text;
	}

	public ArrayList<ERecommendationBlock> getRecommendationBlocks()
	{
		return recommendationBlocks;
	}

	/**
	 * Adds a recommendation block with no name, description or steps.
	 */
	public ERecommendationBlock addEmptyRecommendationBlock()
	{
		ERecommendationBlock block = new ERecommendationBlock(this);
		recommendationBlocks.add(block);
		return block;
	}

	public ArrayList<Step> getVerificationSteps()
	{
		return verificationSteps;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getMsgBundleName()
	{
		return msgBundleName;
	}

	public void setMsgBundleName(String msgBundleName)
	{
		this.msgBundleName = msgBundleName;
		this.resources = null;
	}

	public String getLinkUri()
	{
		return linkUri;
	}

	public void setLinkUri(String linkUri)
	{
		this.linkUri = linkUri;
	}

	public boolean isDynamicLink()
	{
		return dynamicLink;
	}

	public void setDynamicLink(boolean dynamicLink)
	{
		this.dynamicLink = dynamicLink;
	}

	public String getLinkMsgID()
	{
		return link.key;
	}

	public void setLinkMsgID(String id)
	{
		link.key = id;
	}

	public void setDefaultLinkMsg(String text)
	{
		link.defaultText = text;
	}

	/**
	 * @return the link text in the locale (the default text for a null locale)
	 */
	public String getLinkName(Locale locale, BaseAlert alert)
	{
		return text(link, locale, alert);
	}

	public String getLinkDescriptionMsgID()
	{
		return linkDescription.key;
	}

	public void setLinkDescriptionMsgID(String id)
	{
		linkDescription.key = id;
	}

	public void setDefaultLinkDescriptionMsg(String text)
	{
		linkDescription.defaultText = text;
	}

	public String getLinkDescription(Locale locale, BaseAlert alert)
	{
		return text(linkDescription, locale, alert);
	}

	/**
	 * @return the action directive as XML, with the comments read from its file at the given place
	 */
	public StringBuilder toXML(PrologLocation prologLocation)
	{
		StringBuilder sb = new StringBuilder();
		if (prologLocation == PrologLocation.beforeScriptTag)
		{
			for (String c : comments)
			{
				sb.append("<!--").append(c).append("-->\n");
			}
		}
		sb.append("<script xmlns=\"").append(NAMESPACE).append("\"");
		if (name != null)
		{
			sb.append(" name=\"").append(SharedUtils.substituteXmlChars(name)).append("\"");
		}
		sb.append(">\n");
		if (prologLocation == PrologLocation.afterScriptTag)
		{
			for (String c : comments)
			{
				sb.append("\t<!--").append(c).append("-->\n");
			}
		}
		if (msgBundleName != null)
		{
			sb.append("\t<messageBundle filename=\"").append(SharedUtils.substituteXmlChars(msgBundleName)).append("\"/>\n");
		}
		try
		{
			for (ERecommendationBlock block : recommendationBlocks)
			{
				sb.append("\t<recommendationBlock>\n");
				writeMsg(sb, "name", block.name);
				writeMsg(sb, "description", block.description);
				for (Step step : block.steps)
				{
					sb.append(step.toXML(null, false, null));
				}
				sb.append("\t</recommendationBlock>\n");
			}
			if (!verificationSteps.isEmpty())
			{
				sb.append("\t<verification>\n");
				for (Step step : verificationSteps)
				{
					sb.append(step.toXML(null, false, null));
				}
				sb.append("\t</verification>\n");
			}
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		if (linkUri != null || link.key != null || link.defaultText != null)
		{
			sb.append("\t<link");
			if (linkUri != null)
			{
				sb.append(" uri=\"").append(SharedUtils.substituteXmlChars(linkUri)).append("\"");
			}
			sb.append(" dynamic=\"").append(dynamicLink).append("\">\n");
			writeMsg(sb, "name", link);
			writeMsg(sb, "description", linkDescription);
			sb.append("\t</link>\n");
		}
		sb.append("</script>\n");
		return sb;
	}

	private static void writeMsg(StringBuilder sb, String tag, Msg msg)
	{
		if (msg.key == null && msg.defaultText == null)
		{
			return;
		}
		sb.append("\t\t<").append(tag);
		if (msg.key != null)
		{
			sb.append(" key=\"").append(SharedUtils.substituteXmlChars(msg.key)).append("\"");
		}
		sb.append(">").append(msg.defaultText == null ? "" : msg.defaultText).append("</").append(tag).append(">\n");
	}
}
