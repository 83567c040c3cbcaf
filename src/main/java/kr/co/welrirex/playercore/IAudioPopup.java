package kr.co.welrirex.playercore;

/**
 * The popups AudioManager asks its activity to show while recording.
 */
public interface IAudioPopup {
	void showRecordAlert(IActionListener listner);

	void showStorageShortAlert(IActionListener listner);

	void showRecordeCompleteAlert(IActionListener listner);

	void showPlayPopup(boolean fromRecoding_to_book, IActionListener listner);

	void showMergePopup(IActionListener listner);

	void showFileNamePopup(IActionListener listner);
}
