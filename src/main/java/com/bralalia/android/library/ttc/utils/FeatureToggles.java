/*
 * Maps integer feature ids to on or off, mostly by comparing the app name stored in AppPreferences
 * against fixed names. Ids 2001 and 2010 to 2012 are always on. The other listed ids are on only
 * when the app name exactly equals one of their names, and the comparison is case-sensitive. Any
 * unlisted id is off and shows a short toast. Nothing is cached, so each call reads the current
 * app name again.
 */
package com.bralalia.android.library.ttc.utils;

import android.content.Context;
import android.widget.Toast;

// Decides per feature id whether it is shown, mostly by the configured app name
public class FeatureToggles {
    private Context context;
    /**
     * Fetched once in the constructor and reused for every check.
     */
    AppPreferences prefs;

    public FeatureToggles(Context context) {
        this.context = context;
        prefs = AppPreferences.getInstance(context);
    }

    /**
     * Example: with app name "DEN", id 2002 returns true and id 2003 returns false, because "DEN"
     * is only in the 2002 list.
     */
    public boolean isFeatureEnabled(int featureKey) {
        boolean showFeature = false;
        switch (featureKey) {
            case 2001:
                showFeature = true;
                break;
            case 2002:
                showFeature = prefs.getAppName().equals("beIN SPORTS") ||
                        prefs.getAppName().equals("Hathway") ||
                        prefs.getAppName().equals("DEN");
                break;
            case 2003:
                showFeature = prefs.getAppName().equals("JUST LOCAL") ||
                        prefs.getAppName().equals("Bean n Beyond");
                break;
            case 2004:
                showFeature = prefs.getAppName().equals("JUST LOCAL") ||
                        prefs.getAppName().equals("Bean n Beyond");
                break;
            case 2009:
                showFeature = prefs.getAppName().equals("JUST LOCAL") ||
                        prefs.getAppName().equals("Bean n Beyond");
                break;
            case 2010:
            case 2011:
            case 2012:
                showFeature = true;
                break;
            case 2015:
            case 2017:
            case 2019:
            case 2020:
                showFeature = prefs.getAppName().equals("JSample");
                break;
            case 2018:
                showFeature = prefs.getAppName().equals("Dev");
                break;
            case 2014:
            case 2016:
            case 2021:
                showFeature = prefs.getAppName().equals("Ae Dil Hai Mushkil Movie Songs");
                break;
            case 2022:
                showFeature = prefs.getAppName().equals("Top 500 Bollywood Classic Songs");
                break;
            default:
                // Any id not listed, such as 2005 or 2013, falls here and returns false; because
                // it shows a Toast, the call needs a thread with a Looper.
                Toast.makeText(context, "Requested Feature Not Yet Defined", Toast.LENGTH_SHORT).show();
                showFeature = false;
        }
        return showFeature;
    }
}
