/*
 * Tests IdCardAuthActivity's auto and manual tabs under Robolectric. JpegCamera replaces the
 * camera's takePicture so that a shot delivers real JPEG bytes, and the first test decodes them
 * under native graphics. guideThenCamera taps a photo slot and the guide dialog's OK and returns
 * the camera intent. takePhoto builds that camera activity from the intent and takes the shot. The
 * uploads are then seen through the image URLs in UserSession. The second test covers the auto
 * tab: first with camera permission refused, then without the Face++ licence.
 */
package com.daldafen.sudai.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.daldafen.sudai.AppTestBase;
import com.daldafen.sudai.R;
import com.daldafen.sudai.common.AppResources;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.widget.camera.CameraSurfaceView;
import com.daldafen.sudai.ui.activity.AutoIDCardScanActivity;
import com.daldafen.sudai.ui.activity.IdCardAuthActivity;
import com.daldafen.sudai.ui.activity.ManualIDCardScanActivity;
import com.daldafen.sudai.ui.activity.ManualLivenessActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** ID card: the auto (Face++) tab without a licence, manual photos taken and uploaded. */
public class IdCardAuthTest extends AppTestBase {

    /** taps a photo slot and the guide's OK: the camera screen that the fragment starts */
    private static Intent guideThenCamera(Activity act, int slotId) {
        // The slot opens a guide dialog first; the camera screen is started only from its OK
        // button.
        act.findViewById(slotId).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.dialog_btn_ok).performClick();
        return shadowOf(act).getNextStartedActivity();
    }

    /** the camera screen: the surface comes up, the shot is taken and handed back by broadcast */
    private static void takePhoto(Intent intent, Class<? extends ManualIDCardScanActivity> cls) throws Exception {
        // Every camera screen here gets KEY_CAMERA_TYPE 1; the slots differ by
        // KEY_CAMERA_FILE_TYPE.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("KEY_CAMERA_TYPE", 0));
        // Built from the intent so that the camera activity sees the slot's extras.
        ManualIDCardScanActivity camera = Robolectric.buildActivity(cls, intent).setup().get();
        CameraSurfaceView surface = (CameraSurfaceView) camera.findViewById(R.id.camera_surface);
        // The test calls the surface callback itself so that the view sets up its camera before
        // the shutter button is tapped.
        surface.surfaceCreated(surface.getHolder());
        camera.findViewById(R.id.btn_take_photo).performClick();
        // The camera activity finishes once it has handed the shot back, so finishing marks the
        // end of the capture.
        waitUntil(camera::isFinishing);
    }

    /** a camera that hands over a real JPEG, which native graphics decodes for real */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The shutter and raw callbacks are never called, and the camera passed to the JPEG
         * callback is null.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A blank 640 by 480 ARGB bitmap is compressed to JPEG at quality 90, so the decoder
            // gets a valid image.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /** under the graphics mode that the start command uses, where BitmapFactory needs java.io opened */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = JpegCamera.class)
    public void manualBackPhotoAndSelfieAreUploaded() throws Exception {
        login("13900000641");
        // The camera permission, mounted storage and a front camera at index 0 are all set up
        // before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        IdCardAuthActivity act = Robolectric.buildActivity(IdCardAuthActivity.class).setup().get();
        // The manual tab's slots load after the tap, hence the wait for the back slot.
        act.findViewById(R.id.tab_card_manual).performClick();
        waitUntil(() -> act.findViewById(R.id.take_card_back) != null);

        Intent back = guideThenCamera(act, R.id.take_card_back);
        // The back photo uses file type 2, the selfie 3, and the auto front scan 1.
        assertEquals(2, back.getIntExtra("KEY_CAMERA_FILE_TYPE", 0));
        takePhoto(back, ManualIDCardScanActivity.class);
        // The upload is asynchronous; its result appears as the back image URL in UserSession.
        waitUntil(() -> UserSession.getIdentityBack(ctx(), 1) != null);
        // The stored URL points at the fixture server's /img/ path.
        assertTrue(UserSession.getIdentityBack(ctx(), 1).startsWith("http://" + server.getHost() + "/img/"));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        Intent selfie = guideThenCamera(act, R.id.take_card_selfie);
        assertEquals(3, selfie.getIntExtra("KEY_CAMERA_FILE_TYPE", 0));
        // The selfie uses ManualLivenessActivity, a subclass of ManualIDCardScanActivity, so
        // takePhoto accepts it.
        takePhoto(selfie, ManualLivenessActivity.class);
        waitUntil(() -> UserSession.getIdentitySelfie(ctx(), 1) != null);

        // the front photo needs the Face++ OCR service: without it the submit stays incomplete
        act.findViewById(R.id.manual_auth_submit).performClick();
        // With the front photo still missing, the submit only shows the "complete the unfinished
        // items" toast.
        assertEquals("请完成未编辑项目", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoTabRefusesWithoutLicenceOrCamera() throws Exception {
        login("13900000642");
        // camera refused: the photo slots say so
        IdCardAuthActivity denied = Robolectric.buildActivity(IdCardAuthActivity.class).setup().get();
        denied.findViewById(R.id.scan_card_front).performClick();
        assertEquals("你已拒绝使用相机权限，当前功能不可用。", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        IdCardAuthActivity act = Robolectric.buildActivity(IdCardAuthActivity.class).setup().get();
        // With the permission granted, the activity shows the licence-expired toast on its own.
        waitUntil(() -> "授权已过期，请使用人工审核".equals(ShadowToast.getTextOfLatestToast()));
        Intent scan = guideThenCamera(act, R.id.scan_card_front);
        assertEquals(AutoIDCardScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(1, scan.getIntExtra("KEY_CAMERA_FILE_TYPE", 0));
        // Clearing the toasts makes the next check prove that the scanner itself showed the same
        // message before finishing.
        ShadowToast.reset();
        Activity scanner = Robolectric.buildActivity(AutoIDCardScanActivity.class, scan).setup().get();
        assertEquals("授权已过期，请使用人工审核", ShadowToast.getTextOfLatestToast());
        assertTrue(scanner.isFinishing());

        // The auto tab has no photos at this point, so its submit also shows the incomplete toast.
        act.findViewById(R.id.auto_auth_submit).performClick();
        assertEquals("请完成未编辑项目", ShadowToast.getTextOfLatestToast());

        // a photo of a type that the auto tab does not take: the upload notice does not stay
        waitUntil(() -> !act.findViewById(AppResources.Id.loading_msg).isShown());
        LocalBroadcastManager.getInstance(ctx()).sendBroadcastSync(
                new Intent("AUTO_CAMERA_FILE_PATH").putExtra("KEY_CAMERA_FILE_TYPE", 3));
        // File type 3 is not taken by the auto tab, so the loading notice does not stay on screen.
        assertFalse(act.findViewById(AppResources.Id.loading_msg).isShown());
    }
}
