package com.lorvira.sunsetiptvbox.pojo

/** Read from Java (DevicesListAdapter) as getDevicename(). */
class BillingDeviceInfo {
    var devicename: String? = null
}
