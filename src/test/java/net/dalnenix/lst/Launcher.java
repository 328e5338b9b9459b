/*
 * Runs MainActivity under Robolectric through the same steps a device would take. The permission
 * is granted, a fake Geocoder answer is set, and a GPS fix is delivered. The main looper is then
 * spun until the station load and the async map hand-off have finished. The static helpers start,
 * idleUntil, visible and map are shared with MainActivityTest, and run prints the resulting
 * screen, camera and markers for a manual check.
 */
package net.dalnenix.lst;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here: mvn -q -Dtest=Launcher test
 * (-Dlat, -Dlng, -Dcountry and -Dcity give the fix and the Geocoder's answer).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** Starts MainActivity, grants the location permission, delivers the fix and waits for the stations. */
    static MainActivity start(double lat, double lng, String country, String city) {
        // setup() runs onCreate while the permission is still missing, so the activity only asks
        // for it and registers no listener yet.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Calls the callback directly after granting the permission, which is how the location
        // listener gets registered.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Address address = new Address(Locale.getDefault());
        address.setCountryName(country);
        address.setLocality(city);
        // Set before the fix is simulated, because onLocationChanged geocodes at once on delivery.
        shadowOf(activity.geocoder).setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Delivers the fix to the listener registered by onRequestPermissionsResult.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Waits for the map, which needs both the station thread's post and MapFragment's posted
        // ready callback.
        idleUntil(() -> map(activity) != null);
        return activity;
    }

    /** Runs the main looper until the condition holds, as work from other threads arrives. */
    static void idleUntil(BooleanSupplier condition) {
        // Gives up after 10 seconds rather than hanging when the server never answers.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // Posts from the loader thread stay queued until the main looper is idled; yield lets
            // that thread make progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    static Fragment visible(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The map of the visible map screen, once it is ready; null otherwise. */
    static GoogleMap map(MainActivity activity) {
        // Idles first, so pending fragment transactions and map-ready posts are applied before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = visible(activity);
        // getView is null until the fragment's view exists; the map child is looked for only after
        // that.
        if (screen == null || screen.getView() == null)
            return null;
        // The map is found by the "map" tag in the visible screen's child fragments.
        MapFragment mapFragment = (MapFragment) screen.getChildFragmentManager().findFragmentByTag("map");
        return mapFragment == null ? null : mapFragment.getMap();
    }

    @Test
    public void run() {
        MainActivity activity = start(Double.parseDouble(System.getProperty("lat", "37.98")),
                Double.parseDouble(System.getProperty("lng", "23.73")),
                System.getProperty("country", "Greece"), System.getProperty("city", "Athens"));
        System.out.println("screen: " + visible(activity).getClass().getSimpleName());
        GoogleMap map = map(activity);
        System.out.println("map type: " + map.getMapType());
        System.out.println("camera: " + map.getCameraPosition().target.latitude + ","
                + map.getCameraPosition().target.longitude + " zoom " + map.getCameraPosition().zoom);
        for (Marker marker : map.getMarkers()) {
            BitmapDescriptor icon = marker.getIcon();
            System.out.println("marker: " + marker.getTitle() + " at " + marker.getPosition().latitude + ","
                    + marker.getPosition().longitude + (icon == null ? " (you)" : icon.bitmap == null
                    ? " hue " + icon.hue : String.format(" #%06x", icon.bitmap.getPixel(50, 50) & 0xffffff)));
        }
    }
}
