/*
 * Receives the FNHttpResult that FNHttp posts back.
 */
package com.lanvelor.fnsdk.core.http;

public interface FNHttpResponse {
	/**
	 * Runs on the main thread.
	 */
	void onResponse(FNHttpResult result);
}
