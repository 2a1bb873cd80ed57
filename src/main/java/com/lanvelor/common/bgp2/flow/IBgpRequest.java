/*
 * Sender the flow calls with the url to try; RequestDefault is the default one.
 */
package com.lanvelor.common.bgp2.flow;

public interface IBgpRequest {
    void doRequest(String url, BgpParam param, BgpBack back);
}
