/*
 * Robolectric tests of where the launcher sends a user and of the sign-in screen. They cover the
 * launcher's three routes, the PRO entry that sign-in writes or keeps, and the toasts shown when
 * the Google step or the Firebase step fails.
 */
package com.lorverex.documentsaver

import android.app.Activity
import android.content.Context
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.lorverex.documentsaver.activities.PasswordActivity
import com.lorverex.documentsaver.activities.SignInActivity
import com.lorverex.documentsaver.activities.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LaunchAndSignInTest {

    /**
     * Runs SplashScreenActivity through setup and returns the class name of the screen it opened,
     * which it does right away in onCreate.
     */
    private fun launcherRoute(): String? {
        val launcher = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        return shadowOf(launcher).nextStartedActivity.component?.className
    }

    @Test
    fun launcherRoutesBySignInAndPasscode() {
        // This runs while signed out, because the sign-in check comes before the passcode check.
        // Afterwards 1234 is nonzero, so it counts as a stored passcode.
        assertEquals(SignInActivity::class.java.name, launcherRoute())
        signIn()
        assertEquals(MainActivity::class.java.name, launcherRoute())
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE)
            .edit().putInt("passcode", 1234).commit()
        assertEquals(PasswordActivity::class.java.name, launcherRoute())
    }

    @Test
    fun signInStoresNoForNewUserAndLandsOnDocuments() {
        val main = signIn()
        // A first sign-in writes "No" for the new uid.
        assertEquals("No", valueAt(node("PRO Users/${Firebase.auth.uid}")))
        assertNotNull(main.findViewById(R.id.addDocument))
    }

    @Test
    fun signInKeepsProOfUserWhoBoughtIt() {
        signIn()
        val uid = Firebase.auth.uid
        // Sets "Yes" directly, then signs the same uid in again; the existing entry is kept
        // instead of being reset to "No".
        node("PRO Users/$uid").setValue("Yes")
        Firebase.auth.signOut()
        signIn()
        assertEquals(uid, Firebase.auth.uid)
        assertEquals("Yes", valueAt(node("PRO Users/$uid")))
    }

    @Test
    fun failedSignInsShowToastAndStay() {
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        click(activity, R.id.signInButton)
        // A cancelled result with no data makes getResult throw ApiException, which gives the
        // Google toast.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent,
            Activity.RESULT_CANCELED, null)
        idle()
        assertEquals("Google sign in failed", ShadowToast.getTextOfLatestToast())
        // A null ID token gets past the Google step but fails the Firebase sign-in.
        googleSignIn(activity, idToken = null)
        assertEquals("Authentication failed", ShadowToast.getTextOfLatestToast())
        assertNull(Firebase.auth.currentUser)
        // Drains every started intent until none is left, so MainActivity must not appear anywhere
        // in the sequence.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component?.className }
        assertFalse(MainActivity::class.java.name in started.toList())
    }
}
