/*
 * Abstract base in which every method is abstract, so a plug-in must supply all of them: a feature
 * check by type name, a generic invoke, account, payment and role logging calls, and forwards of
 * the host Activity's lifecycle, result and new-intent events. Listeners for user, init, pay,
 * update and exit are passed in through the matching calls.
 */
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;

/**
 * What the SDK core calls on a platform or tool plug-in.
 */
public abstract class SsjjFNAdapter {
	/**
	 * Answers whether the plug-in handles the given type string.
	 */
	public abstract boolean isSurportFunc(String type);

	/**
	 * Generic call: type selects the action, params carries its inputs and the outcome arrives
	 * through the listener's onCallback.
	 */
	public abstract boolean invoke(Activity activity, String type, SsjjFNParams params, SsjjFNListener listener);

	/**
	 * Receives the arguments of an Activity's onActivityResult unchanged.
	 */
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void showFloatBar(Activity activity);

	public abstract void hideFloatBar(Activity activity);

	public abstract void setUserListener(SsjjFNUserListener listener);

	public abstract void showPlatformExitDialog(SsjjFNExitDialogListener listener);

	public abstract void showUserCenter(Activity activity);

	public abstract void showGameCenter(Activity activity);

	public abstract void setOauthData(Activity activity, String data);

	public abstract void pay(Activity activity, SsjjFNProduct product, SsjjFNPayListener listener);

	/**
	 * The role logging calls take every value as a plain String, including roleLevel and level.
	 */
	public abstract void logCreateRole(String userId, String serverId, String roleId, String roleName);

	public abstract void logSelectServer(String userId, String serverId, String roleId);

	public abstract void logEnterGame(String userId, String serverId, String roleId, String roleName, String roleLevel);

	public abstract void logRoleLevel(String userId, String level);

	public abstract void logout(Activity activity);

	public abstract void share(Activity activity);

	public abstract void init(Activity activity, SsjjFNInitListener listener);

	public abstract void switchUser(Activity activity);

	public abstract void showBBS(Activity activity);

	public abstract void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener listener);

	/**
	 * onStart through onRestart take no arguments and match the Activity callbacks of the same
	 * names.
	 */
	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onDestroy();

	public abstract void onRestart();

	public abstract void exit(SsjjFNExitListener listener);

	public abstract void onNewIntent(Intent intent);

	public abstract void login(Activity activity);

	public abstract void logLoginFinish(String uid);
}
