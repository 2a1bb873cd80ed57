/*
 * A single callback that carries the prompt's answer as isAgreed.
 */
package com.lanvelor.fnsdk.core.util.permission.privacyui;

public interface UserPrivacyTipListener {
	void onClick(boolean isAgreed);
}
