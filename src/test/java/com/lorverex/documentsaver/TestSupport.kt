package com.lorverex.documentsaver

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.zbn
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.lorverex.documentsaver.activities.SignInActivity
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs what the main thread has due, and lets layout and the upload's chained tasks happen. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

/** Idles until the work of other threads (HTTP, Glide, coroutines) has come back to the main thread. */
fun waitFor(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
        idle()
    }
}

fun <T : Activity> start(intent: Intent): T {
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
}

fun <T : Activity> startedFrom(activity: Activity): T = start(shadowOf(activity).nextStartedActivity)

fun click(activity: Activity, id: Int) {
    activity.findViewById<View>(id).performClick()
    idle()
}

/**
 * Plays Google Play services' part of the sign-in: the result that hands the account back, and the
 * account saved as the last signed-in one.
 */
fun googleSignIn(activity: SignInActivity, idToken: String? = "token-of-ann") {
    click(activity, R.id.signInButton)
    val request = shadowOf(activity).nextStartedActivityForResult
    val account = GoogleSignInAccount.zaa("1", idToken, "ann@mail.example", "Ann Lee", "Ann", "Lee", null,
        Long.MAX_VALUE / 1000, "1", emptySet<com.google.android.gms.common.api.Scope>())
    zbn.zba(activity).zbc(GoogleSignInOptions.DEFAULT_SIGN_IN, account)
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
        Intent().putExtra("googleSignInAccount", account))
    idle()
}

/** A user signs in from the sign-in screen; returns the main screen it leads to. */
fun signIn(): MainActivity {
    val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
    googleSignIn(activity)
    return startedFrom(activity)
}

fun node(path: String): DatabaseReference = FirebaseDatabase.getInstance().reference.child(path)

fun userNode(path: String): DatabaseReference = node("${Firebase.auth.uid}/$path")

fun valueAt(reference: DatabaseReference): Any? {
    var value: Any? = null
    reference.addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) {
            value = snapshot.value
        }

        override fun onCancelled(error: DatabaseError) {}
    })
    idle()
    return value
}

/** Stores a file as the app's uploads do, and gives its download URL. */
fun storedFile(name: String, bytes: ByteArray): String {
    val reference = FirebaseStorage.getInstance().reference.child(name)
    reference.putBytes(bytes)
    return reference.downloadUrl.result.toString()
}

fun saveDocument(category: String, url: String = "http://files.example/a.jpg", docNo: String = "") {
    userNode("Documents/$category").setValue(DocumentData(category, url, docNo))
    idle()
}

fun pngBytes(): ByteArray {
    val image = java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB)
    return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
}

fun fileUri(name: String, bytes: ByteArray): Uri {
    val file = java.io.File(kotlin.io.path.createTempDirectory().toFile(), name)
    file.writeBytes(bytes)
    return Uri.fromFile(file)
}
