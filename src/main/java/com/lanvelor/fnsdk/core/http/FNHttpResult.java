/*
 * Immutable pair of HTTP status and body; the package-private constructor means only code in this
 * package creates it.
 */
package com.lanvelor.fnsdk.core.http;

public class FNHttpResult {
	private final int responseCode;
	private final String responseBody;

	/**
	 * body may be null when the request failed.
	 */
	FNHttpResult(int responseCode, String responseBody) {
		this.responseCode = responseCode;
		this.responseBody = responseBody;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseBody() {
		return responseBody;
	}

	@Override
	public String toString() {
		return "FNHttpResult{code=" + responseCode + ", body=" + responseBody + "}";
	}
}
