/*
 * Runs the app's single screen area. It registers for GPS fixes once the fine-location permission
 * is held, and reverse-geocodes each fix into the static country and city. On a background thread
 * it fetches the station list from the URL in the string resources, then swaps it into the static
 * jsonArray on the main thread and opens a new map fragment. Every screen change replaces whatever
 * fragment sits in the one container, so the fragments talk to each other only through these
 * static fields and the arguments Bundle of each new fragment.
 */
package net.dalnenix.lst;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import net.dalnenix.lst.Fragments.AddLocationFragment;
import net.dalnenix.lst.Fragments.CurrentLocationFragment;
import net.dalnenix.lst.Fragments.GmapFragment;
import net.dalnenix.lst.Fragments.MyPreferenceFragment;
import net.dalnenix.lst.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: holds the state the fragments read, takes the location fix, loads the stations from
 * the station server and shows the fragments in one container.
 */
public class MainActivity extends Activity implements LocationListener {
    /**
     * Read by the fragments and tests. The whole array is replaced at once on the main thread when
     * a load succeeds, and never edited in place here.
     */
    public static JSONArray jsonArray = new JSONArray();   //stations: latitude, longitude, value
    /**
     * Null until the first GPS fix arrives, and after that always the latest fix.
     */
    public static Location currentLocation;
    /**
     * Left as "" when the geocoder gives no country name, and kept from the last good fix when
     * geocoding fails.
     */
    public static String country = "";
    public static String city = "";
    /**
     * Checked by the settings menu item and by back navigation; nothing in this class changes it.
     */
    public static boolean inSettings;
    /**
     * Package-visible, so the test launcher can reach it to set the answer Geocoder gives.
     */
    Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        geocoder = new Geocoder(this);
        // If the permission is not yet held, the location listener is registered later, from
        // onRequestPermissionsResult, and only if the user grants it. The station load in the next
        // statement starts either way, so the map can appear before any fix exists.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        else
            requestLocation();
        //stations of the whole world, then the map
        loadStations(null, () -> showMap("current", null));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, because only one permission is requested. A denial
        // registers no listener, so currentLocation stays null.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            requestLocation();
    }

    @SuppressLint("MissingPermission")
    private void requestLocation() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // A minimum time and distance of 0 deliver every GPS update. The callbacks arrive on the
        // main looper because this is called from the main thread without a looper argument.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before geocoding, so the fix is kept even if the address lookup throws.
        currentLocation = location;
        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // A missing name becomes "" rather than null. An empty address list leaves the
                // earlier country and city in place.
                country = address.getCountryName() != null ? address.getCountryName() : "";
                city = address.getLocality() != null ? address.getLocality() : "";
            }
        } catch (IOException e) {
            Log.e("GEO", "no address", e);
        }
    }

    /* loads the stations inside bbox ("swLat,swLng,neLat,neLng", null for all) off the main thread;
       on the main thread they replace jsonArray, unless the load failed, and then runs */
    private void loadStations(String bbox, Runnable then) {
        // For example, bbox "47,6,53,18" gives the resource URL followed by "?bbox=47,6,53,18"; a
        // null bbox asks for every station.
        String url = getString(R.string.stations_url) + (bbox == null ? "" : "?bbox=" + bbox);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONArray stations = null;
            try (InputStream in = new URL(url).openStream()) {
                // The "\\A" delimiter makes next() return the whole response body as one token,
                // which must parse as a JSON array.
                stations = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (IOException | JSONException e) {
                Log.e("JSON", "stations not loaded", e);
            }
            // A final copy, because the lambda below cannot capture stations, which is reassigned.
            JSONArray loaded = stations;
            main.post(() -> {
                // A failed load keeps the previous stations, but then still runs, so the map is
                // shown either way.
                if (loaded != null)
                    jsonArray = loaded;
                then.run();
            });
        }).start();
    }

    public void refreshWithData(int count, LatLng target, float zoom, String bbox) {
        // The centre travels as "lat,lng,zoom" text; target (50, 12) at zoom 5 gives
        // "50.0,12.0,5.0". The bbox limits the load to the stations the map shows.
        loadStations(bbox, () -> showMap("zoom", target.latitude + "," + target.longitude + "," + zoom));
    }

    private void show(Fragment fragment) {
        // Replace leaves one fragment in the container and adds no back-stack entry, so back
        // leaves the activity unless onBackPressed catches it.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void showMap(String code, String center) {
        // The "code" and "center" keys are the only arguments the new map fragment gets; center is
        // null for the "current" and "all" screens.
        Bundle args = new Bundle();
        args.putString("code", code);
        args.putString("center", center);
        showMap(args);
    }

    private void showMap(Bundle args) {
        GmapFragment fragment = new GmapFragment();
        fragment.setArguments(args);
        show(fragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_map:
                showMap("current", null);
                return true;
            case R.id.menu_all:
                showMap("all", null);
                return true;
            case R.id.menu_saved:
                show(new SavedLocationsFragment());
                return true;
            case R.id.menu_add:
                show(new AddLocationFragment());
                return true;
            case R.id.menu_current:
                show(new CurrentLocationFragment());
                return true;
            case R.id.menu_settings:
                // Stops a second settings screen from replacing the one already shown.
                if (!inSettings)
                    show(new MyPreferenceFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* back from the settings returns to the map, which then uses the chosen map type */
    @Override
    public void onBackPressed() {
        if (inSettings)
            showMap("current", null);
        else
            super.onBackPressed();
    }

    /**
     * The points saved in storage.json as "lat, lng"; picking one opens the map on it.
     */
    public static class SavedLocationsFragment extends ListFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            List<String> points = new ArrayList<>();
            // A missing storage.json gives an empty list instead of an error.
            if (FileUtil.isFilePresent(getActivity(), "storage.json")) {
                try {
                    JSONArray arr = new JSONArray(FileUtil.read(getActivity(), "storage.json"));
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject point = arr.getJSONObject(i);
                        // Each point shows as "lat, lng" in Java's double formatting, so a saved
                        // -3 appears as "-3.0".
                        points.add(point.getDouble("latitude") + ", " + point.getDouble("longitude"));
                    }
                } catch (JSONException e) {
                    // A parse error stops the loop, but the points read before it stay in the
                    // list.
                    Log.e("JSON", "storage.json not read", e);
                }
            }
            setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, points));
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            Bundle args = new Bundle();
            // The tapped row's index is passed under the "zoom" key as the only map argument, with
            // no "code" or "center".
            args.putInt("zoom", position);
            ((MainActivity) getActivity()).showMap(args);
        }
    }
}
