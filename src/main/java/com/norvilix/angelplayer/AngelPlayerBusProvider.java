/*
 * Hands every caller the same Bus, created once when the class is loaded, so posts and
 * subscriptions across the player meet on it.
 */
package com.norvilix.angelplayer;

import com.squareup.otto.Bus;

import kr.co.welrirex.Player4UxBusProvider;

/**
 * The one bus of the video player. A post from any thread reaches the subscribers on the main thread.
 */
public final class AngelPlayerBusProvider {
    private static final Bus BUS = new Player4UxBusProvider.MainThreadBus();

    public static Bus getInstance() {
        return BUS;
    }

    private AngelPlayerBusProvider() {
    }
}
