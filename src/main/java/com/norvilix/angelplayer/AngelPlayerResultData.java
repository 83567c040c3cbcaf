/*
 * Holds a play's end outcome for onResult: the end flag and optional error text.
 */
package com.norvilix.angelplayer;

public class AngelPlayerResultData {
	public boolean _endPlay;
	public String _errorMessage;

	public AngelPlayerResultData(boolean end, String errorMessage) {
		_endPlay = end;
		_errorMessage = errorMessage;
	}
}
