/*
 * Shows an alert that lists denied permissions and passes the user's choice to a DeniedExecutor.
 * getInstance returns one shared instance. showDialog builds the message from keyed LanguageHelper
 * text and each PermissionParam's denied text. The positive button dismisses the dialog and calls
 * resume; the negative button dismisses it and calls cancel.
 */
package com.pelvero.gypermission.gywidget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.veltevio.utils.LanguageHelper;
import com.pelvero.gypermission.gyapi.DeniedDialog;
import com.pelvero.gypermission.gyapi.DeniedExecutor;
import com.pelvero.gypermission.gyentity.PermissionParam;

import java.util.List;

public class DeniedDialogImpl implements DeniedDialog {

    /**
     * Created by the first getInstance call and reused for every later call.
     */
    private static DeniedDialogImpl Instance;

    private DeniedDialogImpl() {
    }

    public static DeniedDialogImpl getInstance() {
        synchronized (DeniedDialogImpl.class) {
            // Checked while the class lock is held, so threads calling at the same moment still
            // share one instance.
            if (Instance == null) {
                synchronized (DeniedDialogImpl.class) {
                    Instance = new DeniedDialogImpl();
                }
            }
            return Instance;
        }
    }

    @Override
    public void showDialog(Context context, List<PermissionParam> permissionList, final DeniedExecutor executor) {
        // The message is a header line, a dashed separator, then one line per permission. Two
        // entries give four lines; an empty list leaves only the header and the separator.
        StringBuilder builder = new StringBuilder();
        builder.append(LanguageHelper.getString("permission_deny_content"));
        builder.append("\n");
        builder.append("--------------------");
        builder.append("\n");
        for (PermissionParam param : permissionList) {
            builder.append(param.getDeniedText());
            builder.append("\n");
        }
        String title = LanguageHelper.getString("permission_deny_title");
        String yesText = LanguageHelper.getString("permission_goset");
        String noText = LanguageHelper.getString("permission_cancel");
        // The dialog is not cancelable, so back presses and taps outside it do not close it; the
        // user has to press a button, and that is what reaches the executor.
        new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(builder.toString())
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        executor.resume();
                    }
                })
                .setNegativeButton(noText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        executor.cancel();
                    }
                })
                .show();
    }
}
