package com.lorvira.sunsetiptvbox.adapter

import android.view.View
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

/**
 * Runs when the database write completes and, unless it failed, shows the holder's favourite icon.
 */
class AddFavoriteCompletionListener(
    private val holder: MasterSearchAdapter.ViewHolder ) : DatabaseReference.CompletionListener {
    override fun onComplete(
        databaseError: DatabaseError?,
        databaseReference: DatabaseReference
    ) {
        if (databaseError == null) holder.ivFavorite?.visibility = View.VISIBLE
    }
}
