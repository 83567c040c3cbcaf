/*
 * Keeps a static registry of AudioObject instances keyed by integer id and drives playback, voice
 * recording and the saving of recorded MP3 files for one activity. A playback request releases any
 * object matching the same id, looks for a parent object already playing the same path, and hands
 * the data to a new AudioObject. Bulk calls pause, resume, stop or change volume across the
 * registry. Recording runs either a MediaRecorder writing a 3GP file or an Mp3Recorder, each
 * guarded by its own flag, and user choices arrive through IAudioPopup dialogs on the activity.
 * init must run first, because popups, storage paths and bar hiding all use the stored activity.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;

import com.buihha.audiorecorder.Mp3Recorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class AudioManager {
    final static String TAG = AudioManager.class.getSimpleName();

    /**
     * Upper bound on getPlayingTime for an existing object to count as a duplicate parent in
     * isPlayingSound.
     */
    final static long judgeDuplicatePlay = 300;
    /**
     * Time of the last accepted stopAllAudio call, used to drop repeat calls that come within 100
     * ms of it.
     */
    static long stoppedTime = 0;

    /**
     * Registry of live objects keyed by id, so each id holds at most one object; the helpers below
     * iterate over values(), which is a live view of this map.
     */
    static HashMap<Integer, AudioObject> mAudioObjectMap = new HashMap<Integer, AudioObject>();

    /**
     * Must be the activity passed to init and must implement IAudioPopup, since the popup methods
     * cast it; getRecordPath, getOutputMp3 and hideNavigationBar also read it.
     */
    static Activity context;
    static MTopLayout topLayout;

    public static void init(Activity context, MTopLayout topLayout) {
        ULog.e(TAG, "init");
        AudioManager.context = context;
        AudioManager.topLayout = topLayout;
    }

    /**
     * Replaces any object already stored under the id, so a second add for id 5 keeps only the
     * newer object.
     */
    public static void addAudioObjectList(int id, AudioObject object) {
        if (mAudioObjectMap.containsKey(id))
            mAudioObjectMap.remove(id);

        ULog.e(TAG, "addAudioObjectList: " + id);
        mAudioObjectMap.put(id, object);
    }

    public static void removeAudioObjectList(int id) {
        if (mAudioObjectMap.containsKey(id))
            mAudioObjectMap.remove(id);
    }

    /**
     * Uses the path's hashCode as the id, so playing the same path again replaces its earlier
     * playback through the id-based removal in playAudio.
     */
    public static void playAudio(String path, float volume) {
        playAudio(path.hashCode(), path, false, volume, false, path);
    }

    public static void stopAllAudio() {
        ULog.e(TAG, "stopAllAudio begin: " + mAudioObjectMap.size());
        // Debounce: with stoppedTime at 1000, a call at 1050 returns at once, while a call at 1120
        // goes ahead and sets stoppedTime to 1120.
        long curtime = System.currentTimeMillis();
        if ((curtime - stoppedTime) < 100)
            return;

        stoppedTime = curtime;

        Collection<AudioObject> c = mAudioObjectMap.values();

        // Each pass takes the first value from a fresh iterator, releases it and removes it by its
        // id, which shrinks the live view; a new iterator is needed on every pass because removal
        // invalidates the old one.
        while(true) {
            if (c.size() == 0)
                break;

            Iterator<AudioObject> itr = c.iterator();
            AudioObject object = itr.next();
            object.release();
            removeAudioObjectList(object.id);
            ULog.e(TAG, "stopAllAudio: " + object.id);
        }

        // Clears whatever the loop left, so the registry is empty afterwards.
        mAudioObjectMap.clear();
        ULog.e(TAG, "stopAllAudio end: " + mAudioObjectMap.size());
    }

    public static void pauseAllAudio() {
        Collection<AudioObject> c = mAudioObjectMap.values();
        Iterator<AudioObject> itr = c.iterator();
        AudioObject object;
        while (itr.hasNext()) {
            object = itr.next();
            object.pause();
        }
    }

    public static void resumeAllAudio() {
        Collection<AudioObject> c = mAudioObjectMap.values();
        Iterator<AudioObject> itr = c.iterator();
        AudioObject object;
        while (itr.hasNext()) {
            object = itr.next();
            object.resume();
        }
    }

    /**
     * Stops at the first value matching the id; the break matters because the map was just
     * modified, and advancing the iterator further would throw ConcurrentModificationException.
     */
    public static void removeAudioObject(int id) {
        Collection<AudioObject> c = mAudioObjectMap.values();
        Iterator<AudioObject> itr = c.iterator();
        AudioObject object;
        while (itr.hasNext()) {
            object = itr.next();
            if (object.isEqual(id)) {
                object.release();
                removeAudioObjectList(id);
                break;
            }
        }
    }

    /**
     * Returns the first parent object with the same path whose playing time is at most
     * judgeDuplicatePlay, letting a new object for the same sound link to it. Returns null when
     * none qualifies or the map is empty; the id is only logged.
     */
    public static AudioObject isPlayingSound(int id, String path) {
        Collection<AudioObject> c = mAudioObjectMap.values();
        Iterator<AudioObject> itr = c.iterator();
        while (itr.hasNext()) {
            AudioObject object = itr.next();
            if (object.isParents() && object.isEqual(path) && object.getPlayingTime() <= judgeDuplicatePlay) {
                ULog.e(TAG, "duplicate id: " + id + ", parents id: " + object.id);
                return object;
            }
        }

        return null;
    }

    public static void playAudio(int id, String path, boolean isLoop, float volume, boolean isRecord, String recordPath) {
        ULog.e(TAG, "playAudio : " + id + " : " + path + " : " + volume + " : " + recordPath + " : " + isRecord + " : " + isLoop);

        // Master volume is read before the old object under this id is released, then passed with
        // the per-call volume to setData.
        float masterVolume = CoreLib.getAudioVolume(id);
        removeAudioObject(id);

        // Recorded playback uses recordPath, so path may be null when isRecord is true, as it is
        // in showPlayPopup.
        String newPath = isRecord ? recordPath : path;
        AudioObject parentObject = isPlayingSound(id, newPath);
        AudioObject object = new AudioObject(id, parentObject);
        object.setData(newPath, volume, masterVolume, isLoop, isRecord);
    }

    public static void stopAudio(int id) {
        ULog.e(TAG, "stopAudio id: " + id);
        removeAudioObject(id);
    }

    public static void pauseAudio(int id) {
        if (mAudioObjectMap.containsKey(id)) {
            ULog.e(TAG, "pauseAudio id: " + id);
            AudioObject object = mAudioObjectMap.get(id);
            object.pause();
        }
    }

    public static void resumeAudio(int id) {
        ULog.e(TAG, "resumeAudio id: " + id);
        if (mAudioObjectMap.containsKey(id)) {
            AudioObject object = mAudioObjectMap.get(id);
            object.resume();
        }
    }

    /**
     * Pauses every object but keeps each one in the registry, so loadAllAudio can resume them.
     */
    public static void saveAllAudio() {
        Collection<AudioObject> c = mAudioObjectMap.values();
        Iterator<AudioObject> itr = c.iterator();
        AudioObject object;
        while (itr.hasNext()) {
            object = itr.next();
            ULog.e(TAG, "saveAllAudio id: " + object.id);
            object.pause();
        }
    }


    // record
    static final String RECORD_FILE = "record.3gp";
    static final String RECORD_TALE = "/Norvilix/record/";
    static final String RECORD_SONG = "/Norvilix/recordsong/";
    public static final int RECORD_TYPE_TALE = 0;
    public static final int RECORD_TYPE_SONG = 1;
    /**
     * Chooses the folder in getOutputMp3; any value other than RECORD_TYPE_SONG picks the tale
     * folder.
     */
    public static int recordType = RECORD_TYPE_TALE;


    static Mp3Recorder mp3Recorder;
    static MediaRecorder recorder;

    /**
     * The MP3 recorder and the MediaRecorder are tracked by separate flags; endRecord checks the
     * MediaRecorder flag first.
     */
    static boolean isRecordingMp3 = false;
    static boolean isRecording = false;

    /**
     * Records microphone input as AMR narrowband in a 3GP container at getRecordPath, and does
     * nothing while a MediaRecorder recording is active. If prepare or start fails, the recorder
     * is released and isRecording stays false.
     */
    public static void startRecord() {
        try {
            if (!isRecording) {
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(getRecordPath());
                recorder.prepare();
                recorder.start();
                isRecording = true;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            recorder.release();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
        }
    }

    /**
     * When the target file already exists, the user is asked whether to go on. Yes continues to
     * the free-space check; No reports a failure event on global version 27 or later and a stopped
     * event otherwise.
     */
    public static void startRecord(final String path) {
        ULog.e(TAG, "startRecord : " + path);
        File f = new File(path);
        if(f.exists()) {
            IAudioPopup popup = (IAudioPopup)context;
            popup.showRecordAlert(new IActionListener() {
                @Override
                public void actionYes(String value) {
                    startRecordStep2(context, path);
                    hideNavigationBar(100);
                }
                @Override
                public void actionNo() {
                    if(CoreLib.curGlobalVersion() >= 27){
                        //mp3 file exists
                        CoreLib.recordFailedEvent();
                        ULog.e("ViewerVersion","===== mp3.exists 1===== " + CoreLib.curGlobalVersion());
                    }else{
                        CoreLib.recordStoppedEvent();
                        ULog.e("ViewerVersion","===== mp3.exists 2=====" + CoreLib.curGlobalVersion());
                    }
                    hideNavigationBar(100);
                }
            });
        } else
            startRecordStep2(context, path);
    }

    /**
     * Requires path to contain "/record/"; the free-space check runs on the part of the path
     * before it.
     */
    static void startRecordStep2(final Context context, final String path) {
        int index = path.indexOf("/record/");
        final String rootpath = path.substring(0, index);
        ULog.e("########", ">>>> : " + rootpath);
        StatFs stat = new StatFs(rootpath);

        // Both factors are widened to long before multiplying, so large volumes don't overflow
        // int.
        long bytesAvailable = (long)stat.getFreeBlocks() * (long)stat.getBlockSize();
        ULog.e("########", ">>>> bytesAvailable : " + bytesAvailable);

        // Needs more than 200 MiB (209,715,200 bytes) free. For example, 50,000 free blocks of
        // 4,096 bytes give 204,800,000 bytes, so that case shows the storage alert instead of
        // recording.
        if (bytesAvailable > 200L * 1024 * 1024) {
            startRecordStep3(path);
        } else {
            IAudioPopup popup = (IAudioPopup)context;
            popup.showStorageShortAlert(new IActionListener() {
                @Override
                public void actionYes(String value) {

                    if(CoreLib.curGlobalVersion() >= 27){
                        //storage full
                        CoreLib.recordFailedEvent();
                        ULog.e("ViewerVersion","===== showStorageShortAlert 1=====");
                    }else{
                        CoreLib.recordStoppedEvent();
                        ULog.e("ViewerVersion","===== showStorageShortAlert 2=====");
                    }
                    hideNavigationBar(100);
                }
                @Override
                public void actionNo() {
                    hideNavigationBar(100);
                }
            });
        }
    }

    /**
     * Reuses one lazily created Mp3Recorder. isRecordingMp3 is set only after startRecording
     * returns, so an exception leaves the flag false and a later call can retry.
     */
    static void startRecordStep3(String path) {
        try {
            if (!isRecordingMp3) {
                if (mp3Recorder == null)
                    mp3Recorder = new Mp3Recorder();
                mp3Recorder.startRecording(path);
                isRecordingMp3 = true;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Below Android 11 the temporary 3GP file sits at the shared external storage root; from
     * Android 11 on it goes in the app's external files directory.
     */
    private static String getRecordPath() {
        String path = "";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + RECORD_FILE;
        } else {
            path = context.getExternalFilesDir(null).getAbsolutePath() + "/" + RECORD_FILE;
        }
        return path;
    }

    /**
     * With record true and an MP3 recording running, stopping waits for the user's Yes in the
     * completion dialog, and No leaves the recording running. In every other case recording stops
     * at once.
     */
    public static void endRecord(boolean record) {
        ULog.e("AudioManager", "endRecord : " + record);
        if (record && isRecordingMp3) {
            ULog.e("AudioManager", "endRecord alert!! " + context.getClass().getSimpleName());

            IAudioPopup popup = (IAudioPopup)context;
            popup.showRecordCompleteAlert(new IActionListener() {
                @Override
                public void actionYes(String value) {
                    endRecord();
                    hideNavigationBar(100);
                }
                @Override
                public void actionNo() {
                    hideNavigationBar(100);
                }
            });
        } else {
            endRecord();
        }
    }

    /**
     * Stops whichever recorder is active, MediaRecorder first. The MediaRecorder branch returns
     * early, so recordStoppedEvent fires only after an MP3 stop or when nothing was recording.
     */
    public static void endRecord() {
        if (isRecording) {
            recorder.stop();
            recorder.reset();
            recorder.release();
            isRecording = false;
            return;
        } else if (isRecordingMp3) {
            try {
                mp3Recorder.stopRecording();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The flag is cleared even if stopRecording threw, so a later startRecordStep3 can
            // start again.
            isRecordingMp3 = false;
        }

        CoreLib.recordStoppedEvent();
    }

    /**
     * On Yes, the file plays as recorded audio with volume 0 and looping as given; isMerge is only
     * handed through to the popup.
     */
    static void showPlayPopup(boolean isMerge, final int id, final String filePath, final boolean isLoop) {
        IAudioPopup popup = (IAudioPopup)context;
        popup.showPlayPopup(isMerge, new IActionListener() {
            @Override
            public void actionYes(String value) {
                playAudio(id, null, isLoop, 0, true, filePath);
                hideNavigationBar(100);
            }
            @Override
            public void actionNo() {
                hideNavigationBar(100);
            }
        });
    }

    public static void playRecorded(int id, String path, boolean isLoop) {
        showPlayPopup(false, id, path, isLoop);
    }

    /**
     * Plays the 3GP file written by startRecord().
     */
    public static void playRecorded(int id, boolean isLoop) {
        playAudio(id, null, isLoop, 0, true, getRecordPath());
    }

    /**
     * isRecord is false here, so playAudio plays path, and the record path passed along goes
     * unused.
     */
    public static void playAudio(int id, String path, boolean isLoop, float volume) {
        playAudio(id, path, isLoop, volume, false, getRecordPath());
    }


    public static void deleteAudio(String resPath) {
    }

    public static void loadAllAudio() {
        Collection<AudioObject> c = mAudioObjectMap.values();
        Iterator<AudioObject> itr = c.iterator();
        AudioObject object;
        while (itr.hasNext()) {
            object = itr.next();
            ULog.e(TAG, "loadAllAudio id: " + object.id);
            object.resume();
        }
    }

    /**
     * Same as stopAudio: releases and removes the object matching the id.
     */
    public static void deleteAudio(int id) {
        ULog.e(TAG, "deleteAudio id: " + id);
        stopAudio(id);
    }

    /**
     * Returns the playing time of the first object matching the id, truncated to int, or 0 when
     * none matches.
     */
    public static int currentTime(int id) {
        Collection<AudioObject> c = mAudioObjectMap.values();
        Iterator<AudioObject> itr = c.iterator();
        while (itr.hasNext()) {
            AudioObject object = itr.next();
            if (object.isEqual(id)) {
                return (int)object.getPlayingTime();
            }
        }
        return 0;
    }

    /**
     * For each value matching the id, sets the volume on the entry that the map stores under that
     * id.
     */
    public static void setVolume(int id, float val) {
        ULog.e(TAG, "setVolume111: " + id + ", val: " + val);
        Collection<AudioObject> c = mAudioObjectMap.values();
        Iterator<AudioObject> itr = c.iterator();
        while (itr.hasNext()) {
            AudioObject object = itr.next();
            ULog.e(TAG, "setVolume222: " + id + ", val: " + val);
            if (object.isEqual(id)) {
                ULog.e(TAG, "setVolume333: " + object.path + ", val: " + val);
                mAudioObjectMap.get(id).setVolume(val);
            }
        }
    }

    public static void setAllVolume(float val) {
        ULog.e(TAG, "setAllVolume: " + val);
        Collection<AudioObject> c = mAudioObjectMap.values();
        Iterator<AudioObject> itr = c.iterator();
        while (itr.hasNext()) {
            AudioObject object = itr.next();
            ULog.e(TAG, "setAllVolume222: " + object.path + ", val: " + val);
            object.setVolume(val);
        }
    }

    /**
     * Returns a fixed 100 while either recorder is active and 0 otherwise; no input level is
     * measured.
     */
    public static float curRecordVolume() {
        if (isRecording && recorder != null || isRecordingMp3 && mp3Recorder != null) {
            return 100;
        }
        return 0;
    }

    /**
     * Asks for a name, then copies the file into the current record folder as that name plus
     * ".mp3".
     */
    static void moveRecordFile(final File file) {
        IAudioPopup popup = (IAudioPopup)context;
        popup.showFileNamePopup(new IActionListener() {
            @Override
            public void actionYes(String value) {
                ULog.e("showAlert", "actionYes");
                final String path = getOutputMp3(value + ".mp3");
                ULog.e("showAlert", path);

                copyFile(file, new File(path));
                hideNavigationBar(100);
            }
            @Override
            public void actionNo() {
                ULog.e("showAlert", "actionNo");
                hideNavigationBar(100);
            }
        });
    }

    /**
     * Creates both the tale and the song folder under the storage root for the SDK level, then
     * joins that root, the folder chosen by recordType, and value. value is appended unchanged, so
     * callers supply any extension: moveRecordFile adds ".mp3", while the merge path leaves that
     * to mergeFile.
     */
    static String getOutputMp3(String value) {
        String root;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            createFolder(externalPath + RECORD_TALE);
            createFolder(externalPath + RECORD_SONG);
        } else {
            String externalPath = context.getExternalFilesDir(null).getAbsolutePath();
            createFolder(externalPath + RECORD_TALE);
            createFolder(externalPath + RECORD_SONG);
        }

        if (recordType == RECORD_TYPE_SONG)
            root = RECORD_SONG;
        else
            root = RECORD_TALE;

        String path = "";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + root + value;
        } else {
            path = context.getExternalFilesDir(null).getAbsolutePath() + root + value;
        }

        return path;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the UI thread where the popup callbacks run.
     */
    static void hideNavigationBar(long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Android 3.x only dims the system bars, while Android 4.0 and later hide the
                // navigation and status bars and lay out full screen; earlier versions are left
                // unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    context.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LOW_PROFILE);
                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                    context.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN);

                }
            }
        }, delay);
    }

    static void copyFile(File sourceFile, File targetFile) {
        try {
            String basePath = targetFile.getAbsolutePath();
            // Drops the last four characters when the name ends in mp3 in any letter case. For
            // example, "/a/Song.MP3" becomes "/a/Song", and the loop then re-adds a lowercase
            // ".mp3".
            if (basePath.toLowerCase().endsWith("mp3"))
                basePath = basePath.substring(0, basePath.length() - 4);

            // pick a file name that does not exist yet: name.mp3, name(1).mp3, ...
            String suffix = "";
            int index = 1;
            while (true) {
                targetFile = new File(basePath + suffix + ".mp3");
                if (!targetFile.exists())
                    break;
                suffix = String.format("(%d)", index++);
            }

            InputStream input = new FileInputStream(sourceFile);
            OutputStream output = new FileOutputStream(targetFile);

            // Copies in 1 KiB chunks until read returns -1 at the end of the file.
            byte[] buff = new byte[1024];
            int len;

            while ((len = input.read(buff)) != -1){
                output.write(buff, 0, len);
            }

            input.close();
            output.flush();
            output.close();

        } catch (FileNotFoundException e) {
            // Any failure returns before the completion event and the play popup.
            ULog.e("tag",e.getMessage());
            return;
        } catch (Exception e2) {
            ULog.e("tag",e2.getMessage());
            return;
        }

        // Reached only when the copy succeeded; targetFile names the free file that was chosen.
        if(CoreLib.curGlobalVersion() >= 27){
            //mp3 merge completed
            CoreLib.recordMergeCompletedEvent();
            ULog.e("ViewerVersion","===== recordMergeCompletedEvent1 =====");
        }

        showPlayPopup(true, 0, targetFile.getAbsolutePath(), false);
    }

    /**
     * A missing path or a directory goes to merging; an existing regular file is offered for
     * saving under a new name through moveRecordFile.
     */
    public static void mergeRecordedFile(String path) {
        ULog.e("Files", "mergeRecordedFile!! : " + path);
        File f = new File(path);
        if (!f.exists() || f.isDirectory()) {
            File[] flist = f.listFiles();
            // listFiles returns null when the path is missing or not a readable directory; the
            // merge popup is then shown and nothing is merged. An empty directory gives an empty
            // array and still reaches the name prompt.
            if (flist == null) {
                IAudioPopup popup = (IAudioPopup)context;
                popup.showMergePopup(new IActionListener() {
                    @Override
                    public void actionYes(String value) {
                        hideNavigationBar(100);
                    }
                    @Override
                    public void actionNo() {
                        hideNavigationBar(100);
                    }
                });
                return;
            }

            ULog.e("Files", "Size : " + flist.length);
            final ArrayList<String> filePaths = new ArrayList<String>();
            // Files are merged in name order; listFiles gives no order of its own.
            java.util.Arrays.sort(flist);
            for (int i=0; i<flist.length; i++) {
                ULog.e("Files", "FileName:" + flist[i].getName());
                filePaths.add(flist[i].getAbsolutePath());
            }

            IAudioPopup popup = (IAudioPopup)context;
            popup.showFileNamePopup(new IActionListener() {
                @Override
                public void actionYes(String value) {
                    ULog.e("showAlert", "actionYes");
                    // No extension is added here, because mergeFile appends ".mp3" itself.
                    final String path = getOutputMp3(value);

                    mergeFile(path, filePaths);
                    hideNavigationBar(100);
                }
                @Override
                public void actionNo() {
                    ULog.e("showAlert", "actionNo");
                    hideNavigationBar(100);
                }
            });

        } else {
            moveRecordFile(f);
        }
    }

    /**
     * mkdirs also creates any missing parent folders; its result is not checked.
     */
    static void createFolder(String path) {
        ULog.e("showAlert", "mkdir : " + path);
        File file = new File(path);

        if(!file.exists())
            file.mkdirs();

    }

    /**
     * Writes the inputs in list order into a new file named filePath plus ".mp3", choosing a free
     * name the same way copyFile does. For example, if x.mp3 and x(1).mp3 exist, x(2).mp3 is used.
     */
    public static void mergeFile(String filePath, ArrayList<String> inputFiles) {
        String suffix = "";
        int index = 1;
        File targetFile;
        while (true) {
            targetFile = new File(filePath + suffix + ".mp3");
            if (!targetFile.exists())
                break;
            suffix = String.format("(%d)", index++);
        }

        FileOutputStream outputStream = null;
        try {
            // false opens the chosen file for overwriting, not appending; if it cannot be opened,
            // the merge ends with no event or popup.
            outputStream = new FileOutputStream(targetFile.getAbsolutePath(),false);
            ULog.e("Record Message","OutputFile created");
        } catch (FileNotFoundException e) {
            ULog.e("Record Message","OutputFile Not created");
            e.printStackTrace();
            return;
        }

        for(int i = 0; i < inputFiles.size(); i++){

            try {
                File mp3File;
                String fileName = inputFiles.get(i);
                mp3File = new File(fileName);
                ULog.e("TAG", "File Length:"+mp3File.length()+",0");
                // The whole file is read by one read call into a buffer sized by the file's
                // length.
                int size = (int) mp3File.length();
                byte[] bytes = new byte[size];
                FileInputStream input = new FileInputStream(inputFiles.get(i));
                int readBytes = input.read(bytes);
                input.close();
                ULog.e("TAG", "Number Of Bytes Readed:"+readBytes);

                // from the third file on, the first 6 bytes are dropped
                if(i>1)
                {
                    // For a 100-byte file the copy keeps bytes 6 through 99, which is 94 bytes;
                    // Math.max stops a file shorter than 6 bytes from giving a negative array
                    // size.
                    byte[] trimmed = new byte[Math.max(size-6, 0)];

                    for(int k=6;k<(size);k++){
                        trimmed[k-6] = bytes[k];
                    }
                    bytes = trimmed;
                }

                outputStream.write(bytes);
                ULog.e("TAG","File "+i+" is Appended");

            } catch (FileNotFoundException e) {
                // A failed input is logged and skipped, and the merge goes on with the next file.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            outputStream.close();
            ULog.e("Record Message","===== Combine File Closed =====");

            // The completion event and the play popup happen only after the output file closes
            // without error.
            if(CoreLib.curGlobalVersion() >= 27){
                //mp3 merge completed
                CoreLib.recordMergeCompletedEvent();
                ULog.e("ViewerVersion","===== recordMergeCompletedEvent =====");
            }

            showPlayPopup(true, 0, targetFile.getAbsolutePath(), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
