/*
 * Holds a load outcome for onLoaded: the success flag and optional error text.
 */
package com.norvilix.angelplayer;

public class AngelPlayerResultLoadedData {
	public boolean _success;
	public String _errorMessage;

	public AngelPlayerResultLoadedData(boolean success, String errorMessage) {
		_success = success;
		_errorMessage = errorMessage;
	}
}
