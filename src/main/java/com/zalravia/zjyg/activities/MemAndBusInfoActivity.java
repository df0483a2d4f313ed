/*
 * Shows the signed-in user's profile taken from MyApplication and routes taps to the QR dialog,
 * the password screens, profile completion or business info, photo change and logout. Photo change
 * opens a bottom popup that dims the window and offers the gallery or the camera. Either result
 * goes on to ClipImageActivity, and the camera's file path is kept in cameraPath so it survives
 * recreation. A receiver registered in initView and unregistered in onDestroy reloads the photo
 * when the image broadcast arrives. Logout notifies OutService, clears the saved password and
 * Constants.Area, broadcasts an exit action and opens LoginActivity.
 */
package com.zalravia.zjyg.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.data.Constants;
import com.zalravia.zjyg.dialog.QRShowDialog;
import com.zalravia.zjyg.models.LoginUserData;
import com.zalravia.zjyg.service.OutService;
import com.zalravia.zjyg.utils.PreferenceUtils;
import com.zalravia.zjyg.views.BaseActivity;

import java.io.File;

public class MemAndBusInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvFactName, tvUserName, tvArea;
    private ImageView ivUserPhoto;

    private View activityView;

    private ImageBroadcast imageBroadcast;

    /**
     * One dialog instance is reused for every tap, and the user name is set on it again before
     * each show.
     */
    private QRShowDialog qrShowDialog=new QRShowDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_info);
        // The path is restored before anything else runs, so a camera result that arrives after
        // this activity was recreated still finds its file.
        if (savedInstanceState != null) cameraPath = savedInstanceState.getString("cameraPath");
        initView();
        initPopWindow();
    }

    /**
     * Runs once for each inflated view and sets the same decor view each time; showPopupWindow
     * uses this view as the anchor for showAtLocation.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        activityView = getWindow().getDecorView();
        return super.onCreateView(parent, name, context, attrs);
    }

    private void initView() {

        initActionBar();
        setActionBarTitle("个人信息");

        ivUserPhoto = (ImageView) findViewById(R.id.ivUserPhoto);

        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvArea = (TextView) findViewById(R.id.tvArea);
        tvFactName = (TextView) findViewById(R.id.tvFactName);

        findViewById(R.id.rlChangeUserPhoto).setOnClickListener(this);
        findViewById(R.id.rlQRCode).setOnClickListener(this);

        findViewById(R.id.rlModifyLoginPassword).setOnClickListener(this);
        findViewById(R.id.rlModifyTradePassword).setOnClickListener(this);

        findViewById(R.id.btnLogout).setOnClickListener(this);

        LoginUserData loginUserData = ((MyApplication) getApplication()).getLoginUserData();
        // Levels 1 and 4 get the business-info row and no complete-info button, and all other
        // levels get the reverse, matching the level split in LoginActivity.
        if(loginUserData.getUserLevel() == 1 || loginUserData.getUserLevel() == 4 ) {
            findViewById(R.id.btnCompleteInfo).setVisibility(View.GONE);
            findViewById(R.id.rlViewBusinessInfo).setOnClickListener(this);
        }else{
            findViewById(R.id.rlViewBusinessInfo).setVisibility(View.GONE);
            findViewById(R.id.btnCompleteInfo).setOnClickListener(this);
        }

        tvUserName.setText(loginUserData.getUserName());
        tvFactName.setText(loginUserData.getRealName());
        tvArea.setText(loginUserData.getArea());
        // An empty image string shows the bundled usericon; otherwise ImageLoader loads the image
        // with the application's shared display options. ImageBroadcast repeats this same choice.
        if (!loginUserData.getImg().isEmpty()) {
            ImageLoader.getInstance().displayImage(loginUserData.getImg(), new ImageViewAware(ivUserPhoto),((MyApplication) getApplication()).getOptions());
        }else{
            ivUserPhoto.setImageResource(R.drawable.usericon);
        }

        // The receiver must be registered here and unregistered in onDestroy as a pair; it listens
        // only for the image action, not the exit action sent on logout.
        imageBroadcast = new ImageBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalravia.zjyg.image.broadcast");
        registerReceiver(imageBroadcast, filter);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlChangeUserPhoto:
                showPopupWindow();
                break;

            case R.id.rlQRCode:
                qrShowDialog.setUserName(((MyApplication) getApplication()).getLoginUserData().getUserName());
                qrShowDialog.show(getSupportFragmentManager(),"show");
                break;

            case R.id.btnCompleteInfo:
                startActivity(new Intent(this,CompleteMemActivity.class));
                break;
            case R.id.rlViewBusinessInfo:
                startActivity(new Intent(this, CompleteBusSeeActivity.class));
                break;

            case R.id.rlModifyLoginPassword:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;

            case R.id.rlModifyTradePassword:
                // Opens the same screen as the login-password row, told apart by the extra
                // ModifyPasswordMark set to 1; the login-password launch carries no extra.
                Intent intent = new Intent(this, ModifyPasswordActivity.class);
                intent.putExtra("ModifyPasswordMark", 1);
                startActivity(intent);
                break;

            case R.id.btnLogout:

                new OutService().getWebServiceResult(((MyApplication) getApplication()).getLoginUserData().getUserId());

                // Only the password is overwritten with an empty string; the account name and the
                // other saved profile keys stay in preferences.
                PreferenceUtils.setPrefString(this,"userPassword","");
                Constants.Area= null;        //清空乡区域

                // Other screens can listen for this exit action to close themselves; LoginActivity
                // is started after the broadcast is sent.
                Intent intentClose=new Intent();
                intentClose.setAction("com.zalravia.zjyg.exit.broadcast");
                sendBroadcast(intentClose);
                startActivity(new Intent(this, LoginActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * These request codes let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int RESULT_LOAD_IMAGE = 0x200;
    private static final int LAUNCH_CAMERA = 0x201;

    private View popView;
    private PopupWindow popupWindow;
    private Button popWindowCameraBtn, popWindowAlbumBtn, popWindowCancelBtn;
    private PopWindowBtnOnClickListener popWindowBtnOnClickListener;

    /**
     * In both picker branches the activity is started first and the popup is hidden afterwards;
     * hiding also restores the window alpha.
     */
    private class PopWindowBtnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.popwindowcamerabtn:
                    openCamera();
                    hidePopupWindow();
                    break;
                case R.id.popwindowalbumbtn:
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, RESULT_LOAD_IMAGE);
                    hidePopupWindow();
                    break;
                case R.id.popwindowcancelbtn:
                    hidePopupWindow();
                    break;
                default:
                    break;
            }
        }
    }

    private void initPopWindow() {
        // Inflated with no parent, so the popup's size comes from the PopupWindow constructor
        // below: full width and content height.
        popView = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
        popWindowBtnOnClickListener = new PopWindowBtnOnClickListener();
        popWindowCameraBtn = (Button) popView.findViewById(R.id.popwindowcamerabtn);
        popWindowAlbumBtn = (Button) popView.findViewById(R.id.popwindowalbumbtn);
        popWindowCancelBtn = (Button) popView.findViewById(R.id.popwindowcancelbtn);

        popWindowCameraBtn.setOnClickListener(popWindowBtnOnClickListener);
        popWindowAlbumBtn.setOnClickListener(popWindowBtnOnClickListener);
        popWindowCancelBtn.setOnClickListener(popWindowBtnOnClickListener);

        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setOutsideTouchable(false);

        // Tapping the popup's own background, outside its buttons, hides it the same way Cancel
        // does.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopupWindow();
            }
        });
    }

    /**
     * Dims the whole window to alpha 0.5 while the popup shows; hidePopupWindow sets it back to 1.
     */
    private void showPopupWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        popupWindow.showAtLocation(activityView, Gravity.BOTTOM, 0, 0);
    }

    public void hidePopupWindow() {
        popupWindow.dismiss();
        WindowManager.LayoutParams lp = MemAndBusInfoActivity.this.getWindow().getAttributes();
        lp.alpha = 1f;
        MemAndBusInfoActivity.this.getWindow().setAttributes(lp);
    }

    private String cameraPath;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the camera may outlive this screen; its photo's path comes back with the screen
        outState.putString("cameraPath", cameraPath);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery result needs a non-null data Intent because the image Uri travels in it. The
        // camera branch reads no data and uses cameraPath, which openCamera set before launching.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Intent intent = new Intent(this, ClipImageActivity.class);
            intent.setData(data.getData());
            startActivity(intent);

        } else if (requestCode == LAUNCH_CAMERA && resultCode == MemAndBusInfoActivity.RESULT_OK) {
            Intent intent = new Intent(this, ClipImageActivity.class);
            intent.putExtra(ClipImageActivity.OPEN_TYPE, ClipImageActivity.OPEN_FROM_CAMERA);
            intent.putExtra("imagePath", cameraPath);
            startActivity(intent);
        }

    }

    /**
     * Needs mounted external storage and a temp folder inside the disk cache directory. The file
     * is named after the current time in milliseconds, so a value of 12345 gives 12345.jpg in that
     * folder. A missing mount, a folder that cannot be created, and no camera app all show the
     * same do_not_find_space toast.
     */
    public void openCamera() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                File dir = new File(MyApplication.getDiskCacheDir(this, "temp"));
                if (dir.exists() || dir.mkdirs()) {
                    String fileName = System.currentTimeMillis() + ".jpg";
                    File f = new File(dir, fileName);
                    // Built by joining the folder and the file name, so it points to the same file
                    // as f; this is the path handed to ClipImageActivity after capture.
                    cameraPath = dir + "/" + fileName;

                    Uri u = Uri.fromFile(f);
                    intent.putExtra("orientation", 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                    startActivityForResult(intent, LAUNCH_CAMERA);
                } else {
                    Toast.makeText(this, getString(R.string.do_not_find_space), Toast.LENGTH_LONG).show();
                }
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(this, getString(R.string.do_not_find_space), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.do_not_find_space), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the user from MyApplication at the moment the broadcast arrives, so it shows whatever
     * image value was stored most recently.
     */
    class ImageBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginUserData loginUserData = ((MyApplication) getApplication()).getLoginUserData();
            if (!loginUserData.getImg().isEmpty()) {
                ImageLoader.getInstance().displayImage(loginUserData.getImg(), new ImageViewAware(ivUserPhoto),((MyApplication) getApplication()).getOptions());
            }else{
                ivUserPhoto.setImageResource(R.drawable.usericon);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initView.
        unregisterReceiver(imageBroadcast);    //解除广播注册。
    }
}
