/*
 * Starts photo shares to Facebook, Twitter and Instagram from an image file path and relays
 * outcomes to one process-wide listener. Facebook shares decode the file with getimage and hand
 * the bitmap to FBShare. Twitter shares open TwitterLoginActivity when no session is active;
 * otherwise they decode the file, cache it as a PNG and open the tweet composer. Instagram shares
 * send the file itself through a chooser limited to the Instagram package. The listener is the
 * state that FBShare and TwitterLoginActivity read to report results.
 */
package com.velrorex.oversea.sdk.module.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.callback.EMAShareCallBack;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Holds the single share listener for the whole process. FBShare and TwitterLoginActivity report
 * results through mShareCallBack; TwitterLoginActivity and shareForIns use it without a null
 * check, so it must be set before those shares start.
 */
public class EMAShareManager {

    /**
     * Package-private so FBShare can read it directly; it stays null until setShareCallBack runs.
     */
    EMAShareCallBack mShareCallBack = null;

    private EMAShareManager() {
    }

    private static EMAShareManager emaInstance = null;

    /**
     * Lazily creates the one instance; synchronized so two threads arriving first at the same time
     * cannot each create one.
     */
    public static synchronized EMAShareManager getInstance() {
        if (emaInstance == null) {
            emaInstance = new EMAShareManager();
        }
        return emaInstance;
    }

    /**
     * 假如要设置多个监听 可设置list集合
     */
    public void setShareCallBack(EMAShareCallBack shareCallBack) {
        // Replaces any earlier listener, so only the last one set receives results.
        this.mShareCallBack = shareCallBack;
    }

    public EMAShareCallBack getShareCallBack() {
        return mShareCallBack;
    }

    public void shareForFaceBook(String imagePath, String hashtag) {
        EMALog.i("path:" + imagePath);
        // No per-call callback is passed, so the outcome reaches only mShareCallBack through
        // FBShare's shareCallback. A file that can't be decoded gives a null bitmap, which is
        // passed on as is.
        FBShare.getInstance().sharePhoto(getimage(imagePath), hashtag, null);
    }

    public void shareForTwitter(Activity activity, String imagePath, String text, String hashtags) {
        EMALog.i("Share For Twwitter");
        EMALog.i("path:" + imagePath);
        TwitterSession session;
        try {
            session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            // With no saved session the login screen takes over and receives the path, text and
            // hashtags as extras; it calls this method again once login succeeds.
            if (session == null) {
                Intent intent = new Intent(activity, TwitterLoginActivity.class);
                intent.putExtra("imagePath", imagePath);
                intent.putExtra("text", text);
                // A null or empty hashtags value is sent as an empty string, here and in the
                // composer below.
                intent.putExtra("hashtags", TextUtils.isEmpty(hashtags) ? "" : hashtags);
                activity.startActivity(intent);
            } else {
                Bitmap image = getimage(imagePath);
                // The composer gets a file Uri for a PNG copy in the app cache rather than the
                // original path; if saving fails the Uri is null.
                Uri imgUri = saveBitmapToInternalCache(activity, image);
                Intent intent = new ComposerActivity.Builder(activity)
                        .session(session)
                        .text(text)
                        .image(imgUri)
                        .hashtags(TextUtils.isEmpty(hashtags) ? "" : hashtags)
                        .createIntent();
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            EMALog.e(e.getLocalizedMessage());
        }

    }

    public void shareForIns(Activity activity, String imagePath) {
        try {
            EMALog.i("Share For Ins");
            EMALog.i("imagePath:" + imagePath);
            createInstagramIntent(activity, "image/*", imagePath);
            // Success is reported as soon as the chooser is started, not when Instagram finishes.
            // Any exception from building or starting the intent goes to didError instead.
            mShareCallBack.didSuccess();
        } catch (Exception e) {
            mShareCallBack.didError("Share For Ins:" + e.getLocalizedMessage());
        }
    }

    /**
     * Writes the bitmap as a quality-100 PNG to a new temp file in the app cache directory, whose
     * name starts with the current time in milliseconds. Returns a file Uri, or null when compress
     * returns false or any exception occurs, a null bitmap included.
     */
    public static Uri saveBitmapToInternalCache(Context context, Bitmap bitmap) {
        FileOutputStream outputStream = null;
        Uri uri = null;
        try {
            File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", context.getCacheDir());
            outputStream = new FileOutputStream(file);
            boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            if (success) {
                uri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, even when compression throws.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return uri;
    }

    private void createInstagramIntent(Activity activity, String type, String media) {

        // Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);
        // Restricting the intent to Instagram's package means the chooser offers no other app.
        share.setPackage("com.instagram.android");
        share.setType(type);

        // Create the URI from the media
        File fileWithinMyDir = new File(media);
        EMALog.d("media:" + fileWithinMyDir);
        Uri uri = null;
        // From Android N on, the file goes out as a content Uri from the app's FileProvider. Its
        // authority is the package name plus ".fileProvider" and must cover this path, or
        // getUriForFile throws and shareForIns reports the error. The read-grant flag lets
        // Instagram open the Uri. Older versions pass a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + ".fileProvider",
                    fileWithinMyDir);
            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            uri = Uri.fromFile(new File(media));
            share.putExtra(Intent.EXTRA_STREAM, uri);
        }

        // Show a chooser for the share Intent.
        activity.startActivity(Intent.createChooser(share, "Share to"));

    }

    /**
     * The first decode fills only the image size into newOpts. The second decodes with a sample
     * size of 1, so the bitmap is full size. Returns null when the file can't be decoded.
     */
    public Bitmap getimage(String srcPath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        int be = 1;//be=1表示不缩放
        newOpts.inSampleSize = be;//设置缩放比例

        return BitmapFactory.decodeFile(srcPath, newOpts);
    }

}
