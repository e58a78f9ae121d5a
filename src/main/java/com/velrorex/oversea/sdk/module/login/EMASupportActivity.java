/*
 * Shows the support page in a WebView. Its URL, built with the account and role fields, comes in
 * the "url" extra.
 */
package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrorex.oversea.sdk.base.ResourceUtil;

/**
 * The support page (its URL from LoginManager.support) in a WebView; Back closes it.
 */
public class EMASupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceUtil res = ResourceUtil.getInstance(this);
        setContentView(res.getLayoutId("ema_support_layout"));
        WebView web = findViewById(res.getIdentifier("support_web", "id"));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra("url"));
    }
}
