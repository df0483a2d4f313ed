/*
 * Shows the logged-in user's business profile as read-only data. On create it asks BusSeeService
 * for the profile by user id, and the callback fills the text fields and loads up to four photo
 * groups through the shared ImageLoader. Each photo group keeps a list of ImageType entries, and a
 * tap on that group's row hands the list to SeePhotoActivity. The edit button stays disabled until
 * a load succeeds and stores downloadMessage; it then opens CompleteBusChangeActivity with request
 * code 1, and a result code of 1 from there runs the load again.
 */
package com.zalravia.zjyg.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.data.ImageType;
import com.zalravia.zjyg.models.DownloadMessage;
import com.zalravia.zjyg.service.BusSeeService;
import com.zalravia.zjyg.utils.ToastUtil;
import com.zalravia.zjyg.views.BaseActivity;

import java.util.ArrayList;

public class CompleteBusSeeActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Despite the et prefix, these are plain TextViews that only display the downloaded values.
	 */
	private TextView etBusinessName,etContact,etContactPhone,etArea,etAddress,etModel,etType;
	private ImageView  ivStoreFrontPhotos,ivCommodityPhotos,ivBusinessLicense,ivIdCard;
	/**
	 * Placeholder texts, each shown in place of its photo when the server sends no image for that
	 * group.
	 */
	private TextView tvNoStoreFront,tvNoCommodity,tvBusinessLicense,tvIdCard;
	
	/**
	 * Photo lists for the viewer, cleared and refilled on every successful load; an empty list
	 * makes a tap on its row do nothing. Only the commodity list can hold more than one entry.
	 */
	private ArrayList<ImageType> imageStoreFrontKeys = new ArrayList<ImageType>();
	private ArrayList<ImageType> imageCommodityKeys = new ArrayList<ImageType>();
	private ArrayList<ImageType> imageBusinessLicenseKeys = new ArrayList<ImageType>();
	private ArrayList<ImageType> imageIdCardKeys = new ArrayList<ImageType>();
	//后台数据
	private DownloadMessage downloadMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_business_see);
		initView();
	}

	private void initView()
	{
		initActionBar();
		setActionBarTitle("资料获取中...");
		Button btnActionBarRight = getBtnActionBarRight();
		btnActionBarRight.setVisibility(View.VISIBLE);
		btnActionBarRight.setText("修改");
		//暂时无法点击
		btnActionBarRight.setEnabled(false);
		btnActionBarRight.setOnClickListener(new View.OnClickListener() {
			         public void onClick(View v) {
			        	 // downloadMessage is set only on a status-0 load, so this check keeps the
			        	 // button inert before any successful load.
			        	 if(downloadMessage != null)
			        	 {
			        		 Intent intent=new Intent(CompleteBusSeeActivity.this,CompleteBusChangeActivity.class);
			        		 Bundle bundle=new Bundle();
			        		 // The whole DownloadMessage travels under key "data", so it has to
			        		 // stay Serializable.
			        		 bundle.putSerializable("data",downloadMessage);
			        		 intent.putExtras(bundle);
			        		 // Request code 1 is what onActivityResult checks for to trigger a
			        		 // reload.
			        		 startActivityForResult(intent,1);
			        	 }
			         }
		});
		
		etBusinessName = (TextView) findViewById(R.id.bus_see_BusinessName);
		etContact = (TextView) findViewById(R.id.bus_see_Contact);
		etContactPhone = (TextView) findViewById(R.id.bus_see_ContactPhone);
		etArea = (TextView) findViewById(R.id.bus_see_Area);
		etAddress = (TextView) findViewById(R.id.bus_see_Address);
		etModel = (TextView) findViewById(R.id.bus_see_jifen);
		etType  = (TextView) findViewById(R.id.bus_see_type);
		
		ivStoreFrontPhotos = (ImageView) findViewById(R.id.bus_see_ivStoreFrontPhotos);
		ivCommodityPhotos = (ImageView) findViewById(R.id.bus_see_ivCommodityPhotos);
		ivBusinessLicense = (ImageView) findViewById(R.id.bus_see_ivBusinessLicense);
		ivIdCard = (ImageView) findViewById(R.id.bus_see_ivIdCard);
		// The four row containers, not the ImageViews, carry the listeners; onClick switches on
		// these row ids.
		findViewById(R.id.bus_see_rlStoreFrontPhotos).setOnClickListener(this);
		findViewById(R.id.bus_see_rlCommodityPhotos).setOnClickListener(this);
		findViewById(R.id.bus_see_rlBusinessLicense).setOnClickListener(this);
		findViewById(R.id.bus_see_rlIdCard).setOnClickListener(this);
		
		tvNoStoreFront = (TextView) findViewById(R.id.bus_see_tvNoStoreFront);
		tvNoCommodity = (TextView) findViewById(R.id.bus_see_tvNoCommodity);
		tvBusinessLicense = (TextView) findViewById(R.id.bus_see_tvBusinessLicense);
		tvIdCard = (TextView) findViewById(R.id.bus_see_tvIdCard);
		//数据获取
		getData();
	}
	
	/**
	 * Called from initView and again after an edit returns; each call issues a new service request
	 * and handles the answer entirely in the callback.
	 */
	public void getData()
	{
		new BusSeeService().getWebServiceResult(((MyApplication) getApplication()).getLoginUserData().getUserId(),
				new BusSeeService.BusSeeCallBack() {					
			@Override
			public void callback(DownloadMessage downloadMessage)
			{
				if(downloadMessage!=null)
				{
					// Only status 0 counts as success. Any other status shows the server's message
					// in a toast and leaves the edit button disabled, because it was disabled
					// before this request.
					if (downloadMessage.getStatus() == 0)
					{
						// Both loading and failure show photo_loading. RGB_565 uses 2 bytes per
						// pixel instead of 4, and resetViewBeforeLoading clears the old bitmap so
						// a reload does not briefly show the previous photo.
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.photo_loading)
								.showImageOnFail(R.drawable.photo_loading)
								.cacheInMemory(true)
								.cacheOnDisc(true)
								.considerExifParams(true)
								.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.resetViewBeforeLoading(true)
								.build();
						
						// The field is replaced only on success, so after a failed reload it still
						// holds the last good data.
						CompleteBusSeeActivity.this.downloadMessage = downloadMessage;
						etBusinessName.setText(downloadMessage.getMemberName());
						etContact.setText(downloadMessage.getUserName());
						etContactPhone.setText(downloadMessage.getTel());
						etArea.setText(downloadMessage.getArea());
						etAddress.setText(downloadMessage.getAddress());
						etModel.setText(downloadMessage.getMtype());
						etType.setText(downloadMessage.getMctype());
					
						// Clearing before refilling stops a reload from piling up entries; two
						// commodity paths loaded twice would otherwise give four.
						imageStoreFrontKeys.clear();
						imageCommodityKeys.clear();
						imageBusinessLicenseKeys.clear();
						imageIdCardKeys.clear();
						// A null or empty URL shows the "no image" text instead of the photo, and hides the photo
						// of an earlier load.
						if (downloadMessage.getImg() != null && !downloadMessage.getImg().isEmpty()) 
						{
							ivStoreFrontPhotos.setVisibility(View.VISIBLE);							
							tvNoStoreFront.setVisibility(View.GONE);
							imageStoreFrontKeys.add(new ImageType(false, downloadMessage.getImg()));
							ImageLoader.getInstance().displayImage(downloadMessage.getImg(), new ImageViewAware(ivStoreFrontPhotos), options);
						} 
						else
						{
							tvNoStoreFront.setVisibility(View.VISIBLE);
							ivStoreFrontPhotos.setVisibility(View.GONE);
						}
						
						if (downloadMessage.getDescn() != null && downloadMessage.getDescn().size() > 0) 
						{
							// Every commodity path goes to the viewer list, but only the first is
							// drawn in the thumbnail; three paths give a list of three, and index
							// 0 is shown.
							for (String path : downloadMessage.getDescn())
								imageCommodityKeys.add(new ImageType(false, path));
							
							ivCommodityPhotos.setVisibility(View.VISIBLE);
							tvNoCommodity.setVisibility(View.GONE);
							ImageLoader.getInstance().displayImage(downloadMessage.getDescn().get(0), new ImageViewAware(ivCommodityPhotos), options);
						} 
						else
						{
							tvNoCommodity.setVisibility(View.VISIBLE);
							ivCommodityPhotos.setVisibility(View.GONE);
						}
						
						if (downloadMessage.getDimg() != null && !downloadMessage.getDimg().isEmpty()) 
						{
							ivBusinessLicense.setVisibility(View.VISIBLE);
							tvBusinessLicense.setVisibility(View.GONE);
							
							imageBusinessLicenseKeys.add(new ImageType(false, downloadMessage.getDimg()));
							ImageLoader.getInstance().displayImage(downloadMessage.getDimg(), new ImageViewAware(ivBusinessLicense), options);
						} 
						else
						{
							tvBusinessLicense.setVisibility(View.VISIBLE);
							ivBusinessLicense.setVisibility(View.GONE);
						}
						
						if (downloadMessage.getCimg() != null && !downloadMessage.getCimg().isEmpty()) 
						{
							ivIdCard.setVisibility(View.VISIBLE);
							tvIdCard.setVisibility(View.GONE);
							imageIdCardKeys.add(new ImageType(false, downloadMessage.getCimg()));
							ImageLoader.getInstance().displayImage(downloadMessage.getCimg(), new ImageViewAware(ivIdCard), options);
						} 
						else 
						{
							tvIdCard.setVisibility(View.VISIBLE);
							ivIdCard.setVisibility(View.GONE);
						}
						
						// The title and button change only after all fields and images are set, so
						// the edit screen never receives half-filled state.
						setActionBarTitle("查看资料");	
						getBtnActionBarRight().setEnabled(true);
					}
					else
					{
						setActionBarTitle("获取失败");	
						ToastUtil.show(CompleteBusSeeActivity.this, downloadMessage.getMessage());
						
					}
				}else {			
					// A null result only changes the title, because there is no server message to
					// toast.
					setActionBarTitle("获取失败");			
				}
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		// bundle stays null when the tapped row's list is empty or the id matches no case, and
		// that skips the launch below.
		Bundle bundle = null;
		switch (v.getId())
		{
		case R.id.bus_see_rlStoreFrontPhotos:
			if (!imageStoreFrontKeys.isEmpty()) {
				bundle = new Bundle();
				bundle.putSerializable("pictureurl_list", imageStoreFrontKeys);
			}
			break;
		case R.id.bus_see_rlCommodityPhotos:
			if (!imageCommodityKeys.isEmpty()) {
				bundle = new Bundle();
				bundle.putSerializable("pictureurl_list", imageCommodityKeys);
			}
			break;
		case R.id.bus_see_rlBusinessLicense:
			if (!imageBusinessLicenseKeys.isEmpty()) {
				bundle = new Bundle();
				bundle.putSerializable("pictureurl_list", imageBusinessLicenseKeys);
			}
			break;
		case R.id.bus_see_rlIdCard:
			if (!imageIdCardKeys.isEmpty()) {
				bundle = new Bundle();
				bundle.putSerializable("pictureurl_list", imageIdCardKeys);
			}
			break;
		}
		
		if (bundle != null) {
			Intent intent = new Intent(this, SeePhotoActivity.class);
			// The chosen list always goes under "pictureurl_list", and the viewer starts at index
			// 0.
			intent.putExtra("havedelete", 0);
			intent.putExtras(bundle);
			intent.putExtra("image_index", 0);
			startActivityForResult(intent, SeePhotoActivity.OPEN_PHOTO);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);		
		// Only request 1 returning result code 1 reloads the data. Other results, including those
		// from the photo viewer (OPEN_PHOTO), change nothing here.
		if (requestCode == 1&&resultCode==1)
		{
			// As in initView, the title goes back to the loading text and the button is disabled,
			// so no new edit can start from data that is about to be replaced.
			setActionBarTitle("资料获取中...");
			getBtnActionBarRight().setEnabled(false);
			getData();
		}
    }
}
