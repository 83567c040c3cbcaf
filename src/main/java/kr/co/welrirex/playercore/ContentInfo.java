/*
 * A plain record the engine fills with the content's orientation code and its size.
 */
package kr.co.welrirex.playercore;

/**
 * Filled by the engine: orientation 0 landscape, 1 portrait, 2 sensor, 3 sensor landscape, and the
 * content size.
 */
public class ContentInfo {
	public int orientation;
	public int width;
	public int height;
}
