/*
 * Shows whether the billing account is paid and lists its devices: onCreate sets the layout, fills
 * the status text from BillingStandIn.paid, then gives a vertical RecyclerView an adapter over
 * BillingStandIn.devices().
 */
package com.lorvira.sunsetiptvbox.activity

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.adapter.DevicesListAdapter
import com.lorvira.sunsetiptvbox.stubs.billing.BillingStandIn

/** The billing account's devices (DevicesListAdapter) and whether it is paid, from the billing stand-in. */
class DevicesListActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_devices_list)
        // The paid flag is read only once, here, so the text stays the same while the screen is
        // open.
        findViewById<TextView>(R.id.tv_billing_status).setText(if (BillingStandIn.paid) R.string.billing_paid else R.string.billing_unpaid)
        val list = findViewById<RecyclerView>(R.id.rv_devices)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = DevicesListAdapter(this, BillingStandIn.devices())
    }
}
