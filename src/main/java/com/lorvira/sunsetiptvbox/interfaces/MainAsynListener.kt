/*
 * Callback for an async request: the parsed body with its code and success flag, or only an error
 * code.
 */
package com.lorvira.sunsetiptvbox.interfaces

interface MainAsynListener<T> {
    fun onPostSuccess(body: T?, code: Int, success: Boolean)
    fun onPostError(code: Int)
}
