/*
 * Keeps a single VideoView and its play/pause bar as children of MTopLayout, all in static state
 * shared by every caller. init() must run first, because it creates both views and their
 * listeners. activate then stores the region, starts playback and places the views. stop tells the
 * engine through CoreLib on a normal end, or through MTopLayout on an error. The region getters
 * return the stored values, or the full layout size while a full-screen video is active, so view
 * placement and touch tests always agree.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The one video of the content. The engine starts it in a region of the layout; a region of zero
 * size fills the layout (full screen). Its end or error goes back to the engine.
 */
public class VideoManager {
	static Activity mActivity;
	static MTopLayout mLayout;
	static MVideoView mVideoView;
	public static ControllerView mControllerView;
	/**
	 * The id of the last video activated; it is kept after a stop for notifyVideoStoppedById, and
	 * is -1 before any video.
	 */
	public static int mVideoId = -1;

	/**
	 * True from activate until stop, hideVideoPlayer or onDestroy; the region, pause, resume and
	 * time calls act only while it is set.
	 */
	static boolean mActive = false;
	static int mX, mY, mWidth, mHeight;

	public static void init(Activity activity, MTopLayout layout) {
		mActivity = activity;
		mLayout = layout;
		mActive = false;

		mVideoView = new MVideoView(activity);
		mVideoView.setVisibility(View.GONE);
		// Reaching the end counts as a normal stop, so the engine hears notifyVideoStopped.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop(false);
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stop(true);
				// Returning true marks the error as handled, so VideoView neither shows its own
				// dialog nor calls the completion listener as well.
				return true;
			}
		});
		layout.addView(mVideoView);

		mControllerView = new ControllerView(activity);
		mControllerView.setVisibility(View.GONE);
		layout.addView(mControllerView);
	}

	/** Called by the engine: plays video id from path in the region x, y, width, height. */
	public static void activate(int id, String path, int x, int y, int width, int height) {
		mVideoId = id;
		// mActive is set before setRegion; otherwise setRegion would store the region without
		// placing the views.
		mActive = true;
		setRegion(x, y, width, height);
		mVideoView.setVideoPath(path);
		mVideoView.start();
		// A new play starts running, so the button is set to show pause.
		mControllerView.mPlayPause.setText("||");
	}

	/** Stops the video, as its end, and tells the engine. */
	public static void deactivate() {
		// With no active video, nothing is stopped and the engine is not told.
		if (mActive)
			stop(false);
	}

	static void stop(boolean error) {
		mVideoView.stopPlayback();
		// The views are hidden before the engine is told, so the engine's callback sees the video
		// as inactive.
		hideVideoPlayer();
		if (error) {
			mLayout.notifyVideoError();
		} else {
			CoreLib.notifyVideoStopped();
			CoreLib.notifyVideoStoppedById(mVideoId);
		}
	}

	public static void hideVideoPlayer() {
		mActive = false;
		mVideoView.setVisibility(View.GONE);
		mControllerView.setVisibility(View.GONE);
	}

	public static void setRegion(int x, int y, int width, int height) {
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;
		if (!mActive)
			return;
		// Only a 0 x 0 region means full screen; any other size, even with one side 0, is placed
		// as given.
		MTopLayout.positionView(mVideoView, regionX(), regionY(), regionWidth(), regionHeight());
		mControllerView.positionController();
	}

	static int regionX() {
		return isFullScreen() ? 0 : mX;
	}

	static int regionY() {
		return isFullScreen() ? 0 : mY;
	}

	static int regionWidth() {
		return isFullScreen() ? mLayout.getWidth() : mWidth;
	}

	static int regionHeight() {
		return isFullScreen() ? mLayout.getHeight() : mHeight;
	}

	public static boolean isFullScreen() {
		// Depends on mActive, so a stored 0 x 0 region no longer counts as full screen once the
		// video stops.
		return mActive && mWidth == 0 && mHeight == 0;
	}

	public static boolean isPlaying() {
		return mActive && mVideoView.isPlaying();
	}

	public static boolean isPlayingFullscreenVideo() {
		return isFullScreen();
	}

	public static boolean isTouchingInVideoRegion(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		// The right and bottom edges are exclusive: a region 100 wide at x 0 covers x from 0 up
		// to, but not including, 100.
		return mActive && x >= regionX() && x < regionX() + regionWidth()
				&& y >= regionY() && y < regionY() + regionHeight();
	}

	public static void pause() {
		if (mActive)
			mVideoView.pause();
	}

	public static void resume() {
		if (mActive)
			mVideoView.start();
	}

	public static void onDestroy() {
		mVideoView.stopPlayback();
		hideVideoPlayer();
	}

	/** The play position in seconds, 0 without a video. */
	public static int currentTime() {
		// Truncated to whole seconds: 65 900 ms gives 65.
		return mActive ? mVideoView.getCurrentPosition() / 1000 : 0;
	}

	public static int getVideoWidth() {
		return mVideoView.getWidth();
	}

	public static int getVideoHeight() {
		return mVideoView.getHeight();
	}

	public static void bringControllerToFront() {
		mControllerView.bringToFront();
	}

	/**
	 * Play and pause control along the bottom of the video.
	 */
	public static class ControllerView extends LinearLayout {
		static final int HEIGHT_DP = 48;
		final Button mPlayPause;

		ControllerView(Context context) {
			super(context);
			setBackgroundColor(0x80000000);
			mPlayPause = new Button(context);
			mPlayPause.setTextColor(Color.WHITE);
			mPlayPause.setText("||");
			mPlayPause.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toggle follows the player's own state, not mActive, and the label shows
					// the action the next tap will take.
					if (mVideoView.isPlaying()) {
						mVideoView.pause();
						mPlayPause.setText(">");
					} else {
						mVideoView.start();
						mPlayPause.setText("||");
					}
				}
			});
			addView(mPlayPause);
		}

		public void positionController() {
			if (!mActive) {
				setVisibility(View.GONE);
				return;
			}
			// Converts 48 dp to pixels; for example, 144 px at density 3.
			int height = (int) (HEIGHT_DP * getResources().getDisplayMetrics().density);
			setVisibility(View.VISIBLE);
			// The bar sits inside the video region along its bottom edge: a video at y 100 that is
			// 600 high, with a 144 px bar, puts the bar at y 556.
			MTopLayout.positionView(this, regionX(), regionY() + regionHeight() - height, regionWidth(), height);
		}
	}
}
