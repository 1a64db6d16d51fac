package com.lorvira.sunsetiptvbox.WebServiceHandler

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.lorvira.sunsetiptvbox.utils.AppConst
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * HTTP calls to the provider's server and the licence panel: requests built from the stored server
 * URL, JSON replies parsed with Gson and handed back on the main thread.
 */
object ApiClient {
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()
    val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The playlist's server URL as stored at login, without a trailing slash. */
    fun serverUrl(context: Context): String =
        (context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "") ?: "").trim().trimEnd('/')

    /** `base/path` with the query parameters given, values encoded. */
    fun url(base: String, path: String, vararg query: Pair<String, String>): HttpUrl {
        val builder = (base.trimEnd('/') + path).toHttpUrl().newBuilder()
        query.forEach { builder.addQueryParameter(it.first, it.second) }
        return builder.build()
    }

    fun get(url: HttpUrl, token: String? = null): Request {
        val builder = Request.Builder().url(url)
        if (token != null) builder.header("Authorization", "Bearer $token")
        return builder.build()
    }

    fun postForm(url: HttpUrl, vararg fields: Pair<String, String>): Request {
        val form = FormBody.Builder()
        fields.forEach { form.add(it.first, it.second) }
        return Request.Builder().url(url).post(form.build()).build()
    }

    /** Runs the request on this thread; the body of a 2xx reply, else an IOException. */
    fun execute(request: Request): String {
        client.newCall(request).execute().use { response ->
            val body = response.body?.string() ?: ""
            if (!response.isSuccessful) throw IOException(errorMessage(response.code, body))
            return body
        }
    }

    fun <T> executeJson(request: Request, type: Class<T>): T? = gson.fromJson(execute(request), type)

    /**
     * Runs the request in the background and calls back on the main thread with the parsed reply,
     * or with the failure's message.
     */
    fun <T> enqueue(request: Request, type: Class<T>, onSuccess: (T?) -> Unit, onError: (String?) -> Unit) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError(e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.use { it.body?.string() ?: "" }
                if (!response.isSuccessful) {
                    mainHandler.post { onError(errorMessage(response.code, body)) }
                    return
                }
                val parsed = try {
                    gson.fromJson(body, type)
                } catch (e: Exception) {
                    mainHandler.post { onError(e.message) }
                    return
                }
                mainHandler.post { onSuccess(parsed) }
            }
        })
    }

    private fun errorMessage(code: Int, body: String): String =
        try {
            gson.fromJson(body, Map::class.java)?.get("message")?.toString() ?: "HTTP $code"
        } catch (e: Exception) {
            "HTTP $code"
        }
}
