/*
 * Builds the account screen: it shows the name and email of the last Google Sign-In account and
 * wires each button to an action. The buttons sign out, open the password screen, open the store
 * page, start a support email, open the feedback screen, open a share sheet or open the premium
 * screen. All setup happens in onCreateView, which fills personName, personEmail and mStoreLink
 * before any click handler can read them. Sign-out resets the stored passcode and ends the
 * Firebase session before moving to the sign-in screen.
 */
package com.lorverex.documentsaver.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.lorverex.documentsaver.activities.BuyPremiumActivity
import com.lorverex.documentsaver.activities.FeedbackActivity
import com.lorverex.documentsaver.activities.PasswordActivity
import com.lorverex.documentsaver.activities.SignInActivity
import com.lorverex.documentsaver.databinding.FragmentAccountBinding

class AccountFragment : Fragment() {

    private lateinit var binding: FragmentAccountBinding
    private var personName = ""
    private var personEmail = ""
    private lateinit var mStoreLink: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAccountBinding.inflate(layoutInflater)
        // The name and email shown below stay empty unless this returns an account.
        val personalData = GoogleSignIn.getLastSignedInAccount(requireActivity())
        if (personalData != null) {
            personName = personalData.displayName.toString()
            personEmail = personalData.email.toString()

        }
        mStoreLink = "market://details?id=" + requireActivity().packageName
        binding.name.text = personName
        binding.email.text = personEmail
        binding.logOut.setOnClickListener {
            // Writing 0 under passcode in the PREFS file resets the saved passcode before
            // sign-out, and apply() saves the change in the background.
            val sharedPreferences = requireActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putInt("passcode",0)
            editor.apply()
            Firebase.auth.signOut()
            startActivity(Intent(context, SignInActivity::class.java))
            // Finishing the host activity means Back from the sign-in screen does not return to
            // this signed-out screen.
            requireActivity().finish()
        }
        binding.setPassword.setOnClickListener {
            val i = Intent(context, PasswordActivity::class.java)
            i.putExtra("check", 1)
            startActivity(i)
        }
        binding.rateUs.setOnClickListener {
            Toast.makeText(context, "Opening...", Toast.LENGTH_SHORT).show()
            // The market scheme opens only if an app can handle it; otherwise startActivity throws
            // ActivityNotFoundException and the second toast appears instead.
            val uri: Uri = Uri.parse(mStoreLink)
            try {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    context,
                    "Couldn't find PlayStore on this device",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        binding.support.setOnClickListener {
            // Stays empty if the package lookup below fails, so the email then opens with no body
            // text.
            var body = ""
            try {
                val pInfo =
                    requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
                val version = pInfo.versionName
                body = "How can we help?\n\n" + "\n" + "Please do not delete below contents" + "\n" + "App version: " + version
            } catch (e: PackageManager.NameNotFoundException) {
            }
            val intent = Intent(Intent.ACTION_SEND)
            // The message/rfc822 type asks the chooser for apps that handle email messages.
            intent.type = "message/rfc822"
            intent.putExtra(
                Intent.EXTRA_EMAIL, arrayOf(
                    "support@mail.example"
                )
            )
            intent.putExtra(Intent.EXTRA_SUBJECT, "Customer Support Docwise")
            intent.putExtra(Intent.EXTRA_TEXT, body)
            // The chooser lets the user pick the email app each time instead of going straight to
            // a default.
            startActivity(Intent.createChooser(intent, "Send email:"))
        }
        binding.feedback.setOnClickListener {
            startActivity(Intent(context,FeedbackActivity::class.java))
        }
        binding.share.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Download the app now")
            // The store link goes after the invitation, in the same EXTRA_TEXT.
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                shareIntent.getStringExtra(Intent.EXTRA_TEXT) + "\n" +
                "https://play.google.com/store/apps/details?id=com.example.documentsaver"
            )
            startActivity(Intent.createChooser(shareIntent, "share using "))
        }
        binding.docwisePro.setOnClickListener {
            startActivity(Intent(context,BuyPremiumActivity::class.java))
        }
        return binding.root
    }


}
