// Stand-in for Google Mobile Ads (not served): an ad service that serves no ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * There is no ad service to set up.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
