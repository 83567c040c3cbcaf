/*
 * Builds a dim overlay and a memo pad as children of MTopLayout and shows or hides them. init()
 * must run before any other method, because it creates the views. setOrientation must run again
 * whenever the layout size changes, because positions come from the layout's current width and
 * height. Tapping the overlay or the close button only hides the views; the text stays until
 * clearSelectedTextPart.
 */
package kr.co.welrirex.playercore;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Locale;

import kr.co.welrirex.R;

/**
 * The memo pad over the content. While the memo is open a dim overlay covers the content, and
 * MTopLayout ignores touches.
 */
public class MemoManager {
	private final Activity mActivity;
	private final MTopLayout mLayout;
	private View mDim;
	private LinearLayout mPad;
	private EditText mMemo;

	public MemoManager(Activity activity, MTopLayout layout) {
		mActivity = activity;
		mLayout = layout;
	}

	public void init() {
		mDim = new View(mActivity);
		// Black with alpha 0x99, about 60% opaque, so the content shows through dimmed.
		mDim.setBackgroundColor(0x99000000);
		mDim.setVisibility(View.GONE);
		mDim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		mLayout.addView(mDim);

		mPad = new LinearLayout(mActivity);
		mPad.setOrientation(LinearLayout.VERTICAL);
		mPad.setBackgroundColor(Color.WHITE);
		mPad.setVisibility(View.GONE);
		mMemo = new EditText(mActivity);
		mMemo.setTextColor(Color.BLACK);
		// Height 0 with weight 1 gives the text field all the pad height the close button leaves.
		mPad.addView(mMemo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		Button close = new Button(mActivity);
		close.setText(R.string.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		mPad.addView(close);
		mLayout.addView(mPad);
		// Called here, so positions come from the layout size at init time; a layout not yet
		// measured gives sizes of 0.
		setOrientation();
	}

	/** Fits the overlay to the layout and centres the pad. */
	public void setOrientation() {
		int width = mLayout.getWidth(), height = mLayout.getHeight();
		MTopLayout.positionView(mDim, 0, 0, width, height);
		// The pad takes two thirds of the width and half the height, centred; on 1200 x 800 it
		// sits at 200, 200 with a size of 800 x 400.
		MTopLayout.positionView(mPad, width / 6, height / 4, width * 2 / 3, height / 2);
	}

	/** The memo was selected: opens the pad over the dim overlay, stamped with the video time. */
	public void isSelectedMemo() {
		int seconds = MTopLayout.getCurrentVideoTime();
		// The time is stamped only into an empty memo; for example, 125 s gives "[02:05] ", and at
		// 0 s nothing is stamped.
		if (seconds > 0 && mMemo.getText().length() == 0)
			mMemo.setText(String.format(Locale.US, "[%02d:%02d] ", seconds / 60, seconds % 60));
		mDim.setVisibility(View.VISIBLE);
		// Bringing the overlay to the front and then the pad keeps the pad above the overlay and
		// both above the content.
		mDim.bringToFront();
		mPad.setVisibility(View.VISIBLE);
		mPad.bringToFront();
	}

	/** Shows the memo written so far, without the overlay. */
	public void showSelectedTextPart() {
		mPad.setVisibility(View.VISIBLE);
		mPad.bringToFront();
	}

	/** Clears the memo and hides it. */
	public void clearSelectedTextPart() {
		mMemo.setText("");
		close();
	}

	void close() {
		mDim.setVisibility(View.GONE);
		mPad.setVisibility(View.GONE);
	}

	public View getDim() {
		return mDim;
	}
}
