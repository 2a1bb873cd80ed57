/*
 * Calls each function of FNToolAdapter on a Robolectric activity. It checks the listener's code
 * and message and the intent the activity was asked to start. invoke polls for about five seconds,
 * idling the main looper, because a network image is fetched on a worker thread before the
 * callback is posted. FNToolConfig.appId is static and reset in setUp, and the server serves
 * share.png and a 404 for missing files.
 */
package com.lanvelor.fnsdk.tool.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FNToolAdapterTest {
	private Activity activity;
	private StubServer server;
	private final FNToolAdapter tool = new FNToolAdapter();
	/**
	 * invoke waits until this list is non-empty, so tests that call invoke twice clear it in
	 * between.
	 */
	private final List<String> callbacks = new ArrayList<String>();
	private final SsjjFNListener listener = new SsjjFNListener() {
		@Override
		public void onCallback(int code, String msg, SsjjFNParams params) {
			callbacks.add(code + " " + msg);
		}
	};

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		server = new StubServer(new File("stubs/stubserver/www")).start();
		FNToolConfig.appId = "app1";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Intent invoke(String type, SsjjFNParams params) throws Exception {
		assertTrue(tool.isSurportFunc(type));
		// invoke returns true even for failing calls, which report through the listener instead.
		assertTrue(tool.invoke(activity, type, params, listener));
		for (int i = 0; i < 500 && callbacks.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// This is null when nothing was started, as on failure.
		return shadowOf(activity).getNextStartedActivity();
	}

	private SsjjFNParams share(String imageUrl) {
		SsjjFNParams params = new SsjjFNParams();
		params.put("title", "t");
		params.put("content", "c");
		params.put("imageUrl", imageUrl);
		return params;
	}

	@Test
	public void updateGameAsksTapTap() throws Exception {
		Intent intent = invoke("taptap_updateGame", new SsjjFNParams());
		assertEquals("[0 调用TapTap检查更新成功]", callbacks.toString());
		// The update request is addressed to a specific package.
		assertEquals("com.taptap", intent.getPackage());
	}

	@Test
	public void jumpToActivityOpensUrl() throws Exception {
		SsjjFNParams params = new SsjjFNParams();
		params.put("url", "https://example.com/event");
		Intent intent = invoke("taptap_jumpToActivity", params);
		assertEquals("[0 跳转成功]", callbacks.toString());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/event", intent.getDataString());
	}

	@Test
	public void shareSendsLocalImage() throws Exception {
		File image = new File("stubs/stubserver/www/share.png");
		Intent intent = invoke("taptap_share", share(image.getAbsolutePath()));
		assertEquals("[0 调用TapTap分享成功]", callbacks.toString());
		assertEquals("t", intent.getStringExtra("title"));
		assertEquals("app1", intent.getStringExtra("appId"));
		ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The authority is the package name plus .fileprovider. The root-prefixed absolute path is
		// how FileProvider here builds the Uri.
		assertEquals("content://" + activity.getPackageName() + ".fileprovider/root" + image.getAbsolutePath(), uris.get(0).toString());
	}

	@Test
	public void failuresAreReported() throws Exception {
		// An empty url fails with code 1 and starts nothing.
		assertNull(invoke("taptap_jumpToActivity", new SsjjFNParams()));
		assertEquals("[1 跳转失败，url为空]", callbacks.toString());
		callbacks.clear();
		FNToolConfig.appId = "";
		// An empty appId fails with code 1, and no intent is started.
		assertNull(invoke("taptap_share", share("")));
		assertEquals("[1 分享失败，未配置appId]", callbacks.toString());
	}

	@Test
	public void networkImageIsDownloadedOrLeftOut() throws Exception {
		// A failed download still shares, only without EXTRA_STREAM.
		Intent intent = invoke("taptap_share", share("http://" + server.httpHost() + "/missing.png"));
		assertEquals("[0 调用TapTap分享成功]", callbacks.toString());
		assertNull(intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		callbacks.clear();
		intent = invoke("taptap_share", share("http://" + server.httpHost() + "/share.png"));
		ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Stripping FileProvider's "/root" prefix leaves the cached file's absolute path.
		String path = uris.get(0).getPath().substring("/root".length());
		assertTrue(path.startsWith(activity.getCacheDir().getAbsolutePath()));
		// The equal length shows the full body was copied into the cache file.
		assertEquals(new File("stubs/stubserver/www/share.png").length(), new File(path).length());
	}
}
