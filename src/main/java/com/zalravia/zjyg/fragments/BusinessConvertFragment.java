/*
 * Runs a member exchange form in which the operator enters a member account, picks a shop, fills
 * in goods, two amounts and a password, and then submits one order through AddDhBylmService.
 * Leaving the account field triggers ShowRealName, whose reply fills the name and convert panels
 * and HuiyuanName. Tapping the shop field opens SelectDialog, whose listener stores membId and
 * memberName and fills the field. The scan button opens CaptureActivity, and onActivityResult
 * shows the text it returns. subMit disables the button, checks each field in a fixed order,
 * checks the network and sends the order with the UserId read in onActivityCreated; a successful
 * reply calls clear.
 */
package com.zalravia.zjyg.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.dialog.SelectDialog;
import com.zalravia.zjyg.models.AddDhBylmMess;
import com.zalravia.zjyg.models.ShowRealNameData;
import com.zalravia.zjyg.models.ShowRealNameMess;
import com.zalravia.zjyg.service.AddDhBylmService;
import com.zalravia.zjyg.service.ShowRealNameService;
import com.zalravia.zjyg.utils.Log;
import com.zalravia.zjyg.utils.NetWorkUtil;
import com.zalravia.zjyg.utils.ToastUtil;
import com.zalravia.zjyg.zxinglib.activity.CaptureActivity;

/**
 * 商务兑换界面
 */

public class BusinessConvertFragment extends Fragment {
    /**
     * Request code passed to startActivityForResult for the scanner and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_SCAN = 0;

    private EditText etMember, etForGoods, etScore, etBusinPassWord, etRangLi;
    private ImageButton btnScan;
    private Button btnSubmit;
    View contentView;
    private LinearLayout duihuan;
    private RelativeLayout rlMemberInfo, rlMemberConvert,redian;
    private TextView tvMemberInfo, tvMemberMemberConvertInfo;
    private String HuiyuanName;
    private int UserId;
    private EditText etbuss_dian;
    private String stBussDian;
    /**
     * Shop id from the last SelectDialog pick; it is 0 until a pick is made and again after clear.
     */
    private int membId;
    private String memberName;
    private  boolean isUploading=false;
    /**
     * HuiYuan holds the account that the latest name lookup was sent for, and subMit compares it
     * with the current text before sending HuiyuanName.
     */
    private String strMember, strForGoods, strScore, stRangLi, HuiYuan, stPassWord;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState){
        // initView runs here because it needs contentView; it only finds views and sets listeners.
        contentView=inflater.inflate(R.layout.fragment_business_convert,container,false);
        initView();
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Requires MyApplication to hold login data, and only subMit uses the value.
        UserId = ((MyApplication) getActivity().getApplication()).getLoginUserData().getUserId();
    }

    private void initView(){
        etMember = (EditText) contentView.findViewById(R.id.etMember);
        etForGoods = (EditText) contentView.findViewById(R.id.etForGoods);
        etScore = (EditText) contentView.findViewById(R.id.etScore);
        etBusinPassWord = (EditText) contentView.findViewById(R.id.etBusinPassWord);
       etbuss_dian=(EditText)contentView.findViewById(R.id.etbuss_dian);
        etRangLi=(EditText)contentView.findViewById(R.id.etRangLi);
        redian=(RelativeLayout)contentView.findViewById(R.id.re_dian);
        duihuan=(LinearLayout)contentView.findViewById(R.id.duihuan);
        btnScan = (ImageButton) contentView.findViewById(R.id.btnScan);
        btnSubmit = (Button) contentView.findViewById(R.id.btnSubmit);
        rlMemberInfo = (RelativeLayout) contentView.findViewById(R.id.rlMemberInfo);
        tvMemberInfo = (TextView) contentView.findViewById(R.id.tvMemberInfo);
        rlMemberConvert = (RelativeLayout) contentView.findViewById(R.id.rlMemberConvert);
        tvMemberMemberConvertInfo = (TextView) contentView.findViewById(R.id.tvMemberMemberConvertInfo);
        // The lookup fires only when the field loses focus, so typing alone sends no query; the
        // account is checked once the user moves to another field.
        etMember.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ShowRealName();
                }
            }
        });
        //店铺选择
        etbuss_dian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, so each pick fetches the shop list again.
                final SelectDialog selectDialog = new SelectDialog();
                selectDialog.setOnSelectListener(new SelectDialog.OnSelectListener() {
                    @Override
                    public void OnFinish(int MembId, String MemberName) {
                        Log.i("onfinsh", MembId + "  " + MemberName);
                        membId=MembId;
                        memberName=MemberName;
                        etbuss_dian.setText(MemberName);
                    }
                });
                selectDialog.show(getFragmentManager(), "SelectDialog");
            }
        });
        //点击跳转到二维码界面
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), CaptureActivity.class);
                // The result comes back through onActivityResult with REQUEST_SCAN.
                startActivityForResult(intent,REQUEST_SCAN);
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subMit();
            }
        });

    }

    /**
     * This looks up the real name for the typed account. The reply fills HuiyuanName, which subMit
     * sends with that account only. If no reply has arrived yet, the value sent is null. A null
     * reply or null data leaves the member panels unchanged.
     */
    private void ShowRealName(){
        strMember = etMember.getText().toString();
        // An empty field leaves HuiYuan and HuiyuanName as they were. For example, clearing the
        // text after a lookup keeps the old pair, but subMit then stops at its empty-account
        // check.
        if (!strMember.isEmpty()) {
            HuiYuan = strMember;
            HuiyuanName = null;
            // Skips the lookup if the field has regained focus by now; when called from the focus
            // listener, the field is already unfocused.
            if (!etMember.isFocused()) {
                ShowRealNameService showRealNameService = new ShowRealNameService();
                showRealNameService.getWebServiceResult(HuiYuan, new ShowRealNameService.OnShowNameCallBack() {
                    @Override
                    public void callback(ShowRealNameMess showRealNameMess) {
                        if (showRealNameMess != null) {
                            ShowRealNameData showRealNameData = showRealNameMess.getShowRealNameData();
                            if (showRealNameData != null) {
                                HuiyuanName = showRealNameData.getHuiyuanName();
                                rlMemberInfo.setVisibility(View.VISIBLE);
                                tvMemberInfo.setText(HuiyuanName);
                                tvMemberMemberConvertInfo.setText(showRealNameData.getConvert());
                                rlMemberConvert.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }
    }

    private void subMit(){
        // Disabling the button first stops a second tap from starting another order while this one
        // runs. Every branch that does not send re-enables the button with the label 兑换, and the
        // sending branch does so in its callback.
        btnSubmit.setEnabled(false);
        btnSubmit.setTextColor(Color.parseColor("#ffffff"));
        btnSubmit.setText("正在发起兑换...");
        isUploading = true;
        strMember = etMember.getText().toString();
        // The checks run in this order and stop at the first gap: account, shop, goods, RangLi
        // amount, score, password. Each gap toasts its own prompt.
        if (!strMember.isEmpty() && !strMember.equals("")) {
            stBussDian=etbuss_dian.getText().toString();
            if (!stBussDian.isEmpty() && !stBussDian.equals("")) {
                strForGoods = etForGoods.getText().toString();
                if (!strForGoods.isEmpty() && !strForGoods.equals("")) {
                    // Only this value and the score are trimmed, so spaces alone pass the goods
                    // and password checks but fail here. For example, a score of "  " trims to ""
                    // and gives the score prompt.
                    stRangLi = etRangLi.getText().toString().trim();
                    if (!stRangLi.isEmpty() && !stRangLi.equals("")) {
                        strScore = etScore.getText().toString().trim();
                        if (!strScore.isEmpty() && !strScore.equals("")) {
                            stPassWord = etBusinPassWord.getText().toString();
                            if (!stPassWord.isEmpty() && !stPassWord.equals("")) {
                                // The offline check comes after validation, so field prompts take
                                // priority over the network toast.
                                if (!NetWorkUtil.isConnected(getActivity())) {
                                    ToastUtil.show(getActivity(), "网络未连接");
                                    btnSubmit.setEnabled(true);
                                    btnSubmit.setText("兑换");
                                    isUploading = false;
                                } else {
                                    AddDhBylmService addDhBylmService = new AddDhBylmService();
                                    // The shop field's text is only checked for emptiness above;
                                    // the order carries membId from the last pick, not that text.
                                    addDhBylmService.getAddDhOrderWebServiceResult(UserId, strMember, strMember.equals(HuiYuan) ? HuiyuanName : null, membId,strScore, stRangLi, strForGoods,stPassWord, new AddDhBylmService.OnAddDhOrdersListener() {
                                        @Override
                                        public void callBack(AddDhBylmMess addDhBylmMess) {
                                            // Any reply, including null, disables the duihuan
                                            // layout and makes it unfocusable.
                                            duihuan.setEnabled(false);
                                            duihuan.setFocusable(false);
                                            if (addDhBylmMess != null) {
                                                // Status 0 clears the form and hides both member
                                                // panels. Any other status shows the server's
                                                // message and keeps the input so it can be
                                                // corrected, and a null reply toasts
                                                // do_not_link_webservice. All three cases re-enable
                                                // the button.
                                                if (addDhBylmMess.getaddstatus() == 0) {
                                                    clear();
                                                    rlMemberInfo.setVisibility(View.GONE);
                                                    rlMemberConvert.setVisibility(View.GONE);
                                                    btnSubmit.setEnabled(true);
                                                    btnSubmit.setText("兑换");
                                                    isUploading = false;
                                                    ToastUtil.show(getActivity(), "兑换成功");
                                                } else {
                                                    btnSubmit.setEnabled(true);
                                                    btnSubmit.setText("兑换");
                                                    isUploading = false;
                                                    ToastUtil.show(getActivity(), addDhBylmMess.getaddMessage());
                                                }
                                            } else {
                                                btnSubmit.setEnabled(true);
                                                btnSubmit.setText("兑换");
                                                isUploading = false;
                                                ToastUtil.show(getActivity(), R.string.do_not_link_webservice);
                                            }
                                        }
                                    });

                                }
                            } else {
                                ToastUtil.show(getActivity(), "请填写交易密码");
                                btnSubmit.setEnabled(true);
                                btnSubmit.setText("兑换");
                                isUploading = false;
                            }

                        }else {
                            ToastUtil.show(getActivity(), "请填写消费积分");
                            btnSubmit.setEnabled(true);
                            btnSubmit.setText("兑换");
                            isUploading = false;
                        }
                    }else {
                        ToastUtil.show(getActivity(), "请填写让利金额");
                        btnSubmit.setEnabled(true);
                        btnSubmit.setText("兑换");
                        isUploading = false;
                    }
                } else {
                    ToastUtil.show(getActivity(), "请填写兑换商品");
                    btnSubmit.setEnabled(true);
                    btnSubmit.setText("兑换");
                    isUploading = false;
                }
            } else {
                ToastUtil.show(getActivity(), "请选择店铺");
                btnSubmit.setEnabled(true);
                btnSubmit.setText("兑换");
                isUploading = false;
            }
        } else {
            ToastUtil.show(getActivity(), "请填写会员账号");
            btnSubmit.setEnabled(true);
            btnSubmit.setText("兑换");
            isUploading = false;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan under REQUEST_SCAN is handled. The scanned text goes to the
        // member info panel and not to etMember, so subMit still needs a typed account.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SCAN) {
                rlMemberInfo.setVisibility(View.VISIBLE);
                tvMemberInfo.setText(data.getStringExtra("qrCodeResult"));
            }
        }
    }
    //清空数据
    private void clear(){
        // With the fields emptied, the next subMit stops at its first check until an account is
        // entered again.
        etMember.setText("");
        etForGoods.setText("");
        etScore.setText("");
        etBusinPassWord.setText("");
        etbuss_dian.setText("");
        etRangLi.setText("");
        tvMemberInfo.setText("");
        tvMemberMemberConvertInfo.setText("");
        // Resetting these keeps the next order from reusing the previous member's name or shop id,
        // while HuiYuan and memberName are left as they were.
        HuiyuanName=null;
        membId=0;
    }
}
