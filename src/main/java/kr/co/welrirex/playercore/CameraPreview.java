/*
 * Shows a camera preview on its own surface and takes still pictures. The preview starts only when
 * a camera is attached and the surface exists. setCamera and surfaceCreated both try startPreview,
 * and whichever comes second actually starts it; surfaceDestroyed stops it. The class never opens
 * or releases a Camera itself, and mCameraId is used only to look up the sensor orientation, so it
 * must match the attached camera.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Preview of the open camera inside MTopLayout. A picture taken is saved as
 * DCIM/CameraCapture_*.jpg and its path handed to the engine.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private final Activity mActivity;
	private final MTopLayout mLayout;
	/**
	 * An index for Camera.getCameraInfo; switchCamera moves it forward in step with the camera it
	 * is given.
	 */
	private int mCameraId;
	private Camera mCamera;
	private boolean mSurfaceReady = false;

	public CameraPreview(Context context, Activity activity, int cameraId, MTopLayout layout) {
		super(context);
		mActivity = activity;
		mCameraId = cameraId;
		mLayout = layout;
		getHolder().addCallback(this);
	}

	public void setCamera(Camera camera, int width, int height) {
		setCamera(camera);
	}

	/** Attaches the camera and starts its preview; null stops and detaches the current one. */
	public void setCamera(Camera camera) {
		// Stops the old preview when a different camera, or null, replaces it; attaching the same
		// camera again only restarts the preview.
		if (mCamera != null && mCamera != camera)
			mCamera.stopPreview();
		mCamera = camera;
		startPreview();
	}

	/** The next camera, as MTopLayout opened it, replaces the current one. */
	public void switchCamera(Camera camera, int width, int height) {
		// The index wraps around: with 2 cameras, id 1 becomes (1 + 1) % 2 = 0.
		mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
		setCamera(camera);
	}

	private void startPreview() {
		if (mCamera == null || !mSurfaceReady)
			return;
		try {
			mCamera.setPreviewDisplay(getHolder());
			// The orientation is applied each time the preview starts, so a rotation seen by
			// surfaceChanged is picked up.
			setCameraViewOrientation(mActivity, mLayout.getContentInfo().orientation);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Turns the preview to match the display's rotation. */
	public void setCameraViewOrientation(Activity activity, int orientation) {
		if (mCamera == null)
			return;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(mCameraId, info);
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		int result;
		// The front camera is mirrored, so its angle is negated: a sensor at 270 with the display
		// at 90 gives (360 - 0) % 360 = 0.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			result = (360 - (info.orientation + degrees) % 360) % 360;
		else
			result = (info.orientation - degrees + 360) % 360;
		mCamera.setDisplayOrientation(result);
	}

	public void takePictureCamera(int cameraId) {
		if (mCamera == null)
			return;
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// Writes the JPEG bytes to the public DCIM folder under a millisecond timestamp.
				// The path reaches the engine through CoreLib.photoSetFileName only when the write
				// succeeded.
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				dir.mkdirs();
				File file = new File(dir, "CameraCapture_" + System.currentTimeMillis() + ".jpg");
				try {
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
					CoreLib.photoSetFileName(file.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Taking a picture stops the camera's preview, so it is restarted here, even when
				// the save failed.
				camera.startPreview();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Restarts the preview with the current holder after a size or format change.
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared first, so a later setCamera does not start a preview on a surface that is gone.
		mSurfaceReady = false;
		if (mCamera != null)
			mCamera.stopPreview();
	}
}
