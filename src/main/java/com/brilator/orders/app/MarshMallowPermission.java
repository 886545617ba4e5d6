package com.brilator.orders.app;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission requests of the cab tracking screen. The activity's
 * onRequestPermissionsResult tells the requests apart by their codes.
 */
public class MarshMallowPermission {
	/**
	 * Location (fine and coarse).
	 */
	public static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
	/**
	 * CALL_PHONE; a grant places the call.
	 */
	public static final int CALL_PERMISSION_REQUEST_CODE = 8;

	private final Activity activity;

	public MarshMallowPermission(Activity activity) {
		this.activity = activity;
	}

	public static boolean isMarshMallowOrAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public boolean checkPermissionForCall() {
		return ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
	}

	public void requestPermissionForCall() {
		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION_REQUEST_CODE);
	}

	public void requestPermissionForLocation() {
		ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
	}
}
