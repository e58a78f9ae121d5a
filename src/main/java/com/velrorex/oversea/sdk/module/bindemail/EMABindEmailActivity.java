package com.velrorex.oversea.sdk.module.bindemail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velrorex.oversea.sdk.base.NEOChangeLanguage;

/**
 * Hosts the bind-email form (extra "isOpenBind" true, EMAManager.bindEmail) or the reward form
 * (false, EMAManager.claimReward, with the extras server_id, role_id and path_id).
 */
public class EMABindEmailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NEOChangeLanguage.switchLanguage(this);
        Intent intent = getIntent();
        if (intent.getBooleanExtra("isOpenBind", true)) {
            BindEmailView.getInstance().setBindView(this);
        } else {
            ClaimRewardView.getInstance().setRewardView(this, intent.getStringExtra("server_id"),
                    intent.getStringExtra("role_id"), intent.getStringExtra("path_id"));
        }
    }
}
