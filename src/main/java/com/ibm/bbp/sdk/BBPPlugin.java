package com.ibm.bbp.sdk;

import org.eclipse.core.runtime.Plugin;

/**
 * The toolkit's top-level plugin. Its bundle carries the toolkit version. The class ships in the
 * core plugin, so outside its own activation the instance answers with the bundle that holds this
 * class.
 */
public class BBPPlugin extends Plugin {

	private static BBPPlugin plugin;

	/**
	 * The constructor.
	 */
	public BBPPlugin() {
		super();
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static BBPPlugin getDefault() {
		if (plugin == null) {
			new BBPPlugin();
		}
		return plugin;
	}
}
