/*
 * Shows the driver's trips for today: once the activity exists, it asks the server for today's
 * trip history and fills a list with the returned rows, or shows a "no trips" text instead.
 * onCreateView inflates the layout and binds the views. onActivityCreated then sets up the list
 * and the progress loader before it starts the request. The request runs asynchronously, and its
 * callback updates the list, the trip count, and the price and time totals.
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
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TodayTripHistory : Fragment() {

    var rec_trip_history: RecyclerView?=null
    var tv_no_today_trip: TextView?=null
    /**
     * Holds the ride summary from the last successful response. The trip count shown on screen is
     * read from it, not from the number of rows.
     */
    var driverRide: TripHistoryRESP.DriverRide? = null
    /*
    * set Adapter list to display in recyclerview
    * */
    private var tripHistoryList: List<TripHistoryRESP.Row> = ArrayList()
    private lateinit var tripHistoryAdapter: TripHistoryAdapter
    /**
     * Set in onCreateView. The callback's view lookups rely on it, so nothing may touch it before
     * the view is created.
     */
    internal lateinit var view: View
    lateinit var dialogLoader: DialogLoader
    var totalPrice: Double = 0.00//total price of trip history
    lateinit var tvTotalPrice: TextView //show total price of trip history
    lateinit var tvTotalTrip: TextView //show total trip of trip history
    lateinit var tvTime: TextView //show total time of trip history
    var totalTime: Long = 0
    private lateinit var layoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        view = inflater.inflate(R.layout.fragment_today_trip_history, container, false)

        rec_trip_history = view.findViewById(R.id.rec_trip_history)
        tv_no_today_trip = view.findViewById(R.id.tv_no_today_trip)
        tvTotalPrice = view.findViewById(R.id.total_price)
        tvTotalTrip = view.findViewById(R.id.tv_total_trip)
        tvTime = view.findViewById(R.id.tv_time)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Tells the RecyclerView that its own size does not change with the adapter's content, so
        // new rows need no re-measure of the list itself.
        rec_trip_history!!.setHasFixedSize(true)

        // Built here rather than in onCreateView because the hosting activity is now attached.
        // getTodayTripHistory and both callbacks use this loader, so it must exist before the
        // request starts.
        dialogLoader = DialogLoader(activity)
        /*get layout manager for recyclerview*/
        layoutManager = LinearLayoutManager(activity)
        rec_trip_history!!.layoutManager = layoutManager
        /*
        * call the common function for trip history.
        * */
        tripHistoryList = ArrayList()
        // This must stay after the loader and layout manager are set, since the request and its
        // callback use both of them.
        getTodayTripHistory()
    }


    override fun onResume() {
        super.onResume()

    }


    /*
    *call the today trip history api here
    * */
    private fun getTodayTripHistory() {

        try {
            // Without a network the request is never sent. A short toast is shown instead and the
            // list is left as it is.
            if (Utils.isNetworkAvailable(activity)) {

                // Shown before the call is queued and hidden in each callback and in the catch
                // below. Every path after this point therefore hides it again.
                dialogLoader.showProgressDialog()
                /*
                * give @url param
                * extra as ""
                * */
                val service = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)

                // Reads the auth token the application stored under the key "token" and passes it
                // with the request.
                val token = HaHaCarsApplication.getString(activity, "token")

                // enqueue returns at once, and Retrofit calls onResponse or onFailure later on the
                // main thread.
                service.getTodayTripHistory(token).enqueue(object : Callback<TripHistoryRESP> {

                    override fun onFailure(call: Call<TripHistoryRESP>, t: Throwable) {
                        dialogLoader.hideProgressDialog()
                        t.printStackTrace()
                        // The failure is told, unless the screen was left meanwhile.
                        if (activity != null) Utils.showAlert(activity, t.message, true)
                    }

                    override fun onResponse(call: Call<TripHistoryRESP>, response: Response<TripHistoryRESP>) {
                        dialogLoader.hideProgressDialog()
                        // A screen left before the answer came has no activity to show it in.
                        if (activity == null) return

                        val respModel = response.body()

                        // Only an HTTP 200 with a parsed body counts as success. Any other code
                        // goes to the error branch further down.
                        if (response.code() == 200 && respModel != null) {

                            // If status is null or false, neither the list nor the empty text
                            // changes visibility, so the screen keeps its previous state.
                            if (respModel.status != null) {
                                if (respModel.status!!) {

                                    if (respModel.data != null) {
                                        if (respModel.data!!.driverRide != null) {
                                            driverRide = respModel.data!!.driverRide!!
                                            val model = respModel.data!!.driverRide!!
                                            if (model.rows != null) {
                                                if (model.rows!!.size > 0) {

                                                    rec_trip_history!!.visibility = View.VISIBLE
                                                    tv_no_today_trip!!.visibility = View.GONE
                                                    // Replaces the list with the server's rows, and the
                                                    // new adapter built below reads from this list.
                                                    tripHistoryList = model!!.rows!!

                                                    // Both totals start from zero for each response, so a
                                                    // reload does not add onto the last one's.
                                                    totalPrice = 0.0
                                                    totalTime = 0
                                                    for (data in tripHistoryList) {//find total price of all trip
                                                        totalPrice += data.totalPrice
                                                        // find all total time of trip
                                                        totalTime += data.totalTime!!
                                                    }
                                                    // "#0.00" always prints two decimals and at least
                                                    // one integer digit, so 0.5 becomes "0.50" and 12
                                                    // becomes "12.00". The rupee sign is put in front.
                                                    var df = DecimalFormat("#0.00")
                                                    tvTotalPrice.text = "" + "\u20B9" + df.format(totalPrice)
                                                    if (driverRide != null) {
                                                        // The total is split from seconds into whole hours,
                                                        // whole days included: 90061 s is shown as "25h 1m".
                                                        val hours_ = TimeUnit.SECONDS.toHours(totalTime)
                                                        // Minutes left over after whole hours: 90061 s gives
                                                        // 1501 minutes minus 25 × 60, which is 1. Leftover
                                                        // seconds are dropped.
                                                        val minute_ =
                                                            TimeUnit.SECONDS.toMinutes(totalTime) - (TimeUnit.SECONDS.toHours(
                                                                totalTime
                                                            ) * 60)
                                                        tvTime.text = "" + (hours_) + "h " + minute_ + "m"
                                                    }
                                                    // The count comes from the server's summary, so it
                                                    // can differ from the number of rows shown.
                                                    tvTotalTrip.text = "" + driverRide!!.count
                                                    // A new adapter is made for each successful response
                                                    // instead of updating the old one.
                                                    tripHistoryAdapter =
                                                        TripHistoryAdapter(
                                                            tripHistoryList,
                                                            requireActivity()
                                                        )
                                                    rec_trip_history!!.adapter = tripHistoryAdapter
                                                } else {
                                                    // This branch and the ones below all show the "no
                                                    // today trip" text. They cover an empty row list,
                                                    // missing rows, a missing ride summary and missing
                                                    // data.
                                                    rec_trip_history!!.visibility = View.GONE
                                                    tv_no_today_trip!!.visibility = View.VISIBLE
                                                }
                                            } else {
                                                rec_trip_history!!.visibility = View.GONE
                                                tv_no_today_trip!!.visibility = View.VISIBLE
                                            }


                                        } else {
                                            rec_trip_history!!.visibility = View.GONE
                                            tv_no_today_trip!!.visibility = View.VISIBLE
                                        }


                                    } else {
                                        rec_trip_history!!.visibility = View.GONE
                                        tv_no_today_trip!!.visibility = View.VISIBLE
                                    }
                                }
                            }


                        }
                        else {

                            // An error body is read as JSON and its "msg" field is shown as an
                            // alert. If the body is not JSON or has no "msg", the exception is
                            // only printed and nothing is shown.
                            try {
                                if (response.errorBody() != null) {
                                    // string() uses up the error body's stream, so it is read into
                                    // a local once and parsed from there.
                                    val errorBody = response.errorBody()!!.string()
                                    val jObjError = JSONObject(errorBody)
                                    Utils.showAlert(activity, jObjError.getString("msg"), true)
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
            // This catch only covers exceptions thrown while building or queueing the request.
            // Exceptions inside the callbacks happen later and are not caught here.
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }
    }


}
