/*
 * Runs a countdown on a button. While the timer runs, the button is unclickable, grey and shows
 * the seconds left. When the timer ends, the button gets an orange, clickable prompt again. Only
 * the four-argument constructor stores the activity and button that both callbacks use.
 */
package com.zalravia.zjyg.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.zalravia.zjyg.R;

public class TimeCountUtil extends CountDownTimer {
    private Activity mActivity;
    private  Button btn;

    public TimeCountUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, Button btn) {
        super(millisInFuture, countDownInterval);
        this.mActivity = activity;
        this.btn = btn;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        btn.setClickable(false);
        // Integer division truncates, e.g. 59 500 ms left shows 59秒.
        btn.setText(millisUntilFinished/1000+"秒");
        btn.setBackgroundResource(R.color.gray);

        // The text is set first so it can be read back and wrapped. The span over characters 0 to
        // 2 colours a two-digit count, or the digit and 秒 once one digit remains.
        SpannableString spannableString = new SpannableString(btn.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray_dark));
        spannableString.setSpan(span,0,2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        btn.setText(spannableString);
    }

    @Override
    public void onFinish() {
        btn.setText("获取验证码");
        btn.setClickable(true);
        btn.setEnabled(true);
        btn.setBackgroundResource(R.drawable.button_orange);

        SpannableString spannableString = new SpannableString(btn.getText().toString());
        ForegroundColorSpan span = new ForegroundColorSpan(mActivity.getResources().getColor(R.color.white));
        spannableString.setSpan(span,0,2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        btn.setText(spannableString);
    }
}
