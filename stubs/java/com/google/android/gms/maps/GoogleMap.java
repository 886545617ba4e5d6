// Stand-in for Google Maps (play-services-maps) com.google.android.gms.maps.GoogleMap.
// The real library needs Google Play services, which Robolectric lacks; this stand-in replaces it
// wholly. Nothing is drawn: the map keeps its markers, camera position, map type and the
// listeners that the app sets, and calls them where a real map would:
// - animateCamera moves the camera at once and calls the camera change listener once the
//   "animation" ends (posted to the main looper);
// - Marker.showInfoWindow asks the InfoWindowAdapter for the window's view.
// A user's gestures, which have no call in the app, are the members under "The user's side"
// (moveCamera is the real call for a camera move; it stands for the user dragging the map).
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	static final float MIN_ZOOM = 2;
	static final float MAX_ZOOM = 21;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition cameraPosition);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	/** The fragment's view; its size is the screen of the projection. */
	View view;
	private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled = false;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMarkerDragListener onMarkerDragListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;
	private View infoWindowView;

	GoogleMap() {
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	/** Needs a location permission, as the app checks before calling it. */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Projection getProjection() {
		return new Projection(cameraPosition, viewWidth(), viewHeight());
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void animateCamera(CameraUpdate update) {
		cameraPosition = apply(update);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (onCameraChangeListener != null)
					onCameraChangeListener.onCameraChange(cameraPosition);
			}
		});
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		onMarkerDragListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	/** The markers on the map, oldest first. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	/** The view of the info window shown now, or null when none is shown. */
	public View getInfoWindowView() {
		return infoWindowView;
	}

	// Called by Marker.

	/**
	 * Opens the marker's info window: the adapter's getInfoWindow, else its getInfoContents, else
	 * a plain text of the title and snippet. A marker with neither title nor snippet and no
	 * adapter view shows no window, as does a marker no longer on the map.
	 */
	public void showInfoWindowOf(Marker marker) {
		if (!markers.contains(marker))
			return;
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null)
				window = infoWindowAdapter.getInfoContents(marker);
		}
		if (window == null && view != null && (marker.getTitle() != null || marker.getSnippet() != null)) {
			TextView text = new TextView(view.getContext());
			String title = marker.getTitle() == null ? "" : marker.getTitle();
			text.setText(marker.getSnippet() == null ? title : title + "\n" + marker.getSnippet());
			window = text;
		}
		if (window == null)
			return;
		infoWindowMarker = marker;
		infoWindowView = window;
	}

	public void removeMarker(Marker marker) {
		markers.remove(marker);
		if (marker == infoWindowMarker) {
			infoWindowMarker = null;
			infoWindowView = null;
		}
	}

	// The user's side.

	/** The user drags the map to a new camera: the camera change listener is called at once. */
	public void moveCamera(CameraUpdate update) {
		cameraPosition = apply(update);
		if (onCameraChangeListener != null)
			onCameraChangeListener.onCameraChange(cameraPosition);
	}

	/** The user drags the marker to the position: drag start, drag and drag end are called. */
	public void dragMarker(Marker marker, LatLng position) {
		if (onMarkerDragListener != null)
			onMarkerDragListener.onMarkerDragStart(marker);
		marker.setPosition(position);
		if (onMarkerDragListener != null) {
			onMarkerDragListener.onMarkerDrag(marker);
			onMarkerDragListener.onMarkerDragEnd(marker);
		}
	}

	/** The user taps the info window shown now, if any. */
	public void clickInfoWindow() {
		if (infoWindowMarker != null && onInfoWindowClickListener != null)
			onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
	}

	private CameraPosition apply(CameraUpdate update) {
		CameraPosition next = update.move.apply(cameraPosition, viewWidth(), viewHeight());
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
		LatLng target = next.target == null ? cameraPosition.target : next.target;
		return new CameraPosition.Builder().target(target).zoom(zoom).build();
	}

	private int viewWidth() {
		return view == null ? 0 : view.getWidth();
	}

	private int viewHeight() {
		return view == null ? 0 : view.getHeight();
	}
}
