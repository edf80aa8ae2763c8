package com.ibm.bbp.sdk.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The name check of the new component dialog: a free name passes, a name longer than 30
 * characters and the title of an existing component (compared trimmed) are refused with their
 * messages, and an empty name is refused with an empty message.
 */
class NewComponentNameValidatorTest {

	private static ISolutionComponent component(String title) {
		return (ISolutionComponent) Proxy.newProxyInstance(ISolutionComponent.class.getClassLoader(),
				new Class<?>[] { ISolutionComponent.class }, (proxy, method, args) -> {
					if (method.getName().equals("getTitle")) {
						return title;
					}
					throw new UnsupportedOperationException(method.getName());
				});
	}

	@Test
	void checksLengthAndDuplicates() {
		List<ISolutionComponent> existing = Arrays.asList(component("Orders"), component("Billing "));
		NewComponentNameValidator validator = new NewComponentNameValidator(existing);
		List<String> contexts = Collections.singletonList("bbp_x86_12_context");

		assertNull(validator.isValid("Inventory", contexts));
		assertEquals("A component named Billing already exists.", validator.isValid("  Billing", contexts));
		assertEquals("The name cannot be longer than 30 characters.", validator.isValid("a123456789b123456789c123456789d", contexts));
		assertEquals("", validator.isValid("   ", contexts));
		// exactly 30 characters is still allowed
		assertNull(validator.isValid("a123456789b123456789c123456789", contexts));
	}
}
