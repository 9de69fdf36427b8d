package com.ralletec.android.mobile.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalia.android.library.ttc.api.ApiListener;
import com.bralalia.android.library.ttc.main.InteractiveSDK;
import com.bralalia.android.library.ttc.model.ContentListResponse;
import com.bralalia.android.library.ttc.model.ContentLounge;
import com.bralalia.android.library.ttc.utils.Logger;
import com.bralalia.android.library.ttc.utils.TTWebViewActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.ralletec.android.mobile.activity.LandingActivity;
import com.ralletec.android.mobile.activity.ZoomImageActivity;
import com.ralletec.android.mobile.callback.ResultListener;
import com.ralletec.android.mobile.util.AppPreferences;
import com.ralletec.android.mobile.util.ConnectionSpeedChecker;
import com.ralletec.android.mobile.util.ImageResizer;
import com.sonymusic.mersal_tamil_movie_songs.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Every cast of context assumes the host is a LandingActivity. The fragment reads and writes that
 * activity's public fields (channelIds, currentIndex, currentId, playerService, cacheManager,
 * featureToggles, playerLayout) directly, so those are state shared between the two classes. It
 * registers itself as the activity's ResultListener and, in the SONGS layout, as its
 * PositionListener, and it is the ApiListener for its own page requests.
 */
public class LoungeProgramFragment extends Fragment implements View.OnClickListener, ApiListener, LandingActivity.PositionListener, ResultListener {

    /**
     * Set from getActivity() in initViews and not before, so nothing that reads it may run ahead
     * of onActivityCreated. It is cast to LandingActivity, and once to AppCompatActivity, wherever
     * the activity's members are needed.
     */
    Context context;

    AppPreferences prefs;
    InteractiveSDK sdk;

    /**
     * Inflated in onCreateView. initViews looks up every view through it, which is why initViews
     * runs from onActivityCreated, after onCreateView has returned.
     */
    View rootView;
    LayoutInflater layoutInflater;

    CoordinatorLayout coordinatorLayout;

    AppBarLayout appBarLayout;

    Toolbar toolbar;

    /**
     * The two channel rows are set up as horizontal lists in initViews, but hideChannelViews hides
     * them at start and again on result 201. programsList is the paged content grid that
     * ProgramAdapter fills.
     */
    RecyclerView channelsLevel0, channelsLevel1, programsList;
    TextView notificationCount;

    TextView errorText;

    ProgressBar progressBar;

    /**
     * Last non-zero count reported by a page response; a later page reporting 0 keeps the earlier
     * value. The SONGS header shows it as the song count, and the play handlers copy it into the
     * lists they hand to the player.
     */
    private int totalCount;

    /**
     * Sent as the limit of each page request and used by the scroll listener to estimate the last
     * loaded position. With nextPage 2 it expects positions 0 to 29 to be loaded, so position 29
     * is the trigger.
     */
    int pageSize = 15;
    /**
     * Page number the server reported as next in the latest response, or taken from the player's
     * list. A value of 0 means no page has arrived yet, and that is the condition that makes
     * onActivityCreated fetch page 0.
     */
    int nextPage = 0;
    /**
     * True from the moment loadPage starts a load until handleResponse or onFailure ends it.
     * loadPage and the scroll listener both test it, so a second idle scroll does not send a
     * duplicate request for the same page.
     */
    boolean isLoading;

    /**
     * Backing list for ProgramAdapter, filled by handleResponse in arrival order. In the SONGS
     * layout index 0 is an extra copy of one song used as the header, so the song at player index
     * i sits at index i + 1 here.
     */
    ArrayList<ContentLounge> programs;

    /**
     * Created by refreshAdapter whenever programsList has no adapter, which includes right after
     * setupLayoutManager detaches the old one.
     */
    ProgramAdapter adapter;

    /**
     * setupLayoutManager assigns one of these per rebuild. The scroll listener checks
     * gridLayoutManager first, so the staggered manager is consulted only while gridLayoutManager
     * is still null.
     */
    GridLayoutManager gridLayoutManager;
    StaggeredGridLayoutManager staggeredLayoutManager;

    /**
     * Picasso instance for this context, shared by every binder and by the avatar requests.
     */
    Picasso imageLoader;

    /**
     * serverDateFormat reads the server's GMT timestamps and displayDateFormat renders the same
     * instant in the device's zone and locale; formatTime chains the two.
     */
    SimpleDateFormat serverDateFormat, displayDateFormat, timeFormat;
    PrettyTime timeAgoFormatter;

    /**
     * One transformation instance shared by every friend-avatar request in the binders;
     * placeholder-only avatar requests skip it.
     */
    ImageResizer imageResizer;

    /**
     * Loaded from assets once in initViews and reused by every bind, so no row creates its own
     * Typeface.
     */
    Typeface boldTypeface, lightTypeface;

    View channelsBackground;

    RelativeLayout channelsWrapper;

    boolean channelsVisible;

    Menu optionsMenu;

    private AdView adView;

    /**
     * Records a LOG_CONTENT_VIEW event for the item at position through the SDK, with its channel
     * and program ids and names. The current time is read twice, once for the unique_id parameter
     * and once for the timestamp argument, so the two may differ by a millisecond. Positions at or
     * past the end of programs are ignored. openProgram calls this only after opening a zoomed
     * image or a video.
     */
    private void logContentView(int position) {
        if (programs != null && programs.size() > position) {
            HashMap<String, String> params = new HashMap();
            params.put("channel_id", programs.get(position).getChannel_id());
            params.put("channel_name", programs.get(position).getChannel_name());
            params.put("program_id", programs.get(position).getId());
            params.put("program_name", programs.get(position).getName());
            params.put("unique_id", String.valueOf(System.currentTimeMillis()));
            sdk.saveEventLogs("view_logs", String.valueOf(System.currentTimeMillis()), programs.get(position).getId(), "LOG_CONTENT_VIEW", params);
        }
    }

    /**
     * When the activity's player service is bound and holds a player, asks the activity to fetch
     * the program that is playing and to show the details of the folders it came from.
     * handleResponse calls it when the reused player list still matches currentId.
     */
    private void refreshCurrentPlayback() {
        if (((LandingActivity) context).serviceBound && ((LandingActivity) context).playerService != null && ((LandingActivity) context).playerService.player != null) {
            ((LandingActivity) context).fetchProgram(((LandingActivity) context).playerService.player.getContentId());
            ((LandingActivity) context).showChannelDetails(((LandingActivity) context).playerService.player.getFolderIds());
        }
    }

    /**
     * True unless the player reports folder ids that differ from the activity's channelIds; with
     * no service, no player or no folder ids it also answers true. The comparison is exact String
     * equality, so channelIds "12,15" matches folder ids "12,15" but not "15,12" or "12".
     */
    private boolean isOnCurrentChannel() {
        return ((LandingActivity) context).playerService == null ||
            ((LandingActivity) context).playerService.player == null ||
            ((LandingActivity) context).playerService.player.getFolderIds() == null ||
            ((LandingActivity) context).channelIds.equals(((LandingActivity) context).playerService.player.getFolderIds());
    }

    /**
     * Shows the banner view and requests an ad with a default AdRequest; called once at the end of
     * onActivityCreated.
     */
    private  void loadAd(){
        adView.setVisibility(View.VISIBLE);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }


    /**
     * SimpleDateFormat without an explicit Locale raises the lint warning suppressed here, and
     * these formats therefore use the device's default locale for month names. Must run after
     * onCreateView has set rootView. Each run resets the paging state to an empty programs list,
     * nextPage 0 and isLoading false.
     */
    @SuppressLint("SimpleDateFormat")
    void initViews() {
        context = getActivity();

        prefs = AppPreferences.getInstance(context);
        // A fresh SDK instance per fragment. It sends the page requests, reports the device type
        // used for every layout decision, and logs content views.
        sdk = new InteractiveSDK(context);
        programs = new ArrayList<>();

        nextPage = 0;
        isLoading = false;
        imageLoader = Picasso.with(context);
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/nexa_bold.otf");
        lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Light.ttf");
        channelsVisible = false;

        adView = rootView.findViewById(R.id.adView);

        coordinatorLayout = rootView.findViewById(R.id.lyt_fragment_lounge_coordinate_layout);
        appBarLayout = rootView.findViewById(R.id.lyt_fragment_lounge_app_bar);
        // The app bar starts collapsed each time the views are set up.
        appBarLayout.setExpanded(false);

        toolbar = rootView.findViewById(R.id.toolbar_lounge);
        channelsWrapper = rootView.findViewById(R.id.lyt_fragment_lounge_channels_wrapper);
        channelsLevel0 = rootView.findViewById(R.id.rcl_fragment_lounge_channels_level_0);
        channelsBackground = rootView.findViewById(R.id.view_fragment_lounge_channels_level_0_background);
        channelsLevel1 = rootView.findViewById(R.id.rcl_fragment_lounge_channels_level_1);
        programsList = rootView.findViewById(R.id.rcl_fragment_lounge_programs);
        errorText = rootView.findViewById(R.id.txt_fragment_lounge_error_text);
        progressBar = rootView.findViewById(R.id.prg_lounge_fragment_load_page);
        // One animator instance is shared by all three lists.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();


        // Each channel row gets its own LinearLayoutManager, since a layout manager can belong to
        // only one RecyclerView at a time; hence the second assignment below.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        channelsLevel0.setHasFixedSize(true);
        channelsLevel0.setLayoutManager(linearLayoutManager);
        channelsLevel0.setItemAnimator(itemAnimator);

        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        channelsLevel1.setHasFixedSize(true);
        channelsLevel1.setLayoutManager(linearLayoutManager);
        channelsLevel1.setItemAnimator(itemAnimator);

        // programsList gets its layout manager later, in setupLayoutManager, once the first page
        // has arrived.
        programsList.setItemAnimator(itemAnimator);

        timeAgoFormatter = new PrettyTime();

        // Server timestamps are parsed as GMT while the display format keeps the default zone, so
        // near midnight formatTime can show a different calendar day than the raw string.
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        serverDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        displayDateFormat = new SimpleDateFormat("dd MMM yyyy");
        timeFormat = new SimpleDateFormat("HH:mm");

        imageResizer = new ImageResizer(70, 0);
        ((android.support.v7.app.AppCompatActivity) context).setSupportActionBar(toolbar);

        // Preference colours are stored as hex without the leading '#'. Color.parseColor accepts
        // RRGGBB or AARRGGBB after it, so a stored "1E1E1E" becomes an opaque colour.
        rootView.setBackgroundColor(Color.parseColor("#" + prefs.getBackgroundColor()));
        programsList.setBackgroundColor(Color.parseColor("#" + prefs.getBackgroundColor()));
    }

    /**
     * Result callback registered on the activity in onActivityCreated. Id 201 collapses the
     * channel rows again; any other id is ignored.
     */
    @Override
    public void onResult(int id) {
        switch (id) {
            case 201:
                hideChannelViews();
                break;
        }
    }

    /**
     * Progress reports from the SDK are ignored. The page spinner is driven by the scroll listener
     * and the result callbacks instead.
     */
    @Override
    public void onProgress(int id, long current, long total) {

    }

    /**
     * Tag 202 is the content-list request sent by loadPage; other tags only hide the global
     * progress indicator. The page spinner is hidden first, then the response is merged by
     * handleResponse.
     */
    @Override
    public void onSuccess(int tag, Object response) {
        ConnectionSpeedChecker.hideProgress();
        switch (tag) {
            case 202:
                progressBar.setVisibility(View.GONE);
                ContentListResponse contentListResponse = (ContentListResponse) response;
                handleResponse(contentListResponse, "from_api");
                ((LandingActivity) context).cacheManager.saveContentList(((LandingActivity) context).channelIds, contentListResponse);
                break;
        }
    }

    /**
     * Hides the spinner and ends the loading state, so the next scroll asks for the page again.
     */
    @Override
    public void onFailure(int tag, String error) {
        progressBar.setVisibility(View.GONE);
        isLoading = false;
    }

    /**
     * Merges one page into programs. from is "from_api" for network pages, "from_db" for cached
     * ones and null for the list taken from the player service in onActivityCreated. A null
     * response only ends the loading state and refreshes the adapter, and an empty list shows
     * errorText. The layout is rebuilt, and in SONGS the header inserted, only for a first API
     * page, a cached page or the player's list; later API pages are simply appended.
     */
    void handleResponse(ContentListResponse response, String from) {
        if (response != null) {
            // A count of 0 is treated as absent, so it does not erase the total from an earlier
            // page.
            if (response.getCount() != 0)
                totalCount = response.getCount();

            // Taken even when the list is empty, so the scroll listener's next request uses the
            // page number the server gave.
            nextPage = response.getNext_page();

            if (response.getList() != null && !response.getList().isEmpty()) {
                errorText.setVisibility(View.GONE);

                // Appended before the header is inserted, so indexes such as currentIndex below
                // refer to the list as the server sent it.
                programs.addAll(response.getList());
                // In the songs layout the first row repeats the current song as a header
                if (from != null && (from.equals("from_api") || from.equals("from_db"))) {
                    // nextPage holds the server's next page, so 1 means page 0 just arrived.
                    // Example in SONGS on the playing channel with currentIndex 3 and ten songs
                    // s0..s9: after the insert programs is [s3, s0, s1, ..., s9], 11 entries, and
                    // s3 also sits at position 4 = currentIndex + 1. If the player is on another
                    // channel, or currentIndex is -1 or out of range, s0 is copied instead.
                    if (nextPage == 1 || from.equals("from_db")) {
                        // setupLayoutManager also detaches the adapter, so the refreshAdapter call
                        // at the end builds a new one bound to the new manager.
                        setupLayoutManager();
                        if (prefs.getLayoutType().equalsIgnoreCase("SONGS")) {
                            programs.add(0, isOnCurrentChannel() && ((LandingActivity) context).currentIndex != -1 && ((LandingActivity) context).currentIndex < programs.size() ? programs.get(((LandingActivity) context).currentIndex) : programs.get(0));
                            ((LandingActivity) context).setPositionListener(this);
                        }
                    }
                } else {
                    // Player-list path: the layout is always rebuilt here, and the header follows
                    // the player only when currentId still names the item at currentIndex.
                    setupLayoutManager();
                    if (prefs.getLayoutType().equalsIgnoreCase("SONGS") && ((LandingActivity) context).currentIndex < programs.size()) {
                        // With currentIndex 2 and currentId equal to the id of programs[2], the
                        // else branch runs and programs[2] becomes the header. If currentId names
                        // some other item, or currentIndex is -1, programs[0] is copied. The outer
                        // test already keeps currentIndex below programs.size(), so both lookups
                        // are in range.
                        if (((LandingActivity) context).currentIndex == -1 ||
                            (((LandingActivity) context).currentId != null &&
                                ((LandingActivity) context).currentIndex < programs.size() &&
                                !((LandingActivity) context).currentId.equals(programs.get(((LandingActivity) context).currentIndex).getId()))) {
                            programs.add(0, programs.get(0));
                        } else {
                            // The activity refreshes the playing program's details before the song
                            // is copied into the header.
                            refreshCurrentPlayback();
                            programs.add(0, programs.get(((LandingActivity) context).currentIndex));
                        }

                        ((LandingActivity) context).setPositionListener(this);
                    }
                }
            } else {
                // Empty or missing list: the error label is shown, but isLoading is still cleared
                // below, so a later scroll can try again.
                errorText.setVisibility(View.VISIBLE);
                Logger.log("response empty");
            }
        }

        // Cleared on every path, including a null response.
        isLoading = false;

        // Creates the adapter on the first page or after a layout rebuild; otherwise it notifies a
        // full change.
        refreshAdapter();
        ConnectionSpeedChecker.hideProgress();

    }

    /**
     * Player position callback registered by handleResponse in the SONGS layout; it reads the
     * activity's currentIndex. Song i sits at i + 1 because of the header, so the header is
     * replaced by programs[currentIndex + 1]: currentIndex 4 copies position 5. Nothing changes
     * while the player is on another channel.
     */
    @Override
    public void onPositionChanged(int position) {
        if (isOnCurrentChannel()) {
            if (adapter != null && prefs.getLayoutType().equalsIgnoreCase("SONGS") && programs != null && programs.size() > ((LandingActivity) context).currentIndex + 1) {
                programs.set(0, programs.get(((LandingActivity) context).currentIndex + 1));
            }

            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces whatever is in the lyt_other_fragment_wrapper container with a new
     * SettingsFragment, fading it in. The back-stack entry lets Back remove it and show the
     * previous content again. The About menu item calls this.
     */
    public void openSettings() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in_lounge, 0);
        transaction.replace(R.id.lyt_other_fragment_wrapper, new SettingsFragment());
        transaction.addToBackStack("settings_fragment");
        transaction.commit();
    }

    /**
     * Entry point for fetching a page; it does nothing while another load is running. If the
     * cached response for the current channelIds already reports a next page beyond the one asked
     * for, that response is replayed through handleResponse as "from_db" with no request. Example:
     * asking for page 0 with a cache whose next_page is 3 uses the cache, while a cache with
     * next_page 0 sends a request. Otherwise request 202 goes out, and its outcome arrives in
     * onSuccess or onFailure, which end the loading state.
     */
    void loadPage(int page) {
        if (!isLoading) {
            isLoading = true;

            ContentListResponse response = ((LandingActivity) context).cacheManager.getContentList(((LandingActivity) context).channelIds);
            if (response.getNext_page() > page) {
                // The scroll listener may have shown the page spinner; a cached answer needs no
                // spinner.
                progressBar.setVisibility(View.GONE);
                handleResponse(response, "from_db");
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("limit", String.valueOf(pageSize));
                // Pages are numbered from 0, matching nextPage's starting value.
                params.put("page", String.valueOf(page));

                // Without channel ids the request carries no folder_ids parameter at all rather
                // than an empty one.
                if (((LandingActivity) context).channelIds != null &&
                    !((LandingActivity) context).channelIds.isEmpty()) {
                    params.put("folder_ids", ((LandingActivity) context).channelIds);
                }
                // Sent asynchronously with this fragment as listener; tag 202 is what onSuccess
                // switches on.
                sdk.selectApi(202).setParams(params).setListener(this).setBody("API_CHANNELS_CONTENT_TAG").send();
            }
        }
    }

    /**
     * Chooses programsList's layout manager from the layout type and device type, then detaches
     * the adapter so the next refreshAdapter creates one bound to the new manager. The span
     * lookups read the layout type from prefs on every call rather than capturing it. Their spans
     * pair with the view types chosen in ProgramAdapter.getItemViewType, so a change to one
     * usually needs a change to the other.
     */
    void setupLayoutManager() {
        if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("TRACKS")) {

            // TRACKS on mobile: two vertical columns whose row heights come from each card's
            // content, which bindType8 varies through the synopsis line count.
            if (sdk.getDeviceType().equals("Android/Mobile")) {
                staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                programsList.setLayoutManager(staggeredLayoutManager);
            } else {
                // TRACKS elsewhere: two horizontal rows in which positions 0, 5, 10, ... take both
                // rows and every other position one.
                gridLayoutManager = new GridLayoutManager(context, 2);
                gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (position % 5 == 0) {
                            return 2;
                        }
                        return 1;
                    }
                });
                programsList.setLayoutManager(gridLayoutManager);
            }
        } else {
            // Every other layout uses a two-span grid, vertical on mobile and horizontal
            // elsewhere.
            gridLayoutManager = new GridLayoutManager(context, 2);

            if (sdk.getDeviceType().equals("Android/Mobile")) {
                gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                // Mobile spans: SONGS, STAIRCASE, CHESS, FRENCH_FRIES and TOASTER rows take the
                // full width, and TILES rows half. Any other value, including null, uses a cycle
                // of four: positions 0 and 1 full width, 2 and 3 side by side, then 4 and 5 full
                // again, matching view types 0, 1, 2, 2.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("SONGS")) {
                            return 2;
                        } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("STAIRCASE")) {
                            return 2;
                        } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("TILES")) {
                            return 1;
                        } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("CHESS")) {
                            return 2;
                        } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("FRENCH_FRIES")) {
                            return 2;
                        } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("TOASTER")) {
                            return 2;
                        } else if ((position % 4) == 0) {
                            return 2;
                        } else if ((position % 4) == 1) {
                            return 2;
                        }
                        return 1;
                    }
                });
            } else {
                gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
                // Non-mobile spans: STAIRCASE and the default give both rows to positions 0, 5,
                // 10, ...; a STAIRCASE position not divisible by 5 falls out of the chain to the
                // final return 1. TILES, CHESS and FRENCH_FRIES take one row each, and TOASTER
                // both.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("STAIRCASE")) {
                            if (position % 5 == 0) {
                                return 2;
                            }
                        } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("TILES")) {
                            return 1;
                        } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("CHESS")) {
                            return 1;
                        } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("FRENCH_FRIES")) {
                            return 1;
                        } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("TOASTER")) {
                            return 2;
                        } else {
                            if (position % 5 == 0) {
                                return 2;
                            }
                        }
                        return 1;
                    }
                });
            }


            programsList.setLayoutManager(gridLayoutManager);
        }
        // Detaching here is what makes refreshAdapter build a fresh ProgramAdapter; handleResponse
        // calls refreshAdapter after every call to this method.
        programsList.setAdapter(null);
    }

    /**
     * Tinting is deferred to the next global layout pass of the window's decor view, and the
     * listener removes itself after that single run. onCreateOptionsMenu calls this with the same
     * colour it uses for the title.
     */
    void tintOverflowIcon(final int color) {
        final ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        final ViewTreeObserver observer = decorView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


            @Override
            public void onGlobalLayout() {
                if (toolbar != null && toolbar.getOverflowIcon() != null) {
                    android.support.v4.graphics.drawable.DrawableCompat.setTint(android.support.v4.graphics.drawable.DrawableCompat.wrap(toolbar.getOverflowIcon()), color);
                }
                getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Turns on the up arrow, sends its taps to the activity's back handling, and installs the
     * paging scroll listener. It runs once, from onActivityCreated, but the listener reads
     * nextPage, pageSize and the layout managers at scroll time, so later layout rebuilds are
     * picked up.
     */
    void setupNavigation() {
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(onClickEvent -> ((LandingActivity) context).onBackPressed());

        programsList.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state after a scroll is acted on; dragging and settling do
                // nothing, so the check runs once per gesture.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Load the next page once the last loaded item is visible
                        int lastItem = (nextPage * pageSize) - 1;

                        // Grid case: with nextPage 2 and pageSize 15, lastItem is 29, and the
                        // request for page 2 goes out once position 29 or beyond is visible. Here
                        // loadPage runs before the spinner is shown.
                        if (gridLayoutManager != null && gridLayoutManager.findLastVisibleItemPosition() >= lastItem) {
                            if (!isLoading) {
                                loadPage(nextPage);
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        } else if (staggeredLayoutManager != null) {
                            // The staggered manager reports one last-visible position per column,
                            // an array of two here, and -1 marks a column with nothing visible.
                            // Unlike the grid test, this one needs exact equality with lastItem.
                            int[] positions = staggeredLayoutManager.findLastVisibleItemPositions(null);
                            if (((positions[0] != -1 && positions[0] == lastItem) || (positions[1] != -1 && positions[1] == lastItem))) {
                                if (!isLoading) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    loadPage(nextPage);
                                }
                            }
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:

                        break;
                }
            }

            @Override
            public void onScrolled(android.support.v7.widget.RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

    }

    /**
     * Collapses the channel selector. The toolbar takes the preference colour, and the wrapper's
     * layout height is set to 0 in addition to hiding the two rows and their background. Runs at
     * start and when the activity reports result 201.
     */
    void hideChannelViews() {
        toolbar.setBackgroundColor(Color.parseColor("#" + prefs.getToolbarColor()));

        channelsLevel0.setVisibility(View.GONE);
        channelsBackground.setVisibility(View.GONE);
        channelsLevel1.setVisibility(View.GONE);
        channelsWrapper.getLayoutParams().height = 0;
    }

    /**
     * Called at the end of every handleResponse. A missing adapter, on the first page or after
     * setupLayoutManager detached it, gets a new ProgramAdapter. Otherwise the whole data set is
     * marked changed, because pages are appended and the header may have moved.
     */
    void refreshAdapter() {
        if (programsList.getAdapter() == null) {
            adapter = new ProgramAdapter();
            programsList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (programs != null && !programs.isEmpty())
            errorText.setVisibility(View.GONE);
    }

    /**
     * Order matters: initViews needs rootView from onCreateView and sets context, which everything
     * after it uses. In the SONGS layout, if the bound player already holds a list for this
     * channel, that list is shown without a request. nextPage, currentIndex and currentId are
     * synced from the player, the list goes through handleResponse with from null, and the view
     * scrolls to the playing song at window index + 1 to skip the header.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();

        // The title comes from the stored channel name, not from the loaded data.
        toolbar.setTitle(prefs.getChannelName());

        ((LandingActivity) context).setResultListener(this);
        hideChannelViews();
        setupNavigation();

        if (prefs.getLayoutType().equalsIgnoreCase("SONGS")) {
            if (((LandingActivity) context).serviceBound && ((LandingActivity) context).playerService != null && ((LandingActivity) context).playerService.player != null) {
                ContentListResponse contentList = ((LandingActivity) context).playerService.player.getContentList();
                String folderIds = ((LandingActivity) context).playerService.player.getFolderIds();
                if (contentList != null && isOnCurrentChannel()) {
                    nextPage = contentList.getNext_page();
                    ((LandingActivity) context).currentIndex = ((LandingActivity) context).playerService.player.getCurrentWindowIndex();
                    ((LandingActivity) context).currentId = ((LandingActivity) context).getCurrentContentId();

                    handleResponse(contentList, null);
                    programsList.scrollToPosition(((LandingActivity) context).playerService.player.getCurrentWindowIndex() + 1);
                } else {
                    if (contentList != null && ((LandingActivity) context).channelIds.contains(folderIds)) {
                    }
                }
            }
        }

        // Example: a player list whose next_page is 3 leaves nextPage at 3 and skips the request,
        // while with nothing playing nextPage stays 0 and page 0 is fetched.
        if (nextPage == 0)
            loadPage(nextPage);

        loadAd();
    }

    /**
     * Request code 1 is the YouTube player launched by openProgram. On any result other than
     * RESULT_OK, the returned intent is passed to
     * YouTubeStandalonePlayer.getReturnedInitializationResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 1) {
                YouTubeStandalonePlayer.getReturnedInitializationResult(data);
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Inflates the lounge menu and wires both the menu items and the custom action views inside
     * them, because a custom action view receives taps itself instead of the item's click
     * listener. Each item listener returns false, so the selection also reaches
     * onOptionsItemSelected. Icon, title and overflow colours are chosen to contrast with the
     * stored toolbar colour.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lounge, menu);

        optionsMenu = menu;

        // These items must have action views in the menu resource; the icon and click-area lookups
        // below assume those views contain the expected ids.
        View countView = menu.findItem(R.id.action_notification).getActionView();
        View searchView = menu.findItem(R.id.action_search).getActionView();
        View shareView = menu.findItem(R.id.action_share).getActionView();
        View socialTwitterView = menu.findItem(R.id.action_social_twitter).getActionView();
        View socialFacebookView = menu.findItem(R.id.action_social_facebook).getActionView();

        menu.findItem(R.id.action_notification).setOnMenuItemClickListener(menuItem -> {
            ((LandingActivity) context).showNotifications();
            return false;
        });

        // Offers a plain-text share through the system chooser; the text is a store listing link
        // built from this app's package name. FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET marks the
        // shared-to activity to be cleared when the task is reset, so relaunching the app returns
        // here rather than to the share target.
        menu.findItem(R.id.action_share).setOnMenuItemClickListener(menuItem -> {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName());
            startActivity(Intent.createChooser(sharingIntent, "Share link!"));
            return false;
        });
        // Opens the privacy-policy address stored in string resources inside the SDK's web view
        // activity, passed as the url extra.
        menu.findItem(R.id.action_privacy_policy).setOnMenuItemClickListener(menuItem -> {
            Intent webIntent = new Intent(context, TTWebViewActivity.class);
            webIntent.putExtra("url", getResources().getString(R.string.privacy_policy));
            startActivity(webIntent);
            return false;
        });

        // The About item opens the settings screen through openSettings.
        menu.findItem(R.id.action_about).setOnMenuItemClickListener(menuItem -> {
            openSettings();
            return false;
        });

        int color;
        // A white toolbar ("FFFFFF" in any case) gets dark grey icons and text, and any other
        // colour gets white ones. Example: a stored "ffffff" selects the dark grey search and
        // notification icons.
        if (prefs.getToolbarColor().equalsIgnoreCase("FFFFFF")) {
            color = Color.parseColor("#333333");
            searchView.findViewById(R.id.img_toolbar_search_icon).setBackgroundResource(R.drawable.search_icon_dark_grey);
            countView.findViewById(R.id.img_toolbar_notification_icon).setBackgroundResource(R.drawable.notification_icon_dark_grey);
        } else {
            color = Color.parseColor("#FFFFFF");
            searchView.findViewById(R.id.img_toolbar_search_icon).setBackgroundResource(R.drawable.search_icon_white);
            countView.findViewById(R.id.img_toolbar_notification_icon).setBackgroundResource(R.drawable.notification_icon_white);
        }
        // MULTIPLY multiplies each icon pixel by the colour: with white the icon is unchanged, and
        // with dark grey it is darkened.
        final PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);

        // Applied to every ImageButton that is a direct child of the toolbar, such as the
        // navigation button, unless the activity's feature toggle 2017 is on.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            final View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton && !((LandingActivity) context).featureToggles.isFeatureEnabled(2017)) {
                ImageButton b = (ImageButton) v;
                b.getDrawable().setColorFilter(filter);
            }
        }

        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);
        tintOverflowIcon(color);

        // The badge shows the stored count when it is positive. INVISIBLE rather than GONE keeps
        // its space in the layout.
        notificationCount = countView.findViewById(R.id.txt_notification_count);
        if (prefs.getNotificationCount() > 0) {
            notificationCount.setVisibility(View.VISIBLE);
            notificationCount.setText(String.valueOf(prefs.getNotificationCount()));
        } else {
            notificationCount.setVisibility(View.INVISIBLE);
            notificationCount.setText("");
        }

        // Custom action views take their own taps, so the notification, share and social links are
        // wired again on the views; the share handler repeats the menu item's intent.
        countView.findViewById(R.id.lyt_toolbar_notification).setOnClickListener(view -> ((LandingActivity) context).showNotifications());
        shareView.findViewById(R.id.lyt_toolbar_share_menu).setOnClickListener(view -> {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName());
            startActivity(Intent.createChooser(sharingIntent, "Share link!"));
        });
        // The social links open fixed profile addresses in the SDK's web view activity rather than
        // in an external browser.
        socialTwitterView.findViewById(R.id.lyt_toolbar_social_twitter_menu).setOnClickListener(view -> {
            Intent webIntent = new Intent(context, TTWebViewActivity.class);
            webIntent.putExtra("url", "https://twitter.com/examplelabel");
            startActivity(webIntent);
        });
        socialFacebookView.findViewById(R.id.lyt_toolbar_social_menu_facebook).setOnClickListener(view -> {
            Intent webIntent = new Intent(context, TTWebViewActivity.class);
            webIntent.putExtra("url", "https://www.facebook.com/ExampleLabel/");
            startActivity(webIntent);
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only inflates and stores the layout; attachToRoot is false because the fragment manager adds
     * the returned view to container. setHasOptionsMenu(true) is what makes the framework call
     * onCreateOptionsMenu. View lookups wait until onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lounge_programs, container, false);

        layoutInflater = inflater;

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The toolbar's home arrow also goes to the activity's back handling, and the event is still
     * passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            ((LandingActivity) context).onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-syncs with the player when the fragment comes back, but only once the adapter exists and
     * the player holds a list. The index from before the sync is kept. If the player moved while
     * the fragment was hidden, onPositionChanged moves the header; if not, the rows are redrawn so
     * the play and pause icons match the player. Example: lastIndex 2 and window index 5 copies
     * programs[6] into the header.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null && ((LandingActivity) context).playerService != null && ((LandingActivity) context).playerService.player != null && ((LandingActivity) context).playerService.player.getContentList() != null) {
            int lastIndex = ((LandingActivity) context).currentIndex;
            ((LandingActivity) context).currentIndex = ((LandingActivity) context).playerService.player.getCurrentWindowIndex();
            ((LandingActivity) context).currentId = ((LandingActivity) context).getCurrentContentId();

            if (lastIndex != ((LandingActivity) context).playerService.player.getCurrentWindowIndex()) {
                onPositionChanged(((LandingActivity) context).currentIndex);
            } else {
                if (((LandingActivity) context).playerService != null && ((LandingActivity) context).playerService.player != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Adapter over the fragment's programs list. getItemViewType turns layout type, device type
     * and position into a view-type code, onCreateViewHolder turns that code into a layout and
     * holder class, and onBindViewHolder dispatches on the same code to a bindTypeN method. The
     * three mappings must agree, or the holder casts fail. Most conditions set a view's visibility
     * in both branches because a recycled holder keeps whatever state the previous row left.
     */
    private class ProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return programs == null ? 0 : programs.size();
        }

        /**
         * Mobile codes: SONGS gives 10 for the header at position 0 and 11 for every song;
         * STAIRCASE gives 0 then 4; TILES 5; CHESS repeats 6, 1, 6, 7, 7 over each run of five;
         * FRENCH_FRIES 7; TRACKS 8; TOASTER 9; anything else 0, 1, 2, 2 over each run of four.
         * Non-mobile has no SONGS case, so SONGS falls to the default there, and both TRACKS and
         * the default repeat 0, 1, 1, 3, 3.
         */
        @Override
        public int getItemViewType(int position) {
            if (sdk.getDeviceType().equals("Android/Mobile")) {
                if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("SONGS")) {
                    if (position == 0) {
                        return 10;
                    } else {
                        return 11;
                    }
                } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("STAIRCASE")) {
                    if (position == 0) {
                        return 0;
                    } else {
                        return 4;
                    }
                } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("TILES")) {
                    return 5;
                } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("CHESS")) {
                    switch (position % 5) {
                        case 0:
                            return 6;
                        case 1:
                            return 1;
                        case 2:
                            return 6;
                        default:
                            return 7;
                    }
                } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("FRENCH_FRIES")) {
                    return 7;
                } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("TRACKS")) {
                    return 8;
                } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("TOASTER")) {
                    return 9;
                } else {
                    // Example: position 6 gives 6 % 4 = 2, so type 2, which the mobile span lookup
                    // lays out at half width beside position 7.
                    int viewType = position % 4;

                    if (viewType == 0) {
                        return 0;
                    } else if (viewType == 1) {
                        return 1;
                    } else {
                        return 2;
                    }
                }
            } else {
                if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("STAIRCASE")) {
                    if (position == 0) {
                        return 0;
                    } else {
                        return 4;
                    }
                } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("TILES")) {
                    return 5;
                } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("CHESS")) {
                    switch (position % 5) {
                        case 0:
                            return 6;
                        case 1:
                            return 1;
                        case 2:
                            return 6;
                        default:
                            return 7;
                    }
                } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("FRENCH_FRIES")) {
                    return 7;
                } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("TRACKS")) {
                    // Positions 0, 5, 10 get type 0, which the horizontal TRACKS span lookup
                    // stretches over both rows.
                    switch (position % 5) {
                        case 0:
                            return 0;
                        case 1:
                            return 1;
                        case 2:
                            return 1;
                        default:
                            return 3;
                    }
                } else if (prefs.getLayoutType() != null && prefs.getLayoutType().equals("TOASTER")) {
                    return 9;
                } else {
                    int viewType = position % 5;

                    if (viewType == 0) {
                        return 0;
                    } else if (viewType == 1) {
                        return 1;
                    } else if (viewType == 2) {
                        return 1;
                    } else {
                        return 3;
                    }
                }
            }
        }

        /**
         * Several codes share holder classes. Code 6 uses Type1ViewHolder with the type_6 layout,
         * 7 and 9 use Type0ViewHolder with the type_7 and type_9 layouts, and unknown codes fall
         * back to type 0. Each holder finds views by its own id names, so any layout it is given
         * must define those ids or the lookups return null. Layouts are inflated without a parent.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    return new Type0ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_0, null));
                case 1:
                    return new Type1ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_1, null));
                case 2:
                    return new Type2ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_2, null));
                case 3:
                    return new Type3ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_3, null));
                case 4:
                    return new Type4ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_4, null));
                case 5:
                    return new Type5ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_5, null));
                case 6:
                    return new Type1ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_6, null));
                case 7:
                    return new Type0ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_7, null));
                case 8:
                    return new Type8ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_8, null));
                case 9:
                    return new Type0ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_9, null));
                case 10:
                    return new Type10ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_10, null));
                case 11:
                    return new Type11ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_11, null));
                default:
                    return new Type0ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_lounge_program_type_0, null));
            }
        }

        /**
         * Converts a server timestamp, "yyyy-MM-dd HH:mm:ss" in GMT, into day, abbreviated month
         * and year in the device zone, upper-cased so the month reads in capitals. Null and the
         * epoch-zero timestamp both give an empty string. So does a string that fails to parse,
         * since formattedDate is still empty when it is upper-cased. The binders hide the time
         * view on an empty result.
         */
        String formatTime(String date) {
            String formattedDate = "";
            if (date != null && !date.equals("1970-01-01 00:00:00")) {
                try {
                    formattedDate = displayDateFormat.format(serverDateFormat.parse(date));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                formattedDate = formattedDate.toUpperCase();
            }
            return formattedDate;
        }

        /**
         * Dispatches on the holder's own view type: codes 1 and 6 share bindType1, and 0, 7, 9 and
         * anything unmapped go to bindType0. These pairs mirror the holder classes chosen in
         * onCreateViewHolder, which keeps the casts valid.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 1:
                case 6:
                    bindType1((Type1ViewHolder) holder, position);
                    break;
                case 2:
                    bindType2((Type2ViewHolder) holder, position);
                    break;
                case 3:
                    bindType3((Type3ViewHolder) holder, position);
                    break;
                case 4:
                    bindType4((Type4ViewHolder) holder, position);
                    break;
                case 5:
                    bindType5((Type5ViewHolder) holder, position);
                    break;
                case 8:
                    bindType8((Type8ViewHolder) holder, position);
                    break;
                case 10:
                    bindType10((Type10ViewHolder) holder, position);
                    break;
                case 11:
                    bindType11((Type11ViewHolder) holder, position);
                    break;
                default:
                    bindType0((Type0ViewHolder) holder, position);
                    break;
            }
        }

        /**
         * Binds codes 0, 7 and 9, the generic card used by the default cycles, FRENCH_FRIES, part
         * of CHESS and TOASTER. Service items get no play icon and hide the counters, while other
         * items show a play icon for video or audio. On the service path the name is set twice;
         * the HTML-aware assignment after the branch is the one that shows. Taps on the image or
         * card open the item, and a tap on the synopsis fetches its details.
         */
        private void bindType0(Type0ViewHolder holder, int position) {
            // Before Lollipop, the card's elevation, maximum elevation and corner radius are set
            // to 0 for every row.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                holder.cardView.setCardElevation(0);
                holder.cardView.setMaxCardElevation(0);
                holder.cardView.setRadius(0);
            }

            // downloadIcon is found only in layouts that define it, so it is null-checked before
            // each use.
            if(holder.downloadIcon != null)
                holder.downloadIcon.setVisibility(View.VISIBLE);

            // The activity's feature toggle 2012 gates the posted-by line; an empty posted_by also
            // hides it.
            if (((LandingActivity) context).featureToggles.isFeatureEnabled(2012) && programs.get(position).getPosted_by() != null && !programs.get(position).getPosted_by().isEmpty()) {
                holder.postedBy.setVisibility(View.VISIBLE);
                holder.postedBy.setText("From: " + programs.get(position).getPosted_by());
            } else
                holder.postedBy.setVisibility(View.GONE);

            // Channel names appear only when the channel-name preference is on and the selected
            // channel id is "-1" or its name is ALL. When the preference is off, the view's
            // visibility is left as it was.
            if (holder.channelName != null && prefs.isChannelNameEnabled()) {
                if (prefs.getChannelId().equals("-1") || prefs.getChannelName().equalsIgnoreCase("ALL")) {
                    if (programs.get(position).getChannel_name() != null) {
                        holder.channelName.setVisibility(View.VISIBLE);
                        // On N and later the flagged fromHtml overload is used, since the
                        // single-argument one is deprecated there; both parse legacy HTML the same
                        // way.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel_name(), Html.FROM_HTML_MODE_LEGACY));
                        else
                            holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel_name()));
                    } else
                        holder.channelName.setVisibility(View.GONE);
                } else
                    holder.channelName.setVisibility(View.GONE);
            }

            // The listener captures position at bind time and downloads only items that have a
            // thumbnail, passing thumbnail, name and id to the activity.
            if(holder.downloadIcon != null)
            holder.downloadIcon.setOnClickListener(v -> {
                if(programs.get(position).getThumbnail() != null)
                    ((LandingActivity) context).requestDownload(programs.get(position).getThumbnail(), programs.get(position).getName(),
                            programs.get(position).getId());
            });

            // TOASTER rows use the light font, and every other layout uses the bold one.
            if (prefs.getLayoutType().equals("TOASTER"))
                holder.programName.setTypeface(lightTypeface);
            else
                holder.programName.setTypeface(boldTypeface);

            // Items whose program_type is "service" are shortcuts that openProgram hands to the
            // activity's button action instead of treating them as media.
            if (programs.get(position).getProgram_type() != null &&
                !programs.get(position).getProgram_type().isEmpty() &&
                programs.get(position).getProgram_type().equals("service")) {

                String thumbURL = programs.get(position).getThumbnail();
                RequestCreator imageRequest = null;
                if (thumbURL != null && !thumbURL.isEmpty()) {
                    // Outside TOASTER, a position-based placeholder shows while loading and on
                    // error. TOASTER rows get only the error image and, on Lollipop and later,
                    // clip the image to the view's outline so it follows the view's shape. RGB_565
                    // uses two bytes per pixel instead of four and has no alpha.
                    if (!prefs.getLayoutType().equals("TOASTER")) {
                        imageRequest = imageLoader.load(thumbURL).error(ConnectionSpeedChecker.getPlaceholder(position)).placeholder(ConnectionSpeedChecker.getPlaceholder(position));
                        imageRequest.fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);
                    } else {
                        imageLoader.load(thumbURL).error(ConnectionSpeedChecker.getPlaceholder(position)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            holder.programImage.setClipToOutline(true);
                        }
                    }
                } else {
                    if (!prefs.getLayoutType().equals("TOASTER")) {
                        imageRequest = imageLoader.load(ConnectionSpeedChecker.getPlaceholder(position));
                        imageRequest.fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);
                    } else {
                        imageLoader.load(ConnectionSpeedChecker.getPlaceholder(position)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            holder.programImage.setClipToOutline(true);
                        }
                    }
                }

                if (programs.get(position).getName() != null)
                    holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                else
                    holder.programName.setText("");

                holder.playIcon.setVisibility(View.GONE);
                // INVISIBLE hides the counters but keeps their space in the card's layout.
                holder.countWrapper.setVisibility(View.INVISIBLE);
            } else {
                String thumbURL = programs.get(position).getThumbnail();
                RequestCreator imageRequest = null;
                if (thumbURL != null && !thumbURL.isEmpty()) {
                    if (prefs.getLayoutType().equals("TOASTER")) {
                        imageLoader.load(thumbURL).error(ConnectionSpeedChecker.getPlaceholder(position)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            holder.programImage.setClipToOutline(true);
                        }
                    } else {
                        imageRequest = imageLoader.load(thumbURL).error(ConnectionSpeedChecker.getPlaceholder(position)).placeholder(ConnectionSpeedChecker.getPlaceholder(position));
                        imageRequest.fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);
                    }
                } else {
                    // A TOASTER row without a thumbnail clears the image with resource 0 instead
                    // of showing a placeholder.
                    if (prefs.getLayoutType().equals("TOASTER"))
                        holder.programImage.setImageResource(0);
                    else {
                        imageRequest = imageLoader.load(ConnectionSpeedChecker.getPlaceholder(position));
                        imageRequest.fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);
                    }
                }

                // The play overlay marks playable content: content_type "video" or "audio".
                if (programs.get(position).getContent_type() != null && (programs.get(position).getContent_type().equals("video") || programs.get(position).getContent_type().equals("audio")))
                    holder.playIcon.setVisibility(View.VISIBLE);
                else
                    holder.playIcon.setVisibility(View.GONE);
            }

            // Runs for every item and replaces any name set above.
            if (programs.get(position).getName() != null)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    holder.programName.setText(Html.fromHtml(programs.get(position).getName(), Html.FROM_HTML_MODE_LEGACY));
                else
                    holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
            else
                holder.programName.setText("");

            // The time shows only when the preference is on and formatTime produced text, so a
            // missing or unparseable start time hides it.
            if (prefs.isProgramTimeEnabled()) {
                holder.programTime.setVisibility(View.VISIBLE);
                holder.programTime.setText(formatTime(programs.get(position).getStart_time()));
                if (holder.programTime.getText().toString().isEmpty())
                    holder.programTime.setVisibility(View.GONE);
            } else
                holder.programTime.setVisibility(View.GONE);

            // The synopsis appears only for items that have both a thumbnail and a synopsis. The
            // regex removes image tags before HTML parsing. Because .+ is greedy, it removes
            // everything from the first "<img" to the last "/>" on the same line, so "a<img
            // x/>b<img y/>c" becomes "ac".
            if (holder.synopsis != null)
                if (programs.get(position).getThumbnail() != null &&
                    !programs.get(position).getThumbnail().isEmpty() &&
                    programs.get(position).getSynopsis() != null) {
                    holder.synopsis.setVisibility(View.VISIBLE);
                    holder.synopsis.setText(Html.fromHtml(programs.get(position).getSynopsis().replaceAll("<img.+/(img)*>", "")));
                } else
                    holder.synopsis.setVisibility(View.GONE);

            // A missing count shows "0"; a present one goes through
            // ConnectionSpeedChecker.formatCount.
            if (programs.get(position).getNbr_views() != null)
                holder.viewsCount.setText(ConnectionSpeedChecker.formatCount(programs.get(position).getNbr_views()));
            else
                holder.viewsCount.setText("0");

            if (programs.get(position).getNbr_conversations() != null)
                holder.commentsCount.setText(ConnectionSpeedChecker.formatCount(programs.get(position).getNbr_conversations()));
            else
                holder.commentsCount.setText("0");

            // Up to three friend avatars, one per entry in friendsWatched. Each uses the profile
            // picture URL if set, else a picture URL built from the friend's fb_user_id, else a
            // placeholder chosen by row position; only real pictures get imageResizer. Slots
            // beyond the list size are hidden, so two friends fill slots 0 and 1 and hide slot 2.
            if (programs.get(position).getFriendsWatched() != null && !programs.get(position).getFriendsWatched().isEmpty()) {
                holder.friendImage0.setVisibility(View.VISIBLE);
                RequestCreator imageRequest = null;
                if (programs.get(position).getFriendsWatched().get(0).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(0).getProfile_pic_url().isEmpty())
                    imageRequest = imageLoader.load(programs.get(position).getFriendsWatched().get(0).getProfile_pic_url()).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                else {
                    if (programs.get(position).getFriendsWatched().get(0).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(0).getFb_user_id().isEmpty())
                        imageRequest = imageLoader.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(0).getFb_user_id() + "/picture").error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                    else
                        imageRequest = imageLoader.load(ConnectionSpeedChecker.getFriendPlaceholder(position)).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop();
                }
                imageRequest.config(Bitmap.Config.RGB_565).into(holder.friendImage0);

                if (programs.get(position).getFriendsWatched() != null && programs.get(position).getFriendsWatched().size() > 1) {
                    holder.friendImage1.setVisibility(View.VISIBLE);
                    if (programs.get(position).getFriendsWatched().get(1).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(1).getProfile_pic_url().isEmpty())
                        imageRequest = imageLoader.load(programs.get(position).getFriendsWatched().get(1).getProfile_pic_url()).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                    else {
                        if (programs.get(position).getFriendsWatched().get(1).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(1).getFb_user_id().isEmpty())
                            imageRequest = imageLoader.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(1).getFb_user_id() + "/picture").error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                        else
                            imageRequest = imageLoader.load(ConnectionSpeedChecker.getFriendPlaceholder(position)).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop();
                    }
                    imageRequest.config(Bitmap.Config.RGB_565).into(holder.friendImage1);

                    if (programs.get(position).getFriendsWatched() != null && programs.get(position).getFriendsWatched().size() > 2) {
                        holder.friendImage2.setVisibility(View.VISIBLE);
                        if (programs.get(position).getFriendsWatched().get(2).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(2).getProfile_pic_url().isEmpty())
                            imageRequest = imageLoader.load(programs.get(position).getFriendsWatched().get(2).getProfile_pic_url()).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                        else {
                            if (programs.get(position).getFriendsWatched().get(2).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(2).getFb_user_id().isEmpty())
                                imageRequest = imageLoader.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(2).getFb_user_id() + "/picture").error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                            else
                                imageRequest = imageLoader.load(ConnectionSpeedChecker.getFriendPlaceholder(position)).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop();
                        }
                        imageRequest.config(Bitmap.Config.RGB_565).into(holder.friendImage2);
                    } else
                        holder.friendImage2.setVisibility(View.GONE);
                } else {
                    holder.friendImage1.setVisibility(View.GONE);
                    holder.friendImage2.setVisibility(View.GONE);
                }
            } else {
                holder.friendImage0.setVisibility(View.GONE);
                holder.friendImage1.setVisibility(View.GONE);
                holder.friendImage2.setVisibility(View.GONE);
            }

            // Both the image and the card open the item; the click reads programs at the position
            // bound here.
            holder.programImage.setOnClickListener(v -> openProgram(position));

            // A tap on the synopsis fetches the item's details through selectProgram instead of
            // opening it.
            if (holder.synopsis != null)
                holder.synopsis.setOnClickListener(v -> selectProgram(position));

            holder.cardView.setOnClickListener(v -> openProgram(position));

            holder.friendImage0.setOnClickListener(v -> {

            });
            holder.friendImage1.setOnClickListener(v -> {

            });
            holder.friendImage2.setOnClickListener(v -> {

            });
        }

        /**
         * Binds codes 1 and 6. With a thumbnail, the name appears bold in the preference text
         * colour. Without one, a placeholder fills the image, the name moves to noImageText, and
         * programName shows the synopsis in a smaller light grey style, with size and line limits
         * read from integer resources. The channel name is updated only on the thumbnail path.
         */
        private void bindType1(Type1ViewHolder holder, int position) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                holder.cardView.setCardElevation(0);
                holder.cardView.setMaxCardElevation(0);
                holder.cardView.setRadius(0);
            }

            if (((LandingActivity) context).featureToggles.isFeatureEnabled(2012) && programs.get(position).getPosted_by() != null && !programs.get(position).getPosted_by().isEmpty()) {
                holder.postedBy.setVisibility(View.VISIBLE);
                holder.postedBy.setText("From: " + programs.get(position).getPosted_by());
            } else
                holder.postedBy.setVisibility(View.GONE);

            holder.noImageText.setTypeface(boldTypeface);

            if (programs.get(position).getProgram_type() != null &&
                !programs.get(position).getProgram_type().isEmpty() &&
                programs.get(position).getProgram_type().equals("service")) {

                String thumbURL = programs.get(position).getThumbnail();
                RequestCreator imageRequest = null;
                if (thumbURL != null && !thumbURL.isEmpty())
                    imageRequest = imageLoader.load(thumbURL).error(ConnectionSpeedChecker.getPlaceholder(position)).placeholder(ConnectionSpeedChecker.getPlaceholder(position));
                else
                    imageRequest = imageLoader.load(ConnectionSpeedChecker.getPlaceholder(position));
                imageRequest.fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);

                if (programs.get(position).getName() != null)
                    holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                else
                    holder.programName.setText("");

                holder.playIcon.setVisibility(View.GONE);
                holder.noImageText.setText("");
                holder.countWrapper.setVisibility(View.INVISIBLE);
            } else {
                String thumbURL = programs.get(position).getThumbnail();
                if (thumbURL != null && !thumbURL.isEmpty()) {
                    imageLoader.load(thumbURL).error(ConnectionSpeedChecker.getPlaceholder(position)).placeholder(ConnectionSpeedChecker.getPlaceholder(position)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);

                    if (holder.channelName != null && prefs.isChannelNameEnabled()) {
                        if (prefs.getChannelId().equals("-1") || prefs.getChannelName().equalsIgnoreCase("ALL")) {
                            if (programs.get(position).getChannel_name() != null) {
                                holder.channelName.setVisibility(View.VISIBLE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                    holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel_name(), Html.FROM_HTML_MODE_LEGACY));
                                else
                                    holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel_name()));
                            } else
                                holder.channelName.setVisibility(View.GONE);
                        } else
                            holder.channelName.setVisibility(View.GONE);
                    }
                    holder.programName.setTypeface(boldTypeface);
                    try {
                        // White stored as "FFFFFF" or "ffffff" is drawn as black, while other
                        // spellings such as "FfFfFf" are not matched. A malformed value makes
                        // Color.parseColor throw IllegalArgumentException, which also falls back
                        // to black.
                        if (prefs.getTextColor().equals("FFFFFF") || prefs.getTextColor().equals("ffffff"))
                            holder.programName.setTextColor(Color.parseColor("#000000"));
                        else
                            holder.programName.setTextColor(Color.parseColor("#" + prefs.getTextColor()));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        holder.programName.setTextColor(Color.parseColor("#000000"));
                    }

                    // Size and line count are set on every bind, because the no-thumbnail path
                    // below gives the same recycled view different values.
                    holder.programName.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.lounge_program_type_1_program_name_text_size));
                    holder.programName.setMaxLines(context.getResources().getInteger(R.integer.lounge_program_type_1_program_name_max_lines));

                    if (programs.get(position).getName() != null) {
                        holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                    } else
                        holder.programName.setText("");

                    holder.noImageText.setText("");
                } else {

                    imageLoader.load(ConnectionSpeedChecker.getPlaceholder(position)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);

                    if (programs.get(position).getName() != null)
                        holder.noImageText.setText(Html.fromHtml(programs.get(position).getName()));
                    else
                        holder.noImageText.setText("");

                    // Without a thumbnail, programName is reused for the synopsis with its own
                    // font, grey colour, size and line limit.
                    holder.programName.setTypeface(lightTypeface);
                    holder.programName.setTextColor(Color.parseColor("#6d6d6d"));

                    holder.programName.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.getResources().getInteger(R.integer.lounge_program_type_1_program_name_synopsis_text_size));
                    holder.programName.setMaxLines(context.getResources().getInteger(R.integer.lounge_program_type_1_program_name_synopsis_max_lines));

                    if (programs.get(position).getSynopsis() != null)
                        holder.programName.setText(Html.fromHtml(programs.get(position).getSynopsis().replaceAll("<img.+/(img)*>", "")));
                    else
                        holder.programName.setText("");
                }

                if (programs.get(position).getContent_type() != null && (programs.get(position).getContent_type().equals("video") || programs.get(position).getContent_type().equals("audio")))
                    holder.playIcon.setVisibility(View.VISIBLE);
                else
                    holder.playIcon.setVisibility(View.GONE);

                // Counters are shown again for non-service rows, which undoes the INVISIBLE a
                // service row may have left on a recycled holder.
                holder.countWrapper.setVisibility(View.VISIBLE);
            }

            if (prefs.isProgramTimeEnabled()) {
                holder.programTime.setVisibility(View.VISIBLE);
                holder.programTime.setText(formatTime(programs.get(position).getStart_time()));
                if (holder.programTime.getText().toString().isEmpty())
                    holder.programTime.setVisibility(View.GONE);
            } else
                holder.programTime.setVisibility(View.GONE);

            if (programs.get(position).getNbr_views() != null)
                holder.viewsCount.setText(ConnectionSpeedChecker.formatCount(programs.get(position).getNbr_views()));
            else
                holder.viewsCount.setText("0");

            if (programs.get(position).getNbr_conversations() != null)
                holder.commentsCount.setText(ConnectionSpeedChecker.formatCount(programs.get(position).getNbr_conversations()));
            else
                holder.commentsCount.setText("0");

            // Whenever friend avatars are shown the synopsis is hidden; with no friends it shows
            // only when the item has both a thumbnail and a synopsis.
            if (programs.get(position).getFriendsWatched() != null && !programs.get(position).getFriendsWatched().isEmpty()) {
                holder.synopsis.setVisibility(View.GONE);
                holder.friendImage0.setVisibility(View.VISIBLE);
                RequestCreator imageRequest = null;
                if (programs.get(position).getFriendsWatched().get(0).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(0).getProfile_pic_url().isEmpty())
                    imageRequest = imageLoader.load(programs.get(position).getFriendsWatched().get(0).getProfile_pic_url()).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                else {
                    if (programs.get(position).getFriendsWatched().get(0).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(0).getFb_user_id().isEmpty())
                        imageRequest = imageLoader.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(0).getFb_user_id() + "/picture").error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                    else
                        imageRequest = imageLoader.load(ConnectionSpeedChecker.getFriendPlaceholder(position)).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop();
                }
                imageRequest.config(Bitmap.Config.RGB_565).into(holder.friendImage0);

                if (programs.get(position).getFriendsWatched() != null && programs.get(position).getFriendsWatched().size() > 1) {
                    holder.friendImage1.setVisibility(View.VISIBLE);
                    if (programs.get(position).getFriendsWatched().get(1).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(1).getProfile_pic_url().isEmpty())
                        imageRequest = imageLoader.load(programs.get(position).getFriendsWatched().get(1).getProfile_pic_url()).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                    else {
                        if (programs.get(position).getFriendsWatched().get(1).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(1).getFb_user_id().isEmpty())
                            imageRequest = imageLoader.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(1).getFb_user_id() + "/picture").error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                        else
                            imageRequest = imageLoader.load(ConnectionSpeedChecker.getFriendPlaceholder(position)).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop();
                    }
                    imageRequest.config(Bitmap.Config.RGB_565).into(holder.friendImage1);

                    if (programs.get(position).getFriendsWatched() != null && programs.get(position).getFriendsWatched().size() > 2) {
                        holder.friendImage2.setVisibility(View.VISIBLE);
                        if (programs.get(position).getFriendsWatched().get(2).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(2).getProfile_pic_url().isEmpty())
                            imageRequest = imageLoader.load(programs.get(position).getFriendsWatched().get(2).getProfile_pic_url()).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                        else {
                            if (programs.get(position).getFriendsWatched().get(2).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(2).getFb_user_id().isEmpty())
                                imageRequest = imageLoader.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(2).getFb_user_id() + "/picture").error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                            else
                                imageRequest = imageLoader.load(ConnectionSpeedChecker.getFriendPlaceholder(position)).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop();
                        }
                        imageRequest.config(Bitmap.Config.RGB_565).into(holder.friendImage2);
                    } else
                        holder.friendImage2.setVisibility(View.GONE);
                } else {
                    holder.friendImage1.setVisibility(View.GONE);
                    holder.friendImage2.setVisibility(View.GONE);
                }
            } else {
                holder.friendImage0.setVisibility(View.GONE);
                holder.friendImage1.setVisibility(View.GONE);
                holder.friendImage2.setVisibility(View.GONE);

                if (programs.get(position).getThumbnail() != null &&
                    !programs.get(position).getThumbnail().isEmpty() &&
                    programs.get(position).getSynopsis() != null) {
                    holder.synopsis.setVisibility(View.VISIBLE);
                    holder.synopsis.setText(Html.fromHtml(programs.get(position).getSynopsis().replaceAll("<img.+/(img)*>", "")));
                } else
                    holder.synopsis.setVisibility(View.GONE);
            }

            // Only the card opens the item here; the image has no listener of its own in this
            // binder.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProgram(position);
                }
            });
            holder.friendImage0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            holder.friendImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            holder.friendImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

        /**
         * Binds code 2, the half-width cards of the default mobile cycle. Without a thumbnail, the
         * name moves to noImageText and programName is hidden; with one, programName is made
         * visible again for recycled holders. The synopsis gets 3 lines when friend avatars are
         * shown and 5 when they are not, and it is hidden when empty.
         */
        private void bindType2(Type2ViewHolder holder, int position) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                holder.cardView.setCardElevation(0);
                holder.cardView.setMaxCardElevation(0);
                holder.cardView.setRadius(0);
            }

            try {
                // Same colour rule as bindType1: white stored as "FFFFFF" or "ffffff" becomes
                // black, and an unparseable value falls back to black.
                if (prefs.getTextColor().equals("FFFFFF") || prefs.getTextColor().equals("ffffff"))
                    holder.programName.setTextColor(Color.parseColor("#000000"));
                else
                    holder.programName.setTextColor(Color.parseColor("#" + prefs.getTextColor()));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                holder.programName.setTextColor(Color.parseColor("#000000"));
            }

            if (((LandingActivity) context).featureToggles.isFeatureEnabled(2012) && programs.get(position).getPosted_by() != null && !programs.get(position).getPosted_by().isEmpty()) {
                holder.postedBy.setVisibility(View.VISIBLE);
                holder.postedBy.setText("From: " + programs.get(position).getPosted_by());
            } else
                holder.postedBy.setVisibility(View.GONE);

            if (holder.channelName != null && prefs.isChannelNameEnabled()) {
                if (prefs.getChannelId().equals("-1") || prefs.getChannelName().equalsIgnoreCase("ALL")) {
                    if (programs.get(position).getChannel_name() != null) {
                        holder.channelName.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel_name(), Html.FROM_HTML_MODE_LEGACY));
                        else
                            holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel_name()));
                    } else
                        holder.channelName.setVisibility(View.GONE);
                } else
                    holder.channelName.setVisibility(View.GONE);
            }

            holder.noImageText.setTypeface(boldTypeface);
            holder.programName.setTypeface(boldTypeface);

            if (programs.get(position).getProgram_type() != null &&
                !programs.get(position).getProgram_type().isEmpty() &&
                programs.get(position).getProgram_type().equals("service")) {

                String thumbURL = programs.get(position).getThumbnail();
                RequestCreator imageRequest = null;
                if (thumbURL != null && !thumbURL.isEmpty())
                    imageRequest = imageLoader.load(thumbURL).error(ConnectionSpeedChecker.getPlaceholder(position)).placeholder(ConnectionSpeedChecker.getPlaceholder(position));
                else
                    imageRequest = imageLoader.load(ConnectionSpeedChecker.getPlaceholder(position));
                imageRequest.fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);

                if (programs.get(position).getName() != null)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        holder.programName.setText(Html.fromHtml(programs.get(position).getName(), Html.FROM_HTML_MODE_LEGACY));
                    else
                        holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                else
                    holder.programName.setText("");

                holder.playIcon.setVisibility(View.GONE);
                holder.noImageText.setText("");
            } else {
                String thumbURL = programs.get(position).getThumbnail();
                if (thumbURL != null && !thumbURL.isEmpty()) {
                    imageLoader.load(thumbURL).error(ConnectionSpeedChecker.getPlaceholder(position)).placeholder(ConnectionSpeedChecker.getPlaceholder(position)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);
                    holder.programName.setVisibility(View.VISIBLE);

                    if (programs.get(position).getName() != null)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            holder.programName.setText(Html.fromHtml(programs.get(position).getName(), Html.FROM_HTML_MODE_LEGACY));
                        else
                            holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                    else
                        holder.programName.setText("");

                    holder.noImageText.setText("");
                } else {
                    imageLoader.load(ConnectionSpeedChecker.getPlaceholder(position)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);

                    if (programs.get(position).getName() != null)
                        holder.noImageText.setText(Html.fromHtml(programs.get(position).getName()));
                    else
                        holder.noImageText.setText("");

                    holder.programName.setVisibility(View.GONE);
                }

                if (programs.get(position).getContent_type() != null && (programs.get(position).getContent_type().equals("video") || programs.get(position).getContent_type().equals("audio")))
                    holder.playIcon.setVisibility(View.VISIBLE);
                else
                    holder.playIcon.setVisibility(View.GONE);
            }

            if (prefs.isProgramTimeEnabled()) {
                holder.programTime.setVisibility(View.VISIBLE);
                holder.programTime.setText(formatTime(programs.get(position).getStart_time()));
                if (holder.programTime.getText().toString().isEmpty())
                    holder.programTime.setVisibility(View.GONE);
            } else
                holder.programTime.setVisibility(View.GONE);

            if (programs.get(position).getFriendsWatched() != null && !programs.get(position).getFriendsWatched().isEmpty()) {
                holder.friendImage0.setVisibility(View.VISIBLE);
                RequestCreator imageRequest = null;
                if (programs.get(position).getFriendsWatched().get(0).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(0).getProfile_pic_url().isEmpty())
                    imageRequest = imageLoader.load(programs.get(position).getFriendsWatched().get(0).getProfile_pic_url()).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                else {
                    if (programs.get(position).getFriendsWatched().get(0).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(0).getFb_user_id().isEmpty())
                        imageRequest = imageLoader.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(0).getFb_user_id() + "/picture").error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                    else
                        imageRequest = imageLoader.load(ConnectionSpeedChecker.getFriendPlaceholder(position)).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop();
                }
                imageRequest.config(Bitmap.Config.RGB_565).into(holder.friendImage0);

                if (programs.get(position).getFriendsWatched() != null && programs.get(position).getFriendsWatched().size() > 1) {
                    holder.friendImage1.setVisibility(View.VISIBLE);
                    if (programs.get(position).getFriendsWatched().get(1).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(1).getProfile_pic_url().isEmpty())
                        imageRequest = imageLoader.load(programs.get(position).getFriendsWatched().get(1).getProfile_pic_url()).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                    else {
                        if (programs.get(position).getFriendsWatched().get(1).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(1).getFb_user_id().isEmpty())
                            imageRequest = imageLoader.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(1).getFb_user_id() + "/picture").error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                        else
                            imageRequest = imageLoader.load(ConnectionSpeedChecker.getFriendPlaceholder(position)).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop();
                    }
                    imageRequest.config(Bitmap.Config.RGB_565).into(holder.friendImage1);

                    if (programs.get(position).getFriendsWatched() != null && programs.get(position).getFriendsWatched().size() > 2) {
                        holder.friendImage2.setVisibility(View.VISIBLE);
                        if (programs.get(position).getFriendsWatched().get(2).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(2).getProfile_pic_url().isEmpty())
                            imageRequest = imageLoader.load(programs.get(position).getFriendsWatched().get(2).getProfile_pic_url()).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                        else {
                            if (programs.get(position).getFriendsWatched().get(2).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(2).getFb_user_id().isEmpty())
                                imageRequest = imageLoader.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(2).getFb_user_id() + "/picture").error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                            else
                                imageRequest = imageLoader.load(ConnectionSpeedChecker.getFriendPlaceholder(position)).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop();
                        }
                        imageRequest.config(Bitmap.Config.RGB_565).into(holder.friendImage2);
                    } else
                        holder.friendImage2.setVisibility(View.GONE);
                } else {
                    holder.friendImage1.setVisibility(View.GONE);
                    holder.friendImage2.setVisibility(View.GONE);
                }

                if (programs.get(position).getSynopsis() == null || programs.get(position).getSynopsis().isEmpty())
                    holder.synopsis.setVisibility(View.GONE);
                else {
                    holder.synopsis.setMaxLines(3);
                    holder.synopsis.setVisibility(View.VISIBLE);
                    // The version test runs the other way round from the other binders, checking
                    // below N first, with the same effect.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        holder.synopsis.setText(Html.fromHtml(programs.get(position).getSynopsis().replaceAll("<img.+/(img)*>", "")));
                    else
                        holder.synopsis.setText(Html.fromHtml(programs.get(position).getSynopsis().replaceAll("<img.+/(img)*>", ""), Html.FROM_HTML_MODE_LEGACY));
                }
            } else {
                holder.friendImage0.setVisibility(View.GONE);
                holder.friendImage1.setVisibility(View.GONE);
                holder.friendImage2.setVisibility(View.GONE);

                if (programs.get(position).getSynopsis() == null || programs.get(position).getSynopsis().isEmpty())
                    holder.synopsis.setVisibility(View.GONE);
                else {
                    holder.synopsis.setMaxLines(5);
                    holder.synopsis.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        holder.synopsis.setText(Html.fromHtml(programs.get(position).getSynopsis().replaceAll("<img.+/(img)*>", "")));
                    else
                        holder.synopsis.setText(Html.fromHtml(programs.get(position).getSynopsis().replaceAll("<img.+/(img)*>", ""), Html.FROM_HTML_MODE_LEGACY));
                }
            }

            if (programs.get(position).getNbr_views() != null)
                holder.viewsCount.setText(ConnectionSpeedChecker.formatCount(programs.get(position).getNbr_views()));
            else
                holder.viewsCount.setText("0");

            if (programs.get(position).getNbr_conversations() != null)
                holder.commentsCount.setText(ConnectionSpeedChecker.formatCount(programs.get(position).getNbr_conversations()));
            else
                holder.commentsCount.setText("0");

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProgram(position);
                }
            });
            holder.friendImage0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            holder.friendImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            holder.friendImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }

        /**
         * Binds code 3, used by the non-mobile default and TRACKS cycles. It works like bindType0
         * without a synopsis or download icon: service rows hide the play icon and counters, and
         * the name is set after the branch for every item.
         */
        private void bindType3(Type3ViewHolder holder, int position) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                holder.cardView.setCardElevation(0);
                holder.cardView.setMaxCardElevation(0);
                holder.cardView.setRadius(0);
            }

            if (((LandingActivity) context).featureToggles.isFeatureEnabled(2012) && programs.get(position).getPosted_by() != null && !programs.get(position).getPosted_by().isEmpty()) {
                holder.postedBy.setVisibility(View.VISIBLE);
                holder.postedBy.setText("From: " + programs.get(position).getPosted_by());
            } else
                holder.postedBy.setVisibility(View.GONE);

            if (holder.channelName != null && prefs.isChannelNameEnabled()) {
                if (prefs.getChannelId().equals("-1") || prefs.getChannelName().equalsIgnoreCase("ALL")) {
                    if (programs.get(position).getChannel_name() != null) {
                        holder.channelName.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel_name(), Html.FROM_HTML_MODE_LEGACY));
                        else
                            holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel_name()));
                    } else
                        holder.channelName.setVisibility(View.GONE);
                } else
                    holder.channelName.setVisibility(View.GONE);
            }

            holder.programName.setTypeface(boldTypeface);

            if (programs.get(position).getProgram_type() != null &&
                !programs.get(position).getProgram_type().isEmpty() &&
                programs.get(position).getProgram_type().equals("service")) {

                String thumbURL = programs.get(position).getThumbnail();
                RequestCreator imageRequest = null;
                if (thumbURL != null && !thumbURL.isEmpty())
                    imageRequest = imageLoader.load(thumbURL).error(ConnectionSpeedChecker.getPlaceholder(position)).placeholder(ConnectionSpeedChecker.getPlaceholder(position));
                else
                    imageRequest = imageLoader.load(ConnectionSpeedChecker.getPlaceholder(position));
                imageRequest.fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);

                if (programs.get(position).getName() != null)
                    holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                else
                    holder.programName.setText("");

                holder.playIcon.setVisibility(View.GONE);
                holder.countWrapper.setVisibility(View.INVISIBLE);
            } else {
                String thumbURL = programs.get(position).getThumbnail();
                RequestCreator imageRequest = null;
                if (thumbURL != null && !thumbURL.isEmpty())
                    imageRequest = imageLoader.load(thumbURL).error(ConnectionSpeedChecker.getPlaceholder(position)).placeholder(ConnectionSpeedChecker.getPlaceholder(position));
                else
                    imageRequest = imageLoader.load(ConnectionSpeedChecker.getPlaceholder(position));
                imageRequest.fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);

                if (programs.get(position).getContent_type() != null && (programs.get(position).getContent_type().equals("video") || programs.get(position).getContent_type().equals("audio")))
                    holder.playIcon.setVisibility(View.VISIBLE);
                else
                    holder.playIcon.setVisibility(View.GONE);
            }

            if (programs.get(position).getName() != null)
                holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
            else
                holder.programName.setText("");

            if (prefs.isProgramTimeEnabled()) {
                holder.programTime.setVisibility(View.VISIBLE);
                holder.programTime.setText(formatTime(programs.get(position).getStart_time()));
                if (holder.programTime.getText().toString().isEmpty())
                    holder.programTime.setVisibility(View.GONE);
            } else
                holder.programTime.setVisibility(View.GONE);

            if (programs.get(position).getNbr_views() != null)
                holder.viewsCount.setText(ConnectionSpeedChecker.formatCount(programs.get(position).getNbr_views()));
            else
                holder.viewsCount.setText("0");

            if (programs.get(position).getNbr_conversations() != null)
                holder.commentsCount.setText(ConnectionSpeedChecker.formatCount(programs.get(position).getNbr_conversations()));
            else
                holder.commentsCount.setText("0");

            // Same three-slot avatar rule as bindType0: profile URL, then a URL from fb_user_id,
            // then a placeholder.
            if (programs.get(position).getFriendsWatched() != null && programs.get(position).getFriendsWatched().size() > 0) {
                holder.friendImage0.setVisibility(View.VISIBLE);
                RequestCreator imageRequest = null;
                if (programs.get(position).getFriendsWatched().get(0).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(0).getProfile_pic_url().isEmpty())
                    imageRequest = imageLoader.load(programs.get(position).getFriendsWatched().get(0).getProfile_pic_url()).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                else {
                    if (programs.get(position).getFriendsWatched().get(0).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(0).getFb_user_id().isEmpty())
                        imageRequest = imageLoader.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(0).getFb_user_id() + "/picture").error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                    else
                        imageRequest = imageLoader.load(ConnectionSpeedChecker.getFriendPlaceholder(position)).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop();
                }
                imageRequest.config(Bitmap.Config.RGB_565).into(holder.friendImage0);

                if (programs.get(position).getFriendsWatched() != null && programs.get(position).getFriendsWatched().size() > 1) {
                    holder.friendImage1.setVisibility(View.VISIBLE);
                    if (programs.get(position).getFriendsWatched().get(1).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(1).getProfile_pic_url().isEmpty())
                        imageRequest = imageLoader.load(programs.get(position).getFriendsWatched().get(1).getProfile_pic_url()).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                    else {
                        if (programs.get(position).getFriendsWatched().get(1).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(1).getFb_user_id().isEmpty())
                            imageRequest = imageLoader.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(1).getFb_user_id() + "/picture").error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                        else
                            imageRequest = imageLoader.load(ConnectionSpeedChecker.getFriendPlaceholder(position)).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop();
                    }
                    imageRequest.config(Bitmap.Config.RGB_565).into(holder.friendImage1);

                    if (programs.get(position).getFriendsWatched() != null && programs.get(position).getFriendsWatched().size() > 2) {
                        holder.friendImage2.setVisibility(View.VISIBLE);
                        if (programs.get(position).getFriendsWatched().get(2).getProfile_pic_url() != null && !programs.get(position).getFriendsWatched().get(2).getProfile_pic_url().isEmpty())
                            imageRequest = imageLoader.load(programs.get(position).getFriendsWatched().get(2).getProfile_pic_url()).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                        else {
                            if (programs.get(position).getFriendsWatched().get(2).getFb_user_id() != null && !programs.get(position).getFriendsWatched().get(2).getFb_user_id().isEmpty())
                                imageRequest = imageLoader.load("https://graph.facebook.com/" + programs.get(position).getFriendsWatched().get(2).getFb_user_id() + "/picture").error(ConnectionSpeedChecker.getFriendPlaceholder(position)).placeholder(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop().transform(imageResizer);
                            else
                                imageRequest = imageLoader.load(ConnectionSpeedChecker.getFriendPlaceholder(position)).error(ConnectionSpeedChecker.getFriendPlaceholder(position)).fit().centerCrop();
                        }
                        imageRequest.config(Bitmap.Config.RGB_565).into(holder.friendImage2);
                    } else
                        holder.friendImage2.setVisibility(View.GONE);
                } else {
                    holder.friendImage1.setVisibility(View.GONE);
                    holder.friendImage2.setVisibility(View.GONE);
                }
            } else {
                holder.friendImage0.setVisibility(View.GONE);
                holder.friendImage1.setVisibility(View.GONE);
                holder.friendImage2.setVisibility(View.GONE);
            }

            holder.cardView.setOnClickListener(view -> openProgram(position));
            holder.friendImage0.setOnClickListener(view -> {

            });
            holder.friendImage1.setOnClickListener(view -> {

            });
            holder.friendImage2.setOnClickListener(view -> {

            });
        }

        /**
         * Binds code 4, every STAIRCASE row after the first. The text colour is used as stored,
         * with no white-to-black swap, and falls back to black only if it cannot be parsed.
         * Without a thumbnail, the plain name goes to noImageText and programName carries the
         * synopsis parsed as HTML. The start time is written with no visibility change, so an
         * empty result leaves an empty label.
         */
        private void bindType4(Type4ViewHolder holder, int position) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                holder.cardView.setCardElevation(0);
                holder.cardView.setMaxCardElevation(0);
                holder.cardView.setRadius(0);
            }

            holder.programName.setTypeface(boldTypeface);
            holder.noImageText.setTypeface(boldTypeface);

            try {
                holder.programName.setTextColor(Color.parseColor("#" + prefs.getTextColor()));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                holder.programName.setTextColor(Color.parseColor("#000000"));
            }

            if (programs.get(position).getThumbnail() != null && !programs.get(position).getThumbnail().isEmpty()) {
                imageLoader.load(programs.get(position).getThumbnail()).error(ConnectionSpeedChecker.getPlaceholder(position)).placeholder(ConnectionSpeedChecker.getPlaceholder(position)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);

                if (programs.get(position).getName() != null)
                    holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                else
                    holder.programName.setText("");

                holder.noImageText.setText("");
            } else {
                imageLoader.load(ConnectionSpeedChecker.getPlaceholder(position)).fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);
                // This name is set as plain text, not parsed as HTML like the other names.
                if (programs.get(position).getName() != null)
                    holder.noImageText.setText(programs.get(position).getName());
                else
                    holder.noImageText.setText("");

                if (programs.get(position).getSynopsis() != null)
                    holder.programName.setText(Html.fromHtml(programs.get(position).getSynopsis()));
                else
                    holder.programName.setText("");
            }

            holder.programTime.setText(formatTime(programs.get(position).getStart_time()));
        }

        /**
         * Binds code 5, the TILES layout. The synopsis view shows getServiceLabel, which is empty
         * for anything that is not a service item, and a tap on the card opens the item.
         */
        private void bindType5(Type5ViewHolder holder, int position) {
            String thumbURL = programs.get(position).getThumbnail();
            RequestCreator imageRequest = null;
            if (thumbURL != null && !thumbURL.isEmpty())
                imageRequest = imageLoader.load(thumbURL).error(ConnectionSpeedChecker.getPlaceholder(position)).placeholder(ConnectionSpeedChecker.getPlaceholder(position));
            else
                imageRequest = imageLoader.load(ConnectionSpeedChecker.getPlaceholder(position));
            imageRequest.fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);

            if (programs.get(position).getName() != null)
                holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
            else
                holder.programName.setText("");

            holder.synopsis.setText(getServiceLabel(position));

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProgram(position);
                }
            });
        }

        /**
         * Binds code 8, TRACKS on mobile. Service rows hide the play icon, counters, location,
         * type and synopsis. Media rows alternate the synopsis limit by position, 3 lines at
         * positions 0, 3, 6, ... and 6 elsewhere, so cards in the staggered columns can end up
         * with different heights.
         */
        private void bindType8(Type8ViewHolder holder, int position) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                holder.cardView.setCardElevation(0);
                holder.cardView.setMaxCardElevation(0);
                holder.cardView.setRadius(0);
            }

            if (((LandingActivity) context).featureToggles.isFeatureEnabled(2012) && programs.get(position).getPosted_by() != null && !programs.get(position).getPosted_by().isEmpty()) {
                holder.postedBy.setVisibility(View.VISIBLE);
                holder.postedBy.setText("From: " + programs.get(position).getPosted_by());
            } else
                holder.postedBy.setVisibility(View.GONE);

            holder.programName.setTypeface(boldTypeface);

            if (programs.get(position).getProgram_type() != null &&
                !programs.get(position).getProgram_type().isEmpty() &&
                programs.get(position).getProgram_type().equals("service")) {

                String thumbURL = programs.get(position).getThumbnail();
                RequestCreator imageRequest = null;
                if (thumbURL != null && !thumbURL.isEmpty())
                    imageRequest = imageLoader.load(thumbURL).error(ConnectionSpeedChecker.getPlaceholder(position)).placeholder(ConnectionSpeedChecker.getPlaceholder(position));
                else
                    imageRequest = imageLoader.load(ConnectionSpeedChecker.getPlaceholder(position));
                imageRequest.fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);

                if (programs.get(position).getName() != null)
                    holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                else
                    holder.programName.setText("");

                holder.playIcon.setVisibility(View.GONE);
                holder.countWrapper.setVisibility(View.INVISIBLE);
                holder.programLocation.setVisibility(View.GONE);
                holder.programType.setVisibility(View.GONE);
                holder.synopsis.setVisibility(View.GONE);
            } else {
                if (holder.channelName != null && prefs.isChannelNameEnabled()) {
                    if (prefs.getChannelId().equals("-1") || prefs.getChannelName().equalsIgnoreCase("ALL")) {
                        if (programs.get(position).getChannel_name() != null) {
                            holder.channelName.setVisibility(View.VISIBLE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel_name(), Html.FROM_HTML_MODE_LEGACY));
                            else
                                holder.channelName.setText(Html.fromHtml(programs.get(position).getChannel_name()));
                        } else
                            holder.channelName.setVisibility(View.GONE);
                    } else
                        holder.channelName.setVisibility(View.GONE);
                }

                try {
                    holder.programName.setTextColor(Color.parseColor("#" + prefs.getTextColor()));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    holder.programName.setTextColor(Color.parseColor("#000000"));
                }

                String thumbURL = programs.get(position).getThumbnail();
                RequestCreator imageRequest = null;
                if (thumbURL != null && !thumbURL.isEmpty())
                    imageRequest = imageLoader.load(thumbURL).error(ConnectionSpeedChecker.getPlaceholder(position)).placeholder(ConnectionSpeedChecker.getPlaceholder(position));
                else
                    imageRequest = imageLoader.load(ConnectionSpeedChecker.getPlaceholder(position));
                imageRequest.fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);

                if (programs.get(position).getName() != null)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        holder.programName.setText(Html.fromHtml(programs.get(position).getName(), Html.FROM_HTML_MODE_LEGACY));
                    else
                        holder.programName.setText(Html.fromHtml(programs.get(position).getName()));
                else
                    holder.programName.setText("");

                if (programs.get(position).getSynopsis() != null && !programs.get(position).getSynopsis().isEmpty()) {
                    holder.synopsis.setMaxLines(position % 3 == 0 ? 3 : 6);
                    holder.synopsis.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        holder.synopsis.setText(Html.fromHtml(programs.get(position).getSynopsis(), Html.FROM_HTML_MODE_LEGACY));
                    else
                        holder.synopsis.setText(Html.fromHtml(programs.get(position).getSynopsis()));
                } else
                    holder.synopsis.setVisibility(View.GONE);

                // The play icon's drawable is reset on every bind of a media row.
                holder.playIcon.setBackgroundResource(R.drawable.play_icon_video_page);
                if (programs.get(position).getContent_type() != null && (programs.get(position).getContent_type().equals("video") || programs.get(position).getContent_type().equals("audio")))
                    holder.playIcon.setVisibility(View.VISIBLE);
                else
                    holder.playIcon.setVisibility(View.GONE);
            }

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProgram(position);
                }
            });
        }

        /**
         * Binds the SONGS header, which only position 0 gets. With feature toggle 2022 on, the
         * header may show a song title saved in preferences, with a bundled image from
         * loadSongImage, instead of the row data. Row data from programs[0] is used only when the
         * player is on this channel, has a media source and a saved title is not null. Otherwise a
         * saved title that is neither empty nor "null" is shown, and with no usable title the
         * header text is left as it was. With the toggle off, the header shows programs[0].
         */
        private void bindType10(Type10ViewHolder holder, int position) {
            if (((LandingActivity) context).featureToggles.isFeatureEnabled(2022)) {
                String songTitle = prefs.getSongTitle();
                if (isOnCurrentChannel() || songTitle == null || songTitle.isEmpty()) {
                    if (isOnCurrentChannel() && ((LandingActivity) context).playerService != null && ((LandingActivity) context).playerService.player != null && ((LandingActivity) context).playerService.player.mediaSource != null && songTitle != null) {
                        holder.headerName.setText(programs.get(position).getName());
                        String thumbURL = programs.get(position).getThumbnail();
                        RequestCreator imageRequest = null;
                        if (thumbURL != null && !thumbURL.isEmpty())
                            imageRequest = imageLoader.load(thumbURL).error(ConnectionSpeedChecker.getPlaceholder(position)).placeholder(ConnectionSpeedChecker.getPlaceholder(position));
                        else
                            imageRequest = imageLoader.load(ConnectionSpeedChecker.getPlaceholder(position));
                        imageRequest.fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);
                    } else {
                        if(songTitle != null && !songTitle.isEmpty() && !songTitle.equals("null")) {
                            holder.headerName.setText(songTitle);
                            loadSongImage(songTitle, holder.programImage);
                        }
                    }
                } else {
                    holder.headerName.setText(songTitle);
                    loadSongImage(songTitle, holder.programImage);
                }
            } else {
                String thumbURL = programs.get(position).getThumbnail();
                RequestCreator imageRequest = null;
                if (thumbURL != null && !thumbURL.isEmpty())
                    imageRequest = imageLoader.load(thumbURL).error(ConnectionSpeedChecker.getPlaceholder(position)).placeholder(ConnectionSpeedChecker.getPlaceholder(position));
                else
                    imageRequest = imageLoader.load(ConnectionSpeedChecker.getPlaceholder(position));
                imageRequest.fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);

                if (programs.get(position).getName() != null && !programs.get(position).getName().isEmpty())
                    holder.headerName.setText(programs.get(position).getName());
            }

            // The count uses totalCount from the responses rather than programs.size(), which
            // would count the header and only the pages loaded so far.
            holder.programName.setText(totalCount + " Songs");

            // If the player already holds a list and is on this channel, the tap goes to the
            // activity as a play broadcast. Otherwise a new list is built from programs without
            // the header, subList(1, size), and playback starts at index 0 with the header item's
            // id. totalCount is passed as count, and programs.size(), header included, as total
            // count.
            holder.playIcon.setOnClickListener(view -> {
                if (((LandingActivity) context).playerService != null && ((LandingActivity) context).playerService.player != null && ((LandingActivity) context).playerService.player.getContentList() != null && isOnCurrentChannel()) {
                    ((LandingActivity) context).sendPlayBroadcast();
                } else {
                    ContentListResponse contentList = new ContentListResponse();
                    contentList.setNext_page(nextPage);
                    contentList.setTotalCount(programs.size());
                    contentList.setList(new ArrayList<>(programs.subList(1, programs.size())));
                    contentList.setCount(totalCount);
                    String id = programs.get(0).getId();

                    ((LandingActivity) context).playContentAt(contentList, 0, id);
                }
            });

            // The now-playing label follows the visibility of the activity's player bar.
            if (((LandingActivity) context).playerLayout.getVisibility() == View.VISIBLE)
                holder.nowPlayingLabel.setVisibility(View.VISIBLE);
            else
                holder.nowPlayingLabel.setVisibility(View.GONE);

            // The big icon shows pause only while the player is playing something from this
            // channel.
            if (((LandingActivity) context).playerService != null && ((LandingActivity) context).playerService.player != null && ((LandingActivity) context).playerService.player.isPlaying() && isOnCurrentChannel()) {
                holder.playIcon.setBackgroundResource(R.drawable.big_pause_icon);
            } else {
                holder.playIcon.setBackgroundResource(R.drawable.big_play_icon);
            }
        }

        /**
         * Binds a song row in the SONGS layout. The row whose id equals the activity's current
         * content id is drawn in the highlight colour, with a pause icon while the player is
         * playing; every other row gets the normal colour and a play icon. The caller-tune icon is
         * shown only when the item carries operator caller-tune JSON.
         */
        private void bindType11(Type11ViewHolder holder, int position) {
            holder.songTitle.setTypeface(boldTypeface);
            if (programs.get(position).getName() != null)
                holder.songTitle.setText(Html.fromHtml(programs.get(position).getName()));
            else
                holder.songTitle.setText("");

            String thumbURL = programs.get(position).getThumbnail();
            RequestCreator imageRequest = null;
            if (thumbURL != null && !thumbURL.isEmpty())
                imageRequest = imageLoader.load(thumbURL).error(ConnectionSpeedChecker.getPlaceholder(position)).placeholder(ConnectionSpeedChecker.getPlaceholder(position));
            else
                imageRequest = imageLoader.load(ConnectionSpeedChecker.getPlaceholder(position));
            imageRequest.fit().centerCrop().config(Bitmap.Config.RGB_565).into(holder.programImage);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.programImage.setClipToOutline(true);
            }

            if (programs.get(position).getName() != null && !programs.get(position).getName().isEmpty())
                holder.programName.setText(programs.get(position).getName());

            if (((LandingActivity) context).getCurrentContentId() != null && ((LandingActivity) context).getCurrentContentId().equals(programs.get(position).getId())) {
                holder.programName.setTextColor(Color.parseColor("#EE2B66"));
                if (((LandingActivity) context).playerService != null && ((LandingActivity) context).playerService.player != null && ((LandingActivity) context).playerService.player.isPlaying()) {
                    holder.playIcon.setBackgroundResource(R.drawable.pause_icon);
                } else {
                    holder.playIcon.setBackgroundResource(R.drawable.play_icon);
                }
            } else {
                holder.playIcon.setBackgroundResource(R.drawable.play_icon);
                holder.programName.setTextColor(Color.parseColor("#59626E"));
            }

            if (programs.get(position).getOperator_callertune_numbers_json() != null && !programs.get(position).getOperator_callertune_numbers_json().isEmpty())
                holder.callerTuneIcon.setVisibility(View.VISIBLE);
            else
                holder.callerTuneIcon.setVisibility(View.GONE);

            // Adapter position and player index differ by the header: tapping position 5 builds
            // the list without the header and starts at index 4, which is the same song.
            // promoteToFirst then copies that song into the header.
            holder.playIcon.setOnClickListener(view -> {
                ContentListResponse contentList = new ContentListResponse();
                contentList.setNext_page(nextPage);
                contentList.setTotalCount(programs.size());
                contentList.setList(new ArrayList<>(programs.subList(1, programs.size())));
                contentList.setCount(totalCount);
                String id = programs.get(position).getId();

                ((LandingActivity) context).playContentAt(contentList, position - 1, id);
                promoteToFirst(position);
            });

            // A tap anywhere on the row does the same as the play icon.
            holder.cardLayout.setOnClickListener(view -> {
                ContentListResponse contentList = new ContentListResponse();
                contentList.setNext_page(nextPage);
                contentList.setTotalCount(programs.size());
                contentList.setList(new ArrayList<>(programs.subList(1, programs.size())));
                contentList.setCount(totalCount);
                String id = programs.get(position).getId();

                ((LandingActivity) context).playContentAt(contentList, position - 1, id);
                promoteToFirst(position);
            });

            // Opens the caller-tune screen for this song; if the item has no caller-tune JSON at
            // tap time, a toast is shown instead.
            if (holder.callerTuneIcon != null) {
                holder.callerTuneIcon.setOnClickListener(view -> {
                    if (programs.get(position).getOperator_callertune_numbers_json() != null && !programs.get(position).getOperator_callertune_numbers_json().isEmpty())
                        openCallerTunes(programs.get(position).getOperator_callertune_numbers_json(), programs.get(position).getName(), programs.get(position).getId());
                    else
                        Toast.makeText(context, "caller tune data not available", Toast.LENGTH_SHORT).show();
                });
            }
        }

        /**
         * Passes the raw caller-tune JSON, song name and id as arguments to a new
         * CallerTuneFragment. It is shown in caller_tune_fragment_wrapper with a slide-up
         * animation and added to the back stack, so Back closes it.
         */
        private void openCallerTunes(String callerTunes, String songName, String songId) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("CALLER_TUNES_LIST", callerTunes);
            bundle.putString("SONG_NAME", songName);
            bundle.putString("SONG_ID", songId);

            CallerTuneFragment callerTuneFragment = new CallerTuneFragment();
            callerTuneFragment.setArguments(bundle);

            transaction.setCustomAnimations(R.animator.slide_in_up, 0);
            transaction.replace(R.id.caller_tune_fragment_wrapper, callerTuneFragment);
            transaction.addToBackStack("lounge_description_view_fragment");
            transaction.commit();
        }

        // Shows the selected song in the header row
        private void promoteToFirst(int position) {
            programs.set(0, programs.get(position));
            notifyItemChanged(0);
        }

        /**
         * Holder for codes 0, 7 and 9 and any unknown code, so the type_7 and type_9 layouts must
         * define the type_0 ids. Views a layout lacks come back null, which is why downloadIcon is
         * checked before use.
         */
        private class Type0ViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            ImageView programImage, playIcon;
            TextView channelName, programName, postedBy, programTime;
            TextView synopsis;
            RelativeLayout countWrapper;
            TextView viewsCount, commentsCount;
            ImageView friendImage0, friendImage1, friendImage2, downloadIcon;

            Type0ViewHolder(View itemView) {
                super(itemView);

                cardView = itemView.findViewById(R.id.cv_lounge_program_type_0_program_card);
                programImage = itemView.findViewById(R.id.img_lounge_program_type_0_program_image);
                playIcon = itemView.findViewById(R.id.img_lounge_program_type_0_play_icon);
                channelName = itemView.findViewById(R.id.txt_lounge_program_type_0_channel_name);
                programName = itemView.findViewById(R.id.txt_lounge_program_type_0_program_name);
                postedBy = itemView.findViewById(R.id.txt_lounge_program_type_0_posted_by);
                programTime = itemView.findViewById(R.id.txt_lounge_program_type_0_program_time);
                synopsis = itemView.findViewById(R.id.txt_lounge_program_type_0_program_synopsis);
                countWrapper = itemView.findViewById(R.id.lyt_lounge_program_type_0_program_count_wrapper);
                viewsCount = itemView.findViewById(R.id.txt_lounge_program_type_0_program_nbr_views_count);
                commentsCount = itemView.findViewById(R.id.txt_lounge_program_type_0_program_nbr_comments_count);
                friendImage0 = itemView.findViewById(R.id.img_lounge_program_type_0_friend_image_0);
                friendImage1 = itemView.findViewById(R.id.img_lounge_program_type_0_friend_image_1);
                friendImage2 = itemView.findViewById(R.id.img_lounge_program_type_0_friend_image_2);
                downloadIcon = itemView.findViewById(R.id.img_lounge_program_type_0_download);
            }
        }

        /**
         * Holder for the SONGS header. Its ids carry the type_7 names although the inflated layout
         * is type_10, so that layout must define them.
         */
        private class Type10ViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout cardView;
            ImageView programImage, playIcon;
            TextView headerName, programName, nowPlayingLabel, synopsis;

            Type10ViewHolder(View itemView) {
                super(itemView);

                cardView = itemView.findViewById(R.id.cv_lounge_program_type_7_program_card);
                programImage = itemView.findViewById(R.id.img_lounge_program_type_7_program_image);
                headerName = itemView.findViewById(R.id.txt_lounge_program_type_7_program_header_name);
                nowPlayingLabel = itemView.findViewById(R.id.txt_lounge_program_type_7_program_now_playing_label);
                programName = itemView.findViewById(R.id.txt_lounge_program_type_7_program_name);
                synopsis = itemView.findViewById(R.id.txt_lounge_program_type_7_program_synopsis);
                playIcon = itemView.findViewById(R.id.img_lounge_program_type_7_play_icon);
            }
        }

        /**
         * Holder for song rows, inflated from the type_11 layout but looking up type_8 ids.
         */
        private class Type11ViewHolder extends RecyclerView.ViewHolder {

            ImageView programImage;
            ImageView playIcon;
            TextView songTitle;
            TextView programName;
            TextView songTime;
            RelativeLayout cardLayout;
            ImageView callerTuneIcon;

            Type11ViewHolder(View itemView) {
                super(itemView);

                programImage = itemView.findViewById(R.id.img_lounge_program_type_8_program_image);
                playIcon = itemView.findViewById(R.id.img_lounge_program_type_8_play_icon);
                songTitle = itemView.findViewById(R.id.txt_lounge_program_type_8_song_title);
                programName = itemView.findViewById(R.id.txt_lounge_program_type_8_program_name);
                songTime = itemView.findViewById(R.id.txt_lounge_program_type_8_song_time);
                cardLayout = itemView.findViewById(R.id.cv_lounge_program_type_8_program_card);
                callerTuneIcon = itemView.findViewById(R.id.img_lounge_program_type_8_caller_tune);
            }
        }

        /**
         * Holder for codes 1 and 6, so the type_6 layout must provide the type_1 ids.
         */
        private class Type1ViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            ImageView programImage, playIcon;
            TextView channelName, noImageText, programName, postedBy, programTime;
            TextView synopsis;
            RelativeLayout countWrapper;
            TextView viewsCount, commentsCount;
            ImageView friendImage0, friendImage1, friendImage2;

            Type1ViewHolder(View itemView) {
                super(itemView);

                cardView = itemView.findViewById(R.id.cv_lounge_program_type_1_program_card);
                programImage = itemView.findViewById(R.id.img_lounge_program_type_1_program_image);
                playIcon = itemView.findViewById(R.id.img_lounge_program_type_1_play_icon);
                channelName = itemView.findViewById(R.id.txt_lounge_program_type_1_channel_name);
                noImageText = itemView.findViewById(R.id.txt_lounge_program_type_1_no_program_image_text);
                programName = itemView.findViewById(R.id.txt_lounge_program_type_1_program_name);
                postedBy = itemView.findViewById(R.id.txt_lounge_program_type_1_posted_by);
                programTime = itemView.findViewById(R.id.txt_lounge_program_type_1_program_time);
                synopsis = itemView.findViewById(R.id.txt_lounge_program_type_1_program_synopsis);
                countWrapper = itemView.findViewById(R.id.lyt_lounge_program_type_1_program_count_wrapper);
                viewsCount = itemView.findViewById(R.id.txt_lounge_program_type_1_program_nbr_views_count);
                commentsCount = itemView.findViewById(R.id.txt_lounge_program_type_1_program_nbr_comments_count);
                friendImage0 = itemView.findViewById(R.id.img_lounge_program_type_1_friend_image_0);
                friendImage1 = itemView.findViewById(R.id.img_lounge_program_type_1_friend_image_1);
                friendImage2 = itemView.findViewById(R.id.img_lounge_program_type_1_friend_image_2);
            }
        }

        /**
         * Holder for code 2, the half-width card of the default mobile cycle.
         */
        private class Type2ViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            ImageView programImage, playIcon;
            TextView channelName, noImageText, programName, postedBy, programTime;
            LinearLayout metaWrapper;
            TextView synopsis;
            RelativeLayout countWrapper;
            TextView viewsCount, commentsCount;
            ImageView friendImage0, friendImage1, friendImage2;

            Type2ViewHolder(View itemView) {
                super(itemView);

                cardView = itemView.findViewById(R.id.cv_lounge_program_type_2_program_card);
                programImage = itemView.findViewById(R.id.img_lounge_program_type_2_program_image);
                playIcon = itemView.findViewById(R.id.img_lounge_program_type_2_play_icon);
                channelName = itemView.findViewById(R.id.txt_lounge_program_type_2_channel_name);
                noImageText = itemView.findViewById(R.id.txt_lounge_program_type_2_no_program_image_text);
                metaWrapper = itemView.findViewById(R.id.lyt_lounge_program_type_2_program_meta_wrapper);
                programName = itemView.findViewById(R.id.txt_lounge_program_type_2_program_name);
                postedBy = itemView.findViewById(R.id.txt_lounge_program_type_2_posted_by);
                programTime = itemView.findViewById(R.id.txt_lounge_program_type_2_program_time);
                synopsis = itemView.findViewById(R.id.txt_lounge_program_type_2_program_synopsis);
                countWrapper = itemView.findViewById(R.id.lyt_lounge_program_type_2_program_count_wrapper);
                viewsCount = itemView.findViewById(R.id.txt_lounge_program_type_2_program_nbr_views_count);
                commentsCount = itemView.findViewById(R.id.txt_lounge_program_type_2_program_nbr_comments_count);
                friendImage0 = itemView.findViewById(R.id.img_lounge_program_type_2_friend_image_0);
                friendImage1 = itemView.findViewById(R.id.img_lounge_program_type_2_friend_image_1);
                friendImage2 = itemView.findViewById(R.id.img_lounge_program_type_2_friend_image_2);
            }
        }

        /**
         * Holder for code 3, the card of the non-mobile default and TRACKS cycles.
         */
        private class Type3ViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            ImageView programImage, playIcon;
            TextView channelName, programName, postedBy, programTime;
            RelativeLayout countWrapper;
            TextView viewsCount, commentsCount;
            ImageView friendImage0, friendImage1, friendImage2;

            Type3ViewHolder(View itemView) {
                super(itemView);

                cardView = itemView.findViewById(R.id.cv_lounge_program_type_3_program_card);
                programImage = itemView.findViewById(R.id.img_lounge_program_type_3_program_image);
                playIcon = itemView.findViewById(R.id.img_lounge_program_type_3_play_icon);
                channelName = itemView.findViewById(R.id.txt_lounge_program_type_3_channel_name);
                programName = itemView.findViewById(R.id.txt_lounge_program_type_3_program_name);
                postedBy = itemView.findViewById(R.id.txt_lounge_program_type_3_posted_by);
                programTime = itemView.findViewById(R.id.txt_lounge_program_type_3_program_time);
                countWrapper = itemView.findViewById(R.id.lyt_lounge_program_type_3_program_count_wrapper);
                viewsCount = itemView.findViewById(R.id.txt_lounge_program_type_3_program_nbr_views_count);
                commentsCount = itemView.findViewById(R.id.txt_lounge_program_type_3_program_nbr_comments_count);
                friendImage0 = itemView.findViewById(R.id.img_lounge_program_type_3_friend_image_0);
                friendImage1 = itemView.findViewById(R.id.img_lounge_program_type_3_friend_image_1);
                friendImage2 = itemView.findViewById(R.id.img_lounge_program_type_3_friend_image_2);
            }
        }

        /**
         * Holder for code 4, the STAIRCASE rows after the first.
         */
        private class Type4ViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            ImageView programImage;
            TextView noImageText, programName, programTime;
            ImageView reminderIcon;
            TextView reminderLabel;

            Type4ViewHolder(View itemView) {
                super(itemView);

                cardView = itemView.findViewById(R.id.cv_lounge_program_type_4_program_card);
                programImage = itemView.findViewById(R.id.img_lounge_program_type_4_program_image);
                noImageText = itemView.findViewById(R.id.txt_lounge_program_type_4_no_program_image_text);
                programName = itemView.findViewById(R.id.txt_lounge_program_type_4_program_name);
                programTime = itemView.findViewById(R.id.txt_lounge_program_type_4_program_time);
                reminderIcon = itemView.findViewById(R.id.img_lounge_program_type_4_program_reminder_icon);
                reminderLabel = itemView.findViewById(R.id.txt_lounge_program_type_4_program_set_reminder_label);
            }
        }

        /**
         * Holder for code 5, the TILES rows; its synopsis view carries the service label.
         */
        private class Type5ViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            ImageView programImage;
            TextView programName, synopsis;

            Type5ViewHolder(View itemView) {
                super(itemView);

                cardView = itemView.findViewById(R.id.cv_lounge_program_type_5_program_card);
                programImage = itemView.findViewById(R.id.img_lounge_program_type_5_program_image);
                programName = itemView.findViewById(R.id.txt_lounge_program_type_5_program_name);
                synopsis = itemView.findViewById(R.id.txt_lounge_program_type_5_synopsis);
            }
        }

        /**
         * Holder for mobile TRACKS rows; its ids use the same type_8 names that Type11ViewHolder
         * looks up.
         */
        private class Type8ViewHolder extends RecyclerView.ViewHolder {

            CardView cardView;
            ImageView programImage, playIcon;
            TextView channelName, programName, postedBy, programLocation, programType;
            TextView synopsis;
            RelativeLayout countWrapper;
            TextView viewsCount, commentsCount;

            Type8ViewHolder(View itemView) {
                super(itemView);

                cardView = itemView.findViewById(R.id.cv_lounge_program_type_8_program_card);
                programImage = itemView.findViewById(R.id.img_lounge_program_type_8_program_image);
                playIcon = itemView.findViewById(R.id.img_lounge_program_type_8_play_icon);
                channelName = itemView.findViewById(R.id.txt_lounge_program_type_8_channel_name);
                programName = itemView.findViewById(R.id.txt_lounge_program_type_8_program_name);
                postedBy = itemView.findViewById(R.id.txt_lounge_program_type_8_posted_by);
                programLocation = itemView.findViewById(R.id.txt_lounge_program_type_8_program_location);
                programType = itemView.findViewById(R.id.txt_lounge_program_type_8_program_type);
                synopsis = itemView.findViewById(R.id.txt_lounge_program_type_8_program_synopsis);
                countWrapper = itemView.findViewById(R.id.lyt_lounge_program_type_8_program_count_wrapper);
                viewsCount = itemView.findViewById(R.id.txt_lounge_program_type_8_program_nbr_views_count);
                commentsCount = itemView.findViewById(R.id.txt_lounge_program_type_8_program_nbr_comments_count);
            }
        }

        /**
         * Maps a song title to a bundled drawable name. "My Song - Live" becomes
         * "keep_my_song_live_small". If no such drawable exists, getIdentifier returns 0 and the
         * image is cleared.
         */
        void loadSongImage(String songName, ImageView imageView) {
            // The replacements run in order, so " - " first becomes "_-_" and is then collapsed to
            // a single underscore.
            songName = songName.toLowerCase().replaceAll(" ", "_").replaceAll("_-_", "_") + "_small";

            int resId = getResources().getIdentifier("keep_" + songName, "drawable", context.getPackageName());

            // The cast to String selects Picasso's load(String) overload, since a bare null would
            // match several load methods.
            RequestCreator imageRequest;
            if (resId != 0)
                imageRequest = Picasso.with(context).load(resId);
            else
                imageRequest = Picasso.with(context).load((String) null);

            imageRequest.fit().centerCrop().into(imageView);
        }

        String getServiceLabel(int position) {
            if (programs.get(position).getProgram_type() != null && !programs.get(position).getProgram_type().isEmpty() && programs.get(position).getProgram_type().equals("service")) {
                String url = programs.get(position).getService_url1();
                try {
                    if (url.startsWith("com."))
                        return "LAUNCH: " + url;
                    else if (url.startsWith("app://"))
                        return "LAUNCH: " + url.replace("app://", "");
                    else if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("weblink://"))
                        return "TAP TO OPEN";
                    else if (url.contains("twitter"))
                        return "TWEET: " + url.replace("twitter://", "");
                    else if (url.startsWith("sms")) {
                        url = url.split("://")[1];
                        String[] tokens = url.split("/");
                        if (tokens.length > 0)
                            return "SMS: " + tokens[0];
                        else
                            return "";
                    } else if (url.startsWith("email")) {
                        url = url.split("://")[1];
                        String[] tokens = url.split("/");
                        if (tokens.length > 0)
                            return "MAIL: " + tokens[0];
                        else
                            return "";
                    } else if (url.startsWith("tel")) {
                        return "CALL: " + url.replace("tel://", "");
                    } else
                        return "OPEN: " + url;
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    return "";
                }
            } else
                return "";
        }

        /**
         * Acts on a tapped item by kind. Service items go to the activity's button handler with
         * the event name CLICKED_ON_LOUNGE_SERVICE_TILE and return early; thumbnail content opens
         * ZoomImageActivity with its URL, name and id; YouTube watch links open the standalone
         * player for a result with request code 1. Anything else does nothing. Only the zoom and
         * YouTube cases reach logContentView.
         */
        void openProgram(int position) {
            if (programs.get(position).getProgram_type() != null &&
                !programs.get(position).getProgram_type().isEmpty() &&
                programs.get(position).getProgram_type().equals("service")) {
                ((LandingActivity) context).handleButtonAction(sdk, programs.get(position).getService_url1(), "CLICKED_ON_LOUNGE_SERVICE_TILE", null);
                return;
            } else if (programs.get(position).getContent_type() != null && programs.get(position).getContent_type().equals("thumbnail")) {
                Intent zoomImage = new Intent(context, ZoomImageActivity.class);
                zoomImage.putExtra("imageURL", programs.get(position).getThumbnail());
                zoomImage.putExtra("imageName", programs.get(position).getName());
                zoomImage.putExtra("imageId", programs.get(position).getId());
                startActivity(zoomImage);
            } else if (programs.get(position).getContent_url() != null && programs.get(position).getContent_url().startsWith("https://www.youtube.com/watch")) {
                // The video id is the text after the watch-page prefix minus its first three
                // characters, the "?v=" part, so "?v=abc123" gives "abc123". The start time is 0,
                // autoplay follows the preference, and lightbox mode is off.
                Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), context.getResources().getString(R.string.google_api_key), programs.get(position).getContent_url().split("https://www.youtube.com/watch")[1].substring(3), 0, prefs.isAutoplayEnabled(), false);
                startActivityForResult(intent, 1);
            } else {
                return;
            }

            logContentView(position);
        }

        /**
         * Shows the non-cancellable progress indicator and asks the activity to fetch the item's
         * details by id.
         */
        void selectProgram(int position) {
            ConnectionSpeedChecker.showProgress(context, "", false);

            ((LandingActivity) context).fetchProgram(programs.get(position).getId());
        }
    }
}
