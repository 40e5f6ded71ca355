package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the Google+ +1 button, which is not rebuilt here: a plain button that sends no +1.
 */
public class PlusOneButton extends Button {

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignores both arguments, which the real button uses to set up its +1.
	 */
	public void initialize(String url, int requestCode) {
	}
}
