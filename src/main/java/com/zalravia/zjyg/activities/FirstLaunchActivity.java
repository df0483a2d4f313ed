/*
 * Shows the welcome layout and, when its start button is tapped, opens LoginActivity and closes
 * itself.
 */
package com.zalravia.zjyg.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalravia.zjyg.R;

/**
 * 首次打开的欢迎页，按钮进入登录
 */
public class FirstLaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_launch);
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FirstLaunchActivity.this, LoginActivity.class));
                // Finishing here drops the welcome screen from the back stack, so Back on the
                // login screen does not return to it.
                finish();
            }
        });
    }
}
