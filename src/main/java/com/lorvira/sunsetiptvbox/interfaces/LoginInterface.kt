/*
 * Declares the callbacks a login view implements. They cover start, finish and failure, plus
 * result calls for the single-server, multi-DNS, activation and OneStream login paths, each
 * carrying its reply or message.
 */
package com.lorvira.sunsetiptvbox.interfaces

import com.lorvira.sunsetiptvbox.callback.LoginCallback
import com.lorvira.sunsetiptvbox.callback.LoginCallbackOneStream
import com.lorvira.sunsetiptvbox.callback.LoginCallbackOneStreamAuthToken

/** Answers of LoginPresenter. */
interface LoginInterface {
    fun atStart()
    fun onFailed(message: String?)
    fun onFinish()
    fun stopLoader(message: String?)
    fun magFailedtoLogin(message: String?)
    /**
     * The index and DNS list are passed along with the reply as given, and nothing here fixes
     * their meaning.
     */
    fun reValidateLogin(callback: LoginCallback?, message: String?, index: Int, dnsList: ArrayList<String>?)
    fun validateloginMultiDNS(callback: LoginCallback?, fromWhere: String?, dnsList: ArrayList<String>?)
    fun stopLoaderMultiDNS(dnsList: ArrayList<String>?, message: String?)
    fun magFailedtoLoginMultiDNS(dnsList: ArrayList<String>?, message: String?)
    fun validateLogin(callback: LoginCallback?, status: String?)
    fun validateLoginActivation(code: String?, body: String?)
    fun validateLoginActivationFailed(message: String?)
    fun validateLoginOneStreamAPI(callback: LoginCallbackOneStream?)
    fun validateOneStreamAuthTokenSuccess(callback: LoginCallbackOneStreamAuthToken?)
    /**
     * Two overloads exist: this one also carries the DNS list, and the other carries only the
     * message.
     */
    fun validateOneStreamAuthTokenFailed(message: String?, dnsList: ArrayList<String>?)
    fun validateOneStreamAuthTokenFailed(message: String?)
}
