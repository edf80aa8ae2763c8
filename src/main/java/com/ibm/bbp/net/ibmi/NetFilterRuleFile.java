/*
 * Builds, edits and reads an XML packet-filter rule document whose root is a QtofPacketRules
 * element. The DOM document and its root sit in two fields that every method shares. A document
 * either comes in through the two-argument constructor or is created by initDocument after the
 * one-argument constructor, and the add methods need one of these first because they append to
 * rootNode. Filter elements are written by addFilterSetNode and turned back into NetFilterSet
 * objects by getFiltersetInfoFromNode, which reads the same element and attribute layout, so the
 * two must change together. Set names are recorded twice, as a SetName attribute on each Filter
 * and as FilterSetName children of the first FilterInterface element, and removeFilterNode clears
 * both.
 */
package com.ibm.bbp.net.ibmi;

import com.ibm.bbp.util.logging.BBPLogger;
import com.ibm.bbp.util.logging.BBPLoggerFactory;

import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class NetFilterRuleFile {
	
    private final  static String CLASS = NetFilterRuleFile.class.getName();
	private static BBPLogger netLogger = BBPLoggerFactory.getLogger("com.ibm.bbp.net");

	// Tags in document
	protected static final String FilterInterfaceTag = "FilterInterface";
	protected static final String FilterTag = "Filter";
	protected static final String SetNameTag = "SetName";
	protected static final String QtofPacketRulesTag = "QtofPacketRules";
	
	// Document and root node
	private Element rootNode;
	/**
	 * Both this and rootNode stay null after the one-argument constructor until initDocument fills
	 * them, and the other methods dereference them without checking.
	 */
	private Document mainDoc;
	/**
	 * Written as the System attribute of the root element when initDocument creates a new
	 * document.
	 */
	private final String systemName;
	
	/**
	 * Leaves the document unset; callers must call initDocument before adding or reading nodes.
	 */
	protected NetFilterRuleFile(final String systemName) throws Exception {
		//I3P document
		this.systemName=systemName;
	}

	protected NetFilterRuleFile(final String systemName, Document xmlDoc) {
		this.systemName=systemName;
		//I3P document
		mainDoc = xmlDoc;
		NodeList qtofList = mainDoc.getElementsByTagName(QtofPacketRulesTag);
		// Takes the first QtofPacketRules element as root; NodeList.item returns null when there
		// is none, which leaves rootNode null so later appends throw.
		rootNode = (Element) qtofList.item(0);
	}

	//----------------------------------------------------------------------------------------------

	// gets info from Filter node and returns a filterset
	private NetFilterSet getFiltersetInfoFromNode(final Node node) {
		NetFilterAddress srcAddr = null;
		NetFilterAddress dstAddr = null;
		NetFilterPort srcport = null;
		NetFilterPort dstport = null;
		String protocol = null;
		String action = null;
		String direction = null;
		String setName = null;

		// Get info in the attributes
		NamedNodeMap nnm = node.getAttributes();
		// SetName, Direction and Action are required: getNamedItem returns null for a missing
		// attribute and the chained getNodeValue call then throws, which the calling methods catch
		// and log.
		setName = nnm.getNamedItem(SetNameTag).getNodeValue();
		direction = nnm.getNamedItem("Direction").getNodeValue();
		action = nnm.getNamedItem("Action").getNodeValue();

		// Process child nodes
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			// Every child is cast to Element, so the Filter node is expected to hold only element
			// children, laid out as addFilterSetNode writes them.
			Element child = (Element) children.item(i);
			if (child.getNodeName().equalsIgnoreCase("SourceAddress")) {
				// An address element holds one child element (IpAddress or AddressName) whose text
				// is passed on, so literal and named addresses both arrive as a plain string.
				Element addr = (Element) child.getFirstChild();
				srcAddr = new NetFilterAddress(addr.getFirstChild().getNodeValue());
			} else if (child.getNodeName().equalsIgnoreCase("DestinationAddress")) {
				Element addr = (Element) child.getFirstChild();
				dstAddr = new NetFilterAddress(addr.getFirstChild().getNodeValue());
			} else if (child.getNodeName().equalsIgnoreCase("SourcePort")) {
				srcport = new NetFilterPort(child.getAttribute("Value"));
			} else if (child.getNodeName().equalsIgnoreCase("DestinationPort")) {
				dstport = new NetFilterPort(child.getAttribute("Value"));
			} else if (child.getNodeName().equalsIgnoreCase("IcmpType")) {
				// IcmpType and IcmpCode are folded back into the source and destination port
				// slots, the same mapping addFilterSetNode uses when it writes ICMP filters.
				srcport = new NetFilterPort(child.getAttribute("Value"));
			} else if (child.getNodeName().equalsIgnoreCase("IcmpCode")) {
				dstport = new NetFilterPort(child.getAttribute("Value"));
			} else if (child.getNodeName().equalsIgnoreCase("Protocol")) {
				protocol = child.getAttribute("ProtocolName");
			}
		}

		// Create a filter set
		return new NetFilterSet(srcAddr, dstAddr, protocol, srcport, dstport, action, direction, setName);
	}

	// remove a setname from the filter interface node
	private void removeSetNameFromFINode(final String setName) {
		final String mth = "removeSetNameFromFINode";
		try {
			final Node filterInterfaceNode = mainDoc.getElementsByTagName(FilterInterfaceTag).item(0);// only one occurrence
			final NodeList setList = filterInterfaceNode.getChildNodes();
			netLogger.trace("Number of Sets Found = " + setList.getLength(), CLASS, mth);
			// Walks backwards because the child NodeList is live: removing index i shifts later
			// children down, and a forward loop would skip the child after each removal. Matching
			// ignores case, and every matching entry is removed, not only the first.
			for (int i = setList.getLength() - 1; i >= 0; i--) {
				final Element setNameNode = (Element) setList.item(i);
				// The set name is the text of the first child of each FilterSetName element.
				if (setName.equalsIgnoreCase(setNameNode.getChildNodes().item(0).getNodeValue())) {
					final Element filterInterfacenode = (Element) setNameNode.getParentNode();
					filterInterfacenode.removeChild(setNameNode);
					netLogger.trace(" SetName removed: " + setName, CLASS, mth);
				}
			}
		} catch (Exception e) {
			netLogger.severe("Exception removing filter node", CLASS, mth, e);
		}
	}

	//----------------------------------------------------------------------------------------------


	// add a comment node
	protected void addCommentNode(final String comment) {
		// A null comment adds nothing to the document.
		if (comment == null)
			return;
		
		Element commentNode = mainDoc.createElement("Comment");
		commentNode.appendChild(mainDoc.createTextNode(comment));
		rootNode.appendChild(commentNode);
	}
	

	// add a filterInterface node
	// @param filterSetNames - An array of filternames
	protected void addFilterInterfaceNode(String line, final Vector filtersetNames) {
		final String mth = "addFilterInterfaceNode";
		String type = "LINE";
		if (line.indexOf('.')>0 || line.indexOf(':')>0) type = "ADDRESS";
		
		String lname = line;

		netLogger.trace("Apply Rule to " + lname, CLASS, mth);

		Element filterInterfaceNode = mainDoc.createElement(FilterInterfaceTag);
		filterInterfaceNode.setAttribute("Type", type);
		filterInterfaceNode.setAttribute("Name", lname);

		Element interfaceSetNameNode = null;
		// Names are appended in the vector's order without sorting; an empty vector yields a
		// FilterInterface with no children, which addSetNameToFINode later fills.
		Iterator it = filtersetNames.iterator();
		while (it.hasNext()) {
			interfaceSetNameNode = mainDoc.createElement("FilterSetName");
			interfaceSetNameNode.appendChild(mainDoc.createTextNode((String) it.next()));
			filterInterfaceNode.appendChild(interfaceSetNameNode);
		}
		rootNode.appendChild(filterInterfaceNode);
	}

	
	// add filterset node
	protected void addFilterSetNode(final NetFilterAddress srcAddr, final NetFilterPort srcPort, final NetFilterAddress dstAddr, final NetFilterPort dstPort, 
										final String protocol, final String direction, final String action, final String setName) {
		
		Element filterNode = mainDoc.createElement(FilterTag);
		filterNode.setAttribute("Action", action);
		filterNode.setAttribute("Direction", direction);
		filterNode.setAttribute(SetNameTag, setName);

		Element srcAddrnode = mainDoc.createElement("SourceAddress");
		srcAddrnode.setAttribute("Operator", "EQ");
		// A named address is written as an AddressName element, otherwise the first literal
		// address is written as IpAddress; srcAddr and dstAddr must be non-null.
		if (srcAddr.getAddrName() == null) {
			Element srcAddresses = mainDoc.createElement("IpAddress");
			srcAddresses.appendChild(mainDoc.createTextNode(srcAddr.getAddress1()));
			srcAddrnode.appendChild(srcAddresses);
		} else {
			Element srcAddresses = mainDoc.createElement("AddressName");
			srcAddresses.appendChild(mainDoc.createTextNode(srcAddr.getAddrName()));
			srcAddrnode.appendChild(srcAddresses);
		}

		Element dstAddrnode = mainDoc.createElement("DestinationAddress");
		dstAddrnode.setAttribute("Operator", "EQ");
		if (dstAddr.getAddrName() == null) {
			Element destAddresses = mainDoc.createElement("IpAddress");
			destAddresses.appendChild(mainDoc.createTextNode(dstAddr.getAddress1()));
			dstAddrnode.appendChild(destAddresses);
		} else {
			Element destAddresses = mainDoc.createElement("AddressName");
			destAddresses.appendChild(mainDoc.createTextNode(dstAddr.getAddrName()));
			dstAddrnode.appendChild(destAddresses);
		}

		filterNode.appendChild(srcAddrnode);
		filterNode.appendChild(dstAddrnode);

		Element protocolnode = mainDoc.createElement("Protocol");
		protocolnode.setAttribute("ProtocolName", protocol);
		filterNode.appendChild(protocolnode);

		// For these two protocols the port objects carry the ICMP type (source) and code
		// (destination) in place of ports. protocol must not be null.
		if (protocol.equalsIgnoreCase("ICMP") || protocol.equalsIgnoreCase("ICMPV6")) {
			Element icmpNode = mainDoc.createElement("IcmpType");
			icmpNode.setAttribute("Operator", srcPort.getOperator());
			icmpNode.setAttribute("Value", srcPort.getPort());
			filterNode.appendChild(icmpNode);

			Element codeNode = mainDoc.createElement("IcmpCode");
			codeNode.setAttribute("Operator", dstPort.getOperator());
			codeNode.setAttribute("Value", dstPort.getPort());
			filterNode.appendChild(codeNode);
		} else {
			// For other protocols the destination port is written before the source port;
			// getFiltersetInfoFromNode matches children by element name, so this order does not
			// affect reading back.
			Element destportNode = mainDoc.createElement("DestinationPort");
			destportNode.setAttribute("Operator", dstPort.getOperator());
			destportNode.setAttribute("Value", dstPort.getPort());
			filterNode.appendChild(destportNode);

			Element portNode = mainDoc.createElement("SourcePort");
			portNode.setAttribute("Operator", srcPort.getOperator());
			portNode.setAttribute("Value", srcPort.getPort());
			filterNode.appendChild(portNode);
		}
		// Each call appends a new Filter; nothing here checks whether an equal filter already
		// exists.
		rootNode.appendChild(filterNode);
	}

	
	// add a include node
	protected void addIncludeNode(final String path) {
		// A null path adds nothing to the document.
		if (path == null) 
			return;
			
		Element verifyNode = mainDoc.createElement("Include");
		verifyNode.setAttribute("Source", path);
		rootNode.appendChild(verifyNode);
	}

	
	// add NamedAddress node
	protected void addNamedAddressNode(final NetFilterAddress addr, final String addrName) {
		Element namedAddressNode = mainDoc.createElement("NamedAddresses");
		namedAddressNode.setAttribute("AddressName", addrName);

		// Subnet node
		if (addr.getAddrType() == "SUBNET") {
			Element subnetNode = mainDoc.createElement("Subnet");
			subnetNode.setAttribute("SubnetMask", addr.getMask());

			Element ipAddresses = mainDoc.createElement("IpAddress");
			ipAddresses.appendChild(mainDoc.createTextNode(addr.getAddress1()));
			subnetNode.appendChild(ipAddresses);

			namedAddressNode.appendChild(subnetNode);
		} else if (addr.getAddrType() == "RANGE") {
			
			// IpAddressRange Node
			Element rangeNode = mainDoc.createElement("IpAddressRange");
			// A range is written as two IpAddress children in order, the first address and then
			// the second.
			Element ipAddresses = mainDoc.createElement("IpAddress");
			ipAddresses.appendChild(mainDoc.createTextNode(addr.getAddress1()));
			rangeNode.appendChild(ipAddresses);
			
			// Second IpAddress Node
			Element ipAddresses1 = mainDoc.createElement("IpAddress");
			ipAddresses1.appendChild(mainDoc.createTextNode(addr.getAddress2()));
			rangeNode.appendChild(ipAddresses1);
			
			namedAddressNode.appendChild(rangeNode);
		}

		rootNode.appendChild(namedAddressNode);
	}

	// add a setname in sorted order to the filterInterface node
	//@param setName - name of the set
	protected void addSetNameToFINode(final String setName) {
		final String mth = "addSetNameToFINode";
		boolean insertedNode = false;
		try {
			final Node filterInterfaceNode = mainDoc.getElementsByTagName(FilterInterfaceTag).item(0);// only one occurrence
			final NodeList setList = filterInterfaceNode.getChildNodes();
			netLogger.trace("Number of Sets = " + setList.getLength(), CLASS, mth);
			if (setList.getLength() > 0) {
				// Inserts before the first entry that sorts after the new name, so a list that is
				// already sorted stays sorted: with "A" and "C" present, "B" is not less than "A"
				// but is less than "C", so it goes between them. compareTo is case-sensitive, and
				// an equal name is not less, so a duplicate lands after its twin. The loop stops
				// once the node is inserted.
				for (int i = 0; i < setList.getLength() && !insertedNode; i++) {
					final Element currentNode = (Element) setList.item(i);
					if (setName.compareTo(currentNode.getChildNodes().item(0).getNodeValue()) < 0) {
						// create node
						Element newSetNameNode = mainDoc.createElement("FilterSetName");
						newSetNameNode.appendChild(mainDoc.createTextNode(setName));

						// insert node
						filterInterfaceNode.insertBefore(newSetNameNode, currentNode);
						insertedNode = true;
						netLogger.trace("Set inserted", CLASS, mth);
					}
				}
			}
			// Reached when the list is empty or no entry sorts after the name, so it goes at the
			// end; if no FilterInterface exists, item(0) is null and the resulting exception is
			// logged rather than thrown.
			if (!insertedNode) {
				final Element newSetNameNode = mainDoc.createElement("FilterSetName");
				newSetNameNode.appendChild(mainDoc.createTextNode(setName));
				
				filterInterfaceNode.appendChild(newSetNameNode);
				netLogger.trace("Set appended to list", CLASS, mth);
			}
		} catch (Exception e) {
			netLogger.severe("Exception Adding Set", CLASS, mth, e);
		}
	}
	
	//-----------------------------------------------------------------------------------------------
	
	// set name is not involved in this sense of equality
	// @param filter     - the set to be compared with the xml file
	// @return The name of the filterset is returned if one is found. If not found, null is returned
	protected String findFilterSet(final NetFilterSet filter) {
		final String mth = "findFilterSet";
		String setName = null;
		try {
			final NodeList fsnlist = mainDoc.getElementsByTagName(FilterTag);
			netLogger.trace("Number of Sets Found = ", CLASS, mth);
			// Stops at the first Filter equal to the given set, comparing every field except the
			// set name, and returns that Filter's SetName; returns null if nothing matched or an
			// exception was logged.
			for (int i = 0; i < fsnlist.getLength() && setName == null; i++) {
				final NetFilterSet tempFS = getFiltersetInfoFromNode(fsnlist.item(i));
				if (tempFS.equals(filter)) {
					setName = tempFS.getSetName();
					netLogger.trace(" Filter Set found: ", CLASS, mth);
				}
			}
		} catch (Exception e) {
			netLogger.severe("Exception in finding filterset", CLASS, mth, e);
		}
		return setName;
	}

	
	// returns a list of filtersetnames that have already been applied
	protected Vector getAppliedFilterSets() {
		final Vector filterNames = new Vector();
		final String mth = "getAppliedFilterSets";

		try {
			final NodeList filterInterfaceList = mainDoc.getElementsByTagName(FilterInterfaceTag);
			// Returns an empty vector rather than null when no FilterInterface exists; only the
			// first FilterInterface is ever read.
			if (filterInterfaceList.getLength() == 0) {
				netLogger.severe("No FilterInterfaces applied yet", CLASS, mth);
				return filterNames;
			}
			final NodeList setList = filterInterfaceList.item(0).getChildNodes();
			netLogger.trace("Number of Sets = " + setList.getLength(), CLASS, mth);
			for (int i = 0; i < setList.getLength(); i++) {
				Element setNameNode = (Element) setList.item(i);
				filterNames.add(setNameNode.getChildNodes().item(0).getNodeValue());
			}
		} catch (Exception e) {
			netLogger.severe("Exception getting filter sets", CLASS, mth, e);
		}
		return filterNames;
	}

	
	// return the document
	protected Document getDocument() {
		return mainDoc;
	}

	
	// initialize the doc
	protected void initDocument() throws Exception {
		// Replaces any current document; the root created here becomes the only QtofPacketRules
		// element.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		mainDoc = builder.newDocument();
        rootNode = mainDoc.createElement("QtofPacketRules");

        rootNode.setAttribute("System", systemName);
        rootNode.setAttribute("DTDVersion", "1.0");
        mainDoc.appendChild(rootNode);
    }

	//--------------------------------------------------------------------------------------------------

	// remove all the filter sets that match the given setname
	protected void removeFilterNode(final String setName) {
		final String mth = "removeFilterNode";
		try {
			final NodeList nodes = mainDoc.getElementsByTagName(FilterTag);
			netLogger.trace("Number of Sets Found = " + nodes.getLength(), CLASS, mth);
			int sets_removed = 0;

			// Goes backwards for the same reason as removeSetNameFromFINode: getElementsByTagName
			// returns a live list that shrinks as matches are removed. SetName is matched ignoring
			// case.
			for (int i = nodes.getLength() - 1; i >= 0; i--) {
				final Element currentNode = (Element) nodes.item(i);
				String currentSet =
						currentNode.getAttributes().getNamedItem(SetNameTag).getNodeValue();
				if (setName.equalsIgnoreCase(currentSet)) {
					final Element filterNode = (Element) currentNode.getParentNode();
					filterNode.removeChild(currentNode);
					sets_removed++;
				}
			}
			netLogger.trace("Number of Sets for " + setName + " removed: " + sets_removed, CLASS, mth);
			// The name is then dropped from the FilterInterface list as well, so the two records
			// of the set stay in step.
			removeSetNameFromFINode(setName);
		} catch (Exception e) {
			netLogger.severe("", CLASS, mth, e);
		}
	}

	
	// get all filters from the XML Doc
	protected NetFilterInterface retrieveFiltersFromDoc() {
		final NetFilterInterface filters = new NetFilterInterface();
		final String mth = "retrieveFiltersFromDoc";
		try {
			final NodeList fsnlist = mainDoc.getElementsByTagName(FilterTag);
			netLogger.trace("Number of Sets Found = " + fsnlist.getLength(), CLASS, mth);

			// Get the filter sets
			for (int i = 0; i < fsnlist.getLength(); i++) {
				// Any exception ends the loop, and the filters gathered so far are still returned.
				filters.add(getFiltersetInfoFromNode(fsnlist.item(i)));
			}
		} catch (Exception e) {
			netLogger.severe("Exception retrieving Filters", CLASS, mth, e);
		}
		return filters;
	}
}
