/*
 * Which runtime permission request is pending; NONE when no request is outstanding.
 */
package kr.co.welrirex.playercore;

/**
 * The permission request MTopLayout is waiting for.
 */
public enum PermissionRequest {
	NONE, EXTERNAL_STORAGE, RECORD, CAMERA
}
