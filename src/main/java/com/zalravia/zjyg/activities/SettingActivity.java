/*
 * Settings screen with an update row and a phone icon. On open it asks UpdateRequest for the
 * latest version and marks the row as having an update when the server's version differs from the
 * installed one. Tapping the row opens UpdateActivity, and the icon opens the dialer with a fixed
 * number.
 */
package com.zalravia.zjyg.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.application.UpdateManager;
import com.zalravia.zjyg.models.UpdateMess;
import com.zalravia.zjyg.service.UpdateRequest;
import com.zalravia.zjyg.views.BaseActivity;

public class SettingActivity extends BaseActivity {

	private RelativeLayout rlUpdate;
	private ImageView ivCompanyPhone;
	private TextView tvUpdate;
	UpdateMess updatemess = new UpdateMess();
	UpdateManager updateManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
	}

	private void initView() {
		initActionBar();
		setActionBarTitle("软件设置");
		getBtnActionBarRight().setVisibility(View.GONE);

		rlUpdate = (RelativeLayout) findViewById(R.id.rlUpdate);
		ivCompanyPhone = (ImageView) findViewById(R.id.ivCompanyPhone);
		tvUpdate = (TextView) findViewById(R.id.text_update);
		updateManager = new UpdateManager(this);

		UpdateRequest updateRequest = new UpdateRequest();
		updateRequest.getUpdateService(1, new UpdateRequest.OnUpdateLstener() {
			@Override
			public void callback(UpdateMess updateMess) {
				Log.i("getAppVersion",""+updateMess.getAppVersion());
				Log.i("getNowVersion",""+updateManager.getNowVersion());
				// Any difference in the version strings counts as an update, whether the server's
				// value is higher or lower.
				if(!updateMess.getAppVersion().equals(updateManager.getNowVersion())){
					tvUpdate.setText("有可用更新");
					tvUpdate.setTextColor(Color.parseColor("#F46935"));
				}
			}
		});

		rlUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingActivity.this,UpdateActivity.class);
				startActivity(i);
			}
		});

		ivCompanyPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the dialer; the user still places the call, so no call
				// permission is needed.
				Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
				startActivity(intent);

			}
		});
	}
}
