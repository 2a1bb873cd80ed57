/*
 * Singleton that stores flags as the strings true or false; a missing key reads as empty, so every
 * getter defaults to false.
 */
package com.lanvelor.fnsdk.core.util.permission;

import android.content.Context;

import com.lanvelor.fnsdk.core.util.SharePrefUtils;

/**
 * The user's privacy answers, kept in the fn_sp_permission preferences.
 */
public class PermissionMgr {
	public static final String TAG = "fn_permission";
	private static final PermissionMgr instance = new PermissionMgr();

	public static PermissionMgr getInstance() {
		return instance;
	}

	public boolean getHasShowPermissionDescribeDialog(Context context) {
		return "true".equals(SharePrefUtils.getStringParam(context, "fn_sp_permission", "has_show_permission_describe", ""));
	}

	public void setHasShowPermissionDescribe(Context context, boolean agreed) {
		// Stores agreed itself, so the describe flag reads true only after a call with true.
		SharePrefUtils.setStringParam(context, "fn_sp_permission", "has_show_permission_describe", "" + agreed);
	}

	/**
	 * Whether the user agreed to the service agreement.
	 */
	public boolean getAgreeService(Context context) {
		return "true".equals(SharePrefUtils.getStringParam(context, "fn_sp_permission", "agree_service", ""));
	}
}
