/*
 * Lets the signed-in user pick either a gallery image or a PDF, give it a category (or a typed
 * title when "Others" is chosen) and an optional document number, then stores the file in Firebase
 * Storage and records it in the Realtime Database under the user's uid. onCreate reads the intent
 * extras that pick image or PDF mode, the caller's document count and premium flag, and wires the
 * pickers and the upload button. onActivityResult fills bitmap or pdfData and pdfName, which the
 * upload button later checks. Each upload path first stores the file and fetches its download URL.
 * It then writes a DocumentData entry keyed by category, then the incremented total, and dismisses
 * the progress dialog and finishes only after both writes succeed.
 */
package com.lorverex.documentsaver.activities

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.lorverex.documentsaver.DocumentData
import com.lorverex.documentsaver.R
import com.lorverex.documentsaver.databinding.ActivityAddDocumentBinding
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

class AddDocumentActivity : AppCompatActivity() {

    /**
     * Inflated in onCreate before any view is touched, so every listener below can use it.
     */
    private lateinit var binding: ActivityAddDocumentBinding

    /**
     * Set from the gallery result; stays null until a pick decodes, and the upload button refuses
     * image mode while it is null.
     */
    private var bitmap: Bitmap? = null

    /**
     * Points at the node named after the current user's uid; "Documents" and "Total Documents" are
     * both children of it.
     */
    private lateinit var databaseReference: DatabaseReference

    /**
     * Storage root; uploads go into a folder named after the user's uid.
     */
    private lateinit var storageReference: StorageReference

    /**
     * Shown by the upload button before an upload starts; every success and failure branch of the
     * upload chain dismisses it.
     */
    private lateinit var pd : ProgressDialog

    /**
     * Set by the spinner listener, then replaced by the typed title when "Others" is chosen, so
     * the same value is both the database key and the stored name.
     */
    private lateinit var category : String

    /**
     * Filled from the document-number field just before upload; a blank field gives an empty
     * string, not null.
     */
    private var docNo : String?=null

    /**
     * Used only by the image path; the PDF path passes its URL to uploadData as an argument
     * instead.
     */
    private var downloadUrl : String?= null

    /**
     * Display name of the chosen PDF, shown on screen and used in the storage file name.
     */
    private var pdfName:String ?= null
    private var pdfData : Uri ?= null

    /**
     * The caller's document total from the "totalDoc" extra, 0 when absent; compared with 5 here
     * and written back as count + 1 after a save.
     */
    private var count : Int?=null

    /**
     * Compared only with "Yes" and "No"; at 5 or more documents any other value makes the upload
     * button do nothing.
     */
    private var checkPRO : String?= null

    /**
     * Hosts the premium popup shown when a non-premium user is at the limit.
     */
    private lateinit var dialog : Dialog

    // Documents are kept under their category, so a category that holds one takes no other.
    private var savedCategories = listOf<String?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding= ActivityAddDocumentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.layout_background)))
        supportActionBar!!.setTitle(R.string.add_document)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        databaseReference=FirebaseDatabase.getInstance().getReference().child(Firebase.auth.uid.toString())

        storageReference= FirebaseStorage.getInstance().getReference()
        // One-time read whose child keys are the category names already saved; until it returns,
        // savedCategories stays empty, and a cancelled read leaves it empty.
        databaseReference.child("Documents").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                savedCategories = snapshot.children.map { it.key }
            }

            override fun onCancelled(error: DatabaseError) {
            }
        })

        pd= ProgressDialog(this)

        // "image" shows only the image picker and "pdf" only the PDF picker; any other value
        // leaves both buttons as the layout sets them.
        var check = intent.getStringExtra("check")
        count = intent.getIntExtra("totalDoc",0)
        checkPRO = intent.getStringExtra("checkPro")

        dialog = Dialog(this)

        if(check.equals("image")){
            binding.addPdf.visibility=View.GONE
            binding.addImage.visibility=View.VISIBLE
        }
        else if (check.equals("pdf")) {
            binding.addPdf.visibility = View.VISIBLE
            binding.addImage.visibility = View.GONE
        }

        // Item 0 is a placeholder that the upload button rejects; "Others" is the only item that
        // asks for a free-text title.
        val categoryList =arrayOf("Select Category", "Others", "Aadhaar Card","Ration Card","Driving License","10th Certificate","10th MarkSheet","12th MarkSheet","12th Certificate","PAN Card","Voter ID Card","College MarkSheet","College ID Card","School ID Card","OBC Certificate","SC Certificate","ST Certificate")
        val adapter = ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,categoryList)
        binding.addCategory.adapter=adapter

        binding.addImage.setOnClickListener {
            openGallery()
        }

        binding.addPdf.setOnClickListener {
            openFile()
        }

        // Keeps category equal to the spinner's current item and shows the title field only while
        // "Others" is selected.
        binding.addCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {

                category = binding.addCategory.selectedItem.toString()

                if (category.equals("Others")){
                    binding.addTitleCardView.visibility=View.VISIBLE
                }
                else{
                    binding.addTitleCardView.visibility=View.GONE
                }

            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

        }

        // At 5 or more documents, "No" opens the premium popup and "Yes" falls through to the same
        // checks as the under-limit branch; for example count 4 always reaches the checks, while
        // count 5 with "No" only shows the popup.
        binding.uploadBtn.setOnClickListener {

            // non-premium users are limited to 5 documents
            if (count!!>=5){
                if(checkPRO.equals("No")){
                    // The popup's button opens the purchase screen and closes the popup; no upload
                    // happens on this tap.
                    dialog.setContentView(R.layout.premium_popup)
                    val premium_btn = dialog.findViewById<Button>(R.id.premium)

                    premium_btn.setOnClickListener {
                        startActivity(Intent(this,BuyPremiumActivity::class.java))
                        dialog.dismiss()
                    }

                    // A colour value of 0 is fully transparent, so only the popup layout's own
                    // background shows.
                    dialog.window?.setBackgroundDrawable(ColorDrawable(0))
                    dialog.show()
                }
                else if(checkPRO.equals("Yes")){
                    // Checks run in order (file chosen, real category, non-empty title for
                    // "Others"), and the first failure shows its message and stops without
                    // starting the dialog.
                    if (check.equals("image")){
                        if (bitmap == null){
                            Toast.makeText(this, "please select image", Toast.LENGTH_SHORT).show()
                        }
                        else if(category.equals("Select Category")){
                            Toast.makeText(this, "please select image category", Toast.LENGTH_SHORT).show()
                        }
                        else{
                            if (category.equals("Others")){
                                if( binding.addTitle.text.length ==0){
                                    binding.addTitle.requestFocus()
                                    binding.addTitle.error = "Empty"
                                }
                                else{
                                    // The typed title replaces "Others" as the key, so choosing
                                    // "Others" with title "Passport" stores the entry under
                                    // "Passport".
                                    category = binding.addTitle.text.toString()
                                    pd.setMessage("Uploading...")
                                    pd.show()

                                    if(binding.addDocNo.text.length >0) {
                                        docNo = binding.addDocNo.text.toString()
                                    }
                                    else{
                                        docNo= ""
                                    }

                                    uploadImage()
                                }
                            }
                            else{
                                pd.setMessage("Uploading...")
                                pd.show()
                                if(binding.addDocNo.text.length >0) {
                                    docNo = binding.addDocNo.text.toString()
                                }
                                else{
                                    docNo= ""
                                }
                                uploadImage()
                            }
                        }
                    }
                    else if (check.equals("pdf")){
                        if (pdfData == null){
                            Toast.makeText(this, "please upload pdf", Toast.LENGTH_SHORT).show()
                        }
                        else if(category.equals("Select Category")){
                            Toast.makeText(this, "please select category", Toast.LENGTH_SHORT).show()
                        }
                        else{
                            if (category.equals("Others")){
                                if( binding.addTitle.text.length ==0){
                                    binding.addTitle.requestFocus()
                                    binding.addTitle.error = "Empty"
                                }
                                else{
                                    category = binding.addTitle.text.toString()
                                    pd.setMessage("Uploading...")
                                    pd.show()

                                    if(binding.addDocNo.text.length >0) {
                                        docNo = binding.addDocNo.text.toString()
                                    }
                                    else{
                                        docNo= ""
                                    }

                                    uploadPdf()
                                }
                            }
                            else{
                                pd.setMessage("Uploading...")
                                pd.show()
                                if(binding.addDocNo.text.length >0) {
                                    docNo = binding.addDocNo.text.toString()
                                }
                                else{
                                    docNo= ""
                                }
                                uploadPdf()
                            }
                        }
                    }
                }
            }
            else{
                // Below the limit the premium flag is not consulted; the checks and calls match
                // the "Yes" branch above.
                if (check.equals("image")){
                    if (bitmap == null){
                        Toast.makeText(this, "please select image", Toast.LENGTH_SHORT).show()
                    }
                    else if(category.equals("Select Category")){
                        Toast.makeText(this, "please select image category", Toast.LENGTH_SHORT).show()
                    }
                    else{
                        if (category.equals("Others")){
                            if( binding.addTitle.text.length ==0){
                                binding.addTitle.requestFocus()
                                binding.addTitle.error = "Empty"
                            }
                            else{
                                category = binding.addTitle.text.toString()
                                pd.setMessage("Uploading...")
                                pd.show()
                                if(binding.addDocNo.text.length >0) {
                                    docNo = binding.addDocNo.text.toString()
                                }
                                else{
                                    docNo= ""
                                }
                                uploadImage()
                            }
                        }
                        else{
                            pd.setMessage("Uploading...")
                            pd.show()
                            if(binding.addDocNo.text.length >0) {
                                docNo = binding.addDocNo.text.toString()
                            }
                            else{
                                docNo= ""
                            }
                            uploadImage()
                        }
                    }
                }
                else if (check.equals("pdf")){
                    if (pdfData == null){
                        Toast.makeText(this, "please upload pdf", Toast.LENGTH_SHORT).show()
                    }
                    else if(category.equals("Select Category")){
                        Toast.makeText(this, "please select category", Toast.LENGTH_SHORT).show()
                    }
                    else{
                        if (category.equals("Others")){
                            if( binding.addTitle.text.length ==0){
                                binding.addTitle.requestFocus()
                                binding.addTitle.error = "Empty"
                            }
                            else{
                                category = binding.addTitle.text.toString()
                                pd.setMessage("Uploading...")
                                pd.show()
                                if(binding.addDocNo.text.length >0) {
                                    docNo = binding.addDocNo.text.toString()
                                }
                                else{
                                    docNo= ""
                                }
                                uploadPdf()
                            }
                        }
                        else{
                            pd.setMessage("Uploading...")
                            pd.show()
                            if(binding.addDocNo.text.length >0) {
                                docNo = binding.addDocNo.text.toString()
                            }
                            else{
                                docNo= ""
                            }
                            uploadPdf()
                        }
                    }
                }
            }
        }
    }

    /** Refuses, with a message, a category that already holds a document. */
    private fun categoryIsTaken(): Boolean {
        // Runs after any title replacement, so typed titles are checked against saved keys too; it
        // dismisses the dialog because the caller has already shown it.
        if (category !in savedCategories) return false
        pd.dismiss()
        Toast.makeText(this, "this category already has a document", Toast.LENGTH_SHORT).show()
        return true
    }

    private fun uploadImage() {
        // The duplicate check comes before compressing, so a refused category costs no encoding or
        // upload.
        if (categoryIsTaken()) return

        val byteArrayOutputStream = ByteArrayOutputStream()
        // Re-encodes the picked bitmap as JPEG at quality 50, so the stored file is this
        // re-encoded copy rather than the picked file.
        bitmap!!.compress(Bitmap.CompressFormat.JPEG,50,byteArrayOutputStream)
        val finalImg = byteArrayOutputStream.toByteArray()

        // The object name joins the byte array's default toString text with the current time in
        // milliseconds, inside the uid folder.
        val filePath : StorageReference = storageReference.child(Firebase.auth.uid.toString()).child(finalImg.toString()+ "-${System.currentTimeMillis()}.jpg")

        val uploadTask : UploadTask = filePath.putBytes(finalImg)

        // The completion listener is bound to this activity; only a successful upload goes on to
        // fetch the download URL.
        uploadTask.addOnCompleteListener(this){task->
            if(task.isSuccessful){
                uploadTask.addOnSuccessListener {
                    // The download URL can only be requested after the bytes are stored; it is
                    // kept in the downloadUrl field for uploadDataForImage to read.
                    filePath.downloadUrl.addOnSuccessListener {uri->
                        downloadUrl=uri.toString()
                        uploadDataForImage()

                    }.addOnFailureListener {
                        pd.dismiss()
                        Toast.makeText(this, "something went wrong", Toast.LENGTH_SHORT).show()
                    }

                }
            }
            else{
                pd.dismiss()
                Toast.makeText(this, "something went wrong", Toast.LENGTH_SHORT).show()
            }

        }

    }

    private fun uploadDataForImage() {
        // Writes the entry first and the total second; with count 3 the total becomes 4, and a
        // failure at either step dismisses the dialog and keeps the screen open.
        databaseReference.child("Documents").child(category.toString()).setValue(DocumentData(category,downloadUrl.toString(),docNo )).addOnSuccessListener {
                databaseReference.child("Total Documents").setValue(count?.plus(1)).addOnSuccessListener {
                            pd.dismiss()
                            Toast.makeText(this, "Image Uploaded Successfully", Toast.LENGTH_SHORT).show()
                            finish()
                    }.addOnFailureListener {
                            pd.dismiss()
                            Toast.makeText(this,"something went wrong",Toast.LENGTH_SHORT).show()
                    }

         }.addOnFailureListener {
               pd.dismiss()
               Toast.makeText(this,"something went wrong",Toast.LENGTH_SHORT).show()
        }

    }

    private fun uploadPdf() {
        if (categoryIsTaken()) return

        // Replaces the dialog text the button set and shows it again before the file transfer.
        pd.setTitle("please wait....")
        pd.setMessage("uploading...")
        pd.show()

        // Path is "<uid>/<pdfName>-<millis>.pdf", so the chosen PDF's display name appears in the
        // stored file name.
        val filePath = storageReference.child("${Firebase.auth.uid}/$pdfName-${System.currentTimeMillis()}.pdf")

        // Uploads straight from the picked content URI, with no copy kept in memory as the image
        // path does.
        filePath.putFile(pdfData!!).addOnSuccessListener { taskSnapshot ->
                val uriTask : Task<Uri> = taskSnapshot.storage.downloadUrl
                // spins until the download URL has been fetched
                while (!uriTask.isComplete);
                // A failed URL fetch stops here, so no database entry is written for this file.
                if (!uriTask.isSuccessful) {
                    pd.dismiss()
                    Toast.makeText(this,"something went wrong",Toast.LENGTH_SHORT).show()
                    return@addOnSuccessListener
                }
                val url : Uri = uriTask.result
                uploadData(url.toString())

            }
            .addOnFailureListener{
            pd.dismiss()
            Toast.makeText(this,"something went wrong",Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Same two-step write as uploadDataForImage, except the URL arrives as a parameter and a
     * failed first write reports "failed to upload".
     */
    private fun uploadData(downloadUrl: String) {

         databaseReference.child("Documents").child(category).setValue(DocumentData(category,downloadUrl, docNo)).addOnSuccessListener {
                databaseReference.child("Total Documents").setValue(count?.plus(1)).addOnSuccessListener {
                            pd.dismiss()
                            Toast.makeText(this, "Pdf Uploaded Successfully", Toast.LENGTH_SHORT).show()
                            finish()
            }.addOnFailureListener {
                pd.dismiss()
                Toast.makeText(this,"something went wrong",Toast.LENGTH_SHORT).show()
            }
        }.addOnFailureListener{
            pd.dismiss()
            Toast.makeText(this,"failed to upload",Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Request code 123 is what onActivityResult matches to treat the result as an image pick.
     */
    private fun openGallery() {
        var intent = Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent,123)
    }

    /**
     * Limits the chooser to PDF content; request code 101 routes the result to the PDF branch.
     */
    private fun openFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "application/pdf"
        startActivityForResult(Intent.createChooser(intent, "Select pdf file"), 101)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick has a result code other than RESULT_OK and leaves earlier selections
        // unchanged.
        if (requestCode==123 && resultCode== RESULT_OK){
            try{
                // Decodes the whole picked image; an IOException leaves bitmap null, so the
                // preview is blank and the upload button asks for an image.
                bitmap= MediaStore.Images.Media.getBitmap(contentResolver,data?.data)
            }catch (e: IOException){
                e.printStackTrace()
                bitmap = null
            }

            binding.showImageCardView.visibility=View.VISIBLE
            binding.showImage.setImageBitmap(bitmap)
        }
        else if (requestCode==101 && resultCode== RESULT_OK){
            pdfData=data!!.data

            // The display name comes from the content provider for content URIs and from the path
            // for file URIs; any other scheme leaves pdfName as it was.
            if (pdfData.toString().startsWith("content://")) {
                var cursor: Cursor? = null
                try {
                    cursor = contentResolver.query(pdfData!!, null, null, null, null)
                    // Only the first row is read; a null cursor or empty result leaves pdfName
                    // unchanged.
                    if (cursor != null && cursor.moveToFirst()) {
                        pdfName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Closed in finally so the cursor is released even when the query or column
                    // lookup throws.
                    cursor?.close()
                }
            } else if (pdfData.toString().startsWith("file://")) {
                pdfName = File(pdfData.toString()).name
            }
            // Shows the chosen name and reveals the PDF row so the user can confirm the pick
            // before uploading.
            Toast.makeText(this,pdfName,Toast.LENGTH_SHORT).show()
            binding.showPdf.visibility=View.VISIBLE
            binding.pdfTextView.text=pdfName
        }
    }

}
