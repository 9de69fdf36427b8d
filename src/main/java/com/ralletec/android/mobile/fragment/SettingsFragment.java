/*
 * Fills the settings screen with a build-date line and the installed version name, each prefixed
 * by a label string from resources. All of the work happens in showBuildInfo, which onCreateView
 * calls once the layout is inflated.
 */
package com.ralletec.android.mobile.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralletec.android.mobile.util.AppPreferences;
import com.sonymusic.mersal_tamil_movie_songs.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the build date and app version.
 *
 */

public class SettingsFragment extends Fragment {

    Context context;
    View rootView;
    TextView buildDateText;
    TextView versionText;
    public AppPreferences themeConfig;

    void showBuildInfo() {
        context = getActivity();
        themeConfig = AppPreferences.getInstance(context);

        buildDateText = rootView.findViewById(R.id.txt_settings_build_date);
        versionText = rootView.findViewById(R.id.txt_settings_build_name);

        // The shown date comes from a fixed millisecond literal, not from package metadata, so it
        // changes only when that literal changes. SimpleDateFormat uses the device's default
        // locale and time zone, so the text varies by device.
        buildDateText.setText(getResources().getString(R.string.build_date_label) + " " + new SimpleDateFormat("dd MMM yy HH:mm").format(new Date(1538998789055L)));

        try {
            // Looks up this app's own package by name with no extra flags. If the lookup fails,
            // the version text stays as the layout sets it.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText(getResources().getString(R.string.build_version_label) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings,container,false);
        showBuildInfo();
        return rootView;
    }

}
