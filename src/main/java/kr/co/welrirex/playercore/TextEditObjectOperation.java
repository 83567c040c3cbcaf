/*
 * A plain record of one text-field command from the engine, with no behaviour.
 */
package kr.co.welrirex.playercore;

/**
 * Filled by the engine: type 0 shows text field id, type 1 hides the visible one.
 */
public class TextEditObjectOperation {
	public int type;
	public long id;
}
