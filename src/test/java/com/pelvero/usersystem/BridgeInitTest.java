/*
 * Tests initSDK and the extra keys. Init replies with type 1016, key 1033 repeats a successful
 * reply and key 1034 holds its result. The other keys are answered from the device and build. Each
 * test gets a fresh game and server.
 */
package com.pelvero.usersystem;

import static com.pelvero.usersystem.NativeGame.bridge;
import static com.pelvero.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: initSDK and the init keys 1033 / 1034 that follow it; job 5: the other keys. */
@RunWith(RobolectricTestRunner.class)
public class BridgeInitTest {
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
    public void initSendsTheSdkInfoThatKey1033Repeats() throws Exception {
        // Before init, 1033 is an empty object.
        assertEquals("{}", bridge().getExtraKey(1033));
        JSONObject info = game.init();

        String url = game.server.url();
        // The expected reply is built with the server's own address and compared as exact text,
        // key order included.
        assertEquals(new JSONObject().put("cdns", url + "/cdn/").put("resVersion", "1").put("status", "1")
                .put("type", 1016).put("result", 1).put("isReview", 0).put("lastVersion", 1)
                .put("noticeURL", url + "/notice").put("sdkVersion", "1.0.0").toString(), info.toString());
        assertEquals(info.toString(), bridge().getExtraKey(1033));
        // 1034 holds "1" after a successful init and "0" after a failed one.
        assertEquals("1", bridge().getExtraKey(1034));
    }

    @Test
    public void failedInitSendsResultZero() {
        game.server.stop();
        // With the server down, the reply carries only the type and result 0, and 1033 keeps its
        // empty object.
        assertEquals("{\"type\":1016,\"result\":0}", game.init().toString());
        assertEquals("{}", bridge().getExtraKey(1033));
        assertEquals("0", bridge().getExtraKey(1034));
    }

    @Test
    public void keysAnswerFromTheDevice() throws Exception {
        game.init();
        // 1019 is empty at first and filled in later, so the test waits; the value has the
        // 36-character hyphenated hex form.
        assertEquals("", bridge().getExtraKey(1019));
        await(() -> !bridge().getExtraKey(1019).isEmpty());
        assertTrue(bridge().getExtraKey(1019).matches("[0-9a-f-]{36}"));
        // 1024 is 32 lowercase hex characters.
        assertTrue(bridge().getExtraKey(1024).matches("[0-9a-f]{32}"));
        // 2001 is JSON that includes a positive height.
        assertTrue(new JSONObject(bridge().getExtraKey(2001)).getInt("height") > 0);
        assertEquals("{}", bridge().getExtraKey(2000));
        assertEquals("0", bridge().getExtraKey(1035));
        assertEquals("neo", bridge().getChannelId());
        assertFalse(bridge().hasUserCenter());
    }
}
