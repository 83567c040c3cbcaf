/*
 * Drives the viewer plug-in end to end under Robolectric. Each test builds a zipped book in a
 * temporary folder and starts the viewer, either through the host's method calls or through
 * Player4UxManager directly. It then runs the device loop and checks what reached the Dart side,
 * which activities started, which files were extracted and what result the activity set. The close
 * method after each test queues a close message so no viewer stays open, because a second start
 * while one plays is refused. zip, book and args build the inputs, and Heard records listener
 * callbacks as strings so a whole sequence can be compared at once.
 */
package kr.co.welrirex.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kr.co.welrirex.Player4UxHelper;
import kr.co.welrirex.Player4UxListener;
import kr.co.welrirex.Player4UxManager;
import kr.co.welrirex.Player4UxResultData;
import kr.co.welrirex.Player4UxResultListener;
import kr.co.welrirex.Player4UxResultLoadedData;
import kr.co.welrirex.R;
import kr.co.welrirex.playercore.BroadcastMessageQueue;
import kr.co.welrirex.playercore.CoreLib;
import kr.co.welrirex.playercore.MTopLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import example.PluginHost;

@RunWith(RobolectricTestRunner.class)
public class Player4UxActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A fresh host per test instance; the assertions read its started activities and the messages
     * it sent to Dart.
     */
    final PluginHost host = new PluginHost();

    /** The content closes the viewer, so that the next one may open. */
    @After
    public void close() throws Exception {
        // A queued message takes effect only once the device loop runs, which is why add is always
        // followed by runDevice, here and in contentMessagesSetResultsAndClose.
        BroadcastMessageQueue.add("__close");
        host.runDevice();
    }

    /**
     * Names ending in '/' become folder entries with no data; every other entry holds "data of "
     * plus its name, which tests read back to check extraction. Closing the ZipOutputStream also
     * closes target.
     */
    static void zip(OutputStream target, String... entries) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(target)) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                if (!entry.endsWith("/"))
                    zip.write(("data of " + entry).getBytes());
                zip.closeEntry();
            }
        }
    }

    /** dir/book.zip names the content; dir/book/book.zip holds it. */
    File book(String... entries) throws Exception {
        // newFolder gives a new folder on each call, so several books in one test never collide.
        File bookDir = new File(tmp.newFolder(), "book");
        bookDir.mkdirs();
        zip(new FileOutputStream(new File(bookDir, "book.zip")), entries);
        // The returned file itself is never created; what counts is its name and its parent, and
        // extraction lands in parent/book, where the first test reads img/a.png.
        return new File(bookDir.getParent(), "book.zip");
    }

    /**
     * Pairs arguments in order, so args("a", "1", "b", "2") gives {a=1, b=2}; it expects an even
     * count.
     */
    static Map<String, Object> args(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    /** Hears the manager's results as the helper does. */
    static class Heard implements Player4UxListener {
        /**
         * One line per callback, so onLoaded(true, "") adds "loaded true " with a trailing space
         * and the list prints as "[loaded true ]".
         */
        final List<String> events = new ArrayList<>();

        public void onLoaded(boolean success, String errorMessage) {
            events.add("loaded " + success + " " + errorMessage);
        }

        public void onEnd(boolean endPlay, String errorMessage) {
            events.add("end " + endPlay + " " + errorMessage);
        }

        public void onError(String errorMessage) {
            events.add("error " + errorMessage);
        }
    }

    @Test
    public void opensExtractsLoadsThenBackYesEndsIt() throws Exception {
        // Three entries, the folder entry included, which the progress text checked below reports
        // as "3 / 3".
        File book = book("document.st", "img/", "img/a.png");
        // The call answers with a string, compared here as a whole.
        assertEquals("success true", host.call("startUgenesisHelper", args("contentsPath", book.getPath())));

        // The image was extracted into the book folder next to the returned path, with the bytes
        // zip() wrote.
        assertEquals("data of img/a.png", new String(Files.readAllBytes(new File(book.getParent(), "book/img/a.png").toPath())));
        Activity viewer = host.started.get(0);
        assertTrue(((TextView) viewer.findViewById(R.id.progress_text)).getText().toString().contains("3 / 3"));
        assertTrue(((ViewGroup) viewer.findViewById(R.id.fl_contents_main)).getChildAt(1) instanceof MTopLayout);
        assertEquals(true, host.lastToDart("loadedListener").get("success"));

        // Back and then the confirmation yes; the endPlay result is checked only after both.
        host.act("back");
        host.act("yes");
        assertEquals(true, host.lastToDart("resultListener").get("endPlay"));
        assertTrue(viewer.isFinishing());
        assertTrue(viewer.isDestroyed());
        // No sensor listener may stay registered once the viewer is destroyed.
        assertTrue(shadowOf((SensorManager) viewer.getSystemService(Activity.SENSOR_SERVICE)).getListeners().isEmpty());
    }

    @Test
    public void aSecondStartWhileAViewerIsOpenIsRefusedUntilItEnds() throws Exception {
        String book = book("document.st").getPath();
        host.call("startUgenesisHelper", args("contentsPath", book));
        // The first viewer is still open, so this start is refused with the error below, and no
        // second activity is started.
        host.call("startUgenesisWithMessageHelper", args("contentsPath", book, "title", "T", "message", "M"));
        assertEquals(Map.of("success", false, "errorMessage", "contents is still playing!"), host.lastToDart("loadedListener"));
        assertEquals(1, host.started.size());

        // Calling close directly ends the first viewer; after that the same book opens again as a
        // second activity.
        close();
        host.call("startUgenesisHelper", args("contentsPath", book));
        assertEquals(2, host.started.size());
        assertEquals(true, host.lastToDart("loadedListener").get("success"));
    }

    @Test
    public void zipWithoutDocumentIsNeverReportedLoaded() throws Exception {
        // The zip has no document.st, so nothing is reported loaded while the viewer waits.
        host.call("startUgenesisHelper", args("contentsPath", book("img/a.png").getPath()));
        assertNull(host.lastToDart("loadedListener"));

        // Answering yes then gives a single failure, and toDart holds exactly that one message.
        host.act("yes");
        assertEquals(false, host.lastToDart("loadedListener").get("success"));
        assertEquals(1, host.toDart.size());
    }

    @Test
    public void missingContentsPathIsReported() throws Exception {
        // A path that does not exist is refused before any activity starts.
        host.call("startUgenesisHelper", args("contentsPath", tmp.getRoot() + "/none.zip"));
        assertEquals(false, host.lastToDart("loadedListener").get("success"));
        assertEquals("contents path file does not exist!", host.lastToDart("loadedListener").get("errorMessage"));
        assertTrue(host.started.isEmpty());
    }

    @Test
    public void titleAndMessageReachTheViewer() throws Exception {
        // heard is static in CoreLib, so it is cleared first to drop what earlier tests left in
        // it.
        CoreLib.heard.clear();
        assertEquals("success true", host.call("startUgenesisWithMessageHelper", args("contentsPath", book("document.st").getPath(), "title", "Lesson", "message", "Hello")));
        assertEquals("Lesson", host.started.get(0).getIntent().getStringExtra(Player4UxActivity.EXTRA_CONTENTS_TITLE));
        // The message is not an intent extra like the title; it reaches CoreLib as "message:" plus
        // its text.
        assertTrue(CoreLib.heard.contains("message:Hello"));
        assertEquals(true, host.lastToDart("loadedListener").get("success"));
    }

    /** A host app that bundles assets/document.zip. */
    public static class BundlingHost extends Player4UxActivity {
        static File apk;

        @Override
        public AssetManager getAssets() {
            AssetManager assets = new AssetManager();
            assets.addAssetPath(apk.getPath());
            return assets;
        }
    }

    /** Opens the viewer without a contents path in a host app that bundles this zip. */
    Heard openBundled(byte[] bytes) throws Exception {
        // newFile gives a distinct apk per call, so openBundled can run twice in one test.
        BundlingHost.apk = tmp.newFile("host.apk");
        try (ZipOutputStream apk = new ZipOutputStream(new FileOutputStream(BundlingHost.apk))) {
            ZipEntry entry = new ZipEntry("assets/document.zip");
            // A STORED entry needs its size and CRC set before putNextEntry, as ZipOutputStream
            // rejects it otherwise.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(bytes.length);
            CRC32 crc = new CRC32();
            crc.update(bytes);
            entry.setCrc(crc.getValue());
            apk.putNextEntry(entry);
            apk.write(bytes);
        }
        Heard heard = new Heard();
        // Null contents path, so the manager falls back to the bundled asset; the intent it starts
        // is taken from the shadow application and relaunched as BundlingHost so the overridden
        // getAssets is used.
        new Player4UxManager(host.flutterActivity, heard).startPlayContent(null, null, false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PluginHost.start(BundlingHost.class, intent);
        // Lets extraction and loading finish before the caller reads heard.
        host.runDevice();
        return heard;
    }

    @Test
    public void withoutContentsPathTheBundledAssetIsExtractedAndLoaded() throws Exception {
        ByteArrayOutputStream document = new ByteArrayOutputStream();
        zip(document, "document.st", "img/", "img/a.png");
        Heard heard = openBundled(document.toByteArray());

        // Bundled content is extracted into the app's files folder, not next to any zip.
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(new File(files, "document.st").exists());
        assertTrue(new File(files, "img/a.png").exists());
        assertEquals("[loaded true ]", heard.events.toString());
    }

    @Test
    public void aFileThatCannotBeWrittenFailsTheExtractionInsteadOfLoading() throws Exception {
        String tooLong = "img/" + "\uAC00".repeat(300) + ".png"; // longer than a file name may be here
        // The same write failure is checked on both paths, an explicit contentsPath and the
        // bundled asset, and both give the same error.
        host.call("startUgenesisHelper", args("contentsPath", book("document.st", tooLong).getPath()));
        assertEquals(Map.of("success", false, "errorMessage", "contents structure is wrong!"), host.lastToDart("loadedListener"));

        ByteArrayOutputStream document = new ByteArrayOutputStream();
        zip(document, "document.st", tooLong);
        assertEquals("[loaded false contents structure is wrong!]", openBundled(document.toByteArray()).events.toString());
    }

    @Test
    public void withoutContentsPathOrAssetTheMissingFileIsReported() throws Exception {
        Heard heard = new Heard();
        // No contents path and no assets/document.zip, so the manager reports the missing file
        // through onLoaded.
        new Player4UxManager(host.flutterActivity, heard).startPlayContent(null, null, false);
        host.runDevice();
        assertEquals("[loaded false contents file does not exist!]", heard.events.toString());
    }

    @Test
    public void xmlConfigIsWrittenInTheContentFolder() throws Exception {
        File content = new File(book("document.st").getParent(), "book");
        Bundle config = new Bundle();
        config.putString("level", "3");
        // Started straight from an intent, bypassing the plug-in, with the content folder and zip
        // name as separate extras; each Bundle key becomes an element under <root> in
        // xmlConfig.xml.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Player4UxActivity.class)
                .putExtra(Player4UxActivity.EXTRA_CONTENTS_PATH, content.getPath())
                .putExtra(Player4UxActivity.EXTRA_CONTENTS_ZIP_FILE, "book.zip")
                .putExtra(Player4UxActivity.EXTRA_XML_CONFIG, config);
        PluginHost.start(Player4UxActivity.class, intent);
        String xml = new String(Files.readAllBytes(new File(content, "xmlConfig.xml").toPath()));
        assertTrue(xml, xml.contains("<root>") && xml.contains("<level>3</level>"));

        // without a contents path it goes with the local content
        Robolectric.buildActivity(Player4UxActivity.class, new Intent().putExtra(Player4UxActivity.EXTRA_XML_CONFIG, config)).create();
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "xmlConfig.xml").exists());
    }

    @Test
    public void contentMessagesSetResultsAndClose() throws Exception {
        host.call("startUgenesisHelper", args("contentsPath", book("document.st").getPath()));
        Activity viewer = host.started.get(0);

        // A message starting with EXTRA_TEXT or EXTRA_JSON sets the result, with the rest of the
        // message as EXTRA_RESULT. Each one replaces the last and neither closes the viewer; only
        // __close does.
        BroadcastMessageQueue.add("EXTRA_TEXTanswer");
        host.runDevice();
        assertEquals(Player4UxActivity.RESULT_CODE_TEXT, shadowOf(viewer).getResultCode());
        assertEquals("answer", shadowOf(viewer).getResultIntent().getStringExtra(Player4UxActivity.EXTRA_RESULT));

        BroadcastMessageQueue.add("EXTRA_JSON{\"a\":1}");
        host.runDevice();
        assertEquals(Player4UxActivity.RESULT_CODE_JSON, shadowOf(viewer).getResultCode());
        assertEquals("{\"a\":1}", shadowOf(viewer).getResultIntent().getStringExtra(Player4UxActivity.EXTRA_RESULT));
        assertFalse(viewer.isFinishing());

        BroadcastMessageQueue.add("__close");
        host.runDevice();
        assertEquals(true, host.lastToDart("resultListener").get("endPlay"));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void unityHelperUsesTheCurrentActivity() throws Exception {
        // The Unity helper finds its activity through this static field, which stays set for the
        // tests that follow.
        UnityPlayer.currentActivity = host.flutterActivity;
        List<String> heard = new ArrayList<>();
        Player4UxHelper helper = new Player4UxHelper();
        helper.Init(new Player4UxResultListener() {
            public void onLoaded(Player4UxResultLoadedData data) {
                heard.add("loaded " + data._success);
            }

            public void onLoaded(boolean success, String errorMessage) {
            }

            public void onResult(Player4UxResultData data) {
            }

            public void onResult(boolean endPlay, String errorMessage) {
            }
        });
        String book = book("document.st").getPath();
        helper.PlayContents(book);
        helper.PlayContents(book); // before the first has started
        host.runDevice();
        // The second call fails at once with loaded false, so it is heard before the first call's
        // loaded true, which comes only when the device loop runs.
        assertEquals("[loaded false, loaded true]", heard.toString());
        assertEquals(1, host.started.size());

        // With the static listener cleared, PlayContents has no one to answer; the test passes as
        // long as this throws nothing.
        Player4UxHelper._resultListener = null; // no Init
        new Player4UxHelper().PlayContents(book);
    }
}
