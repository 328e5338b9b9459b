package net.dalnenix.lst.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import net.dalnenix.lst.R;
import net.dalnenix.lst.utils.FileUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that appends the entered coordinates as one JSON object to the array kept in
 * storage.json in the app's private files directory.
 */
public class AddLocationFragment extends Fragment{
    private static View view;          //view of the fragment, kept between onCreateView calls
    private Activity activity;
    private EditText xLocationEditText;
    private EditText yLocationEditText;
    private Button saveLocationButton;

    /* we initialize activity for the fragment*/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    /* we get the view*/
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //if view != null means that it is not the first time that we create onCreateView
        //we delete the parentView so there is no conflict
        if (view != null) {
            ViewGroup parentView = (ViewGroup) view.getParent();
            if (parentView != null) {
                parentView.removeView(view);
            }
        }
        try {
            view = inflater.inflate(R.layout.add_location_fragment, container, false);
        } catch (InflateException e) {

        }
        //find views by Id
        xLocationEditText = view.findViewById(R.id.xEditText);
        yLocationEditText = view.findViewById(R.id.yEditText);
        saveLocationButton = view.findViewById(R.id.saveLocationButton);
        //buttonListener
        saveLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double xLoc = 0.0;
                double yLoc = 0.0;

                // Both fields are always parsed, so one bad field is enough to show the toast.
                int error = 0;

                try {
                    // Empty or non-numeric text throws here and sets error, so nothing is saved.
                    // Input like "NaN" or "Infinity" parses, but obj.put then throws
                    // JSONException. The click then shows a toast and ends without saving or
                    // clearing the fields.
                    xLoc = Double.parseDouble(xLocationEditText.getText().toString());
                } catch (Exception e) {
                    error = 1;
                }
                try {
                    yLoc = Double.parseDouble(yLocationEditText.getText().toString());
                } catch (Exception e) {
                    error = 1;
                }

                if (error == 1)
                    Toast.makeText(activity, "Please add valid coordinates", Toast.LENGTH_LONG).show();
                else {

                    try {
                        JSONObject obj = new JSONObject();
                        //insert JsonObjects
                        obj.put("latitude", xLoc);
                        obj.put("longitude", yLoc);
                        /*if File not present*/
                        if(!isFilePresent(activity, "storage.json")) {
                            //create file
                            File jsonFile = new File(activity.getFilesDir().getAbsolutePath() + "/storage.json");
                            jsonFile.createNewFile();
                            JSONArray arr = new JSONArray();//create JsonArray
                            arr.put(obj);//insert Jsonobject in the array
                            if (!FileUtil.create(activity,"storage.json",arr.toString())) {//insert JsonArray in the file
                                jsonFile.delete();//an empty file left behind would break later saves
                                throw new IOException("storage.json not written");
                            }
                        }
                        else{
                            //read info from file and return string JsonArray
                            String info = FileUtil.read(activity,"storage.json");
                            // The existing file content must be a JSON array. Anything else throws
                            // JSONException and the new point is not added.
                            JSONArray arr = new JSONArray(info);//convert string to JsonArray
                            arr.put(obj);//insert JsonObject in the JsonArray
                            // The whole array is rewritten on every save, because create() opens
                            // the file in MODE_PRIVATE, which replaces the old content.
                            if (!FileUtil.create(activity,"storage.json",arr.toString()))//insert the JsonArray in the file
                                throw new IOException("storage.json not written");
                        }
                        //set text to editText empty
                        xLocationEditText.setText("");
                        yLocationEditText.setText("");
                    } catch (JSONException | IOException e) {
                        Toast.makeText(activity, "Could not save the location", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
        return view;
    }

    /******************* Function to check if file is present ************************/

    public boolean isFilePresent(Context context, String filename) {
        return FileUtil.isFilePresent(context, filename);
    }

}
