/*
 * Constants for pop prompt params: a tag, a confirm action and an error code.
 */
package com.lanvelor.fnsdk.core.util.permission;

public class SsjjFNPopKeys {
	public static final String PARAMS_POP_TAG = "fn_pop";
	public static final String PARAMS_POP_ACTION_CONFIRM = "confirm";
	/**
	 * The init config's error when the user is not bound to a 4399 account.
	 */
	public static final int PARAMS_ERROR_NO_4399 = 4399;
}
