/*
 * Hosts the main screen and binds its bottom navigation bar to the navigation controller of the
 * R.id.frameLayout host. Tapping a menu item switches destinations, and the selected item follows
 * navigation changes.
 */
package com.lorverex.documentsaver

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {

    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        bottomNavigationView = findViewById(R.id.bottomNavigationView)

        // setContentView must run first, because the nav host is looked up inside the inflated
        // layout.
        navController = Navigation.findNavController(this, R.id.frameLayout)
        NavigationUI.setupWithNavController(bottomNavigationView, navController)
    }

}
