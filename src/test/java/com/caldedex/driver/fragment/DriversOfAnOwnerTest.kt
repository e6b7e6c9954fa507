/*
 * Tests the owner's driver screens in MainActivity against the StubServer. mainScreen logs a user
 * in and builds MainActivity from the intent the login returns. documentsChecked marks a driver's
 * documents verified on the stub, optionally with licence JSON appended, and rows measures and
 * lays out a RecyclerView so its rows exist. The tests cover adding a driver to the owner's list,
 * then assigning and removing it, and a gateway error on the add form. They also leave the screen
 * while lists load, compare button widths in a reused row, and have the owner send a request that
 * the driver for hire accepts or rejects. Most tests reset the stub first; the two request helpers
 * rely on that reset.
 */
package com.caldedex.driver.fragment

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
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
import com.caldedex.driver.activity.AddDriverActivity
import com.caldedex.driver.activity.LoginTest
import com.caldedex.driver.activity.MainActivity
import com.caldedex.driver.activity.VehiclesList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DriversOfAnOwnerTest {
    companion object {
        @ClassRule @JvmField val stub = StubServer()
    }

    @After
    fun closeSocket() = StubServer.closeSocket()

    /**
     * Returns the controller rather than the activity, so a test can pause and resume MainActivity
     * to reload its lists.
     */
    private fun mainScreen(user: String): ActivityController<MainActivity> =
            Robolectric.buildActivity(MainActivity::class.java, LoginTest.logIn(user, "secret12")).setup()

    /** The service's staff checked the driver's documents. */
    private fun documentsChecked(mobileNumber: String, licence: String = "") = stub.control("/stub/driver-documents",
            """{"mobileNumber":"$mobileNumber","isVerified":true$licence}""").getJSONObject("data")

    /**
     * Measures and lays out the list at a fixed 1000 by 1500 pixels so its visible rows are
     * created and bound, then returns them in child order; rows below that height are not
     * included.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1500)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Confirms the most recently shown dialog through its yes button.
     */
    private fun clickYes() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()

    /** The owner opens the drivers who drive for others and sends Vijay a request. */
    private fun ownerSendsVijayARequest() {
        // The owner's number; the driver for hire logs in with a different one.
        val main = mainScreen("9876543210").get()
        main.findViewById<View>(R.id.tv_driver_info).performClick()
        // Waits for the tab layout to exist with its two tabs before selecting one.
        waitUntil("the tabs") { main.findViewById<TabLayout>(R.id.tab_layout)?.tabCount == 2 }
        // The second tab, index 1, lists the drivers who can be hired.
        main.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val list = main.findViewById<RecyclerView>(R.id.rv_caldedex_drivers)
        waitUntil("the drivers for hire") { list.adapter?.itemCount == 1 }
        val row = rows(list)[0]
        assertEquals("Vijay Rao", row.text(R.id.tv_driver_name))
        row.findViewById<View>(R.id.btn_send_request).performClick()
        waitUntil("the request sent") { shownMessage() == "Your request has been sent to Vijay Rao" }
    }

    /** Vijay opens the requests sent to him: Ravi's is there. */
    private fun vijaysRequests(): Pair<MainActivity, View> {
        // The driver for hire is marked verified on the stub before he logs in.
        documentsChecked("9876543212")
        val main = mainScreen("9876543212").get()
        main.findViewById<View>(R.id.tv_driving_requests).performClick()
        // Exactly one request is expected, the one the owner just sent.
        waitUntil("the requests") { main.findViewById<RecyclerView>(R.id.rv_driving_requests)?.adapter?.itemCount == 1 }
        val row = rows(main.findViewById(R.id.rv_driving_requests))[0]
        assertEquals("Ravi Kumar", row.text(R.id.tv_owner_name))
        return main to row
    }

    @Test
    fun anOwnerAddsADriverWhoIsListedThenAssignedOrRemoved() {
        stub.control("/stub/reset")
        val controller = mainScreen("9876543210")
        val main = controller.get()
        main.findViewById<View>(R.id.tv_driver_info).performClick()
        // After the reset the owner has no drivers, so the empty-list view shows.
        waitUntil("no drivers yet") { main.findViewById<View>(R.id.tv_no_driver)?.visibility == View.VISIBLE }

        main.findViewById<View>(R.id.fab_add_driver).performClick()
        // The add screen is built from the intent the add button started.
        val add = Robolectric.buildActivity(AddDriverActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        add.findViewById<EditText>(R.id.et_lastname).setText("Shinde")
        add.findViewById<EditText>(R.id.et_contact_no).setText("9123456780")
        add.findViewById<EditText>(R.id.et_city).setText("Nashik")
        add.findViewById<View>(R.id.btn_add_driver).performClick()
        // Last name, number and city are set but the first name is not, so that field gets the
        // error.
        assertEquals(add.getString(R.string.please_enter_first_name), add.findViewById<EditText>(R.id.et_firstname).error)
        add.findViewById<EditText>(R.id.et_firstname).setText("Sunil")
        add.findViewById<View>(R.id.btn_add_driver).performClick()
        waitUntil("the driver added") { shownMessage() == "Sunil Shinde has been added as your driver" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        // OK on the success dialog finishes the add screen.
        assertTrue(add.isFinishing)

        // Pausing and resuming MainActivity makes the new driver appear in the list.
        controller.pause().resume()
        val list = main.findViewById<RecyclerView>(R.id.rv_driver_info)
        waitUntil("the driver listed") { list.adapter?.itemCount == 1 }
        var row = rows(list)[0]
        assertEquals("Sunil Shinde", row.text(R.id.tv_driver_name))
        assertEquals("Nashik", row.text(R.id.tv_driver_mobile_no))
        // An unverified driver has no licence number, shows the warning icon and has no assign
        // button.
        assertEquals(" - ", row.text(R.id.tv_licence_no))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.iv_warning).visibility)
        assertEquals(View.GONE, row.findViewById<View>(R.id.btn_assign_driver).visibility)

        // The licence JSON is appended after isVerified:true; the returned data holds the driver's
        // stub id, checked against the assign intent.
        val sunil = documentsChecked("9123456780", ""","drivingLicense":{"licenseNumber":"MH15 2019 0001234","expiryDate":"2031-05-20T00:00:00.000Z"}""")
        controller.pause().resume()
        // Waits for the reloaded row to show the licence number.
        waitUntil("the verified driver") { rows(list)[0].text(R.id.tv_licence_no) == "MH15 2019 0001234" }
        row = rows(list)[0]
        // The expiry "2031-05-20T00:00:00.000Z" is shown day first, as "20-05-2031".
        assertEquals("20-05-2031", row.text(R.id.tv_licence_expiry_date))
        assertEquals(View.GONE, row.findViewById<View>(R.id.iv_warning).visibility)
        row.findViewById<View>(R.id.btn_assign_driver).performClick()
        val assign = shadowOf(main).nextStartedActivity
        assertEquals(VehiclesList::class.java.name, assign.component!!.className)
        // Assign opens VehiclesList with the driver's stub id as driverId.
        assertEquals(sunil.getInt("id"), assign.getIntExtra("driverId", 0))
        assertEquals(1, assign.getIntExtra("id", 0)) // the first link after the reset

        row.findViewById<View>(R.id.btn_remove_driver).performClick()
        // Removal only goes through once the confirm dialog's yes is pressed.
        clickYes()
        waitUntil("the driver removed") { shownMessage() == "The driver has been removed" && main.findViewById<View>(R.id.tv_no_driver).visibility == View.VISIBLE }
    }

    @Test
    fun aGatewaysErrorPageLeavesTheNewDriversFormAsItWas() {
        stub.control("/stub/reset")
        LoginTest.logIn("9876543210", "secret12")
        // Built with no intent; the login above has already stored the token the form sends.
        val add = Robolectric.buildActivity(AddDriverActivity::class.java).setup().get()
        for ((field, text) in listOf(R.id.et_firstname to "Sunil", R.id.et_lastname to "Shinde", R.id.et_contact_no to "9123456780", R.id.et_city to "Nashik"))
            add.findViewById<EditText>(field).setText(text)
        // Adding runs while the stub answers driver/add-driveronly with a gateway error.
        stub.withGatewayError("driver/add-driveronly") { add.findViewById<View>(R.id.btn_add_driver).performClick() }
        assertEquals("Sunil", add.findViewById<EditText>(R.id.et_firstname).text.toString())
        // The form keeps its text and the screen stays open.
        assertFalse(add.isFinishing)
    }

    @Test
    fun myDriversLeftBeforeTheirListCameAreLeftAlone() {
        stub.control("/stub/reset")
        val main = mainScreen("9876543210").get()
        // Adds the driver straight through the API with the stored token, skipping the form.
        stub.control("/api/v1/driver/add-driveronly", """{"firstName":"Sunil","lastName":"Shinde","mobileNumber":"9123456780","city":"Nashik"}""",
                token = HaHaCarsApplication.getString(main, "token"))
        main.findViewById<View>(R.id.tv_driver_info).performClick()
        // Runs the pending fragment transaction so the tab views exist at once.
        main.supportFragmentManager.executePendingTransactions()
        main.findViewById<View>(R.id.view_pager).measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY)) // the tabs ask for their lists
        // Switches to the about page while the driver lists may still be loading.
        main.findViewById<View>(R.id.tv_about_us).performClick()
        main.supportFragmentManager.executePendingTransactions()
        // Done once the about page has loaded and no dialog is left showing.
        waitUntil("every answer") { main.findViewById<WebView>(R.id.webview)?.let { shownPage(it) } != null && ShadowDialog.getShownDialogs().none { it.isShowing } }
    }

    @Test
    fun aRowTakenBackForAVerifiedDriverSharesItsWidthWithTheAssignButton() {
        stub.control("/stub/reset")
        val main = mainScreen("9876543210").get()
        // Two unverified drivers share last name and city; only the second number is then marked
        // verified.
        for ((name, mobile) in listOf("Sunil" to "9123456780", "Anil" to "9123456781")) stub.control("/api/v1/driver/add-driveronly",
                """{"firstName":"$name","lastName":"Shinde","mobileNumber":"$mobile","city":"Nashik"}""", token = HaHaCarsApplication.getString(main, "token"))
        documentsChecked("9123456781")
        main.findViewById<View>(R.id.tv_driver_info).performClick()
        waitUntil("both drivers") { main.findViewById<RecyclerView>(R.id.rv_driver_info)?.adapter?.itemCount == 2 }
        val list = main.findViewById<RecyclerView>(R.id.rv_driver_info)
        val sunil = rows(list).indexOfFirst { it.text(R.id.tv_driver_name) == "Sunil Shinde" } // not verified: remove takes the row
        // the list binds the row it takes back to the other driver, Anil, verified and without a vehicle
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // With two rows, rebinding to 1 - sunil gives the other driver: position 0 becomes 1 and 1
        // becomes 0.
        val row = list.findViewHolderForAdapterPosition(sunil)!!.also { adapter.bindViewHolder(it, 1 - sunil) }.itemView
        // Width is fixed at 1000 pixels and height is left free, as when the list lays out a row.
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        assertEquals("Anil Shinde", row.text(R.id.tv_driver_name))
        // Remove and assign must be within 1 pixel of the same width.
        assertEquals(row.findViewById<View>(R.id.btn_remove_driver).measuredWidth.toFloat(), row.findViewById<View>(R.id.btn_assign_driver).measuredWidth.toFloat(), 1f)
    }

    @Test
    fun aRequestSentByAnOwnerShowsForTheDriverWhoAcceptsIt() {
        stub.control("/stub/reset")
        ownerSendsVijayARequest()
        val (main, row) = vijaysRequests()
        row.findViewById<View>(R.id.btn_accept).performClick()
        // Accepting clears the only request, so the empty view shows.
        waitUntil("the request accepted") { shownMessage() == "Request accepted" && main.findViewById<View>(R.id.tv_no_driving_request).visibility == View.VISIBLE }

        // The owner logs back in; the accepted driver for hire must now be among his drivers.
        val owner = mainScreen("9876543210").get()
        owner.findViewById<View>(R.id.tv_driver_info).performClick()
        waitUntil("the owner's drivers") { owner.findViewById<RecyclerView>(R.id.rv_driver_info)?.adapter?.itemCount == 1 }
        assertEquals("Vijay Rao", rows(owner.findViewById(R.id.rv_driver_info))[0].text(R.id.tv_driver_name))
    }

    @Test
    fun aDriverRejectsARequestAndTheListFollows() {
        stub.control("/stub/reset")
        ownerSendsVijayARequest()
        val (main, row) = vijaysRequests()
        // Rejecting also clears the only request, with its own message.
        row.findViewById<View>(R.id.btn_reject).performClick()
        waitUntil("the request rejected") { shownMessage() == "Request rejected" && main.findViewById<View>(R.id.tv_no_driving_request).visibility == View.VISIBLE }
    }
}
