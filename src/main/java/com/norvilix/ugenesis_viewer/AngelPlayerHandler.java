/*
 * Bridges AngelPlayerHelper playback to a caller-supplied Callback. startAngelPlayerHelper stores
 * the activity, path and callback, builds a fresh helper, registers this object as its listener
 * and asks it to play the path. The helper's loaded and result notifications, in either the plain
 * or the data-object form, are logged and forwarded to the stored callback, so a start call has to
 * set that callback before any notification arrives.
 */
package com.norvilix.ugenesis_viewer;

import android.app.Activity;
import android.util.Log;

import com.norvilix.angelplayer.AngelPlayerHelper;
import com.norvilix.angelplayer.AngelPlayerResultData;
import com.norvilix.angelplayer.AngelPlayerResultListener;
import com.norvilix.angelplayer.AngelPlayerResultLoadedData;

public class AngelPlayerHandler implements AngelPlayerResultListener {
    private Activity _activity = null;
    private String _contentsPath = "";
    private Callback _callback = null;

    public void release() {
    }

    public void startAngelPlayerHelper(Activity activity, String contentsPath, Callback callback) {
        _activity = activity;
        _contentsPath = contentsPath;
        _callback = callback;
        Log.i("AngelPlayerHandler", "startAngelPlayerHelper" + _contentsPath);

        AngelPlayerHelper angelPlayerHelper = new AngelPlayerHelper(_activity);
        // Init runs before PlayContents so that this handler is already registered when the helper
        // reports through the onLoaded and onResult overloads below.
        angelPlayerHelper.Init(this, true);
        angelPlayerHelper.PlayContents(_contentsPath);
    }

    @Override
    public void onLoaded(boolean success, String errorMessage) {
        Log.i("AngelPlayerHandler", "onLoaded:" + success + errorMessage);
        _callback.onPlayerLoaded(success, errorMessage);
    }

    @Override
    public void onLoaded(AngelPlayerResultLoadedData resultData) {
        // The data-object overloads unpack their fields and reuse the boolean/string overloads, so
        // logging and forwarding live in one place.
        onLoaded(resultData._success, resultData._errorMessage);
    }

    @Override
    public void onResult(boolean endPlay, String errorMessage) {
        Log.i("AngelPlayerHandler", "onResult:" + endPlay + errorMessage);
        _callback.onPlayerResult(endPlay, errorMessage);
    }

    @Override
    public void onResult(AngelPlayerResultData resultData) {
        onResult(resultData._endPlay, resultData._errorMessage);
    }

    public interface Callback {
        void onPlayerLoaded(boolean _success, String _errorMessage);
        void onPlayerResult(boolean _endPlay, String _errorMessage);
    }
}
