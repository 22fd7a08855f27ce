/*
 * Stand-in for AdMob's AdView: ads are not rebuilt here. An empty view that takes the calls
 * this program makes and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String id) {
    }

    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
