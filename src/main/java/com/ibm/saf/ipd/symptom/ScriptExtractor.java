package com.ibm.saf.ipd.symptom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Writes the action directives embedded in a symptom catalog (the "script" elements ScriptMerge
 * put into its first symptom effect) back out as files: each directive into the action folder,
 * its embedded Ant scripts (antFile) into the Ant folder and its message bundles (bundleFile) into
 * the resource folder; other embedded files (otherFile) go to the folder their "folder" attribute
 * names ("ant" or "nls").
 */
public class ScriptExtractor
{
	private final File catalogFile;
	private final File actionDir;
	private final File antDir;
	private final File resourceDir;

	public ScriptExtractor(File catalogFile, File actionDir, File antDir, File resourceDir)
	{
		this.catalogFile = catalogFile;
		this.actionDir = actionDir;
		this.antDir = antDir;
		this.resourceDir = resourceDir;
	}

	/**
	 * @param removeFromCatalog true to remove the embedded directives from the catalog file
	 * @param overwrite true to replace files that exist already, false to keep them
	 * @return the files written
	 * @throws Exception when the catalog cannot be read or a file cannot be written
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<File> extract(boolean removeFromCatalog, boolean overwrite) throws Exception
	{
		ArrayList<File> written = new ArrayList<File>();
		ArrayList<String> scripts = SymptomUtils.extractScriptsFromSymptomDB(catalogFile, removeFromCatalog);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setIgnoringComments(false);
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		int count = 0;
		for (String script : scripts)
		{
			count++;
			Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(script)));
			Element root = doc.getDocumentElement();
			String name = root.hasAttribute("name") ? root.getAttribute("name") : "script" + count + ".xml";
			NodeList kids = root.getChildNodes();
			ArrayList<Element> embedded = new ArrayList<Element>();
			for (int i = 0; i < kids.getLength(); i++)
			{
				Node n = kids.item(i);
				if (n.getNodeType() != Node.ELEMENT_NODE)
				{
					continue;
				}
				String tag = n.getLocalName();
				Element e = (Element) n;
				File dir = null;
				if ("antFile".equals(tag))
				{
					dir = antDir;
				}
				else if ("bundleFile".equals(tag))
				{
					dir = resourceDir;
				}
				else if ("otherFile".equals(tag))
				{
					dir = "ant".equals(e.getAttribute("folder")) ? antDir : resourceDir;
				}
				if (dir != null)
				{
					embedded.add(e);
					write(new File(dir, new File(e.getAttribute("filename")).getName()), e.getTextContent(), overwrite, written);
				}
			}
			for (Element e : embedded)
			{
				root.removeChild(e);
			}
			StringWriter sw = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(sw));
			write(new File(actionDir, new File(name).getName()), sw.toString(), overwrite, written);
		}
		return written;
	}

	private static void write(File f, String text, boolean overwrite, ArrayList<File> written) throws Exception
	{
		if (f.exists() && !overwrite)
		{
			return;
		}
		f.getAbsoluteFile().getParentFile().mkdirs();
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		try
		{
			w.write(text);
		}
		finally
		{
			w.close();
		}
		written.add(f);
	}
}
