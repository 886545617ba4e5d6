package com.brilator.orders.app.datepickerwidget;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Shows a SimpleDatePickerDialog. The listener is not kept when the fragment is recreated.
 */
public class SimpleDatePickerDialogFragment extends DialogFragment {
	private static final String ARG_YEAR = "year";
	private static final String ARG_MONTH = "month";

	private SimpleDatePickerDialog.OnDateSetListener mListener;

	/**
	 * monthOfYear is zero-based, as from Calendar.MONTH; both values give the first selection.
	 */
	public static SimpleDatePickerDialogFragment getInstance(int year, int monthOfYear) {
		SimpleDatePickerDialogFragment fragment = new SimpleDatePickerDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_YEAR, year);
		args.putInt(ARG_MONTH, monthOfYear);
		fragment.setArguments(args);
		return fragment;
	}

	public void setOnDateSetListener(SimpleDatePickerDialog.OnDateSetListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new SimpleDatePickerDialog(getActivity(), mListener, args.getInt(ARG_YEAR), args.getInt(ARG_MONTH));
	}
}
