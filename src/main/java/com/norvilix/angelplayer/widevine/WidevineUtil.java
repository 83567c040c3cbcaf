/*
 * Builds the licence-server URL for a DRM asset by adding the asset's fields as a query string to
 * the configured server URI. changeDrmContentPath chooses '?' or '&' by whether the URI already
 * has a query, then passes each string field through encode. The class keeps no state, and its
 * private constructor stops it from being instantiated.
 */
package com.norvilix.angelplayer.widevine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WidevineUtil {

    /**
     * The licence URL for info: WidevineDrm.Settings.DRM_SERVER_URI with the info's values as
     * URL-encoded query parameters (appId, contentId, type, store, isPurchasedItem, deviceId,
     * locale). A null value is sent as an empty parameter.
     */
    public static String changeDrmContentPath(DrmVideoInfo info) {
        String server = WidevineDrm.Settings.DRM_SERVER_URI;
        StringBuilder url = new StringBuilder(server);
        url.append(server.indexOf('?') < 0 ? '?' : '&');
        url.append("appId=").append(encode(info.appId));
        url.append("&contentId=").append(encode(info.contentId));
        url.append("&type=").append(encode(info.type));
        url.append("&store=").append(encode(info.store));
        // The boolean is written as "true" or "false", so it needs no encoding.
        url.append("&isPurchasedItem=").append(info.isPurchasedItem);
        url.append("&deviceId=").append(encode(info.deviceId));
        url.append("&locale=").append(encode(info.locale));
        return url.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder does form encoding, so a space becomes "+"; contentId "c 1" is sent as
            // "c+1".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
    }

    private WidevineUtil() {
    }
}
