/*
 * Holds the endpoint URLs that the privacy-prompt flow reads, plus case-insensitive channel-prefix
 * checks. The URL fields are public and non-final, so tests repoint them at a local server.
 */
package com.lanvelor.fnsdk.lang;

import android.content.Context;

public class SsjjFNLang {
	/**
	 * The init config, and the pop statistics of the user-privacy prompt.
	 */
	public static String URL_INIT_CFG = "https://fnsdk-api.example/initcfg";
	public static String URL_POP_STAT = "https://fnsdk-api.example/popstat";

	public static boolean isBaiduPlatChannel(Context context, String platChannel) {
		// A null channel gives false, and lowercasing uses the default locale.
		return platChannel != null && platChannel.toLowerCase().startsWith("baidu");
	}

	public static boolean isTencentPlatChannel(String platChannel) {
		return platChannel != null && platChannel.toLowerCase().startsWith("tencent");
	}
}
