// Part of the stand-in for com.google.firebase.database (not served by any registry here): the in-memory tree
// behind FirebaseDatabase, one per process. Nodes are maps sorted by key (integer-like keys first); leaves are
// Long, Double, Boolean or String. Empty nodes do not exist: writing null or an empty map removes the place,
// and parents left empty go too. All access is under one lock.
package com.google.firebase.database

import java.util.TreeMap

internal object MemoryTree {

    private val lock = Any()
    private var root: Any? = null

    private val keyOrder = Comparator<String> { a, b ->
        val ia = a.toLongOrNull()
        val ib = b.toLongOrNull()
        when {
            ia != null && ib != null -> if (ia != ib) ia.compareTo(ib) else a.compareTo(b)
            ia != null -> -1
            ib != null -> 1
            else -> a.compareTo(b)
        }
    }

    fun split(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }

    fun set(path: List<String>, value: Any?) {
        val normalized = normalize(value)
        synchronized(lock) { root = put(root, path, 0, normalized) }
    }

    fun update(path: List<String>, update: Map<String, Any?>) {
        val entries = update.map { (k, v) -> split(k) to normalize(v) }
        synchronized(lock) {
            for ((relative, v) in entries) root = put(root, path + relative, 0, v)
        }
    }

    /** A deep copy of the value at [path], or null. */
    fun read(path: List<String>): Any? = synchronized(lock) {
        var node: Any? = root
        for (key in path) node = (node as? Map<*, *>)?.get(key) ?: return@synchronized null
        copy(node)
    }

    fun copy(value: Any?): Any? =
        if (value is Map<*, *>) newNode().also { m -> value.forEach { (k, v) -> m[k as String] = copy(v)!! } }
        else value

    private fun newNode() = TreeMap<String, Any>(keyOrder)

    @Suppress("UNCHECKED_CAST")
    private fun put(node: Any?, path: List<String>, i: Int, value: Any?): Any? {
        if (i == path.size) return value
        val map = (node as? TreeMap<String, Any>) ?: newNode()
        val child = put(map[path[i]], path, i + 1, value)
        if (child == null) map.remove(path[i]) else map[path[i]] = child
        return map.ifEmpty { null }
    }

    /** Turns a written value into tree form: maps and lists become nodes, small numbers widen. */
    private fun normalize(value: Any?): Any? = when (value) {
        null -> null
        is String, is Boolean, is Long, is Double -> value
        is Int, is Short, is Byte -> (value as Number).toLong()
        is Float -> value.toDouble()
        is Map<*, *> -> newNode().also { m ->
            value.forEach { (k, v) -> normalize(v)?.let { m[k.toString()] = it } }
        }.ifEmpty { null }
        is List<*> -> newNode().also { m ->
            value.forEachIndexed { idx, v -> normalize(v)?.let { m[idx.toString()] = it } }
        }.ifEmpty { null }
        else -> throw IllegalArgumentException("Unsupported value type ${value.javaClass.name}")
    }
}
