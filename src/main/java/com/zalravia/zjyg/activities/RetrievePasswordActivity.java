/*
 * Resets a login password by phone number. A code is requested through ReFindPwdCodeService, then
 * the phone, code and new password are checked and sent to ReFindPwdService. The code button stays
 * disabled while its request runs and is handed to TimeCountUtil on success. The screen closes
 * only when the reset reply has status 0.
 */
package com.zalravia.zjyg.activities;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.dialog.WaitDialog;
import com.zalravia.zjyg.models.BaseMessage;
import com.zalravia.zjyg.service.ReFindPwdCodeService;
import com.zalravia.zjyg.service.ReFindPwdService;
import com.zalravia.zjyg.utils.NetWorkUtil;
import com.zalravia.zjyg.utils.TimeCountUtil;
import com.zalravia.zjyg.utils.ToastUtil;
import com.zalravia.zjyg.views.BaseActivity;
import com.zalravia.zjyg.views.CustomDialog;

public class RetrievePasswordActivity extends BaseActivity implements View.OnClickListener{
    private EditText etPhone,etValidateCode,etLoginPassword;
    private Button btnShowLoginPassword,btnGetValidateCode;
    /**
     * Starts false; onClick reads this flag the opposite way from RegisterActivity's toggle.
     */
    private boolean isLoginPasswordShow=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password);
        initActionBar();
        setActionBarTitle("找回密码");
        etPhone= (EditText) findViewById(R.id.etPhone);
        etValidateCode= (EditText) findViewById(R.id.etValidateCode);
        etLoginPassword= (EditText) findViewById(R.id.etNewPassword);
        btnShowLoginPassword= (Button) findViewById(R.id.btnShowLoginPassword);
        btnShowLoginPassword.setOnClickListener(this);
        btnGetValidateCode= (Button) findViewById(R.id.btnGetValidateCode);
        btnGetValidateCode.setOnClickListener(this);

        findViewById(R.id.btnSubmit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnSubmit:
                submit();
                break;
            case R.id.btnShowLoginPassword:
                // Here the first tap sets the flag true and masks the field with
                // PasswordTransformationMethod under the label "显示密码". The next tap sets it false
                // and shows plain text under "隐藏密码".
                if(isLoginPasswordShow){
                    isLoginPasswordShow=false;
                    btnShowLoginPassword.setText("隐藏密码");
                    etLoginPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    isLoginPasswordShow=true;
                    btnShowLoginPassword.setText("显示密码");
                    etLoginPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;

            case R.id.btnGetValidateCode:
                getValidateCode();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getValidateCode(){
        String Phone=etPhone.getText().toString();
        // The phone must be exactly 11 characters, checked by length only; a failure shows a
        // toast.
        if(Phone.isEmpty()||Phone.length()!=11){
            ToastUtil.show(this, "手机号输入错误");
            return;
        }

        if(!NetWorkUtil.isConnected(this)){
            ToastUtil.show(this, R.string.do_not_link_net);
        }else{
            // Disabled for the request; it is enabled again on a null reply or a non-zero status.
            // On status 0 it stays disabled and is passed to TimeCountUtil with a 60 s total and a
            // 1 s step.
            btnGetValidateCode.setEnabled(false);
            new ReFindPwdCodeService().getWebServiceResult(Phone, new ReFindPwdCodeService.RefindCodeCallBack() {
                @Override
                public void callback(BaseMessage baseMessage) {
                    if(baseMessage==null){
                        ToastUtil.show(RetrievePasswordActivity.this,R.string.do_not_link_webservice);
                        btnGetValidateCode.setEnabled(true);
                    }else{
                        if(baseMessage.getStatus()!=0){
                            ToastUtil.show(RetrievePasswordActivity.this,baseMessage.getMessage());
                            btnGetValidateCode.setEnabled(true);
                        }else{
                            TimeCountUtil timeCountUtil=new TimeCountUtil(RetrievePasswordActivity.this,60*1000L,1000L,btnGetValidateCode);
                            timeCountUtil.start();
                        }
                    }
                }
            });
        }
    }

    private void submit(){
        String strPhone=etPhone.getText().toString();
        // The phone, code and password are checked in that order, and each failure shows a
        // CustomDialog and stops before any request.
        if(strPhone.isEmpty()||strPhone.length()!=11){
            new CustomDialog(this,"手机号输入错误","请输入11位手机号").show();
            return;
        }

        String strValidateCode=etValidateCode.getText().toString();
        if(strValidateCode.isEmpty()){
            new CustomDialog(this,"验证码缺少","请输入在用户名中填写的手机收到的验证码；如果未收到验证码，请重新获取").show();
            etValidateCode.setText("");
            return;
        }

        String strLoginPassword=etLoginPassword.getText().toString();
        // Only the length is checked, with inclusive bounds: a 17-character password is rejected
        // and a 16-character one accepted.
        if(strLoginPassword.length()<4||strLoginPassword.length()>16){
            new CustomDialog(this,"密码格式不符","密码要求输入4到16位，数字、字母、下划线，不区分大小写").show();
            return;
        }

        // The wait dialog is dismissed after every reply branch, including a null reply.
        final WaitDialog waitDialog=new WaitDialog();
        waitDialog.show(getSupportFragmentManager(),"wait");
        new ReFindPwdService().getWebServiceResult(strPhone, strValidateCode, strLoginPassword, new ReFindPwdService.ReFindPwdCallBack() {
            @Override
            public void callBack(BaseMessage message) {
                if(message==null){
                    ToastUtil.show(RetrievePasswordActivity.this, R.string.do_not_link_webservice);
                } else {
                    //修改成功，关闭当前页面
                    if (message.getStatus() == 0) {
                        finish();
                    }
                    ToastUtil.show(RetrievePasswordActivity.this,message.getMessage());
                }

                waitDialog.dismiss();
            }
        });
    }
}
