// Stand-in for Firebase (not served here): the ktx entry point that Firebase.auth extends, and the
// one instance of each service per app, as FirebaseApp keeps them.
package com.google.firebase.ktx

import android.app.ActivityThread
import android.app.Application
import java.util.WeakHashMap

object Firebase

/** The instance of a service for the running app; a new app (each Robolectric test) gets a new one. */
internal fun <T : Any> instanceForApp(instances: WeakHashMap<Application, T>, create: () -> T): T =
    synchronized(instances) { instances.getOrPut(ActivityThread.currentApplication()) { create() } }
