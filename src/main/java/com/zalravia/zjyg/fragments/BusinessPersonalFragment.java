/*
 * Builds the merchant-side personal page, with eight tappable rows, the real name, the user name
 * and the avatar. Each row tap either opens a native screen or opens WebActivity with a page
 * address that ends in the logged-in user's id. The login record held by MyApplication supplies
 * the id, the names and the avatar path. onCreateView must run first, because initView fills the
 * view fields that onActivityCreated and changeHeadImage later write into.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.activities.MemAndBusInfoActivity;
import com.zalravia.zjyg.activities.ScoreForGoodsActivity;
import com.zalravia.zjyg.activities.SettingActivity;
import com.zalravia.zjyg.activities.WebActivity;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.models.LoginUserData;

/**
 * 商家端个人页
 */
public class BusinessPersonalFragment extends Fragment {

    /**
     * Root of the inflated layout, set in onCreateView; every findViewById in initView searches
     * under it, so it must be assigned before initView runs.
     */
    View contentView;
    RelativeLayout rlPersonalInfo;
    RelativeLayout rlRecharge;
    RelativeLayout rlPersonalOrder;
    RelativeLayout rlScoreForGoods;

    RelativeLayout rlMemberOrder;
    RelativeLayout rlMaClose;
    RelativeLayout rlLoClose;
    RelativeLayout rlSetting;
    TextView realText;
    TextView userText;
    ImageView headImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        contentView=inflater.inflate(R.layout.fragment_business_personal,container,false);

        initView();
        return contentView;
    }

    /**
     * Looks up every row and text view under contentView, then gives all eight rows one shared
     * click listener. The layout must contain each id, because the loop below calls
     * setOnClickListener on every row.
     */
    private void initView()
    {
        rlPersonalInfo= (RelativeLayout) contentView.findViewById(R.id.rlPersonalInfo);
        rlRecharge= (RelativeLayout) contentView.findViewById(R.id.rlRecharge);
        rlPersonalOrder= (RelativeLayout) contentView.findViewById(R.id.rlPersonalOrder);
        rlScoreForGoods= (RelativeLayout) contentView.findViewById(R.id.rlScoreForGoods) ;
        rlMemberOrder= (RelativeLayout) contentView.findViewById(R.id.rlMemberOrder);
        rlMaClose= (RelativeLayout) contentView.findViewById(R.id.rlMaClose);
        rlLoClose= (RelativeLayout) contentView.findViewById(R.id.rlLoClose);
        rlSetting= (RelativeLayout) contentView.findViewById(R.id.rlSetting);
        realText= (TextView) contentView.findViewById(R.id.business_personal_realname_text);
        userText= (TextView) contentView.findViewById(R.id.business_personal_username_text);
        headImage= (ImageView) contentView.findViewById(R.id.ivHeadPhoto);


        // A single listener serves all rows and picks its action by the tapped view's id; an id
        // not listed in the switch does nothing.
        View.OnClickListener myListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.rlPersonalInfo:
                        Intent intent0=new Intent(getActivity(), MemAndBusInfoActivity.class);
                        startActivity(intent0);
                        break;
                    case R.id.rlRecharge:
                        Intent intent1=new Intent(getActivity(),WebActivity.class);
                        // The user id is read from the shared login record at tap time, so the
                        // address always carries the id current when the row is pressed. The
                        // address is passed to WebActivity under the extra key webUrl.
                        String UrlRecharge="http://203.0.113.10:8800/Html5/Money/RechargeAccount.aspx?UserId="+
                                ((MyApplication)getActivity().getApplication()).getLoginUserData().getUserId();
                        intent1.putExtra("webUrl",UrlRecharge);
                        startActivity(intent1);
                        break;
                    case R.id.rlPersonalOrder:
                        Intent intent3=new Intent(getActivity(),WebActivity.class);
                        String UrlPersonalOrder="http://203.0.113.10:8800/Html5/User/MyOrders.aspx?UserId="+
                                ((MyApplication)getActivity().getApplication()).getLoginUserData().getUserId();
                        intent3.putExtra("webUrl",UrlPersonalOrder);
                        startActivity(intent3);
                        break;
                    // Score-for-goods, like personal info and settings, opens a native activity
                    // with no extras.
                    case R.id.rlScoreForGoods:
                        Intent intent4=new Intent(getActivity(),ScoreForGoodsActivity.class);
                        startActivity(intent4);
                        break;
                    case R.id.rlMemberOrder:
                        Intent intent5=new Intent(getActivity(),WebActivity.class);
                        String UrlMemberOrder="http://203.0.113.10:8800/Html5/Member/HuiyuanOrders.aspx?UserId="+
                                ((MyApplication)getActivity().getApplication()).getLoginUserData().getUserId();
                        intent5.putExtra("webUrl",UrlMemberOrder);
                        startActivity(intent5);
                        break;
                    case R.id.rlMaClose:
                        Intent intent7=new Intent(getActivity(),WebActivity.class);
                        String UrlMaClose="http://203.0.113.10:8800/Html5/Money/ConversionRecordLog.aspx?UserId="+
                                ((MyApplication)getActivity().getApplication()).getLoginUserData().getUserId();
                        intent7.putExtra("webUrl",UrlMaClose);
                        startActivity(intent7);
                        break;
                    case R.id.rlLoClose:
                        Intent intent8=new Intent(getActivity(),WebActivity.class);
                        String UrlLoClose="http://203.0.113.10:8800/Html5/Money/LoanSettlementLog.aspx?UserId="+
                                ((MyApplication)getActivity().getApplication()).getLoginUserData().getUserId();
                        intent8.putExtra("webUrl",UrlLoClose);
                        startActivity(intent8);
                        break;
                    case R.id.rlSetting:
                        Intent intent9=new Intent(getActivity(),SettingActivity.class);
                        startActivity(intent9);
                        break;
                }
            }
        };

        // Order in this array does not matter, since the listener dispatches on view id rather
        // than position.
        RelativeLayout rows[]={rlPersonalInfo,rlRecharge,rlPersonalOrder,rlScoreForGoods,rlMemberOrder,rlMaClose,rlLoClose,rlSetting};

        // The bound of 8 equals the number of entries in rows; adding a row means extending both
        // the array and this bound.
        for (int i=0;i <8;i++){
            rows[i].setOnClickListener(myListener);
        }

    }

    /**
     * Runs after onCreateView, so the view fields are already set; fills both name labels from the
     * login record and then loads the avatar.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoginUserData loginUserData = ((MyApplication)getActivity().getApplication()).getLoginUserData();
        realText.setText(loginUserData.getRealName());
        userText.setText(loginUserData.getUserName());
        changeHeadImage(loginUserData);

    }

    @Override
       public void onStart() {

        super.onStart();
    }

    /**
     * When the image path is non-empty, ImageLoader loads it into headImage using the display
     * options shared through MyApplication; an empty path shows the bundled usericon drawable
     * instead. The path must not be null, since isEmpty is called on it. The method is public, so
     * it can be called again later to redraw the avatar.
     */
    public void changeHeadImage(LoginUserData loginUserData){
        if(!loginUserData.getImg().isEmpty()){
            ImageLoader.getInstance().displayImage(loginUserData.getImg(), new ImageViewAware(headImage), ((MyApplication)getActivity().getApplication()).getOptions());
        }else{
            headImage.setImageResource(R.drawable.usericon);
        }
    }
}
