/*
 * Checks a content path, blocks overlapping playback and starts a player on the main thread,
 * turning its callbacks into calls on one shared result listener. Init stores the listener and the
 * debug flags. PlayContents checks the path and the static playing flag, then posts a task that
 * resets the per-playback guards and hands off to Player4UxManager. An inner listener forwards the
 * first load result and the first end result, and clears the playing flag on failure, error or
 * end, which lets the next playback start.
 */
package kr.co.welrirex;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

import kr.co.welrirex.playercore.ULog;

public class Player4UxHelper {
	
	private final static String TAG = Player4UxHelper.class.getSimpleName();

    /**
     * Static, so Init on any helper replaces the listener that every helper reports to; while it
     * is null, results are only logged.
     */
    public static Player4UxResultListener _resultListener = null;

    private boolean _useDebug = false;

    /**
     * Shared across instances and threads: set before the start task is posted, and cleared when a
     * load fails, an error arrives or playback ends.
     */
    private static volatile boolean _isPlaying = false;
    /**
     * Per-playback guards so that onLoaded and onEnd are each forwarded once; both are reset
     * inside the posted start task.
     */
    private boolean _sendLoadedCallback = false;
    private boolean _sendEndCallback = false;
    private boolean _useTedPermission = false;

    private Activity _activity = null;
    private Handler _mainHandler = new Handler(Looper.getMainLooper());

    public Player4UxHelper() {
    }

    public Player4UxHelper(Activity activity) {
        this._activity = activity;
    }

    public void Init(Player4UxResultListener listener) {
        this.Init(listener, false, false);
    }

    public void Init(Player4UxResultListener listener, boolean useDebug) {
        this.Init(listener, useDebug, false);
    }

    /**
     * Init must run before PlayContents for any result to reach a listener.
     */
    public void Init(Player4UxResultListener listener, boolean useDebug, boolean useTedPermission) {
        _resultListener = listener;
        _useDebug = useDebug;
        _useTedPermission = useTedPermission;

        ULog.useLog = useDebug;

        Log.e(TAG, "player4ux result listener init!");
    }

    public void PlayContentsWithMessage(String filePath, String title, String message) {
        File file = new File(filePath);

        // Splits the path: for "/data/c/lesson.zip", contentsPath becomes "/data/c/lesson" and the
        // file name stays "lesson.zip"; only the last extension is removed, so "a.b.zip" gives
        // "a.b".
        String pathStr = file.getParentFile() + "/" + file.getName().replaceFirst("[.][^.]+$", "");
        String fileStr = file.getName();

        Log.e(TAG, "PlayerContents filePath: " + pathStr + ", fileName: " + fileStr);

        PlayContents(pathStr, fileStr, title, message);
    }

    public void PlayContents(String filePath) {
        File file = new File(filePath);

        String pathStr = file.getParentFile() + "/" + file.getName().replaceFirst("[.][^.]+$", "");
        String fileStr = file.getName();

        Log.e(TAG, "PlayerContents filePath: " + pathStr + ", fileName: " + fileStr);

        PlayContents(pathStr, fileStr);
    }

    public void PlayContents(String filePath, String fileName) {
        PlayContents(filePath, fileName, null, null);
    }

    public void PlayContents(String filePath, String fileName, String title, String message) {
    	final String contentsPath = filePath;
    	final String zipFile = fileName;

    	// Without a constructor activity, the Unity player's current activity hosts the player.
    	final Activity hostActivity = _activity == null ? UnityPlayer.currentActivity : _activity;

        // Null title and message become empty strings, which the manager then leaves out of the
        // intent.
        if (title == null) {
            title = "";
        }

        if (message == null) {
            message = "";
        }

        final String titleName = title;
        final String messageName = message;

        Log.e(TAG,
                "contentsPath: " + contentsPath + ", activity: " + (_activity == null));

        // Each rejection below reports onLoaded(false, reason) and returns without changing
        // _isPlaying.
        if (contentsPath == null || contentsPath.isEmpty()) {
            Log.e(TAG, "contents path is empty!");

            if (_resultListener != null) {
                _resultListener.onLoaded(
                		new Player4UxResultLoadedData(false, "contents path is empty!"));
            }

            return;
        }

        // Existence is checked on contentsPath, which from the one-path overloads is the
        // extension-stripped path, not the file itself.
        File checkFile = new File(contentsPath);
        if (!checkFile.exists()) {
            Log.e(TAG, "contents path file does not exist: " + contentsPath);

            if (_resultListener != null) {
                _resultListener.onLoaded(
                		new Player4UxResultLoadedData(false, "contents path file does not exist!"));
            }

            return;
        }

        if (_isPlaying) {
            Log.e(TAG, "contents is still playing!");

            if (_resultListener != null) {
                _resultListener.onLoaded(
                        new Player4UxResultLoadedData(false, "contents is still playing!"));
            }

            return;
        }
        // Set synchronously, before posting, so a second call that arrives before the task runs is
        // already rejected.
        _isPlaying = true;
        
        final Player4UxListener player4UxListener = new Player4UxListener() {
        	
			@Override
			public void onLoaded(boolean success, String errorMessage) {
				// 중복으로 callback 전달을 차단
				if(_sendLoadedCallback)
					return;
				
				// A successful load keeps _isPlaying true until onEnd or onError.
				if(!success) {
					_isPlaying = false;
				}
				
				_sendLoadedCallback = true;
				
				if(_resultListener != null) {
					_resultListener.onLoaded(new Player4UxResultLoadedData(success, errorMessage));
				}
			}
			
			// Not guarded, so every error is forwarded and each one clears the playing flag.
			@Override
			public void onError(String errorMessage) {
				// 에러 전달
				_isPlaying = false;
				
				if(_resultListener != null) {
					_resultListener.onResult(new Player4UxResultData(false, errorMessage));
				}
			}
			
			@Override
			public void onEnd(boolean endPlay, String errorMessage) {
				// 중복으로 callback 전달을 차단
				if(_sendEndCallback)
					return;
				
				_sendEndCallback = true;
				
				_isPlaying = false;
				
				if(_resultListener != null) {
					_resultListener.onResult(new Player4UxResultData(endPlay, errorMessage));
				}
			}
		};

        // Runs on the main looper, where the manager builds and starts the activity intent.
        Runnable startPlayback = new Runnable() {
            @Override
            public void run() {
                // Registers this Runnable on the bus, not the helper or the manager.
                Player4UxBusProvider.getInstance().register(this);
                
                // The guard flags are reset here so each playback reports once per callback.
        		_sendEndCallback = false;
        		_sendLoadedCallback = false;
                
				new Player4UxManager(hostActivity, player4UxListener)
						.startPlayContentWithMessage(contentsPath, zipFile, titleName,
								messageName, _useDebug, _useTedPermission);
            }
        };

        _mainHandler.post(startPlayback);
    }
}
