package com.ibm.bbp.sdk.models.symptomBuilder;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This is a simple comparator class Definition priority values for the purpose of sorting
 * the effect array list according to declining efficacy.
 */
public class DefinitionComparator implements Comparator<Definition>, Serializable{

	private static final long serialVersionUID = 1710084165669806213L;

	/**
	 * Copyright message; not used at runtime.
	 */
	private static final String copyright = "(C) Copyright Example Corporation 2009.";
	
	private static final String CLAS = DefinitionComparator.class.getCanonicalName();
	
	public DefinitionComparator() {
		super();
	}
	
	/**
	 * @return difference of the priorities so that higher priorities sort first; 0 if either is null
	 */
	public int compare(Definition o1, Definition o2) {
		// Sorts by descending priority: priorities 5 and 2 give 2 - 5 = -3, so the 5 comes first.
		// A null on either side compares equal to anything.
		if(o1 != null && o2 != null) {
			return o2.getPriority() - o1.getPriority();
		} else {
			return 0;
		}
	}

}
