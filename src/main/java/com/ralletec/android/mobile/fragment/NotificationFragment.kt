/*
 * Shows a paged list of notifications inside a LandingActivity host and acts on taps. onCreateView
 * inflates the layout, binds the views in initViews, attaches the click and scroll listeners, then
 * requests page zero through the host's SDK with this fragment as listener. A successful reply of
 * request type 216 is appended to the shared notification list, shown through a single adapter,
 * and passed as JSON to the host's cache manager. Scrolling near the end raises page and requests
 * the next one, so page and the list grow together for the life of the view.
 */
package com.ralletec.android.mobile.fragment

import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.ListView
import android.widget.TextView
import com.bralalia.android.library.ttc.api.ApiListener
import com.bralalia.android.library.ttc.model.NotificationResponse
import com.bralalia.android.library.ttc.model.TeleTangoNotification
import com.google.gson.Gson
import com.ralletec.android.mobile.activity.LandingActivity
import com.ralletec.android.mobile.adapter.NotificationAdapter
import com.ralletec.android.mobile.util.AppPreferences
import com.sonymusic.mersal_tamil_movie_songs.R

class NotificationFragment : Fragment(), OnItemClickListener, ApiListener {

    private var activityContext: Context? = null
    private var fragmentView: View? = null

    /**
     * Holds every page received so far in arrival order; the adapter and item clicks both index
     * into it, so a row position is also an index here.
     */
    private lateinit var teleTangoNotificationList: ArrayList<TeleTangoNotification>

    private lateinit var notificationListAdapter: NotificationAdapter

    private lateinit var lvNotificationList: ListView
    private lateinit var txtNoNotification: TextView

    /**
     * page is the zero-based page last requested and limit is the page size; initViews resets
     * both, and they are sent as request parameters.
     */
    private var page: Int = 0
    private var limit: Int = 0

    private var adapterMode: Int = 0

    private var cache: HashMap<*, *>? = null

    private var appPreferences: AppPreferences? = null

    private lateinit var gson: Gson

    /**
     * Must run after fragmentView is inflated and before setupListeners or loadNotifications,
     * because it sets the lateinit views and the list they use; page restarts at 0 and limit at
     * 20.
     */
    fun initViews() {
        activityContext = activity
        appPreferences = AppPreferences.getInstance(activityContext)

        gson = Gson()

        page = 0
        limit = 20

        lvNotificationList = fragmentView!!.findViewById<View>(R.id.lv_notification_list) as ListView
        txtNoNotification = fragmentView!!.findViewById<View>(R.id.txt_no_notification_label) as TextView

        teleTangoNotificationList = ArrayList<TeleTangoNotification>()
    }

    override fun onProgress(type: Int, apiElapsed: Long, totalElapsed: Long) {

    }

    override fun onSuccess(type: Int, `object`: Any?) {
        when (type) {
            // request type of the notifications call
            216 -> {
                // The cast requires a NotificationResponse for this type, and the response is
                // serialized with Gson only after it has been shown.
                this.showNotifications(`object` as NotificationResponse)

                (activityContext as LandingActivity).cacheManager.save(gson.toJson(`object`))
            }
        }
    }

    override fun onFailure(type: Int, message: String?) {

    }

    fun showNotifications(notificationResponse: NotificationResponse?) {
        if (notificationResponse != null && notificationResponse.list != null) {
            // Appends the page to the list; a null response or null list keeps the previous items.
            teleTangoNotificationList.addAll(notificationResponse.list)
        }

        // The adapter is created on the first response only; later responses hand the same grown
        // list to setNotifications.
        if (lvNotificationList.adapter == null) {
            notificationListAdapter = NotificationAdapter(activityContext, teleTangoNotificationList, adapterMode)
            lvNotificationList.adapter = notificationListAdapter
        } else {
            notificationListAdapter.setNotifications(teleTangoNotificationList)
        }

        // The empty label shows only while no page has produced any item.
        txtNoNotification.visibility = if (teleTangoNotificationList.isEmpty()) View.VISIBLE else View.GONE
    }

    fun setupListeners() {
        lvNotificationList.onItemClickListener = this
        lvNotificationList.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {

            }

            override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // request the next page once the visible items reach five before the end of the loaded pages
                if (firstVisibleItem + visibleItemCount >= (page + 1) * limit - 5 && teleTangoNotificationList.size >= limit) {
                    // With limit 20, the threshold on page 0 is 15, so once items up to position
                    // 14 are in view and at least 20 are loaded, page becomes 1 and the threshold
                    // moves to 35; raising page first means later onScroll calls below 35 do not
                    // request again.
                    page++
                    loadNotifications()
                }
            }
        })
    }

    fun loadNotifications() {
        // Both values go as strings, and type 216 selects the notifications call that onSuccess
        // matches.
        val data: MutableMap<String, String> = HashMap<String, String>()

        data.put("limit", limit.toString())
        data.put("page", page.toString())

        (activityContext as LandingActivity).interactiveSdk
                .selectApi(216)
                .setParams(data)
                .setListener(this)
                .setBody("API_GET_NOTIFICATIONS_TAG")
                .send()
    }

    fun onChannelOpened() {
        // Pops this fragment first, then opens the channel whose id onItemClick has just stored in
        // preferences.
        fragmentManager.popBackStack()
        (activityContext as LandingActivity).openChannel(appPreferences!!.channelId, false)
    }

    fun clearCache() {
        if (cache != null) {
            cache!!.clear()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentView = inflater.inflate(R.layout.fragment_notification, container, false)

        initViews()
        setupListeners()
        loadNotifications()

        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Rows of type program fetch the program named by action, and rows of type channel store
        // action as the channel id before opening it; any other type does nothing.
        if (teleTangoNotificationList[position].type == "program") {
            (activityContext as LandingActivity).fetchProgram(teleTangoNotificationList[position].action)
        } else if (teleTangoNotificationList[position].type == "channel") {
            appPreferences!!.setChannelId(teleTangoNotificationList[position].action)
            onChannelOpened()
        }
    }
}
