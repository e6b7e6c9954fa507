/*
 * Checks the outstation offers screen against a stub that holds two offers for the seed driver
 * before each test. The screen opens either from a tapped OUT_STATION push notification or from
 * the drawer. Rows are read by laying out the RecyclerView and taking the view holder for every
 * adapter position. An accepted offer moves to the driver and on to Home, where it starts with the
 * rider's OTP and ends in CollectPayment. A rejected offer leaves the list, and leaving the screen
 * early must leave no dialog showing.
 */
package com.caldedex.driver.fragment

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.caldedex.driver.R
import com.caldedex.driver.StubServer
import com.caldedex.driver.StubServer.Companion.shownPage
import com.caldedex.driver.StubServer.Companion.waitUntil
import com.caldedex.driver.activity.CollectPayment
import com.caldedex.driver.activity.LoginTest
import com.caldedex.driver.activity.MainActivity
import com.caldedex.driver.firebase.MyFirebaseMessagingService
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OutStationTripsTest {
    companion object {
        /**
         * One stub serves the class; twoOffers() resets it and adds two offers before every test.
         */
        @ClassRule @JvmField val stub = StubServer()
    }

    private lateinit var main: MainActivity
    /**
     * The cast is unchecked, so reading this while another fragment fills frame_container throws a
     * ClassCastException.
     */
    private val screen get() = main.supportFragmentManager.findFragmentById(R.id.frame_container) as OutStationFragment

    /**
     * Trips are read by the position id - 1. This holds only while ids run 1, 2, … in the order
     * the trips were added after the reset.
     */
    private fun tripAtServer(id: Int) = stub.control("/stub/state", method = "GET").getJSONObject("data").getJSONArray("trips").getJSONObject(id - 1)

    /**
     * Both offers go to the seed driver with the same coordinates. Only the address and schedule
     * text differ, so the tests tell the offers apart by pickup address.
     */
    private fun offer(pickup: String, drop: String, schedule: String) = stub.control("/stub/outstation-offer", """{"mobileNumber":"9876543210",
        "pickup":{"lat":18.52,"lng":73.85,"address":"$pickup"},"drop":{"lat":19.07,"lng":72.87,"address":"$drop"},"tripSchedule":"$schedule"}""")

    @Before
    fun twoOffers() {
        stub.control("/stub/reset")
        // The offers are added in this order, so the first row is trip 1 and the second row is
        // trip 2.
        offer("Pune Station", "Mumbai Airport", "2030-05-01 06:30")
        offer("Kothrud", "Nashik", "2030-05-02 09:00")
    }

    @After
    fun closeSocket() = StubServer.closeSocket()

    private fun openFromTheDrawer() {
        // Logs in, builds MainActivity and opens Outstation from the drawer. It then waits until
        // that fragment fills frame_container.
        main = Robolectric.buildActivity(MainActivity::class.java, LoginTest.logIn("9876543210", "secret12")).setup().get()
        main.findViewById<View>(R.id.tv_outstation).performClick()
        waitUntil("the outstation screen") { main.supportFragmentManager.findFragmentById(R.id.frame_container) is OutStationFragment }
    }

    private fun rows(list: RecyclerView = screen.rvOutStation): List<View> {
        // Measures the list 1000 px wide and at most 5000 px tall, then lays it out, so every
        // adapter position gets a bound view holder. A position left without one makes the !!
        // below throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, list.measuredHeight)
        return (0 until (list.adapter?.itemCount ?: 0)).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun pickups() = rows().map { it.text(R.id.tv_pickup) }

    @Test
    fun theOutstationNotificationOpensTheOffersWithAddressesAndSchedule() {
        // The messaging service is created and started with the push's fields as intent extras.
        // The notification with the matching body text is found in NotificationManager and its
        // contentIntent is sent. The activity that send started is then used to build
        // MainActivity.
        LoginTest.logIn("9876543210", "secret12")
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildService(MyFirebaseMessagingService::class.java, Intent().putExtra("title", "CaldeDex")
                .putExtra("body", "A new outstation trip").putExtra("notificationType", "OUT_STATION")).create().startCommand(0, 1)
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
                .single { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() == "A new outstation trip" }.contentIntent.send()
        main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil("the offers") { pickups().size == 2 }
        // The toolbar title shows that the notification opened the outstation screen, with both
        // offers in their added order.
        assertEquals("Outstation Requests", main.findViewById<TextView>(R.id.icon_text).text.toString())
        val first = rows()[0]
        assertEquals(listOf("Pune Station", "Mumbai Airport", "2030-05-01 06:30"),
                listOf(first.text(R.id.tv_pickup), first.text(R.id.tv_drop), first.text(R.id.tv_pickup_time)))
        assertEquals("Kothrud", rows()[1].text(R.id.tv_pickup))
    }

    @Test
    fun anAcceptedTripIsTheDriversAndEndsWithTheOutstationCharges() {
        openFromTheDrawer()
        waitUntil("the offers") { pickups().size == 2 }
        // Accepting the first offer removes it from the list and sets status 1 and driverId 1 on
        // trip 1 at the stub.
        rows()[0].findViewById<View>(R.id.btn_accept).performClick()
        waitUntil("the list without it") { pickups() == listOf("Kothrud") }
        assertEquals(1, tripAtServer(1).getInt("status"))
        assertEquals(1, tripAtServer(1).getInt("driverId"))

        // on Home it starts with the rider's OTP; its end shows the outstation charges, added into the fare
        main.findViewById<View>(R.id.tv_home).performClick()
        // Reads the first Home row again on each call, since the row is rebound as the trip
        // changes state.
        val tripButton = { rows(main.homeFragment.rvTrips!!)[0].findViewById<Button>(R.id.btn_trip) }
        waitUntil("the trip on Home") { main.homeFragment.rvTrips?.adapter?.itemCount == 1 }
        tripButton().performClick()
        // The OTP dialog is filled with the code the stub stored for trip 1.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_otp).setText(tripAtServer(1).getString("otp"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_otp_start).performClick()
        waitUntil("the started trip") { tripButton().text == main.getString(R.string.end_trip_btn) }
        tripButton().performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        // peek leaves the started intent in place, so the next line can take it to build
        // CollectPayment.
        waitUntil("the payment screen") { shadowOf(main).peekNextStartedActivity()?.component?.className == CollectPayment::class.java.name }
        val payment = Robolectric.buildActivity(CollectPayment::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Each amount is shown behind a rupee sign; stripping the sign leaves a number to parse.
        val amount = { id: Int -> payment.findViewById<TextView>(id).text.toString().removePrefix("₹").toDouble() }
        assertEquals(View.VISIBLE, payment.findViewById<View>(R.id.ll_night_allowance).visibility)
        // The driver allowance is 300 for one day and is added into the total. For example, a fare
        // of 500 with no waiting or night charge would total 800.
        assertEquals(300.0, amount(R.id.tv_driver_allowance), 0.0) // one day
        assertEquals(amount(R.id.tv_trip_fare) + amount(R.id.tv_waiting_price) + amount(R.id.tv_night_allowance) + 300, amount(R.id.tv_total_fare), 0.001)
        assertEquals(7, tripAtServer(1).getInt("tripType"))
    }

    @Test
    fun aRejectedTripLeavesTheListAndTheLastLeavesItEmpty() {
        openFromTheDrawer()
        waitUntil("the offers") { pickups().size == 2 }
        // Rejecting the second offer removes its row and leaves its requestedDriverId null on the
        // stub.
        rows()[1].findViewById<View>(R.id.btn_reject).performClick()
        waitUntil("the list without it") { pickups() == listOf("Pune Station") }
        assertTrue(tripAtServer(2).isNull("requestedDriverId"))
        rows()[0].findViewById<View>(R.id.btn_reject).performClick()
        // After the last rejection the no-offers text shows, and trip 1 stays at status 0 with no
        // requested driver.
        waitUntil("the empty list") { screen.tvNoOutStation.visibility == View.VISIBLE }
        assertEquals(0, tripAtServer(1).getInt("status"))
        assertTrue(tripAtServer(1).isNull("requestedDriverId"))
    }

    @Test
    fun theOffersLeftBeforeTheirListCameAreLeftAlone() {
        // Leaves Outstation for About Us before the offers answer arrives.
        // executePendingTransactions makes each fragment change happen at once.
        main = Robolectric.buildActivity(MainActivity::class.java, LoginTest.logIn("9876543210", "secret12")).setup().get()
        main.findViewById<View>(R.id.tv_outstation).performClick()
        main.supportFragmentManager.executePendingTransactions()
        main.findViewById<View>(R.id.tv_about_us).performClick()
        main.supportFragmentManager.executePendingTransactions()
        // Ends once the About Us page is in the WebView and no dialog is still showing. The late
        // offers answer for the departed fragment must not stop either from happening.
        waitUntil("every answer") { main.findViewById<WebView>(R.id.webview)?.let { shownPage(it) } != null && ShadowDialog.getShownDialogs().none { it.isShowing } }
    }
}
