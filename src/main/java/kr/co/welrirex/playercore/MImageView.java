/*
 * An ImageView subclass with only the context constructor, so it can be created from code but not
 * inflated from XML.
 */
package kr.co.welrirex.playercore;

import android.content.Context;
import android.widget.ImageView;

public class MImageView extends ImageView {
	public MImageView(Context context) {
		super(context);
	}
}
