/*
 * Sends a request through a chain of fallbacks and reports each stage to a log endpoint. request()
 * first tries the URL, with a remembered working host swapped in when param.b is set. On failure,
 * InfoCallback moves to the BGP host (HostCallback), then to router URLs that return candidate
 * hosts (RouterCallback, RouterResultCallback), retrying each router once by an HTTPDNS IP. It
 * then probes those hosts in parallel (ProbeResponseCallback), goes through the first host that
 * answers, and finally retries the original URL after a delay (DelayedRequest). request() sets the
 * instance state the later steps read (trace id, start time, request implementation, current
 * host), so a second request() on the same instance overwrites it.
 */
package com.lanvelor.common.bgp2.flow;

import android.content.Context;
import android.text.TextUtils;

import com.lanvelor.common.bgp2.utils.LogUtil;
import com.lanvelor.common.bgp2.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BgpClientProxy {

    /**
     * Stays -1 until request() runs; reportError sends use_time "-1" while this is not positive.
     */
    private long startTime=-1;

    BgpAdapter adapter;
    /**
     * Cleared at the start of each probe round and set by the first successful probe, so only that
     * probe continues the chain; it is tested and set under the round's counter lock.
     */
    volatile boolean hostChecking=false;
    /**
     * The ttl from the last router answer, applied to the next entry saveCacheHost writes; -1
     * keeps the entry's own ttl, and removeCacheHost resets it.
     */
    volatile long cacheTtlOverride=-1;

    /**
     * Trace id of the current chain; reportError falls back to it when a caller passes none.
     */
    private String traceId;
    /**
     * Static, so shared by every instance and keyed by main host; request() builds a bare HostInfo
     * when none is stored, without storing it.
     */
    private static final Map<String,HostInfo> hostInfoCache=new HashMap<String,HostInfo>();
    /**
     * Fallback router URLs used when the host's HostInfo has none; the list position is the index
     * requestByRouter tries, starting at 0.
     */
    public static final List<String> GLOBAL_ROURERS=new ArrayList<String>();
    public static final List<String> YD_HOSTS=new ArrayList<String>();

    /**
     * reportError falls back to this same literal when LOG_URL has been set empty.
     */
    public static String LOG_URL="https://apm-log.example/api/apm/YOUR_APM_KEY";
    /**
     * Answers GET ?dn=DOMAIN with the domain's IP, or "0" when it knows none.
     */
    public static String HTTPDNS_URL="http://httpdns.example/d";
    /**
     * Memory layer over the adapter's local storage, keyed by main host; getCacheHost fills it
     * lazily.
     */
    private static final Map<String,CacheHostEntry> cacheHostEntries =new HashMap<String,CacheHostEntry>();

    /**
     * Report codes by stage: L0 first try, L1 BGP host, L2 router asked by name, L3 router asked
     * by HTTPDNS IP, probe and routed request. The static block registers a name for each of the
     * fifteen codes.
     */
    public static final int AppErr_L0_api_res = 1113;
    public static final int AppErr_L1_api_res = 1114;
    public static final int AppErr_L2_router_res = 1115;
    public static final int AppErr_L3_router_httpdns = 1116;
    public static final int AppErr_L23_routerList_null = 1117;
    public static final int AppErr_L3_router_check1 = 1118;
    public static final int AppErr_L3_routerList_check = 1119;
    public static final int AppErr_L3_api_res = 1120;
    public static final int AppErr_L0T3_api_res = 1121;
    public static final int AppSucc_L1_api_res = 1122;
    public static final int AppSucc_L2_router_res = 1123;
    public static final int AppSucc_L3_router_httpdns = 1124;
    public static final int AppSucc_L3_router_check1 = 1125;
    public static final int AppSucc_L3_api_res = 1126;
    public static final int AppErr_L23_last_routerList_null = 1127;

    /**
     * Used only for the caller's own requests; router, probe and report requests go through a new
     * RequestDefault instead.
     */
    private IBgpRequest requestImpl;
    private static final HashMap<Integer, String> errorNames = new HashMap<Integer, String>();
    private String currentHost;
    /**
     * Fields of the last first-try failure, merged into every later report so it carries the first
     * failure next to its own r_ fields.
     */
    private HashMap<String,String> lastErrorMap;

    BgpClientProxy(Context context, boolean host){

        adapter=new BgpAdapterImpl(context,host);

    }

    // Error codes for YD hosts are reported shifted by 10000
    private int toYdErrorCode(int code) {
        // For example 1113 is reported as 11113; currentHost is the host of the last request()
        // URL.
        if (!TextUtils.isEmpty(currentHost) && YD_HOSTS.contains(currentHost)) return code + 10000;
        return code;
    }
    private String toJsonString(HashMap<String,String> map){
        return adapter.mapToJsonStr(map);
    }
    /**
     * Mutates and returns the same map, adding each device or app field for which the adapter has
     * a non-empty value; a null map stays null.
     */
    private Map<String, String>addCommonParams(Map<String,String> params){
        if (params == null) return null;

        addFnInfo(params,"fngid");
        addFnInfo(params,"fnpid");
        addFnInfo(params,"cid");
        addFnInfo(params,"aid");
        addFnInfo(params,"oid");
        addFnInfo(params,"rid");
        addFnInfo(params,"deviceType");
        addFnInfo(params,"sdkVersion");
        addFnInfo(params,"operatorName");
        addFnInfo(params,"screen");
        addFnInfo(params,"phoneBrand");

        return params;
    }

    private void addFnInfo(Map<String,String> params,String name){
        if (params==null) return;

        String value=adapter.getFnInfoValue(name);
        // A missing value leaves the key absent rather than sending it blank.
        if (!isEmpty(value)) params.put(name,value);
    }

    /**
     * errorCode here is the chain step InfoCallback acts on: 0 for the first try, 1 for the try
     * through a probed router host.
     */
    private void requestWithInfo(final int errorCode, final String url, final BgpParam param, final HostInfo hostInfo, final String traceId, final BgpBack back) {

        requestUrl(url, param, new InfoCallback(this, back, errorCode, param, url, hostInfo, traceId));

    }

    private void reportError(int errorCode, String curUrl, String traceId, BgpResponse resp){
        // When the adapter says no logging is needed, nothing is built or sent.
        if(!adapter.isNeedLog()) {
            LogUtil.i("== haiwai plat no need log ==");
            return;
        }

        // Changes the caller's response object, so an httpCode of 0 reads -1 in this report and in
        // any later use of the same object.
        if (resp.httpCode == 0) resp.httpCode = -1;

        String exptStr=resp.exception==null?resp.msg:resp.exception.getMessage();

        HashMap<String, String> errLog=new HashMap<String,String>();
        // A first-try failure is reported with plain keys and remembered; every other code uses r_
        // keys on top of the remembered fields, so an L1 failure report carries both the first
        // failure's code and its own r_code.
        if (errorCode == AppErr_L0_api_res) {
            errLog.put("code",""+resp.httpCode);
            errLog.put("msg",getErrMsg(errorCode));
            errLog.put("url",curUrl);
            errLog.put("main_domain",adapter.getHost(curUrl));
            errLog.put("time",""+resp.time);
            errLog.put("expt",exptStr);
            errLog.put("response",resp.data);
            lastErrorMap=errLog;
        }else {
            if (lastErrorMap!=null) {
                errLog.putAll(lastErrorMap);
            }
            errLog.put("r_code",""+resp.httpCode);
            errLog.put("r_msg",getErrMsg(errorCode));
            errLog.put("r_url",curUrl);
            errLog.put("r_domain",adapter.getHost(curUrl));
            errLog.put("r_time",""+resp.time);
            errLog.put("r_expt",exptStr);
            errLog.put("r_response",resp.data);
        }
        // RouterResultCallback passes null, so the chain's id is used; if that is also empty, a
        // new one of current millis plus 17 random characters is made and kept for later reports.
        if (TextUtils.isEmpty(traceId)) traceId = this.traceId;
        if (TextUtils.isEmpty(traceId)) {
            traceId = System.currentTimeMillis() + StringUtil.getRandomString(17);
            this.traceId = traceId;
        }
        errLog.put("trace_id", traceId);
        errLog.put("exception_code", "" + toYdErrorCode(errorCode));
        errLog.put("sdk_version", adapter.getFnInfoValue("fnsdkVersion"));
        // Elapsed milliseconds since request() started this chain.
        String useTimeMs = "-1";
        if (startTime>0) {
            long useTime = System.currentTimeMillis() - startTime;
            useTimeMs = useTime + "";
        }
        errLog.put("use_time", useTimeMs);
        String code_msg=toJsonString(errLog);
        LogUtil.i("上报的错误信息："+code_msg);

        BgpParam param=new BgpParam();
        param.f="POST";
        param.a=isEmpty(LOG_URL)?"https://apm-log.example/api/apm/YOUR_APM_KEY":LOG_URL;
        Map<String,String> params=new HashMap<String,String>();
        String uid = adapter.getUid();
        // uid and server_id fall back to "0" when the adapter has none.
        if (isEmpty(uid)) uid = "0";
        String server_id=!TextUtils.isEmpty(adapter.getSerId())?adapter.getSerId():"0";
        params.put("server_id",server_id);
        params.put("uid",uid);
        params.put("log_time",""+adapter.getCurTimeMS());
        params.put("code",""+toYdErrorCode(errorCode));
        params.put("code_msg",code_msg);
        params.put("did",adapter.getChannelField("deviceId"));
        params.put("device","android");
        params.put("device_name",adapter.getChannelField("deviceName"));
        params.put("game_version",adapter.getChannelField("appVer"));
        params.put("pkg",adapter.getChannelField("pkg"));
        params.put("os","android");
        params.put("os_version",adapter.getChannelField("osVer"));
        params.put("Mno",adapter.getChannelField("operatorName"));
        params.put("Nm",adapter.getChannelField("networkName"));
        // channel comes from fnptag when fnchannel is empty.
        String fnchannel=TextUtils.isEmpty(adapter.getChannelField("fnchannel"))?adapter.getChannelField("fnptag"):adapter.getChannelField("fnchannel");
        params.put("channel",fnchannel);
        params.put("geo","");
        addCommonParams(params);
        param.l=params;
        // Sent with RequestDefault whatever implementation the caller gave; ReportCallback only
        // logs the outcome.
        dispatchRequest(param.a, param, new ReportCallback(this), new RequestDefault());
    }

    /**
     * Returns true only for steps 1 and -2. On step 1 it remembers the host that worked: the host
     * of rawUrl, the caller's URL, is mapped to the host of requestUrl, the URL actually sent;
     * both are set by RequestResultCallback.
     */
    private boolean isRouterRetryable(int routerIndex, BgpResponse resp) {
        if (routerIndex == 1) {
            String requestHost = adapter.getHost(resp.rawUrl);
            String realHost = adapter.getHost(resp.requestUrl);
            saveCacheHost(requestHost, realHost);
        }
        return routerIndex == 1 || routerIndex == -2;
    }

    /**
     * Asks a router which hosts serve host; the answer reaches callback through
     * RouterResultCallback.
     */
    final void requestRouter(final boolean fromHTTPDNS, final String routerUrl, String ip, final String host, final ResolveCallback callback){

        BgpParam param=new BgpParam();
        param.f="GET";
        param.a=routerUrl;
        Map<String,String> params=new HashMap<String,String>();
        params.put("h",host);
        // The sign is the adapter's md5 of host + "_ssjj_" + the sign key.
        params.put("sign",adapter.md5(host+"_ssjj_"+adapter.getSignKey()));
        addCommonParams(params);
        param.l=params;

        // On the HTTPDNS path the router's name in the URL is replaced by the resolved IP, and a
        // Host header carries the name. An ip of "0" (HTTPDNS knows none) or an empty ip keeps the
        // named URL and sends no header.
        String url=fromHTTPDNS&&!isEmpty(ip)&&!ip.equals("0")?replaceHost(routerUrl,ip):routerUrl;
        if (fromHTTPDNS&&!isEmpty(ip)&&!ip.equals("0")) {
            param.headers.put("Host",adapter.getHost(routerUrl));
            LogUtil.i("router 设置的请求头："+adapter.getHost(routerUrl));
        }

        dispatchRequest(url, param, new RouterResultCallback(this, callback, fromHTTPDNS, routerUrl), new RequestDefault());
    }

    private void requestUrl(String url, BgpParam param, BgpBack back) {
        dispatchRequest(url, param, back, requestImpl);
    }

    /**
     * param.g sends the request through the adapter's async executor; otherwise it runs in the
     * calling thread.
     */
    private void dispatchRequest(String url, BgpParam param, BgpBack back, IBgpRequest requestImpl) {
        LogUtil.i("==========doRequest curUrl:" + url);
        if (!param.g) {
            executeRequest(url, param, back, requestImpl);
        } else {
            runAsync(new DeferredRequest(this, url, param, back, requestImpl));
        }
    }

    private void runAsync(final BgpAdapter.AsyncOperation op) {
        adapter.executeAsyncTask(op);
    }

    /**
     * Entry point. Callbacks get 0 on success, -1 for a bad parameter or a missing step, and -2
     * when the router stages fail.
     */
    void request(BgpParam param, BgpBack back, IBgpRequest requestImpl) {

        // A fresh trace id and start time for each call; every report of this chain uses them.
        traceId=System.currentTimeMillis()+ StringUtil.getRandomString(17);
        startTime = System.currentTimeMillis();

        String url;

        // Stored before validation, so even a rejected call replaces the previous implementation.
        this.requestImpl=requestImpl;
        if (param == null) {
            callBack(back, -1, "param is null", new BgpResponse());
            return;
        }
        if (isEmpty(param.a)) {
            callBack(back, -1, "url is empty", new BgpResponse());
            return;
        }
        url = param.a;
        String host = adapter.getHost(url);
        currentHost = host;
        HostInfo hostInfo = getHostInfo(host);
        if (hostInfo == null) {
            hostInfo = new HostInfo();
            hostInfo.mainHost = host;
        }

        String curUrl = url;
        // When no valid cached host exists, getValidHost returns "" and replaceHost leaves the URL
        // as it is. curUrl then equals param.a, which InfoCallback uses to tell whether a cached
        // host was tried.
        if (param.b) {
            String cacheHost = getValidHost(host);
            curUrl = replaceHost(param.a, cacheHost);
        }
        // Step 0.
        requestWithInfo(0,curUrl, param, hostInfo, traceId,back);

    }

    // The stored value is a 10-digit epoch second followed by "true"; it counts for three hours
    private boolean isRouterRecent(String key) {
        // The value counts while its saved second plus 10800 is still ahead of the current second;
        // saved at second S, it is recent at S+10000 and not at S+11000. Short values and parse
        // failures count as not recent.
        try {
            String cacheStr = adapter.getFromSp("router_"+key);
            if (!TextUtils.isEmpty(cacheStr) && cacheStr.length()>=14) {
                long cacheTime = Long.parseLong(cacheStr.substring(0, 10));
                String cacheRouter = cacheStr.substring(10, cacheStr.length());
                if (cacheRouter.equals("true") && cacheTime > 0 && cacheTime+3*60*60>System.currentTimeMillis()/1000)
                    return true;
            }
        }catch (Throwable throwable){
        }
        return false;
    }

    /**
     * Written when a router answered successfully with an empty host list; isRouterRecent then
     * stops router requests for that host for three hours.
     */
    final void saveRouterSuccess(String key) {
        long now=System.currentTimeMillis()/1000;
        adapter.saveToSp("router_" + key,now+"true");
    }

    final boolean hasNet(){
        return adapter.hasNet();
    }

    /**
     * Waits param.k milliseconds through the adapter; DelayedRequest both runs the request and
     * receives its result.
     */
    final void requestDelayed(final int errorCode, final String url, final BgpParam param, final HostInfo hostInfo, final String traceId, final BgpBack back){
        postDelay(new DelayedRequest(this, errorCode, url, param, hostInfo, traceId, back), param.k);
    }

    /**
     * errorCode is the index into routers; each failed router calls this again with the next
     * index, and reaching the list's size ends with -2.
     */
    private void requestByRouter(final int errorCode, final String host, final List<String> routers, final BgpParam param, final String traceId, final BgpBack back){
        if (routers != null) {
            LogUtil.i(errorCode+"router 域名的个数："+routers.size()+" paramurl:"+param.a);
            if (errorCode >= routers.size()) {
                callBack(back, -2, "request all router url err", new BgpResponse());
                return;
            }
            final String curRouterUrl = routers.get(errorCode);

            // Keyed by main host, not by router, so one recent empty answer also blocks the
            // routers after it.
            if (isRouterRecent(host)){
                BgpResponse resp = new BgpResponse();
                resp.httpCode = -1;
                resp.msg = "back list is null for 3 hour ago";
                resp.time = 0;
                resp.rawUrl = param.a;
                resp.requestUrl = curRouterUrl;
                LogUtil.i("log router null key:router"+param.a);
                reportError(AppErr_L23_last_routerList_null,curRouterUrl,traceId,resp);
                callBack(back, -2, "back list is null for 3 hour ago", new BgpResponse());
                return;
            }
            LogUtil.i("no log router null key:router"+AppErr_L23_last_routerList_null);

            // A new RouterCallback for each router, so its HTTPDNS attempt flag starts clear for
            // every router.
            requestRouter(false, curRouterUrl,"",host,new RouterCallback(this, traceId, param, back, host, errorCode, routers));

        }else {
            callBack(back, -2, "no router url", new BgpResponse());
        }

    }

    /**
     * Needs param.d; the host's own router list is preferred over the global one, and both start
     * at index 0.
     */
    private void requestViaRouters(BgpParam param, final HostInfo hostInfo, final String traceId, BgpBack back) {
        if (param.d) {
            LogUtil.i("doL2 2");
            if (hostInfo!=null&&hostInfo.routerUrls!=null&&hostInfo.routerUrls.size()>0) {
                requestByRouter(0,hostInfo.mainHost,hostInfo.routerUrls,param,traceId,back);
            }else if (hostInfo!=null && GLOBAL_ROURERS.size()>0){
                requestByRouter(0,hostInfo.mainHost,GLOBAL_ROURERS,param,traceId,back);
            }else {
                callBack(back, -1, "no router url", new BgpResponse());
            }

        } else {
            callBack(back, -1, "no need request router", new BgpResponse());
        }
    }

    final String replaceHost(String routerUrl,String ip){
        if (!isEmpty(ip) && !isEmpty(routerUrl)) {
            String host = adapter.getHost(routerUrl);
            int index = routerUrl.indexOf(host);
            if (index>0){
                routerUrl = routerUrl.substring(0,index)+ip+routerUrl.substring(index+host.length());
            }
        }
        return routerUrl;
    }

    private void executeRequest(String url,BgpParam param,BgpBack back,IBgpRequest requestImpl){
        if (requestImpl == null) {
            callBack(back, -1, "request impl is empty", new BgpResponse());
            return;
        }
        // Start of the timing RequestResultCallback writes into resp.time.
        long start = System.currentTimeMillis();
        requestImpl.doRequest(url, param, new RequestResultCallback(this, start, url, param, back));

    }

    /**
     * One method receives a router's host list, the other an HTTPDNS lookup of the router's name.
     */
    interface ResolveCallback {
        void onRouterResult(boolean succ, String routerHost, List<String> routers, BgpResponse resp);
        void onHostResult(boolean succ, String ip, BgpResponse resp);
    }

    private void requestWithBgpHost(final BgpParam param, final HostInfo hostInfo, final String traceId, BgpBack back) {
        LogUtil.i("执行 L1");
        // Needs param.c and a known BGP host; otherwise it goes straight to the routers.
        if (param.c && hostInfo!=null && !isEmpty(hostInfo.bgpHost)) {
            String bgpUrl=replaceHost(param.a,hostInfo.bgpHost);
            requestUrl(bgpUrl, param, new HostCallback(this,traceId,back, param, hostInfo));

        } else {
            requestViaRouters(param, hostInfo, traceId, back);
        }

    }

    void saveHostInfo(HostInfo hostInfo) {
        LogUtil.i("保存的host: "+hostInfo.mainHost+" hostInfo:"+hostInfo.toString());
        // Replaces any earlier info for the same main host.
        hostInfoCache.put(hostInfo.mainHost,hostInfo);
    }
    void callBack(BgpBack back, int code, String msg, BgpResponse resp) {
        // A null callback is ignored.
        if (back != null) back.onBack(code, msg, resp);
    }
    interface ProbeCallback {
        /**
         * Called at most once per round: true for the first host that answers, false when every
         * probe has failed.
         */
        void onProbeResult(boolean succ, String host, String ip, BgpResponse resp);
    }
    private void probeRouterHosts(List<String> routerHosts, final String traceId, final ProbeCallback callback) {
        hostChecking=false;
        final AtomicInteger probeCount = new AtomicInteger(0);

        for (final String routerHost : routerHosts) {
            BgpParam param=new BgpParam();
            Map<String, String> params = new HashMap<String, String>();
            addCommonParams(params);
            param.l=params;
            param.a="https://"+routerHost+"/noc.txt";
            param.f="GET";
            dispatchRequest(param.a, param, new ProbeResponseCallback(this, probeCount,traceId,callback,routerHost,param,routerHosts), new RequestDefault());

        }
    }

    /**
     * Checks memory, then local storage; a stored JSON string is parsed once and kept. When local
     * storage has nothing, nothing is kept and the lookup repeats on the next call.
     */
    private CacheHostEntry getCacheHost(String mainHost) {
        if (!cacheHostEntries.containsKey(mainHost)) {
            String jsonStr=adapter.getFromLocal(mainHost);
            LogUtil.i("jsonStr:"+jsonStr);
            if (!isEmpty(jsonStr)) {
                Map<String,String> map = adapter.jsonStrToMap(jsonStr);
                CacheHostEntry cacheHost = new CacheHostEntry().mapToCacheHost(map);
                cacheHostEntries.put(mainHost, cacheHost);
            }
        }else {
            LogUtil.i("contain:"+mainHost);
        }
        return cacheHostEntries.get(mainHost);
    }

    /**
     * Returns "" when there is no entry or it is no longer valid at the adapter's current second.
     */
    String getValidHost(String host) {
        LogUtil.i("host:"+host);
        CacheHostEntry cacheHost = getCacheHost(host);
        LogUtil.i("cacheHostEntry:"+((cacheHost != null)?cacheHost.toString()+" isValid:"+cacheHost.isValid(adapter.getCurTimeS()):"cacheHostEntry is null"));
        if (cacheHost != null && cacheHost.isValid(adapter.getCurTimeS())) {
            return cacheHost.validHost;
        }
        return "";
    }

    void saveCacheHost(String host, String ip) {
        // A router host equal to the main host adds nothing, so nothing is saved.
        if (host.equals(ip)){
            LogUtil.i("mainHost equals validHost no need cache");
            return;
        }
        CacheHostEntry cacheHost = getCacheHost(host);
        if (cacheHost==null) {
            cacheHost=new CacheHostEntry();
        }
        // saveTime is set only when the existing entry is no longer valid, so rewriting a valid
        // entry keeps its earlier saveTime.
        if (!cacheHost.isValid(adapter.getCurTimeS()))
            cacheHost.saveTime= adapter.getCurTimeS();
        cacheHost.mainHost=host;
        cacheHost.validHost=ip;
        if (cacheTtlOverride>0) cacheHost.ttl=cacheTtlOverride;
        // Written to memory and to local storage as JSON.
        cacheHostEntries.put(cacheHost.mainHost,cacheHost);
        Map<String,String> valuesMap=cacheHost.toMap();
        String jsonStr=adapter.mapToJsonStr(valuesMap);
        LogUtil.i("save jsonStr:"+jsonStr);
        adapter.saveToLocal(cacheHost.mainHost,jsonStr);
    }

    /**
     * Used after a remembered host failed; also drops the ttl from the last router answer.
     */
    void removeCacheHost(String host) {
        cacheHostEntries.remove(host);
        adapter.deleteCacheHost(host);
        cacheTtlOverride=-1;
    }

    /**
     * Resolves the router URL's host, not the target host; host is only passed on for logging.
     */
    private void resolveHttpdnsIp(final String url, final String host, final ResolveCallback callback) {
        String domain = adapter.getHost(url);
        adapter.getHttpdnsIpByHost(domain,
                new HttpdnsCallback(this, url, host, callback));
    }

    final boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Returns null for an unregistered code.
     */
    public static String getErrMsg(int errCode){
        return errorNames.get(errCode);
    }

    HostInfo getHostInfo(String host) {
        return hostInfoCache.get(host);
    }

    void postDelay(final BgpAdapter.DelayBack back,long time) {
        adapter.execDelay(back,time);
    }

    static {
        // Registers each report code's name for getErrMsg and the msg fields of reports.
        errorNames.put(AppErr_L0_api_res, "AppErr_L0_api_res");
        errorNames.put(AppErr_L1_api_res, "AppErr_L1_api_res");
        errorNames.put(AppErr_L2_router_res, "AppErr_L2_router_res");
        errorNames.put(AppErr_L3_router_httpdns, "AppErr_L3_router_httpdns");
        errorNames.put(AppErr_L23_routerList_null, "AppErr_L23_routerList_null");
        errorNames.put(AppErr_L3_router_check1, "AppErr_L3_router_check1");
        errorNames.put(AppErr_L3_routerList_check, "AppErr_L3_routerList_check");
        errorNames.put(AppErr_L3_api_res, "AppErr_L3_api_res");
        errorNames.put(AppErr_L0T3_api_res, "AppErr_L0T3_api_res");



        errorNames.put(AppSucc_L1_api_res, "AppSucc_L1_api_res");
        errorNames.put(AppSucc_L2_router_res, "AppSucc_L2_router_res");
        errorNames.put(AppSucc_L3_router_httpdns, "AppSucc_L3_router_httpdns");
        errorNames.put(AppSucc_L3_router_check1, "AppSucc_L3_router_check1");
        errorNames.put(AppSucc_L3_api_res, "AppSucc_L3_api_res");

        errorNames.put(AppErr_L23_last_routerList_null, "AppErr_L23_last_routerList_null");



    }

    // Step 0 is the first try of the request, step 1 the try through a probed router host.
    static class InfoCallback implements BgpBack {
        private final BgpClientProxy proxy;
        private final BgpBack back;
        private final int errorCode;
        private final BgpParam param;
        private final String url;
        private final HostInfo hostInfo;
        private final String traceId;

        InfoCallback(BgpClientProxy proxy, BgpBack back, int errorCode, BgpParam param, String url, HostInfo hostInfo, String traceId) {
            this.proxy = proxy;
            this.back = back;
            this.errorCode = errorCode;
            this.param = param;
            this.url = url;
            this.hostInfo = hostInfo;
            this.traceId = traceId;
        }

        @Override
        public void onBack(int code, String msg, BgpResponse resp) {
            // Step 0: success returns at once; failure is reported before the fallbacks start.
            if (errorCode == 0) {
                if (code == 0) {
                    proxy.callBack(back, code, msg, resp);
                    return;
                }
                proxy.reportError(AppErr_L0_api_res, url, traceId, resp);
                // The remembered host failed.
                if (!url.equals(param.a)) proxy.removeCacheHost(hostInfo.mainHost);
                // Without a network the fallbacks are skipped and the first failure is returned.
                if (!proxy.hasNet()) {
                    proxy.callBack(back, code, msg, resp);
                    return;
                }
                proxy.requestWithBgpHost(param, hostInfo, traceId, back);
            } else if (code == 0) {
                // Called for its side effect of remembering the router host that worked.
                proxy.isRouterRetryable(errorCode, resp);
                proxy.reportError(AppSucc_L3_api_res, url, traceId, resp);
                proxy.callBack(back, code, msg, resp);
            } else {
                proxy.reportError(AppErr_L3_api_res, url, traceId, resp);
                // The final retry uses the original param.a, not the routed URL; -2 marks it for
                // DelayedRequest.
                proxy.requestDelayed(-2, param.a, param, hostInfo, traceId, back);
            }
        }
    }

    /**
     * Result of the BGP host try: success ends the chain, failure moves on to the routers.
     */
    static class HostCallback implements BgpBack {
        private final BgpClientProxy proxy;
        private final String traceId;
        private final BgpBack back;
        private final BgpParam param;
        private final HostInfo hostInfo;

        HostCallback(BgpClientProxy proxy, String traceId, BgpBack back, BgpParam param, HostInfo hostInfo) {
            this.proxy = proxy;
            this.traceId = traceId;
            this.back = back;
            this.param = param;
            this.hostInfo = hostInfo;
        }

        @Override
        public void onBack(int code, String msg, BgpResponse resp) {
            if (code == 0) {
                proxy.reportError(AppSucc_L1_api_res, resp.requestUrl, traceId, resp);
                proxy.callBack(back, code, msg, resp);
            } else {
                proxy.reportError(AppErr_L1_api_res, resp.requestUrl, traceId, resp);
                proxy.requestViaRouters(param, hostInfo, traceId, back);
            }
        }
    }

    // Follows one router of the list: asked by name, then by HTTPDNS IP, then its hosts probed.
    static class RouterCallback implements ResolveCallback, ProbeCallback {
        private final BgpClientProxy proxy;
        private final String traceId;
        private final BgpParam param;
        private final BgpBack back;
        private final String host;
        private final int errorCode;
        private final List<String> routers;
        /**
         * Set before the HTTPDNS try, so a second failure of the same router moves to the next.
         */
        private boolean httpdnsTried;

        RouterCallback(BgpClientProxy proxy, String traceId, BgpParam param, BgpBack back, String host, int errorCode, List<String> routers) {
            this.proxy = proxy;
            this.traceId = traceId;
            this.param = param;
            this.back = back;
            this.host = host;
            this.errorCode = errorCode;
            this.routers = routers;
        }

        private void nextRouter() {
            proxy.requestByRouter(errorCode + 1, host, routers, param, traceId, back);
        }

        @Override
        public void onRouterResult(boolean succ, String routerHost, List<String> hosts, BgpResponse resp) {
            // A router that answers with no hosts ends the chain at once, without trying the
            // remaining routers, and marks the host for three hours.
            if (succ && hosts.isEmpty()) {
                proxy.saveRouterSuccess(host);
                proxy.reportError(AppErr_L23_routerList_null, routers.get(errorCode), traceId, resp);
                proxy.callBack(back, -2, "router list is null", resp);
            } else if (succ) {
                // This object also receives the probe result.
                proxy.probeRouterHosts(hosts, traceId, this);
            } else if (!httpdnsTried) {
                httpdnsTried = true;
                proxy.resolveHttpdnsIp(routers.get(errorCode), host, this);
            } else {
                nextRouter();
            }
        }

        @Override
        public void onHostResult(boolean succ, String ip, BgpResponse resp) {
            // A resolved ip of "0" makes requestRouter ask the router by name again.
            if (succ) proxy.requestRouter(true, routers.get(errorCode), ip, host, this);
            else nextRouter();
        }

        @Override
        public void onProbeResult(boolean succ, String routerHost, String ip, BgpResponse resp) {
            if (succ) {
                proxy.requestWithInfo(1, proxy.replaceHost(param.a, routerHost), param, proxy.getHostInfo(host), traceId, back);
            } else {
                nextRouter();
            }
        }
    }

    // Reads a router's answer: {"hosts":["host[:port]",...],"ttl":seconds}, ttl optional.
    static class RouterResultCallback implements BgpBack {
        private final BgpClientProxy proxy;
        private final ResolveCallback callback;
        private final boolean fromHTTPDNS;
        private final String routerUrl;

        RouterResultCallback(BgpClientProxy proxy, ResolveCallback callback, boolean fromHTTPDNS, String routerUrl) {
            this.proxy = proxy;
            this.callback = callback;
            this.fromHTTPDNS = fromHTTPDNS;
            this.routerUrl = routerUrl;
        }

        @Override
        public void onBack(int code, String msg, BgpResponse resp) {
            List<String> hosts = new ArrayList<String>();
            boolean succ = code == 0;
            if (succ) {
                try {
                    JSONObject answer = new JSONObject(resp.data);
                    JSONArray list = answer.optJSONArray("hosts");
                    // Each element is read as a string; a missing "hosts" array gives an empty
                    // list.
                    for (int i = 0; list != null && i < list.length(); i++) hosts.add(list.getString(i));
                    long ttl = answer.optLong("ttl", -1);
                    // Only a positive ttl replaces the override.
                    if (ttl > 0) proxy.cacheTtlOverride = ttl;
                } catch (Exception e) {
                    // Bad JSON counts as a failed router, and the exception goes into the report.
                    succ = false;
                    resp.exception = e;
                }
            }
            if (fromHTTPDNS) {
                // A null trace id makes reportError use the chain's id.
                proxy.reportError(succ ? AppSucc_L3_router_httpdns : AppErr_L3_router_httpdns, resp.requestUrl, null, resp);
            } else {
                proxy.reportError(succ ? AppSucc_L2_router_res : AppErr_L2_router_res, resp.requestUrl, null, resp);
            }
            callback.onRouterResult(succ, proxy.adapter.getHost(routerUrl), hosts, resp);
        }
    }

    static class ProbeResponseCallback implements BgpBack {
        private final BgpClientProxy proxy;
        private final AtomicInteger probeCount;
        private final String traceId;
        private final ProbeCallback callback;
        private final String routerHost;
        private final BgpParam param;
        private final List<String> routerHosts;

        ProbeResponseCallback(BgpClientProxy proxy, AtomicInteger probeCount, String traceId, ProbeCallback callback, String routerHost, BgpParam param, List<String> routerHosts) {
            this.proxy = proxy;
            this.probeCount = probeCount;
            this.traceId = traceId;
            this.callback = callback;
            this.routerHost = routerHost;
            this.param = param;
            this.routerHosts = routerHosts;
        }

        @Override
        public void onBack(int code, String msg, BgpResponse resp) {
            boolean first = false;
            boolean allFailed;
            // The flag check and counter increment happen together, so only one response can be
            // first and the all-failed test sees a settled flag.
            synchronized (probeCount) {
                if (code == 0 && !proxy.hostChecking) {
                    proxy.hostChecking = true;
                    first = true;
                }
                // With three hosts all failing, the third response counts to 3 with the flag still
                // clear and reports failure; if any probe succeeded, the flag blocks it.
                allFailed = probeCount.incrementAndGet() == routerHosts.size() && !proxy.hostChecking;
            }
            // Every failed probe is reported, even when another host already answered.
            if (code != 0) proxy.reportError(AppErr_L3_router_check1, param.a, traceId, resp);
            if (first) {
                proxy.reportError(AppSucc_L3_router_check1, param.a, traceId, resp);
                callback.onProbeResult(true, routerHost, routerHost, resp);
            } else if (allFailed) {
                proxy.reportError(AppErr_L3_routerList_check, param.a, traceId, resp);
                callback.onProbeResult(false, routerHost, routerHost, resp);
            }
        }
    }

    static class HttpdnsCallback implements BgpAdapter.HttpdnsBack {
        private final BgpClientProxy proxy;
        private final String url;
        private final String host;
        private final ResolveCallback callback;

        HttpdnsCallback(BgpClientProxy proxy, String url, String host, ResolveCallback callback) {
            this.proxy = proxy;
            this.url = url;
            this.host = host;
            this.callback = callback;
        }

        @Override
        public void onHttpdnsResult(boolean succ, String ip, BgpResponse resp) {
            LogUtil.i("httpdns " + proxy.adapter.getHost(url) + " for " + host + ": " + succ + " " + ip);
            // Passes the lookup result straight to the router callback.
            callback.onHostResult(succ, ip, resp);
        }
    }

    // Fills in what the caller's request implementation can't know.
    static class RequestResultCallback implements BgpBack {
        private final BgpClientProxy proxy;
        private final long start;
        private final String url;
        private final BgpParam param;
        private final BgpBack back;

        RequestResultCallback(BgpClientProxy proxy, long start, String url, BgpParam param, BgpBack back) {
            this.proxy = proxy;
            this.start = start;
            this.url = url;
            this.param = param;
            this.back = back;
        }

        @Override
        public void onBack(int code, String msg, BgpResponse resp) {
            // Later steps rely on rawUrl and requestUrl: isRouterRetryable compares their hosts,
            // and reports use the elapsed time.
            resp.time = System.currentTimeMillis() - start;
            resp.rawUrl = param.a;
            resp.requestUrl = url;
            LogUtil.i("==========request back code:" + code + " url:" + url + " time:" + resp.time);
            proxy.callBack(back, code, msg, resp);
        }
    }

    static class ReportCallback implements BgpBack {
        private final BgpClientProxy proxy;

        ReportCallback(BgpClientProxy proxy) {
            this.proxy = proxy;
        }

        @Override
        public void onBack(int code, String msg, BgpResponse resp) {
            // Only logs; proxy.traceId is read now, so it shows a newer chain's id if one has
            // started.
            LogUtil.i("report back code:" + code + " trace_id:" + proxy.traceId);
        }
    }

    static class DeferredRequest implements BgpAdapter.AsyncOperation {
        private final BgpClientProxy proxy;
        private final String url;
        private final BgpParam param;
        private final BgpBack back;
        private final IBgpRequest requestImpl;

        DeferredRequest(BgpClientProxy proxy, String url, BgpParam param, BgpBack back, IBgpRequest requestImpl) {
            this.proxy = proxy;
            this.url = url;
            this.param = param;
            this.back = back;
            this.requestImpl = requestImpl;
        }

        @Override
        public void run() {
            // Runs on the adapter's async executor when param.g is set.
            proxy.executeRequest(url, param, back, requestImpl);
        }
    }

    // The last try of the original url after param.k ms.
    static class DelayedRequest implements BgpAdapter.DelayBack, BgpBack {
        private final BgpClientProxy proxy;
        private final int errorCode;
        private final String url;
        private final BgpParam param;
        private final HostInfo hostInfo;
        private final String traceId;
        private final BgpBack back;

        DelayedRequest(BgpClientProxy proxy, int errorCode, String url, BgpParam param, HostInfo hostInfo, String traceId, BgpBack back) {
            this.proxy = proxy;
            this.errorCode = errorCode;
            this.url = url;
            this.param = param;
            this.hostInfo = hostInfo;
            this.traceId = traceId;
            this.back = back;
        }

        @Override
        public void run() {
            // Sends the request with this object as its own callback.
            proxy.requestUrl(url, param, this);
        }

        @Override
        public void onBack(int code, String msg, BgpResponse resp) {
            // A success on step -2 is reported as a routed success, anything else as L0T3; the
            // caller is called back either way.
            if (code == 0 && proxy.isRouterRetryable(errorCode, resp)) {
                proxy.reportError(AppSucc_L3_api_res, url, traceId, resp);
            } else {
                proxy.reportError(AppErr_L0T3_api_res, url, traceId, resp);
            }
            proxy.callBack(back, code, msg, resp);
        }
    }
}
