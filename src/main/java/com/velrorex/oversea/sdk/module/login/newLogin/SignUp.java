/*
 * Builds the registration screen with email and password fields, a terms checkbox, links that open
 * the terms and privacy pages in an EMADialog, and a back link to the login screen. The confirm
 * button starts dark with no click listener. Ticking the checkbox gives it the normal style and
 * the registration handler, and unticking restores the dark, inert state. Registration itself goes
 * to LoginView.loginVerify with CheckUrl.checkRegister(). View references are kept on the
 * singleton so that setLayout can later reveal a verification-code image and its input field.
 */
package com.velrorex.oversea.sdk.module.login.newLogin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.NEOChangeLanguage;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.ToastHelper;
import com.velrorex.oversea.sdk.module.view.EMADialog;

public class SignUp {

    private static SignUp signUp;

    /**
     * True while the sign-up layout is showing: setSignUp(Activity, ResourceUtil) sets it, the
     * back link clears it, and other code can set it through the boolean setter.
     */
    private boolean isSignUp = false;

    private SignUp() {
    }

    public static synchronized SignUp getInstance() {
        if (signUp == null) {
            signUp = new SignUp();
        }
        return signUp;
    }

    /**
     * Stored as fields so that the checkbox listener and setLayout can reach them; they point into
     * the last activity passed to setSignUp.
     */
    TextView checkText1, checkText2, checkText3, checkText4;
    Button confirm;
    CheckBox checkBox;

    EditText verifyCode;
    ImageView codeView;

    public void setSignUp(final Activity act, final ResourceUtil mResourceUtil) {
        NEOChangeLanguage.switchLanguage(act);
        act.setContentView(mResourceUtil.getLayoutId("ema_signup"));
        isSignUp = true;
        TextView back_login = act.findViewById(mResourceUtil.getIdentifier("back_loginneo", "id"));
        checkText1 = act.findViewById(mResourceUtil.getIdentifier("terms_text1", "id"));
        checkText2 = act.findViewById(mResourceUtil.getIdentifier("terms_text2", "id"));
        checkText3 = act.findViewById(mResourceUtil.getIdentifier("terms_text3", "id"));
        checkText4 = act.findViewById(mResourceUtil.getIdentifier("terms_text4", "id"));
        checkBox = act.findViewById(mResourceUtil.getIdentifier("checkBox", "id"));
        confirm = act.findViewById(mResourceUtil.getIdentifier("confirm", "id"));
        final EditText account = act.findViewById(mResourceUtil.getIdentifier("sign_email", "id"));
        final EditText passWord = act.findViewById(mResourceUtil.getIdentifier("sign_password", "id"));

        verifyCode = act.findViewById(mResourceUtil.getIdentifier("signverify_code", "id"));
        codeView = act.findViewById(mResourceUtil.getIdentifier("signcode_view", "id"));

        // The code input and its image stay hidden until setLayout supplies a bitmap.
        verifyCode.setVisibility(View.INVISIBLE);
        codeView.setVisibility(View.INVISIBLE);

        // Tapping the second terms text opens the terms page in an EMADialog, created on the UI
        // thread.
        checkText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMALog.i("#############show terms###########");
                ThreadUtil.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = new WebView(act);
                        webView.destroy();
                        new EMADialog(act, "https://www.company.example/terms", false).show();
                    }
                });
            }
        });

        // The fourth terms text opens the privacy page in the same way.
        checkText4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMALog.i("#############show privacy###########");
                ThreadUtil.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WebView webView = new WebView(act);
                        webView.destroy();
                        new EMADialog(act, "https://www.company.example/privacy", false).show();
                    }
                });
            }
        });

        // The dark rounded background matches the unchecked state, so the button looks disabled
        // before the box is first ticked.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(12);
        // Context.getColor exists only from API 23 (M); older devices use Resources.getColor
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gradientDrawable.setColor(act.getColor(ResourceUtil.getInstance(act).getIdentifier("neo_dark_color", "color")));
        } else {
            gradientDrawable.setColor(act.getResources().getColor(ResourceUtil.getInstance(act).getIdentifier("neo_dark_color", "color")));
        }
        confirm.setBackground(gradientDrawable);

        // Built once and attached or detached by the checkbox listener, so the same validation
        // runs every time the box is ticked again.
        final View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = account.getText().toString().trim().replaceAll(" ", "");
                String password = passWord.getText().toString().trim().replaceAll(" ", "");
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    ToastHelper.toast(act, ResourceUtil.getInstance(act).getString("ema_account_null"));
                } else {

                    if (!LoginNEO.getInstance().isEmail(userName)) {
                        ToastHelper.toast(act, ResourceUtil.getInstance(act).getString("ema_not_email"));
                        return;
                    }
                    // Uses the same email and password checks as the upgrade form, then submits to
                    // the register URL with empty verification codes.
                    LoginView.getInstance().loginVerify(userName, password, "", "", CheckUrl.checkRegister());
                }
            }
        };

        // The confirm button only reacts once the terms checkbox is ticked
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    confirm.setBackground(
                            act.getResources().getDrawable(mResourceUtil.getIdentifier("button_styles", "drawable")));
                    confirm.setOnClickListener(click);
                } else {
                    GradientDrawable darkBackground = new GradientDrawable();
                    darkBackground.setCornerRadius(12);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        darkBackground.setColor(act.getColor(ResourceUtil.getInstance(act).getIdentifier("neo_dark_color", "color")));
                    } else {
                        darkBackground.setColor(act.getResources().getColor(ResourceUtil.getInstance(act).getIdentifier("neo_dark_color", "color")));
                    }
                    confirm.setBackground(darkBackground);
                    // With the listener removed, taps on confirm do nothing until the box is
                    // ticked again.
                    confirm.setOnClickListener(null);
                }
            }
        });

        back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflates the login screen into the same activity in place of this layout.
                LoginNEO.getInstance().setLoginNEO(act, mResourceUtil);
                isSignUp = false;
            }
        });


    }

    /**
     * setSignUp must run first, because codeView and verifyCode are only assigned there and would
     * otherwise be null.
     */
    public void setLayout(final Activity act, Bitmap bitmap) {
        codeView.setImageBitmap(bitmap);
        verifyCode.setVisibility(View.VISIBLE);
        codeView.setVisibility(View.VISIBLE);
    }

    public boolean isSignUp() {
        return isSignUp;
    }

    public void setSignUp(boolean signUp) {
        isSignUp = signUp;
    }
}
