/*
 * Base activity whose subclasses can insert a smart AdMob banner, 50 dp tall, as the first child
 * of their content layout and start loading an ad into it.
 */
package com.tordatia.freecollage;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BaseAdmobActivity extends Activity {

	/** puts an AdMob banner at the top of the content view's root layout. */
	protected void showAdBannerAtTop() {
		// Call only after setContentView and with a ViewGroup root; otherwise getChildAt(0) is
		// null or the cast fails. The LinearLayout params put the banner on top only when that
		// root is a vertical LinearLayout.
		ViewGroup root = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content))
				.getChildAt(0);
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		int height = (int) (50 * getResources().getDisplayMetrics().density);
		root.addView(adView, 0, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height));
		adView.loadAd(new AdRequest.Builder().build());
	}

}
