/*
 * Exercises BgpClient's fallback request path against a local server that serves files written to
 * a temporary folder: router host lists, the API answer and a DNS answer. Each test saves a
 * HostInfo and makes a request. It then checks the answer string and the exception codes in the
 * reports POSTed to log.txt, whose code_msg JSON is decoded. setUp points the proxy's static
 * LOG_URL and HTTPDNS_URL at this test's server. Cached hosts persist across requests within a
 * test.
 */
package com.lanvelor.common.bgp2.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BgpClientProxyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // router.json lists {https_host}, and the r_url assertion shows it naming the server's
        // HTTPS address. Its ttl of 600 is what cacheHostLifetimeAndRouterTtl later finds saved as
        // "d".
        write("router.json", "{\"hosts\":[\"{https_host}\"],\"ttl\":600}");
        // An empty host list drives the 1117 report and the three-hour block.
        write("empty.json", "{\"hosts\":[]}");
        write("noc.txt", "ok");
        write("api.json", "answer");
        // The DNS answer is the server's HTTP address, so a router URL with an unresolvable name
        // can be retried by address.
        write("httpdns.txt", "{http_host}");
        server = new StubServer(folder.getRoot()).start();
        BgpClientProxy.LOG_URL = "http://" + server.httpHost() + "/log.txt";
        BgpClientProxy.HTTPDNS_URL = "http://" + server.httpHost() + "/httpdns.txt";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Each call builds a fresh client over the same saved state, so a host remembered by an
     * earlier call in the same test carries over.
     */
    private String request(String host, String bgpHost, String routerUrl, boolean d) {
        HostInfo info = new HostInfo();
        info.mainHost = host;
        info.bgpHost = bgpHost;
        info.routerUrls = Arrays.asList(routerUrl);
        BgpClient client = new BgpClient(context, true);
        client.saveHostInfo(info);
        BgpParam param = new BgpParam();
        // The API URL always names the main host, so the first attempt always goes there.
        param.a = "https://" + host + "/api.json";
        param.b = param.c = true;
        param.d = d;
        // The one-element array lets the callback write a result. It stays null if request has not
        // called back by the time it returns.
        final String[] result = new String[1];
        client.request(param, new BgpBack() {
            @Override
            public void onBack(int code, String msg, BgpResponse resp) {
                // On success this gives the code and body, otherwise the code and message, for
                // example "0 answer" or "-2 router list is null".
                result[0] = code + " " + (code == 0 ? resp.data : msg);
            }
        }, null);
        return result[0];
    }

    /** The code_msg of each report the server got, with its code. */
    private List<JSONObject> reports() throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String line : server.requests) {
            // Only log posts count; router, DNS and API GETs are skipped.
            if (!line.startsWith("POST /log.txt ")) continue;
            JSONObject report = null;
            String code = null;
            // Splits the body on & and each pair on its first = only, so a value containing =
            // stays whole.
            for (String pair : line.substring(14).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals("code_msg")) report = new JSONObject(URLDecoder.decode(kv[1], "UTF-8"));
                if (kv[0].equals("code")) code = kv[1];
            }
            // The form's code must equal the JSON's exception_code. A post without code_msg throws
            // NullPointerException here.
            assertEquals(code, report.getString("exception_code"));
            list.add(report);
        }
        return list;
    }

    private String codes() throws Exception {
        List<String> codes = new ArrayList<String>();
        for (JSONObject report : reports()) codes.add(report.getString("exception_code"));
        return codes.toString();
    }

    private String router(String file) {
        return "http://" + server.httpHost() + "/" + file;
    }

    @Test
    public void failedHostIsAnsweredThroughRouterAndRemembered() throws Exception {
        // The main host fails and a router host answers. The fourth report pairs the failed URL
        // (msg, url) with the one that answered (r_msg, r_url).
        assertEquals("0 answer", request("127.0.0.2", null, router("router.json"), true));
        assertEquals("[1113, 1123, 1125, 1126]", codes());
        JSONObject last = reports().get(3);
        assertEquals("AppErr_L0_api_res", last.getString("msg"));
        assertEquals("https://127.0.0.2/api.json", last.getString("url"));
        assertEquals("AppSucc_L3_api_res", last.getString("r_msg"));
        assertEquals("https://" + server.httpsHost() + "/api.json", last.getString("r_url"));

        server.requests.clear();
        // The repeat goes straight to the remembered host: one API GET, with no router fetch and
        // no reports.
        assertEquals("0 answer", request("127.0.0.2", null, router("router.json"), true));
        assertEquals("[GET /api.json]", server.requests.toString());
    }

    @Test
    public void routerWithoutHostsStopsRouterRequestsForThreeHours() throws Exception {
        // The router lists no hosts, so the request fails with -2.
        assertEquals("-2 router list is null", request("127.0.0.3", null, router("empty.json"), true));
        assertEquals("[1113, 1123, 1117]", codes());
        server.requests.clear();
        // Within three hours the router is not asked again. The failure and its 1127 report come
        // from the saved block.
        assertEquals("-2 back list is null for 3 hour ago", request("127.0.0.3", null, router("empty.json"), true));
        assertEquals("[1113, 1127]", codes());
        assertFalse(server.requests.toString().contains("GET /empty.json"));
    }

    @Test
    public void routerFailingByNameIsAskedByHttpdnsIp() throws Exception {
        // Keeps the server's port but uses a name under the reserved .invalid domain, which never
        // resolves. This forces the lookup through httpdns.txt.
        String routerByName = "http://router.invalid:" + server.httpHost().split(":")[1] + "/router.json";
        assertEquals("0 answer", request("127.0.0.4", null, routerByName, true));
        assertEquals("[1113, 1115, 1124, 1125, 1126]", codes());
        // The DNS query passes the router's host name as dn.
        assertTrue(server.requests.toString().contains("GET /httpdns.txt?dn=router.invalid"));
    }

    @Test
    public void bgpHostAnswersBeforeRouters() throws Exception {
        // With bgpHost set to the live HTTPS server, the answer comes from it, and only two
        // reports are sent.
        assertEquals("0 answer", request("127.0.0.5", server.httpsHost(), router("router.json"), true));
        assertEquals("[1113, 1122]", codes());
    }

    @Test
    public void cacheHostLifetimeAndRouterTtl() throws Exception {
        CacheHostEntry entry = new CacheHostEntry();
        entry.validHost = "h";
        entry.saveTime = 1000;
        entry.ttl = 60;
        // Valid while now is below saveTime + ttl: 1000 + 60 = 1060, so 1059 passes and 1060 does
        // not.
        assertTrue(entry.isValid(1059));
        assertFalse(entry.isValid(1060));
        // An entry rebuilt through toMap and mapToCacheHost is also invalid at 1060.
        assertFalse(new CacheHostEntry().mapToCacheHost(entry.toMap()).isValid(1060));

        request("127.0.0.6", null, router("router.json"), true);
        // The cache is a private SharedPreferences file keyed by main host. Its value is a JSON
        // object whose "d" holds the router's ttl of 600.
        String saved = context.getSharedPreferences("bgp2_cache_host", Context.MODE_PRIVATE).getString("127.0.0.6", "");
        assertEquals("600", new JSONObject(saved).getString("d"));
    }

    @Test
    public void ydHostCodesAreShifted() throws Exception {
        // YD_HOSTS is static, so the finally removes the host to keep other tests unaffected.
        BgpClientProxy.YD_HOSTS.add("127.0.0.7");
        try {
            // With d false no router is asked. The single report's code is 11113, which is the
            // usual 1113 plus 10000.
            assertEquals("-1 no need request router", request("127.0.0.7", null, router("router.json"), false));
            assertEquals("[11113]", codes());
        } finally {
            BgpClientProxy.YD_HOSTS.remove("127.0.0.7");
        }
    }
}
