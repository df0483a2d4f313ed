/*
 * Hosts the member home screen: a ViewPager of three fragments (points exchange, wallet, personal)
 * driven by a bottom tab bar. The title and tab highlight stay in step through switchFragment,
 * whether the user swipes or taps. On create it builds the pager and shows a registration dialog
 * when the launching intent asks for it. It also registers a receiver that pushes the logged-in
 * user's data into the personal fragment, and asks the update service whether an immediate update
 * is required. The receiver is unregistered in onDestroy, and leaving with the back key takes two
 * presses within two seconds.
 */
package com.zalravia.zjyg.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.application.UpdateManager;
import com.zalravia.zjyg.data.Constants;
import com.zalravia.zjyg.fragments.MemberPersonalFragment;
import com.zalravia.zjyg.fragments.MemberWalletFragment;
import com.zalravia.zjyg.fragments.PointsConvertFragment;
import com.zalravia.zjyg.models.UpdateMess;
import com.zalravia.zjyg.service.UpdateRequest;
import com.zalravia.zjyg.service.UpdateService;
import com.zalravia.zjyg.views.BaseActivity;
import com.zalravia.zjyg.views.CustomDialog;

import java.util.ArrayList;

public class MemberActivity extends BaseActivity {
    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 puts the first
     * press outside the 2000 ms window.
     */
    private long exitTime = 0;
    private ViewPager vpMember;

    private TextView tvPointsConvert;
    private TextView tvPersonal;
    private TextView tvMoney;
    private ImageView ivPointsConvert;
    private ImageView ivPersonal;
    private ImageView ivMoney;

    /**
     * Pages in tab order: index 0 is points exchange, 1 is wallet and 2 is personal; the tab click
     * handlers and the cases in switchFragment rely on these indices.
     */
    private ArrayList<Fragment> mFragments;

    /**
     * Held separately because ImageBroadcast calls into it; MyPagerAdapter.instantiateItem may
     * replace it with the instance the pager actually shows.
     */
    private MemberPersonalFragment fraPersonal;


    private ImageBroadcast imageBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        initView();
        // The notice dialog appears only when the server's version string differs from the
        // installed one and the response marks the update as immediate; a null response or a
        // non-immediate update does nothing here.
        final UpdateManager updateManager = new UpdateManager(this);
        UpdateRequest request = new UpdateRequest();
        request.getUpdateService(1, new UpdateRequest.OnUpdateLstener() {
            @Override
            public void callback(UpdateMess updateMess) {
                if (updateMess != null) {
                    String version = updateMess.getAppVersion();
                    if (!version.equals(updateManager.getNowVersion())) {
                        if(updateMess.isUpdateNow()){
                            updateManager.showNoticeDialog(updateMess.getAppUpdateExplain(), updateMess.isUpdateNow());
                        }
                    }
                }
            }
        });
    }

    private void initView() {
        initActionBar();
        getIvActionBarBack().setVisibility(View.GONE);

        Fragment fraPointsConvert = new PointsConvertFragment();
        fraPersonal = new MemberPersonalFragment();
        Fragment fraWallet = new MemberWalletFragment();
        mFragments = new ArrayList<>();
        mFragments.add(fraPointsConvert);
        mFragments.add(fraWallet);
        mFragments.add(fraPersonal);
        vpMember = (ViewPager) findViewById(R.id.vpMember);
        vpMember.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        vpMember.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the title and tab icons in step when the user swipes; the setCurrentItem
                // inside switchFragment targets the page already shown, so the pager does not move
                // again.
                switchFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tvPointsConvert = (TextView) findViewById(R.id.tvPointsConvert);
        tvPersonal = (TextView) findViewById(R.id.tvPersonal);
        tvMoney = (TextView) findViewById(R.id.tvWallet);
        ivPointsConvert = (ImageView) findViewById(R.id.ivPointsConvert);
        ivPersonal = (ImageView) findViewById(R.id.ivPersonal);
        ivMoney = (ImageView) findViewById(R.id.ivWallet);

        findViewById(R.id.llPointsConvert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(0);
            }
        });

        findViewById(R.id.llWallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(1);
            }
        });

        findViewById(R.id.llPersonal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(2);
            }
        });

        // Applies the first tab's highlight and title at startup, since onPageSelected does not
        // fire for the initial page.
        switchFragment(0);

        firstOpenMessgae();
        // This receiver is paired with unregisterReceiver in onDestroy, which throws
        // IllegalArgumentException if registration never happened.
        imageBroadcast = new ImageBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalravia.zjyg.image.broadcast");
        registerReceiver(imageBroadcast, filter);
    }

    private void firstOpenMessgae() {
        // The dialog appears when the "message" extra (0 if absent) equals
        // Constants.FORST_OPEN_MAIN.
        if (getIntent().getIntExtra("message", 0) == Constants.FORST_OPEN_MAIN) {
            final CustomDialog customDialog = new CustomDialog(this, "注册成功", "完善资料后才能申请成为商户");
            customDialog.setBtnOnclickListener(0, "关闭", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                }
            });
            // The second button opens CompleteMemActivity to fill in the profile and then closes
            // the dialog.
            customDialog.setBtnOnclickListener(1, "完善资料", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(MemberActivity.this, CompleteMemActivity.class));
                    customDialog.dismiss();
                }
            });
            customDialog.show();
        }
    }

    /**
     * Moves the pager to position and restyles all three tabs: the chosen one gets orange text and
     * its focused icon, and the others get dark gray text and normal icons. For example, position
     * 1 sets the title 钱包 (wallet) and highlights only the wallet tab. Positions outside 0 to 2
     * still reach setCurrentItem but leave the title and tabs unchanged.
     */
    private void switchFragment(int position) {
        vpMember.setCurrentItem(position);
        switch (position) {
            case 0:
                setActionBarTitle("积分兑换");
                tvPointsConvert.setTextColor(getResources().getColor(R.color.orange));
                ivPointsConvert.setImageResource(R.drawable.ic_points_convert_focused);
                tvPersonal.setTextColor(getResources().getColor(R.color.gray_dark));
                ivPersonal.setImageResource(R.drawable.ic_personal_normal);
                tvMoney.setTextColor(getResources().getColor(R.color.gray_dark));
                ivMoney.setImageResource(R.drawable.ic_wallet_normal);
                break;
            case 1:
                setActionBarTitle("钱包");
                tvPointsConvert.setTextColor(getResources().getColor(R.color.gray_dark));
                ivPointsConvert.setImageResource(R.drawable.ic_points_convert_normal);
                tvPersonal.setTextColor(getResources().getColor(R.color.gray_dark));
                ivPersonal.setImageResource(R.drawable.ic_personal_normal);
                tvMoney.setTextColor(getResources().getColor(R.color.orange));
                ivMoney.setImageResource(R.drawable.ic_wallet_focused);
                break;
            case 2:
                setActionBarTitle("我的");
                tvPointsConvert.setTextColor(getResources().getColor(R.color.gray_dark));
                ivPointsConvert.setImageResource(R.drawable.ic_points_convert_normal);
                tvPersonal.setTextColor(getResources().getColor(R.color.orange));
                ivPersonal.setImageResource(R.drawable.ic_personal_focused);
                tvMoney.setTextColor(getResources().getColor(R.color.gray_dark));
                ivMoney.setImageResource(R.drawable.ic_wallet_normal);
                break;
            default:
                break;
        }
    }


    /**
     * Serves pages straight from mFragments, so the page count and order follow that list.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            // After a restart the pager shows the restored page, which the image broadcast must reach.
            if (fragment instanceof MemberPersonalFragment) fraPersonal = (MemberPersonalFragment) fragment;
            return fragment;
        }
    }


    // 复写返回事件

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at time t shows the toast and stores t; another press before t+2000
            // finishes the activity, and a later one shows the toast again and restarts the
            // window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出应用",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // The process is killed only when UpdateService.isLoading is false; while that
                // flag is set, the activity finishes but the process stays alive.
                if(!UpdateService.isLoading)
                    System.exit(0);
            }
            // Both branches consume the event, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(imageBroadcast);
    }

    class ImageBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyApplication application = (MyApplication) getApplication();
            // Reads the current user from MyApplication at receive time; fraPersonal refers to the
            // live page because instantiateItem refreshes it.
            fraPersonal.changeHeadImage(application.getLoginUserData());
        }
    }

}
