/*
 * Hosts the GL content surface and places every other child view (aspect bars, image and web app
 * objects, text fields, camera preview) at the absolute x/y held in its own LayoutParams. Each
 * frame, updateBeforeDraw has the native core (CoreLib) fill one SupportInfo with requested
 * actions (camera, capture, URLs, page names, share messages, vibration, remote-control targets),
 * drains broadcast messages, updates and draws GL, applies queued app object and text field
 * operations, and repositions app objects; updateAfterDraw then swaps GL buffers and places the
 * aspect bars. update() throttles that pair to FPS, while dispatchDraw also runs it during the
 * one-second window after app objects move. Content and display sizes live in static fields shared
 * with every reader, and onResume, onPause and onDestroy forward lifecycle calls to audio, video,
 * core and GL. Touches are turned into GL-relative press, move and release events for CoreLib,
 * tracked per pointer id.
 */
package kr.co.welrirex.playercore;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.os.ViewLayout;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MTopLayout extends ViewGroup {
	private static final String TAG = MTopLayout.class.getSimpleName();

	/**
	 * Set in init from the screen size class: 1.0 for xlarge, 1.5 for large, 2.0 for normal, 1.0
	 * for small; any other class leaves the previous value.
	 */
	public static float mDpiScale = 1.0f;

	/**
	 * Only the two-argument constructor sets this; when true, a scene change rebuilds the sorted
	 * click-target list that remoteControl steps through.
	 */
	boolean useRemoteControl = false;

	/**
	 * These listeners are static, so a setter called on any instance replaces the listener for all
	 * instances.
	 */
	protected static OnPageChangedListener mOnPageChangedListener;
	protected static OnshareMsgListener mOnshareMsgListener;
	/**
	 * Starts empty, so the first non-empty page name reported by the core differs and fires
	 * onPageChanged.
	 */
	private static String pageName = "";
	private static String shareMsg = "";
	private static int shareMsgtype = -1;
	/**
	 * Base time for the elapsed-seconds values printed in the log messages.
	 */
	public static long startTime = 0;
	public static boolean writeLog = true;

	/**
	 * Set by notifyOrientationChanged and cleared by onLayout once the GL view and memo manager
	 * have been repositioned for the new orientation.
	 */
	static boolean mOrientationChanged = false;
	static boolean mIsLandscape = false;
	static boolean mRotatableVideo = false;

	/**
	 * With 30 the frame slot in init becomes 1000 / 30 = 33 ms, since the division is on longs.
	 */
	public static long FPS = 30; //frame per second

	MemoManager mMemoManager;

	private static final boolean bringGlViewToFront = false;

	/**
	 * Keyed by the core's app object id; static, so init and onDestroy clear it to drop views that
	 * belonged to an earlier instance.
	 */
	static HashMap< Long, AppObjectData > mAppObjects = new HashMap< Long, AppObjectData >();
	static boolean mShowAppLayer = true;

	// Used to record when we report a change in content's app objects positions.  Changes
	// are reported until one second later without further changes.
	static final long mAppObjectsChangedReportDuration = 1000;
	/**
	 * Minimum milliseconds between frames when update() throttles; derived from FPS in init.
	 */
	long _LIMIT_FPS;

	Activity mActivity;
	/**
	 * Created in activeCamera and added as a child; it stays referenced after disableCameara
	 * removes it from the layout.
	 */
	private CameraPreview mPreview = null;
	Camera mCamera = null; // Other type of uses(need to Permission(MANIFEST))
	int numberOfCameras;
	/**
	 * Id of the camera currently open; switchCameraFrontBehind steps it and takePictureCamera uses
	 * it to decide on autofocus.
	 */
	int cameraCurrentlyLocked;
	int defaultCameraId;
	/**
	 * setTrackVideos chooses 0 (track) or 250 ms; isTrackVideos reports true only for 0.
	 */
	private int vidStationaryDelay = 0; //ms delay before a video tries to re-position itself.  0=Track constantly
	private MGLSurfaceView mGlView;

	/**
	 * Copied from ContentInfo in positionGlView and used only to compute the content aspect ratio.
	 */
	double mOrigContentWidth; //original dimensions
	double mOrigContentHeight;

	private ContentInfo mContentInfo; // Information of content
	private static String mContentDir; // Content Dir
	/**
	 * Content size is the size given to the GL view; display size is this layout's full size. The
	 * centering offset used everywhere is (display - content) / 2.
	 */
	private static double mContentWidth, mContentHeight; // width, height of content
	private static double mDisplayWidth, mDisplayHeight; // Width, height of display of content

	/**
	 * Created in the GL surface's onCreated callback, so they are null until the surface exists;
	 * handleAppObjects and updateAfterDraw use them.
	 */
	MImageView mAspectBar1, mAspectBar2;     //These views are used to hide certain preserve dimension bars

	/**
	 * Remote-control targets sorted top-to-bottom then left-to-right; clickCursor indexes the
	 * current one.
	 */
	ArrayList<ClickObject> clickEventList = new ArrayList<ClickObject>();
	int clickCursor = 0;

	protected OnLaunchAppListener mOnLaunchAppListener;

	boolean mGlRedraw = false;          //set during update when GL should redraw
	boolean mAppObjectsChanged = false; //was a change made to an app object
	/**
	 * Time of the last reported app object position change; 0 means the change window is closed
	 * and appObjectsChanged returns false.
	 */
	long mAppObjectsChangedTime = 0;    //when to quit reporting changes

	/**
	 * Filled in place by CoreLib.checkSupportInfo at the start of each updateBeforeDraw, so every
	 * flag reflects the core's requests for that frame only.
	 */
	private SupportInfo mSupportInfo = new SupportInfo();

	long mStationaryStartTime = -1; //system tiem in ms when we start not moving
	int mFpsFrames = 0;                       //fps frame counter
	long mFpsStartTime = -1;                  //fps start time
	boolean useFpsLimit = true;
	/**
	 * Frame throttle state for update(): _lastMilli is when the last frame began, _deltaMilli the
	 * gap measured against _LIMIT_FPS.
	 */
	long _nowMilli = 0;                //Current System Time (ms)
	long _deltaMilli = 0;                //Elapsed time since the last frame (ms)
	long _lastMilli = 0;            //Last Framed Time (ms)

	boolean mForceVideoStop = false;  //force the video to consider itself stopped

	/**
	 * Clip rectangles per app object view, written by positionAppObjects and applied in
	 * dispatchDraw; entries are removed with their view.
	 */
	HashMap< View, Rect > mViewClipRegions = new HashMap< View, Rect >();

	HashMap< Long, EditText > mTextEditObjects = new HashMap< Long, EditText >();
	/**
	 * Id of the text field that is currently shown; 0 before any field is created, where the map
	 * lookup yields null.
	 */
	Long preEditText = 0L;

	/**
	 * Scratch object that CoreLib fills for each app object in turn; it is cloned before being
	 * stored because it is reused.
	 */
	AppObjectInfo mAppObjectInfo = new AppObjectInfo();

	/**
	 * Top-left of the centered GL view in layout coordinates, recomputed by positionGlView.
	 */
	Point mContentOrigin = new Point();           //the un-centered point between the two display bars
	/**
	 * When true, positionGlView shrinks one content dimension to keep the original aspect ratio
	 * and updateAfterDraw shows the bars.
	 */
	boolean mPreserveAspectRatio = false; //if true, then we adjust the content to preserve original aspect ratio

	/**
	 * The context is cast to Activity in init, so it must be an Activity.
	 */
	public MTopLayout(Context context, boolean useRemoteControl) {
		super(context);
		this.useRemoteControl = useRemoteControl;
		init((Activity) context);
	}

	public MTopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init((Activity) context);
    }

    public MTopLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init((Activity) context);
    }

	/**
	 * Same as the three-argument form with TedPermission storage checks turned off.
	 */
	public void startContent(String saveDir, boolean isNativePriDir) {
		startContent(saveDir, isNativePriDir, false);
	}

	public void startContent( String saveDir , boolean isNativePriDir, boolean useTedPermission) {
		// The permission mode must be stored before anything can call screenCapture or
		// checkPermission, which both read it.
		this.useTedPermission = useTedPermission;
		// With isNativePriDir the caller's saveDir is ignored and the app's private files
		// directory is used instead.
		if(isNativePriDir)
			saveDir = mActivity.getFilesDir().getAbsolutePath();

		String dataFile = saveDir + "/document.st";

		// The content directory is published before the GL view starts, so code reading
		// getContentDir during loading sees the new path.
		setContentDir(saveDir);
		mGlView.startContent(dataFile);
		VideoManager.hideVideoPlayer();
	}

	private void init(Activity activity) {
		mActivity = activity;
		// Example: FPS 30 gives 1000 / 30 = 33 ms per frame slot.
		_LIMIT_FPS = (1000 / FPS);

		AudioManager.init(mActivity, this);

		setWillNotDraw(false); //required for draw()
		// Static map, so views from an earlier instance would otherwise be positioned by this one.
		mAppObjects.clear();

		BroadcastMessageQueue.init();

		// Masks the configuration down to its screen size class, compared below against the four
		// size constants.
		int screenLayoutSize = getResources()
				.getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		if (screenLayoutSize==Configuration.SCREENLAYOUT_SIZE_XLARGE)
			mDpiScale=1.0f;
		else if (screenLayoutSize==Configuration.SCREENLAYOUT_SIZE_LARGE)
			mDpiScale = 1.5f;
		else if (screenLayoutSize==Configuration.SCREENLAYOUT_SIZE_NORMAL)
			mDpiScale = 2.0f;
		else if (screenLayoutSize==Configuration.SCREENLAYOUT_SIZE_SMALL)
			mDpiScale = 1.0f;

		// The scaled density, which includes the user's font size setting, is handed to the GL
		// view as its font scale.
		float fontScale = mActivity.getResources().getDisplayMetrics().scaledDensity;

		mGlView = new MGLSurfaceView(activity, this, fontScale,
				new MGLSurfaceView.SurfaceViewCallback() {
					@Override
					public void onChanged() {
					}

					@Override
					public void onCreated() {
						// Camera setup runs when the GL surface is created: no camera feature
						// gives 0 cameras, devices below Gingerbread are treated as having one
						// camera with id 0, and later ones count cameras and default to the
						// back-facing id.
						boolean isCameraSupport = checkCameraHardware(mActivity);
						if(!isCameraSupport) {
							numberOfCameras = 0;
							defaultCameraId = 0;
						} else {
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
								// There is no support of Camera other 1
								numberOfCameras = 1;
								defaultCameraId = 0;
							} else {
								numberOfCameras = Camera.getNumberOfCameras();

								defaultCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
							}
						}

						// The bars are added after the GL view, and children draw in index order,
						// so they paint over it; handleAppObjects also brings them to the front.
						MTopLayout.this.mAspectBar1 = new MImageView( mActivity );
						MTopLayout.this.addView( mAspectBar1 );
						MTopLayout.this.mAspectBar2 = new MImageView( mActivity );
						MTopLayout.this.addView( mAspectBar2 );

						ULog.e("LOG!!!!!콘텐츠00-5", "curTime : " + (System.currentTimeMillis() - startTime) / 1000.0f );

						long initTime = System.currentTimeMillis();
						//Add Memo
						mMemoManager = new MemoManager(mActivity, MTopLayout.this);
						mMemoManager.init();
						ULog.e("LOG!!!!!콘텐츠00-6", "curTime : " + (System.currentTimeMillis() - startTime) / 1000.0f + ":" + (System.currentTimeMillis() - initTime) / 1000.0f + ": mMemoManager.init");
					}

					@Override
					public void onDestroyed() {
					}
				});
		// The GL view is the first child, at index 0, which activeCamera relies on when it inserts
		// the preview at index 2.
		addView( mGlView );

		VideoManager.init(mActivity, this);
	}

	public void onResume() {
		ULog.e("LOG!!!!!콘텐츠03-1", "curTime : " + (System.currentTimeMillis() - startTime) / 1000.0f + ": MTopLayout.onResume");

		//Load all audio, so we can check audio statuses in update
		AudioManager.loadAllAudio();
		// Audio is loaded before being resumed so update can query audio status; the positions
		// resumed were stored by saveAllAudio in onPause.
		AudioManager.resumeAllAudio();

		//Resume any paused video
		VideoManager.resume();
		//Resume the core
		CoreLib.resume();
		// Resume gl rendering
		mGlView.resume();

		ULog.e("LOG!!!!!콘텐츠03-11", "curTime : " + (System.currentTimeMillis() - startTime) / 1000.0f );

		long initTime = System.currentTimeMillis();

		// Text features are read from the content directory each time the view resumes, after GL
		// rendering has resumed.
		CoreLib.readTextFeatures(getContentDir());
		ULog.e("LOG!!!!!콘텐츠03-2", "curTime : " + (System.currentTimeMillis() - startTime) / 1000.0f + ":" + (System.currentTimeMillis() - initTime) / 1000.0f + ": CoreLib.readTextFeatures");
		// Runs last so a storage request left pending by screenCapture is finished when the
		// activity returns from the permission screen.
		checkPermission();
	}

	/**
	 * Audio positions are saved before the core and GL pause; the camera is closed and its preview
	 * removed at the end.
	 */
	public void onPause() {
		//Save all audio positions, so we can resume them later onResume
		AudioManager.saveAllAudio();

		//Pause the video
		VideoManager.pause();
		//Pause the core
		CoreLib.pause();
		// Pause Gl rendering
		mGlView.pause();

		//Hide camera opener
		disableCameara();
	}

	public void onDestroy() {
		// Removes media-store entries for camera captures before the video, app objects, preview
		// and GL view are torn down.
		deletePictureFile();

		VideoManager.onDestroy();
		mAppObjects.clear();
		removeView(mPreview);
		mGlView.onDestroy();
		AudioManager.stopAllAudio();

		ViewLayout.setWidthRate(-1234);
		ViewLayout.setHeightRate(-1234);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measured size is the farthest right and bottom edge among non-gone children with
		// this layout's params; for example a child at x = 100 with measured width 200 makes the
		// width at least 300.
		int max_width = 0;
		int max_height = 0;
		int childCount = getChildCount();

		// All children are measured first so their measured sizes can be added to their x/y
		// offsets below.
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params instanceof LayoutParams) {
					LayoutParams lp = (LayoutParams) params;
					int width = lp.x + child.getMeasuredWidth();
					int height = lp.y + child.getMeasuredHeight();
					max_width = Math.max(max_width, width);
					max_height = Math.max(max_height, height);
				}
			}
		}

		max_width = Math.max(max_width, getSuggestedMinimumWidth());
		max_height = Math.max(max_height, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(max_width, widthMeasureSpec),
				resolveSize(max_height, heightMeasureSpec));
	}

	/**
	 * Views added without params (GL view, bars, app objects, preview) get these, which
	 * positionView later casts and edits.
	 */
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
	}

	/**
	 * Takes effect on the next onLayout, which then requests sensor orientation instead of the
	 * content's fixed orientation.
	 */
	public static void setOrientationForVideo(boolean rotatable) {
		mRotatableVideo = rotatable;
		Log.e(TAG, "setOrintationForVideo rotatable: " + mRotatableVideo);
	}

	/**
	 * The flag makes the next onLayout reposition the GL view; in landscape a full-screen video
	 * also gets a zero region.
	 */
	public void notifyOrientationChanged(int newOrientation) {
		mOrientationChanged = true;
		if(newOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsLandscape = true;
			if(VideoManager.isFullScreen()) {
				VideoManager.setRegion(0, 0, 0, 0);
			}
		} else {
			mIsLandscape = false;
		}
		Log.e(TAG, "notifyOrientationChanged orientation: " + newOrientation);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// While a video is full screen every layout pass sets app objects to GONE.
		if(VideoManager.isFullScreen())
			setAppObjecetsVisible(false);

		// Orientation is requested on every layout pass. Content orientation maps 0 to landscape,
		// 1 to portrait, 2 to sensor and 3 to sensor landscape; other values keep the current
		// request. mContentInfo must be set before the first layout when video is not rotatable.
		if(mRotatableVideo)
			mActivity.setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		else {
			switch (mContentInfo.orientation) {
				case 0:
					mActivity.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case 1:
					mActivity.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case 2:
					mActivity.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					break;
				case 3:
					mActivity.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					break;
				default:
					break;
			}
		}


		// Repositioning happens once per orientation change, then the flag is cleared so later
		// layouts skip it.
		if (mOrientationChanged) {
			positionGlView();
			Log.e(TAG, "onLayout mMemoManager.setOrientation()");
			if (mMemoManager != null) mMemoManager.setOrientation();
			mOrientationChanged = false;
		}

		int childCount = getChildCount();

		// Each child is placed with its top-left at its LayoutParams x/y and its measured size;
		// children without this layout's params are not placed.
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);

			if (child.getVisibility() != GONE) {
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params instanceof LayoutParams) {
					LayoutParams lp = (LayoutParams) params;
					int childLeft = lp.x;
					int childTop = lp.y;
					child.layout(childLeft, childTop,
							childLeft + child.getMeasuredWidth(),
							childTop + child.getMeasuredHeight());
				}
			}
		}
	}

	/**
	 * The rotation argument is not read; the preview is oriented from the content's orientation
	 * value.
	 */
	public void changeRotation(int rotation) {
		if (mPreview != null) {
			mPreview.setCameraViewOrientation(mActivity, getContentInfo().orientation);
		}
	}

	/**
	 * Children draw in index order, each clipped to its rect in mViewClipRegions if it has one.
	 * updateBeforeDraw and updateAfterDraw run here only while the one-second change window is
	 * open. updateBeforeDraw can close or extend that window, so the second check may differ from
	 * the first.
	 */
	@Override
	public void dispatchDraw ( Canvas canvas ) {
		//If there are any app objects, then get checked and positioned
		if ( appObjectsChanged() )
			updateBeforeDraw();

		final long drawingTime = getDrawingTime();
		final int cCount = getChildCount();

		for ( int i = 0; i < cCount; i++ ) {
			View child = getChildAt( i );
			if ( child.getVisibility() == VISIBLE ) {
				// Clip regions come from positionAppObjects; the canvas is saved and restored only
				// around clipped children, so others draw unclipped.
				Rect r = mViewClipRegions.get( child );

				if ( r != null ) {
					canvas.save();
					canvas.clipRect( r );
				}

				drawChild ( canvas, child, drawingTime );

				if ( r != null )
					canvas.restore();
			}
		}

		if ( appObjectsChanged() ) {
			updateAfterDraw();
		}
	}

	/**
	 * True while the change window opened in updateBeforeDraw is still open, that is while the
	 * stored time is non-zero.
	 */
	public boolean appObjectsChanged() {
		return (mAppObjectsChangedTime>0);
	}

	//fps system start by checking if we need to start a new frame capture
	void doFps () {
		// The first call starts the window; a window lasts just over one second, after which the
		// counter restarts from the current frame.
		if ( mFpsStartTime < 0 )
			mFpsStartTime = System.currentTimeMillis();

		long time = System.currentTimeMillis();
		// Example: start at 5000 and a call at 6001 starts a new window at 6001 and the counter
		// becomes 1 after the increment.
		if ( time-mFpsStartTime>1000 ) { //require 1 second workload
			mFpsStartTime = time; //start again
			mFpsFrames = 0;
		}

		++mFpsFrames;
	}

	// Checks the input events, before the drawing
	void updateBeforeDraw () {			// process input events;

		// One SupportInfo is read per call and each set flag is handled in the fixed order below,
		// camera requests first; the whole layout is re-measured at the end.
		doFps(); //collect fps

		CoreLib.checkSupportInfo(mSupportInfo);

		//Camera
		if(mSupportInfo.photoTakePicture)
			takePictureCamera();
		if(mSupportInfo.photoCameraSwitch)
			switchCameraFrontBehind();

		// Region capture only happens while no camera is open. screenCapture returns null when a
		// permission request was started instead, and the toast text is found by resource name in
		// the host package.
		if (mSupportInfo.photoSave) {
			if (mCamera == null) {
				String imgFullPath = screenCapture(false);
				if (imgFullPath != null) {
					Toast.makeText(mActivity,
							getResources().getIdentifier(
									"screen_capture_msg",
									"string",
									mActivity.getPackageName()
							),
							Toast.LENGTH_SHORT
					).show();
				}
			}
		}

		// Opens an image picker; the result goes to the host activity's onActivityResult under
		// request code 111.
		if (mSupportInfo.photoAlbum) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			mActivity.startActivityForResult(intent, 111);
		}

		//Pressed the active camera button
		if (mSupportInfo.photoCameraOn) {
			if (mCamera == null) {
				// Core coordinates are relative to the centered content, so the half of the spare
				// display space is added; for example display 1920 and content 1440 give px = 240.
				int px = (int) ( ( mDisplayWidth - mContentWidth ) / 2.0 ), py = (int) ( ( mDisplayHeight - mContentHeight ) / 2.0 );

				activeCamera( mSupportInfo.photoCameraOnX + px,
						mSupportInfo.photoCameraOnY + py,
						mSupportInfo.photoCameraOnWidth,
						mSupportInfo.photoCameraOnHeight );
			} else {
				disableCameara();
			}
		}

		if (mSupportInfo.cameraOff)
			disableCameara();
		if (mSupportInfo.photoCameraOff)
			disableCameara();
		//End Camera

		if(mSupportInfo.clearSelectedTextPart) {
			if(mMemoManager!=null)mMemoManager.clearSelectedTextPart();
		}

		if(mSupportInfo.showSelectedTextPart) {
			if(mMemoManager!=null)mMemoManager.showSelectedTextPart();
		}

		if(mSupportInfo.isSelectedMemo) {
			if(mMemoManager!=null)mMemoManager.isSelectedMemo();
		}

		if(mSupportInfo.showUrl) {
			String url = mSupportInfo.url;
			if ( !url.contains("://") ) {
				if ( url.startsWith("https") )
					url = "https://" + url;
				else if ( url.startsWith("http") )
					url = "http://" + url;
				else
					url = "http://" + url;
			}

			Uri buttonUrl = Uri.parse( url );
			Intent intent = new Intent( Intent.ACTION_VIEW, buttonUrl );
			// If no activity can handle the intent the exception is swallowed and the URL is
			// simply not opened.
			try {
				mActivity.startActivity(intent);
			} catch (Exception e) { }
		}

		if(mSupportInfo.setPreserveAspectRatio)
		{
			//Reposition the gl to center
			positionGlView();
			mPreserveAspectRatio = mSupportInfo.preserveAspectRatio;
		}

		// When the app layer is hidden, positionAppObjects makes every app object INVISIBLE.
		if(mSupportInfo.setShowAppLayer)
			mShowAppLayer = mSupportInfo.showAppLayer;

		if(mSupportInfo.showAppLaunchUrl) {
			String launchUrl = mSupportInfo.appLaunchUrl;

			// Launch URLs are only delivered through the listener; nothing is opened when no
			// listener is set.
			if ( mOnLaunchAppListener != null )
				mOnLaunchAppListener.onLaunchApp( launchUrl );
		}

		if(mSupportInfo.ispageName) {
			// The listener fires only when the page name differs from the last one, and pageName
			// is static so that comparison spans instances.
			if (!pageName.equals(mSupportInfo.pageName)) {
				pageName = mSupportInfo.pageName;
				if ( MTopLayout.mOnPageChangedListener != null )
					MTopLayout.mOnPageChangedListener.onPageChanged( pageName );
			}
		}

		// Unlike page names, share messages are forwarded every time the flag is set, even if
		// unchanged.
		if( mSupportInfo.isshareMsg ) {
			shareMsg = mSupportInfo.shareMsg;
			shareMsgtype = mSupportInfo.shareMsgtype;
			if(mOnshareMsgListener != null )
				mOnshareMsgListener.onshareMsg(shareMsg, shareMsgtype);
		}

		if(mSupportInfo.isVibrateAction) {

			Vibrator vibrator = ( Vibrator ) mActivity.getSystemService( Context.VIBRATOR_SERVICE );

			// Vibrates for the duration given by the core, in milliseconds.
			vibrator.vibrate( mSupportInfo.vibrateActionTime );
		}

		// On scene change the remote-control target list is rebuilt from the core's clickable
		// objects and the cursor returns to the first entry.
		if(useRemoteControl && mSupportInfo.sceneChange) {
			ClickEventObject[] clickEventObjects = CoreLib.getClickEventObjects();
			clickEventList.clear();
			clickCursor = 0;
			ArrayList<String> keys = new ArrayList<String>();
			//중복데이터 정리,  클릭이벤트 가능한 오브젝트로만 걸러내기
			for (ClickEventObject item : clickEventObjects) {
				// Objects whose floored x and y add up to 0 are dropped, for example x = 0.4 and y
				// = 0.7 give 0 + 0; only ButtonObject and Group types remain, and duplicates are
				// removed by ClickObject key.
				if (Math.floor(item.x) + Math.floor(item.y) != 0) {
					if (item.typeStr.equalsIgnoreCase("ButtonObject") || item.typeStr.equalsIgnoreCase("Group")) {
						ClickObject clickObject = new ClickObject(item.x, item.y, item.width, item.height, item.typeStr);

						if (!keys.contains(clickObject.key)) {
							keys.add(clickObject.key);
							clickEventList.add(clickObject);
						}
					}
				}
			}
			//x, y좌표 기준으로 순서별 정렬
			Collections.sort(clickEventList, new Comparator<ClickObject>() {
				@Override
				public int compare(ClickObject d1, ClickObject d2) {
					// Coordinates within 1 unit count as equal, so rows are compared by y first: y
					// values 10.2 and 10.8 differ by 0.6 and fall through to the x comparison.
					if ((d1.y - d2.y) <= -1) return -1;
					else if ((d1.y - d2.y) >= +1) return +1;
					else {
						if ((d1.x - d2.x) <= -1) return -1;
						else if ((d1.x - d2.x) >= +1) return +1;
						else return 0;
					}
				}
			});

			// The first target is pressed after 500 ms, which matches the cursor having been reset
			// to 0.
			if (clickEventList.size() > 0) {
				//press the first object after a short delay
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ClickObject clickObject = clickEventList.get(0);
						CoreLib.pressEvent(0, clickObject.getClickPointX(), clickObject.getClickPointY(), true);
					}
				}, 500);
			}
		}

		//Broadcast the messages in queue
		while ( BroadcastMessageQueue.size() > 0 ) {
			String msg = BroadcastMessageQueue.poll();

			if ( mOnMessageListener != null )
				mOnMessageListener.onMessage( msg );
		}

		//Handle stages and actors
		mGlRedraw = mGlView.update();
		if ( mGlRedraw )
			mGlView.draw();

		handleAppObjects();

		handleTextEditObjects();

		//Position any app-objects
		boolean positionChanged = positionAppObjects();
		long time = System.currentTimeMillis();
		if ( positionChanged )
			mAppObjectsChangedTime = time;
		else {
			long timeSince = time-mAppObjectsChangedTime;
			if ( timeSince>mAppObjectsChangedReportDuration )
				mAppObjectsChangedTime = 0;
		}

		//layout and redraw all the time
		measure( 0, 0 );
		layout( 0, 0, getRight(), getBottom() );
	}

	public void remoteControl(int keyCode, KeyEvent event){
		// Up and left step back, down and right step forward, both wrapping around; with 3
		// targets, going back from 0 gives 2. Expects clickEventList to be non-empty.
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_LEFT:
				//이전 포인트 찾기
				--clickCursor;
				if(clickCursor < 0) clickCursor = clickEventList.size()-1;

				pressButton(clickCursor);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				//다음 포인트 찾기
				++clickCursor;
				if(clickCursor >= clickEventList.size()) clickCursor = 0;

				pressButton(clickCursor);
				break;
			// Enter releases the current target, then presses it again on a posted runnable, so
			// the press arrives after the release.
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				//press the button
				ClickObject clickObject = clickEventList.get(clickCursor);
				CoreLib.releaseEvent(0, clickObject.getClickPointX(), clickObject.getClickPointY());
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						CoreLib.pressEvent(0, clickObject.getClickPointX(), clickObject.getClickPointY(), true);
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * Pointer 0 is released at the origin before being pressed at the target's click point, ending
	 * any press still held from the last target.
	 */
	void pressButton (int clickCursor) {
		ClickObject clickObject = clickEventList.get(clickCursor);
		CoreLib.releaseEvent(0, 0.0f, 0.0f);
		CoreLib.pressEvent(0, clickObject.getClickPointX(), clickObject.getClickPointY(), true);
	}

	//Run this update after drawing
	void updateAfterDraw () {
		// swap;
		if ( mGlRedraw )
			mGlView.swapBuffers();

		//Bars we need to show when OpenGL is displaying with distorted ratio
		if ( mPreserveAspectRatio ) {
			// Bars fill the space around the content, or around the video while a full-screen
			// video plays, using its size instead.
			int width = (int)getContentWidth();
			int height = (int)getContentHeight();

			if (VideoManager.isPlayingFullscreenVideo()) {
				width = VideoManager.getVideoWidth();
				height = VideoManager.getVideoHeight();
			}

			// When the heights match the spare space is at the sides: display 1920 and width 1440
			// give barWidth = (1920 - 1440) / 2 = 240. Otherwise the bars go above and below.
			if ( getDisplayHeight()==height ) {
				int barWidth = (int) ( getDisplayWidth()-width ) / 2;

				//Draw a bar on the left and right
				positionView( mAspectBar1, 0, 0,
						barWidth, height );
				positionView( mAspectBar2, (int)getDisplayWidth()-barWidth, 0,
						(int)getDisplayWidth(), (int)getDisplayHeight() );
			} else {
				//Bars on the top and bottom

				int barHeight = (int) ( getDisplayHeight()-height ) / 2;

				//Draw a bar on the top and bottom
				positionView( mAspectBar1, 0, 0,
						(int)getDisplayWidth(), barHeight );
				positionView( mAspectBar2, 0, (int)getDisplayHeight()-barHeight,
						(int)getDisplayWidth(), (int)getDisplayHeight() );
			}
		} else {
			//Remove the bars
			positionView( mAspectBar1, 0, 0,
					0, 0 );
			positionView( mAspectBar2, 0, 0,
					0, 0 );
		}

		// During full-screen video the video region is zeroed again after every frame.
		if(VideoManager.isFullScreen()) {
			VideoManager.setRegion(0, 0, 0, 0);
		}

	}

	//Frame-limited update: waits for the next frame slot, then runs updateBeforeDraw and
	//updateAfterDraw
	public void update () {
		// Sleeps in 1 ms steps until a full slot has passed since the last frame; with a 33 ms
		// slot and the last frame at 1000, the next one starts at 1033 or later. The first call
		// only records the time, so it also waits a full slot.
		if ( useFpsLimit ) {
			if ( _lastMilli <= 0 ) {
				_lastMilli = System.currentTimeMillis();
			}

			_nowMilli = System.currentTimeMillis();
			_deltaMilli = _nowMilli - _lastMilli;

			while ( _deltaMilli < _LIMIT_FPS ) {
				try {
					Thread.sleep( 1 );
				} catch ( InterruptedException e ) {
					e.printStackTrace();
				}
				_nowMilli = System.currentTimeMillis();
				_deltaMilli = _nowMilli - _lastMilli;
			}

			// The actual start time is stored, so a late frame does not make the following frames
			// run early to catch up.
			_lastMilli = _nowMilli;

		}

		updateBeforeDraw();
		updateAfterDraw();
	}

    public void stopVideo() {
		// A full-screen video is deactivated; any other video is marked stopped and the core is
		// told both generally and by the current video id.
		if(VideoManager.isPlayingFullscreenVideo())
			VideoManager.deactivate();
		else {
			mForceVideoStop = true;
			CoreLib.notifyVideoStopped();
			CoreLib.notifyVideoStoppedById(VideoManager.mVideoId);
		}
    }

    void notifyVideoError() {
      // Treated like a stop: the video is marked stopped and the core is notified the same way
      // stopVideo does.
      mForceVideoStop = true;
      CoreLib.notifyVideoStopped();
      CoreLib.notifyVideoStoppedById(VideoManager.mVideoId);
    }

    void handleAppObjects() {
      // No operations are fetched while a video is full screen.
      if ( VideoManager.isFullScreen() )
        return; // force no app object stuff while playing a video
      // Type 1 adds an object: appObjectType 0 is an image decoded from the content directory, any
      // other type is a WebView. Every other type removes the object, its clip region and its
      // view.
      if ( CoreLib.existsAppObjectOperations() ) {
        AppObjectOperation[] ops = CoreLib.checkAppObjectOperations();

        //Perform all the operations
        for ( AppObjectOperation op : ops ) {
          //Add an object
          if ( op.type==1 ) {
            //Obtain image file or url
            if ( op.appObjectType==0 ) {
                MImageView iv = new MImageView( mActivity );
                iv.setImageBitmap( BitmapFactory.decodeFile( getContentDir() + "/" + op.stringData ) );

                // Add to map and add to the view in the same order
                mAppObjects.put( op.id, new AppObjectData( iv ) );
                addView( iv );
            } else {
                WebView wv = new WebView( mActivity );
                wv.getSettings().setJavaScriptEnabled(true);
                wv.getSettings().setDomStorageEnabled(true);
                // Links are loaded inside the same WebView instead of leaving the app.
                wv.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});

                // Mode 0 treats stringData as a URL to load; any other mode renders it directly as
                // HTML.
                if ( op.mode==0 ) {
                	wv.loadUrl( op.stringData );
                } else {
                	wv.loadData(op.stringData, "text/html", null);
                }

                // Add to map and add to the view in the same order
                mAppObjects.put( op.id, new AppObjectData( wv ) );

                //Request focus & focusable type when touched
                wv.requestFocus( View.FOCUS_DOWN );
                // Gives the WebView focus on touch down and up so it can take keyboard input;
                // returning false leaves the touch to the WebView's own handling.
                wv.setOnTouchListener( new OnTouchListener() {
                  @Override
                  public boolean onTouch( View v, MotionEvent event ) {
                    switch ( event.getAction() ) {
                      case MotionEvent.ACTION_DOWN:
                      case MotionEvent.ACTION_UP:
                        if ( !v.hasFocus() )
                          v.requestFocus();

                        break;
                    }
                    return false;
                  }
                } );

                //Add it to the view
                addView( wv );
            }
          } else {
          //Remove an object
            // Remove from map and from the view in the same order
            AppObjectData aod = mAppObjects.remove( op.id );
            mViewClipRegions.remove( aod.view );
            removeView( aod.view );
          }

        }

        // keep the aspect bars above the app objects
        mAspectBar1.bringToFront();
        mAspectBar2.bringToFront();

      }
    }

    void handleTextEditObjects() {
      // Type 0 shows a text field for the id, reusing one already created or creating a new one;
      // type 1 hides the current field and the keyboard. At most one field is visible.
      if ( !CoreLib.existsTextEditObjectOperations() )
        return;

      //Prepare the operations
      TextEditObjectOperation[] ops =
          CoreLib.checkTextEditObjectOperations();

      InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

      //{ Perform all the operations
      for ( TextEditObjectOperation op : ops ) {
        //Add an object
        if ( op.type==0 ) {
          TextEditObjectInfo info =
              new TextEditObjectInfo();

          // The core fills font size, style and geometry for this id into info.
          CoreLib.checkTextEditObjectInfo( op.id, info );

          //edittextObject 1개만 보여주자.
          if ( mTextEditObjects.containsKey(op.id) ) {
            // Reusing a field: the previously shown one is hidden and unfocused before this one is
            // shown, focused and given the keyboard.
            mTextEditObjects.get(preEditText).setFocusable(false);
            mTextEditObjects.get(preEditText).setVisibility(View.GONE);
            mTextEditObjects.get(op.id).setVisibility(View.VISIBLE);
            mTextEditObjects.get(op.id).setFocusable(true);
            mTextEditObjects.get(op.id).setFocusableInTouchMode(true);
            mTextEditObjects.get(op.id).requestFocus();
            preEditText = op.id;

            imm.showSoftInput(mTextEditObjects.get(op.id), InputMethodManager.SHOW_FORCED);
          } else {
            // For a new field the previous one, if any, is hidden first.
            if(mTextEditObjects.get(preEditText) != null) {
              mTextEditObjects.get(preEditText).setFocusable(false);
              mTextEditObjects.get(preEditText).setVisibility(View.GONE);
            }

            Display display = mActivity.getWindow().getWindowManager().getDefaultDisplay();

            int displayWidth = display.getWidth();

            EditText et = new EditText(mActivity);
            et.setSingleLine();
            et.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // The plain setTextSize overload takes the size in scaled pixels.
            et.setTextSize(info.pointSize);

            if(info.bold)
              et.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

            // Italic replaces the bold typeface set just above, using BOLD_ITALIC when bold is
            // also set.
            if(info.italic)
              et.setTypeface(Typeface.DEFAULT, info.bold ? Typeface.BOLD_ITALIC : Typeface.ITALIC);
            // Geometry is in 1024 x 768 content units scaled to the content size; x also adds the
            // left bar width, while y and height are not offset. Example: display 1920, content
            // 1536 and info.x 512 give 192 + 768 = 960.
            et.setLayoutParams(new LayoutParams(
                    (info.w * (int) getContentWidth()) / 1024,
                    info.h,
                    (((displayWidth - (int) getContentWidth()) / 2) + ((info.x * (int) getContentWidth()) / 1024)),
                    (info.y * (int) getContentHeight()) / 768) // w,h,x,y
            );

            // On Done the current field is hidden and its final text sent to the core; returning
            // false leaves the framework's own Done handling in place.
            et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

              public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                  mTextEditObjects.get(preEditText).setFocusable(false);
                  mTextEditObjects.get(preEditText).setVisibility(View.GONE);
                  CoreLib.setTextEditObjTextString(et.getText().toString());
                }
                return false;
              }
            });

            et.addTextChangedListener(new TextWatcher() {
              @Override
              public void beforeTextChanged(CharSequence s, int start, int count, int after) {
              }

              @Override
              public void onTextChanged(CharSequence s, int start, int before, int count) {
              }

              @Override
              public void afterTextChanged(Editable s) {
                // Every edit is streamed to the core as it happens, in addition to the final text
                // sent on Done.
                CoreLib.textEditUpdate(s.toString());
              }
            });
            mTextEditObjects.put( op.id, et );
            preEditText = op.id;
            addView(et);
            et.requestFocus();
            imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
          }
        }
        else if ( op.type==1 ) {
          if ( mTextEditObjects.get(preEditText) != null ) {
            mTextEditObjects.get(preEditText).setFocusable(false);
            mTextEditObjects.get(preEditText).setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(mTextEditObjects.get(preEditText).getWindowToken(),0);
          }
        }
      }
    }

	boolean positionAppObjects () {

		boolean r = false;

		// For each object the core fills the shared scratch info, and the view is placed at those
		// content coordinates plus the centering offset.
		for ( Map.Entry< Long, AppObjectData > e : mAppObjects.entrySet() ) {
			long id = e.getKey();
			AppObjectData data = e.getValue();

			CoreLib.checkAppObjectInfo( id, mAppObjectInfo );
			int px = (int)( ( getDisplayWidth()-getContentWidth() )/2 ),
					py = (int)( ( getDisplayHeight()-getContentHeight() )/2 );

			//set location of app object
			positionView( data.view, mAppObjectInfo.x+px, mAppObjectInfo.y+py,
					mAppObjectInfo.width, mAppObjectInfo.height );

			//set clip region
			Rect rect = new Rect( mAppObjectInfo.clipX+px, mAppObjectInfo.clipY+py,
					mAppObjectInfo.clipWidth+px+mAppObjectInfo.clipX,
					mAppObjectInfo.clipHeight+py+mAppObjectInfo.clipY );
			mViewClipRegions.put( data.view, rect );

			// A changed position is reported and a copy stored, because the scratch info is
			// overwritten for the next object.
			if ( !AppObjectInfo.equals( mAppObjectInfo, data.info ) ) {
				r = true;
				data.info = mAppObjectInfo.clone();
			}

			// INVISIBLE keeps the view in layout; hiding the whole app layer overrides each
			// object's own visibility.
			if ( mShowAppLayer ) {
	          if ( mAppObjectInfo.visible ) {
				  data.view.setVisibility( View.VISIBLE );
			  } else {
				  data.view.setVisibility( View.INVISIBLE );
              }
			} else {
				data.view.setVisibility( View.INVISIBLE );
			}
		}

		return r;
	}

	public void positionGlView () {
		int width = getWidth();
		int height = getHeight();

		// Nothing changes until content is loaded. Content first takes the whole view size; with
		// preserve aspect ratio one side shrinks: 1024 x 768 content (1.33) in a 1920 x 1080 view
		// (1.78) becomes 1440 x 1080, centered at x = 240.
		if ( mGlView.isContentLoaded() ) {
			//get the original display width and height
			mOrigContentWidth = mContentInfo.width;
			mOrigContentHeight = mContentInfo.height;

			double contentAspect = mOrigContentWidth/mOrigContentHeight;
			double worldAspect = (double)width/(double)height;

			//set the new content width and height
			setContentWidth( width );
			setContentHeight( height );

			//Using preserve aspect ratio?
			if ( mPreserveAspectRatio ) {
				//change the height or width
				if ( contentAspect>worldAspect )
					setContentHeight( (int) ( getContentWidth()/contentAspect ) );
				else
					setContentWidth( (int) ( getContentHeight()*contentAspect ) );
			}

			//set the new display width and height
			setDisplayWidth( width );
			setDisplayHeight( height );

			//Center the Surface accordingly
			mContentOrigin.x = (int) ( width/2-getContentWidth()/2 );
			mContentOrigin.y = (int) ( height/2-getContentHeight()/2 );
			positionView( mGlView, mContentOrigin.x, mContentOrigin.y,
					(int) getContentWidth(), (int) getContentHeight() );

			//Position the controller accordingly
			VideoManager.mControllerView.positionController();
		}
	}

	public boolean isTrackVideos () {
		// Tracking means no stationary delay; setTrackVideos uses 250 ms when tracking is off.
		return vidStationaryDelay==0;
	}

	public void setTrackVideos ( boolean trackVideos ) {
		//Set the stationary delay if we're to track videos or not
		if ( trackVideos )
			vidStationaryDelay = 0;
		else
			vidStationaryDelay = 250;
	}

	public void setAntialiasing ( boolean antialiasing ) {
		mGlView.setAntialiasing( antialiasing );
	}

	public boolean isAntialiasing () {
		return mGlView.isAntialiasing();
	}



	/**
	 * The view must already carry this layout's params, since they are cast and edited in place;
	 * the new size is applied as the exact measured size on the next measure. Video views are also
	 * shown and raised, then the controller and all app objects are raised above them.
	 */
	public static void positionView ( View view, int x, int y, int width, int height ) {
		if ( view == null )
			return;

		if ( view instanceof MVideoView ) {
			view.setVisibility( View.VISIBLE );
			view.bringToFront();
			VideoManager.bringControllerToFront();
			bringAppObjectsToFront();
        }

		LayoutParams lp = (LayoutParams)view.getLayoutParams();
		lp.x = x;
		lp.y = y;
		lp.width = width;
		lp.height = height;

		view.setLayoutParams( lp );
	}

	@Override
	protected boolean checkLayoutParams ( ViewGroup.LayoutParams p ) {
		// Only params of this layout's own type pass; onMeasure and onLayout ignore children
		// carrying any other type.
		return p instanceof LayoutParams;
	}

	/**
	 * Adds an absolute top-left offset in this layout's coordinates; the copy constructor leaves x
	 * and y at 0.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public int x, y;

		public LayoutParams( ViewGroup.LayoutParams source ) {
			super( source );
		}

		public LayoutParams( int width, int height, int x, int y ) {
			super( width, height );
			this.x = x;
			this.y = y;
		}
	}

	public void setContentInfo ( ContentInfo info ) {
		mContentInfo = info;
	}

	public ContentInfo getContentInfo () {
		return mContentInfo;
	}

	/**
	 * A size change recomputes content and display sizes and recenters the GL view before the memo
	 * manager re-lays itself out.
	 */
	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld)
	{
		positionGlView();
		Log.e(TAG, "onSizeChanged !!!!");
		if (mMemoManager != null) mMemoManager.setOrientation();
		super.onSizeChanged(xNew, yNew, xOld, yOld);
	}

	/**
	 * Static, so the directory set by any startContent call is the one every reader uses.
	 */
	public static String getContentDir () {
		return MTopLayout.mContentDir;
	}

	public static void setContentDir ( String dir ) {
		MTopLayout.mContentDir = dir;
	}

	/*
	 * 비디오 플레이어의 재생시간을 가져옴. 메모장에서 사용
	 * @return : int 초
	 */
	public static int getCurrentVideoTime(){
		return VideoManager.currentTime();
	}

	/**
	 * Touches are ignored while the memo dim layer is visible. Outside the GL view only up events
	 * are forwarded, so a press that started inside still ends; other touches there return false.
	 */
	public boolean onTouchEvent ( MotionEvent event ) {

		int evint = event.getAction();
		ULog.e("Event", "onTouchEvent " + evint + ", " +event.getX(0) + ", " + event.getY(0) );
   		if(mMemoManager != null && mMemoManager.getDim().getVisibility() == View.VISIBLE) return false;

		if ( !isTouchingInDrawingRegion( event ) ) {

			switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
				case MotionEvent.ACTION_POINTER_UP:

					if ( VideoManager.isFullScreen() )
						return false;

					// Example: action 0x0106 is a pointer-up whose index bits give (0x0100 >> 8) =
					// 1.
					int pointerIndex = ( event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK ) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					int eventId = event.getPointerId( pointerIndex );

					mEventPt.set( event.getX( pointerIndex ), event.getY( pointerIndex ) );
					mEventPrevCoords.remove( eventId );
					CoreLib.releaseEvent( eventId, mEventPt.x, mEventPt.y );
					ULog.e("Event", "ACTION_POINTER_UP " + eventId + " " + event.getX(pointerIndex) + ", " + event.getY(pointerIndex) );
					return true;

				case MotionEvent.ACTION_UP:

					if ( VideoManager.isFullScreen() )
						return false;

					eventId = event.getPointerId( 0 );
					mEventPt.set( event.getX( 0 ), event.getY( 0 ) );
					mEventPrevCoords.remove( eventId );
					CoreLib.releaseEvent( eventId, mEventPt.x, mEventPt.y );
					ULog.e("Event", "ACTION_UP " + eventId + " " + event.getX(0) + ", " + event.getY(0) );
					return true;
			}

			return false;
		}

		// App objects receive the press only when the touch is not on a playing video.
		boolean passAppEvents = !( VideoManager.isPlaying() && VideoManager.isTouchingInVideoRegion( event ) );

		switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:

				if ( VideoManager.isFullScreen() )
					break;

				int pointerIndex, eventId;

				if ( ( event.getAction() & MotionEvent.ACTION_MASK )
						==MotionEvent.ACTION_DOWN )
					pointerIndex = 0;
				else
					pointerIndex = ( event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK )
							>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

				// Pointer ids, not indexes, key the stored coordinates, since indexes shift when
				// other pointers lift.
				eventId = event.getPointerId( pointerIndex );

				mEventPt.set( event.getX( pointerIndex ), event.getY( pointerIndex ) );
				// A copy is stored because mEventPt is reused for every event.
				mEventPrevCoords.put( eventId, new Point2D( mEventPt ) );
				CoreLib.pressEvent( eventId, mEventPt.x, mEventPt.y, passAppEvents );
				break;

			case MotionEvent.ACTION_MOVE:

				if ( VideoManager.isFullScreen() )
					break;

				// Each pointer is forwarded only when it has a stored press and its position
				// actually changed, then the stored point is updated.
				for ( int p = 0; p<event.getPointerCount(); p++ ) {
					eventId = event.getPointerId( p );
					mEventPt.set( event.getX( p ), event.getY( p ) );

					Point2D xy = mEventPrevCoords.get( eventId );
					if ( xy != null ) { //null when the event was pressed on empty space or video
						if ( !xy.equals( mEventPt ) ) {
							CoreLib.moveEvent( eventId, mEventPt.x, mEventPt.y );
							xy.set( mEventPt );
						}
					}
				}

				break;

			case MotionEvent.ACTION_POINTER_UP:

				if ( VideoManager.isFullScreen() )
					break;

				pointerIndex = ( event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK )
						>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				eventId = event.getPointerId( pointerIndex );

				mEventPt.set( event.getX( pointerIndex ), event.getY( pointerIndex ) );
				mEventPrevCoords.remove( eventId );
				CoreLib.releaseEvent( eventId, mEventPt.x, mEventPt.y );

				break;

			case MotionEvent.ACTION_UP:

				if ( VideoManager.isFullScreen() )
					break;

				eventId = event.getPointerId( 0 );
				mEventPt.set( event.getX( 0 ), event.getY( 0 ) );
				mEventPrevCoords.remove( eventId );
				CoreLib.releaseEvent( eventId, mEventPt.x, mEventPt.y );

				break;
		}

		// In-region events are consumed even when a full-screen video skipped them.
		return true;
	}

	/**
	 * Check if touching point is in the drawing region (as defined in the client, need not be filled with content)
	 */
	private boolean isTouchingInDrawingRegion ( MotionEvent event ) {
		// Uses the first pointer and the GL view's params; edges are excluded, so with x = 240 and
		// width 1440 only 240 < x < 1680 counts.
		float x = event.getX(), y = event.getY();

		LayoutParams lp = (LayoutParams) getGlView().getLayoutParams();

		return x>lp.x && x<lp.x+lp.width
				&& y>lp.y && y<lp.y+lp.height;

	}

	// For Point 
	class Point2D {
		public float x = 0.0f, y = 0.0f;

		public Point2D() {
		}

		public Point2D( Point2D pt2D ) {
        	x = pt2D.x;
          	y = pt2D.y;
		}

    	boolean equals( Point2D pt2D ) {
    		// Exact float comparison; moves smaller than any float step still count as changes.
    		return ( x == pt2D.x && y == pt2D.y );
    	}
    	
    	void set( Point2D pt2D ) {
    		x = pt2D.x; y = pt2D.y;
    	}
    	
    	/**
    	 * Converts layout coordinates to GL-relative ones by subtracting the GL view's offset; the
    	 * Point2D overload copies without any offset.
    	 */
    	void set( float x1, float y1 ) {
    		//Factor in the offset
    		LayoutParams lp = (LayoutParams) getGlView().getLayoutParams();
    		
    		x = x1-lp.x;
    		y = y1-lp.y;
    	}

        /**
         * Both axes must differ by less than 8 pixels; a difference of exactly 8 is not a click.
         */
        public boolean isClick ( Point2D pt2D ) {
            float diffx = Math.abs( x-pt2D.x ),
                    diffy = Math.abs( y-pt2D.y );

            return diffx<8 && diffy<8;
        }
    }
	
    /**
     * Last forwarded position per pointer id; a missing entry makes ACTION_MOVE skip that pointer.
     */
    private HashMap< Integer, Point2D > mEventPrevCoords = new HashMap< Integer, Point2D >();
    Point2D mEventPt = new Point2D();

	protected OnMessageListener mOnMessageListener;

    public static interface OnMessageListener {
        public void onMessage( String msg );
    }

    /**
     * Set a listener to be called when a message is broadcasted out
     * @param listener the on message listener
     */
    public void setOnMessageListener(OnMessageListener listener){
        mOnMessageListener = listener;
    }

    /**
     * Get a the listener which is called when a message is broadcasted out
     * @return on message listener
     */
    public OnMessageListener getOnMessageListener(){
        return mOnMessageListener;
    }



    /**
     * Fired from updateBeforeDraw only when the core's page name changes.
     */
    public static interface OnPageChangedListener {
        public void onPageChanged( String pageInfo );
    }

    public void setOnPageChangedListener(OnPageChangedListener listener){
        mOnPageChangedListener = listener;
    }

    public void setshareMsgListener( OnshareMsgListener listener) {
        mOnshareMsgListener = listener;
    }

    public static interface OnshareMsgListener {
        public void onshareMsg( String msg, int shareMsgtype );
    }

    public static void callbackPageChanged() {
    }

	public static interface OnLaunchAppListener {
		public void onLaunchApp ( String url );
	}

	public void setOnLaunchAppListener ( OnLaunchAppListener l ) {
		mOnLaunchAppListener = l;
	}

	/**
	 * Checks if external storage is available to at least read
	 * */
	public static boolean checkAvailable () {
		// Read-only mounting also counts as available here.
		String state = Environment.getExternalStorageState();
		if ( Environment.MEDIA_MOUNTED.equals( state ) || Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) ) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if external storage is available for read and write
	 * */
	public static boolean checkWritable () {
		// Only a fully mounted state counts as writable; read-only and every other state give
		// false.
		boolean writable = false;
		String state = Environment.getExternalStorageState();

		if ( Environment.MEDIA_MOUNTED.equals( state ) ) {
			// We can read and write the media
			writable = true;
		} else if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) )
			writable = false;
		else
			writable = false;

		return writable;

	}

	////////////////////////////////////////////////////////////////
	/////////////////////System Property Info///////////////////////
	////////////////////////////////////////////////////////////////
	public static double getContentWidth() {
		// Content size is the GL view's size, written by positionGlView and read by positioning,
		// aspect bar and capture code.
		return MTopLayout.mContentWidth;
	}

	public static void setContentWidth(double newWidth) {
		MTopLayout.mContentWidth = newWidth;
	}

	public static double getContentHeight() {
		return MTopLayout.mContentHeight;
	}

	public static void setContentHeight(double newHeight) {
		MTopLayout.mContentHeight = newHeight;
	}

	public static double getDisplayWidth() {
		return MTopLayout.mDisplayWidth;
	}

	public static void setDisplayWidth(double newWidth) {
		MTopLayout.mDisplayWidth = newWidth;
	}

	public static double getDisplayHeight() {
		return MTopLayout.mDisplayHeight;
	}

	public static void setDisplayHeight(double newHeight) {
		MTopLayout.mDisplayHeight = newHeight;
	}

    public static boolean getShowAppLayer() {
        return mShowAppLayer;
    }

    public static void bringAppObjectsToFront() {
        // Iterates a copy of the values in HashMap order, so the raised objects end up stacked in
        // that order.
        for (AppObjectData aod : new ArrayList<AppObjectData>(mAppObjects.values())){
            aod.view.bringToFront();
        }
    }

    /**
     * During full-screen video onLayout reapplies GONE on every pass. updateBeforeDraw lays out
     * after positionAppObjects, so the objects stay hidden.
     */
    public void setAppObjecetsVisible(boolean yn) {
        // GONE removes the views from layout entirely, unlike the INVISIBLE used by
        // positionAppObjects.
        if(yn) {
            for (AppObjectData aod : new ArrayList<AppObjectData>(mAppObjects.values())){
                aod.view.setVisibility(View.VISIBLE);
            }
        } else {
            for (AppObjectData aod : new ArrayList<AppObjectData>(mAppObjects.values())){
                aod.view.setVisibility(View.GONE);
            }
        }
    }
	
	public static float getDpiScale() {
		return mDpiScale;
	}

	public static String getModelName() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public SupportInfo getSupportInfo() {
		return mSupportInfo;
	}

	public void setSupportInfo(SupportInfo info) {
		mSupportInfo = info;
	}

	MGLSurfaceView getGlView() {
		return mGlView;
	}

	public void setGlView(MGLSurfaceView mGlView) {
		this.mGlView = mGlView;
	}

	/**
	 * Pairs an app object's view with the last info reported for it; a new object starts with
	 * default info, so its first positioning reports a change unless the core's info equals that
	 * default.
	 */
	class AppObjectData {
        View view;
        AppObjectInfo info;

        public AppObjectData( View v ) {
            view = v;
            info = new AppObjectInfo();
        }
    }
    ////////////////////////////////////////////////////////////////
    ////////////////////////Camera Control//////////////////////////
    ////////////////////////////////////////////////////////////////
	boolean isFullScreenCapture = true;
	/**
	 * At most one pending request; checkPermission handles it once and resets it to NONE.
	 */
	PermissionRequest permissionRequest = PermissionRequest.NONE;

	boolean useTedPermission = false;
	/**
	 * Kept so a capture deferred behind a permission request can still report its path; cleared
	 * once called.
	 */
	PlayerCallback playerCallback = null;

	/**
	 * Both outcomes re-run checkPermission, which captures when granted and otherwise shows the
	 * denial toast.
	 */
	PermissionListener permissionListener = new PermissionListener() {
		@Override
		public void onPermissionGranted() {
			Log.e("[UGENESIS]", "Storage Permission =================> Granted!!!");
			checkPermission();
		}

		@Override
		public void onPermissionDenied(List<String> deniedPermissions) {
			Log.e("[UGENESIS]", "Storage Permission =================> Denied!!!");
			checkPermission();
			Toast.makeText(mActivity, "미디어 저장소 접근 권한 허용 후 사용 가능합니다.", Toast.LENGTH_SHORT).show();
		}
	};

    void checkPermission() {
		// Does nothing unless TedPermission checks are on and a request is pending; the request is
		// cleared before handling, so a second call from onResume or the listener does nothing.
		if(!useTedPermission) return;
		if(permissionRequest == PermissionRequest.NONE) return;
		PermissionRequest request = permissionRequest;
		permissionRequest = PermissionRequest.NONE;

		boolean isGranted;
		switch(request) {
			case EXTERNAL_STORAGE:
				isGranted = TedPermission.isGranted(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
						&&
							TedPermission.isGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				Log.e("[UGENESIS]", "checkPermission CAMERA =================> EXTERNAL_STORAGE::: " + isGranted);
				if(isGranted) {
					// The capture mode remembered when the request was made is reused here.
					String imgFullPath = screenCapture(isFullScreenCapture, playerCallback);
					if (playerCallback != null) {
						playerCallback.onScreenCapture(imgFullPath);
						playerCallback = null;
					}

					if (imgFullPath != null) {
						Toast.makeText(
								mActivity,
								getResources().getIdentifier(
										"screen_capture_msg",
										"string",
										mActivity.getPackageName()
								),
								Toast.LENGTH_SHORT
						).show();
					}
				} else {
					Toast.makeText(mActivity, "미디어 저장소 접근 권한 허용 후 사용 가능합니다.", Toast.LENGTH_SHORT).show();
				}
				break;

			// Record and camera requests are only logged.
			case RECORD:
				isGranted = false;
				Log.e("[UGENESIS]", "checkPermission RECORD =================> isGranted::: " + isGranted);
				break;

			case CAMERA:
				isGranted = false;
				Log.e("[UGENESIS]", "checkPermission CAMERA =================> isGranted::: " + isGranted);
				break;
		}
	}

    public String screenCapture(boolean isFull) {
		return screenCapture(isFull, null);
	}

    public String screenCapture(boolean isFull, PlayerCallback callback) {
    	this.playerCallback = callback;
    	String imgFullPath = null;
    	// Without TedPermission checks capture is always allowed; with them both storage
    	// permissions and writable storage are required.
    	boolean isGranted = !useTedPermission || TedPermission.isGranted(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
				&& TedPermission.isGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				&& checkWritable();
		Log.e("[UGENESIS]", "screenCapture =================> useTedPermission::: " + useTedPermission + ", Granted:::: " + isGranted+", checkWritable():::: " + checkWritable());
		Log.e("[UGENESIS]", "screenCapture =================> isFull::: " + isFull + ", Granted:::: " + (TedPermission.isGranted(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
				&& TedPermission.isGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) && checkWritable()));
        if (isGranted) {
            if (mGlView != null) {
                try {
                    Log.e("test", (int) mSupportInfo.photoSaveX+" / "+( mGlView.mHeight - (int) mSupportInfo.photoSaveY - (int) mSupportInfo.photoSaveHeight)+" / "+(int) mSupportInfo.photoSaveWidth+" / "+(int) mSupportInfo.photoSaveHeight);
                    Log.e("test", mGlView.mWidth + " / " + mGlView.mHeight);
                    //capture가 Full Screen인 경우 그냥 screenCapture 호출(Screen 기준 좌표로 저장)
                    if( isFull )
                        imgFullPath = mGlView.screenCapture();
                        //특정 좌표 기준의 capture
                    else {
                        // The region comes from the photoSave fields with y converted from
                        // top-based to bottom-based: GL height 1080, y 100 and height 200 give
                        // 1080 - 100 - 200 = 780. Negative x or y become 0 and width and height
                        // are capped at the GL size.
                        float modifyX = 0, modifyY = 0, modifyWidth = 0, modifyHeight = 0;
                        if(mSupportInfo.photoSaveX < 0) modifyX = 0;
                        else modifyX = mSupportInfo.photoSaveX;
                        if( mGlView.mHeight - (int)mSupportInfo.photoSaveY - (int) mSupportInfo.photoSaveHeight >= 0)
                            modifyY = mGlView.mHeight - (int)mSupportInfo.photoSaveY - (int) mSupportInfo.photoSaveHeight;
                        else modifyY = 0;
                        if(mSupportInfo.photoSaveWidth > mGlView.mWidth) modifyWidth = mGlView.mWidth;
                        else modifyWidth = mSupportInfo.photoSaveWidth;
                        if(mSupportInfo.photoSaveHeight > mGlView.mHeight) modifyHeight = mGlView.mHeight;
                        else modifyHeight = mSupportInfo.photoSaveHeight;
                        Log.e("test modify", modifyX+" / "+modifyY+" / "+modifyWidth+" / "+modifyHeight);

                        imgFullPath = mGlView.screenCapture((int) modifyX, (int) modifyY,
                                (int) modifyWidth, (int) modifyHeight);
                    }

					// The callback gets the path and is cleared so it is not called twice.
					if (playerCallback != null) {
						playerCallback.onScreenCapture(imgFullPath);
						playerCallback = null;
					}
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The request is started only with TedPermission checks on, writable storage and API
            // 23 or later; this call returns null and checkPermission finishes the capture later.
            if(useTedPermission && checkWritable()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					permissionRequest = PermissionRequest.EXTERNAL_STORAGE;
					isFullScreenCapture = isFull;
					TedPermission.with(mActivity)
							.setPermissionListener(permissionListener)
							.setRationaleTitle("미디어 저장소 권한")
							.setRationaleMessage("캡쳐를 위해서 권한이 필요합니다.")
							.setDeniedMessage("[설정] > [권한] 에서 권한을 허용할 수 있어요.")
							.setPermissions(
									Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE
							)
							.check()
					;
				}
            }
        }
        return imgFullPath;
    }

	/**
	 * Looks only at the top level of the public DCIM folder and removes media-store rows whose
	 * path contains "/CameraCapture_"; the delete goes through the content resolver, matching the
	 * DATA column exactly.
	 */
	void deletePictureFile(){
		//Card 내 이미지 경로 설정
		File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if(dcimDir==null) return;

		ContentResolver contentResolver = mActivity.getContentResolver();
		//이미지 경로 폴더에 있는 파일들을 읽어 와 List 에 저장 한다.
		File[] listFiles = dcimDir.listFiles();
		//파일 이름 중 CameraCapture_ 가 들어 있는 파일은 모두 삭제 한다.
		if(listFiles != null && listFiles.length != 0) {
			for (File tempFile : listFiles) {
				if (tempFile.getAbsolutePath().contains("/CameraCapture_")) {
					contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{tempFile.getAbsolutePath()});
				}
			}
		}
	}

    public void activeCamera( float x, float y, float width, float height ) {
    	// The hardware check also shows its own toast when no camera is found.
    	if ( !checkCameraHardware( mActivity ) )
			return;
		
		// Portrait content on API level 7 or lower is refused with a toast.
		if ( getContentInfo().orientation==1 && Build.VERSION.SDK_INT<=Build.VERSION_CODES.ECLAIR_MR1 ) {
			Toast.makeText( mActivity, "Camera Can't active, You need that update to GingerBread(SDK 2.3)", Toast.LENGTH_LONG ).show();
			return;
		}

        // Does nothing when a camera is already open.
        if ( mCamera == null ) {

        	mPreview = new CameraPreview( mActivity, mActivity, defaultCameraId, this );
        	// Inserted at index 2, right behind the children added after it, and kept invisible
        	// until the camera is open and sized.
        	addView( mPreview, 2 ); //put camera behind the app objects
			mPreview.setVisibility( View.INVISIBLE );
	        
	        // Requested size is capped at the GL surface size.
	        if(width > mGlView.mWidth)
	        	width = mGlView.mWidth;
	        
	        if(height > mGlView.mHeight) {
	            height = mGlView.mHeight;
	        }
            
            try{
            	mCamera = Camera.open( defaultCameraId );
            } catch ( Exception e ) {
            	e.printStackTrace();
            	Toast.makeText( mActivity, "System can't open camera. You need to reset memory or other using camera apps.", Toast.LENGTH_LONG ).show();

            	System.gc();
            	removeView( mPreview );
            	mPreview = null;
            	return;
            }

	        cameraCurrentlyLocked = defaultCameraId;
	        
        	mPreview.setCamera( mCamera, (int)width, (int)height ); // Assuming that camera operation is correct

        	// x and y are layout coordinates; updateBeforeDraw has already added the centering
        	// offset.
        	positionView( mPreview, (int)x, (int)y, (int)width, (int)height );
        	
            mPreview.setVisibility( View.VISIBLE );

			//change actived camera state at coreLib
			CoreLib.setCoreCameraState( true );
        }
    }
    
    public void switchCameraFrontBehind() {
    	// With no open camera the core's camera state is reset to inactive.
    	if ( mCamera == null ) {
            Toast.makeText( mActivity, "Sorry, Camera did not actived", Toast.LENGTH_SHORT ).show();
            //All the camera States reset
            CoreLib.setCoreCameraState(false);
 		} else {
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ) {
                Toast.makeText( mActivity, "You need that update to GingerBread(SDK 2.3)", Toast.LENGTH_LONG ).show();
            } else {
                // With one camera a dialog is shown, but the code below still reopens, and (0 + 1)
                // % 1 gives id 0 again.
                if( numberOfCameras == 1 ) {
                    AlertDialog.Builder builder = new AlertDialog.Builder( mActivity );
                    builder.setMessage( "Sorry, Can't using other Camera" ).setNeutralButton( "Close", null );
                    AlertDialog alert = builder.create();
                    alert.show();
                }

                // The current camera is stopped and released before the next one is opened.
                if( mCamera != null ) {
                    mCamera.stopPreview();
                    mPreview.setCamera( null );

                    mCamera.release();
                    mCamera = null;
                } 

                // Cycles through ids: with two cameras, 0 becomes 1 and 1 becomes 0.
                int oppositeCameraId = (cameraCurrentlyLocked + 1) % numberOfCameras;
                Camera cam = Camera.open( oppositeCameraId );
                mCamera = cam;
                cameraCurrentlyLocked = oppositeCameraId;
                
                mPreview.switchCamera( cam, mPreview.getWidth(), mPreview.getHeight() ); // Assuming that camera operation is correct
            }
    	}
    }

	public void takePictureCamera() {
		// Without an open camera the core's camera state is reset instead of taking a picture.
		if ( mCamera == null ) {
			Toast.makeText( mActivity, "Sorry, Camera did not actived", Toast.LENGTH_SHORT ).show();
			//All the camera States reset
			CoreLib.setCoreCameraState(false);
		} else {
			ULog.e("takePictureCamera", "Info : " + cameraCurrentlyLocked);

			// Camera 0 autofocuses first and takes the picture in the callback whether or not
			// focusing succeeded; other ids take it at once. An exception from autoFocus is
			// printed and no picture is taken.
			if(cameraCurrentlyLocked == 0) {
				try {
					mCamera.autoFocus(new Camera.AutoFocusCallback() {
						public void onAutoFocus(boolean success, Camera camera) {
							ULog.e("takePictureCamera1", "Info : " + success);
							if (success)
								mPreview.takePictureCamera(cameraCurrentlyLocked);
							else
								mPreview.takePictureCamera(cameraCurrentlyLocked);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
				mPreview.takePictureCamera(cameraCurrentlyLocked);
		}
	}
    
    public void disableCameara() {
    	// The preview is hidden and removed but still referenced, so a later camera open creates a
    	// new one.
    	if(mPreview != null) {
			mPreview.setVisibility( View.INVISIBLE );
			removeView( mPreview );
    	}
    	
        // The preview detaches from the camera before it is released.
        if( mCamera != null ) {
    		mPreview.setCamera(null);
            mCamera.release();

    		mCamera = null;
        }

		//change actived camera state at coreLib
		CoreLib.setCoreCameraState( false );
    }
    
    private boolean checkCameraHardware(Context context) {
    	// A back or a front camera feature is enough; with neither a toast is shown, which happens
    	// both at surface creation and on each activeCamera call.
    	if ( context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
    			|| context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ) {
    		return true;
    	}
    	else {
			Toast.makeText( context, "No camera found ! You Can't using camera.", Toast.LENGTH_SHORT ).show();
    		return false;
    	}
    }
}
