/*
 * Stand-in for the Flurry analytics service, which can't be had here. onEvent only writes the
 * event name to the log; nothing is sent anywhere.
 */
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onEvent(String eventId) {
        Log.i("FlurryAgent", "event: " + eventId);
    }
}
