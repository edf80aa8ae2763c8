package com.ibm.bbp.bcrepository;

import com.ibm.bbp.util.exception.BBPException;

import java.io.PrintStream;

/**
 * Base class for a gather file owned by an application component. It holds the path type and path,
 * and its setters record changes through the object state.
 */
public abstract class ProblemReportingGatherFile extends AbstractBcRepositoryObject {
	
	public static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM " +
		"(C) COPYRIGHT 2007, 2009 All Rights Reserved. " +
		"US Government Users restricted Rights - " +
		" Use, Duplication or Disclosure restricted by " +
		"GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Defaults to UNDEFINED rather than null for the constructors that take no path type.
	 */
	protected RepositoryCommon.PathType _pathType = RepositoryCommon.PathType.UNDEFINED;
	protected String _path = null;
	
	protected ApplicationComponent _parent = null;

	protected ProblemReportingGatherFile()
	{
	}

	ProblemReportingGatherFile(int repositoryKey, RepositoryCommon.PathType pathType, 
			String path) {
		super(repositoryKey);
		
		_pathType = pathType;
		_path = path;
	}

	protected ProblemReportingGatherFile(int repositoryKey) {
		super(repositoryKey);
	}

	// /////////////////////////////////////////////////////////////////
	// Factory to create a new ProblemReportingGatherFile object
	// /////////////////////////////////////////////////////////////////
	/**
	 * Factory to create a new ProblemReportingGatherFile object.
	 * @param parent ApplicationComponent which is parent to the newly
	 *  created ProblemReportingGatherFile.
	 * @param pathType Type of path for ProblemReportingGatherFile.
	 * @param path Path to ProblemReportingGatherFile.
	 * @return ProblemReportingGatherFile object that was created.
	 * @exception com.ibm.bbp.util.exception.BBPException 
	 */
	public static ProblemReportingGatherFile create(ApplicationComponent parent, 
			RepositoryCommon.PathType pathType, String path) throws BBPException {
		return ProblemReportingGatherFileImpl.create(parent, pathType, path);
	}

	/**
	 * ProblemReportingGatherFile method getPathType() - Get the pathType attribute.
	 * @return PathType of ProblemReportingGatherFile
	 */
	public RepositoryCommon.PathType getPathType() {
		return _pathType;
	}

	/**
	 * ProblemReportingGatherFile method - setPathType() sets the pathType attribute.
	 * @param pathType New PathType of ProblemReportingGatherFile
	 */
	public void setPathType(RepositoryCommon.PathType pathType) {
		_pathType = pathType;
		// Every setter marks the object MODIFIED, even when the new value equals the old one.
		setObjectState(RepositoryObjectState.MODIFIED);
	}
	
	/**
	 * ProblemReportingGatherFile method - getPath() gets the path attribute.
	 * @return Path of ProblemReportingGatherFile
	 */
	public String getPath() {
		return _path;
	}

	/**
	 * ProblemReportingGatherFile method - setPath() sets the path attribute.
	 * @param path New path of ProblemReportingGatherFile
	 */
	public void setPath(String path) {
		_path = path;
		setObjectState(RepositoryObjectState.MODIFIED);
	}
	
	/**
	 * ProblemReportingGatherFile method getParent()
	 * @return the parent of this ProblemReportingGatherFile.
	 */
	public ApplicationComponent getParent() {
		return _parent;
	}

	/**
	 * ProblemReportingGatherFile method delete: Marks the
	 * object as deleted.
	 */
	public void delete() {
		// Nothing is removed here. Only the object state changes.
		setObjectState(RepositoryObjectState.DELETED);
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// Printer functions
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * This function formats its output and prints the object fields
	 * to the given stream.
	 * @param out Stream the output is written to.
	 * @param indentString String used to indent the output. 
	 */
	void print(PrintStream out, String indentString) {
		out.println(indentString + "---ProblemReportingGatherFile---");
		// Field lines are indented two spaces deeper than the header, so nested output stays
		// readable.
		String newIndentString = indentString + "  ";
		
		out.println(newIndentString+"repositorykey="+"<"+getRepositoryResourceId()+">");
		out.println(newIndentString+"pathtype="+"<"+getPathType()+">");
		out.println(newIndentString+"path="+"<"+getPath()+">");
	}

}
