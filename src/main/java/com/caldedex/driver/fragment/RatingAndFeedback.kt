/*
 * Shows the driver's average rating and the list of feedback entries fetched from the server.
 * onCreateView inflates the layout and binds every view, then onActivityCreated sets up the list
 * and the loader before calling getDriverRating, so those views and the loader must exist before
 * the request starts. The request runs asynchronously, and its callback fills the rating text, the
 * rating bar, the entry count and the adapter, or shows the no-rating text. onResume sets the
 * title in MainActivity's header text.
 */
package com.caldedex.driver.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatRatingBar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.activity.MainActivity
import com.caldedex.driver.adapter.RatingAndFeedbackAdapter
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.RatingModel
import com.caldedex.driver.model.apimodels.DriverRatingRESP

import java.util.ArrayList

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RatingAndFeedback : Fragment() {
    /**
     * Set in onCreateView; the lateinit view fields below are all read from it.
     */
    internal lateinit var view: View
    lateinit var rvFeedbacks: RecyclerView
    private var ratingList = ArrayList<RatingModel>()
    lateinit var dialogLoader: DialogLoader
    lateinit var tvRating: TextView
    lateinit var ratingBar: AppCompatRatingBar
    lateinit var tvTotalRating: TextView
    /**
     * Last average parsed from the response; it stays 0.0 when the server sends no rating or an
     * empty one.
     */
    var totalRating = 0.0
    lateinit var tvNoRating: TextView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var ratingAndFeedbackAdapter: RatingAndFeedbackAdapter

    /**
     * Holds the entries handed to the adapter; it is replaced on each successful response.
     */
    var driverRatingList : List<DriverRatingRESP.DriverRating> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment adds no items to the options menu.
        this.setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_rate_and_feedback, container, false)
        tvRating = view.findViewById(R.id.rating)
        ratingBar = view.findViewById(R.id.ratingbar)
        tvTotalRating = view.findViewById(R.id.total_rating)
        tvNoRating = view.findViewById(R.id.tv_no_rating)
        rvFeedbacks = view.findViewById(R.id.rec_feedback)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Lets the RecyclerView skip re-measuring its own size when the adapter's contents change.
        rvFeedbacks.setHasFixedSize(true)
        dialogLoader = DialogLoader(activity)
        layoutManager = LinearLayoutManager(activity)
        rvFeedbacks.layoutManager = layoutManager

        // Runs only after dialogLoader is created on the line above, because getDriverRating shows
        // and hides it.
        getDriverRating()
    }

    override fun onResume() {
        super.onResume()
        if (activity is MainActivity) {
            // Assumes MainActivity's layout contains a TextView with id icon_text; the header is
            // only touched when hosted by MainActivity.
            val textView = (activity as MainActivity).findViewById<View>(R.id.icon_text) as TextView
            textView.text = resources.getString(R.string.rating)
        }
    }

    /**
     *
     * The function loads the Rating and Feedback data
     *
     */
    private fun getDriverRating() {
        try {
            // With no network, no request is sent and the loader is never shown; only the toast
            // below appears.
            if (Utils.isNetworkAvailable(activity)) {
                dialogLoader.showProgressDialog()
                val apiService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token = HaHaCarsApplication.getString(activity, "token")
                apiService.getDriverRating(token).enqueue(object : Callback<DriverRatingRESP> {
                    override fun onResponse(call: Call<DriverRatingRESP>, response: Response<DriverRatingRESP>) {
                        // The loader is hidden before the isAdded check, so it is dismissed even
                        // when the fragment has already detached.
                        dialogLoader.hideProgressDialog()
                        // The user may have left the screen meanwhile; a detached fragment has no
                        // activity to fill the list with.
                        if (!isAdded) return
                        // Only a 200 with a body counts as success; any other code falls to the
                        // error branch. A false or missing status, or missing data, leaves the
                        // screen unchanged.
                        if (response.code() == 200 && response.body() != null) {
                            if (response.body()!!.status != null) {
                                val status = response.body()!!.status
                                if (status!!) {
                                    if (response.body()!!.data != null) {
                                        val data = response.body()!!.data
                                        if (data!!.rating != null) {
                                            val rating = response.body()!!.data.rating
                                            if (!TextUtils.isEmpty(rating.driverRating)) {
                                                // The rating string is parsed as a number: "4.5"
                                                // gives totalRating 4.5, shown as "4.5" text and as
                                                // 4.5 stars on the bar.
                                                totalRating = response.body()!!.data.rating.driverRating.toDouble()
                                            } else {
                                                totalRating = 0.0
                                            }
                                        } else {
                                            totalRating = 0.0
                                        }
                                        tvRating.text = totalRating.toString()
                                        ratingBar.rating = totalRating.toFloat()
                                        // A null or empty entry list both take the else branch,
                                        // which shows the no-rating text and a zero count.
                                        if (response.body()!!.data.driverRating != null && response.body()!!.data.driverRating.size > 0) {
                                            tvNoRating.visibility = View.GONE
                                            rvFeedbacks.visibility = View.VISIBLE
                                            driverRatingList = ArrayList<DriverRatingRESP.DriverRating>()
                                            driverRatingList = response.body()!!.data.driverRating
                                            // The count label is the entry count plus the
                                            // localized suffix, for example three entries give "3
                                            // " followed by the total string.
                                            tvTotalRating.text = driverRatingList.size.toString() + " " + activity!!.getString(R.string.total)
                                            // A new adapter is built on every successful response
                                            // rather than updating the old one.
                                            ratingAndFeedbackAdapter = RatingAndFeedbackAdapter(driverRatingList, requireActivity())
                                            rvFeedbacks.adapter = ratingAndFeedbackAdapter
                                        } else {
                                            tvNoRating.visibility = View.VISIBLE
                                            rvFeedbacks.visibility = View.GONE
                                            tvTotalRating.text = "0 " + activity!!.getString(R.string.total)
                                        }
                                    }
                                }
                            }
                        } else {
                            // An error body that is not JSON or has no "message" field shows nothing.
                            try {
                                if (response.errorBody() != null) {
                                    // The error body stream can be read only once, so its text is
                                    // parsed straight into a JSONObject here.
                                    val jObjError = JSONObject(response.errorBody()!!.string())
                                    Utils.showAlert(activity, jObjError.getString("message"), true)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    // Transport failures only hide the loader and log; no message is shown to the
                    // user.
                    override fun onFailure(call: Call<DriverRatingRESP>, t: Throwable) {
                        dialogLoader.hideProgressDialog()
                        t.printStackTrace()
                    }
                })
            } else {
                Toast.makeText(activity, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // This catches only exceptions thrown while starting the request; exceptions inside
            // the callbacks happen later, outside this try.
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }
    }

}
