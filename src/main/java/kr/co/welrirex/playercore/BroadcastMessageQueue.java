/*
 * A static FIFO of content messages that is safe across threads: the engine can add from any
 * thread, and poll hands them out in arrival order. poll returns null when the queue is empty, and
 * init() drops anything left from earlier content.
 */
package kr.co.welrirex.playercore;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Messages the content broadcasts, queued by the engine and handed on by MTopLayout each frame.
 */
public class BroadcastMessageQueue {
	private static final ConcurrentLinkedQueue<String> mQueue = new ConcurrentLinkedQueue<String>();

	public static void init() {
		mQueue.clear();
	}

	/** Called by the engine for each message the content sends. */
	public static void add(String message) {
		mQueue.add(message);
	}

	public static int size() {
		return mQueue.size();
	}

	public static String poll() {
		return mQueue.poll();
	}
}
