/*
 * Holds the end-of-play outcome passed to onResult, with an optional error message.
 */
package kr.co.welrirex;

public class Player4UxResultData
{
	public boolean _endPlay;
	public String _errorMessage;
	
	public Player4UxResultData(boolean endPlay, String errorMessage) {
		super();
		
		_endPlay = endPlay;
		_errorMessage = errorMessage;
	}
}
