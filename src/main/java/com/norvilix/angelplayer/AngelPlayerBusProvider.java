package com.norvilix.angelplayer;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The one bus of the video player. A post from any thread reaches the subscribers on the main thread.
 */
public final class AngelPlayerBusProvider {
	private static final Bus BUS = new Bus() {
		@Override
		public void post(final Object event) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				super.post(event);
			} else {
				new Handler(Looper.getMainLooper()).post(() -> super.post(event));
			}
		}
	};

	public static Bus getInstance() {
		return BUS;
	}

	private AngelPlayerBusProvider() {
	}
}
