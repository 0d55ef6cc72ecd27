/*
 * Robolectric tests of document search and of the Account tab. Search filters the signed-in user's
 * documents by category. The Account tab shows the Google account's name and email and starts the
 * passcode, feedback, PRO, rating, support and share screens. Its log-out clears both the passcode
 * and the Firebase session.
 */
package com.lorverex.documentsaver

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.internal.zbn
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.lorverex.documentsaver.activities.BuyPremiumActivity
import com.lorverex.documentsaver.activities.FeedbackActivity
import com.lorverex.documentsaver.activities.PasswordActivity
import com.lorverex.documentsaver.activities.SearchDocumentActivity
import com.lorverex.documentsaver.activities.SignInActivity
import com.lorverex.documentsaver.activities.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchAndAccountTest {

    @Test
    fun searchMatchesPartOfCategoryInAnyCaseAndEmptyShowsNone() {
        val main = signIn()
        // The three categories are chosen so that "pan" matches one, "CARD" matches two, and the
        // empty query matches none.
        listOf("PAN Card", "Voter ID Card", "12th MarkSheet").forEach { saveDocument(it) }
        click(main, R.id.searchBar)
        val search = startedFrom<SearchDocumentActivity>(main)
        val query = search.findViewById<EditText>(R.id.searchBar)
        val results = search.findViewById<RecyclerView>(R.id.recyclerViewSearch).adapter!!
        query.setText("pan")
        // Matching is on any part of the category and ignores case; "CARD" skips 12th MarkSheet
        // because it lacks the word.
        assertEquals(1, results.itemCount)
        query.setText("CARD")
        assertEquals(2, results.itemCount)
        query.setText("")
        // An empty query shows nothing rather than every document.
        assertEquals(0, results.itemCount)
    }

    @Test
    fun typingBeforeTheDocumentsArriveShowsNoneYet() {
        signIn()
        saveDocument("PAN Card")
        // The activity is only built as far as create(), with no idle afterwards, so the query
        // runs before the saved document has been delivered.
        val search = Robolectric.buildActivity(SearchDocumentActivity::class.java).create().get()
        search.findViewById<EditText>(R.id.searchBar).setText("pan")
        assertEquals(0, search.findViewById<RecyclerView>(R.id.recyclerViewSearch).adapter!!.itemCount)
    }

    /**
     * Selects the Account tab on the given screen, by default one just reached by signing in.
     */
    private fun accountTab(main: MainActivity = signIn()): MainActivity = main.also {
        it.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_account
        idle()
    }

    /**
     * Clicks a button and returns the intent it started; taking it also removes it from the queue,
     * so each call sees only its own button's intent.
     */
    private fun startedBy(main: MainActivity, button: Int): Intent {
        click(main, button)
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun accountTabShowsGoogleAccountAndItsLinks() {
        val main = accountTab()
        assertEquals("Ann Lee", main.findViewById<TextView>(R.id.name).text)
        assertEquals("ann@mail.example", main.findViewById<TextView>(R.id.email).text)

        val passcode = startedBy(main, R.id.setPassword)
        assertEquals(PasswordActivity::class.java.name, passcode.component!!.className)
        // The passcode link opens the screen in create mode through check = 1.
        assertEquals(1, passcode.getIntExtra("check", 0))
        assertEquals(FeedbackActivity::class.java.name, startedBy(main, R.id.feedback).component!!.className)
        assertEquals(BuyPremiumActivity::class.java.name, startedBy(main, R.id.docwisePro).component!!.className)
        // Rate Us opens the store page for this app's own package name.
        assertEquals("market://details?id=${main.packageName}", startedBy(main, R.id.rateUs).dataString)
        // Support and Share both open choosers, and the intent being checked is the one carried in
        // the chooser's EXTRA_INTENT.
        val support = startedBy(main, R.id.support).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("support@mail.example", support.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        val share = startedBy(main, R.id.share).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Download the app now\nhttps://play.google.com/store/apps/details?id=com.example.documentsaver",
            share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun accountTabOpensForFirebaseUserWithoutGoogleAccount() {
        // Google keeps no account of a user signed in to Firebase some other way (Play services' zbb clears it).
        zbn.zba(RuntimeEnvironment.getApplication()).zbb()
        // Only the Firebase sign-in is made, so the launcher routes to MainActivity with no Google
        // account behind it.
        Firebase.auth.signInWithCredential(GoogleAuthProvider.getCredential("token-of-bob", null))
        val launcher = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val main = accountTab(startedFrom(launcher))
        // With no Google account the name field is empty, and the tab still opens.
        assertEquals("", main.findViewById<TextView>(R.id.name).text.toString())
    }

    @Test
    fun logOutResetsPasscodeAndSignsOut() {
        val main = accountTab()
        val prefs = main.getSharedPreferences("PREFS", Context.MODE_PRIVATE)
        prefs.edit().putInt("passcode", 4321).commit()
        val started = startedBy(main, R.id.logOut)
        assertEquals(SignInActivity::class.java.name, started.component!!.className)
        // Reading with -1 as the default shows that log-out wrote 0 instead of removing the key.
        assertEquals(0, prefs.getInt("passcode", -1))
        assertNull(Firebase.auth.currentUser)
        assertTrue(main.isFinishing)
    }
}
