/*
 * A plain record the engine refills each frame with flags and the arguments that go with them. It
 * has no behaviour, and values stay as the engine last wrote them until the next frame.
 */
package kr.co.welrirex.playercore;

/**
 * Filled by the engine each frame with what the content asks of the viewer.
 */
public class SupportInfo {
	public boolean photoTakePicture;
	public boolean photoCameraSwitch;
	public boolean photoSave;
	public float photoSaveX, photoSaveY, photoSaveWidth, photoSaveHeight;
	public boolean photoAlbum;
	public boolean photoCameraOn;
	public float photoCameraOnX, photoCameraOnY, photoCameraOnWidth, photoCameraOnHeight;
	public boolean cameraOff;
	public boolean photoCameraOff;

	public boolean clearSelectedTextPart;
	public boolean showSelectedTextPart;
	public boolean isSelectedMemo;

	public boolean showUrl;
	public String url;
	public boolean setPreserveAspectRatio;
	public boolean preserveAspectRatio;
	public boolean setShowAppLayer;
	public boolean showAppLayer;
	public boolean showAppLaunchUrl;
	public String appLaunchUrl;

	public boolean ispageName;
	public String pageName;
	public boolean isshareMsg;
	public String shareMsg;
	public int shareMsgtype;

	public boolean isVibrateAction;
	public long vibrateActionTime;

	public boolean sceneChange;
}
