package com.velrorex.oversea.sdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.velrorex.oversea.sdk.module.init.InitManager;

/**
 * One small, non-cancelable progress dialog at a time. Open and close may be called from any
 * thread (the work is posted to the UI thread, in call order); closing twice is harmless.
 */
public class ProgressUtil {
    private static final ProgressUtil sInstance = new ProgressUtil();

    private Activity mActivity;
    private Dialog mDialog;

    public static ProgressUtil getInstance() {
        return sInstance;
    }

    /** Opens on the activity last used while it lives, else on the one init was given. */
    public void openProgressDialog() {
        Activity activity = mActivity;
        boolean gone = activity == null || activity.isFinishing() || activity.isDestroyed();
        openProgressDialog(gone ? InitManager.getInstance().getActivity() : activity);
    }

    public void closeProgressDialog() {
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    public void openProgressDialog(final Activity activity) {
        if (activity == null) {
            return;
        }
        mActivity = activity;
        ThreadUtil.runInUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (activity.isFinishing()) {
                    return;
                }
                int style = ResourceUtil.getInstance(activity).getIdentifier("EmaProgressDialog", "style");
                Dialog dialog = new Dialog(activity, style);
                ProgressBar bar = new ProgressBar(activity);
                int id = ResourceUtil.getInstance(activity).getIdentifier("pb_progress_bar", "id");
                if (id != 0) {
                    bar.setId(id);
                }
                dialog.setContentView(bar);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                mDialog = dialog;
            }
        });
    }

    public void closeProgressDialog(Activity activity) {
        closeProgressDialog();
    }

    private void dismiss() {
        Dialog dialog = mDialog;
        mDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                EMALog.w("closeProgressDialog:" + e.getLocalizedMessage());
            }
        }
    }
}
