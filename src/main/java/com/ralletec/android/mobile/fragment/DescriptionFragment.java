/*
 * Shows content supplied by the hosting activity in a WebView, with a progress bar and a close
 * button. The host must implement DescriptionCallbacks: getContent supplies either a link with one
 * of a few prefixes or a piece of HTML, and onViewDestroyed is called when the fragment is
 * destroyed. A prefixed link is loaded with a WebViewClient that intercepts every navigation and
 * routes it by prefix: it launches an installed app, composes an SMS or email, opens the dialer,
 * or loads the URL in the same view. Any other content is wrapped in a dark-grey font tag and
 * rendered as HTML. onCreateView fixes the order: bind the views, wire the close button, then load
 * the content.
 */
package com.ralletec.android.mobile.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bralalia.android.library.ttc.utils.Logger;
import com.ralletec.android.mobile.util.AppPreferences;
import com.sonymusic.mersal_tamil_movie_songs.R;

/**
 * Shows a description, or a link it points to, in a web view.
 *
 */

public class DescriptionFragment extends Fragment implements View.OnClickListener {

    View rootView;
    Context context;
    WebView webView;
    ImageView closeButton;
    SeekBar progressBar;
    /**
     * The hosting activity, cast in attachCallback. onAttach runs before onCreateView, so this is
     * set by the time setupWebView reads it.
     */
    DescriptionCallbacks callbackListener;
    AppPreferences themeConfig;

    void bindViews() {
        context = getActivity();
        themeConfig = AppPreferences.getInstance(context);

        webView = rootView.findViewById(R.id.web_view_description);
        // Pins text zoom at 100 percent so the system font-size setting does not scale the page
        // text.
        webView.getSettings().setTextZoom(100);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        webView.getSettings().setJavaScriptEnabled(true);
        //--- set progress
        progressBar = rootView.findViewById(R.id.seek_web_view_progress);
        // Returning true consumes every touch, so the SeekBar acts as a read-only progress
        // indicator.
        progressBar.setOnTouchListener((v, event) -> true);

        closeButton = rootView.findViewById(R.id.img_close_description_view);
    }

    /**
     * The contract the host activity must fulfil; attachCallback enforces it when the fragment
     * attaches.
     */
    public interface DescriptionCallbacks {
        void onViewDestroyed();
        String getContent();
    }

    protected void attachCallback(Context context){
        try {
            this.callbackListener = (DescriptionCallbacks) context;
        } catch (ClassCastException e) {

            // Rethrown with the host's description so the crash names the activity that lacks the
            // interface.
            throw new ClassCastException(context.toString()
                    + " must implement DescriptionViewCallbackListener");
        }

    }

    /**
     * onAttach(Context) exists only from API 23. Older platforms call only onAttach(Activity), so
     * both overloads attach the callback.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        attachCallback(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 the framework calls both overloads and onAttach(Context) has already
        // attached the callback, so this overload attaches only on older platforms to avoid doing
        // it twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            attachCallback(activity);
        }
    }

    /**
     * Returns false when the package manager has no launch intent for the given name, and true
     * after starting it.
     */
    boolean launchApp(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i == null) {
            return false;
        }
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(i);
        return true;
    }

    void setupCloseButton(){
        closeButton.setOnClickListener(this);
    }


    void setupWebView(){
        webView.setBackgroundColor(Color.parseColor("#ffffff"));
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100. The bar hides at 100 and reappears when a new load
                // reports less.
                progressBar.setProgress(newProgress);
                if (newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        //--- html load start ---
        String html = callbackListener.getContent();
        if (html != null) {
            // Only content with these prefixes installs the intercepting client and is loaded as a
            // URL. Anything else, including a plain http or https address, goes to the HTML branch
            // below and is shown as text.
            if (html.startsWith("com.") || html.startsWith("app://") || html.startsWith("sms://") || html.startsWith("email://") || html.startsWith("tel://")) {
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        try {
                            // A "com." URL is used whole as the package name, for example
                            // "com.example.app".
                            if (url.startsWith("com.")) {
                                try {
                                    Logger.log("LAUNCH " + launchApp(context, url));
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                    Logger.log("LAUNCH Exception " + e.getLocalizedMessage());
                                }
                            } else if (url.startsWith("app://")) {
                                try {
                                    String appId = url.replace("app://", "");
                                    Logger.log("LAUNCH " + launchApp(context, appId));
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                    Logger.log("LAUNCH Exception " + e.getLocalizedMessage());
                                }
                            } else {

                                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                    if (url.contains("twitter")) {
                                        // Twitter links are not opened.
                                    } else {
                                        if (url.startsWith("sms")) {
                                            Intent smsIntent = null;
                                            String smsUrl = url.split("://")[1];
                                            String[] parts = smsUrl.split("/");
                                            if (parts.length > 0) {
                                                Uri uri = Uri.parse("smsto:" + parts[0]);
                                                smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                                            }
                                            if (parts.length > 1) {
                                                smsIntent.putExtra("sms_body", parts[1]);
                                            }
                                            if (smsIntent != null) {
                                                startActivity(smsIntent);
                                            }
                                        } else if (url.startsWith("email")) {
                                            Intent emailIntent = null;
                                            String emailUrl = url.split("://")[1];
                                            String[] parts = emailUrl.split("/");
                                            if (parts.length > 0) {
                                                Uri uri = Uri.parse("mailto:" + parts[0]);
                                                emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                                            }
                                            if (parts.length > 1) {
                                                emailIntent.putExtra(Intent.EXTRA_SUBJECT, parts[1]);
                                            }
                                            if (parts.length > 2) {
                                                emailIntent.putExtra(Intent.EXTRA_TEXT, parts[2]);
                                            }
                                            if (emailIntent != null) {
                                                startActivity(emailIntent);
                                            }
                                        } else if (url.startsWith("tel")) {
                                            url = url.replace("//","");
                                            Intent intent = new Intent(Intent.ACTION_DIAL);
                                            intent.setData(Uri.parse(url));
                                            startActivity(intent);
                                        } else {
                                            view.loadUrl(url);
                                        }
                                    }
                                } else {
                                    // Web links stay inside this WebView rather than opening a
                                    // browser.
                                    view.loadUrl(url);
                                }
                            }
                        } catch (IndexOutOfBoundsException e){
                            e.printStackTrace();
                        }
                        return true;
                    }
                });
                webView.loadUrl(html);
            } else {
                // The empty base and history URLs give the snippet no origin. The #333333 font tag
                // makes plain text dark grey on the white background set above.
                webView.loadDataWithBaseURL("", "<font color=\"#333333\">"+html+"</font>", "text/html", "UTF-8", "");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_description_view,container,false);
        bindViews();
        setupCloseButton();
        setupWebView();
        return rootView;


    }

    @Override
    public void onClick(View view) {
        // Only the close image is handled here. It acts like the back key of the hosting activity.
        switch (view.getId()) {
            case R.id.img_close_description_view:
                ((Activity)context).onBackPressed();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Notifies the host before the fragment's own teardown runs.
        callbackListener.onViewDestroyed();
        super.onDestroy();
    }
}
