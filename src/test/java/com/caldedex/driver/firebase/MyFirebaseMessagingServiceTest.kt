/*
 * Tests the push message service by starting it with the intent Firebase would deliver, against
 * the StubServer. message builds an intent with title, body and notificationType extras, and
 * deliver hands it to a freshly created service. tap then finds the posted notification by its
 * text, fires its content intent and returns the activity it started. A tap must open the first
 * screen when logged out and MainActivity with a redirect when logged in. A BLOCK_DRIVER message
 * logs a blocked driver out, and a new token ends up as the driver's deviceId on the stub.
 */
package com.caldedex.driver.firebase

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.StubServer
import com.caldedex.driver.StubServer.Companion.waitUntil
import com.caldedex.driver.activity.LoginOrSignUp
import com.caldedex.driver.activity.LoginTest
import com.caldedex.driver.activity.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    @After
    fun closeSocket() = StubServer.closeSocket()

    companion object {
        @ClassRule @JvmField val stub = StubServer()
    }

    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Hands the service a start intent, as Google's service would with a message or a new token. */
    private fun deliver(intent: Intent) {
        // Creates the service and calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    private fun message(type: String, body: String) =
            Intent().putExtra("title", "CaldeDex").putExtra("body", body).putExtra("notificationType", type)

    /** Taps the notification that shows the text and gives the screen it opens. */
    private fun tap(text: String): Intent {
        // single() fails unless exactly one posted notification shows that text; sending its
        // content intent acts as the tap.
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
                .single { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() == text }.contentIntent.send()
        // The notification's intent is started from the application, so the application's shadow
        // holds it.
        return shadowOf(app).nextStartedActivity
    }

    private fun logIn() {
        // Resets the stub before logging in, so the login starts from the stub's initial data.
        stub.control("/stub/reset")
        LoginTest.logIn("9876543210", "secret12")
    }

    @Test
    fun aMessageShowsANotificationWhoseTapOpensTheScreenItNames() {
        // Delivered before any login, so the tap must lead to the first screen.
        deliver(message("VEHICLE_DOC_STATUS", "Your vehicle is verified"))
        val loggedOut = tap("Your vehicle is verified")
        assertEquals(LoginOrSignUp::class.java.name, loggedOut.component!!.className)
        logIn()
        deliver(message("DRIVER_DOC_STATUS", "Your documents are verified"))
        val loggedIn = tap("Your documents are verified")
        assertEquals(MainActivity::class.java.name, loggedIn.component!!.className)
        // A DRIVER_DOC_STATUS message opens MainActivity with redirect = "documents".
        assertEquals("documents", loggedIn.getStringExtra("redirect"))
    }

    @Test
    fun aBlockDriverMessageLogsABlockedDriverOut() {
        stub.control("/stub/reset")
        // LoginTest.logIn returns the intent that MainActivity is built from.
        val main = Robolectric.buildActivity(MainActivity::class.java, LoginTest.logIn("9876543210", "secret12")).setup().get()
        // The stub blocks the driver before the message arrives.
        stub.control("/stub/block-driver", """{"mobileNumber":"9876543210"}""")
        deliver(message("BLOCK_DRIVER", "Your account has been blocked"))
        waitUntil("the first screen") {
            // Takes started activities out of the queue until one is the first screen or the queue
            // runs empty.
            generateSequence { shadowOf(main).nextStartedActivity }.any { it.component?.className == LoginOrSignUp::class.java.name }
        }
        // Logging out clears the stored login flag.
        assertFalse(HaHaCarsApplication.getBoolean(app, "isLoggedIn"))
    }

    @Test
    fun aNewTokenIsStoredByTheServer() {
        logIn()
        // ACTION_NEW_TOKEN with EXTRA_TOKEN is how a new push token reaches the service.
        deliver(Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "new-push-token"))
        waitUntil("the stored token") {
            // The stub keeps the pushed token as the driver's deviceId.
            stub.control("/stub/state", method = "GET").getJSONObject("data").getJSONArray("drivers")
                    .getJSONObject(0).getString("deviceId") == "new-push-token"
        }
    }
}
