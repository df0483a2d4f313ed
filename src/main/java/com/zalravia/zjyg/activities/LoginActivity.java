/*
 * Shows the sign-in screen, highlights whichever of the account or password rows has focus, and
 * sends the trimmed credentials to LoginService once both are non-empty and the network is
 * connected. A wait dialog stays up until the service callback answers. The callback shows a toast
 * for a null reply, a reply without user data, or a frozen account. Otherwise it opens
 * BusinessActivity for user levels 1 and 4 and MemberActivity for any other level. On success the
 * user data is kept on MyApplication and written to preferences on a background thread, then this
 * screen finishes.
 */
package com.zalravia.zjyg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.dialog.WaitDialog;
import com.zalravia.zjyg.models.LoginMessage;
import com.zalravia.zjyg.models.LoginUserData;
import com.zalravia.zjyg.service.LoginService;
import com.zalravia.zjyg.utils.NetWorkUtil;
import com.zalravia.zjyg.utils.PreferenceUtils;
import com.zalravia.zjyg.utils.ToastUtil;
import com.zalravia.zjyg.views.BaseActivity;

public class LoginActivity extends BaseActivity implements View.OnFocusChangeListener {

    private View rlUserName, rlPassword;
    private ImageView ivUserName, ivPassword;
    private EditText etUseAccount, etPassword;
    private Button btnLogin;

    private String userAccount, userPassword;

    /**
     * Starts at 1 rather than 0, so the setFocus(0) call at the end of initView differs from it
     * and actually paints the account row as focused on first show.
     */
    private int curFocusNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initActionBar();
        setActionBarTitle("登录");
        getIvActionBarBack().setVisibility(View.GONE);
        initView();
    }

    @SuppressWarnings("Convert2Lambda")
    private void initView() {

        rlUserName = findViewById(R.id.rlUserName);
        rlPassword = findViewById(R.id.rlPassword);
        ivUserName = (ImageView) findViewById(R.id.ivUserName);
        ivPassword = (ImageView) findViewById(R.id.ivPassword);
        etUseAccount = (EditText) findViewById(R.id.etUserAccount);
        etPassword = (EditText) findViewById(R.id.etPassword);

        // Each field gets its own listener that maps a focus gain to position 0 (account) or 1
        // (password); losing focus does nothing, because the field that gains focus triggers the
        // repaint.
        etUseAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    setFocus(0);
                }
            }
        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    setFocus(1);
                }
            }
        });

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        //注册
        findViewById(R.id.tvRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        //忘记密码
        findViewById(R.id.tvForgetPassWord).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 startActivity(new Intent(LoginActivity.this, RetrievePasswordActivity.class));
            }
        });

        // Because curFocusNum starts at 1, this call passes the check in setFocus: the account row
        // gets the focused background and icon, and the password row gets the normal ones.
        setFocus(0);
    }

    /**
     * Maps a focus gain to the same positions as the per-field listeners, by view id; views with
     * any other id are ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            switch (v.getId()) {
                case R.id.etUserAccount:
                    setFocus(0);
                    break;
                case R.id.etPassword:
                    setFocus(1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Position 0 paints the account row focused and the password row normal, and 1 does the
     * reverse. A call with the current position does nothing. Any other value is stored in
     * curFocusNum without repainting.
     */
    private void setFocus(int position) {
        if(position != curFocusNum) {
            curFocusNum = position;
            switch (position) {
                case 0:
                    rlUserName.setBackgroundResource(R.drawable.edit_text_focused);
                    ivUserName.setImageResource(R.drawable.ic_login_user_name_focused);

                    rlPassword.setBackgroundResource(R.drawable.edit_text_normal);
                    ivPassword.setImageResource(R.drawable.ic_login_password_normal);
                    break;
                case 1:
                    rlPassword.setBackgroundResource(R.drawable.edit_text_focused);
                    ivPassword.setImageResource(R.drawable.ic_login_password_focused);

                    rlUserName.setBackgroundResource(R.drawable.edit_text_normal);
                    ivUserName.setImageResource(R.drawable.ic_login_user_name_normal);
                    break;
                default:
                    break;
            }
        }
    }
    //登录逻辑
    private void login() {
        // Trimming makes input of only spaces count as empty and fail the check below; the trimmed
        // password, not the raw text, is what gets sent and later saved.
        userAccount = etUseAccount.getText().toString().trim();
        userPassword = etPassword.getText().toString().trim();

        if(!userAccount.equals("") && !userPassword.equals("")){
            // Connectivity is checked before the wait dialog is created, so an offline attempt
            // shows only a toast and leaves no dialog to dismiss.
            if(!NetWorkUtil.isConnected(this)) {
                ToastUtil.show(this, "网络未连接");
                return;
            }
            final WaitDialog waitDialog = new WaitDialog();
            waitDialog.show(getSupportFragmentManager(), "wait");
            // Each early return in this callback dismisses the dialog itself. A null message shows
            // the do_not_link_webservice string instead of any server text.
            new LoginService().getWebServiceResult(userAccount, userPassword, new LoginService.OnLoginCallBack() {
                @Override
                public void callBack(LoginMessage loginMessage) {
                    if (loginMessage == null) {
                        ToastUtil.show(LoginActivity.this, R.string.do_not_link_webservice);
                        waitDialog.dismiss();
                        return;
                    }
                    // A reply without user data is a rejected login, and the server's own message
                    // is shown as the toast.
                    if (loginMessage.getLoginUserData() == null) {
                        ToastUtil.show(LoginActivity.this, loginMessage.getMessage());
                        waitDialog.dismiss();
                        return;
                    }
                    if (loginMessage.getLoginUserData().isFrozen()) {
                        ToastUtil.show(LoginActivity.this, "账号已冻结");
                        waitDialog.dismiss();
                        return;
                    }

                    // Level 1 or 4 opens BusinessActivity; any other level, for example 2, opens
                    // MemberActivity. MemAndBusInfoActivity uses the same level split to choose
                    // which rows to show.
                    if(loginMessage.getLoginUserData().getUserLevel()==1 || loginMessage.getLoginUserData().getUserLevel()==4){
                        startActivity(new Intent(LoginActivity.this, BusinessActivity.class));
                    }else{
                        startActivity(new Intent(LoginActivity.this, MemberActivity.class));
                    }

                    //保存用户信息;
                    ((MyApplication) getApplication()).setLoginUserData(loginMessage.getLoginUserData());
                    //记住用户帐号密码
                    remember(loginMessage.getLoginUserData(), userPassword);
                    // Finishing removes the login screen from the back stack, so pressing back on
                    // the next screen does not return here.
                    finish();

                }
            });

        } else {
            ToastUtil.show(this, "缺少必要信息");
        }

    }
    /**
     * 保存用户账号和密码，便于下次软件使用
     */
    public void remember(final LoginUserData loginUserData, final String userPassword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PreferenceUtils.setPrefString(LoginActivity.this,"userAccount",loginUserData.getUserName());
                PreferenceUtils.setPrefSecret(LoginActivity.this,"userPassword",userPassword);
                PreferenceUtils.setPrefInt(LoginActivity.this,"userid", loginUserData.getUserId());
                PreferenceUtils.setPrefInt(LoginActivity.this,"userlevel", loginUserData.getUserLevel());
                PreferenceUtils.setPrefString(LoginActivity.this,"Img",loginUserData.getImg());
                PreferenceUtils.setPrefString(LoginActivity.this,"Phone",loginUserData.getPhone());
                PreferenceUtils.setPrefInt(LoginActivity.this, "BankId", loginUserData.getBankId());
                PreferenceUtils.setPrefString(LoginActivity.this, "BankAddr", loginUserData.getBankAddr());
                PreferenceUtils.setPrefString(LoginActivity.this, "BankAccount", loginUserData.getBankAccount());
                PreferenceUtils.setPrefString(LoginActivity.this, "LastLoginDate", loginUserData.getLastLoginDate());
                PreferenceUtils.setPrefBoolean(LoginActivity.this, "IsFrozen", loginUserData.isFrozen());
                PreferenceUtils.setPrefString(LoginActivity.this, "Area", loginUserData.getArea());
            }
        }).start();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }
}
