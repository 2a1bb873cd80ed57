/*
 * Privacy prompt that always passes true where other variants read the entry.
 * PrivacyTipDialogManagerTest shows it is chosen for ui type 1 with style 0.
 */
package com.lanvelor.fnsdk.core.util.permission.privacyui;

import android.content.Context;
import android.graphics.Color;

import com.lanvelor.fnsdk.core.util.permission.UerPrivacyEntry;

/**
 * Full screen: white, with a green agree button.
 */
public class UserPrivacyTipDialog extends BaseUserPrivacyTipDialog {
	public UserPrivacyTipDialog(Context context, UerPrivacyEntry entry, UserPrivacyTipListener listener) {
		super(context, entry, listener, true, Color.WHITE, Color.DKGRAY, Color.rgb(46, 125, 50));
	}
}
