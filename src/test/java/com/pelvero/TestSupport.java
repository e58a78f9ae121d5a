package com.pelvero;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.velrorex.oversea.sdk.base.CheckUrl;

import java.lang.reflect.Field;
import java.util.Map;

import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/** Shared by the tests: the platform stand-in, and waiting for work that ends on the main looper. */
public final class TestSupport {
    /** The manifest's EN_CLIENT_SECRET: the secret that the requests are signed with. */
    public static final String SECRET = "local-client-secret";

    private TestSupport() {
    }

    /** Starts the platform stand-in and points every CheckUrl base at it. Stop it after the test. */
    public static PlatformServer startPlatform() {
        PlatformServer server = new PlatformServer(SECRET);
        try {
            server.start();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        CheckUrl.setServerUrl(server.url());
        CheckUrl.setBaseUrl(server.url());
        CheckUrl.setFetchServersUrl(server.url());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** FileProvider keeps the folders of the first test that used it; each test has folders of its own. */
    public static void freshFileProvider() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
