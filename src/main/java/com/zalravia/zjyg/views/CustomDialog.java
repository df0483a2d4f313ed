/*
 * Builds a titled message dialog, six sevenths of the screen width, with up to three buttons. The
 * first is labelled 确定 and dismisses the dialog unless a caller replaces its listener.
 */
package com.zalravia.zjyg.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravia.zjyg.R;

public class CustomDialog extends Dialog {
    private Button[] buttons;

    public CustomDialog(Context context, String title, String content) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) findViewById(R.id.tvContent);
        tvTitle.setText(title);
        tvContent.setText(content);
        //通过资源获取屏幕参数信息
        int width = context.getResources().getDisplayMetrics().widthPixels; //宽度像素
        // Integer arithmetic truncates, e.g. a 1080-pixel screen gives 6480 / 7 = 925 pixels.
        int actualWidth = width * 6 / 7;
        getWindow().setLayout(actualWidth, LinearLayout.LayoutParams.WRAP_CONTENT); //设置显示尺寸
        Button btn0 = (Button) findViewById(R.id.btn0);
        Button btn1 = (Button) findViewById(R.id.btn1);
        Button btn2 = (Button) findViewById(R.id.btn2);
        buttons = new Button[]{btn0, btn1, btn2};
        btn0.setText("确定");
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    public void setBtnOnclickListener(int position, String buttonText, View.OnClickListener listener) {
        // Positions outside 0 to 2 are ignored. A set listener replaces the default one, so at
        // position 0 it no longer dismisses unless it calls dismiss itself.
        if (position < 0 || position >= 3) return;
        buttons[position].setVisibility(View.VISIBLE);
        buttons[position].setText(buttonText);
        buttons[position].setOnClickListener(listener);
    }
}
