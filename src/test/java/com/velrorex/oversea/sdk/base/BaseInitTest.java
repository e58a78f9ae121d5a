/*
 * Drives EMAManager.initSDK against the platform server from TestSupport. It checks what a
 * successful init stores in SdkConfig, how an update answer becomes a dialog, and each failure
 * code reported to RecordingInit. setUp turns both log switches off before every test, so the
 * success test shows that the init answer itself opens the remote log. The failure cases run in a
 * fixed order in one test because they change shared state that later cases rely on: the active
 * network is cleared and then restored, and the base URL is moved to a second HTTP server.
 */
package com.velrorex.oversea.sdk.base;

import static com.pelvero.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pelvero.TestSupport;
import com.sun.net.httpserver.HttpServer;
import com.velrorex.oversea.sdk.base.log.Collections;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.EMAManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import platform.PlatformServer;

/** Job 1: registerSDK as the game calls it (EMAManager.initSDK) against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BaseInitTest {
    private PlatformServer server;
    private Activity activity;
    /**
     * One callback per test; init() clears its result before reusing it, so each await waits for
     * the new answer.
     */
    private final RecordingInit callback = new RecordingInit();

    @Before
    public void setUp() throws Exception {
        // Both switches start closed so that any log reaching the server must have been opened by
        // the init answer.
        Collections.getInstance().setOpenLog(false);
        Collections.getInstance().setOpenCoreLog(false);
        server = TestSupport.startPlatform();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initStoresTheConfigAndReportsSuccess() {
        EMAManager.getInstance().initSDK(activity, TestSupport.SECRET, 0, 1, callback);
        await(() -> callback.result != null);

        assertEquals("success", callback.result);
        assertTrue(EMAManager.getInstance().isInited());
        SdkConfig config = SdkConfig.getInstance();
        // A client id of exactly 16 lowercase hex digits.
        assertTrue(config.getClient_id().matches("[0-9a-f]{16}"));
        assertEquals("1.0.0", config.getVersion());
        assertEquals("1", config.getVersionNum());
        // The CDN and notice URLs are built on server.url(), so they point at the server started
        // for this test.
        assertEquals(server.url() + "/cdn/", config.getCdn());
        assertEquals("1", config.getStatus());
        assertEquals(server.url() + "/notice", config.getNoticeUrl());
        assertEquals(0L, config.getMaintainTime());
        // client_log "1,1,1" opened the remote log: the success entry reaches the server, signed.
        await(() -> server.logs().stream().anyMatch(l -> l.get("tag").equals("EMA_SDK_INIT_SUCCESS")));
    }

    @Test
    public void serverAskingForAnUpdateShowsTheUpdateDialog() {
        // Makes the server's init answer ask for an update to this URL.
        server.setUpdate("https://company.example/update");
        EMAManager.getInstance().initSDK(activity, TestSupport.SECRET, 0, 1, callback);
        // The test waits for the dialog rather than the callback, because the update path stops at
        // the dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(dialog).getTitle().toString());
        // The negative button opens the update URL in a view intent.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://company.example/update", view.getDataString());
        // While the update is pending the callback is never called.
        assertNull(callback.result);
    }

    @Test
    public void failurePaths() throws Exception {
        // 100004: no network; the toast says so and nothing is requested.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the cases after this one.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        EMAManager.getInstance().initSDK(activity, TestSupport.SECRET, 0, 1, callback);
        // No await here: the no-network failure is reported before initSDK returns.
        assertEquals("100004", callback.result);
        assertEquals("No network connection. Please check your network and try again.", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        // 10001: a wrong secret makes the server refuse the signed init request.
        assertEquals("10001", init("wrong-secret"));

        // 10001: the status check answers but the time service does not.
        HttpServer statusOnly = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // This server answers only /sdk/status, with code 0 and status 0. HttpServer replies 404
        // to every other path, so the timestamp request fails.
        statusOnly.createContext("/sdk/status", ex -> {
            byte[] body = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"status\":0}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        statusOnly.start();
        // Port 0 lets the OS choose a free port. CheckUrl.setBaseUrl sends the SDK's requests to
        // this server.
        CheckUrl.setBaseUrl("http://127.0.0.1:" + statusOnly.getAddress().getPort());
        assertEquals("10001", init(TestSupport.SECRET));
        // msg is set with the failure code and holds the reason the SDK gave.
        assertEquals("getTimestamp is null", callback.msg);

        // 10002: nothing answers any more.
        statusOnly.stop(0);
        // stop(0) closes the server at once while the base URL still points at it, so no request
        // gets any answer.
        assertEquals("10002", init(TestSupport.SECRET));
    }

    /**
     * Clears the last result, runs initSDK with the given secret, waits for an answer and returns
     * its code.
     */
    private String init(String secret) {
        callback.result = null;
        EMAManager.getInstance().initSDK(activity, secret, 0, 1, callback);
        await(() -> callback.result != null);
        return callback.result;
    }
}
