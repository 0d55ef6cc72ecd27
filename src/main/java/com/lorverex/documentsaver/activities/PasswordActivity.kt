/*
 * Gates the app behind a four-digit passcode stored as an Int under "passcode" in the private
 * "PREFS" preferences. The "check" intent extra picks the mode: 1 runs the PasscodeView's two-step
 * entry and saves the confirmed code, and any other value checks input against the stored code and
 * then opens MainActivity. Only the check mode shows a logout button, which writes 0 back as the
 * passcode and signs out of Firebase before opening SignInActivity.
 */
package com.lorverex.documentsaver.activities

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.hanks.passcodeview.PasscodeView.PasscodeViewListener
import com.lorverex.documentsaver.MainActivity
import com.lorverex.documentsaver.databinding.ActivityPasswordBinding

class PasswordActivity : AppCompatActivity() {

    private lateinit var binding: ActivityPasswordBinding
    private var passcode: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)


        val sharedPreferences: SharedPreferences = getSharedPreferences("PREFS", MODE_PRIVATE)

        // 0 is both the default when nothing is stored and the value logout writes back, so a
        // never-set passcode and a logged-out state read the same.
        val password = sharedPreferences.getInt("passcode", 0)

        // Only 1 selects setup; a missing extra defaults to 0 and, like every other value, falls
        // to the check branch.
        val check = intent.getIntExtra("check", 0)

        if (check == 1) {
            binding.passcodeView.apply {
                // 0: set a new passcode
                setPasscodeType(0)
                setFirstInputTip("Create New 4 digit Passcode")
                setSecondInputTip("Re-Enter Passcode")
                setPasscodeLength(4)
                setListener(object : PasscodeViewListener {
                    override fun onSuccess(number: String?) {
                        val editor = sharedPreferences.edit()
                        editor.putInt("passcode", number!!.toInt())
                        editor.apply()
                        Toast.makeText(this@PasswordActivity, number, Toast.LENGTH_SHORT).show()
                        // Setup finishes back to the previous screen instead of opening
                        // MainActivity.
                        finish()
                    }

                    override fun onFail() {

                    }
                })

            }
        }

        else {

            binding.logout.visibility = View.VISIBLE
            binding.logout.setOnClickListener {
                // Resets the stored passcode to 0, the unset default, then signs out; finish()
                // keeps Back from returning to this locked screen.
                val editor = sharedPreferences.edit()
                editor.putInt("passcode", 0)
                editor.apply()
                Firebase.auth.signOut()
                startActivity(Intent(this, SignInActivity::class.java))
                finish()
            }

            binding.passcodeView.apply {
                // 1: verify against the stored passcode
                setPasscodeType(1)
                setFirstInputTip("Enter 4 digit Passcode")
                // The stored Int drops leading zeros (0123 is 123): pad it back to the 4 digits typed.
                setLocalPasscode(password.toString().padStart(4, '0'))
                setPasscodeLength(4)
                setListener(object : PasscodeViewListener {
                    override fun onSuccess(number: String?) {
                        // Success in check mode opens MainActivity, and finish() keeps Back from
                        // returning to the passcode screen.
                        startActivity(Intent(this@PasswordActivity, MainActivity::class.java))
                        finish()
                    }

                    override fun onFail() {

                    }
                })

            }

        }

    }
}
