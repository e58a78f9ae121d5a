/*
 * Tests UnzipUtil.decompressFile on a zip built in a temporary folder. The zip holds two real
 * files, a macOS metadata entry, and an entry whose path leaves the target. The test checks that
 * only the real files are written and that the archive is deleted. It also checks the progress
 * messages sent to the game script through Cocos2dxLuaJavaBridge: each message has type 1023 and a
 * "p" value, ending with 2.0. A missing or corrupt archive sends that end value alone. Because the
 * bridge's call list is shared and only grows, every check reads messages from an index taken
 * before the call.
 */
package com.veltevio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Unpacking the game's archive, with the progress the game script receives. */
@RunWith(RobolectricTestRunner.class)
public class UnzipUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The "p" values of the 1023 messages the game script received after the first {@code from} calls. */
    private static List<Double> progressAfter(int from, int count) throws Exception {
        // The 10-second deadline ends the wait even if too few messages arrive; the callers' size
        // checks then fail.
        long end = System.currentTimeMillis() + 10000;
        while (Cocos2dxLuaJavaBridge.calls().size() < from + count && System.currentTimeMillis() < end) {
            Thread.sleep(10); // the GL thread delivers them
        }
        List<Double> progress = new ArrayList<>();
        List<String[]> calls = Cocos2dxLuaJavaBridge.calls();
        // Everything after `from` is returned, even beyond `count`, so an extra message shows up
        // in the callers' size checks.
        for (String[] call : calls.subList(from, calls.size())) {
            // call[1] is JSON whose "msg" field is itself a JSON string, hence the two parses.
            JSONObject msg = new JSONObject(new JSONObject(call[1]).getString("msg"));
            assertEquals(1023, msg.getInt("type"));
            progress.add(msg.getDouble("p"));
        }
        return progress;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    @Test
    public void extractsIntoTheFolderReportsProgressAndDeletesTheArchive() throws Exception {
        File archive = tmp.newFile("res.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            put(zip, "a.txt", "aaaa");
            // Neither this metadata entry nor the next entry, which climbs out of the target, may
            // be written.
            put(zip, "__MACOSX/._a.txt", "mac");
            put(zip, "../escape.txt", "out");
            put(zip, "dir/b.txt", "bbbb");
        }
        File target = new File(tmp.getRoot(), "out");
        // The index from which this call's messages start.
        int before = Cocos2dxLuaJavaBridge.calls().size();

        UnzipUtil.decompressFile(target.getPath(), archive.getPath());

        assertEquals("aaaa", new String(Files.readAllBytes(new File(target, "a.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals("bbbb", new String(Files.readAllBytes(new File(target, "dir/b.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(target, "__MACOSX").exists());
        assertFalse(new File(tmp.getRoot(), "escape.txt").exists());
        assertFalse(archive.exists());
        // Two files written give three messages: rising values in (0, 1], for example 0.5 then
        // 1.0, then 2.0 marking the end.
        List<Double> progress = progressAfter(before, 3);
        assertEquals(3, progress.size());
        assertTrue(progress.get(0) > 0 && progress.get(0) < progress.get(1) && progress.get(1) <= 1.0);
        assertEquals(2.0, progress.get(2), 0);

        // A missing archive only sends the end.
        before = Cocos2dxLuaJavaBridge.calls().size();
        // The first call deleted the archive, so this one runs on a missing file.
        UnzipUtil.decompressFile(target.getPath(), archive.getPath());
        assertEquals(List.of(2.0), progressAfter(before, 1));

        // So does a corrupt one.
        Files.write(archive.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        before = Cocos2dxLuaJavaBridge.calls().size();
        UnzipUtil.decompressFile(target.getPath(), archive.getPath());
        assertEquals(List.of(2.0), progressAfter(before, 1));
    }
}
