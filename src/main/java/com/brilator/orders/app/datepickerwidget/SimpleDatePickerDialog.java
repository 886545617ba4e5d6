/*
 * Builds an alert dialog from the simple_date_picker_dialog layout with one number picker for the
 * month and one for the year. OK and Cancel both call onClick, which reports the chosen year and
 * month only on OK and then closes the dialog. Both pickers are set up once in the constructor and
 * are read only when OK is pressed.
 */
package com.brilator.orders.app.datepickerwidget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.brilator.orders.ui.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Month and year picker, for card expiry dates. Years run from the earlier of the given year and
 * this year to 20 years after the later of them.
 */
public class SimpleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	/**
	 * monthOfYear is zero-based: 0 is January.
	 */
	public interface OnDateSetListener {
		void onDateSet(int year, int monthOfYear);
	}

	/**
	 * Years added past the later of the given year and this year: given year Y below this year T,
	 * the wheel runs from Y to T + 20.
	 */
	private static final int YEARS_AHEAD = 20;

	private final OnDateSetListener mDateSetListener;
	private final NumberPicker mMonthPicker;
	private final NumberPicker mYearPicker;

	public SimpleDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear) {
		super(context);
		mDateSetListener = listener;

		View view = LayoutInflater.from(context).inflate(R.layout.simple_date_picker_dialog, null);
		setView(view);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);

		mMonthPicker = (NumberPicker) view.findViewById(R.id.month_picker);
		mMonthPicker.setMinValue(0);
		mMonthPicker.setMaxValue(11);
		// getShortMonths() has a 13th, empty entry for lunar calendars.
		mMonthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
		mMonthPicker.setValue(monthOfYear);

		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		mYearPicker = (NumberPicker) view.findViewById(R.id.year_picker);
		// The minimum takes the smaller year, so the given year lies within the range when
		// setValue runs below, even if it is already past.
		mYearPicker.setMinValue(Math.min(year, thisYear));
		mYearPicker.setMaxValue(Math.max(year, thisYear) + YEARS_AHEAD);
		// Without wrapping, scrolling past the last year stops there instead of jumping back to
		// the first.
		mYearPicker.setWrapSelectorWheel(false);
		mYearPicker.setValue(year);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && mDateSetListener != null) {
			// Clearing focus commits a number typed into a picker, so getValue reads it and not
			// the value shown before.
			mMonthPicker.clearFocus();
			mYearPicker.clearFocus();
			mDateSetListener.onDateSet(mYearPicker.getValue(), mMonthPicker.getValue());
		}
		// Both buttons close the dialog here, Cancel included.
		dialog.dismiss();
	}
}
