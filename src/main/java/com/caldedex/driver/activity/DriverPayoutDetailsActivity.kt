/*
 * Shows a date's payout passbook entries as a paged vertical list, fetching one page at a time
 * from the driver payout endpoint using the stored auth token. The first successful page builds
 * the adapter around payoutList, and later pages append to that same list and only refresh the
 * adapter. The scroll listener asks for more pages only while fewer entries are held than the
 * server's reported count. When a first page is empty or an error comes back, a no-details message
 * replaces the list, while failures on later pages leave shown rows in place.
 */
package com.caldedex.driver.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.adapter.DriverPayoutDetailsAdapter
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.EndlessRecyclerViewScroll
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.apimodels.DriverPayoutDetailRESP

import kotlinx.android.synthetic.main.activity_driver_payout_details.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DriverPayoutDetailsActivity : AppCompatActivity() {
    private val TAG = "DriverPayoutDetails"
    lateinit var context: Context
    lateinit var dialogLoader: DialogLoader
    /* Pagination START */
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Zero-based page index sent with each request; it stays zero until the scroll listener hands
     * over a later page.
     */
    private var pageNumber = 0
    /**
     * Server-reported total from the last good page; while it is zero, onLoadMore never fetches.
     */
    private var totalCount = 0
    private var payoutList = ArrayList<DriverPayoutDetailRESP.PassBook>()
    lateinit var driverPayoutDetailsAdapter: DriverPayoutDetailsAdapter
    /* Pagination END */
    var date = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_payout_details)
        // Runs before context is set because it only reads the intent.
        getDataFromIntent()
        context = this
        dialogLoader = DialogLoader(context)
        iv_back.setOnClickListener { finish() }
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv_payout_list.layoutManager = linearLayoutManager
        rv_payout_list.addOnScrollListener(object : EndlessRecyclerViewScroll() {

            override fun onLoadMore(current_page: Int) {

                // With a count of 25 and 10 rows held, 10 < 25 and the page is fetched; once 25
                // are held, further scroll calls do nothing.
                if (payoutList.size < totalCount) {
                    pageNumber = current_page
                    getDriverPayoutDetails()
                }
            }
        })
        // Replaces the initial list before the first fetch, so the first adapter is built around
        // this list.
        payoutList = ArrayList()
        getDriverPayoutDetails()
    }

    private fun getDataFromIntent() {
        if (intent != null) {
            if (intent.extras != null) {
                if (intent.extras!!.getString("date") != null) {
                    date = intent.extras!!.getString("date")!!
                }
            }
        }
    }

    private fun getDriverPayoutDetails() {
        try {
            if (Utils.isNetworkAvailable(context)) {
                dialogLoader.showProgressDialog()
                // A fresh service is built on each page request, and the stored token goes with
                // the page number and date.
                val userService = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token = HaHaCarsApplication.getString(context, "token")
                val jsonObjectCall = userService.getDriverPayoutDetails(token, pageNumber, date)
                jsonObjectCall.enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        Log.e(TAG, "getDriverPayoutDetails : onResponse")
                        if (response.body() != null) {
                            val driverPayoutDetailRESP = Gson().fromJson<DriverPayoutDetailRESP>(response.body().toString(), DriverPayoutDetailRESP::class.java)
                            if (driverPayoutDetailRESP != null && driverPayoutDetailRESP.status) {

                                // An empty or missing passBook counts as no data and falls through
                                // to the empty-state check below.
                                if (driverPayoutDetailRESP.data != null && driverPayoutDetailRESP.data.passBook != null && driverPayoutDetailRESP.data.passBook.size > 0) {

                                    rv_payout_list.visibility = View.VISIBLE
                                    tv_no_payout_details.visibility = View.GONE
                                    payoutList.addAll(driverPayoutDetailRESP.data.passBook)
                                    totalCount = driverPayoutDetailRESP.data.count
                                    // Later pages reuse the adapter that the first page created
                                    if (this@DriverPayoutDetailsActivity::driverPayoutDetailsAdapter.isInitialized && pageNumber > 0) {
                                        driverPayoutDetailsAdapter.notifyDataSetChanged()
                                        dialogLoader.hideProgressDialog()
                                        // Returning early skips the hide at the end of onResponse,
                                        // so the dialog is hidden here first.
                                        return
                                    }
                                    driverPayoutDetailsAdapter = DriverPayoutDetailsAdapter(context, payoutList)
                                    rv_payout_list.adapter = driverPayoutDetailsAdapter
                                    dialogLoader.hideProgressDialog()
                                    return

                                } else {
                                    // The empty message appears only for the first page; an empty
                                    // later page keeps the rows already shown.
                                    if (pageNumber == 0) {
                                        rv_payout_list.visibility = View.GONE
                                        tv_no_payout_details.visibility = View.VISIBLE
                                    }
                                }
                            } else {
                                if (pageNumber == 0) {
                                    rv_payout_list.visibility = View.GONE
                                    tv_no_payout_details.visibility = View.VISIBLE
                                }
                                if (!TextUtils.isEmpty(driverPayoutDetailRESP.msg)) {
                                    Utils.showAlert(context, driverPayoutDetailRESP.msg, true)
                                }
                            }
                        } else {
                            if (pageNumber == 0) {
                                rv_payout_list.visibility = View.GONE
                                tv_no_payout_details.visibility = View.VISIBLE
                            }
                            if (response.errorBody() != null) {
                                // The error body can be read only once, so it is held in a local
                                // for the checks below.
                                val errorResponse = response.errorBody()!!.string()
                                if (!TextUtils.isEmpty(errorResponse)) {
                                    // Only bodies that look like a JSON object are parsed, so
                                    // plain-text or HTML error pages show no alert.
                                    if (errorResponse.startsWith("{") && errorResponse.endsWith("}")) {
                                        val jsonObject = JSONObject(errorResponse)
                                        if (Utils.contains(jsonObject, "msg")) {
                                            Utils.showAlert(context, jsonObject.optString("msg"), true)
                                        }
                                    }
                                }
                            }
                        }

                        dialogLoader.hideProgressDialog()
                    }

                    // A network failure changes neither visibility nor pageNumber, so rows already
                    // shown stay on screen.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Log.e(TAG, "getDriverPayoutDetails : onFailure")
                        dialogLoader.hideProgressDialog()
                        t.printStackTrace()
                    }
                })
            } else {
                // Without a network the loader is never shown, so nothing needs hiding.
                Toast.makeText(context, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            dialogLoader.hideProgressDialog()
            e.printStackTrace()
        }
    }
}
