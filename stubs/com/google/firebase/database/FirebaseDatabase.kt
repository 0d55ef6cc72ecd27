// Stand-in for Firebase Realtime Database (not served here, and no Firebase server to reach): one
// tree in memory for the app, whose listeners hear of each change on the main thread.
package com.google.firebase.database

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ktx.instanceForApp
import java.util.TreeMap
import java.util.WeakHashMap

class FirebaseDatabase private constructor() {

    /** The tree: a String, Number or Boolean at a leaf, a sorted map of children above; never changed in place. */
    private var root: Any? = null
    private val listeners = mutableListOf<Pair<List<String>, ValueEventListener>>()
    private var pushes = 0L

    // The code reads both reference and getReference(), as Kotlin lets it do with Firebase's Java classes.
    @get:JvmName("reference")
    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    fun getReference(): DatabaseReference = reference

    internal fun read(path: List<String>): Any? =
        path.fold(root) { node, key -> (node as? Map<*, *>)?.get(key) }

    internal fun write(path: List<String>, value: Any?): Task<Void> {
        root = replace(root, path, value)
        listeners.filter { (at, _) -> at.startsWith(path) || path.startsWith(at) }
            .forEach { (at, listener) -> deliver(at, listener) }
        return Tasks.forResult(null)
    }

    internal fun listen(path: List<String>, listener: ValueEventListener, once: Boolean) {
        if (!once) listeners.add(path to listener)
        deliver(path, listener)
    }

    internal fun unlisten(listener: ValueEventListener) {
        listeners.removeAll { it.second === listener }
    }

    /** A new key, unique in this tree, that sorts after every earlier one. */
    internal fun pushKey(): String = "%013d%06d".format(System.currentTimeMillis(), pushes++)

    private fun deliver(path: List<String>, listener: ValueEventListener) {
        val snapshot = DataSnapshot(path.lastOrNull(), read(path))
        Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot) }
    }

    private fun replace(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val children = TreeMap<String, Any?>()
        (node as? Map<*, *>)?.forEach { (key, child) -> children[key as String] = child }
        val child = replace(children[path[0]], path.drop(1), value)
        if (child == null) children.remove(path[0]) else children[path[0]] = child
        return children.ifEmpty { null }
    }

    private fun List<String>.startsWith(prefix: List<String>) = size >= prefix.size && subList(0, prefix.size) == prefix

    companion object {
        private val instances = WeakHashMap<Application, FirebaseDatabase>()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instanceForApp(instances) { FirebaseDatabase() }
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {

    fun child(pathString: String): DatabaseReference =
        DatabaseReference(database, path + pathString.split("/").filter { it.isNotEmpty() })

    fun push(): DatabaseReference = child(database.pushKey())

    fun setValue(value: Any?): Task<Void> = database.write(path, toTree(value))

    fun removeValue(): Task<Void> = database.write(path, null)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(path, listener, once = false)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = database.unlisten(listener)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) = database.listen(path, listener, once = true)

    /** What Firebase stores of a value: a leaf as it is, an object by the properties its getters give. */
    private fun toTree(value: Any?): Any? = when (value) {
        null, is String, is Number, is Boolean -> value
        else -> TreeMap<String, Any?>().also { children ->
            value.javaClass.methods.filter { it.name.startsWith("get") && it.name != "getClass" && it.parameterCount == 0 }
                .forEach { getter ->
                    val child = toTree(getter.invoke(value))
                    if (child != null) children[getter.name.substring(3).replaceFirstChar { it.lowercase() }] = child
                }
        }.ifEmpty { null }
    }
}

class DataSnapshot internal constructor(val key: String?, val value: Any?) {

    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { (key, child) -> DataSnapshot(key as String, child) } ?: emptyList()

    fun exists(): Boolean = value != null

    /** A leaf as it is; an object by its no-argument constructor, with its fields set from the children by name. */
    fun <T> getValue(type: Class<T>): T? {
        val children = value as? Map<*, *> ?: return type.cast(value)
        val result = type.getDeclaredConstructor().newInstance()
        for ((name, child) in children) {
            val field = type.declaredFields.find { it.name == name } ?: continue
            field.isAccessible = true
            field.set(result, child)
        }
        return result
    }
}

class DatabaseError(val message: String)

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
