/*
 * A remote-control target built from a scene object, with a key taken from its geometry and a
 * press point at its centre.
 */
package kr.co.welrirex.playercore;

/**
 * A target of the remote control. Two targets at the same place with the same size share a key.
 */
public class ClickObject {
	public float x, y, width, height;
	public String typeStr;
	public String key;

	public ClickObject(float x, float y, float width, float height, String typeStr) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.typeStr = typeStr;
		// The key is built from the float strings; for example, (10, 20, 100, 50) gives
		// "10.0:20.0:100.0:50.0". typeStr is not part of the key.
		this.key = x + ":" + y + ":" + width + ":" + height;
	}

	/** The point to press: the middle of the target. */
	public float getClickPointX() {
		// For example, x 10 with width 100 gives 60.
		return x + width / 2;
	}

	public float getClickPointY() {
		return y + height / 2;
	}
}
