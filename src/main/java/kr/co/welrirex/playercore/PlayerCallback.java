/*
 * Receives the outcome of a screen capture once it has finished.
 */
package kr.co.welrirex.playercore;

public interface PlayerCallback {
	/** fileName is the full path of the captured image, or null when nothing was captured. */
	void onScreenCapture(String fileName);
}
