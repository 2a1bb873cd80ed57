/*
 * A one-method callback type whose show() takes and returns nothing.
 */
package com.lanvelor.fnsdk.core.util.permission.privacyui;

public interface UserPrivacyShowInterface {
	void show();
}
