/*
 * Runs three scenarios in one test and prints results instead of asserting them. First, each tool
 * function is invoked and the intent it started is described. Next, a request is made whose main
 * host fails, so the client falls back, and the log reports are decoded. Last, a privacy check
 * shows a dialog that is answered by clicking a label, and a second check follows. The static URL
 * fields of BgpClientProxy and SsjjFNLang are pointed at the local server before their flows run.
 * The main looper must be idled before posted callbacks and dialogs appear.
 */
package com.lanvelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvelor.common.bgp2.flow.BgpBack;
import com.lanvelor.common.bgp2.flow.BgpClient;
import com.lanvelor.common.bgp2.flow.BgpClientProxy;
import com.lanvelor.common.bgp2.flow.BgpParam;
import com.lanvelor.common.bgp2.flow.BgpResponse;
import com.lanvelor.common.bgp2.flow.HostInfo;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.util.permission.PrivacyTipDialogManager;
import com.lanvelor.fnsdk.lang.SsjjFNLang;
import com.lanvelor.fnsdk.tool.taptap.FNToolAdapter;
import com.lanvelor.fnsdk.tool.taptap.FNToolConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Does the SDK core's part under Robolectric and runs each job against the stand-in server.
 * Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Prints every tool callback. With no assertions, the printed output is the only result.
     */
    private final SsjjFNListener print = new SsjjFNListener() {
        @Override
        public void onCallback(int code, String msg, SsjjFNParams params) {
            System.out.println("  callback: " + code + " " + msg);
        }
    };

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The relative folder resolves against the working directory, so the test has to run from
        // the project root.
        StubServer server = new StubServer(new File("stubs/stubserver/www")).start();

        System.out.println("== TapTap tool plug-in ==");
        // This static field is read by the share function, which reports failure when it is empty,
        // as FNToolAdapterTest shows.
        FNToolConfig.appId = "demo_app_id";
        FNToolAdapter tool = new FNToolAdapter();
        SsjjFNParams jump = new SsjjFNParams();
        jump.put("url", "https://www.taptap.cn/app/1");
        SsjjFNParams share = new SsjjFNParams();
        share.put("title", "My title");
        share.put("content", "My content");
        share.put("hashtagIds", "101,102");
        share.put("groupLabelId", "7");
        // An absolute path to an existing file makes the share send a local image without
        // downloading.
        share.put("imageUrl", new File("stubs/stubserver/www/share.png").getAbsolutePath());
        String[] types = {"taptap_updateGame", "taptap_jumpToActivity", "taptap_share"};
        // This array runs parallel to types: index i pairs each function with its params, and the
        // first function gets an empty set.
        SsjjFNParams[] params = {new SsjjFNParams(), jump, share};
        for (int i = 0; i < types.length; i++) {
            System.out.println(types[i] + " supported: " + tool.isSurportFunc(types[i]));
            tool.invoke(activity, types[i], params[i], print);
            // Runs posted main-thread work so that callbacks and started activities exist before
            // they are described.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so each pass sees only what
            // that call started.
            System.out.println("  started: " + describe(shadowOf(activity).getNextStartedActivity()));
        }

        System.out.println("== Requests with fallback ==");
        BgpClientProxy.LOG_URL = "http://" + server.httpHost() + "/log.txt";
        BgpClientProxy.HTTPDNS_URL = "http://" + server.httpHost() + "/httpdns.txt";
        BgpClient client = new BgpClient(activity, true);
        HostInfo info = new HostInfo();
        // Nothing answers at this address. BgpClientProxyTest shows the direct call failing and
        // the answer coming through routerUrls.
        info.mainHost = "127.0.0.2";
        info.routerUrls = Arrays.asList("http://" + server.httpHost() + "/router.json");
        client.saveHostInfo(info);
        BgpParam param = new BgpParam();
        param.a = "https://127.0.0.2/api.json";
        // All three flags are on, as in BgpClientProxyTest's fallback cases.
        param.b = param.c = param.d = true;
        // Cleared so that the scan below sees only this request's traffic.
        server.requests.clear();
        // client.request calls back before it returns, as BgpClientProxyTest relies on, so the
        // report loop below runs after the answer.
        client.request(param, new BgpBack() {
            @Override
            public void onBack(int code, String msg, BgpResponse resp) {
                System.out.println("answer: " + code + " " + msg + " " + resp.requestUrl + " " + resp.data);
            }
        }, null);
        for (String line : server.requests) {
            // substring(14) drops the 14-character "POST /log.txt " prefix, leaving the
            // form-encoded body.
            if (line.startsWith("POST /log.txt ")) System.out.println("report: " + URLDecoder.decode(line.substring(14), "UTF-8"));
        }

        System.out.println("== Privacy prompt ==");
        SsjjFNLang.URL_INIT_CFG = "http://" + server.httpHost() + "/initcfg.json";
        SsjjFNLang.URL_POP_STAT = "http://" + server.httpHost() + "/popstat.txt";
        // Collects each callback's description. The second check is awaited by the list size
        // reaching 2.
        final List<String> states = new ArrayList<String>();
        PrivacyTipDialogManager.UserPrivacyResultCallback callback = (state, entry, desc) -> {
            System.out.println("  callback: " + state + " " + desc);
            states.add(desc);
        };
        server.requests.clear();
        new PrivacyTipDialogManager().checkIsShowUserPrivacyTip(activity, callback);
        // The dialog appears only after the init config is fetched, so it is polled for.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + dialog.getClass().getSimpleName());
        // Prints every text view and clicks the one with this exact text.
        // PrivacyTipDialogManagerTest shows that this click yields a confirmed state.
        answer(dialog.getWindow().getDecorView(), "同意");
        // The confirm statistic is sent after the click, so the test waits for it before reading
        // the server log.
        idleUntil(() -> server.requests.toString().contains("action=confirm"));
        for (String line : server.requests) {
            if (line.startsWith("GET /popstat.txt")) System.out.println("report: " + line);
        }
        // After agreeing, PrivacyTipDialogManagerTest shows that this check calls back "no need
        // show pop" instead of showing a dialog.
        new PrivacyTipDialogManager().checkIsShowUserPrivacyTip(activity, callback);
        idleUntil(() -> states.size() == 2);
        server.stop();
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), and idles the main looper each time. It
     * returns without failing if the condition never holds.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Prints the texts of the dialog's views and clicks the one labelled label. */
    static void answer(View view, String label) {
        // Walks the tree depth-first. Buttons are TextViews, so they match too, and a clicked
        // view's children are still visited.
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
            if (label.equals(((TextView) view).getText().toString())) view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) answer(((ViewGroup) view).getChildAt(i), label);
    }

    static String describe(Intent intent) {
        // Returns "nothing" for null. Otherwise it lists the action, data, package and every extra
        // as key=value.
        if (intent == null) return "nothing";
        StringBuilder sb = new StringBuilder(intent.getAction() + " " + intent.getDataString() + " pkg=" + intent.getPackage());
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                sb.append(" ").append(key).append("=").append(intent.getExtras().get(key));
            }
        }
        return sb.toString();
    }
}
