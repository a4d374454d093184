package com.elvalio.itelmobiledialer.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class ContactMap<K, V> {
	private final HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	/**
	 * Duplicates are kept, in insertion order.
	 */
	public void addValue(K key, V value) {
		List<V> values = map.get(key);
		if (values == null) {
			values = new ArrayList<V>();
			map.put(key, values);
		}
		values.add(value);
	}

	public List<V> getValues(K key) {
		// null for an unknown key, never an empty list.
		return map.get(key);
	}

	public void removeKey(K key) {
		map.remove(key);
	}

	public Set<K> getNumbers() {
		// A live view: removing from it removes from the map.
		return map.keySet();
	}
}
