package com.lorvira.sunsetiptvbox.adapter

import android.view.View
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference

/**
 * Runs when the database removal completes and, unless it failed, hides the holder's favourite icon.
 */
class DeleteFavoriteCompletionListener(
    private val holder: MasterSearchAdapter.ViewHolder ) : DatabaseReference.CompletionListener {
    override fun onComplete(
        databaseError: DatabaseError?,
        databaseReference: DatabaseReference
    ) {
        if (databaseError == null) holder.ivFavorite?.visibility = View.GONE
    }
}
