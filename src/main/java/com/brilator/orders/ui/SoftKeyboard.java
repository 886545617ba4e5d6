package com.brilator.orders.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens and closes the soft keyboard for a view. Whether it is shown is reported by
 * LinearLayoutThatDetectsSoftKeyboard.
 */
public class SoftKeyboard {

	private final InputMethodManager inputMethodManager;

	public SoftKeyboard(Context context) {
		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void open(View view) {
		view.requestFocus();
		inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public void close(View view) {
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
