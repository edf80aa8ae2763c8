/*
 * Turns a symptom catalog and the action directives it names into a deployable catalog, and
 * extractParams must run before merge or translate because it sets every field they read. merge
 * gets the refs from SymptomUtils and loads each directive through ScriptMetaData. It writes the
 * directive as XML and splices its Ant files, base bundle and (for the first directive only) the
 * extra files in before the closing script tag. The fragments then go to
 * SymptomUtils.updateSymptomDB in one call. translate then reopens the catalog in the output
 * folder and appends each directive's localized bundles, so it must run after merge.
 */
package com.ibm.saf.ipd.symptom;

import com.ibm.saf.ipd.IpdResources;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds a deployable symptom catalog: every action directive the catalog refers to
 * (action@directive) is embedded, with its Ant scripts and message bundle, as a "script" element
 * of the catalog's first symptom effect (merge); then the translated bundles of each directive are
 * embedded too (translate). Arguments: -sym catalog file, -scr action folder, -nls bundle folder,
 * -ant Ant folder, -xsd schema of action directives (optional), -otherScriptFiles further files,
 * comma separated (names may hold '*'), -dst output folder.
 */
public class ScriptMerge
{
	/**
	 * symFile, scrDir and dstDir are required; the others may stay null, and the steps that need
	 * them are then skipped.
	 */
	private File symFile;
	private File scrDir;
	private File nlsDir;
	private File antDir;
	private File xsdFile;
	private File dstDir;
	private String otherScriptFiles;

	/**
	 * Reads the arguments.
	 * 
	 * @throws IllegalArgumentException for an unknown option or one without a value, or when
	 *             -sym, -scr or -dst is missing
	 */
	public void extractParams(String[] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			String opt = args[i];
			// Every option needs a following value, so {"-sym","a.xml","-dst"} fails at i=2 with
			// "Missing value for -dst".
			if (i + 1 >= args.length)
			{
				throw new IllegalArgumentException("Missing value for " + opt);
			}
			String value = args[++i];
			if (opt.equals("-sym")) symFile = new File(value);
			else if (opt.equals("-scr")) scrDir = new File(value);
			else if (opt.equals("-nls")) nlsDir = new File(value);
			else if (opt.equals("-ant")) antDir = new File(value);
			else if (opt.equals("-xsd")) xsdFile = new File(value);
			else if (opt.equals("-dst")) dstDir = new File(value);
			else if (opt.equals("-otherScriptFiles")) otherScriptFiles = value;
			else throw new IllegalArgumentException("Unknown option " + opt);
		}
		// Checked after the loop, so options may come in any order; a repeated option keeps its
		// last value.
		if (symFile == null || scrDir == null || dstDir == null)
		{
			throw new IllegalArgumentException("-sym, -scr and -dst are required");
		}
	}

	/**
	 * Writes the catalog, with its action directives embedded, into the output folder.
	 */
	public void merge() throws Exception
	{
		ArrayList<String> refs = SymptomUtils.getAllScriptRefs(symFile);
		ArrayList<StringBuilder> fragments = new ArrayList<StringBuilder>();
		// Extra files go into the first directive's fragment only, so each is embedded once in the
		// catalog.
		boolean first = true;
		for (String ref : refs)
		{
			File action = new File(scrDir, ref);
			if (!action.isFile())
			{
				// A missing directive aborts the whole merge before anything is written, since
				// output happens only after the loop.
				throw new FileNotFoundException(IpdResources.get().getString("alertFileNotFound", new String[] {action.getPath()}));
			}
			if (xsdFile != null && xsdFile.isFile())
			{
				// An invalid directive makes the validator throw and aborts the merge; no -xsd, or
				// a path that is not a file, skips validation.
				SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsdFile).newValidator().validate(new StreamSource(action));
			}
			ScriptMetaData meta = new ScriptMetaData();
			meta.loadFromFile(action, antDir, nlsDir);
			// Set after loading, so the ref path takes the place of any name that loading set.
			meta.setName(ref);
			String xml = meta.toXML(ScriptMetaData.PrologLocation.none).toString();
			StringBuilder embedded = new StringBuilder();
			// An Ant file used by several steps is embedded once, in first-seen order.
			Set<String> antFiles = new LinkedHashSet<String>();
			for (ScriptMetaData.ERecommendationBlock block : meta.getRecommendationBlocks())
			{
				collectAnt(block.getSteps(), antFiles);
			}
			collectAnt(meta.getVerificationSteps(), antFiles);
			for (String ant : antFiles)
			{
				// A directive with Ant steps but no -ant option fails here, and the message names
				// "null".
				File f = antDir == null ? null : new File(antDir, ant);
				if (f == null || !f.isFile())
				{
					throw new FileNotFoundException(IpdResources.get().getString("alertFileNotFound", new String[] {String.valueOf(f)}));
				}
				embed(embedded, "antFile", f, null);
			}
			if (meta.getMsgBundleName() != null && nlsDir != null)
			{
				// Both "msgs" and "msgs.properties" give msgs.properties; unlike Ant files, a
				// missing bundle is skipped silently.
				File bundle = new File(nlsDir, bundleBase(meta.getMsgBundleName()) + ".properties");
				if (bundle.isFile())
				{
					embed(embedded, "bundleFile", bundle, null);
				}
			}
			if (first && otherScriptFiles != null)
			{
				for (String entry : otherScriptFiles.split(","))
				{
					if (entry.trim().length() > 0)
					{
						embedOther(embedded, entry.trim());
					}
				}
			}
			first = false;
			// For "<script ...>X</script>", the embedded elements land after X and before the
			// final closing tag.
			int end = xml.lastIndexOf("</script>");
			fragments.add(new StringBuilder(xml.substring(0, end)).append(embedded).append(xml.substring(end)));
		}
		dstDir.mkdirs();
		SymptomUtils.updateSymptomDB(symFile, dstDir, fragments);
	}

	/**
	 * Adds to each embedded action directive of the output catalog the translated files
	 * (&lt;bundle&gt;_&lt;locale&gt;.properties) of its message bundle.
	 */
	public void translate() throws Exception
	{
		File out = new File(dstDir, symFile.getName());
		// Without the merged output or an -nls folder there is nothing to add.
		if (!out.isFile() || nlsDir == null)
		{
			return;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(out);
		NodeList scripts = doc.getElementsByTagNameNS("*", "script");
		File[] nls = nlsDir.listFiles();
		for (int i = 0; i < scripts.getLength(); i++)
		{
			Element script = (Element) scripts.item(i);
			NodeList bundles = script.getElementsByTagNameNS("*", "messageBundle");
			// Only the first messageBundle of each script sets the base name.
			if (bundles.getLength() == 0 || nls == null)
			{
				continue;
			}
			String base = bundleBase(((Element) bundles.item(0)).getAttribute("filename"));
			for (File f : nls)
			{
				// For base "msgs", msgs_de.properties matches but msgs.properties does not, so the
				// bundle merge embedded is not added twice.
				if (f.getName().startsWith(base + "_") && f.getName().endsWith(".properties"))
				{
					// Created in the script's namespace so it sits beside the bundleFile elements
					// merge wrote.
					Element e = doc.createElementNS(script.getNamespaceURI(), "bundleFile");
					e.setAttribute("filename", f.getName());
					e.appendChild(doc.createCDATASection(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
					script.appendChild(e);
				}
			}
		}
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		// Overwrites the output catalog in place.
		t.transform(new DOMSource(doc), new StreamResult(out));
	}

	private static String bundleBase(String name)
	{
		return name.endsWith(".properties") ? name.substring(0, name.length() - ".properties".length()) : name;
	}

	private static void collectAnt(ArrayList<Step> steps, Set<String> antFiles)
	{
		for (Step s : steps)
		{
			if (s instanceof ScriptStep && ((ScriptStep) s).getAntFilename() != null)
			{
				antFiles.add(((ScriptStep) s).getAntFilename());
			}
		}
	}

	private void embedOther(StringBuilder sb, String entry) throws Exception
	{
		if (entry.indexOf('*') < 0)
		{
			File f = new File(entry);
			if (f.isFile())
			{
				// Marked "ant" only when the file lies directly in the Ant folder; ScriptExtractor
				// picks its output folder from this.
				String folder = antDir != null && f.getAbsoluteFile().getParentFile().equals(antDir.getAbsoluteFile()) ? "ant" : "nls";
				embed(sb, "otherFile", f, folder);
			}
			return;
		}
		// Only '.' and '*' are converted ("*.xml" becomes ".*\.xml"), and the entry's directory
		// part is dropped: matches come from the nls folder, then the Ant folder.
		String regex = new File(entry).getName().replace(".", "\\.").replace("*", ".*");
		for (File dir : new File[] {nlsDir, antDir})
		{
			File[] files = dir == null ? null : dir.listFiles();
			if (files != null)
			{
				for (File f : files)
				{
					if (f.isFile() && f.getName().matches(regex))
					{
						embed(sb, "otherFile", f, dir == antDir ? "ant" : "nls");
					}
				}
			}
		}
	}

	private static void embed(StringBuilder sb, String tag, File f, String folder) throws Exception
	{
		String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		sb.append("\t<").append(tag).append(" filename=\"").append(f.getName()).append("\"");
		if (folder != null)
		{
			sb.append(" folder=\"").append(folder).append("\"");
		}
		// Splits "]]>" across two CDATA sections, so "a]]>b" is written as "a]]]]><![CDATA[>b" and
		// parses back to "a]]>b".
		sb.append("><![CDATA[").append(text.replace("]]>", "]]]]><![CDATA[>")).append("]]></").append(tag).append(">\n");
	}
}
