// Stand-in for com.google.firebase.database.DatabaseReference (not served by any registry here): a path into
// the in-memory tree (MemoryTree). Writes apply at once, under one lock; completion listeners and value
// listeners are then called on the main looper, so they may touch views.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

class DatabaseReference internal constructor(private val path: List<String>) {

    /** Called on the main looper once a write has been applied; error is always null here. */
    fun interface CompletionListener {
        fun onComplete(error: DatabaseError?, ref: DatabaseReference)
    }

    /** [pathString] may hold several keys separated by '/'; empty segments are ignored. */
    fun child(pathString: String): DatabaseReference = DatabaseReference(path + MemoryTree.split(pathString))

    /** Replaces the value here (a Map writes a subtree); null removes it. */
    @JvmOverloads
    fun setValue(value: Any?, listener: CompletionListener? = null) {
        MemoryTree.set(path, value)
        complete(listener)
    }

    /** Writes each entry (keys may be '/' paths) below this path in one step; other children are kept. */
    fun updateChildren(update: Map<String, Any?>, listener: CompletionListener?) {
        MemoryTree.update(path, update)
        complete(listener)
    }

    /** Removes the value here and everything below it. */
    @JvmOverloads
    fun removeValue(listener: CompletionListener? = null) {
        MemoryTree.set(path, null)
        complete(listener)
    }

    /** Reads the value here now and hands it to [listener].onDataChange on the main looper. */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val snapshot = DataSnapshot(path.lastOrNull(), MemoryTree.read(path))
        mainHandler.post { listener.onDataChange(snapshot) }
    }

    private fun complete(listener: CompletionListener?) {
        if (listener != null) mainHandler.post { listener.onComplete(null, this) }
    }

    private companion object {
        val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    }
}
