package com.ObdaNor;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: switches kept in the default shared preferences, read by the drawing
 * view (cbKidsSound, cbKidsVib), the paint-effect screens (cbTips) and the colour pickers (kidsTip).
 */
public class Settings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys and defaults come from the settings XML and must match the keys the readers above
        // look up.
        addPreferencesFromResource(R.xml.settings);
    }
}
