/*
 * Shows one saved document whose category, document number and URL arrive as intent extras, and
 * picks a PDF or an image layout depending on whether the URL contains ".pdf". A document number,
 * when present, gets share and copy buttons. PDFs can be handed to another app or opened in
 * PdfViewerActivity. Images are loaded with Glide, can be opened in ImageViewerActivity, and can
 * be shared after a background coroutine fetches the image and stores it in the media store.
 * Deleting asks for confirmation, removes the category's node under the signed-in user's Documents
 * in Firebase Realtime Database, and closes the screen once that succeeds.
 */
package com.lorverex.documentsaver.activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.ktx.Firebase
import com.lorverex.documentsaver.databinding.ActivityShowDocumentBinding
import java.io.InputStream
import java.net.URL
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShowDocumentActivity : AppCompatActivity() {
    private lateinit var binding: ActivityShowDocumentBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityShowDocumentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.myToolbar)
        // The non-null assertions hold because setSupportActionBar installs the toolbar just
        // above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // getStringExtra gives null for a missing extra, and toString turns that into the text
        // "null", so each of these three values is never null.
        val category = intent.getStringExtra("category").toString()
        val documentNumber = intent.getStringExtra("documentNumber").toString()
        val url = intent.getStringExtra("url").toString()

        // Only an extra that was present but empty hides the number card; a missing extra shows
        // "null" as the number.
        if (documentNumber == ""){
            binding.docNoCardView.visibility = View.GONE
        }
        else{
            binding.docNoCardView.visibility = View.VISIBLE
            binding.showDocNo.text = documentNumber
            binding.shareDocNo.setOnClickListener {
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_TEXT, documentNumber)
                startActivity(Intent.createChooser(sharingIntent, "Share via"))
            }
            binding.copyDocNo.setOnClickListener {
                val cbManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText("label", documentNumber)
                cbManager.setPrimaryClip(clipData)
                Toast.makeText(applicationContext, "Document Number Copied", Toast.LENGTH_SHORT).show()
            }
        }

        binding.category.text = category
        // The match is anywhere in the URL, so a URL like "…/scan.pdf?alt=media" still takes the
        // PDF branch.
        if (url.contains(".pdf")){
            binding.download.visibility = View.VISIBLE
            binding.share.visibility = View.GONE
            binding.progressBar.visibility = View.GONE
            // ACTION_VIEW passes the raw URL to whichever app claims it; the PDF itself is not
            // fetched here.
            binding.download.setOnClickListener {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(url)
                startActivity(intent)
            }
            binding.showDoc.setOnClickListener {
                val intent = Intent(this@ShowDocumentActivity, PdfViewerActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("category", category)
                startActivity(intent)
            }

        }
        else{
            binding.download.visibility = View.GONE
            binding.share.visibility = View.VISIBLE
            // Glide loads asynchronously, so the progress bar is hidden right after the request is
            // queued, not when the image arrives.
            Glide.with(this).load(url).into(binding.showDoc)
            binding.progressBar.visibility = View.GONE
            binding.share.setOnClickListener {
                // Fetching and decoding the image is network and disk work, so it runs on the IO
                // dispatcher; only the share chooser is started back on the main thread.
                // A failed fetch or an image that can't be decoded ends in the error toast.
                GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ ->
                    runOnUiThread { Toast.makeText(this, "something went wrong", Toast.LENGTH_SHORT).show() }
                }) {
                    // If the URL's content is not an InputStream, the cast throws and the handler
                    // shows the error toast.
                    val inputStream: InputStream = URL(url).content as InputStream
                    // decodeStream returns null for data it cannot decode; assigning that to the
                    // non-null Bitmap throws, which also ends in the toast.
                    val bmp: Bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                    val scaledBitmap: Bitmap = Bitmap.createScaledBitmap(bmp, bmp.width, bmp.height, false)

                    // The image is saved to the media store so it can be shared via a content URI
                    val path = MediaStore.Images.Media.insertImage(
                        contentResolver, scaledBitmap, "document", null
                    )
                    // insertImage returns null when the insert fails, and parsing null throws, so
                    // the chooser is never opened without a stored image.
                    val uri = Uri.parse(path)
                    withContext(Dispatchers.Main){
                        val shareIntent = Intent(Intent.ACTION_SEND)
                        shareIntent.type = "image/*"
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                        val shareTitle = "Share The Document"
                        startActivity(Intent.createChooser(shareIntent, shareTitle))
                    }
                }
            }
            binding.showDoc.setOnClickListener {
                val intent = Intent(this@ShowDocumentActivity, ImageViewerActivity::class.java)
                intent.putExtra("url", url)
                startActivity(intent)
            }
        }

        binding.deleteDoc.setOnClickListener {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setMessage("Do you want to delete this document?")
            builder.setCancelable(true)

            builder.setPositiveButton(
                "Yes"
            ) { dialog, id ->
                val ref = FirebaseDatabase.getInstance().reference
                    .child(Firebase.auth.uid.toString())
                // The whole node keyed by the category is removed, not a single entry within it.
                ref.child("Documents").child(category).
                removeValue().addOnSuccessListener(OnSuccessListener {
                    Toast.makeText(this, "Document deleted successfully!!", Toast.LENGTH_SHORT)
                        .show()
                    // The screen closes only after the database confirms removal; on failure it
                    // stays open with a toast.
                    this.finish()
                }).addOnFailureListener(OnFailureListener {
                    Toast.makeText(this, "something went wrong ", Toast.LENGTH_SHORT)
                        .show()
                })
            }

            builder.setNegativeButton(
                "Cancel"
            ) { dialog, id -> dialog.cancel() }

            // If create throws, the stack trace is printed, alert stays null and no dialog
            // appears.
            var alert: AlertDialog? = null
            try {
                alert = builder.create()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            alert?.show()
        }
    }
}
