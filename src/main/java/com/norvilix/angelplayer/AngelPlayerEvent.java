/*
 * Carries one player status report over the event bus: whether playback is active, whether loading
 * succeeded, whether the play reached its end, and an optional error text.
 */
package com.norvilix.angelplayer;

public class AngelPlayerEvent {

    public boolean _playing;
    public boolean _success;
    public boolean _endPlay;
    public String _errorMessage;

    public AngelPlayerEvent(boolean isPlaying, boolean isSuccess, boolean endPlay, String errorMessage) {
        _playing = isPlaying;
        _success = isSuccess;
        _endPlay = endPlay;
        _errorMessage = errorMessage;
    }

    public boolean isPlaying() {
        return _playing;
    }

    /**
     * Only null means no error, so an empty message still counts as one.
     */
    public boolean hasError() {
        return _errorMessage != null;
    }
}
