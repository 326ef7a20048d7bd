/*
 * Opens the camera while the screen is resumed and the camera permission is granted, shows its
 * preview on a SurfaceView, and decodes QR codes from the preview frames. The preview starts only
 * when the camera is open and the surface exists; whichever of onResume and surfaceCreated comes
 * second calls startPreview. Frames arrive one at a time through a one-shot callback: a frame
 * without a code re-arms it, and a decoded one opens ResultScanActivity and finishes. onPause
 * releases the camera, so every resume opens it anew.
 */
package com.garveto.jinyong.activity.discovery.zxingscan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.ResultScanActivity;
import com.garveto.jinyong.view.ErcodeScanView;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code with the camera and hands its text to ResultScanActivity in the extra "result".
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    @ViewInject(R.id.capture_preview)
    private SurfaceView capture_preview;

    @ViewInject(R.id.capture_scan)
    private ErcodeScanView capture_scan;

    private Camera camera;
    /**
     * Read in onResume; onPreviewFrame takes each frame's width and height from it.
     */
    private Camera.Size size;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; tells onResume whether the preview
     * can start at once.
     */
    private boolean hasSurface;
    /**
     * One reader serves every frame and is reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Filled once in initialize and passed with every decode.
     */
    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_scan), R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(capture_scan));
        // Makes the surface callbacks below reach this activity, which is what drives hasSurface.
        capture_preview.getHolder().addCallback(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes to onRequestPermissionsResult, which does not check the request
            // code.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without the camera there is nothing to scan; once granted, onResume opens it.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the permission, camera stays null, so surfaceCreated starts no preview either.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        camera = Camera.open();
        size = camera.getParameters().getPreviewSize();
        // Set before the preview starts so that the very first frame is delivered.
        camera.setOneShotPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // Clears the frame callback before the camera is stopped and released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Null tells surfaceCreated that there is no camera to preview.
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(capture_preview.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Decodes one preview frame (NV21: its first width*height bytes are the luminance). A frame
     * without a code asks for the next one.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // For a 640x480 preview the luminance is the first 307200 bytes. The crop covers the whole
        // frame, and false means it is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            // ZXing's NotFoundException, ChecksumException and FormatException are all
            // ReaderExceptions, so a frame with no readable code ends up in the catch below.
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
            startActivity(new Intent(this, ResultScanActivity.class).putExtra("result", text));
            finish();
        } catch (ReaderException e) {
            // Asks for one more frame; without this line scanning stops after the first miss.
            camera.setOneShotPreviewCallback(this);
        } finally {
            // Runs after both a hit and a miss.
            reader.reset();
        }
    }
}
