/*
 * Checks that MultiTreeMap keeps several values under one key and that its entry set yields every
 * pair.
 */
package com.landator.managedbuilder;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MultiTreeMapTest {
	@Test
	public void entrySetHoldsEachPair() {
		MultiTreeMap<String, String> map = new MultiTreeMap<String, String>();
		map.put("b", "2");
		map.put("a", "1");
		// A second value for b is added after b=2, yet it comes out first, so the values under
		// each key are ordered as well as the keys.
		map.put("b", "1");
		List<String> pairs = new ArrayList<String>();
		for (Map.Entry<String, String> entry : map.entrySet())
			pairs.add(entry.getKey() + "=" + entry.getValue());
		assertEquals(List.of("a=1", "b=1", "b=2"), pairs);
	}
}
