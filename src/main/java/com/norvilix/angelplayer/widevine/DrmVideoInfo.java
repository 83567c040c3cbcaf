/*
 * A plain holder whose public fields start null or false; WidevineDrm leaves null strings out of
 * the request but always sends isPurchasedItem.
 */
package com.norvilix.angelplayer.widevine;

/**
 * The DRM values of one content. AngelPlayerManager puts each field in the player intent under
 * "com.norvilix.angelplayer.INTENTKEY_DRM_*", and WidevineUtil / WidevineDrm put them in the
 * licence request.
 */
public class DrmVideoInfo {

    public String appId;
    public String contentId;
    public String type;
    public String store;
    public boolean isPurchasedItem;
    public String deviceId;
    public String locale;

    public DrmVideoInfo() {
    }
}
