// Stand-in for the Flutter engine (not rebuilt here): the host activity handed to a plug-in.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * Flutter's interface also declares lifecycle and listener methods; this stub has only
 * getActivity.
 */
public interface ActivityPluginBinding {
    Activity getActivity();
}
