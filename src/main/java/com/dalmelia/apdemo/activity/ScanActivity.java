package com.dalmelia.apdemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描机器人二维码：从摄像头预览帧解码，结果以本地广播 send_qr_message（extra "result"）交给 DalmeliaService
 */
@SuppressWarnings("deprecation")
public class ScanActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /** 扫码页的 WIFI 步骤回调：用户放弃时 nextBack */
    public interface WifiCallback {
        void nextBack();
    }

    private Camera camera;
    /**
     * Later frames may already be queued before finish() takes effect, so this flag keeps the QR
     * result from being broadcast twice.
     */
    private boolean decoded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Utils.getResourceIdByName("R.layout.activity_scan"));
        SurfaceView preview = (SurfaceView) findViewById(Utils.getResourceIdByName("R.id.preview_view"));
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A camera held by another app, or no camera at all, throws RuntimeException here. The
            // toast then explains it and the page closes.
            camera = Camera.open();
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (RuntimeException e) {
            LogMgr.e("camera: " + e);
            Toast.makeText(this, Utils.getResourceIdByName("R.string.msg_camera_framework_bug"), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is removed before release, so no frame reaches onPreviewFrame with a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames still arriving after a successful decode are ignored.
        if (decoded || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The default preview format is NV21, whose first width*height bytes are the luminance
            // plane. The crop here is the whole frame, unmirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            decoded = true;
            LogMgr.d("二维码: " + result.getText());
            Intent intent = new Intent(DalmeliaService.SEND_QR_MESSAGE);
            intent.putExtra("result", result.getText());
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            // finish() ends scanning after the first decoded code. DalmeliaService receives the
            // text through the local broadcast.
            finish();
        } catch (Exception e) {
            // 这一帧没有可读的二维码
        }
    }

    @Override
    public void onBackPressed() {
        if (DalmeliaService.service != null) {
            // The service is told the user gave up before the page closes.
            DalmeliaService.service.nextBack();
        }
        super.onBackPressed();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display is attached only if onResume has already opened the camera.
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (Exception e) {
            LogMgr.e("preview: " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
