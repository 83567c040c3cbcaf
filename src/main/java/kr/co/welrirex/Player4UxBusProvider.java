/*
 * Gives out one shared Otto bus whose posts always reach subscribers on the main thread, so
 * subscribers may touch views whatever thread posted the event.
 */
package kr.co.welrirex;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The one bus of the viewer. A post from any thread reaches the subscribers on the main thread.
 */
public final class Player4UxBusProvider {
	private static final Bus BUS = new MainThreadBus();

	public static Bus getInstance() {
		return BUS;
	}

	private Player4UxBusProvider() {
	}

	/**
	 * A bus whose posts from other threads are handed to the main thread.
	 */
	public static class MainThreadBus extends Bus {
		@Override
		public void post(final Object event) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				super.post(event);
			} else {
				// Off the main thread the post is queued on the main looper and delivered later,
				// so the posting thread does not wait for subscribers.
				new Handler(Looper.getMainLooper()).post(() -> super.post(event));
			}
		}
	}
}
