/*
 * Mirrors every key in a LinkedHashSet beside the inherited table: put, remove and clear update
 * both, while keys, keySet and entrySet read from the set, so iteration follows the order in which
 * keys were first put.
 */
package com.valrora.simpleinvoice.tools;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

// Properties that keeps the insertion (file) order of its keys, also when stored
public class OrderedProperties extends Properties {

	private static final long serialVersionUID = -3841576207516943710L;
	private final LinkedHashSet<Object> orderedKeys = new LinkedHashSet<Object>();

	@Override
	public synchronized Object put(Object key, Object value) {
		// LinkedHashSet ignores a key it already holds, so after put a, put b, put a the order
		// stays a, b.
		orderedKeys.add(key);
		return super.put(key, value);
	}

	@Override
	public synchronized Object remove(Object key) {
		orderedKeys.remove(key);
		return super.remove(key);
	}

	@Override
	public synchronized void clear() {
		orderedKeys.clear();
		super.clear();
	}

	@Override
	public synchronized Enumeration<Object> keys() {
		return Collections.enumeration(orderedKeys);
	}

	@Override
	public Set<Object> keySet() {
		return Collections.unmodifiableSet(orderedKeys);
	}

	@Override
	public Set<Map.Entry<Object, Object>> entrySet() {
		// Rebuilt on each call; changing an entry of the returned set alters only this copy.
		LinkedHashMap<Object, Object> ordered = new LinkedHashMap<Object, Object>();
		for (Object key : orderedKeys) {
			ordered.put(key, get(key));
		}
		return ordered.entrySet();
	}
}
