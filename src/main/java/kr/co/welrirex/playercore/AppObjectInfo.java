/*
 * Holds an object's position, size, clip rectangle, opacity and visibility as plain public fields.
 */
package kr.co.welrirex.playercore;

class AppObjectInfo {
	public int x;
	
	public int y;
	
	public int width;
	
	public int height;
	
	public boolean clip;
	
	public int clipX;
	
	public int clipY;
	
	public int clipWidth;
	
	public int clipHeight;
	
	public float opacity;
	
	public boolean visible;
	
	/**
	 * Copies all eleven fields; they are all primitives, so the copy shares no state with the
	 * original.
	 */
	@Override
	public AppObjectInfo clone() {
		AppObjectInfo newInfo = new AppObjectInfo();
		
		newInfo.x = x;
		newInfo.y = y;
		
		newInfo.width = width;
		newInfo.height = height;
		
		newInfo.clip = clip;
		
		newInfo.clipX = clipX;
		newInfo.clipY = clipY;
		
		newInfo.clipWidth = clipWidth;
		newInfo.clipHeight = clipHeight;
		
		newInfo.opacity = opacity;
		
		newInfo.visible = visible;
		
		return newInfo;
	}
	
	/**
	 * Compares all eleven fields with ==, so opacity must match exactly. Fields are read directly,
	 * so neither argument may be null. The method is static and does not override Object.equals.
	 */
	static public boolean equals(AppObjectInfo objectA, AppObjectInfo objectB) {
		return 
				objectA.x == objectB.x && objectA.y == objectB.y && 
				objectA.width == objectB.width && objectA.height == objectB.height && 
				objectA.clip == objectB.clip && objectA.clipX == objectB.clipX && 
				objectA.clipY == objectB.clipY && objectA.clipWidth == objectB.clipWidth && 
				objectA.clipHeight == objectB.clipHeight && objectA.opacity == objectB.opacity && 
				objectA.visible == objectB.visible;
	}
}
