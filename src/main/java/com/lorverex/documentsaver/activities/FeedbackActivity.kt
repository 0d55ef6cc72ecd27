/*
 * Collects a subject and message from the form and pushes them as a Feedback record under the
 * "Feedback" database node. The send button validates both fields and writes only when both are
 * non-empty. The screen closes once the write succeeds; a failed write keeps the form open and
 * shows a toast.
 */
package com.lorverex.documentsaver.activities

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.lorverex.documentsaver.Feedback
import com.lorverex.documentsaver.R
import com.lorverex.documentsaver.databinding.ActivityFeedbackBinding

class FeedbackActivity : AppCompatActivity() {

    private lateinit var binding: ActivityFeedbackBinding
    /**
     * Root reference, set in onCreate; the feedback child node is chosen at write time.
     */
    private var databaseReference: DatabaseReference? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFeedbackBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.layout_background)))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        databaseReference = FirebaseDatabase.getInstance().reference

        binding.send.setOnClickListener {
            val subject = binding.subject.text.toString()
            val message = binding.message.text.toString()
            // Fields are checked in order, and only the first empty one is flagged and focused.
            // Text is not trimmed, so a single space counts as non-empty.
            if (subject.isEmpty()) {
                binding.subject.error = "Empty"
                binding.subject.requestFocus()
            } else if (message.isEmpty()) {
                binding.message.error = "Empty"
                binding.message.requestFocus()
            } else if (subject.isNotEmpty() && message.isNotEmpty()) {
                // push() creates a child with a generated unique key, so each submission is stored
                // separately and never overwrites earlier feedback.
                databaseReference!!.child("Feedback").push().setValue(Feedback(subject, message))
                    .addOnSuccessListener {
                        Toast.makeText(this, "Thank You for your Feedback", Toast.LENGTH_SHORT)
                            .show()
                        // finish runs only on success, so after a failure the user's text stays on
                        // screen for another try.
                        finish()
                    }
                    .addOnFailureListener {
                        Toast.makeText(
                            this,
                            "Something went wrong!! Please check your internet",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
            }
        }
    }
}
