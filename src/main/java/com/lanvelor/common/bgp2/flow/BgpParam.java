/*
 * Mutable holder for one request's settings, read by BgpClientProxy and RequestDefault.
 */
package com.lanvelor.common.bgp2.flow;

import java.util.HashMap;
import java.util.Map;

/**
 * One request: a url, b use a remembered host, c try the BGP host, d try routers, f method,
 * g run async, k delay in ms before the last try of the original url, l params.
 */
public class BgpParam {
    public String a;
    public boolean b;
    public boolean c;
    public boolean d;
    public String f = "GET";
    public boolean g;
    public long k;
    public Map<String, String> l;
    /**
     * Starts empty, never null, because RequestDefault iterates it without a check; l, by
     * contrast, may stay null.
     */
    public Map<String, String> headers = new HashMap<String, String>();
}
