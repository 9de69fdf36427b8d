// Stand-in for the YouTube Android Player API (not served): the video is handed to whatever app
// views its watch page.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class YouTubeStandalonePlayer {

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis, boolean autoplay, boolean lightboxMode) {
        // Key, autoplay and lightbox are ignored; the real intent opens the YouTube app's player.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId + "&t=" + timeMillis / 1000));
    }

    /**
     * The viewing app returns no initialization result, so there is nothing to read.
     */
    public static void getReturnedInitializationResult(Intent resultIntent) {
    }
}
