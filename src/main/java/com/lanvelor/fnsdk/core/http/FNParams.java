/*
 * Insertion-ordered string map built by chaining add calls; the package-private map lets FNHttp
 * send it directly.
 */
package com.lanvelor.fnsdk.core.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The params of one FNHttp request.
 */
public class FNParams {
	final Map<String, String> map = new LinkedHashMap<String, String>();

	public FNParams add(String key, String value) {
		map.put(key, value);
		return this;
	}

	public FNParams add(FNParams params) {
		// Merging overwrites matching keys; a null argument is ignored.
		if (params != null) map.putAll(params.map);
		return this;
	}
}
