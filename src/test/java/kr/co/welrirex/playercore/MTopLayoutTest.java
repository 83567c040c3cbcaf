/*
 * Acts out what a user and the engine do in an open viewer by calling MTopLayout directly: camera
 * preview and shots, screen and region captures, the wallpaper, album picks, the memo pad and
 * engine videos. open builds a book, starts the viewer through the plug-in and finds the layout. A
 * test then plays the engine's part in one of two ways. It can set a SupportInfo flag, call
 * update, and clear the flag so later updates don't repeat the request. Or it can queue a
 * BroadcastMessageQueue message and call update. Results are read from the last CoreLib.heard
 * event, the DCIM folder, toasts and PluginHost.Wallpaper.set, and close sends "__close" so that
 * the next test can open a viewer.
 */
package kr.co.welrirex.playercore;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gun0912.tedpermission.TedPermissionActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kr.co.welrirex.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import example.PluginHost;

/** What a user tries in an open viewer, with the test doing the engine's part. */
@RunWith(RobolectricTestRunner.class)
public class MTopLayoutTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both storage permissions, in the order the permission screen is expected to request them.
     */
    static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    /**
     * Toast text that follows a saved capture.
     */
    static final String CAPTURED = "The screen was captured.";
    final Application app = RuntimeEnvironment.getApplication();
    PluginHost host;
    Activity viewer;
    MTopLayout layout;
    /**
     * Each data source the media player asked about, in order; open's media info provider fills
     * it.
     */
    final List<DataSource> opened = new ArrayList<>();

    /** Opens a one-page book through the plug-in (320 x 470 surface). */
    void open(boolean tedPermission) throws Exception {
        // Resets the events and wallpaper left by an earlier test, then reports a camera and
        // mounted external storage so that camera and capture paths may run.
        CoreLib.heard.clear();
        PluginHost.Wallpaper.set = null;
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File book = tmp.newFolder("book");
        // The zip holds a single one-byte document.st entry; contentsPath below names the book
        // folder's path with ".zip" appended.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(book, "book.zip")))) {
            zip.putNextEntry(new ZipEntry("document.st"));
            zip.write(1);
        }
        Map<String, Object> args = new HashMap<>();
        args.put("contentsPath", book.getPath() + ".zip");
        args.put("useTedPermission", tedPermission);
        host = new PluginHost();
        // the book's videos play for ten minutes; opened lists them
        ShadowMediaPlayer.setMediaInfoProvider(source -> opened.add(source) ? new MediaInfo(600_000, 0) : null);
        host.call("startUgenesisHelper", args);
        viewer = host.started.get(0);
        // The MTopLayout is the second child of fl_contents_main.
        layout = (MTopLayout) ((ViewGroup) viewer.findViewById(R.id.fl_contents_main)).getChildAt(1);
    }

    /** The content closes the viewer, as a user would leave it, so that the next one may open. */
    @After
    public void close() throws Exception {
        BroadcastMessageQueue.add("__close");
        host.runDevice();
    }

    /**
     * Bounds relative to the view's parent.
     */
    static Rect bounds(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    static String lastHeard() {
        // Throws if no event has been heard yet.
        return CoreLib.heard.get(CoreLib.heard.size() - 1);
    }

    static File dcim() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    /**
     * Both test cameras report a sensor orientation of 90 and differ only in facing.
     */
    static Camera.CameraInfo camera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 90;
        return info;
    }

    /**
     * Decodes the image file and gives its size as "widthxheight", e.g. "40x50".
     */
    static String size(String imageFile) {
        Bitmap image = BitmapFactory.decodeFile(imageFile);
        return image.getWidth() + "x" + image.getHeight();
    }

    /** The library's permission screen, only created: runDevice's visible() would spin the frame loop. */
    TedPermissionActivity asked() {
        // Confirms the next started activity is the permission library's screen, then only creates
        // it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TedPermissionActivity.class, intent).create().get();
    }

    /**
     * Sets the rectangle, in surface pixels, that screenCapture(false) and photoSave use.
     */
    void askRegion(float x, float y, float width, float height) {
        SupportInfo info = layout.getSupportInfo();
        info.photoSaveX = x;
        info.photoSaveY = y;
        info.photoSaveWidth = width;
        info.photoSaveHeight = height;
    }

    @Test
    public void cameraShowsWhereAskedTakesAPictureAndTurnsOff() throws Exception {
        ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_BACK));
        open(false);
        // A height of 2000 is capped at the 470-pixel surface height, so the preview spans 20 to
        // 20 + 470 = 490.
        layout.activeCamera(10, 20, 100, 2000);
        CameraPreview preview = (CameraPreview) layout.getChildAt(2); // under the app objects
        layout.update();
        assertEquals(new Rect(10, 20, 110, 490), bounds(preview));
        Camera camera = layout.mCamera;
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals("setCoreCameraState:true", lastHeard());

        layout.takePictureCamera();
        // The shot is saved as DCIM/CameraCapture_<digits>.jpg and announced as
        // photoSetFileName:<absolute path>.
        shadowOf(camera).invokeAutoFocusCallback(false, camera); // shoots even when focus fails
        File[] shots = dcim().listFiles((dir, name) -> name.matches("CameraCapture_\\d+\\.jpg"));
        assertEquals(1, shots.length);
        assertEquals("photoSetFileName:" + shots[0].getAbsolutePath(), lastHeard());

        // Turning the camera off removes the preview, releases the camera and reports
        // setCoreCameraState:false.
        layout.disableCameara();
        assertNull(preview.getParent());
        assertTrue(shadowOf(camera).isReleased());
        assertEquals("setCoreCameraState:false", lastHeard());
    }

    @Test
    public void closingAfterCameraShotsEndsThePlayAndRemovesTheShots() throws Exception {
        ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_BACK));
        open(false);
        layout.activeCamera(0, 0, 100, 100);
        layout.takePictureCamera();
        shadowOf(layout.mCamera).invokeAutoFocusCallback(true, layout.mCamera);
        assertEquals(1, dcim().list().length);

        // Back followed by yes answers the quit popup: endPlay true is sent to Dart and the shots
        // taken in DCIM are deleted.
        host.act("back");
        host.act("yes");
        assertEquals(true, host.lastToDart("resultListener").get("endPlay"));
        assertEquals(0, dcim().list().length);
    }

    @Test
    public void switchAlternatesTwoCamerasEachTurnedForItsFacing() throws Exception {
        ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(1, camera(Camera.CameraInfo.CAMERA_FACING_FRONT));
        open(false);
        layout.activeCamera(0, 0, 100, 100);
        Camera back = layout.mCamera;

        // Switching opens camera 1 and releases the back camera. Both sensors report 90, but the
        // front preview is turned 360 − 90 = 270, while the back one keeps 90.
        layout.switchCameraFrontBehind();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
        assertTrue(shadowOf(layout.mCamera).isPreviewing());
        assertEquals(270, shadowOf(layout.mCamera).getDisplayOrientation());
        layout.takePictureCamera(); // the front camera shoots without focusing
        assertTrue(lastHeard().startsWith("photoSetFileName:"));

        layout.switchCameraFrontBehind();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90, shadowOf(layout.mCamera).getDisplayOrientation());
    }

    @Test
    public void fullCaptureIsSavedToastedAndBecomesTheWallpaper() throws Exception {
        open(false);
        // A full capture is saved in DCIM at the surface size of 320 x 470; it is deleted so that
        // the next count starts at zero.
        String path = layout.screenCapture(true);
        assertEquals(dcim(), new File(path).getParentFile());
        assertEquals("320x470", size(path));
        new File(path).delete();

        // "__capture" saves a file and shows a toast, while "capture" sets the wallpaper from the
        // full 470-pixel-high frame.
        BroadcastMessageQueue.add("__capture");
        layout.update();
        assertEquals(CAPTURED, ShadowToast.getTextOfLatestToast());
        assertEquals(1, dcim().list().length);

        BroadcastMessageQueue.add("capture");
        layout.update();
        assertEquals(470, PluginHost.Wallpaper.set.getHeight());
    }

    @Test
    public void regionCaptureTakesTheNamedRowsAndKeepsToTheSurface() throws Exception {
        open(false);
        // mFrame is private, so reflection reads it. It is painted red with one blue pixel at (20,
        // 100) to show where a region starts.
        Field field = MGLSurfaceView.class.getDeclaredField("mFrame");
        field.setAccessible(true);
        Bitmap frame = (Bitmap) field.get(layout.getGlView()); // what the engine drew in
        frame.eraseColor(Color.RED);
        frame.setPixel(20, 100, Color.BLUE);

        askRegion(20, 100, 40, 50);
        // The 40 x 50 result has its top-left pixel blue, so x and y give the region's top-left
        // corner in frame pixels.
        String path = layout.screenCapture(false);
        assertEquals("40x50", size(path));
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(path).getPixel(0, 0));

        askRegion(200, 0, 1000, 1000); // capped at 320 x 470, and only what is on the surface
        // x = 200 leaves 320 − 200 = 120 columns, and a height of 1000 from y = 0 is cut to 470.
        assertEquals("120x470", size(layout.screenCapture(false)));
    }

    @Test
    public void anEmptyRegionIsRefusedLikeOneOutsideTheFrame() throws Exception {
        open(false);
        // With width 0, a photoSave request from the frame loop shows no toast, and a direct call
        // returns null.
        askRegion(20, 100, 0, 50);
        layout.getSupportInfo().photoSave = true; // the engine asks in the frame loop
        layout.update();
        layout.getSupportInfo().photoSave = false;
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(layout.screenCapture(false));
    }

    @Test
    public void withThePermissionLibraryTheCaptureWaitsForTheGrant() throws Exception {
        open(true);
        shadowOf(app).grantPermissions(STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(layout.screenCapture(true)); // storage that can't be written: nothing to ask
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).denyPermissions(STORAGE);

        askRegion(20, 100, 40, 50);
        // With permission denied the call returns null and opens the permission screen, asking for
        // both storage permissions.
        assertNull(layout.screenCapture(false));
        Activity ask = asked();
        assertArrayEquals(STORAGE, shadowOf(ask).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(STORAGE);
        // After the grant reaches the screen, the capture runs with the region asked earlier: one
        // 40 x 50 file and the toast.
        ask.onRequestPermissionsResult(1, STORAGE, new int[] {0, 0});
        assertEquals(CAPTURED, ShadowToast.getTextOfLatestToast());
        File[] shots = dcim().listFiles();
        assertEquals(1, shots.length);
        assertEquals("40x50", size(shots[0].getPath()));
    }

    @Test
    public void wallpaperAskedBeforeTheGrantIsSetWhenTheViewerResumes() throws Exception {
        open(true);
        // A wallpaper request made without the permission asks for it and sets nothing yet.
        BroadcastMessageQueue.add("capture");
        layout.update();
        asked();

        shadowOf(app).grantPermissions(STORAGE); // in the settings, then back to the viewer
        // Once the permission is granted, resuming the layout sets the deferred wallpaper at the
        // 320-pixel surface width.
        layout.onResume();
        assertEquals(320, PluginHost.Wallpaper.set.getWidth());
    }

    @Test
    public void albumPickIsSavedAsJpegForTheEngine() throws Exception {
        open(false);
        layout.getSupportInfo().photoAlbum = true;
        layout.update();
        layout.getSupportInfo().photoAlbum = false;
        // The album pick asks for any image with GET_CONTENT, using request code 111.
        var pick = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(111, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        File png = tmp.newFile("pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The returned 30 x 20 PNG is saved as player4uxCameraCapture.jpg in the app's external
        // files folder, keeping its size, and announced with photoSetFileName.
        shadowOf(viewer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        File saved = new File(viewer.getExternalFilesDir(null), "player4uxCameraCapture.jpg");
        assertEquals("photoSetFileName:" + saved.getPath(), lastHeard());
        assertEquals("30x20", size(saved.getPath()));
    }

    @Test
    public void openMemoDimsTheContentAndHoldsItsTouchesUntilClosed() throws Exception {
        open(false);
        VideoManager.activate(3, "/sdcard/clip.mp4", 0, 0, 100, 100);
        VideoManager.mVideoView.pause();
        // The video stays paused at 75000 ms, so the memo's text starts with the timestamp
        // [01:15], that is 1 min 15 s.
        VideoManager.mVideoView.seekTo(75_000);
        host.runDevice();
        layout.getSupportInfo().isSelectedMemo = true;
        layout.update();
        layout.getSupportInfo().isSelectedMemo = false;
        View dim = layout.mMemoManager.getDim();
        assertEquals(View.VISIBLE, dim.getVisibility());
        assertEquals(new Rect(0, 0, 320, 470), bounds(dim));
        // The memo's EditText is the first child of the layout's last child.
        EditText memo = (EditText) ((ViewGroup) layout.getChildAt(layout.getChildCount() - 1)).getChildAt(0);
        assertEquals("[01:15] ", memo.getText().toString());

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 300, 0);
        // While the memo is open, a touch at (200, 300) is not consumed and no pressEvent reaches
        // the engine.
        assertFalse(layout.onTouchEvent(down));
        assertFalse(CoreLib.heard.toString().contains("pressEvent"));

        dim.performClick(); // a tap beside the pad closes it
        assertEquals(View.GONE, dim.getVisibility());
        // Once the dim is gone, the same touch is consumed and reported as
        // pressEvent:0:200.0,300.0.
        assertTrue(layout.onTouchEvent(down));
        assertEquals("pressEvent:0:200.0,300.0", lastHeard());
    }

    @Test
    public void engineVideoPlaysInItsRegionWithItsControllerAndItsEndIsReported() throws Exception {
        open(false);
        // c.mp4 fails 500 ms in, b.mp4 lasts 1000 ms, and a.mp4 gets the provider's ten minutes.
        MediaInfo dies = new MediaInfo(60_000, 0);
        dies.scheduleErrorAtOffset(500, 1, 0);
        ShadowMediaPlayer.addMediaInfo(toDataSource("/sdcard/b.mp4"), new MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(toDataSource("/sdcard/c.mp4"), dies);
        MVideoView video = VideoManager.mVideoView;
        VideoManager.activate(7, "/sdcard/a.mp4", 10, 20, 200, 100);
        host.runDevice();
        // The video fills (10, 20) to (10 + 200, 20 + 100), and its controller covers the bottom
        // 48 pixels of it, from 72 to 120.
        assertEquals(new Rect(10, 20, 210, 120), bounds(video));
        assertEquals(List.of(toDataSource("/sdcard/a.mp4")), opened);
        assertTrue(video.isPlaying());
        assertEquals(new Rect(10, 72, 210, 120), bounds(VideoManager.mControllerView));

        // The user pauses a; activating b then sets the play/pause label back to "||".
        VideoManager.mControllerView.mPlayPause.performClick();
        assertFalse(video.isPlaying());
        VideoManager.activate(8, "/sdcard/b.mp4", 10, 20, 200, 100);
        assertEquals("||", VideoManager.mControllerView.mPlayPause.getText().toString());

        // b's end at 1000 ms hides the video and its controller and reports
        // notifyVideoStoppedById:8.
        host.runDevice(); // it plays its second to the end
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.GONE, VideoManager.mControllerView.getVisibility());
        assertEquals("notifyVideoStoppedById:8", lastHeard());

        VideoManager.activate(9, "/sdcard/c.mp4", 10, 20, 200, 100);
        // An error is handled like an end: the video is hidden and stop is reported for id 9.
        host.runDevice(); // it breaks after half a second
        assertEquals(View.GONE, video.getVisibility());
        assertEquals("notifyVideoStoppedById:9", lastHeard());
    }

    @Test
    public void backStopsAFullScreenVideoInsteadOfAskingToQuit() throws Exception {
        open(false);
        // A width and height of 0 make the video fill the whole 320 x 470 surface.
        VideoManager.activate(5, "/sdcard/a.mp4", 0, 0, 0, 0);
        host.runDevice();
        assertEquals(new Rect(0, 0, 320, 470), bounds(VideoManager.mVideoView));

        // The first back only stops the full-screen video and shows no dialog; only the second
        // back opens the quit dialog.
        host.act("back");
        assertEquals("notifyVideoStoppedById:5", lastHeard());
        assertEquals(View.GONE, VideoManager.mVideoView.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        host.act("back");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
