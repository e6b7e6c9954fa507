/*
 * Lists the driver's payouts and opens a detail screen when one is tapped. onCreateView finds the
 * list and the empty-state text. onViewCreated creates the loader and layout manager and requests
 * the payouts once for that view. The reply arrives as a generic JSON object, is turned into
 * DriverPayoutRESP, and then fills a new adapter or shows the empty-state text. The adapter calls
 * back into onItemClick, which starts DriverPayoutDetailsActivity with the tapped item's date.
 */
package com.caldedex.driver.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.activity.DriverPayoutDetailsActivity
import com.caldedex.driver.activity.MainActivity
import com.caldedex.driver.adapter.DriverPayoutAdapter
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.apimodels.DriverPayoutRESP

import java.util.ArrayList

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementing the adapter's interface lets the adapter report taps to this fragment through
 * onItemClick.
 */
class DriverPayout : Fragment(), DriverPayoutAdapter.DriverPayoutInterface {
    private val TAG = "DriverPayout"

    private lateinit var rootView: View
    private lateinit var rvDriverPayout: RecyclerView
    private lateinit var tvNoPayout: TextView
    private lateinit var driverPayoutAdapter: DriverPayoutAdapter
    /**
     * Starts empty and is replaced by a fresh list on each successful non-empty reply.
     */
    private var driverPayoutList = ArrayList<DriverPayoutRESP.AllPaymentDatum>()
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var dialogLoader: DialogLoader

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_driver_payout, container, false)
        rvDriverPayout = rootView.findViewById(R.id.rv_driver_payout)
        tvNoPayout = rootView.findViewById(R.id.tv_no_payout)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialogLoader = DialogLoader(activity)
        // The layout is vertical and not reversed, so payouts appear in the order the server sends
        // them.
        linearLayoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        rvDriverPayout.layoutManager = linearLayoutManager
        // The fetch happens here and not in onResume, so the list reloads only when the view is
        // recreated.
        getDriverPayoutList()
    }

    private fun getDriverPayoutList() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                dialogLoader.showProgressDialog()
                val retrofitService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token = HaHaCarsApplication.getString(activity, "token")

                val call = retrofitService.getDriverPayoutList(token)
                call.enqueue(object : Callback<JsonObject> {
                    // On failure only the loader is hidden, and the list and empty text keep their
                    // earlier visibility.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Log.e(TAG, "getDriverPayoutList : onFailure")
                        dialogLoader.hideProgressDialog()
                        t.printStackTrace()
                    }

                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        Log.e(TAG, "getDriverPayoutList : onResponse")
                        // A screen left before the answer came has no activity to list the payouts in.
                        if (activity == null) {
                            dialogLoader.hideProgressDialog()
                            return
                        }
                        if (response.body() != null) {
                            // The body is written back to a string and parsed again by Gson to get
                            // the typed DriverPayoutRESP.
                            val driverPayoutRESP: DriverPayoutRESP? = Gson().fromJson(response.body().toString(), DriverPayoutRESP::class.java)
                            if (driverPayoutRESP != null) {
                                // A false status shows the empty text, just as an empty payout
                                // list does.
                                if (driverPayoutRESP.status) {
                                    // For example, three entries show the list with three rows,
                                    // while zero entries or a null list show tvNoPayout.
                                    if (driverPayoutRESP.data?.allPaymentData != null && driverPayoutRESP.data?.allPaymentData!!.size > 0) {
                                        rvDriverPayout.visibility = View.VISIBLE
                                        tvNoPayout.visibility = View.GONE
                                        // A new list and a new adapter are built on every reply
                                        // rather than updating the existing adapter.
                                        driverPayoutList = ArrayList()
                                        driverPayoutList.addAll(driverPayoutRESP.data?.allPaymentData!!)
                                        // This is written as this@DriverPayout because a plain
                                        // this inside the anonymous Callback would mean the
                                        // callback object.
                                        driverPayoutAdapter = DriverPayoutAdapter(activity!!, driverPayoutList, this@DriverPayout)
                                        rvDriverPayout.adapter = driverPayoutAdapter
                                    } else {
                                        rvDriverPayout.visibility = View.GONE
                                        tvNoPayout.visibility = View.VISIBLE
                                    }
                                } else {
                                    rvDriverPayout.visibility = View.GONE
                                    tvNoPayout.visibility = View.VISIBLE
                                }
                            } else {
                                rvDriverPayout.visibility = View.GONE
                                tvNoPayout.visibility = View.VISIBLE
                            }
                        } else {
                            // Retrofit leaves the body null for non-2xx codes, so any server error
                            // shows the empty text.
                            rvDriverPayout.visibility = View.GONE
                            tvNoPayout.visibility = View.VISIBLE
                            if (response.errorBody() != null) {
                                val errorBody = response.errorBody()!!.string()

                                if (!TextUtils.isEmpty(errorBody)) {
                                    // Only text wrapped in braces is parsed as JSON, so an HTML
                                    // error page gets no alert.
                                    if (errorBody.startsWith("{") && errorBody.endsWith("}")) {
                                        val json = JSONObject(errorBody)
                                        if (Utils.contains(json, "msg")) {
                                            // The alert shows the "msg" field, and only when
                                            // Utils.contains reports that key.
                                            Utils.showAlert(context, json.optString("msg"), true)
                                        }
                                    }
                                }
                            }
                        }
                        // This runs after every branch that got a response and an activity. The
                        // activity-null path hides the loader itself before returning.
                        dialogLoader.hideProgressDialog()
                    }

                })

            } else {
                Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // This only covers the synchronous part: the network check, service creation and
            // enqueue.
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()

        // The title is set on every resume, but only when the host is MainActivity.
        if (activity is MainActivity) {
            (activity as MainActivity).findViewById<TextView>(R.id.icon_text).text = resources.getString(R.string.driver_payout)
        }
    }

    override fun onItemClick(position: Int, model: DriverPayoutRESP.AllPaymentDatum) {
        Log.e(TAG, "onItemClick")
        val intent = Intent(activity, DriverPayoutDetailsActivity::class.java)
        // Only the payout's date is sent to the details screen.
        intent.putExtra("date", model.date)
        startActivity(intent)
    }
}
