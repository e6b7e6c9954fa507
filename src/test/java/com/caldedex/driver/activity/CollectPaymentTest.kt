/*
 * Opens CollectPayment with the ended trip passed as a JSON string extra and checks the amounts it
 * formats. Trip type 7 shows the waiting-price row, type 1 hides it and the wallet row, and a
 * missing extra or key shows as zero. A gateway's HTML error page on the rating submission leaves
 * the screen open with no message popup.
 */
package com.caldedex.driver.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.caldedex.driver.R
import com.caldedex.driver.StubServer
import com.caldedex.driver.StubServer.Companion.shownMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CollectPaymentTest {
    companion object {
        @ClassRule @JvmField val stub = StubServer()
    }

    private fun open(tripEnded: String?): CollectPayment {
        // The default locale is set before the screen formats anything, so decimals use '.' and
        // the asserted strings match, as in 250.5 shown as "₹250.50".
        Locale.setDefault(Locale.US)
        val intent = Intent(RuntimeEnvironment.getApplication(), CollectPayment::class.java)
        // A null leaves the extra out entirely, which is the case withoutTheExtraShowsZeros
        // checks.
        if (tripEnded != null) intent.putExtra("tripEnded", tripEnded)
        return Robolectric.buildActivity(CollectPayment::class.java, intent).setup().get()
    }

    private fun CollectPayment.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheFareBreakdownOfTheEndedTrip() {
        val activity = open("""{"total_fare":250.5,"trip_fare":230,"tolls":20.5,"discount":10,"total_km":12.345,
            "walletAmount":50,"cashAmount":200.5,"waitingPrice":5,"nightAllowance":0,"driverAllowance":15,"tripType":7}""")
        assertEquals("₹250.50", activity.text(R.id.tv_total_fare))
        assertEquals("₹230.00", activity.text(R.id.tv_trip_fare))
        assertEquals("₹20.50", activity.text(R.id.tv_tolls))
        // Amounts taken off the fare carry a leading minus: discount 10 becomes "-₹10.00", and
        // wallet 50 becomes "-₹50.00" below. Distance 12.345 is rounded to two places, giving
        // "12.35 km".
        assertEquals("-₹10.00", activity.text(R.id.tv_rider_discount))
        assertEquals("₹250.50", activity.text(R.id.tv_total_payment_details))
        assertEquals("12.35 km", activity.text(R.id.tv_total_distance))
        assertEquals("-₹50.00", activity.text(R.id.tv_wallet))
        assertEquals("₹200.50", activity.text(R.id.tv_collect_cash))
        assertEquals("₹15.00", activity.text(R.id.tv_driver_allowance))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_waiting_price).visibility)
    }

    @Test
    fun extraChargeRowsHideOutsideTripTypeSeven() {
        // There is no trip_fare key here, and the assertion below expects "₹0.00" for it. A
        // walletAmount of 0 goes with the wallet row being GONE.
        val activity = open("""{"total_fare":100,"waitingPrice":5,"tripType":1,"walletAmount":0}""")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_waiting_price).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_wallet).visibility)
        assertEquals("₹0.00", activity.text(R.id.tv_trip_fare))
    }

    @Test
    fun withoutTheExtraShowsZeros() {
        val activity = open(null)
        assertEquals("₹0.00", activity.text(R.id.tv_total_fare))
        assertEquals("₹0.00", activity.text(R.id.tv_collect_cash))
        assertEquals("0.00 km", activity.text(R.id.tv_total_distance))
    }

    @Test
    fun aGatewaysErrorPageOnTheReviewLeavesTheScreenOpen() {
        val activity = open("""{"total_fare":100,"tripType":1}""")
        // The feedback button opens a popup. Its comment field and save button are looked up on
        // that dialog, not on the activity.
        activity.findViewById<View>(R.id.btn_submit_feedback).performClick()
        val popup = ShadowDialog.getLatestDialog()
        popup.findViewById<EditText>(R.id.write_comment).setText("Polite rider")
        // Only the save click goes inside withGatewayError. That call returns once the 502 was
        // answered and no progress dialog shows, so the checks below see the app's handling of the
        // error page.
        stub.withGatewayError("driver/add-rating") { popup.findViewById<View>(R.id.btnSave).performClick() }
        assertEquals(null, shownMessage())
        assertFalse(activity.isFinishing)
    }
}
