/*
 * Ordered string map: keys keep their first insertion position, a repeat put replaces the value in
 * place, and get returns null for a missing key.
 */
package com.lanvelor.fnsdk.core;

import java.util.LinkedHashMap;

/**
 * String parameters passed between the game, the SDK core and its plug-ins.
 */
public class SsjjFNParams {
	private final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		map.put(key, value);
	}

	public String get(String key) {
		return map.get(key);
	}

	@Override
	public String toString() {
		return map.toString();
	}
}
