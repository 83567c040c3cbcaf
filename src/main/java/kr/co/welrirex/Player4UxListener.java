/*
 * Callbacks the helper implements to receive load, end and error outcomes.
 */
package kr.co.welrirex;

public interface Player4UxListener {
	void onLoaded(boolean success, String errorMessage);

	void onEnd(boolean endPlay, String errorMessage);

	void onError(String errorMessage);
}
