/*
 * Result fields filled by RequestDefault; httpCode stays 0 and data null when the request fails
 * before a response.
 */
package com.lanvelor.common.bgp2.flow;

public class BgpResponse {
    public int httpCode;
    public String msg;
    public Exception exception;
    /** ms the request took */
    public long time;
    public String data;
    /** the url the caller asked for, and the one actually requested */
    public String rawUrl;
    public String requestUrl;
}
