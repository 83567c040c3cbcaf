/*
 * Plays a packaged content document. On launch it reads intent extras and makes sure the document
 * is unpacked: either from a zip beside the given contents path, or, when no path is given, from a
 * bundled asset into private app storage. It then loads the document through CoreLib on a
 * background task and builds an MTopLayout once the content info is known. A self-reposting
 * Handler callback keeps updating or redrawing that layout while the activity is resumed. Layout
 * messages, link launches and page changes come back through listeners and turn into activity
 * results, wallpaper captures or shutdown. Load and finish outcomes are posted on
 * Player4UxBusProvider, and the IAudioPopup dialogs are shown on request.
 */
package kr.co.welrirex.viewer;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import kr.co.welrirex.Player4UxBusProvider;
import kr.co.welrirex.Player4UxEvent;
import kr.co.welrirex.R;
import kr.co.welrirex.playercore.AudioManager;
import kr.co.welrirex.playercore.ContentInfo;
import kr.co.welrirex.playercore.CoreLib;
import kr.co.welrirex.playercore.IActionListener;
import kr.co.welrirex.playercore.IAudioPopup;
import kr.co.welrirex.playercore.MTopLayout;
import kr.co.welrirex.playercore.PlayerCallback;
import kr.co.welrirex.playercore.ULog;
import kr.co.welrirex.playercore.VideoManager;
import kr.co.welrirex.popup.FileNameAlert;
import kr.co.welrirex.popup.InformationAlert;
import kr.co.welrirex.popup.StorageAlert;

import org.xmlpull.v1.XmlSerializer;

/**
 * The calls must run in this order: onCreate, an extraction task if the document is missing,
 * startContent(boolean), LoadingAsyncTask, startContent(), and finally repositionContent. Each
 * step starts the next one only when it succeeds. Every failure path posts a failed load event and
 * finishes the activity.
 */
public class Player4UxActivity extends Activity implements IAudioPopup {
    /**
     * Intent extra keys read in onCreate. For the hide-navigation key only its presence counts.
     * EXTRA_RESULT is the key under which text, XML and JSON payloads are returned to the caller.
     */
    public final static String WRITE_LOG = "write_log";
    public final static String EXTRA_CONTENTS_PATH = "contents_path";
    public final static String EXTRA_CONTENTS_TITLE = "contents_title";
    public final static String EXTRA_CONTENTS_RECORD_ID = "contents_record_id";
    public final static String EXTRA_REMOTE_READ_SERVER = "remote_read_server";
    public final static String EXTRA_RESULT = "result";
    public final static String EXTRA_CONTENTS_MESSAGE = "contents_message";
    public final static String EXTRA_CONTENTS_ZIP_FILE = "contents_zip_file";
    public final static String EXTRA_HIDE_NAVIGATOION = "hide_navigation";
    public final static String EXTRA_XML_CONFIG = "xml_config";
    public final static String TRACKER_ID = "tracker_id";
    public static final String CONTENTS_LOAD_END = "com.norvilix.nurinote2.action.CONTENTS_LOAD_END";
    /**
     * Result codes passed to setResult. The first three come from layout messages and the two
     * storage codes come from the StorageAlert choice in showPlayPopup. The caller receives them
     * only once the activity finishes.
     */
    public static final int RESULT_CODE_TEXT = 1001;
    public static final int RESULT_CODE_XML = 1002;
    public static final int RESULT_CODE_JSON = 1003;
    public static final int RESULT_CODE_STORAGE_TALE = 1004;
    public static final int RESULT_CODE_STORAGE_SONG = 1005;
    /**
     * Intent key for a boolean flag that is passed unchanged to MTopLayout.startContent.
     */
    public static final String USE_TEDPERMISSION = "tedPermission";
    private final static String TAG = Player4UxActivity.class.getSimpleName();
    static final String mContentName = "2pm_sample_video";

    /**
     * Directory that holds the content zip and the unpacked document. When it is null or empty,
     * the bundled asset is unpacked into getFilesDir() instead. checkExpansionFiles also
     * overwrites it.
     */
    private String mContentsPath;
    private String mContentsTitle;
    private String mContentsRecordId;
    private boolean mUseTedPermission;
    private String mContentsMessage;
    private String mRemoteReadServer;

    /**
     * Cleared in onPause so HandlerCallback stops reposting itself, and set again in onResume
     * before the callback is posted.
     */
    boolean mRunMainLoop = true;
    /**
     * Created while the activity is constructed on the main thread, so the frame loop runs on the
     * UI thread that owns mLayout.
     */
    Handler mMainLoopHandler = new Handler();
    HandlerCallback mMainLoopCallback = new HandlerCallback();
    /**
     * The existence of DOC_FILE is the marker that extraction already happened. ZIP_FILE is the
     * default archive name inside mContentsPath, and ASSET_FILE is the archive bundled with the
     * app.
     */
    public static final String ZIP_FILE = "content.zip";
    private static final String DOC_FILE = "document.st";
    private static final String ASSET_FILE = "document.zip";

    /**
     * Starts empty, so onCreate always replaces it with the TRACKER_ID extra, which may be null
     * when that extra is absent.
     */
    private String mTrackerID = "";
    boolean hideNavigationBar = false;
    MTopLayout mLayout;
    /**
     * Written by LoadingAsyncTask on its background thread before it returns. It is read when the
     * layout is first started in repositionContent, which runs after that task's onPostExecute.
     */
    boolean mIsLocalFilePlaying;
    /**
     * Filled in by checkExpansionFiles from the package versionCode. expansionFilesDelivered
     * dereferences it, so it must be set first.
     */
    private XAPKFile xAPK;
    private String xAPKFileName;
    private String mContentsDir;

    /**
     * Describes the expected expansion file: whether it is the main file, which version number it
     * uses for naming, and the size passed to ExpansionHelper.doesFileExist.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * Frame loop. Every run queues itself again immediately, so the layout is driven as often as
     * the main message queue allows rather than on a fixed interval.
     */
    class HandlerCallback implements Runnable {
        public HandlerCallback() {
        }

        @Override
        public void run() {
            // Reposting happens before the layout work. Only clearing mRunMainLoop ends the chain,
            // and the run that sees the cleared flag still updates the layout one last time.
            if (mRunMainLoop) {
                mMainLoopHandler.post(this);
            }

            // If the layout reports that its app objects changed, it is invalidated for a full
            // redraw; otherwise only update() is called.
            if (mLayout != null) {
                if (mLayout.appObjectsChanged())
                    mLayout.invalidate();
                else
                    mLayout.update();
            }
        }
    }

    /**
     * Maps the content orientation to a sensor-based screen orientation: 1 gives portrait, 2 gives
     * free rotation, and 0 or 3 give landscape. Any other value leaves the current request
     * unchanged. The layout is created only on the first call; later calls only apply the new
     * content info. Every call posts a successful load event.
     */
    public void repositionContent(ContentInfo contentInfo) {
        Log.e(TAG, "repositionContent: " + contentInfo.orientation);
        switch (contentInfo.orientation) {
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            case 0:
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
        // First call only: build the layout, wire its three listeners, attach it to
        // fl_contents_main and start the content.
        if (mLayout == null) {
            ULog.e("LOG!!!!!콘텐츠00-4", "curTime : " + (System.currentTimeMillis() - MTopLayout.startTime) / 1000.0f);

            mLayout = new MTopLayout(this, false);
            mLayout.setOnMessageListener(new MTopLayout.OnMessageListener() {
                @Override
                public void onMessage(String message) {
                    // The checks are independent ifs rather than else-ifs, so every message is
                    // tested against each prefix in turn.
                    if (message.contentEquals("__close")) {
                        Destroy();
                    }

                    // screenCapture returns the saved file name or null, and the toast is shown
                    // only on success. The message string is looked up by name at runtime.
                    if (message.contentEquals("__capture")) {
                        String fname = mLayout.screenCapture(true);
                        if (fname != null) {
                            Toast.makeText(getBaseContext(), getResources().getIdentifier("screen_capture_msg", "string", getPackageName()), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // "__capture" does not start with "capture", so the two commands stay
                    // distinct; for example "capture1" sets the wallpaper and does not show the
                    // capture toast.
                    if (message.startsWith("capture")) {
                        setWallpaper();
                    }

                    // The payload is the text after the prefix:
                    // "EXTRA_TEXThello".split("EXTRA_TEXT") gives ["", "hello"], and index 1 is
                    // stored under EXTRA_RESULT.
                    if (message.startsWith("EXTRA_TEXT")) {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_RESULT, message.split("EXTRA_TEXT")[1]);
                        setResult(RESULT_CODE_TEXT, intent);
                    }
                    if (message.startsWith("EXTRA_XML")) {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_RESULT, message.split("EXTRA_XML")[1]);
                        setResult(RESULT_CODE_XML, intent);
                    }
                    if (message.startsWith("EXTRA_JSON")) {
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_RESULT, message.split("EXTRA_JSON")[1]);
                        setResult(RESULT_CODE_JSON, intent);
                    }
                }
            });

            // "tel:" URLs open the dialer with the number filled in, and everything else goes to
            // ACTION_VIEW. Any failure to start an activity, such as no app handling the URI, is
            // swallowed.
            mLayout.setOnLaunchAppListener(new MTopLayout.OnLaunchAppListener() {
                @Override
                public void onLaunchApp(String fullUrl) {
                    Uri uri;
                    if (fullUrl.startsWith("tel:")) {
                        uri = Uri.parse(fullUrl);
                        // open the dialer with the number filled in
                        Intent it = new Intent(android.content.Intent.ACTION_DIAL, uri);
                        try {
                            startActivity(it);
                        } catch (Exception e) {
                        }
                    } else {
                        uri = Uri.parse(fullUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                    ULog.e("LOG!!!!!콘텐츠03", "curTime : " + (System.currentTimeMillis() - MTopLayout.startTime) / 1000.0f);
                }
            });
            // Every page change turns off the static MTopLayout.writeLog flag.
            mLayout.setOnPageChangedListener(new MTopLayout.OnPageChangedListener() {
                @Override
                public void onPageChanged(String pageName) {
                    Log.e("Viewer!!!", "setOnPageChangedListener !!!");

                    MTopLayout.writeLog = false;
                    ULog.e("LOG!!!!!콘텐츠03", "curTime : " + (System.currentTimeMillis() - MTopLayout.startTime) / 1000.0f);
                }
            });

            ((FrameLayout)findViewById(R.id.fl_contents_main)).addView(mLayout);
            // The layout fills the container and is centred. The params are applied after addView,
            // which replaces the ones the container assigned.
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            param.gravity = Gravity.CENTER;
            mLayout.setLayoutParams(param);

            // Runs once, with the path (null when playing from the asset), the local-file flag set
            // by LoadingAsyncTask, and the flag from USE_TEDPERMISSION.
            mLayout.startContent(mContentsPath, mIsLocalFilePlaying, mUseTedPermission);
        }
        mLayout.setContentInfo(contentInfo);
        onPlayerLoaded(true, "");
    }

    /**
     * Records the start time before anything else because every timing log subtracts it. Logging
     * stays off until the WRITE_LOG extra has been read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MTopLayout.startTime = System.currentTimeMillis();
        ULog.useLog = false;
        super.onCreate(savedInstanceState);

        // When this system property is true, a non-cancelable dialog replaces all setup. Its
        // button posts a failed load event, opens developer settings and finishes the activity.
        if (SystemProperties.getBoolean("persist.sys.ui.hw", false)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.notification)
                    .setMessage(R.string.force_gpu_notify)
                    .setPositiveButton(R.string.go_to_developer_option,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    onPlayerLoaded(false, "force gpu notify!");
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                                    startActivity(intent);
                                    finish();
                                }
                            }).setCancelable(false).show();
            // Returning here skips setContentView, content loading and sensor registration.
            return;
        }

        setContentView(R.layout.main);

        Intent intent = getIntent();
        boolean writeLog = intent.getBooleanExtra(WRITE_LOG, false);
        ULog.useLog = writeLog;

        ULog.e("LOG!!!!!콘텐츠00", "curTime : " + MTopLayout.startTime);

        // Must come before any CoreLib.loadContent call in LoadingAsyncTask.
        CoreLib.init();
        ULog.e("LOG!!!!!콘텐츠00-1", "curTime : " + (System.currentTimeMillis() - MTopLayout.startTime) / 1000.0f + ": CoreLib.init");

        mContentsPath = intent.getStringExtra(EXTRA_CONTENTS_PATH);
        mContentsTitle = intent.getStringExtra(EXTRA_CONTENTS_TITLE);
        mContentsRecordId = intent.getStringExtra(EXTRA_CONTENTS_RECORD_ID);
        // "my_song" sets recordType to 1 and "my_book" sets it to 0, ignoring case. Any other id
        // leaves the static value as it was.
        if (mContentsRecordId != null) {
            if (mContentsRecordId.equalsIgnoreCase("my_song")) {
                AudioManager.recordType = 1;
            } else if (mContentsRecordId.equalsIgnoreCase("my_book")) {
                AudioManager.recordType = 0;
            }
        }
        mUseTedPermission = intent.getBooleanExtra(USE_TEDPERMISSION, false);
        mContentsMessage = intent.getStringExtra(EXTRA_CONTENTS_MESSAGE);

        ULog.e("Record", "mUseTedPermission: " + mUseTedPermission + ", ContentsRecordId : " + mContentsRecordId + ":" + AudioManager.recordType + ":" + mContentsPath + ":" + mContentsTitle);

        String contentZipFile = intent.getStringExtra(EXTRA_CONTENTS_ZIP_FILE);
        ULog.e("Record", "ContentZipFile::: " + contentZipFile);
        // Only the presence of the extra counts; its value is ignored.
        hideNavigationBar = intent.hasExtra(EXTRA_HIDE_NAVIGATOION);
        if (hideNavigationBar) {
            hideNavigationBar(0);
        }
        mRemoteReadServer = intent.getStringExtra(EXTRA_REMOTE_READ_SERVER);

        if (mTrackerID == null || mTrackerID.equals("")) {
            mTrackerID = intent.getStringExtra(TRACKER_ID);
        }

        // xml config
        Bundle bundle = intent.getBundleExtra(EXTRA_XML_CONFIG);
        // Written before extraction, into mContentsPath or the files directory, the same place
        // writeXmlConfig chooses.
        if (bundle != null) {
            writeXmlConfig(bundle);
        }

        /* 압축풀기 */
        if (mContentsPath != null && !TextUtils.isEmpty(mContentsPath)) {
            // The default archive is content.zip, overridden by EXTRA_CONTENTS_ZIP_FILE. The
            // document is expected next to the archive: a zip name of "sub/a.zip" means the
            // document is looked for in mContentsPath/sub.
            File file = new File(mContentsPath, ZIP_FILE);
            if (contentZipFile != null) {
                file = new File(mContentsPath, contentZipFile);
            }

            File docFile = new File(file.getParent() + "/" + DOC_FILE);

            // A missing document means the zip has not been unpacked. The task shows progress and
            // calls startContent(false) itself when it succeeds.
            if (!docFile.exists()) {
                findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                new ExtractZipFileTaskInSdcard(file).execute();
            } else {
                ULog.e("LOG!!!!!콘텐츠00-2", "curTime : " + (System.currentTimeMillis() - MTopLayout.startTime) / 1000.0f);
                startContent(false);
                ULog.e("LOG!!!!!콘텐츠00-9", "curTime : " + (System.currentTimeMillis() - MTopLayout.startTime) / 1000.0f);
            }
        } else {
            // With no contents path, the asset is unpacked again when the app versionCode rose
            // since the last recorded value, or when the document is missing. isVersionUpdated
            // stores the new version immediately, so it reports the same upgrade only once.
            if (isVersionUpdated()) {
                findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                new ExtractZipFileTaskInLocal().execute();
            } else {
                File docFile = getFileStreamPath(DOC_FILE);
                if (!docFile.exists()) {
                    findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                    new ExtractZipFileTaskInLocal().execute();
                } else {
                    startContent(true);
                }
            }
        }
        ULog.e("LOG!!!!!콘텐츠01", "curTime : " + (System.currentTimeMillis() - MTopLayout.startTime) / 1000.0f);

        // Sensor events only trigger a poll of the display rotation. The layout is told only when
        // that rotation differs from the last one seen, and prevRotation starting at -1 makes the
        // first event always forward.
        sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                final int curRotation = getWindowManager().getDefaultDisplay().getRotation();
                if (prevRotation == curRotation) {
                    return;
                }
                prevRotation = curRotation;
                ULog.e("CameraPreview.java", "onSensorChanged : " + curRotation);
                if (mLayout != null) {
                    mLayout.changeRotation(curRotation);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
                ULog.e("CameraPreview.java", "onAccuracyChanged : " + i);
            }
        };

        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor accSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        sensorManager.registerListener(sensorEventListener, accSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    int prevRotation = -1;
    SensorEventListener sensorEventListener;

    /**
     * Applies sticky immersive fullscreen after the delay through a fresh Handler on the calling
     * thread. It is called with 0 from the lifecycle methods, 100 after dialogs and volume keys,
     * and 500 after every touch.
     */
    private void hideNavigationBar(long millis_delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav
                                        // bar
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }, millis_delay);
    }

    /**
     * Builds an XAPKFile from the package versionCode (main file, size 0). If the expansion file
     * is present, it points mContentsPath at the obb folder, creates a per-file content folder
     * holding a .nomedia file, and extracts the obb unless the document already exists there.
     * Otherwise a dialog reports the failure and finishes.
     */
    private void checkExpansionFiles() {

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            xAPK = new XAPKFile(true, packageInfo.versionCode, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (expansionFilesDelivered()) {
            File extStorage = null;
            // Below API level R the public external storage root is used; from R on, the
            // app-specific external files directory is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                extStorage = Environment.getExternalStorageDirectory();
            } else {
                extStorage = getExternalFilesDir(null);
            }
            mContentsPath = extStorage.toString() + ExpansionHelper.EXP_PATH + getPackageName();
            // The content folder is named after the obb file with its ".obb" part removed; for
            // example "content.obb" gives a folder "content".
            mContentsDir = extStorage.toString() + ExpansionHelper.EXP_PATH + getPackageName() + File.separator + xAPKFileName.split(".obb")[0];
            new File(mContentsDir).mkdirs();
            File nomedia = new File(mContentsDir, ".nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String zipFile = mContentsPath + File.separator + xAPKFileName;
            File file = new File(zipFile);
            File docFile = new File(mContentsDir + "/" + DOC_FILE);
            if (!docFile.exists()) {
                findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
                new ExtractZipFileTaskInSdcard(file).execute();
            } else {
                startContent(false);
            }

        } else {
            // No expansion file: the OK button posts a failed load event and finishes the
            // activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.notification);
            builder.setMessage(R.string.expansion_file_not_found);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    onPlayerLoaded(false, "file can not find!");
                    dialog.cancel();
                    Player4UxActivity.this.finish();
                }
            });
            builder.create();
            builder.show();
        }

    }

    /**
     * Besides answering yes or no, this stores the computed file name in xAPKFileName, which
     * checkExpansionFiles then uses for paths.
     */
    private boolean expansionFilesDelivered() {
        xAPKFileName = ExpansionHelper.getExpansionAPKFileName(this, xAPK.mIsMain, xAPK.mFileVersion);
        if (!ExpansionHelper.doesFileExist(this, xAPKFileName, xAPK.mFileSize, false)) {
            return false;
        }
        return true;
    }

    /**
     * Serialises every bundle key as an element holding its string value, one per line inside
     * <root>. For example {mode: "a"} becomes <root>, a tab and <mode>a</mode>, then </root>. Any
     * failure is rethrown unchecked, which aborts onCreate.
     */
    private void writeXmlConfig(Bundle bundle) {
        Set<String> tags = bundle.keySet();
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag("", "root"); // <root>
            serializer.text("\n");
            for (String tag : tags) {
                serializer.text("\t");
                serializer.startTag("", tag); // <tag>
                serializer.text(bundle.getString(tag));
                serializer.endTag("", tag); // </tag>
                serializer.text("\n");
            }
            serializer.endTag("", "root"); // </root>
            serializer.endDocument();

            // Uses the same directory choice as extraction: mContentsPath when it is set,
            // otherwise the private files directory.
            File file = new File((TextUtils.isEmpty(mContentsPath) ? getFilesDir().getAbsolutePath() : mContentsPath) + "/xmlConfig.xml");
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(writer.toString().getBytes());
            fos.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the callback form of screenCapture. When the capture yields a file, its bytes are
     * streamed into WallpaperManager, and try-with-resources closes the stream. A null name does
     * nothing, and IO errors are only logged.
     */
    private void setWallpaper() {
        mLayout.screenCapture(true, new PlayerCallback() {
            @Override
            public void onScreenCapture(String fileName) {
                if (fileName != null) {
                    WallpaperManager wm = WallpaperManager.getInstance(getApplicationContext());
                    try (FileInputStream image = new FileInputStream(fileName)) {
                        wm.setStream(image);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Every touch schedules re-hiding of the system bars after 500 ms, whatever the
     * hideNavigationBar flag says, and then dispatches the event normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        hideNavigationBar(500);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Copies a captured file from the contents path (or the files directory when that path is
     * null) into the public DCIM folder in 1 KB chunks, then asks the media scanner to index it.
     * The scan request and the confirmation dialog go out even if the copy threw.
     */
    private void saveCaptureImage(String fileName) {
        String capturePath = mContentsPath;
        if (mContentsPath == null) {
            capturePath = getFilesDir().getAbsolutePath();
        }
        File file = new File(capturePath + "/" + fileName);
        File dcimFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName);

        try {
            InputStream inputStream = new FileInputStream(file);
            OutputStream outputStream = new FileOutputStream(dcimFile);

            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dcimFile)));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_capture_title);
        builder.setMessage(R.string.alert_capture_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Back is always consumed. If a fullscreen video is playing it is stopped; otherwise a quit
     * dialog appears, where yes runs Destroy and no re-hides the bars after 100 ms. Volume keys
     * also re-hide the bars but are still passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLayout != null) {
                if (VideoManager.isPlayingFullscreenVideo()) {
                    mLayout.stopVideo();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.notification)
                            .setMessage(R.string.really_quit)
                            .setPositiveButton(R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Destroy();
                                        }
                                    })
                            .setNegativeButton(R.string.no,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            hideNavigationBar(100);
                                        }
                                    })
                            .show();
                }
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.notification)
                        .setMessage(R.string.really_quit)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Destroy();
                                    }
                                })
                        .setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        hideNavigationBar(100);
                                    }
                                })
                        .show();
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            hideNavigationBar(100);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs only for configuration changes the activity handles itself, and forwards the new
     * orientation to the layout if it exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("onConfigurationChanged", "-------" + newConfig);
        super.onConfigurationChanged(newConfig);
        if (mLayout != null) {
            mLayout.notifyOrientationChanged(newConfig.orientation);
        }
    }

    /**
     * Loads the document through CoreLib off the UI thread. params[0] says whether the document is
     * in the private files directory. loaded becomes true only on a "NO_ERROR" result, and only
     * then does onPostExecute continue with startContent() on the UI thread.
     */
    class LoadingAsyncTask extends AsyncTask<Boolean, Void, Void> {
        boolean loaded = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            boolean isLocalFilePlaying = params[0];
            mIsLocalFilePlaying = isLocalFilePlaying;
            String writeDir;
            // Local playback reads the document unpacked from the asset; otherwise it reads from
            // mContentsPath.
            if (isLocalFilePlaying) {
                writeDir = getFilesDir().getAbsolutePath();
            } else {
                writeDir = mContentsPath;
            }
            ULog.e("CHAN", "isLocalFilePlaying: " + isLocalFilePlaying + ", writeDir: " + writeDir);
            final String docPath = writeDir + "/" + DOC_FILE;
            File docFile = new File(docPath);
            // The dialog must run on the UI thread. Returning early leaves loaded false, so
            // onPostExecute does nothing further.
            if (!docFile.exists()) {
                final String errorMsg = getString(R.string.file_not_found) + "( " + docPath + " )";
                // dialogs must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(Player4UxActivity.this)
                                .setTitle(R.string.warning)
                                .setMessage(errorMsg)
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog,
                                                                final int which) {
                                                onPlayerLoaded(false, "document.st file can not find!");
                                                Player4UxActivity.this.finish();
                                            }
                                        }).show();
                    }
                });
                return null;
            }

            long start = System.currentTimeMillis();
            //loadContent
            String ret;
            // A non-empty EXTRA_CONTENTS_MESSAGE selects the message variant. Both calls pass 0, 0
            // and the remote server extra, which may be null.
            if (mContentsMessage != null && !mContentsMessage.isEmpty()) {
                ret = CoreLib.loadContentWithMessage(docPath, 0, 0, mRemoteReadServer, mContentsMessage);
            } else {
                ret = CoreLib.loadContent(docPath, 0, 0, mRemoteReadServer);
            }
            ULog.e("LOG!!!!!콘텐츠00", "curTime 1: " + (System.currentTimeMillis() - MTopLayout.startTime) / 1000.0f + ":" + (System.currentTimeMillis() - start) / 1000.0f + ": CoreLib.loadContent");
            // CoreLib reports its result as text, compared exactly. This one message gets a
            // localised dialog; any other text except "NO_ERROR" posts a failure event, shows the
            // raw text in a toast and finishes.
            if (ret.contentEquals("Could not open file: Object version mismatch")) {
                final String errorMsg = getString(R.string.object_version_mismatch);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(Player4UxActivity.this)
                                .setTitle(R.string.warning)
                                .setMessage(errorMsg)
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog,
                                                                final int which) {
                                                onPlayerLoaded(false, "Could not open file: Object version mismatch!");
                                                dialog.dismiss();
                                                Player4UxActivity.this.finish();
                                            }
                                        }).show();
                    }
                });
                return null;
            } else if (!ret.contentEquals("NO_ERROR")) {
                final String errorMsg = ret;
                onPlayerLoaded(false, ret);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Player4UxActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
                Player4UxActivity.this.finish();
                return null;
            }
            loaded = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (loaded)
                startContent();
        }
    }

    /**
     * Entry point once the document is on disk; the flag tells the loader which directory to read.
     */
    public void startContent(boolean isLocalFilePlaying) {
        new LoadingAsyncTask().execute(isLocalFilePlaying);
    }

    /**
     * Called only from LoadingAsyncTask.onPostExecute after a "NO_ERROR" load, so CoreLib already
     * holds the content whose info is read here.
     */
    public void startContent() {
        ContentInfo contentInfo = new ContentInfo();
        CoreLib.getContentInfo(contentInfo);
        repositionContent(contentInfo);
    }

    /**
     * Pauses the layout and stops the frame loop; a callback already queued still runs once but
     * does not repost.
     */
    @Override
    protected void onPause() {
        Log.e(TAG, "onPause!!!!");
        super.onPause();

        if (mLayout != null) {
            mLayout.onPause();
        }
        mRunMainLoop = false;

        if (hideNavigationBar) {
            hideNavigationBar(0);
        }
    }

    /**
     * Keeps the screen on while visible and restarts the frame loop by setting the flag before
     * posting the callback.
     */
    @Override
    protected void onResume() {
        Log.e(TAG, "onResume!!!!");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onResume();
        if (mLayout != null) {
            mLayout.onResume();
        }
        mRunMainLoop = true;
        mMainLoopHandler.post(mMainLoopCallback);

        if (hideNavigationBar) {
            hideNavigationBar(0);
        }
    }

    /**
     * These three helpers post a Player4UxEvent and differ only in the boolean arguments they pass
     * along with the message.
     */
    private void onPlayerLoaded(boolean loadEndAction, String loadMsg) {
        Log.e(TAG, "onPlayerLoaded!!!!: " + loadEndAction + ", error: " + loadMsg);
        Player4UxBusProvider.getInstance().post(new Player4UxEvent(false, loadEndAction, false, loadMsg));
    }

    private void onPlayerDone(boolean loadEndAction, String loadMsg) {
        Log.e(TAG, "onPlayerDone!!!!: " + loadEndAction + ", error: " + loadMsg);
        Player4UxBusProvider.getInstance().post(new Player4UxEvent(true, true, loadEndAction, loadMsg));
    }

    private void onPlayerError(String loadMsg) {
        Log.e(TAG, "onPlayerError!!!!: " + loadMsg);
        Player4UxBusProvider.getInstance().post(new Player4UxEvent(true, true, true, loadMsg));
    }

    /**
     * Tears down the layout if Destroy has not already done so, and unregisters the rotation
     * listener registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy!!!!");
        if (mLayout != null) {
            mLayout.onDestroy();
            mLayout = null;
        }
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(sensorEventListener);

        super.onDestroy();
    }

    /**
     * Posts the done event first, then releases the layout and nulls it so onDestroy does not
     * destroy it a second time.
     */
    private void Destroy() {
        Log.e(TAG, "Destroy!!!!");
        onPlayerDone(true, "");
        if (mLayout != null) {
            mLayout.onDestroy();
            mLayout = null;
        }

        finish();
    }

    /**
     * Compares the installed versionCode with the stored one, which defaults to 1. With no stored
     * value, versionCode 5 returns true and stores 5, and the next launch returns false.
     * versionCode 1 returns false, leaving the decision to whether the document exists. A lookup
     * failure returns false.
     */
    private boolean isVersionUpdated() {
        //파일을 다시 풀게할 것인지
        PackageManager pm = getPackageManager();

        int ver = 0;
        try {
            ver = pm.getPackageInfo(getPackageName(), 0).versionCode;
            Log.e("test", "ver = " + ver);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        SharedPreferences prefs = getPreferences(0);
        int preVersionCode = prefs.getInt("versionCode", 1);
        Log.e("test", "pref versionCode = " + preVersionCode);
        if (preVersionCode < ver) {
            prefs = getPreferences(0);
            prefs.edit().putInt("versionCode", ver).commit();
            return true;
        }
        return false;
    }

    /**
     * Reports a failed extraction: toast, failed load event, finish. FileNotFoundErrorMessage does
     * the same for a missing asset.
     */
    private void errorMessage() {
        Toast.makeText(this, R.string.contents_construct_error, Toast.LENGTH_SHORT).show();
        onPlayerLoaded(false, "contents structure is wrong!");
        Player4UxActivity.this.finish();
    }

    private void FileNotFoundErrorMessage() {
        Toast.makeText(this, R.string.contents_not_found_error, Toast.LENGTH_SHORT).show();
        onPlayerLoaded(false, "contents file does not exist!");
        Player4UxActivity.this.finish();
    }

    /**
     * Unzips a content archive into its own parent directory, throttling progress updates. It
     * reports "Success" or "Fail" as a string, and anything other than "Success" ends in
     * errorMessage.
     */
    private class ExtractZipFileTaskInSdcard extends AsyncTask<String, ZipProgress, String> {
        File zipFile;

        public ExtractZipFileTaskInSdcard(File zipFile) {
            super();
            this.zipFile = zipFile;
            Log.e("ExtractZip", zipFile.getAbsolutePath());
        }

        /**
         * Read from the central directory before streaming; it is the denominator of the overall
         * percentage.
         */
        int entryCount = 0;

        @Override
        protected String doInBackground(String... params) {
            try {
                createDocumentFileInSdCard(zipFile);
                return "Success";
            } catch (Exception e) {
                e.printStackTrace();
                return "Fail";
            }
        }

        /**
         * A single instance is mutated on the worker thread and published by reference, so the UI
         * may show values newer than the moment of publishing.
         */
        ZipProgress zipProgress = new ZipProgress();

        @Override
        protected void onProgressUpdate(ZipProgress... values) {
            ZipProgress progress = values[0];
            String message = getString(R.string.progress_current) + " : " + progress.currentFilename + "(" + progress.currentPercent + "%)";
            ((TextView) findViewById(R.id.current_progress_text)).setText(message);

            message = getString(R.string.progress_total) + " : " + progress.currentIndex + " / " + entryCount + "(" + progress.totalPercent + "%)";
            ((TextView) findViewById(R.id.progress_text)).setText(message);
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.progress_layout).setVisibility(View.GONE);
            if (!result.contentEquals("Success")) {
                errorMessage();
                return;
            }

            startContent(false);
        }

        private final static long INTERVAL = 500;
        long lastCall = 0;

        /**
         * The archive is opened as a ZipFile only to count its entries and is then read again
         * sequentially with ZipInputStream for extraction.
         */
        private void createDocumentFileInSdCard(File zipFile) throws Exception {
            ZipFile zipArchive = new ZipFile(zipFile);
            entryCount = zipArchive.size();
            zipArchive.close();
            ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
            String basePath = zipFile.getParent();
            ZipEntry ze = null;
            int i = 0;
            while ((ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                // Runs before anything is written, so an entry that resolves outside basePath
                // aborts the whole extraction as "Fail".
                checkEntryInsideBase(new File(basePath), fileName);
                zipProgress.currentFilename = fileName;

                i++;
                // Integer percentage of entries reached; for example entry 3 of 12 gives 25.
                int totalPercent = i * 100 / entryCount;

                zipProgress.currentIndex = i;
                zipProgress.totalPercent = totalPercent;
                if (ze.isDirectory()) {
                    new File(basePath, fileName).mkdirs();
                    continue;
                }
                // Parent folders are created for nested names, because an archive need not contain
                // separate directory entries.
                if (ze.getName().indexOf("/") != -1) {
                    File dir = new File(basePath, fileName).getParentFile();
                    if ((!dir.exists()) && (!dir.mkdirs())) {
                        throw new IOException("Unable to create folder " + dir);
                    }
                }
                ULog.e("LOG", "unzip : " + fileName);
                String writeFileName = basePath + "/" + fileName;
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(writeFileName);
                    final byte[] buffer = new byte[4096 * 1];
                    int count;
                    long fileSize = ze.getSize();
                    long totalSize = 0;

                    while ((count = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        totalSize += count;

                        // Per-file percentage from bytes written against the entry size: 8192 of
                        // 16384 gives 50. An empty entry never enters the loop, so a size of 0 is
                        // never divided by.
                        zipProgress.currentPercent = (int) (totalSize * 100 / fileSize);
                        callPublishProgress(false);
                    }
                } finally {
                    zis.closeEntry();
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e2) {

                        }
                    }
                }
                zis.closeEntry();
                // Forced publish so each completed entry shows up even within the 500 ms throttle.
                callPublishProgress(true);
            }

            zis.close();
        }

        /**
         * Compares canonical paths, so ".." and symbolic links are resolved first. With base /a/b,
         * the entry "../b2/x" resolves to /a/b2/x and is rejected because the check requires the
         * "/a/b/" prefix with a separator, not just "/a/b".
         */
        private void checkEntryInsideBase(File baseDir, String entryName) throws IOException {
            String baseCanonical = baseDir.getCanonicalPath();
            String targetCanonical = new File(baseDir, entryName).getCanonicalPath();
            if (!targetCanonical.equals(baseCanonical)
                    && !targetCanonical.startsWith(baseCanonical + File.separator)) {
                throw new IOException("Invalid zip entry: " + entryName);
            }
        }

        /**
         * Publishes when forced or when more than INTERVAL ms have passed since the last publish;
         * lastCall starting at 0 makes the first call publish.
         */
        private void callPublishProgress(boolean force) {
            long curTime = System.currentTimeMillis();

            if (force || curTime > lastCall + INTERVAL) {
                publishProgress(zipProgress);
                lastCall = curTime;
            }
        }
    }

    /**
     * Progress state shared by both extraction tasks: current entry name and its percentage, entry
     * index and overall percentage.
     */
    private class ZipProgress {
        String currentFilename;
        int currentPercent, totalPercent;
        int currentIndex;
    }

    /**
     * Unpacks the bundled asset archive into getFilesDir(). A missing asset gives "FileNotFound",
     * an extraction error gives "Fail", and success continues with startContent(true).
     */
    private class ExtractZipFileTaskInLocal extends AsyncTask<String, ZipProgress, String> {
        public ExtractZipFileTaskInLocal() {
            super();
        }

        int entryCount = 0;

        @Override
        protected String doInBackground(String... params) {
            try {
                // The stream is opened and closed immediately, only to find out whether the asset
                // exists.
                ZipInputStream assetZip = new ZipInputStream(getAssets().open(ASSET_FILE));
                assetZip.close();
            } catch (IOException e) {
                e.printStackTrace();
                return "FileNotFound";
            }
            //파일이 있다면 create file
            try {
                createDocumentFileInLocal();
                return "Success";
            } catch (Exception e) {
                e.printStackTrace();
                return "Fail";
            }
        }

        ZipProgress zipProgress = new ZipProgress();

        @Override
        protected void onProgressUpdate(ZipProgress... values) {
            ZipProgress progress = values[0];
            // Unlike the external task, the current line shows a generic file label instead of the
            // entry name.
            String message = getString(R.string.progress_current) + " " + getString(R.string.file) + "(" + progress.currentPercent + "%)";
            ((TextView) findViewById(R.id.current_progress_text)).setText(message);

            message = getString(R.string.progress_total) + " : " + progress.currentIndex + " / " + entryCount + "(" + progress.totalPercent + "%)";
            ((TextView) findViewById(R.id.progress_text)).setText(message);
        }

        @Override
        protected void onPostExecute(String result) {
            findViewById(R.id.progress_layout).setVisibility(View.GONE);
            if (result.contentEquals("Fail")) {
                errorMessage();
                return;
            }
            if (result.contentEquals("FileNotFound")) {
                FileNotFoundErrorMessage();
                return;
            }

            startContent(true);
        }


        private final static long INTERVAL = 500;
        long lastCall = 0;

        private void createDocumentFileInLocal() throws Exception {
            // Asset streams cannot be opened as a ZipFile, so the count is read from the raw
            // archive tail.
            entryCount = getZipEntryCount();
            ZipInputStream zis = new ZipInputStream(getAssets().open(ASSET_FILE));
            ZipEntry ze = null;
            int i = 0;
            while ((ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                zipProgress.currentFilename = fileName;

                i++;
                // Same integer percentage as the external task; for example entry 1 of 4 gives 25.
                int totalPercent = i * 100 / entryCount;

                zipProgress.currentIndex = i;
                zipProgress.totalPercent = totalPercent;
                if (ze.isDirectory()) {
                    new File(getFilesDir(), fileName).mkdirs();
                    continue;
                }
                if (ze.getName().indexOf("/") != -1) {
                    File dir = new File(getFilesDir(), fileName).getParentFile();
                    if ((!dir.exists()) && (!dir.mkdirs())) {
                        throw new IOException("Unable to create folder " + dir);
                    }
                }

                FileOutputStream out = null;
                try {
                    // Entry names are resolved relative to the private files directory.
                    out = new FileOutputStream(new File(getFilesDir(), fileName));
                    final byte[] buffer = new byte[4096 * 1];
                    int count;
                    long fileSize = ze.getSize();
                    long totalSize = 0;

                    while ((count = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        totalSize += count;

                        // Same per-file percentage as the external task; for example 4096 of 16384
                        // bytes gives 25.
                        zipProgress.currentPercent = (int) (totalSize * 100 / fileSize);
                        callPublishProgress(false);
                    }
                } finally {
                    zis.closeEntry();
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e2) {

                        }
                    }
                }
                callPublishProgress(true);
            }
            zis.close();
        }

        private void callPublishProgress(boolean force) {
            long curTime = System.currentTimeMillis();

            if (force || curTime > lastCall + INTERVAL) {
                publishProgress(zipProgress);
                lastCall = curTime;
            }
        }

        // reads the 2-byte little-endian entry count stored 12 bytes before the end of the zip
        private int getZipEntryCount() throws IOException {
            // openFd works only for assets stored uncompressed in the package. available() serves
            // as the file length: a 1000-byte asset skips 988 bytes, and bytes 0x0A then 0x00 give
            // (0 << 8) | 10 = 10 entries.
            AssetFileDescriptor file = getAssets().openFd(ASSET_FILE);
            FileInputStream inputStream = file.createInputStream();
            long skipPos = inputStream.available() - 12;
            long skipped = inputStream.skip(skipPos);
            if (skipped != skipPos) {
                throw new IOException("file skip fail");
            }
            int firstByte = inputStream.read();
            if (firstByte == -1) {
                throw new IOException("read fail");
            }
            int secondByte = inputStream.read();
            if (secondByte == -1) {
                throw new IOException("read fail");
            }
            file.close();
            return (secondByte << 8) | firstByte;
        }
    }

    /**
     * Handles request 111 with non-null data. The picked image is decoded at full size and retried
     * at inSampleSize 4 (a quarter of the width and height) if memory runs out. It is re-encoded
     * as JPEG at quality 100 into a fixed file name, and that path is handed to
     * CoreLib.photoSetFileName.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        if (requestCode == 111) {
            if (null != imageReturnedIntent) {
                Uri image = imageReturnedIntent.getData();
                Bitmap bitmap = null;
                try {
                    AssetFileDescriptor fileDescriptor = getContentResolver().openAssetFileDescriptor(image, "r");

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    try {
                        options.inSampleSize = 1;
                        bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
                    } catch (OutOfMemoryError e1) {
                        try {
                            options.inSampleSize = 4;
                            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getBaseContext(), "Image File need too large memory.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    fileDescriptor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                File outputFile;
                // Below API level R the file goes to the external storage root, and from R on to
                // the app-specific external files directory.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    outputFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/player4uxCameraCapture.jpg");
                } else {
                    outputFile = new File(getExternalFilesDir(null).getAbsolutePath() + "/" + "player4uxCameraCapture.jpg");
                }

                try {
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // If decoding failed, bitmap is null here; the resulting
                        // NullPointerException is caught below, so nothing is written and CoreLib
                        // is not called.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);//Bitmap compressing format
                        byte[] b = baos.toByteArray();

                        FileOutputStream fos = new FileOutputStream(outputFile);

                        fos.write(b);
                        fos.close();

                        CoreLib.photoSetFileName(outputFile.getPath());

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The IAudioPopup methods differ only in the drawable shown and whether the information popup
     * has a button; the caller's listener receives the user's action.
     */
    @Override
    public void showRecordAlert(IActionListener listener) {
        ULog.e("Record!!!", "showRecordAlert");
        showInformationPopup(listener, R.drawable.bg_recod, false);
    }

    @Override
    public void showStorageShortAlert(IActionListener listener) {
        ULog.e("Record!!!", "showStorageShortAlert");
        showInformationPopup(listener, R.drawable.bg_delete, true);
    }

    @Override
    public void showRecordCompleteAlert(IActionListener listener) {
        ULog.e("Record!!!", "showRecordCompleteAlert");
        showInformationPopup(listener, R.drawable.bg_stop, false);
    }

    /**
     * From recording to book, a StorageAlert is shown instead. Its yes returns the song code when
     * the record id is non-empty and not "my_book", otherwise the tale code, and then shuts the
     * player down.
     */
    @Override
    public void showPlayPopup(boolean fromRecordingToBook, IActionListener listener) {
        if (fromRecordingToBook) {
            ULog.e("Record!!!", "StorageAlert");
            StorageAlert alert = new StorageAlert(this);
            alert.setActionListener(new IActionListener() {

                @Override
                public void actionYes(String keyword) {
                    if (mContentsRecordId != null && !mContentsRecordId.isEmpty() && !mContentsRecordId.equalsIgnoreCase("my_book")) {
                        setResult(RESULT_CODE_STORAGE_SONG);
                    } else {
                        setResult(RESULT_CODE_STORAGE_TALE);
                    }
                    Player4UxActivity.this.Destroy();
                }

                @Override
                public void actionNo() {
                }
            });
            alert.show();

        } else {
            ULog.e("Record!!!", "bg_listen");
            showInformationPopup(listener, R.drawable.bg_listen, false);
        }
    }

    @Override
    public void showMergePopup(IActionListener listener) {
        ULog.e("Record!!!", "showMergePopup");
        showInformationPopup(listener, R.drawable.bg_recodplease, true);
    }

    /**
     * Shared builder for the information popups: picture, optional button and the caller's
     * listener.
     */
    void showInformationPopup(IActionListener listener, int drawable, boolean isButton) {
        InformationAlert alert = new InformationAlert(this);
        alert.setInformation(drawable);
        alert.setButton(isButton);
        alert.setActionListener(listener);
        alert.show();
    }

    /**
     * Nothing is shown, and the listener is never called, when the contents title is null or
     * empty.
     */
    @Override
    public void showFileNamePopup(IActionListener listener) {
        if (mContentsTitle != null && !mContentsTitle.isEmpty()) {
            ULog.e("Record!!!", "showFileNamePopup");
            FileNameAlert alert = new FileNameAlert(this);
            alert.setActionListener(listener);
            alert.setContentsTitle(mContentsTitle);
            alert.show();
        }
    }

}
