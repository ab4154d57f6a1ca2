/*
 * Camera preview surface that owns one Camera and takes still pictures cropped to a framing view.
 * The surface callbacks drive the camera's life: opening and configuring it on creation, starting
 * the preview on change and releasing it on destroy. configureCamera is re-run before each shot,
 * after a flash toggle and after an orientation change, so the parameters always match the current
 * flash mode and orientation. A shot flows through PictureTakenHandler into SaveImageTask, which
 * rotates, scales and crops the JPEG off the UI thread, writes it to the cache directory, then
 * calls the listener and restarts the preview.
 */
package com.daldafen.sudai.common.widget.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.daldafen.sudai.common.AppResources;
import com.daldafen.sudai.common.util.TaskExecutor;
import com.daldafen.sudai.common.util.CacheDirUtil;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.StorageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private Context context;
	private Camera camera;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Requested orientation of the hosting Activity; isLandscape reads it to choose sizes, display
	 * rotation and image rotation.
	 */
	private int orientation;
	/**
	 * Applied to the parameters on every configureCamera call, but only for the back camera.
	 */
	private String flashMode;
	private boolean flashOn;
	/**
	 * Set from the openFrontCamera layout attribute; it also flips the save rotation from 90 to
	 * -90 degrees.
	 */
	private boolean useFrontCamera = false;

	public CameraSurfaceView(Context context) {
		this(context, null);
	}

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The context must be an Activity, because the requested orientation is read from it and later
	 * written back through setOrientation.
	 */
	public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		//主构造函数
		super(context, attrs, defStyle);
		
		flashMode = Camera.Parameters.FLASH_MODE_OFF;
		
		//读取布局的设置属性
		TypedArray typedArr = context.obtainStyledAttributes(attrs, AppResources.Styleable.CameraSurfaceView);
		useFrontCamera = typedArr.getBoolean(AppResources.Styleable.CameraSurfaceView_openFrontCamera, false);
		typedArr.recycle();
				
		//保存上下文
		this.context = context;
		
		//获取当前UI方向
		this.orientation = ((Activity)this.context).getRequestedOrientation();  
		
		//读取屏幕尺寸
		readScreenSize(this.context);
		
		//初始化SurfaceView
		initSurface();
	}

	//读取设备屏幕尺寸
	private void readScreenSize(Context context) {
		// Full display size in pixels; it is used both as the size target for the camera and as
		// this view's own layout size.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		this.screenWidth = outMetrics.widthPixels;
		this.screenHeight = outMetrics.heightPixels;
	}

	//初始化SurfaceView
	private void initSurface() {
		getHolder().addCallback(this);
		// Push buffers are the surface type the old Camera preview API expects for its preview
		// display.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setKeepScreenOn(true);
		setFocusable(true); // set the surface view can get focused
		setFocusableInTouchMode(true);
	}

	/**
	 * The null check keeps a second create callback from reopening a camera that is already held;
	 * releaseCamera sets the field back to null so the next create opens a fresh one.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera == null) {
				//打开摄像头
				openCamera();

				//设置相机参数
				configureCamera(screenWidth, screenHeight);

				//显示预览
				camera.setPreviewDisplay(holder);
			}
		}
		catch (Exception e) {
			ToastHelper.getInstance(context).show("打开相机失败");
		}
	}

	/**
	 * The preview starts here rather than in surfaceCreated, after the surface has a size; if it
	 * fails, the camera is released.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		try {
			//开始预览
			camera.startPreview();
		}
		catch (Exception e) {
			ToastHelper.getInstance(context).show("打开相机失败");
			releaseCamera();
		}
	}

	/**
	 * Releasing on destroy frees the camera for other apps and lets surfaceCreated reopen it
	 * later.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			//释放相机
			releaseCamera();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Every touch asks for an autofocus pass; the event is still passed on to the default
	 * handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			camera.autoFocus(autoFocusCallback);
		}
		catch (Exception e) {
			ToastHelper.getInstance(context).show("打开相机失败");
		}
		return super.onTouchEvent(event);
	}

	//设置相机
	private void configureCamera(int width, int height) {
		// Any failure here is caught and only shown as a toast, so callers such as toggleFlash and
		// takePicture carry on.
		try {
			Parameters parameters = camera.getParameters();
			List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();
			List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
	
			Camera.Size previewSize = null;
			Camera.Size pictureSize = null;
			// Camera sizes are listed in landscape terms, so in portrait the screen's width and
			// height are swapped before matching. For a 1080x1920 portrait screen the target
			// becomes 1920x1080.
			if (isLandscape()) {
				pictureSize = findBestSize(pictureSizeList, width, height);
				previewSize = findBestSize(previewSizeList, width, height);
			}
			else {
				pictureSize = findBestSize(pictureSizeList, height, width);
				previewSize = findBestSize(previewSizeList, height, width);
			}
	
			if (pictureSize != null) {
				parameters.setPictureSize(pictureSize.width, pictureSize.height);
			}
	
			if (previewSize != null) {
				parameters.setPreviewSize(previewSize.width, previewSize.height);
			}
			
			// Sizes this view to the full screen; the cast type assumes the parent is a
			// FrameLayout.
			this.setLayoutParams(new FrameLayout.LayoutParams(width, height));
			
			parameters.setJpegQuality(100);
			//设置闪光灯: 仅后置摄像头
			if (!useFrontCamera) {
				// The front camera skips the flash setting entirely.
				parameters.setFlashMode(flashMode);
			}
	
			//自动聚焦
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous-picture focus is used only when the device lists it.
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
	
	
			camera.cancelAutoFocus();
	
			//设置预览方向
			camera.setDisplayOrientation(isLandscape() ? 0 : 90);
			// Portrait shows the preview turned 90 degrees to match the landscape sensor output;
			// the parameters are committed last, after every field has been set.
			camera.setParameters(parameters);
		}
		catch (Exception e) {
			ToastHelper.getInstance(context).show("打开相机失败");
		}
	}

	//相机自动聚焦的回调句柄
	private AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
		// A successful focus is cancelled at once, so the next tap can start a new pass.
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				camera.cancelAutoFocus();
			}
		}
	};

	/**
	 * Keeps only sizes whose width/height ratio is within 0.1 of the target ratio and, among them,
	 * picks the one whose height is closest to the target height. For a 1920x1080 target (ratio
	 * 1.78), 1280x720 passes with a gap of 360 but 1920x1080 wins with a gap of 0, while 1600x1200
	 * (ratio 1.33) is skipped. If no size passes the ratio test, the closest height wins
	 * regardless of ratio; a null list gives null, and callers then leave that size unset.
	 */
	private static Camera.Size findBestSize(List<Camera.Size> sizes, int targetWidth, int targetHeight) {
		double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) targetWidth / targetHeight;
		if (sizes == null) {
			return null;
		}
		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
				continue;
			}
			if (Math.abs(size.height - targetHeight) < minDiff) {
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		if (optimalSize == null) {
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes) {
				if (Math.abs(size.height - targetHeight) < minDiff) {
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	//判断当前UI是否横向显示
	private boolean isLandscape() {
		// Only the four landscape constants count as landscape; sensor, unspecified and every
		// other value are treated as portrait.
		boolean ret = false;
		
		switch(this.orientation) {
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:  
		case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
		case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
			ret = true;
			break;
			
        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
    	case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
    	case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
    	case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
        default:
        	ret = false;
        	break;
        }
		
		return ret;
	}
	
	//打开相机
	private void openCamera() {
		// Any held camera is released first, so opening never leaks a previous instance.
		try {
			//释放相机
			releaseCamera();
	
			//打开相机
			if (useFrontCamera) {
				CameraInfo cameraInfo = new CameraInfo();
				int cameraCount = Camera.getNumberOfCameras();
				for (int i = 0; i < cameraCount; ++i) {
					Camera.getCameraInfo(i, cameraInfo);
					// Opens the camera whose facing is front; with no front camera the field stays
					// null and later calls end in the toasts.
					if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
						camera = Camera.open(i);
					}
				}
			}
			else {
				// The no-argument open gives the first back-facing camera.
				camera = Camera.open();
			}
		}
		catch (Exception e) {
			ToastHelper.getInstance(context).show("打开相机失败");
		}
	}
	
	//释放相机
	public void releaseCamera() {
		try {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				// Nulling the field is what lets surfaceCreated open the camera again.
				camera = null;
			}
		}
		catch (Exception e) {
		}
	}

	//拍照,按回调保存照片
	public void takePicture(CameraTopRectView topRectView, OnPhotoSavedListener listener) {
		try {
			// Re-applies sizes, flash and focus right before the shot.
			configureCamera(screenWidth, screenHeight);
			// The orientation is captured now, so a later orientation change does not alter how
			// this picture is rotated.
			PictureTakenHandler jpegHandler = new PictureTakenHandler(topRectView, isLandscape(), listener);
			camera.takePicture(null, null, jpegHandler);
		}
		catch (Exception e) {
			ToastHelper.getInstance(context).show("打开相机失败");
		}
	}

	//打开关闭闪光灯
	public boolean toggleFlash() {
		// The flag flips before configureCamera runs, and the new state is returned even if the
		// camera could not be reconfigured.
		try {
			//反转打开/关闭状态
			flashOn = !flashOn;
			
			//设置参数
			if (flashOn) {
				flashMode = Camera.Parameters.FLASH_MODE_ON;
			}
			else {
				flashMode = Camera.Parameters.FLASH_MODE_OFF;
			}
			configureCamera(screenWidth, screenHeight);
			
			ToastHelper.getInstance(context).show(flashOn ? "闪光灯打开" : "闪光灯关闭");
		}
		catch (Exception e) {
			ToastHelper.getInstance(context).show("打开相机失败");
		}
	
		//返回开关后的状态
		return flashOn;
	}

	//设置UI方向
	public void setOrientation(int orientation) {
		// The field is updated before the camera is reconfigured, because configureCamera reads it
		// through isLandscape.
		this.orientation = orientation;
		((Activity)this.context).setRequestedOrientation(this.orientation);
		configureCamera(screenWidth, screenHeight);
	}

	
	/**
	 * Called on the UI thread with the saved file, or with null when nothing could be saved.
	 */
	public interface OnPhotoSavedListener {
		void onPhotoSaved(File image);
	}
	
	/**
	 * Receives the JPEG callback and hands the bytes to a background save, keeping decoding and
	 * file writing off the callback thread.
	 */
	private class PictureTakenHandler implements PictureCallback {

		private boolean landscape = false;
		private CameraTopRectView topRectView;
		private OnPhotoSavedListener listener;
		public PictureTakenHandler(CameraTopRectView topRectView, boolean landscape, OnPhotoSavedListener listener) {
			this.topRectView = topRectView;
			this.landscape = landscape;
			this.listener = listener;
		}
		
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			SaveImageTask saveImageTask = new SaveImageTask(topRectView, data, landscape, listener);
			TaskExecutor.execute(saveImageTask);
		}

	}

	/**
	 * Captures the frame geometry on the UI thread before the work starts, then rotates, scales,
	 * crops and writes the image in the background.
	 */
	private class SaveImageTask extends AsyncTask<Object, Void, File> {
		private byte[] jpegData;
		private boolean landscape = false;
		private CameraTopRectView topRectView;
		
		private Rect cropRect;
		private int viewWidth;
		private int viewHeight;
		
		private OnPhotoSavedListener listener;
		
		public SaveImageTask(CameraTopRectView topRectView, byte[] data, boolean landscape, OnPhotoSavedListener listener) {
			this.topRectView = topRectView;
			this.jpegData = data;
			this.landscape = landscape;
			this.listener = listener;
		}
		
		
		/**
		 * 异步线程开始前执行
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			//获取View相关信息
			if (this.topRectView != null) {
				// Reads the framing rectangle and view size while still on the UI thread; the
				// canvas passed to draw is a throwaway.
				this.topRectView.draw(new Canvas());
				this.viewWidth = this.topRectView.getViewWidth();
				this.viewHeight = this.topRectView.getViewHeight();
				this.cropRect = new Rect(this.topRectView.getRectLeft(), this.topRectView.getRectTop(),
						this.topRectView.getRectRight(), this.topRectView.getRectBottom());
			}
		}
		
		/**
		 * 异步线程进行时执行
		 */
		@Override
		protected File doInBackground(Object... params) {
			return saveImage(params);
		}
		
		/**
		 * 异步线程结束后执行
		 */
		@Override
		protected void onPostExecute(File result) {
			finishSave(result);
		}
		
		//保存照片
		protected File saveImage(Object... params) {
			// Returns null when there is no data, external storage is reported unavailable, or any
			// step throws.
			File file = null;
			Bitmap bitmap = null;
			Bitmap rotatedBitmap = null;
			Bitmap scaledBitmap = null;
			Bitmap croppedBitmap = null;
			BufferedOutputStream bos = null;
			try {
				if (this.jpegData != null && StorageUtil.isExternalStorageAvailable()) {
					//字节码转换成Bitmap
					bitmap = BitmapFactory.decodeByteArray(this.jpegData, 0, this.jpegData.length);
					
					Matrix matrix = new Matrix();
					//按照相机的位置确定图片的旋转角度
					int height = bitmap.getHeight();
					int width = bitmap.getWidth();
					// Portrait images are turned 90 degrees for the back camera and -90 for the
					// front so they match the screen; landscape images stay as shot.
					matrix.setRotate(this.landscape ? 0F : (useFrontCamera ? -90F : 90F));
					
					//创建旋转后的图片
					rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
					
					// The rotated image is stretched to the view size without keeping its aspect
					// ratio, so that the frame's screen coordinates map directly onto it. For a
					// 1080x1920 view and a frame from (30,638) to (1050,1281), the crop is
					// 1020x643 pixels.
					if (this.topRectView != null) {
						//生成原尺寸的缩放图片
						scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, this.viewWidth, this.viewHeight, true); 
						
						//按照界面截取图片
						croppedBitmap = Bitmap.createBitmap(scaledBitmap, 
															this.cropRect.left, this.cropRect.top, 
															this.cropRect.right - this.cropRect.left,
															this.cropRect.bottom - this.cropRect.top);
					}
					else {
						//没有取景框时保存旋转后的图片
						croppedBitmap = rotatedBitmap;
					}
					
					//保存文件
					String saveDir = CacheDirUtil.getCacheDirPath(CameraSurfaceView.this.context);
					// The millisecond timestamp gives each save its own file name in the cache
					// directory.
					String fileName = String.format("auth_img_%d.jpeg", System.currentTimeMillis());
					file = new File(saveDir, fileName);
					bos = new BufferedOutputStream(new FileOutputStream(file));
					// Written as JPEG at full quality.
					croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
				file = null;
			}
			finally {
				try {
					bos.flush();
					bos.close();
					croppedBitmap.recycle();
					scaledBitmap.recycle();
					bitmap.recycle();
				}
				catch (Exception e) {}
			}

			return file;
		}
		
		//保存照片完成后执行
		protected void finishSave(File file) {
			// The listener runs before the preview is restarted; the restart is needed because the
			// preview stops after a picture is taken.
			super.onPostExecute(file);
			
			try {
				//执行回调函数
				if (this.listener != null) {
					// The listener may receive null when the save failed.
					this.listener.onPhotoSaved(file);
				}
				
				//重新打开相机预览
				CameraSurfaceView.this.camera.stopPreview();  //停止预览
				CameraSurfaceView.this.camera.startPreview(); //重新预览
			}
			catch (Exception e) {
				ToastHelper.getInstance(CameraSurfaceView.this.context).show("打开相机失败");
			}
		}
	}
	
}
