/*
 * Runs once at process start to set up shared services: it stores the application context in a
 * static field, builds an OkHttp client that pins three certificates for one host, and passes that
 * client to AndroidNetworking. It then initialises the Mobile Ads SDK and listens to activity
 * lifecycle events. The static getters let any class reach the context and the foreground
 * activity's name without holding the application. Both statics are valid only after onCreate has
 * run.
 */
package com.ralletec.android.mobile.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import com.androidnetworking.AndroidNetworking;
import com.google.android.gms.ads.MobileAds;
import com.sonymusic.mersal_tamil_movie_songs.R;

public class TeleTangoApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned in onCreate and null before then, so getAppContext and createCertificatePinner must
     * not be called any earlier.
     */
    private static Context appContext;
    /**
     * Holds the local class name of the resumed activity, or an empty string while none is
     * resumed.
     */
    private static String currentActivityName;

    public static String getCurrentActivityName() {
        return currentActivityName;
    }

    public static Context getAppContext() {
        return appContext;
    }

    // Pins the host's certificates
    public static CertificatePinner createCertificatePinner() {

        // All three pins are added for the same host-name resource, so a connection to that host
        // passes if its certificate chain matches any one of them. The pins are read through
        // getAppContext, so this works only after appContext is set.
        return new CertificatePinner.Builder().add(getAppContext().getResources().getString(R.string.host_name), getAppContext().getResources().getString(R.string.certificate_pin_1))
                .add(getAppContext().getResources().getString(R.string.host_name), getAppContext().getResources().getString(R.string.certificate_pin_2))
                .add(getAppContext().getResources().getString(R.string.host_name), getAppContext().getResources().getString(R.string.certificate_pin_3))
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the client is built because createCertificatePinner reads its resources
        // through this field.
        appContext = getApplicationContext();

        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .certificatePinner(createCertificatePinner())
                .build();

        AndroidNetworking.initialize(appContext, client);

        //----Google ADMOB initialization----

        MobileAds.initialize(this,getResources().getString(R.string.ADMOB_APP_ID));

        //----GOOGLE ADMOB END----

        currentActivityName = "";
        // Registered last, after the name is reset, so tracking starts from an empty value.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Paired with onActivityPaused, so the name is non-empty only between resume and pause.
        // During a switch it is briefly empty between the old activity's pause and the new one's
        // resume.
        currentActivityName = activity.getLocalClassName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        currentActivityName = "";
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
