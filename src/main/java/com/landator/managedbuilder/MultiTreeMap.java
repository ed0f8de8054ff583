/*
 * Multimap that keeps a sorted set of values for each key, held in a TreeMap ordered by key. put
 * adds to the key's set, get returns that set's smallest value, and entrySet and values flatten
 * all pairs into new collections. Keys and values are ordered naturally, so they must be mutually
 * comparable.
 */
package com.landator.managedbuilder;

import com.landator.util.IMultiMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

class MultiTreeMap <t_key,t_value> implements IMultiMap<t_key,t_value> {
	/**
	 * Each key owns its own TreeSet of values, created on its first put.
	 */
	final TreeMap<t_key,Set<t_value>> m_map  = new TreeMap<t_key,Set<t_value>>();
	public class Entry implements Map.Entry<t_key,t_value> {
		t_key m_key;
		t_value m_value;

		public Entry(t_key key,t_value value ) {
			m_key=key;
			m_value=value;
		}

		public t_key getKey() {
			return m_key;
		}

		public t_value getValue() {
			return m_value;
		}

		/**
		 * Every entry from the same map returns the backing map's hash, and equals stays Object
		 * identity, so entrySet's LinkedHashSet keeps each created entry.
		 */
		public int hashCode() {
			return m_map.hashCode();
		}

		public t_value setValue(t_value value) {
			t_value old=m_value;
			m_value=value;
			return old;
		}
	};
	public MultiTreeMap() {
	};

	public void clear() {
		m_map.clear();
	}

	public boolean containsKey(Object key) {
		return m_map.containsKey(key);
	}

	public boolean containsValue(Object value) {
		for(Iterator<Set<t_value>> it = m_map.values().iterator();it.hasNext();) {
			if (it.next().contains(value)) return true;
		};
		return false;
	}

	/**
	 * Built fresh on each call, in key order and then value order; changes to this set or to its
	 * entries never reach the map.
	 */
	public Set<Map.Entry<t_key, t_value>> entrySet() {
		Set<Map.Entry<t_key,t_value>> set = new LinkedHashSet<Map.Entry<t_key, t_value>>();
		for(Iterator<t_key> key_it = m_map.keySet().iterator();key_it.hasNext();) {
			t_key key = key_it.next();
			for(Iterator<t_value> value_it = m_map.get(key).iterator();value_it.hasNext();) {
				set.add(new Entry(key,value_it.next()));
			};
		};
		return set;
	}

	@SuppressWarnings("unchecked")
	public t_value get(Object key) {
		// The TreeSet iterates in ascending order, so with values {3,7} this returns 3; an unknown
		// key gives null.
		Set<t_value> set = m_map.get(key);
		if (set!= null && !set.isEmpty()) return set.iterator().next(); else return null;
	};

	public boolean isEmpty() {
		return m_map.isEmpty();
	}

	public Set<t_key> keySet() {
		return m_map.keySet();
	}

	@SuppressWarnings("unchecked")
	public t_value put(t_key key, t_value value) {
		Set<t_value> set = m_map.get(key);
		// Adding a value already in the key's set changes nothing, and the passed value is
		// returned rather than a previous one.
		if (set==null) { set=new TreeSet<t_value>(); m_map.put(key,set); }
		set.add(value);
		return value;
	};

	public void putAll(Map<? extends t_key, ? extends t_value> t) {
		// not supported

		return;
	}

	@SuppressWarnings("unchecked")
	public t_value remove(Object key) {
		// Drops every value of the key at once and always returns null.
		m_map.remove(key); return null;
	}

	public int size() {
		// Counts keys, not pairs: one key holding three values counts as 1.
		return m_map.size();
	}

	public Collection<t_value> values() {
		// Merging into one TreeSet means a value stored under two keys appears once.
		Set<t_value> set = new TreeSet<t_value>();
		for (Iterator<Set<t_value>> it=m_map.values().iterator();it.hasNext();)
			set.addAll(it.next());
		return set;
	}
	public Set<t_value> getSet(Object key) {
		// Returns the live set, so changes through it alter the map; null for an unknown key.
		return m_map.get(key);
	};
}
