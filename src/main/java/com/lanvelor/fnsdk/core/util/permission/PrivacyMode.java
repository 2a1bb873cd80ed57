/*
 * Tests single bits: cfg 3 means both privacy UI and HW, 2 only HW, 0 neither.
 */
package com.lanvelor.fnsdk.core.util.permission;

/**
 * Flags of the init config's uid_sdk_cfg.
 */
public class PrivacyMode {
	private static final int OPEN_PRIVACY_UI = 1;
	private static final int HW = 2;

	public static boolean isOpenPrivacyUI(int sdkCfgInfo) {
		return (sdkCfgInfo & OPEN_PRIVACY_UI) != 0;
	}

	public static boolean isHw(int sdkCfgInfo) {
		return (sdkCfgInfo & HW) != 0;
	}
}
