package com.velrorex.oversea.sdk.module.bindemail;

import android.app.Activity;
import android.widget.TextView;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ToastHelper;
import com.velrorex.oversea.sdk.callback.BaseCallBack;
import com.velrorex.oversea.sdk.module.login.LoginManager;

/**
 * The bind reward: the exchange request, and its form (layout ema_bind_reward) on
 * EMABindEmailActivity in reward mode. The callback set by EMAManager.claimReward hears didSuccess,
 * or didFail(code, msg) with a toast.
 */
public class ClaimRewardView {
    /** The server's refusal as "already claimed"; once set, EMAManager.claimReward only shows it. */
    private static final int ALREADY_CLAIMED = 10;
    private static ClaimRewardView sInstance;

    public String errorMsg;
    private BaseCallBack mBaseCallBack;

    private ClaimRewardView() {
    }

    public static synchronized ClaimRewardView getInstance() {
        if (sInstance == null) {
            sInstance = new ClaimRewardView();
        }
        return sInstance;
    }

    public void setmBaseCallBack(BaseCallBack callBack) {
        mBaseCallBack = callBack;
    }

    /** Builds the reward form on act: the bound email (reward_email), reward_ok, back_reward. */
    public void setRewardView(final Activity act, final String serverId, final String roleId, final String pathId) {
        ResourceUtil res = ResourceUtil.getInstance(act);
        act.setContentView(res.getLayoutId("ema_bind_reward"));
        ((TextView) act.findViewById(res.getIdentifier("reward_email", "id"))).setText(LoginManager.getInstance().getEmail());
        act.findViewById(res.getIdentifier("back_reward", "id")).setOnClickListener(v -> act.finish());
        act.findViewById(res.getIdentifier("reward_ok", "id")).setOnClickListener(v -> bindExchange(act, serverId, roleId, pathId));
    }

    /** Claims the reward of pathId for the role; closes the reward form when it succeeds. */
    public void bindExchange(final Activity activity, String serverId, String roleId, String pathId) {
        BindEmailView.post(activity, CheckUrl.getClaimRewardUrl(), (code, msg) -> {
            if (code == 0) {
                ToastHelper.toast(activity, ResourceUtil.getInstance(activity).getString("ema_rewardtext2"));
                if (activity instanceof EMABindEmailActivity) {
                    activity.finish();
                }
                mBaseCallBack.didSuccess();
                return;
            }
            if (code == ALREADY_CLAIMED) {
                errorMsg = msg;
            }
            ToastHelper.toast(activity, msg);
            mBaseCallBack.didFail(code, msg);
        }, "server_id", serverId, "role_id", roleId, "path_id", pathId);
    }
}
