package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;

/** 
 * Subclass for i5/OS requisite fixes (single PTFs, group PTFs, cumulative packages).
 * 
 */

public abstract class IbmIRequisiteFix extends AbstractBcRepositoryObject {

	final static public String COPYRIGHT = "Licensed Materials - Property of IBM (C) COPYRIGHT 2007, 2009 All Rights Reserved. US Government Users restricted Rights -  Use, Duplication or Disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * GROUP fixes carry a level, SINGLE fixes carry an option number, and CUMULATIVE fixes carry
	 * neither.
	 */
	static public enum FixType {GROUP, CUMULATIVE, SINGLE};

	public static final int OPTION_BASE = 0;  // the base (default) option number

	protected FixType _fixType;            // Fix type enumeration
	protected String _fixId = null;        // Fix number
	protected String _fixLevel = null;     // Fix level number
	protected String _productId = null;    // product id, not product name, not product vrm
	/**
	 * Stays at OPTION_BASE (0) unless createSinglePtf or setOptionNumber sets it.
	 */
	protected int    _optionNumber = OPTION_BASE;
	protected String _osVrm = null;        // the VRM of the OS
	protected String _productVrm = null;   // the VRM of the product itself

	/**
	 * Package-private, and this class has no setter for it.
	 */
	ServerApplication _parent = null;
		
	
	protected IbmIRequisiteFix(int id) {
		super(id);
	}

	// ////////////////////////////////////////////////////////////////////////////////


	public static IbmIRequisiteFix createCumulativePackage(ServerApplication parent, String id ) throws BBPException {
		// A cumulative package gets a null OS VRM and no level or product VRM.
		return create(parent, FixType.CUMULATIVE, id, null);
	}
	
	/**
	 * Every setter called after create marks the new object MODIFIED.
	 */
	public static IbmIRequisiteFix createGroupPtf(ServerApplication parent, String id, String level, String osVrm, String productVrm ) throws BBPException {
		IbmIRequisiteFix fix = create(parent, FixType.GROUP, id, osVrm);
		fix.setFixLevel(level);
		fix.setProductVrm(productVrm);
		return fix;
	}

	/**
	 * A single PTF takes an option number where a group PTF takes a level.
	 */
	public static IbmIRequisiteFix createSinglePtf(ServerApplication parent, String id, String osVrm, int option, String productVrm ) throws BBPException {
		IbmIRequisiteFix fix = create(parent, FixType.SINGLE, id, osVrm);
		fix.setOptionNumber(option);
		fix.setProductVrm(productVrm);
		return fix;
	}

	public static IbmIRequisiteFix create(ServerApplication app, FixType fixType, String fixID, String osVrm)
					throws BBPException {
		// Creation is delegated to IbmIRequisiteFixImpl, which chooses the concrete subclass.
		return IbmIRequisiteFixImpl.createImpl(app, fixType, fixID, osVrm);
	}


	// ////////////////////////////////////////////////////////////
	public void delete() {
		// Only flags the object as DELETED; nothing is removed from the database here.
		setObjectState(RepositoryObjectState.DELETED);
	}

	// ////////////////////////////////////////////////////////////

	public FixType getFixType() {
		return _fixType; // @bbp.javadoc.generate.on
	}

	/**
	 * Set Fix Type.
	 * @param fixType
	 */
	public void setFixType(FixType fixType) {
		// Unlike the other setters, this one leaves the object state unchanged.
		_fixType = fixType;
	}

	// ////////////////////////////////////////////////////////////

	/**
	 * @return fix id
	 */
	public String getFixId() {
		return _fixId;
	}

	/**
	 * Set Fix ID
	 * @param fixId
	 */
	public void setFixId(String fixId) {
		_fixId = fixId;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	// ////////////////////////////////////////////////////////////

	public String getFixLevel() {
		return _fixLevel;
	}

	/**
	 * Set fix level
	 * @param level
	 */
	public void setFixLevel(String level) {
		_fixLevel = level;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	// ////////////////////////////////////////////////////////////

	public int getOptionNumber() {
		return _optionNumber;
	}

	/**
	 * Set product/fix option number.
	 * @param optNum
	 */
	public void setOptionNumber(int optNum) {
		_optionNumber = optNum;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	// ////////////////////////////////////////////////////////////

	public String getOsVrm() {
		return _osVrm;
	}

	/**
	 * Set the OS Version Release Modification ID.
	 * @param vrm
	 */
	public void setOsVrm(String vrm) {
		_osVrm = vrm;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	// ////////////////////////////////////////////////////////////

	public String getProductId() {
		return _productId;
	}

	/**
	 * Set the Product Identifier
	 * @param prodId
	 */
	public void setProductId(String prodId) {
		_productId = prodId;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	// ////////////////////////////////////////////////////////////

	public String getProductVrm() {
		return _productVrm;
	}

	/**
	 * Set the Product Version Release Modification ID
	 * @param vrm
	 */
	public void setProductVrm(String vrm) {
		_productVrm = vrm;
		setObjectState(RepositoryObjectState.MODIFIED);
	}

	// ////////////////////////////////////////////////////////////

	public ServerApplication getParent() {
		return _parent;
	}

	// ////////////////////////////////////////////////////////////

	/**
	 * Internal use only
	 * 
	 * @param out the PrintStream content is written to.
	 * @param indent non-recursive indent
	 * 
	 */
	public void print(PrintStream out, String indent) { // @bbp.javadoc.generate.on
		// Values are read through the getters, so any subclass overrides show up in the output.
		out.println(indent + "---IbmIRequisiteFix---");
		String subIndent = indent + "  ";

		out.println(subIndent + "fixtype=<" + getFixType() + ">");
		out.println(subIndent + "fixid=<" + getFixId() + ">");
		out.println(subIndent + "fixlevel=<" + getFixLevel() + ">");
		out.println(subIndent + "productid=<" + getProductId() + ">");
		out.println(subIndent + "optionnumber=<" + getOptionNumber() + ">");
		out.println(subIndent + "osvrm=<" + getOsVrm() + ">");
		out.println(subIndent + "productvrm=<" + getProductVrm() + ">");
	}

	// ////////////////////////////////////////////////////////////


}
