/*
 * Runs under Robolectric with native graphics so that views can really be drawn into a bitmap. A
 * class-level StubServer rule is active for the whole run, and the location service is prepared.
 * The launcher activity is then built and dumped, and an optional second activity from
 * LoginTest.logIn follows. The socket close at the end is skipped when the method returns early.
 */
package com.caldedex.driver

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldedex.driver.activity.LoginTest
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (not a test; left out of `mvn test`): starts the stand-in backend and launches the app as a
 * phone's launcher would, prints the texts on the screen and writes target/start/<screen>.png.
 * With -Dstart.login=<phone>:<password> it then logs in and shows the main screen the same way.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    companion object {
        /**
         * ClassRule needs a static field, which JvmField gives, so JUnit starts the stub once
         * before the test and stops it after.
         */
        @ClassRule @JvmField val stub = StubServer()
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // the phone's location: allowed, on, and in Pune
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Permission, provider and the simulated fix are set before any activity is built, so a
        // screen that reads location while it is created already sees them.
        locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 18.5204; longitude = 73.8567 })
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() takes the activity through create, start, resume and visible. The class comes
        // from the launcher intent, so whatever activity the manifest marks as launcher is used.
        val first = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        show(first)
        // Destructuring takes the first two parts of the split, so "9876:ab:c" logs in with
        // password "ab". A value with no colon throws when the second part is read.
        System.getProperty("start.login")?.split(":")?.let { (user, password) ->
            val next = LoginTest.logIn(user, password) ?: return println(StubServer.shownMessage())
            show(Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get())
        }
        StubServer.closeSocket()
    }

    private fun show(activity: Activity) {
        // Twenty rounds of idling the main looper with 100 ms sleeps give about 2 seconds for work
        // from other threads to post back before the screen is read.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) } // the server's answers
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}")
        fun texts(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
            if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
        }
        texts(root)
        // The bitmap takes the decor view's laid-out size, so a root with zero width or height
        // makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start/${activity.javaClass.simpleName}.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (picture: $file)")
    }
}
