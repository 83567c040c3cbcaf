/*
 * Holds the load outcome passed to onLoaded, with an error message on failure.
 */
package kr.co.welrirex;

public class Player4UxResultLoadedData
{
	public boolean _success;
	public String _errorMessage;
	
	public Player4UxResultLoadedData(boolean success, String errorMessage) {
		super();
		
		_success = success;
		_errorMessage = errorMessage;
	}
}
