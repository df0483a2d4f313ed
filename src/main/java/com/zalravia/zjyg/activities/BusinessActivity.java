/*
 * Runs a four-tab merchant screen: a ViewPager holds four fragments, each paired by index with one
 * of four bottom TextView tabs. Tapping a tab moves the pager. Each page change then repaints the
 * tabs and action bar through switchFragment. On creation it also asks for update info and shows a
 * notice dialog only when the reported version differs and an immediate update is flagged. A
 * receiver registered in initView and unregistered in onDestroy refreshes the personal fragment's
 * head image, and Back must be pressed twice within two seconds to leave.
 */
package com.zalravia.zjyg.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.application.UpdateManager;
import com.zalravia.zjyg.fragments.BusinessConvertFragment;
import com.zalravia.zjyg.fragments.BusinessPersonalFragment;
import com.zalravia.zjyg.fragments.OrdersFragment;
import com.zalravia.zjyg.fragments.WalletFragment;
import com.zalravia.zjyg.models.UpdateMess;
import com.zalravia.zjyg.service.UpdateRequest;
import com.zalravia.zjyg.service.UpdateService;
import com.zalravia.zjyg.views.BaseActivity;

import java.util.ArrayList;

public class BusinessActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Time in milliseconds of the last first Back press; starting at zero makes the very first
	 * press always show the toast.
	 */
	private long exitTime = 0;
	TextView tvWallet, tvOrders, tvBusinessEx, tvBusinessMy;
	
	private ViewPager mViewPager;
	/**
	 * The fragment list, the tab list, tabImageRes and tabText are all indexed by page position 0
	 * to 3 and must keep the same order and length, since initView reads tabImageRes[i] and
	 * tabText[i] for each tab.
	 */
	private ArrayList<Fragment> bFragments = new ArrayList<Fragment>();
	private ArrayList<TextView> bTvTabItems = new ArrayList<TextView>();
	private int[] tabImageRes = new int[] { R.drawable.sel_menu_wallet,
			R.drawable.sel_menu_orders,
			R.drawable.sel_menu_business_exchange,
			R.drawable.sel_menu_business_personal };
	private String[] tabText = new String[] { "钱包", "商家做单", "积分兑换",
			"我的" };
	/**
	 * currentItem is the selected page and lastItem the one before it, so onPageSelected can clear
	 * the old tab's selected state.
	 */
	private int currentItem = 0;
	private int lastItem;
	/**
	 * Target of the image receiver; instantiateItem replaces it with the pager's actual instance.
	 */
	private BusinessPersonalFragment bussinessMyFragment;
	private ImageBroadcast imageBroadcast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		initView();

		// 判断是否暂停下载
        if (!UpdateService.isLoading) {
            final UpdateManager updateManager = new UpdateManager(this);
            // The callback may receive null, which is ignored.
            new UpdateRequest().getUpdateService(1, new UpdateRequest.OnUpdateLstener() {

                @Override
                public void callback(UpdateMess updateMess) {
                    if (updateMess != null) {
                        // A differing version alone shows nothing; the dialog appears only when
                        // isUpdateNow is also true, e.g. a new version with isUpdateNow false
                        // gives no dialog.
                        if (!updateMess.getAppVersion().equals(updateManager.getNowVersion())) {
                        	if(updateMess.isUpdateNow()){
                                updateManager.showNoticeDialog(updateMess.getAppUpdateExplain(),updateMess.isUpdateNow());
                            }
                        }
                    }
                }

            });
        }
	}

	/**
	 * The four tab views must be looked up before initViewPager, because its switchFragment(0)
	 * recolors them directly.
	 */
	private void initView() {
		initActionBar();
		tvWallet = (TextView)this.findViewById(R.id.tvWallet);
		tvOrders = (TextView)this.findViewById(R.id.tvOrders);
		tvBusinessEx = (TextView)this.findViewById(R.id.tvBusinessEx);
		tvBusinessMy = (TextView)this.findViewById(R.id.tvBusinessMy);
		bTvTabItems.add(tvWallet);
		bTvTabItems.add(tvOrders);
		bTvTabItems.add(tvBusinessEx);
		bTvTabItems.add(tvBusinessMy);
		initViewPager();
		for (int i = 0; i < bTvTabItems.size(); i++) {
			// Captured as final so each click listener knows its own tab; the switch on its id
			// maps the tab to its page.
			final TextView tvCurrentItem = bTvTabItems.get(i);
			Drawable drawable = getResources().getDrawable(tabImageRes[i]);
			
			// setCompoundDrawables draws with the drawable's own bounds, so every icon is given a
			// square of spacing_large pixels first.
			int imageLength = getResources().getDimensionPixelSize(R.dimen.spacing_large);
			drawable.setBounds(0, 0, imageLength, imageLength);
			tvCurrentItem.setCompoundDrawables(null, drawable, null, null);
			tvCurrentItem.setText(tabText[i]);
			tvCurrentItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					switch(tvCurrentItem.getId()){
					case R.id.tvWallet:
						mViewPager.setCurrentItem(0);
						break;
					case R.id.tvOrders:
						mViewPager.setCurrentItem(1);
						break;
					case R.id.tvBusinessEx:
						mViewPager.setCurrentItem(2);
						break;
					case R.id.tvBusinessMy:
						mViewPager.setCurrentItem(3);
						break;
					}
				}
			});
		}
		// Only the first tab starts selected, matching page 0; onPageSelected moves the flag
		// afterwards.
		bTvTabItems.get(0).setSelected(true);
		imageBroadcast = new ImageBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalravia.zjyg.image.broadcast");
		registerReceiver(imageBroadcast, filter);
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		WalletFragment walletFragment = new WalletFragment();
		OrdersFragment ordersFragment = new OrdersFragment();
		BusinessConvertFragment businessConvertFragment = new BusinessConvertFragment();
		bussinessMyFragment = new BusinessPersonalFragment();
		bFragments.add(walletFragment);
		bFragments.add(ordersFragment);
		bFragments.add(businessConvertFragment);
		bFragments.add(bussinessMyFragment);
		mViewPager.setAdapter(new MyFragmentPagerAdapter(
				this.getSupportFragmentManager(), bFragments)); // 为 ViewPager设置适配器
		mViewPager.setCurrentItem(0); // 加载第一屏显示
		mViewPager.addOnPageChangeListener(this); // 为 ViewPager设置改变监听
		// A limit of four keeps every other page of the four alive, so switching tabs does not
		// recreate fragment views.
		mViewPager.setOffscreenPageLimit(4);
		// The page listener is added after setCurrentItem(0), so the first title and tab colors
		// are applied here.
		switchFragment(0);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

		// Example: moving from page 0 to page 2 sets lastItem 0 and currentItem 2, selects tab 2
		// and deselects tab 0.
		lastItem = currentItem;
		currentItem = arg0;
		switchFragment(currentItem);
		
		bTvTabItems.get(currentItem).setSelected(true);
		bTvTabItems.get(lastItem).setSelected(false);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Serves the fixed fragment list by position; getCount is its size, four here.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> list;

		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			// After a restart the pager shows the restored page, which the image broadcast must reach.
			if (fragment instanceof BusinessPersonalFragment) bussinessMyFragment = (BusinessPersonalFragment) fragment;
			return fragment;
		}
	}

	/**
	 * Each case titles the action bar from tabText, hides its back and right buttons, and colors
	 * the chosen tab orange and the rest gray; an index outside 0 to 3 changes nothing.
	 */
	private void switchFragment(int i) {
		switch (i) {
		case 0:
			setActionBarTitle(tabText[i]);
			ImageView btnBack0 = this.getIvActionBarBack();
			Button btnRight0 = this.getBtnActionBarRight();
			btnBack0.setVisibility(View.GONE);
			btnRight0.setVisibility(View.GONE);
			tvWallet.setTextColor(getResources().getColor(R.color.orange));
			tvOrders.setTextColor(getResources().getColor(R.color.gray));
			tvBusinessEx.setTextColor(getResources().getColor(R.color.gray));
			tvBusinessMy.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 1:
			setActionBarTitle(tabText[i]);
			ImageView btnBack1 = this.getIvActionBarBack();
			Button btnRight1 = this.getBtnActionBarRight();
			btnBack1.setVisibility(View.GONE);
			btnRight1.setVisibility(View.GONE);
			tvWallet.setTextColor(getResources().getColor(R.color.gray));
			tvOrders.setTextColor(getResources().getColor(R.color.orange));
			tvBusinessEx.setTextColor(getResources().getColor(R.color.gray));
			tvBusinessMy.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 2:
			setActionBarTitle(tabText[i]);
			mViewPager.setCurrentItem(i);
			ImageView btnBack2 = this.getIvActionBarBack();
			Button btnRight2 = this.getBtnActionBarRight();
			btnBack2.setVisibility(View.GONE);
			btnRight2.setVisibility(View.GONE);
			tvWallet.setTextColor(getResources().getColor(R.color.gray));
			tvOrders.setTextColor(getResources().getColor(R.color.gray));
			tvBusinessEx.setTextColor(getResources().getColor(R.color.orange));
			tvBusinessMy.setTextColor(getResources().getColor(R.color.gray));
			break;
		case 3:
			setActionBarTitle(tabText[i]);
			ImageView btnBack3 = this.getIvActionBarBack();
			Button btnRight3 = this.getBtnActionBarRight();
			btnBack3.setVisibility(View.GONE);
			btnRight3.setVisibility(View.GONE);
			tvWallet.setTextColor(getResources().getColor(R.color.gray));
			tvOrders.setTextColor(getResources().getColor(R.color.gray));
			tvBusinessEx.setTextColor(getResources().getColor(R.color.gray));
			tvBusinessMy.setTextColor(getResources().getColor(R.color.orange));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10000 with exitTime 9000 is 1000 ms later, so the activity
			// finishes; at 12000 it is 3000 ms, so the toast shows again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出应用",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// 判断是否暂停
		        if (!UpdateService.isLoading) {
		            System.exit(0);
		        }
			}
			// Back presses are consumed either way; other keys fall through to the default
			// handling.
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
		public void onReceive(Context arg0, Intent arg1) {
			// Reads the current login user from the application and hands it to the personal
			// fragment, which is why instantiateItem keeps that reference current.
			bussinessMyFragment.changeHeadImage(((MyApplication) getApplication()).getLoginUserData());
		}

	}

}
