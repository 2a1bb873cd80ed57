/*
 * Fluent builder: set url, method, params and callbacks, then call exec. exec starts a new thread
 * that runs the before hook, sends through RequestDefault and posts an FNHttpResult to the main
 * looper, where onResponse runs.
 */
package com.lanvelor.fnsdk.core.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanvelor.common.bgp2.flow.BgpBack;
import com.lanvelor.common.bgp2.flow.BgpParam;
import com.lanvelor.common.bgp2.flow.BgpResponse;
import com.lanvelor.common.bgp2.flow.RequestDefault;
import com.lanvelor.fnsdk.core.LogUtil;

/**
 * One HTTP request, sent on a worker thread; the result goes to onResponse on the main thread.
 */
public class FNHttp {
	/**
	 * The worker thread reads these fields when it runs, so set them all before exec.
	 */
	private String url;
	private String method = "GET";
	private final FNParams params = new FNParams();
	private FNHttpAsynCallback before;
	private FNHttpResponse response;

	public static FNHttp create() {
		return new FNHttp();
	}

	public FNHttp url(String url) {
		this.url = url;
		return this;
	}

	public FNHttp method(String method) {
		this.method = method;
		return this;
	}

	public FNHttp addParam(String key, String value) {
		params.add(key, value);
		return this;
	}

	public FNHttp addParam(FNParams params) {
		this.params.add(params);
		return this;
	}

	public FNHttp beforeRequestAsync(FNHttpAsynCallback before) {
		this.before = before;
		return this;
	}

	public FNHttp onResponse(FNHttpResponse response) {
		this.response = response;
		return this;
	}

	public void exec(Context context) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The hook gets the same FNParams whose map is sent, so anything it adds goes out
				// with this request.
				if (before != null) before.onHandle(params);
				BgpParam param = new BgpParam();
				param.a = url;
				// RequestDefault sends POST only when this is POST in any case; any other value
				// becomes GET.
				param.f = method;
				param.l = params.map;
				new RequestDefault().doRequest(url, param, new BgpBack() {
					@Override
					public void onBack(int code, String msg, BgpResponse resp) {
						// A failed request still builds a result: httpCode is 0 or the error
						// status and the body may be null.
						final FNHttpResult result = new FNHttpResult(resp.httpCode, resp.data);
						LogUtil.i("FNHttp " + url + " " + result);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// With no response callback set the result is only logged.
								if (response != null) response.onResponse(result);
							}
						});
					}
				});
			}
		}).start();
	}
}
