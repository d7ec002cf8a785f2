/*
 * Shows a Google map with one marker and, when a path is given, a route line, driven by static
 * fields that other screens set before opening it. mode picks the behaviour: 1 shows the button
 * that saves the tapped marker position to savedLocation, 2 shows locationText and ignores taps,
 * and 3 sends this device's position to the server. onCreate registers GPS updates, starts the
 * report timer and posts a first request through PathFetchTask. onMapReady places the first
 * marker, and onLocationChanged moves it and posts a send_location request when the timer has
 * armed sendLocationState. PathFetchTask decodes a get_path_info reply into polylineOptions and
 * pathPoints and hands them to the main thread.
 */
package com.telvovo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.ui.DelayedFlagReset;
import app.ui.PolylineRunnable;

import com.eshragh.MainActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.haj_ziyarat.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * The activity is itself the listener for the map, camera, click, button and GPS callbacks, and
 * these share the public fields below; only the report timer's task runs on another thread.
 */
public class MapsActivity extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback, LocationListener,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMapClickListener, GoogleMap.OnMyLocationButtonClickListener {

    /**
     * Posts the JSON string in param[0] over HTTPS to the api_url resource, reads the whole reply
     * and, if its service is get_path_info, decodes its data field into route points. A failure
     * opening, writing or reading the connection posts MapsErrorRunnable on the main thread, while
     * a malformed or non-path reply is only logged. It returns null in every case.
     */
    public final class PathFetchTask extends AsyncTask<String, String, String> {

        public final MapsActivity activity = MapsActivity.this;

        @Override
        public final String doInBackground(String... param) {

            HttpsURLConnection client;
            ArrayList<LatLng> decodedPoints;

            int len, index, latitude, longitude, shift, result;
            String encodedPath, returnedContent;

            try {
                URL url = new URL(getString(R.string.api_url));
                client = (HttpsURLConnection) url.openConnection();
                client.setRequestMethod("POST");
                client.setRequestProperty("Content-Type", "application/json; utf-8");
                client.setRequestProperty("Accept", "application/json");
                client.setDoOutput(true);
                try (OutputStream os = client.getOutputStream()) {
                    byte[] input = param[0].getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                try (BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream(), "utf-8"))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine = null;
                    // Trimmed lines are joined with no separator, so a reply split as '{"a":' and
                    // ' 1}' becomes {"a":1}.
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine.trim());
                    }

                    br.close();

                    // An empty reply does nothing: no route and no error runnable.
                    if (response.length() > 0) {
                        returnedContent = response.toString();
                        try {
                            JSONObject replyJson = new JSONObject(returnedContent);
                            String val = replyJson.getString("service");

                            // A fresh PolylineOptions replaces the previous one for any reply that
                            // has a service field, even one that is not a path: 20 px wide, opaque
                            // dark blue, and drawn along geodesics.
                            polylineOptions = new PolylineOptions();
                            polylineOptions.width(20f);
                            polylineOptions.color(Color.argb(0xff, 0, 32, 96));
                            polylineOptions.geodesic(true);

                            // Only get_path_info replies are decoded; others leave the route as it
                            // was apart from the new empty options.
                            if (!val.equals("get_locations") && val.equals("get_path_info")) {
                                encodedPath = replyJson.getString("data");
                                decodedPoints = new ArrayList<LatLng>();
                                len = encodedPath.length();
                                index = 0;
                                latitude = 0;
                                longitude = 0;
                                // Decodes an encoded polyline with five decimal places of precision
                                while (index < len) {
                                    int next;
                                    int chunk;

                                    // Each value is read 5 bits at a time from characters offset
                                    // by 63, and a chunk of 32 or more means more chunks follow.
                                    // For example 'A' (65) gives chunk 2, which is even, so +1;
                                    // '@' gives chunk 1, which is odd, so ~0 = -1. The values are
                                    // deltas added to the running latitude and longitude.
                                    shift = 0;
                                    result = 0;
                                    while (true) {
                                        next = index + 1;
                                        chunk = encodedPath.charAt(index) - 63;
                                        result |= (chunk & 0x1f) << shift;
                                        shift += 5;
                                        if (chunk < 32 || next >= len) {
                                            break;
                                        }
                                        index = next;
                                    }

                                    // next is one past the latitude's last character; if it
                                    // reaches the end, no longitude can follow, so this last
                                    // latitude is dropped and decoding stops.
                                    if (next >= len) {
                                        break;
                                    }

                                    if ((result & 1) == 1) {
                                        latitude += ~(result >> 1);
                                    } else {
                                        latitude += (result >> 1);
                                    }

                                    shift = 0;
                                    result = 0;
                                    while (true) {
                                        // This loop starts reading at next and leaves index one
                                        // past the longitude, where the outer loop resumes.
                                        index = next + 1;
                                        chunk = encodedPath.charAt(next) - 63;
                                        result |= (chunk & 0x1f) << shift;
                                        shift += 5;
                                        if (chunk < 32 || index >= len) {
                                            break;
                                        }
                                        next = index;
                                    }

                                    // A longitude cut off at the end of the string is dropped; a
                                    // complete final one is kept.
                                    if (index >= len && chunk >= 32) {
                                        break;
                                    }

                                    if ((result & 1) == 1) {
                                        longitude += ~(result >> 1);
                                    } else {
                                        longitude += (result >> 1);
                                    }

                                    // Values are in units of 1e-5 degrees; for example, "A@"
                                    // yields one point, (0.00001, -0.00001).
                                    decodedPoints.add(new LatLng((double) latitude / 100000.0, (double) longitude / 100000.0));
                                }
                                pathPoints = decodedPoints;

                                // lastPathPoint carries over from the previous fetch, so the first
                                // segment starts where the last fetch left it. On the very first
                                // fetch it is null, and the first pair is the first point twice.
                                for (int i = 0, size = pathPoints.size(); i < size; i++) {
                                    LatLng p = pathPoints.get(i);

                                    if (lastPathPoint == null) {
                                        lastPathPoint = p;
                                    }

                                    LatLng[] segment = {new LatLng(lastPathPoint.latitude, lastPathPoint.longitude),
                                            new LatLng(p.latitude, p.longitude)};
                                    // add appends both ends, so each interior point is listed
                                    // twice in a row; the zero-length steps between them leave the
                                    // drawn route unchanged.
                                    polylineOptions.add(segment);
                                    lastPathPoint = p;
                                }
                                // An empty data string leaves pathPoints empty, so get(0) throws;
                                // the inner catch logs it and no runnable is posted. lastLocation
                                // becomes the route start, so a fix exactly there is treated as
                                // already drawn.
                                lastLocation = lastPathPoint = pathPoints.get(0);

                                runOnUiThread(new PolylineRunnable(MapsActivity.this));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                client.disconnect();
            } catch (Exception e) {
                // this is the task, not the activity.
                runOnUiThread(new MapsErrorRunnable(this));
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * A "lat:lon" text, read by onMapReady as the start position, written by the set-location
     * button and cleared by back; empty means none.
     */
    public static String savedLocation = "";

    /**
     * 1 is pick a location, 2 is view locationText, 3 is report this device's position; any other
     * value gets neither the button nor reporting.
     */
    public static int mode = 0;

    /**
     * "0" means no path: no get_path_info request and no bus icon.
     */
    public static String pathId = "0";

    /**
     * "0" means none; onCreate moves the text after the first comma into extraLocationText.
     */
    public static String locationText = "0";

    public static String extraLocationText = "0";

    public LocationManager locationManager;

    public FusedLocationProviderClient fusedLocationClient;

    public GoogleMap googleMap = null;

    public Marker marker = null;

    /**
     * The end of the last segment added to the route.
     */
    public LatLng lastPathPoint = null;

    /**
     * The last fix drawn; onLocationChanged skips a fix equal to it.
     */
    public LatLng lastLocation = null;

    public ArrayList<LatLng> pathPoints = null;

    /**
     * Set for a short time after a my-location tap so that the camera move it starts does not
     * count as a user gesture.
     */
    public boolean flag = false;

    /**
     * The bus drawable scaled to 80 x 80 px, used as the marker icon when a path is given.
     */
    public Bitmap busIcon = null;

    /**
     * 0 is waiting, 1 is armed by the timer for one report, and -1 (set on back) is never
     * re-armed.
     */
    public int sendLocationState = 0;

    /**
     * While true, each new fix re-centres the camera.
     */
    public boolean followMyLocation = true;

    public Button setLocationButton = null;

    public PolylineOptions polylineOptions = null;

    public Timer reportTimer = null;

    @Override
    public final void onMapReady(GoogleMap map) {
        googleMap = map;

        MainActivity.countryCode.equals("632");

        String shownLat, shownLon;

        // Default centre, used when the shown location is empty or has no ':'.
        shownLat = "35.701";
        shownLon = "51.3851";

        // view_location hands the place to view over in locationText (mode 2); the other callers
        // in savedLocation.
        String shownLocation = mode == 2 && !locationText.equals("0") ? locationText : savedLocation;
        if (!shownLocation.equals("")) {
            String[] savedParts;

            // Only the first two ':' parts are used; "35.7:51.4" gives (35.7, 51.4). Parts that
            // are not numbers make Double.valueOf throw below.
            savedParts = shownLocation.split(":");
            if (savedParts.length > 1) {
                shownLat = "" + savedParts[0];
                shownLon = "" + savedParts[1];
            }
        }

        LatLng startPosition = new LatLng(Double.valueOf(shownLat), Double.valueOf(shownLon));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(startPosition);
        markerOptions.title("Marker in my location");
        marker = googleMap.addMarker(markerOptions);
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(startPosition));

        googleMap.setOnCameraMoveStartedListener(this);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setBuildingsEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // moveCamera jumps at the current zoom, and this animation then zooms to level 15.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15f));

        // In mode 2 taps never move the marker, so the place being viewed stays marked.
        if (mode != 2) {
            googleMap.setOnMapClickListener(this);
        }

        googleMap.setOnMyLocationButtonClickListener(this);

        // Without the permission this call is skipped.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }

        // busIcon is built in onCreate only when a path is given outside mode 2.
        if (!pathId.equals("0")) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(busIcon));
        }

        // Mode 3 reports the last known position at once instead of waiting for the timer to arm
        // sendLocationState.
        if (mode != 2 && mode == 3) {
            // The listener is tied to this activity, so it is dropped when the activity stops.
            fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {

                @Override
                public final void onSuccess(Location location) {
                    // location is null when the device has no known position; nothing is then
                    // sent.
                    if (location != null) {
                        LatLng knownPosition = new LatLng(location.getLatitude(), location.getLongitude());

                        MapsActivity.this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(knownPosition));
                        MapsActivity.this.googleMap.animateCamera(CameraUpdateFactory.zoomTo(15f));

                        String lat = "" + location.getLatitude();
                        String lon = "" + location.getLongitude();

                        // Cutting to 9 characters turns 35.70123456 into "35.701234"; a minus sign
                        // uses one of the nine.
                        if (lat.length() > 9) {
                            lat = lat.substring(0, 9);
                        }

                        if (lon.length() > 9) {
                            lon = lon.substring(0, 9);
                        }

                        String latLonText = lat + ":" + lon;
                        try {
                            JSONObject info = new JSONObject();
                            info.put("service", "send_location");
                            info.put("idBusiness", ServicePageActivity.businessId);
                            info.put("idMember", MainActivity.memberId);
                            info.put("ver", "1.3");
                            info.put("idPath", pathId);
                            info.put("idLocation", latLonText);

                            Resources res = MapsActivity.this.getResources();
                            Drawable drawable = res.getDrawable(R.drawable.bus);

                            Bitmap busBitmap = ((BitmapDrawable) drawable).getBitmap();
                            // Scaling a Bitmap image:
                            MapsActivity.this.busIcon = Bitmap.createScaledBitmap(busBitmap, 80, 80, false);

                            (new PathFetchTask()).execute(info.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    // A move the user starts by hand stops the camera following the location, unless flag is
    // still set from a tap on the my-location button; back turns following on again.
    @Override
    public final void onCameraMoveStarted(int reason) {
        // Camera moves made by this code are not gestures, so they never turn following off.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE && !flag) {
            followMyLocation = false;
        }
    }

    // A tap on the map moves the marker there; onClick saves its position in mode 1.
    @Override
    public final void onMapClick(LatLng point) {
        marker.setPosition(point);
    }

    // The my-location button turns following back on; flag keeps the button's camera move from
    // turning it off for two seconds (DelayedFlagReset).
    @Override
    public final boolean onMyLocationButtonClick() {
        followMyLocation = true;
        flag = true;
        new Thread(new DelayedFlagReset(this)).start();
        // Returning false lets the map still run its own move to the user's location.
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view == this.setLocationButton) {
            String latText = "" + this.marker.getPosition().latitude;
            String lonText = "" + this.marker.getPosition().longitude;
            if (latText.length() > 9) {
                latText = latText.substring(0, 9);
            }
            if (lonText.length() > 9) {
                lonText = lonText.substring(0, 9);
            }
            // The result stays in the static field for the calling screen; 35.70123456 and
            // 51.38512345 become "35.701234:51.385123".
            savedLocation = latText + ":" + lonText;

            finish();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // onBackPressed clears it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The default locale and the base resources are switched before setContentView, so the
        // layout is inflated with them.
        Locale locale = new Locale("fa_");
        Locale.setDefault(locale);

        Configuration localeConfig = new Configuration();
        localeConfig.locale = locale;
        this.getBaseContext().getResources().updateConfiguration(localeConfig, this.getBaseContext().getResources().getDisplayMetrics());

        // onMapReady needs this client in mode 3, so it is created before the map callback is
        // registered.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map callback must be registered from the main thread. onMapReady runs once the map
        // is created.
        mapFragment.getMapAsync(this);

        // findViewById works only after setContentView above.
        this.setLocationButton = (Button) findViewById(R.id.set_loc);
        this.setLocationButton.setOnClickListener(this);
        this.locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Permission is requested only when no rationale is to be shown.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }
        }

        // GPS updates are registered here if the permission is already held, with no minimum
        // time or distance; else once it is granted (onRequestPermissionsResult).
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
        }

        // 44 is the code of ','; "35.7:51.4,x" splits into locationText "35.7:51.4" and
        // extraLocationText "x". A comma at index 0 is not split.
        int indexOf = locationText.indexOf(44);
        if (indexOf > 0) {
            extraLocationText = locationText.substring(indexOf + 1);
            locationText = locationText.substring(0, indexOf);
        }

        if (mode != 1) {
            // The set-location button shows only in mode 1.
            this.setLocationButton.setVisibility(View.GONE);
        }

        // In mode 2, or without a path, info stays empty and the request body is {}.
        JSONObject info = new JSONObject();
        try {
            if (mode != 2 && !pathId.equals("0")) {
                info.put("service", "get_path_info");
                info.put("idBusiness", ServicePageActivity.businessId);
                info.put("idMember", MainActivity.memberId);
                info.put("idPath", pathId);
                info.put("idLocation", "0");
                Resources res = getResources();
                Drawable drawable = res.getDrawable(R.drawable.bus);
                Bitmap busBitmap = ((BitmapDrawable) drawable).getBitmap();
                busIcon = Bitmap.createScaledBitmap(busBitmap, 80, 80, false);
            }

            (new PathFetchTask()).execute(info.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Allows the next location report every 15 seconds, until the screen is destroyed
        reportTimer = new Timer();
        // The task runs on the Timer's own thread, first after 2 s.
        reportTimer.schedule(new TimerTask() {
            @Override
            public final void run() {
                if (MapsActivity.this.sendLocationState == 0) {
                    MapsActivity.this.sendLocationState = 1;
                }
            }
        }, 2000L, 15000L);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The location permission asked for in onCreate, granted: the GPS updates and the map's
        // my-location layer that onCreate and onMapReady set up with it.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, this);
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
            }
        }
    }

    @Override
    public final void onDestroy() {
        // reportTimer is always set in onCreate. Cancelling it stops its thread, and removing
        // updates stops fixes reaching a destroyed activity.
        reportTimer.cancel();
        this.locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public final void onStatusChanged(String str, int i, Bundle bundle) {
    }

    @Override
    public final void onLocationChanged(Location location) {
        LatLng fixPosition = new LatLng(location.getLatitude(), location.getLongitude());
        // A fix before onMapReady has no map to draw on; it waits for the next fix.
        if (this.googleMap != null && (this.lastLocation == null || !this.lastLocation.equals(fixPosition))) {
            Log.d("loc", location.toString());
            this.lastLocation = fixPosition;
            // In mode 1 a fix only updates lastLocation, so the marker the user placed stays put.
            if (mode != 1) {
                // The marker is replaced rather than moved, so the bus icon is applied to each new
                // marker.
                Marker oldMarker = this.marker;
                if (oldMarker != null) {
                    oldMarker.remove();
                }
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(fixPosition);
                markerOptions.title("Marker in my location");

                this.marker = this.googleMap.addMarker(markerOptions);
                if (!pathId.equals("0")) {
                    this.marker.setIcon(BitmapDescriptorFactory.fromBitmap(this.busIcon));
                }

                // getBearing is 0 when the fix has none, which turns the map to north; target,
                // zoom and tilt are kept.
                float bearing = location.getBearing();
                GoogleMap currentMap = this.googleMap;

                if (currentMap != null) {
                    CameraPosition p = currentMap.getCameraPosition();

                    CameraPosition rotated = new CameraPosition(p.target, p.zoom, p.tilt, bearing);

                    this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(rotated));
                }

                if (this.followMyLocation) {
                    this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(fixPosition));
                }
                // Resetting the state to 0 allows at most one report per timer arm.
                if (this.sendLocationState == 1) {
                    this.sendLocationState = 0;
                    String lat = "" + location.getLatitude();
                    String lon = "" + location.getLongitude();
                    if (lat.length() > 9) {
                        lat = lat.substring(0, 9);
                    }
                    if (lon.length() > 9) {
                        lon = lon.substring(0, 9);
                    }
                    String latLonText = lat + ":" + lon;
                    // Only mode 3 sends; in other modes the arm is used up without sending.
                    if (mode != 2 && mode == 3) {
                        try {
                            JSONObject info = new JSONObject();
                            info.put("service", "send_location");
                            info.put("idBusiness", ServicePageActivity.businessId);
                            info.put("idMember", MainActivity.memberId);
                            info.put("ver", "1.3");
                            info.put("idPath", pathId);
                            info.put("idLocation", latLonText);
                            Resources res = getResources();
                            Drawable drawable = res.getDrawable(R.drawable.bus);
                            Bitmap busBitmap = ((BitmapDrawable) drawable).getBitmap();
                            busIcon = Bitmap.createScaledBitmap(busBitmap, 80, 80, false);
                            (new PathFetchTask()).execute(info.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onProviderEnabled(String str) {
    }

    @Override
    public final void onProviderDisabled(String str) {
    }

    @Override
    public final void onBackPressed() {
        // Leaving while following resets the static path and locations for the next launch
        // and sets -1 so the timer never re-arms.
        if (this.followMyLocation) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            pathId = "0";
            savedLocation = "";
            locationText = "0";
            this.sendLocationState = -1;
            finish();
        } else {
            // The first back after panning only turns following back on; a second back leaves the
            // screen.
            this.followMyLocation = true;
        }
    }
}
