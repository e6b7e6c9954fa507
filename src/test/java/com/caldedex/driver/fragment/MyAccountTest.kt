/*
 * Robolectric tests of the My Account screen, opened from the drawer of MainActivity. It shows the
 * stored profile and picture, and it opens empty when no driver record is stored. A new email or
 * mobile number is changed through EditDetailsActivity and an OTP check, after which MainActivity
 * opens again. The password changes only with the right old password. Moves between screens go
 * through ForgotPasswordTest's helpers, which give the intent that each screen started.
 */
package com.caldedex.driver.fragment

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.StubServer
import com.caldedex.driver.StubServer.Companion.shownMessage
import com.caldedex.driver.StubServer.Companion.waitUntil
import com.caldedex.driver.activity.EditDetailsActivity
import com.caldedex.driver.activity.ForgotPasswordTest.Companion.enterOtp
import com.caldedex.driver.activity.ForgotPasswordTest.Companion.forgetStarted
import com.caldedex.driver.activity.ForgotPasswordTest.Companion.nextScreen
import com.caldedex.driver.activity.LoginTest
import com.caldedex.driver.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MyAccountTest {
    @After
    fun closeSocket() = StubServer.closeSocket()

    companion object {
        @ClassRule @JvmField val stub = StubServer()
    }

    /** Logs in as the seed driver and opens My Account from the drawer. */
    private fun myAccount(): MainActivity {
        // The reset sits inside this helper, so every test that calls it starts from the seed
        // driver's data.
        stub.control("/stub/reset")
        val main = Robolectric.buildActivity(MainActivity::class.java, LoginTest.logIn("9876543210", "secret12")).setup().get()
        main.findViewById<View>(R.id.tv_my_account).performClick()
        // Runs the drawer's fragment transaction at once, so My Account's views exist before they
        // are read.
        main.supportFragmentManager.executePendingTransactions()
        return main
    }

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    /** Taps a field of My Account, enters [value] on EditDetailsActivity and the OTP sent to it: MainActivity opens again. */
    private fun changeByOtp(field: Int, input: Int, value: String, resend: Boolean = false): MainActivity {
        val main = myAccount()
        main.findViewById<View>(field).performClick()
        // Each step builds the next activity from the intent the previous one started: My Account,
        // then EditDetailsActivity, then VerifyNumber, then MainActivity. The resend flag is
        // passed on to enterOtp.
        val edit = Robolectric.buildActivity(EditDetailsActivity::class.java, nextScreen(main, "EditDetailsActivity")).setup().get()
        edit.findViewById<EditText>(input).setText(value)
        edit.findViewById<View>(R.id.btn_change).performClick()
        val verify = enterOtp(nextScreen(edit, "VerifyNumber"), value, resend)
        return Robolectric.buildActivity(MainActivity::class.java, nextScreen(verify, "MainActivity")).setup().get()
    }

    @Test
    fun theDrawerOpensTheStoredProfileAndPicture() {
        val main = myAccount()
        assertEquals("Edit Profile", text(main, R.id.icon_text))
        assertEquals("Ravi", text(main, R.id.et_first_name))
        assertEquals("Kumar", text(main, R.id.et_last_name))
        assertEquals("9876543210", text(main, R.id.et_mobile))
        assertEquals("driver@example.com", text(main, R.id.et_email))
        assertEquals("Pune", text(main, R.id.et_city))
        val picture = main.findViewById<ImageView>(R.id.iv_profile)
        // The picture loads asynchronously, so the test waits until its bitmap is 16 px wide.
        waitUntil("the stored picture (16 px)") { (picture.drawable as? BitmapDrawable)?.bitmap?.width == 16 }
    }

    @Test
    fun withNoStoredDriverRecordTheScreenOpensEmpty() {
        stub.control("/stub/reset")
        val main = Robolectric.buildActivity(MainActivity::class.java, LoginTest.logIn("9876543210", "secret12")).setup().get()
        // The stored driver record is cleared after MainActivity is set up but before My Account
        // opens, so the fragment reads an empty record.
        HaHaCarsApplication.setString(main, "driver", "")
        main.findViewById<View>(R.id.tv_my_account).performClick()
        main.supportFragmentManager.executePendingTransactions()
        assertEquals("Edit Profile", text(main, R.id.icon_text))
        assertEquals("", text(main, R.id.et_first_name))
    }

    @Test
    fun aNewEmailIsVerifiedStoredAndShown() {
        val main = changeByOtp(R.id.et_email, R.id.et_email, "ravi.k@example.com")
        // After the OTP check, the reopened MainActivity shows My Account again.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frame_container) is MyAccount)
        assertEquals("ravi.k@example.com", text(main, R.id.et_email))
        assertEquals("ravi.k@example.com", stub.control("/stub/state", method = "GET").getJSONObject("data")
                .getJSONArray("drivers").getJSONObject(0).getString("email"))
    }

    @Test
    fun aNewMobileNumberIsVerifiedByAResentCodeStoredAndShown() {
        val main = changeByOtp(R.id.et_mobile, R.id.et_mobile_number, "9876500001", resend = true)
        assertEquals("9876500001", text(main, R.id.et_mobile))
        forgetStarted(main)
        // Logging in with the new number leads to MainActivity, which shows the server now holds
        // it.
        assertEquals(MainActivity::class.java.name, LoginTest.logIn("9876500001", "secret12")!!.component!!.className)
    }

    @Test
    fun thePasswordChangesOnlyWithTheRightOldPassword() {
        val main = myAccount()
        main.findViewById<View>(R.id.et_password).performClick()
        val edit = Robolectric.buildActivity(EditDetailsActivity::class.java, nextScreen(main, "EditDetailsActivity")).setup().get()
        edit.findViewById<EditText>(R.id.et_old_password).setText("wrongpass1")
        edit.findViewById<EditText>(R.id.et_new_password).setText("newpass99")
        edit.findViewById<EditText>(R.id.et_confirm_password).setText("newpass99")
        edit.findViewById<View>(R.id.btn_change).performClick()
        waitUntil("the refusal") { shownMessage() == "Your old password is incorrect" }
        // The refusal dialog is dismissed so the next tap's outcome is not hidden by it. Only the
        // old password is retyped, while the new and confirm fields keep their values.
        ShadowDialog.getLatestDialog().dismiss()
        edit.findViewById<EditText>(R.id.et_old_password).setText("secret12")
        edit.findViewById<View>(R.id.btn_change).performClick()
        // The edit screen finishing is the sign that the change succeeded.
        waitUntil("the screen to close") { edit.isFinishing }
        forgetStarted(main)
        assertEquals(MainActivity::class.java.name, LoginTest.logIn("9876543210", "newpass99")!!.component!!.className)
    }
}
