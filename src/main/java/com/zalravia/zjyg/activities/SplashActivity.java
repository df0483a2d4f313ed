/*
 * Picks the first screen after launch. With a saved password and a network connection, it logs in
 * with the stored account and opens the business or member screen by user level. Otherwise, after
 * two seconds, it opens FirstLaunchActivity on the first run, as marked by the "First" preference,
 * and LoginActivity on later runs.
 */
package com.zalravia.zjyg.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.zalravia.zjyg.R;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.models.LoginMessage;
import com.zalravia.zjyg.service.LoginService;
import com.zalravia.zjyg.utils.NetWorkUtil;
import com.zalravia.zjyg.utils.PreferenceUtils;
import com.zalravia.zjyg.utils.ToastUtil;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both a saved password and a connection are needed; offline, saved credentials are
		// ignored and the delayed path is taken.
		if (!PreferenceUtils.getPrefSecret(this,"userPassword","").isEmpty()&& NetWorkUtil.isConnected(this)){
			setContentView(R.layout.activity_splash);
			gotoMain();
		}else{
			setContentView(R.layout.activity_splash);
			// The flag is written before the delay, so the first-launch screen is picked only once
			// even if the splash is left early.
			if(PreferenceUtils.getPrefString(this, "First", "").isEmpty()){
				PreferenceUtils.setPrefString(this, "First", "yes");
				Runnable launchFirst = new Runnable() {
					@Override
					public void run() {
						// If the user left the splash during the delay, the pending task opens no
						// screen.
						if (isFinishing()) return;
						startActivity(new Intent(SplashActivity.this, FirstLaunchActivity.class));
						finish();
					}
				};
				Handler mHandler = new Handler();
				mHandler.postDelayed(launchFirst, 2000);
			}else{
				Runnable gotoFirst = new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) return;
						startActivity(new Intent(SplashActivity.this, LoginActivity.class));
						finish();
					}
				};
				Handler mHandler = new Handler();
				mHandler.postDelayed(gotoFirst, 2000);
			}
		}
		MyApplication.claer(this);
	}

	private void gotoMain() {
		LoginService loginservice = new LoginService();
		loginservice.getWebServiceResult(PreferenceUtils.getPrefString(this,"userAccount",""),
				PreferenceUtils.getPrefSecret(this,"userPassword",""),5000,new LoginService.OnLoginCallBack() {
					@Override
					public void callBack(LoginMessage loginMessage) {
						// A null reply or missing user data sends the user to the login screen.
						if (loginMessage != null && loginMessage.getLoginUserData() != null) {
							// For a frozen account only a toast is shown, and the splash then
							// finishes without opening another screen.
							if (loginMessage.getLoginUserData().isFrozen()) {
								ToastUtil.show(SplashActivity.this, "账号已冻结");
							} else {
								// Levels 1 and 4 go to BusinessActivity and all other levels to
								// MemberActivity; the user data is stored on the application only
								// after the screen is started.
								if(loginMessage.getLoginUserData().getUserLevel() == 1 ||loginMessage.getLoginUserData().getUserLevel() == 4){
									Intent intent = new Intent(SplashActivity.this, BusinessActivity.class);
									startActivity(intent);
								}else{
									Intent intent = new Intent(SplashActivity.this, MemberActivity.class);
									startActivity(intent);
								}
								((MyApplication)getApplication()).setLoginUserData(loginMessage.getLoginUserData());
							}
						}else{
							Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
							startActivity(intent);
						}
						// Runs on every branch, so the splash never stays on the back stack.
						finish();
					}
				});
	}
}
