/*
 * Times one download of the server's guide and shows its rate, size and duration. The click
 * handler disables the button and runs download on the IO dispatcher in the view's lifecycle
 * scope. It then writes the result or the error and enables the button again. download chooses the
 * guide URL by app type and times only the request itself.
 */
package com.lorvira.sunsetiptvbox.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.WebServiceHandler.ApiClient
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Measures the download speed from the playlist's server by fetching its guide (the largest file it serves). */
class SpeedTestFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_speed_test, container, false)
        val result = view.findViewById<TextView>(R.id.tv_speed_result)
        val start = view.findViewById<View>(R.id.btn_start_speed_test)
        start.setOnClickListener {
            // The button stays disabled until the test ends, so no second download can start in
            // the meantime.
            start.isEnabled = false
            result.setText(R.string.settings_speed_test_running)
            // The background work is given the application context, not the fragment's.
            val context = requireContext().applicationContext
            viewLifecycleOwner.lifecycleScope.launch {
                result.text = try {
                    val (bytes, millis) = withContext(Dispatchers.IO) { download(context) }
                    // The rate is kilobits per millisecond, which equals megabits per second. For
                    // example, 2,500,000 bytes in 4000 ms gives 20,000,000 bits / 1000 / 4000 =
                    // 5.0. millis is kept at least 1 so it never divides by zero, and the size is
                    // shown in KiB.
                    getString(R.string.settings_speed_test_result, bytes * 8.0 / 1000.0 / millis.coerceAtLeast(1), bytes / 1024, millis)
                } catch (e: Exception) {
                    // Any exception from the download is shown with its message, or with its class
                    // name when it has no message.
                    getString(R.string.settings_speed_test_failed, e.message ?: e.javaClass.simpleName)
                }
                start.isEnabled = true
            }
        }
        return view
    }

    /** The guide's size in bytes and the milliseconds its download took. */
    private fun download(context: Context): Pair<Long, Long> {
        val server = ApiClient.serverUrl(context)
        // OneStream apps fetch the guide with their token. Other apps use xmltv.php with the
        // stored username and password, sent as empty strings when absent.
        val request = if (Common.getCurrentAPPType(context) == AppConst.TYPE_ONESTREAM_API) {
            ApiClient.get(ApiClient.url(server, "/onestream/api/epg"), Common.getOneStreamToken(context))
        } else {
            val login = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            ApiClient.get(
                ApiClient.url(
                    server, "/xmltv.php",
                    "username" to (login.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""),
                    "password" to (login.getString(AppConst.LOGIN_PREF_PASSWORD, "") ?: ""),
                ),
            )
        }
        // Timing starts after the request is built, so only the execute call and the conversion of
        // its reply to bytes are counted.
        val started = System.nanoTime()
        val bytes = ApiClient.execute(request).toByteArray().size.toLong()
        // Nanoseconds are divided down to whole milliseconds, so a download under 1 ms yields 0.
        return bytes to (System.nanoTime() - started) / 1_000_000
    }
}
