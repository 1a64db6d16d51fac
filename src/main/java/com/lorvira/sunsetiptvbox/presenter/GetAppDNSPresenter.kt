package com.lorvira.sunsetiptvbox.presenter

import android.content.Context
import com.lorvira.sunsetiptvbox.WebServiceHandler.ApiClient
import com.lorvira.sunsetiptvbox.callback.GetAppDNSCallback
import com.lorvira.sunsetiptvbox.interfaces.GetAppDNSInterface
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common

/**
 * Asks the licence panel (AppConst.PANEL_BASE_URL) for this app's server list, sending the panel
 * user and the nonce that its signed reply must carry back.
 */
class GetAppDNSPresenter(private val getAppDNSInterface: GetAppDNSInterface, private val context: Context) {

    fun checkAndValidateDNSFromPanel() {
        val request = ApiClient.postForm(
            ApiClient.url(AppConst.PANEL_BASE_URL, "/panel/api/dns"),
            "username" to AppConst.SBP_PANEL_API_USERNAME,
            "nonce" to Common.getRandomNumber().toString(),
            "package" to context.packageName,
        )
        ApiClient.enqueue(
            request, GetAppDNSCallback::class.java,
            { getAppDNSInterface.onDNSReceivedSuccessfully(it) },
            { getAppDNSInterface.onDNSReceivedFailed(it) },
        )
    }
}
