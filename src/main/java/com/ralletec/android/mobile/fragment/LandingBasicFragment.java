/*
 * Builds the landing screen: a themed title, a context-menu button, a banner ad and a swipeable
 * grid of channel tiles taken from LandingActivity.channels. onActivityCreated binds the views,
 * starts the ad, tries to fill the grid and registers this fragment as the activity's
 * ResultListener, so a later onResult(201) fills the grid once channels exist. populateChannels
 * cuts the list into pages of columns times rows, as set in AppPreferences, and adds each page to
 * a ViewFlipper along with a dot marker. The touch handler turns horizontal swipes of more than 80
 * pixels into wrapping page changes that keep currentPage and the dots in step. Tapping a tile
 * opens that channel through the activity.
 */
package com.ralletec.android.mobile.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bralalia.android.library.ttc.model.Channel;
import com.bralalia.android.library.ttc.utils.TTWebViewActivity;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralletec.android.mobile.activity.LandingActivity;
import com.ralletec.android.mobile.callback.ResultListener;
import com.ralletec.android.mobile.util.AppPreferences;
import com.sonymusic.mersal_tamil_movie_songs.R;

/**
 * Landing page showing the channels in a paged grid, with a banner ad.
 *
 */
public class LandingBasicFragment extends Fragment implements View.OnTouchListener, ResultListener {

    View rootView;
    Context context;

    ViewFlipper channelFlipper;
    TextView titleText;
    TextView contextButton;
    LinearLayout pageMarkerLayout;
    Picasso imageLoader;
    AppPreferences themeConfig;

    /**
     * Number of flipper pages. It stays zero until channels are laid out, which makes
     * updatePageMarkers do nothing.
     */
    int pageCount = 0;
    /**
     * Stops the pages being added twice when both onActivityCreated and onResult call
     * populateChannels.
     */
    boolean channelsLoaded;
    /**
     * Index of the page on screen, kept in step with the ViewFlipper's displayed child by the
     * swipe handler.
     */
    int currentPage = 0;

    /**
     * X coordinate of the last ACTION_DOWN, compared with the ACTION_UP position to detect a
     * swipe.
     */
    float touchDownX = 0;
    private AdView adView;

    private void initAds(){
        //----GOOGLE ADS CODE----
        showBannerAd();
    }

    // Bannerads ......
    private void showBannerAd() {

        adView.setVisibility(View.VISIBLE);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    void bindViews(){
        // The hosting activity is cast to LandingActivity throughout, so this fragment works only
        // inside that activity.
        context = getActivity();
        imageLoader = Picasso.with(context);
        themeConfig = AppPreferences.getInstance(context);

        // Requests a background only when none is set or the tag reads "no_image". onDestroyView
        // clears it again.
        if (((LandingActivity)context).getBackgroundTag() == null || ((LandingActivity)context).getBackgroundTag().equals("no_image")) {
            ((LandingActivity) context).loadBackground();
        }

        titleText = rootView.findViewById(R.id.txt_landing_title);
        // The theme colour must be hex without a leading '#', for example "FFFFFF" becomes
        // "#FFFFFF". parseColor throws IllegalArgumentException for a malformed value.
        titleText.setTextColor(Color.parseColor("#" + themeConfig.getTitleTextColor()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and above, FROM_HTML_MODE_LEGACY gives the same parsing as the
            // one-argument form used on older versions.
            titleText.setText(Html.fromHtml(themeConfig.getLandingTitle(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            //noinspection deprecation
            titleText.setText(Html.fromHtml(themeConfig.getLandingTitle()));
        }

        contextButton = rootView.findViewById(R.id.txt_landing_context_button);

        // Registered so a long press opens the menu too; a normal click opens it through the
        // activity below.
        registerForContextMenu(contextButton);

        contextButton.setOnClickListener(view -> ((LandingActivity) context).openContextMenu(contextButton));

        // Reset on each view creation because these fields outlive the view, so a recreated view
        // starts with an empty grid state.
        channelsLoaded = false;
        pageCount = 0;
        currentPage = 0;
        channelFlipper = rootView.findViewById(R.id.vf_landing_page_channels);
        pageMarkerLayout = rootView.findViewById(R.id.lyt_view_pager_page_marker_wrapper);

        //----GOOGLE ADS CODE----
        adView = rootView.findViewById(R.id.av_landing_fragment_banner);

    }

    @Override
    public void onResult(int requestCode) {
        switch (requestCode) {
            // Only request code 201 rebuilds the grid; other codes are ignored.
            case 201:
                populateChannels();
                break;
        }
    }

    void populateChannels(){

        // A missing or empty list leaves the grid untouched, but the marker visibility and the
        // dots are still updated below.
        if (((LandingActivity) context).channels != null && !((LandingActivity) context).channels.isEmpty()) {

            if (!channelsLoaded) {
                channelsLoaded = true;
                int channelSizeRemaining;
                int channelsPerRow;
                int channelsPerPage;
                int totalChannels = ((LandingActivity) context).channels.size();
                int channelCustomColumns = themeConfig.getChannelColumns();
                int channelCustomRows = themeConfig.getChannelRows();

                // channels per row and channels per page
                channelsPerRow = channelCustomColumns;
                // For example, 3 columns and 2 rows give 6 channels per page.
                channelsPerPage = channelCustomColumns * channelCustomRows;

                // Ceiling division: 14 channels at 6 per page give (13/6)+1 = 3 pages. The column
                // and row settings must be positive, or this divides by zero.
                pageCount = ((totalChannels - 1) / channelsPerPage) + 1;

                for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                    LinearLayout linearLayoutWrapper = new LinearLayout(context);
                    ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayoutWrapper.setLayoutParams(linearLayoutParams);
                    linearLayoutWrapper.setOrientation(LinearLayout.VERTICAL);
                    linearLayoutWrapper.setOnTouchListener(this);

                    if (pageIndex == (pageCount - 1)) {
                        // The last page holds the remainder: 14 - 6*2 = 2 channels.
                        channelSizeRemaining = totalChannels - (channelsPerPage * pageIndex);
                    } else {
                        channelSizeRemaining = channelsPerPage;
                    }

                    // Rows on this page, again by ceiling division: 2 channels at 3 per row give 1
                    // row, and 6 channels give 2 rows.
                    int numberOfLinearLayouts = ((channelSizeRemaining - 1) / channelsPerRow) + 1;

                    for (int rowIndex = 0; rowIndex < numberOfLinearLayouts; rowIndex++) {

                        int linearLayoutCurrent;

                        if (rowIndex == (numberOfLinearLayouts - 1)) {
                            // The last row holds what is left on the page: 5 channels at 3 per row
                            // leave 5 - 3 = 2.
                            linearLayoutCurrent = channelSizeRemaining - (channelsPerRow * rowIndex);
                        } else {
                            linearLayoutCurrent = channelsPerRow;
                        }

                        LinearLayout linearLayoutForPage = new LinearLayout(context);
                        LinearLayout.LayoutParams linearLayoutPageChannelsWrapperParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);

                        // The weight sum equals the number of tiles in this row.
                        linearLayoutForPage.setWeightSum(linearLayoutCurrent);
                        linearLayoutForPage.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayoutPageChannelsWrapperParams.gravity = Gravity.CENTER_HORIZONTAL;
                        linearLayoutForPage.setLayoutParams(linearLayoutPageChannelsWrapperParams);
                        linearLayoutForPage.setOnTouchListener(this);

                        //channel items
                        for (int channelIndex = 0 ; channelIndex < linearLayoutCurrent; channelIndex++) {

                            // Global list index from page, row and column. With 3 columns and 2
                            // rows, page 2, row 0, column 1 gives 12 + 0 + 1 = 13, the 14th
                            // channel.
                            int currentChannelIndex = (pageIndex  * channelCustomRows * channelCustomColumns ) + (rowIndex * channelCustomColumns) + channelIndex;
                            Channel channel = ((LandingActivity) context).channels.get(currentChannelIndex);
                            // Inflated with a null parent, so the root's XML layout attributes are
                            // ignored and addView applies LinearLayout's default params.
                            RelativeLayout relativeLayoutChannelItem = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.row_item_landing_page_channels_for_basic, null);

                            linearLayoutForPage.addView(relativeLayoutChannelItem);

                            // Tiles, rows, pages and the flipper all share this listener, so a
                            // swipe is caught wherever it starts.
                            relativeLayoutChannelItem.setOnTouchListener(this);

                            // Without a logo URL, the tile keeps whatever image its layout
                            // defines.
                            if (channel.getLogoUrl() != null && !channel.getLogoUrl().isEmpty()) {

                                ImageView channelImage = relativeLayoutChannelItem.findViewById(R.id.img_landing_page_channel_image);
                                // RGB_565 stores 2 bytes per pixel instead of 4 by dropping alpha,
                                // halving the memory used by each logo.
                                imageLoader.load(channel.getLogoUrl()).fit().centerCrop().config(Bitmap.Config.RGB_565).into(channelImage);
                            }
                            TextView channelNameText = relativeLayoutChannelItem.findViewById(R.id.txt_landing_page_channel_name);
                            //noinspection deprecation
                            channelNameText.setText(Html.fromHtml(channel.getName()));
                            // Looks the channel up by index when clicked, so it reflects the list
                            // contents at that moment.
                            relativeLayoutChannelItem.setOnClickListener(view -> ((LandingActivity) context).openChannel(((LandingActivity) context).channels.get(currentChannelIndex).getId(), true));
                        }

                        //add it to the layout
                        linearLayoutWrapper.addView(linearLayoutForPage);
                    }
                    channelFlipper.addView(linearLayoutWrapper);

                    View pageMarker = new View(context);
                    // A 20 by 20 pixel dot with 10 pixel margins. These are raw pixels, not dp.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20,20);
                    params.setMargins(10,10,10,10);
                    pageMarker.setLayoutParams(params);
                    pageMarker.setBackgroundResource(R.drawable.circular_background_transparent);
                    pageMarkerLayout.addView(pageMarker);
                }
                channelFlipper.requestLayout();
                setupFlipperTouch();
            }
        }

        // The dots are shown only when there is more than one page.
        if (pageCount > 1) {
            pageMarkerLayout.setVisibility(View.VISIBLE);
        } else {
            pageMarkerLayout.setVisibility(View.GONE);
        }

        updatePageMarkers();
    }

    void setupFlipperTouch(){
        channelFlipper.setOnTouchListener(this);
    }

    void updatePageMarkers(){
        // Relies on pageMarkerLayout having at least pageCount children, which populateChannels
        // ensures by adding one dot per page.
        for(int i = 0; i < pageCount; i++)
        {
            if (i == currentPage) {
                pageMarkerLayout.getChildAt(i).setBackgroundResource(R.drawable.circular_background_grey);
            } else {
                pageMarkerLayout.getChildAt(i).setBackgroundResource(R.drawable.circular_background_transparent);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_landing_type_basic,container,false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindViews();
        initAds();
        populateChannels();

        ((LandingActivity) context).setResultListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((LandingActivity)context).clearBackground();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                float currentX = event.getX();
                // A swipe right of more than 80 pixels goes back and wraps from the first page to
                // the last. With 3 pages, page 0 becomes 3 and is then decremented to 2, matching
                // showPrevious wrapping to the last child.
                if (currentX - touchDownX > 80) {
                    //Go back

                    channelFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
                    channelFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
                    currentPage = currentPage == 0 ? pageCount: currentPage;
                    currentPage--;
                    channelFlipper.showPrevious();
                    updatePageMarkers();
                    // Returning true consumes the UP event, so the view's own handling, such as a
                    // tile's click, does not run after a swipe.
                    return true;
                }
                if (touchDownX - currentX > 80) {
                    //pull next

                    channelFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
                    channelFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
                    // Forward wrap: with 3 pages, 2 becomes 0, matching showNext wrapping to the
                    // first child.
                    currentPage = currentPage == pageCount - 1 ? 0 : currentPage + 1;
                    channelFlipper.showNext();
                    updatePageMarkers();
                    return true;
                }
                break;
            default:
                break;
        }
        // Events that are not swipes return false, so the view's own handling, such as a tile's
        // click, still runs.
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.action_privacy_policy_landing:
                // Each web item opens the library's web view activity, which receives the address
                // in the "url" extra.
                intent = new Intent(context,TTWebViewActivity.class);
                String privacyPolicyUrl = getResources().getString(R.string.privacy_policy);
                intent.putExtra("url",privacyPolicyUrl);
                startActivity(intent);
                return true;
            case R.id.action_social_facebook_landing:
                intent = new Intent(context,TTWebViewActivity.class);
                String facebookUrl = "https://www.facebook.com/ExampleLabel/";
                intent.putExtra("url",facebookUrl);
                startActivity(intent);
                return true;
            case R.id.action_social_twitter_landing:
                intent = new Intent(context,TTWebViewActivity.class);
                String twitterUrl = "https://twitter.com/examplelabel";
                intent.putExtra("url",twitterUrl);
                startActivity(intent);
                return true;
            case R.id.action_share_landing:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
                // Shares the Play Store listing link built from this app's package name.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName());
                // The chooser makes the user pick a target even if a default app is set.
                startActivity(Intent.createChooser(intent, "Share link!"));
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is inflated with the activity's inflater, and its items are handled in
        // onContextItemSelected.
        super.onCreateContextMenu(menu, v, menuInfo);

        ((LandingActivity) context).getMenuInflater().inflate(R.menu.landing_context_menu, menu);


    }
}
