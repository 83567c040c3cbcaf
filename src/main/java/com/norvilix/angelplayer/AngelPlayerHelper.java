/*
 * Checks a local movie path, then opens the player on the UI thread through a new
 * AngelPlayerManager and passes its callbacks on to one listener held in a static field. Init must
 * run first for any result to be reported, because every report goes through that listener and is
 * skipped while it is null. Each rejected start is reported through onLoaded with success false. A
 * static volatile flag blocks a second start until a failed load, an end report or an error clears
 * it.
 */
package com.norvilix.angelplayer;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class AngelPlayerHelper {

    private final static String TAG = AngelPlayerHelper.class.getSimpleName();

    /**
     * Static, so the listener from the latest Init on any instance receives the callbacks of every
     * instance.
     */
    public static AngelPlayerResultListener _resultListener;
    private boolean _useDebug = false;
    /**
     * Shared by all instances and written both on the caller's thread and in player callbacks,
     * hence volatile. It is true from the moment a start is accepted until a failed load, an end
     * or an error clears it.
     */
    private static volatile boolean _isPlaying = false;
    /**
     * With the end flag below, this lets each play report at most one load result and one end
     * result. Both are reset on the UI thread just before the manager is created.
     */
    private boolean _sendLoadedCallback = false;
    private boolean _sendEndCallback = false;

    private Activity _activity = null;

    public AngelPlayerHelper() {
    }

    public AngelPlayerHelper(Activity activity) {
        _activity = activity;
    }

    public void Init(AngelPlayerResultListener listener) {
        Init(listener, false);
    }

    public void Init(AngelPlayerResultListener listener, boolean useDebug) {
        _resultListener = listener;
        _useDebug = useDebug;
        Log.e(TAG, "angelplayer result listener init!");
    }

    public void PlayContents(String moviePath) {

        // Resolved before validation but used only once a start is accepted; without a constructor
        // activity, the Unity player's current activity is read here and must be non-null by the
        // time a start is accepted.
        Activity playerActivity = _activity != null ? _activity : UnityPlayer.currentActivity;

        // The checks run in this order: empty path, missing file, play in progress. Each one
        // returns before the playing flag is touched, so a rejected call leaves a running play
        // untouched.
        if (moviePath == null || moviePath.isEmpty()) {
            Log.e(TAG, "movie path is empty!");
            if (_resultListener != null) {
                _resultListener.onLoaded(new AngelPlayerResultLoadedData(false, "movie path is empty!"));
            }
            return;
        }

        // path 확인
        File curFile = new File(moviePath);
        if (!curFile.exists()) {
            Log.e(TAG, "movie path file does not exist: " + moviePath);
            if (_resultListener != null) {
                _resultListener.onLoaded(new AngelPlayerResultLoadedData(false, "movie path file does not exist!"));
            }
            return;
        }

        // 재생중 확인
        if (_isPlaying) {
            Log.e(TAG, "movie is still playing!");
            if (_resultListener != null) {
                _resultListener.onLoaded(new AngelPlayerResultLoadedData(false, "movie is still playing!"));
            }
            return;
        }

        // onLoaded and onEnd forward at most once per play through the flags, while onError has no
        // guard, so every error reaches onResult with endPlay false.
        final AngelPlayerListener angelPlayerListener = new AngelPlayerListener() {
            @Override
            public void onLoaded(boolean success, String errorMessage) {
                if (_sendLoadedCallback) {
                    return;
                }

                // A successful load leaves the flag set, so the play stays locked until onEnd or
                // onError.
                if (!success) {
                    _isPlaying = false;
                }

                _sendLoadedCallback = true;
                if (_resultListener != null) {
                    _resultListener.onLoaded(new AngelPlayerResultLoadedData(success, errorMessage));
                }
            }

            @Override
            public void onEnd(boolean endPlay, String errorMessage) {
                if (_sendEndCallback) {
                    return;
                }

                _sendEndCallback = true;
                _isPlaying = false;
                if (_resultListener != null) {
                    _resultListener.onResult(new AngelPlayerResultData(endPlay, errorMessage));
                }
            }

            @Override
            public void onError(String errorMessage) {
                _isPlaying = false;

                if (_resultListener != null) {
                    _resultListener.onResult(new AngelPlayerResultData(false, errorMessage));
                }
            }
        };

        // Set on the calling thread before the UI runnable runs, so a second PlayContents arriving
        // in between already sees a play in progress.
        _isPlaying = true;
        playerActivity.runOnUiThread(new Runnable() {
            public void run() {

                // Reset just before the new manager exists, so flags left over from the previous
                // play cannot swallow this play's first load and end callbacks.
                _sendEndCallback = false;
                _sendLoadedCallback = false;

                // The two-argument constructor registers the manager on the bus; that is how
                // player events reach the listener above.
                AngelPlayerManager angelPlayerManager = new AngelPlayerManager(playerActivity, angelPlayerListener);
                AngelPlayerAct.firstPlay = true;
                // Single-play mode through startActivity, so no result code returns; the outcome
                // arrives only as bus events.
                angelPlayerManager.startPlayContent(moviePath);
            }
        });

    }
}
