/*
 * Checks the documents screen against a stub server that is reset before each test. A logged-in
 * driver opens the list from the drawer and uploads photos through a picker that offers the camera
 * or the gallery. The test then sets each document's verdict on the stub and checks the status
 * icons, the rejection notes and the licence form that follow. Rows are found by their exact name
 * text, so each lookup needs exactly one row with that name on screen. Activities that
 * MainActivity starts are taken from its shadow and built on their own.
 */
package com.caldedex.driver.fragment

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.StubServer
import com.caldedex.driver.StubServer.Companion.waitUntil
import com.caldedex.driver.activity.DrivingLicenseUpload
import com.caldedex.driver.activity.LoginTest
import com.caldedex.driver.activity.MainActivity
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.Utils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** MyDocuments from the drawer: the documents with their state, a new photo, the licence's update and the prider's occupation. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class MyDocumentsTest {
    companion object {
        /**
         * One stub serves the whole class as a JUnit class rule. reset() clears its state before
         * every test, so no test sees another test's uploads or verdicts.
         */
        @ClassRule @JvmField val stub = StubServer()
        const val DRIVER = "9876543210" // seed driver of type 1, who reaches the main screen
    }

    /**
     * Assigned by openFromTheDrawer or directly by a test. Reading main before that fails on the
     * uninitialised lateinit.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()

    @Before
    fun reset() {
        // Clears the stub first, so the seed driver starts with nothing uploaded and no verdicts.
        stub.control("/stub/reset")
        // Grants camera and storage permissions up front, so the picker never stops on a
        // permission request. Next, the FileProvider's static sCache is cleared through
        // reflection. That cache keeps path strategies per authority and outlives a single test,
        // so clearing it makes the provider resolve this test's files again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @After
    fun closeSocket() = StubServer.closeSocket()

    private fun openFromTheDrawer(mobile: String = DRIVER) {
        // LoginTest.logIn returns the intent that MainActivity is built from. setup() takes the
        // activity through create, start and resume before the drawer entry is clicked.
        controller = Robolectric.buildActivity(MainActivity::class.java, LoginTest.logIn(mobile, "secret12")).setup()
        main.findViewById<View>(R.id.tv_my_documents).performClick()
        // Returns only once the RecyclerView has child rows, so later row(name) lookups run on a
        // loaded list.
        waitUntil("the document list") { rows().isNotEmpty() }
    }

    private fun rows(): List<View> = main.findViewById<RecyclerView?>(R.id.rec_option_view)?.let { list -> (0 until list.childCount).map(list::getChildAt) } ?: emptyList()
    /**
     * single fails when no row, or more than one row, carries that name.
     */
    private fun row(name: String): View = rows().single { it.findViewById<TextView>(R.id.tx_option_name).text.toString() == name }
    private fun detail(name: String) = row(name).findViewById<TextView>(R.id.tx_option_detail).text.toString()
    /**
     * Gives the resource id that the status icon's drawable was made from. The tests compare it
     * with ic_warning for pending, ic_rejected after a rejection and ic_tick after a verification.
     */
    private fun mark(name: String) = shadowOf(row(name).findViewById<ImageView>(R.id.iv_status).drawable).createdFromResId

    /** Chooses the camera or the gallery in the picker; the camera writes a small JPEG to the app's file, the gallery hands one back. */
    private fun pickPhoto(screen: Activity, camera: Boolean) {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, if (camera) 0 else 1, 0)
        // Position 0 in the picker is the camera and position 1 the gallery. The intent the click
        // started is kept here and answered below with RESULT_OK. The camera answer carries no
        // data, so the app must read Utils.imageFilePath; the gallery answer carries the Uri of
        // the temp file.
        val asked = shadowOf(screen).nextStartedActivity
        val photo = if (camera) File(Utils.imageFilePath) else File.createTempFile("gallery", ".jpg").apply { deleteOnExit() }
        // A real 40 by 30 JPEG is written before the result is delivered, so the app finds a
        // readable image whichever source was chosen.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, if (camera) null else Intent().setData(Uri.fromFile(photo)))
    }

    /**
     * Sets one document's verdict on the stub for the seed driver. type is the stub's document
     * key: aadharCard, panCard or driverLicense in the tests below.
     */
    private fun setState(type: String, verified: Boolean, note: String = "") =
        stub.control("/stub/document-state", """{"mobileNumber":"$DRIVER","type":"$type","verified":$verified,"note":"$note"}""")

    /**
     * Reads the stub's whole state and returns the one stored driver with that mobile number. It
     * fails when there is none or more than one.
     */
    private fun storedDriver(mobile: String): JSONObject = stub.control("/stub/state", method = "GET").getJSONObject("data").getJSONArray("drivers")
        .let { all -> (0 until all.length()).map(all::getJSONObject).single { it.getString("mobileNumber") == mobile } }

    /**
     * Collects the text of every TextView under the view, depth first in child order. This lets a
     * popup's content be compared as a list of strings.
     */
    private fun textIn(view: View): List<String> = if (view is TextView) listOf(view.text.toString())
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { textIn(g.getChildAt(it)) } } ?: emptyList()

    @Test
    fun newPhotosUploadAndTheStaffsVerdictShowsWithTheRejectionNote() {
        openFromTheDrawer()
        assertEquals(View.GONE, row("PAN Card").findViewById<View>(R.id.iv_document_uploaded).visibility) // nothing covers the "Upload" link
        // The Aadhar upload goes through the camera; the wait ends when the row's detail text
        // becomes the success string.
        row("Aadhar Card").findViewById<View>(R.id.tx_upload).performClick()
        pickPhoto(main, camera = true)
        waitUntil("Aadhar shown as uploaded") { detail("Aadhar Card") == main.getString(R.string.aadhare_card_upload_success) }
        row("PAN Card").findViewById<View>(R.id.tx_upload).performClick()
        pickPhoto(main, camera = false)
        waitUntil("PAN shown as uploaded") { detail("PAN Card") == main.getString(R.string.pancard_upload_success) }
        // A fresh upload shows the pending mark until a verdict is set on the stub.
        assertEquals(R.drawable.ic_warning, mark("PAN Card")) // pending

        setState("aadharCard", true)
        setState("panCard", false, "The photo is blurred")
        // Clicking the drawer entry again loads the list again. The wait needs the rejected mark
        // as well as rows, because the old rows can still be on screen.
        main.findViewById<View>(R.id.tv_my_documents).performClick()
        waitUntil("the verdicts") { rows().isNotEmpty() && mark("PAN Card") == R.drawable.ic_rejected }
        assertEquals(R.drawable.ic_tick, mark("Aadhar Card"))
        row("PAN Card").findViewById<View>(R.id.iv_status).performClick()
        // Tapping the rejected icon shows the note in a popup window. Advancing the paused main
        // looper by 100 ms lets the popup appear before the latest popup window is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(listOf("The photo is blurred"), textIn(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView))

        // a rejected document takes a new photo through its upload icon, and is pending again
        row("PAN Card").findViewById<View>(R.id.iv_upload).performClick()
        pickPhoto(main, camera = false)
        // Uploading again through the upload icon puts the rejected document back to pending.
        waitUntil("PAN pending again") { mark("PAN Card") == R.drawable.ic_warning }
    }

    @Test
    fun aGatewaysErrorPageForTheDocumentsListsNone() {
        controller = Robolectric.buildActivity(MainActivity::class.java, LoginTest.logIn(DRIVER, "secret12")).setup()
        // The stub answers the documents request (driver/upload) with a gateway error page during
        // the click, and the screen is left with no rows.
        stub.withGatewayError("driver/upload") { main.findViewById<View>(R.id.tv_my_documents).performClick() }
        assertEquals(emptyList<View>(), rows())
    }

    @Test
    fun aRejectedLicenceIsUpdatedInItsFormAndShowsOnReturn() {
        openFromTheDrawer()
        row("Driving Licence").findViewById<View>(R.id.tx_upload).performClick()
        // The upload link starts DrivingLicenseUpload. The form is built from the intent taken
        // from MainActivity, so it carries the extras the list passed.
        val first = Robolectric.buildActivity(DrivingLicenseUpload::class.java, shadowOf(main).nextStartedActivity).setup().get()
        first.findViewById<EditText>(R.id.et_license_number).setText("MH1220150001234")
        first.findViewById<Spinner>(R.id.sp_type).setSelection(3)
        // Each date field opens a DatePickerDialog. Month 0 is January, so both dates become the
        // 15th of January of their year, confirmed with the positive button.
        for ((field, year) in listOf(R.id.et_issued_on to 2015, R.id.et_expiry_date to 2035)) {
            first.findViewById<View>(field).performClick()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(year, 0, 15); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        }
        // Gives the main looper 50 ms to run the date callbacks before the photo is picked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        first.findViewById<View>(R.id.iv_upload_licence).performClick()
        pickPhoto(first, camera = false)
        first.findViewById<View>(R.id.btn_continue).performClick()
        // Saving finishes the form. The rejection is then set on the stub, and pausing and
        // resuming MainActivity lets the list load again with the new mark.
        waitUntil("the licence saved") { first.isFinishing }
        setState("driverLicense", false, "The licence has expired")
        controller.pause().resume()
        waitUntil("the licence rejected") { mark("Driving Licence") == R.drawable.ic_rejected }

        row("Driving Licence").findViewById<View>(R.id.iv_upload).performClick()
        val update = Robolectric.buildActivity(DrivingLicenseUpload::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Reopening the rejected licence fills the form from the saved licence. Only the number is
        // changed, and the issued date set earlier still reads 15-01-2015 (day-month-year).
        assertEquals("MH1220150001234", update.findViewById<EditText>(R.id.et_license_number).text.toString()) // the form holds the licence
        update.findViewById<EditText>(R.id.et_license_number).setText("MH1220150009999")
        update.findViewById<View>(R.id.btn_continue).performClick()
        waitUntil("the licence updated") { update.isFinishing }
        // The licence is expected as the first entry in the stored driver's documents on the stub.
        val licence = storedDriver(DRIVER).getJSONArray("documents").getJSONObject(0)
        assertEquals("MH1220150009999", licence.getJSONObject("data").getString("licenseNumber"))
        assertEquals("15-01-2015", update.findViewById<EditText>(R.id.et_issued_on).text.toString())
        controller.pause().resume()
        waitUntil("the licence pending again") { mark("Driving Licence") == R.drawable.ic_warning }
    }

    @Test
    fun aLicenceWithoutAnExpiryDateOpensInItsForm() {
        // The licence entry is built by hand, with an empty expiryDate and photo, and passed as
        // the data extra with from set to Keys.documents. The ISO-8601 issuedOn time should show
        // as 15-01-2015, and the empty expiry as an empty field.
        val licence = JSONObject().put("name", "Driving Licence").put("isUploaded", true).put("data", JSONObject().put("licenseNumber", "MH1220150001234")
                .put("vehicleType", "Four wheeler").put("issuedOn", "2015-01-15T00:00:00.000Z").put("expiryDate", "").put("licensePhoto", ""))
        val form = Robolectric.buildActivity(DrivingLicenseUpload::class.java, Intent().putExtra("from", Keys.documents).putExtra("data", licence.toString())).setup().get()
        assertEquals("15-01-2015", form.findViewById<EditText>(R.id.et_issued_on).text.toString())
        assertEquals("", form.findViewById<EditText>(R.id.et_expiry_date).text.toString())
    }

    @Test
    fun aPriderWithoutAnOccupationChoosesOne() {
        // The second seed mobile gets driver type 5 through the app's API before logging in. The
        // redirect extra then opens the documents screen directly instead of through the drawer.
        stub.control("/api/v1/driver/drivertype", """{"mobileNumber":"9876543211","driverType":"5"}""")
        LoginTest.logIn("9876543211", "secret12")
        controller = Robolectric.buildActivity(MainActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra(Keys.redirect, "documents")).setup()
        val spinner = main.findViewById<Spinner>(R.id.sp_occupation)
        // The occupation row is checked only after the spinner has loaded its five entries.
        waitUntil("the occupations") { spinner.adapter?.count == 5 }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_occupation).visibility)
        // Selects without animation, then gives the main looper 50 ms, so the listener fires once
        // and sends the choice. Position 2 must then arrive as priderId 2, both on the stub and in
        // the driver JSON that the app keeps under "driver".
        spinner.setSelection(2, false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        waitUntil("the occupation stored") { storedDriver("9876543211").getInt("priderId") == 2 }
        waitUntil("the driver kept") { JSONObject(HaHaCarsApplication.getString(main, "driver")).optInt("priderId") == 2 }
    }
}
