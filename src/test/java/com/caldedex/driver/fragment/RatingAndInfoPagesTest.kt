/*
 * Tests the ratings and feedback screen, the rating in the main screen's header, and the About Us
 * and Contact Us pages. It uses TripHistoryTest's helpers to add finished trips and to open
 * MainActivity. Only the tests that add trips or ratings reset the stub first. The page tests
 * compare the WebView's page with what the stub returns for the same get-cms type. The gateway
 * tests check that an error page leaves each screen empty.
 */
package com.caldedex.driver.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.RatingBar
import android.widget.TextView
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.StubServer
import com.caldedex.driver.StubServer.Companion.shownPage
import com.caldedex.driver.StubServer.Companion.waitUntil
import com.caldedex.driver.extra.WebSocketController
import com.caldedex.driver.fragment.TripHistoryTest.Companion.finishedTrip
import com.caldedex.driver.fragment.TripHistoryTest.Companion.mainScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class RatingAndInfoPagesTest {
    companion object {
        /**
         * One stub serves the class, shared with the TripHistoryTest helpers through the stub
         * argument.
         */
        @ClassRule @JvmField val stub = StubServer()
    }

    @After
    fun closeSocket() = StubServer.closeSocket()

    @Test
    fun theRidersRatingsAndCommentsShowWithTheOverallRating() {
        stub.control("/stub/reset")
        // Two finished trips are added and then rated on the stub, one of them with a comment. The
        // average of 3 and 4 gives the overall 3.5 in both the text and the RatingBar.
        val late = finishedTrip(stub, "Asha", Instant.now(), 20).getInt("id")
        val onTime = finishedTrip(stub, "Meera", Instant.now(), 30).getInt("id")
        stub.control("/stub/rate-driver", """{"tripId":$late,"rating":3,"comment":"Late pickup"}""")
        stub.control("/stub/rate-driver", """{"tripId":$onTime,"rating":4}""")
        val main = mainScreen()
        main.findViewById<View>(R.id.tv_rating_and_feedback).performClick()
        waitUntil("the ratings") { main.findViewById<TextView>(R.id.total_rating)?.text.toString() == "2 Total" }
        assertEquals("3.5", main.findViewById<TextView>(R.id.rating).text.toString())
        assertEquals(3.5f, main.findViewById<RatingBar>(R.id.ratingbar).rating, 0f)
        val list = main.findViewById<RecyclerView>(R.id.rec_feedback)
        // Lays the list out at 1000 by 2000 px so both rows have view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // The trip added second is listed first, and a rating without a comment hides its comment
        // view.
        assertEquals(listOf("Meera Rao", "Asha Rao"), rows.map { it.findViewById<TextView>(R.id.tv_user_name).text.toString() })
        assertEquals(listOf(4f, 3f), rows.map { it.findViewById<RatingBar>(R.id.ratingbar).rating })
        assertEquals(View.GONE, rows[0].findViewById<View>(R.id.tv_comments).visibility)
        assertEquals("Late pickup", rows[1].findViewById<TextView>(R.id.tv_comments).text.toString())
    }

    @Test
    fun aRatingGivenMeanwhileShowsInTheHeaderAfterASocketReconnect() {
        stub.control("/stub/reset")
        val main = mainScreen()
        val driver = { stub.control("/stub/state", method = "GET").getJSONObject("data").getJSONArray("drivers").getJSONObject(0) }
        // Waits until the stub has recorded this socket's id for the driver, so the server knows
        // the connection before the rating changes.
        waitUntil("the socket") { WebSocketController.mSocket.connected() && driver().getString("socketId") == WebSocketController.mSocket.id() }
        // The header shows the rating with two decimals.
        assertEquals("4.50", main.tvRating.text.toString())
        stub.control("/stub/rate-driver", """{"tripId":${finishedTrip(stub, "Asha", Instant.now(), 20).getInt("id")},"rating":3}""")
        // Disconnects the socket. The header reads 3.00 only after the reconnection, and the same
        // value is saved under driverRating.
        main.webSocketController.socketDisconnect()
        waitUntil("the new rating in the header") { main.tvRating.text.toString() == "3.00" }
        assertEquals("3.00", HaHaCarsApplication.getString(main, "driverRating"))
    }

    @Test
    fun aboutUsAndContactUsShowTheServicesPagesWhole() {
        val main = mainScreen()
        for ((entry, type) in listOf(R.id.tv_about_us to "about_as", R.id.tv_contact_us to "contact_as")) {
            // The expected page is fetched from the stub with the get-cms query for that type. The
            // whole cmsData must then appear in the WebView, with the title in the toolbar.
            val page = stub.control("/api/v1/driver/get-cms?type=$type", method = "GET").getJSONObject("data")
            main.findViewById<View>(entry).performClick()
            waitUntil("the $type page") { main.findViewById<WebView>(R.id.webview)?.let { shownPage(it) } == page.getString("cmsData") }
            assertEquals(page.getString("title"), main.findViewById<TextView>(R.id.icon_text).text.toString())
        }
    }

    @Test
    fun aGatewaysErrorPageLeavesEachPageEmpty() {
        val main = mainScreen()
        for (entry in listOf(R.id.tv_about_us, R.id.tv_contact_us)) {
            // Each page opened while get-cms answers with a gateway error page leaves the WebView
            // with no page.
            stub.withGatewayError("driver/get-cms") { main.findViewById<View>(entry).performClick() }
            assertEquals(null, shownPage(main.findViewById(R.id.webview)))
        }
        // While the ratings request fails, the total text stays empty.
        stub.withGatewayError("driver/get-rating") { main.findViewById<View>(R.id.tv_rating_and_feedback).performClick() }
        assertEquals("", main.findViewById<TextView>(R.id.total_rating).text.toString())
    }

    @Test
    fun theRatingsLeftBeforeTheirAnswerCameAreLeftAlone() {
        val main = mainScreen()
        // Leaves the ratings screen for About Us before its answer arrives. The wait needs the
        // About page shown and no dialog left showing.
        main.findViewById<View>(R.id.tv_rating_and_feedback).performClick()
        main.supportFragmentManager.executePendingTransactions()
        main.findViewById<View>(R.id.tv_about_us).performClick()
        main.supportFragmentManager.executePendingTransactions()
        waitUntil("every answer") { main.findViewById<WebView>(R.id.webview)?.let { shownPage(it) } != null && ShadowDialog.getShownDialogs().none { it.isShowing } }
    }
}
