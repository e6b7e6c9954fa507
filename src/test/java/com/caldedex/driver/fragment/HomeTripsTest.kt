/*
 * Robolectric tests of the driver's home screen against a StubServer. They cover trip requests
 * shown as a popup and accepted into a trip list with map markers and a route. They also cover
 * starting a trip by OTP, ending it into payment and a rider rating, and cancelling from either
 * side. Further tests send location updates and answer a server ping, and cover a new login and a
 * change of language. Before each test the stub is reset, location is granted and set, and
 * MainActivity is opened. The setup waits until the map exists and the server has recorded the
 * app's socket id, since the stub sends its events by that socket. Results are checked by reading
 * the server's state back through GET /stub/state.
 */
package com.caldedex.driver.fragment

import android.Manifest
import android.content.ContextWrapper
import android.location.Location
import android.location.LocationManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.StubServer
import com.caldedex.driver.StubServer.Companion.shownMessage
import com.caldedex.driver.StubServer.Companion.waitUntil
import com.caldedex.driver.activity.CollectPayment
import com.caldedex.driver.activity.LoginOrSignUp
import com.caldedex.driver.activity.LoginTest
import com.caldedex.driver.activity.MainActivity
import com.caldedex.driver.extra.WebSocketController
import com.google.android.gms.maps.markerTitles
import com.google.android.gms.maps.polylineCount
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTripsTest {
    companion object {
        @ClassRule @JvmField val stub = StubServer()
    }

    /**
     * Kept as a controller, not an activity, so a test can replace it with a new screen and still
     * destroy the old one.
     */
    private lateinit var screen: ActivityController<MainActivity>
    /**
     * These getters read through screen on every use, so they follow a reassigned screen.
     */
    private val main get() = screen.get()
    private val home get() = main.homeFragment
    private val locationManager get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))

    /**
     * The simulated GPS fix goes to the location listeners registered with the shadowed
     * LocationManager.
     */
    private fun moveTo(lat: Double, lng: Double) =
        locationManager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng })

    /**
     * Index 0 is the single seed driver after a reset.
     */
    private fun driverAtServer() = stub.control("/stub/state", method = "GET").getJSONObject("data").getJSONArray("drivers").getJSONObject(0)
    /**
     * Trip ids are taken to start at 1 in the order trips were created. The rider-cancel test
     * relies on this when it names its second trip as tripId 2.
     */
    private fun tripAtServer(id: Int) = stub.control("/stub/state", method = "GET").getJSONObject("data").getJSONArray("trips").getJSONObject(id - 1)

    @Before
    fun onTheMainScreen() {
        stub.control("/stub/reset")
        // Permission, provider and position are set before the activity is built, so it can use
        // location from its first start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        moveTo(18.5204, 73.8567)
        screen = Robolectric.buildActivity(MainActivity::class.java, LoginTest.logIn("9876543210", "secret12")).setup()
        // Both conditions are needed: the map must exist for the marker checks, and the server's
        // socket id must match or the stub's requests would not reach this app.
        waitUntil("the map and the socket") { home.mMap != null && driverAtServer().getString("socketId") == WebSocketController.mSocket.id() }
    }

    @After
    fun closeSocket() = StubServer.closeSocket()

    /** A rider asks for a trip; the driver accepts it in the popup. Gives the trip as the server holds it (with the rider's OTP). */
    private fun acceptedTrip(pickup: String, drop: String = "Station"): JSONObject {
        // The count before the request lets the wait below work when the list already holds trips.
        val before = home.rvTrips!!.adapter!!.itemCount
        val trip = stub.control("/stub/trip-request", """{"mobileNumber":"9876543210","rider":{"firstName":"Asha","lastName":"Rao"},
            "pickup":{"lat":18.53,"lng":73.85,"address":"$pickup"},"drop":{"lat":18.58,"lng":73.91,"address":"$drop"}}""").getJSONObject("data")
        // Another dialog may be the latest one, so this waits until the latest is a showing
        // request popup with an accept button.
        waitUntil("the request popup") { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.btn_accept) != null } == true }
        val popup = ShadowDialog.getLatestDialog()
        assertEquals(pickup, popup.findViewById<TextView>(R.id.tv_pickup_address).text.toString())
        popup.findViewById<View>(R.id.btn_accept).performClick()
        waitUntil("the trip in the list") { home.rvTrips!!.adapter!!.itemCount == before + 1 }
        return trip
    }

    private fun card(position: Int): View {
        val list = home.rvTrips!!
        // An AT_MOST height lets the list measure to fit its content. After scrolling to the
        // position, a second layout binds that card, and the call throws if the position has no
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, list.measuredHeight)
        list.scrollToPosition(position)
        list.layout(0, 0, 1000, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun startWithOtp(otp: String) {
        card(0).findViewById<View>(R.id.btn_trip).performClick()
        // The latest dialog after tapping the trip button is taken to be the OTP dialog.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_otp).setText(otp)
        dialog.findViewById<View>(R.id.btn_otp_start).performClick()
    }

    @Test
    fun anAcceptedRequestShowsInTheListWithItsMarkersAndRoute() {
        acceptedTrip("Shivaji Nagar")
        // Status 1 is what the server holds for an accepted trip. The wrong-OTP test shows it
        // stays 1 until the right OTP starts the trip and it becomes 4.
        assertEquals(1, tripAtServer(1).getInt("status"))
        waitUntil("the route line") { home.mMap!!.polylineCount == 1 }
        // Titles come out in marker order: the pickup first, then the drop.
        assertEquals(listOf("Shivaji Nagar", "Station"), home.mMap!!.markerTitles)
    }

    @Test
    fun nextAndPreviousMoveThroughTheTrips() {
        acceptedTrip("First pickup")
        acceptedTrip("Second pickup")
        // Next on the first card shows the second trip, whose pickup becomes the first marker.
        // Previous on the second card goes back.
        card(0).findViewById<View>(R.id.iv_next).performClick()
        assertEquals("Second pickup", home.mMap!!.markerTitles[0])
        card(1).findViewById<View>(R.id.iv_previous).performClick()
        assertEquals("First pickup", home.mMap!!.markerTitles[0])
    }

    @Test
    fun aWrongOtpIsRefusedAndTheRidersOtpStartsTheTrip() {
        val otp = acceptedTrip("Kothrud").getString("otp")
        // Picks a code that differs from the rider's: 4321 if the rider's OTP is 1234, otherwise
        // 1234.
        startWithOtp(if (otp == "1234") "4321" else "1234")
        waitUntil("the refusal") { shownMessage() == "Invalid OTP" }
        assertEquals(1, tripAtServer(1).getInt("status"))
        startWithOtp(otp)
        waitUntil("the started trip") { card(0).findViewById<Button>(R.id.btn_trip).text == main.getString(R.string.end_trip_btn) }
        assertEquals(4, tripAtServer(1).getInt("status"))
    }

    @Test
    fun endingTheTripOpensThePaymentAndTheRiderIsRated() {
        startWithOtp(acceptedTrip("Aundh").getString("otp"))
        waitUntil("the started trip") { tripAtServer(1).getInt("status") == 4 && card(0).findViewById<Button>(R.id.btn_trip).text == main.getString(R.string.end_trip_btn) }
        card(0).findViewById<View>(R.id.btn_trip).performClick()
        // The latest dialog after tapping End is the confirmation, and its yes button ends the
        // trip.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        waitUntil("the payment screen") { shadowOf(main).peekNextStartedActivity()?.component?.className == CollectPayment::class.java.name }
        val fare = tripAtServer(1).getDouble("totalPrice")
        val payment = Robolectric.buildActivity(CollectPayment::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("₹" + java.text.DecimalFormat("#0.00").format(fare), payment.findViewById<TextView>(R.id.tv_total_fare).text.toString())
        // The ended trip has left the home list by the time the payment screen is open.
        assertEquals(0, home.rvTrips!!.adapter!!.itemCount)

        payment.findViewById<View>(R.id.btn_save).performClick()
        payment.findViewById<View>(R.id.btn_submit_feedback).performClick()
        val feedback = ShadowDialog.getLatestDialog()
        feedback.findViewById<RatingBar>(R.id.rating).rating = 4f
        feedback.findViewById<EditText>(R.id.write_comment).setText("On time")
        feedback.findViewById<View>(R.id.btnSave).performClick()
        waitUntil("the thanks") { shownMessage() == "Thank you for rating the rider" }
        assertEquals(4, tripAtServer(1).getInt("riderRating"))
    }

    @Test
    fun aCancelByTheDriverOrTheRiderClearsTheTrip() {
        acceptedTrip("Baner")
        card(0).findViewById<View>(R.id.btn_cancel_trip).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        waitUntil("the empty list") { home.rvTrips!!.adapter!!.itemCount == 0 }
        // Status 2 is what the server holds after the driver's cancel.
        assertEquals(2, tripAtServer(1).getInt("status"))

        acceptedTrip("Wakad")
        // The second trip created has id 2, and the stub cancels it as the rider, pushing the
        // cancel to the app.
        stub.control("/stub/rider-cancel", """{"tripId":2}""")
        waitUntil("the rider's cancel") { home.rvTrips!!.adapter!!.itemCount == 0 && shownMessage() == "The rider cancelled the trip" }
    }

    @Test
    fun locationChangesGoToTheServerAndPingIsAnswered() {
        moveTo(18.60, 73.80)
        waitUntil("the new position at the server") { driverAtServer().getDouble("lat") == 18.60 }
        // The server keeps the longitude under "long".
        assertEquals(73.80, driverAtServer().getDouble("long"), 0.0)
        stub.control("/stub/emit", """{"mobileNumber":"9876543210","en":"PING"}""")
        // The stub emits PING to this driver's socket; the app's answer is recorded at the server
        // as lastPongAt.
        waitUntil("the pong") { driverAtServer().has("lastPongAt") }
    }

    @Test
    fun aRequestAfterLoggingOutAndInAgainShowsOnePopup() {
        main.findViewById<View>(R.id.tv_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        // Drains every intent the old screen started until one opens LoginOrSignUp.
        waitUntil("the first screen") { generateSequence { shadowOf(main).nextStartedActivity }.any { it.component?.className == LoginOrSignUp::class.java.name } }
        // The old activity is destroyed before the new login, so its listeners are not left
        // registered.
        screen.pause().stop().destroy() // as the system ends the finished screen
        screen = Robolectric.buildActivity(MainActivity::class.java, LoginTest.logIn("9876543210", "secret12")).setup()
        waitUntil("the socket") { WebSocketController.mSocket.connected() && driverAtServer().getString("socketId") == WebSocketController.mSocket.id() }
        acceptedTrip("Hadapsar")
        // A dialog belongs to the new screen if unwrapping its context's base contexts reaches the
        // new MainActivity. Exactly one such request popup means the request was shown once.
        val popups = ShadowDialog.getShownDialogs().filter { dialog ->
            dialog.findViewById<View>(R.id.btn_accept) != null && generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.any { it === main }
        }
        assertEquals(1, popups.size)
    }

    @Test
    fun theChosenLanguageIsStoredAndTakenAndTheScreenComesBack() {
        acceptedTrip("Pashan")
        main.findViewById<View>(R.id.iv_language).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_marathi).performClick()
        assertEquals("mr", HaHaCarsApplication.getString(main, "language"))
        // The stored choice is also applied to the resources' configuration, so strings then come
        // from the Marathi resources.
        assertTrue(main.resources.configuration.locales[0].language == "mr")
        assertEquals("मराठी", main.getString(R.string.marathi))
        // the activity was made again: its Home shows the map with the trip, and the driver's marker at the next position
        waitUntil("the map again") { home.mMap != null && home.rvTrips!!.adapter!!.itemCount == 1 && home.mMap!!.markerTitles.contains("Pashan") }
        moveTo(18.53, 73.86)
        // The driver's own marker is the one with no title, so a null title shows it was placed at
        // the new position.
        waitUntil("the driver's marker") { home.mMap!!.markerTitles.contains(null) }
    }
}
