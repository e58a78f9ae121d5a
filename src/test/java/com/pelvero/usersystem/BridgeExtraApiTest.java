/*
 * Exercises bridge().extraAPI type by type, through a fresh NativeGame and server for each test;
 * the server is stopped afterwards. ask returns a reply directly, and next reads a later reply for
 * a given action and type. Requests are written with single quotes, which org.json accepts when
 * parsing. Several tests stop the server partway through to see the failure reply, and some open
 * an SDK screen from the intent the game started, fill in its views and click them.
 */
package com.pelvero.usersystem;

import static com.pelvero.TestSupport.await;
import static com.pelvero.usersystem.NativeGame.bridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;


import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelvero.GYPermissionActivity;
import com.pelvero.TestSupport;
import com.twitter.sdk.android.core.TwitterCore;
import com.pelvero.usersystem.UserSystemConfig.USAction;
import com.velrorex.oversea.sdk.module.SdkTestKit;
import com.velrorex.oversea.sdk.module.bindemail.ClaimRewardView;
import com.velrorex.oversea.sdk.module.bindemail.EMABindEmailActivity;
import com.velrorex.oversea.sdk.module.login.EMAUpgradeActivity;
import com.velrorex.oversea.sdk.module.share.TwitterLoginActivity;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Job 4: extraAPI, each flag with the reply or the action that the game gets. */
@RunWith(RobolectricTestRunner.class)
public class BridgeExtraApiTest {
    private NativeGame game;

    @Before
    public void setUp() throws Exception {
        game = new NativeGame();
    }

    @After
    public void tearDown() {
        game.server.stop();
    }

    @Test
    public void serverListsAndRoleReports() throws Exception {
        // The game server is registered as opened an hour ago, in seconds.
        game.server.addGameServer("s1", "One", System.currentTimeMillis() / 1000 - 3600);
        game.init();
        game.login();
        // Type 1011 wraps the server list two data levels deep.
        assertEquals("One", game.ask(1011, "{'uServerId':'','utc':'0','columns':'0','page':'1','limit':'10'}")
                .getJSONObject("data").getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("name"));
        // A columns value restricts each returned entry to the fields it names.
        assertEquals("[{\"server_id\":\"s1\"}]", game.ask(1013, "{'columns':'server_id'}").getJSONArray("data").toString());

        // Type 101 reports the role. Job, level and image go into ext as Base64-encoded JSON, with
        // roleLevel stored under level.
        bridge().extraAPI(101, "{'uServerId':'s1','roleId':'r1','roleName':'Ann','roleLevel':'3','job':'2','img':'7'}");
        // The report is not guaranteed to show at once, so played polls 1012; any role will do
        // here.
        JSONObject role = played(r -> true);
        assertEquals("r1 Ann {\"job\":\"2\",\"level\":\"3\",\"img\":\"7\"}",
                role.getString("role_id") + " " + role.getString("role_name") + " " + new String(Base64.getDecoder().decode(role.getString("ext"))));
        // Type 1026 with option 2 changes the role's status to "2", which is polled for the same
        // way.
        bridge().extraAPI(1026, "{'uServerId':'s1','roleId':'r1','option':'2'}");
        played(r -> r.optString("status").equals("2"));

        game.server.stop();
        // With the server down, 1012 replies with data -1 instead of a list.
        assertEquals("{\"type\":1012,\"data\":-1}", game.ask(1012, "{'columns':'0'}").toString());
    }

    /** Asks 1012 until the last role played meets the condition. */
    private JSONObject played(Predicate<JSONObject> condition) {
        // Up to 100 asks with no pause between them, then the test fails.
        for (int i = 0; i < 100; i++) {
            // The opt calls give null instead of throwing while data is still -1 or empty, so
            // polling continues.
            JSONObject role = game.ask(1012, "{'columns':'0'}").optJSONArray("data").optJSONObject(0);
            if (role != null && condition.test(role)) {
                return role;
            }
        }
        throw new AssertionError("not played");
    }

    @Test
    public void accountRequests() throws Exception {
        game.server.addGiftCode("GIFT1");
        game.init();
        // A second account logs in first so that its invite code exists; the game's own login
        // follows.
        SdkTestKit.loginGuest(game.activity, "friend");
        String friend = game.ask(1028, "{'uServerId':'s1','roleId':'f1'}").getString("code");
        game.login();
        assertEquals("{\"type\":1001,\"str\":\"bonjour monde\",\"lang\":\"en\"}", game.ask(1001, "{'target':'fr','str':'hello world'}").toString());
        String gift = "{'uServerId':'s1','roleId':'r1','code':'GIFT1'}";
        // The first redemption of GIFT1 gives result 0, and redeeming it again gives 6.
        assertEquals(0, game.ask(1002, gift).getInt("result"));
        assertEquals(6, game.ask(1002, gift).getInt("result"));
        String own = game.ask(1028, "{'uServerId':'s1','roleId':'r1'}").getString("code");
        // A friend's code is good; an unknown one and one's own are not. 1029 and 1030 both report
        // their errors as 1029; an exchange counts on the friend's code.
        String invite = "{'inviteCode':'%s','giftId':'g1','uServerId':'s1','roleId':'r1'}";
        assertEquals("{\"type\":1029,\"error\":7}", game.ask(1029, String.format(invite, "NONE")).toString());
        assertEquals("{\"type\":1029,\"error\":7}", game.ask(1029, String.format(invite, own)).toString());
        assertEquals("{\"type\":1029}", game.ask(1029, String.format(invite, friend)).toString());
        assertEquals("{\"type\":1030}", game.ask(1030, String.format(invite, friend)).toString());
        // After the exchange above, a second exchange with the same code is refused, again
        // reported under 1029 with error 7.
        bridge().extraAPI(1030, String.format(invite, friend));
        assertEquals("{\"type\":1029,\"error\":7}", game.next(USAction.kActionExtraApi, 1029).toString());
        SdkTestKit.loginGuest(game.activity, "friend");
        // Logging back in as the friend shows the code counted once.
        assertEquals(1, game.ask(1028, "{'uServerId':'s1','roleId':'f1'}").getInt("count"));
        // Ten digits are expected, a time in seconds.
        assertTrue(game.ask(1040, "").getString("time").matches("\\d{10}"));
        JSONObject info = game.ask(1039, "");
        assertEquals("1 0", info.getString("status") + " " + info.getLong("maintainTime"));
        // serverTime must be a plausible current time in seconds.
        assertTrue(info.getLong("serverTime") > 1700000000L);
    }

    @Test
    public void bindEmailAndClaimReward() throws Exception {
        game.init();
        game.login();
        // Before binding, neither bound nor exchanged.
        assertEquals("{\"isBind\":false,\"isExchange\":false,\"type\":1036}", game.ask(1036, "{'giftId':'p1'}").toString());
        bridge().extraAPI(1037, "");
        // started consumes the next started intent, so each screen must be built in the order it
        // was launched.
        Activity form = started(EMABindEmailActivity.class);
        ((EditText) view(form, "bind_email")).setText("ann@company.example");
        view(form, "bind_code").performClick();
        // The verification code reaches the server's outbox only after the code request completes,
        // hence the wait.
        await(() -> !game.server.outbox().isEmpty());
        ((EditText) view(form, "verify_code")).setText(game.server.outbox().get(0).get("code"));
        view(form, "bind_ok").performClick();
        assertEquals(1, game.next(USAction.kActionExtraApi, 1037).getInt("result"));
        assertEquals("{\"isBind\":true,\"isExchange\":false,\"type\":1036}", game.ask(1036, "{'giftId':'p1'}").toString());

        // ClaimRewardView is a single shared instance, so errorMsg is reset before this claim.
        ClaimRewardView.getInstance().errorMsg = null;
        bridge().extraAPI(1038, "{'giftId':'p1','uServerId':'s1','roleId':'r1'}");
        view(started(EMABindEmailActivity.class), "reward_ok").performClick();
        assertEquals(1, game.next(USAction.kActionExtraApi, 1038).getInt("result"));
        // The exchange is recorded for p1 only.
        assertTrue(game.ask(1036, "{'giftId':'p1'}").getBoolean("isExchange"));
        assertFalse(game.ask(1036, "{'giftId':'p2'}").getBoolean("isExchange"));
    }

    @Test
    public void screensAndPages() throws Exception {
        game.init();
        game.login();
        // Each getNextStartedActivity on this shadow consumes one started intent.
        var shadow = shadowOf(game.activity);
        bridge().extraAPI(1000, "{'uServerId':'s1','roleId':'r1','roleName':'Ann'}");
        Activity upgrade = started(EMAUpgradeActivity.class);
        Intent in = upgrade.getIntent();
        assertEquals("s1 r1 Ann", in.getStringExtra("server_id") + " " + in.getStringExtra("role_id") + " " + in.getStringExtra("role_name"));
        upgrade.finish();
        // Closing the upgrade screen sends type 1000 with result 0.
        assertEquals("{\"type\":1000,\"result\":0}", game.next(USAction.kActionExtraApi, 1000).toString());

        bridge().extraAPI(1003, "{'uServerId':'s1','serverName':'One','roleId':'r1','roleName':'Ann'}");
        // In the page URL, roleName goes out as level and serverName as login_id.
        assertTrue(shadow.getNextStartedActivity().getStringExtra("url").endsWith("&role_id=r1&level=Ann&server_id=s1&login_id=One"));
        bridge().extraAPI(1017, "");
        assertEquals("https://play.google.com/store/apps/details?id=com.pelvero", shadow.getNextStartedActivity().getDataString());
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/page"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        // Without a registered handler, the view intent would not resolve.
        shadowOf(game.activity.getPackageManager()).addResolveInfoForIntent(page, browser);
        bridge().extraAPI(1025, "{'url':'https://company.example/page'}");
        // filterEquals compares action, data, type, package, component and categories, not extras.
        assertTrue(page.filterEquals(shadow.getNextStartedActivity()));
        bridge().extraAPI(1021, "");
        assertEquals("Exit game", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        bridge().extraAPI(1018, "");
        // Type 1018 starts the permission screen and finishes the game activity.
        assertEquals(GYPermissionActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void sharesAndTheShareResultThroughGYActivity() throws Exception {
        game.init();
        // A 4 by 4 PNG in this test's cache directory serves as the shared image.
        File image = new File(game.activity.getCacheDir(), "shot.png");
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
        String share = "{'type':%d,'url':'" + image + "','quote':'#game','title':'Hi'}";
        // The image lives under this test's own folders, which the cached provider roots would not
        // cover.
        TestSupport.freshFileProvider();
        assertEquals(1, game.ask(1005, String.format(share, 1007)).getInt("result"));
        Intent chooser = shadowOf(game.activity).getNextStartedActivity();
        // Type 1007 starts a chooser whose inner intent targets that one package.
        assertEquals("com.instagram.android", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        assertEquals(1, game.ask(1005, String.format(share, 1020)).getInt("result"));
        // Job 6: the Facebook dialog's result reaches the share through GYActivity.onActivityResult.
        shadowOf(game.activity).callOnActivityResult(64207, Activity.RESULT_CANCELED, null);
        // A cancelled dialog reaches the pending share as result 0.
        assertEquals(0, game.next(USAction.kActionExtraApi, 1005).getInt("result"));
        // With no active session, type 1006 opens the login screen instead of sharing.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        bridge().extraAPI(1005, String.format(share, 1006));
        assertEquals(TwitterLoginActivity.class.getName(), shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void analyticsEventGoesToTheChosenTrackersWithTheCommonFields() throws Exception {
        game.init();
        // Only the count matters: platforms 1 and 3 log this event, and Firebase must gain
        // nothing.
        int firebase = FirebaseAnalytics.getLoggedEvents().size();
        // With common fields on, CPU, device and memory values are added. addJsonData adds data
        // holding the params as JSON, where "1" becomes the number 1.
        bridge().extraAPI(1014, "{'event':'level_up','params':{'result':'1','duration':'30'},'platforms':[1,3,9],'notUseCommon':false,'addJsonData':true}");
        String event = last(AppEventsLogger.getLoggedEvents());
        // The logged text is the event name followed by key=value pairs in key order.
        assertTrue(event, event.matches("level_up cpu_abi=\\S+ cpu_ghz=-?\\d+ cpu_num=[1-9]\\d* data=\\{.*\"result\":1.*\\} device_brand=.+ "
                + "device_os_version=\\S+ duration=30 memory=[1-9]\\d+ result=1"));
        assertEquals(event, last(Adjust.getTrackedEvents()));
        assertEquals(firebase, FirebaseAnalytics.getLoggedEvents().size());

        // With notUseCommon and no data, only the given params are logged.
        bridge().extraAPI(1014, "{'event':'tap','params':{'x':'y'},'platforms':[2],'notUseCommon':true,'addJsonData':false}");
        assertEquals("tap x=y", last(FirebaseAnalytics.getLoggedEvents()));
    }

    /**
     * Fails with an index error on an empty list, so each tracker must have logged something.
     */
    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void productList() throws Exception {
        game.server.addProduct("gem_1", "0.99");
        game.init();
        // The price comes back formatted with its currency sign.
        assertEquals("{\"type\":1010,\"data\":{\"gem_1\":\"$0.99\"}}", game.ask(1010, "").toString());
        game.server.stop();
        // The list is fetched again on each ask, so with the server down it is empty with error
        // -1.
        assertEquals("{\"type\":1010,\"data\":{},\"error\":-1}", game.ask(1010, "").toString());
    }

    @Test
    public void obbIsUnpackedWithProgress() throws Exception {
        // The expansion file sits in the app's obb folder, named main, version 1, after the
        // package.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.pelvero/main.1.com.pelvero.obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("res/a.txt"));
            zip.write("abc".getBytes());
        }
        // Unpacking sends two 1023 progress replies, with p of 1.0 and then 2.0.
        bridge().extraAPI(1022, "");
        assertEquals(1.0, game.next(USAction.kActionExtraApi, 1023).getDouble("p"), 0);
        assertEquals(2.0, game.next(USAction.kActionExtraApi, 1023).getDouble("p"), 0);
        // Entries are unpacked under update/ in the game's external folder, and the archive is
        // deleted afterwards.
        assertEquals("abc", new String(Files.readAllBytes(new File(Cocos2dxHelper.getAbsolutePathOnExternalStorage(), "update/res/a.txt").toPath())));
        assertFalse(obb.exists());
    }

    @Test
    public void rewardedAdsLoadAndShowOnce() throws Exception {
        // Loading echoes customData back as a JSON string.
        assertEquals("{\"type\":1032,\"index\":1,\"result\":1,\"customData\":\"{\\\"k\\\":\\\"v\\\"}\"}",
                game.ask(1032, "{'index':1,'id':'ad-unit-1','customData':{'k':'v'}}").toString());
        // Showing replies 1 at once and 2 later; a second show of the same index gives 0, so each
        // load shows once.
        assertEquals(1, game.ask(1031, "{'index':1}").getInt("result"));
        assertEquals(2, game.next(USAction.kActionExtraApi, 1031).getInt("result"));
        assertEquals("{\"type\":1031,\"index\":1,\"result\":0}", game.ask(1031, "{'index':1}").toString());
        // A blank unit id fails with error 1.
        assertEquals(1, game.ask(1032, "{'index':2,'id':' ','customData':{}}").getInt("error"));
        // An index never loaded is refused too (gaps.md 6.23).
        assertEquals("{\"type\":1031,\"index\":3,\"result\":0}", game.ask(1031, "{'index':3}").toString());
    }

    private Activity started(Class<? extends Activity> type) {
        // Builds the activity from the intent the game started, consuming it.
        return Robolectric.buildActivity(type, shadowOf(game.activity).getNextStartedActivity()).setup().get();
    }

    private static TextView view(Activity activity, String id) {
        // Resolves a view id by its resource name in the app's package.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }
}
