package com.velrorex.oversea.sdk.base.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PollingService extends Service {
    @Override
    public IBinder onBind(Intent intent) { return null; }
}
