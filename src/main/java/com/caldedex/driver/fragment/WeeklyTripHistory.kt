/*
 * Loads the driver's weekly trip history from the server and shows it as a list with totals for
 * price, time and trip count. onCreateView inflates the layout and binds the views, and
 * onActivityCreated then sets up the list and loader and calls getWeeklyTripHistory, so the
 * lateinit views must be bound before that call. The request runs asynchronously. On a successful
 * response, the callback sums the rows, fills the labels and sets a new adapter. An empty result
 * shows the empty label instead, and a non-200 reply shows the "msg" field of the error body in an
 * alert.
 */
package com.caldedex.driver.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.adapter.TripHistoryAdapter
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.apimodels.TripHistoryRESP

import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WeeklyTripHistory : Fragment() {

    /**
     * These lateinit views are assigned only in onCreateView, so reading them before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var view: View
    internal lateinit var rvWeeklyTrip: RecyclerView
    internal lateinit var tvNoWeekTrip: TextView
    internal lateinit var tvTotalPrice: TextView
    internal lateinit var tvTotalTime: TextView
    internal lateinit var tvTotalTrip: TextView
    private lateinit var layoutManager: LinearLayoutManager
    lateinit var dialogLoader: DialogLoader
    private lateinit var tripHistoryAdapter: TripHistoryAdapter

    /**
     * Holds the ride block of the last response that had one; a later response without data leaves
     * it unchanged.
     */
    var driverRide: TripHistoryRESP.DriverRide? = null
    private var tripHistoryList: List<TripHistoryRESP.Row> = ArrayList()

    /**
     * Running sums over the current rows; totalTime is treated as seconds by the conversion in the
     * response handler.
     */
    var totalPrice: Double = 0.toDouble()
    var totalTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_weekly_trip_history, container, false)
        rvWeeklyTrip = view.findViewById(R.id.rec_trip_history)
        tvNoWeekTrip = view.findViewById(R.id.tv_no_weekly_trip)
        tvTotalPrice = view.findViewById(R.id.tv_total_price)
        tvTotalTime = view.findViewById(R.id.tv_total_time)
        tvTotalTrip = view.findViewById(R.id.tv_total_trip)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tells the RecyclerView that adapter content changes do not change its own size, so it
        // can skip some layout passes.
        rvWeeklyTrip.setHasFixedSize(true)
        // Created before getWeeklyTripHistory, because both the request path and its catch block
        // use dialogLoader.
        dialogLoader = DialogLoader(activity)
        layoutManager = LinearLayoutManager(activity)
        rvWeeklyTrip.layoutManager = layoutManager
        // The request runs again every time the fragment's activity is created, not once per
        // fragment instance.
        getWeeklyTripHistory()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun getWeeklyTripHistory() {


        try {
            // When offline, no dialog is shown and no request is made; only a short toast appears.
            if (Utils.isNetworkAvailable(activity)) {
                dialogLoader.showProgressDialog()
                val retro = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token = HaHaCarsApplication.getString(activity, "token")
                // Passes the stored token and 1 as arguments; Retrofit delivers the callbacks on
                // the main thread, so they may touch views directly.
                retro.getWeeklyTripHistory(token, 1).enqueue(object : Callback<TripHistoryRESP>{
                    // A failed call only hides the dialog and logs; the list and labels keep
                    // whatever they showed before.
                    override fun onFailure(call: Call<TripHistoryRESP>, t: Throwable) {
                        dialogLoader.hideProgressDialog()
                        t.printStackTrace()
                    }

                    override fun onResponse(call: Call<TripHistoryRESP>, response: Response<TripHistoryRESP>)
                    {
                        dialogLoader.hideProgressDialog()
                        // A screen left before the answer came has no activity to show it in.
                        if (activity == null) return
                        if (response.code() == 200 && response.body() != null){
                            // The status must be true; a null or false status changes nothing on
                            // screen.
                            if (response.body()!!.status != null && response.body()!!.status!!){
                                if (response.body()!!.data != null && response.body()!!.data!!.driverRide != null){
                                    driverRide = response.body()!!.data!!.driverRide

                                    // Null or empty rows fall through to the empty label.
                                    if (driverRide!!.rows != null && driverRide!!.rows!!.size > 0){
                                        rvWeeklyTrip.visibility = View.VISIBLE
                                        tvNoWeekTrip.visibility = View.GONE
                                            tripHistoryList = response.body()!!.data!!.driverRide!!.rows!!
                                            // totalPrice and totalTime start from zero for each
                                            // response, so a reload does not add onto the last one's.
                                            totalPrice = 0.0
                                            totalTime = 0
                                            for (row in tripHistoryList){
                                            totalPrice += row.totalPrice
                                            totalTime += row.totalTime!!
                                        }
                                        // The pattern gives two decimals with at least one integer
                                        // digit, e.g. 1234.5 becomes "1234.50" and 0 becomes
                                        // "0.00", prefixed with a currency character.
                                        tvTotalPrice.text = "\u20b9" + DecimalFormat("#0.00").format(totalPrice)

                                        if (driverRide != null) {
                                            // Whole hours, whole days included, and minutes within the hour of the summed seconds.
                                            // For example, 5430 s gives hours 1 and minutes
                                            // 90 - 60 = 30, shown as "1h 30m"; 90061 s is "25h 1m".
                                            val h = TimeUnit.SECONDS.toHours(totalTime)
                                            val m = TimeUnit.SECONDS.toMinutes(totalTime) - TimeUnit.SECONDS.toHours(totalTime) * 60
                                            tvTotalTime.text = h.toString() + "h " + m+ "m"
                                }
                                        // The count comes from the server's count field, not from
                                        // the size of tripHistoryList.
                                        tvTotalTrip!!.text = "" + driverRide!!.count
                                        // A new adapter is built for each response and replaces
                                        // the previous one.
                                        tripHistoryAdapter = TripHistoryAdapter(tripHistoryList, activity!!)
                                        rvWeeklyTrip.adapter = tripHistoryAdapter
                                    } else {
                                        rvWeeklyTrip.visibility = View.GONE
                                        tvNoWeekTrip.visibility = View.VISIBLE
                                    }
                                } else {
                                    rvWeeklyTrip.visibility = View.GONE
                                    tvNoWeekTrip.visibility = View.VISIBLE
                                }
                            }
                        }
                        else
                        {
                            // If the error body is not JSON or has no "msg" key, the JSONObject
                            // call or getString throws, and the catch only logs the error.
                            try {
                                if (response.errorBody() != null) {
                                    val errorBody = response.errorBody()!!.string()
                                    val jsonObject = JSONObject(errorBody)
                                    Utils.showAlert(activity, jsonObject.getString("msg"),true)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    }

                })
            } else {
                Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
            // Hides the dialog in case an exception is thrown after it was shown but before the
            // callback could hide it.
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }

    }

}
