/*
 * Shows a splash screen, checks the storage permissions, and then opens the activity named in
 * GYACTIVITY_CLASS_NAME. onCreate builds the permission agent and plays two logo animations. When
 * the left logo's animation ends, the code branches. If both storage permissions are held, it runs
 * the storage request at once. If not, it shows a background image that runs the same request when
 * tapped. Each request callback opens the next activity and finishes the splash. The static
 * helpers getNecessaryPermissions, openCamera and openAudio build PermissionParam lists and pass
 * them, with an Action callback, to the one agent held by the static instance.
 */
package com.pelvero;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltevio.utils.LanguageHelper;
import com.veltevio.utils.ResourceUtils;
import com.pelvero.gypermission.JunhaiAgentPermission;
import com.pelvero.gypermission.gyapi.Action;
import com.pelvero.gypermission.gychecker.PermissionChecker;
import com.pelvero.gypermission.gyentity.PermissionParam;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public class GYPermissionActivity extends Activity {

    /**
     * Resolved with Class.forName at launch time; if the class is not found, the stack trace is
     * printed and the splash still finishes.
     */
    private static final String GYACTIVITY_CLASS_NAME = "com.pelvero.GYActivity";

    /**
     * Created on first use by getAgent and then reused; the static helpers reach it through
     * getInstance().
     */
    private JunhaiAgentPermission jhAgent = null;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at that same activity.
     */
    private static GYPermissionActivity instance;

    /**
     * Returns the instance stored by onCreate. If there is none yet, or it was destroyed, it creates
     * one so the static helpers always have an agent holder.
     */
    public static GYPermissionActivity getInstance() {
        if (instance == null) {
            instance = new GYPermissionActivity();
        }
        return instance;
    }

    /**
     * Only used for the check in onCreate; getNecessaryPermissions builds its own array of the
     * same two permissions, so editing one list does not change the other.
     */
    String [] necessaryPermissionList = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Copies v's current layout params, so v must already have them. Left and top margins become x
     * and y, and right and bottom become x plus width and y plus height. For example, width 100
     * with x 10 gives a right margin of 110. The result is wrapped as RelativeLayout params.
     */
    public static void setLayout(View v, int x, int y) {
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(v.getLayoutParams());
        margin.setMargins(x, y, x + margin.width, y + margin.height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        v.setLayoutParams(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before getAgent so that static helpers called while the splash is alive use
        // this activity's agent.
        instance = this;
        getAgent();    //实例化Junhai代理
        LogUtil.showLog("初始化");
        LanguageHelper.initFromJava(this);//初始化language

        // Android requires window features to be requested before setContentView, which is why
        // this comes ahead of the layout call.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A one-element array so the anonymous listeners can change it; it stays false until the
        // logo animation ends, so earlier taps do nothing.
        final boolean[] canClickLoadBg = {false};

        setContentView(ResourceUtils.getLayoutId(this,"splash"));
        final ImageView loading_bg = findViewById(ResourceUtils.getId(this,"loading_bg"));

        final Activity context = this;

        loading_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canClickLoadBg[0]) return;
                getNecessaryPermissions(new Action() {
                    @Override
                    public void onAction(int type, List<PermissionParam> granted, List<PermissionParam> denied) {
                        try {
                            Class<?> gyActivity = Class.forName(GYACTIVITY_CLASS_NAME);
                            Intent intent = new Intent(GYPermissionActivity.this,gyActivity);
                            startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                }, context);
            }
        });
        // Kept hidden unless the logo animation ends with a permission missing.
        loading_bg.setVisibility(View.INVISIBLE);
        // Played on loading_bg only in the missing-permission branch; its listener has no effect.
        Animation bgAnim = AnimationUtils.loadAnimation(this, ResourceUtils.getAnimId(this,"load_anim"));

        bgAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        // Stops at the first missing permission; for example, if read is held but write is not,
        // the result becomes false on the second check.
        PermissionChecker gyChecker = PermissionChecker.getInstance();
        boolean hasAllPermissions = true;
        for(int i = 0; i < necessaryPermissionList.length; i ++){
            if(!gyChecker.hasPermission(this,necessaryPermissionList[i])){
                hasAllPermissions = false;
                break;
            }
        }
        if(hasAllPermissions) {
            LogUtil.showLog("hasAllPermissions");
        } else {
            LogUtil.showLog("notHasAllPermissions");
        }

        ImageView img_logo = findViewById(ResourceUtils.getId(this, "logo_neo"));
        img_logo.startAnimation(AnimationUtils.loadAnimation(this, ResourceUtils.getAnimId(this, "load_anim_right")));
        ImageView img_logo_gy = findViewById(ResourceUtils.getId(this, "logo_gy"));
        Animation animation = AnimationUtils.loadAnimation(this, ResourceUtils.getAnimId(this, "load_anim_left"));
        img_logo_gy.startAnimation(animation);

        // A final copy so the anonymous listener below can read the result.
        final boolean finalHasAllPermissions = hasAllPermissions;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Taps on the background count from this point on, in both branches.
                canClickLoadBg[0] = true;

                if (finalHasAllPermissions) {
                    // Even with both permissions held, the request still goes through the agent,
                    // and its callback opens the next activity with a fade.
                    getNecessaryPermissions(new Action() {
                        @Override
                        public void onAction(int type, List<PermissionParam> granted, List<PermissionParam> denied) {
                            try {
                                Class<?> gyActivity = Class.forName(GYACTIVITY_CLASS_NAME);
                                Intent intent = new Intent(GYPermissionActivity.this,gyActivity);
                                LogUtil.showLog("startGActi");
                                startActivity(intent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            finish();
                        }
                    }, context);
                } else {
                    // With a permission missing, the background appears and waits for a tap that
                    // triggers the request.
                    loading_bg.setVisibility(View.VISIBLE);
                    loading_bg.startAnimation(bgAnim);
                }
            }
        });
        hideVirtualButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static helpers then get a fresh agent holder instead of this finished splash.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 隐藏虚拟按键
     */
    protected void hideVirtualButton() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Immersive sticky mode hides the navigation and status bars; the layout flags let content
        // draw behind where they would be.
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View
                .SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View
                .SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        params.systemUiVisibility = visibility;
        // The display-cutout field exists only from API 28, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(params);
    }

    /**
     * 获取Junhai代理实例
     *
     * @return JunhaiAgent实例
     */
    private JunhaiAgentPermission getAgent() {
        // build runs once, when the agent is first created; openCamera and openAudio call build
        // again on every request.
        if (jhAgent == null) {
            jhAgent = new JunhaiAgentPermission();
            jhAgent.build();
        }
        return jhAgent;
    }

    // 申请存储权限
    public static void getNecessaryPermissions(Action action, Context context) {
        // 要申请的必要权限
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // 权限被禁止时给用户的提示，弹给用户的对话框中显示
        String[] deniedTextArray = new String[]{
                LanguageHelper.getString("permission_read_memory"),
                LanguageHelper.getString("permission_write_memory")};
        // Each permission is paired with the denied text at the same index, so both arrays must be
        // the same length. Both storage permissions are marked necessary, and their necessary text
        // is the same as the denied text.
        List<PermissionParam> permissionParams = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            PermissionParam permissionParam = new PermissionParam();
            permissionParam.setPermission(permissions[i]);
            permissionParam.setDeniedText(deniedTextArray[i]);
            permissionParam.setNecessary(true);// 设置这个权限是否是必要的，即使被拒，程序也不能继续
            permissionParam.setNecessaryText(deniedTextArray[i]);
            permissionParams.add(permissionParam);
        }

        // If no splash is alive, getInstance constructs a plain activity object, and that object's
        // agent is used; every call hands the same shared agent a fresh list and callback.
        JunhaiAgentPermission jhAgent = GYPermissionActivity.getInstance().getAgent();
        jhAgent.setPermissionList(permissionParams);
        jhAgent.setRequestCallback(action);
        jhAgent.start(context);
    }

    /**
     * 打开摄像头
     *
     * @param action Action回调
     */
    public static void openCamera(final Action action) {
        // Asks for the camera alone without calling setNecessary, and starts on the Cocos2d-x
        // activity rather than on a context passed in.
        String[] permissions = new String[]{
                Manifest.permission.CAMERA};
        // 权限被禁止时给用户的提示，弹给用户的对话框中显示
        String[] deniedTextArray = new String[]{
                LanguageHelper.getString("permission_camera")};
        List<PermissionParam> permissionParams = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            PermissionParam permissionParam = new PermissionParam();
            permissionParam.setPermission(permissions[i]);
            permissionParam.setDeniedText(deniedTextArray[i]);
            permissionParams.add(permissionParam);
        }
        GYPermissionActivity instance = GYPermissionActivity.getInstance();
        JunhaiAgentPermission jhAgent = instance.getAgent();
        jhAgent.build();
        jhAgent.setPermissionList(permissionParams);
        jhAgent.setRequestCallback(action);
        jhAgent.start(Cocos2dxHelper.getActivity());
    }

    /**
     * 打开录音机
     *
     * @param action Action回调
     */
    public static void openAudio(final Action action) {
        // Same steps as openCamera, with the audio-recording permission and its own denied text.
        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO};
        // 权限被禁止时给用户的提示，弹给用户的对话框中显示
        String[] deniedTextArray = new String[]{
                LanguageHelper.getString("permission_audio_record")};
        List<PermissionParam> permissionParams = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            PermissionParam permissionParam = new PermissionParam();
            permissionParam.setPermission(permissions[i]);
            permissionParam.setDeniedText(deniedTextArray[i]);
            permissionParams.add(permissionParam);
        }
        GYPermissionActivity instance = GYPermissionActivity.getInstance();
        JunhaiAgentPermission jhAgent = instance.getAgent();
        jhAgent.build();
        jhAgent.setPermissionList(permissionParams);
        jhAgent.setRequestCallback(action);
        jhAgent.start(Cocos2dxHelper.getActivity());
    }
}
