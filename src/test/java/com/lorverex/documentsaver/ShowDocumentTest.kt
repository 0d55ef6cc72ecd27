/*
 * Robolectric tests of the document detail screen and the two viewers it opens. The detail screen
 * is built from its category, url and documentNumber extras. The url's ending decides whether it
 * offers Download for a PDF or Share for an image, and the number card copies or shares the
 * document number. Sharing an image goes through a fake media store registered at the MediaStore
 * authority. The viewers are checked against files stored and reached by url.
 */
package com.lorverex.documentsaver

import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.github.barteksc.pdfviewer.PDFView
import com.lorverex.documentsaver.activities.ImageViewerActivity
import com.lorverex.documentsaver.activities.PdfViewerActivity
import com.lorverex.documentsaver.activities.ShowDocumentActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShowDocumentTest {

    private fun show(category: String, url: String, documentNumber: String = ""): ShowDocumentActivity {
        val intent = Intent().putExtra("category", category).putExtra("url", url).putExtra("documentNumber", documentNumber)
        // Idles after setup so any work the screen starts while loading has run before the test
        // looks at it.
        return Robolectric.buildActivity(ShowDocumentActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun visibility(activity: ShowDocumentActivity, id: Int) = activity.findViewById<View>(id).visibility

    @Test
    fun numberCardCopiesAndSharesTheNumber() {
        val activity = show("PAN Card", "http://files.example/a.jpg", "ABCDE1234F")
        // A nonempty number shows the card, and the last line checks that an empty number hides
        // it.
        assertEquals(View.VISIBLE, visibility(activity, R.id.docNoCardView))
        click(activity, R.id.copyDocNo)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("ABCDE1234F", clipboard.primaryClip!!.getItemAt(0).text)
        click(activity, R.id.shareDocNo)
        val chooser = shadowOf(activity).nextStartedActivity
        // Sharing the number wraps a plain text intent in a chooser.
        assertEquals("ABCDE1234F", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        assertEquals(View.GONE, visibility(show("PAN Card", "http://files.example/a.jpg", ""), R.id.docNoCardView))
    }

    @Test
    fun pdfOffersDownloadAndOpensInPdfViewer() {
        val url = "http://files.example/uid/lease.pdf-1.pdf"
        val activity = show("Lease", url)
        // A url ending in .pdf shows Download and hides Share.
        assertEquals(View.VISIBLE, visibility(activity, R.id.download))
        assertEquals(View.GONE, visibility(activity, R.id.share))
        click(activity, R.id.download)
        // Download hands the url itself to another app as the intent's data.
        assertEquals(url, shadowOf(activity).nextStartedActivity.dataString)
        click(activity, R.id.showDoc)
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals(url, viewer.getStringExtra("url"))
    }

    @Test
    fun imageOffersShareAndOpensInImageViewer() {
        val url = storedFile("uid/card.jpg", pngBytes())
        val activity = show("PAN Card", url)
        assertEquals(View.VISIBLE, visibility(activity, R.id.share))
        assertEquals(View.GONE, visibility(activity, R.id.download))
        // Registered before the click, so the image that sharing saves lands in this provider's
        // file.
        val mediaStore = Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        click(activity, R.id.share)
        // Sharing loads the image asynchronously, so the test waits until the chooser has been
        // started.
        waitFor("the share chooser") { shadowOf(activity).peekNextStartedActivity() != null }
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", shared.type)
        // The shared stream is the uri the provider returned from insert, and the file the
        // provider opened has been written to.
        assertEquals(mediaStore.saved, shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        assertTrue(mediaStore.file.length() > 0)
        click(activity, R.id.showDoc)
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(ImageViewerActivity::class.java.name, viewer.component!!.className)
        assertEquals(url, viewer.getStringExtra("url"))
    }

    @Test
    fun sharingAnImageThatFailsToLoadShowsAnError() {
        // The server answers 404 for an image that is no longer in storage.
        val activity = show("PAN Card", storedFile("uid/card.jpg", pngBytes()).replace("card.jpg", "gone.jpg"))
        // The error only shows once the failed load has come back, hence the wait.
        click(activity, R.id.share)
        waitFor("the error") { ShadowToast.getTextOfLatestToast() == "something went wrong" }
    }

    @Test
    fun deleteAfterConfirmingRemovesTheDocument() {
        signIn()
        saveDocument("PAN Card")
        saveDocument("Voter ID Card")
        val activity = show("PAN Card", "http://files.example/a.jpg")
        click(activity, R.id.deleteDoc)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming deletes only the shown category's node, and Voter ID Card is left.
        assertEquals(setOf("Voter ID Card"), (valueAt(userNode("Documents")) as Map<*, *>).keys)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun imageViewerLoadsTheStoredImage() {
        val url = storedFile("uid/photo.jpg", pngBytes())
        val viewer = start<ImageViewerActivity>(Intent(org.robolectric.RuntimeEnvironment.getApplication(), ImageViewerActivity::class.java).putExtra("url", url))
        val image = viewer.findViewById<ImageView>(R.id.showImage)
        // Waits until the loaded image has been set on the ImageView.
        waitFor("the image") { image.drawable != null }
    }

    @Test
    fun pdfViewerDownloadsAndHandsTheStreamToPdfView() {
        val url = storedFile("uid/lease.pdf", "%PDF-1.4 lease".toByteArray())
        val intent = Intent(org.robolectric.RuntimeEnvironment.getApplication(), PdfViewerActivity::class.java).putExtra("url", url).putExtra("category", "Lease")
        val viewer = start<PdfViewerActivity>(intent)
        // The category extra becomes the action bar title.
        assertEquals("Lease", viewer.supportActionBar!!.title)
        val pdfView = viewer.findViewById<PDFView>(R.id.pdfView)
        // Measured and laid out by hand so the view has a size in the test.
        pdfView.measure(0, 0)
        pdfView.layout(0, 0, 1000, 1500)
        // pdfium has no native library on the JVM: the bytes reach it, and it fails there.
        waitFor("PDFView to open the document") { ShadowLog.getLogsForTag("PDFView").isNotEmpty() }
        // UnsatisfiedLinkError, rather than a download error, shows the failure happened after the
        // bytes had arrived.
        assertTrue(ShadowLog.getLogsForTag("PDFView")[0].throwable is UnsatisfiedLinkError)
    }

    /** Plays the device's media store, where sharing an image saves it first. */
    class MediaStoreProvider : ContentProvider() {
        /**
         * The temp file plays the saved image, and the test checks it is not empty after sharing.
         */
        val file: File = File.createTempFile("shared", ".jpg")
        /**
         * Set by insert, so the test can compare it with the shared stream.
         */
        var saved: Uri? = null

        override fun onCreate() = true

        /**
         * Returns the table uri with id 1 appended and records it in saved.
         */
        override fun insert(uri: Uri, values: ContentValues?) = ContentUris.withAppendedId(uri, 1).also { saved = it }

        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1

        /**
         * Opens the temp file in the requested mode, so the app's write goes into it.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))

        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?,
                           sortOrder: String?): Cursor? = null

        override fun getType(uri: Uri) = "image/jpeg"
    }
}
