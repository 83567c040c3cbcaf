/*
 * Plays one list of video paths in a single VideoView and reports the outcome both on the event
 * bus and as the activity result. onCreate reads the intent, wires the prepared, completion and
 * error listeners, starts the optional download and plays the first item; completions step mIndex
 * through the list. Every way out goes through finishPlay, whose mClosed flag lets the first one
 * win and makes later listener and lifecycle calls do nothing. The static firstPlay is shared by
 * all instances and reset by each onCreate.
 */
package com.norvilix.angelplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvilix.angelplayer.progressivedownload.ProgressiveDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * The video player that AngelPlayerManager's intents start. The VideoView R.id.videoPlayer plays
 * the paths of INTENTKEY_CONTENT_PATH one after the other (only a bunch, play type 2, carries more
 * than one).
 *
 * Bus events (AngelPlayerBusProvider), each play ending with exactly one of the last four:
 * the first item prepared: (false, true, false, ""); the first item failed (a media error before
 * any prepare, or a missing local file): (false, false, false, error); the last item completed:
 * (true, true, true, ""); Back, or a finish from outside, before the end: (true, true, false, "");
 * an error while playing: (true, true, false, error).
 *
 * The result intent carries RESULT_END_PLAY, RESULT_ERROR_MESSAGE ("" when none) and
 * INTENTKEY_CONTINUOUS_PLAY as it was asked; the code is RESULT_OK after the last item,
 * RESULT_CANCELED after Back or an error. Continuous play is only passed back this way: the caller
 * that asked for it starts its next content. No ad service is here, so an ad play
 * (INTENTKEY_AD_PLAY) plays the content alone; DRM content plays like any other.
 *
 * Play types 4 and 5 (progressive download, and its preview, which behaves the same) also
 * download the URL on a background thread into INTENTKEY_PROGRESSIVE_DIRECTORY /
 * INTENTKEY_PROGRESSIVE_FILENAME, with the local broadcasts that ProgressiveDownloadListener
 * describes.
 */
public class AngelPlayerAct extends Activity {

    private static final String TAG = "AngelPlayerAct";

    /**
     * Read from the starting intent, so these strings must match the keys the sender puts.
     */
    private static final String KEY_CONTENT_PATH = "com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH";
    private static final String KEY_PLAYTYPE = "com.norvilix.angelplayer.PLAYTYPE";
    private static final String KEY_CONTINUOUS_PLAY = "com.norvilix.angelplayer.INTENTKEY_CONTINUOUS_PLAY";
    private static final String KEY_PROGRESSIVE_DIRECTORY = "com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_DIRECTORY";
    private static final String KEY_PROGRESSIVE_FILENAME = "com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_FILENAME";

    /**
     * Result extra: true when the last item played to its end.
     */
    public static final String RESULT_END_PLAY = "com.norvilix.angelplayer.RESULT_END_PLAY";
    /**
     * Result extra: the error text, "" when none.
     */
    public static final String RESULT_ERROR_MESSAGE = "com.norvilix.angelplayer.RESULT_ERROR_MESSAGE";

    /**
     * Play type 1 is assumed when the intent has none; any type other than 4 and 5 plays without
     * downloading.
     */
    private static final int PLAYTYPE_SINGLE = 1;
    private static final int PLAYTYPE_PROGRESSIVE = 4;
    private static final int PLAYTYPE_PROGRESSIVE_PREVIEW = 5;

    /**
     * True until the play just started has reported its load (or its failed load).
     */
    public static boolean firstPlay;

    private VideoView mVideoView;
    private ArrayList<String> mPaths;
    private int mIndex;
    private int mResumePosition;
    private boolean mContinuous;
    /**
     * Set once by finishPlay and never cleared; after it, the listeners and lifecycle methods
     * leave the view alone.
     */
    private boolean mClosed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.angelplayer);
        mVideoView = (VideoView) findViewById(R.id.videoPlayer);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Only the first prepare of a play posts: firstPlay is false after it, so later
                // items of a bunch prepare silently.
                if (!mClosed && firstPlay) {
                    firstPlay = false;
                    AngelPlayerBusProvider.getInstance().post(new AngelPlayerEvent(false, true, false, ""));
                }
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mClosed) {
                    return;
                }
                // With three paths, completing item 0 plays 1, and item 1 plays 2; item 2 finds 3
                // not below 3 and ends the play with RESULT_OK.
                if (mIndex + 1 < mPaths.size()) {
                    // The next item starts from its beginning, not from the position saved for the
                    // one before.
                    mResumePosition = 0;
                    playItem(mIndex + 1);
                } else {
                    finishPlay(new AngelPlayerEvent(true, true, true, ""), RESULT_OK, true, "");
                }
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The message is the error_message string followed by what and extra; for example,
                // what 1 and extra 5 append " (1, 5)".
                fail(getString(R.string.error_message) + " (" + what + ", " + extra + ")");
                // Handled: VideoView shows no dialog of its own.
                return true;
            }
        });

        Intent intent = getIntent();
        mPaths = intent.getStringArrayListExtra(KEY_CONTENT_PATH);
        int playType = intent.getIntExtra(KEY_PLAYTYPE, PLAYTYPE_SINGLE);
        mContinuous = intent.getBooleanExtra(KEY_CONTINUOUS_PLAY, false);
        // Static, so an earlier play may have left it false; without this reset, the first prepare
        // or failure of this play would be reported as a later one.
        firstPlay = true;

        if (mPaths == null || mPaths.isEmpty()) {
            // With firstPlay just set, this reports a failed load and finishes; the return keeps
            // playItem from reading the empty list.
            fail("content path is empty");
            return;
        }
        if (playType == PLAYTYPE_PROGRESSIVE || playType == PLAYTYPE_PROGRESSIVE_PREVIEW) {
            // The first path doubles as the download URL while the VideoView plays that same path;
            // the download runs alongside and does not delay playback.
            startDownload(mPaths.get(0), intent.getStringExtra(KEY_PROGRESSIVE_DIRECTORY),
                    intent.getStringExtra(KEY_PROGRESSIVE_FILENAME));
        }
        playItem(mIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mClosed) {
            if (mResumePosition > 0) {
                mVideoView.seekTo(mResumePosition);
            }
            mVideoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!mClosed) {
            mResumePosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    /**
     * Still called for Back while the app does not opt in to android:enableOnBackInvokedCallback.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        finishPlay(new AngelPlayerEvent(true, true, false, ""), RESULT_CANCELED, false, "");
    }

    @Override
    protected void onDestroy() {
        // When finishPlay already ran, mClosed turns this call into nothing; a destroy that is not
        // a finish posts no event.
        if (isFinishing()) {
            // Finished from outside (finishActivity, task removal): reported like Back.
            finishPlay(new AngelPlayerEvent(true, true, false, ""), RESULT_CANCELED, false, "");
        }
        mVideoView.stopPlayback();
        super.onDestroy();
    }

    private void playItem(int index) {
        mIndex = index;
        String path = mPaths.get(index);
        // An empty element anywhere in the list ends the play as soon as that item is reached.
        if (path == null || path.isEmpty()) {
            fail("content path is empty");
            return;
        }
        Uri uri = Uri.parse(path);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(scheme == null ? path : uri.getPath());
            if (!file.exists()) {
                fail("file does not exist: " + path);
                return;
            }
        }
        mVideoView.setVideoPath(path);
        mVideoView.start();
    }

    /**
     * Before the load was reported the failure is a failed load, after it an error while playing.
     */
    private void fail(String errorMessage) {
        Log.e(TAG, errorMessage);
        AngelPlayerEvent event;
        if (firstPlay) {
            firstPlay = false;
            event = new AngelPlayerEvent(false, false, false, errorMessage);
        } else {
            event = new AngelPlayerEvent(true, true, false, errorMessage);
        }
        finishPlay(event, RESULT_CANCELED, false, errorMessage);
    }

    /**
     * Posts the one closing event, sets the result and finishes; later calls do nothing.
     */
    private void finishPlay(AngelPlayerEvent event, int resultCode, boolean endPlay, String errorMessage) {
        if (mClosed) {
            return;
        }
        // Set before anything else, so a listener or onDestroy reached during the steps below
        // returns at once.
        mClosed = true;
        AngelPlayerBusProvider.getInstance().post(event);
        Intent result = new Intent();
        result.putExtra(RESULT_END_PLAY, endPlay);
        result.putExtra(RESULT_ERROR_MESSAGE, errorMessage);
        // Continuous play is handed back exactly as the intent asked, whatever the outcome.
        result.putExtra(KEY_CONTINUOUS_PLAY, mContinuous);
        setResult(resultCode, result);
        mVideoView.stopPlayback();
        // When called from onDestroy, the activity is already finishing, so finish is not called
        // again.
        if (!isFinishing()) {
            finish();
        }
    }

    private void startDownload(final String url, String directory, String fileName) {
        // Without both names, the download is skipped and only logged; playback goes on.
        if (directory == null || fileName == null) {
            Log.e(TAG, "progressive download without directory or file name");
            return;
        }
        final File file = new File(directory, fileName);
        // The thread keeps the application context rather than this activity, so it can outlive
        // the activity.
        final Context context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(context, url, file);
            }
        }, "AngelPlayerDownload").start();
    }

    private static void download(Context context, String url, File file) {
        long downloaded = 0;
        long total = -1;
        try {
            // mkdirs creates the target's missing folders and does nothing when they already
            // exist.
            file.getParentFile().mkdirs();
            URLConnection connection = new URL(url).openConnection();
            // -1 when the response has no Content-Length; it is passed on as the unknown total.
            total = connection.getContentLengthLong();
            long lastBroadcast = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloaded += read;
                    // nanoTime is monotonic, so a change of the wall clock cannot stall or bunch
                    // up the progress broadcasts.
                    long now = System.nanoTime() / 1000000;
                    if (now - lastBroadcast >= ProgressiveDownloadListener.PROGRESS_INTERVAL_MS) {
                        lastBroadcast = now;
                        broadcast(context, downloaded, total, false);
                    }
                }
            }
            // Sent only after both streams closed without error; an IOException leaves just the
            // log, with no completed broadcast.
            broadcast(context, downloaded, total, true);
        } catch (IOException e) {
            Log.e(TAG, "progressive download failed: " + url, e);
        }
    }

    private static void broadcast(Context context, long downloaded, long total, boolean completed) {
        Intent intent = new Intent(ProgressiveDownloadListener.ACTION_DOWNLOAD);
        intent.putExtra(ProgressiveDownloadListener.EXTRA_DOWNLOADED, downloaded);
        intent.putExtra(ProgressiveDownloadListener.EXTRA_TOTAL, total);
        intent.putExtra(ProgressiveDownloadListener.EXTRA_COMPLETED, completed);
        // Delivered only to receivers registered with LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
