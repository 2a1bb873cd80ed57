/*
 * Exposes TapTap functions through the SDK adapter interface: isSurportFunc reports which type
 * strings are handled, and invoke dispatches taptap_updateGame, taptap_jumpToActivity and
 * taptap_share to private helpers. The other adapter callbacks are empty, and exit only logs.
 * Helpers report through SsjjFNListener.onCallback with 0 for success and 1 for failure. Sharing
 * needs FNToolConfig.appId, and with a network image it finishes asynchronously after a download.
 */
package com.lanvelor.fnsdk.tool.taptap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNAdapter;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUpdateListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.lanvelor.fnsdk.tool.taptap.util.ImageFileHelper;
import com.taptap.services.update.TapUpdate;
import com.taptap.services.update.TapUpdateCallback;
import com.taptapshare.TapTapShareBuilder;

import java.io.File;
import java.util.ArrayList;

public class FNToolAdapter extends SsjjFNAdapter {
	private static final String UPDATE_GAME_IN_TAPTAP = "taptap_updateGame";
	private static final String JUMP_TO_ACTIVITY = "taptap_jumpToActivity";
	private static final String SHARE = "taptap_share";

	@Override
	public boolean isSurportFunc(String type) {
		if(UPDATE_GAME_IN_TAPTAP.equals(type)) return true;
		if(JUMP_TO_ACTIVITY.equals(type)) return true;
		if(SHARE.equals(type)) return true;
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void showFloatBar(Activity activity) {

	}

	@Override
	public void hideFloatBar(Activity activity) {

	}

	@Override
	public void setUserListener(SsjjFNUserListener listener) {
	}

	@Override
	public void showPlatformExitDialog(SsjjFNExitDialogListener listener) {

	}

	@Override
	public void showUserCenter(Activity activity) {

	}

	@Override
	public void showGameCenter(Activity activity) {

	}

	@Override
	public void setOauthData(Activity activity, String data) {

	}

	@Override
	public void pay(Activity activity, SsjjFNProduct product, SsjjFNPayListener listener) {

	}

	@Override
	public void logCreateRole(String userId, String serverId, String roleId, String roleName) {

	}

	@Override
	public void logSelectServer(String userId, String serverId, String roleId) {

	}

	@Override
	public void logEnterGame(String userId, String serverId, String roleId, String roleName, String roleLevel) {

	}

	@Override
	public void logRoleLevel(String userId, String level) {

	}

	@Override
	public void logout(Activity activity) {

	}

	@Override
	public void share(Activity activity) {

	}

	@Override
	public void init(Activity activity, SsjjFNInitListener listener) {

	}

	@Override
	public void switchUser(Activity activity) {
	}

	@Override
	public void showBBS(Activity activity) {

	}

	@Override
	public void checkAndUpdateVersion(Activity activity, SsjjFNUpdateListener listener) {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onRestart() {

	}

	@Override
	public void exit(SsjjFNExitListener listener) {
		LogUtil.i("tool: exit");
	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void login(Activity activity) {

	}

	@Override
	public void logLoginFinish(String uid) {

	}

	/**
	 * 跳转页面
	 */
	private void jumpToActivity(Activity activity, SsjjFNParams params, SsjjFNListener listener){
		// Opens the url with an ACTION_VIEW intent; if no app handles it, startActivity throws,
		// which is reported as code 1.
		String url = params.get("url");
		if(TextUtils.isEmpty(url)){
			if(listener != null) listener.onCallback(1, "跳转失败，url为空", null);
			return;
		}
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
			if(listener != null) listener.onCallback(0, "跳转成功", null);
		}catch (Exception e){
			e.printStackTrace();
			if(listener != null) listener.onCallback(1, "跳转失败: " + e.getMessage(), null);
		}
	}

	/**
	 * 调用TapTap的版本检测
	 */
	private void updateGame(Activity activity, SsjjFNListener listener){
		try{
			// Success here means only that the update check was started; the TapUpdate callback
			// logs a cancel and never reaches the listener.
			TapUpdate.updateGame(activity, new TapUpdateCallback() {
				@Override
				public void onCancel() {
					LogUtil.i("玩家取消了更新");
				}
			});
			if(listener != null) listener.onCallback(0, "调用TapTap检查更新成功", null);
		}catch (Exception e){
			if(listener != null) listener.onCallback(1, "调用TapTap检查更新失败", null);
			e.printStackTrace();
		}
	}

	/**
	 * 执行TapTap分享
	 */
	private void tapTapShare(Activity activity, SsjjFNParams params, SsjjFNListener listener){
		try {

			LogUtil.i("tapTapShare, params: " + params);

			// appId is checked before activity, so a missing appId is reported first even when
			// activity is also null.
			String appId = FNToolConfig.appId;
			if(TextUtils.isEmpty(appId)){
				if(listener != null) listener.onCallback(1, "分享失败，未配置appId", null);
				return;
			}

			if(activity == null){
				if(listener != null) listener.onCallback(1, "分享失败，activity为空", null);
				return;
			}

			String title = params.get("title");    // 标题
			String content = params.get("content");  // 内容
			String hashtagIds = params.get("hashtagIds");  // 话题代号（TapTap新增话题的那些话题ID)
			String groupLabelId = params.get("groupLabelId");   // 小组ID
			String imageUrl = params.get("imageUrl");  // 分享的图片（如果是URL的话会自动下载后再分享）

			final TapTapShareBuilder builder = new TapTapShareBuilder()
					.addTitle(title)
					.addContents(content)
					.addHashtagIds(hashtagIds)
					.addAppId(appId)
					.addGroupLabelId(groupLabelId);

			// A local path is shared at once, a network URL is downloaded and shared from the save
			// callback, and anything else is shared without an image; a failed download still
			// shares the text.
			if(ImageFileHelper.isLocalImagePath(imageUrl)){  // 本地图片直接分享
				LogUtil.i("图片是本地图片，直接分享，路径：" + imageUrl);
				Uri imageUri = getUriFromFile(activity, new File(imageUrl));
				ArrayList<Uri> list = new ArrayList<>();
				list.add(imageUri);
				builder.addFooterImageUrls(list);
				tapTapShareReal(activity, builder, listener);

			}else if(ImageFileHelper.isNetworkImagePath(imageUrl)){  // 网络图片，先保存到本地再分享
				LogUtil.i("图片是网络图片，先保存到本地再分享，url：" + imageUrl);

				// builder is final so this callback can attach the saved image after tapTapShare
				// has already returned.
				ImageFileHelper.saveImageToLocal(activity, imageUrl, new ImageFileHelper.SaveImageToLocalCallback() {
					@Override
					public void onSuccess(String filePath) {
						LogUtil.i("图片保存到本地成功，路径：" + filePath);
						Uri imageUri = getUriFromFile(activity, new File(filePath));
						ArrayList<Uri> list = new ArrayList<>();
						list.add(imageUri);
						builder.addFooterImageUrls(list);
						tapTapShareReal(activity, builder, listener);
					}

					@Override
					public void onFailure() {
						LogUtil.i("图片保存到本地失败");
						tapTapShareReal(activity, builder, listener);
					}
				});

			}else{
				tapTapShareReal(activity, builder, listener);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 执行Taptap分享
	 */
	private void tapTapShareReal(Activity activity, TapTapShareBuilder builder, SsjjFNListener listener){
		try{
			// share returns an int; 0 counts as success, and any other value is passed back in the
			// failure message as the code.
			int result = builder.build().share(activity);
			if (result == 0){
				if(listener != null) listener.onCallback(0, "调用TapTap分享成功", null);
			} else{
				if(listener != null) listener.onCallback(1, "调用TapTap分享失败, code:" + result, null);
			}
		}catch (Exception e){
			if(listener != null) listener.onCallback(1, "调用TapTap分享失败", null);
			e.printStackTrace();
		}
	}
	
	/**
	 * From Android 7.0 (N), a content URI is built by FileProvider under the authority
	 * "<package>.fileprovider", which the app manifest has to declare; older versions use a plain
	 * file URI. A null or missing file, or any error, gives null.
	 */
	public static Uri getUriFromFile(Context context, File file){
		try{
			if(file == null || !file.exists()) return null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //安卓7.0
				return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			} else {
				return Uri.fromFile(file);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean invoke(Activity activity, String type, SsjjFNParams params, SsjjFNListener listener) {
		if(UPDATE_GAME_IN_TAPTAP.equals(type)){
			updateGame(activity, listener);
			return true;
		}

		if(JUMP_TO_ACTIVITY.equals(type)){
			jumpToActivity(activity, params, listener);
			return true;
		}

		if(SHARE.equals(type)){
			tapTapShare(activity, params, listener);
			return true;
		}

		return false;
	}
}
