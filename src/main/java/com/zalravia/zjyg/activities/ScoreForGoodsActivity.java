/*
 * Lets a user spend points: it collects a merchant account, goods, amount and trade password, and
 * sends them with a chosen shop id through AddHyDhOrdersService. The merchant account can be typed
 * or scanned from a QR code via CaptureActivity. Tapping the member row opens ShopMemberDialog,
 * which stores the picked shop in MembId. MembId goes back to 0 after a scan and after a
 * successful submit. The points balance first comes from the cached login data, then from
 * ReflshService, which also writes the new balances into the application's shared LoginUserData.
 */
package com.zalravia.zjyg.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.dialog.ShopMemberDialog;
import com.zalravia.zjyg.dialog.WaitDialog;
import com.zalravia.zjyg.models.BaseMessage;
import com.zalravia.zjyg.models.LoginUserData;
import com.zalravia.zjyg.models.ReflshMess;
import com.zalravia.zjyg.service.AddHyDhOrdersService;
import com.zalravia.zjyg.service.ReflshService;
import com.zalravia.zjyg.utils.NetWorkUtil;
import com.zalravia.zjyg.utils.ToastUtil;
import com.zalravia.zjyg.views.BaseActivity;
import com.zalravia.zjyg.zxinglib.activity.CaptureActivity;

/**
 * 我要积分兑换
 */
public class ScoreForGoodsActivity extends BaseActivity {

    private TextView tvScore;
    private EditText etBusiness, etForGoods, etPrice, etPassword;
    private ImageButton btnScan;
    private Button btnSubmit;
    private RelativeLayout rlMemberInfo;
    private TextView tvMemberInfo;
    /**
     * Request code passed to the scanner and checked again in onActivityResult to tell its result
     * apart.
     */
    private static final int REQUEST_SCAN = 0;

    /**
     * Copied from the inputs at the start of each submit.
     */
    private String strBusiness, strForGoods, strPrice, strPassword;
    /**
     * Shop id from ShopMemberDialog; 0 until a shop is picked. subMit does not check it, so 0 is
     * sent when no shop was chosen.
     */
    private int MembId;
    /**
     * One dialog instance serves every submit: it is shown before the request and dismissed in the
     * callback.
     */
    private WaitDialog waitDialog = new WaitDialog();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_for_goods);
        initView();
    }

    private void initView() {
        initActionBar();
        setActionBarTitle("我要积分兑换");
        getBtnActionBarRight().setVisibility(View.GONE);

       tvScore = (TextView) findViewById(R.id.tvScore);
       etBusiness = (EditText) findViewById(R.id.etBusiness);
       etForGoods = (EditText) findViewById(R.id.etForGoods);
       etPrice = (EditText) findViewById(R.id.etPrice);
       etPassword = (EditText) findViewById(R.id.etPassword);
       btnScan = (ImageButton) findViewById(R.id.btnScan);
       btnSubmit = (Button) findViewById(R.id.btnSubmit);
       rlMemberInfo = (RelativeLayout) findViewById(R.id.rlMemberInfo);
       tvMemberInfo = (TextView) findViewById(R.id.tvMemberInfo);

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScoreForGoodsActivity.this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_SCAN);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subMit();
            }
        });

        rlMemberInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getShopMember();
            }
        });

        // Shows the cached balance at once; refulsh replaces it with the server value when the
        // device is online.
        tvScore.setText(""+((MyApplication)getApplication()).getLoginUserData().getJifenWealth());
        refulsh();

    }
    private void subMit(){
        strBusiness = etBusiness.getText().toString();
        strForGoods = etForGoods.getText().toString();
        strPrice = etPrice.getText().toString();
        strPassword = etPassword.getText().toString();
        // Fields are checked in the order account, goods, amount, password; the first empty one
        // shows its toast and stops the submit. Text is not trimmed, so a field of spaces passes.
        if(strBusiness.isEmpty() || strBusiness.equals("")){
            ToastUtil.show(this, "请填写商户账号");
            return;
        }else{
            if(strForGoods.isEmpty()|| strForGoods.equals("")){
                ToastUtil.show(this, "请填写兑换商品");
                return;
            }else{
                if(strPrice.isEmpty()|| strPrice.equals("")){
                    ToastUtil.show(this, "请填写商品金额");
                    return;
                }else{
                    if(strPassword.isEmpty()||strPassword.equals("")){
                        ToastUtil.show(this, "请填写交易密码");
                        return;
                    }
                }
            }
        }
        // Shown before the call; every branch of the callback reaches the dismiss at the end.
        waitDialog.show(getSupportFragmentManager(),"");
        // The amount is sent as the raw typed string; any parsing is left to the service.
        new AddHyDhOrdersService().getWebServiceResult(((MyApplication)getApplication()).getLoginUserData().getUserId(), strBusiness,
                MembId, strPrice, strForGoods, strPassword, new AddHyDhOrdersService.AddHyDhOrdersCallback() {
            @Override
            public void callBack(BaseMessage baseMessage) {
                // A null reply means the service could not be reached, so the generic
                // connection-failure message is shown.
                if (baseMessage!=null){
                    // Status 0 is success: the form and the shop choice are cleared, and the
                    // balance is reloaded to show the new value; any other status shows the
                    // server's message and keeps the input.
                    if (baseMessage.getStatus()==0){
                        etBusiness.setText("");
                        tvMemberInfo.setText("");
                        etForGoods.setText("");
                        etPrice.setText("");
                        etPassword.setText("");
                        MembId = 0;
                        ToastUtil.show(ScoreForGoodsActivity.this, "提交成功");
                        refulsh();
                    }else {
                        ToastUtil.show(ScoreForGoodsActivity.this, baseMessage.getMessage());
                    }
                }else{
                    ToastUtil.show(ScoreForGoodsActivity.this, R.string.do_not_link_webservice);
                }
                waitDialog.dismiss();
            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or another request code changes nothing; data is read only on RESULT_OK
        // for the scan request.
        if (resultCode ==RESULT_OK && requestCode == REQUEST_SCAN){
            // the code holds the merchant's account; its shop is picked again
            etBusiness.setText(data.getStringExtra("qrCodeResult"));
            tvMemberInfo.setText("");
            MembId = 0;
        }
    }

    /**
     * Needs the merchant account first, because the dialog is built from it to list that account's
     * shops; with an empty field only a toast is shown.
     */
    public void getShopMember(){
        String HuiYuan = etBusiness.getText().toString();

        if (!HuiYuan.isEmpty()) {
            ShopMemberDialog shopMemberDialog = ShopMemberDialog.newInstance(HuiYuan);
            shopMemberDialog.setOnSelectListener(new ShopMemberDialog.OnSelectShopListener() {
                @Override
                public void onFinish(int MembId, String MemberName) {
                    tvMemberInfo.setText(MemberName);
                    // The callback parameter has the same name as the field, so the field must be
                    // reached through the outer instance.
                    ScoreForGoodsActivity.this.MembId = MembId;
                }
            });
            shopMemberDialog.show(getSupportFragmentManager(), "shop");
        } else {
            ToastUtil.show(this, "请填入账号");
        }
    }

    /**
     * Does nothing when offline. On status 0 it updates the score text and copies five balance
     * values into the shared LoginUserData, so later reads of it see the new balances; a null
     * reply or another status is ignored.
     */
    private void refulsh() {
        if (NetWorkUtil.isConnected(ScoreForGoodsActivity.this)) {
            ReflshService reflshService = new ReflshService();
            reflshService.getReflshService(((MyApplication) getApplication()).getLoginUserData().getUserId(), new ReflshService.OnReflshListener() {
                @Override
                public void callback(ReflshMess reflshMess) {

                    if (reflshMess!=null){
                        if (reflshMess.getStatus() == 0) {
                            tvScore.setText(""+reflshMess.getJifenWealth());
                            LoginUserData loginUserData =  ((MyApplication)getApplication()).getLoginUserData();
                            loginUserData.setWealth(reflshMess.getWealth());
                            loginUserData.setWealths(reflshMess.getWealths());
                            loginUserData.setZyuer(reflshMess.getZyuer());
                            loginUserData.setJifenWealth(reflshMess.getJifenWealth());
                            loginUserData.setWangWealth(reflshMess.getWangWealth());
                        }
                    }

                }

            });
        }
    }

}
