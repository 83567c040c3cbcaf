/*
 * Bus message from the player: playing false carries a load result, playing true an end result;
 * hasError reports any non-null message, whatever _success says.
 */
package kr.co.welrirex;

public class Player4UxEvent {
	public boolean _playing;
	public boolean _success;
	public boolean _endPlay;
	public String _errorMessage;
	
	public Player4UxEvent(boolean playing, boolean success, boolean endPlay, String errorMessage) {
		super();
		
		_playing = playing;
		_success = success;
		_endPlay = endPlay;
		_errorMessage = errorMessage;
	}
	
	public boolean isPlaying() {
		return _playing;
	}
	
	public boolean hasError() {
		return _errorMessage != null;
	}
}
