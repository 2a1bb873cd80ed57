/*
 * Public static, mutable platform settings: version, platform id and tag, game id and key, display
 * styles and feature switches.
 */
package com.lanvelor.fnsdk.platform;

public class FNConfig4399Hezi {
	public static String VERSION = "3.14.4.574", fn_platformId = "176", fn_platformTag = "4399hezi", fn_gameId = "YOUR_GAME_ID",gameKey = "YOUR_GAME_KEY";
	
	public static int popLogoStyle = 1, orientation = 6, popWinPosition = 1;
	
	public static boolean supportExcess = false, debugEnabled = false,smEnable=true,compatNotch=false;
	
	public static String wxAppId = "";
}
