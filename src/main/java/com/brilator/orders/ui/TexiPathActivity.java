/*
 * Shows a live map of the cab assigned to an order as it heads for the pickup point, with driver
 * details, a distance and ETA line, and buttons to call the driver or cancel the order. Once the
 * map is ready and location permission is held, the pickup position comes from the order or from
 * geocoding, and the order details reply supplies pickup coordinates and driver data before
 * drawCabRoute places markers and fits the camera. drawCabRoute starts one polling thread (run),
 * and each cab location reply it gets leads to getCabDetails and so to another drawCabRoute. When
 * the driver position changes, DirectionFinder and ParserTask fetch and parse a Directions
 * response to show distance and ETA. Driver and pickup coordinates sit in fields shared by these
 * callbacks, the polling thread and the UI, and onStop ends polling through doTerminate.
 */
package com.brilator.orders.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.brilator.callback.Callback;
import com.brilator.cds.MessageManager;
import com.brilator.orders.app.AppManager;
import com.brilator.orders.app.Coordinate;
import com.brilator.orders.app.GPSTracker;
import com.brilator.orders.app.GeoCodeAddressParser;
import com.brilator.orders.app.Logger;
import com.brilator.orders.app.MarshMallowPermission;
import com.brilator.orders.app.WebService;
import com.brilator.orders.ui.helper.UIHelper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TexiPathActivity  extends AppCompatActivity  implements Runnable {
    private final String TAG = "TexiPathActivity";

    GoogleMap map;
    ArrayList<LatLng> markerPoints;
    GPSTracker gps;

    /**
     * A zero in driverLat or driverLong means no driver position is known yet; drawCabRoute and
     * run both branch on that.
     */
    double driverLat = 0.0;
    /**
     * Holds the driver position last drawn, so drawCabRoute refits the camera and requests
     * directions only when the position actually moves.
     */
    double consLat = 0.0;
    double userLat = 0.0;
    double driverLong = 0.0;
    double consLong = 0.0;
    double userLong = 0.0;

    ArrayList<LatLng> points = null;
    PolylineOptions lineOptions = null;
    MarkerOptions options;
    MarkerOptions userOptions;
    Polyline polyline = null;
    String distance;
    String duration;
    String cabNumber = "";
    /**
     * Set by the polling callback when the location reply names a different cab; drawCabRoute then
     * replaces the driver marker instead of animating it, and clears the flag.
     */
    Boolean cabChanged = false;
    String orderId = "";
    /**
     * Counts every cab location reply, successful or not; the waiting text appears only once this
     * passes 1.
     */
    int cabLocationReplyCount = 0;
    TextView textViewEta = null;
    TextView textViewTaxiDriverName = null;
    TextView textViewTaxiDriverCellPhone = null;
    TextView textViewTaxiModel = null;
    TextView textViewTaxiNumber = null;
    Boolean hasTelephony = false;
    Marker pickupPositionMarker;
    LatLng userPosition;
    /**
     * The polling thread; drawCabRoute starts one only while this is null, and run sets it back to
     * null when its loop ends.
     */
    Thread updateCabLocation = null;
    Marker driverPositionMarker;
    /**
     * Read by the polling loop on each pass; onStop sets it and onResume clears it.
     */
    Boolean doTerminate = false;
    String driverPhoneNumber;
    MenuItem mDynamicMenuItem;
    Button buttonCancelOrder = null;
    Button buttonBack = null;
    ProgressDialog pDialog = null;
    ImageView taxiImage = null;
    private WebService webService;
    /**
     * Request code matched in onRequestPermissionsResult; a location grant under this code runs
     * onMapReady again.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;

    Handler handler;
    private MarshMallowPermission marshMallowPermission;
    Menu globalMenu;

    protected LocationManager locationManager;

    Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is only logged, so a missing view or order leaves the screen
        // partly set up rather than closing it.
        try {

            super.onCreate(savedInstanceState);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            setContentView(R.layout.activity_texi_path);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // The tracker is created before the GPS check below, which decides whether the map is
            // set up at all.
            gps = new GPSTracker(this);

            buttonCancelOrder = (Button) findViewById(R.id.button_cancel_order);
            buttonCancelOrder.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    cancelOrder();
                }
            });
            webService = new WebService(this);

            buttonBack = (Button) findViewById(R.id.button_bcak_texipath);
            buttonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveBack();
                }
            });
            // Recorded at startup; nothing else in this class reads it.
            hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            textViewEta = (TextView) findViewById(R.id.lbl_eta_message);
            textViewTaxiDriverName = (TextView) findViewById(R.id.taxiDriverName);
            textViewTaxiDriverCellPhone = (TextView) findViewById(R.id.taxiDriverCellPhone);
            textViewTaxiModel = (TextView) findViewById(R.id.taxiModel);
            textViewTaxiNumber = (TextView) findViewById(R.id.taxiNumber);
            textViewTaxiDriverCellPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        call();
                    } catch (Exception ex) {
                        Log.v(TAG, ex.toString());
                    }


                }
            });

            marshMallowPermission = new MarshMallowPermission(this);
            // On API 23 and up the runtime location request is made here, and its result comes
            // back through onRequestPermissionsResult.
            if (MarshMallowPermission.isMarshMallowOrAbove()) {
                marshMallowPermission.requestPermissionForLocation();
            }
            taxiImage = (ImageView) findViewById(R.id.taxiImage);
            // The cab number from the current order titles the driver marker and is compared
            // against location replies to detect a changed cab.
            cabNumber = AppManager.orderPickup.getCabNumber().trim();
            driverPhoneNumber = "";
            options = new MarkerOptions();
            userOptions = new MarkerOptions();

            options.title(cabNumber);
            // A failure loading either marker icon is ignored, leaving the default icon on that
            // marker.
            try {
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.green_car));
                userOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.home));
            } catch (Exception e) {

            }

            lineOptions = new PolylineOptions();
            // This order id keys every cab details, cab location, cancel and call stat request
            // made below.
            orderId = AppManager.customerInfo.getEtaOrderId();
            // The map is only set up when the tracker can supply a location; otherwise a dialog
            // closes the activity when its button is pressed.
            if (gps.canGetLocation()) {
                Log.d("Your Location", "latitude:" + gps.getLatitude() + ", longitude: " + gps.getLongitude());
                onMapReady();
            } else {

                AlertDialog alertDialog = new AlertDialog.Builder(
                        TexiPathActivity.this).create();
                // Setting Dialog Title
                alertDialog.setTitle("GPS Status");
                // Setting Dialog Message
                alertDialog.setMessage("Could not get location information. Please enable GPS.");
                // on pressing OK the activity is closed
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                // Showing Alert Message
                alertDialog.show();
                return;
            }
        } catch (Exception ex) {
            Log.v(TAG, ex.toString());
        }
    }

    /**
     * The map fragment delivers the map asynchronously, so map stays null until the callback runs;
     * all drawing waits for it.
     */
    private void onMapReady() {
        try {
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMap) {

                    map = googleMap;
                    if (map != null) {
                        // Without a fine or coarse location grant the callback returns with map
                        // assigned but nothing drawn; a later grant calls onMapReady again.
                        if (ActivityCompat.checkSelfPermission(TexiPathActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(TexiPathActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // no location permission granted yet
                            return;
                        }
                        map.setMyLocationEnabled(true);
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        // trackCabPath runs before getCabDetails because setUserLocation, which it
                        // calls first, adds the pickup marker and needs map to be set.
                        trackCabPath();
                        getCabDetails();
                    }
                }
            });
        } catch (Exception ex) {
            Log.v(TAG, ex.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This re-arms the polling flag. If the polling thread exited after onStop, fresh cab
        // details redraw the route and so start a new one.
        boolean pollingEnded = doTerminate && updateCabLocation == null;
        doTerminate = false;
        if (pollingEnded && map != null) {
            getCabDetails();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The polling loop sees this flag only after its current sleep and request, so it can make
        // one more location request after the activity stops.
        doTerminate = true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_LOCATION:
                    // An empty grantResults throws at index 0, and the catch below only logs it.
                    boolean allowedLocation = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (allowedLocation) {
                        onMapReady();
                    } else {
                        Toast.makeText(TexiPathActivity.this, "Permission Denied for Location", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Reached after call asks for the call permission; a grant places the call at once
                // without asking again.
                case MarshMallowPermission.CALL_PERMISSION_REQUEST_CODE:
                    // phone call permission request
                    boolean allowedCall_status = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (allowedCall_status) {
                        actionPhoneCall();
                    } else {
                        Toast.makeText(TexiPathActivity.this, "Permission Denied for Call", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Log.v(TAG, ex.toString());
        }
    }



    private void moveBack() {
        // Back navigation returns to the order screen by bringing it to the front instead of
        // finishing this activity.
        UIHelper.startActivityBringToFront(this, ManageOrderActivity.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu, this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.texipath, menu);
        // The call menu item is hidden as soon as it is created, so calls start from the driver
        // phone text or the confirmation in call.
        mDynamicMenuItem = menu.findItem(R.id.call);
        mDynamicMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The up button and the back key both go to moveBack, so they behave alike.
        switch (item.getItemId()) {

            case android.R.id.home:
                // user has pressed the "up" button, so we return to the order screen
                moveBack();
                return true;
            case R.id.call:
                call();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        moveBack();
    }


    /**
     * Sets the pickup position, then requests cab coordinates for this order; a usable reply fills
     * the driver position and phone number but draws nothing itself.
     */
    private void trackCabPath() {
        setUserLocation();
        MessageManager.getCab104Coordinates(cabNumber, orderId, AppManager.FLEET_ID, new Callback() {
            @Override
            public void onMessage(String response) {
                try {
                    // A null reply or an order-not-found reply leaves all fields as they were.
                    if (response == null || response.contains("ERROR: Order not found")) {
                        return;
                    }

                    // A reply of just two separators and a line end means the cab has no position,
                    // so the driver position is reset to unknown.
                    if (response.equals("||\r\n")) {

                        driverLat = 0.0;
                        driverLong = 0.0;
                        Log.e("ERROR", "Error - cab location not found");
                    } else {

                        String[] fields = response.split("\\|");
                        try {
                            // Only replies with at least 24 fields are used; field 0 is latitude,
                            // 1 longitude and 2 the driver phone.
                            if (fields.length >= 24) {
                                // Empty or "0" coordinates keep the previous driver position, but
                                // the phone number is still taken from field 2.
                                if (!"".equals(fields[0].trim()) && !"0".equals(fields[0].trim())
                                        && !"".equals(fields[1].trim()) && !"0".equals(fields[1].trim())) {
                                    driverLat = Double.parseDouble(fields[0].trim());
                                    driverLong = Double.parseDouble(fields[1].trim());
                                    if (fields.length >= 3) {
                                        driverPhoneNumber = fields[2].trim();
                                    }
                                } else if (fields.length >= 3) {
                                    driverPhoneNumber = fields[2].trim();
                                }
                            }
                        } catch (NumberFormatException n) {

                        }

                    }
                } catch (Exception ex) {

                }
            }
        });

    }

    /**
     * Requests the order details, fills the driver views, derives the pickup position and then
     * calls drawCabRoute, which also starts polling the first time.
     */
    private void getCabDetails() {
        try {
            MessageManager.getCabDetails(orderId, new Callback() {

                @Override
                public void onMessage(String response) {
                    try {
                        if (response == null || response.contains("ERROR: Order not found")) {
                            return;
                        }

                        if (response.equals("||\r\n")) {

                            driverLat = 0.0;
                            driverLong = 0.0;
                            Log.e("ERROR", "Error - cab location not found");
                        } else {

                            String[] fields = response.split("\\|");
                            try {
                                // Replies with fewer than 23 fields are skipped without a redraw,
                                // so the map keeps its last state until the next reply.
                                if (fields.length >= 23) {

                                    textViewTaxiDriverName.setText("Driver: " + fields[15]);
                                    textViewTaxiModel.setText(fields[18] + " " + fields[17]);
                                    // This replaces any phone number taken from trackCabPath, so
                                    // the last details reply decides which number call dials.
                                    driverPhoneNumber = fields[12];
                                    textViewTaxiDriverCellPhone.setText(driverPhoneNumber);
                                    textViewTaxiNumber.setText("#" + fields[22]);
                                    // The cab image path in field 21 is appended to a fixed image
                                    // server base URL and loaded into taxiImage by Picasso.
                                    Picasso.get().load("http://images.fleet-host.example:8080" + fields[21]).into(taxiImage);

                                    String loc_lat = "";
                                    String loc_lon = "";

                                    // status 14 carries the pickup position in other fields
                                    if (fields[10].equalsIgnoreCase("14")) {
                                        loc_lat = fields[8].trim();
                                        loc_lon = fields[9].trim();

                                    } else {
                                        loc_lat = fields[1].trim();
                                        loc_lon = fields[2].trim();
                                    }

                                    // The raw strings go through getLatLngValue because the
                                    // coordinates may arrive without a decimal point.
                                    Coordinate coord = new Coordinate();
                                    coord.setLatitude(loc_lat);
                                    coord.setLongitude(loc_lon);
                                    // The pickup position from the order details replaces the one
                                    // set from the order or from geocoding.
                                    userPosition = getLatLngValue(coord);
                                    userLat = userPosition.latitude;
                                    userLong = userPosition.longitude;
                                    drawCabRoute();

                                }
                            } catch (NumberFormatException n) {
                                // The route is drawn from the positions already held, as below.
                                drawCabRoute();
                            }

                        }
                    } catch (Exception ex) {
                        // Any other failure while handling the reply is logged and the route is
                        // still drawn from the positions already held.
                        Log.v(TAG, ex.getMessage());
                        drawCabRoute();
                    }
                }
            });
        } catch (Exception ex) {
            Log.v(TAG, ex.getMessage());
            drawCabRoute();
        }

    }


    /**
     * Uses the order's stored pickup coordinates when both are present and parse, adding the
     * pickup marker at once; otherwise the address is geocoded.
     */
    private void setUserLocation() {
        if (!AppManager.orderPickup.getLatitude().equals("") && !AppManager.orderPickup.getLongitude().equals("")) {
            try {
                userLat = Double.parseDouble(AppManager.orderPickup.getLatitude());
                userLong = Double.parseDouble(AppManager.orderPickup.getLongitude());
                userPosition = new LatLng(userLat, userLong);
                userOptions.position(userPosition);
                // map is set here only because this runs from the map-ready callback through
                // trackCabPath.
                pickupPositionMarker = map.addMarker(userOptions);
            } catch (Exception e) {
                geoCodePickupAddress();
            }
        } else {
            geoCodePickupAddress();
        }

    }


    /**
     * Builds a free-text address from place name, street and city joined by spaces, URL-encodes it
     * and geocodes it in the background.
     */
    private void geoCodePickupAddress() {
        String address = "";
        address = AppManager.orderPickup.getPlaceName() + " " + AppManager.orderPickup.getStreet1() + " " + AppManager.orderPickup.getCity();
        if (address != null && !address.equals("")) {
            try {
                // URL encoding turns spaces into plus signs, so for example "Main St" is sent as
                // "Main+St".
                address = URLEncoder.encode(address, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The result arrives in GeoCodeAddress.onPostExecute, after this method has returned.
            String url = "https://maps.googleapis.com/maps/api/geocode/json?"
                    + "address=" + address + "&sensor=false";
            GeoCodeAddress geoCodeAddress = new GeoCodeAddress();
            geoCodeAddress.execute(url);
        } else {
            displayMessage("No Place is entered");
        }

    }

    /**
     * Fetches the geocoding response off the UI thread and sets the pickup position from it.
     */
    private class GeoCodeAddress extends AsyncTask<String, Integer, String> {
        String data = null;

        @Override
        protected String doInBackground(String... urls) {
            try {
                // data stays null if processRequest throws, and that null is what onPostExecute
                // receives.
                data = processRequest(urls[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {

            // When geocoding yields no position, the device GPS position is used instead. The
            // marker is placed by the next drawCabRoute.
            LatLng latLng =GeoCodeAddressParser.parseAddress(result);
            if (latLng != null) {
                userLat = latLng.latitude;
                userLong = latLng.longitude;

            } else {
                userLat = gps.getLatitude();
                userLong = gps.getLongitude();
            }
            userPosition = new LatLng(userLat, userLong);
            // Each finished geocoding request is reported to the stats service.
            sendGoogleAPIStats("Geocoding");
        }
    }
    /**
     * Places the pickup and driver markers, moves the camera and requests directions, or shows a
     * waiting text while the driver position is unknown; every call also ensures the polling
     * thread is running.
     */
    private void drawCabRoute() {
        try {
            LatLng driverPosition = new LatLng(driverLat, driverLong);
            // A zero latitude or longitude means no driver position yet. Only the pickup marker is
            // placed, and the waiting text appears only after more than one location response
            // (cabLocationReplyCount > 1).
            if ((driverLat == 0) || (driverLong == 0)) {
                if (pickupPositionMarker == null && (userLat != 0 && userLong != 0)) {
                    userOptions.position(userPosition);
                    pickupPositionMarker = map.addMarker(userOptions);
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(userLat, userLong), 200);
                    map.animateCamera(cu);
                }
                if (cabLocationReplyCount > 1) {
                    setCabTrackMessage("Please wait while we retrieve assigned cab location.");
                }
            } else {
                // Nothing is redrawn when the driver has not moved since the last draw, which
                // keeps repeated details replies from repeating camera moves and directions
                // requests.
                if ((consLat != driverLat) || (consLong != driverLong)) {
                    consLat = driverLat;
                    consLong = driverLong;
                    if (pickupPositionMarker == null && (userLat != 0 && userLong != 0)) {
                        userOptions.position(userPosition);
                        pickupPositionMarker = map.addMarker(userOptions);
                        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(userLat, userLong), 200);
                        map.animateCamera(cu);
                    }

                    // The bounds hold both driver and pickup, and the 200 passed to
                    // newLatLngBounds is the padding in pixels around them.
                    LatLngBounds.Builder bld = new LatLngBounds.Builder();
                    bld.include(driverPosition);
                    bld.include(userPosition);
                    LatLngBounds bounds = bld.build();

                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
                    map.animateCamera(cu);
                    userOptions.position(userPosition);
                    if (pickupPositionMarker == null) {
                        map.addMarker(userOptions);
                    }
                    if (driverPositionMarker == null) {
                        options.position(driverPosition);
                        options.title(cabNumber);
                        driverPositionMarker = map.addMarker(options);
                        driverPositionMarker.showInfoWindow();
                    } else {
                        // A changed cab gets a fresh marker with the new number as title and the
                        // camera refit; otherwise the existing marker slides to the new position.
                        if (cabChanged) {
                            driverPositionMarker.remove();
                            options.position(driverPosition);
                            options.title(cabNumber);
                            driverPositionMarker = map.addMarker(options);
                            driverPositionMarker.showInfoWindow();
                            cabChanged = false;

                            cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
                            map.animateCamera(cu);
                        } else {
                            animateMarker(driverPositionMarker, driverPosition, false);
                        }
                    }
                    // A null message clears only the waiting text, leaving any ETA line until
                    // ParserTask replaces it.
                    setCabTrackMessage(null);
                    String url = getDirectionsUrl(driverPosition, userPosition);
                    // The directions reply is parsed by ParserTask, which updates the ETA line.
                    new DirectionFinder().execute(url);

                }
            }
            // One polling thread at a time: a new one starts only after run has set this field
            // back to null.
            if (updateCabLocation == null) {
                updateCabLocation = new Thread(this);
                updateCabLocation.start();
            }
        } catch (Exception ex) {
            Log.v(TAG, ex.toString());
        }
    }


    /**
     * Asks for confirmation, then sends the cancel request with the order, customer, app user and
     * fleet ids while a progress dialog is shown.
     */
    private void cancelOrder() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Cancel Order?");
        alert.setMessage("Do you really want to cancel this order?");

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                pDialog = UIHelper.showProgressDialog(pDialog, true, TexiPathActivity.this, "Please wait ...");
                MessageManager.cancelOrder(orderId, AppManager.customerInfo .getCustomerId(),AppManager.APP_USER,AppManager.FLEET_ID ,new Callback() {
                    @Override
                    public void onMessage(String reason) {
                        // This code runs after the order cancel response is received
                        UIHelper.hideProgress(pDialog);
                        // Check for error
                        if (reason == null || reason.startsWith("ERROR") || reason.equals("CONNECTION ERROR")) {

                            UIHelper.showAlert(TexiPathActivity.this, "Error!", "Failed to cancel your order!");
                            Log.w(TAG, "failed to cancel order, reason [" + reason + "]");
                            return;
                        }
                        displayMessage("Your order has been canceled!");
                        // On success the main screen is started with the activity stack above it
                        // cleared.
                        UIHelper.startActivityClearTop(TexiPathActivity.this, MainActivity.class);
                    }
                });
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }


    /**
     * Calls only when a driver phone number is known, after a confirmation; on API 23 and up a
     * missing call permission is requested first and the call is placed from
     * onRequestPermissionsResult.
     */
    private void call() {
        if (!driverPhoneNumber.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirmation");
            builder.setMessage("Do you want to call cab driver?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (MarshMallowPermission.isMarshMallowOrAbove()) {
                        if (marshMallowPermission.checkPermissionForCall()) {
                            actionPhoneCall();
                        } else {
                            marshMallowPermission.requestPermissionForCall();
                        }
                    } else {
                        actionPhoneCall();
                    }
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else {
            displayMessage("no number is available.");
        }
    }


    /**
     * Reports a driver call for this order to the stats service, so for order id 5512 the
     * parameters are "&orderId=5512"; the reply is ignored.
     */
    private void countDriverCall() {
        String paramters = "";
        paramters = paramters + "&orderId=" + orderId;
        MessageManager.recordCallDriverStats(paramters, AppManager.FLEET_ID, new Callback() {

            public void onMessage(String reason) {

            }
        });

    }


    /**
     * The call stat is sent before the permission check, so it is recorded even when the call is
     * not placed.
     */
    private void actionPhoneCall() {
        countDriverCall();
        String phone = ("tel:" + driverPhoneNumber);
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(phone));
        // Without CALL_PHONE granted the method returns silently and no call starts.
        if (ActivityCompat.checkSelfPermission(TexiPathActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        TexiPathActivity.this.startActivity(intent);

    }


    /**
     * Downloads the directions response in the background and passes it to ParserTask, which
     * parses it off the UI thread as well.
     */
    private class DirectionFinder extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            String data = "";
            try {
                data = processRequest(urls[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }


    /**
     * Builds a Directions request from latitude and longitude pairs, for example driver (45.5,
     * -73.6) to pickup (45.4, -73.5) gives
     * "origin=45.5,-73.6&destination=45.4,-73.5&sensor=false".
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String output = "json";
        return "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;
    }

    /**
     * Reads the whole response body with lines joined without separators; exceptions inside the
     * try are logged and leave the result empty.
     */
    private String processRequest(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.d("Process Request",
                    "Exception while downloading url" + e.toString());
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Turns the directions JSON into routes with TexiPathDirectionsJSONParser and shows the first
     * route's distance and duration.
     */
    private class ParserTask extends
            AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(
                String... jsonData) {
            // Invalid JSON or a parser failure leaves routes null, so onPostExecute shows nothing.
            List<List<HashMap<String, String>>> routes = null;
            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                TexiPathDirectionsJSONParser parser = new TexiPathDirectionsJSONParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            String distance = "";
            String duration = "";
            if (result != null) {
                if (result.size() > 0) {
                    List<HashMap<String, String>> path = result.get(0);
                    if (path != null) {

                        // first entry holds the distance, second the duration
                        for (int i = 0; i < path.size(); i++) {
                            HashMap<String, String> point = path.get(i);
                            if (i == 0) {
                                distance = point.get("distance");
                                continue;
                            }
                            if (i == 1) {
                                duration = point.get("duration");
                                continue;
                            }
                            // Entries after the second are not read, so the loop stops once
                            // distance and duration are taken.
                            if (i > 1) {
                                break;
                            }
                        }

                    }

                }

            }
            // The ETA line is set and the Directions stat sent only when a distance was found.
            if (!distance.equals("")) {
                setCabTrackMessage("Assigned to taxi: " + cabNumber + " , " + distance + "  away. \n ETA:  " + duration + ".");
                sendGoogleAPIStats("Directions");
            }
        }
    }

    /**
     * Moves the marker in a straight line from its current position to toPosition over 500 ms,
     * stepping on the main looper; hideMarker decides whether it is shown at the end.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = map.getProjection();
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        // The start position goes through a screen-point round trip, so it is the marker position
        // at current screen resolution.
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 500;


        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // The linear interpolator returns elapsed/duration unchanged, so at 250 ms t is
                // 0.5 and the marker sits halfway between start and target.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Posts to the UI thread so callers on any thread can update the ETA text; a non-null message
     * also makes a gone label visible.
     */
    private void setCabTrackMessage(final String msg) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (msg != null) {
                    textViewEta.setText(msg);
                    if (textViewEta.getVisibility() == View.GONE) {
                        textViewEta.setVisibility(View.VISIBLE);
                    }
                } else {
                    String labelTxt = textViewEta.getText().toString();
                    // Only text starting with "Please" (the waiting message) is cleared, so an ETA
                    // line survives a redraw with null.
                    if ((labelTxt != null) && labelTxt.startsWith("Please")) {
                        textViewEta.setText("");
                    }
                }

            }
        });


    }


    /**
     * Polling loop for the cab location: it sleeps 4 s when a driver position is known and 1 s
     * otherwise, then sends a request whose reply updates the fields and calls getCabDetails.
     */
    @Override
    public void run() {
        while (!doTerminate) {
            if ((driverLat != 0.0) && (driverLong != 0.0)) {
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The request is asynchronous, so the loop does not wait for the reply and a slow
            // reply can overlap the next pass.
            MessageManager.getCabLocation(orderId, AppManager.FLEET_ID, new Callback() {
                @Override
                public void onMessage(String response) {
                    try {
                        cabLocationReplyCount++;
                        if (response != null) {

                            if (response.equals("||\r\n")) {

                                driverLat = 0.0;
                                driverLong = 0.0;
                                Log.e("ERROR", "Error - cab location not found");
                            } else {
                                Log.e("ERROR else", response);

                                String[] fields = response.split("\\|");
                                try {
                                    // Only replies with exactly three fields are used: cab number,
                                    // latitude and longitude, for example "T12|45.1|-73.5".
                                    if (fields.length == 3) {

                                        String laton = fields[1];
                                        String lonon = fields[2];

                                        // The coordinate checks here use the untrimmed fields,
                                        // while the parsed values below are trimmed.
                                        if (!("".equals(laton)) && !("0".equals(laton)) && !("".equals(lonon)) && !("0".equals(lonon))) {
                                            if (!fields[0].trim().equals(cabNumber)) {
                                                cabChanged = true;
                                            }
                                            cabNumber = fields[0].trim();
                                            driverLat = Double.parseDouble(fields[1].trim());
                                            driverLong = Double.parseDouble(fields[2].trim());
                                            // The new cab number is also written back to the
                                            // shared order so the rest of the app sees the change.
                                            AppManager.orderPickup.setCabNumber(cabNumber);
                                        }
                                    }
                                } catch (NumberFormatException n) {
                                    n.printStackTrace();

                                }

                            }
                        }
                    } catch (Exception ex) {

                    }
                    // Called for every reply, including failures, so each poll also refreshes the
                    // details and may redraw the route.
                    getCabDetails();

                }
            });


        }
        // Clearing the field lets drawCabRoute start a new polling thread, as onResume does
        // after onStop.
        updateCabLocation = null;
    }


    /**
     * Shows a toast with the custom toast layout, run on the UI thread so it can be called from
     * callbacks.
     */
    private void displayMessage(final String msg) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    View layout = getLayoutInflater().inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
                    UIHelper.displayToast(msg, TexiPathActivity.this, layout);

                }
            });
        } catch (Exception ex) {

        }

    }


    /**
     * Reports one Google API use to the stats service, for example type "Directions" gives
     * "&type=Directions&src=Android.cabTracking".
     */
    private void sendGoogleAPIStats(String transType) {
        try {
            String parameters = "&type=" + URLEncoder.encode(transType, "UTF-8");
            parameters = parameters + "&src=" + URLEncoder.encode("Android.cabTracking", "UTF-8");
            MessageManager.sendGoogleAPIStats(parameters, new Callback() {

                @Override
                public void onMessage(String reason) {
                    try {
                        // A null reply throws here and is only logged by the catch.
                        if (reason.equalsIgnoreCase("SUCCESS")) {
                            Logger.i(TAG, "Google API stat saved");

                        }
                    } catch (Exception ex) {
                        Logger.v(TAG, ex);
                    }

                }
            });
        } catch (Exception ex) {
            Logger.v(TAG, ex);
        }
    }


    // Inserts the decimal point into coordinates that arrive without one.
    private static LatLng getLatLngValue(Coordinate coordinate) {

        // A latitude without a point gets one after two digits, or three when negative, for
        // example "45123" becomes "45.123".
        int nodePosition = 0;
        int len = coordinate.getLatitude().length();
        // Values of two characters or fewer, or that already contain a point, pass through
        // unchanged.
        if (len > 2) {
            if (coordinate.getLatitude().indexOf(".") < 0) {
                nodePosition = 2;
                if (coordinate.getLatitude().startsWith("-")) {
                    nodePosition = 3;
                }
                coordinate.setLatitude(coordinate.getLatitude().substring(0, nodePosition) + "." + coordinate.getLatitude().substring(nodePosition));
            }
        }
        len = coordinate.getLongitude().length();
        if (len > 2) {
            if (coordinate.getLongitude().indexOf(".") < 0) {
                nodePosition = 2;
                if (coordinate.getLongitude().startsWith("-")) {
                    nodePosition = 3;
                }

                // For longitude, the two digits before the default insertion point are checked;
                // below 19 the point moves one place right, so "1234567" gives "12", then
                // "123.4567", while "-7712345" gives "77" and stays "-77.12345".
                String L = coordinate.getLongitude().substring(nodePosition - 2, nodePosition);
                try {
                    int l = Integer.valueOf(L).intValue();
                    if (l < 19)
                        nodePosition++;
                } catch (Exception ex) {

                }
                coordinate.setLongitude(coordinate.getLongitude().substring(0, nodePosition) + "." + coordinate.getLongitude().substring(nodePosition));
            }
        }
        // Double.valueOf throws on text that still does not parse, and getCabDetails handles that
        // as NumberFormatException.
        return new LatLng(Double.valueOf(coordinate.getLatitude()), Double.valueOf(coordinate.getLongitude()));
    }

}
