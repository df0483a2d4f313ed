/*
 * Lets the user crop a head picture and upload it. onCreate loads an image from a file path in the
 * intent when opened from the camera, or else from the intent's content URI, downsampled to the
 * screen, into a ClipImageLayout. The action-bar button, when the network is connected, runs
 * ImageTask, which clips in the background and sends the PNG bytes as comma-separated decimals
 * with the user id. On success it caches the bitmap under the returned value, stores that value on
 * the user and in preferences, sends the image broadcast and finishes.
 */
package com.zalravia.zjyg.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.Button;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.dialog.WaitDialog;
import com.zalravia.zjyg.models.BaseMessage;
import com.zalravia.zjyg.service.UploadHeadService;
import com.zalravia.zjyg.utils.NetWorkUtil;
import com.zalravia.zjyg.utils.PreferenceUtils;
import com.zalravia.zjyg.utils.ToastUtil;
import com.zalravia.zjyg.views.BaseActivity;
import com.zalravia.zjyg.views.ClipImageLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ClipImageActivity extends BaseActivity implements View.OnClickListener {
	
	private ClipImageLayout mClipImageLayout;
	public static final String OPEN_TYPE = "open_type";
	/**
	 * OPEN_TYPE value that selects the imagePath extra; any other value, including the default 0,
	 * reads the intent's data URI.
	 */
	public static final int OPEN_FROM_CAMERA = 0X222;
	private WaitDialog waitDialog = new WaitDialog();
	/**
	 * Clipped bitmap, written in doInBackground and read in the upload callback to fill the disk
	 * cache.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head_clip);
		initView();
		// Must be found before setPicture, which writes into this layout.
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		setPicture(getIntent());
	}
	
	private void initView() {
		initActionBar();
		Button button = this.getBtnActionBarRight();
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(this);
		button.setText("上传");
		setActionBarTitle("选择头像");
	}
	
	private void setPicture(Intent data){
		int openType = data.getIntExtra(OPEN_TYPE, 0);
		String imagePath = null;
		if(openType == OPEN_FROM_CAMERA){
			imagePath = data.getStringExtra("imagePath");
			mClipImageLayout.setBitmap(adjustBitmap(imagePath));
		}else {
			Uri tempImageUri = data.getData();
			// The path is the only column asked for, read from the first row.
			Cursor cursor = this.getContentResolver().query(tempImageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			cursor.moveToFirst();
			imagePath = cursor.getString(0);
			cursor.close();
			mClipImageLayout.setBitmap(adjustBitmap(imagePath));
		}
	}
	
	private Bitmap adjustBitmap(String strPath){
		Display currentDisplay = getWindowManager().getDefaultDisplay();
		int dw = currentDisplay.getWidth();
		int dh = currentDisplay.getHeight();
		Bitmap bitmap = null;
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// Two-pass decode: this pass reads only the dimensions, the second decodes pixels with a
		// sample size.
		bmpFactoryOptions.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeFile(strPath, bmpFactoryOptions);
		// Example: a 4000x3000 image on a 1080x1920 screen gives heightRatio ceil(1.5625)=2 and
		// widthRatio ceil(3.70)=4, so inSampleSize becomes 4.
		int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (float) dh);
		int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) dw);
		// If either ratio is 1 or less, no sample size is set and the image decodes at full size.
		if (heightRatio > 1 && widthRatio > 1) {
			if (heightRatio > widthRatio) {
				bmpFactoryOptions.inSampleSize = heightRatio;
			} else {
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}
		bmpFactoryOptions.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(strPath,bmpFactoryOptions);
		
		return bitmap;
	}

	@Override
	public void onClick(View arg0) {
		if(NetWorkUtil.isConnected(this)){
			new ImageTask().execute();
		}else {
			ToastUtil.show(this, R.string.do_not_link_net);
		}
	}
	
	private class ImageTask extends AsyncTask<Void,Void,String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitDialog.show(getSupportFragmentManager(), "");
		}

		@Override
		protected String doInBackground(Void... params) {
			
			bitmap = mClipImageLayout.clip();
			ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
			// PNG is lossless, so the quality value has no effect on the bytes.
			bitmap.compress(Bitmap.CompressFormat.PNG, 10, baos);
			byte[] datas = baos.toByteArray();
			// 以逗号分隔的无符号字节值
			StringBuilder builder = new StringBuilder();
			for(byte temp:datas){
				// Masking turns Java's signed byte into 0 to 255, e.g. -1 becomes 255.
				int unsignedByte = temp & 0xff;
				builder.append(unsignedByte).append(",");
			}
			// Drops the trailing comma, e.g. bytes -1 and 16 give "255,16".
			builder.deleteCharAt(builder.length() - 1);
			
			return builder.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Runs on the main thread after clipping, sending the logged-in user's id with the
			// encoded image.
			new UploadHeadService().getWebServiceResult(((MyApplication)getApplication()).getLoginUserData().getUserId(), result, new UploadHeadService.UploadHeadCallBack() {
				
				@Override
				public void callBack(BaseMessage baseMessage) {
					// Null means the transfer failed; status 0 means success and any other status
					// shows the server message; the wait dialog is dismissed on every path.
					if(baseMessage != null){
						
						if(baseMessage.getStatus() == 0){
							// If saving to the disk cache throws, the picture is fetched from the
							// server instead; the user data, preference and broadcast still follow.
							try {
								ImageLoader.getInstance().getDiskCache().save(baseMessage.getObject().toString(), bitmap);
							} catch (IOException e) {
								e.printStackTrace();
							}
							((MyApplication)getApplication()).getLoginUserData().setImg(baseMessage.getObject().toString());
							PreferenceUtils.setPrefString(ClipImageActivity.this, "Img", baseMessage.getObject().toString());
							// Same action string the merchant screen's receiver listens for, which
							// refreshes the personal tab's head image.
							Intent intentClose = new Intent();
							intentClose.setAction("com.zalravia.zjyg.image.broadcast");
							sendBroadcast(intentClose);
							finish();
						}else {
							ToastUtil.show(ClipImageActivity.this, baseMessage.getMessage());
						}
						waitDialog.dismiss();
					}else {
						waitDialog.dismiss();
						ToastUtil.show(ClipImageActivity.this, "传输失败，请重新上传");
					}
				}
			});
		}
	}
}
