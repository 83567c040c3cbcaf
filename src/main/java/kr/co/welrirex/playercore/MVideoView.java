/*
 * A VideoView subclass with only the context constructor, so it can be created from code but not
 * inflated from XML.
 */
package kr.co.welrirex.playercore;

import android.content.Context;
import android.widget.VideoView;

public class MVideoView extends VideoView {
	public MVideoView(Context context) {
		super(context);
	}
}
