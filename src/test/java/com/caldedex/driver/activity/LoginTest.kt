/*
 * Logs seeded drivers in through the Login screen and checks where each answer leads. A driver who
 * finished sign-up reaches MainActivity with Home in its frame, a wrong password shows the
 * server's message, and a 502 gateway page or an empty field starts nothing. The companion's logIn
 * is shared with the other test classes, which build their next screen from the intent it returns.
 */
package com.caldedex.driver.activity

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.caldedex.driver.R
import com.caldedex.driver.StubServer
import com.caldedex.driver.StubServer.Companion.shownMessage
import com.caldedex.driver.StubServer.Companion.waitUntil
import com.caldedex.driver.fragment.Home
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @After
    fun closeSocket() = StubServer.closeSocket()

    companion object {
        @ClassRule @JvmField val stub = StubServer()

        /** Logs in through the Login screen and gives the intent it opens next. */
        fun logIn(user: String, password: String): Intent? {
            val login = Robolectric.buildActivity(Login::class.java).setup().get()
            login.findViewById<EditText>(R.id.et_email).setText(user)
            login.findViewById<EditText>(R.id.et_password).setText(password)
            login.findViewById<android.view.View>(R.id.btn_login).performClick()
            var next: Intent? = null
            // Polls until one outcome shows. Server answers arrive on other threads, so a single
            // looper idle could miss them.
            waitUntil("the next screen or a message") {
                next = shadowOf(login).nextStartedActivity
                next != null || shownMessage() != null
            }
            return next
        }
    }

    @Test
    fun aDriverWhoFinishedSignUpReachesTheMainScreen() {
        // "secret12" is the seeded password; the !! makes a missing next screen fail here.
        val next = logIn("9876543210", "secret12")!!
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals("Ravi Kumar", main.findViewById<TextView>(R.id.tv_driver_name).text.toString())
        // The rating is shown with two decimals.
        assertEquals("4.50", main.findViewById<TextView>(R.id.tv_rating).text.toString())
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frame_container) is Home)
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        assertEquals(null, logIn("9876543210", "wrongpass1"))
        assertEquals("Incorrect password", shownMessage())
    }

    @Test
    fun aGatewaysErrorPageLeavesTheLoginScreenAsItWas() {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_email).setText("9876543210")
        login.findViewById<EditText>(R.id.et_password).setText("secret12")
        // The click goes inside withGatewayError, so the check below runs only after the 502 page
        // was handled and the loader is gone.
        stub.withGatewayError("driver/login") { login.findViewById<android.view.View>(R.id.btn_login).performClick() }
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }

    @Test
    fun anEmptyFieldShowsItsError() {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        // Both fields are empty. The email error is checked, and no screen is started because
        // nothing is sent.
        login.findViewById<android.view.View>(R.id.btn_login).performClick()
        assertEquals(login.getString(R.string.enter_email_phone_number), login.findViewById<EditText>(R.id.et_email).error.toString())
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }
}
