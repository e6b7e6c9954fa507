/*
 * Walks seeded drivers through sign-up after login. They choose a type on SelectOption, upload
 * documents from camera or gallery, fill the driving licence form, pick an occupation, submit as a
 * driver-only type or add the first vehicle. What the server stored is then read back from
 * /stub/state. Each screen is built from the intent the previous one recorded. Photo pickers and
 * date dialogs are driven through ShadowDialog, and their results are delivered with
 * receiveResult. rows() sees only rows the RecyclerView laid out as children, and the 1200dp
 * height gives the list room.
 */
package com.caldedex.driver.activity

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
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.StubServer
import com.caldedex.driver.StubServer.Companion.shownMessage
import com.caldedex.driver.StubServer.Companion.waitUntil
import com.caldedex.driver.extra.Utils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** A driver who has just chosen a type: documents, driving licence, prider occupation, submit (type 4) or the first vehicle. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class RegistrationTest {
    companion object {
        @ClassRule @JvmField val stub = StubServer()
        const val NEW = "9876543211" // seed driver with no type yet
        const val DRIVER_ONLY = "9876543212" // seed driver of type 4, no documents
    }

    @Before
    fun reset() {
        // Each test starts from the seeded state. Camera and storage permissions are granted up
        // front, so the app finds them already held.
        stub.control("/stub/reset")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // FileProvider keeps the camera folder of the first test in a static cache; each test has a folder of its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @After
    fun closeSocket() = StubServer.closeSocket()

    /**
     * setup() takes the screen through its lifecycle; a null intent is passed on as it is.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T = Robolectric.buildActivity(type, intent).setup().get()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Chooses an item of a spinner; the next frame lays the spinner out and tells its listener (Robolectric's setSelection(int) would tell it twice). */
    private fun Activity.select(id: Int, position: Int) {
        // Passing false means no animation.
        findViewById<Spinner>(id).setSelection(position, false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /**
     * single() fails if no driver, or more than one, has that number, so a missing or duplicated
     * driver stops the test here.
     */
    private fun storedDriver(mobile: String): JSONObject = stub.control("/stub/state", method = "GET").getJSONObject("data").getJSONArray("drivers")
        .let { all -> (0 until all.length()).map(all::getJSONObject).single { it.getString("mobileNumber") == mobile } }

    /**
     * single() also needs the document type to be stored exactly once, so call this only after its
     * upload has been seen.
     */
    private fun storedDocument(mobile: String, type: String): JSONObject = storedDriver(mobile).getJSONArray("documents")
        .let { all -> (0 until all.length()).map(all::getJSONObject).single { it.getString("type") == type } }

    /** Seed driver [NEW] logs in, chooses the type in [row] of SelectOption and gets DocumentUpload with its list. */
    private fun chooseType(row: Int): DocumentUpload {
        // NEW has no type yet, so the intent after login is taken as SelectOption's.
        val select = open(SelectOption::class.java, LoginTest.logIn(NEW, "secret12"))
        // The row is an index among the list's laid-out children, in the order the server's types
        // are listed.
        select.findViewById<RecyclerView>(R.id.rec_option_view).getChildAt(row).performClick()
        select.click(R.id.btn_continue)
        return documents(nextOf(select))
    }

    private fun nextOf(activity: Activity): Intent {
        var next: Intent? = null
        // Unlike ForgotPasswordTest.nextScreen, this takes whatever intent was started first, with
        // no filter by class.
        waitUntil("the next screen") { next = shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }

    /**
     * The document list comes from a server answer, so this waits until rows are laid out.
     */
    private fun documents(intent: Intent): DocumentUpload = open(DocumentUpload::class.java, intent).also { doc ->
        waitUntil("the document list") { doc.rows().isNotEmpty() }
    }

    private fun DocumentUpload.rows(): List<View> = findViewById<RecyclerView>(R.id.rec_option_view).let { list -> (0 until list.childCount).map(list::getChildAt) }

    /**
     * Row names must be unique; single() fails otherwise.
     */
    private fun DocumentUpload.row(name: String): View = rows().single { it.findViewById<TextView>(R.id.tx_option_name).text.toString() == name }

    /**
     * A row counts as uploaded when its iv_document_uploaded view is visible.
     */
    private fun DocumentUpload.uploaded(name: String) = row(name).findViewById<View>(R.id.iv_document_uploaded).visibility == View.VISIBLE

    /** Chooses the camera or the gallery in the screen's picker; the camera writes a small JPEG to the app's file, the gallery hands one back. */
    private fun pickPhoto(screen: Activity, camera: Boolean): File {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, if (camera) 0 else 1, 0)
        val asked = shadowOf(screen).nextStartedActivity // taken off the started list, where Login's test looks next
        // For the camera, the photo is written where Utils.imageFilePath points and the result
        // carries no data. For the gallery, a temporary file's Uri is sent back in the result
        // intent.
        val photo = if (camera) File(Utils.imageFilePath) else File.createTempFile("gallery", ".jpg").apply { deleteOnExit() }
        // A 40 by 30 RGB image written as JPEG. Its name and length are compared with what the
        // server stored.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        // The result is delivered to the screen as if the picker it started had returned
        // RESULT_OK.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, if (camera) null else Intent().setData(Uri.fromFile(photo)))
        return photo
    }

    private fun uploadDocument(doc: DocumentUpload, name: String, camera: Boolean): File {
        doc.row(name).findViewById<View>(R.id.tx_upload).performClick()
        // The upload finishes on another thread; the row's uploaded icon appears only afterwards,
        // so the test waits for it.
        return pickPhoto(doc, camera).also { waitUntil("$name shown as uploaded") { doc.uploaded(name) } }
    }

    private fun pickDate(screen: Activity, field: Int, year: Int) {
        screen.click(field)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(year, 0, 15); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the licence row's form, fills it with [number] and a four-wheeler licence, and presses continue. */
    private fun fillLicence(doc: DocumentUpload, number: String): DrivingLicenseUpload {
        doc.row("Driving Licence").findViewById<View>(R.id.tx_upload).performClick()
        // The licence form is the only screen the row's click started, so the intent is taken
        // unfiltered.
        val licence = open(DrivingLicenseUpload::class.java, shadowOf(doc).nextStartedActivity)
        licence.findViewById<EditText>(R.id.et_license_number).setText(number)
        // Position 3 of the licence type spinner is stored as "Four wheeler".
        licence.select(R.id.sp_type, 3)
        pickDate(licence, R.id.et_issued_on, 2015)
        pickDate(licence, R.id.et_expiry_date, 2035)
        licence.click(R.id.iv_upload_licence)
        pickPhoto(licence, camera = false)
        // Continue saves the licence; a valid form finishes the screen, which callers wait for. An
        // empty number only sets the field's error.
        licence.click(R.id.btn_continue)
        return licence
    }

    private fun uploadAll(doc: DocumentUpload) {
        // isFinishing is used as the sign that the server took the licence.
        fillLicence(doc, "MH1220150001234").also { waitUntil("the licence saved") { it.isFinishing } }
        uploadDocument(doc, "Aadhar Card", camera = true)
        uploadDocument(doc, "Profile Picture", camera = false)
    }

    /** From DocumentUpload's add-vehicle button, AddVehicleInfo filled with a bike; with the photos picked for it. */
    private fun addVehicleForm(doc: DocumentUpload): Pair<AddVehicleInfo, List<File>> {
        doc.click(R.id.btn_add_vehicle)
        val add = open(AddVehicleInfo::class.java, shadowOf(doc).nextStartedActivity)
        // The spinners are filled from server answers, one after another: makes after a type is
        // chosen, and models after a make. Each wait checks the adapter count, so a selection
        // never lands on a list that hasn't loaded yet.
        waitUntil("the vehicle types") { add.findViewById<Spinner>(R.id.sp_type).adapter.count == 4 }
        add.select(R.id.sp_type, 1) // Bike
        waitUntil("the makes of bikes") { add.findViewById<Spinner>(R.id.sp_make).adapter.count == 3 }
        add.select(R.id.sp_make, 1) // Hero
        waitUntil("the models of the make") { add.findViewById<Spinner>(R.id.sp_model).adapter.count == 2 }
        add.select(R.id.sp_model, 1) // Splendor
        add.select(R.id.sp_preferences, 2) // Outstation
        add.select(R.id.sp_year, 1) // 1990
        add.select(R.id.sp_seat, 1) // 2 seats
        add.findViewById<EditText>(R.id.et_reg_no).setText("MH12AB1234")
        add.findViewById<EditText>(R.id.et_color).setText("Red")
        // Photos are picked in the order insurance, permit, registration, and only insurance uses
        // the camera. The returned list keeps that order, which is the order checked against the
        // stored file names.
        return add to listOf(R.id.iv_insurance, R.id.iv_permit, R.id.iv_registration).map { add.click(it); pickPhoto(add, camera = it == R.id.iv_insurance) }
    }

    @Test
    fun documentsOfTheTypeAreListedAndUploadedFromCameraOrGallery() {
        val doc = chooseType(0)
        assertEquals(listOf("Driving Licence", "Aadhar Card", "PAN Card", "Profile Picture"), doc.rows().map { it.findViewById<TextView>(R.id.tx_option_name).text.toString() })
        val fromCamera = uploadDocument(doc, "Aadhar Card", camera = true)
        val fromGallery = uploadDocument(doc, "PAN Card", camera = false)
        assertFalse(doc.uploaded("Profile Picture"))
        // The stored filename and size must equal the local file's, so each upload sent the photo
        // unchanged, whether it came from the camera or the gallery.
        for ((type, photo) in listOf("aadharCard" to fromCamera, "panCard" to fromGallery)) {
            val file = storedDocument(NEW, type).getJSONObject("file")
            assertEquals(photo.name, file.getString("filename"))
            assertEquals(photo.length(), file.getLong("size"))
        }
    }

    @Test
    fun theLicenceIsStoredAndAMissingNumberShowsItsError() {
        val doc = chooseType(0)
        // With an empty number, continue shows the field's error and nothing is stored as
        // driverLicense.
        val licence = fillLicence(doc, "")
        assertEquals(licence.getString(R.string.enter_licence_number), licence.findViewById<EditText>(R.id.et_license_number).error.toString())
        assertFalse(storedDriver(NEW).getJSONArray("documents").toString().contains("driverLicense"))

        // typed through the keyboard's connection, as a driver does, which also clears the error
        licence.findViewById<EditText>(R.id.et_license_number).run { onCreateInputConnection(EditorInfo()).commitText("MH1220150001234", 1) }
        // The second continue has a number, so this time the licence is saved and the screen
        // finishes.
        licence.click(R.id.btn_continue)
        waitUntil("the licence saved") { licence.isFinishing }
        val data = storedDocument(NEW, "driverLicense").getJSONObject("data")
        assertEquals("MH1220150001234", data.getString("licenseNumber"))
        assertEquals("Four wheeler", data.getString("vehicleType"))
        assertEquals("2015-01-15T00:00:00.000Z", data.getString("issuedOn"))
        assertEquals("2035-01-15T00:00:00.000Z", data.getString("expiryDate"))
    }

    @Test
    fun aPriderPicksAnOccupation() {
        val doc = chooseType(4)
        // The adapter may still be null before the occupations load, hence the ?. and the wait for
        // 5 entries.
        waitUntil("the occupations") { doc.findViewById<Spinner>(R.id.sp_occupation).adapter?.count == 5 }
        doc.select(R.id.sp_occupation, 2)
        // The choice must reach both the server and the "driver" JSON kept by the app. optInt
        // gives 0 while the key is missing, so the wait keeps polling.
        waitUntil("the occupation stored") { storedDriver(NEW).getInt("priderId") == 2 }
        waitUntil("the driver kept") { JSONObject(HaHaCarsApplication.getString(doc, "driver")).optInt("priderId") == 2 }
    }

    @Test
    fun aDriverOnlySubmitsAndThenLogsIn() {
        // DRIVER_ONLY already has type 4, so its login leads straight to DocumentUpload.
        val doc = documents(LoginTest.logIn(DRIVER_ONLY, "secret12")!!)
        uploadAll(doc)
        // Submit must be visible and enabled before the click, and the test waits for that once
        // every document is uploaded.
        waitUntil("submit enabled") { doc.findViewById<View>(R.id.btn_submit).run { visibility == View.VISIBLE && isEnabled } }
        doc.click(R.id.btn_submit)
        // The popup's confirm button has the same id as the screen's submit, so it is looked up on
        // the latest dialog.
        waitUntil("the popup") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_submit) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_submit).performClick()
        // Confirming goes back to LoginOrSignUp, and the next login then reaches MainActivity.
        assertEquals(LoginOrSignUp::class.java.name, shadowOf(doc).nextStartedActivity.component!!.className)
        assertEquals(MainActivity::class.java.name, LoginTest.logIn(DRIVER_ONLY, "secret12")!!.component!!.className)
    }

    @Test
    fun theFirstVehicleIsStoredAndThenLoginReachesTheMainScreen() {
        val doc = chooseType(2) // bike partner
        uploadAll(doc)
        // The same login that now opens DocumentUpload opens MainActivity once the vehicle is
        // stored.
        assertEquals(DocumentUpload::class.java.name, LoginTest.logIn(NEW, "secret12")!!.component!!.className) // no vehicle yet
        val (add, photos) = addVehicleForm(doc)
        add.click(R.id.btnSave)
        // The confirmation comes after the server answer. Its OK button is what starts
        // LoginOrSignUp.
        waitUntil("the vehicle saved") { shownMessage() != null }
        assertEquals("Vehicle added, it will be verified soon", shownMessage())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        assertEquals(LoginOrSignUp::class.java.name, shadowOf(add).nextStartedActivity.component!!.className)

        // Index 0 is read because the state was reset before this test, so the vehicle saved here
        // is the first one.
        val vehicle = stub.control("/stub/state", method = "GET").getJSONObject("data").getJSONArray("vehicles").getJSONObject(0)
        assertEquals(listOf("MH12AB1234", "Bike", "Hero", "Splendor", "Outstation", "1990", "2", "Red"),
            listOf(vehicle.getString("vehicleNumber"), vehicle.getJSONObject("vehicleType").getString("name"), vehicle.getJSONObject("make").getString("name"),
                vehicle.getJSONObject("vehicleModel").getString("name"), vehicle.getJSONObject("tripCategory").getString("name"),
                vehicle.getString("year"), vehicle.getString("seater"), vehicle.getString("color")))
        // The names are compared in the order insurance, permit, registration, which is the order
        // addVehicleForm picked the photos.
        assertEquals(photos.map { it.name }, listOf("vehicleInsurance", "vehiclePermit", "vehicleRegistration").map { vehicle.getJSONObject(it).getJSONObject("file").getString("filename") })
        assertEquals(MainActivity::class.java.name, LoginTest.logIn(NEW, "secret12")!!.component!!.className)
    }

    @Test
    fun gatewaysErrorPagesLeaveTheDocumentListAndTheVehicleFormAsTheyWere() {
        val select = open(SelectOption::class.java, LoginTest.logIn(NEW, "secret12"))
        select.findViewById<RecyclerView>(R.id.rec_option_view).getChildAt(2).performClick() // bike partner
        select.click(R.id.btn_continue)
        val toDocuments = nextOf(select)
        lateinit var empty: DocumentUpload
        // Opening the screen is the action: its list request gets the 502, and no rows appear. The
        // reopening below uses the same intent, and its request goes through because only one
        // request was armed.
        stub.withGatewayError("driver/upload") { empty = open(DocumentUpload::class.java, toDocuments) }
        assertEquals(0, empty.rows().size)

        val doc = documents(toDocuments)
        uploadAll(doc)
        val (add, _) = addVehicleForm(doc)
        // A 502 on the save must show no message, start no screen, and leave the form's typed
        // values in place.
        stub.withGatewayError("driver/vehicle/add-vehicle") { add.click(R.id.btnSave) }
        assertEquals(null, shownMessage())
        assertEquals(null, shadowOf(add).nextStartedActivity)
        assertEquals("MH12AB1234", add.findViewById<EditText>(R.id.et_reg_no).text.toString())
    }
}
