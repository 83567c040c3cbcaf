/*
 * Keeps an off-screen ARGB bitmap the size of the view and copies it onto the surface each frame.
 * The frame loop must call update(), then draw() and swapBuffers() when update() is true. draw()
 * locks the surface canvas and only swapBuffers() unlocks and posts it, so leaving out swapBuffers
 * leaves the canvas locked. The surface callbacks mark the surface ready and pass events on to the
 * SurfaceViewCallback, and screenCapture crops the same bitmap into a PNG.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The surface the engine draws on. MTopLayout drives it from the UI thread each frame: update()
 * tells whether a redraw is needed, draw() renders the frame and swapBuffers() shows it.
 */
public class MGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	public interface SurfaceViewCallback {
		void onCreated();

		void onChanged();

		void onDestroyed();
	}

	/** Size of the surface in pixels. */
	public int mWidth, mHeight;

	private final SurfaceViewCallback mCallback;

	private String mContentFile;
	private boolean mAntialiasing = false;
	private boolean mPaused = false;
	private boolean mSurfaceReady = false;

	private Bitmap mFrame;
	/**
	 * The canvas locked by draw() and held until swapBuffers() posts it; null when nothing is
	 * locked.
	 */
	private Canvas mSurfaceCanvas;

	public MGLSurfaceView(Activity activity, MTopLayout layout, float fontScale, SurfaceViewCallback callback) {
		super(activity);
		mCallback = callback;
		getHolder().addCallback(this);
	}

	public void startContent(String file) {
		mContentFile = file;
	}

	public boolean isContentLoaded() {
		return mContentFile != null;
	}

	/** True when a frame is to be drawn: content started, a surface and not paused. */
	public boolean update() {
		return isContentLoaded() && mSurfaceReady && !mPaused && mWidth > 0 && mHeight > 0;
	}

	/** Renders the frame the engine draws into and puts it on the surface canvas. */
	public void draw() {
		renderFrame();
		mSurfaceCanvas = getHolder().lockCanvas();
		// lockCanvas returns null when the surface is not valid; then nothing is drawn and
		// swapBuffers does nothing.
		if (mSurfaceCanvas != null)
			mSurfaceCanvas.drawBitmap(mFrame, 0, 0, null);
	}

	public void swapBuffers() {
		if (mSurfaceCanvas != null) {
			getHolder().unlockCanvasAndPost(mSurfaceCanvas);
			mSurfaceCanvas = null;
		}
	}

	private void renderFrame() {
		// The bitmap is reallocated only when the size changes. A size of 0 still gets a 1 x 1
		// bitmap, because createBitmap rejects 0.
		if (mFrame == null || mFrame.getWidth() != mWidth || mFrame.getHeight() != mHeight)
			mFrame = Bitmap.createBitmap(Math.max(mWidth, 1), Math.max(mHeight, 1), Bitmap.Config.ARGB_8888);
		// the page background; the engine draws the content over it
		mFrame.eraseColor(Color.WHITE);
	}

	public void resume() {
		mPaused = false;
	}

	public void pause() {
		mPaused = true;
	}

	public void onDestroy() {
		// Clearing the file makes isContentLoaded and update false, so the frame loop stops
		// drawing.
		mContentFile = null;
		mFrame = null;
	}

	public void setAntialiasing(boolean antialiasing) {
		mAntialiasing = antialiasing;
	}

	public boolean isAntialiasing() {
		return mAntialiasing;
	}

	/** Saves the whole frame as an image and returns its full path. */
	public String screenCapture() throws IOException {
		return screenCapture(0, 0, mWidth, mHeight);
	}

	/**
	 * Saves a region of the frame as an image and returns its full path. As in GL, y counts rows
	 * from the bottom of the surface. The part outside the frame is left out; an empty region is
	 * refused like one outside the frame.
	 */
	public String screenCapture(int x, int y, int width, int height) throws IOException {
		if (mFrame == null)
			renderFrame();
		// Turns a bottom-up y into a top-down row: on a frame 768 high, y 100 with height 200
		// gives top 468, which is rows 468 to 667.
		int top = mFrame.getHeight() - y - height;
		Rect part = new Rect(x, top, x + width, top + height);
		// intersect clips part to the frame in place and returns false when the two do not
		// overlap. For example, x -50 with width 100 on a frame 200 wide keeps columns 0 to 49.
		if (part.isEmpty() || !part.intersect(0, 0, mFrame.getWidth(), mFrame.getHeight()))
			throw new IOException("The region is empty or outside the frame");
		// Copies only the clipped pixels, so the PNG is the size of the clipped region.
		Bitmap region = Bitmap.createBitmap(mFrame, part.left, part.top, part.width(), part.height());

		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		File file = new File(dir, "ScreenCapture_" + System.currentTimeMillis() + ".png");
		// The stream is closed in finally, even when compress throws.
		FileOutputStream out = new FileOutputStream(file);
		try {
			region.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The frame and capture sizes follow the view size stored here.
		mWidth = w;
		mHeight = h;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		mCallback.onCreated();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mCallback.onChanged();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		mCallback.onDestroyed();
	}
}
