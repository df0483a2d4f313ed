/*
 * A spinner dialog the user cannot cancel: its view is the dialog_wait layout, in a window with no
 * title bar and a transparent background.
 */
package com.zalravia.zjyg.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zalravia.zjyg.R;

/**
 * 等待界面：请求进行中显示的转圈
 */
public class WaitDialog extends DialogFragment {

    public WaitDialog() {
        // Only the caller's dismiss() closes it, once the request has answered.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background hides the default dialog frame, so only the layout's
        // own drawing shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_wait, container);
    }
}
