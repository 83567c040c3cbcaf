/*
 * Launches the player activity with the content location and options as intent extras, then relays
 * load and end events from the event bus to a Player4UxListener. The listener constructor
 * registers the manager on the bus. A start method records the manager as the static instance and
 * starts the activity. onPlayer4UxResult forwards a load result and, after a successful load, a
 * later end result, and unregisters once no more events are needed.
 */
package kr.co.welrirex;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.squareup.otto.Subscribe;

import kr.co.welrirex.viewer.Player4UxActivity;

public class Player4UxManager {
	
	private final String TAG = Player4UxManager.class.getSimpleName();

	private Player4UxListener _listener;
	
	private Activity _activity;

	/**
	 * Last manager that started playback; null until a start method runs.
	 */
	static private Player4UxManager _instance = null;

    static public Player4UxManager getInstance() {
        return _instance;
    }
    
    /**
     * Leaves the listener unset and does not register on the bus, so this instance receives no
     * results.
     */
    public Player4UxManager(Activity activity) {
        this._activity = activity;
    }
    
	public Player4UxManager(Activity activity, Player4UxListener listener) {
        this._activity = activity;
        this._listener = listener;

        Player4UxBusProvider.getInstance().register(this);
	}

    public void startPlayContent(final String contentsPath, final String zipFile, final boolean writeLog) {
    	this.startPlayContent(contentsPath, zipFile, writeLog, false);
	}

    public void startPlayContent(final String contentsPath, final String zipFile, final boolean writeLog, final boolean useTedPermission) {
        _instance = this;

		Intent intent = new Intent(_activity, Player4UxActivity.class);
		intent.putExtra(Player4UxActivity.EXTRA_HIDE_NAVIGATOION, true);
		intent.putExtra(Player4UxActivity.EXTRA_CONTENTS_PATH, contentsPath);
		intent.putExtra(Player4UxActivity.WRITE_LOG, writeLog);
        intent.putExtra(Player4UxActivity.USE_TEDPERMISSION, useTedPermission);

		// The zip file extra is added only for a non-empty name; a null or empty name leaves it
		// absent.
		if (zipFile != null && !zipFile.isEmpty())
			intent.putExtra(Player4UxActivity.EXTRA_CONTENTS_ZIP_FILE, zipFile);

        _activity.startActivity(intent);
	}

    public void startPlayContentWithMessage(final String contentsPath, final String zipFile,
                                            final String title, final String message,
                                            final boolean writeLog, final boolean useTedPermission) {
        _instance = this;

		Intent intent = new Intent(_activity, Player4UxActivity.class);
		intent.putExtra(Player4UxActivity.EXTRA_HIDE_NAVIGATOION, true);
		intent.putExtra(Player4UxActivity.EXTRA_CONTENTS_PATH, contentsPath);

        // Title and message are sent only when non-empty, so the empty strings the helper
        // substitutes never appear as extras.
        if (title != null && !title.isEmpty()) {
            intent.putExtra(Player4UxActivity.EXTRA_CONTENTS_TITLE, title);
        }

        if (message != null && !message.isEmpty()) {
            intent.putExtra(Player4UxActivity.EXTRA_CONTENTS_MESSAGE, message);
        }

		intent.putExtra(Player4UxActivity.WRITE_LOG, writeLog);
        intent.putExtra(Player4UxActivity.USE_TEDPERMISSION, useTedPermission);

		if (zipFile != null && !zipFile.isEmpty())
			intent.putExtra(Player4UxActivity.EXTRA_CONTENTS_ZIP_FILE, zipFile);

        _activity.startActivity(intent);
	}
	
	@Subscribe
	public void onPlayer4UxResult(Player4UxEvent event) {
		Log.e(TAG, "onPlayer4UxResult::" + event.isPlaying() + ", success: " + event._success + ", endPlay: " + event._endPlay);
		
		// isPlaying false marks a load result: a success keeps the subscription open for the end
		// event, and a failure ends it. For example, (false, true, false, null) gives
		// onLoaded(true, null) and stays registered; a later (true, true, true, null) gives
		// onEnd(true, null) and unregisters.
		if(event.isPlaying() == false) {
			_listener.onLoaded(event._success, event._errorMessage);
			
			if(event._success == false) {
				// load가 되지 않았기에 더이상 이벤트를 받을 필요음 음슴
				Player4UxBusProvider.getInstance().unregister(this);
			}
		}
		else {
			_listener.onEnd(event._endPlay, event._errorMessage);
			
			Player4UxBusProvider.getInstance().unregister(this);
		}
	}
}
