/*
 * Follows a password reset from Login through ForgotPassword, VerifyNumber and EditDetailsActivity
 * to MainActivity, then checks that the old password is refused. Robolectric records started
 * intents instead of opening them, so each screen is built by hand from the intent its predecessor
 * started. The number is picked out of Robolectric's shared started list by class name. Other
 * tests check that bad input is refused before any request, and that a gateway's 502 page keeps
 * the number and code screens where they were.
 */
package com.caldedex.driver.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.caldedex.driver.R
import com.caldedex.driver.StubServer
import com.caldedex.driver.StubServer.Companion.shownMessage
import com.caldedex.driver.StubServer.Companion.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {
    @After
    fun closeSocket() = StubServer.closeSocket()

    companion object {
        @ClassRule @JvmField val stub = StubServer()

        /** The intent that opens screen [what], once [from] starts it (others started meanwhile, as Home's permission request, are passed over). */
        fun nextScreen(from: Activity, what: String): Intent {
            // Each poll drains recorded intents in order and stops at the first whose short class
            // name ends in ".$what". Intents passed over on the way are gone for good, and those
            // after the match stay queued.
            var next: Intent? = null
            waitUntil(what) {
                next = generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.shortClassName?.endsWith(".$what") == true }
                next != null
            }
            return next!!
        }

        /** Passes over the screens started so far, so that LoginTest.logIn sees the one its login opens. */
        fun forgetStarted(from: Activity) = generateSequence { shadowOf(from).nextStartedActivity }.count()

        /** Types the OTP the stand-in sent to [to] into VerifyNumber (after asking for it again, with [resend]) and submits it. */
        fun enterOtp(verify: Intent, to: String, resend: Boolean = false): VerifyNumber {
            // setup() takes the screen through its lifecycle, so the code fields and buttons are
            // ready when found below.
            val screen = Robolectric.buildActivity(VerifyNumber::class.java, verify).setup().get()
            if (resend) {
                screen.findViewById<View>(R.id.tx_resend_otp).performClick()
                // After a resend, the fetch below must wait for the popup confirming it. Otherwise
                // it could read the code sent before.
                waitUntil("the code sent again") { shownMessage() == "OTP sent to $to" }
            }
            // The stub returns the last code sent to that number under data.otp. The code is typed
            // into the field rather than made up.
            val otp = stub.control("/stub/otp/$to", method = "GET").getJSONObject("data").getString("otp")
            screen.findViewById<EditText>(R.id.otp_view).setText(otp)
            screen.findViewById<View>(R.id.btn_submit).performClick()
            return screen
        }
    }

    @Test
    fun aForgottenPasswordIsResetByOtpAndTheAppLogsIn() {
        // The reset restores the seeded password, "secret12", which this test then changes.
        stub.control("/stub/reset")
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.findViewById<View>(R.id.tx_forgot_pwd).performClick()
        val forgot = Robolectric.buildActivity(ForgotPassword::class.java, nextScreen(login, "ForgotPassword")).setup().get()
        forgot.findViewById<EditText>(R.id.et_email).setText("9876543210")
        forgot.findViewById<View>(R.id.btn_reset_pwd).performClick()
        val verify = enterOtp(nextScreen(forgot, "VerifyNumber"), "9876543210")
        val edit = Robolectric.buildActivity(EditDetailsActivity::class.java, nextScreen(verify, "EditDetailsActivity")).setup().get()
        edit.findViewById<EditText>(R.id.et_new_password).setText("newpass99")
        edit.findViewById<EditText>(R.id.et_confirm_password).setText("newpass99")
        edit.findViewById<View>(R.id.btn_change).performClick()
        waitUntil("the reset message") { shownMessage() == "Your password has been reset" }
        // The popup's OK is pressed first; MainActivity is then looked for among the screens edit
        // has started.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        val main = Robolectric.buildActivity(MainActivity::class.java, nextScreen(edit, "MainActivity")).setup().get()
        assertEquals("Ravi Kumar", main.findViewById<TextView>(R.id.tv_driver_name).text.toString())

        // The started list is shared, so intents left over from main would otherwise be the one
        // logIn reads.
        forgetStarted(main)
        // logIn returns null when a message shows instead of a next screen. This shows the old
        // password no longer works.
        assertEquals(null, LoginTest.logIn("9876543210", "secret12"))
        assertEquals("Incorrect password", shownMessage())
    }

    @Test
    fun aNumberWithDashesIsRefusedAtOnce() {
        val forgot = Robolectric.buildActivity(ForgotPassword::class.java).setup().get()
        forgot.findViewById<EditText>(R.id.et_email).setText("987-654-3210")
        // The refusal is set on the field right after the click, with no wait, so no server round
        // trip is involved.
        forgot.findViewById<View>(R.id.btn_reset_pwd).performClick()
        assertEquals(forgot.getString(R.string.enter_valid_phone_number), forgot.findViewById<EditText>(R.id.et_email).error.toString())
    }

    @Test
    fun aConfirmationThatDiffersShowsTheMismatchError() {
        // Built directly with the extras the reset path uses, which skips the OTP screens.
        val edit = Robolectric.buildActivity(EditDetailsActivity::class.java, Intent()
                .putExtra("from", "forgotPassword").putExtra("mobileNumber", "9876543210")).setup().get()
        edit.findViewById<EditText>(R.id.et_new_password).setText("newpass99")
        edit.findViewById<EditText>(R.id.et_confirm_password).setText("newpass98")
        edit.findViewById<View>(R.id.btn_change).performClick()
        assertEquals(edit.getString(R.string.password_moismatch_error),
                edit.findViewById<EditText>(R.id.et_confirm_password).error.toString())
        // A mismatch must not start any screen, and the error stays on the confirmation field.
        assertEquals(null, shadowOf(edit).nextStartedActivity)
    }

    @Test
    fun gatewaysErrorPagesLeaveTheNumberAndTheCodeScreensAsTheyWere() {
        val forgot = Robolectric.buildActivity(ForgotPassword::class.java).setup().get()
        forgot.findViewById<EditText>(R.id.et_email).setText("9876543210")
        // The 502 answers only the next request to that route. The click after this one goes
        // through normally and opens VerifyNumber.
        stub.withGatewayError("driver/forgotpassword") { forgot.findViewById<View>(R.id.btn_reset_pwd).performClick() }
        assertEquals(null, shadowOf(forgot).nextStartedActivity)

        forgot.findViewById<View>(R.id.btn_reset_pwd).performClick()
        val verify = Robolectric.buildActivity(VerifyNumber::class.java, nextScreen(forgot, "VerifyNumber")).setup().get()
        verify.findViewById<EditText>(R.id.otp_view).setText(stub.control("/stub/otp/9876543210", method = "GET").getJSONObject("data").getString("otp"))
        // The code check goes to the same driver/forgotpassword route, so the error is armed again
        // just for the submit.
        stub.withGatewayError("driver/forgotpassword") { verify.findViewById<View>(R.id.btn_submit).performClick() }
        assertEquals(null, shadowOf(verify).nextStartedActivity)
    }
}
