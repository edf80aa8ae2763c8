// Stand-in for the toolkit's solution build processor (com.ibm.jsdt.eclipse.headless), written from
// the calls of this tree: it holds the solution enabler directories a solution is built against.
package com.ibm.jsdt.eclipse.headless;

public class SolutionBuildProcessor {

	private String djtJarDir;
	private String djtJreDir;

	public void setDjtJarDir(String djtJarDir) {
		this.djtJarDir = djtJarDir;
	}

	public void setDjtJreDir(String djtJreDir) {
		this.djtJreDir = djtJreDir;
	}

	String getDjtJarDir() {
		return djtJarDir;
	}

	String getDjtJreDir() {
		return djtJreDir;
	}
}
