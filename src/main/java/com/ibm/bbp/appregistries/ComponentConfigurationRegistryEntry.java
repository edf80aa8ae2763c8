package com.ibm.bbp.appregistries;

/**
 * A key of the configuration registries: the name of a project together with the time stamp of
 * the state file that the cached configuration was read from. Two entries are equal when both
 * values are equal, so a changed time stamp gives a different key.
 */
public class ComponentConfigurationRegistryEntry {

	private final String projectName;
	private final long modificationDate;

	/**
	 * @param projectName the name of the project
	 * @param modificationDate the last modified time of the state file
	 */
	public ComponentConfigurationRegistryEntry(String projectName, long modificationDate) {
		this.projectName = projectName;
		this.modificationDate = modificationDate;
	}

	public String getProjectName() {
		return projectName;
	}

	public long getModificationDate() {
		return modificationDate;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ComponentConfigurationRegistryEntry)) {
			return false;
		}
		ComponentConfigurationRegistryEntry other = (ComponentConfigurationRegistryEntry) obj;
		return modificationDate == other.modificationDate
				&& (projectName == null ? other.projectName == null : projectName.equals(other.projectName));
	}

	@Override
	public int hashCode() {
		return (projectName == null ? 0 : projectName.hashCode()) * 31 + Long.hashCode(modificationDate);
	}
}
