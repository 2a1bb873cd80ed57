/*
 * Singleton holding a conversion id and an activity for device identifier lookups.
 */
package com.lanvelor.fnsdk.core.util.permission;

import android.app.Activity;
import android.content.Context;

import com.lanvelor.fnsdk.core.LogUtil;

/**
 * The device identifiers. The OAID comes from the MSA OAID provider, which no registry here
 * serves: without it on the class path there is no OAID.
 */
public class HardWareVaid {
	private static final HardWareVaid instance = new HardWareVaid();
	private String mConversionId;
	private Activity activity;

	public static HardWareVaid getInstance() {
		return instance;
	}

	/**
	 * Probes for the provider class by name; any Throwable, not only a missing class, counts as
	 * unsupported.
	 */
	public static boolean isSupported() {
		try {
			Class.forName("com.bun.miitmdid.core.MdidSdkHelper");
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	public void setmConversionId(String conversionId) {
		mConversionId = conversionId;
	}

	/**
	 * Kept for the provider's answer, which continues the check.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The OAID known so far: none without a provider.
	 */
	public String getAAID(Context context, String oaidExtend) {
		// Logs the conversion id and the extend value, then returns the empty string.
		LogUtil.i("getAAID conversionId=" + mConversionId + " extend=" + oaidExtend);
		return "";
	}
}
