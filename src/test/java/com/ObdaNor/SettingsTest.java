/*
 * Drives the Settings preference screen under Robolectric. Each of its four check-box rows is
 * clicked in turn and must flip its boolean in the default shared preferences from false to true,
 * and a second click on the first row must turn it back off. The test then starts the colour
 * picker and checks that, once kidsTip is set, its kids check box shows no toast.
 */
package com.ObdaNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Each switch, clicked in the list, writes the key the drawing view, effects and pickers read. */
    @Test
    public void switchesWriteTheirPreferences() {
        Settings s = Robolectric.buildActivity(Settings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(s);
        ListView list = s.findViewById(android.R.id.list);
        // The list is measured and laid out by hand so that its rows exist as child views;
        // getChildAt needs them, and performItemClick is then given a real row view.
        list.measure(320, 470);
        list.layout(0, 0, 320, 470);
        String[] keys = { "cbTips", "cbKidsSound", "cbKidsVib", "kidsTip" };
        assertEquals(keys.length, list.getAdapter().getCount());
        for (int i = 0; i < keys.length; i++) {
            CheckBoxPreference p = (CheckBoxPreference) list.getAdapter().getItem(i);
            assertEquals(keys[i], p.getKey());
            assertFalse(prefs.getBoolean(keys[i], false));
            list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
            // Idling the main looper lets anything the click posted run before the preference is
            // read back.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(keys[i], prefs.getBoolean(keys[i], false));
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(prefs.getBoolean("cbTips", true));

        // kidsTip set here keeps the colour picker's kids hint away
        ShadowToast.reset();
        ColorPickerActivity a = ColorPickerActivityTest.start(ColorPickerActivity.class, Color.RED, 5, false);
        ColorPickerActivityTest.click(a, R.id.activitykidsCB);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
