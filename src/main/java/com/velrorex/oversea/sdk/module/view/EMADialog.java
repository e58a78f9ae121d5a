package com.velrorex.oversea.sdk.module.view;

import android.app.Activity;
import android.app.Dialog;

public class EMADialog extends Dialog {
    public EMADialog(Activity activity, String url, boolean completesInit) { super(activity); }
}
