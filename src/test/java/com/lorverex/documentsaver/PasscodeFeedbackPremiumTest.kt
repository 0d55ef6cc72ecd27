/*
 * Robolectric tests of the passcode screen in its create and lock modes, of the feedback form, and
 * of buying PRO without a store. Passcodes are entered by clicking keypad buttons found by their
 * labels. They are read back from the PREFS preferences as an Int, where 0 means no passcode.
 * Feedback is read back from the Feedback node.
 */
package com.lorverex.documentsaver

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.lorverex.documentsaver.activities.BuyPremiumActivity
import com.lorverex.documentsaver.activities.FeedbackActivity
import com.lorverex.documentsaver.activities.PasswordActivity
import com.lorverex.documentsaver.activities.SignInActivity
import com.lorverex.documentsaver.activities.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PasscodeFeedbackPremiumTest {

    /**
     * These are the same preferences the launcher reads to decide whether to show the lock screen.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE)

    /**
     * Walks the keypad's view tree depth-first and collects every Button, so keys are found by
     * label however deeply they are nested.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun type(activity: Activity, digits: String) {
        val keys = buttons(activity.findViewById(R.id.passcodeView))
        // Each digit clicks the first key whose text is that digit; a digit with no matching key
        // makes first throw.
        digits.forEach { digit -> keys.first { it.text == digit.toString() }.performClick() }
        idle()
    }

    private fun createPasscode(vararg entries: String): PasswordActivity {
        // The check extra set to 1 opens the screen in create mode, the same extra the Account tab
        // sends.
        val intent = Intent(RuntimeEnvironment.getApplication(), PasswordActivity::class.java).putExtra("check", 1)
        return start<PasswordActivity>(intent).also { activity -> entries.forEach { type(activity, it) } }
    }

    /** The lock screen, as the launcher opens it for a signed-in user with a passcode. */
    private fun lockScreen(): PasswordActivity {
        val launcher = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Goes through the launcher, so the lock screen only appears when a user is signed in and
        // a passcode is stored.
        return startedFrom(launcher)
    }

    @Test
    fun creatingPasscodeNeedsTwoMatchingEntries() {
        val differing = createPasscode("1234", "5678")
        // Two differing entries store nothing, which leaves the default 0, and the screen stays
        // open.
        assertEquals(0, prefs.getInt("passcode", 0))
        assertFalse(differing.isFinishing)
        assertTrue(createPasscode("1234", "1234").isFinishing)
        assertEquals(1234, prefs.getInt("passcode", 0))
    }

    @Test
    fun lockScreenOpensOnlyWithThePasscodeThatStartsWithZero() {
        signIn()
        // Held as an Int, 0123 becomes 123, yet typing the four digits with the leading zero must
        // still unlock.
        createPasscode("0123", "0123")
        val lock = lockScreen()
        type(lock, "1111")
        type(lock, "0124")
        // Neither a wrong code nor one that differs only in its last digit closes the lock.
        assertFalse(lock.isFinishing)
        type(lock, "0123")
        assertEquals(MainActivity::class.java.name, shadowOf(lock).nextStartedActivity.component!!.className)
        assertTrue(lock.isFinishing)
    }

    @Test
    fun lockScreenLogOutResetsPasscodeAndSignsOut() {
        signIn()
        prefs.edit().putInt("passcode", 1234).commit()
        val lock = lockScreen()
        click(lock, R.id.logout)
        assertEquals(SignInActivity::class.java.name, shadowOf(lock).nextStartedActivity.component!!.className)
        // Reading with -1 as the default shows that the passcode was written as 0 rather than
        // removed.
        assertEquals(0, prefs.getInt("passcode", -1))
        assertNull(Firebase.auth.currentUser)
    }

    @Test
    fun feedbackNeedsBothFieldsThenEachIsKept() {
        val feedback = start<FeedbackActivity>(Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java))
        val subject = feedback.findViewById<EditText>(R.id.subject)
        val message = feedback.findViewById<EditText>(R.id.message)
        click(feedback, R.id.send)
        assertEquals("Empty", subject.error)
        subject.setText("Scanner")
        click(feedback, R.id.send)
        assertEquals("Empty", message.error)
        // A subject on its own writes nothing.
        assertNull(valueAt(node("Feedback")))
        message.setText("Please add a scanner")
        click(feedback, R.id.send)
        assertEquals("Thank You for your Feedback", ShadowToast.getTextOfLatestToast())
        assertTrue(feedback.isFinishing)
        val second = start<FeedbackActivity>(Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java))
        second.findViewById<EditText>(R.id.subject).setText("Dark mode")
        second.findViewById<EditText>(R.id.message).setText("Please add one")
        click(second, R.id.send)
        // Each send adds its own child under Feedback. The list is compared in send order, so the
        // check relies on the keys sorting that way.
        assertEquals(listOf(mapOf("message" to "Please add a scanner", "subject" to "Scanner"),
            mapOf("message" to "Please add one", "subject" to "Dark mode")), (valueAt(node("Feedback")) as Map<*, *>).values.toList())
    }

    @Test
    fun buyingProWithoutPlayStoreLeavesUserUnpaid() {
        signIn()
        val premium = start<BuyPremiumActivity>(Intent(RuntimeEnvironment.getApplication(), BuyPremiumActivity::class.java))
        // Drops whatever setup started, so the check below sees only what subscribe starts.
        shadowOf(premium).clearNextStartedActivities()
        click(premium, R.id.subscribe)
        assertNull(shadowOf(premium).nextStartedActivity)
        // With no billing result, the entry written at sign-in stays "No".
        assertEquals("No", valueAt(node("PRO Users/${Firebase.auth.uid}")))
    }
}
