/*
 * One screen changes either the login password or the trade password, chosen once from the
 * "ModifyPasswordMark" intent extra and kept in isChangeLoginPassword. The submit button routes to
 * changeLoginPwd or changeTradePwd, which share one flow: read and trim both fields, reject
 * identical passwords, check the network, show a WaitDialog, then call the matching service with
 * the logged-in user's id. Each service callback toasts the server message or a connection error
 * and dismisses the dialog. Only the login path also saves the new password to preferences.
 */
package com.zalravia.zjyg.activities;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.dialog.WaitDialog;
import com.zalravia.zjyg.models.BaseMessage;
import com.zalravia.zjyg.service.ChangePawService;
import com.zalravia.zjyg.service.ChangeTradeService;
import com.zalravia.zjyg.utils.NetWorkUtil;
import com.zalravia.zjyg.utils.PreferenceUtils;
import com.zalravia.zjyg.utils.ToastUtil;
import com.zalravia.zjyg.views.BaseActivity;

public class ModifyPasswordActivity extends BaseActivity {

    private EditText etNewPassword;
    private EditText etOldPassword;
    private Button btnShowLoginPassword;

    /**
     * Whether the new-password field shows plain text; btnShowLoginPassword flips it together with
     * the button label.
     */
    private boolean isLoginPasswordShow = false;

    /**
     * True for the login password and false for the trade password; read on each submit.
     */
    private boolean isChangeLoginPassword = true;

    /**
     * A new instance is created on each submit, and the service callback dismisses whichever
     * instance the field holds when it runs.
     */
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
    }

    private void initView() {
        initActionBar();

        // A value of 0, or a missing extra, selects the login password; any other value selects
        // the trade password.
        int mark = getIntent().getIntExtra("ModifyPasswordMark", 0);
        if (mark == 0) {
            setActionBarTitle("修改登录密码");
            isChangeLoginPassword = true;
        } else {
            setActionBarTitle("修改交易密码");
            isChangeLoginPassword = false;
        }

        etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        etOldPassword = (EditText) findViewById(R.id.etOldPassword);

        btnShowLoginPassword = (Button) findViewById(R.id.btnShowLoginPassword);
        // Only the new-password field is toggled; the old-password field keeps whatever
        // transformation its layout gives it.
        btnShowLoginPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoginPasswordShow) {
                    isLoginPasswordShow = false;
                    btnShowLoginPassword.setText("显示密码");
                    etNewPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else {
                    isLoginPasswordShow = true;
                    btnShowLoginPassword.setText("隐藏密码");
                    etNewPassword.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }


            }
        });

        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isChangeLoginPassword) {
                    changeLoginPwd();
                } else {
                    changeTradePwd();
                }
            }
        });

    }

    /**
     * The trimmed inputs are compared first, so two empty fields, for example, count as equal and
     * are rejected with the duplicate toast before any request is made.
     */
    private void changeLoginPwd() {
        final String inputOldPwd = etOldPassword.getText().toString().trim();
        final String inputNewPwd = etNewPassword.getText().toString().trim();
        if (!inputNewPwd.equals(inputOldPwd)) {
            if (!NetWorkUtil.isConnected(this)) {
                ToastUtil.show(this, R.string.do_not_link_net);
            } else {
                waitDialog = new WaitDialog();
                waitDialog.show(getSupportFragmentManager(), "wait");
                ChangePawService service = new ChangePawService();
                service.getWebServiceResult(((MyApplication) getApplication()).getLoginUserData().getUserId(), inputOldPwd,
                        inputNewPwd, new ChangePawService.ChangeCallBack() {
                            @Override
                            public void callback(BaseMessage baseMessage) {
                                if (baseMessage != null) {
                                    if (baseMessage.getStatus() == 0) {
                                        // Status 0 is the only case that stores the new password
                                        // under "userPassword" and closes the screen; the server's
                                        // message is toasted for every non-null response.
                                        PreferenceUtils.setPrefSecret(ModifyPasswordActivity.this, "userPassword", inputNewPwd);

                                        finish();
                                    }
                                    ToastUtil.show(ModifyPasswordActivity.this, baseMessage.getMessage());
                                } else {
                                    // A null response is reported as the web service being
                                    // unreachable.
                                    ToastUtil.show(ModifyPasswordActivity.this,R.string.do_not_link_webservice);
                                }
                                // Runs on every callback path, including after finish() has been
                                // called.
                                waitDialog.dismiss();
                            }
                        });
            }

        } else {
            ToastUtil.show(this, "密码不能重复");
        }
    }

    /**
     * Same flow as changeLoginPwd but through ChangeTradeService, and nothing is written to
     * preferences on status 0.
     */
    private void changeTradePwd() {
        final String inputOldPwd = etOldPassword.getText().toString().trim();
        final String inputNewPwd = etNewPassword.getText().toString().trim();
        if (!inputNewPwd.equals(inputOldPwd)) {
            if (!NetWorkUtil.isConnected(this)) {
                ToastUtil.show(this, R.string.do_not_link_net);
            } else {
                waitDialog = new WaitDialog();
                waitDialog.show(getSupportFragmentManager(), "wait");
                ChangeTradeService tradeService = new ChangeTradeService();
                tradeService.getWebServiceResult(((MyApplication) getApplication()).getLoginUserData().getUserId(), inputOldPwd,
                        inputNewPwd, new ChangeTradeService.ChangeTradeCallback() {
                            @Override
                            public void callback(BaseMessage baseMessage) {
                                if (baseMessage != null) {
                                    if (baseMessage.getStatus() == 0) {
                                        finish();
                                    }
                                    ToastUtil.show(ModifyPasswordActivity.this, baseMessage.getMessage());
                                } else {
                                    ToastUtil.show(ModifyPasswordActivity.this,R.string.do_not_link_webservice);
                                }
                                waitDialog.dismiss();
                            }
                        });
            }

        } else {
            ToastUtil.show(this, "密码不能重复");
        }
    }
}
