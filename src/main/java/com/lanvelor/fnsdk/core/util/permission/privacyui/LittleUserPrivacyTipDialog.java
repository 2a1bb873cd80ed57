/*
 * Small privacy prompt. It passes a fixed false where the dark and warm variants pass
 * entry.isFullScreen(), and it uses fixed white, dark-gray and blue colors.
 */
package com.lanvelor.fnsdk.core.util.permission.privacyui;

import android.content.Context;
import android.graphics.Color;

import com.lanvelor.fnsdk.core.util.permission.UerPrivacyEntry;

/**
 * A small window: white, with a blue agree button.
 */
public class LittleUserPrivacyTipDialog extends BaseUserPrivacyTipDialog {
	public LittleUserPrivacyTipDialog(Context context, UerPrivacyEntry entry, UserPrivacyTipListener listener) {
		super(context, entry, listener, false, Color.WHITE, Color.DKGRAY, Color.rgb(21, 101, 192));
	}
}
