/*
 * Builds the member-side personal page, with rows for personal info, order records and settings,
 * plus the user name, points balance and avatar taken from the shared login record. onCreateView
 * wires the click listeners, and onActivityCreated fills in the labels and avatar. onStart then
 * keeps the points label in step with the login record whenever the page comes back into view.
 */
package com.zalravia.zjyg.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.activities.MemAndBusInfoActivity;
import com.zalravia.zjyg.activities.SettingActivity;
import com.zalravia.zjyg.activities.WebActivity;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.models.LoginUserData;

/**
 * 会员端个人页
 */
public class MemberPersonalFragment extends Fragment implements View.OnClickListener {

    private View mView;

    private ImageView ivUserPhoto;
    private TextView tvPointsBalance;
    /**
     * Stays false until the first onStart. That first call only sets it to true, because
     * onActivityCreated has just written the balance. Every later onStart, for example on
     * returning from SettingActivity, rewrites the label from the login record, so a balance that
     * another screen stored there now appears.
     */
    private boolean needUpdata=false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_member_personal, container, false);
        initView();
        return mView;
    }

    /**
     * The fragment itself is the listener; onClick tells the three rows apart by id.
     */
    private void initView() {
        mView.findViewById(R.id.rlPersonalInfo).setOnClickListener(this);
        mView.findViewById(R.id.rlOrderRecord).setOnClickListener(this);
        mView.findViewById(R.id.rlSetting).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ivUserPhoto and tvPointsBalance are kept in fields because changeHeadImage and onStart
        // use them later. The user name label is only needed here.
        ivUserPhoto = (ImageView) mView.findViewById(R.id.ivUserPhoto);
        TextView tvUserName = (TextView) mView.findViewById(R.id.tvUserName);
        tvPointsBalance = (TextView) mView.findViewById(R.id.tvPointsBalance);

        LoginUserData loginUserData = ((MyApplication)getActivity().getApplication()).getLoginUserData();
        tvUserName.setText(loginUserData.getUserName());
        tvPointsBalance.setText("剩余积分："+loginUserData.getJifenWealth());
        changeHeadImage(loginUserData);
    }

    /**
     * An empty image path falls back to the usericon drawable; otherwise ImageLoader loads the
     * path with the app's shared display options. The path must not be null.
     */
    public void changeHeadImage(LoginUserData loginUserData){
        if(!loginUserData.getImg().isEmpty()){
            ImageLoader.getInstance().displayImage(loginUserData.getImg(), new ImageViewAware(ivUserPhoto), ((MyApplication)getActivity().getApplication()).getOptions());
        }else{
            ivUserPhoto.setImageResource(R.drawable.usericon);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(needUpdata){
            tvPointsBalance.setText("剩余积分："+((MyApplication)getActivity().getApplication()).getLoginUserData().getJifenWealth());
        }else{
            needUpdata=true;
        }
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId()){
            case R.id.rlPersonalInfo://个人信息
                startActivity(new Intent(getActivity(),MemAndBusInfoActivity.class));
                break;
            case R.id.rlSetting://设置
                startActivity(new Intent(getActivity(),SettingActivity.class));
                break;
            case R.id.rlOrderRecord://会员订单
                // The order-record page address ends in the current user id and is handed to
                // WebActivity under the key webUrl.
                String marginUrl="http://203.0.113.10:8800/Html5/Member/HuiyuanOrders.aspx?UserId="+
                        ((MyApplication)getActivity().getApplication()).getLoginUserData().getUserId();
                Intent intent=new Intent(getActivity(), WebActivity.class);
                intent.putExtra("webUrl",marginUrl);
                startActivity(intent);
                break;
        }
    }
}
