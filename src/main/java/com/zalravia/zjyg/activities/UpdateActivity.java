/*
 * Shows the installed version as up to date, then queries UpdateRequest for the latest release.
 * When the reply's app type is 1 and its version differs, it rewrites the version line, shows the
 * update notes and enables the update button. The button passes the notes and the isUpdateNow flag
 * to UpdateManager.showNoticeDialog.
 */
package com.zalravia.zjyg.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.application.UpdateManager;
import com.zalravia.zjyg.models.UpdateMess;
import com.zalravia.zjyg.service.UpdateRequest;
import com.zalravia.zjyg.views.BaseActivity;

public class UpdateActivity extends BaseActivity {

	private UpdateManager updateManager;

	private TextView tvUpdateInfo;
	private TextView tvNowVersion;
	private RelativeLayout rlUpdateInfo;
	private Button btnUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		initView();
		initUpdate();

	}
	private void initView(){
		initActionBar();
		setActionBarTitle("软件更新");
		getBtnActionBarRight().setVisibility(View.GONE);
		tvNowVersion = (TextView) findViewById(R.id.tvNowVersion);
		tvUpdateInfo = (TextView) findViewById(R.id.tvUpdateInfo);
		rlUpdateInfo = (RelativeLayout) findViewById(R.id.rlUpdateInfo);
		btnUpdate = (Button) findViewById(R.id.btnUpdate);

		updateManager = new UpdateManager(this);
		// This default text stays unless the callback finds a different version.
		tvNowVersion.setText("当前版本：" + updateManager.getNowVersion()+"   已是最新版本。");
	}
	private void initUpdate(){
		UpdateRequest updateRequest = new UpdateRequest();
		updateRequest.getUpdateService(1, new UpdateRequest.OnUpdateLstener() {
			@Override
			public void callback(final UpdateMess updateMess) {
				// Replies of any other app type leave the screen in its default state.
				if(updateMess.getAppType() == 1){
					if(!updateMess.getAppVersion().equals(updateManager.getNowVersion())){
						tvNowVersion.setText("当前版本：" + updateManager.getNowVersion()+",可更新版本："+updateMess.getAppVersion());
						rlUpdateInfo.setVisibility(View.VISIBLE);
						tvUpdateInfo.setText(updateMess.getAppUpdateExplain());
						btnUpdate.setText("立刻更新");
						btnUpdate.setTextColor(Color.parseColor("#F46935"));
						// The button gets enabled and given its listener only in this branch.
						btnUpdate.setEnabled(true);
						btnUpdate.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								updateManager.showNoticeDialog(updateMess.getAppUpdateExplain(), updateMess.isUpdateNow());
							}
						});
					}
				}
			}
		});
	}
}
