/*
 * Hosts a Google map inside a child MapFragment and fills it with markers once the map is ready.
 * onCreate reads the "code" and "center" arguments. onViewCreated asks the child map for the
 * GoogleMap, and the callback onMapReady stores it, adds markers through setMarkers, applies the
 * map type saved in preferences and installs a custom info window. Then the camera is placed
 * according to the arguments. Each later camera move that passes its filters reports the visible
 * bounds to MainActivity.refreshWithData. The inflated view is held in a static field shared by
 * all instances.
 */
package net.dalnenix.lst.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.IOException;

import net.dalnenix.lst.MainActivity;
import net.dalnenix.lst.R;
import net.dalnenix.lst.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmapFragment extends Fragment implements OnMapReadyCallback {
    private static View view;
    /**
     * Null until onMapReady runs; setMarkers and the info window adapter rely on it being set
     * first.
     */
    private GoogleMap mMap;
    /**
     * Set only when a current location exists, so the info window can tell the user's own marker
     * apart from the others.
     */
    private Marker userMarker;

    private String code = new String();
    private String center = new String();
    private Activity activity;
    /**
     * Counts the camera changes passed to MainActivity.refreshWithData and is sent along with each
     * one.
     */
    private int count = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Arguments must be set before the fragment is created, because get is called on the
        // bundle without a null check.
        Bundle args = this.getArguments();
        code = (String)args.get("code");
        center = (String)args.get("center");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //if view != null means that it is not the first time that we create onCreateView
        //we delete the parentView so there is no conflict
        if (view != null) {
            // The static view may still be attached to a container from an earlier instance. It
            // must be removed before a fresh one is inflated.
            ViewGroup parentView = (ViewGroup) view.getParent();
            if (parentView != null) {
                parentView.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.fragment_gmaps, container, false);
        } catch (InflateException e) {

        }


        return view;
    }
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map fragment is looked up by the tag "map" among the child fragments. getMapAsync
        // later calls back onMapReady on this fragment.
        MapFragment fragment = (MapFragment) getChildFragmentManager().findFragmentByTag("map");
        fragment.getMapAsync(this);
    }
    /*function to set markers according to stations and to the saved locations*/
     public void setMarkers(){
         // The user's marker uses the default pin, and it is added before the station markers.
         Location loc = MainActivity.currentLocation;
         if (loc != null)
             userMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(loc.getLatitude(), loc.getLongitude())));
        int i;
        for(i=0;i<MainActivity.jsonArray.length();i++){
            try{
                JSONObject obj = MainActivity.jsonArray.getJSONObject(i);
                double lat = obj.getDouble("latitude");
                double lon = obj.getDouble("longitude");
                String value = obj.getString("value");
                // The colour bands are checked from lowest to highest. For example, "27.5" is not
                // below 10 or 20 but is below 30, so it gets the yellow icon. A value of 35 or
                // more falls through to red.
                if(Double.parseDouble(value) < 10) {
                    Bitmap b=((BitmapDrawable)getResources().getDrawable(R.drawable.thermometer_blue)).getBitmap();
                    // Each icon is scaled to 100 by 100 pixels before it becomes the marker
                    // bitmap. The title is the raw value followed by "°C".
                    Bitmap smallMarker=Bitmap.createScaledBitmap(b, 100, 100, false);
                    mMap.addMarker(new MarkerOptions().title(value+"°C").position(new LatLng(lat,lon)).icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));
                }
                else if(Double.parseDouble(value) < 20){
                    Bitmap b=((BitmapDrawable)getResources().getDrawable(R.drawable.thermometer_green)).getBitmap();
                    Bitmap smallMarker=Bitmap.createScaledBitmap(b, 100, 100, false);
                    mMap.addMarker(new MarkerOptions().title(value+"°C").position(new LatLng(lat,lon)).icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));
                }
                else if(Double.parseDouble(value) < 30){
                    Bitmap b=((BitmapDrawable)getResources().getDrawable(R.drawable.thermometer_yellow)).getBitmap();
                    Bitmap smallMarker=Bitmap.createScaledBitmap(b, 100, 100, false);
                    mMap.addMarker(new MarkerOptions().title(value+"°C").position(new LatLng(lat,lon)).icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));
                }
                else if(Double.parseDouble(value) < 35){
                    Bitmap b=((BitmapDrawable)getResources().getDrawable(R.drawable.thermometer_orange)).getBitmap();
                    Bitmap smallMarker=Bitmap.createScaledBitmap(b, 100, 100, false);
                    mMap.addMarker(new MarkerOptions().title(value+"°C").position(new LatLng(lat,lon)).icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));
                }
                else{
                    Bitmap b=((BitmapDrawable)getResources().getDrawable(R.drawable.thermometer_red)).getBitmap();
                    Bitmap smallMarker=Bitmap.createScaledBitmap(b, 100, 100, false);
                    mMap.addMarker(new MarkerOptions().title(value+"°C").position(new LatLng(lat,lon)).icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));
                }
            } catch (JSONException e) {
                // A station entry missing a coordinate or "value" is skipped, and the loop goes on
                // with the next entry.
                e.printStackTrace();
            }
        }
        // With no saved-locations file, an empty JSON array is written so that later reads find a
        // valid file. If that write fails, the empty file is deleted again.
        if (!FileUtil.isFilePresent(activity,"storage.json")) {
            //create json array
            JSONArray arr = new JSONArray();
            //create file
            File jsonFile = new File(activity.getFilesDir().getAbsolutePath() + "/storage.json");
            try {
                jsonFile.createNewFile();
                if (!FileUtil.create(activity,"storage.json", arr.toString())) jsonFile.delete();
            } catch (IOException ex) {

            }
        }
        else {
            try{
                // Each entry needs "latitude" and "longitude"; "value" may be absent, as in the points
                // that AddLocationFragment saves. The first entry missing a coordinate throws, and
                // the loop stops, keeping the markers already added.
                JSONArray arr = new JSONArray(FileUtil.read(activity,"storage.json"));

                // Saved points get green default pins. The title and snippet use "value", which
                // optString turns into an empty string when the key is absent, so such a title
                // reads just "°C".
                for(i=0;i<arr.length();i++){
                    double lat = arr.getJSONObject(i).getDouble("latitude");
                    double lon = arr.getJSONObject(i).getDouble("longitude");
                    String value = arr.getJSONObject(i).optString("value");
                    LatLng position = new LatLng(lat, lon);
                    mMap.addMarker(new MarkerOptions().title(value + "°C").position(position).snippet(value).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                }
            } catch(JSONException e) {

            }
        }

    }
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The blue my-location layer is turned on in addition to the marker that setMarkers adds
        // for the current location.
        mMap.setMyLocationEnabled(true);
        setMarkers();

        //set map type according to the settings
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // "map_type" is stored as a string and defaults to "0". The values 0 to 3 select normal,
        // hybrid, satellite and terrain. Any other number leaves the map type unchanged.
        String val = pref.getString("map_type","0");
        int curMap = Integer.parseInt(val);
        if(curMap == 0){
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        else if(curMap == 1){
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        else if(curMap == 2){
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        else if(curMap == 3){
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame, and getInfoContents below
                // supplies only the inside of the window.
                return null;
            }
            @Override
            public View getInfoContents(Marker marker) {
                View v = activity.getLayoutInflater().inflate(R.layout.custom_info_window,null);
                String value;
                // userMarker is null when there was no location at setup, so then every marker
                // takes the else branch.
                if(marker.equals(userMarker)){
                        TextView country = v.findViewById(R.id.country_info_window);
                        TextView city = v.findViewById(R.id.city_info_window);
                        // An empty country or city leaves that text view as the layout defines it.
                        if(!MainActivity.country.equals(""))
                            country.setText("Country:"+MainActivity.country);
                        if(!MainActivity.city.equals(""))
                            city.setText("City:"+MainActivity.city);


                }
                else{
                    double lat = marker.getPosition().latitude;
                    double lon = marker.getPosition().longitude;
                    // For station markers the title holds the temperature text set in setMarkers.
                    // For saved points it holds the saved "value" plus "°C".
                    value = marker.getTitle();
                    TextView country = v.findViewById(R.id.country_info_window);
                    TextView city = v.findViewById(R.id.city_info_window);
                    TextView du = v.findViewById(R.id.du_info_window);
                    country.setText("Lat:"+lat);
                    city.setText("Long:"+lon);
                    du.setText(value);
                }


                return v;
            }

        });
        Bundle args = this.getArguments();
        Log.d("MAP","map is ready");
        // The "code" argument decides the first camera position. "all" leaves the camera where it
        // is, "zoom" reads "center", and "current" centres on the user. Only when "code" is
        // missing is the integer "zoom" argument used.
        if(code!=null) {
            if (code.equals("all")) {
                Log.d("JSON", "here1");
            } else if (code.equals("zoom")) {
                if (center != null) {
                    Log.d("JSON", center);
                    // "center" is read as "lat,lon,zoom". For example, "37.9,23.7,10" gives
                    // LatLng(37.9, 23.7) at zoom 10.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(center.split(",")[0]), Double.parseDouble(center.split(",")[1])), Float.parseFloat(center.split(",")[2])));

                }
            } else if (code.equals("current")) {
                if (MainActivity.currentLocation != null) {
                    Log.d("JSON", "currentloc");
                    // Zoom 7 here matches one of the two zoom levels that the camera listener
                    // ignores, so this initial move is not reported.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(MainActivity.currentLocation.getLatitude(), MainActivity.currentLocation.getLongitude()), 7));
                }
            }
        }
        else if(args!=null){
            if(args.containsKey("zoom")){
                // The "zoom" argument is an index into the saved-locations array, and the camera
                // moves to that point at zoom 12.
                int position  = args.getInt("zoom");
                try {
                    JSONArray arr = new JSONArray(FileUtil.read(activity, "storage.json"));
                    JSONObject selectedObj = arr.getJSONObject(position);
                    double lat = selectedObj.getDouble("latitude");
                    double lon = selectedObj.getDouble("longitude");
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 12));
                }catch(JSONException e) {

                }
            }
        }
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
        {
            // Both fields take the camera position at the moment the listener is created.
            // currentLocation is never updated later, so later moves are compared with that first
            // target.
            private float currentZoom = mMap.getCameraPosition().zoom;
            private LatLng currentLocation = mMap.getCameraPosition().target;
            @Override
            public void onCameraChange(CameraPosition pos)
            {
                Log.d("Menu","pos:"+pos.toString());
                // An exact match on the first target counts as no move, and nothing is reported.
                if (pos.target.longitude == currentLocation.longitude && pos.target.latitude == currentLocation.latitude) {
                    Log.d("Menu","same");
                }
                else
                {
                    // Moves that end at zoom exactly 2 or 7 are not reported. Any other move sends
                    // count, target, zoom and the visible bounds, formatted as
                    // "swLat,swLon,neLat,neLon", to MainActivity.refreshWithData.
                    if (pos.zoom != 2 && pos.zoom != 7){
                        Log.d("CAM","count: "+count);
                        Log.d("CAM","pos: "+pos.target+" current: "+currentLocation+" "+(pos.target==currentLocation));
                        currentZoom = pos.zoom;
                        ((MainActivity)GmapFragment.this.getActivity()).refreshWithData(count,pos.target, pos.zoom, mMap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude+","+mMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude+","+mMap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude+","+mMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude);
                        // count is incremented after the call, so the first reported change
                        // carries 0.
                        count++;
                    }
                }

            }
        });
    }
}
