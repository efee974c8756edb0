package com.briredex.vrmoverlay

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app's launcher activity under Robolectric, as Android would, and prints the texts its
 * screen shows. Run by the README's start command; it asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class LumiPetLauncher {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        println("== ${activity.javaClass.simpleName} ==")
        textViews(activity.window.decorView).forEach { println(it.text) }
    }
}
