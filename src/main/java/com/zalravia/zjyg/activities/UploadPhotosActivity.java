/*
 * Lets the user build a list of photos of one kind, capped per kind, shown in a grid whose last
 * cell is an add button. Tapping the add cell opens a bottom popup that offers the camera or the
 * gallery. The camera path adds its planned file path to the list before launching and drops it
 * again if the capture does not succeed; the gallery path adds the picked file's path when it
 * returns. Tapping an existing photo opens SeePhotoActivity, which may send back a changed list.
 * The action-bar back icon returns the list to the caller. The adapter's urls list is the one
 * state that every path changes.
 */
package com.zalravia.zjyg.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.data.ImageType;
import com.zalravia.zjyg.views.BaseActivity;

import java.io.File;
import java.util.ArrayList;

public class UploadPhotosActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Photo kinds. The caller passes one in under "viewImageActivityTitle", and onClick sends it
     * back as the result code.
     */
    public static final int PHOTO_TYPE_STORE_FRONT = 0;// 门头照
    public static final int PHOTO_TYPE_COMMODITY = 1;// 商品照
    public static final int PHOTO_TYPE_LICENSE = 2;
    public static final int PHOTO_TYPE_ID_CARD = 3;// 身份证
    /**
     * Extra key under which onClick returns the final list.
     */
    public static final String PHOTO_NEW_LIST = "photo_new_list";

    /**
     * Request codes that onActivityResult tells apart. SeePhotoActivity.OPEN_PHOTO is both
     * the viewer's request code and the result code it expects.
     */
    private static final int LAUNCH_CAMERA = 0x101;
    /**
     * Request code for the gallery pick that LOAD_IMAGE handling in onActivityResult waits for.
     */
    private static final int LOAD_IMAGE = 0x123;

    /**
     * Overwritten on every onCreateView call, so it holds the parent from the most recent
     * inflation. showPopupWindow uses it only as the anchor for showAtLocation.
     */
    private View activityView;
    private View popView;
    private PopupWindow popupWindow;

    private PopWindowBtnOnClickListener popWindowBtnOnClickListener;
    private Button popWindowCameraBtn, popWindowAlbumBtn, popWindowCancelBtn;

    /**
     * Stays -1 until initView reads it from the extras.
     */
    private int photoType = -1;

    private Myadapter myadapter;
    /**
     * Image-loader drawable URI for the add-cell picture. getItem also returns it for the trailing
     * position.
     */
    private final String addPhoto = "drawable://" + R.drawable.add_photo;
    /**
     * Set by the switch in initView. For a kind outside 0 to 3 it stays 0, so the add cell at
     * position 0 fails "position < 0" and is hidden and inert.
     */
    private int maxPhotoNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photos);
        initView();
        initPopWindow();
    }

    @Override
    public View onCreateView(View view, String name, Context context,
                             AttributeSet attrs) {
        this.activityView = view;// PopWindow显示时的父视图
        return super.onCreateView(view, name, context, attrs);
    }

    @SuppressWarnings("unchecked")
    private void initView() {

        // Extras must be present. If the key is missing, getInt yields 0, which selects the
        // store-front kind.
        Bundle bundle = getIntent().getExtras();
        photoType = bundle.getInt("viewImageActivityTitle");// 选择照片的类型

        initActionBar();
        switch (photoType) {
            case PHOTO_TYPE_STORE_FRONT:
                setActionBarTitle("门头照(限1张)");
                maxPhotoNum = 1;
                break;
            case PHOTO_TYPE_COMMODITY:
                setActionBarTitle("实体照(限8张)");
                maxPhotoNum = 8;
                break;
            case PHOTO_TYPE_LICENSE:
                setActionBarTitle("营业执照(限1张)");
                maxPhotoNum = 1;
                break;
            case PHOTO_TYPE_ID_CARD:
                setActionBarTitle("法人身份证(限1张)");
                maxPhotoNum = 1;
                break;
        }

        getIvActionBarBack().setOnClickListener(this);

        // The list passed in becomes the adapter's list and is changed in place afterward. A null
        // list is replaced by an empty one.
        ArrayList<ImageType> urls = (ArrayList<ImageType>) bundle
                .getSerializable("urls");
        if (urls == null) {
            urls = new ArrayList<ImageType>();
        }

        GridView gvUploadPhotos = (GridView) findViewById(R.id.gvUploadPhotos);
        // A transparent selector removes the grid's press highlight.
        gvUploadPhotos.setSelector(new ColorDrawable(Color.TRANSPARENT));
        myadapter = new Myadapter(urls);
        gvUploadPhotos.setAdapter(myadapter);
        gvUploadPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // getCount is size + 1, so position == size is the add cell. For example, with 8
                // commodity photos, position 8 is not below 8, so nothing opens.
                if (position == myadapter.urls.size()) {
                    if (position < maxPhotoNum) {
                        showPopupWindow();
                    }
                } else {
                    // Opens the viewer on the tapped index with the whole list. Its answer is
                    // handled under OPEN_PHOTO in onActivityResult.
                    Intent intent = new Intent(UploadPhotosActivity.this,
                            SeePhotoActivity.class);
                    intent.putExtra("havedelete", 1);
                    Bundle b = new Bundle();
                    b.putSerializable("pictureurl_list", myadapter.urls);
                    intent.putExtras(b);
                    intent.putExtra("image_index", position);
                    startActivityForResult(intent, SeePhotoActivity.OPEN_PHOTO);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Registered only on the action-bar back icon. With an ID-card list, the caller receives
        // result code 3 and the list under PHOTO_NEW_LIST.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PHOTO_NEW_LIST, myadapter.urls);
        intent.putExtras(bundle);
        setResult(photoType, intent);
        finish();
    }

    // 启动相机
    private void openCamera() {
        // The camera path needs mounted external storage. Otherwise it only shows a toast.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                File file = new File(
                        MyApplication.getDiskCacheDir(this, "temp"));
                // The "temp" cache folder must exist or be creatable before a file path is handed
                // to the camera.
                if (file.exists() || file.mkdirs()) {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);

                    // The file name comes from the current time in milliseconds, such as
                    // "1700000000000.jpg".
                    String tempPath = System.currentTimeMillis() + ".jpg";
                    File f = new File(file, tempPath);
                    // Added before the camera runs so onActivityResult can keep or drop the last
                    // entry. The grid is not refreshed until the capture succeeds.
                    myadapter.urls.add(new ImageType(true, file + "/" + tempPath));
                    Uri u = Uri.fromFile(f);
                    intent.putExtra("orientation", 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                    startActivityForResult(intent, LAUNCH_CAMERA);
                } else {
                    Toast.makeText(UploadPhotosActivity.this,
                            getString(R.string.do_not_find_space), Toast.LENGTH_LONG)
                            .show();
                }
            } catch (ActivityNotFoundException e) {
                // No camera app was found, so the pending entry added just above is taken back
                // out.
                myadapter.urls.remove(myadapter.urls.size() - 1);
                Toast.makeText(UploadPhotosActivity.this, getString(R.string.do_not_find_space),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(UploadPhotosActivity.this, getString(R.string.do_not_find_space),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK removes the last entry, which is the pending path
        // openCamera added.
        if (requestCode == LAUNCH_CAMERA) {
            if (resultCode == RESULT_OK) {
                myadapter.notifyDataSetChanged();
            } else {
                myadapter.urls.remove(myadapter.urls.size() - 1);
            }

        } else if (requestCode == LOAD_IMAGE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri tempImageUri = data.getData();
                    // Resolves the picked content URI to a file path through the DATA column,
                    // reading the first row only.
                    Cursor cursor = getContentResolver().query(tempImageUri,
                            new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    cursor.moveToFirst();
                    String imagePath = cursor.getString(0);// 获取照片路径
                    cursor.close();
                    myadapter.urls.add(new ImageType(true, imagePath));
                    myadapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == SeePhotoActivity.OPEN_PHOTO && resultCode == SeePhotoActivity.OPEN_PHOTO) {
            @SuppressWarnings("unchecked")
            ArrayList<ImageType> url = (ArrayList<ImageType>) data
                    .getSerializableExtra("pictureurl_list");
            if (url.size() != myadapter.urls.size()) {
                myadapter.urls.clear();
                myadapter.urls.addAll(url);
                myadapter.notifyDataSetChanged();
            }
        }
    }

    // 初始化PopWindow
    private void initPopWindow() {
        // Inflated with no parent because the PopupWindow supplies the container.
        popView = LayoutInflater.from(this).inflate(R.layout.popup_window, null);
        popWindowBtnOnClickListener = new PopWindowBtnOnClickListener();
        popWindowCameraBtn = (Button) popView
                .findViewById(R.id.popwindowcamerabtn);
        popWindowAlbumBtn = (Button) popView
                .findViewById(R.id.popwindowalbumbtn);
        popWindowCancelBtn = (Button) popView
                .findViewById(R.id.popwindowcancelbtn);
        popWindowCameraBtn.setOnClickListener(popWindowBtnOnClickListener);
        popWindowAlbumBtn.setOnClickListener(popWindowBtnOnClickListener);
        popWindowCancelBtn.setOnClickListener(popWindowBtnOnClickListener);
        // The popup spans the full width and is only as tall as its buttons.
        popupWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setOutsideTouchable(false);

        // A tap on the popup's own background, outside the buttons, also closes it.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopupWindow();
            }
        });
    }

    // 显示PopWindow
    private void showPopupWindow() {
        // Dims the activity window to half opacity while the popup shows. hidePopupWindow restores
        // it to 1.0, so every show must be paired with a hide.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.showAtLocation(activityView, Gravity.BOTTOM, 0, 0);
    }

    // 隐藏PopWindow
    public void hidePopupWindow() {
        // Each popup button and the popup background route through here, so the dimming is always
        // undone.
        this.popupWindow.dismiss();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

    // PopWindowBtn点击监听器
    private class PopWindowBtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The camera call may already have added a pending path to the list before the
                // popup is hidden.
                case R.id.popwindowcamerabtn:
                    openCamera();
                    hidePopupWindow();
                    break;
                case R.id.popwindowalbumbtn:
                    // Picks from external image media. The answer arrives under LOAD_IMAGE.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 调用android的图库
                    startActivityForResult(intent, LOAD_IMAGE);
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

    /**
     * Shows urls followed by one add cell. urls is public and changed directly by the activity,
     * which must call notifyDataSetChanged itself.
     */
    private class Myadapter extends BaseAdapter {
        private DisplayImageOptions options;
        public ArrayList<ImageType> urls;

        public Myadapter(ArrayList<ImageType> pic) {
            this.urls = pic;
            // Uses the display options shared across the application.
            options = ((MyApplication) getApplication()).getOptions();
        }

        @Override
        public int getCount() {
            // One extra cell for the add button, counted even when that cell is hidden.
            return urls.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == urls.size() ? addPhoto : urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Recycles views through a holder that keeps the single ImageView.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.item_photo_thumb, null);
                viewHolder.imageView = (ImageView) convertView
                        .findViewById(R.id.ivPhoto);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The add cell is shown only while under the cap. For example, a store-front list with
            // 1 photo gives position 1, not below 1, so the cell is GONE.
            if (position == urls.size()) {
                if (position < maxPhotoNum) {
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(addPhoto,
                            new ImageViewAware(viewHolder.imageView), options);
                } else {
                    viewHolder.imageView.setVisibility(View.GONE);
                }
            } else {
                // Visibility is set back to VISIBLE because a recycled view may have been the
                // hidden add cell.
                viewHolder.imageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(
                        urls.get(position).getImageByImageLoader(),
                        new ImageViewAware(viewHolder.imageView), options);
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView imageView;
        }
    }
}
