// Stand-in for the billing service (not rebuilt: the project holds no purchase, billing or trial API).
// It lists this device only and answers unpaid; `paid` changes only by a test's own call.
package com.lorvira.sunsetiptvbox.stubs.billing

import android.os.Build
import com.lorvira.sunsetiptvbox.pojo.BillingDeviceInfo

object BillingStandIn {
    /** Always false in the app; only a test's own call may set it otherwise. */
    var paid = false

    /** The devices of the billing account: this device. */
    fun devices(): List<BillingDeviceInfo> =
        listOf(BillingDeviceInfo().apply { devicename = "${Build.MANUFACTURER} ${Build.MODEL}" })
}
