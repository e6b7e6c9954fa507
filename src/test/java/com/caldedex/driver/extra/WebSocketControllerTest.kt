/*
 * Checks that the WebSocket controller passes server events on to NotificationCenter observers. A
 * driver is logged in through the REST login against the StubServer, and the token and login flag
 * are stored where the controller reads them. The test then starts the controller and waits until
 * the stub holds the socket's id for that driver. The stub emits two named events, and each must
 * reach the observer under the matching NotificationCenter id, in the order sent. tearDown removes
 * the observer from both ids and closes the socket.
 */
package com.caldedex.driver.extra

import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.StubServer
import com.caldedex.driver.StubServer.Companion.waitUntil
import com.caldedex.driver.model.apimodels.LoginPOST
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WebSocketControllerTest {
    companion object {
        @ClassRule @JvmField val stub = StubServer()
    }

    /**
     * Each notification is kept as its id and first argument, in arrival order.
     */
    private val received = mutableListOf<Pair<Int, Any?>>()
    /**
     * One delegate serves both ids; the id it receives tells the events apart.
     */
    private val observer = NotificationCenter.NotificationCenterDelegate { id, args -> received += id to args.firstOrNull() }

    @After
    fun tearDown() {
        // Undoes both addObserver calls, so this delegate is not left on the shared center.
        NotificationCenter.getInstance().removeObserver(observer, NotificationCenter.TRIP_REQUEST)
        NotificationCenter.getInstance().removeObserver(observer, NotificationCenter.OTP_STATUS)
        StubServer.closeSocket()
    }

    @Test
    fun aServerEventReachesTheObserverOfItsName() {
        val app = RuntimeEnvironment.getApplication()
        NotificationCenter.getInstance().addObserver(observer, NotificationCenter.TRIP_REQUEST)
        NotificationCenter.getInstance().addObserver(observer, NotificationCenter.OTP_STATUS)
        // a logged-in driver: on connect the controller sends its socket id to the server
        val token = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
            .login(LoginPOST().apply { user = "9876543210"; password = "secret12"; socketId = ""; deviceId = "d"; deviceType = "ADR" })
            .execute().body()!!.token
        // The controller reads the token and login flag from the app's stored values.
        HaHaCarsApplication.setString(app, "token", token)
        HaHaCarsApplication.setBoolean(app, "isLoggedIn", true)

        val controller = WebSocketController.getInstance(app)
        controller.startWebSocket()
        waitUntil("the socket id at the server") {
            // The logged-in driver is read as the first entry in the stub's driver list.
            stub.control("/stub/state", method = "GET").getJSONObject("data").getJSONArray("drivers").getJSONObject(0)
                .getString("socketId") == controller.socket.id()
        }
        // The controller also stores the socket id locally.
        assertEquals(controller.socket.id(), HaHaCarsApplication.getString(app, "socketId"))

        // OTP_STATUS is emitted first, so it is expected at received[0].
        stub.control("/stub/emit", """{"mobileNumber":"9876543210","en":"OTP_STATUS","data":{"status":true,"tripId":7}}""")
        stub.control("/stub/emit", """{"mobileNumber":"9876543210","en":"TRIP_REQUEST","msg":"a rider is waiting"}""")
        // Waits until both events have arrived before any assertion runs.
        waitUntil("both events") { received.size == 2 }
        assertEquals(NotificationCenter.OTP_STATUS, received[0].first)
        // The tripId of 7 from the emitted data comes through in the observer's argument.
        assertEquals(7, (received[0].second as JSONObject).getInt("tripId"))
        assertEquals(NotificationCenter.TRIP_REQUEST, received[1].first)
        // For TRIP_REQUEST the msg sent at the top level of the emit is what the observer
        // receives.
        assertEquals("a rider is waiting", (received[1].second as JSONObject).getString("msg"))
    }
}
