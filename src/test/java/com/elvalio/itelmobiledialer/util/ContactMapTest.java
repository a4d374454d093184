package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ContactMapTest {

	@Test
	public void oneNumberKeepsEveryNameUntilRemoved() {
		ContactMap<String, String> map = new ContactMap<String, String>();
		map.addValue("8801711000000", "Rahim");
		// A second name for the same number is added after the first, not in its place.
		map.addValue("8801711000000", "Rahim Office");
		map.addValue("8801911000000", "Karim");
		assertEquals(Arrays.asList("Rahim", "Rahim Office"), map.getValues("8801711000000"));
		// Numbers are counted once each, however many names they carry.
		assertEquals(2, map.getNumbers().size());
		map.removeKey("8801711000000");
		// After removeKey the lookup gives null, not an empty list.
		assertNull(map.getValues("8801711000000"));
		assertEquals(Collections.singleton("8801911000000"), map.getNumbers());
	}
}
