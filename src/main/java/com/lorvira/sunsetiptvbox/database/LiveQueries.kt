package com.lorvira.sunsetiptvbox.database

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.lorvira.sunsetiptvbox.model.LiveStreamsDBModel
import com.lorvira.sunsetiptvbox.utils.AppConst
import com.lorvira.sunsetiptvbox.utils.Common


/**
 * The channels of a live category row: favourites for "-1" and recently watched for "-6" (in
 * Firebase storage mode the lists AppConst keeps from the tree), else the category's channels ("0"
 * all of them).
 */
fun LiveStreamDBHandler.getLiveStreamsOfCategory(context: Context, categoryID: String?): ArrayList<LiveStreamsDBModel> =
    when (categoryID) {
        "-1" -> if (Common.isFirebaseStorage(context)) ArrayList(AppConst.liveFavouritesList) else getFavouriteLiveStreamsByID()
        "-6" -> if (Common.isFirebaseStorage(context)) ArrayList(AppConst.liveRecentList) else getLiveRecentlyWatched()
        else -> getAllLiveStreamsByCategoryID(categoryID)
    }

/**
 * Firebase storage mode: reads the playlist's live favourites and recently watched channels (ids
 * with the time they were added) from the tree into AppConst.liveFavouritesList and liveRecentList,
 * newest recent first, then calls [onLoaded] on the main thread.
 */
fun LiveStreamDBHandler.loadFirebaseLiveLists(context: Context, ref: DatabaseReference?, onLoaded: () -> Unit) {
    val root = ref?.child(Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)) ?: return
    root.addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            val tree = snapshot.value as? Map<*, *> ?: emptyMap<String, Any>()
            fun live(parent: String) = ((tree[parent] as? Map<*, *>)?.get(AppConst.CHILD_PATH_LIVE) as? Map<*, *>) ?: emptyMap<String, Any>()
            val channels = getAllLiveStreams().associateBy { it.streamId }
            val favourites = live(AppConst.PARENT_PATH_FAV)
            val recent = live(AppConst.PARENT_PATH_RECENT).entries.sortedByDescending { (it.value as? Number)?.toLong() ?: 0L }
            AppConst.liveFavouritesList = ArrayList(favourites.keys.mapNotNull { channels[it] })
            AppConst.liveRecentList = ArrayList(recent.mapNotNull { channels[it.key] })
            onLoaded()
        }

        override fun onCancelled(error: DatabaseError) {
        }
    })
}
