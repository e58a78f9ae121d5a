package com.pelvero.gypermission;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.pelvero.gypermission.gyapi.Action;
import com.pelvero.gypermission.gyapi.DeniedExecutor;
import com.pelvero.gypermission.gyapi.SettingPageExecutor;
import com.pelvero.gypermission.gychecker.PermissionChecker;
import com.pelvero.gypermission.gyentity.PermissionParam;
import com.pelvero.gypermission.gywidget.DeniedDialogImpl;
import com.pelvero.gypermission.gywidget.NecessaryPermissionDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a list of permissions and ends with one Action.onAction call, unless a permission
 * marked necessary is still refused: then it ends without one. The missing ones are asked from
 * the activity through a headless fragment, which receives the result and hands it on to the
 * activity's onRequestPermissionsResult. A refusal shows DeniedDialogImpl
 * (resume asks again); a necessary permission refused for good shows NecessaryPermissionDialog
 * (resume opens the app's settings page and the lists are checked again on return).
 */
public class JunhaiAgentPermission {
    /** The Action's type: 0 = every permission granted, 1 = at least one denied. */
    public static final int TYPE_ALL_GRANTED = 0;
    public static final int TYPE_DENIED = 1;

    private static final int REQUEST_PERMISSIONS = 0x4A48;
    private static final int REQUEST_SETTINGS = 0x4A49;
    private static final String FRAGMENT_TAG = "junhai_permission";

    private List<PermissionParam> permissionList = new ArrayList<>();
    private Action action;

    /** Clears the list and the callback for a new request; the agent is reused. */
    public JunhaiAgentPermission build() {
        permissionList = new ArrayList<>();
        action = null;
        return this;
    }

    public void setPermissionList(List<PermissionParam> permissionList) {
        this.permissionList = permissionList != null ? permissionList : new ArrayList<PermissionParam>();
    }

    public void setRequestCallback(Action action) {
        this.action = action;
    }

    /** Ends at once when everything is granted; otherwise asks from context, which must be an Activity. */
    public void start(Context context) {
        if (context == null) { // e.g. no engine activity yet: nothing can be asked
            end(action, new ArrayList<PermissionParam>(), permissionList);
            return;
        }
        List<PermissionParam> granted = new ArrayList<>();
        List<PermissionParam> missing = new ArrayList<>();
        split(context, permissionList, granted, missing);
        if (missing.isEmpty() || !(context instanceof Activity)) {
            end(action, granted, missing);
            return;
        }
        Activity activity = (Activity) context;
        Fragment current = activity.getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (current instanceof RequestFragment && ((RequestFragment) current).params != null) {
            return; // a request is already on screen (e.g. a second tap): it ends that one
        }
        RequestFragment fragment = new RequestFragment();
        fragment.params = new ArrayList<>(permissionList);
        fragment.action = action;
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private static void split(Context context, List<PermissionParam> params,
                              List<PermissionParam> granted, List<PermissionParam> denied) {
        for (PermissionParam param : params) {
            // Below Android M every permission is granted at install.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || PermissionChecker.getInstance().hasPermission(context, param.getPermission())) {
                granted.add(param);
            } else {
                denied.add(param);
            }
        }
    }

    private static void end(Action action, List<PermissionParam> granted, List<PermissionParam> denied) {
        for (PermissionParam param : denied) {
            if (param.isNecessary()) {
                return; // the program cannot go on without it
            }
        }
        if (action != null) {
            action.onAction(denied.isEmpty() ? TYPE_ALL_GRANTED : TYPE_DENIED, granted, denied);
        }
    }

    /** Headless fragment: asks, receives the result, shows the dialogs and ends the request. */
    public static class RequestFragment extends Fragment {
        List<PermissionParam> params;
        Action action;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (params == null) {
                // Recreated by the system after the request it served was lost.
                remove();
            } else {
                ask();
            }
        }

        private void ask() {
            List<PermissionParam> granted = new ArrayList<>();
            List<PermissionParam> missing = new ArrayList<>();
            split(getActivity(), params, granted, missing);
            String[] names = new String[missing.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = missing.get(i).getPermission();
            }
            requestPermissions(names, REQUEST_PERMISSIONS);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getActivity().onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_PERMISSIONS || params == null) {
                return;
            }
            // Checked again rather than read from grantResults, which are empty when the
            // request was interrupted.
            final Activity activity = getActivity();
            final List<PermissionParam> granted = new ArrayList<>();
            final List<PermissionParam> denied = new ArrayList<>();
            split(activity, params, granted, denied);
            if (denied.isEmpty()) {
                finish(granted, denied);
                return;
            }
            List<PermissionParam> forGood = new ArrayList<>();
            for (PermissionParam param : denied) {
                if (param.isNecessary() && !activity.shouldShowRequestPermissionRationale(param.getPermission())) {
                    forGood.add(param);
                }
            }
            if (!forGood.isEmpty()) {
                NecessaryPermissionDialog.getInstance().showDialog(activity, forGood, new SettingPageExecutor() {
                    @Override
                    public void resume() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        try {
                            startActivityForResult(intent, REQUEST_SETTINGS);
                        } catch (ActivityNotFoundException e) {
                            finish(granted, denied);
                        }
                    }

                    @Override
                    public void cancel() {
                        finish(granted, denied);
                    }
                });
            } else {
                DeniedDialogImpl.getInstance().showDialog(activity, denied, new DeniedExecutor() {
                    @Override
                    public void resume() {
                        ask();
                    }

                    @Override
                    public void cancel() {
                        finish(granted, denied);
                    }
                });
            }
        }

        /** Back from the settings page: ends with the lists as they are now. */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_SETTINGS && params != null) {
                List<PermissionParam> granted = new ArrayList<>();
                List<PermissionParam> denied = new ArrayList<>();
                split(getActivity(), params, granted, denied);
                finish(granted, denied);
            }
        }

        private void finish(List<PermissionParam> granted, List<PermissionParam> denied) {
            Action done = action;
            params = null;
            action = null;
            remove();
            end(done, granted, denied);
        }

        private void remove() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
