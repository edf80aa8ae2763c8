// Stand-in for the toolkit's Domino application support (com.ibm.jsdt.eclipse.dominoapp), written from
// the calls of this tree. The web client that a Domino application offers on the appliance.
package com.ibm.jsdt.eclipse.dominoapp.bbp;

public class BBPDominoAppClientInfo {

	private final String name;
	private final String description;
	private final String icon;
	private final String iconSize;
	private final String sourceIconFile;

	public BBPDominoAppClientInfo(String name, String description, String icon, String iconSize, String sourceIconFile) {
		this.name = name;
		this.description = description;
		this.icon = icon;
		this.iconSize = iconSize;
		this.sourceIconFile = sourceIconFile;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

	public String getIconSize() {
		return iconSize;
	}

	/** The icon file on disk that is imported into the solution project. */
	public String getSourceIconFile() {
		return sourceIconFile;
	}
}
