package com.velrorex.oversea.sdk.module.bindemail;

import android.app.Activity;

public class EMABindEmailActivity extends Activity {
}
