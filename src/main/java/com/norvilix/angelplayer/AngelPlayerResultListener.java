/*
 * Receives a play's load outcome and end outcome, each as a data object or as a flag with a
 * message.
 */
package com.norvilix.angelplayer;

public interface AngelPlayerResultListener {
	void onResult(boolean endPlay, String errMessage);

	void onResult(AngelPlayerResultData result);

	void onLoaded(boolean success, String errMessage);

	void onLoaded(AngelPlayerResultLoadedData result);
}
