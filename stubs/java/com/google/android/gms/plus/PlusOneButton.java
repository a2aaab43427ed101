package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * Stand-in for Google+'s +1 button (not on any public registry): a frame holding one Button,
 * sized by setSize, whose click hands the listener an intent carrying the button's URL (extra
 * EXTRA_TEXT). It sets no layout params of its own; the annotation is kept but not drawn.
 */
public class PlusOneButton extends FrameLayout {
	public interface OnPlusOneClickListener {
		void onPlusOneClick(Intent intent);
	}

	public static final String ACTION_PLUS_ONE = "com.google.android.gms.plus.action.PLUS_ONE";

	private final Button mButton;
	private String mUrl = null;
	private OnPlusOneClickListener mListener = null;
	int mAnnotation = 0;

	public PlusOneButton(Context context) {
		super(context);
		mButton = new Button(context);
		mButton.setText("+1");
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onPlusOneClick(new Intent(ACTION_PLUS_ONE).putExtra(Intent.EXTRA_TEXT, mUrl));
			}
		});
		addView(mButton);
		setSize(0);
	}

	public void setAnnotation(int annotation) {
		mAnnotation = annotation;
	}

	/** setSize: a square of 16 + 8 * size dp. */
	public void setSize(int size) {
		int px = (int) ((16 + 8 * size) * getResources().getDisplayMetrics().density);
		mButton.setLayoutParams(new FrameLayout.LayoutParams(px, px));
	}

	public void setOnPlusOneClickListener(OnPlusOneClickListener listener) {
		mListener = listener;
	}

	public void initialize(String url, OnPlusOneClickListener listener) {
		mUrl = url;
		mListener = listener;
	}
}
