/*
 * Dark-colored privacy prompt. It takes full-screen mode from entry.isFullScreen(), so a null
 * entry throws NullPointerException before the base constructor runs.
 */
package com.lanvelor.fnsdk.core.util.permission.privacyui;

import android.content.Context;
import android.graphics.Color;

import com.lanvelor.fnsdk.core.util.permission.UerPrivacyEntry;

/**
 * The LieWang look: dark, with a teal agree button.
 */
public class LieWangUserPrivacyTipDialog extends BaseUserPrivacyTipDialog {
	public LieWangUserPrivacyTipDialog(Context context, UerPrivacyEntry entry, UserPrivacyTipListener listener) {
		super(context, entry, listener, entry.isFullScreen(), Color.rgb(38, 50, 56), Color.WHITE, Color.rgb(0, 131, 143));
	}
}
