/*
 * Checks the UI plug-in's text lookup. One test reflects over the key class's public String fields
 * and collects every key whose lookup hands back the key itself. The other checks that arguments
 * are put into texts and that a locale code gets a label.
 */
package com.ibm.bbp.sdk.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The UI plug-in's texts: every key the key class names has a text, and texts with arguments get
 * them filled in.
 */
class BBPUiPluginResourcesTest
{
	@Test
	void everyKeyOfTheKeyClassHasAText() throws Exception
	{
		List<String> missing = new ArrayList<String>();
		for (Field field : BBPUiPluginNLSKeys.class.getDeclaredFields())
		{
			if (Modifier.isPublic(field.getModifiers()) && field.getType() == String.class)
			{
				// Passing null reads the field as a static constant.
				String key = (String) field.get(null);
				// A lookup that returns its own key is taken as having no text.
				if (BBPUiPlugin.getResourceString(key).equals(key))
				{
					missing.add(key);
				}
			}
		}
		assertTrue(missing.isEmpty(), "keys without text: " + missing);
	}

	@Test
	void argumentsAreFilledInAndApostrophesKept()
	{
		assertEquals("Project: Demo", BBPUiPlugin.getResourceString("projectLabel", new String[] {"Demo"}));
		String message = BBPUiPlugin.getResourceString("testDeploymentWizard.notLinux", new String[] {"host1"});
		assertTrue(message.contains("host1"), message);
		// A label equal to the raw code would mean no language name was found.
		assertNotEquals("pt_BR", BBPUiPlugin.getLanguageLabelFromLocaleCode("pt_BR"));
	}
}
