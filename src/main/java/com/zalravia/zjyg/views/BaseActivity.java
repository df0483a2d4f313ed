/*
 * Base for screens that use a custom action bar layout and that can all be closed together. Each
 * instance registers an exit receiver in onCreate and unregisters it in onDestroy. A broadcast
 * with the exit action therefore finishes every such activity still alive. Subclasses must call
 * initActionBar before the title or button accessors. Without a support action bar, those view
 * fields stay null.
 */
package com.zalravia.zjyg.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalravia.zjyg.R;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    private TextView tvActionBarTitle;
    private Button btnActionBarRight;
    private ImageView ivActionBarBack;
    private ExitBroadcast exitBroadcast;

    protected void initActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setCustomView(R.layout.actionbar);
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar.setDisplayShowCustomEnabled(true);
            View view = mActionBar.getCustomView();
            Toolbar parent = (Toolbar) view.getParent();
            // Clears the toolbar's default start and end insets so the custom layout fills its
            // full width. The cast requires the custom view's parent to be a Toolbar.
            parent.setContentInsetsAbsolute(0, 0);
            tvActionBarTitle = (TextView) view.findViewById(R.id.tvTitle);
            btnActionBarRight = (Button) view.findViewById(R.id.btnRight);
            ivActionBarBack = (ImageView) view.findViewById(R.id.ivBack);
            ivActionBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    protected void setActionBarTitle(String title) {
        // Throws NullPointerException unless initActionBar has already found the title view.
        tvActionBarTitle.setText(title);
    }

    protected ImageView getIvActionBarBack() {
        return ivActionBarBack;
    }

    protected Button getBtnActionBarRight() {
        return btnActionBarRight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册广播
        exitBroadcast = new ExitBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalravia.zjyg.exit.broadcast");
        // The receiver is tied to this activity, so it must be unregistered in onDestroy or it
        // would leak.
        registerReceiver(exitBroadcast, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册广播
        unregisterReceiver(exitBroadcast);
    }

    /**
     * 自定义广播，接收其它页面的广播消息，退出当前Activity
     */
    class ExitBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
