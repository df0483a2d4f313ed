/*
 * Registers a new user from a form and, on success, signs them straight in. The area is picked
 * through CitySelectDialog, whose OnFinish callback stores the three region ids that register
 * later sends. register checks the fields in a fixed order and calls UserInsertService only when
 * all of them pass. On a successful reply it stores the user in MyApplication and in preferences,
 * then opens MemberActivity. getValidateCode separately asks GetCodeService to send a code to the
 * phone and runs a countdown on the button.
 */
package com.zalravia.zjyg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.data.Constants;
import com.zalravia.zjyg.dialog.CitySelectDialog;
import com.zalravia.zjyg.dialog.WaitDialog;
import com.zalravia.zjyg.models.BaseMessage;
import com.zalravia.zjyg.models.LoginMessage;
import com.zalravia.zjyg.models.LoginUserData;
import com.zalravia.zjyg.service.GetCodeService;
import com.zalravia.zjyg.service.UserInsertService;
import com.zalravia.zjyg.utils.CharUtil;
import com.zalravia.zjyg.utils.NetWorkUtil;
import com.zalravia.zjyg.utils.PreferenceUtils;
import com.zalravia.zjyg.utils.TimeCountUtil;
import com.zalravia.zjyg.utils.ToastUtil;
import com.zalravia.zjyg.views.BaseActivity;
import com.zalravia.zjyg.views.CustomDialog;

/**
 * RegisterActivity
 * Desc：新用户注册
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener, CitySelectDialog.OnSelectFiniahListener {
    /**
     * Buttons whose label or enabled state changes later; the register button is not kept in a
     * field because only its click is handled.
     */
    private Button btnShowLoginPassword, btnShowTransactionPassword, btnGetValidateCode;
    private EditText etPhone, etValidateCode, etArea, etName, etLoginPassword, etTransactionPassword, etReferrerAccount;
    /**
     * True while the login password is shown as plain text; each flag flips on every tap of its
     * button in onClick, and its value picks the transformation applied.
     */
    private boolean isLoginPasswordShow = false;
    private boolean isTransactionPasswordShow = false;
    /**
     * Region ids set only by OnFinish from the city dialog; they stay 0 until an area is picked
     * and register sends them as they are.
     */
    private int ProvinceId, CityId, CountryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        initActionBar();
        setActionBarTitle("注册");

        btnGetValidateCode = (Button) findViewById(R.id.btnGetValidateCode);
        btnGetValidateCode.setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        btnShowLoginPassword = (Button) findViewById(R.id.btnShowLoginPassword);
        btnShowLoginPassword.setOnClickListener(this);
        btnShowTransactionPassword = (Button) findViewById(R.id.btnShowTransactionPassword);
        btnShowTransactionPassword.setOnClickListener(this);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etValidateCode = (EditText) findViewById(R.id.etValidateCode);
        etArea = (EditText) findViewById(R.id.etArea);
        etName = (EditText) findViewById(R.id.etName);
        etLoginPassword = (EditText) findViewById(R.id.etNewPassword);
        etTransactionPassword = (EditText) findViewById(R.id.etTransactionPassword);
        etReferrerAccount = (EditText) findViewById(R.id.etReferrerAccount);
        // Tapping the area field opens CitySelectDialog through the etArea case in onClick, which
        // fills the field and the region ids together.
        etArea.setOnClickListener(this);
    }

    /**
     * 注册
     */
    private void register() {
        // Checks run in this order and stop at the first failure, each showing a CustomDialog;
        // nothing is sent until all pass. The phone must be exactly 11 characters, so a
        // 10-character entry fails, and the content is not checked for digits here.
        String strPhone = etPhone.getText().toString();
        //手机号验证
        if (strPhone.isEmpty() || strPhone.length() != 11) {
            new CustomDialog(this, "手机号输入错误", "请输入11位手机号").show();
            return;
        }

        String strValidateCode = etValidateCode.getText().toString();
        //验证码验证
        if (strValidateCode.isEmpty()) {
            new CustomDialog(this, "验证码缺少", "请输入在用户名中填写的手机收到的验证码；如果未收到验证码，请重新获取").show();
            etValidateCode.setText("");
            return;
        }

        String strArea = etArea.getText().toString();
        //区域验证
        if (strArea.isEmpty()) {
            new CustomDialog(this, "区域填写错误", "区域不能够为空").show();
            return;
        }

        String strName = etName.getText().toString();
        // The nickname must pass CharUtil.isChineseStr and have 2 to 8 characters; a 9-character
        // name fails even if it passes the character check.
        if (!CharUtil.isChineseStr(strName) || strName.length() < 2 || strName.length() > 8) {
            new CustomDialog(this, "昵称格式错误", "昵称允许2到8个汉字").show();
            return;
        }

        String strLoginPassword = etLoginPassword.getText().toString();
        // Only the length is tested here, with inclusive bounds of 4 and 16: "abc" is rejected and
        // "abcd" is accepted. The transaction password below uses the same rule on its own.
        if (strLoginPassword.length() < 4 || strLoginPassword.length() > 16) {
            new CustomDialog(this, "密码格式不符", "密码要求输入4到16位，数字、字母、下划线，不区分大小写").show();
            return;
        }

        String strTransactionPassword = etTransactionPassword.getText().toString();
        if (strTransactionPassword.length() < 4 || strTransactionPassword.length() > 16) {
            new CustomDialog(this, "密码格式不符", "密码要求输入4到16位，数字、字母、下划线，不区分大小写").show();
            return;
        }

        // The referrer account is sent as typed, possibly empty, with no check.
        String strReferrerAccount = etReferrerAccount.getText().toString();
        // Without a network only a toast is shown, and no wait dialog is opened.
        if (!NetWorkUtil.isConnected(this)) {
            ToastUtil.show(this, R.string.do_not_link_net);
        } else {
            // The wait dialog is dismissed at the end of the callback after every branch, so any
            // response, including null, closes it.
            final WaitDialog waitDialog = new WaitDialog();
            waitDialog.show(getSupportFragmentManager(), "wait");
            new UserInsertService().getWebServiceResult(strPhone, strName, ProvinceId, CityId, CountryId, strValidateCode, strLoginPassword, strTransactionPassword,
                    strReferrerAccount, new UserInsertService.UserInsertCallBack() {
                        @Override
                        public void callBack(LoginMessage message) {
                            // A null message is treated as a failure to reach the web service;
                            // missing user data means the server refused, and its message becomes
                            // the dialog title.
                            if (message == null) {
                                ToastUtil.show(RegisterActivity.this, R.string.do_not_link_webservice);
                            } else {
                                if (message.getLoginUserData() == null) {
                                    new CustomDialog(RegisterActivity.this, message.getMessage(), "请稍候重试").show();
                                } else {
                                    ((MyApplication) getApplication()).setLoginUserData(message.getLoginUserData());
                                    remember(message.getLoginUserData(), strLoginPassword);
                                    Intent intent = new Intent(RegisterActivity.this, MemberActivity.class);
                                    intent.putExtra("message", Constants.FORST_OPEN_MAIN);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            waitDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * 保存账号，密码到本地
     *
     * @param loginUserData 登陆的用户信息
     * @param userPassword  密码
     */
    public void remember(final LoginUserData loginUserData, final String userPassword) {
        // The writes run on a new thread, so the call returns at once; register does not wait for
        // them, and MemberActivity may start before every key is saved.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PreferenceUtils.setPrefString(RegisterActivity.this, "userAccount", loginUserData.getUserName());
                // The password is the only value stored through setPrefSecret rather than the
                // plain setters.
                PreferenceUtils.setPrefSecret(RegisterActivity.this, "userPassword", userPassword);
                PreferenceUtils.setPrefInt(RegisterActivity.this, "userid", loginUserData.getUserId());
                PreferenceUtils.setPrefInt(RegisterActivity.this, "userlevel", loginUserData.getUserLevel());
                PreferenceUtils.setPrefString(RegisterActivity.this, "Img", loginUserData.getImg());
                PreferenceUtils.setPrefString(RegisterActivity.this, "Phone", loginUserData.getPhone());
                PreferenceUtils.setPrefInt(RegisterActivity.this, "BankId", loginUserData.getBankId());
                PreferenceUtils.setPrefString(RegisterActivity.this, "BankAddr", loginUserData.getBankAddr());
                PreferenceUtils.setPrefString(RegisterActivity.this, "BankAccount", loginUserData.getBankAccount());
                PreferenceUtils.setPrefString(RegisterActivity.this, "LastLoginDate", loginUserData.getLastLoginDate());
                PreferenceUtils.setPrefBoolean(RegisterActivity.this, "IsFrozen", loginUserData.isFrozen());
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; clicks on views with no case are ignored.
        switch (view.getId()) {
            case R.id.etArea:
                CitySelectDialog dialog = new CitySelectDialog();
                dialog.setOnSelectFiniahListener(this);
                dialog.show(getSupportFragmentManager(),"CitySelectDialog");
                break;
            case R.id.btnShowLoginPassword:
                // The flag records the current state: when the text is shown, a tap masks it with
                // PasswordTransformationMethod and relabels the button "显示密码"; otherwise
                // HideReturnsTransformationMethod shows plain text.
                if (isLoginPasswordShow) {
                    isLoginPasswordShow = false;
                    btnShowLoginPassword.setText("显示密码");
                    etLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isLoginPasswordShow = true;
                    btnShowLoginPassword.setText("隐藏密码");
                    etLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;

            case R.id.btnGetValidateCode:
                getValidateCode();
                break;

            case R.id.btnShowTransactionPassword:
                if (isTransactionPasswordShow) {
                    isTransactionPasswordShow = false;
                    btnShowTransactionPassword.setText("显示密码");
                    etTransactionPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isTransactionPasswordShow = true;
                    btnShowTransactionPassword.setText("隐藏密码");
                    etTransactionPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;

            case R.id.btnRegister:
                register();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getValidateCode() {
        String Phone = etPhone.getText().toString();
        // This uses the same 11-character rule as register, but a failure shows a toast instead of
        // a dialog.
        if (Phone.isEmpty() || Phone.length() != 11) {
            ToastUtil.show(this, "手机号输入错误");
            return;
        }

        if (!NetWorkUtil.isConnected(this)) {
            ToastUtil.show(this, R.string.do_not_link_net);
        } else {
            // The button is disabled before the request so repeated taps send nothing more; each
            // failure path below enables it again.
            btnGetValidateCode.setEnabled(false);
            new GetCodeService().getWebServiceResult(Phone, new GetCodeService.CodeCallBack() {
                @Override
                public void callback(BaseMessage baseMessage) {
                    if (baseMessage == null) {
                        ToastUtil.show(RegisterActivity.this, R.string.do_not_link_webservice);
                        btnGetValidateCode.setEnabled(true);
                    } else {
                        // Status 0 means success: the button stays disabled and is handed to
                        // TimeCountUtil with a 60 000 ms total and a 1 000 ms step. Any other
                        // status shows the server message.
                        if (baseMessage.getStatus() == 0) {
                            TimeCountUtil timeCountUtil = new TimeCountUtil(RegisterActivity.this, 60 * 1000L, 1000L, btnGetValidateCode);
                            timeCountUtil.start();
                        } else {
                            btnGetValidateCode.setEnabled(true);
                            ToastUtil.show(RegisterActivity.this, baseMessage.getMessage());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void OnFinish(int ProvinceId, int CityId, int CountryId, String showString) {
        // Called by CitySelectDialog when a region is chosen: the display text goes into the area
        // field and the three ids into the fields that register sends.
        etArea.setText(showString);
        this.ProvinceId = ProvinceId;
        this.CityId = CityId;
        this.CountryId = CountryId;
    }
}
