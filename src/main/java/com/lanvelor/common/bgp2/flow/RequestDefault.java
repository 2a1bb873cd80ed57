/*
 * Encodes the params, puts them in the url or the body, reads the whole response and reports it.
 * The call blocks, and back runs once on the calling thread whether the exchange succeeds or
 * throws.
 */
package com.lanvelor.common.bgp2.flow;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a request over HttpURLConnection: GET puts the params in the query, POST sends them
 * form-encoded. HTTP 200 is code 0 with the body in data; anything else is -1.
 */
public class RequestDefault implements IBgpRequest {

    @Override
    public void doRequest(String url, BgpParam param, BgpBack back) {
        BgpResponse resp = new BgpResponse();
        // Stays -1 unless the status is exactly 200, so other 2xx and all 3xx statuses count as
        // failures.
        int code = -1;
        try {
            StringBuilder query = new StringBuilder();
            if (param.l != null) {
                for (Map.Entry<String, String> e : param.l.entrySet()) {
                    if (query.length() > 0) query.append('&');
                    // Keys and values are URL-encoded as UTF-8 and a null value is sent as empty:
                    // {dn=a b} becomes dn=a+b.
                    query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            }
            boolean post = "POST".equalsIgnoreCase(param.f);
            if (!post && query.length() > 0) url += (url.contains("?") ? "&" : "?") + query;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // 5 s to connect and 10 s per read; a timeout lands in the catch as a failed request.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            // Only POST, in any case, is sent as POST; every other method value goes out as GET.
            conn.setRequestMethod(post ? "POST" : "GET");
            for (Map.Entry<String, String> h : param.headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            resp.httpCode = conn.getResponseCode();
            resp.msg = conn.getResponseMessage();
            // Status 400 and up reads the error stream, which can be null, in which case the body
            // is left empty instead of failing.
            InputStream in = resp.httpCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
                in.close();
            }
            resp.data = body.toString("UTF-8");
            if (resp.httpCode == HttpURLConnection.HTTP_OK) code = 0;
            conn.disconnect();
        } catch (Exception e) {
            resp.exception = e;
            resp.msg = e.toString();
        }
        // Sits outside the try, so an exception thrown by back reaches the caller instead of being
        // turned into a failed request.
        back.onBack(code, resp.msg, resp);
    }
}
