/*
 * Captures one photo with CameraSurfaceView, then hands its absolute path and the caller-supplied
 * file type to listeners in a TAKE_CAMERA_FILE_PATH local broadcast and closes. The take button is
 * disabled while a capture is pending. It is re-enabled only when the save fails, so one press
 * yields at most one pending capture.
 */
package com.daldafen.sudai.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.widget.camera.CameraSurfaceView;
import com.daldafen.sudai.common.widget.camera.CameraTopRectView;

import java.io.File;

/**
 * 人工审核：拍摄身份证（正面/反面），照片路径通过 "TAKE_CAMERA_FILE_PATH" 广播交给 CardManualAuthFragment
 */
public class ManualIDCardScanActivity extends Activity implements View.OnClickListener,
        CameraSurfaceView.OnPhotoSavedListener {

    private CameraSurfaceView surfaceView;
    private CameraTopRectView topRectView; // 取景框，没有时保存整张照片
    private View takeButton;
    private int fileType;

    /**
     * Subclasses override this to use another layout while keeping the same capture and broadcast
     * flow.
     */
    protected int getLayoutId() {
        return R.layout.activity_manual_id_card_scan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // A missing extra falls back to type 1; the value is echoed unchanged in the result
        // broadcast.
        fileType = getIntent().getIntExtra("KEY_CAMERA_FILE_TYPE", 1);
        surfaceView = (CameraSurfaceView) findViewById(R.id.camera_surface);
        topRectView = (CameraTopRectView) findViewById(R.id.camera_top_rect);
        takeButton = findViewById(R.id.btn_take_photo);
        takeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == takeButton) {
            takeButton.setEnabled(false);
            surfaceView.takePicture(topRectView, this);
        }
    }

    @Override
    public void onPhotoSaved(File image) {
        // A null file means the save failed; the activity stays open so the user can try again.
        if (image == null) {
            takeButton.setEnabled(true);
            ToastHelper.getInstance(this).show("拍照失败，请重试");
            return;
        }
        Intent intent = new Intent("TAKE_CAMERA_FILE_PATH");
        intent.putExtra("KEY_CAMERA_FILE_PATH", image.getAbsolutePath());
        intent.putExtra("KEY_CAMERA_FILE_TYPE", fileType);
        LocalBroadcaster.getInstance(this).send(intent);
        finish();
    }
}
