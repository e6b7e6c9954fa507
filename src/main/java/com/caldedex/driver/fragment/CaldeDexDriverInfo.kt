/*
 * Lists drivers fetched from the server with the stored token and lets the owner send one of them
 * a request. onCreateView binds the list and the empty text, then onViewCreated builds the loader
 * and starts getDrivers. Each row's button calls sendDriverRequest with that row's driver id. Both
 * calls show the shared loader until the reply or failure, and the request's outcome comes back as
 * a success or error popup from Utils.showAlert.
 */
package com.caldedex.driver.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.apimodels.CaldeDexDriverRESP
import com.caldedex.driver.model.apimodels.MyDriverRESP
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The second tab of the owner's drivers: drivers who drive for others; the owner sends one a request.
 */
class CaldeDexDriverInfo : Fragment() {
    /**
     * The lateinit views are bound in onCreateView; dialogLoader is built in onViewCreated before
     * getDrivers uses it.
     */
    lateinit var tvNoDriver: TextView
    lateinit var rvDrivers: RecyclerView
    lateinit var dialogLoader: DialogLoader

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_caldedex_driver_info, container, false)
        tvNoDriver = rootView.findViewById(R.id.tv_no_caldedex_driver)
        rvDrivers = rootView.findViewById(R.id.rv_caldedex_drivers)
        rvDrivers.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialogLoader = DialogLoader(activity)
        getDrivers()
    }

    private fun getDrivers() {
        // When offline, a toast is shown and the list and empty text keep the visibility set in
        // the layout.
        if (!Utils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            return
        }
        dialogLoader.showProgressDialog()
        RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                .getCaldeDexDriversList(HaHaCarsApplication.getString(activity, Keys.token))
                .enqueue(object : Callback<CaldeDexDriverRESP> {
                    // A failure only hides the loader; the views stay as they were.
                    override fun onFailure(call: Call<CaldeDexDriverRESP>, t: Throwable) {
                        dialogLoader.hideProgressDialog()
                    }

                    override fun onResponse(call: Call<CaldeDexDriverRESP>, response: Response<CaldeDexDriverRESP>) {
                        dialogLoader.hideProgressDialog()
                        // A null body, a false status or missing data all become an empty list,
                        // which shows the no-driver text instead of the list.
                        val drivers = response.body()?.takeIf { it.status }?.data?.driverList ?: emptyList()
                        tvNoDriver.visibility = if (drivers.isEmpty()) View.VISIBLE else View.GONE
                        rvDrivers.visibility = if (drivers.isEmpty()) View.GONE else View.VISIBLE
                        // Each load sets a new adapter, which replaces the old rows.
                        rvDrivers.adapter = DriverAdapter(drivers)
                    }
                })
    }

    /** Sends the driver a request to drive for this owner. */
    fun sendDriverRequest(driverId: Int) {
        if (!Utils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            return
        }
        dialogLoader.showProgressDialog()
        val body = JsonObject()
        // The body carries only the driver id, under Keys.driverId.
        body.addProperty(Keys.driverId, driverId)
        RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                .sendDriverRequest(HaHaCarsApplication.getString(activity, Keys.token), body)
                .enqueue(object : Callback<JsonObject> {
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        dialogLoader.hideProgressDialog()
                    }

                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        dialogLoader.hideProgressDialog()
                        // Uses the success body, else the error body text, else "{}". With "{}"
                        // the message is empty and the missing status reads as false, so an error
                        // popup is shown.
                        val json = JSONObject(response.body()?.toString() ?: response.errorBody()?.string() ?: "{}")
                        // A false or missing status picks the error icon; true picks the success
                        // icon.
                        Utils.showAlert(activity, json.optString(Keys.msg), !json.optBoolean("status"))
                    }
                })
    }

    /**
     * Declared inner so each row's button can call this fragment's sendDriverRequest.
     */
    inner class DriverAdapter(private val drivers: List<MyDriverRESP.RequestedTo>) : RecyclerView.Adapter<DriverAdapter.DriverHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DriverHolder =
                DriverHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_caldedex_driver, parent, false))

        override fun onBindViewHolder(holder: DriverHolder, position: Int) {
            val driver = drivers[position]
            holder.tvDriverName.text = "${driver.firstName} ${driver.lastName}"
            holder.tvDriverCity.text = driver.city
            // The listener captures this row's driver, so a recycled holder gets a fresh listener
            // for its new driver on every bind.
            holder.btnSendRequest.setOnClickListener { sendDriverRequest(driver.id) }
        }

        override fun getItemCount(): Int = drivers.size

        inner class DriverHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvDriverName: TextView = itemView.findViewById(R.id.tv_driver_name)
            val tvDriverCity: TextView = itemView.findViewById(R.id.tv_driver_city)
            val btnSendRequest: Button = itemView.findViewById(R.id.btn_send_request)
        }
    }
}
