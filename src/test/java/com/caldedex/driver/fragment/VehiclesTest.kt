/*
 * Drives an owner's vehicle screens against a stub that is reset before each test. The second seed
 * mobile is given type 2 and its documents are marked verified. addVehicle goes through
 * AddVehicleInfo's chained spinners, camera photos and save dialog, then returns to MainActivity's
 * vehicle list. The tests then set verification results on the stub and check the list row, the
 * update mode for a rejected document, the gateway error pages, and assigning and removing a
 * driver. Each started activity is taken from the shadow of the activity that started it and built
 * separately.
 */
package com.caldedex.driver.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.StubServer
import com.caldedex.driver.StubServer.Companion.shownMessage
import com.caldedex.driver.StubServer.Companion.waitUntil
import com.caldedex.driver.activity.AddVehicleInfo
import com.caldedex.driver.activity.LoginOrSignUp
import com.caldedex.driver.activity.LoginTest
import com.caldedex.driver.activity.MainActivity
import com.caldedex.driver.activity.VehiclesList
import com.caldedex.driver.extra.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

/** An owner (a non-driving partner) lists, adds and checks vehicles, and assigns or removes their drivers. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class VehiclesTest {
    companion object {
        /**
         * One stub serves the class and is reset in owner().
         */
        @ClassRule @JvmField val stub = StubServer()
        const val OWNER = "9876543211" // seed driver with no type: made a non-driving partner (type 2) below
    }

    @Before
    fun owner() {
        stub.control("/stub/reset")
        stub.control("/stub/driver-documents", """{"mobileNumber":"$OWNER","isVerified":true}""")
        // Marks the owner's documents verified on the stub and grants camera and storage
        // permissions, so the picker opens without a request. The FileProvider's static sCache is
        // cleared next, so it keeps no paths from an earlier test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    @After
    fun closeSocket() = StubServer.closeSocket()

    /**
     * Assigned in openVehicles. list reads the vehicle RecyclerView from whatever MainActivity
     * shows now, and it can be null while another screen is in front.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()
    private val list get() = main.findViewById<RecyclerView>(R.id.rvVehicleList)

    /** The owner chooses type 2 (as SelectOption does), logs in and opens the vehicles in the drawer. */
    private fun openVehicles() {
        // The driver type is set through the app's API before login, so the new session already
        // has type 2.
        stub.control("/api/v1/driver/drivertype", """{"mobileNumber":"$OWNER","driverType":"2"}""")
        controller = Robolectric.buildActivity(MainActivity::class.java, LoginTest.logIn(OWNER, "secret12")).setup()
        main.findViewById<View>(R.id.tv_vehicle_list).performClick()
    }

    private fun rows(list: RecyclerView): List<View> {
        // Lays the list out at 1000 by 3000 px and returns only the attached children. That covers
        // the single row these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Chooses an item of a spinner; the next frame tells its listener (Robolectric's setSelection(int) would tell it twice). */
    private fun Activity.select(id: Int, position: Int) = findViewById<Spinner>(id).let { it.setSelection(position, false); shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    private fun pickPhoto(screen: Activity): File {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0) // the camera
        // Always picks the camera at position 0: the JPEG goes to Utils.imageFilePath and the
        // result carries no data, so the app reads that file. The file is returned so a test can
        // check the name stored on the stub.
        val asked = shadowOf(screen).nextStartedActivity
        val photo = File(Utils.imageFilePath)
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, null)
        return photo
    }

    /** The add button opens AddVehicleInfo; a bike is saved and the owner goes back to the list. */
    private fun addVehicle() {
        // The empty-list text must show first, proving the list screen has loaded before the add
        // button is pressed.
        waitUntil("no vehicles yet") { main.findViewById<View>(R.id.tv_no_vehicle)?.visibility == View.VISIBLE }
        main.findViewById<View>(R.id.fab_add_vehicle).performClick()
        val add = Robolectric.buildActivity(AddVehicleInfo::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Each spinner's entries load only after the one before it is chosen: types first, then
        // the makes of that type, then that make's models. So each wait checks the entry count
        // before selecting.
        waitUntil("the vehicle types") { add.findViewById<Spinner>(R.id.sp_type).adapter.count == 4 }
        add.select(R.id.sp_type, 1) // Bike
        waitUntil("the makes of bikes") { add.findViewById<Spinner>(R.id.sp_make).adapter.count == 3 }
        add.select(R.id.sp_make, 1) // Hero
        waitUntil("the models of the make") { add.findViewById<Spinner>(R.id.sp_model).adapter.count == 2 }
        add.select(R.id.sp_model, 1) // Splendor
        add.select(R.id.sp_preferences, 2) // Outstation
        add.select(R.id.sp_year, 1)
        add.select(R.id.sp_seat, 1)
        add.findViewById<EditText>(R.id.et_reg_no).setText("MH12AB1234")
        add.findViewById<EditText>(R.id.et_color).setText("Red")
        // Insurance, permit and registration each open the picker and get a camera photo, all
        // written to the same path.
        for (photo in listOf(R.id.iv_insurance, R.id.iv_permit, R.id.iv_registration)) { add.findViewById<View>(photo).performClick(); pickPhoto(add) }
        add.findViewById<View>(R.id.btnSave).performClick()
        // Saving shows a message and then a dialog; answering no finishes AddVehicleInfo.
        waitUntil("the vehicle saved") { shownMessage() != null }
        assertEquals("Vehicle added, it will be verified soon", shownMessage())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_no).performClick() // no more vehicles now
        assertTrue(add.isFinishing)
        // Drains every activity the form started and checks that none of them was LoginOrSignUp.
        // The pause and resume that follow let MainActivity's list load again.
        assertTrue(generateSequence { shadowOf(add).nextStartedActivity }.none { it.component?.className == LoginOrSignUp::class.java.name }) // back to the list
        controller.pause().resume()
    }

    /**
     * Sets verification fields on the stub for vehicle 1, the only one added. fields is spliced
     * into the JSON exactly as written.
     */
    private fun vehicleChecked(fields: String) = stub.control("/stub/vehicle-check", """{"vehicleId":1,$fields}""")

    @Test
    fun anAddedVehicleIsListedWithItsDetails() {
        openVehicles()
        addVehicle()
        // The new vehicle's row shows its make, model, registration, preference and colour, with
        // the pending warning and no driver details.
        waitUntil("the vehicle listed") { list.adapter?.itemCount == 1 }
        val row = rows(list)[0]
        assertEquals(listOf("Hero", "Splendor", "MH12AB1234", "Outstation", "Red"),
            listOf(R.id.tv_make_value, R.id.tv_model_value, R.id.tv_reg_no_value, R.id.tv_preference_value, R.id.tv_color_value).map { row.text(it) })
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.iv_warning).visibility) // pending
        assertEquals(View.GONE, row.findViewById<View>(R.id.ll_driver_details).visibility)
    }

    /** An added vehicle whose insurance the staff rejected: its documents button opens it in AddVehicleInfo's update mode. */
    private fun openWithItsInsuranceRejected(): AddVehicleInfo {
        openVehicles()
        addVehicle()
        // The vehicle's isVerified goes as the string 2, and each document's as a number. The
        // insurance gets 2 with a note, while the permit and registration get 1.
        vehicleChecked(""""isVerified":"2","vehicleInsurance":{"isVerified":2,"note":"The insurance has expired"},"vehiclePermit":{"isVerified":1},"vehicleRegistration":{"isVerified":1}""")
        controller.pause().resume()
        waitUntil("the vehicle listed") { list.adapter?.itemCount == 1 }
        rows(list)[0].findViewById<View>(R.id.btn_documents).performClick()
        val open = shadowOf(main).nextStartedActivity
        // The documents button opens AddVehicleInfo with isUpdate true, and that intent is used to
        // build it.
        assertTrue(open.getBooleanExtra("isUpdate", false))
        return Robolectric.buildActivity(AddVehicleInfo::class.java, open).setup().get()
    }

    @Test
    fun aRejectedDocumentTellsItsNoteAndIsUploadedAgain() {
        val update = openWithItsInsuranceRejected()
        assertEquals("MH12AB1234", update.findViewById<EditText>(R.id.et_reg_no).text.toString())
        // In update mode the form holds the vehicle's data and hides the save button.
        assertEquals(View.GONE, update.findViewById<View>(R.id.btnSave).visibility)
        update.findViewById<View>(R.id.iv_insurance_warning).performClick()
        // Tapping the insurance warning shows its note in a popup once the main looper runs;
        // firstText reads the popup's first text.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("The insurance has expired", firstText(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView))

        update.findViewById<View>(R.id.iv_insurance).performClick()
        val photo = pickPhoto(update)
        // Uploading a new insurance photo stores that file's name on the stub and sets isVerified
        // back to 0.
        waitUntil("the document uploaded") { shownMessage() == "Document uploaded, it will be verified soon" }
        val insurance = stub.control("/stub/state", method = "GET").getJSONObject("data").getJSONArray("vehicles").getJSONObject(0).getJSONObject("vehicleInsurance")
        assertEquals(listOf(photo.name, 0), listOf(insurance.getJSONObject("file").getString("filename"), insurance.getInt("isVerified")))
    }

    @Test
    fun aGatewaysErrorPageForARejectedDocumentsPhotoLeavesItRejected() {
        val update = openWithItsInsuranceRejected()
        update.findViewById<View>(R.id.iv_insurance).performClick()
        // The edit request is answered with a gateway error page, so no message shows and the
        // insurance keeps isVerified 2.
        stub.withGatewayError("driver/vehicle/edit-vehicles") { pickPhoto(update) }
        assertEquals(null, shownMessage())
        val insurance = stub.control("/stub/state", method = "GET").getJSONObject("data").getJSONArray("vehicles").getJSONObject(0).getJSONObject("vehicleInsurance")
        assertEquals(2, insurance.getInt("isVerified"))
    }

    @Test
    fun aGatewaysErrorPageForTheVehicleListsShowsNoVehicles() {
        // When get-vehicles fails, the no-vehicles text shows in both the owner's list and a
        // VehiclesList opened without a driverId.
        stub.withGatewayError("driver/vehicle/get-vehicles") { openVehicles() }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_no_vehicle).visibility)
        // the free vehicles, as the owner's "assign" on the drivers' list opens them
        lateinit var assign: VehiclesList
        stub.withGatewayError("driver/vehicle/get-vehicles") { assign = Robolectric.buildActivity(VehiclesList::class.java).setup().get() }
        assertEquals(View.VISIBLE, assign.findViewById<View>(R.id.tv_no_vehicle).visibility)
    }

    /**
     * Returns the text of the first TextView found depth first in child order, or null if there is
     * none.
     */
    private fun firstText(view: View): String? = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { firstText(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun aDriverIsAssignedToAVerifiedVehicleAndRemovedAfterAQuestion() {
        openVehicles()
        addVehicle()
        // Marks vehicle 1 verified, which makes it one of the vehicles offered for assignment.
        vehicleChecked(""""isVerified":"1"""")
        // the owner's own driver (as AddDriverActivity adds one), whose documents the staff verified
        val sunil = stub.control("/api/v1/driver/add-driveronly", """{"firstName":"Sunil","lastName":"Shinde","mobileNumber":"9123456780","city":"Nashik"}""",
            token = HaHaCarsApplication.getString(main, "token")).getJSONObject("data").getJSONObject("driverData").getInt("id")
        // The owner adds the driver with the owner's saved token, and the new driver's id is read
        // from the answer. That driver's documents are then marked verified.
        stub.control("/stub/driver-documents", """{"mobileNumber":"9123456780","isVerified":true}""")
        // the owner chose "assign" for Sunil on the drivers' list
        val assign = Robolectric.buildActivity(VehiclesList::class.java, Intent().putExtra("driverId", sunil)).setup().get()
        val vehicles = assign.findViewById<RecyclerView>(R.id.rvVehicleList)
        waitUntil("the free vehicles") { vehicles.adapter?.itemCount == 1 }
        rows(vehicles)[0].findViewById<View>(R.id.btn_assign_driver).performClick()
        // Assigning shows a message naming the driver and the registration; pressing OK finishes
        // VehiclesList.
        waitUntil("the driver assigned") { shownMessage() == "Sunil Shinde now drives MH12AB1234" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        assertTrue(assign.isFinishing)

        // My Drivers no longer offers to assign him a vehicle
        main.findViewById<View>(R.id.tv_driver_info).performClick()
        // On My Drivers, the assigned driver's row hides its assign button.
        waitUntil("the owner's drivers") { main.findViewById<RecyclerView>(R.id.rv_driver_info)?.adapter?.itemCount == 1 }
        assertEquals(View.GONE, rows(main.findViewById(R.id.rv_driver_info))[0].findViewById<View>(R.id.btn_assign_driver).visibility)

        main.findViewById<View>(R.id.tv_vehicle_list).performClick()
        // The vehicle row shows the driver's name. Removing the driver asks for confirmation, and
        // afterwards the row hides the driver details.
        waitUntil("the driver shown") { list?.adapter?.itemCount == 1 && rows(list)[0].text(R.id.tv_name_value) == "Sunil Shinde" }
        rows(list)[0].findViewById<View>(R.id.btn_remove).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        waitUntil("the driver removed") { shownMessage() == "The driver has been removed from the vehicle" }
        waitUntil("the list without the driver") { rows(list)[0].findViewById<View>(R.id.ll_driver_details).visibility == View.GONE }
    }
}
