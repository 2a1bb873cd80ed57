/*
 * Fetches the init config over HTTP, parses its privacy-popup settings into the shared static
 * InitCfgConstants.uerPrivacyEntry, decides whether a privacy dialog is due, and reports the
 * outcome through UserPrivacyResultCallback.onInitContinue with a state code (0 none, 1 popped, 3
 * error). checkIsShowUserPrivacyTip has to run first, because it stores the callback that
 * notifyInitContinue uses. When a dialog is due, showPrivacyTip builds one of four dialog styles
 * and logs a pop action to the stat URL. The user's answer is saved to shared preferences and
 * PermissionMgr, and confirmations are logged. The saved popup version feeds back into later
 * checks, so a newer server version shows the dialog again.
 */
package com.lanvelor.fnsdk.core.util.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNLogManager;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.http.FNHttp;
import com.lanvelor.fnsdk.core.http.FNHttpAsynCallback;
import com.lanvelor.fnsdk.core.http.FNHttpResponse;
import com.lanvelor.fnsdk.core.http.FNHttpResult;
import com.lanvelor.fnsdk.core.http.FNParams;
import com.lanvelor.fnsdk.core.listener.FNEventManager;
import com.lanvelor.fnsdk.core.util.SharePrefUtils;
import com.lanvelor.fnsdk.core.util.permission.privacyui.LieWangUserPrivacyTipDialog;
import com.lanvelor.fnsdk.core.util.permission.privacyui.LittleUserPrivacyTipDialog;
import com.lanvelor.fnsdk.core.util.permission.privacyui.UserPrivacyShowInterface;
import com.lanvelor.fnsdk.core.util.permission.privacyui.UserPrivacyTipDialog;
import com.lanvelor.fnsdk.core.util.permission.privacyui.UserPrivacyTipListener;
import com.lanvelor.fnsdk.core.util.permission.privacyui.WenMingUserPrivacyTipDialog;
import com.lanvelor.fnsdk.lang.SsjjFNLang;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * SDK 用户隐私弹框管理类(包括：弹框控制、弹框样式控制)
 */
public class PrivacyTipDialogManager {

	private Activity activity;
	/**
	 * Set by checkIsShowUserPrivacyTip; while it is null, notifyInitContinue drops every result
	 * without error.
	 */
	private UserPrivacyResultCallback callback;
	
	Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * State codes passed as checkState to onInitContinue: 0 when nothing is shown, 1 after the
	 * user answers the dialog, 3 on any failure.
	 */
	int stateNone = 0;
	int statePop = 1;
	private int stateLog = 2;
	private int stateError = 3;
	long checkStartTime;

	/**
	 * Receives the outcome of a check; on error and skip paths the entry is a fresh empty
	 * UerPrivacyEntry rather than the parsed one.
	 */
	public interface UserPrivacyResultCallback{
		void onInitContinue(int checkState, UerPrivacyEntry uerPrivacyEntry, String desc);
	}
	
	/**
	 * Result of requestUpdateLog: -1 when no request is sent, 0 for HTTP 200, 1 for any other
	 * status; it is not called at all when the HTTP result is null.
	 */
	public interface LogPopStatCallback{
		void onLogRequestResponse(int code,String desc);
	}
	
	/**
	 * Takes the first matching flag in this order: WenMing UI type, LieWang UI type, full screen,
	 * otherwise the small dialog, so an entry flagged both WenMing and full screen gets the
	 * WenMing dialog.
	 */
	private UserPrivacyShowInterface createPrivacyDialog(Context context, UerPrivacyEntry uerPrivacyEntry, UserPrivacyTipListener listener) {
		if(uerPrivacyEntry.isWenMingUiType()){
			return new WenMingUserPrivacyTipDialog(context, uerPrivacyEntry, listener);
		} else if(uerPrivacyEntry.isLieWangUiType()) {
			return new LieWangUserPrivacyTipDialog(context, uerPrivacyEntry, listener);
		} else if(uerPrivacyEntry.isFullScreen()) {
			return new UserPrivacyTipDialog(context, uerPrivacyEntry, listener);
		} else {
			return new LittleUserPrivacyTipDialog(context, uerPrivacyEntry, listener);
		}
	}

	/**
	 * Last popup version the user agreed to; it defaults to "1.0" when nothing is saved, so a
	 * server version of 1.1 counts as new on first run.
	 */
	private String getSavedPopUpdateVersion(Activity activity) {
		return SharePrefUtils.getStringParam(activity, "fn_sp_permission", "pop_update_version",
				"1.0");
	}

	/**
	 * Reads the channel from manifest meta-data; returns an empty string when meta-data is missing
	 * or the lookup throws, and null when the key itself is absent.
	 */
	private String getPlatChannel(Context context){
		String platChannel ="";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context
					.getPackageName(), PackageManager.GET_META_DATA);
			if(appInfo != null && appInfo.metaData != null) {
				platChannel = appInfo.metaData.getString("com.lanvelor.fnsdk.PLAT_CHANNEL");
			}
		} catch (Throwable e) {
		}
		return platChannel;
	}

	private void notifyInitContinue(int checkState,UerPrivacyEntry uerPrivacyEntry, String desc) {
		if (callback != null) {
			callback.onInitContinue(checkState,uerPrivacyEntry,desc);
		}
	}

	private void savePopUpdateVersion(Activity activity, String popUpdateVersion) {
		SharePrefUtils.setStringParam(activity, "fn_sp_permission", "pop_update_version", popUpdateVersion);
    }
	
	/**
	 * Fire-and-forget stat report: with no callback the response is only logged.
	 */
	private void reportPopAction(Activity activity, String action,UerPrivacyEntry uerPrivacyEntry) {
		requestUpdateLog(activity, action, uerPrivacyEntry, null);
    }

	/**
	 * Sends a GET to the pop stat URL with the entry's after-update id, the action and the common
	 * log fields, but only for entries that need a re-show; otherwise it answers -1 at once
	 * without any request.
	 */
	final void requestUpdateLog(Activity activity, String action, UerPrivacyEntry uerPrivacyEntry, final LogPopStatCallback callbackIn) {
        if (uerPrivacyEntry == null || !uerPrivacyEntry.isNeedReShowPop()) {
        	if(callbackIn != null){
        		callbackIn.onLogRequestResponse(-1, "no need update log");
        	}
            return;
        }
        FNHttp.create().url(SsjjFNLang.URL_POP_STAT).method("GET")
        	.addParam("id", uerPrivacyEntry.getPopAfterUpdateID())
        	.addParam("action", action)
        	.addParam(SsjjFNLogManager.getInstance().fillCommonAll())
        	.onResponse(new FNHttpResponse() {
				
				@Override
				public void onResponse(FNHttpResult result) {
					LogUtil.i(SsjjFNPopKeys.PARAMS_POP_TAG + "=请求pop的效果数据=="+result);
					if(result != null){
						int statcd = result.getResponseCode();
						String statMsg = result.getResponseBody();
						if(callbackIn != null){
							if (statcd == HttpURLConnection.HTTP_OK) {
								callbackIn.onLogRequestResponse(0,statMsg);
							} else {
								callbackIn.onLogRequestResponse(1,statMsg);
							}
						}
					}
				}
			})
        	.exec(activity);
	}

    /**
     * Broadcasts the raw initcfg body as an initcfg_response event before parsing, so listeners
     * get it even if parsing later fails.
     */
    private void notifyInitCfgResponse(String initCfgResponse) {
        SsjjFNParams params = new SsjjFNParams();
        params.put("initcfg_response_data", initCfgResponse);
        params.put("eventState", "1");
        params.put("eventName", "initcfg_response");
        FNEventManager.getInstance().notifyAll("initcfg_response", params);
    }

    /**
     * A newer popup version makes the dialog due regardless of the permission-describe flag;
     * otherwise it is due only when the server enables the popup and PermissionMgr reports the
     * describe dialog as not yet shown.
     */
    private boolean needShowPrivacyTip(Activity activity,UerPrivacyEntry entry) {
    	if(activity == null || entry == null){
    		return false;
    	}
    	if(shouldReShowPop(activity, entry)) return true;
		boolean hasShowPermissionDescribeDialog = PermissionMgr.getInstance().getHasShowPermissionDescribeDialog(activity);
        LogUtil.i("===hasShowPerDialog:===" + hasShowPermissionDescribeDialog);
        return entry.isShowUserPrivacy && !hasShowPermissionDescribeDialog;
    }
    
    /**
     * True only when the popup is enabled, the entry needs a re-show and its server version is
     * newer than the saved one, e.g. server 2.1 against saved 2.0.
     */
    private boolean shouldReShowPop(Activity activity,UerPrivacyEntry entry) {
		return entry.isShowUserPrivacy && entry.isNeedReShowPop()
				&& checkPopUpdateVersionIsNew(entry.getPopUpdateVersion(), getSavedPopUpdateVersion(activity));
	}

    /**
     * Null inputs report stateError, and any exception from building or showing the dialog becomes
     * stateError; on success the result arrives later from the dialog listener.
     */
    final void showPrivacyTip(Activity activity,UerPrivacyEntry entry) {
		if(entry == null) {
			notifyInitContinue(stateError,new UerPrivacyEntry(), "uerPrivacyEntry is null");
			return;
		}
		if(activity == null){
			notifyInitContinue(stateError, entry, "activity is null");
			return;
		}
		try {
			showPopDialog(activity, entry);
		} catch (Throwable e) {
			e.printStackTrace();
			notifyInitContinue(stateError, entry, "show err:"+e.getMessage());
			return;
		}
		
	}

	private void showPopDialog(Activity activity, UerPrivacyEntry entry) {
		// Logged before the dialog is created, so a failure while creating it still leaves a pop
		// record.
		reportPopAction(activity, "pop", entry);
		
		UserPrivacyTipListener listener = new UserPrivacyTipListener() {
			
			@Override
			public void onClick(boolean isAgreed) {
				// Saved before notifying, so a callback that starts another check already sees the
				// stored version and flag.
				saveHasShowCache(activity, entry, isAgreed);
				// Only agreement sends a confirm stat; both answers report statePop and differ
				// only in desc.
				if(isAgreed){
					reportPopAction(activity, SsjjFNPopKeys.PARAMS_POP_ACTION_CONFIRM, entry);
					notifyInitContinue(statePop, entry, "showPrivacyDialog confirmed");
				}else{
					notifyInitContinue(statePop, entry, "showPrivacyDialog cancelled");
				}

			}
		};
		UserPrivacyShowInterface dialog = createPrivacyDialog(activity,entry,listener);
		dialog.show();
	}

	/***
	 * 检查是否需要显示隐私弹框
	 */
	public void checkIsShowUserPrivacyTip(final Activity activity,UserPrivacyResultCallback callbackIn) {
		// Stores the callback for every notification of this check; a second call before the first
		// response replaces it.
		callback = callbackIn;
		this.activity = activity;
		checkStartTime = System.currentTimeMillis();
		// Request params are built asynchronously just before sending; the channel fields are
		// added only when SsjjFNLang recognises the manifest channel as one of the two special
		// platform channels.
		FNHttp.create().url(SsjjFNLang.URL_INIT_CFG).method("GET")
			.beforeRequestAsync(new FNHttpAsynCallback() {
			@Override
			public void onHandle(FNParams params) {
				String platChannel = getPlatChannel(activity);
				if (SsjjFNLang.isBaiduPlatChannel(activity, platChannel) ||
						SsjjFNLang.isTencentPlatChannel(platChannel)) {
					params.add("fnPlatChannel", platChannel);
					params.add("channel", "002");
				}
				params.add(SsjjFNLogManager.getInstance().fillCommon(activity));

			}
		}).onResponse(new FNHttpResponse() {
			@Override
			public void onResponse(FNHttpResult result) {
				UerPrivacyEntry uerPrivacyEntry = null;
				try {
					// A null result or any non-200 status ends the check with stateError and an
					// empty entry.
					if(result == null || result.getResponseCode() !=HttpURLConnection.HTTP_OK){
						notifyInitContinue(stateError, new UerPrivacyEntry(), result + "请求initcfg接口出错");
						return;
					}
					notifyInitCfgResponse(result.getResponseBody());
					// getJSONObject throws when info is missing; the catch below then reports
					// stateError with an empty desc.
					JSONObject resultObject= new JSONObject(result.getResponseBody());
					JSONObject infoObject= resultObject.getJSONObject("info");
					if(infoObject == null){
						notifyInitContinue(stateError, new UerPrivacyEntry(), "请求initcfg接口infoObject为空");
						return;
					}
					// Parsing continues unless the error field equals PARAMS_ERROR_NO_4399 and the
					// user has already agreed to the service; that combination reports stateNone
					// as popup unbind.
					if(!((SsjjFNPopKeys.PARAMS_ERROR_NO_4399+"").equals(String.valueOf(resultObject.getInt("error")))
							&& PermissionMgr.getInstance().getAgreeService(activity))){

					    int sdkCfgInfo;
                        // A missing or non-integer uid_sdk_cfg falls back to 0, and PrivacyMode
                        // decides both the gdt_muid handling and the popup switch from this value.
                        try {
                            sdkCfgInfo =  infoObject.getInt("uid_sdk_cfg");
                        } catch (Throwable e) {
                            sdkCfgInfo = 0;
                        }

                        // gdt_muid in InitCfgConstants is written either way and is cleared when
                        // PrivacyMode.isHw rejects the value; getString throws when the key is
                        // absent, which ends in stateError.
                        if (PrivacyMode.isHw(sdkCfgInfo)) {
                            InitCfgConstants.gdt_muid = infoObject.getString("gdt_muid");
                            if (!TextUtils.isEmpty(InitCfgConstants.gdt_muid)) {
                                HardWareVaid.getInstance().setmConversionId(InitCfgConstants.gdt_muid);
                            }
                        } else {
                            InitCfgConstants.gdt_muid = "";
                        }

                        if (PrivacyMode.isOpenPrivacyUI(sdkCfgInfo)) {//显示隐私弹框开关

                            // When the identifier source is supported but the ID is still empty or
                            // "unknown", the activity is handed to HardWareVaid and this response
                            // returns without calling the result callback.
                            String oaid = HardWareVaid.getInstance().getAAID(activity,infoObject.getString("oaid_extend"));
                            LogUtil.i("=====oaid===" + oaid);
                            if(HardWareVaid.isSupported() && (TextUtils.isEmpty(oaid) || "unknown".equals(oaid))){
                                HardWareVaid.getInstance().setActivity(activity);
                            	return;
                            }

                            // Values go into the shared static InitCfgConstants.uerPrivacyEntry,
                            // not a local copy, so values from an earlier response stay unless
                            // overwritten here.
                            InitCfgConstants.uerPrivacyEntry.setIsShowUserPrivacy(true);
                            JSONObject ui_confObject = infoObject.getJSONObject("ui_conf");
                            if (ui_confObject != null) {
                                InitCfgConstants.uerPrivacyEntry.setSdkCfgInfo(sdkCfgInfo + "");
                                JSONObject privateUiObject = ui_confObject.getJSONObject("private_pop_ui");
                                if (privateUiObject != null) {
                                    // Each getString here is mandatory: a missing key throws and
                                    // the whole check reports stateError.
                                    InitCfgConstants.uerPrivacyEntry.setPrivateUrl(privateUiObject.getString("private_url"));

                                    InitCfgConstants.uerPrivacyEntry.setTacticUrl(privateUiObject.getString("tactic_url"));
                                    InitCfgConstants.uerPrivacyEntry.setPopUpType(privateUiObject.getString("pop_ui_type"));
                                    InitCfgConstants.uerPrivacyEntry.setPopUiStyle(privateUiObject.getString("pop_ui_style"));
                                    InitCfgConstants.uerPrivacyEntry.setPopText(privateUiObject.getString("pop_text"));
                                    InitCfgConstants.uerPrivacyEntry.setPopButtonStyle(privateUiObject.getString("pop_btn_type"));

                                    // The update block is optional (optJSONObject); without it the
                                    // entry keeps whatever version and id it already held.
                                    JSONObject popUpdateObj = infoObject.optJSONObject("private_pop_update_data");
                                    if (popUpdateObj != null) {
                                        String popUpdateVersion = popUpdateObj.optString("pop_update_version");
                                        LogUtil.i(PermissionMgr.TAG + " pop_update_version=" + popUpdateVersion);
                                        String pop_after_update_id = popUpdateObj.getString("pop_after_update_id");
                                        String publisher_id = popUpdateObj.getString("publisher_id");
                                        InitCfgConstants.uerPrivacyEntry.setPopUpdateVersion(popUpdateVersion);
                                        InitCfgConstants.uerPrivacyEntry.setPopAfterUpdateID(pop_after_update_id);
                                        InitCfgConstants.uerPrivacyEntry.setPopPublisherId(publisher_id);
                                    } else {
                                        LogUtil.e(PermissionMgr.TAG + "  get popup data is null");
                                    }

                                    // pop_must is read last; a missing key keeps the fields
                                    // already written but still aborts the check with stateError.
                                    InitCfgConstants.uerPrivacyEntry.setMustAgree(privateUiObject.getString("pop_must"));
                                    uerPrivacyEntry = InitCfgConstants.uerPrivacyEntry;
                                } else {
                                    LogUtil.e(PermissionMgr.TAG + "请求initcfg接口privateUiObject为空");
                                    notifyInitContinue(stateError, new UerPrivacyEntry(), "请求initcfg接口privateUiObject为空");
                                    return;
                                }
                            }
						} else {
							// With the popup switch off in uid_sdk_cfg, the check reports
							// stateNone and shows nothing.
							notifyInitContinue(stateNone, new UerPrivacyEntry(), "popup switch is close");
							return;
						}
					}else {
                        notifyInitContinue(stateNone, new UerPrivacyEntry(), "popup unbind");
                        return;
                    }
                } catch (Throwable e) {
					notifyInitContinue(stateError, new UerPrivacyEntry(), "");
					return;
				}
				// Reached only after parsing completes; the decision depends on the saved version
				// and PermissionMgr state.
				if(needShowPrivacyTip(activity, uerPrivacyEntry)){
					showPrivacyTip(activity, uerPrivacyEntry);
				}else{
					notifyInitContinue(stateNone, uerPrivacyEntry, "no need show pop");
				}
			}
		}).exec(activity);
    }

	/**
	 * 检查当前隐私弹框更新版本号是否比上次记录的最后一次隐私弹框版本号新
	 */
	public boolean checkPopUpdateVersionIsNew(String popUpdateVersion, String lastestUpdateVersionCache) {
        // Compares dot-separated integer parts from left to right: 2.1 vs 2.0 returns true at the
        // second part, 1.2.1 vs 1.2 returns true because the saved version runs out first, and 1.2
        // vs 1.2.1 or equal versions return false. An empty current version gives false, an empty
        // saved version gives true, and a non-numeric part throws, is caught and gives false.
        try {
        	LogUtil.i("当前更新版本号："+popUpdateVersion+" 上个公告更新版本号："+lastestUpdateVersionCache);
        	if(TextUtils.isEmpty(popUpdateVersion)){
        		return false;
        	}
        	if(TextUtils.isEmpty(lastestUpdateVersionCache)){
        		return true;
        	}
            String[] popUpdateVersioins = popUpdateVersion.trim().split("\\.");
            String[] lastestUpdateVersions = lastestUpdateVersionCache.trim().split("\\.");
            for (int i = 0; i < popUpdateVersioins.length; i ++) {
                
                if (i >= lastestUpdateVersions.length) {//前面都一样，点击个数少，需要更新
                    return true;
                }
                int curMainV = Integer.parseInt(popUpdateVersioins[i]);
                int lastestMainV = Integer.parseInt(lastestUpdateVersions[i]);
                
                if (curMainV > lastestMainV) return true;
                if (curMainV < lastestMainV) return false;
                
                if (i == popUpdateVersioins.length - 1 && i < popUpdateVersioins.length - 1) {//前面一样，点法个数多，不需要更新
                    return false;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * 保存隐私协议的点击记录
	 */
	public void saveHasShowCache(Activity activity, UerPrivacyEntry entry, boolean isAgreed) {
        // The version is saved only when the user agrees to a version-tracked popup, so declining
        // keeps the old version and the popup is due again at the next check.
        if (isAgreed && entry.isNeedReShowPop()) {
        	savePopUpdateVersion(activity, entry.getPopUpdateVersion());
        }
        PermissionMgr.getInstance().setHasShowPermissionDescribe(activity,isAgreed);
    }
}
