/*
 * Exercises the map screen in three uses: picking a location for a page button, showing a named
 * place, and following a path while reporting the device's position to the server. It borrows
 * CalendarTest's follow, returnTo and waitFor to move between screens and wait for background
 * work, and feeds positions through the shadow LocationManager. The tests read the screen's map
 * listeners, marker and camera fields directly, both to act as the user and to check what was
 * drawn. MapsActivity keeps its mode, path, saved location and text in statics, so these are reset
 * before each test.
 */
package com.telvovo;

import static com.telvovo.CalendarTest.follow;
import static com.telvovo.CalendarTest.returnTo;
import static com.telvovo.CalendarTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import app.ui.DrawerActivity;

import server.AppHost;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    @Before
    public void freshProcess() {
        AppHost.newProcess();
        MapsActivity.mode = 0;
        MapsActivity.pathId = "0";
        MapsActivity.savedLocation = "";
        MapsActivity.locationText = "0";
    }

    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current time, as a real GPS fix would be.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static int reports(String position) {
        // Counts the location records the server holds for path 31 at exactly this position
        // string, which shows both whether a fix was reported and in what form.
        return AppServer.records.find("location", "path", "31", "position", position).size();
    }

    @Test
    public void aPickedLocationIsWrittenOnTheButton() throws Exception {
        DrawerActivity page = AppHost.launch("7");
        Button pick = CalendarTest.button(page, "get_location(0)");
        pick.performClick();
        MapsActivity map = follow(page, MapsActivity.class);
        assertEquals(View.VISIBLE, map.setLocationButton.getVisibility());
        // With no saved location, the marker starts at the screen's default point.
        assertEquals(new LatLng(35.701, 51.3851), map.marker.getPosition());
        // The tap's coordinates are saved with six decimals, cut rather than rounded:
        // 21.42250012345 becomes 21.422500 and 39.82619998765 becomes 39.826199.
        map.googleMap.onMapClickListener.onMapClick(new LatLng(21.42250012345, 39.82619998765));
        map.setLocationButton.performClick();
        assertEquals("21.422500:39.826199", MapsActivity.savedLocation);
        returnTo(page, map);
        // The page writes the picked text on the button only after it handles the returned result.
        waitFor(() -> pick.getText().toString().equals("21.422500:39.826199"));
    }

    @Test
    public void viewLocationShowsThePlaceItNames() throws Exception {
        DrawerActivity page = AppHost.launch("7");
        // view_location(lat:lng,name) takes its point and label from the command. The screen hides
        // the set button, ignores map taps, and centres both marker and camera on the point.
        Button view = CalendarTest.control(page, "view_location(21.4225:39.8262,Kaaba)");
        view.performClick();
        MapsActivity map = follow(page, MapsActivity.class);
        assertEquals("Kaaba", MapsActivity.extraLocationText);
        assertEquals(View.GONE, map.setLocationButton.getVisibility());
        assertEquals(new LatLng(21.4225, 39.8262), map.marker.getPosition());
        assertEquals(new LatLng(21.4225, 39.8262), map.googleMap.getCameraPosition().target);
        assertNull(map.googleMap.onMapClickListener);
        map.onBackPressed();
        assertEquals("0", MapsActivity.locationText);
        returnTo(page, map);
        // A view button keeps its command as its text after the screen closes.
        assertEquals("view_location(21.4225:39.8262,Kaaba)", view.getText().toString());
    }

    @Test
    public void followingAPathDrawsItAndReportsTheDeviceEvery15Seconds() throws Exception {
        DrawerActivity page = AppHost.launch("7");
        // Permission and a first fix exist before the screen opens, so it can draw the device and
        // report its last position at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(device).simulateLocation(fix(38.51234567891, -120.2123456789));
        CalendarTest.control(page, "direction(31)").performClick();
        MapsActivity map = follow(page, MapsActivity.class);
        long started = System.currentTimeMillis();
        // The my-location button's own camera move keeps the camera following.
        map.googleMap.onMyLocationButtonClickListener.onMyLocationButtonClick();
        // The gesture comes straight after the my-location tap, so following stays on.
        map.googleMap.onCameraMoveStartedListener.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        assertTrue(map.followMyLocation);

        // The path's points, decoded from its polyline, drawn as segments from the point before.
        waitFor(() -> map.googleMap.polylines.size() == 1);
        // The path decodes to three points, a, b and c. Each is drawn as a segment from the point
        // before it, and the first from itself, which gives a,a then a,b then b,c.
        LatLng a = new LatLng(38.5, -120.2), b = new LatLng(40.7, -120.95), c = new LatLng(43.252, -126.453);
        assertEquals(Arrays.asList(a, a, a, b, b, c), map.googleMap.polylines.get(0).getPoints());
        // The last fix is reported at once, cut to nine characters.
        waitFor(() -> reports("38.512345:-120.2123") == 1);

        // Sleeps until 2.5 s after opening, past the two seconds after the my-location tap, so
        // that the gesture below does stop following. Because that is still within 15 s, the
        // second fix below is not reported.
        Thread.sleep(Math.max(0, started + 2500 - System.currentTimeMillis()));
        shadowOf(device).simulateLocation(fix(38.6, -120.3));
        shadowOf(Looper.getMainLooper()).idle();
        // While following, a fix moves the single marker, gives it an icon, centres the camera and
        // is reported at once. 38.6 and -120.3 are shorter than nine characters, so they are
        // reported unchanged.
        assertEquals(new LatLng(38.6, -120.3), map.marker.getPosition());
        assertNotNull(map.marker.icon);
        assertEquals(1, map.googleMap.markers.size());
        assertEquals(new LatLng(38.6, -120.3), map.googleMap.getCameraPosition().target);
        waitFor(() -> reports("38.6:-120.3") == 1);
        // Two seconds after the button a gesture stops the following: a second fix within the same
        // 15 s moves the marker only, and is not reported.
        map.googleMap.onCameraMoveStartedListener.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        shadowOf(device).simulateLocation(fix(38.7, -120.4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(38.7, -120.4), map.marker.getPosition());
        assertEquals(new LatLng(38.6, -120.3), map.googleMap.getCameraPosition().target);
        Thread.sleep(500);
        // Half a second is allowed for any report to reach the server before asserting that none
        // did.
        assertEquals(0, reports("38.7:-120.4"));
        // Back first returns to following, then leaves the map and forgets the path.
        map.onBackPressed();
        // The first back only turns following on again and keeps the screen. The second closes it
        // and sets pathId to "0".
        assertFalse(map.isFinishing());
        map.onBackPressed();
        assertTrue(map.isFinishing());
        assertEquals("0", MapsActivity.pathId);
    }

    @Test
    public void aFixBeforeTheMapWaitsAGrantStartsTheFixesAndLeavingStopsThem() throws Exception {
        // The server is started here because this screen is built without a page or intent.
        AppServer.start();
        LocationManager device = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Threads alive before create, so that the screen's own timer thread can be told apart by
        // its name.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).create();
        MapsActivity map = controller.get();
        // The screen's report timer runs on a thread of its own.
        List<Thread> timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !running.contains(t) && t.getName().startsWith("Timer")).collect(Collectors.toList());
        assertEquals(1, timer.size());
        // A fix that comes before the map is ready is not drawn.
        assertNull(map.googleMap);
        // googleMap is still null, so this fix is not drawn, and after resume the marker stays at
        // the default point.
        map.onLocationChanged(fix(21.4225, 39.8262));
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(35.701, 51.3851), map.marker.getPosition());
        // The permission asked for at the first start, granted: the map follows the device's fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Delivering the grant turns on the my-location layer and starts the fixes, which from now
        // on move the marker.
        map.onRequestPermissionsResult(0, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(map.googleMap.myLocationEnabled);
        shadowOf(device).simulateLocation(fix(21.4225, 39.8262));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(21.4225, 39.8262), map.marker.getPosition());
        // Gone, the screen takes no more fixes and its timer ends.
        controller.pause().stop().destroy();
        // After destroy, a new fix leaves the marker where it was, and the timer thread ends
        // within a second.
        shadowOf(device).simulateLocation(fix(21.5, 39.9));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(21.4225, 39.8262), map.marker.getPosition());
        timer.get(0).join(1000);
        assertFalse(timer.get(0).isAlive());
    }
}
