// Stand-in for Firebase Auth (not served here, and no Firebase server to reach): one signed-in user
// in the app, signed in by a Google id token, with a uid derived from that token.
package com.google.firebase.auth

import android.app.Application
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ktx.instanceForApp
import java.security.MessageDigest
import java.util.WeakHashMap

class FirebaseAuth private constructor() {

    var currentUser: FirebaseUser? = null
        private set

    val uid: String?
        get() = currentUser?.uid

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val token = credential.idToken
        if (token.isNullOrEmpty()) {
            return Tasks.forException(FirebaseAuthException("The credential holds no id token"))
        }
        val digest = MessageDigest.getInstance("SHA-256").digest(token.toByteArray())
        currentUser = FirebaseUser(digest.joinToString("") { "%02x".format(it) }.take(28))
        return Tasks.forResult(AuthResult())
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        private val instances = WeakHashMap<Application, FirebaseAuth>()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instanceForApp(instances) { FirebaseAuth() }
    }
}

class FirebaseUser(val uid: String)

class AuthResult

class AuthCredential(val idToken: String?)

class FirebaseAuthException(message: String) : Exception(message)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential(idToken)
}
