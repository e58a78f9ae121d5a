/*
 * Extracts a zip archive into a target directory while reporting progress to the Cocos2d-x side. A
 * first pass over the archive sums the entry sizes. A second pass copies each file and queues a
 * progress event on the GL thread. Each event is a JSON object with type 1023 and field p, sent
 * through UserSystemCallback as kActionExtraApi. Values of p from 0 to 1 report progress, and 2.0
 * marks the end, whether the archive was missing, the extraction succeeded or an exception
 * occurred.
 */
package com.veltevio.utils;

import android.text.TextUtils;

import com.pelvero.usersystem.UserSystemCallback;
import com.pelvero.usersystem.UserSystemConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class UnzipUtil {
    /**
     * Any entry whose name contains this text anywhere is skipped.
     */
    private static final String MAC_IGNORE = "__MACOSX/";

    private static void updateView(final float percent) {
        // queueEvent runs the runnable on the GL thread, so the native callback happens there and
        // not on the calling thread.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", 1023);
                    jsonObject.put("p", percent);
                    UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * An empty targetPath returns with no event. Exceptions are printed, and the closing 2.0 is
     * still sent so that the caller stops waiting.
     */
    public static void decompressFile(String targetPath, String zipFileString) {
        if(TextUtils.isEmpty(targetPath)) {
            return;
        }
        InputStream inputStream;
        try {
            File archive = new File(zipFileString);
            if(!archive.exists()){
                updateView(2.0f);
                return;
            }

            ZipFile zippedFile = new ZipFile(archive);
            Enumeration<?> enumeration = zippedFile.entries();
            // getSize returns -1 when the size is unknown, which is counted as 0. If every size is
            // unknown, totalSize stays 0, and the float division for progress gives Infinity or
            // NaN instead of throwing.
            long totalSize = 0;
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) enumeration.nextElement();
                totalSize += Math.max(0, entry.getSize());
            }

            // The trailing separator stops a sibling directory such as "out2" from passing the
            // prefix check for "out".
            String targetCanonicalPath = new File(targetPath).getCanonicalPath() + File.separator;
            ZipInputStream inZip = new ZipInputStream(new FileInputStream(archive));
            ZipEntry zipEntry;
            String szName;
            long current = 0;
            // Names and order come from the ZipInputStream, but each file's bytes are read through
            // zippedFile by entry.
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();

                if(szName != null && szName.contains(MAC_IGNORE)) {
                    continue;
                }

                File file = new File(targetPath + File.separator + szName);

                // Skip entries that would end up outside the target directory
                if (!file.getCanonicalPath().startsWith(targetCanonicalPath)) {
                    continue;
                }

                if (zipEntry.isDirectory()) {

                    File folder = new File(targetPath + File.separator + szName);
                    folder.mkdirs();

                } else {
                    if(file.getParentFile() != null && !file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    int bytesRead;
                    byte[] buf = new byte[1024];
                    OutputStream out = new FileOutputStream(file);
                    inputStream = zippedFile.getInputStream(zipEntry);

                    while ((bytesRead = inputStream.read(buf)) != -1) {
                        out.write(buf, 0, bytesRead);
                        // current adds up the bytes written across all files, so progress is
                        // cumulative.
                        current += bytesRead;
                    }

                    // Sent once for each finished file. For example, with totalSize 4000 and a
                    // first file of 1000 bytes, p is 0.25.
                    updateView(((float) current) / totalSize);
                    out.close();
                    inputStream.close();
                }
            }

            inZip.close();
            zippedFile.close();
            // The archive is deleted only after every entry has been processed; on an exception it
            // is kept.
            archive.delete();
            updateView(2.0f);
        } catch (Exception e) {
            // Extraction stops at the failing entry, and files already written stay in place.
            e.printStackTrace();
            updateView(2.0f);
        }
    }
}
