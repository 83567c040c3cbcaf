/*
 * Turns each download broadcast into exactly one onProgress call by reading its three extras; a
 * subclass only has to supply onProgress.
 */
package com.norvilix.angelplayer.progressivedownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the download broadcasts of AngelPlayerAct (play types 4 and 5) once handed to
 * AngelPlayerManager.listenDownload. Subclass it and implement onProgress.
 *
 * Each broadcast has the action ACTION_DOWNLOAD and the extras:
 * EXTRA_DOWNLOADED (long, bytes written so far), EXTRA_TOTAL (long, the Content-Length, -1 when
 * the server sends none) and EXTRA_COMPLETED (boolean, true on the last broadcast of a download
 * that finished). Progress is broadcast at most every PROGRESS_INTERVAL_MS, plus once at the end.
 */
public abstract class ProgressiveDownloadListener extends BroadcastReceiver {

    public static final String ACTION_DOWNLOAD = "com.norvilix.angelplayer.INTENT_ACTION_DOWNLOADLISTENER";
    public static final String EXTRA_DOWNLOADED = "com.norvilix.angelplayer.EXTRA_DOWNLOADED";
    public static final String EXTRA_TOTAL = "com.norvilix.angelplayer.EXTRA_TOTAL";
    public static final String EXTRA_COMPLETED = "com.norvilix.angelplayer.EXTRA_COMPLETED";
    /**
     * Milliseconds, measured by the sender on a monotonic clock; at 200, a ten-second download
     * sends about fifty progress broadcasts at most, plus the final one.
     */
    public static final long PROGRESS_INTERVAL_MS = 200;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras read as 0 bytes, an unknown total and not completed, so an intent without
        // extras still produces an onProgress call.
        onProgress(intent.getLongExtra(EXTRA_DOWNLOADED, 0), intent.getLongExtra(EXTRA_TOTAL, -1),
                intent.getBooleanExtra(EXTRA_COMPLETED, false));
    }

    /**
     * Called on the main thread for each progress broadcast.
     *
     * @param downloaded bytes written so far
     * @param total      the whole size, -1 when unknown
     * @param completed  true once, when the file is complete
     */
    public abstract void onProgress(long downloaded, long total, boolean completed);
}
