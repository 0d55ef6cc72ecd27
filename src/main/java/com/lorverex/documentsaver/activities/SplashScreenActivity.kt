package com.lorverex.documentsaver.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.lorverex.documentsaver.MainActivity
import com.lorverex.documentsaver.R

/**
 * The launcher: sign-in while nobody is signed in, the passcode lock when a passcode is stored,
 * else the main screen.
 */
class SplashScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        // 0 is the value used when no passcode is saved.
        val passcode = getSharedPreferences("PREFS", MODE_PRIVATE).getInt("passcode", 0)
        val next = when {
            Firebase.auth.currentUser == null -> SignInActivity::class.java
            passcode != 0 -> PasswordActivity::class.java
            else -> MainActivity::class.java
        }
        startActivity(Intent(this, next))
        finish()
    }
}
