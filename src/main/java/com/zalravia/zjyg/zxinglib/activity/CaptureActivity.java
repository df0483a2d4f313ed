/*
 * Scans QR codes from live camera frames and returns the first decoded text to the caller. The
 * camera is opened in onResume and released in onPause, while the surface holder comes and goes
 * through the SurfaceHolder callbacks. The preview needs both, so whichever arrives second starts
 * it: onResume if the surface already exists, surfaceCreated if the camera is already open. Every
 * preview frame is decoded on its own, and the first success sets the result and finishes.
 */
package com.zalravia.zjyg.zxinglib.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.data.Constants;
import com.zalravia.zjyg.utils.ToastUtil;
import com.zalravia.zjyg.views.BaseActivity;

import java.io.IOException;

/**
 * 扫一扫: reads QR codes from the camera's preview frames and answers RESULT_OK with the text in
 * the qrCodeResult extra.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    /** The size of the preview frames, read once the camera is open. */
    private Camera.Size previewSize;
    private SurfaceHolder holder;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initActionBar();
        setActionBarTitle("扫一扫");
        getBtnActionBarRight().setVisibility(View.GONE);
        ((SurfaceView) findViewById(R.id.svPreview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() returns null when there is no back-facing camera and throws when the
            // camera is busy or unavailable; both cases end in the same toast with no preview.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastUtil.show(this, "无法打开相机");
            return;
        }
        // previewSize is read before the callback is set, so onPreviewFrame never sees it unset.
        previewSize = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);
        if (holder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so that no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            ToastUtil.show(this, "无法打开相机");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder keeps onResume from starting a preview on a destroyed surface.
        this.holder = null;
    }

    /** Each preview frame (NV21: its first width x height bytes are the luminance) is tried. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Offsets 0,0 and the full width and height crop nothing; false means no horizontal
        // mirroring. For example, a 640x480 frame uses its first 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
                previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame; the next one is tried
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(Constants.QR_CODE_RESULT, result.getText());
        setResult(RESULT_OK, intent);
        finish();
    }
}
