/*
 * getAds builds a new Ads on every call.
 */
package com.appbrain;

import android.content.Context;

/**
 * Stand-in for the AppBrain ad SDK, which no registry serves: it has just the members that the app
 * calls, and shows no ad.
 */
public final class AppBrain {

	public static void initApp(Context context) {
	}

	public static Ads getAds() {
		return new Ads();
	}

	public static final class Ads {
		/** Shows no ad, so it answers false. */
		public boolean showInterstitial(Context context) {
			return false;
		}
	}
}
