/*
 * Tests EMADialog in two roles: as the init notice, and as a plain page. With the server's notice
 * turned on, initSDK shows an EMADialog whose web view loads the server's /notice. The init
 * callback is held until the dialog's close view is clicked. A standalone EMADialog with false
 * only closes on cancel, while one with true also completes init. Since await cannot wait for
 * nothing to happen, settle() lets background work and posted tasks finish before a callback is
 * asserted absent.
 */
package com.velrorex.oversea.sdk.module.view;

import static com.pelvero.TestSupport.await;
import static com.velrorex.oversea.sdk.module.SdkTestKit.id;
import static com.velrorex.oversea.sdk.module.SdkTestKit.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.pelvero.TestSupport;
import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.module.EMAManager;
import com.velrorex.oversea.sdk.module.SdkTestKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import platform.PlatformServer;

/** Job 1's notice: with open_notice on, init ends only when the notice dialog is closed. */
@RunWith(RobolectricTestRunner.class)
public class EMADialogTest {
    private PlatformServer server;
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        server = TestSupport.startPlatform();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets any work in flight end, then runs what it posted. */
    private static void settle() throws InterruptedException {
        // The real-time sleep lets background threads finish; idling the main looper then runs
        // whatever they posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initWithTheNoticeOnShowsItAndClosingItCompletesInit() throws Exception {
        server.setNotice(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EMAManager.getInstance().initSDK(activity, TestSupport.SECRET, 0, 1, recorder(InitCallBack.class, calls));
        await(() -> ShadowDialog.getLatestDialog() instanceof EMADialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        // The web view is found by its layout resource name.
        WebView web = notice.findViewById(id(activity, "neo_noticeweb"));
        // Shows that the dialog loaded the server's own notice page.
        assertEquals(server.url() + "/notice", shadowOf(web).getLastLoadedUrl());
        settle();
        // Even after settling, no init callback has arrived while the notice is open.
        assertTrue("init waits for the notice", calls.isEmpty());

        notice.findViewById(id(activity, "tv_close")).performClick();
        await(() -> calls.contains("didRegisterSDKSuccess"));
        assertFalse(notice.isShowing());
        // Init counts as done only after the close click.
        assertTrue(EMAManager.getInstance().isInited());
    }

    @Test
    public void aPageOnlyClosesWhileTheNoticeCompletesInitAlsoOnBack() throws Exception {
        Activity activity = SdkTestKit.initSdk(calls);
        // initSdk has already finished init with the notice off, so clearing leaves only what the
        // dialogs cause.
        calls.clear();
        // With false, the dialog is a plain page; cancel, as the back key does, only closes it.
        new EMADialog(activity, "https://www.company.example/terms", false).show();
        ShadowDialog.getLatestDialog().cancel();
        settle();
        assertTrue(calls.isEmpty());

        // With true, the dialog acts as the notice, so cancelling it also reports
        // didRegisterSDKSuccess.
        new EMADialog(activity, server.url() + "/notice", true).show();
        ShadowDialog.getLatestDialog().cancel();
        await(() -> calls.contains("didRegisterSDKSuccess"));
    }
}
