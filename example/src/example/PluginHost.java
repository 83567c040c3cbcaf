package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import com.norvilix.ugenesis_viewer.UgenesisViewerPlugin;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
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
 * seconds pass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PluginHost.ShownVideoView.class)
public class PluginHost {
    /** The calls the plug-in sent to Dart, in order. */
    public final List<MethodCall> toDart = new ArrayList<>();
    /** The intents of the activities the plug-in started, and those activities, in order. */
    public final List<Intent> intents = new ArrayList<>();
    public final List<Activity> started = new ArrayList<>();
    public final Activity flutterActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private MethodChannel.MethodCallHandler dartSide;

    public static void main(String[] commandLine) {
        if (commandLine.length == 0) {
            System.out.println("usage: PluginHost METHOD [key=value ...] [@back] [@yes] [@wait]");
            System.exit(2);
        }
        // the run below loads this class again in Robolectric's sandbox: hand the call over
        System.setProperty("pluginhost.call", String.join("\n", commandLine));
        org.junit.runner.Result result = new JUnitCore().run(PluginHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The device's video playback: the real VideoView over Robolectric's media player, with its
     * surface ready once the view exists.
     */
    @Implements(VideoView.class)
    public static class ShownVideoView extends ShadowSurfaceView {
        final FakeSurfaceHolder surface = new FakeSurfaceHolder() {
            @Override
            public void addCallback(Callback callback) {
                super.addCallback(callback);
                callback.surfaceCreated(this);
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return surface;
        }
    }

    public PluginHost() {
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
            Activity top = started.get(started.size() - 1);
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (action.equals("yes")) {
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
        for (int step = 0; step < 60; step++) {
            long until = SystemClock.uptimeMillis() + 50;
            for (int task = 0; task < 3; task++) {
                Duration next = looper.getNextScheduledTaskTime();
                if (next.isZero() || next.toMillis() > until)
                    break;
                looper.runOneTask();
            }
            if (SystemClock.uptimeMillis() < until)
                ShadowSystemClock.advanceBy(Duration.ofMillis(until - SystemClock.uptimeMillis()));
            Thread.sleep(5);
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("started: " + intent + " " + intent.getExtras());
                intents.add(intent);
                if (intent.getComponent() != null)
                    started.add(start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
            }
        }
    }

    /**
     * Starts an activity: created and shown, then resumed. The looper is left to runDevice, since
     * the viewer's frame loop never lets it fall idle.
     */
    public static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).create().start().postCreate(null).visible().resume().postResume().get();
    }
}
