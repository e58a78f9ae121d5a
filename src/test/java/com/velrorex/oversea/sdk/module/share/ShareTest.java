/*
 * Tests sharing through EMAManager: Facebook link and photo, and shareForThirdParty with type 1, 2
 * and 3. Each test gets a fresh local platform server, an initialised SDK, and a 4×4 PNG in the
 * activity's files dir, whose path is passed as the image. Results arrive through recorder
 * callbacks into copy-on-write lists. Started activities and dialogs are read from Robolectric
 * shadows. The Twitter tests set or clear the session to choose between opening the composer at
 * once and going through TwitterLoginActivity first.
 */
package com.velrorex.oversea.sdk.module.share;

import static com.pelvero.TestSupport.await;
import static com.velrorex.oversea.sdk.module.SdkTestKit.id;
import static com.velrorex.oversea.sdk.module.SdkTestKit.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.pelvero.TestSupport;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.velrorex.oversea.sdk.callback.EMAShareCallBack;
import com.velrorex.oversea.sdk.callback.FBShareCallBack;
import com.velrorex.oversea.sdk.module.EMAManager;
import com.velrorex.oversea.sdk.module.SdkTestKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import platform.PlatformServer;

/**
 * Job 9: Facebook link and photo (EMAManager.shareLinkContent/sharePhoto), and shareForThirdParty
 * as the game calls it (type, its url = a local image, title, quote = hashtag).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private PlatformServer server;
    private Activity game;
    private String image;
    private final EMAManager sdk = EMAManager.getInstance();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * JUnit builds a new instance per test, so every test starts with an empty `calls` list and
     * its own recorder.
     */
    private final EMAShareCallBack gameCallBack = recorder(EMAShareCallBack.class, calls);

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startPlatform();
        TestSupport.freshFileProvider();
        game = SdkTestKit.initSdk(new CopyOnWriteArrayList<>());
        File file = new File(game.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A PNG encoder ignores the quality value of 100; the image only needs to exist as a
            // real file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        image = file.getPath();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void facebookLinkAndPhotoWorkWithoutAShareListener() {
        // With the share listener cleared, the Facebook results must still come through the
        // callback passed to each call.
        EMAShareManager.getInstance().setShareCallBack(null);
        List<String> fb = new CopyOnWriteArrayList<>();
        FBShareCallBack callBack = recorder(FBShareCallBack.class, fb);
        sdk.shareLinkContent("https://company.example/event", "#event", callBack);
        // Awaiting each count before the next call keeps the results in call order, so index 2
        // belongs to the null bitmap.
        await(() -> fb.size() == 1);
        sdk.sharePhoto(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "#shot", callBack);
        await(() -> fb.size() == 2);
        // A null bitmap has to end in didError rather than an exception.
        sdk.sharePhoto(null, "#shot", callBack);
        await(() -> fb.size() == 3);
        assertTrue(fb.toString(), fb.get(0).startsWith("didSuccess") && fb.get(1).startsWith("didSuccess") && fb.get(2).startsWith("didError"));
    }

    @Test
    public void facebookThroughTheGamesShare() {
        sdk.shareForThirdParty(1, image, "title", "quote", gameCallBack);
        await(() -> !calls.isEmpty());
        assertEquals("[didSuccess]", calls.toString());
    }

    @Test
    public void twitterWithASessionOpensTheComposer() {
        // An active session (id 7, name "player") lets the share open the composer at once, so the
        // started activity is read without waiting.
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession(7, "player"));
        sdk.shareForThirdParty(2, image, "my text", "quote", gameCallBack);
        assertComposer(shadowOf(game).getNextStartedActivity());
    }

    /** The composer of the game's title as text and quote as hashtag. */
    private static void assertComposer(Intent composer) {
        assertEquals(ComposerActivity.class.getName(), composer.getComponent().getClassName());
        assertEquals("my text", composer.getStringExtra(ComposerActivity.EXTRA_TEXT));
        // The quote gains a leading '#' to become the hashtag.
        assertEquals("#quote", composer.getStringExtra(ComposerActivity.EXTRA_HASHTAGS));
    }

    @Test
    public void twitterWithoutASessionLogsInThenComposesAndReports() {
        // Without a session, the share starts TwitterLoginActivity. The test builds that activity
        // from the started intent and clicks the login button in its dialog.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        sdk.shareForThirdParty(2, image, "my text", "quote", gameCallBack);
        Activity login = Robolectric.buildActivity(TwitterLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The button is found by resource name; the name is spelled exactly as it is in the
        // layout.
        ShadowDialog.getLatestDialog().findViewById(id(game, "ema_twwitter_login_button")).performClick();
        await(() -> !calls.isEmpty());

        assertEquals("[didSuccess]", calls.toString());
        // The composer is started from the login activity, which is then finishing.
        assertComposer(shadowOf(login).getNextStartedActivity());
        assertTrue(login.isFinishing());
    }

    @Test
    public void instagramSendsTheImageThroughTheFileProviderOrReportsTheError() {
        sdk.shareForThirdParty(3, image, "title", "quote", gameCallBack);
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        // The stream is a content URI from the file provider, mapping the files dir to the "files"
        // path, rather than a file path.
        assertEquals(Uri.parse("content://com.pelvero.fileProvider/files/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Success is reported synchronously, as soon as the chooser starts.
        assertEquals("[didSuccess]", calls.toString());

        calls.clear();
        // A path with no file behind it must give exactly one didError, synchronously.
        sdk.shareForThirdParty(3, "/nowhere/shot.png", "title", "quote", gameCallBack);
        assertTrue(calls.toString(), calls.size() == 1 && calls.get(0).startsWith("didError"));
    }
}
