/*
 * Builds one Widevine rights request and reports its outcome through two listeners the caller
 * sets. The constructor makes the DrmManagerClient and wraps its listeners: each wrapper forwards
 * to the caller's listener, if any, then releases the client on a processed-info event or any
 * error. registerPortal and the two setters must be called before acquireRights or
 * acquireRightsSupportMuf, which both start from newRequest and end in send. Settings is static,
 * so every instance reads the same server URI when it builds a request.
 */
package com.norvilix.angelplayer.widevine;

import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.util.Log;

/**
 * One Widevine rights request over android.drm.DrmManagerClient. The client answers
 * asynchronously on its own event thread: TYPE_DRM_INFO_PROCESSED reaches the event listener, a
 * failure reaches the error listener. A failure found before the request leaves (no DRM
 * framework, no DRM info, a rejected or throwing call) is delivered at once, on the calling
 * thread, as a DrmErrorEvent to the error listener. The client is released after the first
 * answer, so each instance serves one request.
 */
public class WidevineDrm {

    /**
     * Static and mutable: a change applies to every instance's next request.
     */
    public static class Settings {
        /**
         * Sent as "WVPortalKey" when AngelPlayerManager passes it to registerPortal.
         */
        public static String PORTAL_NAME = "angelplayer";
        /**
         * The licence server: sent as "WVDRMServerKey" and the base of
         * WidevineUtil.changeDrmContentPath. Points at this machine unless the app sets it.
         */
        public static String DRM_SERVER_URI = "http://127.0.0.1:8080/widevine/license";
    }

    private static final String WIDEVINE_MIME_TYPE = "video/wvm";

    private final String TAG;
    private final Context mContext;
    private DrmManagerClient mClient;
    private String mPortal;
    /**
     * volatile because the setters run on the caller's thread while the wrappers read these fields
     * on the client's event thread. Each reader copies the field once, so a concurrent set cannot
     * null it between the check and the call.
     */
    private volatile DrmManagerClient.OnEventListener mEventListener;
    private volatile DrmManagerClient.OnErrorListener mErrorListener;

    /**
     * @param name the caller's name, used as the log tag
     */
    public WidevineDrm(Context context, String name) {
        TAG = name != null && !name.isEmpty() ? name : "WidevineDrm";
        mContext = context;
        try {
            // If the framework is missing and this throws, mClient stays null and every later
            // request fails at once with TYPE_NOT_SUPPORTED.
            mClient = new DrmManagerClient(context);
            mClient.setOnEventListener(new DrmManagerClient.OnEventListener() {
                @Override
                public void onEvent(DrmManagerClient client, DrmEvent event) {
                    DrmManagerClient.OnEventListener listener = mEventListener;
                    if (listener != null) {
                        listener.onEvent(client, event);
                    }
                    // Other event types are passed on and leave the client open.
                    if (event.getType() == DrmEvent.TYPE_DRM_INFO_PROCESSED) {
                        release();
                    }
                }
            });
            mClient.setOnErrorListener(new DrmManagerClient.OnErrorListener() {
                @Override
                public void onError(DrmManagerClient client, DrmErrorEvent event) {
                    DrmManagerClient.OnErrorListener listener = mErrorListener;
                    if (listener != null) {
                        listener.onError(client, event);
                    }
                    // Any error releases the client, after the caller's listener has seen it.
                    release();
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "DRM framework not available", e);
            mClient = null;
        }
    }

    /**
     * Keeps the portal for the next requests; nothing is sent to the server here.
     */
    public void registerPortal(String portal) {
        // A null portal means the request carries no WVPortalKey.
        mPortal = portal;
    }

    public void setDrmEventListener(DrmManagerClient.OnEventListener listener) {
        mEventListener = listener;
    }

    public void setDrmErrorListener(DrmManagerClient.OnErrorListener listener) {
        mErrorListener = listener;
    }

    /**
     * Requests the rights for url (the licence URL from WidevineUtil.changeDrmContentPath), sent
     * as "WVAssetURIKey", with the licence server, the portal and this device's Android id.
     */
    public void acquireRights(String url) {
        DrmInfoRequest request = newRequest();
        putIfSet(request, "WVAssetURIKey", url);
        // Read fresh from Settings.Secure for each request; a null id leaves WVDeviceIDKey out.
        putIfSet(request, "WVDeviceIDKey", android.provider.Settings.Secure.getString(
                mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        send(request);
    }

    /**
     * Requests the rights with info's own values instead of a built URL: contentId as
     * "WVAssetURIKey", deviceId as "WVDeviceIDKey", and every field under its own name (appId,
     * contentId, type, store, isPurchasedItem, deviceId, locale).
     */
    public void acquireRightsSupportMuf(DrmVideoInfo info) {
        DrmInfoRequest request = newRequest();
        putIfSet(request, "WVAssetURIKey", info.contentId);
        putIfSet(request, "WVDeviceIDKey", info.deviceId);
        putIfSet(request, "appId", info.appId);
        putIfSet(request, "contentId", info.contentId);
        putIfSet(request, "type", info.type);
        putIfSet(request, "store", info.store);
        // Always sent, as "true" or "false", since String.valueOf of a boolean never yields null.
        putIfSet(request, "isPurchasedItem", String.valueOf(info.isPurchasedItem));
        putIfSet(request, "deviceId", info.deviceId);
        putIfSet(request, "locale", info.locale);
        send(request);
    }

    private DrmInfoRequest newRequest() {
        // The base both requests share: rights acquisition for video/wvm, with the server and
        // portal when they are set.
        DrmInfoRequest request = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO,
                WIDEVINE_MIME_TYPE);
        putIfSet(request, "WVDRMServerKey", Settings.DRM_SERVER_URI);
        putIfSet(request, "WVPortalKey", mPortal);
        return request;
    }

    private static void putIfSet(DrmInfoRequest request, String key, String value) {
        // Only null is skipped; an empty string is still put.
        if (value != null) {
            request.put(key, value);
        }
    }

    private void send(DrmInfoRequest request) {
        if (mClient == null) {
            deliverError(DrmErrorEvent.TYPE_NOT_SUPPORTED, "DRM framework not available");
            return;
        }
        int errorType;
        String message;
        try {
            // acquireDrmInfo answers at once; only when processDrmInfo accepts the info does the
            // outcome come later through the client's listeners.
            DrmInfo drmInfo = mClient.acquireDrmInfo(request);
            if (drmInfo == null) {
                errorType = DrmErrorEvent.TYPE_ACQUIRE_DRM_INFO_FAILED;
                message = "no DRM info for the request";
            } else if (mClient.processDrmInfo(drmInfo) != DrmManagerClient.ERROR_NONE) {
                errorType = DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED;
                message = "DRM info not processed";
            } else {
                // The client's listeners answer.
                return;
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "rights request failed", e);
            errorType = DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED;
            // A thrown exception is reported as a processing failure, with its toString as the
            // message: the exception's class name followed by its message.
            message = e.toString();
        }
        deliverError(errorType, message);
    }

    private void deliverError(int type, String message) {
        Log.e(TAG, message);
        DrmManagerClient.OnErrorListener listener = mErrorListener;
        if (listener != null) {
            // The event carries unique id 0; with no framework, mClient is null, so the listener
            // gets a null client.
            listener.onError(mClient, new DrmErrorEvent(0, type, message));
        }
        // Releasing here too means a request that fails before leaving ends the instance just as
        // an answered one does.
        release();
    }

    @SuppressWarnings("deprecation")
    private void release() {
        // release() rather than close(): close() needs API 24, the library supports API 21.
        if (mClient != null) {
            mClient.release();
        }
    }
}
