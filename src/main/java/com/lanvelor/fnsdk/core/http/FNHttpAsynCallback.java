/*
 * Hook that FNHttp runs before sending, on its worker thread.
 */
package com.lanvelor.fnsdk.core.http;

public interface FNHttpAsynCallback {
	/**
	 * Runs on the worker thread before the request is sent, to add to its params.
	 */
	void onHandle(FNParams params);
}
