/*
 * Implements the BGP adapter on Android: config fields come from the platform config class, device
 * fields from system services, and strings persist in two private SharedPreferences files, bgp2_sp
 * behind getFromSp/saveToSp and bgp2_cache_host behind getFromLocal/saveToLocal/deleteCacheHost.
 * Async and delayed work share one static two-thread scheduled pool, so every instance queues onto
 * the same threads. getHttpdnsIpByHost blocks while RequestDefault sends the lookup, so it belongs
 * on a pool thread rather than the main thread.
 */
package com.lanvelor.common.bgp2.flow;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanvelor.common.bgp2.utils.LogUtil;
import com.lanvelor.fnsdk.platform.FNConfig4399Hezi;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * BgpAdapter over Android. domesticPlat: true for a domestic platform, whose errors are
 * reported; overseas platforms send no reports.
 */
public class BgpAdapterImpl implements BgpAdapter {
    /**
     * Static, so every adapter shares it; with two core threads a third task waits for one to
     * finish, and a delayed task can start late while both threads are busy.
     */
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

    private final Context context;
    private final boolean domesticPlat;
    private final SharedPreferences sp;
    private final SharedPreferences local;

    public BgpAdapterImpl(Context context, boolean domesticPlat) {
        // Keeps the application context so the adapter never holds a passed Activity alive.
        this.context = context.getApplicationContext();
        this.domesticPlat = domesticPlat;
        sp = this.context.getSharedPreferences("bgp2_sp", Context.MODE_PRIVATE);
        // A separate file from bgp2_sp; deleteCacheHost edits only this one, where entries are
        // keyed by host.
        local = this.context.getSharedPreferences("bgp2_cache_host", Context.MODE_PRIVATE);
    }

    @Override
    public String mapToJsonStr(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    @Override
    public Map<String, String> jsonStrToMap(String jsonStr) {
        // The JSONObject constructor throws before any key is copied, so bad input is logged and
        // gives an empty map; callers never get null.
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject obj = new JSONObject(jsonStr);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns numbers, booleans and nested objects into their text, so every
                // value in the map is a String.
                map.put(key, obj.optString(key));
            }
        } catch (Exception e) {
            LogUtil.i("jsonStrToMap err:" + e);
        }
        return map;
    }

    @Override
    public String getFnInfoValue(String name) {
        // Names not listed here fall through to the empty string rather than null.
        if ("fngid".equals(name)) return FNConfig4399Hezi.fn_gameId;
        if ("fnpid".equals(name)) return FNConfig4399Hezi.fn_platformId;
        if ("fnptag".equals(name)) return FNConfig4399Hezi.fn_platformTag;
        // Both names map to the same version value.
        if ("sdkVersion".equals(name) || "fnsdkVersion".equals(name)) return FNConfig4399Hezi.VERSION;
        return "";
    }

    @Override
    public String getSignKey() {
        return FNConfig4399Hezi.gameKey;
    }

    @Override
    public String md5(String str) {
        try {
            StringBuilder sb = new StringBuilder();
            // The string is hashed as UTF-8; each digest byte is masked to 0..255 and printed as
            // two lowercase hex digits, e.g. -1 becomes 255 and then ff, so the result is always
            // 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as a null str, yields the empty string instead of throwing.
            return "";
        }
    }

    @Override
    public boolean isNeedLog() {
        return domesticPlat;
    }

    /**
     * The host with its port when the url names one, so that a host swapped into another url
     * keeps its port.
     */
    @Override
    public String getHost(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // A url with no host part, such as a bare path, gives the empty string.
        if (host == null) return "";
        return uri.getPort() > 0 ? host + ":" + uri.getPort() : host;
    }

    /**
     * getUid and getSerId always return the empty string here.
     */
    @Override
    public String getUid() {
        return "";
    }

    @Override
    public String getSerId() {
        return "";
    }

    @Override
    public long getCurTimeMS() {
        return System.currentTimeMillis();
    }

    @Override
    public long getCurTimeS() {
        // Truncates rather than rounds: 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    @Override
    public String getChannelField(String name) {
        try {
            // Each known name reads one field; an unknown name, or any Throwable such as a missing
            // system service or failed package lookup, ends at the empty string below.
            if ("deviceId".equals(name))
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if ("deviceName".equals(name)) return Build.MODEL;
            if ("appVer".equals(name))
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if ("pkg".equals(name)) return context.getPackageName();
            if ("osVer".equals(name)) return Build.VERSION.RELEASE;
            if ("operatorName".equals(name))
                return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
            if ("networkName".equals(name)) {
                NetworkInfo info = activeNetwork();
                // With no active network the name is empty rather than null.
                return info == null ? "" : info.getTypeName();
            }
            if ("fnptag".equals(name)) return FNConfig4399Hezi.fn_platformTag;
        } catch (Throwable e) {
            LogUtil.i("getChannelField err:" + e);
        }
        return "";
    }

    @Override
    public void executeAsyncTask(AsyncOperation op) {
        executor.execute(op);
    }

    @Override
    public void execDelay(DelayBack back, long delayMs) {
        // Runs once after delayMs on the shared pool; like executeAsyncTask it returns at once.
        executor.schedule(back, delayMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public String getFromSp(String key) {
        // A missing key reads as the empty string, so an absent key and a saved empty value look
        // the same.
        return sp.getString(key, "");
    }

    @Override
    public void saveToSp(String key, String value) {
        // apply writes to disk in the background, while the new value is readable in this process
        // right away.
        sp.edit().putString(key, value).apply();
    }

    @Override
    public String getFromLocal(String key) {
        return local.getString(key, "");
    }

    @Override
    public void saveToLocal(String key, String value) {
        local.edit().putString(key, value).apply();
    }

    @Override
    public void deleteCacheHost(String host) {
        // Removes the entry stored under host, the same key saveToLocal was given.
        local.edit().remove(host).apply();
    }

    private NetworkInfo activeNetwork() {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    @Override
    public boolean hasNet() {
        NetworkInfo info = activeNetwork();
        // Requires a connected network, not just an active one: a network still connecting counts
        // as none.
        return info != null && info.isConnected();
    }

    /**
     * Asks BgpClientProxy.HTTPDNS_URL for the domain's IP on the calling thread.
     */
    @Override
    public void getHttpdnsIpByHost(String domain, final HttpdnsBack back) {
        // The lookup is a request to HTTPDNS_URL with dn=domain as its only param, sent with the
        // default GET.
        BgpParam param = new BgpParam();
        param.a = BgpClientProxy.HTTPDNS_URL;
        param.l = new HashMap<String, String>();
        param.l.put("dn", domain);
        // RequestDefault calls back on this thread before doRequest returns, so back has already
        // run when this method ends.
        new RequestDefault().doRequest(param.a, param, new BgpBack() {
            @Override
            public void onBack(int code, String msg, BgpResponse resp) {
                // Success needs HTTP 200 and a non-blank body; the trimmed body is passed on as
                // ip, and anything else reports false with an empty ip and the raw response.
                String ip = code == 0 && resp.data != null ? resp.data.trim() : "";
                back.onHttpdnsResult(ip.length() > 0, ip, resp);
            }
        });
    }
}
