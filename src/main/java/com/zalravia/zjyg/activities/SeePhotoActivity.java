/*
 * Shows a list of ImageType entries from the intent in a pager, one PictureFragment per image,
 * with an "n of total" indicator. When the HAVEDELETE extra is 1, a delete button removes the
 * current image from the adapter's list. A background task then drops it from the image loader's
 * disk cache and, for local images, deletes the file. Both the action-bar back and the system back
 * return the possibly shortened list to the caller and finish.
 */
package com.zalravia.zjyg.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.data.ImageType;
import com.zalravia.zjyg.fragments.PictureFragment;
import com.zalravia.zjyg.views.BaseActivity;

import java.io.File;
import java.util.ArrayList;

public class SeePhotoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used as the result code in setResult, so callers match the returned data on it.
	 */
	public final static int OPEN_PHOTO = 0x134;
	public final static String PICTUREURL_LIST = "pictureurl_list";
	public final static String IMAGE_INDEX = "image_index";
	public final static String PICTURE_DELETE = "picture_delete";
	public final static String HAVEDELETE = "havedelete";// 是否可以删除,0不能，1可以
	private ImagePagerAdapter mAdapter;
	private ViewPager viewPager;

	private static final String STATE_POSITION = "STATE_POSITION";
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_show);
		initView(savedInstanceState);

	}

	private void initView(Bundle savedInstanceState) {
		initActionBar();
		getIvActionBarBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnData();
			}
		});
		setActionBarTitle("查看照片");
		Intent intent = this.getIntent();
		// Only the exact value 1 shows the delete button; a missing extra reads as 0.
		if (intent.getIntExtra(HAVEDELETE,0) ==1){
			Button mbtn = getBtnActionBarRight();
			mbtn.setText("删除");
			mbtn.setOnClickListener(this);
			mbtn.setVisibility(View.VISIBLE);
		}
		ArrayList<ImageType> imageUrls = (ArrayList<ImageType>) intent.getSerializableExtra(PICTUREURL_LIST);
		int pagerPosition = getIntent().getIntExtra(IMAGE_INDEX, 0);

		viewPager = (ViewPager) findViewById(R.id.picture_viewpage);
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imageUrls);
		viewPager.setAdapter(mAdapter);

		// 顶部显示的指示器
		indicator = (TextView) findViewById(R.id.indicator);
		// The format takes a 1-based page number and the page count; the page listener below keeps
		// it current.
		CharSequence text = getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				CharSequence text = getString(R.string.viewpager_indicator, position + 1, viewPager.getAdapter().getCount());
				indicator.setText(text);
			}
		});
		// A saved position overrides IMAGE_INDEX, so recreating the activity keeps the page the
		// user was on.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		viewPager.setCurrentItem(pagerPosition);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
	}

	@Override
	public void onBackPressed() {
		returnData();
	}
	@Override
	public void onClick(View v) {
		// Deletes the current image. With one left it is removed, its cleanup starts and the empty
		// list is returned at once. If it is the last page, the pager first moves back one: with 3
		// images at index 2 it goes to 1, index 2 is removed, and the indicator reads 2 of 2.
		// Otherwise the next image slides into the same index: from 3 at index 0 the indicator
		// reads 1 of 2. The indicator is set after removal, so the count is already the new size.
		int index =viewPager.getCurrentItem();
		if(mAdapter.fileList.size() ==1){
			new MyClearTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAdapter.fileList.remove(index));
			mAdapter.notifyDataSetChanged();
			returnData();
		}else{
			if(index >= mAdapter.fileList.size() -1){
				viewPager.setCurrentItem(index -1);
				new MyClearTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAdapter.fileList.remove(index));
			}else{
				new MyClearTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAdapter.fileList.remove(index));
			}
			CharSequence text = getString(R.string.viewpager_indicator, viewPager.getCurrentItem() + 1, viewPager.getAdapter().getCount());
			indicator.setText(text);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs on the thread pool so cache and file deletion stay off the main thread. The cache entry
	 * is keyed by getImageByImageLoader, while a local file is found by getImageUrl.
	 */
	private class MyClearTask extends AsyncTask<ImageType, Void, Void>{
		@Override
		protected Void doInBackground(ImageType... params) {
			ImageLoader.getInstance().getDiskCache().remove(params[0].getImageByImageLoader());
			if(params[0].isLocal()){
				File file=new File(params[0].getImageUrl());
				if(file.exists()){
					file.delete();
				}
			}
			return null;
		}
	}
    /**
     * Returns the adapter's list as it stands after any deletions, so the caller can replace its
     * own copy.
     */
    private void returnData() {
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable(PICTUREURL_LIST, mAdapter.fileList);
		it.putExtras(bundle);
		setResult(OPEN_PHOTO, it);
		finish();
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		public ArrayList<ImageType> fileList;
		public ImagePagerAdapter(FragmentManager fm, ArrayList<ImageType> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A missing list gives zero pages instead of a null dereference.
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList.get(position).getImageByImageLoader();
			return PictureFragment.newInstance(url);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
		@Override
		public int getItemPosition(Object object){
			// Marking every page as changed makes notifyDataSetChanged rebuild the fragments, so
			// pages after a removal show the shifted images and not stale ones.
			return POSITION_NONE;
		}
	}
}
