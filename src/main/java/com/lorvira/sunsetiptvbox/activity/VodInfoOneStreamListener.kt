package com.lorvira.sunsetiptvbox.activity

import S1.e_2
import S1.g_2
import S1.r_2

/**
 * Every override only forwards to the inherited default, so behaviour matches g_2.b_2 unchanged.
 */
class VodInfoOneStreamListener : g_2.b_2 {
    override fun onCancel(request: g_2) {
        super<g_2.b_2>.onCancel(request)
    }

    override fun onError(request: g_2, result: e_2) {
        super<g_2.b_2>.onError(request, result)
    }

    override fun onStart(request: g_2) {
        super<g_2.b_2>.onStart(request)
    }

    override fun onSuccess(request: g_2, result: r_2) {
        super<g_2.b_2>.onSuccess(request, result)
    }
}
