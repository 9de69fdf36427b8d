/*
 * Shows one song's caller-tune options and, on a tap, logs the choice and opens the phone dialer
 * with that option's code. The song id, the song name and a JSON string of options arrive as
 * fragment arguments. onCreateView inflates and binds the views, then parses the JSON into
 * StringPair items through GenericListResponse and attaches the adapter only when parsing yields a
 * list. Each pair's key is the label that is shown and logged, and its value is the number that is
 * dialled. Tapping the top area or an option pops this fragment off the back stack.
 */
package com.ralletec.android.mobile.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralalia.android.library.ttc.model.GenericListResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralletec.android.mobile.activity.LandingActivity;
import com.ralletec.android.mobile.model.StringPair;
import com.sonymusic.mersal_tamil_movie_songs.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows CallerTune Selection pane
 *
 */

public class CallerTuneFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private TextView songNameText;
    /**
     * Parsed options. Stays null when arguments are missing or parsing fails, and the adapter,
     * which reads this list directly, is attached only when it is non-null.
     */
    private ArrayList<StringPair> callerTunes;
    private String songId;

    /**
     * Pops this fragment from the activity's back stack. The top area of the screen uses it as a
     * back button.
     */
    private View.OnClickListener backClickListener = view -> getActivity().getFragmentManager().popBackStack();

    public CallerTuneFragment() {}

    private void bindViews() {
        rootView.findViewById(R.id.view_caller_tune_screen_top).setOnClickListener(backClickListener);
        recyclerView = rootView.findViewById(R.id.rcl_caller_tune);
        songNameText = rootView.findViewById(R.id.txt_caller_tune_song_name);
    }

    private void loadCallerTunes(String callerTunes) {
        try {

            // An anonymous TypeToken subclass keeps the generic List<StringPair> type, which
            // erasure would drop from a plain class literal, so Gson can build typed elements.
            Type listType = new TypeToken<List<StringPair>>() {}.getType();

            // The argument must be a JSON object string. Malformed JSON is caught below, which
            // leaves the list unset and the RecyclerView empty.
            this.callerTunes = new GenericListResponse<StringPair>(new Gson(), new JSONObject(callerTunes), listType).getList();

            if (this.callerTunes != null)
                setupRecyclerView();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupRecyclerView() {

        CallerTuneAdapter adapter = new CallerTuneAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_caller_tune,container,false);
        bindViews();

        // With no arguments nothing is loaded: the song name stays blank and no adapter is set.
        if (getArguments() != null) {
            songId = getArguments().getString("SONG_ID");
            String name = getArguments().getString("SONG_NAME");
            songNameText.setText(name);
            loadCallerTunes(getArguments().getString("CALLER_TUNES_LIST"));
        }

        return rootView;
    }

    public class CallerTuneAdapter extends RecyclerView.Adapter<CallerTuneFragment.CallerTuneAdapter.CallerTuneViewHolder> {

        class CallerTuneViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;

            private CallerTuneViewHolder(View itemView) {
                super(itemView);

                nameText = itemView.findViewById(R.id.txt_caller_tune_operator_name);
            }
        }

        // This is the size of our list
        @Override
        public int getItemCount() {
            // Reached only once setupRecyclerView has attached the adapter, which loadCallerTunes
            // does only for a non-null list.
            return callerTunes.size();
        }

        @Override
        public void onBindViewHolder(CallerTuneViewHolder holder, int i) {
            StringPair info = callerTunes.get(i);
            holder.nameText.setText(info.getKey());
            // The listener captures this row's pair, so each row logs and dials its own value.
            holder.nameText.setOnClickListener(view -> {
                HashMap<String,String> params = new HashMap<>();
                params.put("name",info.getKey());
                params.put("content",info.getValue());
                params.put("program_id",songId);
                ((LandingActivity) getActivity()).interactiveSdk.saveEventLogs("crbt_logs",String.valueOf(System.currentTimeMillis()),info.getKey(),"CLICKED_ON_CALLER_TUNE",params);
                // Uri.encode escapes characters that would otherwise alter a tel URI. For example,
                // the value "*123#" becomes "tel:*123%23", with '#' escaped and '*' kept.
                Uri uri = Uri.parse("tel:"+ Uri.encode(info.getValue()));
                // ACTION_DIAL only pre-fills the dialer and the user still places the call, so no
                // call permission is involved.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(dialIntent);
                // Popped after the dialer starts, so coming back to the app shows the screen
                // behind this one.
                getActivity().getFragmentManager().popBackStack();
            });
        }

        @Override
        public CallerTuneViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View rowItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_caller_tune_screen_name, parent, false);
            return new CallerTuneViewHolder(rowItem);
        }
    }
}
