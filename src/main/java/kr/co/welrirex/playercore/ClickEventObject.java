/*
 * A plain record of one scene object from the engine, with no behaviour.
 */
package kr.co.welrirex.playercore;

/**
 * An object of the current scene as the engine gives it: its place, size and type name.
 */
public class ClickEventObject {
	public float x, y, width, height;
	public String typeStr;
}
