/*
 * Tests the trip history screen, whose TodayTripHistory and WeeklyTripHistory pages are child
 * fragments of the TripHistory fragment. The trips come from the stub's finished-trip records.
 * Each test resets the stub and adds trips with chosen end times and durations. It then opens the
 * screen from the drawer and compares counts, price totals, time totals and rows with the trips'
 * stored totalPrice. The companion's finishedTrip and mainScreen are shared with
 * RatingAndInfoPagesTest.
 */
package com.caldedex.driver.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.caldedex.driver.R
import com.caldedex.driver.StubServer
import com.caldedex.driver.StubServer.Companion.waitUntil
import com.caldedex.driver.activity.LoginTest
import com.caldedex.driver.activity.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.text.DecimalFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class TripHistoryTest {
    companion object {
        /**
         * The class-wide stub. finishedTrip starts each trip minutes before end and moves the drop
         * point east by minutes/1000 degrees, so trips of different lengths get different drops.
         * Its mobile defaults to the seed driver.
         */
        @ClassRule @JvmField val stub = StubServer()

        /** A trip the driver finished at [end] after [minutes] minutes on the way, as the server holds it (fare in totalPrice). */
        fun finishedTrip(stub: StubServer, rider: String, end: Instant, minutes: Long, mobile: String = "9876543210"): JSONObject =
                stub.control("/stub/finished-trip", """{"mobileNumber":"$mobile","rider":{"firstName":"$rider","lastName":"Rao"},
                "pickup":{"lat":18.53,"lng":73.85},"drop":{"lat":18.58,"lng":${73.9 + minutes / 1000.0}},
                "startTripDateTime":"${end.minus(minutes, ChronoUnit.MINUTES)}","endTripDateTime":"$end"}""").getJSONObject("data")

        /**
         * Logs the seed driver in and returns MainActivity after setup().
         */
        fun mainScreen(): MainActivity = Robolectric.buildActivity(MainActivity::class.java, LoginTest.logIn("9876543210", "secret12")).setup().get()
    }

    @After
    fun closeSocket() = StubServer.closeSocket()

    /**
     * Finds the first child fragment of TripHistory with the given class and returns its view. The
     * result is null while TripHistory is not shown or the page does not exist yet, and the waits
     * below treat that as not loaded.
     */
    private fun page(main: MainActivity, type: Class<*>): View? = (main.supportFragmentManager.findFragmentById(R.id.frame_container) as? TripHistory)
            ?.childFragmentManager?.fragments?.firstOrNull { type.isInstance(it) }?.view

    /** The rows of a list: rider -> "start To end". */
    private fun rows(page: View): Map<String, String> {
        // Lays the list out at 1000 by 2000 px so each position has a view holder. Rows with the
        // same rider name would collapse into one map entry.
        val list = page.findViewById<RecyclerView>(R.id.rec_trip_history)
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }.associate { it.text(R.id.tx_user_name)!! to it.text(R.id.tx_time)!! }
    }

    private fun View?.text(id: Int) = this?.findViewById<TextView>(id)?.text?.toString()
    /**
     * Adds up totalPrice and formats it with two decimals behind a rupee sign. For example, 120.5
     * and 80 give ₹200.50.
     */
    private fun price(vararg trips: JSONObject) = "₹" + DecimalFormat("#0.00").format(trips.sumOf { it.getDouble("totalPrice") })

    @Test
    fun todayAndThisWeekListTheDriversTripsWithTheirTotals() {
        stub.control("/stub/reset")
        // This trip ends today at 12:35 local time after 25 minutes, so its row reads 12:10 PM To
        // 12:35 PM. The next trip lasts 40 minutes, which makes 65 minutes for today, shown as 1h
        // 5m.
        val first = finishedTrip(stub, "Asha", LocalDate.now().atTime(12, 35).atZone(ZoneId.systemDefault()).toInstant(), 25)
        val second = finishedTrip(stub, "Meera", Instant.now(), 40)
        // A trip from three days back counts in the week but not in today: 25 + 40 + 30 = 95
        // minutes, shown as 1h 35m. The trip added for the other mobile counts in neither.
        val earlier = finishedTrip(stub, "Kiran", Instant.now().minus(3, ChronoUnit.DAYS), 30)
        finishedTrip(stub, "Other", Instant.now(), 10, mobile = "9876543211")
        val main = mainScreen()
        main.findViewById<View>(R.id.tv_trip_history).performClick()
        waitUntil("both lists") { page(main, TodayTripHistory::class.java).text(R.id.tv_total_trip) == "2" && page(main, WeeklyTripHistory::class.java).text(R.id.tv_total_trip) == "3" }
        val today = page(main, TodayTripHistory::class.java)!!
        assertEquals(price(first, second), today.text(R.id.total_price))
        assertEquals("1h 5m", today.text(R.id.tv_time))
        assertEquals(setOf("Asha Rao", "Meera Rao"), rows(today).keys)
        assertEquals("12:10 PM To 12:35 PM", rows(today)["Asha Rao"])
        val week = page(main, WeeklyTripHistory::class.java)!!
        assertEquals(price(first, second, earlier), week.text(R.id.tv_total_price))
        assertEquals("1h 35m", week.text(R.id.tv_total_time))
        assertEquals(setOf("Asha Rao", "Meera Rao", "Kiran Rao"), rows(week).keys)

        main.findViewById<View>(R.id.tv_trip_history).performClick() // loaded again: the totals are not added up twice
        // The wait needs page fragments that are new instances showing the same counts. The totals
        // checked afterwards must still equal those of the first load.
        waitUntil("the lists again") {
            page(main, TodayTripHistory::class.java).let { it !== today && it.text(R.id.tv_total_trip) == "2" } && page(main, WeeklyTripHistory::class.java).let { it !== week && it.text(R.id.tv_total_trip) == "3" }
        }
        assertEquals(price(first, second), page(main, TodayTripHistory::class.java).text(R.id.total_price))
        assertEquals("1h 35m", page(main, WeeklyTripHistory::class.java).text(R.id.tv_total_time))
    }

    @Test
    fun theTotalsKeepWholeDaysAndTheSamePagesLoadedAgainDoNotAddThemUp() {
        stub.control("/stub/reset")
        // 12 × 60 + 5 = 725 minutes shows today as 12h 5m. Adding 780 minutes from three days back
        // gives the week 1505 minutes, shown as 25h 5m, so hours are not wrapped into days.
        val today = finishedTrip(stub, "Asha", Instant.now(), 12 * 60 + 5)
        val earlier = finishedTrip(stub, "Kiran", Instant.now().minus(3, ChronoUnit.DAYS), 13 * 60)
        val main = mainScreen()
        main.findViewById<View>(R.id.tv_trip_history).performClick()
        val loaded = { page(main, TodayTripHistory::class.java).text(R.id.tv_total_trip) == "1" && page(main, WeeklyTripHistory::class.java).text(R.id.tv_total_trip) == "2" }
        waitUntil("both lists", condition = loaded)
        // Detaching and attaching each page with commitNow destroys its view and builds it again.
        // The totals must come out as before, not added onto the first load.
        val pages = (main.supportFragmentManager.findFragmentById(R.id.frame_container) as TripHistory).childFragmentManager
        pages.fragments.forEach { pages.beginTransaction().detach(it).commitNow(); pages.beginTransaction().attach(it).commitNow() } // views made again, as back from the back stack
        waitUntil("both lists again", condition = loaded)
        assertEquals(price(today), page(main, TodayTripHistory::class.java).text(R.id.total_price))
        assertEquals(price(today, earlier), page(main, WeeklyTripHistory::class.java).text(R.id.tv_total_price))
        assertEquals("12h 5m", page(main, TodayTripHistory::class.java).text(R.id.tv_time))
        assertEquals("25h 5m", page(main, WeeklyTripHistory::class.java).text(R.id.tv_total_time))
    }

    @Test
    fun theHistoryLeftBeforeItsListsCameIsLeftAlone() {
        stub.control("/stub/reset")
        finishedTrip(stub, "Asha", Instant.now(), 25)
        val main = mainScreen()
        // The history screen is left for My Earnings before the page lists answer. The wait ends
        // on the trip count now on screen reading 1, with no dialog left showing.
        main.findViewById<View>(R.id.tv_trip_history).performClick()
        main.supportFragmentManager.executePendingTransactions()
        main.findViewById<View>(R.id.viewpager).measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)) // the pages ask for their lists
        main.findViewById<View>(R.id.tv_my_earnings).performClick()
        main.supportFragmentManager.executePendingTransactions()
        waitUntil("every answer") { main.findViewById<TextView>(R.id.tv_total_trip)?.text == "1" && ShadowDialog.getShownDialogs().none { it.isShowing } }
    }
}
