/*
 * Lets the user edit a merchant's profile and send the changes to a web service. The screen is
 * prefilled from a serialized DownloadMessage in the launching intent. Text fields, three
 * selection dialogs, a map screen and four photo groups then feed one shared UploadMessage that
 * builds up across callbacks. Each photo group is edited in UploadPhotosActivity and returned
 * through onActivityResult. On submit, uploadMessage() validates the form and copies the typed
 * fields. ImageZoomTask then encodes every photo into a JSON string off the main thread and passes
 * the finished message to CompleteService, whose callback closes the screen on success.
 */
package com.zalravia.zjyg.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.zalravia.zjyg.models.DownloadMessage;
import com.zalravia.zjyg.models.UploadMessage;
import com.zalravia.zjyg.service.CompleteService;
import com.zalravia.zjyg.utils.ImageZoomHelper;
import com.zalravia.zjyg.utils.NetWorkUtil;
import com.zalravia.zjyg.utils.ToastUtil;
import com.zalravia.zjyg.views.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the four photo rows only; every other control gets its own
 * anonymous listener in initView.
 */
public class CompleteBusChangeActivity extends BaseActivity implements OnClickListener {
    private TextView tvNoStoreFront; //门店照片
    private TextView tvNoCommodity; //营业场所
    private TextView tvBusinessLicense;
    private TextView tvIdCard;
    /**
     * Each list holds the photos of one group. Entries created here from server data are marked
     * non-local, so at submit time they are downloaded again rather than read from a file. The
     * store-front and business-licence groups only ever send their first entry.
     */
    private ArrayList<ImageType> imageStoreFrontKeys = new ArrayList<>();
    private ArrayList<ImageType> imageCommodityKeys = new ArrayList<>();
    private ArrayList<ImageType> imageBusinessLicenseKeys = new ArrayList<>();
    private ArrayList<ImageType> imageIdCardKeys = new ArrayList<>();
    private EditText etBusinessName;
    private EditText etMemberType;
    private EditText etIntegral;
    private EditText etContact;
    private EditText etContactPhone;
    private EditText etArea;
    private EditText etAddress;
    private Button btnSubmit;

    /**
     * Shared request object written by the dialog callbacks, the prefill, the map result and
     * uploadMessage(); ImageZoomTask and CompleteService read it last.
     */
    private UploadMessage uploadMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before initView, because the prefill block there writes ids and
        // coordinates into it.
        uploadMessage = new UploadMessage();
        this.setContentView(R.layout.activity_complete_business_change);
        initView();
    }

    private void initView() {
        initActionBar();
        setActionBarTitle("修改资料");

        etBusinessName = (EditText) findViewById(R.id.bus_change_etBusinessName);
        etMemberType = (EditText) findViewById(R.id.bus_change_member_type);
        etIntegral = (EditText) findViewById(R.id.bus_change_etIntegral);
        etContact = (EditText) findViewById(R.id.bus_change_etContact);
        etContactPhone = (EditText) findViewById(R.id.bus_change_etContactPhone);
        etArea = (EditText) findViewById(R.id.bus_change_etArea);
        etAddress = (EditText) findViewById(R.id.bus_change_etAddress);
        btnSubmit = (Button) findViewById(R.id.bus_change_btnSubmit);

        tvNoStoreFront = (TextView) findViewById(R.id.bus_change_tvNoStoreFront);
        tvNoCommodity = (TextView) findViewById(R.id.bus_change_tvNoCommodity);
        tvBusinessLicense = (TextView) findViewById(R.id.bus_change_tvBusinessLicense);
        tvIdCard = (TextView) findViewById(R.id.bus_change_tvIdCard);

        findViewById(R.id.bus_change_rlStoreFrontPhotos).setOnClickListener(this);
        findViewById(R.id.bus_change_rlCommodityPhotos).setOnClickListener(this);
        findViewById(R.id.bus_change_rlBusinessLicense).setOnClickListener(this);
        findViewById(R.id.bus_change_rlIdCard).setOnClickListener(this);

        findViewById(R.id.bus_change_area_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompleteBusChangeActivity.this, MapActivity.class);
                // This request code must match the branch in onActivityResult that reads the
                // address, lat and lng.
                startActivityForResult(intent, MapActivity.RESULT_LOCATION);
            }
        });

        etMemberType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached after show(); the chosen id goes into ctype, and
                // uploadMessage() refuses to submit while ctype is still 0.
                MemberTypeDialog dialog = new MemberTypeDialog();
                dialog.show(getSupportFragmentManager(), null);
                dialog.setOnSelectListener(new MemberTypeDialog.OnMemberTypeListener() {
                    @Override
                    public void OnFinish(int TypeId, String TypeName) {
                        etMemberType.setText(TypeName);
                        uploadMessage.setCtype(TypeId);
                    }
                });
            }
        });

        etIntegral.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RllbDialog dialog = new RllbDialog();
                dialog.show(getSupportFragmentManager(), null);
                dialog.setOnSelectListener(new RllbDialog.OnRllbListener() {
                    @Override
                    public void OnFinish(int RllbId, String RllbName) {
                        etIntegral.setText(RllbName);
                        // The id is stored as text, so an id of 3 becomes "3". uploadMessage()
                        // treats a null type as "not chosen", which holds until this dialog or the
                        // prefill sets it.
                        uploadMessage.setType(RllbId + "");
                    }
                });
            }
        });

        etArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CitySelectDialog dialog = new CitySelectDialog();
                dialog.show(getSupportFragmentManager(), "Area");
                dialog.setOnSelectFiniahListener(new CitySelectDialog.OnSelectFiniahListener() {
                    @Override
                    public void OnFinish(int ProvinceId, int CityId, int CountryId, String showString) {
                        // The visible text and the three ids are updated together, so the area
                        // shown matches the ids that are sent.
                        etArea.setText(showString);
                        uploadMessage.setProvinceId(ProvinceId);
                        uploadMessage.setCityId(CityId);
                        uploadMessage.setCountyId(CountryId);
                    }
                });
            }
        });

        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadMessage();
            }
        });

        // The launching intent must carry an extras bundle. If only the "data" entry is absent,
        // the fields simply stay blank and uploadMessage still holds no ids.
        DownloadMessage downloadMessage = (DownloadMessage) getIntent().getExtras().getSerializable("data");
        if (downloadMessage != null) {
            etBusinessName.setText(downloadMessage.getMemberName());
            etMemberType.setText(downloadMessage.getMctype());
            etIntegral.setText(downloadMessage.getMtype());
            etContact.setText(downloadMessage.getUserName());
            etContactPhone.setText(downloadMessage.getTel());
            etArea.setText(downloadMessage.getArea());
            etAddress.setText(downloadMessage.getAddress());
            // The server gives a single image string for this group, so it becomes a one-item list
            // and the label reads "已选择1张".
            if (downloadMessage.getImg() != null && !downloadMessage.getImg().isEmpty()) {
                imageStoreFrontKeys.add(new ImageType(false, downloadMessage.getImg()));
                setPhotoNumText(imageStoreFrontKeys.size(), tvNoStoreFront);
            }
            // Commodity photos arrive as a list; every entry is kept, so three server URLs show
            // "已选择3张".
            if (downloadMessage.getDescn() != null && downloadMessage.getDescn().size() > 0) {
                for (String s : downloadMessage.getDescn()) {
                    imageCommodityKeys.add(new ImageType(false, s));
                }
                setPhotoNumText(imageCommodityKeys.size(), tvNoCommodity);
            }
            if (downloadMessage.getDimg() != null && !downloadMessage.getDimg().isEmpty()) {
                imageBusinessLicenseKeys.add(new ImageType(false, downloadMessage.getDimg()));
                setPhotoNumText(imageBusinessLicenseKeys.size(), tvBusinessLicense);
            }
            if (downloadMessage.getCimg() != null && !downloadMessage.getCimg().isEmpty()) {
                imageIdCardKeys.add(new ImageType(false, downloadMessage.getCimg()));
                setPhotoNumText(imageIdCardKeys.size(), tvIdCard);
            }

            // Copying the stored ids, coordinates and types lets an unchanged profile pass the
            // ctype, type and lat checks in uploadMessage() without reopening any dialog or the
            // map.
            uploadMessage.setProvinceId(downloadMessage.getProvinceId());
            uploadMessage.setCityId(downloadMessage.getCityId());
            uploadMessage.setCountyId(downloadMessage.getCountyId());
            uploadMessage.setLng(downloadMessage.getLng());
            uploadMessage.setLat(downloadMessage.getLat());
            uploadMessage.setCtype(downloadMessage.getCtype());
            uploadMessage.setType(downloadMessage.getType());


        }

    }

    @Override
    public void onClick(View v) {
        // One bundle per click. The chosen group's list goes under "urls", and the title extra
        // always equals the request code used below, so onActivityResult can tell which group came
        // back.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
        /**
         * 跳转到门店照片上传页面，请求码0
         */
            case R.id.bus_change_rlStoreFrontPhotos:
                Intent intentStoreFront = new Intent(this, UploadPhotosActivity.class);
                intentStoreFront.putExtra("viewImageActivityTitle", 0);
                bundle.putSerializable("urls", imageStoreFrontKeys);
                intentStoreFront.putExtras(bundle);
                startActivityForResult(intentStoreFront, 0);
                break;
        /**
         * 跳转到经营场所照片上传页面，请求码1
         */
            case R.id.bus_change_rlCommodityPhotos:
                Intent intentCommodity = new Intent(this, UploadPhotosActivity.class);
                intentCommodity.putExtra("viewImageActivityTitle", 1);
                bundle.putSerializable("urls", imageCommodityKeys);
                intentCommodity.putExtras(bundle);
                startActivityForResult(intentCommodity, 1);
                break;
        /**
         * 跳转到营业执照照片上传页面，请求码2
         */
            case R.id.bus_change_rlBusinessLicense:
                Intent intentBusinessLicense = new Intent(this, UploadPhotosActivity.class);
                intentBusinessLicense.putExtra("viewImageActivityTitle", 2);
                bundle.putSerializable("urls", imageBusinessLicenseKeys);
                intentBusinessLicense.putExtras(bundle);
                startActivityForResult(intentBusinessLicense, 2);
                break;
        /**
         * 跳转到身份证照片上传页面，请求码3
         */
            case R.id.bus_change_rlIdCard:
                Intent intentIdCard = new Intent(this, UploadPhotosActivity.class);
                intentIdCard.putExtra("viewImageActivityTitle", 3);
                bundle.putSerializable("urls", imageIdCardKeys);
                intentIdCard.putExtras(bundle);
                startActivityForResult(intentIdCard, 3);
                break;
        }
    }

    /**
     * 在此处更改已拥有的照片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code must equal the request code. The list is cleared and refilled in place,
        // so the field keeps pointing at the same ArrayList object that ImageZoomTask reads later.
        if (requestCode == 0 && resultCode == 0 && data != null) {
            imageStoreFrontKeys.clear();
            imageStoreFrontKeys.addAll((ArrayList<ImageType>) data.getSerializableExtra("photo_new_list"));
            setPhotoNumText(imageStoreFrontKeys.size(), tvNoStoreFront);
            return;
        }
        // Same pattern for the commodity group, with request and result code 1.
        if (requestCode == 1 && resultCode == 1 && data != null) {
            imageCommodityKeys.clear();
            imageCommodityKeys.addAll((ArrayList<ImageType>) data.getSerializableExtra("photo_new_list"));
            setPhotoNumText(imageCommodityKeys.size(), tvNoCommodity);
            return;
        }
        // Business-licence group; it can hold several entries, but only the first is encoded at
        // submit time.
        if (requestCode == 2 && resultCode == 2 && data != null) {
            imageBusinessLicenseKeys.clear();
            imageBusinessLicenseKeys.addAll((ArrayList<ImageType>) data.getSerializableExtra("photo_new_list"));
            setPhotoNumText(imageBusinessLicenseKeys.size(), tvBusinessLicense);
            return;
        }
        // Identity-card group; every entry is encoded at submit time.
        if (requestCode == 3 && resultCode == 3 && data != null) {
            imageIdCardKeys.clear();
            imageIdCardKeys.addAll((ArrayList<ImageType>) data.getSerializableExtra("photo_new_list"));
            setPhotoNumText(imageIdCardKeys.size(), tvIdCard);

            return;
        }
        // The map screen must also return this code. The address text is overwritten even if the user
        // had typed one.
        if (requestCode == MapActivity.RESULT_LOCATION && resultCode == MapActivity.RESULT_LOCATION && data != null) {
            etAddress.setText(data.getStringExtra("string"));
            // The coordinates are stored as strings by concatenation, for example 30.25 becomes
            // "30.25". Because lat is now non-null, the map check in uploadMessage() passes from
            // here on.
            uploadMessage.setLat(data.getExtras().getDouble("lat") + "");
            uploadMessage.setLng(data.getExtras().getDouble("lng") + "");
        }
    }

    /**
     * 用来设置哪个TextView（tvNoStoreFront,tvNoCommodity,tvBusinessLicense,tvIdCard）应该展示多少张图片数量
     *
     * @param num
     * @param textView
     */
    private void setPhotoNumText(int num, TextView textView) {
        // A count of 0 shows the "not yet uploaded" text; any other count is shown in the text,
        // for example 2 gives "已选择2张".
        if (num == 0)
            textView.setText("暂未上传");
        else
            textView.setText("已选择" + num + "张");
    }

    private void uploadMessage() {

        // The checks run in a fixed order and stop at the first failure, so the user sees one
        // toast at a time and nothing is sent until every check passes.
        String MemberName = etBusinessName.getText().toString();
        if (MemberName.isEmpty()) {
            ToastUtil.show(this, "商家名称不能为空");
            return;
        }
        String UserName = etContact.getText().toString();
        if (UserName.isEmpty()) {
            ToastUtil.show(this, "联系人不能为空");
            return;
        }
        String Tel = etContactPhone.getText().toString();
        if (Tel.isEmpty()) {
            ToastUtil.show(this, "电话不能为空");
            return;
        } else if (Tel.length() != 11) {
            ToastUtil.show(this, "电话号码不符");
            return;
        }
        // Only the visible area text is checked here; the province, city and county ids come from
        // the dialog or the prefill.
        if (etArea.getText().toString().isEmpty()) {
            ToastUtil.show(this, "地区未选");
            return;
        }
        String Address = etAddress.getText().toString();
        if (Address.isEmpty()) {
            ToastUtil.show(this, "地址未选");
            return;
        }
        // A ctype of 0 counts as "no industry chosen", so a real industry id of 0 could not be
        // submitted.
        if (uploadMessage.getCtype() == 0) {
            ToastUtil.show(this, "商家所属行业未选择");
            return;
        }

        if (uploadMessage.getType() == null) {
            ToastUtil.show(this, "商家积分模式未选择");
            return;
        }
        // A null lat means neither the prefill nor the map screen supplied a location; typing an
        // address alone is not enough.
        if (uploadMessage.getLat() == null) {
            ToastUtil.show(this, "必须用地图定位");
            return;
        }
        if (!NetWorkUtil.isConnected(this)) {
            ToastUtil.show(this, R.string.do_not_link_net);
            return;
        }
        // The typed values are copied only after all checks pass, so a rejected attempt leaves the
        // earlier message fields untouched.
        uploadMessage.setUserId(((MyApplication) getApplication()).getLoginUserData().getUserId());
        uploadMessage.setMemberName(MemberName);
        uploadMessage.setUserName(UserName);
        uploadMessage.setTel(Tel);
        uploadMessage.setAddress(Address);

        // Returns at once; the encoding and the upload both finish asynchronously in
        // ImageZoomTask.
        new ImageZoomTask().execute();
    }

    /**
     * Runs in two stages. doInBackground turns all four photo groups into one JSON string stored
     * on uploadMessage, and onPostExecute starts the network call, reusing the same progress
     * dialog.
     */
    private class ImageZoomTask extends AsyncTask<Void, Integer, Void> {
        ProgressDialog mProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress = new ProgressDialog(CompleteBusChangeActivity.this);
            mProgress.setTitle("图片处理中");
            mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog cannot be dismissed, so the form cannot be edited or submitted twice
            // while the upload is running.
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setMax(100);
            mProgress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Builds {"Img":[...],"Descn":[...],"Dimg":[...],"Cimg":[...]}. Each key is always
                // present, and an empty group gives an empty array.
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                ImageType uploadImage;//待处理的图片

                //门店照片
                if (imageStoreFrontKeys.size() > 0) {
                    uploadImage = imageStoreFrontKeys.get(0);
                    if (uploadImage.isLocal()) {
                        jsonArray.put(ImageZoomHelper.compressImage(uploadImage.getImageUrl(), 20));
                    } else {
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uploadImage.getImageUrl());
                        jsonArray.put(ImageZoomHelper.bitmapToString(bitmap, 20));
                    }
                }
                jsonObject.put("Img", jsonArray);

                // Progress moves in steps of 20 after each group and stops at 80; the bar never
                // reaches the maximum of 100 before the callback dismisses the dialog.
                publishProgress(20);

                //经营场所照片
                jsonArray = new JSONArray();

                // Unlike the store-front group, every commodity photo is encoded in list order.
                for (ImageType imageType : imageCommodityKeys) {
                    if (imageType.isLocal()) {
                        jsonArray.put(ImageZoomHelper.compressImage(imageType.getImageUrl(), 20));
                    } else {
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageType.getImageUrl());
                        jsonArray.put(ImageZoomHelper.bitmapToString(bitmap, 20));
                    }
                }
                jsonObject.put("Descn", jsonArray);
                publishProgress(40);

                //营业执照照片
                jsonArray = new JSONArray();
                // Only the first business-licence photo is sent, even if the list holds more.
                if (imageBusinessLicenseKeys.size() > 0) {
                    uploadImage = imageBusinessLicenseKeys.get(0);
                    if (uploadImage.isLocal()) {
                        jsonArray.put(ImageZoomHelper.compressImage(uploadImage.getImageUrl(), 20));
                    } else {
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uploadImage.getImageUrl());
                        jsonArray.put(ImageZoomHelper.bitmapToString(bitmap, 20));
                    }
                }
                jsonObject.put("Dimg", jsonArray);
                publishProgress(60);

                //身份证照片
                jsonArray = new JSONArray();
                // Every identity-card photo is encoded, in list order.
                for (ImageType imageType : imageIdCardKeys) {
                    if (imageType.isLocal()) {
                        jsonArray.put(ImageZoomHelper.compressImage(imageType.getImageUrl(), 20));
                    } else {
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageType.getImageUrl());
                        jsonArray.put(ImageZoomHelper.bitmapToString(bitmap, 20));
                    }
                }
                jsonObject.put("Cimg", jsonArray);
                publishProgress(80);


                // Reached only if every put succeeds. On a JSONException the images string is not
                // set, and onPostExecute still sends the message.
                uploadMessage.setImages(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // publishProgress is always called with a single value, so only values[0] is read.
            mProgress.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The bar keeps showing 80 while the title changes to the upload stage.
            mProgress.setTitle("信息上传中");
            CompleteService service = new CompleteService();
            // The callback is the only place the dialog is dismissed, so it closes on success, on
            // a server error and on a null reply.
            service.getWebServiceResult(uploadMessage, new CompleteService.CompleteCallback() {
                @Override
                public void callback(BaseMessage message) {
                    mProgress.dismiss();
                    if (message != null) {
                        // Status 0 counts as success. The activity returns result code 1 to its
                        // caller and closes; any other status shows the server's message and keeps
                        // the form open for another try.
                        if (message.getStatus() == 0) {
                            MyApplication.claer(CompleteBusChangeActivity.this);
                            ToastUtil.show(CompleteBusChangeActivity.this, "修改成功");
                            MyApplication.claer(CompleteBusChangeActivity.this);
                            setResult(1);
                            finish();
                        } else {
                            ToastUtil.show(CompleteBusChangeActivity.this, message.getMessage());
                        }
                    } else
                        ToastUtil.show(CompleteBusChangeActivity.this, R.string.do_not_link_webservice);
                }
            });
        }
    }

}
