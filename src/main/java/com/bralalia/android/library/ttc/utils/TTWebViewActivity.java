package com.bralalia.android.library.ttc.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.bralalia.android.sdk.core.R;

/**
 * For opening webviews with seek bar
 */

public class TTWebViewActivity extends Activity {
    /**
     * Always this activity; the listeners and app launches use it.
     */
    Context hostContext;

    /**
     * Launches the installed app with the given package name.
     *
     * @return true if the app was started, false if it has no launch intent
     */
    boolean launchAppByPackage(Context context, String packageName)
            throws PackageManager.NameNotFoundException
    {
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        // A package that is not installed or has no launcher activity gives a null intent, and the
        // method reports false without starting anything.
        if (i == null) {
            return false;
        }
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(i);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hostContext = this;
        LinearLayout parentLayout = new LinearLayout(hostContext);
        LinearLayout.LayoutParams llParentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The SeekBar serves as a progress bar; it starts at 5 of 100 so a sliver is visible
        // before the first progress callback.
        final SeekBar seekBar = new SeekBar(hostContext);
        LinearLayout.LayoutParams llParamSb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.web_view_progress_height));
        llParamSb.setMargins(getResources().getDimensionPixelSize(R.dimen.web_view_progress_margin), 0, getResources().getDimensionPixelSize(R.dimen.web_view_progress_margin), 0);
        seekBar.setLayoutParams(llParamSb);
        seekBar.setMax(100);
        seekBar.setProgress(5);
        // With no thumb and with every touch consumed below, the user cannot drag the bar.
        seekBar.setThumb(null);
        Drawable draw = getResources().getDrawable(R.drawable.web_view_seekbar_progress);
        seekBar.setProgressDrawable(draw);
        parentLayout.addView(seekBar);


        final WebView wvGo = new WebView(hostContext);
        LinearLayout.LayoutParams llParamWv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        wvGo.setLayoutParams(llParamWv);
        parentLayout.addView(wvGo);

        setContentView(parentLayout, llParentParam);
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        wvGo.getSettings().setLoadWithOverviewMode(true);
        wvGo.getSettings().setUseWideViewPort(true);
        wvGo.getSettings().setBuiltInZoomControls(true);
        final Intent data = getIntent();
        // Precondition: the launching intent must carry a "url" extra, since getExtras is
        // dereferenced directly.
        String url = (String) getIntent().getExtras().get("url");

        wvGo.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                seekBar.setProgress(progress);
                // Once hidden, the bar is never shown again, so later page loads in the same view
                // show no progress.
                if (progress == 100)
                    seekBar.setVisibility(View.GONE);
                super.onProgressChanged(view, progress);

            }
        });

        wvGo.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Checked before every other branch. The oauth_verifier query value is put
                    // into the launching intent, which is returned as the result; a URL without
                    // that parameter returns a null extra.
                    if (url.contains(AppPreferences.getInstance(hostContext).getCallbackUrl())) {
                        String oauthVerifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                        data.putExtra("oauth_verifier", oauthVerifier);
                        setResult(RESULT_OK, data);
                        finish();
                        return true;
                    } else if (url.startsWith("com.")) {
                        try {
                            Logger.log("LAUNCH " + launchAppByPackage(hostContext, url));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            Logger.log("LAUNCH Exception " + e.getLocalizedMessage());
                        }
                        return true;
                    } else if (url.startsWith("app://")) {
                        try {
                            url = url.replace("app://", "");
                            Logger.log("LAUNCH " + launchAppByPackage(hostContext, url));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            Logger.log("LAUNCH Exception " + e.getLocalizedMessage());
                        }
                        return true;
                    } else if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("weblink://")) {
                        if (url.startsWith("weblink://")) {
                            url = url.replace("weblink://", "");
                            if (URLUtil.isFileUrl(url) || URLUtil.isJavaScriptUrl(url)) {
                                return true;
                            }
                        }
                        view.loadUrl(url);
                        return true;
                    } else if (url.contains("twitter")) {
                        url = url.replace("twitter://", "");
                        return true;
                    } else if (url.startsWith("sms")) {
                        String parts[] = url.split("://");
                        parts = parts[1].split("/");
                        Uri uri = null;
                        Intent i = null;
                        if (parts.length > 0) {
                            uri = Uri.parse("smsto:" + parts[0]);
                            i = new Intent(Intent.ACTION_SENDTO, uri);
                        }
                        if (parts.length > 1) {
                            i.putExtra("sms_body", parts[1]);
                        }
                        if (i == null) {
                            return false;
                        }
                        startActivity(i);


                        return true;
                    } else if (url.startsWith("email")) {
                        String parts[] = url.split("://");
                        parts = parts[1].split("/");
                        Uri uri = null;
                        Intent i = null;
                        if (parts.length > 0) {
                            uri = Uri.parse("mailto:" + parts[0]);
                            i = new Intent(Intent.ACTION_SENDTO, uri);
                        }
                        if (parts.length > 1) {
                            i.putExtra(Intent.EXTRA_SUBJECT, parts[1]);
                        }
                        if (parts.length > 2) {
                            i.putExtra(Intent.EXTRA_TEXT, parts[2]);
                        }
                        if (i == null) {
                            return false;
                        }
                        startActivity(i);

                        return true;
                    } else if (url.startsWith("tel")) {
                        String phoneUri = url.replace("//", "");
                        Intent phnInt = new Intent(Intent.ACTION_DIAL);
                        phnInt.setData(Uri.parse(phoneUri));
                        startActivity(phnInt);
                        return true;
                    } else {
                        // any other scheme is left to the web view to load
                        return false;
                    }
                } catch (IndexOutOfBoundsException | ActivityNotFoundException exc) {
                    // A malformed sms or email link, or an intent no app can handle, is logged and
                    // navigation is still cancelled by the return below.
                    exc.printStackTrace();
                }
                return true;
            }
        });
        // JavaScript is enabled after both clients are set and before the first page loads.
        wvGo.getSettings().setJavaScriptEnabled(true);
        wvGo.loadUrl(url);

    }


}
