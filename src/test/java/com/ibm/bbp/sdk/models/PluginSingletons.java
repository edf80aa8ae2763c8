package com.ibm.bbp.sdk.models;

import java.lang.reflect.Field;
import java.util.ResourceBundle;

/**
 * For tests outside an OSGi runtime: gives the plug-in classes the singleton their static
 * helpers read (getDefault()), with its message bundle, without running the constructor (which
 * needs a workspace).
 */
public final class PluginSingletons
{
	private PluginSingletons()
	{
	}

	/**
	 * Sets the static field of pluginClass that holds its instance to a new, unconstructed one
	 * whose field resourceBundle (when it has one) holds the named bundle.
	 */
	public static void install(Class<?> pluginClass, String instanceField, String bundleName) throws Exception
	{
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe"); //$NON-NLS-1$ //$NON-NLS-2$
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		Object instance = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, pluginClass); //$NON-NLS-1$
		Field bundleField = pluginClass.getDeclaredField("resourceBundle"); //$NON-NLS-1$
		bundleField.setAccessible(true);
		bundleField.set(instance, ResourceBundle.getBundle(bundleName));
		Field field = pluginClass.getDeclaredField(instanceField);
		field.setAccessible(true);
		field.set(null, instance);
	}
}
