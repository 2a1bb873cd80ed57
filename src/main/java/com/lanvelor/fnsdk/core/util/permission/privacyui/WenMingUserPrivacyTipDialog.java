/*
 * Warm-colored privacy prompt. Like the dark variant, it reads entry.isFullScreen() before calling
 * super, so a null entry throws NullPointerException.
 */
package com.lanvelor.fnsdk.core.util.permission.privacyui;

import android.content.Context;
import android.graphics.Color;

import com.lanvelor.fnsdk.core.util.permission.UerPrivacyEntry;

/**
 * The WenMing look: warm paper, with an orange agree button.
 */
public class WenMingUserPrivacyTipDialog extends BaseUserPrivacyTipDialog {
	public WenMingUserPrivacyTipDialog(Context context, UerPrivacyEntry entry, UserPrivacyTipListener listener) {
		super(context, entry, listener, entry.isFullScreen(), Color.rgb(255, 243, 224), Color.rgb(62, 39, 35), Color.rgb(216, 67, 21));
	}
}
