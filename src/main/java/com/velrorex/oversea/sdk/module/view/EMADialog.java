package com.velrorex.oversea.sdk.module.view;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.module.init.InitManager;

/**
 * A web page in a dialog (layout ema_dialoglayout: the WebView neo_noticeweb in web_layout, and the
 * close control tv_close). With completesInit (the init notice, InitManager.showNotice) closing it,
 * by tv_close or Back, completes init: the notice branch of init reports nothing itself, so this is
 * the only way on to didRegisterSDKSuccess. Without it (the terms and privacy pages) it only closes.
 */
public class EMADialog extends Dialog {

    public EMADialog(Activity activity, String url, final boolean completesInit) {
        super(activity, ResourceUtil.getInstance(activity).getIdentifier("EmaDialog", "style"));
        ResourceUtil res = ResourceUtil.getInstance(activity);
        setContentView(res.getLayoutId("ema_dialoglayout"));
        final WebView webView = findViewById(res.getIdentifier("neo_noticeweb", "id"));
        // Links open inside the dialog rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        findViewById(res.getIdentifier("tv_close", "id")).setOnClickListener(v -> dismiss());
        setOnDismissListener(dialog -> {
            webView.destroy();
            if (completesInit) {
                // Off the UI thread, as on init's own success path (initSuccess logs to the server
                // and posts the callback back to the UI thread).
                ThreadUtil.runInSubThread(() -> InitManager.getInstance().initSuccess(InitManager.getInstance().getInitCallBack()));
            }
        });
    }
}
