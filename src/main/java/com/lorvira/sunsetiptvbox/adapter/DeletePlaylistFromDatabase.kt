package com.lorvira.sunsetiptvbox.adapter

import com.lorvira.sunsetiptvbox.utils.Common

/** Removes a playlist and all of its imported content from both databases. */
fun deletePlaylistFromDatabase(userId: Int, type: String) {
    Common.liveStreamDBHandler?.deleteAllDataOfUser(userId)
    Common.multiUserDBHandler?.deleteUser(userId)
}
