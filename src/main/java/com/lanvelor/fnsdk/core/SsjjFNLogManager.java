/*
 * Singleton that gathers the SDK's shared request params into an FNParams, in a fixed insertion
 * order.
 */
package com.lanvelor.fnsdk.core;

import android.content.Context;
import android.os.Build;

import com.lanvelor.fnsdk.core.http.FNParams;
import com.lanvelor.fnsdk.platform.FNConfig4399Hezi;

/**
 * The common params of the SDK's requests.
 */
public class SsjjFNLogManager {
	private static final SsjjFNLogManager instance = new SsjjFNLogManager();
	private Context context;

	public static SsjjFNLogManager getInstance() {
		return instance;
	}

	public FNParams fillCommon(Context context) {
		// Stores the application context rather than the one passed, so an Activity is never kept;
		// later fillCommonAll calls reuse it.
		this.context = context.getApplicationContext();
		return fillCommonAll();
	}

	/**
	 * Works from the context that fillCommon was given; without one the app fields are left out.
	 */
	public FNParams fillCommonAll() {
		FNParams params = new FNParams()
				.add("fngid", FNConfig4399Hezi.fn_gameId)
				.add("fnpid", FNConfig4399Hezi.fn_platformId)
				.add("fnptag", FNConfig4399Hezi.fn_platformTag)
				.add("fnsdkVersion", FNConfig4399Hezi.VERSION)
				.add("deviceName", Build.MODEL)
				.add("osVer", Build.VERSION.RELEASE);
		// pkg is added only after some fillCommon call has stored a context.
		if (context != null) params.add("pkg", context.getPackageName());
		return params;
	}
}
