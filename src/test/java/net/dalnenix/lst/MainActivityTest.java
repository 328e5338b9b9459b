/*
 * Covers the app end to end under Robolectric, against a station server run as a separate Java
 * process on port 8080. Each test starts the activity through Launcher.start with a fixed fix near
 * (37.98, 23.73) in Greece and Athens. It then drives menu items, camera moves and form input, and
 * waits on the main looper for the new map screen. The checks read the static state on
 * MainActivity, the markers and camera of the map object, toasts, and storage.json.
 */
package net.dalnenix.lst;

import static net.dalnenix.lst.Launcher.idleUntil;
import static net.dalnenix.lst.Launcher.map;
import static net.dalnenix.lst.Launcher.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.app.ListFragment;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.net.Socket;

import net.dalnenix.lst.Fragments.CurrentLocationFragment;
import net.dalnenix.lst.utils.FileUtil;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Shared by every test in the class; refreshWithServerDownKeepsStations stops it and restarts
     * it mid-run.
     */
    private static Process server;

    /** The station server stand-in, on the port that the app's string resource names. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Runs the server's single source file with the same JDK's java launcher, with its output
        // mixed into the test output.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/stationserver/StationServer.java", "8080").inheritIO().start();
        // Polls about every 100 ms until a connection succeeds, rethrowing the last failure after
        // 200 retries (about 20 seconds). A successful socket is closed at once by
        // try-with-resources.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket("localhost", 8080)) {
                return;
            } catch (Exception e) {
                if (i == 200)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.destroy();
        // waitFor makes sure the process has ended, which frees the port before startServer binds
        // it again.
        server.waitFor();
    }

    private static MainActivity start() {
        return Launcher.start(37.98, 23.73, "Greece", "Athens");
    }

    private static void select(MainActivity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        // Idles so the fragment transaction from the menu item is applied before the caller reads
        // the screen.
        shadowOf(activity.getMainLooper()).idle();
    }

    /** Opens the Map from the menu, now that the fix is in, and gives its map. */
    private static GoogleMap openMap(MainActivity activity, int item) {
        // The old screen is kept so the wait can tell the new map screen from a map screen that
        // was already showing.
        Fragment old = visible(activity);
        select(activity, item);
        return mapAfter(activity, old);
    }

    /** Waits for the map screen that replaces the old screen, and gives its map. */
    private static GoogleMap mapAfter(MainActivity activity, Fragment old) {
        // Both checks are needed: map alone would pass at once on the previous map screen.
        idleUntil(() -> visible(activity) != old && map(activity) != null);
        return map(activity);
    }

    private static void save(MainActivity activity, String x, String y) {
        select(activity, R.id.menu_add);
        View screen = visible(activity).getView();
        ((EditText) screen.findViewById(R.id.xEditText)).setText(x);
        ((EditText) screen.findViewById(R.id.yEditText)).setText(y);
        // Saves with whatever the two fields hold; callers read the outcome from the toast, the
        // file or the fields.
        screen.findViewById(R.id.saveLocationButton).performClick();
    }

    private static Marker marker(GoogleMap map, String title) {
        // Throws NoSuchElementException if no marker has this title, which fails the test.
        return map.getMarkers().stream().filter(m -> title.equals(m.getTitle())).findFirst().get();
    }

    private static int colour(Marker marker) {
        // The centre pixel of the marker bitmap stands for its colour, alpha included.
        return marker.getIcon().bitmap.getPixel(50, 50);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idleAWhile() throws InterruptedException {
        // Gives any background station load a second to finish and post, so an unwanted refresh
        // would show up before the asserts.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void startTakesFixAddressAndStations() {
        MainActivity activity = start();
        // The server's full list holds 12 stations.
        assertEquals(12, MainActivity.jsonArray.length());
        assertEquals(37.98, MainActivity.currentLocation.getLatitude(), 0);
        assertEquals("Greece", MainActivity.country);
        assertEquals("Athens", MainActivity.city);
        // At least 12, because the user's own marker and any saved points can be added to the
        // station markers.
        assertTrue(map(activity).getMarkers().size() >= 12);
    }

    @Test
    public void stationMarkersAreTitledAndColouredByBand() {
        GoogleMap map = map(start());
        Marker berlin = marker(map, "8.4°C");
        assertEquals(52.52, berlin.getPosition().latitude, 0);
        assertEquals(0xff1e5ae6, colour(berlin));
        assertEquals(0xffdc1e1e, colour(marker(map, "38.0°C")));
    }

    @Test
    public void bandEdgesTakeTheUpperBand() throws Exception {
        MainActivity activity = start();
        // Values on each band edge, plus one just below the first edge. Each edge value must take
        // the colour of the band above it, so 9.99 and 10 differ.
        MainActivity.jsonArray = new JSONArray("[{latitude:1,longitude:1,value:'9.99'},{latitude:1,longitude:1,value:'10'},"
                + "{latitude:1,longitude:1,value:'20'},{latitude:1,longitude:1,value:'30'},{latitude:1,longitude:1,value:'35'}]");
        // The "all" screen builds markers from the jsonArray just set here, without loading
        // stations again.
        GoogleMap map = openMap(activity, R.id.menu_all);
        assertEquals(0xff1e5ae6, colour(marker(map, "9.99°C")));
        assertEquals(0xff28aa3c, colour(marker(map, "10°C")));
        assertEquals(0xfff0d21e, colour(marker(map, "20°C")));
        assertEquals(0xfffa8c14, colour(marker(map, "30°C")));
        assertEquals(0xffdc1e1e, colour(marker(map, "35°C")));
    }

    @Test
    public void savedPointIsGreenAndUserHasAMarker() {
        MainActivity activity = start();
        save(activity, "1.5", "2.5");
        GoogleMap map = openMap(activity, R.id.menu_map);
        // A saved point is found by its latitude, because it has no station title.
        Marker saved = map.getMarkers().stream().filter(m -> m.getPosition().latitude == 1.5).findFirst().get();
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, saved.getIcon().hue, 0);
        // Exactly one untitled marker at the fix's latitude, which is the user's own marker.
        assertEquals(1, map.getMarkers().stream().filter(m -> m.getPosition().latitude == 37.98 && m.getTitle() == null).count());
    }

    @Test
    public void infoWindowShowsAddressForUserAndPlaceForStations() {
        MainActivity activity = start();
        GoogleMap map = openMap(activity, R.id.menu_map);
        // Relies on the user's marker being the first one added to the map.
        View user = map.openInfoWindow(map.getMarkers().get(0));
        assertEquals("Country:Greece", text(user, R.id.country_info_window));
        assertEquals("City:Athens", text(user, R.id.city_info_window));
        View station = map.openInfoWindow(marker(map, "31.2°C"));
        // For a station the same two views hold its latitude and longitude instead of the address.
        assertEquals("Lat:37.98", text(station, R.id.country_info_window));
        assertEquals("Long:23.73", text(station, R.id.city_info_window));
        assertEquals("31.2°C", text(station, R.id.du_info_window));
    }

    @Test
    public void cameraFollowsTheScreenCode() {
        MainActivity activity = start();
        GoogleMap map = openMap(activity, R.id.menu_map);
        assertEquals(23.73, map.getCameraPosition().target.longitude, 0);
        // The "current" screen centres on the fix at zoom 7; "all" stays at longitude 0 and zoom
        // 2.
        assertEquals(7, map.getCameraPosition().zoom, 0);
        map = openMap(activity, R.id.menu_all);
        assertEquals(0, map.getCameraPosition().target.longitude, 0);
        assertEquals(2, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void panLoadsStationsOfTheVisibleBox() {
        MainActivity activity = start();
        GoogleMap map = openMap(activity, R.id.menu_map);
        Fragment old = visible(activity);
        // moveCamera calls the camera listener as a user pan would, which makes the screen load
        // stations for the visible box and replace itself.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50, 12), 5));
        map = mapAfter(activity, old);
        // Only the two stations inside the box around (50, 12) at zoom 5 come back.
        assertEquals(2, MainActivity.jsonArray.length());   //Berlin and Munich
        assertEquals(50, map.getCameraPosition().target.latitude, 0);
        assertEquals(5, map.getCameraPosition().zoom, 0);
        assertEquals(13.40, marker(map, "8.4°C").getPosition().longitude, 0);
    }

    @Test
    public void cameraAtZoom2Or7OrAtTheFirstTargetSendsNoRefresh() throws Exception {
        MainActivity activity = start();
        GoogleMap map = openMap(activity, R.id.menu_map);
        Fragment screen = visible(activity);
        // A move to zoom 9 at the starting target, then to zoom 7, then to zoom 2. None of them
        // may start a load, so the same screen and all 12 stations must remain.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.98, 23.73), 9));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50, 12), 7));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50, 12), 2));
        idleAWhile();
        assertSame(screen, visible(activity));
        assertEquals(12, MainActivity.jsonArray.length());
    }

    @Test
    public void refreshWithServerDownKeepsStations() throws Exception {
        MainActivity activity = start();
        // With the server stopped the load fails, but the map must still open with the requested
        // zoom.
        stopServer();
        try {
            JSONArray stations = MainActivity.jsonArray;
            Fragment old = visible(activity);
            activity.refreshWithData(0, new LatLng(50, 12), 5, "47,6,53,18");
            GoogleMap map = mapAfter(activity, old);
            // assertSame checks that the old array object itself was kept, not just an equal one.
            assertSame(stations, MainActivity.jsonArray);
            assertEquals(5, map.getCameraPosition().zoom, 0);
        } finally {
            // Restarted in finally so the tests after this one still find the server.
            startServer();
        }
    }

    @Test
    public void addLocationAppendsAndClears() throws Exception {
        MainActivity activity = start();
        save(activity, "1.5", "2.5");
        // The saved point is written as a JSON array of objects with numeric latitude and
        // longitude.
        assertEquals("[{\"latitude\":1.5,\"longitude\":2.5}]",
                FileUtil.read(activity, "storage.json"));
        // A successful save empties the input field.
        assertEquals("", text(visible(activity).getView(), R.id.xEditText));
    }

    @Test
    public void addLocationRefusesAnEmptyOrNonNumericField() {
        MainActivity activity = start();
        // An empty field and then a non-numeric one both give the "valid coordinates" toast; only
        // the latest toast is checked.
        save(activity, "1.5", "");
        save(activity, "north", "2");
        assertEquals("Please add valid coordinates", ShadowToast.getTextOfLatestToast());
        // "NaN" parses as a number but cannot be saved, which gives the other message.
        save(activity, "NaN", "2");
        assertEquals("Could not save the location", ShadowToast.getTextOfLatestToast());
        // None of the three rejected saves added a point, and the file holds an empty array.
        assertEquals("[]", FileUtil.read(activity, "storage.json"));
        // A JSON object instead of an array makes the next save fail, even with valid input.
        FileUtil.create(activity, "storage.json", "{}");
        ShadowToast.reset();
        save(activity, "1", "2");
        assertEquals("Could not save the location", ShadowToast.getTextOfLatestToast());
        // A failed save leaves the input in place, unlike a successful one.
        assertEquals("1", text(visible(activity).getView(), R.id.xEditText));
    }

    @Test
    public void currentLocationShowsAddressAndCoordinatesOrUnknown() {
        MainActivity activity = start();
        select(activity, R.id.menu_current);
        View screen = visible(activity).getView();
        assertEquals("You are in Greece", text(screen, R.id.country_TextView));
        assertEquals("City:Athens", text(screen, R.id.city_TextView));
        assertEquals("37.98 (latitude)", text(screen, R.id.x_current_location_Edittext));
        assertEquals("23.73 (longitude)", text(screen, R.id.y_current_location_Edittext));
        // Blank country and city must show as "Unknown" on a freshly opened screen.
        MainActivity.country = "";
        MainActivity.city = "";
        select(activity, R.id.menu_current);
        screen = visible(activity).getView();
        assertEquals("Country:Unknown", text(screen, R.id.country_TextView));
        assertEquals("City:Unknown", text(screen, R.id.city_TextView));
    }

    @Test
    public void closestStationSkipsMalformedEntriesAndNeedsAFix() throws Exception {
        MainActivity activity = start();
        select(activity, R.id.menu_current);
        CurrentLocationFragment screen = (CurrentLocationFragment) visible(activity);
        // With the server's list the nearest station is the first one, at the fix itself.
        assertEquals(0, screen.getClosestStation());   //Athens
        // The first entry has an unusable latitude and must be skipped; of the other two, the
        // third is nearer to (37.98, 23.73).
        MainActivity.jsonArray = new JSONArray("[{latitude:'x'},{latitude:60,longitude:10},{latitude:38,longitude:23}]");
        assertEquals(2, screen.getClosestStation());
        MainActivity.currentLocation = null;
        // Without a fix there is no nearest station, and the result is -1.
        assertEquals(-1, screen.getClosestStation());
    }

    @Test
    public void settingsChooseTheMapType() {
        MainActivity activity = start();
        int[] types = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN};
        for (int value = 0; value < 4; value++) {
            select(activity, R.id.menu_settings);
            assertTrue(MainActivity.inSettings);
            ((ListPreference) ((PreferenceFragment) visible(activity)).findPreference("map_type")).setValue("" + value);
            Fragment settings = visible(activity);
            // Back from settings opens a new map screen, which must apply the type just chosen.
            activity.onBackPressed();
            GoogleMap map = mapAfter(activity, settings);
            assertFalse(MainActivity.inSettings);
            assertEquals(types[value], map.getMapType());
        }
    }

    @Test
    public void savedPointsListOpensTheMapOnThePickedPoint() {
        MainActivity activity = start();
        save(activity, "1.5", "2.5");
        save(activity, "-3", "4");
        select(activity, R.id.menu_saved);
        ListFragment list = (ListFragment) visible(activity);
        // Items follow the save order, with Java's double formatting.
        assertEquals("-3.0, 4.0", list.getListAdapter().getItem(1));
        list.getListView().performItemClick(null, 1, 1);
        GoogleMap map = mapAfter(activity, list);
        assertEquals(-3, map.getCameraPosition().target.latitude, 0);
        // Picking the second point centres the map on it at zoom 12.
        assertEquals(12, map.getCameraPosition().zoom, 0);
    }
}
