// Stand-in for the Google Mobile Ads SDK's AdView: a plain empty view that takes an ad request and
// shows no ad. Only the members that SGCalculatorActivity calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
