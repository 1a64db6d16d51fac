// Stand-in for com.google.firebase.database.ValueEventListener (not served by any registry here): receives
// the snapshot read by DatabaseReference.addListenerForSingleValueEvent, on the main looper.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}
