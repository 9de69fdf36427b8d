/*
 * Runs one multipart upload for each queued intent on the IntentService worker thread, one intent
 * at a time. It reads a field map, an API id and a notification icon from the intent, and posts an
 * ongoing progress notification with id 100. It then picks the endpoint from the API id, adds
 * credentials from AppPreferences, and sends either a file part with progress updates or only text
 * parameters. It waits for the response, then reports success or failure on the local broadcast
 * action "teletango_local_broadcast". A static instance, set in onCreate and cleared in onDestroy,
 * lets isInstanceCreated tell whether the service is alive.
 */
package com.bralalia.android.library.ttc.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.v4.content.LocalBroadcastManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;
import com.bralalia.android.library.ttc.utils.AppPreferences;
import com.bralalia.android.library.ttc.utils.NativeConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UploadFileService extends IntentService {

    /**
     * Static so isInstanceCreated can answer without binding; only the lifecycle callbacks write
     * it.
     */
    private static UploadFileService instance;
    /**
     * The last notification built; when it is non-null, onDestroy knows one was posted and cancels
     * id 100.
     */
    Notification ongoingNotification;

    public UploadFileService() {
        super("UploadFileService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is skipped, so nothing is posted and no broadcast is sent.
        if (intent != null) {

            performUpload(intent);
        }
    }

    // for_api: 205 posts a comment, 217 publishes an upload
    private void performUpload(Intent intent) {
        final AppPreferences prefs = AppPreferences.getInstance(this);
        ANRequest.MultiPartBuilder builder;
        // Preconditions: "map" must be a HashMap of form fields, and "for_api" and
        // "notification_icon_id" must be Integer extras, because the int casts unbox them and a
        // missing extra throws.
        Map map = (HashMap) intent.getSerializableExtra("map");
        int apiId = (int) intent.getSerializableExtra("for_api");
        int notificationIcon = (int) intent.getSerializableExtra("notification_icon_id");
        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());
        // Ongoing makes the notification impossible to swipe away while it is shown; progress
        // starts at 0 out of 100.
        notificationBuilder.setOngoing(true)
                .setContentTitle("Uploading your file")
                .setSmallIcon(notificationIcon)
                .setContentText((CharSequence) map.get("program_name"))
                .setProgress(100, 0, false);
        ongoingNotification = notificationBuilder.build();
        // Every update reuses id 100, so each notify replaces the same notification instead of
        // stacking new ones.
        notificationManager.notify(100, ongoingNotification);

        // 205 targets the v3 comments path and also sends the service provider id; 217 uses the
        // publish path. Any other id builds a URL ending in "api/error" and sends no broadcast
        // afterwards.
        if (apiId == 205) {
            builder = AndroidNetworking.upload(prefs.getBaseUrl() + "api/v3/" + NativeConstants.getApiComments());
            map.put("app_user_service_provider_id", prefs.getServiceProviderId());
        } else if (apiId == 217) {
            builder = AndroidNetworking.upload(prefs.getBaseUrl() + "api/" + NativeConstants.getApiPublish());
        } else {
            builder = AndroidNetworking.upload(prefs.getBaseUrl() + "api/" + "error");
        }
        // Added to every request and written into the caller's map, so they overwrite any values
        // the intent carried under the same keys.
        map.put("apikey", prefs.getApiKey());
        map.put("app_user_id", prefs.getAppUserId());
        map.put("app_name", prefs.getAppName());

        ANRequest uploadRequest;

        // A non-empty path means the request carries a file part; a missing or empty path sends
        // only text parameters.
        if (map.get("fileToUpload") != null && !((String) map.get("fileToUpload")).isEmpty()) {

            File uploadFile = new File((String) map.get("fileToUpload"));
            // Removed first so the local path is not also sent as a text parameter.
            map.remove("fileToUpload");
            // The copy skips entries whose value is null, so the multipart request only gets
            // parameters that have a value.
            HashMap editedMap = new HashMap<>();
            for (Map.Entry e : (Set<Map.Entry>) map.entrySet()) {
                if (map.get(e.getKey()) != null) {
                    editedMap.put(e.getKey(), map.get(e.getKey()));
                }
            }
            uploadRequest = builder.addMultipartFile("fileToUpload", uploadFile).addMultipartParameter(editedMap).build().setUploadProgressListener((loaded, total) -> {
                // Converts bytes to a percentage with integer division; for example, 512 of 2048
                // bytes gives 51200 / 2048 = 25.
                notificationBuilder.setProgress(100, (int) ((loaded * 100) / total), false);
                ongoingNotification = notificationBuilder.build();
                notificationManager.notify(100, ongoingNotification);
            });
        } else {
            // Without a file the map is sent as it stands, including any null values; there is no
            // progress listener, so the notification stays at 0.
            uploadRequest = builder.addMultipartParameter(map).build();
        }
        // Blocks until the server answers. This works because onHandleIntent runs off the main
        // thread, and later queued uploads wait behind it.
        ANResponse response = uploadRequest.executeForString();

        // Both endpoints broadcast on the same action; the "message" extra tells receivers whether
        // a comment or an upload finished. The responseCode of 200 is fixed and is not the HTTP
        // status.
        if (response.isSuccess()) {
            if (apiId == 205) {
                Intent commentActivityRefreshData = new Intent("teletango_local_broadcast");
                commentActivityRefreshData.putExtra("message", "local_broadcast_comment_posted");
                commentActivityRefreshData.putExtra("response", (String) response.getResult());
                commentActivityRefreshData.putExtra("responseCode", 200);
                LocalBroadcastManager.getInstance(this).sendBroadcast(commentActivityRefreshData);
            } else if (apiId == 217) {
                Intent videoActivityRefreshData = new Intent("teletango_local_broadcast");
                videoActivityRefreshData.putExtra("message", "local_broadcast_upload_complete");
                videoActivityRefreshData.putExtra("response", (String) response.getResult());
                videoActivityRefreshData.putExtra("responseCode", 200);
                LocalBroadcastManager.getInstance(this).sendBroadcast(videoActivityRefreshData);
            }
        } else if (response != null) {
            if (apiId == 205) {
                Intent commentUploadErrorResponse = new Intent("teletango_local_broadcast");
                commentUploadErrorResponse.putExtra("message", "local_broadcast_comment_posted");
                commentUploadErrorResponse.putExtra("response", response.getError());
                commentUploadErrorResponse.putExtra("responseCode", 500);
                LocalBroadcastManager.getInstance(this).sendBroadcast(commentUploadErrorResponse);
            } else if (apiId == 217) {
                Intent videoUploadErrorResponse = new Intent("teletango_local_broadcast");
                videoUploadErrorResponse.putExtra("message", "local_broadcast_upload_complete");
                videoUploadErrorResponse.putExtra("response", response.getError());
                videoUploadErrorResponse.putExtra("responseCode", 500);
                LocalBroadcastManager.getInstance(this).sendBroadcast(videoUploadErrorResponse);
            }
        }
    }

    @Keep
    public static boolean isInstanceCreated() {
        return instance != null;
    }


    @Override
    public void onCreate() {
        // Set as soon as the service is created, so isInstanceCreated reports true while intents
        // are still queued or running.
        instance = this;
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The progress notification is left in place after each upload and only removed here, when
        // the service shuts down after its queue is empty.
        if (ongoingNotification != null) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(100);
        }
        instance = null;
        super.onDestroy();
    }
}
