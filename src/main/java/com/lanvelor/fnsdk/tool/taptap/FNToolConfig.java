/*
 * Static plugin version, id and tag, plus the appId that tapTapShare needs before it will share.
 */
package com.lanvelor.fnsdk.tool.taptap;

public class FNToolConfig {
	public static String VERSION = "20240301";
	public static String fn_pluginId = "298", fn_pluginTag = "taptap";
	public static String appId = "";
}
