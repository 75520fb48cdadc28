// Stand-in for the ad SDK's banner view (the real SDK is not served on Maven Central).
// It serves no ads: a load never completes, so the listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * Ignores the request, which the real view sends to fetch an ad.
     */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
