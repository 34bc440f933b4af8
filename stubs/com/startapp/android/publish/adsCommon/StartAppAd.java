// Stand-in for the StartApp ad SDK, which can't be had here: no ad is ever shown, so showAd reports
// adNotDisplayed at once and the app goes on; the lifecycle calls do nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
    }

    public void showAd(AdDisplayListener listener) {
        listener.adNotDisplayed(this);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBackPressed() {
    }
}
