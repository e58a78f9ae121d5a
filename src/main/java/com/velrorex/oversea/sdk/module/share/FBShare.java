/*
 * Wraps the Facebook share dialog for link and photo posts and routes its results to two
 * listeners. Each share call rebuilds the CallbackManager and ShareDialog on the activity held by
 * InitManager and registers shareCallback. It then checks whether the dialog can show that content
 * type before showing it. The host activity must pass its onActivityResult to this singleton's
 * onActivityResult, or the dialog's result never reaches shareCallback. Because the manager,
 * dialog and per-call callback are fields of one instance, a newer share call replaces them, and
 * an earlier call's callback stops receiving results.
 */
package com.velrorex.oversea.sdk.module.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ToastHelper;
import com.velrorex.oversea.sdk.callback.FBShareCallBack;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;

/**
 * 指定要放入共享链接，应用程序可以创建 ShareLinkContent 和使用外共享对话框。
 * <p>
 * 类提供additional, 自定义设置。 例如, 你可以在帖子中设置主题标签。
 */

public class FBShare {

    private static FBShare fbShare;
    private ShareDialog shareDialog;
    private boolean canPresentShareDialog;
    /**
     * Per-call listener from the latest share call; it may be null, and every use checks for that.
     */
    private FBShareCallBack mCallBack;
    /**
     * Replaced by each share call; it is null until the first one, which onActivityResult checks
     * for.
     */
    private CallbackManager callbackManager;


    private FBShare() {
    }

    /**
     * Lazily creates the one instance; synchronized so concurrent first calls cannot create two.
     */
    public static synchronized FBShare getInstance() {
        if (fbShare == null) {
            fbShare = new FBShare();
        }
        return fbShare;
    }


    /**
     * Shares a URL, with the hashtag added only when hashTag is neither null nor empty.
     */
    public void shareLinkContent(String url, String hashTag, FBShareCallBack callBack) {
        mCallBack = callBack;
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(InitManager.getInstance().getActivity());
        shareDialog.registerCallback(callbackManager, shareCallback);
        canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);
        // When the dialog can't show link content, nothing is shown. The per-call callback sees a
        // cancel, while the manager's listener sees an error.
        if (!canPresentShareDialog) {
            if (mCallBack != null)
                mCallBack.didCanel();
            if (EMAShareManager.getInstance().mShareCallBack != null) EMAShareManager.getInstance().mShareCallBack.didError("facebook share not can show!");
            return;
        }
        EMALog.i(" shareLinkContent canshow: " + canPresentShareDialog);
        ShareLinkContent linkContent;
        if (TextUtils.isEmpty(hashTag)) {
            linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
        } else {
            linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag(hashTag)
                            .build())
                    .build();
        }
        if (canPresentShareDialog) {
            shareDialog.show(linkContent);
        } else {
            Activity activity = InitManager.getInstance().getActivity();
            ToastHelper.toast(activity, ResourceUtil.getInstance(activity).getString("ema_nocan_share"));

        }
    }

    /**
     * Shares one bitmap as a single-photo post, with the hashtag added only when hashTag is
     * neither null nor empty.
     */
    public void sharePhoto(Bitmap bitmap, String hashTag, FBShareCallBack callBack) {
        mCallBack = callBack;
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(InitManager.getInstance().getActivity());
        shareDialog.registerCallback(callbackManager, shareCallback);
        canPresentShareDialog = ShareDialog.canShow(SharePhotoContent.class);
        EMALog.i(" sharePhoto canshow: " + canPresentShareDialog);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bitmap)
                .build();

        ArrayList<SharePhoto> list = new ArrayList<>();
        list.add(photo);
        SharePhotoContent content;
        if (TextUtils.isEmpty(hashTag)) {
            content = new SharePhotoContent.Builder()
                    .setPhotos(list)
                    .build();

        } else {
            content = new SharePhotoContent.Builder()
                    .setShareHashtag(new ShareHashtag.Builder()
                            .setHashtag(hashTag).build())
                    .setPhotos(list)
                    .build();

        }

        // When the dialog can't show photo content, a toast with the ema_nocan_share string is
        // shown and neither listener is called.
        if (canPresentShareDialog) {
            shareDialog.show(content);
        } else {
            Activity activity = InitManager.getInstance().getActivity();
            ToastHelper.toast(activity, ResourceUtil.getInstance(activity).getString("ema_nocan_share"));

        }
    }

    /**
     * Hands the result to the latest CallbackManager, which dispatches it to shareCallback. Before
     * any share call has run, it only logs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        EMALog.i("requestCode:" + requestCode + " , resultCode" + resultCode + " , data:" + (data != null ? data.getDataString() : null));
    }


    /**
     * Every outcome goes first to the per-call callback, when one was given. It then goes to
     * EMAShareManager's listener, when one is set (EMAManager.shareLinkContent/sharePhoto set none).
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {
            EMALog.d("on Canceled");
            // Both listeners are told of the cancel, the per-call one first.
            if (mCallBack != null) mCallBack.didCanel();
            if (EMAShareManager.getInstance().mShareCallBack != null) EMAShareManager.getInstance().mShareCallBack.didCanel();
        }

        @Override
        public void onError(FacebookException error) {
            EMALog.d(String.format("Error: %s", error.toString()));
            // The per-call callback gets the exception itself; the manager's listener gets only a
            // message string built from it.
            if (mCallBack != null) mCallBack.didError(error);
            if (EMAShareManager.getInstance().mShareCallBack != null) EMAShareManager.getInstance().mShareCallBack.didError("facebook share onError!" + error.toString());
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            EMALog.d("Success!" + result.getPostId());
            // The per-call callback receives the Sharer.Result carrying the post id; the manager's
            // listener gets no data.
            if (mCallBack != null) mCallBack.didSuccess(result);
            if (EMAShareManager.getInstance().mShareCallBack != null) EMAShareManager.getInstance().mShareCallBack.didSuccess();
        }

    };

}
