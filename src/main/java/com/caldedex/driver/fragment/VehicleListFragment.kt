/*
 * Shows the driver's vehicles in a RecyclerView, fetched with the stored "token" each time the
 * fragment resumes, and removes a driver from a vehicle when the adapter asks. A removal that
 * returns a true "status" triggers a fresh list fetch, so the list shown always comes from the
 * server rather than being edited in place. Both requests share one DialogLoader, shown before the
 * call is enqueued and hidden when a failure or response arrives. The add button's visibility is
 * set from the stored driver type in onViewCreated and again after each list response. onResume
 * depends on onViewCreated having already created dialogLoader.
 */
package com.caldedex.driver.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.google.gson.JsonObject
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.activity.AddVehicleInfo
import com.caldedex.driver.activity.MainActivity
import com.caldedex.driver.adapter.VehicleListAdapter
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.apimodels.VehicleRESP

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the adapter's RemoveDriverInterface so row actions in the list come back to
 * removeDriver through removeDriverOfVehicle.
 */
class VehicleListFragment : Fragment(), VehicleListAdapter.RemoveDriverInterface {

    lateinit var rootView: View
    lateinit var rvVehicleList: RecyclerView
    lateinit var dialogLoader: DialogLoader
    lateinit var fabAddVehicle: FloatingActionButton
    lateinit var tvNoVehicle: TextView
    /**
     * Filled from app storage in onViewCreated; "2" shows the add button at first, while any other
     * value or an empty string hides it.
     */
    var driverType = ""

    /**
     * removeDriver takes position before vehicleId, so the arguments are reordered here rather
     * than passed straight through.
     */
    override fun removeDriverOfVehicle(driverId: Int, vehicleId: Int, position: Int) {
        removeDriver(driverId, position, vehicleId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_vehicle_list, container, false)
        tvNoVehicle = rootView.findViewById(R.id.tv_no_vehicle)
        rvVehicleList = rootView.findViewById(R.id.rvVehicleList)
        fabAddVehicle = rootView.findViewById(R.id.fab_add_vehicle)
        return rootView
    }

    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialogLoader = DialogLoader(activity)
        driverType = HaHaCarsApplication.getString(activity, Keys.driverType)
        if (!TextUtils.isEmpty(driverType)) {
            if (driverType.equals("2", true))
                fabAddVehicle.visibility = VISIBLE
            else
                fabAddVehicle.visibility = GONE
        } else {
            fabAddVehicle.visibility = GONE
        }

        // Opens AddVehicleInfo with isUpdate false, the current driver type and "from" set to
        // "vehicleList".
        fabAddVehicle.setOnClickListener {
            val intent = Intent(activity, AddVehicleInfo::class.java)
            intent.putExtra("isUpdate", false)
            intent.putExtra("driverType", driverType)
            intent.putExtra("from", "vehicleList")
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // The title is set only when the host is MainActivity, since the icon_text view is looked
        // up in that activity.
        if (activity is MainActivity) {
            val toolbar = (activity as MainActivity).findViewById<TextView>(R.id.icon_text)
            toolbar.text = resources.getString(R.string.vehicle_information)
        }
        // Fetching on every resume means the list refreshes after returning from AddVehicleInfo.
        getVehicleList()
    }

    private fun getVehicleList() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                dialogLoader.showProgressDialog()
                val retro = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token = HaHaCarsApplication.getString(activity, "token")
                val call = retro.getDriverVehicleList(token)
                call.enqueue(object : Callback<VehicleRESP> {

                    override fun onFailure(call: Call<VehicleRESP>, t: Throwable) {
                        Log.e("", "onFailure")
                        dialogLoader.hideProgressDialog()
                    }

                    override fun onResponse(call: Call<VehicleRESP>, response: Response<VehicleRESP>) {
                        Log.e("", "onResponse")
                        dialogLoader.hideProgressDialog()
                        // A null body covers non-2xx responses too, so those land in the else
                        // branch and read the error body.
                        if ((response.body() != null) && (response.body()!!.status)) {

                            // The list is shown only when data, vehicles and at least one vehicle
                            // are all present; an empty list is treated like a missing one.
                            if ((response.body()!!.data != null) &&
                                    (response.body()!!.data!!.vehicles != null) &&
                                    (response.body()!!.data!!.vehicles.size > 0)) {
                                if (!TextUtils.isEmpty(driverType)) {
                                    if (driverType.equals("2", true))
                                        fabAddVehicle.visibility = VISIBLE
                                    else
                                        fabAddVehicle.visibility = GONE
                                } else {
                                    fabAddVehicle.visibility = GONE
                                }
                                tvNoVehicle.visibility = GONE
                                rvVehicleList.visibility = VISIBLE
                                // A new adapter is built for each response and given this
                                // fragment, so removal requests from its rows come back here.
                                val adapter = VehicleListAdapter(activity, response.body()!!.data!!.vehicles,
                                        0, 0, this@VehicleListFragment)
                                rvVehicleList.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
                                rvVehicleList.adapter = adapter
                            } else {
                                // With no vehicles the button rule differs from the one above:
                                // only "4" hides it, so "3" or an empty type shows the button here
                                // but hides it when the list has vehicles.
                                tvNoVehicle.visibility = VISIBLE
                                rvVehicleList.visibility = GONE
                                if (!TextUtils.isEmpty(driverType)) {
                                    if (driverType.equals("4", true))
                                        fabAddVehicle.visibility = GONE
                                    else
                                        fabAddVehicle.visibility = VISIBLE
                                } else {
                                    fabAddVehicle.visibility = VISIBLE
                                }

                            }


                        } else {
                            // On this path the server's error text is read from the "message" key.
                            tvNoVehicle.visibility = VISIBLE
                            rvVehicleList.visibility = GONE
                            try {
                                if (response.errorBody() != null) {
                                    // An error body that is not JSON or lacks "message" is caught
                                    // below and only printed.
                                    val jObjError = JSONObject(response.errorBody()!!.string())
                                    Utils.showAlert(activity, jObjError.getString("message"), true)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                })
            } else {
                // Without a network connection no request is made and no loader is shown.
                Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (ex: Exception) {
            // Only catches errors raised while building and enqueueing the call; exceptions inside
            // the callbacks are not caught here.
            ex.printStackTrace()
        }
    }

    private fun removeDriver(driverId: Int, position: Int, vehicleId: Int) {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                dialogLoader.showProgressDialog()
                val retro = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)
                val token = HaHaCarsApplication.getString(activity, "token")
                val jsonObject = JsonObject()
                // For driverId 7 and vehicleId 0 the body is {"driverId":7}; with vehicleId 12 the
                // Keys.vehicleId field is added as well.
                jsonObject.addProperty("driverId", driverId)
                if (vehicleId > 0) {
                    jsonObject.addProperty(Keys.vehicleId, vehicleId)
                }
                val call = retro.removeDriver(token, jsonObject)
                call.enqueue(object : Callback<JsonObject> {
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Log.e("", "onFailure")
                        dialogLoader.hideProgressDialog()
                    }

                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        Log.e("", "onResponse")
                        // Only an exact 200 counts as success; any other code, even another 2xx,
                        // goes to the else branch.
                        if ((response.body() != null) && (response.code() == 200)) {
                            // The Gson object is converted to org.json through its string form to
                            // read "status" and "msg".
                            val jObjectRESP = JSONObject(response.body().toString())
                            if (jObjectRESP.getBoolean("status")) {
                                // The loader is left showing here; getVehicleList shows it again
                                // and hides it when the list response arrives.
                                Utils.showAlert(activity, jObjectRESP.getString("msg"), false)
                                // Reload the list after the driver was removed
                                getVehicleList()
                            } else {
                                dialogLoader.hideProgressDialog()
                            }

                        } else {
                            dialogLoader.hideProgressDialog()
                            try {
                                if (response.errorBody() != null) {
                                    // Here the error text comes from "msg", not "message" as in
                                    // the list request, and parse failures are ignored without
                                    // logging.
                                    val jObjError = JSONObject(response.errorBody()!!.string())
                                    Utils.showAlert(activity, jObjError.getString("msg"), true)
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                })
            } else {
                Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


}
