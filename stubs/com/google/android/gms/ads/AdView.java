/*
 * Stand-in for the Google Mobile Ads banner view, which is not rebuilt here: it reaches no ad
 * service and shows nothing; it logs what it is asked to load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * An unset size or unit logs null; the real AdView throws.
	 */
	public void loadAd(AdRequest adRequest) {
		Log.i("AdView", "loadAd " + adSize + " " + adUnitId);
	}
}
