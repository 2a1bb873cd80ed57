/*
 * Classifies a path as an existing file or an http(s) URL. It downloads a URL into a new cache
 * file on its own thread and reports the result through the callback on the main looper.
 */
package com.lanvelor.fnsdk.tool.taptap.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells local and network images apart and saves a network image into the app's cache folder.
 */
public class ImageFileHelper {

	public interface SaveImageToLocalCallback {
		void onSuccess(String filePath);

		void onFailure();
	}

	/**
	 * This is true only for a non-empty path that exists at call time, and a directory counts too.
	 */
	public static boolean isLocalImagePath(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/**
	 * The scheme check is case-sensitive, so an upper-case scheme is not treated as a network
	 * path.
	 */
	public static boolean isNetworkImagePath(String path) {
		return !TextUtils.isEmpty(path) && (path.startsWith("http://") || path.startsWith("https://"));
	}

	/**
	 * Downloads on a worker thread; the callback runs on the main thread.
	 */
	public static void saveImageToLocal(final Context context, final String imageUrl, final SaveImageToLocalCallback callback) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each call makes a new cache file named by the current time in milliseconds.
				final File file = new File(context.getCacheDir(), "taptap_share_" + System.currentTimeMillis());
				boolean saved = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Only a 200 answer is written. Any other code, such as a 404, creates no file
					// and leads to onFailure.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
						out.close();
						in.close();
						saved = true;
					}
					conn.disconnect();
				} catch (Exception e) {
					LogUtil.e("saveImageToLocal: " + e);
				}
				// A final copy is needed for the posted Runnable to read.
				final boolean ok = saved;
				// Posting to the main looper runs the callback on the UI thread. Under
				// Robolectric, the test must idle that looper to see it.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) callback.onSuccess(file.getAbsolutePath());
						else callback.onFailure();
					}
				});
			}
		}).start();
	}
}
