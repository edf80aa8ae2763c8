/*
 * Checks FlattenJson in both directions. parseJsonObject turns nested JSON into property keys with
 * dots and indexes. parseData writes a key path and a string value back into a JSONObject,
 * creating the objects and arrays on the way.
 */
package com.ibm.saf.server.external;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class FlattenJsonTest
{
	@Test
	public void flattenAndRebuild()
	{
		JSONObject source = new JSONObject("{\"a\":{\"b\":1,\"n\":null},\"c\":[true,\"x\",{\"d\":2.5}]}");
		Properties props = new Properties();
		// Keys use '.' for object members and [i] for array elements; the empty prefix gives
		// top-level names without a leading dot.
		FlattenJson.parseJsonObject("", source, props);
		assertEquals("1", props.getProperty("a.b"));
		// A JSON null is stored as the string null.
		assertEquals("null", props.getProperty("a.n"));
		assertEquals("true", props.getProperty("c[0]"));
		assertEquals("x", props.getProperty("c[1]"));
		assertEquals("2.5", props.getProperty("c[2].d"));
		// An array is also stored whole under its own key as JSON text, alongside its element
		// keys.
		assertEquals("[true,\"x\",{\"d\":2.5}]", props.getProperty("c"));

		JSONObject rebuilt = new JSONObject();
		FlattenJson.parseData(rebuilt, "a.b", "1", 4);
		FlattenJson.parseData(rebuilt, "a.n", null, 0);
		// Rebuilding c from its whole-array text restores its mixed elements in a single call.
		FlattenJson.parseData(rebuilt, "c", props.getProperty("c"), 3);
		assertEquals(source.toString(), rebuilt.toString());
	}

	@Test
	public void arraysAndTypes()
	{
		JSONObject o = new JSONObject();
		// Writing index 1 of a new array leaves element 0 as null.
		FlattenJson.parseData(o, "fru[1].serial", "7", 4);
		FlattenJson.parseData(o, "x.flag", "true", 5);
		FlattenJson.parseData(o, "x.ratio", "3.0", 4);
		assertEquals("{\"fru\":[null,{\"serial\":7}],\"x\":{\"flag\":true,\"ratio\":3.0}}", o.toString());
		// Exponent notation is rejected with NumberFormatException under the same fourth argument
		// that accepted 3.0.
		assertThrows(NumberFormatException.class, () -> FlattenJson.parseData(o, "x.big", "1e5", 4));
	}

	@Test
	public void indexedKeysFillTheirElements()
	{
		JSONObject o = new JSONObject();
		// An index on the last segment sets the array element itself, and m[0][1] builds an array
		// inside an array.
		FlattenJson.parseData(o, "x.fru[1]", "7", 4);
		FlattenJson.parseData(o, "m[0][1]", "2", 4);
		assertEquals("{\"x\":{\"fru\":[null,7]},\"m\":[[null,2]]}", o.toString());
	}
}
