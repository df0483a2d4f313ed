/*
 * Shows the member's points balance, plus a link that opens a web page in WebActivity for the
 * current user id. Each time the page becomes visible, and only when the network is connected, it
 * asks ReflshService for fresh balances. On a reply with status 0 it updates the label and copies
 * five balance fields into the shared login record, which MemberPersonalFragment reads back in its
 * onStart.
 */
package com.zalravia.zjyg.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.activities.WebActivity;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.models.LoginUserData;
import com.zalravia.zjyg.models.ReflshMess;
import com.zalravia.zjyg.service.ReflshService;
import com.zalravia.zjyg.utils.NetWorkUtil;

/**
 * 会员端钱包
 */
public class MemberWalletFragment extends Fragment {

    private View contentView;
    private TextView tvPoints;
    private TextView openText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView=inflater.inflate(R.layout.fragemnt_member_wallet,container,false);

        initView(contentView);
        return contentView;
    }

    private void initView(View view)
    {
        // Only these two views are used: the balance label and the text that opens the web page.
        tvPoints= (TextView) view.findViewById(R.id.member_tvLoAmount);
        openText= (TextView) view.findViewById(R.id.member_tvLoClose);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Concatenating with an empty string turns the balance into text before setText receives
        // it.
        tvPoints.setText(""+((MyApplication)getActivity().getApplication()).getLoginUserData().getJifenWealth());

        openText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user id is read when the link is tapped, so the address always reflects the
                // current login record.
                String marUrl="http://203.0.113.10:8800/Html5/User/MyBones.aspx?UserId="+
                        ((MyApplication)getActivity().getApplication()).getLoginUserData().getUserId();
                Intent intent1=new Intent(getActivity(),WebActivity.class);
                intent1.putExtra("webUrl",marUrl);
                startActivity(intent1);
            }
        });
    }

    /**
     * Called by the hosting pager whenever this page's visibility changes; a refresh runs each
     * time it becomes visible, not only once.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
              refulsh();
        }
    }

    /**
     * When offline, no request is made, and the label keeps whatever value it last showed.
     */
    private void refulsh()
    {
        if (NetWorkUtil.isConnected(getActivity())){
            ReflshService reflshService=new ReflshService();

            reflshService.getReflshService(((MyApplication)getActivity().getApplication()).getLoginUserData().getUserId(),
                    new ReflshService.OnReflshListener() {
                        @Override
                        public void callback(ReflshMess reflshMess) {
                            // the screen may have been left while the request was out
                            if (!isAdded()) return;
                            // A null reply or a status other than 0 is ignored, leaving both the
                            // label and the login record unchanged.
                            if (reflshMess!=null){

                                if (reflshMess.getStatus()==0)
                                {
                                    tvPoints.setText(""+reflshMess.getJifenWealth());
                                    // The login record is the object shared through MyApplication,
                                    // so these setters change the values that other screens read
                                    // afterwards.
                                    LoginUserData loginUserData=((MyApplication)getActivity().getApplication()).getLoginUserData();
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
