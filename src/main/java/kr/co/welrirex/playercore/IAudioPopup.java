/*
 * The popups the recording flow asks its host to show; each popup reports the user's choice
 * through the IActionListener it is given.
 */
package kr.co.welrirex.playercore;

/**
 * The popups AudioManager asks its activity to show while recording.
 */
public interface IAudioPopup {
	void showRecordAlert(IActionListener listener);

	void showStorageShortAlert(IActionListener listener);

	void showRecordCompleteAlert(IActionListener listener);

	void showPlayPopup(boolean fromRecordingToBook, IActionListener listener);

	void showMergePopup(IActionListener listener);

	void showFileNamePopup(IActionListener listener);
}
