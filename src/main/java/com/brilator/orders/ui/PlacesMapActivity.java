/*
 * Lets the user pick an order's pickup address on a Google map, either from the map position or
 * from a list of nearby places. Once the map is ready, the camera centres on the position passed
 * in the intent. Each time the camera rests at zoom above 12, the target is reverse-geocoded on a
 * background thread into "street, city, state" text in the address field. Setting the pickup
 * parses that text into a town id and street, stores them on the shared AppManager.order and
 * starts SelectDropoffActivity. A street number with a hyphen opens a dialog that offers a
 * nearby-places search instead: LoadPlaces sets placesLoaded or loadingCancel, a polling thread
 * waits for either flag, and displayPlaces shows the results, whose selection fills the order the
 * same way.
 */
package com.brilator.orders.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brilator.orders.R;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.app.GPSTracker;
import com.brilator.orders.app.GooglePlaces;
import com.brilator.orders.databeans.Place;
import com.brilator.orders.databeans.PlacesList;
import com.brilator.orders.ui.helper.UIHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as its own listener for action-bar list navigation (map type), info-window clicks and
 * marker drags; the map listeners are attached in initializeMap.
 */
public class PlacesMapActivity extends AppCompatActivity implements ActionBar.OnNavigationListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerDragListener {

    /**
     * Stays null until onMapReady delivers the map, so initializeMap and onNavigationItemSelected
     * work only after that callback.
     */
    private GoogleMap map = null;
    EditText editTextAddress = null;
    Marker userPosition = null;
    private TextView infoSnippet;
    private ViewGroup infoWindow;
    /**
     * Last address built by reverse geocoding; written on a worker thread and read in the
     * UI-thread runnable that fills the field. A geocode that yields no text keeps the previous
     * value.
     */
    private String address = "";
    /**
     * Holds whichever dialog is current, the street-correction dialog or the places list, so
     * displayPlaces can dismiss the one showing before it replaces it.
     */
    Dialog dialog = null;
    /**
     * Created by loadNearByPlaces; LoadPlaces reads its latitude and longitude as the search
     * centre.
     */
    GPSTracker gps = null;
    /**
     * One map per list row, keyed by KEY_NAME and KEY_VICINITY, backing the places list adapter.
     */
    ArrayList<HashMap<String, String>> placesListItems = new ArrayList<HashMap<String, String>>();
    ListView listViewNearByPlaces;
    GooglePlaces googlePlaces;
    PlacesList nearPlaces;
    /**
     * The two flags end the polling loop in loadNearByPlaces: placesLoaded is set only for status
     * OK, and loadingCancel for every other outcome.
     */
    boolean placesLoaded = false;
    boolean loadingCancel = false;
    ProgressDialog pDialog = null;
    /**
     * Filled from intent extras, where 0 means absent; both must be nonzero for the map to start
     * on the user.
     */
    double userLatitude = 0;
    double userLongitude = 0;
    /**
     * Debounce timer for camera moves; each new move cancels the pending one, so only a position
     * held for 1.5 seconds is geocoded.
     */
    private CountDownTimer locTimer;
    private static final String STATE_NAV = "nav";

    /**
     * Parallel arrays: entry i of MAP_TYPE_NAMES labels entry i of MAP_TYPES.
     */
    private static final int[] MAP_TYPE_NAMES = { R.string.normal, R.string.hybrid,
            R.string.satellite, R.string.terrain };
    private static final int[] MAP_TYPES = { GoogleMap.MAP_TYPE_NORMAL,
            GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_TERRAIN };
    /**
     * These keys name the fields of each row map and, through the adapter's from array, select the
     * TextView each field is shown in.
     */
    public static String KEY_REFERENCE = "reference"; // id of the place
    public static String KEY_NAME = "name"; // name of the place
    public static String KEY_VICINITY = "vicinity"; // Place area name

    /**
     * Reads the start position, inflates the shared info-window view and requests the map
     * asynchronously; all map setup waits for the callback.
     */
    @Override
    protected void onCreate(final Bundle rawState) {
        try
        {
            super.onCreate(rawState);
            setContentView(R.layout.activity_places_map);
            getSupportActionBar().setDisplayShowTitleEnabled(true);

            Intent intent = getIntent();
            userLatitude = intent.getDoubleExtra("user_latitude", 0);
            userLongitude = intent.getDoubleExtra("user_longitude", 0);
            final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_view);
            // The retained map fragment is kept across configuration changes rather than recreated
            // with the activity.
            mapFragment.setRetainInstance(true);

            // Inflated once without a parent and returned for every marker's info contents, with
            // only the snippet text changed.
            infoWindow = (ViewGroup) getLayoutInflater().inflate(R.layout.place_info_window_layout, null);
            infoSnippet = infoWindow.findViewById(R.id.text_view_snippet);
            editTextAddress = findViewById(R.id.edit_text_address);

            mapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    try
                    {
                        map = googleMap;
                        if(map != null)
                        {
                            if (ActivityCompat.checkSelfPermission(PlacesMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(PlacesMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                // without a location permission the map is left uninitialized
                                return;
                            }
                            // Enabled only after the permission check above, since the my-location
                            // layer requires a granted location permission.
                            map.setMyLocationEnabled(true);
                            UiSettings uiSettings = map.getUiSettings();
                            uiSettings.setMyLocationButtonEnabled(true);
                            // With rotation and tilt turned off, the camera stays north-up and
                            // flat.
                            uiSettings.setRotateGesturesEnabled(false);
                            uiSettings.setTiltGesturesEnabled(false);
                            initializeMap();
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });

        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Sets the first camera position and attaches the camera, info-window, click and drag
     * listeners; the camera listener drives all later address updates.
     */
    private void initializeMap() {
        try
        {
            LatLng pos = null;
            int zoomlevel = 10;

            // Example: with extras 0 and 0, the camera goes to the fixed default position at zoom
            // 10, below the geocoding threshold, so the first camera change clears the field. With
            // both extras nonzero it goes to zoom 15 and geocodes at once.
            if(userLatitude != 0 && userLongitude != 0)
            {
                pos = new LatLng(userLatitude, userLongitude);
                setCurrentPositionAddress(userLatitude, userLongitude);
                zoomlevel = 15;
            }
            else
            {
                pos = new LatLng(42.070005,-87.922711);
            }
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(pos)
                    .zoom(zoomlevel)
                    .build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));


            // Above zoom 12 the target is geocoded after the camera rests; at zoom 12 or below the
            // field is cleared, and below zoom 8 the camera is pulled back to 8.
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    try
                    {
                        final LatLng loc = cameraPosition.target;
                        // Example: with the camera at zoom 13.5, the timer starts; at exactly 12
                        // the else branch clears the address.
                        if(cameraPosition != null && cameraPosition.zoom > 12)
                        {
                            if(locTimer != null)
                                locTimer.cancel();
                            // With interval equal to duration the countdown has no meaningful
                            // ticks; only onFinish matters, and it runs on the main thread, so
                            // setCurrentPositionAddress passes the lookup to a worker.
                            locTimer = new CountDownTimer(1500,1500) {
                                @Override
                                public void onTick(long l) {

                                }

                                @Override
                                public void onFinish() {
                                    setCurrentPositionAddress(loc.latitude, loc.longitude);
                                    Log.d("Map", "camera changed to: " + loc.latitude
                                            + ", " + loc.longitude);
                                }
                            }.start();
                        }
                        else
                        {
                            Log.d("Map", "not enough zoomed, ignored camera position change");
                            // A 0,0 position takes the clearing branch of
                            // setCurrentPositionAddress.
                            setCurrentPositionAddress(0,0);
                            // Example: pinching out to zoom 6 clears the field and animates back
                            // to zoom 8; the change that animation fires clears again but does not
                            // re-animate, since 8 is not below 8.
                            if(cameraPosition.zoom < 8)
                            {
                                CameraPosition cp = new CameraPosition.Builder()
                                        .target(cameraPosition.target)
                                        .zoom(8)
                                        .build();
                                map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
                            }
                        }
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
            // Returning null from getInfoWindow keeps the default frame, and getInfoContents fills
            // it with the marker's snippet in the shared view.
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }
                @Override
                public View getInfoContents(Marker marker) {
                    infoSnippet.setText(marker.getSnippet());
                    return infoWindow;
                }

            });
            map.setOnInfoWindowClickListener(this);
            map.setOnMarkerDragListener(this);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    /**
     * Inflates the menu, then gives the set-as-pickup item a styled TextView as its action view;
     * that view's own click listener calls setPickupInformation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.places_map, menu);
        try
        {

            MenuItem mi = menu.findItem(R.id.item_set_as_pickup);
            // If the menu resource lacks the item, it is added under the same id so the action
            // view always has an item to attach to.
            if(mi == null)
                mi = menu.add(Menu.NONE, R.id.item_set_as_pickup, Menu.NONE,
                        R.string.button_set_as_pickup);
            TextView tv = new TextView(getApplicationContext());
            tv.setText(R.string.button_set_as_pickup);
            tv.setTextColor(ContextCompat.getColor(this, R.color.white));
            tv.setTextSize(17);
            tv.setClickable(true);
            // Example: on a screen with density 2.0, 10 dp gives 20 px of padding on each side.
            int padding = dp2px(10);
            tv.setPadding(padding, padding, padding, padding);
            tv.setBackground(ContextCompat.getDrawable(this, R.drawable.selector_black));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setPickupInformation();
                }
            });
            mi.setActionView(tv);
        }catch(Exception e)
        {

        }
        return true;
    }
    /**
     * Converts dp to pixels by the display density; the cast truncates, so 3 dp at density 1.33
     * gives 3.99, which becomes 3.
     */
    public int dp2px(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
    /**
     * The list position indexes MAP_TYPES directly: 0 normal, 1 hybrid, 2 satellite, 3 terrain;
     * any other position throws.
     */
    @Override
    public boolean onNavigationItemSelected(int position, long id) {
        map.setMapType(MAP_TYPES[position]);
        return true;
    }
    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
        // The saved index is read back in onRestoreInstanceState.
        state.putInt(STATE_NAV, getSupportActionBar()
                .getSelectedNavigationIndex());
    }
    @Override
    public void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
        // Restores the navigation index saved in onSaveInstanceState. A missing key reads as 0,
        // the first entry. Only a list navigation has an item to select; in the standard mode
        // setSelectedNavigationItem throws.
        if(getSupportActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST)
            getSupportActionBar().setSelectedNavigationItem(state.getInt(STATE_NAV));
    }
    @Override
    public void onInfoWindowClick(Marker marker) {
        // Shows the marker's title as a long toast.
        Toast.makeText(this, marker.getTitle(), Toast.LENGTH_LONG).show();
    }

    /**
     * The drag start and drag callbacks only log the position; only the drag end changes the
     * address.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
        LatLng pos = marker.getPosition();
        Log.d(getClass().getSimpleName(), String.format("Drag from %f:%f",
                pos.latitude,
                pos.longitude));
    }
    @Override
    public void onMarkerDrag(Marker marker) {
        LatLng pos = marker.getPosition();
        Log.d(getClass().getSimpleName(), String.format("Dragging to %f:%f",
                pos.latitude,
                pos.longitude));
    }
    @Override
    public void onMarkerDragEnd(Marker marker) {
        LatLng pos = marker.getPosition();
        // Geocodes the marker's resting position, as a camera stop does.
        setCurrentPositionAddress(pos.latitude, pos.longitude);
        Log.d(getClass().getSimpleName(), String.format("Dragged to %f:%f",
                pos.latitude, pos.longitude));
    }

    /**
     * Reverse-geocodes a position into "street, city, state" and writes it to the address field; a
     * zero coordinate clears the field instead.
     */
    private void setCurrentPositionAddress(final double lat, final double lng)
    {
        // The reverse geocode blocks on the network, so a call on the UI thread hands the work to
        // AsyncTask's serial executor, where the calls run in the order they were made.
        if(Looper.myLooper() == Looper.getMainLooper())
        {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    setCurrentPositionAddress(lat, lng);
                }
            });
            return;
        }
        // Both coordinates must be nonzero; for example 0 and 5 clear the field.
        if(lat != 0 && lng != 0)
        {
            Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
            try
            {
                // Blocks for the lookup and asks for at most one result; an exception skips the
                // field update below and leaves the text unchanged.
                List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                String completeAddress = "";
                if(addresses.size() > 0 )
                {
                    int maxAddressLine = addresses.get(0).getMaxAddressLineIndex();
                    String city = "";
                    String state = "";
                    String street = "";

                    completeAddress = "";
                    for(int i=0; i<= maxAddressLine; i++)
                    {
                        street = ""+addresses.get(0).getAddressLine(i);
                        city = "";
                        state = "";
                        // A comma after the first character marks a structured line. Example: "12
                        // Main St, Springfield, IL 62701, USA" splits into four parts, giving
                        // street "12 Main St", city "Springfield" and state "IL". A line with any
                        // other part count keeps only the text before the first comma.
                        if(street.indexOf(",")>0)
                        {
                            String[] tempAddress = street.split(",");

                            if(tempAddress.length == 4)
                            {
                                street = tempAddress[0].trim();
                                city = tempAddress[1].trim();
                                // Abbreviated spellings of these city names are replaced with the
                                // full names.
                                if("Mt Prospect".equals(city))
                                    city = "Mount Prospect";
                                else if("Arlington Hts".equals(city) || "Arlington ht".equals(city) ||
                                        "Arlington Hgts".equals(city))
                                    city = "Arlington Heights";

                                String[] stateZipCode = tempAddress[2].trim().split(" ");
                                // State is taken only when the third part is exactly two
                                // space-separated tokens such as "IL 62701"; it is also saved as
                                // the order's pickup state, which setPickupInformation later
                                // reads.
                                if(stateZipCode.length == 2)
                                {
                                    state = stateZipCode[0].trim();
                                    AppManager.order.setPickupState(stateZipCode[0].trim());
                                }
                            }
                            else
                            {
                                street = street.substring(0,street.indexOf(","));
                            }
                        }

                        // only the last address line is kept
                        completeAddress = street + ", " + city + ", " + state;

                    }
                    // Example: a line without commas gives "12 Main St, , ", which trims to "12
                    // Main St, ," and loses its last comma to become "12 Main St, ".
                    completeAddress = completeAddress.trim();
                    if(!TextUtils.isEmpty(completeAddress))
                    {
                        if(completeAddress.endsWith(","))
                            address = completeAddress.substring(0, completeAddress.length() - 1);
                        else
                            address = completeAddress;
                    }
                }
                // The field is touched only on the UI thread, with the caret placed at the end of
                // the text.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        editTextAddress.setText(address);
                        editTextAddress.setSelection(address.length());

                    }
                });
            }catch(Exception e)
            {
                e.printStackTrace();
            }

        }
        else
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    editTextAddress.setText("");
                }
            });
        }

    }
    /**
     * Both pickup item ids run the same action; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.item_set_as_pickup:
            case R.id.item_set_as_pickup_accept:
                setPickupInformation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Reads the edited address text, not the geocoded field value, so manual edits count.
     */
    private void setPickupInformation()
    {
        try
        {
            String address = editTextAddress.getText().toString();
            if(address != null || !"".equals(address))
            {
                // Example: "12 Main St, Springfield, IL" gives three parts: the town is looked up
                // from "Springfield" and the street is "12 Main St". The text "12 Main St, " from
                // a comma-less geocode gives two parts, the second blank.
                String[] addressArr = address.split(",");
                String townId = null;
                String street = "";
                String streetAddress = "";
                if(addressArr.length >= 3)
                {
                    // The second comma part is used as the town, looked up with the state saved by
                    // the last reverse geocode. Inputs with fewer than two parts leave townId
                    // null and end in the error message.
                    townId = AppManager.getTownId(addressArr[1].trim(), AppManager.order.getPickupState());
                    street = addressArr[0].trim();
                    streetAddress = addressArr[0].trim();
                }
                else if(addressArr.length == 2)
                {
                    townId = AppManager.getTownId(addressArr[1].trim(), AppManager.order.getPickupState());
                    street = addressArr[0].trim();
                    streetAddress = addressArr[0].trim();
                }


                // Both a town id and a non-empty street are needed; otherwise the user sees the
                // error toast.
                if(townId != null && !"".equals(streetAddress))
                {
                    // Removes the first run of digits and checks for a leading hyphen. Example:
                    // "10-12 Main St" becomes "-12 Main St", so the user is asked to correct the
                    // building number; "12 Main St-East" becomes "Main St-East" and passes.
                    if(streetAddress.contains("-"))
                    {
                        Pattern p = Pattern.compile("\\d+");
                        Matcher m = p.matcher(streetAddress);
                        m.find();

                        String withoutNumber = m.replaceFirst("").trim();
                        if(withoutNumber.startsWith("-"))
                        {
                            selectCorrectStreetLocation();
                            return;
                        }
                    }
                    // The town id becomes the pickup city, and the street text fills the location,
                    // street and address fields alike.
                    AppManager.order.setPickupCity(townId);
                    AppManager.order.setPickupLocation(street);
                    AppManager.order.setPickupStreet1(streetAddress);
                    AppManager.order.setPickupAddress(streetAddress);
                    UIHelper.startActivityClearTop(PlacesMapActivity.this, SelectDropoffActivity.class);
                }
                else
                {
                    displayMessage("Sorry error occured while setting street or town.");
                }

            }
        }catch(Exception e)
        {}
    }
    /**
     * Offers a close button and a nearby-places search; kept in dialog so displayPlaces can
     * dismiss it when the list appears.
     */
    private void selectCorrectStreetLocation()
    {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.correct_street_options_layout);
        dialog.setTitle("Correct Building # Required");
        Button btnOK = (Button) dialog.findViewById(R.id.button_close);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btnNearByPlaces = (Button) dialog.findViewById(R.id.button_near_by_places);
        btnNearByPlaces.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadNearByPlaces();
            }
        });
        dialog.show();
    }
    /**
     * Posts to the UI thread, so callers on any thread can use it; the toast uses the custom toast
     * layout.
     */
    private void displayMessage(final String message)
    {
        try
        {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_layout,
                            (ViewGroup) findViewById(R.id.toast_layout_root));
                    UIHelper.displayToast(message, PlacesMapActivity.this, layout);
                }
            });
        }catch(Exception e)
        {}
    }
    /**
     * Starts a nearby-places search from the GPS position, or offers location settings when no fix
     * is available.
     */
    private void loadNearByPlaces()
    {
        // creating GPS Class object
        gps = new GPSTracker(this);

        // check if GPS location can get
        if (gps.canGetLocation()) {
            Log.d("Your Location", "latitude:" + gps.getLatitude() + ", longitude: " + gps.getLongitude());
        } else {
            // Can't get user's current location
            AlertDialog alertDialog = new AlertDialog.Builder(PlacesMapActivity.this).create();
            alertDialog.setTitle("GPS Status");
            alertDialog.setMessage("Could not get location information. Please enable Location Access.");
            // On pressing OK button open the location settings
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try
                    {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Opens the system location settings so the user can turn location on.
                        startActivityForResult(intent, 0);
                    }catch(Exception e)
                    {}
                }
            });
            alertDialog.show();
            return;
        }

        // A non-cancelable progress dialog stays up until the polling thread hides it.
        pDialog = new ProgressDialog(PlacesMapActivity.this);
        pDialog.setMessage(Html.fromHtml("<b>Search</b><br/>Loading Places..."));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        // The flags of an earlier search are cleared, so the loop below waits for this one.
        placesLoaded = false;
        loadingCancel = false;
        new LoadPlaces().execute();

        // starting thread
        new Thread(new Runnable() {

            @Override
            public void run() {
                do
                {
                    try
                    {
                        Thread.sleep(1000);

                    }catch(Exception e)
                    {}
                }while(!placesLoaded && !loadingCancel);

                UIHelper.hideProgress(pDialog);
                displayPlaces();
            }
        }).start();
    }
    /**
     * Runs the places search off the UI thread and turns its status into the flags the polling
     * thread waits on.
     */
    class LoadPlaces extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            googlePlaces = new GooglePlaces();
            try
            {
                // A failed search is logged and leaves nearPlaces null, which onPostExecute reports
                // as an error.
                nearPlaces = googlePlaces.search(gps.getLatitude(), gps.getLongitude(), 200.0, null);
            }catch(Exception e)
            {
                e.printStackTrace();
                nearPlaces = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // onPostExecute already runs on the UI thread, so the runnable runs at once.
            PlacesMapActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    // A null result becomes an empty status and falls to the generic error alert.
                    // ZERO_RESULTS is the only non-OK status that ends the wait without an alert.
                    String status = nearPlaces != null ? nearPlaces.status : "";
                    if (status.equals("OK")) {
                        placesLoaded = true;
                    } else if (status.equals("ZERO_RESULTS")) {
                        loadingCancel = true;
                    } else if (status.equals("UNKNOWN_ERROR")) {
                        loadingCancel = true;
                        UIHelper.showAlert(PlacesMapActivity.this, "Places Error", "Sorry unknown error occured.");
                    } else if (status.equals("OVER_QUERY_LIMIT")) {
                        loadingCancel = true;
                        UIHelper.showAlert(PlacesMapActivity.this, "Places Error", "Sorry query limit to google places is reached");
                    } else if (status.equals("REQUEST_DENIED")) {
                        loadingCancel = true;
                        UIHelper.showAlert(PlacesMapActivity.this, "Places Error", "Sorry error occured. Request is denied");
                    } else if (status.equals("INVALID_REQUEST")) {
                        loadingCancel = true;
                        UIHelper.showAlert(PlacesMapActivity.this, "Places Error", "Sorry error occured. Invalid Request");
                    } else {
                        loadingCancel = true;
                        UIHelper.showAlert(PlacesMapActivity.this, "Places Error", "Sorry error occured.");
                    }
                }
            });

        }

    }
    /**
     * Rebuilds the places list dialog on the UI thread; choosing a row fills the pickup from that
     * place and moves on to drop-off selection.
     */
    private void displayPlaces()
    {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
                dialog = new Dialog(PlacesMapActivity.this);
                dialog.setContentView(R.layout.near_by_places_list_view);
                dialog.setTitle("Select Place");
                Button btnOK = (Button) dialog
                        .findViewById(R.id.button_close);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        dialog = null;
                    }
                });
                listViewNearByPlaces = (ListView) dialog.findViewById(R.id.list_view_near_by_places);
                listViewNearByPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view,
                                            int position, long id) {
                        try
                        {
                            view.setSelected(true);
                            String city = "";
                            String street = "";
                            String placeName = "";
                            // The values are read back from the row's TextViews, heading for the
                            // name and subheading for the vicinity.
                            placeName = ((TextView)view.findViewById(R.id.cp_heading)).getText().toString();
                            city = ((TextView)view.findViewById(R.id.cp_subheading)).getText().toString();

                            if(city != null && placeName != null)
                            {
                                // Example: vicinity "12 Main St., Springfield" gives street "12
                                // Main St." and city " Springfield", which is trimmed for the town
                                // lookup; the dots are later removed, giving "12 Main St". A
                                // vicinity without a comma does nothing.
                                String[] addressArr = city.split(",");
                                if(addressArr.length >= 2)
                                {
                                    city = addressArr[1];
                                    street = addressArr[0];
                                    if(city.trim().equals("Mt Prospect"))
                                        city = "Mount Prospect";
                                    else if(city.trim().equals("Arlington Hts") || city.trim().equals("Arlington ht") ||
                                            city.trim().equals("Arlington Hgts"))
                                        city = "Arlington Heights";

                                    // Unlike setPickupInformation, the town lookup here passes no
                                    // state.
                                    String townId = AppManager.getTownId(city.trim(), null);
                                    if(townId != null && !"".equals(street))
                                    {
                                        street = street.replaceAll("\\.", "");
                                        AppManager.order.setPickupCity(townId);
                                        AppManager.order.setPickupStreet1(street);
                                        AppManager.order.setPickupAddress(street);
                                        // The place name, not the street, becomes the pickup
                                        // location here.
                                        AppManager.order.setPickupLocation(placeName);
                                        if (dialog != null
                                                && dialog.isShowing())
                                            dialog.cancel();
                                        UIHelper.startActivityClearTop(PlacesMapActivity.this, SelectDropoffActivity.class);
                                    }
                                    else
                                    {
                                        displayMessage("Sorry error occured while setting street or town. Please try to enter address manually.");
                                    }
                                }
                            }

                        }catch(Exception e)
                        {}
                    }

                });

                // The list dialog is shown only when there is at least one result. ZERO_RESULTS
                // and a failed search end the loading with nothing shown.
                if (nearPlaces != null && nearPlaces.results != null && nearPlaces.results.size() > 0) {
                    // Cleared first so a repeated search does not append to earlier rows.
                    placesListItems.clear();
                    // loop through all results
                    for (Place p : nearPlaces.results) {

                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put(KEY_NAME, p.name);
                        // Place vicinity - Will be displayed in subtitle
                        map.put(KEY_VICINITY, p.vicinity);

                        // adding HashMap to ArrayList
                        placesListItems.add(map);
                    }
                    // list adapter
                    String[] from = new String[] { KEY_NAME,KEY_VICINITY};
                    int[] to = new int[] { R.id.cp_heading, R.id.cp_subheading };

                    // SimpleAdapter binds KEY_NAME to cp_heading and KEY_VICINITY to cp_subheading
                    // in each common_places_view row.
                    ListAdapter adapter = new SimpleAdapter(PlacesMapActivity.this, placesListItems,
                            R.layout.common_places_view, from, to);

                    // Adding data into listview
                    listViewNearByPlaces.setAdapter(adapter);
                    dialog.show();
                }

            }
        });

    }
}
