// Stand-in for Firebase Storage (not served here, and no Firebase server to reach): stores the bytes
// in memory and serves each file over HTTP on this machine's loopback, at its download URL.
package com.google.firebase.storage

import android.app.Activity
import android.app.ActivityThread
import android.net.Uri
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

class FirebaseStorage private constructor() {

    // The code reads both reference and getReference(), as Kotlin lets it do with Firebase's Java classes.
    @get:JvmName("reference")
    val reference: StorageReference
        get() = StorageReference("")

    fun getReference(): StorageReference = reference

    companion object {
        private val instance = FirebaseStorage()
        internal val files = ConcurrentHashMap<String, ByteArray>()

        /** Serves each stored file at /<its path, URL-encoded>; started on first use, on a free port. */
        internal val server: HttpServer by lazy {
            HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
                createContext("/") { exchange ->
                    val bytes = files[URLDecoder.decode(exchange.requestURI.rawPath.substring(1), "UTF-8")]
                    exchange.responseHeaders.add("Content-Type", "application/octet-stream")
                    exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
                    exchange.responseBody.use { if (bytes != null) it.write(bytes) }
                }
                start()
            }
        }

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}

class StorageReference internal constructor(private val path: String) {

    fun child(pathString: String): StorageReference =
        StorageReference(listOf(path, pathString.trim('/')).filter { it.isNotEmpty() }.joinToString("/"))

    /**
     * Stores the bytes at once and hands back a task that is already complete, where Firebase
     * uploads over the network and completes later.
     */
    fun putBytes(bytes: ByteArray): UploadTask {
        FirebaseStorage.files[path] = bytes
        return UploadTask(Tasks.forResult(UploadTask.TaskSnapshot(this)))
    }

    /** Reads the file through the app's content resolver, as the file picker hands a content:// uri. */
    fun putFile(uri: Uri): UploadTask {
        val input = ActivityThread.currentApplication().contentResolver.openInputStream(uri)
        return putBytes(input!!.use { it.readBytes() })
    }

    val downloadUrl: Task<Uri>
        get() {
            if (!FirebaseStorage.files.containsKey(path)) {
                // A missing object fails here with IllegalStateException, where Firebase fails the
                // task with a StorageException.
                return Tasks.forException(IllegalStateException("Object does not exist at location $path"))
            }
            val address = FirebaseStorage.server.address
            val host = "${address.address.hostAddress}:${address.port}"
            // Gives a plain http URL on the loopback server in this stub, unlike Firebase, whose
            // download URL is https on its own servers.
            return Tasks.forResult(Uri.parse("http://$host/" + URLEncoder.encode(path, "UTF-8")))
        }
}

/** An upload: a Task of its TaskSnapshot. */
class UploadTask internal constructor(private val task: Task<TaskSnapshot>) : Task<UploadTask.TaskSnapshot>() {

    class TaskSnapshot internal constructor(val storage: StorageReference)

    /**
     * Only forwards to a finished task: there are no progress listeners, pause, resume or cancel,
     * as Firebase's UploadTask has.
     */
    override fun isComplete() = task.isComplete
    override fun isSuccessful() = task.isSuccessful
    override fun isCanceled() = task.isCanceled
    override fun getResult(): TaskSnapshot = task.result
    override fun <X : Throwable> getResult(type: Class<X>): TaskSnapshot = task.getResult(type)
    override fun getException() = task.exception
    override fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>) = task.addOnSuccessListener(listener)
    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in TaskSnapshot>) =
        task.addOnSuccessListener(executor, listener)
    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in TaskSnapshot>) =
        task.addOnSuccessListener(activity, listener)
    override fun addOnFailureListener(listener: OnFailureListener) = task.addOnFailureListener(listener)
    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener) =
        task.addOnFailureListener(executor, listener)
    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener) =
        task.addOnFailureListener(activity, listener)
    override fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<TaskSnapshot>) =
        task.addOnCompleteListener(activity, listener)
}
