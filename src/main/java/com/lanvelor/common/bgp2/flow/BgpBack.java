/*
 * Receives the single result of one request attempt.
 */
package com.lanvelor.common.bgp2.flow;

public interface BgpBack {
    /**
     * code 0 is success; any other code is a failure.
     */
    void onBack(int code, String msg, BgpResponse resp);
}
