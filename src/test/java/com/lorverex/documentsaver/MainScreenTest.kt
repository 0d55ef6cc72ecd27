/*
 * Robolectric tests of the main screen after sign-in. The bottom navigation moves the nav host
 * between the Documents and Account destinations. The Documents tab goes from its empty picture to
 * a grid of the user's documents, and each grid item opens ShowDocumentActivity with that
 * document's data.
 */
package com.lorverex.documentsaver

import android.view.View
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lorverex.documentsaver.activities.ShowDocumentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun bottomNavigationSwitchesTabs() {
        val main = signIn()
        val navigation = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        val navController = Navigation.findNavController(main, R.id.frameLayout)
        // Documents is where the screen starts after sign-in.
        assertEquals(R.id.navigation_document, navController.currentDestination!!.id)
        // Selecting a menu item moves the nav controller to the destination with the same id.
        navigation.selectedItemId = R.id.navigation_account
        idle()
        assertEquals(R.id.navigation_account, navController.currentDestination!!.id)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.logOut).visibility)
        navigation.selectedItemId = R.id.navigation_document
        idle()
        assertEquals(R.id.navigation_document, navController.currentDestination!!.id)
    }

    @Test
    fun documentsTabShowsEmptyPictureThenGridAndOpensDocument() {
        val main = signIn()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.emptyImage).visibility)
        // With no documents the loading shimmer has stopped and its layout is gone, leaving only
        // the empty picture.
        assertFalse(main.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).isShimmerStarted)
        assertEquals(View.GONE, main.findViewById<View>(R.id.shimmer_layout).visibility)

        saveDocument("PAN Card", docNo = "ABCDE1234F")
        saveDocument("Aadhaar Card")
        val grid = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The open tab reacts to the two saves: the picture hides and the grid holds both
        // documents.
        assertEquals(View.GONE, main.findViewById<View>(R.id.emptyImage).visibility)
        assertEquals(2, grid.adapter!!.itemCount)
        // The grid is measured and laid out by hand so that it creates view holders that can be
        // inspected.
        grid.measure(0, 0)
        grid.layout(0, 0, 1000, 2000)
        // Position 1 holds PAN Card even though it was saved first, so the grid is not in save
        // order.
        val second = grid.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("PAN Card", second.findViewById<android.widget.TextView>(R.id.category).text)
        second.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(ShowDocumentActivity::class.java.name, opened.component!!.className)
        // The click passes the record's number and url to the next screen as intent extras.
        assertEquals("ABCDE1234F", opened.getStringExtra("documentNumber"))
        assertEquals("http://files.example/a.jpg", opened.getStringExtra("url"))
    }
}
