/*
 * Builds intents that open AngelPlayerAct in one of five play modes, requests DRM rights through a
 * helper object, and attaches local-broadcast receivers for download events. Every play request
 * packs its content into an ArrayList of path strings under one key and sets the mode under
 * PLAYTYPE. The DRM variants also copy the fields of a DrmVideoInfo through getDrmPlayIntent. A
 * manager built with a listener registers on the bus and turns each AngelPlayerEvent into onLoaded
 * or onEnd, unregistering after a failed load or an end report.
 */
package com.norvilix.angelplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmManagerClient;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.otto.Subscribe;
import com.norvilix.angelplayer.progressivedownload.ProgressiveDownloadListener;
import com.norvilix.angelplayer.widevine.DrmVideoInfo;
import com.norvilix.angelplayer.widevine.WidevineDrm;
import com.norvilix.angelplayer.widevine.WidevineUtil;

import java.util.ArrayList;

public class AngelPlayerManager {

    private final String TAG = "AngelPlayerManager";
    /**
     * Every ForResult and progressive-download method casts this to Activity before calling
     * startActivityForResult, so those need an Activity; the others call startActivity on it
     * directly.
     */
    private Context m_Context;
    /**
     * Null with the one-argument constructor. onAngelPlayerResult calls it without a check, which
     * matches only the two-argument constructor subscribing to the bus.
     */
    private AngelPlayerListener m_Listener;
    /**
     * Read when an intent is built, so setAdPlay must come before the start call. Only
     * getDrmPlayIntent and startPlayContentForResult copy it into the intent.
     */
    boolean adPlay = false;

    /**
     * Has no listener and does not register on the bus, so no results are received.
     */
    public AngelPlayerManager(Context context) {
        m_Context = context;
    }

    public AngelPlayerManager(Context context, AngelPlayerListener listener) {
        m_Context = context;
        m_Listener = listener;
        // Stays registered across a successful load; only onAngelPlayerResult unregisters, after a
        // failed load or an end report.
        AngelPlayerBusProvider.getInstance().register(this);
    }

    /**
     * Gets true for each processed-info event from the DRM helper and false for each DRM error
     * event.
     */
    public interface OnSetLisenerDrmAcquireRights {
        public void onSetLisenerDrmAcquireRights(boolean success);
    }

    /**
     * Both listeners are attached before acquireRights is called, so the helper already has them
     * when a reply arrives. The caller learns the outcome only through the listener, once per
     * processed-info or error event.
     */
    public void drmAcquireLicense(String name, DrmVideoInfo info, final OnSetLisenerDrmAcquireRights listener) {
        // A fresh helper is built for each call from the caller's name and registered with the
        // portal named in its settings.
        WidevineDrm widevineDrm = new WidevineDrm(m_Context, name);
        widevineDrm.registerPortal(WidevineDrm.Settings.PORTAL_NAME);
        widevineDrm.setDrmEventListener(new DrmManagerClient.OnEventListener() {
            @Override
            public void onEvent(DrmManagerClient dmc, DrmEvent e) {
                // Any other event type is ignored and gives the caller no answer.
                switch (e.getType()) {
                    case DrmEvent.TYPE_DRM_INFO_PROCESSED:
                        listener.onSetLisenerDrmAcquireRights(true);
                        break;
                }
            }
        });
        widevineDrm.setDrmErrorListener(new DrmManagerClient.OnErrorListener() {
            @Override
            public void onError(DrmManagerClient dmc, DrmErrorEvent e) {
                // The switch only logs. Any error type, listed or not, falls through to the false
                // result below.
                switch (e.getType()) {
                    case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
                        Log.e(TAG, "Rights not installed\n");
                        break;
                    case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED:
                        Log.e(TAG, "Rights renewal not allowed\n");
                        break;
                    case DrmErrorEvent.TYPE_NOT_SUPPORTED:
                        Log.e(TAG, "Not Supported\n");
                        break;
                    case DrmErrorEvent.TYPE_OUT_OF_MEMORY:
                        Log.e(TAG, "Out of Memory\n");
                        break;
                    case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
                        Log.e(TAG, "No Internet Connection\n");
                        break;
                    case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
                        Log.e(TAG, "Process DRM Info failed\n");
                        break;
                    case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED:
                        Log.e(TAG, "Remove All Rights failed\n");
                        break;
                }
                listener.onSetLisenerDrmAcquireRights(false);
            }
        });

        // The rights request takes a string derived from the video info, not the info object
        // itself.
        String urlWithParams = WidevineUtil.changeDrmContentPath(info);
        widevineDrm.acquireRights(urlWithParams);
    }

    /**
     * The same listener setup as drmAcquireLicense, but the whole video info goes to the helper's
     * second rights call instead of a derived string.
     */
    public void drmAcquireLicenseForMuf(String name, DrmVideoInfo info, final OnSetLisenerDrmAcquireRights listener) {
        WidevineDrm widevineDrm = new WidevineDrm(m_Context, name);
        widevineDrm.registerPortal(WidevineDrm.Settings.PORTAL_NAME);
        widevineDrm.setDrmEventListener(new DrmManagerClient.OnEventListener() {
            @Override
            public void onEvent(DrmManagerClient dmc, DrmEvent e) {
                switch (e.getType()) {
                    case DrmEvent.TYPE_DRM_INFO_PROCESSED:
                        listener.onSetLisenerDrmAcquireRights(true);
                        break;
                }
            }
        });
        widevineDrm.setDrmErrorListener(new DrmManagerClient.OnErrorListener() {
            @Override
            public void onError(DrmManagerClient dmc, DrmErrorEvent e) {
                switch (e.getType()) {
                    case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
                        Log.e(TAG, "Rights not installed\n");
                        break;
                    case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED:
                        Log.e(TAG, "Rights renewal not allowed\n");
                        break;
                    case DrmErrorEvent.TYPE_NOT_SUPPORTED:
                        Log.e(TAG, "Not Supported\n");
                        break;
                    case DrmErrorEvent.TYPE_OUT_OF_MEMORY:
                        Log.e(TAG, "Out of Memory\n");
                        break;
                    case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
                        Log.e(TAG, "No Internet Connection\n");
                        break;
                    case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
                        Log.e(TAG, "Process DRM Info failed\n");
                        break;
                    case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED:
                        Log.e(TAG, "Remove All Rights failed\n");
                        break;
                }
                listener.onSetLisenerDrmAcquireRights(false);
            }
        });
        widevineDrm.acquireRightsSupportMuf(info);
    }

    // Play types: 1 single, 2 bunch, 3 streaming, 4 progressive download, 5 progressive download preview
    public void startProgressiveDownload(DrmVideoInfo info, String path, String directory, String fileName,
            int requestCode) {
        // No transition animation; setFlags replaces any flags the intent already carries.
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ArrayList<String> urlPaths = new ArrayList<String>();
        urlPaths.add(path);
        // Mode 4. getDrmPlayIntent fills and returns the same object, so drmPlayIntent and intent
        // are one intent.
        Intent drmPlayIntent = getDrmPlayIntent(intent, info, 4);
        drmPlayIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", urlPaths);
        // Directory and file name travel as plain string extras and are passed unchanged, even
        // when null.
        drmPlayIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_DIRECTORY", directory);
        drmPlayIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_FILENAME", fileName);
        ((Activity) m_Context).startActivityForResult(drmPlayIntent, requestCode);
    }

    /**
     * The same as startProgressiveDownload except for play mode 5.
     */
    public void startProgressiveDownloadForPreview(DrmVideoInfo info, String path, String directory, String fileName,
            int requestCode) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ArrayList<String> urlPaths = new ArrayList<String>();
        urlPaths.add(path);
        Intent drmPlayIntent = getDrmPlayIntent(intent, info, 5);
        drmPlayIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", urlPaths);
        drmPlayIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_DIRECTORY", directory);
        drmPlayIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_PROGRESSIVE_FILENAME", fileName);
        ((Activity) m_Context).startActivityForResult(drmPlayIntent, requestCode);

    }

    /**
     * Mode 1 through startActivity, so no result code comes back to the caller.
     */
    public void drmStartPlayContent(DrmVideoInfo info, String path) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ArrayList<String> urlPaths = new ArrayList<String>();
        urlPaths.add(path);
        Intent drmPlayIntent = getDrmPlayIntent(intent, info, 1);
        drmPlayIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", urlPaths);
        m_Context.startActivity(drmPlayIntent);
    }

    public void drmStartPlayContentForResult(DrmVideoInfo info, String path, int requestCode, boolean continuous) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ArrayList<String> urlPaths = new ArrayList<String>();
        urlPaths.add(path);
        // The continuous extra goes on intent before the DRM fields and survives because
        // getDrmPlayIntent returns that same object. When continuous is off the extra is absent,
        // not false.
        if (continuous) {
            intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTINUOUS_PLAY", true);
        }
        Intent drmPlayIntent = getDrmPlayIntent(intent, info, 1);
        drmPlayIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", urlPaths);
        ((Activity) m_Context).startActivityForResult(drmPlayIntent, requestCode);
    }

    public void setAdPlay(boolean isAdPlay) {
        adPlay = isAdPlay;
    }

    /**
     * Mode 2 with the caller's list handed over as is; an empty list yields an intent with no
     * paths.
     */
    public void drmStartPlayContentBunch(DrmVideoInfo info, ArrayList<String> paths) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        Intent drmPlayIntent = getDrmPlayIntent(intent, info, 2);
        drmPlayIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", paths);
        m_Context.startActivity(drmPlayIntent);
    }

    public void drmStartPlayContentBunchForResult(DrmVideoInfo info, ArrayList<String> paths, int requestCode) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        Intent drmPlayIntent = getDrmPlayIntent(intent, info, 2);
        drmPlayIntent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", paths);
        ((Activity) m_Context).startActivityForResult(drmPlayIntent, requestCode);
    }

    /**
     * Package-private. It writes the seven DrmVideoInfo fields, the mode and the current adPlay
     * value into the given intent and returns it, changing the caller's intent in place. For
     * example, after setAdPlay(true), a later drmStartPlayContent sends PLAYTYPE 1 with the ad
     * flag true.
     */
    Intent getDrmPlayIntent(Intent intent, DrmVideoInfo info, int playMode) {
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_APPID", info.appId);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_CONTENTID", info.contentId);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_TYPE", info.type);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_STORE", info.store);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_PURCHASEDITEM", info.isPurchasedItem);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_DEVICEID", info.deviceId);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_DRM_LOCALE", info.locale);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", playMode);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_AD_PLAY", adPlay);
        return intent;
    }

    /**
     * Non-DRM single play: only the path list and mode 1 are sent, with no ad flag, and no result
     * comes back.
     */
    public void startPlayContent(String path) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ArrayList<String> urlPaths = new ArrayList<String>();
        urlPaths.add(path);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", urlPaths);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 1);
        m_Context.startActivity(intent);
    }

    /**
     * setFlags replaces every flag with the caller's value, so no-animation applies only if the
     * caller includes it.
     */
    public void startPlayContent(String path, int flag) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(flag);
        ArrayList<String> urlPaths = new ArrayList<String>();
        urlPaths.add(path);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", urlPaths);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 1);
        m_Context.startActivity(intent);
    }

    /**
     * The only non-DRM start that also sends the ad flag. The continuous extra is added only when
     * true.
     */
    public void startPlayContentForResult(String path, int requestCode, boolean isContinuous) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ArrayList<String> urlPaths = new ArrayList<String>();
        urlPaths.add(path);
        if (isContinuous) {
            intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTINUOUS_PLAY", true);
        }
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", urlPaths);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 1);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_AD_PLAY", adPlay);
        ((Activity) m_Context).startActivityForResult(intent, requestCode);
    }

    /**
     * Mode 2 without DRM fields; the caller's list is sent as is.
     */
    public void startPlayContentBunch(ArrayList<String> paths) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", paths);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 2);
        m_Context.startActivity(intent);
    }

    /**
     * Flag handling is the same as in the path-and-flag startPlayContent: the caller's value
     * replaces the default.
     */
    public void startPlayContentBunch(ArrayList<String> paths, int flag) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(flag);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", paths);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 2);
        m_Context.startActivity(intent);
    }

    public void startPlayContentBunchForResult(ArrayList<String> paths, int requestCode) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", paths);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 2);
        ((Activity) m_Context).startActivityForResult(intent, requestCode);

    }

    /**
     * Mode 3 always goes through startActivityForResult, so a request code is required and the
     * context must be an Activity.
     */
    public void startPlayStreamingContent(String path, int requestCode) {
        Intent intent = new Intent(m_Context, AngelPlayerAct.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ArrayList<String> urlPaths = new ArrayList<String>();
        urlPaths.add(path);
        intent.putExtra("com.norvilix.angelplayer.INTENTKEY_CONTENT_PATH", urlPaths);
        intent.putExtra("com.norvilix.angelplayer.PLAYTYPE", 3);
        ((Activity) m_Context).startActivityForResult(intent, requestCode);
    }

    /**
     * Registers the listener for in-process local broadcasts with the download action only. Pair
     * each call with cancelListenDownload on the same object, or the receiver stays registered.
     */
    public static void listenDownload(Context context, ProgressiveDownloadListener listener) {
        IntentFilter filter = new IntentFilter("com.norvilix.angelplayer.INTENT_ACTION_DOWNLOADLISTENER");
        LocalBroadcastManager.getInstance(context).registerReceiver(listener, filter);
    }

    public static void cancelListenDownload(Context context, ProgressiveDownloadListener listener) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(listener);
    }

    /**
     * Called by the bus for each posted AngelPlayerEvent. With isPlaying false it is a load
     * report: new AngelPlayerEvent(false, true, false, null) gives onLoaded(true, null) and the
     * manager stays subscribed, while a false success also unsubscribes. With isPlaying true it is
     * an end report: onEnd gets its endPlay flag, then the manager unsubscribes.
     */
    @Subscribe
    public void onAngelPlayerResult(AngelPlayerEvent e) {
        if (!e.isPlaying()) {
            m_Listener.onLoaded(e._success, e._errorMessage);
            if (!e._success) {
                AngelPlayerBusProvider.getInstance().unregister(this);
            }
        } else {
            m_Listener.onEnd(e._endPlay, e._errorMessage);
            AngelPlayerBusProvider.getInstance().unregister(this);
        }
    }
}
