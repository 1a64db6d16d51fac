// Stand-in for com.google.firebase.database.DatabaseError (not served by any registry here): the in-memory
// tree never fails, so none is ever produced by it; the type is what the listeners receive.
package com.google.firebase.database

class DatabaseError(val code: Int, val message: String) {
    override fun toString(): String = "DatabaseError: $message"
}
