// Stand-in for com.google.firebase.database.FirebaseDatabase (not served by any registry here): the entry to
// an in-memory tree shared by the whole process (see MemoryTree). Nothing is stored on disk or sent anywhere.
package com.google.firebase.database

class FirebaseDatabase private constructor() {

    /** The root of the tree (Java: getReference()). */
    val reference: DatabaseReference
        get() = DatabaseReference(emptyList())

    companion object {
        private val instance = FirebaseDatabase()

        /** The one database of the process; never throws. */
        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}
