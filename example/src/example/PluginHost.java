/*
 * Lets a command line drive the plug-in inside a Robolectric test. main hands its arguments to a
 * JUnit run of this class. In the sandbox, the constructor prepares the device and attaches the
 * plug-in through a messenger that records every call toward Dart and keeps the handler the
 * plug-in registers. host turns the arguments into one call and a list of actions. After the call
 * and after each action, runDevice moves the device clock on, starting and driving the activities
 * the plug-in asked for.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import com.norvilix.ugenesis_viewer.UgenesisViewerPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Does the Flutter host's part on a Robolectric device: loads the plug-in, attaches an activity and
 * sends it the one method call given on the command line.
 *
 * <pre>PluginHost METHOD [key=value ...] [@back] [@yes] [@wait]</pre>
 *
 * It prints every call the plug-in sends to Dart and what comes back through Result, starts each
 * activity the plug-in starts with the intent it gave, and lets the device run until the delayed
 * listener calls have gone out. Then each action in turn: @back presses Back in the last started
 * activity, @yes presses the positive button of the dialog shown last, @wait lets three more
 * seconds pass. The device's shadows below are registered for the host and the tests alike in
 * src/test/resources/robolectric.properties.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHost {
    /** The calls the plug-in sent to Dart, in order. */
    public final List<MethodCall> toDart = new ArrayList<>();
    /** The intents of the activities the plug-in started, and those activities, in order. */
    public final List<Intent> intents = new ArrayList<>();
    public final List<Activity> started = new ArrayList<>();
    /** Their controllers, through which the device pauses, resumes and destroys them. */
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /** The device's Settings.Secure.ANDROID_ID and serial. */
    public static final String ANDROID_ID = "3f2a9c41d07be586", SERIAL = "PH0123456789";
    /**
     * Built and set up while the fields are initialised, before the constructor body runs, so it
     * already exists when the constructor hands it to the plug-in as its activity.
     */
    public final Activity flutterActivity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The handler the plug-in registered through the messenger; call sends to it, and if the
     * plug-in registers more than once only the last one is kept.
     */
    private MethodChannel.MethodCallHandler dartSide;

    public static void main(String[] commandLine) {
        if (commandLine.length == 0) {
            System.out.println("usage: PluginHost METHOD [key=value ...] [@back] [@yes] [@wait]");
            System.exit(2);
        }
        // the run below loads this class again in Robolectric's sandbox: hand the call over
        System.setProperty("pluginhost.call", String.join("\n", commandLine));
        // JUnit runs the single test, host, which reads the joined arguments back from the
        // property. System properties belong to the JVM rather than to a class loader, so the
        // sandboxed copy of the class sees them.
        org.junit.runner.Result result = new JUnitCore().run(PluginHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The device's surfaces: each SurfaceView's surface is made when the view is attached to the
     * window (and at once for a callback added later).
     */
    @Implements(SurfaceView.class)
    public static class ReadySurface extends ShadowSurfaceView {
        @RealObject
        SurfaceView view;
        final FakeSurfaceHolder surface = new FakeSurfaceHolder() {
            @Override
            public void addCallback(Callback callback) {
                super.addCallback(callback);
                // A callback added after the view is attached would otherwise never hear
                // surfaceCreated, since onAttachedToWindow has already run; one added before
                // attaching waits for it.
                if (view.isAttachedToWindow())
                    callback.surfaceCreated(this);
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return surface;
        }

        @Implementation
        @Override
        protected void onAttachedToWindow() {
            for (SurfaceHolder.Callback callback : surface.getCallbacks())
                callback.surfaceCreated(surface);
        }
    }

    /** The device's video playback: the real VideoView over Robolectric's media player. */
    @Implements(VideoView.class)
    public static class ShownVideoView extends ReadySurface {
    }

    /** The device's wallpaper (Robolectric's own shadow of it needs SDK 36 classes). */
    @Implements(WallpaperManager.class)
    public static class Wallpaper {
        /**
         * Static, so it can be read from outside the shadow after the plug-in has set the
         * wallpaper; null until then, or when decodeStream cannot decode the data.
         */
        public static Bitmap set;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCrop, boolean allowBackup, int which) {
            set = BitmapFactory.decodeStream(data);
            return 1;
        }
    }

    /**
     * The device's media store: each file written to the shared folders is in it, and a delete by
     * path removes the file.
     */
    public static class MediaStoreOfTheDevice extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Only a selection of exactly the DATA column deletes: its one argument is taken as a
            // file path, and 1 comes back only when File.delete succeeds, 0 otherwise.
            return (MediaStore.MediaColumns.DATA + "=?").equals(selection) && new File(selectionArgs[0]).delete() ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Device state is put in place before the plug-in is created, so anything it reads while
     * attaching already sees it. The engine binding then gets a messenger of this host's own, and
     * the activity binding yields flutterActivity.
     */
    public PluginHost() {
        // what every device has: an id, a serial, free storage and a media store
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        ShadowBuild.setSerial(SERIAL);
        // Registers the root path with 4,000,000 blocks, of which 2,000,000 are free and 2,000,000
        // available, so storage queries see it half full.
        ShadowStatFs.registerStats("/", 4_000_000, 2_000_000, 2_000_000);
        Robolectric.setupContentProvider(MediaStoreOfTheDevice.class, MediaStore.AUTHORITY);
        UgenesisViewerPlugin plugin = new UgenesisViewerPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(new BinaryMessenger() {
            @Override
            public void send(String channel, MethodCall call) {
                System.out.println("to Dart: " + call.method + " " + call.arguments);
                toDart.add(call);
            }

            @Override
            public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
                dartSide = handler;
            }
        }));
        plugin.onAttachedToActivity(() -> flutterActivity);
    }

    @Test
    public void host() throws Exception {
        String[] args = System.getProperty("pluginhost.call").split("\n");
        // every medium on this device plays for four seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 100));
        Map<String, Object> arguments = new HashMap<>();
        List<String> actions = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].startsWith("@")) {
                actions.add(args[i].substring(1));
            } else {
                String[] keyValue = args[i].split("=", 2);
                // Only the exact words true and false become Booleans; anything else, such as True
                // or 1, stays a String. Splitting on the first '=' only keeps "a=b" whole in
                // "q=a=b".
                boolean flag = keyValue[1].equals("true") || keyValue[1].equals("false");
                arguments.put(keyValue[0], flag ? (Object) Boolean.valueOf(keyValue[1]) : keyValue[1]);
            }
        }
        call(args[0], arguments);
        for (String action : actions) {
            act(action);
        }
    }

    /** Sends a method call as Dart would, runs the device, and returns what came back. */
    public String call(String method, Map<String, Object> arguments) throws Exception {
        // A one-element array, so the anonymous Result can write into it; it stays "no answer" if
        // the plug-in has not replied by the time onMethodCall returns.
        String[] answer = {"no answer"};
        dartSide.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = "success " + result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = "error " + errorCode + " " + errorMessage;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        });
        // Printed before the device runs: a reply that arrives during runDevice still changes the
        // returned string but is not printed.
        System.out.println("result: " + answer[0]);
        runDevice();
        return answer[0];
    }

    /**
     * back: Back in the last started activity; yes: the positive button of the last dialog; wait:
     * nothing. Then the device runs on.
     */
    public void act(String action) throws Exception {
        System.out.println("action: " + action);
        if (action.equals("back")) {
            // Back goes to the most recently started activity even if it has since finished; with
            // none started, get throws.
            Activity top = started.get(started.size() - 1);
            // A down event and then an up event, as a key press delivers them; Activity acts on
            // Back only at the tracked up event, so both are needed for onBackPressed to run.
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (action.equals("yes")) {
            // Both the AndroidX and the platform AlertDialog are handled; any other latest dialog,
            // or none, means no click.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof androidx.appcompat.app.AlertDialog) {
                ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else if (dialog instanceof android.app.AlertDialog) {
                ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        runDevice();
    }

    /** The arguments of the last call to Dart of that method, or null. */
    public Map<?, ?> lastToDart(String method) {
        Map<?, ?> arguments = null;
        for (MethodCall call : toDart) {
            if (call.method.equals(method))
                arguments = (Map<?, ?>) call.arguments;
        }
        return arguments;
    }

    /**
     * Runs the device for three seconds: the main looper's tasks in time order (the viewer's frame
     * loop among them), the background tasks, and each activity the plug-in asked for, started as
     * Android would.
     */
    public void runDevice() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 60 slices of 50 ms make three seconds of device time, for example from uptime 1000 to
        // 4000.
        for (int step = 0; step < 60; step++) {
            long until = SystemClock.uptimeMillis() + 50;
            // At most three tasks per slice. In the slice ending at 1050, tasks due at 1010 and
            // 1040 run, while one due at 1060 waits. The cap also ends a slice whose tasks keep
            // posting immediate tasks.
            for (int task = 0; task < 3; task++) {
                Duration next = looper.getNextScheduledTaskTime();
                if (next.isZero() || next.toMillis() > until)
                    break;
                looper.runOneTask();
            }
            if (SystemClock.uptimeMillis() < until)
                ShadowSystemClock.advanceBy(Duration.ofMillis(until - SystemClock.uptimeMillis()));
            // A short real pause gives threads outside the looper, such as a download thread, time
            // to run before the next slice.
            Thread.sleep(5);
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("started: " + intent + " " + intent.getExtras());
                intents.add(intent);
                if (intent.getComponent() != null) {
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                    for (ActivityController<? extends Activity> below : running)
                        if (below.get().isResumed())
                            below.pause();
                    running.add(controller);
                    started.add(start(controller));
                }
            }
            // as Android does: an activity that finished is stopped and destroyed, the top one resumed
            ActivityController<? extends Activity> top = null;
            // Walks in start order: finishing activities not yet destroyed are paused if resumed,
            // then stopped and destroyed; the last one not finishing becomes the new top.
            for (ActivityController<? extends Activity> controller : running) {
                if (controller.get().isFinishing() && !controller.get().isDestroyed())
                    (controller.get().isResumed() ? controller.pause() : controller).stop().destroy();
                else if (!controller.get().isFinishing())
                    top = controller;
            }
            // For example, when the second of two started activities finishes, the first, paused
            // when the second started, is resumed here; flutterActivity is not in running and is
            // left alone.
            if (top != null && !top.get().isResumed())
                top.resume();
        }
    }

    /**
     * Starts an activity: created and shown, then resumed. The looper is left to runDevice, since
     * the viewer's frame loop never lets it fall idle.
     */
    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return start(Robolectric.buildActivity(activity, intent));
    }

    static <T extends Activity> T start(ActivityController<T> controller) {
        return controller.create().start().postCreate(null).visible().resume().postResume().get();
    }
}
