/*
 * Runs the email-account login screen. setLoginNEO inflates the layout, binds the views, fills in
 * the first saved account and wires the buttons, and the login button checks the input before
 * handing off to LoginView.loginVerify. One shared instance keeps the bound views between calls,
 * so saveAccountInfo, setLayout and the popup callbacks depend on setLoginNEO having run first.
 * The isNeo flag is set on entry and cleared on sign-up, back or forgot-password; LoginView reads
 * it to choose where a returned verification image goes. Saved accounts are kept in mAccounts and
 * shown in a drop-down popup whose item and delete callbacks come back to this class.
 */
package com.velrorex.oversea.sdk.module.login.newLogin;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.NEOChangeLanguage;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ToastHelper;
import com.velrorex.oversea.sdk.config.SdkConfig;

import java.util.ArrayList;

/**
 * EMA neo账号登录界面管理类
 */
public class LoginNEO implements SelectListAdapter.OnItemClickListener, SelectListAdapter.OnDelBtnClickListener,PopupWindow.OnDismissListener {
    /**
     * Lazily created by getInstance and kept for the process, so fields bound for one activity
     * stay until setLoginNEO is called again.
     */
    private static LoginNEO loginNeo;
    Activity mAct;
    /**
     * mAccounts:保存账户名，使用ArrayList，便于排序
     */
    private ArrayList<String> mAccounts;

    /**
     * 输入框上的箭头,账户列表popwindow，layoutinflater加载布局
     */
    private PopupWindow mSelectWindow;
    private ImageButton mArrow;
    private LayoutInflater mInflater;
    private ResourceUtil mResource;
    /**
     * True while this screen is shown; LoginView checks it before SignUp when routing a
     * verification image.
     */
    private boolean isNeo =false;

    private EditText account;
    private EditText passWord;
    private TextView checkText;
    private CheckBox checkBox;
    Button sign_up ;
    TextView forgotPassword;
    Button log_in_neo ;
    /**
     * The verification input and its image stay hidden until setLayout gets an image from a failed
     * login.
     */
    EditText verifyCode;
    ImageView codeView;

    private LoginNEO() {

    }

    public static synchronized LoginNEO getInstance() {
        if (loginNeo == null) {
            loginNeo = new LoginNEO();
        }
        return loginNeo;
    }

    public void setLoginNEO(final Activity act,final ResourceUtil mResourceUtil) {
        NEOChangeLanguage.switchLanguage(act);
        mAct = act;
        mResource=mResourceUtil;
        act.setContentView(mResourceUtil.getLayoutId("ema_loginneo"));
         account = act.findViewById(mResourceUtil.getIdentifier("neo_email", "id"));
         passWord = act.findViewById(mResourceUtil.getIdentifier("neo_password", "id"));
        isNeo = true;
         checkText = act.findViewById(mResourceUtil.getIdentifier("neo_text", "id"));
         checkBox = act.findViewById(mResourceUtil.getIdentifier("checkBoxneo", "id"));
         sign_up = act.findViewById(mResourceUtil.getIdentifier("sign_up", "id"));
         log_in_neo = act.findViewById(mResourceUtil.getIdentifier("log_in_neo", "id"));
        TextView back = act.findViewById(mResourceUtil.getIdentifier("back_login", "id"));
         forgotPassword = act.findViewById(mResourceUtil.getIdentifier("forgot", "id"));
        verifyCode = act.findViewById(mResourceUtil.getIdentifier("verify_code", "id"));
         codeView = act.findViewById(mResourceUtil.getIdentifier("code_view", "id"));
        mArrow = act.findViewById(mResourceUtil.getIdentifier("input_arrow", "id"));
        // Both start hidden on every entry, even if an earlier attempt had revealed them.
        verifyCode.setVisibility(View.INVISIBLE);
        codeView.setVisibility(View.INVISIBLE);
        // Must run after account and passWord are bound, because it writes the first saved account
        // into them.
        initData(act);
        // Integer.valueOf throws NumberFormatException if the status isn't numeric. At 4 or more
        // the button is only greyed and gets no listener, so a tap does nothing.
        if (Integer.valueOf(SdkConfig.getInstance().getStatus()) >= 4) {
            sign_up.setBackgroundColor(Color.GRAY);
        } else {
            sign_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SignUp.getInstance().setSignUp(act, mResourceUtil);
                    isNeo = false;
                }
            });
        }
        mArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no saved accounts the popup never opens and the arrow keeps its drop-down
                // image.
                if (mAccounts.size() != 0) {
                    mArrow.setBackgroundResource(mResourceUtil.getIdentifier("dropup", "drawable"));
                    //显示账户列表
                    showAccountChoiceWindow(mResourceUtil);
                }
            }
        });

        log_in_neo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String email = account.getText().toString().trim().replaceAll(" ", "");
                String password = passWord.getText().toString().trim().replaceAll(" ", "");
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                    ToastHelper.toast(act,
                            ResourceUtil.getInstance(act).getString("ema_account_null"));
                    return;
                }
                // Patterns.EMAIL_ADDRESS has to match the whole string, not just part of it.
                if (!isEmail(email)) {
                    ToastHelper.toast(act,
                            ResourceUtil.getInstance(act).getString("ema_not_email"));
                    return;
                }
                String code = verifyCode.getText().toString().trim().replaceAll(" ", "");
                if (TextUtils.isEmpty(code)) {
                    code = "";
                }

                // Network access, signing and the response are handled in loginVerify. On success
                // it calls back into saveAccountInfo here.
                LoginView.getInstance().loginVerify(
                        email, password, "0", code, CheckUrl.checkLogin());
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing isNeo keeps a later verification image from being routed to this screen
                // once it has been left.
                LoginView.getInstance().setLoginView(act, mResourceUtil);
                isNeo = false;
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPassWord.getInstance().forgotPassWord(act, mResourceUtil);
                isNeo=false;
            }
        });
        EMALog.d("login_neo click over");
    }

    /**
     * 保存账户密码
     *
     * @param email    用户名
     * @param password 密码
     */
    public void saveAccountInfo(String email, String password) {
        // 保存邮箱、密码到本地
        if (checkBox.isChecked()) {
            // A checked box stores the password. Otherwise the email is stored with an empty
            // password. Either way the entry gets the current time in milliseconds. This is called
            // from LoginView's background thread and reads checkBox, so it needs setLoginNEO to
            // have bound the views.
            SaveUserInfo.getInstance().setAccountInfo(
                    mAct, email, password, System.currentTimeMillis());
        } else {
            SaveUserInfo.getInstance().setAccountInfo(
                    mAct, email, "", System.currentTimeMillis());
        }
    }

    /**
     * 初始加载数据
     *
     * @param act Activity
     */
    private void initData(Activity act) {
        mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAccounts = new ArrayList<>();
        // The empty list is passed in, and the list that comes back replaces it.
        mAccounts = SaveUserInfo.getInstance().getAccountInfo(act, mAccounts);
        if (mAccounts.size() != 0) {
            // Index 0 is the entry shown by default; listSort puts a chosen account there.
            account.setText(mAccounts.get(0));
            if (SaveUserInfo.getInstance().getAccountMap() != null) {
                passWord.setText((CharSequence) SaveUserInfo.getInstance().getAccountMap().get(mAccounts.get(0)));
            }
        }
    }

    /**
     * 展示已存账户名
     *
     * @param resource ResourceUtil
     */
    private void showAccountChoiceWindow(ResourceUtil resource) {
        // A new content view and adapter are built on every open, so the popup always reflects the
        // current mAccounts.
        View contentView = mInflater.inflate(resource.getLayoutId("ema_mylist"), null);
        RelativeLayout listLayout =
                contentView.findViewById(resource.getIdentifier("input_select_listlayout", "id"));
        ListView accountList =
                contentView.findViewById(resource.getIdentifier("input_select_list", "id"));

        accountList.setDividerHeight(0);
        // 已存账户名列表的适配器
        SelectListAdapter adapter = new SelectListAdapter(mAct, mAccounts);

        // 添加listener
        adapter.setOnItemClickListener(this);
        adapter.setOnDelBtnClickListener(this);
        accountList.setAdapter(adapter);

        // The width matches the account field's measured width, so the drop-down lines up under
        // it. Being focusable, the popup takes touches until it is dismissed.
        mSelectWindow = new PopupWindow(listLayout, account.getMeasuredWidth(), ActionBar.LayoutParams.WRAP_CONTENT, true);
        mSelectWindow.setOutsideTouchable(true);
        mSelectWindow.setFocusable(true);
        // Dismissal, whether by item, delete or outside touch, brings the arrow back to its
        // drop-down image through onDismiss.
        mSelectWindow.setOnDismissListener(this);
        mSelectWindow.showAsDropDown(account, 0, 0);
    }

    /**
     * 是否是邮箱
     *
     * @param email Email
     * @return true是邮箱， false不是邮箱
     */
    public boolean isEmail(String email) {

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Called on the UI thread by LoginView once a verification image has been downloaded; it shows
     * the image and reveals the input.
     */
    public void setLayout(Activity act, Bitmap map) {
        codeView.setImageBitmap(map);
        verifyCode.setVisibility(View.VISIBLE);
        codeView.setVisibility(View.VISIBLE);
    }

    public boolean isNeo() {
        return isNeo;
    }

    public void setNeo(boolean neo) {
        isNeo = neo;
    }

    @Override
    public void onDismiss() {
        // popWindow消失调用
        mArrow.setBackgroundResource(mResource.getIdentifier("dropdown", "drawable"));
    }

    @Override
    public void onItemClicked(int index) {
        // The popup is dismissed before the fields change, which also resets the arrow.
        mSelectWindow.dismiss();
        account.setText(mAccounts.get(index));
        if (SaveUserInfo.getInstance().getAccountMap() != null) {
            passWord.setText((CharSequence) SaveUserInfo.getInstance().getAccountMap().get(mAccounts.get(index)));
        }
        // 重置已存储账户列表的排列顺序
        listSort(mAccounts.get(index));
    }

    @Override
    public void onDelBtnClicked(int index) {
        mSelectWindow.dismiss();
        // The account is removed from stored data and from the password map before the in-memory
        // list, while index still points at it.
        SaveUserInfo.getInstance().deletAccountInfo(mAct, mAccounts.get(index));
        if (SaveUserInfo.getInstance().getAccountMap() != null) {
            SaveUserInfo.getInstance().deletMap(mAccounts.get(index));
        }
        String deleted = mAccounts.remove(index);
        // Only when the field shows the deleted account is it replaced, with the new first entry
        // or with "" if the list is now empty.
        if (account.getText().toString().equals(deleted)) {
            EMALog.d("onDelBtnClicked:");
            String firstAccount = "";
            if (mAccounts.size() != 0) {
                firstAccount = mAccounts.get(0);
            }
            account.setText(firstAccount);
            if (SaveUserInfo.getInstance().getAccountMap() != null) {
                passWord.setText((CharSequence) SaveUserInfo.getInstance().getAccountMap().get(firstAccount));
            }

        }
    }
    /**
     * Swaps each entry equal to account with index 0; the old first entry takes the chosen slot.
     * Example: ["a","b","c"] with "c" gives ["c","b","a"], not ["c","a","b"].
     */
    public void listSort(String account) {
        if (mAccounts == null) {
            return;
        }
        int size = mAccounts.size();
        if (size <= 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            if (account.equals(mAccounts.get(i))) {
                String temp = mAccounts.get(0);
                mAccounts.set(0, mAccounts.get(i));
                mAccounts.set(i, temp);
            }
        }
    }
}
