/*
 * Declares start, finish and failure hooks, plus a success call that carries the DNS reply and a
 * separate DNS failure call with its message.
 */
package com.lorvira.sunsetiptvbox.interfaces

import com.lorvira.sunsetiptvbox.callback.GetAppDNSCallback

/** Answers of GetAppDNSPresenter. */
interface GetAppDNSInterface {
    fun atStart()
    fun onFailed(message: String?)
    fun onFinish()
    fun onDNSReceivedSuccessfully(getAppDNS: GetAppDNSCallback?)
    fun onDNSReceivedFailed(message: String?)
}
