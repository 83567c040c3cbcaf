/*
 * Uses the same bridging pattern for Player4UxHelper. Each start method records the activity, path
 * and callback, creates a new helper, and initialises it with this object as listener plus the
 * useTedPermission flag. It then starts playback either plainly or with a title and message.
 * Loaded and result notifications, in either overload form, are logged and passed to the stored
 * Callback, which a start call therefore has to set first.
 */
package com.norvilix.ugenesis_viewer;

import android.app.Activity;
import android.util.Log;

import kr.co.welrirex.Player4UxHelper;
import kr.co.welrirex.Player4UxResultData;
import kr.co.welrirex.Player4UxResultListener;
import kr.co.welrirex.Player4UxResultLoadedData;

public class UgenesisHandler implements Player4UxResultListener {
    private Activity _activity = null;
    private String _contentsPath = "";
    /**
     * _title and _message are filled only by startUgenesisHelperWithMessage; the plain start
     * methods leave whatever an earlier call stored.
     */
    private String _title = "";
    private String _message = "";
    private Callback _callback = null;

    public void release() {
    }

    /**
     * Convenience overload: useTedPermission defaults to false.
     */
    public void startUgenesisHelper(Activity activity, String contentsPath, Callback callback) {
        startUgenesisHelper(activity, contentsPath, callback, false);
    }

    public void startUgenesisHelper(Activity activity, String contentsPath, Callback callback, boolean useTedPermission) {
        _activity = activity;
        _contentsPath = contentsPath;
        _callback = callback;
        Log.i("UgenesisHandler", "startUgenesisHelper" + _contentsPath);

        Player4UxHelper player4UxHelper = new Player4UxHelper(_activity);
        player4UxHelper.Init(this, true, useTedPermission);
        player4UxHelper.PlayContents(_contentsPath);
    }

    public void startUgenesisHelperWithMessage(Activity activity, String contentsPath, String title, String message, Callback callback, boolean useTedPermission) {
        _activity = activity;
        _contentsPath = contentsPath;
        _title = title;
        _message = message;
        _callback = callback;
        Log.i("UgenesisHandler", "startUgenesisHelper" + _contentsPath);

        Player4UxHelper player4UxHelper = new Player4UxHelper(_activity);
        player4UxHelper.Init(this, true, useTedPermission);
        // Unlike the plain start, this passes the stored title and message to the helper along
        // with the path.
        player4UxHelper.PlayContentsWithMessage(_contentsPath, _title, _message);
    }

    @Override
    public void onLoaded(boolean success, String errorMessage) {
        Log.i("UgenesisHandler", "onLoaded:" + success + errorMessage);
        _callback.onLoaded(success, errorMessage);
    }

    @Override
    public void onLoaded(Player4UxResultLoadedData resultData) {
        // Unpacks the data object and delegates, so both overloads share one logging and callback
        // path.
        onLoaded(resultData._success, resultData._errorMessage);
    }

    @Override
    public void onResult(boolean endPlay, String errorMessage) {
        Log.i("UgenesisHandler", "onResult:" + endPlay + errorMessage);
        _callback.onResult(endPlay, errorMessage);
    }

    @Override
    public void onResult(Player4UxResultData resultData) {
        onResult(resultData._endPlay, resultData._errorMessage);
    }

    public interface Callback {
        void onLoaded(boolean _success, String _errorMessage);
        void onResult(boolean _endPlay, String _errorMessage);
    }
}
