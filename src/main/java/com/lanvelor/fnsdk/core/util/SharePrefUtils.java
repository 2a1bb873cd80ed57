/*
 * Reads and writes one string in a named private preferences file; writes use apply and reach disk
 * in the background, and reads return defValue when the key is absent.
 */
package com.lanvelor.fnsdk.core.util;

import android.content.Context;

public class SharePrefUtils {
	public static String getStringParam(Context context, String spName, String key, String defValue) {
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void setStringParam(Context context, String spName, String key, String value) {
		context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
