/*
 * Signs a user in with Google, trades the Google ID token for a Firebase session, and makes sure
 * the user has an entry under "PRO Users" before opening MainActivity. The button starts Google's
 * sign-in screen. Its result comes back to onActivityResult under RC_SIGN_IN, and the account's ID
 * token goes to firebaseAuthWithGoogle. That method signs in to Firebase and reads the user's PRO
 * entry once. It writes "No" if the entry is absent, then starts MainActivity and finishes. Each
 * failed step shows a toast and leaves the user on this screen.
 */
package com.lorverex.documentsaver.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.ktx.Firebase
import com.lorverex.documentsaver.MainActivity
import com.lorverex.documentsaver.R
import com.lorverex.documentsaver.databinding.ActivitySignInBinding

class SignInActivity : AppCompatActivity() {

    /**
     * Both fields are set in onCreate, so they are ready before the button can be pressed.
     */
    private lateinit var binding: ActivitySignInBinding
    private lateinit var googleSignInClient: GoogleSignInClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySignInBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // requestIdToken makes the returned account carry the ID token that firebaseAuthWithGoogle
        // needs; requestEmail adds the account's address.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        binding.signInButton.setOnClickListener {
            // The chosen account comes back through onActivityResult, tagged with RC_SIGN_IN.
            startActivityForResult(googleSignInClient.signInIntent, RC_SIGN_IN)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results for any other request code only reach the superclass.
        if (requestCode == RC_SIGN_IN) {
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, so those
                // cases reach the toast below and never get to Firebase.
                val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
                firebaseAuthWithGoogle(account.idToken)
            } catch (e: ApiException) {
                Toast.makeText(this, "Google sign in failed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun firebaseAuthWithGoogle(idToken: String?) {
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        // The listener is bound to this activity, so it is dropped if the activity stops before
        // the task completes.
        Firebase.auth.signInWithCredential(credential).addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                val proUser = FirebaseDatabase.getInstance().reference.child("PRO Users")
                    .child(Firebase.auth.uid.toString())
                // The entry is read once rather than watched, so a later change to it does not
                // start MainActivity again.
                proUser.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        // A new user is not PRO; one who bought PRO keeps "Yes".
                        if (!snapshot.exists()) {
                            proUser.setValue("No")
                        }
                        startActivity(Intent(this@SignInActivity, MainActivity::class.java))
                        // Finishing takes the sign-in screen off the back stack, so Back from
                        // MainActivity does not return here.
                        finish()
                    }

                    override fun onCancelled(error: DatabaseError) {
                        // At this point the Firebase sign-in has already succeeded, yet the user
                        // stays on this screen with only the message.
                        Toast.makeText(this@SignInActivity, error.message, Toast.LENGTH_SHORT).show()
                    }
                })
            } else {
                Toast.makeText(this, "Authentication failed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        private const val RC_SIGN_IN = 100
    }
}
