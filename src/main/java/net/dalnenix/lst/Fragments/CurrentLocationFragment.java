/*
 * Shows where the user is. The country and city come from MainActivity's static fields, and the
 * latitude and longitude come from MainActivity.currentLocation. The inflated view is kept in a
 * static field shared by every instance, so each onCreateView first detaches it from its old
 * parent and then inflates a new one. getClosestStation compares the current location with each
 * entry of MainActivity.jsonArray and returns the index of the nearest one.
 */
package net.dalnenix.lst.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import net.dalnenix.lst.MainActivity;
import net.dalnenix.lst.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentLocationFragment extends Fragment{

    private static View view;
    private Activity activity;
    private TextView countryTextView;
    private TextView cityTextView;
    private ImageView imageView;
    private EditText xEditText;
    private EditText yEditText;
    private TextView messageTextView;
    private TextView urlTextView;
    //location changes
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private LocationListener mLocationListener;
    private static final String tips = "1. We use more public transport and less the car.\n2. We choose " +
            "the legs and / or the bicycle as often as we can, as this also benefits our health (attention" +
            " is needed at lunchtime and afternoon hours as, as mentioned above, the intense physical exercise" +
            " in days with high newproject concentrations is not what better).\n3. We inform friends and acquaintances" +
            " about what they can do.\n4. We put fuel into our vehicles after sunset.";



    /***************** Function to find the closest station to Location********************/
    public int getClosestStation() {
        // Stays -1 when the array is empty or no entry parses, so a caller has to treat -1 as "no
        // station found".
        int closest = -1;
        // Starting at Float.MAX_VALUE means the first entry that parses always wins the first
        // comparison.
        float minDis = Float.MAX_VALUE;
        for (int i = 0; i < MainActivity.jsonArray.length(); i++) {
            try {
                JSONObject jsonObj = MainActivity.jsonArray.getJSONObject(i);
                // The provider string is left empty because this Location is only used to carry
                // coordinates into distanceTo.
                Location station = new Location("");
                double lat = jsonObj.getDouble("latitude");
                double lon = jsonObj.getDouble("longitude");
                station.setLatitude(lat);
                station.setLongitude(lon);
                // With no current location there is nothing to measure from, so the scan ends at
                // once and returns -1.
                if (MainActivity.currentLocation == null)
                    return -1;

                // distanceTo gives metres. With stations at 1200 m (index 0) and 800 m (index 1),
                // index 1 replaces index 0 and is returned.
                float dis = MainActivity.currentLocation.distanceTo(station);
                // The strict less-than keeps the earlier index when two distances are equal.
                if (dis < minDis) {
                    minDis = dis;
                    closest = i;
                }
            } catch (JSONException e) {

                // An entry missing "latitude" or "longitude" is skipped, and the scan goes on with
                // the next one.
                e.printStackTrace();
            }
        }
        return closest;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //if view != null means that it is not the first time that we create onCreateView
        //we delete the parentView so there is no conflict
        if (view != null) {
            // The static view may still be attached to a container from an earlier instance, and a
            // view can have only one parent.
            ViewGroup parentView = (ViewGroup) view.getParent();
            if (parentView != null) {
                parentView.removeView(view);
            }
        }
        try {
            // If inflation throws, the previous static view stays in the field and is filled again
            // below.
            view = inflater.inflate(R.layout.fragment_current_location, container, false);
        } catch (InflateException e) {

        }
        //get views
        countryTextView = view.findViewById(R.id.country_TextView);
        cityTextView = view.findViewById(R.id.city_TextView);
        imageView = view.findViewById(R.id.current_location_image);
        xEditText = view.findViewById(R.id.x_current_location_Edittext);
        yEditText = view.findViewById(R.id.y_current_location_Edittext);
        messageTextView = view.findViewById(R.id.message_current_location_Textview);
        urlTextView = view.findViewById(R.id.linkTextView);
        //set values according to the user
        if (MainActivity.country.equals(""))
            countryTextView.setText("Country:Unknown");
        else
            countryTextView.setText("You are in " + MainActivity.country);

        // The city is handled the same way as the country: an empty value shows the unknown text.
        if(MainActivity.city.equals(""))
            cityTextView.setText("City:Unknown");
        else
            cityTextView.setText("City:"+MainActivity.city);

        // The coordinates are written only when a location is known. Otherwise the edit texts keep
        // the text from the layout.
        if(MainActivity.currentLocation != null){
            xEditText.setText(MainActivity.currentLocation.getLatitude()+" (latitude)");
            yEditText.setText(MainActivity.currentLocation.getLongitude()+" (longitude)");
        }

        return view;
    }
}
