/*
 * Collects a merchant's profile through text fields, selection dialogs, a map screen and four
 * photo-picking screens, then checks it and uploads it. Choices from the dialogs and the map are
 * written straight into one shared UploadMessage as they are made. Photo lists come back from
 * UploadPhotosActivity under request codes 0 to 3 and are kept in four lists. Submitting checks
 * the fields in a fixed order, copies the typed values into the message, then an AsyncTask
 * compresses the photos into a JSON string before CompleteService sends everything. Leaving
 * through the action bar back arrow deletes the cached and local photo files on a background
 * thread.
 */
package com.zalravia.zjyg.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.data.ImageType;
import com.zalravia.zjyg.dialog.CitySelectDialog;
import com.zalravia.zjyg.dialog.MemberTypeDialog;
import com.zalravia.zjyg.dialog.RllbDialog;
import com.zalravia.zjyg.models.BaseMessage;
import com.zalravia.zjyg.models.UploadMessage;
import com.zalravia.zjyg.service.CompleteService;
import com.zalravia.zjyg.utils.ImageZoomHelper;
import com.zalravia.zjyg.utils.NetWorkUtil;
import com.zalravia.zjyg.utils.ToastUtil;
import com.zalravia.zjyg.views.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteMemActivity extends BaseActivity implements View.OnClickListener {

    private EditText etBusinessName;
    private EditText etMemberType;
    private EditText etIntegral;
    private EditText etArea;
    private EditText etAddress;
    private EditText etContact;
    private EditText etContactPhone;
    private Button btnSubmit;
    private TextView tvNoStoreFront;
    private TextView tvNoCommodity;
    private TextView tvBusinessLicense;
    private TextView tvIdCard;
    /**
     * One list per photo category. Each list is sent to UploadPhotosActivity as "urls" so the
     * picker starts from the current picks, is refilled from its result, and is read by
     * deletePhoto and ImageZoomTask.
     */
    private ArrayList<ImageType> imageStoreFrontKeys = new ArrayList<>();
    private ArrayList<ImageType> imageCommodityKeys = new ArrayList<>();
    private ArrayList<ImageType> imageBusinessLicenseKeys = new ArrayList<>();
    private ArrayList<ImageType> imageIdCardKeys = new ArrayList<>();

    /**
     * Holds the submission. Dialogs and the map result write into it as soon as a choice is made,
     * and uploadMessage() adds the typed fields just before the upload task starts.
     */
    private UploadMessage uploadMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_info);

        // Created before initView because the listeners and the default type set there write into
        // it.
        uploadMessage = new UploadMessage();
        initView();
    }

    private void initView(){
        initActionBar();
        setActionBarTitle("完善资料");

        // The back arrow removes every picked photo from the disk cache, and local files from
        // storage, before closing the screen.
        getIvActionBarBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePhoto();
                finish();
            }
        });

        etBusinessName = (EditText) findViewById(R.id.etBusinessName);
        etMemberType = (EditText) findViewById(R.id.bus_member_type);
        etIntegral = (EditText) findViewById(R.id.etIntegral);
        etContact = (EditText) findViewById(R.id.etContact);
        etContactPhone = (EditText) findViewById(R.id.etContactPhone);
        etArea = (EditText) findViewById(R.id.etArea);
        etAddress = (EditText) findViewById(R.id.etAddress);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        tvNoStoreFront = (TextView) findViewById(R.id.tvNoStoreFront);
        tvNoCommodity = (TextView) findViewById(R.id.tvNoCommodity);
        tvBusinessLicense = (TextView) findViewById(R.id.tvBusinessLicense);
        tvIdCard = (TextView) findViewById(R.id.tvIdCard);

        findViewById(R.id.rlStoreFrontPhotos).setOnClickListener(this);
        findViewById(R.id.rlCommodityPhotos).setOnClickListener(this);
        findViewById(R.id.rlBusinessLicense).setOnClickListener(this);
        findViewById(R.id.rlIdCard).setOnClickListener(this);

        findViewById(R.id.area_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_to_map = new Intent(CompleteMemActivity.this, MapActivity.class);
                // This request code is matched in onActivityResult, which also expects it as the
                // result code.
                startActivityForResult(intent_to_map, MapActivity.RESULT_LOCATION);
            }
        });

        // The chosen id goes to setCtype. uploadMessage() treats a ctype of 0 as "no industry
        // chosen", so the dialog must be used at least once before submitting.
        etMemberType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MemberTypeDialog memberTypeDialog = new MemberTypeDialog();
                memberTypeDialog.show(getSupportFragmentManager(),null);
                memberTypeDialog.setOnSelectListener(new MemberTypeDialog.OnMemberTypeListener() {
                    @Override
                    public void OnFinish(int TypeId, String TypeName) {
                        etMemberType.setText(TypeName);
                        uploadMessage.setCtype(TypeId);
                    }
                });
            }
        });

        // The field is preset to the default mode and the type to "1", so submission passes the
        // null-type check without opening the dialog. A chosen id replaces it as a string, e.g. id
        // 2 becomes "2".
        etIntegral.setText("B模式（默认）");
        uploadMessage.setType("1");
        etIntegral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final RllbDialog rllbDialog = new RllbDialog();
                rllbDialog.show(getSupportFragmentManager(),null);
                rllbDialog.setOnSelectListener(new RllbDialog.OnRllbListener() {
                    @Override
                    public void OnFinish(int RllbId, String RllbName) {
                        etIntegral.setText(RllbName);
                        uploadMessage.setType(RllbId+"");
                    }
                });
            }
        });

        etArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog returns province, city and county ids plus display text. Only the
                // text goes into etArea, and that text is what the empty-area check tests; the ids
                // go to the message.
                final CitySelectDialog citySelectDialog = new CitySelectDialog();
                citySelectDialog.show(getSupportFragmentManager(),"Area");
                citySelectDialog.setOnSelectFiniahListener(new CitySelectDialog.OnSelectFiniahListener() {
                    @Override
                    public void OnFinish(int Province, int City, int Country, String showString) {
                        etArea.setText(showString);
                        uploadMessage.setProvinceId(Province);
                        uploadMessage.setCityId(City);
                        uploadMessage.setCountyId(Country);
                    }
                });
            }

        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadMessage();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int type;
        Intent intent1 = null;
        Bundle bundle = new Bundle();
        // Each photo row uses one number as both the title extra and the request code: 0 store
        // front, 1 commodity, 2 business license, 3 ID card. onActivityResult relies on that
        // number to pick the list to refill.
        switch (v.getId()) {
            case R.id.rlStoreFrontPhotos:
                //店铺门脸照片
                type = 0;
                intent1 = new Intent(this, UploadPhotosActivity.class);
                intent1.putExtra("viewImageActivityTitle", type);
                // The current list is passed so that previously chosen photos show up again in the
                // picker.
                bundle.putSerializable("urls", imageStoreFrontKeys);
                intent1.putExtras(bundle);
                startActivityForResult(intent1, 0);
                break;
            case R.id.rlCommodityPhotos:
                //商品照片
                type = 1;
                intent1 = new Intent(this, UploadPhotosActivity.class);
                intent1.putExtra("viewImageActivityTitle", type);
                bundle.putSerializable("urls", imageCommodityKeys);
                intent1.putExtras(bundle);
                startActivityForResult(intent1, 1);
                break;
            case R.id.rlBusinessLicense:
                //营业执照照片
                type = 2;
                intent1 = new Intent(this, UploadPhotosActivity.class);
                intent1.putExtra("viewImageActivityTitle", type);
                bundle.putSerializable("urls", imageBusinessLicenseKeys);
                intent1.putExtras(bundle);
                startActivityForResult(intent1, 2);
                break;
            case R.id.rlIdCard:
                //身份证照片
                type = 3;
                intent1 = new Intent(this, UploadPhotosActivity.class);
                intent1.putExtra("viewImageActivityTitle", type);
                bundle.putSerializable("urls", imageIdCardKeys);
                intent1.putExtras(bundle);
                startActivityForResult(intent1, 3);
                break;
        }
    }


    //图片选择结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A branch runs only when the request code and the result code are both the category
        // number and data is present. Any other result leaves the lists and the address unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        //判断请求码，结果吗，以及获取的Intent来区分哪一个请求返回
        if (requestCode == 0 && resultCode == 0 && data != null) {
            //店铺门脸照片
            imageStoreFrontKeys.clear();
            // clear plus addAll keeps the same list object, so deletePhoto and ImageZoomTask
            // always read the latest picks.
            imageStoreFrontKeys.addAll((ArrayList<ImageType>) data.getSerializableExtra("photo_new_list"));
            setPhotoNumText(imageStoreFrontKeys.size(), tvNoStoreFront);
        } else if (requestCode == 1 && resultCode == 1 && data != null) {
            //商品照片
            imageCommodityKeys.clear();
            imageCommodityKeys.addAll((ArrayList<ImageType>) data.getSerializableExtra("photo_new_list"));
            setPhotoNumText(imageCommodityKeys.size(), tvNoCommodity);
        } else if (requestCode == 2 && resultCode == 2 && data != null) {
            //营业执照照片
            imageBusinessLicenseKeys.clear();
            imageBusinessLicenseKeys.addAll((ArrayList<ImageType>) data.getSerializableExtra("photo_new_list"));
            setPhotoNumText(imageBusinessLicenseKeys.size(), tvBusinessLicense);
        } else if (requestCode == 3 && resultCode == 3 && data != null) {
            //身份证照片
            imageIdCardKeys.clear();
            imageIdCardKeys.addAll((ArrayList<ImageType>) data.getSerializableExtra("photo_new_list"));
            setPhotoNumText(imageIdCardKeys.size(), tvIdCard);
        }else if(requestCode == MapActivity.RESULT_LOCATION && resultCode == MapActivity.RESULT_LOCATION && data != null){
            // The address text comes from the map. The coordinates are stored as decimal strings,
            // e.g. 30.25 becomes "30.25". Setting lat is what satisfies the "must locate with map"
            // check in uploadMessage().
            etAddress.setText(data.getStringExtra("string"));
            uploadMessage.setLat(data.getExtras().getDouble("lat")+"");
            uploadMessage.setLng(data.getExtras().getDouble("lng")+"");
        }
    }

    /**
     * Shows "not uploaded yet" for zero, otherwise a count such as "已选择3张" for three photos.
     */
    private void setPhotoNumText(int num, TextView tv) {
        if (num == 0) {
            tv.setText("暂未上传");
        } else {
            tv.setText("已选择" + num + "张");
        }
    }

    /**
     * The file work runs on a new thread so that closing the screen is not held up. It walks all
     * four lists in turn without copying them.
     */
    private void deletePhoto() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (ImageType imageFileKey : imageStoreFrontKeys) {
                    deletePhtotMethod(imageFileKey);
                }

                for (ImageType imageFileKey : imageCommodityKeys) {
                    deletePhtotMethod(imageFileKey);
                }

                for (ImageType imageFileKey : imageBusinessLicenseKeys) {
                    deletePhtotMethod(imageFileKey);
                }

                for (ImageType imageFileKey : imageIdCardKeys) {
                    deletePhtotMethod(imageFileKey);
                }
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        }
        return super.onKeyDown(keyCode, event);
    }

    private void deletePhtotMethod(ImageType imageFileKey) {
        // The disk-cache entry is removed for every image. The file at getImageUrl is deleted only
        // for local images, and the boolean result of delete is ignored.
        ImageLoader.getInstance().getDiskCache().remove(imageFileKey.getImageByImageLoader());
        if (imageFileKey.isLocal()) {
            File file = new File(imageFileKey.getImageUrl());
            if (file.exists())
                file.delete();
        }
    }


    /**
     * Checks run in this order: business name, contact, phone present and exactly 11 characters,
     * area, address, industry, integral mode, map location, network. The first failure shows a
     * toast and returns, so each tap reports one problem. For example, a 10-character phone stops
     * at the length check before the area is looked at.
     */
    private void uploadMessage(){

        String MemberName = etBusinessName.getText().toString();

        if(MemberName.isEmpty()){
            ToastUtil.show(CompleteMemActivity.this,"商家名称不能为空");
            return;
        }

        String UserName = etContact.getText().toString();
        if(UserName.isEmpty()){
            ToastUtil.show(CompleteMemActivity.this,"联系人不能为空");
            return;
        }

        String Tel = etContactPhone.getText().toString();
        if(Tel.isEmpty()){
            ToastUtil.show(CompleteMemActivity.this,"电话不能为空");
            return;
        }
        if(Tel.length() != 11){
            ToastUtil.show(CompleteMemActivity.this,"电话号码不符");
            return;
        }

        String Area = etArea.getText().toString();
        if(Area.isEmpty()){
            ToastUtil.show(CompleteMemActivity.this,"地区未选");
            return;
        }

        String Address = etAddress.getText().toString();
        if(Address.isEmpty()){
            ToastUtil.show(CompleteMemActivity.this,"地址未选");
            return;
        }

        if(uploadMessage.getCtype() == 0){
            ToastUtil.show(CompleteMemActivity.this,"商家所属行业未选择");
            return;
        }

        if(uploadMessage.getType() == null){
            ToastUtil.show(CompleteMemActivity.this,"商家积分模式未选择");
            return;
        }
        if(uploadMessage.getLat() == null){
            ToastUtil.show(CompleteMemActivity.this,"必须用地图定位");
            return;
        }

        if(!NetWorkUtil.isConnected(CompleteMemActivity.this)){
            ToastUtil.show(CompleteMemActivity.this,R.string.do_not_link_net);
            return;
        }

        // The user id comes from the logged-in user data held by the application. The typed fields
        // are copied only after every check has passed, so a failed tap leaves them out of the
        // message.
        uploadMessage.setUserId(((MyApplication)getApplication()).getLoginUserData().getUserId());
        uploadMessage.setMemberName(MemberName);
        uploadMessage.setUserName(UserName);
        uploadMessage.setTel(Tel);
        uploadMessage.setAddress(Address);
        // A new task is created on each valid tap because an AsyncTask instance can be executed
        // only once.
        new ImageZoomTask().execute();
    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground builds the image
     * JSON off it, and onPostExecute starts the web call back on the UI thread.
     */
    private class ImageZoomTask extends AsyncTask < Void, Integer, Void > {

        ProgressDialog mProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A horizontal bar out of 100. doInBackground reports 20, 40, 60 and 80 after each
            // photo category, and the service callback dismisses the dialog.
            mProgress = new ProgressDialog(CompleteMemActivity.this);
            mProgress.setTitle("图片处理中");
            mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgress.setCancelable(true);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setMax(100);
            mProgress.show();
        }
        @Override
        protected Void doInBackground(Void...params) {
            try {
                // The keys are Img (store front), Descn (commodity), Dimg (business license) and
                // Cimg (ID card). A category with no photos still gets its key, with an empty
                // array.
                JSONObject jsonObject = new JSONObject();
                JSONArray Stores = new JSONArray();

                // Only the first store front photo is sent, even if more were picked. The business
                // license below is handled the same way, while commodity and ID card photos are
                // all sent.
                if(imageStoreFrontKeys.size() > 0)
                    Stores.put(ImageZoomHelper.compressImage(imageStoreFrontKeys.get(0).getImageUrl(), 20));

                jsonObject.put("Img",Stores);
                // Progress is reported only after a whole category is done, so the bar jumps from
                // one step to the next instead of moving per photo.
                publishProgress(20);

                JSONArray Merch = new JSONArray();

                for (ImageType imageType : imageCommodityKeys)
                    Merch.put(ImageZoomHelper.compressImage(imageType.getImageUrl(), 20));

                jsonObject.put("Descn",Merch);
                publishProgress(40);

                JSONArray Business = new JSONArray();
                if(imageBusinessLicenseKeys.size() > 0)
                    Business.put(ImageZoomHelper.compressImage(imageBusinessLicenseKeys.get(0).getImageUrl(), 20));

                jsonObject.put("Dimg",Business);
                publishProgress(60);

                JSONArray Card = new JSONArray();

                for (ImageType imageType : imageIdCardKeys)
                    Card.put(ImageZoomHelper.compressImage(imageType.getImageUrl(), 20));

                jsonObject.put("Cimg",Card);
                publishProgress(80);

                // The JSON is stored as one string in the message. If a JSONException is thrown
                // before this line, setImages is skipped and onPostExecute still starts the
                // upload.
                uploadMessage.setImages(jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer...values) {
            super.onProgressUpdate(values);
            // Each publishProgress call passes one value, so only values[0] is read.
            mProgress.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The same dialog stays on screen with a new title during the network call, and it is
            // dismissed before any result toast.
            mProgress.setTitle("信息上传中");

            new CompleteService().getWebServiceResult(uploadMessage, new CompleteService.CompleteCallback() {
                @Override
                public void callback(BaseMessage baseMessage) {

                    mProgress.dismiss();
                    // A null message is shown as the do_not_link_webservice error. A status of 0
                    // counts as success, and any other status shows the server's own message.
                    if (baseMessage != null) {
                        if (baseMessage.getStatus() == 0) {
                            // On success the app clears its login state, sends the exit broadcast
                            // action, then opens LoginActivity with a toast asking the user to log
                            // in again under the new identity.
                            MyApplication.claer(CompleteMemActivity.this);
                            Intent intentClose = new Intent();
                            intentClose.setAction("com.zalravia.zjyg.exit.broadcast");
                            sendBroadcast(intentClose);
                            startActivity(new Intent(CompleteMemActivity.this,LoginActivity.class));
                            ToastUtil.show(CompleteMemActivity.this,"上传成功，请以新身份再次登录");
                        } else {
                            ToastUtil.show(CompleteMemActivity.this,baseMessage.getMessage());
                        }
                    } else {
                        ToastUtil.show(CompleteMemActivity.this,R.string.do_not_link_webservice);
                    }
                }
            });
        }
    }

}
