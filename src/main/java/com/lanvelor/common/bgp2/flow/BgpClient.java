/*
 * Entry point for the BGP flow: each call builds a fresh BgpClientProxy from the stored context
 * and flag and hands the work to it, so BgpClient itself keeps no request state.
 */
package com.lanvelor.common.bgp2.flow;

import android.content.Context;

/**
 * Public start of a request with fallback. domesticPlat: true for a domestic platform, whose
 * steps are reported to BgpClientProxy.LOG_URL.
 */
public class BgpClient {
    private final Context context;
    private final boolean domesticPlat;

    public BgpClient(Context context, boolean domesticPlat) {
        this.context = context;
        this.domesticPlat = domesticPlat;
    }

    /**
     * Registers a host's BGP host and router urls for all later requests.
     */
    public void saveHostInfo(HostInfo hostInfo) {
        new BgpClientProxy(context, domesticPlat).saveHostInfo(hostInfo);
    }

    /**
     * requestImpl may be null: RequestDefault sends it then.
     */
    public void request(BgpParam param, BgpBack back, IBgpRequest requestImpl) {
        // A null requestImpl is replaced here, so the proxy always gets a sender.
        new BgpClientProxy(context, domesticPlat).request(param, back, requestImpl == null ? new RequestDefault() : requestImpl);
    }
}
