package com.ibm.saf.client;

import com.ibm.saf.server.external.LogFactory;
import com.ibm.saf.server.external.SharedUtils;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Sample LegacyTask class capable of processing legacy input/output XML.
 *
 */
public class LegacyTask extends Task
{
	/** Name to prefix all class related messages with */
	private static final String CLAS = LegacyTask.class.getCanonicalName();

    /**
     * Null until a parse succeeds, and null again after a failed parse.
     */
    protected Document dom;
    
	//
	// Construction
	//

	/**
	 * LegacyTask constructor.
	 * 
	 */
	public LegacyTask(String uri, String command)
	{
		super(uri, command);

		this.dom = null; 
	}

	
	//
	// Public Interface
	//

	
	public void setResult(IResult result)
	{				
		// super.setResult runs before parsing, so the base class gets the result even if the XML
		// is bad. Any failure here, including a null dom reaching processDom, is logged and
		// swallowed.
		try
		{
			super.setResult(result);
			// A null toXML() fails inside parsePageToDom at data.length() and is logged there,
			// leaving dom null.
			parsePageToDom(result.toXML());
			// Starts at the Document node, whose name "#document" matches no case, so descent
			// reaches the root element.
			processDom(dom);
		}
		catch(Exception e)
		{
        	LogFactory.getLogger().exception(CLAS, "setResult", e);
		}
	}
	
	
	/**
	 * Default DOM processing. Can be override by derived classes.
	 * 
	 * @param node The node to process.
	 */
	protected void processDom(Node node) throws Exception
	{
        boolean skipGetChildNodes = false;
        // Names match case-insensitively; text nodes report "#text" and fall to the logging
        // branch.
        String sName = node.getNodeName();

        /** Show the contents of the document.*/
        if (LogFactory.getLogger().isFineEnabled())
        {
            // Runs at every recursion level, so with fine logging each node is also logged once
            // per ancestor.
            traverseDom(node, 0);
        }
        
        /**
         * The children of SUCCESS and FAILED elements are always traversed.
         */
        if (sName.equalsIgnoreCase("SUCCESS"))
        {
            // The return value is discarded, so an override returning true does not stop descent
            // into the children.
            processSuccessElement(node);
        }
        else if (sName.equalsIgnoreCase("FAILED"))
        {
            processFailedElement(node);
        }
        else if (sName.equalsIgnoreCase("STRING"))
        {
            // True means the override handled the children, and descent below this node is
            // skipped.
            skipGetChildNodes = processStringElement(node);
        }
        else if (sName.equalsIgnoreCase("NUMBER"))
        {
            skipGetChildNodes = processNumberElement(node);
        }
        else if (sName.equalsIgnoreCase("HTMLSTRING"))
        {
            skipGetChildNodes = processHtmlStringElement(node);
        }
        else
        {
        	if (LogFactory.getLogger().isFineEnabled())
        	{
            	LogFactory.getLogger().log(500, 100, CLAS, "processDom",
            			ClientResources.get().getString("didNotProcessDom", new String[] { sName }));
        	}
        }

        /**
         * Only perform the depth-first traversal if we did not process the
         * current node.
         */
        if (!skipGetChildNodes)
        {
	        /**
	         * If this node is not handled, recurse the children nodes in
	         * depth-first search way.
	         */
	        NodeList nodelist = node.getChildNodes();
	        // getLength is read on each pass, so a processor that edits this node's children
	        // changes what is visited.
	        for (int iCount = 0; iCount < nodelist.getLength(); iCount++)
	        {
	            processDom(nodelist.item(iCount));
	        }
        }
	}
	
	/**
	 * Use this method to return the value of the first attribute
	 * that matches the specified name.
	 * 
	 * @param sAttrib The attribute to search for
	 * @param node The node to get the attribute from
	 * @return String
	 */
	protected String getAttrib(String sAttrib, Node node)
	{
		/** get all the attributes of the node */
		NamedNodeMap nnm = node.getAttributes();
		
		/** return the desired attribute, if found */
		for (int i = 0; i < nnm.getLength(); i++)
		{
			Node attrNode = nnm.item(i);
			// The match is case-sensitive, unlike element names in processDom; the first match
			// wins, and null means absent.
			if (attrNode.getNodeName().equals(sAttrib))
			{
				return attrNode.getNodeValue();
			}
		}
		
		/** the attribute was not found */
		return null;
	}
	
	/**
	 * Add functionality to this method to do specific processing and child node
	 * traversal based on a Node element of type "string".
	 * <br>Note: This method is encouraged for override.
	 * 
	 * @param node The Node to process.
	 * @return boolean True if this routine handled processing the children.
	 */
	protected boolean processStringElement(Node node)
	{
		/** the value of the Name attribute is returned by the method getAttrib*/
		String sName = getAttrib( "NAME" , node );
		
		// sName is null when no attribute is spelled exactly NAME.
		if (LogFactory.getLogger().isFineEnabled())
		{
			LogFactory.getLogger().log(500, 100, CLAS, "processStringElement",
				ClientResources.get().getString("nodeName", new String[] { sName }) );
		}

		// False lets processDom descend into the element's text children.
		return(false);
	}

	/**
	 * Add functionality to this method to do specific processing and child node
	 * traversal based on a Node element of type "HtmlString".
	 * <br>Note: This method is encouraged for override.
	 * 
	 * @param node The Node to process.
	 * @return boolean True if this routine handled processing the children.
	 */
	protected boolean processHtmlStringElement(Node node)
	{
		return(false);
	}

	/**
	 * Add functionality to this method to do specific processing and child node
	 * traversal based on a Node element of type "number".
	 * <br>Note: This method is encouraged for override.
	 * 
	 * @param node The Node to process.
	 * @return boolean True if this routine handled processing the children.
	 */
	protected boolean processNumberElement(Node node)
	{
		return(false);
	}

	/**
	 * Replace all s1 found in sb with s2.
	 * 
	 * @param sb The StringBuffer to modify.
	 * @param s1 The string to search for.
	 * @param s2 The replacement string.
	 * @return StringBuffer The StringBuffer that was passed in, or a new one
	 *         holding the result if s1 was found.
	 */
	protected StringBuffer replaceString(StringBuffer sb, String s1, String s2)
	{
		/** Create temporary string to work on */
		String sText = sb.toString();

		/** Search for the string in question */
		int iIndex = sText.indexOf(s1);
		// Start of the text not yet copied to the result.
		int iLastIndex = 0;

		/** If the string was found, perform the replacement */
		if (iIndex != -1)
		{
			/** Create new buffer to put results into */
			StringBuffer sbText = new StringBuffer();

			// Each pass copies the gap before a match, then the replacement.
			while((iIndex = sText.indexOf(s1, iLastIndex)) != -1)
			{
				sbText.append(sText.substring(iLastIndex, iIndex));
				sbText.append(s2);
				// Scanning resumes after the match, so matches never overlap: replacing "aa" with
				// "X" in "aaa" gives "Xa".
				iLastIndex = iIndex + s1.length();
			}
			
			// Copies the tail after the last match; "a-b-c" with "-" replaced by "+" ends by
			// appending "c".
			sbText.append(sText.substring(iLastIndex));
			// Only the local reference is rebound; callers must use the return value, since their
			// buffer is left unmodified.
			sb = sbText;
		}

		return(sb);
	}

	
	/**
	 * Retrieve a Document object representing the content in this Result. 
	 * 
	 * @return  org.w3c.dom.Document 
	 */
	public Document getPageDom()
	{
		return(dom);
	}

	/**
	 * Allow entry point for downlevel processing of the XML.
	 * By default, just return the passed in StringBuffer.
	 * 
	 * @param sb The StringBuffer to process.
	 * @return  StringBuffer The processed StringBuffer.
	 */
	protected StringBuffer doPreDomReplacements(StringBuffer sb)
	{
		return(sb);
	}
	
	/**
	 * Allow entry point for downlevel processing of DOM.
	 * By default, just return the passed in Document.
	 * 
	 * @param dom The Document/DOM to process.
	 * @return dom The processed Document/DOM.
	 */
	protected Document doPostDomReplacements(Document dom)
	{
		return(dom);
	}

	
	/**
	 * Allow entry point for downlevel parsing of the XML.
	 * 
	 * @return void
	 */
	protected void parsePageToDom(String data)
	{
	    try
	    
	    {
	    	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    	factory.setIgnoringComments(true);
	    	factory.setNamespaceAware(false);
	    	factory.setValidating(false);
	    	factory.setIgnoringElementContentWhitespace(true);
	    	/** Do not resolve external entities or DTDs */
	    	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    	factory.setExpandEntityReferences(false);
	    	
	    	DocumentBuilder builder = factory.newDocumentBuilder();	    	
            /** Substitute a failure page if the data was empty. */
            if (data.length() == 0)
            {
                // Empty input becomes a page with a FAILED element holding a fixed code, so
                // processDom still reaches processFailedElement.
                data = new String("<?xml version=\"1.0\" encoding=\"UTF-8\" ?> <PAGE NAME=\"Automated\"><FAILED><![CDATA[ AGF01006 ]]> </FAILED></PAGE>");                
            }
            // The string is always encoded as UTF-8, matching the substitute page's declaration,
            // so data should declare UTF-8 or no encoding.
            ByteArrayInputStream bis = new ByteArrayInputStream(data.getBytes("UTF-8"));
            // Assigned only when the parse succeeds.
            dom = builder.parse(bis);
            bis.close();
	    	
            /** Show the contents of the document.*/
            if (LogFactory.getLogger().isFineEnabled())
            {
                // Starts at the first child, normally the root element, below the Document node.
                traverseDom(dom.getFirstChild(), 0);
            }
	    }
        catch (Exception e)
        {
        	LogFactory.getLogger().exception(CLAS, "parsePageToDom", e);
        	dom = null;
        }
	}
	
	/**
	 * Output information about the current node, and traverse and it's children.
	 * 
	 * @param node The Node to start traversing at.
	 * @param iDepth The current depth of the call stack, passed on to the children.
	 * @return void
	 */
	protected void traverseDom(Node node, int iDepth)
	{
		String data = "";

		data += ClientResources.get().getString("ihsNode", new String[] { node.getNodeName() } ) + "\n";

		/**
		 * Are there any attributes on this node? If so print them out.
		 */
		NamedNodeMap atts = node.getAttributes();
		// Non-element nodes such as text have no attribute map.
		if (atts != null)
		{
			for (int i=0; i < atts.getLength(); i++)
			{
				data += ClientResources.get().getString("ihsAttributes", new String[] { atts.item(i) + "" } ) + "\n";
			}
		}
		
		data += ClientResources.get().getString("ihsNode", new String[] { node.getNodeName() } ) + "\n";
		NodeList nodelist = node.getChildNodes();
		for (int iCount = 0; iCount < nodelist.getLength(); iCount++)
		{
			traverseDom(nodelist.item(iCount), iDepth + 2);
		}

		if (LogFactory.getLogger().isFineEnabled())
		{
			LogFactory.getLogger().log(500, 300, CLAS, "traverseDom",
				ClientResources.get().getString("ihsDomContents", new String[] { data } ) );
		}
	}

	/**
	 * Returns the untrimmed value of the first child whose value is not blank, or null if there is
	 * none. Element children have no node value and are passed over.
	 */
	protected String findFirstCDATAText(Node node)
	{
		Node nodeCDATA;
		String value = null;
		
		/** Find the first child node with non-blank text */
		NodeList nodelist = node.getChildNodes();
		// Whitespace text nodes can remain because the parser is not validating, so blank values
		// are skipped.
		for (int iCount = 0; iCount < nodelist.getLength(); iCount++)
		{
			nodeCDATA = nodelist.item(iCount);
			value = nodeCDATA.getNodeValue();
			if (value != null)
			{
				if (!SharedUtils.trimUtil(value).equals("")) 
				{
					break;
				}
				// Reset so a blank last child does not come back as the result.
				value = null;
			}
		}

		return(value);
	}
	
	/**
	 * Add functionality to this method to do specific processing and child node
	 * traversal based on a Node element of type "SUCCESS".
	 * <br>Note: This method is encouraged for override.
	 * 
	 * @param node The Node to process.
     * @return boolean True if this routine handled processing the children.
	 */
	 
    protected boolean processSuccessElement(Node node)
	{
		return(false);
	}

	
	/**
	 * Add functionality to this method to do specific processing and child node
	 * traversal based on a Node element of type "FAILED".
	 * <br>Note: This method is encouraged for override.
	 * 
	 * @param node The Node to process.
     * @return boolean True if this routine handled processing the children.
	 */
    protected boolean processFailedElement(Node node)
	{
		return(false);
	}
}
