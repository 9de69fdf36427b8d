/*
 * Builds and sends this library's HTTP calls to the configured backend and to a few public map and
 * video services, then turns each reply into listener callbacks and stored preferences. A caller
 * picks an endpoint id with selectApi, then setParams adds stored credentials and location from
 * AppPreferences to the parameter map, and send checks the required keys before choosing GET, form
 * POST, JSON POST or PUT, or a multipart upload. Every request reads and writes the same instance
 * fields (url, params, apiType, listener), so these calls must run in that order, building one
 * request at a time per instance. Replies go to ApiResponseHandler, which stores returned
 * credentials and parses typed models. It also records failures as local events, which
 * flushEventLogs later posts in one batch alongside events saved by saveEventLogs.
 */
package com.bralalia.android.library.ttc.main;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bralalia.android.library.ttc.api.ApiListener;
import com.bralalia.android.library.ttc.api.ApiRequestBuilder;
import com.bralalia.android.library.ttc.model.AddressComponents;
import com.bralalia.android.library.ttc.model.AddressResponse;
import com.bralalia.android.library.ttc.model.AddressResults;
import com.bralalia.android.library.ttc.model.Channel;
import com.bralalia.android.library.ttc.model.ContentExtraResponse;
import com.bralalia.android.library.ttc.model.ContentListResponse;
import com.bralalia.android.library.ttc.model.ContentVideoResponse;
import com.bralalia.android.library.ttc.model.Conversation;
import com.bralalia.android.library.ttc.model.EPGChannels;
import com.bralalia.android.library.ttc.model.GamificationCouponsResponse;
import com.bralalia.android.library.ttc.model.GamificationUserwallResponse;
import com.bralalia.android.library.ttc.model.GenericListResponse;
import com.bralalia.android.library.ttc.model.GetProfileResponse;
import com.bralalia.android.library.ttc.model.GlobalLeaderboardResponse;
import com.bralalia.android.library.ttc.model.LoungeResponse;
import com.bralalia.android.library.ttc.model.NotificationResponse;
import com.bralalia.android.library.ttc.model.Program;
import com.bralalia.android.library.ttc.model.ProgramLeaderboardResponse;
import com.bralalia.android.library.ttc.model.TangoFeedResponse;
import com.bralalia.android.library.ttc.model.VideoLogs;
import com.bralalia.android.library.ttc.model.YoutubeFeedsResponse;
import com.bralalia.android.library.ttc.utils.AppPreferences;
import com.bralalia.android.library.ttc.utils.EventLogger;
import com.bralalia.android.library.ttc.utils.Logger;
import com.bralalia.android.library.ttc.utils.NativeConstants;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiRequestBuilder by returning itself from each builder method, so calls chain on one
 * mutable instance. The logging helpers and updateUserLocation also overwrite url, apiType and
 * params on that same instance.
 */
public final class InteractiveSDK<T extends InteractiveSDK> implements ApiRequestBuilder {

    /**
     * Preference store holding the base URL, API keys, user id, app name, coordinates and last
     * resolved address. setParams reads it, and the response handler writes to it.
     */
    private AppPreferences prefs;
    private Context context;
    /**
     * Parameters of the request being built. setParams keeps the caller's map itself and adds keys
     * to it, so the caller sees those additions. Every execute method sets the field back to null
     * after queuing the request.
     */
    private Map<String, String> params;
    /**
     * Endpoint chosen by selectApi or by a helper method. It is cleared after each request is
     * queued, so every send needs a fresh selectApi first.
     */
    private String url;
    /**
     * Endpoint id that drives parameter stamping, validation, HTTP method and reply parsing. It is
     * not reset after sending, only by clearApiData or the next assignment.
     */
    private int apiType;
    /**
     * Never sent as payload. Each built request uses it only as its tag, which is the value
     * stopApiByTag matches when cancelling.
     */
    private Object body;
    /**
     * Receiver of success, failure and upload-progress callbacks. Response handlers read this
     * field when the reply arrives, so replacing or clearing it before then changes who is told.
     */
    private ApiListener listener;
    private Gson gson;
    /**
     * Local event store. The constructor does not create it, so each method that needs it fetches
     * it on first use.
     */
    private EventLogger eventLogger;

    /**
     * Only loads the preference store and a parser. No request is made until a
     * selectApi/setParams/send sequence or one of the helper methods runs.
     */
    @Keep
    public InteractiveSDK(Context context) {
        this.prefs = AppPreferences.getInstance(context);
        this.context = context;
        gson = new Gson();
    }

    /**
     * Maps an endpoint id to its URL, prefixing most with the base URL stored at this moment. An
     * id with no case leaves url as it was, and send then rejects it in its default branch.
     * Several ids share one URL and differ only by HTTP method: 7 (PUT), 104 (POST), 304 (GET) and
     * 305 (PUT) all use the users path.
     */
    public ApiRequestBuilder selectApi(int apiId) {
        this.apiType = apiId;
        switch (apiId) {
            case 1: // API_INITIALIZE
                url = prefs.getBaseUrl() + "api/" + NativeConstants.getApiInitialize();
                break;

            case 2: // API_REGISTER_GCM_ID
                url = prefs.getBaseUrl() + "api/v3/" + NativeConstants.getApiRegisterGcmTokenUrl();
                break;

            // A public geocoding service rather than the backend. setParams supplies the
            // coordinates, and case 5 of the response handler stores the resulting address.
            case 5: // API_UPDATE_ADDRESS
                url = "https://maps.googleapis.com/maps/api/geocode/json";
                break;

            case 6: // API_GET_APP_CONFIG
                url = prefs.getBaseUrl() + "api/app/config";
                break;

            case 7: // API_CHANGE_USER_PRESENCE
                url = prefs.getBaseUrl() + "api/v3/" + NativeConstants.getApiUsers();
                break;

            case 8: // API_GET_APP_INIT
                url = prefs.getBaseUrl() + "api/v5/init";
                break;

            case 101: // API_GET_PHONE_OTP
                url = prefs.getBaseUrl() + "api/v3/" + NativeConstants.getPhoneOtpUrl();
                break;

            case 102: // API_VERIFY_PHONE_OTP
                url = prefs.getBaseUrl() + "api/v3/" + NativeConstants.getVerifyPhoneOtpUrl();
                break;

            case 104: // API_REGISTER_USER
                url = prefs.getBaseUrl() + "api/v3/" + NativeConstants.getApiUsers();
                break;

            case 105: // API_GET_EMAIL_OTP
                url = prefs.getBaseUrl() + "api/v3/" + NativeConstants.getEmailOtpUrl();
                break;

            // Shares the email OTP path with 105. The second switch in send makes 105 a GET and
            // 106 a JSON POST.
            case 106: // API_VERIFY_EMAIL_OTP
                url = prefs.getBaseUrl() + "api/v3/" + NativeConstants.getEmailOtpUrl();
                break;

            case 107: // API_EMAIL_SIGN_UP
                url = prefs.getBaseUrl() + "api/v3/users/emailSignUp";
                break;

            case 108: // API_EMAIL_LOGIN
                url = prefs.getBaseUrl() + "api/v3/users/emailLoginIn";
                break;

            case 109: // API_RESET_PASSWORD
                url = prefs.getBaseUrl() + "api/users/resetPassword";
                break;

            // Same sign-up path as 107. send additionally requires a phone value for this variant.
            case 110: // API_EMAIL_SIGN_UP_WITH_OTP
                url = prefs.getBaseUrl() + "api/v3/users/emailSignUp";
                break;

            case 111: // API_FORGOT_PASSWORD
                url = prefs.getBaseUrl() + "api/users/forgotPassword";
                break;

            case 112: // API_GET_OTP
                url = prefs.getBaseUrl() + "api/users/update/verifyPhone";
                break;

            case 113: // API_AUTHENTICATE_PHONE
                url = prefs.getBaseUrl() + "api/v3/users/authenticatePhone";
                break;

            case 114: // API_CHANGE_PASSWORD
                url = prefs.getBaseUrl() + "api/users/changePassword";
                break;

            case 144: // API_VERIFY_EMAIL
                url = prefs.getBaseUrl() + "api/users/update/verifyEmail";
                break;

            case 201: // API_GET_FOLDERS_LIST
                url = prefs.getBaseUrl() + "api/folder/all";
                break;

            case 202: // API_GET_CONTENT_LIST
                url = prefs.getBaseUrl() + "api/folder/content";
                break;

            case 203: // API_GET_CONTENT
                url = prefs.getBaseUrl() + "api/v5/programs";
                break;

            case 204: // API_GET_CONTENT_EXTRA
                url = prefs.getBaseUrl() + "api/v5/programs/details";
                break;

            case 205: // API_POST_COMMENT
                url = prefs.getBaseUrl() + "api/v3/" + NativeConstants.getApiComments();
                break;

            case 206: // API_LIKE_CONTENT
                url = prefs.getBaseUrl() + "api/programs/favorite";
                break;

            case 207: // API_LIKE_COMMENT
                url = prefs.getBaseUrl() + "api/comments/like";
                break;

            case 208: // API_GET_TANGO_FEED_LIST
                url = prefs.getBaseUrl() + "api/v3/feeds";
                break;

            // Calls the public video comment-thread API directly. setParams supplies the part and
            // key values instead of backend credentials.
            case 212: // API_GET_YOUTUBE_FEED_LIST
                url = "https://www.googleapis.com/youtube/v3/commentThreads";
                break;

            case 213: // API_GET_EPG
                url = prefs.getBaseUrl() + "api/folder/content/today";
                break;

            case 214: // API_PREFIX_SEARCH
                url = prefs.getBaseUrl() + "api/v3/prefixProgramSearches";
                break;

            case 215: // API_SEARCH
                url = prefs.getBaseUrl() + "api/v3/programSearches";
                break;

            case 216: // API_GET_NOTIFICATIONS
                url = prefs.getBaseUrl() + "api/v3/notifications";
                break;

            case 217: // API_PUBLISH_CONTENT
                url = prefs.getBaseUrl() + "api/" + NativeConstants.getApiPublish();
                break;

            case 218: // API_GET_ALL_CHAT_USERS
                url = prefs.getBaseUrl() + "api/AllChats";
                break;

            case 219: // API_GET_CHAT_PER_USER
                url = prefs.getBaseUrl() + "api/chats";
                break;

            // Nearby-place search on a public map service. setParams adds nothing for this id, so
            // the caller must supply key, location, radius and type.
            case 220: // API_GET_NEARBY_PLACES
                url = "https://maps.googleapis.com/maps/api/place/nearbysearch/json";
                break;

            case 221: // API_GET_CONTENT_DESCRIPTION
                url = prefs.getBaseUrl() + "api/programs/description";
                break;

            case 301: // API_GET_CONTENT_LEADERBOARD
                url = prefs.getBaseUrl() + "api/gamification/V2/programLeaderBoards";
                break;

            case 302: // API_GET_COUPONS
                url = prefs.getBaseUrl() + "api/coupons";
                break;

            case 303: // API_EDIT_USER_PROFILE
                url = prefs.getBaseUrl() + "api/v3/users/editProfile";
                break;

            case 304: // API_GET_USER_PROFILE
                url = prefs.getBaseUrl() + "api/v3/" + NativeConstants.getApiUsers();
                break;

            case 305: // API_UPDATE_USER_PHONE_FRIENDS
                url = prefs.getBaseUrl() + "api/v3/" + NativeConstants.getApiUsers();
                break;

            case 306: // API_USERWALL
                url = prefs.getBaseUrl() + "api/gamification/V3/userWalls";
                break;

            case 307: // API_GET_GLOBAL_LEADERBOARD
                url = prefs.getBaseUrl() + "api/gamification/V2/globalLeaderBoards";
                break;

            case 308: // API_POPULAR_AMONG_FRIENDS
                url = prefs.getBaseUrl() + "api/folder/popularAmongFriends";
                break;

            case 401: // API_LIVE_STREAM
                url = prefs.getBaseUrl() + "api/livestream";
                break;

            case 402: // API_TERMINATE_LIVE_STREAM
                url = prefs.getBaseUrl() + "api/livestream/terminate";
                break;
        }

        return this;
    }

    /**
     * The listener stays set across requests until it is replaced here or cleared by clearApiData.
     */
    @Override
    public ApiRequestBuilder setListener(ApiListener listener) {
        this.listener = listener;

        return this;
    }

    /**
     * Despite the name, the value is attached only as the request tag for cancellation and is
     * never sent as payload.
     */
    @Override
    public ApiRequestBuilder setBody(Object body) {
        this.body = body;

        return this;
    }

    /**
     * Adds the credentials and context each endpoint expects, chosen by the apiType set in
     * selectApi, so this must run after selectApi. Stored values overwrite caller values under the
     * same keys. Ids with no case keep the caller's map as given, and a null map then stays null.
     */
    @Override
    public ApiRequestBuilder setParams(Map<String, String> params) {
        this.params = params;

        switch (apiType) {
            // The initialize call carries the caller's key, secret, app name and uuid unchanged.
            // send later copies the first three into preferences.
            case 1: {
                break;
            }

            // Besides the usual credentials, adds a fixed protocol value of android. The push
            // token itself must come from the caller as gcm_regid.
            case 2: {
                if (this.params == null) {
                    this.params = new HashMap<>();
                }
                this.params.put("apikey", prefs.getApiKey());
                this.params.put("app_user_id", prefs.getAppUserId());
                this.params.put("protocol", "android");
                this.params.put("app_name", prefs.getAppName());
                break;
            }

            // Any caller map is discarded, because the geocode lookup takes only latlng built from
            // the stored coordinates. For example, a latitude of 12.5 and a longitude of 77.1
            // become "12.5,77.1".
            case 5: {
                this.params = new HashMap<>();
                this.params.put("latlng", prefs.getLatitude() + "," + prefs.getLongitude());
                break;
            }

            case 6:
            case 8: {
                // these calls always start from an empty parameter map
                this.params = new HashMap<>();
                this.params.put("apikey", prefs.getApiKey());
                this.params.put("app_user_id", prefs.getAppUserId());
                this.params.put("app_name", prefs.getAppName());
                break;
            }

            // Standard stamp for most backend calls: api key, user id and app name, overwriting
            // any caller values under those keys.
            case 7:
            case 101:
            case 102:
            case 105:
            case 106:
            case 107:
            case 108:
            case 208:
            case 213:
            case 217:
            case 303:
            case 304:
            case 305:
            case 401: {
                if (this.params == null) {
                    this.params = new HashMap<>();
                }
                this.params.put("apikey", prefs.getApiKey());
                this.params.put("app_user_id", prefs.getAppUserId());
                this.params.put("app_name", prefs.getAppName());
                break;
            }

            // Registration uses the separate register key and sends no app_user_id. The response
            // handler stores the reply's app_user_id and apikey for later calls.
            case 104: {
                if (this.params == null) {
                    this.params = new HashMap<>();
                }
                this.params.put("apikey", prefs.getRegisterApiKey());
                this.params.put("app_name", prefs.getAppName());

                // mac_id / uuid
                this.params.put("mac_id", this.params.get("uuid"));
                // Example: a device with manufacturer A and model B sends device_info
                // "MANUFACTURER: A, MODEL: B".
                this.params.put("device_info", "MANUFACTURER: " + Build.MANUFACTURER + ", MODEL: " + Build.MODEL);

                // The uuid key is dropped after its value moves to mac_id, which is why send
                // validates mac_id. A missing uuid leaves mac_id null, and send then fails with
                // the uuid message.
                this.params.remove("uuid");
                break;
            }

            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 144:
            case 308: {
                if (this.params == null) {
                    this.params = new HashMap<>();
                }
                this.params.put("app_name", prefs.getAppName());
                this.params.put("apikey", prefs.getApiKey());
                this.params.put("app_user_id", prefs.getAppUserId());
                break;
            }

            // Folder calls add coordinates only when a latitude is stored, and the full address
            // only when a city is stored. A device whose geocode reply never stored a city
            // therefore sends coordinates alone.
            case 201:
            case 202: {
                if (this.params == null) {
                    this.params = new HashMap<>();
                }
                this.params.put("app_name", prefs.getAppName());
                this.params.put("apikey", prefs.getApiKey());
                this.params.put("app_user_id", prefs.getAppUserId());
                if (!prefs.getLatitude().isEmpty()) {
                    this.params.put("latitude", prefs.getLatitude());
                    this.params.put("longitude", prefs.getLongitude());
                }
                if (!prefs.getCity().isEmpty()) {
                    this.params.put("city", prefs.getCity());
                    this.params.put("state", prefs.getState());
                    this.params.put("county", prefs.getCounty());
                    this.params.put("country", prefs.getCountry());
                    this.params.put("zipcode", prefs.getZipcode());
                }
                break;
            }

            // Program and detail reads use the same conditional location and address stamping as
            // the folder calls.
            case 203:
            case 204: {
                if (this.params == null) {
                    this.params = new HashMap<>();
                }
                this.params.put("apikey", prefs.getApiKey());
                this.params.put("app_user_id", prefs.getAppUserId());
                if (!prefs.getLatitude().isEmpty()) {
                    this.params.put("latitude", prefs.getLatitude());
                    this.params.put("longitude", prefs.getLongitude());
                }
                if (!prefs.getCity().isEmpty()) {
                    this.params.put("city", prefs.getCity());
                    this.params.put("state", prefs.getState());
                    this.params.put("county", prefs.getCounty());
                    this.params.put("country", prefs.getCountry());
                    this.params.put("zipcode", prefs.getZipcode());
                }
                this.params.put("app_name", prefs.getAppName());
                break;
            }

            // Comments and notifications also send the stored service-provider id alongside the
            // standard credentials.
            case 205:
            case 216: {
                if (this.params == null) {
                    this.params = new HashMap<>();
                }
                this.params.put("apikey", prefs.getApiKey());
                this.params.put("app_user_id", prefs.getAppUserId());
                this.params.put("app_user_service_provider_id", prefs.getServiceProviderId());
                this.params.put("app_name", prefs.getAppName());
                break;
            }

            // Like calls send the provider id but no app_name.
            case 206:
            case 207: {
                if (this.params == null) {
                    this.params = new HashMap<>();
                }
                this.params.put("apikey", prefs.getApiKey());
                this.params.put("app_user_id", prefs.getAppUserId());
                this.params.put("app_user_service_provider_id", prefs.getServiceProviderId());
                break;
            }

            // Video comment reads take the stored video API key instead of backend credentials.
            // send refuses to run when that key is empty.
            case 212: {
                if (this.params == null) {
                    this.params = new HashMap<>();
                }
                this.params.put("part", "snippet");
                this.params.put("key", prefs.getYoutubeApiKey());
                break;
            }

            // Both search calls add the standard credentials and the same conditional location and
            // address fields as the content calls.
            case 214:
            case 215: {
                if (this.params == null) {
                    this.params = new HashMap<>();
                }
                this.params.put("apikey", prefs.getApiKey());
                this.params.put("app_user_id", prefs.getAppUserId());
                this.params.put("app_name", prefs.getAppName());
                if (!prefs.getLatitude().isEmpty()) {
                    this.params.put("latitude", prefs.getLatitude());
                    this.params.put("longitude", prefs.getLongitude());
                }
                if (!prefs.getCity().isEmpty()) {
                    this.params.put("city", prefs.getCity());
                    this.params.put("state", prefs.getState());
                    this.params.put("county", prefs.getCounty());
                    this.params.put("country", prefs.getCountry());
                    this.params.put("zipcode", prefs.getZipcode());
                }
                break;
            }

            // These calls carry only the api key and user id from preferences.
            case 218:
            case 219:
            case 221:
            case 301:
            case 302:
            case 306:
            case 307:
            case 402: {
                if (this.params == null) {
                    this.params = new HashMap<>();
                }
                this.params.put("apikey", prefs.getApiKey());
                this.params.put("app_user_id", prefs.getAppUserId());
                break;
            }

            // Nearby places gets nothing added, so every required value, including the key, comes
            // from the caller.
            case 220: {
                break;
            }
        }

        return this;
    }

    /**
     * Runs in two passes. The first switch checks that required parameters are present and
     * non-empty, and the second picks the HTTP method. On a failed check the listener gets
     * onFailure with a short reason and nothing is sent; with no listener the call simply returns.
     * Ids 206, 207, 217 and 305 send from inside the first switch and return before the second.
     */
    @Override
    public void send() {
        switch (apiType) {
            case 1: {
                // Initialize needs non-empty api_key, api_secret, app_name and uuid. They are
                // saved to preferences before the request is queued, so they persist even if the
                // call later fails.
                if (params != null && params.get("api_key") != null && !params.get("api_key").isEmpty() && params.get("api_secret") != null && !params.get("api_secret").isEmpty() && params.get("app_name") != null && !params.get("app_name").isEmpty() && params.get("uuid") != null && !params.get("uuid").isEmpty()) {
                    prefs.setInitApiKey(params.get("api_key"));
                    prefs.setApiSecret(params.get("api_secret"));
                    prefs.setAppName(params.get("app_name"));
                } else if (listener != null) {
                    listener.onFailure(apiType, "missing api params");
                    return;
                } else {
                    return;
                }
                break;
            }

            case 2: {
                // The push token must be supplied by the caller, since setParams adds only
                // credentials for this id.
                if (params == null || params.get("gcm_regid") == null || params.get("gcm_regid").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "gcm_regid is null or empty");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            // Geocode, config and init calls need no caller input beyond what setParams added.
            case 5:
            case 6:
            case 8: {
                break;
            }

            case 7: {
                // Presence changes need a non-empty privacy value and are later sent as a JSON
                // PUT.
                if (params == null || params.get("privacy") == null || params.get("privacy").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 101: {
                if (params == null || params.get("phone_number") == null || params.get("phone_number").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "phone_number is null or empty");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 102: {
                if (params == null || params.get("otp") == null || params.get("otp").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "otp is null or empty");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 104: {
                // The check is on mac_id because setParams has already moved the caller's uuid
                // there. The failure message keeps the caller's name for that value.
                if (params == null || params.get("mac_id") == null || params.get("mac_id").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "uuid is null or empty");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 105: {
                if (params == null || params.get("email") == null || params.get("email").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "email is null or empty");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 106: {
                // Email OTP verification needs both the code and the email it was sent to.
                if (params == null || params.get("otp") == null || params.get("otp").isEmpty() || params.get("email") == null || params.get("email").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 107:
            case 108: {
                if (params == null || params.get("email") == null || params.get("email").isEmpty() || params.get("password") == null || params.get("password").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 109:
            case 111: {
                // Reset and forgot-password both need phone_or_email plus the OTP value under
                // sms_or_email_otp.
                if (params == null || params.get("phone_or_email") == null || params.get("phone_or_email").isEmpty() || params.get("sms_or_email_otp") == null
                        || params.get("sms_or_email_otp").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 110: {
                // The sign-up-with-OTP variant needs email, password and phone together.
                if (params == null || params.get("email") == null || params.get("email").isEmpty() || params.get("password") == null
                        || params.get("password").isEmpty() || params.get("phone") == null || params.get("phone").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 112: {
                if (params == null || params.get("phone_number") == null || params.get("phone_number").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing phone number");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 113: {
                if (params == null || params.get("otp") == null || params.get("otp").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing OTP");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 114: {
                // Password change only requires some map to exist. setParams always creates one
                // for this id, so the check passes whenever setParams ran first.
                if (params == null) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 144: {
                if (params == null || params.get("email") == null || params.get("email").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 201: {
                break;
            }

            case 202: {
                // Paged content needs limit and page as non-empty strings, for example limit "20"
                // and page "1".
                if (params == null || params.get("limit") == null || params.get("limit").isEmpty() || params.get("page") == null || params.get("page").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 203:
            case 204: {
                // Program and detail reads need program_id, terminal and unique_id from the
                // caller.
                if (params == null || params.get("program_id") == null || params.get("program_id").isEmpty()
                        || params.get("terminal") == null || params.get("terminal").isEmpty()
                        || params.get("unique_id") == null || params.get("unique_id").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 205: {
                if (params == null || params.get("program_id") == null || params.get("program_id").isEmpty()
                        || params.get("type") == null || params.get("type").isEmpty() || params.get("text") == null || params.get("text").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            // Liking content posts form fields rather than JSON, so it sends here and skips the
            // method switch.
            case 206: {
                if (params == null || params.get("program_id") == null || params.get("program_id").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                this.executePostForm();
                return;
            }

            case 207: {
                // Comment likes need program, like flag and conversation id, also sent as form
                // fields.
                if (params == null || params.get("program_id") == null || params.get("program_id").isEmpty()
                        || params.get("like") == null || params.get("like").isEmpty() || params.get("conversation_id") == null || params.get("conversation_id").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                this.executePostForm();
                return;
            }

            case 208: {
                if (params == null || params.get("program_id") == null || params.get("program_id").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 212: {
                // This checks the stored video key rather than params, since setParams inserts
                // that key itself.
                if (prefs.getYoutubeApiKey() == null || prefs.getYoutubeApiKey().isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "Youtube api key is not set");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 213: {
                break;
            }

            case 214:
            case 215: {
                if (params == null || params.get("query") == null || params.get("query").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 216: {
                if (params == null || params.get("limit") == null || params.get("limit").isEmpty() || params.get("page") == null || params.get("page").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 217: {
                // Publishing needs a program name and channel id. It is sent as multipart,
                // carrying a file when fileToUpload names one.
                if (params == null || params.get("program_name") == null || params.get("program_name").isEmpty() || params.get("channel_id") == null || params.get("channel_id").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                this.executeUpload();
                return;
            }

            case 218: {
                // The chat list needs a program plus both paging values. Chat per user
                // additionally needs dest_app_user.
                if (params == null || params.get("program_id") == null || params.get("program_id").isEmpty() || params.get("limit") == null
                        || params.get("limit").isEmpty() || params.get("page") == null || params.get("page").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 219: {
                if (params == null || params.get("program_id") == null || params.get("program_id").isEmpty() || params.get("dest_app_user") == null || params.get("dest_app_user").isEmpty()
                        || params.get("limit") == null
                        || params.get("limit").isEmpty() || params.get("page") == null || params.get("page").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 220: {
                // All four search inputs, including the service key, must come from the caller.
                if (params == null || params.get("key") == null || params.get("key").isEmpty()
                        || params.get("location") == null || params.get("location").isEmpty()
                        || params.get("radius") == null || params.get("radius").isEmpty()
                        || params.get("type") == null || params.get("type").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 221: {
                if (params == null || params.get("program_id") == null || params.get("program_id").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 301: {
                if (params == null || params.get("program_id") == null || params.get("program_id").isEmpty() || params.get("ad_campaign_id") == null || params.get("ad_campaign_id").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            // Coupons, profile reads and friends' popular content need nothing beyond the stamped
            // credentials.
            case 302:
            case 304:
            case 308: {
                break;
            }

            // Profile edits accept any fields. The upload path sends an optional file when
            // fileToUpload names one.
            case 303: {
                break;
            }

            case 305: {
                // Friends sync needs both the phone list and the region, and goes out as a JSON
                // PUT from here.
                if (params == null || params.get("friends_phone_list") == null
                        || params.get("friends_phone_list").isEmpty()
                        || params.get("userRegion") == null
                        || params.get("userRegion").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                executePutJson();
                return;
            }

            case 306:
            case 307: {
                // Wall and global leaderboard both require friend_app_user_id.
                if (params == null || params.get("friend_app_user_id") == null || params.get("friend_app_user_id").isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 401: {
                // Live-stream start rejects names that are blank after trimming; for example "  "
                // fails the same way as a missing value.
                if (params == null || params.get("program_name") == null || params.get("program_name").trim().isEmpty() ||
                        params.get("channel_name") == null || params.get("channel_name").trim().isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            case 402: {
                if (params == null || params.get("live_stream_url") == null || params.get("live_stream_url").trim().isEmpty()) {
                    if (listener != null) {
                        listener.onFailure(apiType, "missing request params");
                        return;
                    } else {
                        return;
                    }
                }
                break;
            }

            // Reached for id 0 after clearApiData, for ids selectApi does not map, and for the
            // logging ids 3 and 4, which only their own helper methods send.
            default: {
                if (listener != null) {
                    listener.onFailure(apiType, "Missing api type. You have not set which api to call");
                    return;
                } else {
                    return;
                }
            }
        }

        // Method choice: JSON POST for initialize, push registration, auth and account changes;
        // PUT for presence; multipart for comments and profile edits; GET for all the rest listed.
        switch (apiType) {
            case 1:
            case 2:
            case 102:
            case 104:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 113:
            case 114: {
                executePostJson();
                break;
            }

            case 7: {
                executePutJson();
                break;
            }

            case 205:
            case 303: {
                // Comments and profile edits go as multipart so a file can be attached through
                // fileToUpload. Without one, only text fields are sent.
                executeUpload();
                break;
            }

            case 5:
            case 6:
            case 8:
            case 101:
            case 105:
            case 112:
            case 144:
            case 201:
            case 202:
            case 203:
            case 204:
            case 208:
            case 212:
            case 213:
            case 214:
            case 215:
            case 216:
            case 218:
            case 219:
            case 220:
            case 221:
            case 301:
            case 302:
            case 304:
            case 306:
            case 307:
            case 308:
            case 401:
            case 402: {
                executeGet();
                break;
            }
        }
    }

    /**
     * Sends params as query parameters and hands the reply to a handler bound to the current
     * apiType. url and params are then cleared, while apiType, body and listener stay set.
     */
    private void executeGet() {
        Logger.log("makeGetRequest " + apiType + " " + url);
        AndroidNetworking.get(url).addQueryParameter(params).setTag(body).build().getAsString(new ApiResponseHandler(apiType));
        url = null;
        params = null;
    }

    /**
     * Same flow as executeGet, but params go in a form-encoded POST body.
     */
    private void executePostForm() {
        Logger.log("makePostRequestWithBodyParams " + apiType + " " + url);
        AndroidNetworking.post(url).addBodyParameter(params).setTag(body).build().getAsString(new ApiResponseHandler(apiType));
        url = null;
        params = null;
    }

    /**
     * Wraps params in a JSONObject, so every value is sent as a JSON string; for example, limit 10
     * arrives as "10".
     */
    private void executePostJson() {
        Logger.log("makePostRequestWithJsonBody " + apiType + " " + url);
        AndroidNetworking.post(url).addJSONObjectBody(new JSONObject(params)).setTag(body).build().getAsString(new ApiResponseHandler(apiType));
        url = null;
        params = null;
    }

    /**
     * Builds a multipart request to url. When fileToUpload names a non-empty path, that file
     * becomes a file part, the key is removed from the text fields, and upload progress reaches
     * the listener.
     */
    private void executeUpload() {
        Logger.log("uploadFileToServer " + apiType + " " + url);
        ANRequest.MultiPartBuilder req = AndroidNetworking.upload(url);
        ANRequest uploadRequest;

        if (params.get("fileToUpload") != null && !params.get("fileToUpload").isEmpty()) {
            // The value is used as a local file path, and its existence is not checked before
            // building the request.
            File f = new File(params.get("fileToUpload"));
            params.remove("fileToUpload");

            HashMap<String, String> submitParams = new HashMap<>();
            // Copies only entries whose value is not null into a fresh map, so null values are
            // left out of the form fields.
            for (Map.Entry<String, String> temp : params.entrySet()) {
                if (params.get(temp.getKey()) != null) {
                    submitParams.put(temp.getKey(), params.get(temp.getKey()));
                }
            }

            // The file part is always named fileToUpload, the same key the caller used for the
            // path.
            req.addMultipartFile("fileToUpload", f).addMultipartParameter(submitParams).setTag(body);
            // upload progress is forwarded to the listener
            uploadRequest = req.build().setUploadProgressListener((bytesUploaded, totalBytes) -> {
                if (listener != null) {
                    listener.onProgress(apiType, bytesUploaded, totalBytes);
                }

            });
        } else {
            HashMap<String, String> submitParams = new HashMap<>();
            for (Map.Entry<String, String> temp : params.entrySet()) {
                if (params.get(temp.getKey()) != null) {
                    submitParams.put(temp.getKey(), params.get(temp.getKey()));
                }
            }

            // With no file, the request carries only text fields and reports no progress.
            uploadRequest = req.addMultipartParameter(submitParams).setTag(body).build();
        }
        // Queued with a handler bound to the current apiType, whichever branch built the request.
        uploadRequest.getAsString(new ApiResponseHandler(apiType));
        url = null;
        params = null;
    }

    /**
     * Same JSON encoding as executePostJson, sent with PUT.
     */
    private void executePutJson() {
        Logger.log("makePutRequestWithJsonBody " + apiType + " " + url);
        AndroidNetworking.put(url).addJSONObjectBody(new JSONObject(params)).setTag(body).build().getAsString(new ApiResponseHandler(apiType));
        url = null;
        params = null;
    }

    /**
     * Resets every per-request field, including the listener. Replies still in flight then find no
     * listener, so only their preference and logging side effects run.
     */
    @Keep
    public void clearApiData() {
        apiType = 0;
        url = null;
        body = null;
        params = null;
        listener = null;
    }

    /**
     * Sends all pending stored events in one grouped POST under id 3. The response handler clears
     * the sent events only when the reply's responseCode is 200, so on failure they stay queued
     * for the next flush. If nothing is pending, no request is made. This method overwrites
     * apiType and url on the shared instance.
     */
    @Keep
    public void flushEventLogs() {
        if (eventLogger == null) {
            eventLogger = EventLogger.getInstance(context);
        }
        apiType = 3;
        url = prefs.getBaseUrl() + "api/log/events/v1/grouped";
        JSONObject temp = eventLogger.getEventLogs();
        if (temp.length() != 0) {
            try {
                // The credentials are written into the same object the handler later passes to
                // clearEvents, so those two keys travel with the sent events.
                temp.put("apikey", prefs.getApiKey());
                temp.put("app_user_id", prefs.getAppUserId());
                Logger.log("logAppEvent " + apiType + " " + url);
                // No tag is set, so stopApiByTag cannot target this request, though
                // stopAllApiCalls still cancels it.
                AndroidNetworking.post(url).addJSONObjectBody(temp).build().getAsString(new ApiResponseHandler(apiType, temp));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Keep
    public String getDeviceType() {
        return prefs.getDeviceType();
    }

    /**
     * Registration here means a non-empty stored user id, which the registration, OTP and login
     * replies write.
     */
    @Keep
    public boolean isUserRegistered() {
        return !prefs.getAppUserId().isEmpty();
    }

    /**
     * Posts one ad event immediately rather than queuing it. Event type, api key and user id go in
     * the query string, and only apikey is URL-encoded. The caller's params plus app name,
     * address, time zone and terminal form the JSON body. The caller's map is modified, and url,
     * params and apiType are overwritten.
     */
    @Keep
    public void logAdEvent(String adEventType, HashMap<String, String> params) {
        try {
            apiType = 4;
            url = prefs.getBaseUrl() + "api/" + NativeConstants.getApiAdsLogUrl() + "?event_type=" + adEventType +
                    "&apikey=" + URLEncoder.encode(prefs.getApiKey(), "utf-8") + "&app_user_id=" +
                    prefs.getAppUserId();

            this.params = params;
            if (this.params == null) {
                this.params = new HashMap<>();
            }

            this.params.put("app_name", prefs.getAppName());
            // Address fields and time zone are added only when a city is stored. The time zone is
            // the device default id, for example Europe/Paris.
            if (!prefs.getCity().isEmpty()) {
                this.params.put("city", prefs.getCity());
                this.params.put("state", prefs.getState());
                this.params.put("country", prefs.getCountry());
                this.params.put("time_zone", TimeZone.getDefault().getID());
            }
            if (!prefs.getDeviceType().isEmpty()) {
                this.params.put("terminal", prefs.getDeviceType());
            }

            executePostJson();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one app event right away with the same query string as ad events, but builds the JSON
     * itself. The argument shadows the params field, which is left untouched. The reply goes
     * through handler id 3 without a sent-events object, so nothing in the local store is cleared.
     */
    @Keep
    public void logAppEvent(String eventType, HashMap<String, String> params) {
        try {
            apiType = 3;
            url = prefs.getBaseUrl() + "api/" + NativeConstants.getApiEventLogUrl() + "?event_type=" + eventType +
                    "&apikey=" + URLEncoder.encode(prefs.getApiKey(), "utf-8") + "&app_user_id=" +
                    prefs.getAppUserId();
            JSONObject temp;
            if (params == null) {
                params = new HashMap<>();
            }

            temp = new JSONObject(params);

            temp.put("app_name", prefs.getAppName());
            if (!prefs.getCity().isEmpty()) {
                temp.put("city", prefs.getCity());
                temp.put("state", prefs.getState());
                temp.put("country", prefs.getCountry());
                temp.put("time_zone", TimeZone.getDefault().getID());
            }
            if (!prefs.getDeviceType().isEmpty()) {
                temp.put("terminal", prefs.getDeviceType());
            }
            temp.put("os", "Android");

            JSONArray arr = null;
            // rule_ids arrives as JSON array text and is replaced by a real array; for example
            // "[3,8]" becomes [3,8]. Text that is not a JSON array throws JSONException, and the
            // event is not sent.
            if (params.get("rule_ids") != null) {
                arr = new JSONArray(params.get("rule_ids"));
            }

            if (arr != null) {
                temp.put("rule_ids", arr);
            }

            AndroidNetworking.post(url).addJSONObjectBody(temp).build().getAsString(new ApiResponseHandler(apiType));
        } catch (UnsupportedEncodingException| JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears state through the preference store. Requests already queued are not cancelled.
     */
    @Keep
    public void logoutUser() {
        prefs.logout();
    }

    /**
     * Stores one event locally for the next flushEventLogs instead of sending it. The log's own
     * event map is the base and is created when absent, so the VideoLogs object is changed.
     * event_type, app name, optional address and terminal, and os are layered on top, and the
     * result is saved as JSON text with the log's type, unique id and content id.
     */
    @Keep
    public void saveEventLogs(VideoLogs log) {
        if (eventLogger == null) {
            eventLogger = EventLogger.getInstance(context);
        }
        if (log.getEventLog() == null) {
            log.setEventLog(new HashMap<>());
        }

        JSONObject temp = null;
        try {
            // Added keys replace same-named entries from the event map; for example, an event_type
            // entry there is overwritten by log.getEventType().
            temp = new JSONObject(log.getEventLog());

            temp.put("event_type", log.getEventType());
            temp.put("app_name", prefs.getAppName());
            if (!prefs.getCity().isEmpty()) {
                temp.put("city", prefs.getCity());
                temp.put("state", prefs.getState());
                temp.put("country", prefs.getCountry());
                temp.put("time_zone", TimeZone.getDefault().getID());
            }
            if (!prefs.getDeviceType().isEmpty()) {
                temp.put("terminal", prefs.getDeviceType());
            }
            temp.put("os", "Android");

            JSONArray arr = null;
            if (log.getEventLog().get("rule_ids") != null) {
                // A rule_ids entry that is not a String throws ClassCastException, which the
                // JSONException catch does not cover.
                arr = new JSONArray(log.getEventLog().get("rule_ids"));
            }

            if (arr != null) {
                temp.put("rule_ids", arr);
            }

            eventLogger.logEvent(log.getLogType(), log.getUniqueId(), log.getContentId(), log.getEventType(), temp.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same enrichment as the VideoLogs version, with the identifying fields and map passed
     * separately. The response handler uses this overload to record new users and API failures. A
     * null map yields an event holding only the added keys.
     */
    @Keep
    public void saveEventLogs(String logType, String uniqueId, String contentId, String eventType, HashMap<String, String> params) {
        if (eventLogger == null) {
            eventLogger = EventLogger.getInstance(context);
        }
        if (params == null) {
            params = new HashMap<>();
        }

        JSONObject temp = null;
        try {
            temp = new JSONObject(params);

            temp.put("event_type", eventType);
            temp.put("app_name", prefs.getAppName());
            if (!prefs.getCity().isEmpty()) {
                temp.put("city", prefs.getCity());
                temp.put("state", prefs.getState());
                temp.put("country", prefs.getCountry());
                temp.put("time_zone", TimeZone.getDefault().getID());
            }
            if (!prefs.getDeviceType().isEmpty()) {
                temp.put("terminal", prefs.getDeviceType());
            }
            temp.put("os", "Android");

            JSONArray arr = null;
            // Same rule_ids conversion as logAppEvent. Invalid text throws, and the event is not
            // stored.
            if (params.get("rule_ids") != null) {
                arr = new JSONArray(params.get("rule_ids"));
            }

            if (arr != null) {
                temp.put("rule_ids", arr);
            }

            eventLogger.logEvent(logType, uniqueId, contentId, eventType, temp.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored value is later sent as terminal in saved events, app events and ad logs.
     */
    @Keep
    public void setDeviceType(String deviceType) {
        this.prefs.setDeviceType(deviceType);
    }

    /**
     * Cancels every request in the networking library's queue, not only those built by this
     * instance.
     */
    @Keep
    public void stopAllApiCalls() {
        AndroidNetworking.cancelAll();
    }

    /**
     * Matches the tag each request received from setBody. The event flush and app-event log set no
     * tag, so they are never matched.
     */
    @Keep
    public void stopApiByTag(String tag) {
        AndroidNetworking.cancel(tag);
    }

    /**
     * Resolves the device position into stored address fields. It needs both location permissions,
     * uses the last network fix or waits for one, and saves latitude and longitude. It then sends
     * a geocode GET whose reply (case 5) stores city, county, state, country and zip code. A
     * successful reply does not reach the listener.
     */
    @Keep
    public void updateUserLocation(Context context) {
        final LocationManager mgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Returns without any callback when either permission is missing, so both fine and coarse
        // must be granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.log("LOCATION PERMISSION NOT GIVEN");

            return;
        }

        Location temp = mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (temp == null) {
            // Zero minimum time and distance accept the first fix available, and the listener
            // removes itself after that one update.
            mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, new LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    // Runs at some later time and overwrites the shared url and apiType, so it can
                    // collide with a request being built at that moment.
                    url = "https://maps.googleapis.com/maps/api/geocode/json";
                    apiType = 5;
                    prefs.setLatitude(String.valueOf(location.getLatitude()));
                    prefs.setLongitude(String.valueOf(location.getLongitude()));
                    // With apiType 5, setParams(null) builds the latlng parameter from the
                    // coordinates just saved.
                    setParams(null);
                    mgr.removeUpdates(this);

                    executeGet();
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            });
        } else {
            url = "https://maps.googleapis.com/maps/api/geocode/json";
            apiType = 5;
            prefs.setLatitude(String.valueOf(temp.getLatitude()));
            prefs.setLongitude(String.valueOf(temp.getLongitude()));
            setParams(null);

            executeGet();
        }
    }

    /**
     * Per-request reply handler. It keeps the endpoint id it was created with, so a later
     * selectApi does not change how this reply is parsed. It reads listener, prefs and eventLogger
     * from the outer instance only when the reply arrives.
     */
    private class ApiResponseHandler implements StringRequestListener {
        int apiId;
        /**
         * Events payload sent by flushEventLogs. It is null for every other request, which keeps
         * case 3 from clearing anything.
         */
        JSONObject sentEvents;

        ApiResponseHandler(int apiId) {
            this.apiId = apiId;
        }

        ApiResponseHandler(int apiId, JSONObject sentEvents) {
            this(apiId);
            this.sentEvents = sentEvents;
        }

        /**
         * Passes the raw error body to the listener, then records a local API_FAILED event named
         * after the endpoint, so failures are posted with the next flushEventLogs batch. A failed
         * flush records one as well, and it is sent along with the retried events.
         */
        @Override
        public void onError(ANError error) {
            String errorType;
            Logger.log(context, "Response Code: " + error.getErrorCode() + ": Error body: " + error.getErrorBody());
            Logger.log("API FAIL API=" + apiId + " *** RC=" + error.getErrorCode() + " *** " + error.getErrorBody());
            if (listener != null) {
                listener.onFailure(apiId, error.getErrorBody());
            }

            // Turns the id into a readable name for the failure record. Ids with no name become
            // API_NO_MATCH.
            switch (apiId) {
                case 0:
                    errorType = "API_DEFAULT";
                    break;
                case 1:
                    errorType = "API_INITIALIZE";
                    break;
                case 2:
                    errorType = "API_REGISTER_GCM_ID";
                    break;
                case 3:
                    errorType = "API_LOG_APP_EVENT";
                    break;
                case 4:
                    errorType = "API_AD_EVENT_LOG";
                    break;
                case 5:
                    errorType = "API_UPDATE_ADDRESS";
                    break;
                case 6:
                    errorType = "API_GET_APP_CONFIG";
                    break;
                case 7:
                    errorType = "API_CHANGE_USER_PRESENCE";
                    break;
                case 8:
                    errorType = "API_GET_APP_INIT";
                    break;
                case 101:
                    errorType = "API_GET_PHONE_OTP";
                    break;
                case 102:
                    errorType = "API_VERIFY_PHONE_OTP";
                    break;
                case 103:
                    errorType = "API_LOGOUT";
                    break;
                case 104:
                    errorType = "API_REGISTER_USER";
                    break;
                case 105:
                    errorType = "API_GET_EMAIL_OTP";
                    break;
                case 106:
                    errorType = "API_VERIFY_EMAIL_OTP";
                    break;
                case 107:
                    errorType = "API_EMAIL_SIGN_UP";
                    break;
                case 108:
                    errorType = "API_EMAIL_LOGIN";
                    break;
                case 109:
                    errorType = "API_RESET_PASSWORD";
                    break;
                case 110:
                    errorType = "API_EMAIL_SIGN_UP_WITH_OTP";
                    break;
                case 111:
                    errorType = "API_FORGOT_PASSWORD";
                    break;
                case 112:
                    errorType = "API_GET_OTP";
                    break;
                case 113:
                    errorType = "API_AUTHENTICATE_PHONE";
                    break;
                case 114:
                    errorType = "API_CHANGE_PASSWORD";
                    break;
                case 144:
                    errorType = "API_VERIFY_EMAIL";
                    break;
                case 201:
                    errorType = "API_GET_FOLDERS_LIST";
                    break;
                case 202:
                    errorType = "API_GET_CONTENT_LIST";
                    break;
                case 203:
                    errorType = "API_GET_CONTENT";
                    break;
                case 204:
                    errorType = "API_GET_CONTENT_EXTRA";
                    break;
                case 205:
                    errorType = "API_POST_COMMENT";
                    break;
                case 206:
                    errorType = "API_LIKE_CONTENT";
                    break;
                case 207:
                    errorType = "API_LIKE_COMMENT";
                    break;
                case 208:
                    errorType = "API_GET_TANGO_FEED_LIST";
                    break;
                case 209:
                    errorType = "API_FACEBOOK_LIKE";
                    break;
                case 210:
                    errorType = "API_FACEBOOK_POST_COMMENT";
                    break;
                case 211:
                    errorType = "API_FACEBOOK_GET_FEEDS";
                    break;
                case 212:
                    errorType = "API_GET_YOUTUBE_FEED_LIST";
                    break;
                case 213:
                    errorType = "API_GET_EPG";
                    break;
                case 214:
                    errorType = "API_PREFIX_SEARCH";
                    break;
                case 215:
                    errorType = "API_SEARCH";
                    break;
                case 216:
                    errorType = "API_GET_NOTIFICATIONS";
                    break;
                case 217:
                    errorType = "API_PUBLISH_CONTENT";
                    break;
                case 218:
                    errorType = "API_GET_ALL_CHAT_USERS";
                    break;
                case 219:
                    errorType = "API_GET_CHAT_PER_USER";
                    break;
                case 220:
                    errorType = "API_GET_NEARBY_PLACES";
                    break;
                case 221:
                    errorType = "API_GET_CONTENT_DESCRIPTION";
                    break;
                case 301:
                    errorType = "API_GET_CONTENT_LEADERBOARD";
                    break;
                case 302:
                    errorType = "API_GET_COUPONS";
                    break;
                case 303:
                    errorType = "API_EDIT_USER_PROFILE";
                    break;
                case 304:
                    errorType = "API_GET_USER_PROFILE";
                    break;
                case 305:
                    errorType = "API_UPDATE_USER_PHONE_FRIENDS";
                    break;
                case 306:
                    errorType = "API_USERWALL";
                    break;
                case 307:
                    errorType = "API_GET_GLOBAL_LEADERBOARD";
                    break;
                case 308:
                    errorType = "API_POPULAR_AMONG_FRIENDS";
                    break;
                case 401:
                    errorType = "API_LIVE_STREAM";
                    break;
                case 402:
                    errorType = "API_TERMINATE_LIVE_STREAM";
                    break;
                default:
                    errorType = "API_NO_MATCH";
            }

            HashMap<String, String> log = new HashMap<>();
            log.put("response_code", String.valueOf(error.getErrorCode()));
            log.put("error_body", error.getErrorBody());
            log.put("api_name", errorType);
            // The endpoint name doubles as the content id, and the current time in milliseconds is
            // the unique id. For example, a failed search at time 1700 is stored as
            // api_failure_logs, "1700", API_SEARCH.
            saveEventLogs("api_failure_logs", String.valueOf(System.currentTimeMillis()), errorType, "API_FAILED", log);
        }

        /**
         * Parses the reply by endpoint id. Most branches read responseCode and call onSuccess or
         * onFailure, and some first write credentials or profile data to preferences. A reply that
         * is not valid JSON, or lacks a field read with getInt or getString, throws and is turned
         * into onFailure with the raw text.
         */
        @Override
        public void onResponse(String response) {
            Logger.log("API SUCCESS res: " + apiId);
            try {
                switch (apiId) {
                    // Email verification accepts 200 or 202 as success.
                    case 144: {
                        JSONObject temp = new JSONObject(response);
                        if (listener != null) {
                            if (temp.getInt("responseCode") == 200 || temp.getInt("responseCode") == 202) {
                                listener.onSuccess(apiId, response);
                            } else {
                                listener.onFailure(apiId, response);
                            }
                        }
                        break;
                    }

                    case 1: {
                        JSONObject temp = new JSONObject(response);
                        // responseCode is read as text, so a numeric or string 200 both match. A
                        // reply without a token counts as failure even with a 200.
                        if ((!temp.getString("responseCode").equalsIgnoreCase("200") && !temp.getString("responseCode").equalsIgnoreCase("202")) || !temp.has("token")) {
                            if (listener != null) {
                                listener.onFailure(apiId, response);
                            }
                            break;
                        }
                        // The token is stored before the listener runs, and onSuccess receives
                        // only responseMessage rather than the whole reply.
                        prefs.setToken(temp.getString("token"));
                        if (listener != null) {
                            listener.onSuccess(apiId, temp.getString("responseMessage"));
                        }
                        break;
                    }

                    case 2: {
                        if (listener != null) {
                            JSONObject temp = new JSONObject(response);
                            // Push registration counts only 200 as success; 202 is reported as
                            // failure.
                            if (temp.getString("responseCode").equals("200")) {
                                listener.onSuccess(apiId, response);
                            } else {
                                listener.onFailure(apiId, response);
                            }
                        }
                        break;
                    }

                    case 3: {
                        JSONObject temp = new JSONObject(response);
                        // Only the event flush (and logAppEvent, which shares id 3) reaches here.
                        // A 200 to the flush clears the events it sent; events saved since stay.
                        if (temp.getInt("responseCode") == 200 && sentEvents != null) {
                            if (eventLogger == null) {
                                eventLogger = EventLogger.getInstance(context);
                            }
                            eventLogger.clearEvents(sentEvents);
                        }
                        break;
                    }

                    // Walks the address components of the first result and stores each one whose
                    // first type is locality, administrative_area_level_2,
                    // administrative_area_level_1, country or postal_code. A later component of
                    // the same type overwrites an earlier one. An empty results list throws
                    // IndexOutOfBoundsException, which is swallowed, so the stored address stays
                    // as it was.
                    case 5: {
                        try {
                            AddressResponse temp = gson.fromJson(response, AddressResponse.class);
                            for (int i = 0; i < temp.getResults().get(0).getAddress_components().size(); i++) {
                                if (temp.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("locality")) {
                                    prefs.setCity(temp.getResults().get(0).getAddress_components().get(i).getLong_name());
                                }
                                if (temp.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("administrative_area_level_2")) {
                                    prefs.setCounty(temp.getResults().get(0).getAddress_components().get(i).getLong_name());
                                }
                                if (temp.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("administrative_area_level_1")) {
                                    prefs.setState(temp.getResults().get(0).getAddress_components().get(i).getLong_name());
                                }
                                if (temp.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("country")) {
                                    prefs.setCountry(temp.getResults().get(0).getAddress_components().get(i).getLong_name());
                                }
                                if (temp.getResults().get(0).getAddress_components().get(i).getTypes()[0].equalsIgnoreCase("postal_code")) {
                                    prefs.setZipcode(temp.getResults().get(0).getAddress_components().get(i).getLong_name());
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }

                        break;
                    }

                    // Config, presence and init replies are passed through raw, without checking
                    // responseCode.
                    case 6:
                    case 7:
                    case 8: {
                        if (listener != null) {
                            listener.onSuccess(apiId, response);
                        }
                        break;
                    }

                    case 101: {
                        JSONObject temp = new JSONObject(response);
                        if (listener != null) {
                            if (temp.getInt("responseCode") == 200 || temp.getInt("responseCode") == 202) {
                                listener.onSuccess(apiId, response);
                            } else {
                                listener.onFailure(apiId, response);
                            }
                        }

                        break;
                    }

                    // A 200 stores the returned user id and api key before notifying, so requests
                    // stamped afterwards carry the new identity.
                    case 102: {
                        JSONObject temp = new JSONObject(response);
                        if (temp.getInt("responseCode") == 200) {
                            prefs.setAppUserId(temp.getString("app_user_id"));
                            prefs.setApiKey(temp.getString("apikey"));
                            if (listener != null) {
                                listener.onSuccess(apiId, response);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(apiId, response);
                            }
                        }
                        break;
                    }

                    // Accepts 200 or 202, and both store the returned credentials. Only 200
                    // records a NEW_USER_CREATED event for the next flush.
                    case 104: {
                        JSONObject temp;
                        temp = new JSONObject(response);
                        if (!temp.getString("responseCode").equals("200") && !temp.getString("responseCode").equals("202")) {
                            if (listener != null) {
                                listener.onFailure(apiId, response);
                            }
                            break;
                        }
                        if (temp.getString("responseCode").equals("200")) {
                            saveEventLogs("new_user_logs", String.valueOf(System.currentTimeMillis()), null, "NEW_USER_CREATED", null);
                        }
                        prefs.setAppUserId(temp.getString("app_user_id"));
                        prefs.setApiKey(temp.getString("apikey"));
                        if (listener != null) {
                            listener.onSuccess(apiId, response);
                        }

                        break;
                    }

                    case 105: {
                        JSONObject object = new JSONObject(response);
                        if (listener != null) {
                            // Either 200 or 202 counts as success. Credentials are saved only when
                            // both keys are present, and that save runs after onSuccess, inside
                            // the listener check.
                            if (object.getInt("responseCode") == 200 || object.getInt("responseCode") == 202) {
                                listener.onSuccess(apiId, response);

                                if (object.has("app_user_id") && object.has("apikey")) {
                                    prefs.setAppUserId(object.getString("app_user_id"));
                                    prefs.setApiKey(object.getString("apikey"));
                                }
                            } else {
                                listener.onFailure(apiId, response);
                            }
                        }
                        break;
                    }

                    case 106: {
                        JSONObject object = new JSONObject(response);
                        if (object.getInt("responseCode") == 200) {
                            prefs.setAppUserId(object.getString("app_user_id"));
                            prefs.setApiKey(object.getString("apikey"));
                            if (listener != null) {
                                listener.onSuccess(apiId, response);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(apiId, response);
                            }
                        }
                        break;
                    }

                    case 107:
                    case 108: {
                        JSONObject object = new JSONObject(response);

                        // onSuccess receives the parsed JSONObject here, not the string. Login
                        // (108) also stores the phone, so a login reply without phone throws after
                        // the credentials were saved and is reported as onFailure.
                        if (object.getInt("responseCode") == 200) {
                            prefs.setAppUserId(object.getString("app_user_id"));
                            prefs.setApiKey(object.getString("apikey"));

                            if (apiId == 108) {
                                prefs.setPhone(object.getString("phone"));
                            }

                            if (listener != null) {
                                listener.onSuccess(apiId, object);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(apiId, response);
                            }
                        }
                        break;
                    }

                    case 109:
                    case 111:
                    case 112:
                    case 114:
                    case 401:
                    case 402: {
                        if (listener != null) {
                            JSONObject object = new JSONObject(response);
                            // has(responseCode) makes a reply without one count as failure instead
                            // of throwing.
                            if (object.has("responseCode") && object.getInt("responseCode") == 200) {
                                listener.onSuccess(apiId, response);
                            } else {
                                listener.onFailure(apiId, response);
                            }
                        }
                        break;
                    }

                    case 110: {
                        JSONObject object = new JSONObject(response);
                        if (object.getInt("responseCode") == 200) {
                            prefs.setAppUserId(object.getString("app_user_id"));
                            prefs.setApiKey(object.getString("apikey"));

                            if (listener != null) {
                                listener.onSuccess(apiId, response);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(apiId, response);
                            }
                        }
                        break;
                    }

                    case 113: {
                        JSONObject temp = new JSONObject(response);
                        // Phone authentication stores credentials as OTP verification does, but a
                        // reply without responseCode fails cleanly.
                        if (temp.has("responseCode") && temp.getInt("responseCode") == 200) {
                            prefs.setAppUserId(temp.getString("app_user_id"));
                            prefs.setApiKey(temp.getString("apikey"));
                            if (listener != null) {
                                listener.onSuccess(apiId, response);
                            }
                        } else if (listener != null) {
                            listener.onFailure(apiId, response);
                        }

                        break;
                    }

                    case 201: {
                        if (listener != null) {
                            // The folder list is wrapped as a GenericListResponse with element
                            // type Channel. The TypeToken subclass keeps the generic List type
                            // available to the parser.
                            Type type = new TypeToken<List<Channel>>() {
                            }.getType();
                            JSONObject temp = new JSONObject(response);
                            if (temp.has("responseCode") && temp.getInt("responseCode") == 200) {
                                listener.onSuccess(apiId, new GenericListResponse<>(gson, new JSONObject(response), type));
                            } else {
                                listener.onFailure(apiId, response);
                            }
                        }
                        break;
                    }

                    case 202: {
                        if (listener != null) {
                            // Unlike the list branches, the whole reply is parsed into a typed
                            // model, and responseCode is checked on that object.
                            ContentListResponse temp = gson.fromJson(response, ContentListResponse.class);
                            if (temp.getResponseCode() == 200) {
                                listener.onSuccess(apiId, temp);
                            } else {
                                listener.onFailure(apiId, response);
                            }
                        }
                        break;
                    }

                    case 203: {
                        if (listener != null) {
                            // Any reply the parser turns into an object counts as success, because
                            // responseCode is not checked. An empty reply parses to null and is
                            // reported as failure.
                            ContentVideoResponse temp = gson.fromJson(response, ContentVideoResponse.class);
                            if (temp != null) {
                                listener.onSuccess(apiId, temp);
                            } else {
                                listener.onFailure(apiId, response);
                            }
                        }
                        break;
                    }

                    case 204: {
                        if (listener != null) {
                            ContentExtraResponse temp = gson.fromJson(response, ContentExtraResponse.class);
                            if (temp != null) {
                                listener.onSuccess(apiId, temp);
                            } else {
                                listener.onFailure(apiId, response);
                            }
                        }
                        break;
                    }

                    case 205:
                    case 218:
                    case 219: {
                        if (listener != null) {
                            // Comments and both chat lists all return Conversation items in the
                            // same list wrapper.
                            Type type = new TypeToken<List<Conversation>>() {
                            }.getType();
                            JSONObject temp = new JSONObject(response);
                            if (temp.has("responseCode") && temp.getInt("responseCode") == 200) {
                                listener.onSuccess(apiId, new GenericListResponse<>(gson, new JSONObject(response), type));
                            } else {
                                listener.onFailure(apiId, response);
                            }
                        }

                        break;
                    }

                    // Like replies are always reported as success with the parsed object, whatever
                    // responseCode says.
                    case 206: {
                        if (listener != null) {
                            listener.onSuccess(apiId, new JSONObject(response));
                        }

                        break;
                    }

                    case 207: {
                        if (listener != null) {
                            JSONObject temp = new JSONObject(response);
                            // A reply without responseCode calls neither callback.
                            if (temp.has("responseCode")) {
                                if (temp.getInt("responseCode") == 200) {
                                    listener.onSuccess(apiId, temp);
                                } else {
                                    listener.onFailure(apiId, response);
                                }
                            }
                        }

                        break;
                    }

                    case 208: {
                        if (listener != null) {
                            JSONObject temp = new JSONObject(response);
                            if (temp.getInt("responseCode") == 200) {
                                // Only the data field is parsed into the feed model; getString
                                // returns that nested object as JSON text for the parser.
                                TangoFeedResponse tangoFeedResponse = gson.fromJson(temp.getString("data"), TangoFeedResponse.class);
                                listener.onSuccess(apiId, tangoFeedResponse);
                            } else {
                                listener.onFailure(apiId, response);
                            }
                        }
                        break;
                    }

                    case 212: {
                        if (listener != null) {
                            YoutubeFeedsResponse temp = gson.fromJson(response, YoutubeFeedsResponse.class);
                            listener.onSuccess(apiId, temp);
                        }
                        break;
                    }

                    case 213: {
                        if (listener != null) {
                            Type type = new TypeToken<List<EPGChannels>>() {
                            }.getType();
                            JSONObject temp = new JSONObject(response);
                            if (temp.has("responseCode") && temp.getInt("responseCode") == 200) {
                                listener.onSuccess(apiId, new GenericListResponse<>(gson, new JSONObject(response), type));
                            } else {
                                listener.onFailure(apiId, response);
                            }
                        }

                        break;
                    }

                    // Prefix search and full search report success without checking responseCode,
                    // wrapping Program items in the list type.
                    case 214: {
                        if (listener != null) {
                            Type type = new TypeToken<List<Program>>() {
                            }.getType();
                            listener.onSuccess(apiId, new GenericListResponse<>(gson, new JSONObject(response), type));
                        }

                        break;
                    }

                    case 215: {
                        if (listener != null) {
                            new JSONObject(response);
                            Type type = new TypeToken<List<Program>>() {
                            }.getType();
                            listener.onSuccess(apiId, new GenericListResponse<>(gson, new JSONObject(response), type));
                        }

                        break;
                    }

                    case 216: {
                        if (listener != null) {
                            NotificationResponse temp = gson.fromJson(response, NotificationResponse.class);
                            listener.onSuccess(apiId, temp);
                        }

                        break;
                    }

                    case 217: {
                        if (listener != null) {
                            JSONObject temp = new JSONObject(response);
                            // Publishing counts only a numeric 200 as success and passes the
                            // parsed object on.
                            if (temp.getInt("responseCode") == 200) {
                                listener.onSuccess(apiId, temp);
                            } else {
                                listener.onFailure(apiId, response);
                            }
                        }

                        break;
                    }

                    case 220: {
                        if (listener != null) {
                            JSONObject temp = new JSONObject(response);

                            // Nearby-place replies use a status string instead of responseCode. OK
                            // becomes a LoungeResponse marked 200, with one Program per place
                            // carrying its name and, when photos exist, a thumbnail URL built from
                            // the first photo reference and the stored places key. Any other
                            // status is a failure.
                            if (temp.getString("status").equals("OK")) {
                                LoungeResponse lounge = new LoungeResponse();
                                lounge.setResponseCode(200);

                                ArrayList<Program> programs = new ArrayList<>();
                                JSONArray arr = temp.getJSONArray("results");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject place = arr.getJSONObject(i);
                                    Program program = new Program();
                                    program.setName(place.getString("name"));
                                    if (place.has("photos")) {
                                        program.setThumbnail("https://maps.googleapis.com/maps/api/place/photo?maxwidth=768&photoreference=" + place.getJSONArray("photos").getJSONObject(0).getString("photo_reference") + "&key=" + prefs.getPlacesApiKey());
                                    }
                                    programs.add(program);
                                }

                                lounge.setList(programs);

                                listener.onSuccess(apiId, lounge);
                            } else {
                                listener.onFailure(apiId, response);
                            }
                        }
                        break;
                    }

                    case 221: {
                        if (listener != null) {
                            JSONObject temp = new JSONObject(response);
                            // The description must be present, non-empty and not the text null,
                            // which is how getString renders a JSON null. Only then is
                            // responseCode checked, and onSuccess receives just the description.
                            if (temp.has("responseCode") && temp.has("description") && temp.getString("description") != null && !temp.getString("description").isEmpty() && !temp.getString("description").equals("null")) {
                                if (temp.getInt("responseCode") == 200) {
                                    listener.onSuccess(apiId, temp.getString("description"));
                                } else {
                                    listener.onFailure(apiId, response);
                                }
                            } else {
                                listener.onFailure(apiId, response);
                            }
                        }
                        break;
                    }

                    // Leaderboard, coupon, profile and wall replies are parsed into their models
                    // and passed on without a responseCode check.
                    case 301: {
                        if (listener != null) {
                            ProgramLeaderboardResponse temp = gson.fromJson(response, ProgramLeaderboardResponse.class);
                            listener.onSuccess(apiId, temp);
                        }

                        break;
                    }

                    case 302: {
                        if (listener != null) {
                            GamificationCouponsResponse temp = gson.fromJson(response, GamificationCouponsResponse.class);
                            listener.onSuccess(apiId, temp);
                        }

                        break;
                    }

                    case 303: {
                        if (listener != null) {
                            JSONObject temp = new JSONObject(response);
                            // On 200 or 202, first name, email and picture URL are copied into
                            // preferences when present, before the raw reply is passed on.
                            if (temp.getInt("responseCode") == 200 || temp.getInt("responseCode") == 202) {
                                if (temp.has("first_name") && temp.getString("first_name") != null){
                                    prefs.setFirstName(temp.getString("first_name"));
                                }
                                if (temp.has("email") && temp.getString("email") != null){
                                    prefs.setEmail(temp.getString("email"));
                                }
                                if (temp.has("profile_pic_url") && temp.getString("profile_pic_url") != null){
                                    prefs.setProfilePicUrl(temp.getString("profile_pic_url"));
                                }

                                listener.onSuccess(apiId, response);
                            } else {
                                listener.onFailure(apiId, response);
                            }
                        }

                        break;
                    }

                    case 304: {
                        if (listener != null) {
                            GetProfileResponse temp = gson.fromJson(response, GetProfileResponse.class);
                            listener.onSuccess(apiId, temp);
                        }

                        break;
                    }

                    case 306: {
                        if (listener != null) {
                            GamificationUserwallResponse temp = gson.fromJson(response, GamificationUserwallResponse.class);
                            listener.onSuccess(apiId, temp);
                        }

                        break;
                    }

                    case 307: {
                        if (listener != null) {
                            GlobalLeaderboardResponse temp = gson.fromJson(response, GlobalLeaderboardResponse.class);
                            listener.onSuccess(apiId, temp);
                        }

                        break;
                    }

                    case 308: {
                        if (listener != null) {
                            Type type = new TypeToken<List<Program>>() {
                            }.getType();
                            JSONObject temp = new JSONObject(response);
                            if (temp.has("responseCode") && temp.getInt("responseCode") == 200) {
                                listener.onSuccess(apiId, new GenericListResponse<>(gson, new JSONObject(response), type));
                            } else {
                                listener.onFailure(apiId, response);
                            }
                        }

                        break;
                    }

                    // Reached by the ad event log (4) and the friends update (305), whose raw
                    // replies go straight to onSuccess.
                    default:{
                        if (listener != null) {
                            listener.onSuccess(apiId, response);
                        }
                        break;
                    }
                }
            } catch (JSONException | JsonSyntaxException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailure(apiId, response);
                }
            }
        }
    }
}
