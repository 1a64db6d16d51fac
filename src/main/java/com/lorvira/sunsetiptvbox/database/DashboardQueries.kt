package com.lorvira.sunsetiptvbox.database

/**
 * The user's movie and live categories that hold adult movies or channels (is_adult "1"): the
 * dashboard's parental lock list.
 */
fun LiveStreamDBHandler.getAdultCategoryIDs(userID: Int): ArrayList<String> {
    val list = ArrayList<String>()
    readableDatabase.rawQuery(
        "SELECT category_id FROM movies WHERE user_id = ? AND is_adult = ? AND category_id IS NOT NULL " +
            "UNION SELECT category_id FROM live_streams WHERE user_id = ? AND is_adult = ? AND category_id IS NOT NULL",
        arrayOf(userID.toString(), "1", userID.toString(), "1"),
    ).use { c -> while (c.moveToNext()) list.add(c.getString(0)) }
    return list
}
