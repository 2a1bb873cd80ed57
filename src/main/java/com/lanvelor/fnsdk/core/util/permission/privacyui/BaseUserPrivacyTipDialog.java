/*
 * Builds the whole prompt in a vertical LinearLayout: the text first, then the privacy and terms
 * links, then the agree and disagree buttons, colored from the constructor arguments. Both buttons
 * share the answered flag, so the first tap dismisses the dialog and reports to the listener, and
 * later taps do nothing.
 */
package com.lanvelor.fnsdk.core.util.permission.privacyui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.util.permission.UerPrivacyEntry;

/**
 * The privacy prompt, built in code: the entry's text, links to its privacy and terms pages, and
 * agree and disagree buttons that answer the listener once and close. Subclasses give the look.
 */
public class BaseUserPrivacyTipDialog extends Dialog implements UserPrivacyShowInterface {
	/**
	 * Kept per dialog, not per button, so a tap on agree and then on disagree cannot both report.
	 */
	private boolean answered;

	BaseUserPrivacyTipDialog(Context context, UerPrivacyEntry entry, UserPrivacyTipListener listener,
			boolean fullScreen, int background, int textColor, int agreeColor) {
		// fullScreen picks a full-screen theme without a title bar; otherwise a device-default
		// dialog without an action bar.
		super(context, fullScreen ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
				: android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		// Back presses and outside taps cannot close it, so the dialog ends only through a button.
		setCancelable(false);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(48, 48, 48, 48);
		root.setBackgroundColor(background);
		TextView text = new TextView(context);
		text.setText(entry.getPopText());
		text.setTextColor(textColor);
		root.addView(text);
		// The links use agreeColor, the same color as the agree button.
		root.addView(link(context, "《隐私政策》", entry.getPrivateUrl(), agreeColor));
		root.addView(link(context, "《用户协议》", entry.getTacticUrl(), agreeColor));
		root.addView(button(context, "同意", agreeColor, Color.WHITE, true, listener));
		root.addView(button(context, "不同意", Color.LTGRAY, Color.BLACK, false, listener));
		setContentView(root);
	}

	private TextView link(final Context context, String label, final String url, int color) {
		TextView link = new TextView(context);
		link.setText(label);
		link.setTextColor(color);
		link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Opens the url in whatever app handles ACTION_VIEW; a null url or no handler
					// throws, and the error is only logged, so the dialog stays open.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					LogUtil.e("open " + url + " failed: " + e);
				}
			}
		});
		return link;
	}

	private Button button(Context context, String label, int color, int textColor, final boolean agreed,
			final UserPrivacyTipListener listener) {
		Button button = new Button(context);
		button.setText(label);
		button.setTextColor(textColor);
		StateListDrawable states = new StateListDrawable();
		// The pressed state uses the color at three quarters per channel: rgb(200,100,0) becomes
		// rgb(150,75,0).
		states.addState(new int[]{android.R.attr.state_pressed},
				new ColorDrawable(Color.rgb(Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4)));
		// The empty state set matches every state and StateListDrawable takes the first match, so
		// this entry must come after the pressed one.
		states.addState(new int[0], new ColorDrawable(color));
		button.setBackground(states);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (answered) return;
				answered = true;
				// Dismisses first, so the prompt is already closed when the listener runs.
				dismiss();
				// agreed is true from the agree button and false from the disagree one.
				listener.onClick(agreed);
			}
		});
		return button;
	}
}
