// Stand-in for Google Mobile Ads (an ad service no registry serves): initialization, which only
// records the application id it is given.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String sApplicationId;

    public static void initialize(Context context, String applicationId) {
        sApplicationId = applicationId;
    }
}
