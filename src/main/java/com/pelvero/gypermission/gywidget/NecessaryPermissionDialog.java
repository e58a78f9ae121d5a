/*
 * Shows an alert saying the listed permissions are required and reports the user's choice to a
 * SettingPageExecutor. getInstance hands out one shared instance. showDialog joins a keyed header
 * with each PermissionParam's necessary text and uses the same title and button keys as the denied
 * dialog. On either button press it dismisses the dialog, then calls resume or cancel.
 */
package com.pelvero.gypermission.gywidget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.veltevio.utils.LanguageHelper;
import com.pelvero.gypermission.gyapi.SettingPageDialog;
import com.pelvero.gypermission.gyapi.SettingPageExecutor;
import com.pelvero.gypermission.gyentity.PermissionParam;

import java.util.List;

public class NecessaryPermissionDialog implements SettingPageDialog {

    /**
     * Set by the first getInstance call and shared with every caller after it.
     */
    private static NecessaryPermissionDialog Instance;

    private NecessaryPermissionDialog() {
    }

    public static NecessaryPermissionDialog getInstance() {
        synchronized (NecessaryPermissionDialog.class) {
            // Tested under the class lock, so two threads calling at once still receive the same
            // object.
            if (Instance == null) {
                synchronized (NecessaryPermissionDialog.class) {
                    Instance = new NecessaryPermissionDialog();
                }
            }
            return Instance;
        }
    }

    @Override
    public void showDialog(Context context, List<PermissionParam> permissionList, final SettingPageExecutor executor) {
        // Each permission contributes its necessary text, not its denied text. One entry, for
        // example, gives a header, the dashes and one line, each ending in a newline.
        StringBuilder builder = new StringBuilder();

        builder.append(LanguageHelper.getString("permission_deny_content_necessary"));
        builder.append("\n");
        builder.append("--------------------");
        builder.append("\n");
        for (PermissionParam param : permissionList) {
            builder.append(param.getNecessaryText());
            builder.append("\n");
        }
        String title = LanguageHelper.getString("permission_deny_title");
        String yesText = LanguageHelper.getString("permission_goset");
        String noText = LanguageHelper.getString("permission_cancel");
        // Cancelable is off, so back presses and outside taps leave the dialog open until the user
        // picks one of the two buttons.
        new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(builder.toString())
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the executor is told to continue, so it
                        // is already closing when resume runs.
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
