// Stand-in for com.google.firebase.database.DataSnapshot (not served by any registry here): an immutable copy
// of one place in the in-memory tree. A node's value is a Map of its children (ordered by key, integer-like
// keys first), a leaf's value is Long, Double, Boolean or String.
package com.google.firebase.database

class DataSnapshot internal constructor(
    /** Last key of the path; null at the root. */
    val key: String?,
    private val data: Any?
) {

    /** The value (Java: getValue()); null when nothing is stored here. */
    val value: Any?
        get() = MemoryTree.copy(data)

    fun exists(): Boolean = data != null

    val children: Iterable<DataSnapshot>
        get() = (data as? Map<*, *>)?.map { (k, v) -> DataSnapshot(k as String, v) } ?: emptyList()

    val childrenCount: Long
        get() = (data as? Map<*, *>)?.size?.toLong() ?: 0L

    /** The value as [valueType]; numbers convert between Long, Int, Double and Float. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(valueType: Class<T>): T? {
        val v = data ?: return null
        val cls: Class<*> = valueType
        val converted: Any = when (cls) {
            Long::class.javaObjectType, Long::class.javaPrimitiveType -> (v as? Number)?.toLong()
            Int::class.javaObjectType, Int::class.javaPrimitiveType -> (v as? Number)?.toInt()
            Double::class.javaObjectType, Double::class.javaPrimitiveType -> (v as? Number)?.toDouble()
            Float::class.javaObjectType, Float::class.javaPrimitiveType -> (v as? Number)?.toFloat()
            Boolean::class.javaPrimitiveType -> v as? Boolean
            else -> MemoryTree.copy(v)?.takeIf { valueType.isInstance(it) }
        } ?: throw IllegalArgumentException("Cannot convert ${v.javaClass.name} at '$key' to ${valueType.name}")
        return converted as T
    }

    override fun toString(): String = "DataSnapshot { key = $key, value = $data }"
}
