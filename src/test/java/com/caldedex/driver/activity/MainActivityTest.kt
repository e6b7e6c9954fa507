/*
 * Logs a seeded driver in, builds MainActivity from the intent login starts, and checks the online
 * switch and logout. Each check is made both on the screen and in the server's state, which is
 * read from /stub/state.
 */
package com.caldedex.driver.activity

import android.view.View
import android.widget.TextView
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.StubServer
import com.caldedex.driver.StubServer.Companion.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After
    fun closeSocket() = StubServer.closeSocket()

    companion object {
        @ClassRule @JvmField val stub = StubServer()
    }

    private fun mainScreen(): MainActivity {
        // The reset comes before login, so the driver starts offline and with the server's seeded
        // sessions.
        stub.control("/stub/reset")
        val next = LoginTest.logIn("9876543210", "secret12")!!
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    }

    /**
     * Index 0 of the stub's drivers is read as the driver who logs in here; the value is 1 when
     * online and 0 when offline.
     */
    private fun storedOnline() = stub.control("/stub/state", method = "GET").getJSONObject("data")
            .getJSONArray("drivers").getJSONObject(0).getInt("isOnline")

    @Test
    fun goingOfflineAndOnlineIsShownAndStored() {
        val main = mainScreen()
        val status = main.findViewById<TextView>(R.id.tv_status)
        assertEquals("Offline", status.text.toString())
        main.findViewById<View>(R.id.sw_status).performClick()
        // The label changes only after the server answers, so the stored value is checked once the
        // wait ends.
        waitUntil("online") { status.text.toString() == "Online" }
        assertEquals(1, storedOnline())
        main.findViewById<View>(R.id.sw_status).performClick()
        waitUntil("offline") { status.text.toString() == "Offline" }
        assertEquals(0, storedOnline())
    }

    @Test
    fun logoutReturnsToTheFirstScreen() {
        val main = mainScreen()
        main.findViewById<View>(R.id.tv_logout).performClick()
        // The logout needs confirming in a popup, using its yes button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        waitUntil("the first screen") {
            // Other screens started before LoginOrSignUp are drained; any() stops at the first
            // match.
            generateSequence { shadowOf(main).nextStartedActivity }.any { it.component?.className == LoginOrSignUp::class.java.name }
        }
        // Logout must both clear the local isLoggedIn flag and bring the server's session count
        // for the driver to 0.
        assertFalse(HaHaCarsApplication.getBoolean(RuntimeEnvironment.getApplication(), "isLoggedIn"))
        assertEquals(0, stub.control("/stub/state", method = "GET").getJSONObject("data").getJSONArray("drivers")
                .getJSONObject(0).getInt("sessions"))
    }
}
