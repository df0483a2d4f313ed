/*
 * Shows an update prompt and, when the user agrees, starts UpdateService with the new package's
 * address. showNoticeDialog fires an UpdateRequest for that address and shows the dialog at once,
 * without waiting for the reply. The back key cannot close the dialog. When isUpdateNow is true
 * only the update button is set, so the user cannot postpone. getNowVersion reads the installed
 * versionName.
 */
package com.zalravia.zjyg.application;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.zalravia.zjyg.models.UpdateMess;
import com.zalravia.zjyg.service.UpdateRequest;
import com.zalravia.zjyg.service.UpdateService;
import com.zalravia.zjyg.views.CustomDialog;

public class UpdateManager {
    private Context mContext;
    private UpdateMess updatemess = new UpdateMess();

    /**
     * Package-private and null until the UpdateRequest callback stores the address.
     */
    String appUpdateUrl;

    public UpdateManager(Context mContext) {
        super();
        this.mContext = mContext;
    }

    /**
     * Returns null if the package manager cannot find this app's own package.
     */
    public String getNowVersion() {
        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void showNoticeDialog(String updateInfo, boolean isUpdateNow) {
        Log.i("isUpdateNow", "" + isUpdateNow);
        UpdateRequest updateRequest = new UpdateRequest();
        // appUpdateUrl is set only when this callback runs. The update button reads the field at
        // click time and does nothing until the address has come.
        updateRequest.getUpdateService(1, new UpdateRequest.OnUpdateLstener() {

            @Override
            public void callback(UpdateMess um) {
                // A null reply leaves the address unset, so the update button stays inert.
                if (um != null) appUpdateUrl = um.getAppUpdateUrl();
            }
        });

        final CustomDialog updateDialog = new CustomDialog(mContext, "更新提示",
                updateInfo);
        updateDialog.setCanceledOnTouchOutside(false);// 设置按对话框以外的地方不能取消对话框
        /*
         * 按键监听，屏蔽返回键
		 */
        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Consuming the back key keeps the prompt open. Touches outside are already
                // blocked above.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // Button slot 0 is the update action. It closes the dialog only once an address is
        // available.
        updateDialog.setBtnOnclickListener(0, "立即更新",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (appUpdateUrl == null) return;
                        updateDialog.dismiss();
                        Intent intent = new Intent(mContext,
                                UpdateService.class);
                        intent.putExtra("apkUrl", appUpdateUrl);
                        mContext.startService(intent);
                    }
                });
        // Slot 1, the postpone button, is added only when the update is not mandatory.
        if (!isUpdateNow) {
            updateDialog.setBtnOnclickListener(1, "以后再说",
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            updateDialog.dismiss();
                        }
                    });
        }
        updateDialog.show();
    }

}
