/*
 * Shows the settings from the preferences XML, and keeps MainActivity.inSettings true from this
 * fragment's creation until its destruction.
 */
package net.dalnenix.lst.Fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import net.dalnenix.lst.MainActivity;
import net.dalnenix.lst.R;

public class MyPreferenceFragment extends PreferenceFragment {
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);
        // Set after the preferences load, so MainActivity can tell while the settings screen is
        // alive.
        MainActivity.inSettings=true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on destroy so the flag does not stay true after the screen closes.
        MainActivity.inSettings=false;
    }


}
