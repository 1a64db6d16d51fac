/*
 * Sets up the two shared database handlers and shows each saved playlist as a tile in a
 * four-column grid. A final "add_playlist" tile comes after them. The public methods let other
 * code show or hide the shadow view and open or close a single blocking progress dialog.
 */
package com.lorvira.sunsetiptvbox.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvira.sunsetiptvbox.R
import com.lorvira.sunsetiptvbox.adapter.MultiUserAdapter
import com.lorvira.sunsetiptvbox.database.LiveStreamDBHandler
import com.lorvira.sunsetiptvbox.database.MultiUserDBHandler
import com.lorvira.sunsetiptvbox.model.MultiUserDBModel
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common

/** The start screen: one tile per saved playlist and the "add playlist" tile. */
class MultiUserActivity : AppCompatActivity() {
    private var progressDialog: ProgressDialog? = null
    private var shadow: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_user)
        // Every creation replaces these handlers in Common, and Common is where the other screens
        // read them from.
        Common.multiUserDBHandler = MultiUserDBHandler(applicationContext)
        Common.liveStreamDBHandler = LiveStreamDBHandler(applicationContext)
        shadow = findViewById(R.id.view_shadow)

        // Copies the stored users so that appending the add tile leaves the handler's list
        // unchanged; with no handler, only the add tile shows.
        val playlists = ArrayList<MultiUserDBModel>(Common.multiUserDBHandler?.getAllUsers() ?: ArrayList())
        playlists.add(MultiUserDBModel().apply { type = "add_playlist" })

        val recyclerView = findViewById<RecyclerView>(R.id.rv_playlists)
        // Four per row: five playlists plus the add tile make six tiles, a row of four and a row
        // of two.
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.adapter = MultiUserAdapter(
            this,
            playlists,
            findViewById<ConstraintLayout>(R.id.cl_main_container),
            null,
            getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE),
            getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE),
            lifecycleScope,
            null,
            null,
        )
    }

    fun showShadowBehindDialog() {
        shadow?.visibility = View.VISIBLE
    }

    fun hideShadowBehindDialog() {
        shadow?.visibility = View.GONE
    }

    fun showProgressLoader(activity: Activity, message: String) {
        // Dismisses any open dialog first, so this field never holds more than one.
        dismissProgressLoader()
        progressDialog = ProgressDialog(activity).apply {
            setMessage(message)
            // The back key cannot close the dialog; only dismissProgressLoader does.
            setCancelable(false)
            show()
        }
    }

    fun dismissProgressLoader() {
        progressDialog?.dismiss()
        // Clearing the field makes further calls to this method do nothing.
        progressDialog = null
    }
}
