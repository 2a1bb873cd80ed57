/*
 * Process-wide mutable statics: gdt_muid starts empty and one UerPrivacyEntry is shared by all
 * readers.
 */
package com.lanvelor.fnsdk.core.util.permission;

public class InitCfgConstants {
	public static String gdt_muid = "";
	public static UerPrivacyEntry uerPrivacyEntry = new UerPrivacyEntry();
}
