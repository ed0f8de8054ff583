package com.landator.util;

import java.util.Map;
import java.util.Set;

/**
 * A map that holds a set of values under each key.
 */
public interface IMultiMap<K, V> extends Map<K, V> {
	/**
	 * @return all values stored under the key, or null when the key is absent
	 */
	public Set<V> getSet(Object key);
}
