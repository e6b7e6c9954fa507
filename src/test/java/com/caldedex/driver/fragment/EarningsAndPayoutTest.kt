/*
 * Robolectric tests that drive the earnings and payout screens of MainActivity against a
 * StubServer. Each test seeds finished trips through the stub's control endpoints, and the
 * expected figures are computed from the trip records the stub returns. Each test first resets the
 * stub and logs in as the seed driver. It then opens a screen from the drawer and polls with
 * waitUntil, because the server's answers arrive asynchronously. The RecyclerView helpers lay
 * lists out by hand so that their rows exist before the tests read them.
 */
package com.caldedex.driver.fragment

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.caldedex.driver.R
import com.caldedex.driver.StubServer
import com.caldedex.driver.StubServer.Companion.shownMessage
import com.caldedex.driver.StubServer.Companion.waitUntil
import com.caldedex.driver.activity.DriverPayoutDetailsActivity
import com.caldedex.driver.activity.LoginTest
import com.caldedex.driver.activity.MainActivity
import com.github.mikephil.charting.charts.BarChart
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit.DAYS
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class EarningsAndPayoutTest {
    companion object {
        @ClassRule @JvmField val stub = StubServer()
    }

    @After
    fun closeSocket() = StubServer.closeSocket()

    /**
     * Rounds to two decimals by rounding the value times 100 to a whole number, for example 7.456
     * gives 745.6, then 746, then 7.46.
     */
    private fun round2(x: Double) = Math.round(x * 100) / 100.0

    /** A trip the driver finished [daysAgo] days ago, as the server recorded it; with no [to], a ride without a drop. */
    private fun finishedTrip(daysAgo: Long, to: Double?, from: String = "Aundh", minutes: Int = 20): JSONObject = stub.control("/stub/finished-trip",
            """{"mobileNumber":"9876543210","endTripDateTime":"${Instant.now().minus(daysAgo, DAYS)}","minutes":$minutes,
            "pickup":{"lat":18.52,"lng":73.85,"address":"$from"},"drop":${to?.let { """{"lat":$it,"lng":73.91,"address":"Station"}""" }}}""").getJSONObject("data")

    /**
     * LoginTest.logIn gives the intent that MainActivity is built from, and setup() takes the
     * activity through create, start and resume.
     */
    private fun mainScreen(): MainActivity =
            Robolectric.buildActivity(MainActivity::class.java, LoginTest.logIn("9876543210", "secret12")).setup().get()

    /**
     * Robolectric does not lay out views by itself. Measuring and laying out the list in a 1000 by
     * 1500 frame makes the layout manager attach its rows. Only the attached children are
     * returned, which can be fewer than the adapter's items.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1500)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theWeeksEarningsShowPerDayAndTheArrowsMoveAWeek() {
        stub.control("/stub/reset")
        val today = listOf(finishedTrip(0, 18.58), finishedTrip(0, 18.62))
        val threeDaysAgo = finishedTrip(3, 18.55)
        val lastWeek = finishedTrip(10, 18.60)
        val main = mainScreen()
        main.findViewById<View>(R.id.tv_my_earnings).performClick()
        // The safe call is needed because the earnings fragment's views may not exist until its
        // transaction has run.
        waitUntil("the week's earnings") { main.findViewById<TextView>(R.id.tv_total_trip)?.text == "3" }

        val week = today + threeDaysAgo
        // Formats a list's summed totalPrice with two decimals after a rupee sign, for example a
        // sum of 245.5 gives "₹245.50".
        val money = { trips: List<JSONObject> -> "₹" + DecimalFormat("#0.00").format(trips.sumOf { it.getDouble("totalPrice") }) }
        assertEquals(money(week), main.findViewById<TextView>(R.id.total_price).text.toString())
        assertEquals(DecimalFormat("#0.00").format(week.sumOf { it.getDouble("totalKm") }) + " km", main.findViewById<TextView>(R.id.total_km).text.toString())
        assertEquals("1h 0m", main.findViewById<TextView>(R.id.tv_time).text.toString()) // three trips of 20 minutes
        val chart = main.findViewById<BarChart>(R.id.chart_earnings)
        val bars = chart.data.getDataSetByIndex(0)
        assertEquals(8, bars.entryCount) // seven days ago to today, a bar a day
        // There are eight bars and the last one is today, so index 7 holds the sum of today's two
        // trips.
        assertEquals(today.sumOf { it.getDouble("totalPrice") }.toFloat(), bars.getEntryForIndex(7).y, 0.01f)
        // Three days before today is index 7 - 3 = 4.
        assertEquals(threeDaysAgo.getDouble("totalPrice").toFloat(), bars.getEntryForIndex(4).y, 0.01f)
        // Index 0 is seven days ago, which has no trip.
        assertEquals(0f, bars.getEntryForIndex(0).y, 0f)
        // The x-axis labels each bar with its date as "dd MMM", and bar 7 carries today's date.
        assertEquals(SimpleDateFormat("dd MMM").format(Date()), chart.xAxis.valueFormatter.getAxisLabel(7f, chart.xAxis))

        main.findViewById<View>(R.id.iv_left).performClick()
        // The left arrow shows the week before, where only the trip from ten days ago falls. That
        // gives one trip and 20 minutes.
        waitUntil("the week before") { main.findViewById<TextView>(R.id.tv_total_trip).text == "1" }
        assertEquals(money(listOf(lastWeek)), main.findViewById<TextView>(R.id.total_price).text.toString())
        assertEquals("0h 20m", main.findViewById<TextView>(R.id.tv_time).text.toString())
        main.findViewById<View>(R.id.iv_right).performClick()
        waitUntil("this week again") { main.findViewById<TextView>(R.id.tv_total_trip).text == "3" }
    }

    @Test
    fun theTimeKeepsWholeDaysAndAWeekThatFailsShowsNoOtherWeek() {
        stub.control("/stub/reset")
        // The two trips last 13h and 12h 5m, so the shown time is 25h 5m: hours are not folded
        // into days.
        finishedTrip(0, 18.58, minutes = 13 * 60)
        finishedTrip(3, 18.55, minutes = 12 * 60 + 5)
        val main = mainScreen()
        main.findViewById<View>(R.id.tv_my_earnings).performClick()
        waitUntil("the week's earnings") { main.findViewById<TextView>(R.id.tv_total_trip)?.text == "2" }
        assertEquals("25h 5m", main.findViewById<TextView>(R.id.tv_time).text.toString())
        // With the stub stopped, the request for the week before fails. The finally block restarts
        // the stub even if the wait times out, so later tests still have a server.
        stub.stop()
        try {
            main.findViewById<View>(R.id.iv_left).performClick()
            waitUntil("the failure told") { shownMessage() != null }
        } finally {
            stub.restart()
        }
        // After the failed request, no other week's figures are shown: the trip count is empty and
        // the chart is hidden.
        assertEquals("", main.findViewById<TextView>(R.id.tv_total_trip).text.toString())
        assertEquals(View.GONE, main.findViewById<View>(R.id.chart_earnings).visibility)
    }

    @Test
    fun screensLeftBeforeTheirAnswersCameAreLeftAlone() {
        stub.control("/stub/reset")
        finishedTrip(0, 18.58)
        val main = mainScreen()
        // The screens are switched payout, then earnings, then payout again, and each transaction
        // is run at once. This replaces each fragment before its server answer has come back.
        for (entry in listOf(R.id.tv_driver_payout, R.id.tv_my_earnings, R.id.tv_driver_payout)) {
            main.findViewById<View>(entry).performClick()
            main.supportFragmentManager.executePendingTransactions()
        }
        // Passes once the last payout screen shows its one date and no dialog is still showing.
        waitUntil("every answer") { main.findViewById<RecyclerView>(R.id.rv_driver_payout).adapter?.itemCount == 1 && ShadowDialog.getShownDialogs().none { it.isShowing } }
    }

    @Test
    fun payoutsListPerDateAndADateOpensItsPassBook() {
        stub.control("/stub/reset")
        // The first trip of today has no drop. Together with yesterday's trip, the payout list has
        // two date rows.
        val today = listOf(finishedTrip(0, null, "Kothrud"), finishedTrip(0, 18.62))
        finishedTrip(1, 18.55)
        val main = mainScreen()
        main.findViewById<View>(R.id.tv_driver_payout).performClick()
        val list = { main.findViewById<RecyclerView>(R.id.rv_driver_payout) }
        waitUntil("the payouts") { list()?.adapter?.itemCount == 2 }

        val fare = round2(today.sumOf { it.getDouble("totalPrice") })
        // The commission is 10% of each trip's fare, rounded per trip and then summed. For
        // example, fares 123.40 and 80.00 give 12.34 + 8.00 = 20.34, and the earning is 203.40 -
        // 20.34 = 183.06.
        val commission = round2(today.sumOf { round2(it.getDouble("totalPrice") * 0.1) })
        // Row 0 is today's date, as the date extra checked after the click confirms.
        val row = rows(list())[0]
        assertEquals("₹ $fare", row.text(R.id.tv_trip_fare))
        assertEquals("₹ $commission", row.text(R.id.tv_haha_community))
        assertEquals("₹ ${round2(fare - commission)}", row.text(R.id.tv_earning))

        row.performClick()
        // The row's click starts DriverPayoutDetailsActivity with the date as an ISO yyyy-MM-dd
        // string, and the details screen is built from that intent.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(LocalDate.now().toString(), opened.getStringExtra("date"))
        val details = Robolectric.buildActivity(DriverPayoutDetailsActivity::class.java, opened).setup().get()
        val passBook = details.findViewById<RecyclerView>(R.id.rv_payout_list)
        waitUntil("the day's pass book") { passBook.adapter?.itemCount == 2 }
        // The pass book lists the newest trip first, so row 0 is the second trip recorded today.
        val newest = rows(passBook)[0]
        assertEquals("Station", newest.text(R.id.tv_to))
        assertEquals("₹ ${today[1].getDouble("totalPrice")}", newest.text(R.id.tv_trip_fare))
        assertEquals(listOf("Kothrud", ""), listOf(rows(passBook)[1].text(R.id.tv_from), rows(passBook)[1].text(R.id.tv_to))) // no drop
    }

    @Test
    fun scrollingThePassBookLoadsItsNextPage() {
        stub.control("/stub/reset")
        repeat(12) { finishedTrip(0, 18.58) }
        // Called only for the login itself; its intent is not used, because the details screen is
        // built from its own intent.
        LoginTest.logIn("9876543210", "secret12")
        val intent = Intent().putExtra("date", LocalDate.now().toString())
        val details = Robolectric.buildActivity(DriverPayoutDetailsActivity::class.java, intent).setup().get()
        val passBook = details.findViewById<RecyclerView>(R.id.rv_payout_list)
        // The pass book loads in pages of ten, so twelve trips first show as ten.
        waitUntil("the first page") { passBook.adapter?.itemCount == 10 }
        // The list is laid out first so that it has rows to scroll. Scrolling far past the end
        // then reaches the last row and loads the next page.
        rows(passBook)
        passBook.scrollBy(0, 100000)
        waitUntil("the second page") { passBook.adapter?.itemCount == 12 }
    }
}
