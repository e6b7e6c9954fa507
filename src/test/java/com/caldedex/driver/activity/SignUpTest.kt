/*
 * Runs the driver sign-up screens in Robolectric against a StubServer class rule that is reset
 * before each test and whose socket is closed after it. Helpers chain the screens: open builds and
 * starts an activity from the intent the last screen started, and nextOf waits for that intent or
 * for a shown message. askForOtp, toRegister and fillAndContinue each carry the flow one step
 * further, so later tests start from a real OTP read back from the stub. Tests check field
 * validation, a refused OTP, the stored driver and driver type, the saved resume screen and
 * screens that stay put on gateway errors.
 */
package com.caldedex.driver.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.StubServer
import com.caldedex.driver.StubServer.Companion.shownMessage
import com.caldedex.driver.StubServer.Companion.shownPage
import com.caldedex.driver.StubServer.Companion.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A new driver signs up from LoginOrSignUp's Register: BecomeDriver -> VerifyNumber -> Verify -> Register -> SelectOption. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class SignUpTest {
    companion object {
        @ClassRule @JvmField val stub = StubServer()
        /**
         * Ten digits, the length BecomeDriver accepts; the stub's OTP lookup and its stored driver
         * are both found by this number.
         */
        const val PHONE = "9123456780"
    }

    @Before
    fun reset() {
        // Resets the stub before every test, so a driver stored under PHONE by one test is gone in
        // the next; the single() lookup in the driver-type test relies on this.
        stub.control("/stub/reset")
    }

    @After
    fun closeSocket() = StubServer.closeSocket()

    /**
     * setup() takes the activity through create, start, resume and visible; a null intent starts
     * it the way a launcher would, with no extras.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T = Robolectric.buildActivity(type, intent).setup().get()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The screen this one opens next, or null once it shows a message instead. */
    private fun nextOf(activity: Activity): Intent? {
        // Holds the intent seen by the last check, so it can be returned after the wait ends.
        var next: Intent? = null
        waitUntil("the next screen or a message") {
            // nextStartedActivity takes the intent out of the shadow's queue, so each started
            // screen is seen once only.
            next = shadowOf(activity).nextStartedActivity
            // A shown message ends the wait with next still null, which is how callers tell a
            // refused step from one that moved on.
            next != null || shownMessage() != null
        }
        return next
    }

    /**
     * Enters PHONE on a fresh BecomeDriver and presses verify; the result is the VerifyNumber
     * intent, or null when the screen answered with a message.
     */
    private fun askForOtp(): Intent? = open(BecomeDriver::class.java, null).run {
        type(R.id.et_contact_no, PHONE)
        click(R.id.btn_verify)
        nextOf(this)
    }

    /** The OTP the stand-in sent by SMS to [PHONE]. */
    private fun smsOtp() = stub.control("/stub/otp/$PHONE", method = "GET").getJSONObject("data").getString("otp")

    /** From BecomeDriver through the OTP to Verify's button: the Register intent. */
    private fun toRegister(): Intent {
        // !! fails the test at once if BecomeDriver showed a message instead of moving on.
        val toVerifyNumber = askForOtp()!!
        val verify = open(VerifyNumber::class.java, toVerifyNumber).run {
            // The code is read from the stub after the request, since the VerifyNumber intent
            // carries none.
            type(R.id.otp_view, smsOtp())
            click(R.id.btn_submit)
            // The intent VerifyNumber started is not null-checked here; a refused code would hand
            // open a null intent.
            open(Verify::class.java, nextOf(this))
        }
        verify.click(R.id.btn_register_now)
        // Read straight after the click, without nextOf.
        return shadowOf(verify).nextStartedActivity
    }

    /**
     * The contact number is not typed: Register takes it from its intent. The e-mail and password
     * here are the ones the register test later logs in with.
     */
    private fun fill(register: Register) = register.run {
        type(R.id.et_firstname, "Asha")
        type(R.id.et_lastname, "Patil")
        type(R.id.et_city, "Pune")
        type(R.id.et_email, "Asha.Patil@mail.example.co.in")
        type(R.id.et_password, "secret123")
    }

    /**
     * Returns the SelectOption intent, or null if Register showed a message.
     */
    private fun fillAndContinue(register: Register): Intent? = register.run {
        fill(this)
        click(R.id.btn_continue)
        nextOf(this)
    }

    @Test
    fun becomeDriverTakesATenDigitNumberAndGetsAnOtp() {
        val become = open(BecomeDriver::class.java, null)
        // Five digits fail the ten-digit check: the field's error is set and no screen starts.
        become.type(R.id.et_contact_no, "98765")
        become.click(R.id.btn_verify)
        assertEquals(become.getString(R.string.enter_valid_mobile_number), become.findViewById<EditText>(R.id.et_contact_no).error.toString())
        assertNull(shadowOf(become).nextStartedActivity)

        val next = askForOtp()!!
        assertEquals(VerifyNumber::class.java.name, next.component!!.className)
        assertEquals(PHONE, next.getStringExtra("phone"))
        assertEquals("driver", next.getStringExtra("from"))
        assertNull(next.getStringExtra("otp")) // the code comes by SMS only
    }

    @Test
    fun aWrongOtpIsRefusedAndTheRightOneLeadsToRegister() {
        val toVerifyNumber = askForOtp()!!
        val otp = smsOtp()
        val screen = open(VerifyNumber::class.java, toVerifyNumber)
        // The wrong code only has to differ from the sent one: a sent "1111" gets "2222" typed,
        // any other code gets "1111".
        screen.type(R.id.otp_view, if (otp == "1111") "2222" else "1111")
        screen.click(R.id.btn_submit)
        // The refusal shows as a message with no started screen, so nextOf returns null.
        assertNull(nextOf(screen))
        assertEquals("The OTP is incorrect", shownMessage())
        // The error dialog is closed before the second try on the same screen.
        ShadowDialog.getLatestDialog().dismiss()

        screen.type(R.id.otp_view, otp)
        screen.click(R.id.btn_submit)
        val verify = open(Verify::class.java, nextOf(screen))
        verify.click(R.id.btn_register_now)
        val register = shadowOf(verify).nextStartedActivity
        assertEquals(Register::class.java.name, register.component!!.className)
        // Register fills its contact field from the number in its intent.
        assertEquals(PHONE, open(Register::class.java, register).findViewById<EditText>(R.id.et_contact_no).text.toString())
    }

    @Test
    fun registerStoresTheDriverAndOpensSelectOption() {
        val register = open(Register::class.java, toRegister())
        // Continue on the empty form stops at the first name, the first field checked.
        register.click(R.id.btn_continue)
        assertEquals(register.getString(R.string.please_enter_first_name), register.findViewById<EditText>(R.id.et_firstname).error.toString())
        assertNull(shadowOf(register).nextStartedActivity)

        val next = fillAndContinue(register)!!
        assertEquals(SelectOption::class.java.name, next.component!!.className)
        assertEquals(PHONE, next.getStringExtra("mobileNumber"))
        // The app saves SelectOption as the screen to resume at; the LoginOrSignUp resume test
        // builds on this value.
        assertEquals("SelectOption", HaHaCarsApplication.getString(register, "screen"))
        // the stand-in keeps the driver with the e-mail and the password: logging in by e-mail reaches the driver-type choice
        assertEquals(SelectOption::class.java.name, LoginTest.logIn("Asha.Patil@mail.example.co.in", "secret123")!!.component!!.className)
    }

    @Test
    fun registerWithoutTheNumberAsksForItAndSelectOptionTakesTheStoredOne() {
        // An empty Intent gives Register no number, and the e-mail is left out too; the refusal
        // points at the contact field.
        val register = open(Register::class.java, Intent()).apply {
            type(R.id.et_firstname, "Asha"); type(R.id.et_lastname, "Patil"); type(R.id.et_city, "Pune"); type(R.id.et_password, "secret123")
            click(R.id.btn_continue)
        }
        assertNull(shadowOf(register).nextStartedActivity)
        assertEquals(register.getString(R.string.enter_valid_mobile_number), register.findViewById<EditText>(R.id.et_contact_no).error.toString())

        HaHaCarsApplication.setString(register, "mobileNumber", "9876543210") // no driver stored, no number in the extras
        // SelectOption gets only from = "register" and no number extra; reaching DocumentUpload
        // shows it used the number saved with setString.
        val select = open(SelectOption::class.java, Intent().putExtra("from", "register"))
        select.findViewById<RecyclerView>(R.id.rec_option_view).getChildAt(0).performClick()
        select.click(R.id.btn_continue)
        assertEquals(DocumentUpload::class.java.name, nextOf(select)!!.component!!.className)
    }

    @Test
    fun theTermsAndPrivacyLinksOpenTheServersPages() {
        val register = open(Register::class.java, toRegister())
        for ((id, title) in listOf(R.id.tv_proceed_text1 to "Terms & Conditions", R.id.tv_proceed_text2 to "Privacy Policy")) {
            // single() needs exactly one ClickableSpan in each text; calling its onClick acts as a
            // tap on the link.
            val link = register.findViewById<TextView>(id)
            (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java).single().onClick(link)
            // The link starts PrivacyAndTermsActivity, which is built from that intent.
            val page = open(PrivacyAndTermsActivity::class.java, shadowOf(register).nextStartedActivity)
            // Waits until the WebView has loaded a page, then compares the heading with the
            // expected title.
            waitUntil("the $title page") { shownPage(page.findViewById<WebView>(R.id.webview)) != null }
            assertEquals(title, page.findViewById<TextView>(R.id.icon_text).text.toString())
        }
    }

    @Test
    fun theChosenDriverTypeIsStoredAndDocumentUploadOpens() {
        // Runs the whole chain from BecomeDriver to SelectOption for PHONE.
        val select = open(SelectOption::class.java, fillAndContinue(open(Register::class.java, toRegister())))
        val list = select.findViewById<RecyclerView>(R.id.rec_option_view)
        val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tx_option_name).text.toString() }
        // The five driver types must be listed in this order.
        assertEquals(listOf(R.string.driver_cum_owner, R.string.non_driving_partner, R.string.bike_partner, R.string.driver_only, R.string.prider).map(select::getString), names)

        // Index 3 is the fourth row, R.string.driver_only; the asserts below expect it to be sent,
        // passed on and stored as "4".
        list.getChildAt(3).performClick()
        select.click(R.id.btn_continue)
        val next = nextOf(select)!!
        assertEquals(DocumentUpload::class.java.name, next.component!!.className)
        assertEquals("4", next.getStringExtra("driverType"))
        assertEquals("4", HaHaCarsApplication.getString(select, "driverType"))
        // The stub's state shows the type saved on the server; single() fails if no stored driver,
        // or more than one, has PHONE.
        val drivers = stub.control("/stub/state", method = "GET").getJSONObject("data").getJSONArray("drivers")
        val stored = (0 until drivers.length()).map { drivers.getJSONObject(it) }.single { it.getString("mobileNumber") == PHONE }
        assertEquals("4", stored.getString("driverType"))
    }

    @Test
    fun registerOnTheFirstScreenResumesAtTheSavedScreen() {
        // Opens the first screen, presses register and returns the screen it starts.
        fun register(): Intent = open(LoginOrSignUp::class.java, null).run { click(R.id.btn_register); shadowOf(this).nextStartedActivity }
        // Nothing is saved yet, so register starts at BecomeDriver.
        assertEquals(BecomeDriver::class.java.name, register().component!!.className)

        // After Register the saved screen is SelectOption, so register now resumes there.
        fillAndContinue(open(Register::class.java, toRegister()))
        val resumed = register()
        assertEquals(SelectOption::class.java.name, resumed.component!!.className)
        // the resumed SelectOption names the driver by the stored number
        val select = open(SelectOption::class.java, resumed)
        // Picks the first driver type; continuing needs a driver number, which here can only come
        // from what was stored.
        select.findViewById<RecyclerView>(R.id.rec_option_view).getChildAt(0).performClick()
        select.click(R.id.btn_continue)
        assertEquals(DocumentUpload::class.java.name, nextOf(select)!!.component!!.className)

        HaHaCarsApplication.setString(RuntimeEnvironment.getApplication(), "screen", "DocumentUpload") // as DocumentUpload leaves it
        assertEquals(DocumentUpload::class.java.name, register().component!!.className)
    }

    @Test
    fun gatewaysErrorPagesLeaveEachSignUpScreenAsItWas() {
        val become = open(BecomeDriver::class.java, null)
        become.type(R.id.et_contact_no, PHONE)
        // The click runs while the stub answers otp/creation with a gateway error; no next screen
        // may start.
        stub.withGatewayError("otp/creation") { become.click(R.id.btn_verify) }
        assertNull(shadowOf(become).nextStartedActivity)

        // Once the error is over, a normal request still reaches VerifyNumber.
        val verifyNumber = open(VerifyNumber::class.java, askForOtp())
        // A resend under the same error must not report the code as sent.
        stub.withGatewayError("otp/creation") { verifyNumber.click(R.id.tx_resend_otp) }
        assertNull(shownMessage()) // no "OTP sent"
        verifyNumber.type(R.id.otp_view, smsOtp())
        verifyNumber.click(R.id.btn_submit)
        val verify = open(Verify::class.java, nextOf(verifyNumber)).apply { click(R.id.btn_register_now) }

        val register = open(Register::class.java, shadowOf(verify).nextStartedActivity).apply { fill(this) }
        // Register fails at driver/register with the form still filled, so the retry below needs
        // no refill.
        stub.withGatewayError("driver/register") { register.click(R.id.btn_continue) }
        assertNull(shadowOf(register).nextStartedActivity)

        // The second continue, with the gateway answering normally, reaches SelectOption.
        register.click(R.id.btn_continue)
        val select = open(SelectOption::class.java, nextOf(register))
        select.findViewById<RecyclerView>(R.id.rec_option_view).getChildAt(3).performClick()
        // With driver/drivertype failing, no next screen starts and the locally saved driver type
        // stays empty.
        stub.withGatewayError("driver/drivertype") { select.click(R.id.btn_continue) }
        assertNull(shadowOf(select).nextStartedActivity)
        assertEquals("", HaHaCarsApplication.getString(select, "driverType"))
    }
}
