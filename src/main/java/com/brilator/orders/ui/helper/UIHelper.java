/*
 * Static helpers for Android screens: activity navigation, alert, toast and progress dialogs,
 * field error display, logout, GET URL building, preference storage, fingerprint hardware
 * detection and email masking. Dialog helpers consult isActivityDestroyed so nothing is shown on a
 * Context that is not a live Activity. A single static toast is shared so each new toast cancels
 * the previous one. The string and boolean preference helpers and deleteBiometricUserData all use
 * one preferences file, while logout edits a separate "loginInfo" file.
 */
package com.brilator.orders.ui.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilator.orders.app.Logger;
import com.brilator.orders.ui.LoginActivity;
import com.brilator.orders.ui.R;

import java.net.URLEncoder;
import java.util.Map;

public class UIHelper {

	public static void startActivity(Context context, Class<?> activity) {
		Intent intent = new Intent(context, activity);
		context.startActivity(intent);
	}

	public static void startActivityClearTop(Context context, Class<?> activity) {
		Intent intent = new Intent(context, activity);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static void startActivityBringToFront(Context context, Class<?> activity) {
		Intent intent = new Intent(context, activity);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	/**
	 * Same as the two-argument bring-to-front variant, but also passes the caller's name to the
	 * started activity as the "callingActivity" extra.
	 */
	public static void startActivityBringToFront(Context context,
			Class<?> activity, String callingActivity) {
		Intent intent = new Intent(context, activity);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.removeExtra("callingActivity");
		intent.putExtra("callingActivity", callingActivity);
		context.startActivity(intent);
	}

	public static void showAlert(Context context, String title, String message) {
		showAlert(context, title, message, null);
	}

	/**
	 * Shows nothing when the message is null or blank; a blank or null button label becomes "OK",
	 * and a blank title leaves the dialog untitled. Title and message are trimmed before display.
	 */
	public static void showAlert(Context context, String title, String message,
			String buttonText) {
		if (message != null && !"".equals(message.trim())) {
			if (buttonText == null || "".equals(buttonText.trim())) {
				buttonText = "OK";
			}
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();

			if (title != null && !"".equals(title.trim())) {
				alertDialog.setTitle(title.trim());
			}

			alertDialog.setMessage(message.trim());
			// The button listener is empty, so pressing it only closes the dialog through the
			// default behaviour.
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					buttonText, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			alertDialog.show();
		}
	}

	/**
	 * Shared across all callers so a new toast can cancel whichever one is still showing.
	 */
	public static Toast toast = null;

	/**
	 * The layout must contain a TextView with id R.id.text to receive the label; any failure,
	 * including a missing view, is swallowed and no toast appears.
	 */
	public static void displayToast(String label, Context context, View layout,
			int duration) {
		try {
			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText(label);
			if (toast != null)
				toast.cancel();
			toast = new Toast(context);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setDuration(duration);
			toast.setView(layout);
			toast.show();
		} catch (Exception ex) {
		}
	}

	public static void displayToast(String label, Context context, View layout) {
		displayToast(label, context, layout, Toast.LENGTH_LONG);
	}

	/**
	 * One shared white span instance, reused by every setErrorMessage call.
	 */
	public static final ForegroundColorSpan atcspan = new ForegroundColorSpan(
			Color.WHITE);

	/**
	 * A non-null message is shown as the field's error, coloured white across its full length;
	 * null clears the error. Focus is requested afterwards either way when asked, and exceptions
	 * are swallowed.
	 */
	public static void setErrorMessage(EditText control, String errorMessage,
			boolean isRequestFocus) {
		try {
			if (errorMessage != null) {
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
						errorMessage);
				ssbuilder.setSpan(atcspan, 0, errorMessage.length(), 0);
				control.setError(ssbuilder);
			} else {
				control.setError(null);
			}
			if (isRequestFocus) {
				control.requestFocus();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * The dialog passed in is not reused: a new one is built and shown when the context is a live
	 * Activity, otherwise null is returned, so callers must keep the returned value.
	 */
	public static ProgressDialog showProgressDialog(
			ProgressDialog progressDialog, boolean isCancelble, Context context,
			String message) {
		if (!isActivityDestroyed(context)) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(isCancelble);
			progressDialog.show();
		} else {
			progressDialog = null;
		}
		return progressDialog;
	}

	/**
	 * Returns true when the dialog is null or not showing, and after a dismiss. It returns false
	 * only if something throws, for example when the dialog's context is not a ContextWrapper.
	 */
	public static boolean hideProgress(ProgressDialog progressDialog) {
		boolean isSuccess = false;
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				ContextWrapper cw = (ContextWrapper) progressDialog
						.getContext();
				Context context = cw.getBaseContext();
				if (!isActivityDestroyed(context)) {
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
				}
			}
			isSuccess = true;
		} catch (Exception e) {
		}
		return isSuccess;
	}

	/**
	 * This method determine whether you can access Activity method
	 * 
	 * @param context
	 * @return true == activity is destroyed. else false
	 */
	public static boolean isActivityDestroyed(Context context) {
		Boolean status = false;
		try {
			if (!(context instanceof Activity)) {
				return true;
			}
			// Counts as destroyed when the activity is finishing or destroyed; any other Context
			// type, or an exception, also counts as destroyed.
			status = ((Activity) context).isFinishing()
					|| ((Activity) context).isDestroyed();
		} catch (Exception ex) {
			status = true;
		}
		return status;
	}

	/**
	 * Only the "password" key of "loginInfo" is removed; other stored login fields stay. commit
	 * writes synchronously before the optional redirect.
	 */
	public static void logout(Context context, boolean isRedirect,
			boolean isRemovePassword) {
		SharedPreferences prefs = context.getSharedPreferences(
				"loginInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if (isRemovePassword) {
			editor.remove("password");
		}
		editor.commit();
		if (isRedirect) {
			// CLEAR_TOP drops any activities above an existing LoginActivity in the task.
			startActivityClearTop(context, LoginActivity.class);
		}
	}

	public static void logout(Context context) {
		logout(context, true, true);
	}

	public static String makeGetURL(String url, Map<String, String> params) {
		StringBuilder bodyBuilder = new StringBuilder();
		try {
			bodyBuilder.append(url + "?");

			for (Map.Entry<String, String> param : params.entrySet()) {

				bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=');
				bodyBuilder.append(
						URLEncoder.encode(String.valueOf(param.getValue()),
								"UTF-8")).append('&');
			}

		} catch (Exception e) {
			Logger.v("makeGetURL", e);
		}

		return bodyBuilder.toString();
	}
	

	public static void setPreferencesValue(Context context, String key, String value) {
		try {
			SharedPreferences settings = context.getSharedPreferences(
					"americantaxi", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, value);
			editor.commit();
		} catch (Exception ex) {
			Log.w("setConfiguration", ex);
		}
	}
	/**
	 * Returns "" both when the key is absent and when an empty string is stored; errors are logged
	 * and also give "".
	 */
	public static String getPreferencesValue(Context context, String key) {
		String value = "";
		try {
			SharedPreferences settings = context.getSharedPreferences(
					"americantaxi", Context.MODE_PRIVATE);
			if (!settings.getString(key, "").equals("")) {
				value = settings.getString(key,
						"");
			}
		} catch (Exception ex) {
			Log.w("getConfiguration", ex);
		}
		return value;
	}
	public static void setBooleanPreferencesValue(Context context, String key, Boolean value) {
		try {
			SharedPreferences settings = context.getSharedPreferences(
					"americantaxi", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(key, value);
			editor.commit();
		} catch (Exception ex) {
			Log.w("setConfiguration", ex);
		}
	}
	/**
	 * Returns false for an absent key, a stored false, or any error.
	 */
	public static Boolean getBooleanPreferencesValue(Context context, String key) {
		Boolean value = false;
		try {
			SharedPreferences settings = context.getSharedPreferences(
					"americantaxi", Context.MODE_PRIVATE);
			if (settings.getBoolean(key, false)) {
				value = settings.getBoolean(key,
						false);
			}
		} catch (Exception ex) {
			Log.w("getConfiguration", ex);
		}
		return value;
	}
	/**
	 * Clears every key in the shared preferences file, including all values written by the string
	 * and boolean setters, not only biometric ones.
	 */
	public static void deleteBiometricUserData(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"americantaxi", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = settings.edit();
		preferencesEditor.clear();
		preferencesEditor.commit();
	}
	public static boolean checkBiometricHardwareAvailable(Context context) {
		@SuppressWarnings("ResourceType") FingerprintManager fingerprintManager = (FingerprintManager) context
				.getSystemService(Context.FINGERPRINT_SERVICE);
		// getSystemService yields null on devices without the fingerprint service, which is
		// treated the same as no detected hardware.
		if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
			return false;
		} else {
			return true;
		}
	}
	/**
	 * The input must contain '@' with text after it, or parts[1] throws. Only the text between the
	 * first and second '@' is kept as the domain.
	 */
	public static String getDottedEmail(String email) {
		String[] parts = email.split("\\@");
		String username = parts[0];
		String domain = parts[1];
		String dottedEmail;
		if (username.length() > 4) {
			dottedEmail = username.substring(0, 3) + "***";
			dottedEmail = dottedEmail + username.substring(username.length() - 3, username.length());
			dottedEmail = dottedEmail + "@" + domain;
		}else{
			dottedEmail = username.substring(0, Math.min(3, username.length())) + "***";
			dottedEmail = dottedEmail + "@" + domain;
		}
		return dottedEmail;
	}
}
