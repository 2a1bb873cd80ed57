/*
 * Declares the platform services the BGP request flow draws on: JSON conversion, config and device
 * fields, signing and hashing, two clocks, two string stores, thread scheduling, network state and
 * an HTTPDNS lookup. Work handed to executeAsyncTask or execDelay comes as AsyncOperation or
 * DelayBack, and getHttpdnsIpByHost answers through HttpdnsBack.
 */
package com.lanvelor.common.bgp2.flow;

import java.util.Map;

/**
 * What BgpClientProxy needs from the platform.
 */
public interface BgpAdapter {

    interface AsyncOperation extends Runnable {
    }

    interface DelayBack extends Runnable {
    }

    interface HttpdnsBack {
        /**
         * ip is the HTTPDNS answer, "0" when it knows none.
         */
        void onHttpdnsResult(boolean succ, String ip, BgpResponse resp);
    }

    String mapToJsonStr(Map<String, String> map);

    Map<String, String> jsonStrToMap(String jsonStr);

    String getFnInfoValue(String name);

    String getSignKey();

    String md5(String str);

    /**
     * false on platforms whose errors are not reported.
     */
    boolean isNeedLog();

    String getHost(String url);

    String getUid();

    String getSerId();

    long getCurTimeMS();

    /**
     * Whole seconds, beside the millisecond clock above.
     */
    long getCurTimeS();

    String getChannelField(String name);

    void executeAsyncTask(AsyncOperation op);

    void execDelay(DelayBack back, long delayMs);

    /**
     * getFromSp/saveToSp and getFromLocal/saveToLocal are two separate stores; deleteCacheHost
     * removes a key from the local one.
     */
    String getFromSp(String key);

    void saveToSp(String key, String value);

    String getFromLocal(String key);

    void saveToLocal(String key, String value);

    void deleteCacheHost(String host);

    boolean hasNet();

    void getHttpdnsIpByHost(String domain, HttpdnsBack back);
}
