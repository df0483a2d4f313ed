/*
 * Shows a QR code of a member name: onCreateView builds the window and finds the image view, then
 * onActivityCreated encodes the name and sizes the window to 350 by 350. The name comes from
 * setUserName or, when that was not called, from the logged-in user held by the application.
 */
package com.zalravia.zjyg.dialog;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.zxinglib.encoding.EncodingHandler;

/**
 * 会员二维码
 *
 */
public class QRShowDialog extends DialogFragment {

    View view;
    ImageView imageView;
    String userName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.WHITE));
        // Unlike the selection dialogs this one stays cancelable, so an outside touch closes it.
        getDialog().setCanceledOnTouchOutside(true);
        view = inflater.inflate(R.layout.dialog_qr, container);
        imageView = (ImageView) view.findViewById(R.id.QR_image);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bitmap bitmap = null;
        try {
            bitmap = EncodingHandler.createQRCode(
                    getUserName(), 350);
        } catch (WriterException e) {
            // On an encoding failure the bitmap stays null and the image view is left empty.
            e.printStackTrace();
        }
        imageView.setImageBitmap(bitmap);
        if(getDialog() != null){
            WindowManager.LayoutParams lp = getDialog().getWindow()
                    .getAttributes();
            // Both sides are set to 350, the same number passed to createQRCode above.
            lp.height = 350;
            lp.width = 350;
            getDialog().getWindow().setAttributes(lp);
        }
    }

    private String getUserName(){
        return (this.userName == null?((MyApplication)getActivity().getApplication()).getLoginUserData().getUserName():userName);
    }

    /**
     * 设置会员名
     * @param userName
     */
    public void setUserName(String userName){
        // Takes effect only if called before onActivityCreated, since the name is read once there.
        this.userName = userName;
    }

}
