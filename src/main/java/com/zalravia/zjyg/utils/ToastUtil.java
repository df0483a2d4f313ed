/*
 * Shows short toasts; the int overload takes a string resource id rather than literal text.
 */
package com.zalravia.zjyg.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context,String info){
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }
    public static void show(Context context,int info){
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }
}
