// Stand-in for the native content engine (not rebuilt here). Plain: a readable document loads,
// the content is one page, no events are reported, and every other call is accepted.
package kr.co.welrirex.playercore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CoreLib {
    /** The content's global version; the engine reads it from the loaded document. */
    public static int globalVersion = 27;

    /** The content's audio volume, which scales every sound it plays. */
    public static float audioVolume = 1.0f;

    /** What the engine has been told, one entry a call, e.g. "recordStoppedEvent". */
    public static final List<String> heard = new ArrayList<String>();

    private static void hear(String call) {
        synchronized (heard) {
            heard.add(call);
        }
    }

    public static void init() {
        hear("init");
    }

    /**
     * Only checks that the path is a readable file: width, height and remoteReadServer are ignored
     * and nothing in the file is read, so any readable file gives NO_ERROR.
     */
    public static String loadContent(String file, int width, int height, String remoteReadServer) {
        File document = new File(file);
        if (!document.isFile() || !document.canRead()) {
            return "Could not open file: " + file;
        }
        hear("loadContent:" + file);
        return "NO_ERROR";
    }

    public static String loadContentWithMessage(String file, int width, int height, String remoteReadServer, String message) {
        String ret = loadContent(file, width, height, remoteReadServer);
        if (ret.equals("NO_ERROR")) {
            hear("message:" + message);
        }
        return ret;
    }

    /** One landscape page of 1024 x 768 core units. */
    public static void getContentInfo(ContentInfo info) {
        info.orientation = 0;
        info.width = 1024;
        info.height = 768;
    }

    /**
     * Returns the static field, 27 unless a caller changes it, rather than a value taken from the
     * loaded document.
     */
    public static int curGlobalVersion() {
        return globalVersion;
    }

    /**
     * The id is ignored, so every id gets the one shared static volume.
     */
    public static float getAudioVolume(int id) {
        return audioVolume;
    }

    public static void checkSupportInfo(SupportInfo info) {
    }

    public static boolean existsAppObjectOperations() {
        return false;
    }

    public static AppObjectOperation[] checkAppObjectOperations() {
        return new AppObjectOperation[0];
    }

    public static void checkAppObjectInfo(long id, AppObjectInfo info) {
    }

    public static boolean existsTextEditObjectOperations() {
        return false;
    }

    public static TextEditObjectOperation[] checkTextEditObjectOperations() {
        return new TextEditObjectOperation[0];
    }

    public static void checkTextEditObjectInfo(long id, TextEditObjectInfo info) {
    }

    public static ClickEventObject[] getClickEventObjects() {
        return new ClickEventObject[0];
    }

    public static void pressEvent(int id, float x, float y, boolean passAppEvents) {
        hear("pressEvent:" + id + ":" + x + "," + y);
    }

    public static void moveEvent(int id, float x, float y) {
    }

    public static void releaseEvent(int id, float x, float y) {
        hear("releaseEvent:" + id + ":" + x + "," + y);
    }

    public static void pause() {
    }

    public static void resume() {
    }

    public static void readTextFeatures(String contentDir) {
    }

    public static void photoSetFileName(String path) {
        hear("photoSetFileName:" + path);
    }

    public static void setCoreCameraState(boolean on) {
        hear("setCoreCameraState:" + on);
    }

    public static void notifyVideoStopped() {
    }

    public static void notifyVideoStoppedById(int id) {
        hear("notifyVideoStoppedById:" + id);
    }

    public static void recordStoppedEvent() {
        hear("recordStoppedEvent");
    }

    public static void recordFailedEvent() {
        hear("recordFailedEvent");
    }

    public static void recordMergeCompletedEvent() {
        hear("recordMergeCompletedEvent");
    }

    public static void setTextEditObjTextString(String text) {
    }

    public static void textEditUpdate(String text) {
    }
}
