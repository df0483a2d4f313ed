/*
 * Shows the member's balances and opens web pages for two settlement rows and a points-detail row.
 * Values first come from the cached login data the application holds. Each time the fragment
 * becomes visible, a refresh request replaces the labels and writes the new values back into that
 * same login data. rlMaClose is tied to getWealth and rlLoClose to getWangWealth; each row is
 * greyed out and disabled when its balance is zero or less. A refresh only re-enables rows, so the
 * click handlers check the cached balance again before opening WebActivity with a page address
 * that ends in the user id.
 */
package com.zalravia.zjyg.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.activities.WebActivity;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.models.LoginUserData;
import com.zalravia.zjyg.models.ReflshMess;
import com.zalravia.zjyg.service.ReflshService;
import com.zalravia.zjyg.utils.NetWorkUtil;

/**
 * 钱包
 */
public class WalletFragment extends Fragment {

    /**
     * Labels map to tvReAmount getWealths, tvLoAmount getWangWealth, tvMaAmount getWealth and
     * tvInAmount getJifenWealth; the last has no currency sign.
     */
    private TextView tvReAmount;
    private TextView tvLoAmount;
    private TextView tvMaAmount;
    private TextView tvInAmount;
    private TextView tvLoClose;
    private TextView tvMaClose;
    private TextView tvPointsDetail;

    /**
     * Each expansion icon has a "gone" partner: exactly one of each pair is visible, swapped when
     * its row is disabled or re-enabled.
     */
    private ImageView ivExpansion;
    private ImageView ivExpansionGone;
    private ImageView ivExpansion1;
    private ImageView ivExpansion1Gone;

    private RelativeLayout rlLoClose;
    private RelativeLayout rlMaClose;
    private RelativeLayout rlPointsDetail;
    View contentView;
    /**
     * These addresses are rebuilt on every click from the current user id.
     */
    private String loanUrl;
    private String marginUrl;
    private String maUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_wallet, container, false);

        initView();

        return contentView;
    }

    private void initView(){
        tvReAmount = contentView.findViewById(R.id.tvReAmount);
        tvLoAmount = contentView.findViewById(R.id.tvLoAmount);
        tvMaAmount = contentView.findViewById(R.id.tvMaAmount);
        tvInAmount = contentView.findViewById(R.id.tvInAmount);
        tvLoClose = contentView.findViewById(R.id.tvLoClose);
        tvMaClose = contentView.findViewById(R.id.tvMaClose);
        // The points-detail text is R.id.textView3 and its row is R.id.relayout.
        tvPointsDetail = contentView.findViewById(R.id.textView3);
        ivExpansion = (ImageView) contentView.findViewById(R.id.ivExpansion);
        ivExpansionGone = contentView.findViewById(R.id.ivExpansion_gone);
        ivExpansion1= (ImageView) contentView.findViewById(R.id.ivExpansion1);
        ivExpansion1Gone= (ImageView) contentView.findViewById(R.id.ivExpansion1_gone);
        rlLoClose = (RelativeLayout)contentView.findViewById(R.id.rlLoClose);
        rlMaClose = (RelativeLayout)contentView.findViewById(R.id.rlMaClose);
        rlPointsDetail = contentView.findViewById(R.id.relayout);
        // Fills the labels before the enable checks; both read the same cached login data.
        getWalletInfo();
        // Example: cached wealth 0 disables rlMaClose, greys its text and shows ivExpansion1Gone
        // in place of ivExpansion1.
        if(((MyApplication)getActivity().getApplication()).getLoginUserData().getWealth()<=0){
            rlMaClose.setEnabled(false);
            tvMaClose.setTextColor(getResources().getColor(R.color.gray));
            ivExpansion1.setVisibility(View.GONE);
            ivExpansion1Gone.setVisibility(View.VISIBLE);
        }
        // The same rule applies to rlLoClose, driven by getWangWealth instead of getWealth.
        if(((MyApplication)getActivity().getApplication()).getLoginUserData().getWangWealth()<=0){
            rlLoClose.setEnabled(false);
            tvLoClose.setTextColor(getResources().getColor(R.color.gray));
            ivExpansion.setVisibility(View.GONE);
            ivExpansionGone.setVisibility(View.VISIBLE);
        }
        rlLoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A refresh never disables this row, so a balance that has dropped to zero or
                // below since the row was enabled is caught here: the row is disabled and no page
                // opens.
                if(((MyApplication)getActivity().getApplication()).getLoginUserData().getWangWealth()<=0){
                    rlLoClose.setEnabled(false);
                    tvLoClose.setTextColor(getResources().getColor(R.color.gray));
                    ivExpansion.setVisibility(View.GONE);
                    ivExpansionGone.setVisibility(View.VISIBLE);
                }else {
                    // The user id is appended to the page address and passed to WebActivity in the
                    // "webUrl" extra.
                    loanUrl  = "http://203.0.113.10:8800/Html5/Money/LoanSettlement.aspx?UserId="+((MyApplication)getActivity().getApplication()).getLoginUserData().getUserId();
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("webUrl",loanUrl);
                    startActivity(intent);
                }


            }
        });
        rlMaClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same click-time check for rlMaClose, using getWealth.
                if(((MyApplication)getActivity().getApplication()).getLoginUserData().getWealth()<=0){
                    rlMaClose.setEnabled(false);
                    tvMaClose.setTextColor(getResources().getColor(R.color.gray));
                    ivExpansion1.setVisibility(View.GONE);
                    ivExpansion1Gone.setVisibility(View.VISIBLE);
                }else{
                    marginUrl  = "http://203.0.113.10:8800/Html5/Money/ConversionRecord.aspx?UserId="+((MyApplication)getActivity().getApplication()).getLoginUserData().getUserId();
                    Intent intent2 = new Intent(getActivity(), WebActivity.class);
                    intent2.putExtra("webUrl",marginUrl);
                    startActivity(intent2);

                }

            }
        });
        // The points-detail row has no balance check and is never disabled.
        rlPointsDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    maUrl  = "http://203.0.113.10:8800/Html5/User/MyBones.aspx?UserId="+((MyApplication)getActivity().getApplication()).getLoginUserData().getUserId();
                    Intent intent2 = new Intent(getActivity(), WebActivity.class);
                    intent2.putExtra("webUrl",maUrl);
                    startActivity(intent2);

            }
        });

    }

    private void getWalletInfo(){
        // Each amount is prefixed with a fen-width yuan sign by string concatenation.
        tvReAmount.setText("￥" + ((MyApplication)getActivity().getApplication()).getLoginUserData().getWealths());
        tvLoAmount.setText("￥" + ((MyApplication)getActivity().getApplication()).getLoginUserData().getWangWealth());
        tvMaAmount.setText("￥" + ((MyApplication)getActivity().getApplication()).getLoginUserData().getWealth());
        tvInAmount.setText(((MyApplication)getActivity().getApplication()).getLoginUserData().getJifenWealth() + "");
    }

    /**
     * Runs on every switch to this page; when offline the cached values from initView stay as they
     * are.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (NetWorkUtil.isConnected(getActivity())) {
                ReflshService reflshService = new ReflshService();
                reflshService.getReflshService(((MyApplication)getActivity().getApplication()).getLoginUserData().getUserId(),
                        new ReflshService.OnReflshListener() {
                            @Override
                            public void callback(ReflshMess reflshMess) {
                                // the screen may have been left while the request was out
                                if (!isAdded()) return;
                                if (reflshMess != null) {
                                    if (reflshMess.getStatus() == 0) {
                                        tvReAmount.setText("￥" + reflshMess.getWealths());
                                        tvLoAmount.setText("￥" + reflshMess.getWangWealth());
                                        tvMaAmount.setText("￥" + reflshMess.getWealth());
                                        tvInAmount.setText(reflshMess.getJifenWealth() + "");


                                        // Re-enables only a row that is disabled and now has a
                                        // positive balance, and restores the orange text. Example:
                                        // wealth was 0 at creation, refresh returns 25, so
                                        // rlMaClose becomes clickable again.
                                        if(reflshMess.getWealth()>0&&!rlMaClose.isEnabled()){
                                            rlMaClose.setEnabled(true);
                                            tvMaClose.setTextColor(getResources().getColor(R.color.orange));
                                            ivExpansion1.setVisibility(View.VISIBLE);
                                            ivExpansion1Gone.setVisibility(View.GONE);
                                        }


                                        if(reflshMess.getWangWealth()>0&&!rlLoClose.isEnabled()){
                                            rlLoClose.setEnabled(true);
                                            tvLoClose.setTextColor(getResources().getColor(R.color.orange));
                                            ivExpansion.setVisibility(View.VISIBLE);
                                            ivExpansionGone.setVisibility(View.GONE);
                                        }

                                        // Writes back the same five fields as
                                        // PointsConvertFragment.refulsh, including Zyuer, which
                                        // this screen does not show.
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

    /**
     * Only calls super, so no balance is saved; a recreated view reads them from login data again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
