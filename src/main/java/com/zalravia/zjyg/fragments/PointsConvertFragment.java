/*
 * Lets a logged-in member apply to trade points for a commodity at a merchant, then reloads the
 * member's balances. The merchant account is typed in or filled from a scan result. Tapping the
 * merchant-name row opens a picker dialog that sets both the shown name and MembId, and any edit
 * to the account clears both, so an ID picked for one account is never sent with another.
 * Submitting checks five fields and connectivity, shows a wait dialog and sends the order. On
 * status 0 the form is reset and refulsh writes fresh balances into the login data the application
 * shares. refulsh also runs whenever the fragment becomes visible to the user.
 */
package com.zalravia.zjyg.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.activities.CompleteMemActivity;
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
import com.zalravia.zjyg.zxinglib.activity.CaptureActivity;

/**
 * 积分转换
 */
public class PointsConvertFragment extends Fragment implements View.OnClickListener {
    private View mView;

    /** 积分 */
    private TextView tvPoints;

    /** 商户账号 */
    private EditText etBusinessAccounts;

    /** 商户名称 */
    private TextView tvBusinessName;

    /** 兑换商品 */
    private EditText etConvertCommodity;

    /** 商品金额 */
    private EditText etCommodityPrice;

    /** 交易密码 */
    private EditText etTransactionPassword;

    /**
     * Request code given to startActivityForResult for the scanner; onActivityResult acts only on
     * a result with this code and RESULT_OK.
     */
    private static final int REQUEST_CODE_SCAN = 0x0000;

    /**
     * One dialog instance is reused for every submission: it is shown before the order request and
     * dismissed in its callback on every outcome.
     */
    private WaitDialog waitDialog = new WaitDialog();

    /**
     * 会员ID
     */
    private int MembId;

    public PointsConvertFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_points_convert, container, false);

        initView();

        return mView;
    }

    /**
     * 初始化View
     */
    private void initView() {
        tvPoints = mView.findViewById(R.id.tvPoints);
        etBusinessAccounts = mView.findViewById(R.id.etBusinessAccounts);
        tvBusinessName = mView.findViewById(R.id.tvBusinessName);
        etConvertCommodity = mView.findViewById(R.id.etConvertCommodity);
        etCommodityPrice = mView.findViewById(R.id.etCommodityPrice);
        etTransactionPassword = mView.findViewById(R.id.etTransactionPassword);

        mView.findViewById(R.id.btnCompleteInfo).setOnClickListener(this);
        mView.findViewById(R.id.btnConvertApply).setOnClickListener(this);
        mView.findViewById(R.id.btnScan).setOnClickListener(this);
        mView.findViewById(R.id.llBusinessName).setOnClickListener(this);

        // Every change clears the name and MembId, including a setText from a scan or from the
        // reset after success, so the merchant must be picked again through the dialog before
        // submitApply will accept the form.
        etBusinessAccounts.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvBusinessName.setText("");
                MembId = 0;
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Shows the cached points from the application's login data; concatenating with an empty
        // string turns the value into text.
        tvPoints.setText(((MyApplication) getActivity().getApplication()).getLoginUserData().getZyuer() + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCompleteInfo:
                startActivity(new Intent(getActivity(), CompleteMemActivity.class));
                break;

            case R.id.btnScan:
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                break;

            case R.id.llBusinessName:
                getShopMember();
                break;

            case R.id.btnConvertApply:
                submitApply();
                break;
        }
    }

    /**
     * 提交申请
     */
    private void submitApply() {
        //商户账号
        String strBusinessAccounts = etBusinessAccounts.getText().toString();
        // The checks run in form order and stop at the first empty field with a toast; only
        // emptiness is tested, not the content.
        if (strBusinessAccounts.isEmpty()) {
            ToastUtil.show(getActivity(), "商户账号不能为空");
            return;
        }

        //商户名称
        String strtvBusinessName = tvBusinessName.getText().toString();
        // The name is filled only by a pick in the dialog and is cleared on any account edit, so a
        // non-empty name means a pick was made after the last account change.
        if (strtvBusinessName.isEmpty()) {
            ToastUtil.show(getActivity(), "商户名称不能为空");
            return;
        }

        //兑换商品
        String strConvertCommodity = etConvertCommodity.getText().toString();
        if (strConvertCommodity.isEmpty()) {
            ToastUtil.show(getActivity(), "兑换商品不能为空");
            return;
        }

        //商品金额
        String strCommodityPrice = etCommodityPrice.getText().toString();
        if (strCommodityPrice.isEmpty()) {
            ToastUtil.show(getActivity(), "商品金额不能为空");
            return;
        }

        //交易密码
        String strTransactionPassword = etTransactionPassword.getText().toString();
        if (strTransactionPassword.isEmpty()) {
            ToastUtil.show(getActivity(), "交易密码不能为空");
            return;
        }

        //判断网络是否畅通
        if (!NetWorkUtil.isConnected(getActivity())) {
            ToastUtil.show(getActivity(), R.string.do_not_link_net);
            return;
        }

        waitDialog.show(getFragmentManager(), "");

        // Sends user id, account text, MembId, price text, commodity and password; the reply
        // arrives later in the callback below.
        new AddHyDhOrdersService().getWebServiceResult(
                ((MyApplication) getActivity().getApplication()).getLoginUserData().getUserId(),
                strBusinessAccounts,
                MembId,
                strCommodityPrice,
                strConvertCommodity,
                strTransactionPassword,
                new AddHyDhOrdersService.AddHyDhOrdersCallback() {
                    @Override
                    public void callBack(BaseMessage baseMessage) {
                        // A null reply is treated as no contact with the service and gets the
                        // do_not_link_webservice toast.
                        if (baseMessage != null) {
                            //根据服务器返回状态
                            if (baseMessage.getStatus() == 0) {
                                // Clearing the account also fires its watcher, which clears the
                                // name and MembId again; the explicit resets give the same end
                                // state.
                                etBusinessAccounts.setText("");
                                tvBusinessName.setText("");
                                etConvertCommodity.setText("");
                                etCommodityPrice.setText("");
                                etTransactionPassword.setText("");
                                MembId = 0;

                                //刷新用户数据
                                refulsh();
                            }

                            // The server's own message is shown for success and failure alike.
                            ToastUtil.show(getActivity(), baseMessage.getMessage());
                        } else {
                            ToastUtil.show(getActivity(), R.string.do_not_link_webservice);
                        }

                        // Reached on every branch, so the wait dialog never stays open after a
                        // reply.
                        waitDialog.dismiss();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //扫描二维码/条码回传
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            // The scanner returns its decoded text under the extra "qrCodeResult"; putting it in
            // the account field fires the watcher, so the name must then be picked again.
            String result = data.getStringExtra("qrCodeResult");
            if (result != null) {
                etBusinessAccounts.setText(result);
            } else {
                ToastUtil.show(getActivity(), "解析不出");
            }
        }
    }

    /**
     * 获取商户会员
     */
    public void getShopMember() {
        String HuiYuan = etBusinessAccounts.getText().toString();
        // The dialog needs account text to look up merchants, so an empty field only gets a toast.
        if (!HuiYuan.isEmpty()) {
            ShopMemberDialog shopMemberDialog = ShopMemberDialog.newInstance(HuiYuan);
            shopMemberDialog.setOnSelectListener(new ShopMemberDialog.OnSelectShopListener() {
                @Override
                public void onFinish(int MembId, String MemberName) {
                    tvBusinessName.setText(MemberName);
                    // Qualified with PointsConvertFragment.this because the parameter MembId
                    // shadows the field.
                    PointsConvertFragment.this.MembId = MembId;
                }
            });

            shopMemberDialog.show(getFragmentManager(), "shop");

        } else {
            ToastUtil.show(getActivity(), "请填入账号");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the fragment becomes visible to the user, the balances are reloaded.
        super.setUserVisibleHint(isVisibleToUser);

        //刷新用户数据
        if (isVisibleToUser) refulsh();
    }

    /**
     * 刷新用户信息
     */
    private void refulsh() {
        // When offline the refresh is skipped without a toast and the cached points stay on
        // screen.
        if (NetWorkUtil.isConnected(getActivity())) {
            ReflshService reflshService = new ReflshService();
            reflshService.getReflshService(((MyApplication) getActivity().getApplication()).getLoginUserData().getUserId(),
                new ReflshService.OnReflshListener() {
                    @Override
                    public void callback(ReflshMess reflshMess) {
                        // the screen may have been left while the request was out
                        if (!isAdded()) return;
                        if (reflshMess != null) {
                            if (reflshMess.getStatus() == 0) {

                                tvPoints.setText(reflshMess.getZyuer() + "");

                                // Writes five balance values back into the shared login data, so
                                // screens that read getLoginUserData, such as the wallet, see the
                                // new numbers.
                                LoginUserData loginUserData = ((MyApplication)getActivity().getApplication()).getLoginUserData();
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
