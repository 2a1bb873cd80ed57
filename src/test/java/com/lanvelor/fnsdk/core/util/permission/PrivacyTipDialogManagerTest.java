/*
 * Drives PrivacyTipDialogManager against a local server. The server serves initcfg.json, which
 * config rewrites per test, and popstat.txt, whose GET requests are counted as pop statistics.
 * Each check uses a new manager and idles the main looper until the callback records a state or a
 * new dialog appears. Saved preferences carry over between checks within one test, which is how
 * the agreed and declined cases are told apart.
 */
package com.lanvelor.fnsdk.core.util.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.listener.FNEventManager;
import com.lanvelor.fnsdk.core.util.SharePrefUtils;
import com.lanvelor.fnsdk.lang.SsjjFNLang;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTipDialogManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StubServer server;
	private Activity activity;
	private final List<String> states = new ArrayList<String>();
	/**
	 * Records "state desc" strings such as "1 showPrivacyDialog confirmed". check() clears the
	 * list first.
	 */
	private final PrivacyTipDialogManager.UserPrivacyResultCallback callback = (state, entry, desc) -> states.add(state + " " + desc);

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = new StubServer(folder.getRoot()).start();
		SsjjFNLang.URL_INIT_CFG = "http://" + server.httpHost() + "/initcfg.json";
		SsjjFNLang.URL_POP_STAT = "http://" + server.httpHost() + "/popstat.txt";
		Files.write(new File(folder.getRoot(), "popstat.txt").toPath(), "ok".getBytes());
		// The default config has no error, the switch on (uid_sdk_cfg 1), and type and style 0,
		// which selects LittleUserPrivacyTipDialog.
		config(0, 1, "0", "0");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * error becomes the top-level error field and cfg becomes uid_sdk_cfg. Version 1.1 and
	 * pop_after_update_id 7 are what the saved-version check and popStats' id=7 expect.
	 */
	private void config(int error, int cfg, String uiType, String uiStyle) throws Exception {
		String json = "{\"error\":" + error + ",\"info\":{\"uid_sdk_cfg\":" + cfg + ",\"oaid_extend\":\"\",\"ui_conf\":{\"private_pop_ui\":{"
				+ "\"private_url\":\"p\",\"tactic_url\":\"t\",\"pop_ui_type\":\"" + uiType + "\",\"pop_ui_style\":\"" + uiStyle + "\","
				+ "\"pop_text\":\"text\",\"pop_btn_type\":\"0\",\"pop_must\":\"1\"}},"
				+ "\"private_pop_update_data\":{\"pop_update_version\":\"1.1\",\"pop_after_update_id\":\"7\",\"publisher_id\":\"1\"}}}";
		Files.write(new File(folder.getRoot(), "initcfg.json").toPath(), json.getBytes());
	}

	private void idleUntil(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Runs a check; returns the dialog it showed, or null when it called back instead. */
	private Dialog check() throws Exception {
		states.clear();
		// Remembered so that a dialog left over from an earlier check is not mistaken for a new
		// one.
		Dialog before = ShadowDialog.getLatestDialog();
		new PrivacyTipDialogManager().checkIsShowUserPrivacyTip(activity, callback);
		idleUntil(() -> !states.isEmpty() || ShadowDialog.getLatestDialog() != before);
		// A callback wins: if any state arrived, null is returned even when a dialog also showed.
		return states.isEmpty() ? ShadowDialog.getLatestDialog() : null;
	}

	private void click(View view, String label) {
		// performClick runs the listener synchronously, so states is already set when this
		// returns.
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) view.performClick();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) click(((ViewGroup) view).getChildAt(i), label);
	}

	private int popStats(String action) {
		int n = 0;
		// Iterates a copy, so requests the server records meanwhile do not disturb the loop.
		for (String line : new ArrayList<String>(server.requests)) {
			// The prefix fixes id=7 and the action and requires a following &, so "pop" does not
			// match a longer action name.
			if (line.startsWith("GET /popstat.txt?id=7&action=" + action + "&")) n++;
		}
		return n;
	}

	@Test
	public void duePromptIsShownAnsweredAndReported() throws Exception {
		Dialog dialog = check();
		assertTrue(dialog.isShowing());
		click(dialog.getWindow().getDecorView(), "同意");
		assertEquals("[1 showPrivacyDialog confirmed]", states.toString());
		assertFalse(dialog.isShowing());
		// Statistics are sent after the click, so the test polls for one pop and one confirm.
		idleUntil(() -> popStats("pop") == 1 && popStats("confirm") == 1);
		// Agreeing saves the config's version 1.1. The next check sees an equal version and calls
		// back with no need to show.
		assertEquals("1.1", SharePrefUtils.getStringParam(activity, "fn_sp_permission", "pop_update_version", ""));
		assertNull(check());
		assertEquals("[0 no need show pop]", states.toString());
	}

	@Test
	public void cancelLeavesSavedVersionSoPopComesBack() throws Exception {
		// Declining saves no version, so the next check shows the dialog again.
		click(check().getWindow().getDecorView(), "不同意");
		assertEquals("[1 showPrivacyDialog cancelled]", states.toString());
		assertTrue(check().isShowing());
	}

	@Test
	public void popUpdateVersionComparison() {
		PrivacyTipDialogManager manager = new PrivacyTipDialogManager();
		assertTrue(manager.checkPopUpdateVersionIsNew("1.1", "1.0"));
		// Parts compare as numbers: 1.2.1 beats 1.2, and 1.2 loses to 1.10 because 2 < 10. An
		// empty saved version counts as older, while an empty or non-numeric new version never
		// counts as newer.
		assertTrue(manager.checkPopUpdateVersionIsNew("1.2.1", "1.2"));
		assertTrue(manager.checkPopUpdateVersionIsNew("1.0", ""));
		assertFalse(manager.checkPopUpdateVersionIsNew("1.2", "1.10"));
		assertFalse(manager.checkPopUpdateVersionIsNew("1.2", "1.2"));
		assertFalse(manager.checkPopUpdateVersionIsNew("", "1.0"));
		assertFalse(manager.checkPopUpdateVersionIsNew("1.x", "1.0"));
	}

	@Test
	public void badAnswersEndInStateError() throws Exception {
		SsjjFNLang.URL_INIT_CFG = "http://" + server.httpHost() + "/missing.json";
		assertNull(check());
		// A 404 gives state 3, with the HTTP result's text as the description.
		assertTrue(states.get(0).startsWith("3 FNHttpResult{code=404"));
		final List<String> events = new ArrayList<String>();
		FNEventManager.getInstance().register("initcfg_response", new SsjjFNListener() {
			@Override
			public void onCallback(int code, String msg, SsjjFNParams params) {
				events.add(params.get("initcfg_response_data"));
			}
		});
		// popstat.txt's body "ok" is not valid config, so state 3 comes with an empty description.
		// The registered event still receives the raw "ok".
		SsjjFNLang.URL_INIT_CFG = "http://" + server.httpHost() + "/popstat.txt";
		assertNull(check());
		assertEquals("[3 ]", states.toString());
		assertEquals("[ok]", events.toString());
	}

	@Test
	public void switchOffOrUnboundNeedsNoPrompt() throws Exception {
		// uid_sdk_cfg 0 switches the prompt off.
		config(0, 0, "0", "0");
		assertNull(check());
		assertEquals("[0 popup switch is close]", states.toString());
		// This error code plus a saved agree_service of "true" reports unbind without showing a
		// dialog.
		config(SsjjFNPopKeys.PARAMS_ERROR_NO_4399, 1, "0", "0");
		SharePrefUtils.setStringParam(activity, "fn_sp_permission", "agree_service", "true");
		assertNull(check());
		assertEquals("[0 popup unbind]", states.toString());
	}

	@Test
	public void dialogStylePrecedence() throws Exception {
		// Rows are ui type, ui style and the expected class. Type 1 picks by style 1, 2 or 0, and
		// type 0 with style 0 gives the small dialog.
		String[][] cases = {{"1", "1", "WenMingUserPrivacyTipDialog"}, {"1", "2", "LieWangUserPrivacyTipDialog"},
				{"1", "0", "UserPrivacyTipDialog"}, {"0", "0", "LittleUserPrivacyTipDialog"}};
		for (String[] c : cases) {
			config(0, 1, c[0], c[1]);
			assertEquals(c[2], check().getClass().getSimpleName());
		}
	}
}
