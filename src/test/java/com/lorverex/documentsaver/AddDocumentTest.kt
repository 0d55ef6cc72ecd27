/*
 * Robolectric tests of adding a document. Each test opens the add screen from the popup on the
 * Documents tab and picks an image or PDF through a faked activity result. It then chooses a
 * category, presses upload, and checks what was written under the signed-in user's node. The rules
 * covered are: a category that already holds a document is refused; a missing file, category or
 * title stops the upload; and a user with five documents is shown the PRO popup unless their PRO
 * entry reads "Yes". A successful upload raises the total and finishes the screen.
 */
package com.lorverex.documentsaver

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.Spinner
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.lorverex.documentsaver.activities.AddDocumentActivity
import com.lorverex.documentsaver.activities.BuyPremiumActivity
import java.io.ByteArrayInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddDocumentTest {

    /** From the Documents tab: Add Document, then the PDF or Image button of the popup. */
    private fun openAddDocument(main: MainActivity, type: Int): AddDocumentActivity {
        click(main, R.id.addDocument)
        // The popup is the latest dialog, and type is the id of its PDF or Image button.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(type).performClick()
        return startedFrom(main)
    }

    private fun pick(activity: AddDocumentActivity, button: Int, uri: Uri) {
        click(activity, button)
        // Takes the picker intent that the button just started and answers it with RESULT_OK and
        // the chosen uri, as the system picker would.
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
    }

    private fun pickImage(activity: AddDocumentActivity) {
        val uri = Uri.parse("content://media/external/images/media/7")
        // Registers PNG bytes under the content uri so that the activity can read the picked image
        // through its content resolver.
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(pngBytes()))
        pick(activity, R.id.addImage, uri)
    }

    private fun selectCategory(activity: AddDocumentActivity, category: String) {
        val spinner = activity.findViewById<Spinner>(R.id.addCategory)
        // Selects by label rather than by position, with animation off; first throws if the label
        // is not in the spinner's list.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == category }, false)
        idle()
    }

    /**
     * The map stored under Documents/<category> for the signed-in user, or null when there is
     * none.
     */
    private fun savedDocument(category: String) = valueAt(userNode("Documents/$category")) as Map<*, *>?

    @Test
    fun imageIsUploadedAndRecordedWithTotal() {
        val activity = openAddDocument(signIn(), R.id.addImage)
        pickImage(activity)
        selectCategory(activity, "PAN Card")
        activity.findViewById<EditText>(R.id.addDocNo).setText("ABCDE1234F")
        click(activity, R.id.uploadBtn)

        val saved = savedDocument("PAN Card")!!
        assertEquals("ABCDE1234F", saved["docNo"])
        // The picked uri has no extension, yet the stored url of an image ends in .jpg.
        assertTrue(saved["url"].toString().endsWith(".jpg"))
        // Starting from no total, one upload leaves Total Documents at 1.
        assertEquals(1, valueAt(userNode("Total Documents")))
        assertEquals("Image Uploaded Successfully", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pdfUnderOthersIsUploadedUnderItsTitle() {
        val activity = openAddDocument(signIn(), R.id.addPdf)
        pick(activity, R.id.addPdf, fileUri("lease.pdf", "%PDF-1.4".toByteArray()))
        selectCategory(activity, "Others")
        activity.findViewById<EditText>(R.id.addTitle).setText("Lease")
        click(activity, R.id.uploadBtn)

        // Under Others the record is keyed by the typed title. Its node and its category field are
        // both "Lease", and docNo is empty because none was typed.
        val saved = savedDocument("Lease")!!
        assertEquals("Lease", saved["category"])
        assertEquals("", saved["docNo"])
        // The PDF url keeps the picked file name and still ends in .pdf.
        assertTrue(saved["url"].toString().contains("lease.pdf") && saved["url"].toString().endsWith(".pdf"))
        assertEquals("Pdf Uploaded Successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun categoryThatHoldsADocumentKeepsItAndTheTotal() {
        val main = signIn()
        saveDocument("PAN Card", docNo = "OLD")
        val image = openAddDocument(main, R.id.addImage)
        pickImage(image)
        selectCategory(image, "PAN Card")
        click(image, R.id.uploadBtn)
        assertEquals("this category already has a document", ShadowToast.getTextOfLatestToast())
        val pdf = openAddDocument(main, R.id.addPdf)
        pick(pdf, R.id.addPdf, fileUri("pan.pdf", "%PDF-1.4".toByteArray()))
        selectCategory(pdf, "PAN Card")
        // Clearing the toasts first means the next check proves the PDF path shows its own refusal
        // rather than re-reading the image's toast.
        ShadowToast.reset()
        click(pdf, R.id.uploadBtn)
        assertEquals("this category already has a document", ShadowToast.getTextOfLatestToast())
        assertEquals("OLD", savedDocument("PAN Card")!!["docNo"])
        // Total Documents was never written, so neither refused upload counted.
        assertEquals(null, valueAt(userNode("Total Documents")))
        assertFalse(image.isFinishing || pdf.isFinishing)
    }

    @Test
    fun missingFileCategoryOrTitleStopsTheUpload() {
        val activity = openAddDocument(signIn(), R.id.addImage)
        // The checks run in order: file first, then category, then the title. The title is only
        // required for Others, since the PAN Card upload above needed none.
        click(activity, R.id.uploadBtn)
        assertEquals("please select image", ShadowToast.getTextOfLatestToast())
        pickImage(activity)
        click(activity, R.id.uploadBtn)
        assertEquals("please select image category", ShadowToast.getTextOfLatestToast())
        selectCategory(activity, "Others")
        click(activity, R.id.uploadBtn)
        // A missing title is reported as an error on the field, not as a toast.
        assertEquals("Empty", activity.findViewById<EditText>(R.id.addTitle).error)
        assertEquals(null, valueAt(userNode("Documents")))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun fiveDocumentsShowPremiumPopupToUsersWhoAreNotPro() {
        val main = signIn()
        // Five stored documents are enough to turn a non-PRO user's next upload into the PRO
        // popup.
        listOf("A", "B", "C", "D", "E").forEach { saveDocument(it) }
        val activity = openAddDocument(main, R.id.addImage)
        pickImage(activity)
        selectCategory(activity, "PAN Card")
        click(activity, R.id.uploadBtn)
        val popup: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(popup.isShowing)
        // Nothing is saved while the popup is showing, and its premium button opens
        // BuyPremiumActivity.
        assertEquals(null, savedDocument("PAN Card"))
        popup.findViewById<android.view.View>(R.id.premium).performClick()
        assertEquals(BuyPremiumActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun fiveDocumentsStillUploadForProUsers() {
        val main = signIn()
        // With the entry set to "Yes", the same sixth upload goes through and Total Documents
        // reads 6.
        node("PRO Users/${Firebase.auth.uid}").setValue("Yes")
        listOf("A", "B", "C", "D", "E").forEach { saveDocument(it) }
        val activity = openAddDocument(main, R.id.addImage)
        pickImage(activity)
        selectCategory(activity, "PAN Card")
        click(activity, R.id.uploadBtn)
        assertEquals("PAN Card", savedDocument("PAN Card")!!["category"])
        assertEquals(6, valueAt(userNode("Total Documents")))
    }
}
