/*
 * A plain record with no behaviour; x, y, w and h must be scaled from 1024 x 768 to the screen
 * before they are used.
 */
package kr.co.welrirex.playercore;

/**
 * Filled by the engine: place and size of a text field in core units (1024 x 768), and its font.
 */
public class TextEditObjectInfo {
	public int x, y, w, h;
	public float pointSize;
	public boolean bold;
	public boolean italic;
}
