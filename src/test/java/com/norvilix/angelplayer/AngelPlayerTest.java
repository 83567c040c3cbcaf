/*
 * Robolectric tests that start the player from each entry point: Flutter plugin calls through
 * PluginHost, AngelPlayerManager, and the Unity helper. They check which media was opened, what
 * the listeners heard and what the player activity returned. ShadowMediaPlayer fakes playback:
 * media() gives every source a fixed length, and the tests call host.runDevice() wherever playback
 * must reach its end. A local HttpServer serves bytes for the streaming and download tests, and
 * the NoWidevine shadow records DRM requests on a device that returns no DRM info.
 */
package com.norvilix.angelplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.Activity;
import android.content.Intent;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;

import com.norvilix.angelplayer.progressivedownload.ProgressiveDownloadListener;
import com.norvilix.angelplayer.widevine.DrmVideoInfo;
import com.norvilix.angelplayer.widevine.WidevineUtil;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import example.PluginHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AngelPlayerTest.NoWidevine.class)
public class AngelPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A new instance is made for each test, because JUnit builds the test class once per test
     * method.
     */
    final PluginHost host = new PluginHost();
    final Heard heard = new Heard();
    /**
     * Filled by the MediaInfo provider in media(), in the order in which players open their
     * sources.
     */
    final List<DataSource> opened = new ArrayList<>();
    HttpServer server;

    /** A device without Widevine: each rights request is kept and gets no DRM info. */
    @Implements(DrmManagerClient.class)
    public static class NoWidevine {
        /**
         * Static, so it holds the last request across tests until a later request overwrites it.
         */
        static DrmInfoRequest asked;

        /**
         * Records each request and returns null for it; the licence test expects the manager to
         * answer false in that case.
         */
        @Implementation protected DrmInfo acquireDrmInfo(DrmInfoRequest request) { asked = request; return null; }
    }

    /** Hears the manager as the helper does, and the helper as a Unity game does. */
    static class Heard implements AngelPlayerListener, AngelPlayerResultListener {
        final List<String> events = new ArrayList<>();

        public void onLoaded(boolean ok, String error) { events.add("loaded " + ok + " " + error); }
        public void onEnd(boolean end, String error) { events.add("end " + end + " " + error); }
        public void onError(String error) { events.add("error " + error); }
        public void onResult(boolean end, String error) { onEnd(end, error); }
        public void onLoaded(AngelPlayerResultLoadedData data) { onLoaded(data._success, data._errorMessage); }
        public void onResult(AngelPlayerResultData data) { onEnd(data._endPlay, data._errorMessage); }
    }

    /** Every medium opened plays for ms; opened lists them in order. */
    void media(int ms) {
        // add() always returns true, so every source gets a MediaInfo lasting ms with a
        // preparation delay of 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> opened.add(source) ? new MediaInfo(ms, 100) : null);
    }

    String movie() throws IOException {
        // An empty file that exists, which is enough to pass the existence check, since the media
        // info comes from the shadow.
        return tmp.newFile().getPath();
    }

    AngelPlayerManager manager() {
        return new AngelPlayerManager(host.flutterActivity, heard);
    }

    String serve(byte[] body) throws IOException {
        // Port 0 lets the system choose a free port, which is read back for the URL; every path
        // returns the same body.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The response length is set to the body size, so a client knows the total size up
            // front.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/movie.mp4";
    }

    @After
    public void stopServer() {
        // Only tests that called serve() have a server to stop.
        if (server != null) server.stop(0);
    }

    @Test
    public void pluginPlaysTheFileAndReportsTheEndWhenItComes() throws Exception {
        media(4000);
        String movie = movie();
        // The plugin call answers at once, and the loaded event reaches Dart before any playback;
        // no result is sent until the device runs.
        assertEquals("success true", host.call("startAngelPlayerHelper", Map.of("contentsPath", movie)));
        assertEquals(List.of(toDataSource(movie)), opened);
        assertEquals(Map.of("success", true, "errorMessage", ""), host.lastToDart("playerLoadedListener"));
        assertNull(host.lastToDart("playerResultListener"));

        host.runDevice();
        // The 4000 ms medium has ended after runDevice, so the result reports a full play.
        assertEquals(Map.of("endPlay", true, "errorMessage", ""), host.lastToDart("playerResultListener"));
    }

    @Test
    public void backBeforeTheEndReportsNotEndedAndCancels() throws Exception {
        media(60000);
        host.call("startAngelPlayerHelper", Map.of("contentsPath", movie()));
        // The back press comes before the 60 s medium can end.
        host.act("back");
        assertEquals(false, host.lastToDart("playerResultListener").get("endPlay"));
        // The player is the first activity the host saw start.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host.started.get(0)).getResultCode());
    }

    @Test
    public void missingOrEmptyPathAndASecondStartWhilePlayingAreRefused() throws Exception {
        media(4000);
        // Each refused start answers with an error through the loaded listener and starts no
        // activity.
        host.call("startAngelPlayerHelper", Map.of("contentsPath", tmp.getRoot() + "/none.mp4"));
        assertEquals(Map.of("success", false, "errorMessage", "movie path file does not exist!"), host.lastToDart("playerLoadedListener"));
        host.call("startAngelPlayerHelper", Map.of("contentsPath", ""));
        assertEquals("movie path is empty!", host.lastToDart("playerLoadedListener").get("errorMessage"));
        assertTrue(host.started.isEmpty());

        host.call("startAngelPlayerHelper", Map.of("contentsPath", movie()));
        // This second start comes while the first is still playing, because the device has not run
        // yet.
        host.call("startAngelPlayerHelper", Map.of("contentsPath", movie()));
        assertEquals("movie is still playing!", host.lastToDart("playerLoadedListener").get("errorMessage"));
        assertEquals(1, host.started.size());
    }

    @Test
    public void bunchPlaysEachFileInOrderAndEndsOnce() throws Exception {
        media(1000);
        String first = movie(), second = movie();
        manager().startPlayContentBunch(new ArrayList<>(List.of(first, second)));
        host.runDevice();
        assertEquals(List.of(toDataSource(first), toDataSource(second)), opened);
        // The whole bunch produces one loaded event and one end event, not one of each per file.
        assertEquals("[loaded true , end true ]", heard.events.toString());
    }

    @Test
    public void forResultGivesTheCallerTheEndAndTheContinuousFlag() throws Exception {
        media(1000);
        // Built without a listener, so the outcome comes back only as the activity result for
        // request code 7.
        new AngelPlayerManager(host.flutterActivity).startPlayContentForResult(movie(), 7, true);
        assertEquals(7, shadowOf(host.flutterActivity).peekNextStartedActivityForResult().requestCode);
        host.runDevice();
        Activity player = host.started.get(0);
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        Intent result = shadowOf(player).getResultIntent();
        assertTrue(result.getBooleanExtra(AngelPlayerAct.RESULT_END_PLAY, false));
        // The continuous flag, given as true, reaches the result intent.
        assertTrue(result.getBooleanExtra("com.norvilix.angelplayer.INTENTKEY_CONTINUOUS_PLAY", false));
    }

    @Test
    public void streamingPlaysAUrlServedHere() throws Exception {
        media(1000);
        // 1000 zero bytes are served; the shadow's media info drives playback, so the body need
        // not be a real video.
        String url = serve(new byte[1000]);
        manager().startPlayStreamingContent(url, 3);
        host.runDevice();
        assertEquals(List.of(toDataSource(url)), opened);
        assertEquals("[loaded true , end true ]", heard.events.toString());
    }

    @Test
    public void progressiveDownloadWritesTheFileWhilePlayingAndIsHeardUntilCancelled() throws Exception {
        media(4000);
        // The bytes come from a fixed seed, so the written file can be compared byte for byte and
        // every run sees the same data.
        byte[] body = new byte[300_000];
        new Random(1).nextBytes(body);
        String url = serve(body);
        File dir = new File(tmp.getRoot(), "down");
        List<String> progress = new ArrayList<>();
        ProgressiveDownloadListener listener = new ProgressiveDownloadListener() {
            public void onProgress(long downloaded, long total, boolean completed) {
                progress.add(downloaded + "/" + total + " " + completed);
            }
        };
        AngelPlayerManager.listenDownload(host.flutterActivity, listener);
        AngelPlayerManager manager = new AngelPlayerManager(host.flutterActivity);
        manager.startProgressiveDownload(new DrmVideoInfo(), url, dir.getPath(), "a.mp4", 4);
        host.runDevice();
        // Unlike plain playback, the player activity is not finishing after the device has run.
        assertFalse(host.started.get(0).isFinishing());
        assertEquals(List.of(toDataSource(url)), opened);
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "a.mp4").toPath()));
        // The last progress event reports all 300 000 bytes and sets completed.
        assertEquals("300000/300000 true", progress.get(progress.size() - 1));

        // After the listener is removed, the preview download must still write the file while no
        // progress reaches the listener.
        AngelPlayerManager.cancelListenDownload(host.flutterActivity, listener);
        progress.clear();
        manager.startProgressiveDownloadForPreview(new DrmVideoInfo(), url, dir.getPath(), "b.mp4", 5);
        host.runDevice();
        host.runDevice();
        // The preview download still writes the whole body.
        assertEquals(body.length, new File(dir, "b.mp4").length());
        assertEquals(List.of(), progress);
    }

    @Test
    public void licenceRequestsCarryTheInfoAndAnErrorAnswersFalse() {
        DrmVideoInfo info = new DrmVideoInfo();
        info.appId = "app";
        info.contentId = "c 1";
        info.isPurchasedItem = true;
        // In the expected URL, the space becomes "+", null fields become empty parameters and the
        // boolean is written as "true".
        assertEquals("http://127.0.0.1:8080/widevine/license?appId=app&contentId=c+1&type=&store=&isPurchasedItem=true&deviceId=&locale=",
                WidevineUtil.changeDrmContentPath(info));
        List<Boolean> answers = new ArrayList<>();
        AngelPlayerManager manager = new AngelPlayerManager(host.flutterActivity);
        manager.drmAcquireLicense("test", info, answers::add);
        // The plain licence request sends the full licence URL under the asset URI key.
        assertEquals(WidevineUtil.changeDrmContentPath(info), NoWidevine.asked.get("WVAssetURIKey"));
        manager.drmAcquireLicenseForMuf("test", info, answers::add);
        // The MUF variant sends the raw contentId as the asset URI and sends appId under its own
        // key.
        assertEquals("c 1", NoWidevine.asked.get("WVAssetURIKey"));
        assertEquals("app", NoWidevine.asked.get("appId"));
        // NoWidevine returns no DRM info, so both requests answer false.
        assertEquals(List.of(false, false), answers);
    }

    @Test
    public void drmAndAdPlayPassTheirExtrasAndPlayTheContent() throws Exception {
        media(1000);
        String movie = movie();
        DrmVideoInfo info = new DrmVideoInfo();
        info.contentId = "c1";
        AngelPlayerManager manager = manager();
        // Set before the start, so the ad flag is expected on the launch intent.
        manager.setAdPlay(true);
        manager.drmStartPlayContent(info, movie);
        host.runDevice();
        // The first intent the host recorded is the one that launched the player.
        Intent intent = host.intents.get(0);
        assertEquals("c1", intent.getStringExtra("com.norvilix.angelplayer.INTENTKEY_DRM_CONTENTID"));
        assertTrue(intent.getBooleanExtra("com.norvilix.angelplayer.INTENTKEY_AD_PLAY", false));
        assertEquals(List.of(toDataSource(movie)), opened);
        assertEquals("[loaded true , end true ]", heard.events.toString());
    }

    @Test
    public void unityHelperPlaysInTheCurrentActivity() throws Exception {
        media(1000);
        // Set before the helper is used, since the test expects playback in this activity.
        UnityPlayer.currentActivity = host.flutterActivity;
        AngelPlayerHelper helper = new AngelPlayerHelper();
        helper.Init(heard);
        helper.PlayContents(movie());
        host.runDevice();
        assertEquals("[loaded true , end true ]", heard.events.toString());
    }

    @Test
    public void unplayableContentFailsTheLoadAndAnErrorWhilePlayingEndsIt() throws Exception {
        String none = tmp.getRoot() + "/none.mp4", unreadable = movie(), breaking = movie();
        // This file exists, but opening it throws, so the expected load error carries (1, 0).
        ShadowMediaPlayer.addException(toDataSource(unreadable), new IOException("unreadable"));
        MediaInfo dies = new MediaInfo(60000, 100);
        // The error fires 500 ms into the 60 s medium, with what 100 and extra 0, after loading
        // succeeded; so loading reports true and the end reports false with (100, 0).
        dies.scheduleErrorAtOffset(500, 100, 0);
        ShadowMediaPlayer.addMediaInfo(toDataSource(breaking), dies);
        // Each path gets its own manager and device run, so the events build up in order in the
        // shared Heard.
        for (String path : List.of(none, unreadable, breaking)) {
            manager().startPlayContent(path);
            host.runDevice();
        }
        // The missing file fails before any player opens, and its error names the path.
        assertEquals("[loaded false file does not exist: " + none + ", loaded false The video can not be played. (1, 0), "
                + "loaded true , end false The video can not be played. (100, 0)]", heard.events.toString());
    }
}
