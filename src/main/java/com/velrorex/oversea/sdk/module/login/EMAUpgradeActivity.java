package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.module.login.newLogin.NeoUpdateSignUp;

/**
 * Hosts the account-upgrade form (NeoUpdateSignUp) for the role given by
 * LoginManager.accountUpgrade. Closing it without an upgrade reports didUpgradeFail.
 */
public class EMAUpgradeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        NeoUpdateSignUp.getInstance().setSignUp(this, ResourceUtil.getInstance(this), in.getStringExtra("server_id"),
                in.getStringExtra("role_id"), in.getStringExtra("role_name"), in.getStringExtra("custom_data"));
    }

    @Override
    public void finish() {
        super.finish();
        // After a success (setUpgradeData) nothing is pending any more, so this sends nothing.
        LoginManager.getInstance().endUpgrade(false, 20003, "Upgrade not completed");
    }
}
