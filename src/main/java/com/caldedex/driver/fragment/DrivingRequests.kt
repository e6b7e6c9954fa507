/*
 * Loads the driver's pending driving requests into a vertical list and lets the list's adapter
 * accept or reject one of them. onCreateView inflates the layout. onViewCreated then builds the
 * loader dialog and starts the first fetch, so the loader exists before any network call shows it.
 * Each of the three network methods checks connectivity, shows the loader and enqueues an
 * asynchronous Retrofit call with the stored "token"; its callback hides the loader and updates
 * the views. When an accept or reject succeeds, the server's "msg" is shown and the list is
 * fetched again, which installs a fresh adapter.
 */
package com.caldedex.driver.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.google.gson.JsonObject
import com.caldedex.driver.HaHaCarsApplication
import com.caldedex.driver.R
import com.caldedex.driver.activity.MainActivity
import com.caldedex.driver.adapter.DriverRequestAdapter
import com.caldedex.driver.extra.DialogLoader
import com.caldedex.driver.extra.Keys
import com.caldedex.driver.extra.RetrofitExtra
import com.caldedex.driver.extra.RetrofitService
import com.caldedex.driver.extra.Utils
import com.caldedex.driver.model.apimodels.DrivingRequestRESP

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DrivingRequests : Fragment() {
    lateinit var rootView: View
    lateinit var rvDrivingRequest: RecyclerView
    lateinit var tvNoDrivingRequest: TextView
    lateinit var dialogLoader: DialogLoader
    var driverType = ""
    /**
     * Assigned only when a response brings a non-empty list, so reading it before the first such
     * response throws UninitializedPropertyAccessException.
     */
    lateinit var driverRequestAdapter: DriverRequestAdapter
    /**
     * Starts as an empty list so it is never null before the first response; each non-empty
     * response replaces it wholesale rather than appending.
     */
    var drivingRequestList: List<DrivingRequestRESP.RequestList> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_driving_requests, container, false)
        tvNoDrivingRequest = rootView.findViewById(R.id.tv_no_driving_request)
        rvDrivingRequest = rootView.findViewById(R.id.rv_driving_requests)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must run before getDriverRequests, which calls showProgressDialog on this loader
        // straight away.
        dialogLoader = DialogLoader(activity)
        getDriverRequests()

        // Only a MainActivity host gets its icon_text title set; under any other host this step is
        // skipped.
        if (activity is MainActivity) {
            val textView = (activity as MainActivity).findViewById<TextView>(R.id.icon_text)
            textView.text = resources.getString(R.string.driving_requests)
        }
    }

    /**
     * Fetches the request list and chooses between the list and the "no requests" text; it is also
     * called again after each successful accept or reject.
     */
    private fun getDriverRequests() {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                dialogLoader.showProgressDialog()

                // A new service is built on every call; nothing is cached between requests.
                val service =
                    RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)

                val token = HaHaCarsApplication.getString(activity, "token")
                val call = service.getDriverRequestList(token)
                call.enqueue(object : Callback<DrivingRequestRESP> {
                    override fun onFailure(call: Call<DrivingRequestRESP>, t: Throwable) {
                        Log.e("", "onFailure")
                        dialogLoader.hideProgressDialog()
                    }

                    override fun onResponse(
                        call: Call<DrivingRequestRESP>,
                        response: Response<DrivingRequestRESP>
                    ) {
                        Log.e("", "onResponse")
                        dialogLoader.hideProgressDialog()
                        // Three outcomes end in the empty-state text: a null body, a false
                        // "status", or a null or empty requestList.
                        if (response.body() != null) {
                            if (response.body()!!.status) {


                                // For example, 3 returned requests show the RecyclerView with 3
                                // rows; 0 or a null list hides it and shows tv_no_driving_request.
                                if (response.body()!!.data.requestList != null && response.body()!!.data.requestList.size > 0) {
                                    tvNoDrivingRequest.visibility = View.GONE
                                    rvDrivingRequest.visibility = View.VISIBLE
                                    drivingRequestList = response.body()!!.data.requestList


                                    // The adapter receives this fragment, which gives it a
                                    // reference through which the public acceptDriverRequest and
                                    // rejectDriverRequest can be reached.
                                    driverRequestAdapter =
                                        DriverRequestAdapter(
                                            activity,
                                            drivingRequestList,
                                            this@DrivingRequests
                                        )
                                    // A new vertical, non-reversed layout manager is set on every
                                    // refresh together with the new adapter.
                                    rvDrivingRequest.layoutManager =
                                        LinearLayoutManager(
                                            activity,
                                            LinearLayoutManager.VERTICAL,
                                            false
                                        )
                                    rvDrivingRequest.adapter = driverRequestAdapter
                                } else {
                                    tvNoDrivingRequest.visibility = View.VISIBLE
                                    rvDrivingRequest.visibility = View.GONE

                                }
                            } else {
                                tvNoDrivingRequest.visibility = View.VISIBLE
                                rvDrivingRequest.visibility = View.GONE
                            }
                        } else {
                            tvNoDrivingRequest.visibility = View.VISIBLE
                            rvDrivingRequest.visibility = View.GONE
                        }
                    }
                })
            } else {
                // When offline, no call is made and the loader is never shown.
                Toast.makeText(
                    activity,
                    getString(R.string.no_internet),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            // This catch covers only setting up and enqueuing the call; exceptions inside the
            // callbacks happen later, on delivery, and are not caught here.
            e.printStackTrace()
        }
    }

    /**
     * Sends a JSON body holding only the request id; position is not read in this method.
     */
    fun acceptDriverRequest(requestId: Int, position: Int) {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                dialogLoader.showProgressDialog()

                val service =
                    RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)

                val token = HaHaCarsApplication.getString(activity, "token")

                val jsonObject = JsonObject()
                // Keys.requestId supplies the JSON property name, and the id is added as a number.
                jsonObject.addProperty(Keys.requestId, requestId)

                val call = service.acceptDriverRequest(token, jsonObject)
                call.enqueue(object : Callback<JsonObject> {
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Log.e("", "onFailure")
                        dialogLoader.hideProgressDialog()
                    }

                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        Log.e("", "onResponse")
                        // Only an HTTP 200 with a non-null body is parsed; any other code just
                        // hides the loader.
                        if (response.body() != null && response.code() == 200) {
                            // The Gson tree is turned back into JSON text so that org.json can
                            // read "status" and "msg"; getBoolean and getString throw
                            // JSONException when a key is absent or has the wrong type.
                            val requestStatusData = response.body().toString()
                            val json: JSONObject = JSONObject(requestStatusData)
                            if (json.getBoolean("status")) {

                                // The success alert passes false as the third argument, while the
                                // refusal alert further down passes true.
                                Utils.showAlert(
                                    activity,
                                    json.getString("msg"),
                                    false
                                )
                                // The loader is not hidden on this path; getDriverRequests shows
                                // it again and hides it when the refreshed list's response or
                                // failure arrives.
                                getDriverRequests()
                            } else {
                                dialogLoader.hideProgressDialog()
                                try {
                                    // The refusal's "msg" is in the 200 body itself; without one,
                                    // nothing is shown.
                                    Utils.showAlert(
                                        activity,
                                        json.getString("msg"),
                                        true
                                    )
                                } catch (e: Exception) {

                                }
                            }

                        } else {
                            dialogLoader.hideProgressDialog()
                        }
                    }
                })
            } else {
                Toast.makeText(
                    activity,
                    getString(R.string.no_internet),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Follows acceptDriverRequest, except for how refusals are reported: a 200 with a false
     * "status" hides the loader without an alert, and a non-200 reply reads "msg" from the error
     * body.
     */
    fun rejectDriverRequest(requestId: Int, position: Int) {
        try {
            if (Utils.isNetworkAvailable(activity)) {
                dialogLoader.showProgressDialog()

                val service =
                    RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java)

                val token = HaHaCarsApplication.getString(activity, "token")

                val jsonObject = JsonObject()
                jsonObject.addProperty(Keys.requestId, requestId)

                val call = service.rejectDriverRequest(token, jsonObject)
                call.enqueue(object : Callback<JsonObject> {
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Log.e("", "onFailure")
                        dialogLoader.hideProgressDialog()
                    }

                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        Log.e("", "onResponse")
                        if (response.body() != null && response.code() == 200) {
                            val requestStatusData = response.body().toString()
                            val json: JSONObject = JSONObject(requestStatusData)
                            if (json.getBoolean("status")) {

                                Utils.showAlert(
                                    activity,
                                    json.getString("msg"),
                                    false
                                )
                                // As with accepting, the loader stays up until the refreshed
                                // list's callback hides it.
                                getDriverRequests()
                            } else {
                                dialogLoader.hideProgressDialog()

                            }
                        } else {
                            dialogLoader.hideProgressDialog()
                            try {
                                // For example, a 400 reply whose error body holds a "msg" field
                                // shows that text; a body that is not JSON or has no "msg" throws,
                                // and the empty catch drops it.
                                if (response.errorBody() != null) {
                                    // string() reads and consumes the error stream, so the body
                                    // can be read only once here.
                                    val jsonError = response.errorBody()!!.string()
                                    val json: JSONObject = JSONObject(jsonError)
                                    Utils.showAlert(
                                        activity,
                                        json.getString("msg"),
                                        true
                                    )
                                }
                            } catch (e: Exception) {

                            }
                        }
                    }
                })
            } else {
                Toast.makeText(
                    activity,
                    getString(R.string.no_internet),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
