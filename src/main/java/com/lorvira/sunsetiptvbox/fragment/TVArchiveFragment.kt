/*
 * Shows one day of a channel's programmes as a list and, on a click, plays that programme from the
 * server's timeshift archive. newInstance filters the guide to the day and stores only starts,
 * stops and titles as parallel string lists in the arguments. onCreateView formats those lists
 * into rows. playArchive looks up the clicked start among the get_simple_data_table listings and
 * builds the player URL from the match.
 */
package com.lorvira.sunsetiptvbox.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.gson.annotations.SerializedName
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.WebServiceHandler.ApiClient
import com.lorvira.sunsetiptvbox.player.SmartersPlayerIJK
import com.lorvira.sunsetiptvbox.pojo.XMLTVProgrammePojo
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One page of a channel's archive (TVArchiveViewPagerAdapter): the programmes of one day (its
 * category, "yyyy-MM-dd") from the guide. A click asks the server's API (get_simple_data_table) for
 * that programme's listing and, when it has an archive, plays its timeshift URL in SmartersPlayerIJK.
 */
class TVArchiveFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tv_archive, container, false)
        val args = requireArguments()
        // The three lists are parallel, one entry per programme, and rows index stops and titles
        // by the start list's indices.
        val starts = args.getStringArrayList(ARG_STARTS) ?: arrayListOf()
        val stops = args.getStringArrayList(ARG_STOPS) ?: arrayListOf()
        val titles = args.getStringArrayList(ARG_TITLES) ?: arrayListOf()
        // Rows show hour and minute in device time: a start of 20:30 and a stop of 21:15 give
        // "20:30 - 21:15  News".
        val time = SimpleDateFormat("HH:mm", Locale.US)
        fun at(epgTime: String) = time.format(Date(Common.epgTimeConverter(epgTime, context)))
        view.findViewById<TextView>(R.id.tv_archive_day).text = args.getString(ARG_CATEGORY)
        val list = view.findViewById<ListView>(R.id.tv_archive_lv_programmes)
        list.adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_list_item_1,
            starts.indices.map { "${at(starts[it])} - ${at(stops[it])}  ${titles[it]}" },
        )
        // The click passes the raw guide start string, which playArchive converts again for
        // matching.
        list.setOnItemClickListener { _, _, position, _ -> playArchive(starts[position], titles[position]) }
        return view
    }

    private fun playArchive(start: String, title: String) {
        // Returns without action when the fragment is detached or the arguments hold no stream id.
        val context = context ?: return
        val args = requireArguments()
        val streamID = args.getString(ARG_STREAM_ID) ?: return
        val prefs = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        val username = prefs.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
        val password = prefs.getString(AppConst.LOGIN_PREF_PASSWORD, "") ?: ""
        val base = ApiClient.serverUrl(context)
        val request = ApiClient.get(
            ApiClient.url(
                base, "/player_api.php", "username" to username, "password" to password,
                "action" to "get_simple_data_table", "stream_id" to streamID,
            ),
        )
        // Listings give start_timestamp as seconds in a string, so the converted guide time is cut
        // to seconds and compared as text: 1700000000000 ms becomes "1700000000".
        val startSeconds = (Common.epgTimeConverter(start, context) / 1000).toString()
        // enqueue gets the reply type and two callbacks. The first receives the parsed reply. The
        // second receives an error message, which is shown, or replaced by the not-in-archive text
        // when null.
        ApiClient.enqueue(request, SimpleDataTable::class.java, { reply ->
            val listing = reply?.listings?.firstOrNull { it.startTimestamp == startSeconds && it.hasArchive == 1 }
            // Nothing happens if the fragment has left its activity before the reply arrives.
            val activity = activity ?: return@enqueue
            if (listing == null) {
                Common.showToast(activity, getString(R.string.catch_up_not_in_archive))
                return@enqueue
            }
            // The length in whole minutes comes from the two timestamps, with a missing or
            // non-numeric one counted as 0: 1700003600 - 1700000000 = 3600 s gives 60.
            val minutes = ((listing.stopTimestamp?.toLongOrNull() ?: 0L) - (listing.startTimestamp?.toLongOrNull() ?: 0L)) / 60
            // The listing's start text is rewritten from "yyyy-MM-dd HH:mm:ss" to
            // "yyyy-MM-dd:HH-mm" for the path, and a missing or unparsable start makes parse
            // throw.
            val serverStart = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US)
                .format(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(listing.start ?: "")!!)
            // The URL path is the server, then timeshift, username, password, minutes, start and
            // stream id, ending in .ts.
            startActivity(
                Intent(activity, SmartersPlayerIJK::class.java)
                    .putExtra("type", "catch_up")
                    .putExtra("episodeName", args.getString(ARG_CHANNEL_NAME) + " - " + title)
                    .putExtra("videoURL", "$base/timeshift/$username/$password/$minutes/$serverStart/$streamID.ts"),
            )
        }, { message ->
            activity?.let { Common.showToast(it, message ?: getString(R.string.catch_up_not_in_archive)) }
        })
    }

    /** The reply of get_simple_data_table: the channel's listings with their archive flags. */
    private class SimpleDataTable {
        /**
         * Maps the reply's epg_listings array, and stays null when the key is absent.
         */
        @SerializedName("epg_listings")
        var listings: List<Listing>? = null
    }

    /**
     * One guide entry: timestamps arrive as strings and are compared or parsed as text, while
     * has_archive arrives as a number.
     */
    private class Listing {
        @SerializedName("start")
        var start: String? = null

        @SerializedName("start_timestamp")
        var startTimestamp: String? = null

        @SerializedName("stop_timestamp")
        var stopTimestamp: String? = null

        /**
         * Only the value 1 counts as archived.
         */
        @SerializedName("has_archive")
        var hasArchive: Int? = null
    }

    /**
     * The argument keys are private, so pages carry their data only through newInstance.
     */
    companion object {
        private const val ARG_CATEGORY = "category"
        private const val ARG_STREAM_ID = "openedStreamId"
        private const val ARG_CHANNEL_NAME = "channelName"
        private const val ARG_STARTS = "starts"
        private const val ARG_STOPS = "stops"
        private const val ARG_TITLES = "titles"

        /** The day ("yyyy-MM-dd", device time) a guide time falls on: the archive's page category. */
        fun dayOf(epgTime: String?): String =
            SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(Common.epgTimeConverter(epgTime, null)))

        /**
         * The page of the programmes of [epg] on the day [category]. The other channel values, [tag]
         * and [position] are what the pager gives every page; the page uses the stream id and name.
         */
        fun newInstance(
            category: String?,
            epg: ArrayList<XMLTVProgrammePojo>,
            openedStreamId: String,
            openedNum: String?,
            channelName: String?,
            channelIcon: String?,
            channelId: String?,
            channelDuration: String?,
            tag: String,
            position: Int,
        ): TVArchiveFragment {
            // A programme is kept when its start falls on category in device time, and a null
            // category matches no day, which leaves the page empty.
            val day = epg.filter { dayOf(it.start) == category }
            return TVArchiveFragment().apply {
                // A null start, stop or title becomes an empty string, so the three lists keep the
                // same length.
                arguments = bundleOf(
                    ARG_CATEGORY to category,
                    ARG_STREAM_ID to openedStreamId,
                    ARG_CHANNEL_NAME to channelName,
                    ARG_STARTS to ArrayList(day.map { it.start ?: "" }),
                    ARG_STOPS to ArrayList(day.map { it.stop ?: "" }),
                    ARG_TITLES to ArrayList(day.map { it.title ?: "" }),
                )
            }
        }
    }
}
