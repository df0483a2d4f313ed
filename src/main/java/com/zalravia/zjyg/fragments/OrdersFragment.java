/*
 * Collects a merchant order from a form, checks it and sends it through BussinessOrderService.
 * Leaving the member field starts a name lookup, whose result is kept in HuiyuanName and HuiYuan
 * and shown in the member info row. The shop and points mode are picked in dialogs that store
 * their ids in membId and rllbId. A camera photo is decoded in the background into uploadBitmap,
 * which subMit turns into uploadBitmapString. Submitting runs DealUpdata: its background step gets
 * an error text from subMit, and onPostExecute either shows that text or calls the service,
 * clearing the form on success.
 */
package com.zalravia.zjyg.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.activities.SeePhotoActivity;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.data.ImageType;
import com.zalravia.zjyg.dialog.RllbDialog;
import com.zalravia.zjyg.dialog.SelectDialog;
import com.zalravia.zjyg.models.AddDhBylmMess;
import com.zalravia.zjyg.models.ShowRealNameData;
import com.zalravia.zjyg.models.ShowRealNameMess;
import com.zalravia.zjyg.service.BussinessOrderService;
import com.zalravia.zjyg.service.ShowRealNameService;
import com.zalravia.zjyg.utils.ImageZoomHelper;
import com.zalravia.zjyg.utils.Log;
import com.zalravia.zjyg.utils.NetWorkUtil;
import com.zalravia.zjyg.utils.ToastUtil;
import com.zalravia.zjyg.zxinglib.activity.CaptureActivity;

import java.io.File;
import java.util.ArrayList;

public class OrdersFragment extends Fragment {

    /**
     * Request code for the scanner activity, matched in onActivityResult to read the qrCodeResult
     * extra.
     */
    private static final int REQUEST_SCAN = 0;

    /**
     * Request code for the camera intent; the photo itself is read from photoFile, not from the
     * result intent.
     */
    private static final int REQUEST_TAKE_PICTURE = 1;

    private Button btnSubmit;

    private ImageButton btnScan, btnTakePhoto;

    private EditText etMember, etConsume, etBenefit, etGoods, etIntegral, etPwd, etchoose;

    private TextView tvMemberInfo;

    private RelativeLayout rlMemberInfo;

    private ImageView ivPhoto;

    View contentView;

    private boolean isUploading = false;

    /**
     * Filled by subMit from the form fields and read again in onPostExecute as arguments to the
     * order service.
     */
    private String strMember, strConsume, strBenefit, strGoods, strPwd, strIntegral, uploadBitmapString, strchoose;

    /**
     * Set by MyImageTask once the captured photo is decoded, and set back to null when the photo
     * is deleted or the form is cleared.
     */
    private Bitmap uploadBitmap;

    /**
     * Non-null only while a photo is attached; the ivPhoto click handler opens the viewer only in
     * that case.
     */
    private ImageType imageType;

    private DisplayImageOptions options;

    /**
     * Built fresh on each capture with the same file name in the "temp" cache directory, so a new
     * photo overwrites the previous one.
     */
    private File photoFile;

    private LinearLayout tijiao;

    /**
     * UserId comes from the login data in onActivityCreated. rllbId starts at 1 to match the "B模式"
     * label. membId stays 0 until a shop is picked in SelectDialog.
     */
    private int UserId, rllbId, membId;

    /**
     * HuiYuan is the account the last name lookup was made for, and HuiyuanName is the name it
     * returned. onPostExecute compares HuiYuan with strMember so the name is sent only for that
     * account.
     */
    private String HuiyuanName, HuiYuan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        contentView = inflater.inflate(R.layout.fragment_orders, container, false);

        initView();

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Reads the logged-in user's id once the activity exists; every order sent by this
        // fragment uses it.
        UserId = ((MyApplication) getActivity().getApplication()).getLoginUserData().getUserId();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Binds every view and installs all listeners, then resets the points mode to id 1 and "B模式".
     * It runs from onCreateView and again after a successful order.
     */
    private void initView() {
        etMember = (EditText) contentView.findViewById(R.id.etMember);
        etConsume = (EditText) contentView.findViewById(R.id.etConsume);
        etBenefit = (EditText) contentView.findViewById(R.id.etBenefit);
        etGoods = (EditText) contentView.findViewById(R.id.etGoods);
        etchoose = (EditText) contentView.findViewById(R.id.etchoose);
        etIntegral = (EditText) contentView.findViewById(R.id.etIntegral);
        etPwd = (EditText) contentView.findViewById(R.id.etpwd);

        btnTakePhoto = (ImageButton) contentView.findViewById(R.id.btnTakePhoto);
        btnScan = (ImageButton) contentView.findViewById(R.id.btnScan);

        ivPhoto = (ImageView) contentView.findViewById(R.id.ivPhoto);

        btnSubmit = (Button) contentView.findViewById(R.id.btnSubmit);
        rlMemberInfo = (RelativeLayout) contentView.findViewById(R.id.rlMemberInfo);
        tvMemberInfo = (TextView) contentView.findViewById(R.id.tvMemberInfo);

        tijiao = (LinearLayout) contentView.findViewById(R.id.tijiao);

        etMember.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i("hasFocus", hasFocus + "");
                // The lookup runs only when the field loses focus, not on every keystroke.
                if (hasFocus == false) {
                    ShowRealName();
                }
            }
        });

        etchoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectDialog selectDialog = new SelectDialog();
                selectDialog.setOnSelectListener(new SelectDialog.OnSelectListener() {
                    @Override
                    public void OnFinish(int MembId, String MemberName) {
                        // The id picked here is what the service gets as membId, and the shop name
                        // goes into etchoose so subMit's shop check passes.
                        membId = MembId;
                        etchoose.setText(MemberName);
                    }
                });
                selectDialog.show(getFragmentManager(), "SelectDialog");
            }
        });

        etIntegral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RllbDialog rllbDialog = new RllbDialog();
                // The listener is attached right after show. show only commits a fragment
                // transaction, so the user cannot pick before the listener is in place.
                rllbDialog.show(getFragmentManager(), null);
                rllbDialog.setOnSelectListener(new RllbDialog.OnRllbListener() {
                    @Override
                    public void OnFinish(int RllbId, String RllbName) {
                        rllbId = RllbId;
                        etIntegral.setText(RllbName);
                    }
                });
            }
        });
        // Default mode, so etIntegral is never empty and its check in subMit passes even if the
        // dialog is never opened.
        rllbId = 1;
        etIntegral.setText("B模式");

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(openCameraIntent, REQUEST_SCAN);
            }
        });

        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoFile = new File(MyApplication.getDiskCacheDir(getActivity(), "temp"), "Orders.jpg");
                Uri uri = Uri.fromFile(photoFile);
                // EXTRA_OUTPUT makes the camera app write the full image to photoFile;
                // onActivityResult then decodes it from that path.
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, REQUEST_TAKE_PICTURE);
            }
        });

        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageType != null) {
                    ArrayList<ImageType> list = new ArrayList<>();
                    list.add(imageType);
                    Intent intent = new Intent(getActivity(), SeePhotoActivity.class);
                    intent.putExtra("havedelete", 1);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("pictureurl_list", list);
                    intent.putExtras(bundle);
                    intent.putExtra("image_index", 0);
                    // OPEN_PHOTO is used both as the request code and as the result code SeePhotoActivity
                    // returns. havedelete=1 lets the viewer remove the photo.
                    startActivityForResult(intent, SeePhotoActivity.OPEN_PHOTO);
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is needed per click because an AsyncTask can run only once;
                // onPreExecute disables the button while it runs.
                new DealUpdata().execute();
            }
        });
    }

    // 显示会员姓名
    private void ShowRealName() {
        // The account is stored in HuiYuan and the old name cleared before the request, so a name
        // from an earlier account is never paired with this one.
        strMember = etMember.getText().toString();
        HuiYuan=strMember;
        HuiyuanName=null;
        if (!etMember.isFocused()) {
            new ShowRealNameService().getWebServiceResult(HuiYuan, new ShowRealNameService.OnShowNameCallBack() {

                @Override
                public void callback(ShowRealNameMess result) {
                    // When the result or its data is null, HuiyuanName stays null and the member
                    // row is left as it was.
                    if (result != null) {
                        ShowRealNameData ShowRealNameData = result.getShowRealNameData();
                        if (ShowRealNameData != null) {
                            HuiyuanName = ShowRealNameData.getHuiyuanName();
                            rlMemberInfo.setVisibility(View.VISIBLE);
                            tvMemberInfo.setText(HuiyuanName);
                        }
                    }
                }

            });
        }
    }

    /**
     * Returns the first problem found, in form order (network, member, shop, amount, points mode,
     * benefit, goods, password), or null when the order may be sent.
     */
    private String subMit() {
        if (!NetWorkUtil.isConnected(getActivity())) {
            return "网络未连接";
        }

        strMember = etMember.getText().toString();
        if (strMember.isEmpty() || strMember.equals("")) {
            return "请填写会员账号";
        }

        strchoose = etchoose.getText().toString();
        if (strchoose.isEmpty() || strchoose.equals("")) {
            return "请选择店铺";
        }

        strConsume = etConsume.getText().toString();
        if (strConsume.isEmpty() || strConsume.equals("")) {
            return "请填写消费金额";
        }

        strIntegral = etIntegral.getText().toString();
        if (strIntegral.isEmpty() || strIntegral.equals("")) {
            return "请选择积分模式";
        }

        strBenefit = etBenefit.getText().toString();
        if (strBenefit.isEmpty() || strBenefit.equals("")) {
            return "请填写让利金额";
        }

        strGoods = etGoods.getText().toString();
        if (strGoods.isEmpty() || strGoods.equals("")) {
            return "请填写销售商品";
        }

        strPwd = etPwd.getText().toString();
        if (strPwd.isEmpty() || strPwd.equals("")) {
            return "请填写交易密码";
        }

        uploadBitmapString = null;
        // Only an attached, decoded photo produces an upload string; otherwise the service gets
        // null.
        if (uploadBitmap != null) {
            uploadBitmapString = ImageZoomHelper.bitmapToString(uploadBitmap, 20);
        }

        double money;
        try {
            // Unparsable input such as "12a" gets the same message as an empty amount.
            money = Double.parseDouble(strConsume);
        } catch (NumberFormatException e) {
            return "请填写消费金额";
        }
        // The rule is strictly greater than 200: "200" passes without a photo, while "200.5" or
        // "250" needs one.
        if (money > 200 && uploadBitmapString == null) {
            return "金额大于200，必须拍照";
        }

        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanned text goes only into the member info row; etMember and the lookup fields stay
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SCAN) {
            rlMemberInfo.setVisibility(View.VISIBLE);
            tvMemberInfo.setText(data.getStringExtra("qrCodeResult"));
        } else if (requestCode == REQUEST_TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                if (photoFile == null) {
                    ToastUtil.show(getActivity(), "拍摄失败，请重新拍摄");
                } else {
                    // A loading placeholder is shown at once, while MyImageTask decodes a smaller
                    // bitmap from the file and replaces it.
                    imageType = new ImageType(true, photoFile.getAbsolutePath());
                    ivPhoto.setImageResource(R.drawable.photo_loading);
                    ivPhoto.setVisibility(View.VISIBLE);
                    MyImageTask task = new MyImageTask(new ImageViewAware(ivPhoto));
                    task.execute(imageType.getImageUrl());
                }
            }
        }else if (requestCode == SeePhotoActivity.OPEN_PHOTO && resultCode == SeePhotoActivity.OPEN_PHOTO) {
            ArrayList<ImageType> list = (ArrayList<ImageType>) data.getSerializableExtra("pictureurl_list");
            // An empty list means the photo was deleted in the viewer, so the file and all photo
            // state are reset as clear() does.
            if (list.size() == 0) {
                if (photoFile.exists()) {
                    photoFile.delete();
                }
                imageType = null;
                ivPhoto.setVisibility(View.GONE);
                ivPhoto.setImageBitmap(null);
                uploadBitmap = null;
                uploadBitmapString = null;
            }
        }
    }

    private void clear() {
        etMember.setText("");
        etchoose.setText("");
        etConsume.setText("");
        etBenefit.setText("");
        etGoods.setText("");
        etPwd.setText("");
        // Restores the same default points mode that initView sets, keeping the id and its label
        // in step.
        rllbId = 1;
        etIntegral.setText("B模式");

        // photoFile is null if no photo was ever taken, so it is checked before touching the file.
        if (photoFile != null && photoFile.exists()) {
            photoFile.delete();
        }
        imageType = null;
        ivPhoto.setVisibility(View.GONE);
        ivPhoto.setImageBitmap(null);
        uploadBitmap = null;
        uploadBitmapString = null;
    }

    private class DealUpdata extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Disabled until a result arrives, so taps during a submission cannot start a second
            // one; each outcome below enables it again.
            btnSubmit.setEnabled(false);
            btnSubmit.setTextColor(Color.parseColor("#ffffff"));
            btnSubmit.setText("正在提交...");
            isUploading = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            // subMit both reads the fields into the str* fields and validates them; onPostExecute
            // reuses those values.
            return subMit();
        }

        @Override
        protected void onPostExecute(String errorMessage) {
            super.onPostExecute(errorMessage);
            // null means every check in subMit passed, so the order is sent; otherwise the message
            // is shown and nothing is sent.
            if(errorMessage==null){
                BussinessOrderService dhService=new BussinessOrderService();
                // The account is the strMember just read in subMit. HuiyuanName comes from the
                // name lookup run on focus loss, and is sent only when it was made for that account.
                dhService.getBussinessOrderServiceResult(UserId,strMember,strMember.equals(HuiYuan)?HuiyuanName:null,membId,strConsume,strBenefit,rllbId,strGoods,strPwd,uploadBitmapString,new BussinessOrderService.OnBussinessOrderListener() {
                    @Override
                    public void Callback(AddDhBylmMess result) {
                        // The tijiao layout is disabled on every callback, whether the order
                        // succeeded, failed or got no response.
                        tijiao.setEnabled(false);
                        tijiao.setFocusable(false);
                        if(result!=null){
                            int addstatus=result.getaddstatus();
                            String addMessage=result.getaddMessage();
                            // addstatus 0 means the order was accepted. Any other value shows the
                            // service's addMessage, and the form keeps its contents for another
                            // try.
                            if(addstatus==0){
                                // Re-running initView resets the points mode and hides the member
                                // row, then clear() empties the fields and removes the photo.
                                initView();
                                rlMemberInfo.setVisibility(View.GONE);
                                btnSubmit.setEnabled(true);
                                btnSubmit.setText("提交");
                                isUploading = false;
                                ToastUtil.show(getActivity(), "做单成功");
                                clear();
                            }else{
                                btnSubmit.setEnabled(true);
                                btnSubmit.setText("提交");
                                isUploading = false;
                                ToastUtil.show(getActivity(), addMessage );
                            }
                        }else{
                            btnSubmit.setEnabled(true);
                            btnSubmit.setText("提交");
                            isUploading = false;
                            // A null result means the web service gave no answer, shown with the
                            // do_not_link_webservice string.
                            ToastUtil.show(getActivity(), R.string.do_not_link_webservice);
                        }
                    }
                });
            }else{
                btnSubmit.setEnabled(true);
                btnSubmit.setText("提交");
                isUploading = false;
                ToastUtil.show(getActivity(), errorMessage);
            }
        }
    }

    /**
     * Decodes the captured file into a smaller bitmap in the background, then on the main thread
     * stores it for upload and shows it in the wrapped view.
     */
    private class MyImageTask extends AsyncTask<String, Void, Bitmap> {

        ImageViewAware imageViewAware;

        public MyImageTask(ImageViewAware imageViewAware) {
            this.imageViewAware = imageViewAware;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return ImageZoomHelper.getSmallBitmapByPath(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Until this runs, uploadBitmap keeps its earlier value, so a submit made during
            // decoding uses that earlier value.
            uploadBitmap = bitmap;
            if (imageViewAware != null) {
                imageViewAware.setImageBitmap(bitmap);
            }
        }
    }
}
