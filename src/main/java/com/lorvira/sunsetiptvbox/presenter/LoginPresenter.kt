/*
 * Each public method builds one request against ApiClient.serverUrl(context), enqueues it with the
 * class its reply is parsed into, and sends success or failure to a matching LoginInterface
 * method. Nothing here retries or caches a reply. validateLoginOneStream sends an auth token
 * rather than the username and password.
 */
package com.lorvira.sunsetiptvbox.presenter

import android.content.Context
import com.lorvira.sunsetiptvbox.WebServiceHandler.ApiClient
import com.lorvira.sunsetiptvbox.callback.LoginCallback
import com.lorvira.sunsetiptvbox.callback.LoginCallbackOneStream
import com.lorvira.sunsetiptvbox.callback.LoginCallbackOneStreamAuthToken
import com.lorvira.sunsetiptvbox.interfaces.LoginInterface
import com.lorvira.sunsetiptvbox.utils.AppConst

/**
 * Logs a playlist in at the server URL stored in the login preferences: the player API for Xtream
 * style playlists, the token and user calls for 1-Stream ones. Replies go to the LoginInterface on
 * the main thread.
 */
class LoginPresenter(private val loginInterface: LoginInterface, private val context: Context) {

    /**
     * atStart runs before the request is enqueued, so the interface hears the start before any
     * reply can arrive; the reply is tagged "validateLogin".
     */
    fun validateLogin(username: String, password: String) {
        loginInterface.atStart()
        ApiClient.enqueue(
            loginRequest(username, password), LoginCallback::class.java,
            { loginInterface.validateLogin(it, "validateLogin") },
            { loginInterface.magFailedtoLogin(it) },
        )
    }

    /**
     * Sends the same request as validateLogin to the one stored server URL; dnsList only passes
     * through to both callbacks.
     */
    fun validateLoginMultiDns(username: String, password: String, dnsList: ArrayList<String>) {
        loginInterface.atStart()
        ApiClient.enqueue(
            loginRequest(username, password), LoginCallback::class.java,
            { loginInterface.validateloginMultiDNS(it, AppConst.VALIDATE_LOGIN, dnsList) },
            { loginInterface.magFailedtoLoginMultiDNS(dnsList, it) },
        )
    }

    /**
     * Unlike the Xtream calls, neither token overload calls atStart.
     */
    fun validateAndGetAuthTokenOneStream(username: String, password: String) {
        ApiClient.enqueue(
            tokenRequest(username, password), LoginCallbackOneStreamAuthToken::class.java,
            { loginInterface.validateOneStreamAuthTokenSuccess(it) },
            { loginInterface.validateOneStreamAuthTokenFailed(it) },
        )
    }

    /**
     * Differs from the overload above only in its failure path, which also passes dnsList on.
     */
    fun validateAndGetAuthTokenOneStream(username: String, password: String, dnsList: ArrayList<String>) {
        ApiClient.enqueue(
            tokenRequest(username, password), LoginCallbackOneStreamAuthToken::class.java,
            { loginInterface.validateOneStreamAuthTokenSuccess(it) },
            { loginInterface.validateOneStreamAuthTokenFailed(it, dnsList) },
        )
    }

    fun validateLoginOneStream(authToken: String) {
        val request = ApiClient.get(ApiClient.url(ApiClient.serverUrl(context), "/onestream/api/user"), authToken)
        ApiClient.enqueue(
            request, LoginCallbackOneStream::class.java,
            { loginInterface.validateLoginOneStreamAPI(it) },
            {
                // onFinish comes before onFailed on failure, while the success path calls only
                // validateLoginOneStreamAPI.
                loginInterface.onFinish()
                loginInterface.onFailed(it)
            },
        )
    }

    /**
     * Builds a GET to /player_api.php, with username and password added through ApiClient.url.
     */
    private fun loginRequest(username: String, password: String) = ApiClient.get(
        ApiClient.url(
            ApiClient.serverUrl(context), "/player_api.php",
            "username" to username, "password" to password,
        ),
    )

    /**
     * Posts username and password as form fields to /onestream/api/token.
     */
    private fun tokenRequest(username: String, password: String) = ApiClient.postForm(
        ApiClient.url(ApiClient.serverUrl(context), "/onestream/api/token"),
        "username" to username, "password" to password,
    )
}
