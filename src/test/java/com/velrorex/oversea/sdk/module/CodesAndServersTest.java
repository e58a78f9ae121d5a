/*
 * Runs gift and invite codes, translation, game info refresh, server lists and role reporting
 * against the platform server, with two game servers added per test. Each callback is an
 * SdkTestKit recorder that appends "name[args]" to calls; next() waits for the oldest entry and
 * removes it, so assertions read callback calls in order. setUp passes initSdk its own list, so
 * only calls made inside a test land in calls. Some steps sleep real time to get past debounces
 * and retries.
 */
package com.velrorex.oversea.sdk.module;

import static com.pelvero.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.pelvero.TestSupport;
import com.velrorex.oversea.sdk.EMAOverseasSDK;
import com.velrorex.oversea.sdk.callback.BaseCallBack;
import com.velrorex.oversea.sdk.callback.ConnectServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchMyServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchNewServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchServersCallBack;
import com.velrorex.oversea.sdk.callback.InviteCodeCallBack;
import com.velrorex.oversea.sdk.callback.TranslationCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.init.InitManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import platform.PlatformServer;

/**
 * Job 7 as the game asks (EMAOverseasSDK, or EMAManager where the facade has no such call, with
 * values matching EMAManager's parameter names): gift and invite codes, translation, refresh and
 * the server lists and roles, each with its error path.
 */
@RunWith(RobolectricTestRunner.class)
public class CodesAndServersTest {
    private final EMAOverseasSDK sdk = EMAOverseasSDK.getInstance();
    private final EMAManager manager = EMAManager.getInstance();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Epoch seconds. s1 opens 3600 s (one hour) before this and s2 opens 30 * 86400 = 2,592,000 s
     * before it.
     */
    private final long now = Instant.now().getEpochSecond();
    private PlatformServer server;
    private Activity game;

    @Before
    public void initSdk() throws Exception {
        server = TestSupport.startPlatform();
        server.addGameServer("s1", "Dawn", now - 3600);
        server.addGameServer("s2", "Dusk", now - 30 * 86400);
        game = SdkTestKit.initSdk(new CopyOnWriteArrayList<>());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A recorder of the given callback type that appends every call it receives to calls.
     */
    private <T> T rec(Class<T> type) {
        return SdkTestKit.recorder(type, calls);
    }

    /** The next callback call, as "name[args]". */
    private String next() {
        await(() -> !calls.isEmpty());
        // Removing the entry means each call of next() returns the following callback call. The
        // list is copy-on-write because callbacks may arrive on other threads.
        return calls.remove(0);
    }

    /** The JSON argument of the next callback call. */
    private String nextJson() {
        String call = next();
        // Keeps what lies between the first '[' and the final character: "didSuccess[{…}]" gives
        // "{…}".
        return call.substring(call.indexOf('[') + 1, call.length() - 1);
    }

    /** checkGiftCode on a worker, as UserSystemImpl calls it. */
    private int gift(String code) throws Exception {
        // get() blocks until the worker returns the code.
        return CompletableFuture.supplyAsync(() -> sdk.checkGiftCode(code, "s1", "r1")).get();
    }

    /** refreshGameInfo past EMAManager's 2-second debounce (real time); reports what is stored. */
    private void refresh() throws InterruptedException {
        // 2100 ms is longer than the 2000 ms debounce.
        Thread.sleep(2100);
        sdk.refreshGameInfo(new BaseCallBack() {
            @Override
            public void didSuccess() {
                // Records the status and maintain time as they stand after the refresh stored the
                // server's values.
                calls.add("didSuccess " + sdk.getStatus() + " " + sdk.getMaintainTime());
            }

            @Override
            public void didFail(int code, String msg) {
                calls.add("didFail " + code);
            }
        });
    }

    private JSONArray myServers(String columns) throws Exception {
        sdk.fetchMyServers(columns, rec(FetchMyServersCallBack.class));
        // The columns string chooses the fields of each role row; the reply is the JSON array
        // passed to the callback.
        return new JSONArray(nextJson());
    }

    /** The status of the player's role as the server keeps it (fetchMyServers). */
    private String status(String roleId) {
        // Returns null when roleId is not listed. Checked exceptions become AssertionError, so
        // this can run inside an await condition.
        try {
            JSONArray mine = myServers("role_id,status");
            for (int i = 0; i < mine.length(); i++) {
                if (mine.getJSONObject(i).getString("role_id").equals(roleId)) {
                    return mine.getJSONObject(i).getString("status");
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void giftAndInviteCodes() throws Exception {
        server.addGiftCode("WELCOME");
        // Before login the gift check returns 100002, the same code the invite call reports as not
        // logged in.
        assertEquals(100002, gift("WELCOME"));
        manager.getInciteCode("s1", "r1", rec(InviteCodeCallBack.class));
        assertEquals("didError[100002, Not logged in!]", next());

        SdkTestKit.loginGuest(game, "player");
        assertEquals(0, gift("WELCOME"));
        // After a guest login the first redemption returns 0; the same code again returns 6.
        assertEquals(6, gift("WELCOME"));
    }

    @Test
    public void translationAndRefresh() throws Exception {
        sdk.getTranslation("Hello world", "fr", rec(TranslationCallBack.class));
        JSONObject translated = new JSONObject(nextJson());
        assertEquals("Bonjour monde", translated.getString("text"));
        assertEquals("en", translated.getString("lang"));
        // Empty content is refused with code 1.
        sdk.getTranslation("", "fr", rec(TranslationCallBack.class));
        assertEquals("didError[1, missing content]", next());

        SdkConfig.getInstance().setStatus("0");
        // Local values 0 and 99 are set first, so the "1 0" reply shows that the refresh overwrote
        // them with the server's values.
        SdkConfig.getInstance().setMaintainTime(99);
        refresh();
        assertEquals("didSuccess 1 0", next());
    }

    @Test
    public void serverLists() throws Exception {
        server.setUpdate("http://127.0.0.1/game.apk");
        // The update flag, update URL and resource version below come from the fetchServers reply,
        // not from init.
        SdkConfig.getInstance().setResourceVersion("0");
        sdk.fetchServers("", "+08:00", "server_id,name", "1", "10", rec(FetchServersCallBack.class));
        JSONObject page = new JSONObject(nextJson()).getJSONObject("data");
        // Only the requested columns come back, s1 before s2.
        assertEquals("[{\"server_id\":\"s1\",\"name\":\"Dawn\"},{\"server_id\":\"s2\",\"name\":\"Dusk\"}]", page.getJSONArray("list").toString());
        assertEquals(1, InitManager.getInstance().getIs_update());
        assertEquals("http://127.0.0.1/game.apk", InitManager.getInstance().getUpdateUrl());
        assertEquals("1", sdk.getResourceVersion());

        sdk.fetchServers("", "", "", "", "", rec(FetchServersCallBack.class));
        // Empty utc and page number give 70001 without a server answer; a non-numeric page "x"
        // reaches the server and gives 70000 carrying the server's code 1.
        assertEquals("didError[70001, utc or page_num is null!]", next());
        sdk.fetchServers("", "+08:00", "", "x", "", rec(FetchServersCallBack.class));
        assertTrue(next().startsWith("didError[70000, code:1 "));
        // A null utc is accepted and lists both servers.
        sdk.fetchServers("", null, "name", "1", "", rec(FetchServersCallBack.class));
        assertEquals(2, new JSONObject(nextJson()).getJSONObject("data").getJSONArray("list").length());

        // fetchServersExt with a server id lists only that server.
        manager.fetchServersExt("s2", "+08:00", "name", "1", "", rec(FetchServersCallBack.class));
        assertEquals("[{\"name\":\"Dusk\"}]", new JSONObject(nextJson()).getJSONObject("data").getJSONArray("list").toString());
        sdk.fetchNewServers("server_id", rec(FetchNewServersCallBack.class));
        // Only s1, opened an hour ago, counts as new; s2, opened 30 days ago, does not.
        assertEquals("didSuccess[[{\"server_id\":\"s1\"}]]", next());
    }

    @Test
    public void rolesOnServers() throws Exception {
        SdkTestKit.loginGuest(game, "player");
        sdk.connectServer("s1", "r1", "Ann", "mage", "12", "img3", rec(ConnectServersCallBack.class));
        assertEquals("didSuccess", next());
        // The EMAManager overload has no job, level or image, so that role's ext is "".
        manager.connectServer("s2", "r2", "Bob", rec(ConnectServersCallBack.class));
        assertEquals("didSuccess", next());
        JSONArray mine = myServers("server_id,role_id,role_name,ext");
        // The role connected last, on s2, is listed first.
        assertEquals("{\"server_id\":\"s2\",\"role_id\":\"r2\",\"role_name\":\"Bob\",\"ext\":\"\"}", mine.getJSONObject(0).toString());
        // The s1 row's ext is Base64 of a JSON object holding the job, level and image.
        JSONObject ext = new JSONObject(new String(Base64.decode(mine.getJSONObject(1).getString("ext"), Base64.DEFAULT)));
        assertEquals("mage 12 img3", ext.getString("job") + " " + ext.getString("level") + " " + ext.getString("img"));

        sdk.operateServerData("s1", "r1", "2");
        // operateServerData sends the status asynchronously, so status is polled until it reads
        // "2".
        await(() -> "2".equals(status("r1")));
        // A role the server doesn't know yet (16) is tried again 15 s later, when it exists.
        sdk.operateServerData("s2", "r3", "2");
        // One second later r3 is created on s2, and its status starts at "0".
        Thread.sleep(1000);
        manager.connectServer("s2", "r3", "Cy", rec(ConnectServersCallBack.class));
        assertEquals("didSuccess", next());
        assertEquals("0", status("r3"));
        // Waits at most 50 s (50,000,000,000 ns), checking once a second, for the retry to set r3
        // to "2".
        long end = System.nanoTime() + 50_000_000_000L;
        while (!"2".equals(status("r3"))) {
            assertTrue("not retried", System.nanoTime() < end);
            Thread.sleep(1000);
        }
    }

    @Test
    public void unreachableServer() throws Exception {
        SdkTestKit.loginGuest(game, "player");
        // With the server stopped, the calls below report -1 (gift, invite, refresh) or 70002
        // (server lists, roles).
        server.stop();
        assertEquals(-1, gift("WELCOME"));
        manager.getInciteCode("r1", "s1", rec(InviteCodeCallBack.class));
        assertTrue(next().startsWith("didError[-1,"));
        refresh();
        assertEquals("didFail -1", next());
        sdk.fetchNewServers("", rec(FetchNewServersCallBack.class));
        assertTrue(next().startsWith("didError[70002,"));
        sdk.fetchMyServers("", rec(FetchMyServersCallBack.class));
        assertTrue(next().startsWith("didError[70002,"));
        // A server id that no test adds: the retry that follows in 30 s changes nothing anywhere.
        sdk.connectServer("gone-1", "r9", "Zed", "", "", "", rec(ConnectServersCallBack.class));
        assertTrue(next().startsWith("didError[70002,"));
    }
}
